/*
 * Stand-in for Google Mobile Ads' InterstitialAd: loads and shows as FullScreenAd says.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        load(adUnitId, callback, InterstitialAd::new);
    }

    /**
     * Ignores the activity, unlike the real ad, which shows over it.
     */
    public void show(Activity activity) {
        show((Runnable) null);
    }
}
