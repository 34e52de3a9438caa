/*
 * Stand-in for Google Play Billing's ProductDetails: the details of a product that the billing
 * stand-in answers for an id asked.
 */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String mProductId;

    ProductDetails(String productId) {
        mProductId = productId;
    }

    public String getProductId() {
        return mProductId;
    }
}
