/*
 * Stand-in for Google Mobile Ads' MobileAds: initialize answers its listener on the main looper;
 * setRequestConfiguration keeps the configuration and logs its test device ids; the stand-in has
 * no ad inspector, so openAdInspector answers its listener with an error that says so.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static final String TAG = "MobileAds";
    private static final int ERROR_CODE_INSPECTOR_UNAVAILABLE = 1;

    private static RequestConfiguration sRequestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.d(TAG, "initialized");
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdInspectorClosed(new AdError(ERROR_CODE_INSPECTOR_UNAVAILABLE,
                        "The ad inspector is not available in this stand-in of Google Mobile Ads"));
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        sRequestConfiguration = configuration;
        Log.d(TAG, "setRequestConfiguration testDeviceIds=" + configuration.mTestDeviceIds);
    }
}
