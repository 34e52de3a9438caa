/*
 * Stand-in for Google Mobile Ads' AdSize: a banner's width and height in dp. The anchored
 * adaptive size keeps the width asked for and takes a height of 15% of it, between 50 and 90 dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private static final int MIN_ADAPTIVE_HEIGHT = 50;
    private static final int MAX_ADAPTIVE_HEIGHT = 90;

    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int height = Math.round(width * 0.15f);
        height = Math.max(MIN_ADAPTIVE_HEIGHT, Math.min(MAX_ADAPTIVE_HEIGHT, height));
        return new AdSize(width, height);
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }
}
