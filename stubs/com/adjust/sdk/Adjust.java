/*
 * Stand-in for the Adjust SDK's entry point: it has no server to send to, so it writes what it
 * is given to the Android log (tag "Adjust"), where a run or a test can read it.
 */
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    private static final String TAG = "Adjust";

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate appToken=" + config.mAppToken + " environment=" + config.mEnvironment);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        StringBuilder text = new StringBuilder("trackEvent token=").append(event.mEventToken);
        if (event.mRevenue != null) {
            text.append(" revenue=").append(event.mRevenue).append(' ').append(event.mCurrency);
        }
        if (!event.mPartnerParameters.isEmpty()) {
            text.append(" partnerParameters=").append(event.mPartnerParameters);
        }
        Log.i(TAG, text.toString());
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        StringBuilder text = new StringBuilder("trackAdRevenue source=").append(adRevenue.mSource);
        if (adRevenue.mRevenue != null) {
            text.append(" revenue=").append(adRevenue.mRevenue)
                    .append(' ').append(adRevenue.mCurrency);
        }
        Log.i(TAG, text.toString());
    }
}
