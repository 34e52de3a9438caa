/*
 * Builds a new interstitial ad from a context and placement ID, one per call.
 */
package app.ads;

import android.content.Context;

import com.facebook.ads.InterstitialAd;

public class InterstitialAdFactory {
    public InterstitialAd createInterstitialAd(Context context, String placementID) {
        return new InterstitialAd(context, placementID);
    }
}
