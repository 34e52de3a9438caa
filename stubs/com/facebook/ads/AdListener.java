/*
 * Stand-in for Audience Network's ad listener: told when the ad loaded, failed to load, or was
 * shown (its impression logged).
 */
package com.facebook.ads;

public interface AdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onLoggingImpression(Ad ad);
}
