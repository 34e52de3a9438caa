/*
 * Wraps the Google Play Billing client for consumable in-app products and reports outcomes to
 * IAPServiceLibrary. init builds the client and the fixed product list, start connects, and
 * onBillingSetupFinished records the connection state. A purchase goes launch, queryProduct,
 * onProductDetailsResponse, launchPurchase, and the Play result then arrives in
 * onPurchasesUpdated. Purchases from that result, from queryPurchases and from queryHistory all
 * pass through handlePurchase, which records token to product and consumes the purchase.
 * onConsumeResponse then reports completion. user_purchase_id and user_sync carry state between
 * these asynchronous callbacks.
 */
package org.cocos2dx.cpp.billing;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.QueryProductDetailsParams;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.cpp.Tools.FunctionLibrary;
import org.json.JSONException;

// 提供支付功能
public class BillingClientLifecycle implements BillingClientStateListener, ConsumeResponseListener, PurchaseHistoryResponseListener, PurchasesUpdatedListener, PurchasesResponseListener, ProductDetailsResponseListener {

    private static final String TAG = "BillingLifecycle";
    private static final boolean SUPPORT_SUBS = false;

    private static volatile BillingClientLifecycle INSTANCE;
    /**
     * Filled by init with the three products that queryProduct asks about; null before init.
     */
    private List<QueryProductDetailsParams.Product> PRODUCT_LIST;

    private BillingClient mBillingClient;
    private ConnectionState mBillingClientState = ConnectionState.Disconnected;
    private Activity mActivity;
    /**
     * Set by launch and read by the next product-details response, then reset to empty.
     */
    private String user_purchase_id = "";
    /**
     * Set when queryPurchases finds a purchase. It is one flag for all purchases: the first
     * successful consume after it is set also reports onSyncCompleted and clears it, and a failed
     * consume clears it too.
     */
    private boolean user_sync = false;
    /**
     * Set true once launchBillingFlow returns OK; only setPurchaing changes it afterwards.
     */
    private boolean user_purchasing = false;    // 标记是否已成功启动购买流程

    /**
     * Maps a purchase token to its product id, so onConsumeResponse can name the product for the
     * token it gets back.
     */
    private HashMap<String, String> order_list = new HashMap<>();

    public BillingClientLifecycle() {
    }

    public static BillingClientLifecycle getInstance() {
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                INSTANCE = new BillingClientLifecycle();
            }
        }
        return INSTANCE;
    }

    private void handlePurchase(Purchase purchase)
    {
        Log.d(TAG, "handlePurchase 处理购买交易");
        // Only PURCHASED purchases are recorded and consumed; PENDING and unspecified states are
        // logged and nothing is reported for them.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String token = purchase.getPurchaseToken();
            Log.d(TAG, "purchase state is PURCHASED, token = " + token);
            // A purchase holding several products is recorded under its first product id only.
            order_list.put(token, purchase.getProducts().get(0));

            // 消耗该订单，结果在onConsumeResponse中处理
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
            // Consuming lets the same product be bought again; the result comes back to
            // onConsumeResponse on this object.
            mBillingClient.consumeAsync(consumeParams, this);

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.e(TAG, "error: purchase state == PENDING");
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            Log.e(TAG, "error: purchase state == UNSPECIFIED_STATE");
        }
    }

    // 调用google sdk函数，开始支付
    private void launchPurchase(String inId, List<ProductDetails> productDetailsList)
    {
        Log.d(TAG, "launchPurchase " + inId);

        // An empty id means no launch is waiting, for example a second product-details response
        // after the id was reset.
        if (inId.equals("")) {
            Log.e(TAG, "purchase is is null");
            return;
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

        // Keeps only the details whose id equals inId; launching diamond_2 keeps one of the three
        // queried entries.
        for (ProductDetails productDetails : productDetailsList) {
            if (productDetails.getProductId().equals(inId))
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        }

        BillingFlowParams mBillingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

        // Launch the billing flow
        BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, mBillingFlowParams);
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            user_purchasing = true;
            Log.d(TAG, "启动购买成功");
        }
        else {
            logBillingResponseCode("启动购买失败", billingResult.getResponseCode());
        }
    }

    /**
     * Turns a BillingResponseCode value into readable text for the log; code 7, for example, logs
     * that the item is already owned, and any code not listed logs Other Error.
     */
    private void logBillingResponseCode(String s, int code)
    {
        String mess = "";
        if (code == -2)
            mess = "The requested feature is not supported by the Play Store on the current device.";
        else if (code == -1)
            mess = "The app is not connected to the Play Store service via the Google Play Billing Library.";
        else if (code == -3)
            mess = "The request has reached the maximum timeout before Google Play responds.";
        else if (code == 4)
            mess = "The requested product is not available for purchase.";
        else if (code == 2)
            mess = "The service is currently unavailable.";
        else if (code == 1)
            mess = "Transaction was canceled by the user.";
        else if (code == 0)
            mess = "Success.";
        else if (code == 7)
            mess = "The purchase failed because the item is already owned.";
        else if (code == 8)
            mess = "Requested action on the item failed since it is not owned by the user.";
        else if (code == 3)
            mess = "A user billing error occurred during processing.";
        else if (code == 5)
            mess = "Error resulting from incorrect usage of the API.";
        else if (code == 6)
            mess = "Fatal error during the API action.";
        else
            mess = "Other Error.";
        Log.d(TAG, s + ", code:" + code + ", mess " + mess);
    }

    private void queryHistory()
    {
        Log.d(TAG, "queryHistory 提取交易记录");

        // 查询历史消耗型商品
        QueryPurchaseHistoryParams params = QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.SkuType.INAPP)
                .build();
        // The result arrives in onPurchaseHistoryResponse, which passes each record to
        // handlePurchase.
        mBillingClient.queryPurchaseHistoryAsync(params, this);
    }

    private void queryProduct()
    {
        Log.d(TAG, "queryProduct 查询商品信息");
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(PRODUCT_LIST)
                .build();
        mBillingClient.queryProductDetailsAsync(params, this);
    }

    /**
     * Must run before start, launch or any query, because it creates the billing client and
     * product list those methods use.
     */
    public void init(Activity activity)
    {
        Log.d(TAG, "init");
        mActivity = activity;

        PRODUCT_LIST = new ArrayList<>();
        QueryProductDetailsParams.Product product1 = QueryProductDetailsParams.Product.newBuilder()
            .setProductId("diamond_1")
            .setProductType(BillingClient.SkuType.INAPP)
            .build();
        QueryProductDetailsParams.Product product2 = QueryProductDetailsParams.Product.newBuilder()
            .setProductId("diamond_2")
            .setProductType(BillingClient.SkuType.INAPP)
            .build();
        QueryProductDetailsParams.Product product3 = QueryProductDetailsParams.Product.newBuilder()
            .setProductId("diamond_3")
            .setProductType(BillingClient.SkuType.INAPP)
            .build();

        PRODUCT_LIST.add(product1);
        PRODUCT_LIST.add(product2);
        PRODUCT_LIST.add(product3);

        // Registers this object for purchase updates; pending purchases are allowed, but
        // handlePurchase only logs them.
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public boolean isPurchasing() {
        return user_purchasing;
    }

    public boolean isSetupDone() {
        Log.d(TAG, "isSetupDone");
        // True only after a successful onBillingSetupFinished and until a disconnect or a failed
        // setup.
        return mBillingClientState == ConnectionState.Connected;
    }

    // 启动支付请求
    // 调用该函数后，最终调用launchPurchase，并且传入productDetailsList，主要用来查找用户购买的商品相关信息
    public void launch(String inId)
    {
        // Product details must be fetched before a billing flow can start, so the id waits here; a
        // second launch before the response replaces the first id.
        user_purchase_id = inId;
        queryProduct();
    }

    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        // 用于处理非消耗型订单的确认结果
        Log.d(TAG, "onAcknowledgePurchaseResponse 监听非消耗型订单处理结果");

        // Only logs whether acknowledging a non-consumable purchase worked.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            Log.d(TAG, "success");
        }
        else
            logBillingResponseCode("fail", billingResult.getResponseCode());
    }

    @Override
    public void onBillingServiceDisconnected()
    {
        Log.d(TAG, "onBillingServiceDisconnected 实现重试逻辑来处理丢失的与 Google Play 的连接");
        // Moving back to Disconnected lets the next start call open a new connection.
        mBillingClientState = ConnectionState.Disconnected;
        FunctionLibrary.alert("Google Play connection failure!");
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult)
    {
        // 此处有两中返回能力
        // 1. 返回成功，表示当前账户连接google play已经完成，则直接调用IAPServiceLibrary::onIAPSetupCompleted，通知cocos2dx相关初始化已完成
        // 2. 返回失败，则失败一定是billing client未建立连接或连接已经断开，因此为了处理这一块，在ConnectionState中维护了一个状态
        // 这样在cocos2dx游戏运作过程中，如果需要进行支付操作，则调用start函数，该函数将判断状态，并执行mBillingClient.startConnection(this);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // Success marks the client Connected and tells native code true; any failure marks it
        // Disconnected and tells it false, so a later start retries.
        if (responseCode == BillingResponseCode.OK) {
            Log.d(TAG, "onBillingSetupFinished 连接Google Play成功.");
            mBillingClientState = ConnectionState.Connected;
            IAPServiceLibrary.onIAPSetupCompleted(true);
        }
        else {
            Log.d(TAG, "onBillingSetupFinished 连接Google Play失败: " + responseCode + " " + debugMessage);
            mBillingClientState = ConnectionState.Disconnected;
            IAPServiceLibrary.onIAPSetupCompleted(false);
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // 当处理消耗交易时，需要调用mBillingClient.consumeAsync来消耗订单，并执行onConsumeResponse函数
        // 用于处理消耗结果
        Log.d(TAG, "onConsumeResponse 监听消耗型订单处理结果 purchaseToken = " + purchaseToken);

        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            Log.d(TAG, "success");
            // The product id is looked up by token; a token that handlePurchase did not record
            // yields null.
            String product_id = order_list.get(purchaseToken);
            IAPServiceLibrary.onPurchaseCompleted(product_id);

            // 调查消耗成功后是否需要交易同步（用于购买交易后，紧接着执行交易同步）
            if (user_sync) {
                // Reached only when this consume follows a queryPurchases result, so native code
                // gets one sync report with the product id.
                IAPServiceLibrary.onSyncCompleted(product_id, true);
                user_sync = false;
            }
        }
        else {
            logBillingResponseCode("fail", billingResult.getResponseCode());
            user_sync = false;  // 若failed，则直接重置，不进行交易同步
        }
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
        // 用于监听查询商品信息处理结果
        Log.d(TAG, "onProductDetailsResponse 监听查询商品信息");

        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingResponseCode.OK) {
            Log.d(TAG, "log product list");

            // 若结果成功，则请求google为用户启动支付操作
            launchPurchase(user_purchase_id, productDetailsList);
            // Clearing the id limits each launch call to a single billing flow.
            user_purchase_id = "";
        }
        else
            logBillingResponseCode("onSkuDetailsResponse显示商品", responseCode);
    }

    @Override
    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecords) {
        Log.d(TAG, "onPurchaseHistoryResponse 提取交易记录");
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            // 用于处理补发的交易丢失的情况
            if (purchaseHistoryRecords != null) {
                try {
                    for (PurchaseHistoryRecord pr: purchaseHistoryRecords) {
                        // Each record is rebuilt from its JSON and signature; a JSON error ends
                        // the loop and skips the remaining records.
                        Purchase purchase = new Purchase(pr.getOriginalJson(), pr.getSignature());
                        handlePurchase(purchase);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "error: onPurchasesUpdated purchases == null");
            }
        }
    }

    // 监听支付操作的过程以及结果
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        // 当支付请求完成后，会自动调用该函数
        Log.d(TAG, "onPurchasesUpdated 购买操作的结果");

        if (billingResult == null) {
            Log.e(TAG, "error: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingResponseCode.OK) {
            Log.d(TAG, "responseCode = OK, purchases.size() = " + purchases.size());

            for (Purchase purchase: purchases) {
                // Only PURCHASED entries are handled; other states in an OK result are skipped
                // without a log entry.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Log.d(TAG, "purchase info = " + purchase.toString());
                    handlePurchase(purchase);
                }
            }
        }
        else
            logBillingResponseCode("购买操作的结果", responseCode);
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
        Log.i(TAG, "onQueryPurchasesResponse 提取购买交易");
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            if (purchases.size() == 0) {
                // An empty result reports a failed sync with an empty product id.
                IAPServiceLibrary.onSyncCompleted("", false);
                Log.e(TAG, "list is null");
                return;
            }
            Log.d(TAG, "log list " + purchases.toString());

            for (Purchase purchase: purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Log.d(TAG, "商品信息" + purchase.toString());
                    // Marks that the coming consume comes from a sync, so onConsumeResponse also
                    // reports onSyncCompleted.
                    user_sync = true;
                    handlePurchase(purchase);
                }
            }
        }
        else
            logBillingResponseCode("onQueryPurchasesResponse", billingResult.getResponseCode());
    }

    // 提取购买交易
    public void queryPurchases()
    {
        Log.d(TAG, "queryPurchases 提取购买交易");
        if (!mBillingClient.isReady()) {
            Log.e(TAG, "BillingClient is not ready");
        }
        // query for active purchases
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.SkuType.INAPP)
                .build();
        mBillingClient.queryPurchasesAsync(params, this);
    }

    public void setPurchaing(boolean inBuying) {
        user_purchasing = inBuying;
    }

    // 开启到Google Play的连接
    public void start()
    {
        Log.d(TAG, "start");
        // Connects only from Disconnected; while Connecting it just logs, and when already
        // Connected it reports success again at once instead of reconnecting.
        if (mBillingClientState == ConnectionState.Disconnected) {
            mBillingClient.startConnection(this);
        }
        else if (mBillingClientState == ConnectionState.Connecting) {
            Log.d(TAG, "BillingClient is Connecting...");
        }
        else if (mBillingClientState == ConnectionState.Connected) {
            Log.d(TAG, "BillingClient is already set up.");
            IAPServiceLibrary.onIAPSetupCompleted(true);
        }
    }

    private enum ConnectionState {
        Disconnected,
        Connecting,
        Connected
    }
}
