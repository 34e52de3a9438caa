/*
 * Stand-in for Audience Network's full-screen ads: loadAd loads on the main looper, isAdLoaded
 * tells whether a loaded ad waits, show shows it once.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

abstract class FullScreenAd {
    protected final Context context;
    protected final String placementId;
    private boolean loaded = false;

    FullScreenAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> loaded = true);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        return true;
    }
}
