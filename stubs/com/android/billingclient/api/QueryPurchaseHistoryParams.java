/*
 * Stand-in for Google Play Billing's QueryPurchaseHistoryParams: the type of the purchase
 * records asked.
 */
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    private final String mProductType;

    private QueryPurchaseHistoryParams(String productType) {
        mProductType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductType() {
        return mProductType;
    }

    public static final class Builder {
        private String mProductType;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            mProductType = productType;
            return this;
        }

        /**
         * No type check, unlike Play Billing, which throws; a null type here lists nothing.
         */
        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams(mProductType);
        }
    }
}
