/*
 * Singleton that owns one helper per ad format (banner, interstitial, rewarded, app-open) and
 * schedules their loads one after another. init builds the helpers, choosing native helpers for
 * interstitial and rewarded on low-memory devices, assigns unit ids and listeners, and creates the
 * main-looper handler. It must run before initializeSDK or any load call. A load request only
 * marks a helper Waiting; after SDK initialisation, a delayed message wakes handleMessage, which
 * loads the next Waiting helper in round-robin order, and each load result calls loadNextAds to
 * schedule the next one.
 */
package org.cocos2dx.cpp.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import game.piano.music.tiles.challenge.R;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.adjust.AdjustDelegate;
import org.cocos2dx.cpp.firebase.FirebaseHandler;
import org.cocos2dx.cpp.gooleplay.billing.BillingClientLifecycle;
import org.cocos2dx.cpp.utils.Tools;
import org.cocos2dx.lib.Cocos2dxActivity;

import u1.i_2;
import u1.w_2;

public class AdmobManager implements android.os.Handler.Callback, AdHelper.onPaidListener {
    private final String TAG = "AdmobAds";
    private static AdmobManager instance = null;

    /**
     * Set only in the SDK initialisation callback. Until then no load is scheduled, and Waiting
     * helpers simply build up.
     */
    private boolean mAdmobInitCompleted = false;

    private AdHelper mAdBanner = null;
    private AdHelper mAdInterstitial = null;
    private AdHelper mAdRewarded = null;
    private AdHelper mAdOpen = null;

    protected Cocos2dxActivity mActivity = null;

    private Handler mDelayHandler = null;
    /**
     * Gap between successive scheduled loads, in milliseconds.
     */
    private final int DELAY_MILLIS = 5000;

    /**
     * Must equal the number of helpers in the array built in handleMessage.
     */
    private final int MAX_ADS_COUNT = 4;
    /**
     * Slot index where the next scan begins, so each format gets its turn instead of the first one
     * winning every pass.
     */
    private int mNextAdsType = 0;
    /**
     * Set while a delayed message is pending or a load it started has not reported back.
     * delayLoadAds does not post again while it is set.
     */
    private boolean mDelayLoading = false;

    private void delayLoadAds() {
        if (!mDelayLoading) {
            mDelayLoading = true;
            mDelayHandler.sendEmptyMessageDelayed(0, DELAY_MILLIS);
        }
    }

    /**
     * Promotes an Initial helper to Waiting. Before SDK initialisation it stops there, and the
     * initialisation callback later schedules the Waiting helper.
     */
    private void doLoadAd(@NonNull AdHelper ads) {
        ads.getState();
        ads.toWaiting();

        if (!mAdmobInitCompleted) {
            return;
        }
        if (ads.isWaiting()) {
            delayLoadAds();
        }
    }

    private void doShowAd(AdHelper ads, boolean status) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ads.show(status);
            }
        });
    }

    /**
     * Created lazily on the first call, without locking.
     */
    public static AdmobManager getInstance() {
        if (instance == null) {
            instance = new AdmobManager();
        }
        return instance;
    }

    /**
     * Clears the pending flag first so delayLoadAds can post again, then schedules a new pass only
     * if some helper is still Waiting.
     */
    private void loadNextAds() {
        if (!mAdmobInitCompleted) {
            return;
        }
        mDelayLoading = false;
        if (mAdBanner.isWaiting() || mAdInterstitial.isWaiting() || mAdRewarded.isWaiting() ||
                mAdOpen.isWaiting()) {
            delayLoadAds();
        }
    }

    /**
     * Runs on the main looper. Scans up to four slots starting at mNextAdsType and loads the first
     * Waiting helper, leaving mDelayLoading set until that helper's result calls loadNextAds.
     * Example: with mNextAdsType at 3, the open ad not Waiting and the banner Waiting, the banner
     * loads and the next scan starts at 1. If nothing is Waiting, the flag is cleared and
     * scheduling stops.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {

        int pos = mNextAdsType;
        AdHelper[] adArray = {mAdBanner, mAdInterstitial, mAdRewarded, mAdOpen};

        for (int i = 0; i < MAX_ADS_COUNT; i++) {
            if (adArray[pos].isWaiting()) {
                adArray[pos].load();
                Log.i(TAG, "loading " + pos);
                pos++;
                pos %= MAX_ADS_COUNT;
                mNextAdsType = pos;
                return false;
            }
            pos++;
            pos %= MAX_ADS_COUNT;
        }
        mDelayLoading = false;
        return false;
    }

    public void init(Cocos2dxActivity appActivity, FrameLayout frameLayout) {
        mActivity = appActivity;

        boolean bLowAds = false; // 低メモリ端末ではネイティブ広告を使う
        // The remote value is multiplied by 1024 and compared with Tools.getTotalMemory; a value
        // of 2048 gives a limit of 2097152. A value of zero or less, or a larger total, keeps the
        // regular interstitial and rewarded helpers.
        int nLimitSize = FirebaseHandler.getInstance().getIntRemoteConfig("native_memory");
        if (nLimitSize > 0) {
            int totalSize = Tools.getTotalMemory(mActivity);
            if (totalSize <= nLimitSize * 1024) {
                bLowAds = true;
            }

        }

        mAdBanner = new BannerHelper(appActivity, frameLayout);
        // Native helpers replace both full-screen formats together, so the unit ids below must be
        // chosen with the same flag.
        if (bLowAds) {
            mAdInterstitial = new NativeAdHelper(appActivity, frameLayout, false);
            mAdRewarded = new NativeAdHelper(appActivity, frameLayout, true);
        } else {
            mAdInterstitial = new InterstitialHelper(appActivity);
            mAdRewarded = new RewardedHelper(appActivity);
        }
        mAdOpen = new OpenAdHelper(appActivity);

        // 初期化
        if (Tools.getIsTestMode() == true) {
            // Test mode uses fixed ids paired with the helper type chosen above. Every low id set
            // here and in the other branch is empty, so switchAdId never alternates.
            mAdBanner.setAdUnitId("ca-app-pub-3940256099942544/6300978111", "");
            if (bLowAds) {
                mAdInterstitial.setAdUnitId("ca-app-pub-3940256099942544/2247696110", "");
                mAdRewarded.setAdUnitId("ca-app-pub-3940256099942544/7342230711", "");
            } else {
                mAdInterstitial.setAdUnitId("ca-app-pub-3940256099942544/1033173712", "");
                mAdRewarded.setAdUnitId("ca-app-pub-3940256099942544/5224354917", "");
            }
            mAdOpen.setAdUnitId("ca-app-pub-3940256099942544/3419835294", "");
        } else {
            String bannerId = appActivity.getString(R.string.admob_banner_id);
            mAdBanner.setAdUnitId(bannerId, "");

            if (bLowAds) {
                String interstitialId = appActivity.getString(R.string.admob_native_id_full);
                String rewardedId = appActivity.getString(R.string.admob_native_id_reward);
                mAdInterstitial.setAdUnitId(interstitialId, "");
                mAdRewarded.setAdUnitId(rewardedId, "");
            } else {
                String interstitialId = appActivity.getString(R.string.admob_full_id);
                String rewardedId = appActivity.getString(R.string.admob_reward_id);
                mAdInterstitial.setAdUnitId(interstitialId, "");
                mAdRewarded.setAdUnitId(rewardedId, "");
            }

            String openId = appActivity.getString(R.string.admob_open_id);
            mAdOpen.setAdUnitId(openId, "");
        }

        // listener設置
        AdHelper.onAdListener bannerListener = new AdHelper.onAdListener() {

            public void onClicked() {
            }

            @Override
            public void onClosed(boolean bRewarded) {
            }

            // Each helper's load result, success or failure, calls loadNextAds so the next Waiting
            // helper gets scheduled.
            @Override
            public void onLoaded(boolean bSuccess) {
                Log.i(TAG, "Loaded Banner -> " + bSuccess);
                loadNextAds();
            }
        };
        mAdBanner.setListener(bannerListener, this);

        AdHelper.onAdListener interstitialListener = new AdHelper.onAdListener() {
            @Override
            public void onLoaded(boolean bSuccess) {
                Log.i(TAG, "Loaded Full -> " + bSuccess);
                loadNextAds();
            }

            public void onClicked() {
            }

            @Override
            public void onClosed(boolean bRewarded) {
                // After scheduling reloads, the interstitial close passes result code 0 with "ok"
                // when the helper reported true, otherwise 1 with "fail".
                loadNextAds();
                if (bRewarded) {
                    AdsJniHelper.closeInterstitialAds(0, "ok");
                } else {
                    AdsJniHelper.closeInterstitialAds(1, "fail");
                }
            }
        };
        mAdInterstitial.setListener(interstitialListener, this);

        AdHelper.onAdListener rewardedListener = new AdHelper.onAdListener() {
            @Override
            public void onLoaded(boolean bSuccess) {
                Log.i(TAG, "Loaded Rewarded -> " + bSuccess);
                loadNextAds();
                // The game is told only about successful rewarded loads.
                if (bSuccess) {
                    AdsJniHelper.doRewardAdsLoaded();
                }
            }

            public void onClicked() {
            }

            @Override
            public void onClosed(boolean bRewarded) {
                loadNextAds();
                // The reward is granted (0, "ok") only when the close flag is true and
                // getRewardState agrees. Every other case reports 1 and "fail".
                if (bRewarded && mAdRewarded.getRewardState()) {
                    if (bRewarded) {
                        AdsJniHelper.closeRewardAds(0, "ok");
                    } else {
                        AdsJniHelper.closeRewardAds(1, "fail");
                    }
                } else {
                    AdsJniHelper.closeRewardAds(1, "fail");
                }
            }
        };
        mAdRewarded.setListener(rewardedListener, this);

        AdHelper.onAdListener openListener = new AdHelper.onAdListener() {
            @Override
            public void onLoaded(boolean bSuccess) {
                Log.i(TAG, "Loaded OpenAd -> " + bSuccess);
                loadNextAds();
            }

            @Override
            public void onClicked() {
            }

            public void onClosed(boolean bRewarded) {
            }
        };
        mAdOpen.setListener(openListener, this);

        // Created last, on the main looper, with this class as the callback, so handleMessage runs
        // on the main thread. delayLoadAds depends on this handler, so init must come before any
        // load.
        mDelayHandler = new android.os.Handler(Looper.getMainLooper(), this);
    }

    public void initializeSDK() {

        // When Tools.isExcludeDevice is true and Tools.isOutOfMemory is false, the SDK is not
        // initialised. mAdmobInitCompleted then stays false and no ad is ever loaded.
        if (Tools.isExcludeDevice() && !Tools.isOutOfMemory(mActivity)) {
            return;
        }

        MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "onInitializationComplete");
                mAdmobInitCompleted = true;
                // If a delayed message is already pending, it runs the next pass itself. Otherwise
                // loadNextAds picks up helpers that became Waiting before initialisation.
                if (!mDelayLoading) {
                    loadNextAds();
                }
            }
        });

        // In test mode, a request configuration built from this device's id is applied through
        // MobileAds.setRequestConfiguration.
        if (Tools.getIsTestMode() == true) {
            List<String> testDeviceIds = Arrays.asList(Tools.getDeviceID(mActivity));
            w_2 configuration =
                    new w_2.a_2().b(testDeviceIds).a();
            MobileAds.setRequestConfiguration(configuration);
        }
    }

    public boolean isBannerAdLoaded() {
        return mAdBanner.isLoaded();
    }

    public boolean isInterstitialAdLoaded() {
        return mAdInterstitial.isLoaded();
    }

    /**
     * Reports the scheduler flag, not any single helper's Loading state.
     */
    public boolean isLoading() {
        return mDelayLoading;
    }

    public boolean isOpenAdLoaded() {
        return mAdOpen.isLoaded();
    }

    public boolean isRewardedAdLoaded() {
        return mAdRewarded.isLoaded();
    }

    public void loadBannerAd() {
        doLoadAd(mAdBanner);
    }

    public void loadInterstitialAd() {
        doLoadAd(mAdInterstitial);
    }

    public void loadOpenAd() {
        doLoadAd(mAdOpen);
    }

    public void loadRewardedAd() {
        doLoadAd(mAdRewarded);
    }

    /**
     * Only the banner is removed. Its helper then moves to Forbid and cannot load again.
     */
    public void onDestroy() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdBanner.remove();
            }
        });
    }

    public void onPaidEvent(@NonNull i_2 adValue, String adapter) {
        // The value from c() is divided by one million, so 1500000 becomes 1.5. Revenue and
        // currency go to AdjustDelegate, and the raw value and adapter name go to the LogTaichi
        // logger.
        double revenue = adValue.c()/ 1e6;
        String currency = adValue.a();
        AdjustDelegate.getInstance().trackAdRevenueEvent(revenue, currency);
        mTaichiLog.logAdImpressionRevenue(adValue, adapter);
    }

    public void onPause() {
    }

    /**
     * On return, shows the app-open ad unless an interstitial or rewarded ad was flagged as
     * showing or a purchase was in progress. The flags are read before they are cleared, so the
     * check must stay ahead of the resets.
     */
    public void onResume() {
        boolean bInterstitialShowing = mAdInterstitial.isAdsShowing();
        boolean bRewardedShowing = mAdRewarded.isAdsShowing();

        if (!bInterstitialShowing && !bRewardedShowing && !BillingClientLifecycle.getInstance().isPurchasing()) {
            showOpenAd();
        }

        BillingClientLifecycle.getInstance().setPurchaing(false);

        mAdInterstitial.setAdsShowing(false);
        mAdRewarded.setAdsShowing(false);
    }

    public void removeBannerAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdBanner.remove();
            }
        });
    }

    public void showBannerAd(boolean status) {
        doShowAd(mAdBanner, status);
    }

    public void showInterstitialAd() {
        doShowAd(mAdInterstitial, true);
    }

    public void showOpenAd() {
        doShowAd(mAdOpen, true);
    }

    public void showRewardedAd() {
        doShowAd(mAdRewarded, true);
    }

    /**
     * Declared last, but as an instance field initialiser it is set during construction, before
     * onPaidEvent can use it.
     */
    private final LogTaichi mTaichiLog = new LogTaichi();
}
