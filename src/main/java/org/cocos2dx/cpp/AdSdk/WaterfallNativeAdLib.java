/*
 * Loads native ads into a full-screen waterfall and shows them as full-screen overlays with a
 * five-second countdown before a close button appears. Each load request gets success and failure
 * listeners that carry the slot's index, priority and load-handler UUID. The listeners report
 * results back to the shared WaterfallHelper, which moves the waterfall to the next slot, ends a
 * round or queues the loaded ad. Firebase traces time each request and each round. The static
 * rewarded flag links the show call, the close callback and the paid-revenue listener.
 */
package org.cocos2dx.cpp.AdSdk;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import game.piano.music.tiles.challenge.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.cpp.AttrSdk.AttrSdk;
import org.cocos2dx.cpp.BaseSdk.BaseSdk;
import org.cocos2dx.cpp.Tools.FirebaseManager;
import org.cocos2dx.cpp.Tools.FirebaseSdk;
import org.cocos2dx.cpp.Tools.FunctionLibrary;

import i3.NativeAdOptions;
import v2.AdListener;
import v2.AdLoader;
import v2.AdRequest;
import v2.AdValue;
import v2.LoadAdError;
import v2.OnPaidEventListener;

/**
 * The instance must be initialised with init before loadNativeAd or showNativeAd does any work;
 * both methods log an error and return while mActivity is null.
 */
public class WaterfallNativeAdLib {
    private static final String ROUND_FULL_AD_LOAD_TIMER = "req_round_waterfall_fullad";
    private static final String PER_AD_LOAD_TIMER = "req_waterfall_fullad";
    /**
     * Read once when the class loads and attached to every per-ad load trace as the "totalMemory"
     * attribute.
     */
    private static final String DEVICE_TOTAL_MEMORY = String.valueOf(FunctionLibrary.getTotalMemery());
    private static final boolean SHOW_DEBUG_LOG_FLAG = BaseSdk.isNeedShowLog();
    private static final String TAG = "AdSdk-WaterFall-Native";
    /**
     * Static so that the static PaidRevenueListener can read it; it is set on show and cleared on
     * close, so revenue reported while a rewarded show is open is labelled "rewarded".
     */
    private static boolean mAsRewardedAd = false;
    private static final int AD_CLOSED_SUCCESS = 0;
    private static final int AD_CLOSED_ERROR = -1;
    /**
     * Assigned in init; the inner listener classes read this field, so they also depend on init
     * having run.
     */
    private WaterfallHelper waterfallHelper;
    private Activity mActivity = null;
    private FrameLayout mFrameLayout = null;

    private WaterfallNativeAdLib() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first call, and class initialisation makes
     * that creation thread-safe.
     */
    public static WaterfallNativeAdLib getInstance() {
        return InstanceHolder.INSTANCE;
    }

    protected void init(Activity activity) {
        mActivity = activity;
        // The decor view's root is cast to FrameLayout; ad views are added to and removed from it
        // directly, so they cover the whole window.
        mFrameLayout = (FrameLayout) activity.getWindow().getDecorView().getRootView();
        waterfallHelper = WaterfallHelper.getInstance();
        if (SHOW_DEBUG_LOG_FLAG) {
            Log.d(TAG, "WaterfallNativeAdLib initialized.");
        }
    }

    /**
     * The request is built and sent on the UI thread; its outcome arrives later through the two
     * listeners created here, not through a return value.
     */
    protected void loadNativeAd(AdIdObject adIdObject, UUID loadHandlerId) {
        if (mActivity == null) {
            Log.e(TAG, "loadNativeAd: WaterFallNativeAdLib is not initialized.");
            return;
        }
        mActivity.runOnUiThread(() -> {
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "Starting to load Native Ad. Ad index: " + adIdObject.getIndex() + ", LoadHandlerID: " + loadHandlerId);
            }
            FirebaseManager.logAdEvent("ad_load_start", "Native");

            // Both listeners copy the slot's index and priority now, so later changes to
            // adIdObject do not affect how this request's result is handled.
            AdLoadSuccessListener loadSuccessListener = creatLoadSuccessListener(adIdObject, loadHandlerId);
            AdLoadFailListener adLoadFailListener = creatLoadFailListener(adIdObject, loadHandlerId);

            AdLoader adLoader = new AdLoader.Builder(mActivity, adIdObject.getAdId())
                    .forNativeAd(loadSuccessListener)
                    .withAdListener(adLoadFailListener)
                    .withNativeAdOptions(new NativeAdOptions.Builder().a())
                    .a();

            // The per-ad trace starts just before loadAd; the success or failure listener later
            // stops it under the same name.
            startAdLoadTrace(adIdObject);
            adLoader.loadAd(new AdRequest.Builder().c());
        });
    }

    /**
     * The caller decides whether this display counts as rewarded; that choice changes which AdSdk
     * callback fires on close and how revenue is labelled.
     */
    protected void showNativeAd(WaterfallAdWrapper adWrapper, boolean isAsRewardedAd) {
        if (mActivity == null) {
            Log.e(TAG, "showNativeAd: WaterfallNativeAdLib is not initialized.");
            return;
        }
        mActivity.runOnUiThread(() -> {
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "Attempting to show Native Ad with index: " + adWrapper.getIndex());
            }
            FirebaseManager.logAdEvent("ad_show_start", "Native");
            // Set before the view exists, so a paid event that fires during display already sees
            // the right reward mode.
            mAsRewardedAd = isAsRewardedAd;

            View nativeAdView = setupNativeAdView();
            com.google.android.gms.ads.nativead.NativeAd nativeAd = adWrapper.getNativeAd();
            // The close button is wired before the countdown starts, but it stays hidden until the
            // timer's onFinish makes it visible.
            setupCloseButton(nativeAdView, nativeAd);
            startCountdownTimer(nativeAdView);

            TemplateView templateView = nativeAdView.findViewById(R.id.template_view);
            templateView.setNativeAd(nativeAd);
        });
    }

    /**
     * The view is inflated with attachToRoot false and then added explicitly. A tap anywhere on it
     * reports a full-ad click.
     */
    private View setupNativeAdView() {
        View nativeAdView = mActivity.getLayoutInflater().inflate(R.layout.gnt_native_medium_view, mFrameLayout, false);
        mFrameLayout.addView(nativeAdView);
        nativeAdView.setOnClickListener(v -> onNativeAdClicked());
        return nativeAdView;
    }

    private void setupCloseButton(View nativeAdView, com.google.android.gms.ads.nativead.NativeAd nativeAd) {
        View closeButton = nativeAdView.findViewById(R.id.btn_close);
        // Removes the overlay from the root layout, then reports a successful close, which also
        // ends reward mode and lets the waterfall decide whether to load the next round.
        closeButton.setOnClickListener(view -> mActivity.runOnUiThread(() -> {
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "onClickCloseBtn: Native Ad Closed.");
            }
            nativeAd.a();
            mFrameLayout.removeView(nativeAdView);
            onNativeAdClosed(AD_CLOSED_SUCCESS);
        }));
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Counts down 5000 ms in 1000 ms steps. When it finishes, it hides the time text and shows the
     * close button that setupCloseButton hid.
     */
    private void startCountdownTimer(View nativeAdView) {
        TextView timeText = nativeAdView.findViewById(R.id.text_time);
        long timeInMilli = 5000;
        updateCountdownText(timeText, timeInMilli);

        new CountDownTimer(timeInMilli, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdownText(timeText, millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timeText.setVisibility(View.GONE);
                nativeAdView.findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
            }
        }.start();
    }

    private void updateCountdownText(TextView timeText, long millisUntilFinished) {
        // Integer division truncates, so 4300 ms remaining shows "4s" and 999 ms shows "0s"; the
        // initial call with 5000 shows "5s".
        timeText.setText(String.format(Locale.ENGLISH, "%ds", millisUntilFinished / 1000));
    }

    private void onNativeAdImpression() {
        AdSdk.onFullAdImpression("");
    }

    private void onNativeAdClicked() {
        AdSdk.onFullAdClicked("");
    }

    /**
     * Rewarded displays report a viewed reward; other displays forward the status. Both paths
     * clear the flag so the next display starts non-rewarded.
     */
    private void onNativeAdClosed(int status) {
        if (mAsRewardedAd) {
            AdSdk.onRewardAdViewed();
        } else {
            AdSdk.onFullAdClosed(status);
        }
        mAsRewardedAd = false;

        WaterfallHelper.getInstance().checkWhetherNeedtoLoadNextRound();
    }

    private void onNativeAdLoadedSuccess() {
        AdSdk.onFullAdLoaded();
    }

    private void onNativeAdLoadedFailed(int errorCode) {
        AdSdk.onFullAdLoadFailed();
    }

    private AdLoadFailListener creatLoadFailListener(AdIdObject adIdObject, UUID loadHandlerId) {
        if (SHOW_DEBUG_LOG_FLAG) {
            Log.d(TAG, "Creating Ad Load Fail Listener for Ad index: " + adIdObject.getIndex() + ", LoadHandlerID: " + loadHandlerId);
        }
        AdLoadFailListener loadFailListener = new AdLoadFailListener();
        loadFailListener.priority = adIdObject.getPriority();
        loadFailListener.index = adIdObject.getIndex();
        loadFailListener.loadHandlerId = loadHandlerId;
        return loadFailListener;
    }

    /**
     * A non-static inner class, so it uses the enclosing singleton's waterfallHelper field.
     */
    class AdLoadFailListener extends AdListener {
        int index;
        int priority;
        UUID loadHandlerId;

        private void stopLoadTraceFail() {
            Map<String, String> loadFailTraceAttr = new HashMap<>();
            loadFailTraceAttr.put("loadStatus", "Fail");
            FirebaseSdk.stopTrace(PER_AD_LOAD_TIMER, loadFailTraceAttr);
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "Stopped Ad Load Trace with status: Fail");
            }
        }

        /**
         * The round trace records which index ended the round, together with the ad type and the
         * failure status.
         */
        private void stopRoundLoadTraceFail() {
            Map<String, String> roundLoadTraceAttr = new HashMap<>();
            roundLoadTraceAttr.put("index", String.valueOf(index));
            roundLoadTraceAttr.put("adType", "Native");
            roundLoadTraceAttr.put("loadStatus", "Fail");
            FirebaseSdk.stopTrace(ROUND_FULL_AD_LOAD_TIMER, roundLoadTraceAttr);
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "Stopped Round Ad Load Trace with status: Fail");
            }
        }

        /**
         * When the failure code is 3, the wait is reset to 0. Otherwise it grows by 5000 each
         * failed round: a stored wait of 5000 becomes 10000, then 15000. The next round is started
         * immediately after the wait is stored.
         */
        private void adjustWaitAndStartRound(int errorCode) {
            long waitTime = (errorCode == 3) ? 0 : 5000 + waterfallHelper.getLoadFullWaitTimeBetweenRound();
            waterfallHelper.setLoadFullWaitTimeBetweenRound(waitTime);
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "Adjusted wait time to: " + waitTime);
            }
            waterfallHelper.startLoadFullAdRound();
        }

        private void handleRoundFailure(LoadAdError loadAdError) {
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "Handling failure for last Ad in round, Error: " + loadAdError.c());
            }

            // The round trace is stopped only if it is still running, so a round whose trace was
            // already stopped does not stop it twice.
            if (FirebaseSdk.isTraceRunning(ROUND_FULL_AD_LOAD_TIMER)) {
                stopRoundLoadTraceFail();
            } else if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "onAdFailedToLoad: Round AD Load Trace is not found.");
            }

            // On low-memory devices the next round restarts two slots below the maximum index, for
            // example slot 8 when the maximum is 10; otherwise it restarts at slot 0.
            if (WaterfallHelper.LOW_MEMORY_DEVICE) {
                waterfallHelper.setCurrentFullAdIndex(waterfallHelper.getFullAdMaxIndex() - 2);
            } else {
                waterfallHelper.setCurrentFullAdIndex(0);
            }

            // The round is marked as finished and as having tried its last slot before
            // adjustWaitAndStartRound starts the next round.
            waterfallHelper.setIsInFullAdLoadRound(false);
            waterfallHelper.setHasLoadedLastFullAdInThisRound(true);
            adjustWaitAndStartRound(loadAdError.a());
        }

        private boolean isLastAdInRound() {
            return index == waterfallHelper.getFullAdMaxIndex();
        }

        /**
         * A failure on a middle slot moves the waterfall forward; a failure on the last slot ends
         * the round. The per-ad trace is stopped and the failure event is logged in both cases.
         */
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.e(TAG, "Native Ad load failed: " + loadAdError.c() + " The Ad Index is " + index + " The errorCode is: " + loadAdError.a());
            }

            stopLoadTraceFail();

            if (!isLastAdInRound()) {
                // The next slot loads only when cancelling this request's timeout handler
                // succeeds. When it returns false, this listener does not advance the waterfall.
                if (waterfallHelper.cancelFullAdTimeoutHandler(loadHandlerId)) {
                    if (SHOW_DEBUG_LOG_FLAG) {
                        Log.d(TAG, "Moving to the next Ad in sequence after failure.");
                    }
                    waterfallHelper.loadNextFullAd();
                }
            } else {
                handleRoundFailure(loadAdError);
            }

            FirebaseManager.logAdFailEvent("ad_load_fail", "Native", loadAdError.a(), loadAdError.c());
        }
    }

    private AdLoadSuccessListener creatLoadSuccessListener(AdIdObject adIdObject, UUID loadHandlerId) {
        if (SHOW_DEBUG_LOG_FLAG) {
            Log.d(TAG, "Creating Ad Load Success Listener for Ad index: " + adIdObject.getIndex() + ", LoadHandlerID: " + loadHandlerId);
        }
        AdLoadSuccessListener loadSuccessListener = new AdLoadSuccessListener();
        loadSuccessListener.priority = adIdObject.getPriority();
        loadSuccessListener.index = adIdObject.getIndex();
        loadSuccessListener.adId = adIdObject.getAdId();
        loadSuccessListener.loadHandlerId = loadHandlerId;
        return loadSuccessListener;
    }

    private void startAdLoadTrace(AdIdObject adIdObject) {
        if (SHOW_DEBUG_LOG_FLAG) {
            Log.d(TAG, "Starting Ad Load Trace for Ad index: " + adIdObject.getIndex());
        }
        Map<String, String> loadTraceAttr = new HashMap<>();
        loadTraceAttr.put("adType", "Native");
        loadTraceAttr.put("index", String.valueOf(adIdObject.getIndex()));
        loadTraceAttr.put("totalMemory", DEVICE_TOTAL_MEMORY);
        FirebaseSdk.startTrace(PER_AD_LOAD_TIMER, loadTraceAttr);
    }

    /**
     * Like the failure listener, this reads the enclosing instance's waterfallHelper, and it also
     * keeps the ad unit id for revenue reporting.
     */
    class AdLoadSuccessListener implements com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener {
        int index;
        String adId;
        int priority;
        UUID loadHandlerId;

        private boolean isLastAdInRound() {
            return index == waterfallHelper.getFullAdMaxIndex();
        }

        private void addLoadedAdToQueue(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "Adding loaded Ad to queue. Index: " + index);
            }
            // Wraps the ad with its index, its priority and the literal 2, and hands it to the
            // helper's full-ad queue, from which showNativeAd later receives it.
            WaterfallAdWrapper adWrapper = new WaterfallAdWrapper(nativeAd, index, priority, 2);
            waterfallHelper.addFullAdWrapper(adWrapper);
        }

        /**
         * The ad source name is taken from the loaded ad when it arrives, so every later paid
         * event for this ad reports the same source and ad unit id.
         */
        private void setPaidEventListener(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
            PaidRevenueListener adRevenueListener = new PaidRevenueListener();
            adRevenueListener.adSourceName = nativeAd.h().a().d();
            adRevenueListener.adId = adId;
            nativeAd.setOnPaidEventListener(adRevenueListener);
        }

        private void stopLoadTraceSuccess() {
            Map<String, String> loadTraceAttr = new HashMap<>();
            loadTraceAttr.put("loadStatus", "Success");
            FirebaseSdk.stopTrace(PER_AD_LOAD_TIMER, loadTraceAttr);
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "Stopped Ad Load Trace with status: Success");
            }
        }

        private void stopRoundLoadTraceSuccess() {
            Map<String, String> roundLoadTraceAttr = new HashMap<>();
            roundLoadTraceAttr.put("index", String.valueOf(index));
            roundLoadTraceAttr.put("adType", "Native");
            roundLoadTraceAttr.put("loadStatus", "Success");
            FirebaseSdk.stopTrace(ROUND_FULL_AD_LOAD_TIMER, roundLoadTraceAttr);
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "Stopped Round Ad Load Trace with status: Success");
            }
        }

        /**
         * A success ends the whole round whatever the slot index: both traces are stopped and the
         * round is flagged as loaded before the ad is queued.
         */
        @Override
        public void onNativeAdLoaded(@NonNull com.google.android.gms.ads.nativead.NativeAd nativeAd) {
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "Full Ad load Success. The Ad Index is " + index);
            }

            // The timeout handler is cancelled only for slots other than the last.
            if (!isLastAdInRound()) {
                waterfallHelper.cancelFullAdTimeoutHandler(loadHandlerId);
            }

            stopLoadTraceSuccess();
            stopRoundLoadTraceSuccess();

            waterfallHelper.setIsInFullAdLoadRound(false);
            waterfallHelper.setIsFullAdLoadedSuccessfullyInRound(true);

            FirebaseManager.logAdEvent("ad_load_success", "Native");

            // Uses <=, so an ad whose priority equals the round maximum also moves the start
            // index; for example index 7 sets it to 4.
            if (waterfallHelper.getMaxFullAdPriorityInRound() <= priority) {
                waterfallHelper.setMaxFullAdPriorityInRound(priority);
                // The next round starts three slots before this ad's index
                waterfallHelper.setCurrentFullAdIndex(index - 3);
            }

            setPaidEventListener(nativeAd);
            addLoadedAdToQueue(nativeAd);
        }
    }

    /**
     * Static, so it holds no reference to the enclosing instance; it reads the static reward flag
     * when each paid event arrives, not when the ad loaded.
     */
    static class PaidRevenueListener implements OnPaidEventListener {
        String adSourceName;
        String adId;

        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            // The raw value is divided by 1,000,000, so 2500 becomes 0.0025.
            double revenueMicrosDouble = adValue.b() / 1000000d;
            String currencyCode = adValue.a();
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, String.format(Locale.getDefault(), "native onPaidEvent: %f %s", revenueMicrosDouble, currencyCode));
            }
            reportPaidEvent(revenueMicrosDouble, currencyCode);
        }

        private void reportPaidEvent(double revenueMicrosDouble, String currencyCode) {
            // A zero or negative value logs an extra event, but the value is still reported to
            // every sink below.
            if (revenueMicrosDouble <= 0) {
                FirebaseManager.logNullParamEvent("adn_paid_0");
            }
            // The same revenue goes to Firebase, to AttrSdk and to AdSdk. Only the Firebase call
            // changes its format label between "rewarded" and "interstitial", based on the shared
            // flag.
            if (mAsRewardedAd) {
                FirebaseManager.logAdRevenue("admob", adSourceName, "native", "rewarded", adId,
                        revenueMicrosDouble, currencyCode, "native");
            } else {
                FirebaseManager.logAdRevenue("admob", adSourceName, "native", "interstitial", adId,
                        revenueMicrosDouble, currencyCode, "native");
            }
            AttrSdk.trackAdRevenue(adSourceName, "admob", "native", adId,
                    revenueMicrosDouble, currencyCode);
            AdSdk.onPaidEvent(revenueMicrosDouble, currencyCode, "native", adSourceName);
        }
    }

    /**
     * Lazy holder for the singleton; it is loaded only when getInstance first reads INSTANCE.
     */
    private static final class InstanceHolder {
        static final WaterfallNativeAdLib INSTANCE = new WaterfallNativeAdLib();
    }
}
