/*
 * Stand-in for the Adjust SDK's AdjustAdRevenue: the revenue source with its revenue and currency.
 */
package com.adjust.sdk;

public class AdjustAdRevenue {
    final String mSource;
    Double mRevenue;
    String mCurrency;

    public AdjustAdRevenue(String source) {
        mSource = source;
    }

    public void setRevenue(double revenue, String currency) {
        mRevenue = revenue;
        mCurrency = currency;
    }
}
