/*
 * Gives the native game a static entry point to at most two AdMob rewarded units. Requests and
 * lifecycle calls go to every unit that was added, and a show goes to the first loaded unit. Every
 * event from both units passes through the one myListener, which calls the matching native method
 * on the GL thread. initRewardedAds must run first, because addSecondAdmobAds and the listener
 * both use mActivity.
 */
package org.cocos2dx.cpp.reward;

import org.cocos2dx.lib.Cocos2dxActivity;

public class RewardedAdsLibrary {

    private static boolean mIsFirstRewardAdInitialized = false;
    private static AdmobRewardedLibrary mFirstRewardAdLibrary = null;
    private static boolean mIsSecondRewardAdInitialized = false;
    private static AdmobRewardedLibrary mSecondRewardAdLibrary = null;
    private static boolean mIsVungleInitialized = false;
    private static boolean mIsUnityAdsInitialized = false;
    /**
     * Set only by initRewardedAds. The second unit's init reads it, so it is null if
     * addSecondAdmobAds runs first.
     */
    private static Cocos2dxActivity mActivity;

    public static void initRewardedAds(Cocos2dxActivity activity, String admobUnitId){
        mActivity = activity;

        mIsFirstRewardAdInitialized = true;
        mFirstRewardAdLibrary = new AdmobRewardedLibrary();
        mFirstRewardAdLibrary.init(activity, admobUnitId);
        mFirstRewardAdLibrary.setCocosListener(myListener);
    }

    /**
     * Only sets a flag. No method here reads the Unity or Vungle flags.
     */
    public static void addUnityAds(String unityUnitId, String placementId){
        mIsUnityAdsInitialized = true;
    }

    public static void addSecondAdmobAds(String unitId){
        mIsSecondRewardAdInitialized = true;
        mSecondRewardAdLibrary = new AdmobRewardedLibrary();
        // Reuses the activity saved by initRewardedAds.
        mSecondRewardAdLibrary.init(mActivity, unitId);
        mSecondRewardAdLibrary.setCocosListener(myListener);
    }


    public static void addVungleAds(String vungleUnitId, String placementId){
        mIsVungleInitialized = true;
    }

    public static void requestAds(){
        if(mIsFirstRewardAdInitialized){
            mFirstRewardAdLibrary.requestAds();
        }
        if(mIsSecondRewardAdInitialized){
            mSecondRewardAdLibrary.requestAds();
        }
    }

    /**
     * The first unit wins when both are loaded. If neither is loaded, the call does nothing and no
     * native callback fires.
     */
    public static void showReardedAd(){
        if(mIsFirstRewardAdInitialized && mFirstRewardAdLibrary.isRewardedAdLoaded()){
            mFirstRewardAdLibrary.showReardedAd();
        }else if(mIsSecondRewardAdInitialized && mSecondRewardAdLibrary.isRewardedAdLoaded()){
            mSecondRewardAdLibrary.showReardedAd();
        }
    }

    /**
     * True if either unit is loaded, the same condition showReardedAd uses to pick which one to
     * show.
     */
    public static boolean isRewardedAdLoaded(){
        return (mIsFirstRewardAdInitialized && mFirstRewardAdLibrary.isRewardedAdLoaded()) ||
                (mIsSecondRewardAdInitialized && mSecondRewardAdLibrary.isRewardedAdLoaded());
    }

    public static void onActivityResume() {
        if(mIsFirstRewardAdInitialized)
            mFirstRewardAdLibrary.onActivityResume();
        if(mIsSecondRewardAdInitialized)
            mSecondRewardAdLibrary.onActivityResume();
    }

    public static void onActivityPause() {
        if(mIsFirstRewardAdInitialized)
            mFirstRewardAdLibrary.onActivityPause();
        if(mIsSecondRewardAdInitialized)
            mSecondRewardAdLibrary.onActivityPause();
    }

    public static void onActivityDestroy() {
        if(mIsFirstRewardAdInitialized)
            mFirstRewardAdLibrary.onActivityDestroy();
        if(mIsSecondRewardAdInitialized)
            mSecondRewardAdLibrary.onActivityDestroy();
    }

    /**
     * Does the same as requestAds. Each unit ignores the call unless its status is UNLOAD.
     */
    public static void startLoadAds() {
        if(mIsFirstRewardAdInitialized){
            mFirstRewardAdLibrary.requestAds();
        }
        if(mIsSecondRewardAdInitialized){
            mSecondRewardAdLibrary.requestAds();
        }
    }

    //native
    public static native void onNativeRewardedAdLoaded();

    public static native void onRewardedAdViewed();

    public static native void onRewardedAdClicked();

    public static native void onRewardedAdCanceled();

    /**
     * Both units share this listener, so the native side cannot tell which unit sent an event.
     * Static fields are set up before any static method runs, so it already exists when
     * initRewardedAds passes it on.
     */
    private static IRewardedVideo.RewardedListener myListener = new IRewardedVideo.RewardedListener() {
        @Override
        public void onAdLoaded() {
            // The ad SDK calls back on another thread, so each event is posted to the Cocos GL
            // thread before it reaches native code.
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onNativeRewardedAdLoaded();
                }
            });

        }

        @Override
        public void onAdViewed() {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onRewardedAdViewed();
                }
            });

        }

        @Override
        public void onAdClicked() {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onRewardedAdClicked();
                }
            });
        }

        @Override
        public void onAdCanceled() {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onRewardedAdCanceled();
                }
            });
        }
    };
}
