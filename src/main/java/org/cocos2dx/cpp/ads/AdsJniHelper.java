/*
 * Static bridge between native game code and a single IAds implementation, keeping both the
 * activity and the ad object in static fields. init stores those two objects and must run first;
 * until then the load, show and query methods hit their null checks and do nothing or return
 * false. Requests from native code are posted to the UI thread with runOnUiThread. Callbacks from
 * the ad side (the do*, close* and showBannerCompleted methods) are posted to the GL thread with
 * runOnGLThread and then call the matching native method. Those callbacks have no null check and
 * assume init has already stored an activity.
 */
package org.cocos2dx.cpp.ads;

import android.app.Activity;
import android.util.Log;

import org.cocos2dx.cpp.Tools.Tools;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AdsJniHelper {

    static String TAG = "AdsJniHelper";

    /**
     * Set only by init and shared by every static method; both stay null until init gets two
     * non-null arguments.
     */
    private static Cocos2dxActivity mActivity;
    private static IAds mAds;

    /**
     * Both arguments must be non-null; otherwise native code receives code 1 with "fail", and any
     * activity and ad object stored earlier stay in place. A successful init reports nothing here.
     */
    public static void init(Cocos2dxActivity mActivity, IAds mAds) {
        if (mActivity == null || mAds == null) {
            onInitAdsCompleted(1, "fail");
            return;
        }
        AdsJniHelper.mActivity = mActivity;
        AdsJniHelper.mAds = mAds;
    }

    public static void initSDK() {
        if (mAds != null) {
            // Excluded devices and low-memory devices skip SDK setup and report code 0 to native
            // code at once; otherwise reporting the result is left to the IAds implementation.
            // Nothing runs if init has not stored an ad object.
            if (Tools.isExcludeDevice() || Tools.isOutOfMemory(mActivity)) {
                onInitSDK(0);
            } else {
                mAds.initializeSDK();
            }
        }
    }

    public static void initAdsCompleted(){

    }

    private static native void onInitAdsCompleted(int code, String message);

    public static native void onInitSDK(int code);

    public static void onPause() {
        if (mAds != null) {
            mAds.onPause();
        }
    }

    public static void onResume() {
        if (mAds != null) {
            mAds.onResume();
        }
    }

    public static void loadNextAds() {
        if (mAds != null) {
            mAds.loadNextAds();
        }
    }

    public static void onDestroy() {
        if (mAds != null) {
            mAds.onDestroy();
        }
    }

    public static void loadAppOpenAds() {
        if (mActivity == null || mAds == null) {
            Log.i(TAG, "Error loadAppOpenAds");
            return;
        }
        // The load runs later on the UI thread; a missing activity or ad object is only logged,
        // and native code gets no callback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAds.loadAppOpenAds();
            }
        });
    }

    //////////////// CALL REWARD AD METHOD START////////////////

    /***
     * load reward ads
     */
    public static void loadRewardAds() {

        if (mActivity == null || mAds == null) {
            Log.i(TAG, "Error loadRewardAds");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAds.loadRewardAds();
            }
        });
    }

    /***
     * Check CallBack when Reward Ad State has Change
     */

    public static void doRewardAdsLoaded() {
        // Posting to the GL thread makes the native onRewardAdsLoaded run on the engine's GL
        // thread rather than on the thread that reported the load.
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRewardAdsLoaded();

            }
        });
    }

    private static native void onRewardAdsLoaded();

    public static void doRewardAdsClicked() {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRewardAdsClicked();

            }
        });
    }

    private static native void onRewardAdsClicked();

    public static void closeRewardAds(final int rewards,final String uuid) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Only the reward count reaches native code.
                onRewardAdsClosed(rewards);
            }
        });
    }

    private static native void onRewardAdsClosed(int rewards);

    private static native void onRewardAdsChangeState();

    /***
     * ask status reward ads if have
     * @return true or false
     */

    public static boolean isRewardAdsLoaded() {
        if (mAds == null) {
            return false;
        }
        // True only when the ad object reports overall readiness and also a loaded reward ad;
        // false before init.
        return mAds.isReady() && mAds.isRewardAdsLoaded();
    }

    /***
     * Call show reward
     */

    public static void showRewardAds(final boolean backgroundEnable) {
        // Unlike the load methods, showing also requires isReady and returns silently otherwise;
        // the flag is handed unchanged to showRewardAds as its silently argument.
        if (mAds == null || !mAds.isReady()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAds.showRewardAds(backgroundEnable);
            }
        });

    }
    //////////////// CALL REWARD AD METHOD STOP////////////////


    //////////////// CALL INTERSTITIAL AD METHOD START////////////////


    /***
     * Call function load interstitial ads for next show
     */

    public static void loadInterstitialAds() {
        if (mActivity == null || mAds == null) {
            Log.i(TAG, "Error loadInterstitialAds");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAds.loadInterstitialAds();
            }
        });
    }


    /***
     * CallBack when Interstitial Ad has change state
     */
    public static void doInterstitialAdsLoaded() {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onInterstitialAdsLoaded();
            }
        });
    }

    private static native void onInterstitialAdsLoaded();

    public static void doInterstitialAdsClicked() {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onInterstitialAdsClicked();
            }
        });
    }

    private static native void onInterstitialAdsClicked();


    /**
     * Called from the ad side when an interstitial closes; native code is told on the GL thread,
     * with no arguments.
     */
    public static void closeInterstitialAds(final int level,final String uuid) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onInterstitialAdsClosed();
            }
        });
    }

    private static native void onInterstitialAdsClosed();

    private static native void onAdsClicked();

    public static boolean isInterstitialAdsLoaded() {
        if (mAds == null) return false;
        // Same two-part test as isRewardAdsLoaded: overall readiness and a loaded interstitial.
        return mAds.isReady() && mAds.isInterstitialAdsLoaded();
    }

    /***
     * Show Interstitial Ads
     */
    public static void showInterstitialAds() {
        if (mAds == null || !mAds.isReady()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAds.showInterstitialAds();
            }
        });

    }
    //////////////// CALL INTERSTITIAL AD METHOD STOP////////////////


    //////////////// CALL BANNER METHOD START////////////////

    public static void loadBannerAds() {
        if (mActivity == null || mAds == null) {
            Log.i(TAG, "Error loadBannerAds");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAds.loadBannerAds();
            }
        });
    }

    public static boolean isBannerAdsLoaded() {

        if (mAds == null) {
            return false;
        }
        return mAds.isReady() && mAds.isBannerAdsLoaded();
    }


    /***
     * Show Banner Ads
     */
    public static void showBannerAds(final boolean visible) {
        if (mAds == null || !mAds.isReady()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // visible is passed unchanged to the ad object.
                mAds.showBannerAds(visible);
            }
        });

    }

    /**
     * Called from the ad side after a banner is shown; it forwards to native onBannerAdsShowed on
     * the GL thread.
     */
    public  static  void  showBannerCompleted(){
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onBannerAdsShowed();
            }
        });
    }

    private static native void onBannerAdsShowed();

}
