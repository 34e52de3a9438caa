/*
 * Stand-in for Google Mobile Ads' AdValue: the revenue of one paid event (micros of a currency,
 * with its precision type). The stand-in earns nothing itself; a test acting for the ad network
 * builds one with create() and hands it to a kept OnPaidEventListener.
 */
package com.google.android.gms.ads;

public final class AdValue {
    private final int mPrecisionType;
    private final String mCurrencyCode;
    private final long mValueMicros;

    private AdValue(int precisionType, String currencyCode, long valueMicros) {
        mPrecisionType = precisionType;
        mCurrencyCode = currencyCode;
        mValueMicros = valueMicros;
    }

    public static AdValue create(int precisionType, String currencyCode, long valueMicros) {
        return new AdValue(precisionType, currencyCode, valueMicros);
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public int getPrecisionType() {
        return mPrecisionType;
    }

    public long getValueMicros() {
        return mValueMicros;
    }
}
