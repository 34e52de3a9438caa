/*
 * Stand-in for Google Mobile Ads' ResponseInfo: what a loaded ad says about its response, a
 * unique response id and the class name of the adapter that served it. The stand-in serves every
 * ad itself, as the AdMob network.
 */
package com.google.android.gms.ads;

import java.util.UUID;

public final class ResponseInfo {
    private static final String ADAPTER_CLASS_NAME = "com.google.ads.mediation.admob.AdMobAdapter";

    private final String mResponseId;

    /** A new response: each loaded ad gets one with its own id. */
    public ResponseInfo() {
        mResponseId = UUID.randomUUID().toString();
    }

    public String getMediationAdapterClassName() {
        return ADAPTER_CLASS_NAME;
    }

    public String getResponseId() {
        return mResponseId;
    }
}
