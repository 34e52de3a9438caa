/*
 * Stand-in for what Google Mobile Ads' full-screen ads (interstitial, rewarded, app-open) share:
 * load succeeds on the main looper for a non-empty ad unit id (an ad with a new ResponseInfo) and
 * fails an empty one with a LoadAdError. A show reports shown, then (rewarded) the earned reward,
 * then dismissed, on the main looper; a second show fails to show. It reports no revenue of its
 * own: the paid-event listener and full-screen callback stay readable for a test acting for the
 * ad network.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public abstract class FullScreenAd {
    private static final int ERROR_CODE_EMPTY_AD_UNIT_ID = 1;
    private static final int ERROR_CODE_ALREADY_SHOWN = 2;

    private final ResponseInfo mResponseInfo = new ResponseInfo();
    private FullScreenContentCallback mFullScreenContentCallback = null;
    private OnPaidEventListener mOnPaidEventListener = null;
    private boolean mShown = false;

    protected static <T> void load(String adUnitId, AdLoadCallback<T> callback, Supplier<T> ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(
                        new LoadAdError(ERROR_CODE_EMPTY_AD_UNIT_ID, "The ad unit id is empty"));
            } else {
                callback.onAdLoaded(ad.get());
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return mFullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mFullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return mOnPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    /** Shows the ad once; whileShown (may be null) runs between shown and dismissed. */
    protected void show(Runnable whileShown) {
        final boolean shownBefore = mShown;
        mShown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = mFullScreenContentCallback;
            if (shownBefore) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(
                            new AdError(ERROR_CODE_ALREADY_SHOWN, "The ad has already been shown"));
                }
                return;
            }
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (whileShown != null) {
                whileShown.run();
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
