/*
 * Stand-in for Google Play Billing's BillingClient: there is no Play Store here, so it answers
 * unpaid. The connection succeeds, product details come back for the ids asked, a billing flow
 * ends USER_CANCELED and nothing is owned, unless a test has called standPurchaseForTest.
 * Every answer is posted to the main looper. The purchases a test makes stand are kept in a
 * static store shared by all clients.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    // Purchases issued and not consumed yet: token -> the purchase's JSON.
    private static final Map<String, String> OWNED = new LinkedHashMap<>();
    // Tokens of owned purchases that no billing flow has handed over yet.
    private static final Set<String> AWAITING_FLOW = new LinkedHashSet<>();
    private static int sOrderCount = 0;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mPurchasesListener;
    private volatile boolean mReady = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mPurchasesListener = listener;
    }

    /**
     * For tests only: nothing in the program calls this. It makes a purchase of an in-app
     * product stand, as if the user had paid: a PURCHASED purchase with a fresh token is issued
     * at once. The next billing flow for that product ends OK with it, and queryPurchasesAsync
     * and queryPurchaseHistoryAsync list it until it is consumed.
     */
    public static void standPurchaseForTest(String productId) {
        synchronized (OWNED) {
            sOrderCount++;
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject();
            try {
                json.put("orderId", "STAND-IN." + sOrderCount);
                json.put("productId", productId);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
                json.put("purchaseToken", token);
                json.put("quantity", 1);
                json.put("acknowledged", false);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            OWNED.put(token, json.toString());
            AWAITING_FLOW.add(token);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, "Connected."));
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            ProductDetailsResponseListener listener) {
        if (!mReady) {
            post(() -> listener.onProductDetailsResponse(notConnected(), new ArrayList<>()));
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId()));
        }
        post(() -> listener.onProductDetailsResponse(
                result(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return notConnected();
        }
        List<BillingFlowParams.ProductDetailsParams> asked = params.getProductDetailsParamsList();
        if (asked.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product to buy.");
        }
        String productId = asked.get(0).getProductDetails().getProductId();
        String json = takeAwaitingPurchase(productId);
        if (json == null) {
            post(() -> mPurchasesListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "No payment was made."), null));
        } else {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(toPurchase(json));
            post(() -> mPurchasesListener.onPurchasesUpdated(
                    result(BillingResponseCode.OK, ""), purchases));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params,
            PurchasesResponseListener listener) {
        if (!mReady) {
            post(() -> listener.onQueryPurchasesResponse(notConnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        for (String json : ownedOfType(params.getProductType())) {
            purchases.add(toPurchase(json));
        }
        post(() -> listener.onQueryPurchasesResponse(
                result(BillingResponseCode.OK, ""), purchases));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params,
            PurchaseHistoryResponseListener listener) {
        if (!mReady) {
            post(() -> listener.onPurchaseHistoryResponse(notConnected(), null));
            return;
        }
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (String json : ownedOfType(params.getProductType())) {
            // The stand-in does not sign its purchases.
            records.add(new PurchaseHistoryRecord(json, ""));
        }
        post(() -> listener.onPurchaseHistoryResponse(
                result(BillingResponseCode.OK, ""), records));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        if (!mReady) {
            post(() -> listener.onConsumeResponse(notConnected(), token));
            return;
        }
        boolean consumed;
        synchronized (OWNED) {
            consumed = OWNED.remove(token) != null;
            AWAITING_FLOW.remove(token);
        }
        BillingResult result = consumed
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Nothing owned has this token.");
        post(() -> listener.onConsumeResponse(result, token));
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    // The JSON of the oldest purchase of the product that no flow has handed over, or null.
    private static String takeAwaitingPurchase(String productId) {
        synchronized (OWNED) {
            for (String token : AWAITING_FLOW) {
                String json = OWNED.get(token);
                if (productId.equals(toPurchase(json).getProducts().get(0))) {
                    AWAITING_FLOW.remove(token);
                    return json;
                }
            }
            return null;
        }
    }

    // All purchases that a test makes stand are in-app products.
    private static List<String> ownedOfType(String productType) {
        synchronized (OWNED) {
            if (!SkuType.INAPP.equals(productType)) {
                return new ArrayList<>();
            }
            return new ArrayList<>(OWNED.values());
        }
    }

    private static Purchase toPurchase(String json) {
        try {
            return new Purchase(json, "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult notConnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Call startConnection first.");
    }

    private static BillingResult result(int code, String debugMessage) {
        return new BillingResult(code, debugMessage);
    }
}
