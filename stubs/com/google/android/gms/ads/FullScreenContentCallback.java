/*
 * Stand-in for Google Mobile Ads' FullScreenContentCallback: the events of a full-screen ad
 * (interstitial, rewarded, app-open), each an empty method for the caller to override.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
