/*
 * Wraps the mobile ads SDK's banner, interstitial, rewarded and app-open ads behind IAds and
 * reports results to the native game through AdsJniHelper. Loading is serialized: a load request
 * marks a type as allowed, delayLoadAds posts one message to a main-looper handler 5 seconds
 * later, and handleMessage starts one load for the next allowed type that has no ad ready. Every
 * load callback, success or failure, calls loadNextAds, so the chain keeps going until nothing is
 * left to load. Showing is guarded by mWaitShowing so only one full-screen ad runs at a time, and
 * each dismissal or show failure clears that ad and restarts the loading chain. Paid events are
 * converted from micros and sent to the revenue trackers.
 */
package org.cocos2dx.cpp.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.cocos2dx.cpp.Tools.AdjustDelegate;
import org.cocos2dx.cpp.Tools.FirebaseHandler;
import org.cocos2dx.cpp.Tools.Tools;
import org.cocos2dx.cpp.billing.BillingClientLifecycle;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

import game.piano.music.tiles.challenge.R;

/**
 * Also acts as the callback of mDelayHandler, so the delayed load messages land in handleMessage
 * on the main thread.
 */
public class AdmobAds implements IAds, Handler.Callback {
    private final String TAG = "AdmobAds";

    /**
     * Ad unit ids are set once in the constructor and not changed afterwards; an empty rewarded or
     * app-open id makes those loads skip straight to the next type.
     */
    private final String mBannerId;
    private final String mInterstitialId;
    private final String mRewardId;
    private final String mAppOpenId;


    protected Cocos2dxActivity mActivity;
    protected FrameLayout mFrameLayout;

    /**
     * Ready flags mean a loaded ad of that type is held. The matching allow flags below mean the
     * game has asked for that type. handleMessage only loads a type that is allowed and not ready.
     */
    private boolean mBannerAdsReadyState = false;
    private boolean mInterstitalAdsReadyState = false;
    private boolean mRewardAdsReadyState = false;
    private boolean mAppOpenAdsReayState = false;
    private boolean mBannerAdsAllowState = false;
    private boolean mInterstitalAdsAllowState = false;
    private boolean mRewardAdsAllowState = false;
    private boolean mAppOpenAdsAllowState = false;

    /**
     * Stays true from the first scheduled message through each load in the chain, because
     * callbacks reset and re-set it through loadNextAds. It only drops to false when handleMessage
     * finds nothing to load, so at most one chain runs at once.
     */
    private boolean mWaitLoading = false;
    /**
     * True while a full-screen ad (interstitial, rewarded or app open) is being shown; it blocks
     * other shows and makes the is*Loaded checks for interstitial and rewarded return false.
     */
    private boolean mWaitShowing = false;

    /**
     * Round-robin start index for handleMessage: 0 banner, 1 interstitial, 2 rewarded, 3 app open;
     * always kept in 0..mMaxAdsTypeCount-1.
     */
    private int mNextAdsType;
    private final int mMaxAdsTypeCount = 4;

    /**
     * Set by the reward listener during the current rewarded show and read on dismissal to pick
     * success (0) or failure (1) for the native side.
     */
    private boolean mEarnRewardState = false;


    /**
     * Keyed by ad response id; the reward listener reports and removes the entry for the shown ad
     * only when one is present.
     */
    Map<String, AdValue> adValueMap = new HashMap<>();

    private AdView bannerView = null;
    private InterstitialAd mInterstitialAd = null;
    private RewardedAd mRewardedAd = null;
    private AppOpenAd mAppOpenAd = null;
    /**
     * Pending timer for the Unity-adapter reward fallback; both fields are non-null only while
     * that timer is armed.
     */
    Handler mEarnRewardHandler = null;
    Runnable mEarnRewardRunnable = null;
    boolean mRewardNormalClosed = true;
    private LogTaichi mLogTaichi = null;

    boolean mBannerVisible = false;
    /**
     * Set when any full-screen ad reports it has shown and cleared in onResume, so returning from
     * an ad does not immediately trigger an app-open ad.
     */
    private boolean bAdsShowing = false;


    private boolean _bAdmobIsReady = false;
    private Handler mDelayHandler = null;
    /**
     * Wall-clock time in milliseconds of the last app-open show that passed the cooldown check; 0
     * means none yet, so the first check always passes.
     */
    private long _appOpenCDTime = 0L;

    public AdmobAds(Cocos2dxActivity activity, FrameLayout frameLayout) {
        mActivity = activity;
        mFrameLayout = frameLayout;
        // Test mode uses fixed unit ids; otherwise the ids come from string resources.
        if (Tools.getIsTestMode()) {
            mBannerId = "ca-app-pub-3940256099942544/6300978111";
            mInterstitialId = "ca-app-pub-3940256099942544/1033173712";
            mRewardId = "ca-app-pub-3940256099942544/5224354917";
            mAppOpenId = "ca-app-pub-3940256099942544/3419835294";

        } else {
            mBannerId = activity.getString(R.string.admob_banner_id);
            mInterstitialId = activity.getString(R.string.admob_full_id);
            mRewardId = activity.getString(R.string.admob_reward_id);
            mAppOpenId = activity.getString(R.string.admob_open_id);
        }
        mLogTaichi = new LogTaichi();
        // The handler is bound to the main looper with this object as callback, so handleMessage
        // runs on the UI thread whichever thread called delayLoadAds.
        mDelayHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Converts the SDK's micro-unit value to a whole-currency amount, e.g. 12500 micros becomes
     * 0.0125, then reports it with the currency code to both revenue trackers.
     */
    private void doPaidEvent(@NonNull AdValue adValue, String adapterName) {
        double value = adValue.getValueMicros() / 1000000d;
        String currency = adValue.getCurrencyCode();
        AdjustDelegate.getInstance().trackAdRevenueEvent(value, currency);
        mLogTaichi.logAdImpressionRevenue(adValue, adapterName);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent width, e.g. 1080 px at density 2.625 gives 411
        // dp, which is what the adaptive banner size expects.
        int adWidth = (int) (widthPixels / density);

        // Calculate the optimal ad size for the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }

    // Turns a class name like "a.b.FooAdapter" into "Foo".
    private String getAdapterName(String classname) {
        // Uses the last dot and the last "Adapter" occurrence, so "x.y.UnityAdapter" gives
        // "Unity". A name with no dot, or with no "Adapter" after the last dot, falls back to
        // "unknow".
        int index = classname.lastIndexOf(".");
        if (index > -1) {
            String simpleName = classname.substring(index + 1);
            int suffixIndex = simpleName.lastIndexOf("Adapter");
            if (suffixIndex > -1) {
                return simpleName.substring(0, suffixIndex);
            }
        }
        return "unknow";
    }


    /**
     * Returns true while within 2 minutes (120000 ms) of the last stamped time. Otherwise it
     * stamps now and returns false, so a call at stamp+90 s is blocked and one at stamp+150 s
     * passes and restarts the window.
     */
    private boolean isAppOpenCDTime() {
        long freshInterval = 2 * 60 * 1000;
        long now = new Date().getTime();
        if (now - _appOpenCDTime <= freshInterval) {
            return true;
        }
        _appOpenCDTime = now;
        return false;
    }

    /**
     * Cancels a pending Unity reward timer and clears both fields so a later rewarded show can arm
     * a new one; it does nothing if no timer is armed.
     */
    private void removeEarnRewardDelay() {
        if (mEarnRewardHandler != null && mEarnRewardRunnable != null) {
            mEarnRewardHandler.removeCallbacks(mEarnRewardRunnable);
            mEarnRewardHandler = null;
            mEarnRewardRunnable = null;
        }
    }


    /**
     * Builds a fresh hidden banner view at the bottom centre of the game layout and loads it.
     */
    private void startLoadBannerAds() {
        Log.d(TAG, "startLoadBannerAds");
        // Listener is detached before the old view is destroyed so its callbacks cannot trigger
        // another loadNextAds or visibility change.
        if (bannerView != null) {
            bannerView.setAdListener(null);
            mFrameLayout.removeView(bannerView);
            bannerView.destroy();
            bannerView = null;
        }
        bannerView = new AdView(mActivity);
        bannerView.setVisibility(View.GONE);
        bannerView.setAdSize(getAdSize());
        bannerView.setAdUnitId(mBannerId);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        bannerView.setLayoutParams(params);


        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                super.onAdFailedToLoad(e);
                Log.d(TAG, "onBannerAdLoadFailed:" + e);
                loadNextAds();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // Throws NullPointerException if the banner has no response info at impression
                // time.
                Objects.requireNonNull(bannerView.getResponseInfo());
                Log.d(TAG, "banner onAdImpression: id" + bannerView.getResponseInfo().getResponseId());
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "banner onAdsClicked");
                super.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Applies the visibility last requested through showBannerAds, so a show or hide
                // asked for before the load finished still takes effect.
                showBannerAds(mBannerVisible);
                AdsJniHelper.showBannerCompleted();
                // The banner stays ready afterwards, so later passes of handleMessage skip it;
                // only interstitial, rewarded and app-open ready flags are cleared on show in this
                // class.
                mBannerAdsReadyState = true;
                loadNextAds();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.d(TAG, "banner onAdOpened:");

            }

        });
        // Kept hidden when attached; it becomes visible only through showBannerAds once loaded.
        bannerView.setVisibility(View.GONE);
        mFrameLayout.addView(bannerView);
        bannerView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                // Reads the adapter from the banner's current response, so revenue is attributed
                // to whichever network served it.
                String adapterName = Tools.getAdapterName(bannerView.getResponseInfo().getMediationAdapterClassName());
                doPaidEvent(adValue, adapterName);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);
    }

    /**
     * Starts an interstitial load; on success the ad is stored and marked ready, on failure the
     * field is cleared; both outcomes continue the loading chain.
     */
    private void startLoadInterstitalAds() {
        Log.d(TAG, "startLoadInterstitalAds");

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                mActivity,
                mInterstitialId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        Log.i(TAG, "startLoadInterstitalAds.onAdFailedToLoad:" + adError);
                        mInterstitialAd = null;
                        loadNextAds();
                    }

                    @Override
                    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        // Native code is told about the load before the paid listener and ready
                        // flag are set; all of this runs within the same callback.
                        AdsJniHelper.doInterstitialAdsLoaded();
                        mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue adValue) {
                                String adapterName = Tools.getAdapterName(mInterstitialAd.getResponseInfo().getMediationAdapterClassName());
                                doPaidEvent(adValue, adapterName);
                            }
                        });
                        Objects.requireNonNull(mInterstitialAd.getResponseInfo());
                        Log.i(
                                TAG,
                                "startLoadInterstitalAds.onAdLoaded id:"
                                        + mInterstitialAd.getResponseInfo().getResponseId());
                        // Setting the ready flag before loadNextAds keeps the next handleMessage
                        // pass from requesting another interstitial.
                        mInterstitalAdsReadyState = true;
                        loadNextAds();
                    }
                });
    }

    /**
     * Starts a rewarded load; an empty unit id skips the request but still advances the chain.
     */
    private void startLoadRewardAds() {
        Log.d(TAG, "startLoadRewardAds");
        if (mRewardId.isEmpty()) {
            Log.d(TAG, "startLoadRewardAds: Fail, mRewardIds.size() == 0");
            loadNextAds();
            return;
        }


        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(
                mActivity,
                mRewardId,
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        Log.i(TAG, "startLoadRewardAds.onAdFailedToLoad:" + adError);
                        loadNextAds();
                    }

                    @Override
                    public void onAdLoaded(@NonNull final RewardedAd rewardedAd) {
                        Objects.requireNonNull(rewardedAd.getResponseInfo());
                        Log.d(TAG, "RewardedAd.onAdLoaded rid:" + rewardedAd.getResponseInfo().getResponseId());

                        rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue adValue) {
                                String adapterName = Tools.getAdapterName(rewardedAd.getResponseInfo().getMediationAdapterClassName());
                                doPaidEvent(adValue, adapterName);
                            }
                        });
                        // A newly loaded ad replaces nothing: it is kept only if no rewarded ad is
                        // already held, and only then is native code notified.
                        if (mRewardedAd == null) {
                            mRewardedAd = rewardedAd;
                            mRewardAdsReadyState = true;
                            AdsJniHelper.doRewardAdsLoaded();
                        }
                        loadNextAds();
                    }
                });
    }

    /**
     * Schedules one load pass 5000 ms later on the main looper; while a chain is already running
     * (mWaitLoading) the call is ignored, because that chain will reach any newly allowed type
     * anyway.
     */
    public void delayLoadAds() {

        if (mWaitLoading) {
            Log.d(TAG, "delayLoadAds: Fail, mWaitLoading == true");
            return;
        }

        mWaitLoading = true;
        mDelayHandler.sendEmptyMessageDelayed(0, 5000);
    }


    // Starts loading the next allowed ad type that is not ready yet, cycling through all types.
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Example: with mNextAdsType 3, app open not allowed and banner allowed but not ready,
        // pass 0 fails on id 3 and wraps to 0, pass 1 starts the banner load, and mNextAdsType
        // becomes 1. At most four passes are made, one per type.
        boolean hasChanged = false;
        int nextAdsId = mNextAdsType;

        for (int i = 0; i < mMaxAdsTypeCount; i++) {
            if (nextAdsId == 0 && mBannerAdsAllowState && !mBannerAdsReadyState) {
                startLoadBannerAds();
                hasChanged = true;
                break;
            } else if (nextAdsId == 1 && mInterstitalAdsAllowState && !mInterstitalAdsReadyState) {
                startLoadInterstitalAds();
                hasChanged = true;
                break;
            } else if (nextAdsId == 2 && mRewardAdsAllowState && !mRewardAdsReadyState) {
                startLoadRewardAds();
                hasChanged = true;
                break;
            } else if (nextAdsId == 3 && mAppOpenAdsAllowState && !mAppOpenAdsReayState) {
                startLoadAppOpenAds();
                hasChanged = true;
                break;
            } else {
                nextAdsId++;
                nextAdsId %= mMaxAdsTypeCount;
            }
        }

        if (hasChanged) {
            // The next pass starts after the type just loaded, so one slow-failing type cannot
            // starve the others.
            mNextAdsType = (nextAdsId + 1) % mMaxAdsTypeCount;
        } else {
            Log.d(TAG, "all ads already load finish!111");
            // Ending the chain here lets the next delayLoadAds start a new one.
            mWaitLoading = false;
        }
        // Returning false lets the Handler's own handleMessage run as well, which on a plain
        // Handler does nothing.
        return false;
    }


    //*****  IAds Overrides  *****//

    @Override
    public void initializeSDK() {
        // Repeat calls after a successful init are ignored; calls made before initialization
        // finishes still call initialize again.
        if (_bAdmobIsReady) return;
        MobileAds.initialize(mActivity, status -> {
            Log.d(TAG, "onInitializationComplete");
            _bAdmobIsReady = true;
            AdsJniHelper.onInitSDK(1);
            // load requests made before the SDK was ready only set allow flags, so the chain is
            // started here to pick them up.
            if (mBannerAdsAllowState ||
                    mInterstitalAdsAllowState ||
                    mRewardAdsAllowState ||
                    mAppOpenAdsAllowState) {
                delayLoadAds();
            }
        });
    }

    @Override
    public boolean isAppOpenAdsLoaded() {
        return mAppOpenAdsAllowState && mAppOpenAdsReayState;
    }

    @Override
    public boolean isBannerAdsLoaded() {
        return mBannerAdsAllowState && mBannerAdsReadyState;
    }

    @Override
    public boolean isInterstitialAdsLoaded() {
        // Reports false while any full-screen ad is showing, even if an interstitial is ready.
        return mInterstitalAdsAllowState && mInterstitalAdsReadyState && !mWaitShowing;
    }

    @Override
    public boolean isReady() {
        return this._bAdmobIsReady;
    }

    @Override
    public boolean isRewardAdsLoaded() {
        // Checks the stored ad itself rather than the ready flag, so it reflects exactly what
        // showRewardAds would use.
        return mRewardAdsAllowState && mRewardedAd != null && !mWaitShowing;
    }

    @Override
    public void loadAppOpenAds() {
        // The allow flag is recomputed on every call: it is true only when the remote config value
        // is 1 and the user is not on their first day (the first-day check is ignored in test
        // mode), so a later call can also disallow app-open ads.
        int config = FirebaseHandler.getInstance().getIntRemoteConfig("AppopenAds");
        boolean isNonUser = Tools.getIsTestMode() ? false : Tools.isFristDay();
        Log.i(TAG, "AppOpen loadAppOpenAds config:" + config + " first day:" + isNonUser);
        mAppOpenAdsAllowState = !isNonUser && config == 1;

        // Loading is scheduled only after SDK init; earlier requests are picked up by the init
        // callback.
        if (!mAppOpenAdsReayState && _bAdmobIsReady) {
            delayLoadAds();
        }
    }

    @Override
    public void loadBannerAds() {
        Log.d(TAG, "loadBannerAds");
        mBannerAdsAllowState = true;
        if (!mBannerAdsReadyState && _bAdmobIsReady) {
            delayLoadAds();
        }
    }


    @Override
    public void loadInterstitialAds() {
        Log.d(TAG, "loadInterstitialAds");
        mInterstitalAdsAllowState = true;
        if (!mInterstitalAdsReadyState && _bAdmobIsReady) {
            delayLoadAds();
        }
    }

    @Override
    public void loadNextAds() {
        // Clearing the flag first lets a load callback schedule the next pass even though its own
        // chain set mWaitLoading.
        mWaitLoading = false;
        delayLoadAds();

    }

    @Override
    public void loadRewardAds() {
        Log.d(TAG, "loadRewardAds");
        mRewardAdsAllowState = true;
        if (!mRewardAdsReadyState && _bAdmobIsReady) {
            delayLoadAds();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the banner from the layout before destroying it and clears the field so later
        // calls see no banner.
        if (bannerView != null) {
            mFrameLayout.removeView(bannerView);
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: " + bAdsShowing);
        // An app-open ad is tried on resume unless a full-screen ad just showed or a purchase flow
        // is active, since both also pause and resume the activity.
        if (!bAdsShowing && !BillingClientLifecycle.getInstance().isPurchasing()) {
            showAppOpenAds();
        }
        // Both flags are cleared after the check, so only the first resume after an ad or purchase
        // is skipped.
        BillingClientLifecycle.getInstance().setPurchaing(false);
        bAdsShowing = false;
    }


    @Override
    public void showAppOpenAds() {
        // The cooldown check is last on purpose: isAppOpenCDTime stamps the time when it passes,
        // so the stamp is only taken when an ad is held and nothing else is showing.
        if (mAppOpenAd == null || mWaitShowing || isAppOpenCDTime()) {
            return;
        }

        // Set before posting to the UI thread so a second call in between is rejected.
        mWaitShowing = true;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Clearing the ad and ready flag lets the loading chain fetch a
                                // new app-open ad; the same happens when showing fails.
                                mAppOpenAd = null;
                                mAppOpenAdsReayState = false;
                                mWaitShowing = false;

                                delayLoadAds();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                mAppOpenAd = null;
                                mAppOpenAdsReayState = false;
                                mWaitShowing = false;
                                delayLoadAds();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                bAdsShowing = true;
                            }
                        };

                mAppOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                mAppOpenAd.show(mActivity);
            }
        });


    }


    /**
     * Records the requested visibility even when no banner exists yet, so onAdLoaded can apply it
     * later.
     */
    @Override
    public void showBannerAds(final boolean visible) {

        if (bannerView != null) {

            if (visible) {
                bannerView.setVisibility(View.VISIBLE);
            } else {
                bannerView.setVisibility(View.GONE);
            }
        }
        mBannerVisible = visible;
    }

    @Override
    public void showInterstitialAds() {
        // With no ad or another ad showing, native code gets an immediate failure close (1,
        // "fail") rather than waiting for callbacks.
        if (mInterstitialAd == null || mWaitShowing) {
            Log.d(TAG, "showInterstitialAds Fail: mInterstitialAd = null || mWaitShowing = true");
            AdsJniHelper.closeInterstitialAds(1, "fail");
            return;
        }
        Log.d(TAG, "showInterstitialAds start show");
        mWaitShowing = true;

        Objects.requireNonNull(mInterstitialAd.getResponseInfo());
        mInterstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        Log.d(TAG, "InterstitialAd.onAdDismissedFullScreenContent");
                        // Native code is told 0 "ok" on normal dismissal and 1 "fail" if showing
                        // fails; either way the ad is dropped and a new load chain starts.
                        AdsJniHelper.closeInterstitialAds(0, "ok");
                        mInterstitialAd = null;
                        mInterstitalAdsReadyState = false;
                        mWaitShowing = false;

                        delayLoadAds();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        Log.d(TAG, "InterstitialAd.onAdFailedToShowFullScreenContent");
                        AdsJniHelper.closeInterstitialAds(1, "fail");
                        mInterstitialAd = null;
                        mInterstitalAdsReadyState = false;
                        mWaitShowing = false;

                        delayLoadAds();
                    }

                    @Override
                    public void onAdClicked() {
                        AdsJniHelper.doInterstitialAdsClicked();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        Log.d(TAG, "InterstitialAd.onAdShowedFullScreenContent");
                        // Keeps a persistent count of shown interstitials in the Cocos2d-x
                        // key-value store, starting from 0 when the key is missing.
                        int count = Cocos2dxHelper.getIntegerForKey("ad_fullscreen_count", 0);
                        Cocos2dxHelper.setIntegerForKey("ad_fullscreen_count", count + 1);
                        bAdsShowing = true;
                    }
                });

        mInterstitialAd.show(mActivity);
    }


    @Override
    public void showRewardAds(boolean isCompulsory) {
        // A show request while another full-screen ad is up is dropped without any close callback
        // to native code.
        if (mWaitShowing) {
            return;
        }

        final RewardedAd rewardedAd;
        String adapterName;
        String rewardId;

        // Unlike the busy case above, a missing ad is reported to native code as a failed close.
        if (!mRewardAdsAllowState || mRewardedAd == null) {
            Log.d(TAG, "RewardedAd.The rewarded ad wasn't loaded yet.");
            AdsJniHelper.closeRewardAds(1, "fail");
            return;
        }
        mWaitShowing = true;
        rewardedAd = mRewardedAd;
        // Reset for each show so a reward from an earlier show cannot count as success for this
        // one.
        mEarnRewardState = false;
        Objects.requireNonNull(rewardedAd.getResponseInfo());
        rewardId = rewardedAd.getResponseInfo().getResponseId();
        // Adapter name is taken once here, before showing, because the Unity fallback below and
        // revenue reporting both depend on it.
        adapterName = getAdapterName(rewardedAd.getResponseInfo().getMediationAdapterClassName());

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        Log.d(TAG, "RewardedAd.onAdDismissedFullScreenContent");
                        // The pending Unity timer is cancelled first so it cannot fire a second
                        // dismissal after the real one.
                        removeEarnRewardDelay();
                        // Result code 0 means the reward was earned during this show; 1 with
                        // "fail" means the ad closed without it.
                        if (mEarnRewardState) {
                            AdsJniHelper.closeRewardAds(0, "");
                        } else {
                            AdsJniHelper.closeRewardAds(1, "fail");
                        }
                        mRewardedAd = null;
                        mRewardAdsReadyState = false;
                        mWaitShowing = false;
                        delayLoadAds();
                        if (mEarnRewardHandler != null && mEarnRewardRunnable != null) {
                            mEarnRewardHandler.removeCallbacks(mEarnRewardRunnable);
                            mEarnRewardHandler = null;
                            mEarnRewardRunnable = null;
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        Log.d(TAG, "RewardedAd.onAdFailedToShowFullScreenContent");
                        // Any pending Unity timer is cancelled so it cannot report a reward for an
                        // ad that never appeared.
                        removeEarnRewardDelay();
                        mRewardedAd = null;
                        mRewardAdsReadyState = false;
                        mWaitShowing = false;
                        delayLoadAds();
                        AdsJniHelper.closeRewardAds(1, "fail");
                    }

                    @Override
                    public void onAdClicked() {
                        AdsJniHelper.doRewardAdsClicked();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        Log.d(TAG, "Reward.onAdShowedFullScreenContent");
                        bAdsShowing = true;
                    }
                };

        // Captures this show's response id and adapter name, so revenue stored for that response
        // id is reported once and then removed.
        final OnUserEarnedRewardListener rewardListener = rewardItem -> {
            Log.d(TAG, "RewardedAd.onUserEarnedReward rid:" + rewardId);
            mRewardNormalClosed = true;
            mEarnRewardState = true;
            AdValue adValue = adValueMap.get(rewardId);
            if (adValue != null) {
                doPaidEvent(adValue, adapterName);
                adValueMap.remove(rewardId);
            }
        };

        // With the Unity adapter, grant the reward and close the ad after 25 seconds.
        if (adapterName.equals("Unity") && mEarnRewardHandler == null && mEarnRewardRunnable == null) {
            mEarnRewardRunnable = new Runnable() {
                @Override
                public void run() {
                    rewardListener.onUserEarnedReward(null);
                    fullScreenContentCallback.onAdDismissedFullScreenContent();
                }
            };
            // The no-argument Handler binds to the calling thread's Looper, so showRewardAds must
            // run on a thread that has one; 25 * 1000 is 25000 ms.
            mEarnRewardHandler = new Handler();
            this.mEarnRewardHandler.postDelayed(mEarnRewardRunnable, 25 * 1000);
        }

        // The callback is set before show so no show-time event is missed.
        rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
        rewardedAd.show(mActivity, rewardListener);
    }

    /**
     * Loads an app-open ad on the UI thread; an empty unit id skips the request but still advances
     * the chain.
     */
    public void startLoadAppOpenAds() {
        Log.d(TAG, "AppOpen startLoaAppOpenAds");
        if (mAppOpenId.isEmpty()) {
            Log.d(TAG, "startLoaAppOpenAds: Fail, mRewardIds.size() == 0");
            loadNextAds();
            return;
        }
        mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                                new AppOpenAd.AppOpenAdLoadCallback() {

                                    @Override
                                    public void onAdLoaded(AppOpenAd appOpenAd) {
                                        Log.i(TAG, "AppOpen onAdLoaded");
                                        // The new ad replaces any previously stored one, and the
                                        // paid listener reads whichever ad is stored at event
                                        // time.
                                        mAppOpenAd = appOpenAd;
                                        mAppOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                                            @Override
                                            public void onPaidEvent(@NonNull AdValue adValue) {
                                                String adapterName = Tools.getAdapterName(mAppOpenAd.getResponseInfo().getMediationAdapterClassName());
                                                doPaidEvent(adValue, adapterName);
                                            }
                                        });
                                        // Marked ready before continuing the chain so
                                        // handleMessage does not request another app-open ad;
                                        // failure leaves the flag false so a later pass retries
                                        // it.
                                        mAppOpenAdsReayState = true;
                                        loadNextAds();
                                    }

                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        Log.i(TAG, "AppOpen onAdFailedToLoad " + loadAdError.toString());
                                        loadNextAds();
                                    }
                                };

                        AdRequest request = new AdRequest.Builder().build();
                        AppOpenAd.load(
                                mActivity, mAppOpenId, request, loadCallback);
                    }
                });
    }

}
