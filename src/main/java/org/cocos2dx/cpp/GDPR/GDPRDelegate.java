/*
 * Drives the UMP consent flow for one Activity and turns its outcome into listener callbacks. init
 * must come first, because it stores the Activity and listener that every other path uses.
 * startGDPR requests fresh consent info and lets the SDK decide whether to show a form. updateGDPR
 * shows the form unconditionally, first requesting consent info if no earlier request has
 * succeeded. Whenever a form is dismissed, the ad level is recomputed from stored preferences and
 * the listener gets onGDPRCompleted with canRequestAds(); load or request failures go to
 * onGDPRFailure.
 */
package org.cocos2dx.cpp.GDPR;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class GDPRDelegate {
    public final String TAG = "GdprManager";
    /**
     * Set by init; startGDPR and updateGDPR return early while it is null.
     */
    private Activity mActivity = null;
    private GDPRListener mListener;

    private AdConsentLevel mAdLevel = new AdConsentLevel();
    private ConsentInformation consentInformation;
    /**
     * A non-empty value switches requests to debug settings with the EEA debug geography and this
     * hashed test device id.
     */
    private String mDeviceID = "";
    /**
     * Set true after a request-and-update consent-info success or after the start form is
     * dismissed. From then on updateGDPR skips the request and loads the form directly.
     */
    private boolean hasrequestGdpr = false;

    private ConsentRequestParameters getRequestParameters() {

        ConsentRequestParameters.Builder paramsBuilder =
                new ConsentRequestParameters
                        .Builder()
                        .setTagForUnderAgeOfConsent(false);
        // Debug settings are added only after setDeviceID has given a non-empty id; the default
        // empty string leaves plain parameters.
        if (!mDeviceID.isEmpty()) {
            paramsBuilder.setConsentDebugSettings(
                    new ConsentDebugSettings.Builder(mActivity.getApplicationContext())
                            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                            .addTestDeviceHashedId(mDeviceID)
                            .build());
        }

        return paramsBuilder.build();
    }

    /**
     * Loads and shows the form without checking whether one is required. Both outcomes call
     * mListener, so init must have run.
     */
    private void loadAndShowConsentForm() {
        if (mActivity == null) {
            return;
        }
        UserMessagingPlatform.loadConsentForm(
                mActivity.getApplicationContext(),
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        Log.i("GdprManager", "UpdateConsentForm Success");
                        consentForm.show(
                                mActivity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(@Nullable FormError formError) {
                                        Log.d("GdprManager", "UpdateConsentForm Show");
                                        // The level is recomputed before notifying, so
                                        // GDPRManager.onGDPRCompleted, which reads getAdLevel,
                                        // sees the new value. A dismissal with a non-null
                                        // formError is still reported as completion.
                                        mAdLevel.updateAdLevel(mActivity);
                                        mListener.onGDPRCompleted(consentInformation.canRequestAds() );
                                    }
                                }
                        );
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(@NonNull FormError formError) {
                        Log.i("GdprManager", "UpdateConsentForm Failure");
                        mListener.onGDPRFailure();
                    }
                }
        );
    }

    private void requestAndShowConsentForm() {
        // Kept in the field because the dismiss callbacks read canRequestAds() from it.
        // loadAndShowConsentForm relies on an earlier request having set it.
        consentInformation = UserMessagingPlatform.getConsentInformation(mActivity);
        consentInformation.requestConsentInfoUpdate(
                mActivity,
                getRequestParameters(),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // After consent info refreshes, the SDK decides whether a form is needed,
                        // and completion is reported from the dismiss listener.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                mActivity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(@Nullable FormError formError) {
                                        hasrequestGdpr = true;
                                        Log.i("GdprManager", "启动CMP弹窗, canRequest is " + consentInformation.canRequestAds());
                                        mAdLevel.updateAdLevel(mActivity);
                                        mListener.onGDPRCompleted(consentInformation.canRequestAds());
                                    }
                                }
                        );
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                        Log.i("GdprManager", "未启动CMP弹窗 " + formError.getMessage());
                        mListener.onGDPRFailure();
                    }
                }
        );
    }

    private void requestAndUpdateConsentForm() {
        consentInformation = UserMessagingPlatform.getConsentInformation(mActivity);
        consentInformation.requestConsentInfoUpdate(
                mActivity,
                getRequestParameters(),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // Marking success before the form loads means a later updateGDPR goes
                        // straight to loadAndShowConsentForm, even if this load fails.
                        hasrequestGdpr = true;
                        // Form loading is posted to the UI thread with runOnUiThread, just as
                        // startGDPR and updateGDPR post their own work.
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                loadAndShowConsentForm();
                            }
                        });
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                        Log.w("GdprManager", "未启动CMP弹窗 " + formError.getMessage());
                        mListener.onGDPRFailure();
                    }
                }
        );
    }

    /**
     * Returns -1 until the first form dismissal triggers updateAdLevel.
     */
    public int getAdLevel() {
        return mAdLevel.getAdLevel();
    }

    public void init(Activity ac, @NonNull GDPRListener listener) {
        Log.i("GdprManager", "初始化GDPR");
        this.mActivity = ac;
        this.mListener = listener;
    }

    public void setDeviceID(String id) {
        mDeviceID = id;
    }

    /**
     * Only logs when init has not been called; otherwise the request runs on the UI thread.
     */
    public void startGDPR() {
        if (mActivity == null) {
            Log.e("GdprManager", "startGDPR: GDPRSDK is not inited");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("GdprManager", "startGDPR");
                requestAndShowConsentForm();
            }
        });

    }

    public void updateGDPR() {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first update without a prior request fetches consent info, so
                // consentInformation is set before the form's dismiss callback reads it.
                if (!hasrequestGdpr) {
                    requestAndUpdateConsentForm();
                } else {
                    loadAndShowConsentForm();
                }
            }
        });

    }

}
