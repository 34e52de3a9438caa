/*
 * Declares what an ad manager provides for one Activity. initManager takes the unit ids and
 * settings. Then, for each of the banner, full, native, open and reward kinds, it offers an id
 * getter, loading and loaded queries, and load and show calls. It also offers device and network
 * queries and calls that take and return ad names to load next.
 */
package org.cocos2dx.cpp.AdSdk;

import android.app.Activity;

public interface IAdManager {
	void initManager(Activity activity,String bannerAdId,String fullAdId,String nativeAdId,String openAdId,String rewardAdId,String cmp,String iapkey,boolean adult,String[] deviceIdArray);
	void initAds();
	boolean hasInitedAds();
	void onAdInitComplete();

	boolean isPad();
	boolean isChromeBook();

	void setAdmobVolumeEnable(boolean enabled);

	boolean getRemoveAdMode();
	void setRemoveAdMode(boolean enable);

	String getDeviceManufacturer();
	String getDeviceBrand();
	String getSignatureSHA1();
	boolean isConnectNetwork();

	String BannerAdId();
	String FullAdId();
	String NativeAdId();
	String OpenAdId();
	String RewardAdId();
	
	/**
	 * Amazon ids are set apart from initManager and cover banner, full, native and reward, with no
	 * open id.
	 */
	void setAmazonAdId(String bannerId,String fullAdid,String nativeAdid,String rewardAdId);
	
	boolean isBannerAdLoading();
	boolean isBannerAdVisible();
	boolean isBannerLoaded();
	boolean isFullAdLoading();
	boolean isFullAdLoaded();
	boolean isNativeAdLoading();
	boolean isNativeAdLoaded();
	boolean isOpenAdLoading();
	boolean isOpenAdLoaded();
	boolean isRewardAdLoading();
	boolean isRewardAdLoaded();
	
	void loadBannerAd();
	void showBannerAd(boolean removeAd);
	void removeBannerAd();
	void loadFullAd();
	void showFullAd();
	void loadNativeAd();
	void showNativeAd();
	void loadOpenAd();
	void showOpenAd();
	void loadRewardAd();
	void showRewardAd();

	float getBannerAdHeight();

	void addRequestAd(String adsName);
	String getNextAdToLoad();
	void loadNextAd();


}
