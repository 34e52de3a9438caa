/*
 * Stand-in for Google Mobile Ads' AdLoadCallback: the result of a full-screen ad's load, each an
 * empty method for the caller to override.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded(AdT ad) {
    }
}
