/*
 * Turns each ad impression's paid value into revenue analytics. logAdImpressionRevenue converts
 * micros to currency units, reports the impression through FirebaseHandler, and then feeds the
 * amount into two totals kept in Cocos2dxHelper storage. One is a per-day total that fires an
 * event each time it crosses one of five remote-config thresholds. The other is a running total
 * that fires and resets once it reaches 0.01.
 */
package org.cocos2dx.cpp.ads;

import java.util.Calendar;

import com.google.android.gms.ads.AdValue;

import org.cocos2dx.cpp.Tools.FirebaseHandler;
import org.cocos2dx.lib.Cocos2dxHelper;

public class LogTaichi {
    private void logTaichiTcpaFirebaseAdRevenueEvent(double adRevenue) {
        final String[] TAICHI_CPA_ONEDAY_STRATEGY_EVENT_NAMES = {
                "AdLTV_OneDay_Top50Percent",
                "AdLTV_OneDay_Top40Percent",
                "AdLTV_OneDay_Top30Percent",
                "AdLTV_OneDay_Top20Percent",
                "AdLTV_OneDay_Top10Percent"
        };

        float TAICHI_CPA_ONEDAY_STRATEGY_CACHE = 0.0f;

        // When the stored day-of-year differs from today, the cached total is ignored and today's
        // sum restarts from zero.
        int lastYDay = Cocos2dxHelper.getIntegerForKey("TaichiLastYDay", 0);
        int thisYDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        Cocos2dxHelper.setIntegerForKey("TaichiLastYDay", thisYDay);
        if(lastYDay == thisYDay)
            TAICHI_CPA_ONEDAY_STRATEGY_CACHE = Cocos2dxHelper.getFloatForKey("TaichitCPAOnedayAdRevenueCache", 0.0f);

        float new_TAICHI_CPA_ONEDAY_STRATEGY_CACHE = TAICHI_CPA_ONEDAY_STRATEGY_CACHE + (float) adRevenue;

        for (int i = 0; i < TAICHI_CPA_ONEDAY_STRATEGY_EVENT_NAMES.length; i++) {
            double threshold = FirebaseHandler.getInstance().getDoubleRemoteConfig(TAICHI_CPA_ONEDAY_STRATEGY_EVENT_NAMES[i]);

            // An event fires only on crossing. With cache 0.04, revenue 0.02 and threshold 0.05,
            // 0.04 < 0.05 and 0.06 >= 0.05, so it fires once, and later impressions that day start
            // above 0.05.
            if (TAICHI_CPA_ONEDAY_STRATEGY_CACHE < threshold && new_TAICHI_CPA_ONEDAY_STRATEGY_CACHE >= threshold) {
                FirebaseHandler.getInstance().doTaichiEvent(TAICHI_CPA_ONEDAY_STRATEGY_EVENT_NAMES[i], threshold);
            }
        }

        Cocos2dxHelper.setFloatForKey("TaichitCPAOnedayAdRevenueCache", new_TAICHI_CPA_ONEDAY_STRATEGY_CACHE);
    }

    private void logTaichiTroasFirebaseAdRevenueEvent(double adRevenue) {
        final String TAICHI_TROAS_109_EVENT_NAME = "Total_Ads_Revenue_001";
        final double TAICHI_TROAS_109_THRESHOLD = 0.01;

        double oldRevnue = Cocos2dxHelper.getFloatForKey("TaichiTroasCache", 0.0f);
        double curRevnue = (float) (oldRevnue + adRevenue);

        // Stored 0.004 plus 0.007 gives 0.011, which reaches 0.01, so the event carries 0.011 and
        // the store resets to 0.
        if (curRevnue >= TAICHI_TROAS_109_THRESHOLD) {
            Cocos2dxHelper.setFloatForKey("TaichiTroasCache", 0.0f);
            FirebaseHandler.getInstance().doTaichiEvent(TAICHI_TROAS_109_EVENT_NAME, curRevnue);
        } else {
            Cocos2dxHelper.setFloatForKey("TaichiTroasCache", (float)curRevnue);
        }
    }

    public void logAdImpressionRevenue(AdValue adValue, String mediation_partner) {
        // 25000 micros gives 0.025.
        double revenue = adValue.getValueMicros() / 1000000.0;
        String currency = adValue.getCurrencyCode();
        int precision = adValue.getPrecisionType();
        FirebaseHandler.getInstance().doImpressionRevenue(revenue, currency, precision, mediation_partner);
        logTaichiTcpaFirebaseAdRevenueEvent(revenue);
        logTaichiTroasFirebaseAdRevenueEvent(revenue);
    }
}
