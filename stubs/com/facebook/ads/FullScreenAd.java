/*
 * Stand-in for Audience Network's full-screen ads: loadAd loads on the main looper (an empty
 * placement id fails with an AdError), isAdLoaded tells whether a loaded ad waits, show shows it
 * once; the listener of the load config hears each of these.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

abstract class FullScreenAd implements Ad {
    protected final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded = false;
    private AdListener listener;

    FullScreenAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadAdConfig.Builder buildLoadAdConfig() {
        return new LoadAdConfig.Builder();
    }

    public void loadAd(LoadAdConfig config) {
        listener = config.listener;
        handler.post(() -> {
            loaded = !placementId.isEmpty();
            if (config.listener == null) {
                return;
            }
            if (loaded) {
                config.listener.onAdLoaded(this);
            } else {
                config.listener.onError(this, new AdError("No placement id"));
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        AdListener told = listener;
        if (told != null) {
            handler.post(() -> told.onLoggingImpression(this));
        }
        return true;
    }
}
