/*
 * Stand-in for Google Mobile Ads' InterstitialAdLoadCallback: the result of InterstitialAd.load,
 * each an empty method for the caller to override.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
