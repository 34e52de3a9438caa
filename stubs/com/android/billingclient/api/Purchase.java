/*
 * Stand-in for Google Play Billing's Purchase: a purchase read from its JSON (productIds or
 * productId, purchaseState as a PurchaseState value, purchaseToken).
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String mOriginalJson;
    private final List<String> mProducts = new ArrayList<>();
    private final int mPurchaseState;
    private final String mPurchaseToken;

    /**
     * The signature is dropped; Play Billing's Purchase keeps it for getSignature.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                mProducts.add(ids.getString(i));
            }
        } else if (json.has("productId")) {
            mProducts.add(json.getString("productId"));
        }
        // Taken as given, 0 when absent; Play Billing maps the raw value, PENDING for 4, else
        // PURCHASED.
        mPurchaseState = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
        mPurchaseToken = json.optString("purchaseToken");
    }

    public List<String> getProducts() {
        return mProducts;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + mOriginalJson;
    }
}
