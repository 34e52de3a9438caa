/*
 * Stand-in for Google Play Billing's QueryPurchasesParams: the type of the owned purchases asked.
 */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private final String mProductType;

    private QueryPurchasesParams(String productType) {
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
         * No type check, unlike Play Billing, which throws; a null type lists nothing.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(mProductType);
        }
    }
}
