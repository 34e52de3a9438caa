/*
 * Reports each ad impression's revenue to Firebase Analytics as a raw revenue event and feeds the
 * same amount to two accumulators. One accumulator keeps a per-day total in Cocos2dx stored values
 * and fires an event for each remotely configured threshold the total crosses. The other carries a
 * running total across impressions and reports it once it reaches 0.01.
 */
package org.cocos2dx.cpp.taichi;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

import org.cocos2dx.cpp.Tools.FirebaseHandler;
import org.cocos2dx.cpp.Tools.Tools;
import org.cocos2dx.lib.Cocos2dxHelper;

public class TaichiDelegate {

	private static TaichiDelegate instance;
	
	private FirebaseAnalytics mFirebaseAnalytics;

	private static String TAG = "TaichiDelegate";

	public static TaichiDelegate getInstance() {
		if (instance == null) {
			instance = new TaichiDelegate();
		}
		return instance;
	}
	
	/**
	 * Must run before any logging call, because the logging methods use the analytics instance set
	 * here.
	 */
	public void initWithActivity(Activity act) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
    }
    
    public void logAdImpressionRevenue(AdValue adValue, String adNetwork) {
		// Converts micros to currency units; for example, 2500 micros becomes 0.0025.
		double amount = adValue.getValueMicros() / 1000000.0;
		String currencyCode = adValue.getCurrencyCode();
		int precisionType = adValue.getPrecisionType();

		Bundle params = new Bundle();
		params.putDouble(FirebaseAnalytics.Param.VALUE, amount);
		params.putString("currency", currencyCode);
		params.putInt("precisionType", precisionType);
		params.putString("adNetwork", adNetwork);

		mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", params);
		Tools.print("custom event : logAdImpressionRevenue " + params);

		logTaichiTcpaFirebaseAdRevenueEvent(amount);
		logTaichiTroasFirebaseAdRevenueEvent(amount);
	}

	// 2.5单日广告收益阈值统计
	private void logTaichiTcpaFirebaseAdRevenueEvent(double adVal) {
		String yearDayKey = "TaichiLastYDay";
		String adRevenueKey = "TaichitCPAOnedayAdRevenueCache";

		String[] thresholdArr = new String[]{"AdLTV_OneDay_Top50Percent",
				"AdLTV_OneDay_Top40Percent", "AdLTV_OneDay_Top30Percent",
				"AdLTV_OneDay_Top20Percent", "AdLTV_OneDay_Top10Percent"};

		// A stored day of 0 or a different day of the year means the cached total is ignored and
		// today's total starts from zero.
		int lastYearDay = Cocos2dxHelper.getIntegerForKey(yearDayKey, 0);

		Calendar calendar = Calendar.getInstance();
		int curYearDay = calendar.get(Calendar.DAY_OF_YEAR);

		// Writing today's day here makes the next impression on the same day reuse the total saved
		// at the end.
		Cocos2dxHelper.setIntegerForKey(yearDayKey, curYearDay);

		float preVal = 0;
		if (lastYearDay == curYearDay) {
			preVal = Cocos2dxHelper.getFloatForKey(adRevenueKey, 0f);
		}
		float addVal = (float) adVal;

		float curVal = preVal + addVal;
		for (int i = 0; i < thresholdArr.length; i++) {
			String key = thresholdArr[i];
			double threshold = FirebaseHandler.getInstance().getDoubleRemoteConfig(key);
			// Fires only when this impression crosses the threshold. For example, with a threshold
			// of 0.05, a previous total of 0.04 and an added 0.02, the event fires; the next
			// impression starts from 0.06 and does not fire it again.
			if (preVal < threshold && curVal >= threshold) {
				Bundle bundle = new Bundle();
				bundle.putDouble(FirebaseAnalytics.Param.VALUE, threshold);
				bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
				mFirebaseAnalytics.logEvent(thresholdArr[i], bundle);

				Tools.print("custom event : Taichi Event 2.5 send" + bundle);
			} else {
				Tools.print("logTaichiAC2.5: Fail, threshold:" + threshold
						+ " preVal:" + preVal + " curVal:" + curVal);
			}
		}

		Cocos2dxHelper.setFloatForKey(adRevenueKey, curVal);
	}

	/*
	 * 3.0广告金额统计
	 * */
	private void logTaichiTroasFirebaseAdRevenueEvent(double adVal) {
		String adRevenueKey = "TaichiTroasCache";

		float preVal = Cocos2dxHelper.getFloatForKey(adRevenueKey, 0f);
		float curVal = (float) (preVal + adVal);


		Tools.print("custom event : Taichi Event 3.0 preVal " + preVal);
		Tools.print("custom event : Taichi Event 3.0 addVal " + adVal);

		// For example, 0.004 followed by 0.007 gives 0.011, which sends 0.011 and resets the
		// stored total to 0.
		if (curVal >= 0.01) {
			Cocos2dxHelper.setFloatForKey(adRevenueKey, 0);

			Bundle bundle = new Bundle();
			bundle.putDouble(FirebaseAnalytics.Param.VALUE, curVal);
			bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
			mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001", bundle);

			Tools.print("custom event : Taichi Event 3.0 send" + bundle);
		}else {
			Cocos2dxHelper.setFloatForKey(adRevenueKey, curVal);
			Tools.print("custom event : Taichi Event 3.0 save");
		}
	}

}
