/*
 * Stand-in for Google Mobile Ads' NativeAd: only the type, which WaterfallAdWrapper holds; the
 * stand-in serves no native ads.
 */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
}
