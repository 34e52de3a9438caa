package org.cocos2dx.cpp.AdSdk;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * 瀑布流广告的封装类，支持插屏广告和原生广告的封装
 * This class provides a unified wrapper for Interstitial, Native and Rewarded ads.
 */
public class WaterfallAdWrapper implements Comparable<WaterfallAdWrapper>{
	/**
	 * Constructor for wrapping an Interstitial ad.
	 * @param interstitialAd The Interstitial ad instance to wrap.
	 * @param index The index of the ad.
	 * @param dynamicPriority The dynamic priority of the ad.
	 * @param adType The type of the ad (e.g., 1 for Interstitial).
	 */
	public WaterfallAdWrapper(InterstitialAd interstitialAd, int index, int dynamicPriority, int adType){
		this.interstitialAd = interstitialAd;
		this.index = index;
		this.priority = dynamicPriority;
		this.adType = adType;
	}

	/**
	 * Constructor for wrapping a Native ad.
	 * @param nativeAd The Native ad instance to wrap.
	 * @param index The index of the ad.
	 * @param dynamicPriority The dynamic priority of the ad.
	 * @param adType The type of the ad.
	 */
	public WaterfallAdWrapper(NativeAd nativeAd, int index, int dynamicPriority, int adType){
		this.nativeAd = nativeAd;
		this.index = index;
		this.priority = dynamicPriority;
		this.adType = adType;
	}

	/**
	 * adType is stored as given and is never checked against the wrapped format.
	 */
	public WaterfallAdWrapper(RewardedAd rewardedAd, int index, int dynamicPriority, int adType){
		this.rewardedAd = rewardedAd;
		this.index = index;
		this.priority = dynamicPriority;
		this.adType = adType;
	}


	public RewardedAd getRewardedAd(){
		return this.rewardedAd;
	}
	
	/**
	 * get the ad type, 1 is interstitial ad
	 * @return the ad type
	 */
	public int getAdType(){
		return this.adType;
	}

	public int getIndex(){
		return this.index;
	}

	public InterstitialAd getInterstitialAd(){
		return this.interstitialAd;
	}

	public NativeAd getNativeAd(){
		return this.nativeAd;
	}

	public int getPriority(){
		return this.priority;
	}

	/**
	 * Exactly one of the three ad references is set, by whichever constructor ran. The other two
	 * stay null, so callers must use the getter that matches adType.
	 */
	private int adType;
	private int index;
	private int priority;
	private InterstitialAd interstitialAd;
	private NativeAd nativeAd;
	private RewardedAd rewardedAd;

	/**
	 * The arguments are reversed so higher priority sorts first: priorities 2 and 5 sort as 5, 2.
	 * Integer.compare avoids the overflow a subtraction could hit. Equal priorities compare as 0,
	 * and index does not break ties.
	 */
	@Override
	public int compareTo(WaterfallAdWrapper other) {
		// 按priority从大到小排序
		return Integer.compare(other.priority, this.priority);
	}
}
