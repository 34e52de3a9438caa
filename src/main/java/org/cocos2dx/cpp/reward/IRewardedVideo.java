/*
 * Declares the contract for one rewarded video source: activity lifecycle hooks, loading, a loaded
 * check, showing, and a listener for results.
 */
package org.cocos2dx.cpp.reward;

public interface IRewardedVideo {

    enum AdLoadStatus {
        UNLOAD,
        LOADING,
        LOADED
    }
    public void onActivityResume();

    public void onActivityPause();

    public void onActivityDestroy();


    public void requestAds();

    public boolean isRewardedAdLoaded();

    public void showReardedAd();

    public void setCocosListener(RewardedListener listener);

    /**
     * Gets exactly one of onAdViewed or onAdCanceled each time a shown ad closes.
     */
    interface RewardedListener {

        void onAdLoaded();

        void onAdViewed();

        void onAdClicked();

        void onAdCanceled();
    }
}
