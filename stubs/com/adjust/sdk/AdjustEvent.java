/*
 * Stand-in for the Adjust SDK's AdjustEvent: an event token with an optional revenue and the
 * partner parameters added to it.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    final String mEventToken;
    Double mRevenue;
    String mCurrency;
    final Map<String, String> mPartnerParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        mEventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        mRevenue = revenue;
        mCurrency = currency;
    }

    public void addPartnerParameter(String key, String value) {
        mPartnerParameters.put(key, value);
    }
}
