/*
 * Ad operations that AdsJniHelper forwards to: SDK setup, lifecycle hooks, loading and showing
 * app-open, reward, interstitial and banner ads, and readiness queries.
 */
package org.cocos2dx.cpp.ads;

public interface IAds {

    void initializeSDK();

    void onPause();

    void onResume();

    void onDestroy();

//////////// REWARD CALL BACK

    boolean isReady();

    void loadAppOpenAds();

    void loadRewardAds();

    void loadInterstitialAds();

    void showAppOpenAds();

    void loadNextAds();

    boolean isRewardAdsLoaded();

    boolean isInterstitialAdsLoaded();

    boolean isAppOpenAdsLoaded();

    void showRewardAds(boolean silently);

    void showInterstitialAds();

    ////////////  BANNER ADS
    boolean isBannerAdsLoaded();

    void loadBannerAds();

    void showBannerAds(boolean visible);
}
