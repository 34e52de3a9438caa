/*
 * Stand-in for Google Play Billing's PurchaseHistoryRecord: a record of a purchase, kept as its
 * JSON and signature.
 */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String mOriginalJson;
    private final String mSignature;

    PurchaseHistoryRecord(String originalJson, String signature) {
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
