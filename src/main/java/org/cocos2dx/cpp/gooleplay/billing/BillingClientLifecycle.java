/*
 * Runs the in-app purchase flow of the game as one shared instance and reports results to
 * IAPServiceLibrary. init fills PRODUCT_LIST with three "inapp" ids and builds billingClient with
 * this object as listener, so it must run before start, launch or queryPurchases. A purchase
 * starts with launch, which stores the wanted id and queries details; onProductDetailsResponse
 * then calls launchPurchase. Purchases from onPurchasesUpdated, onQueryPurchasesResponse or
 * onPurchaseHistoryResponse go through handlePurchase, which records token to product in
 * order_list and submits a consume. onConsumeResponse looks the token up and reports the product,
 * plus a sync result when user_sync is set.
 */
package org.cocos2dx.cpp.gooleplay.billing;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import f1.b_2;
import f1.c_2;
import f1.d_2;
import f1.e_2;
import f1.f_2;
import f1.g_2;
import f1.h_2;
import f1.i_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.cpp.FunctionLibrary;
import org.cocos2dx.cpp.IAPServiceLibrary;
import org.json.JSONException;

// BillingClientLifecycle类，实现Google Play Billing的各回调接口
public class BillingClientLifecycle implements
        g_2,
        f1.a_2,
        f_2,
        d_2,
        e_2,
        c_2 {
    // Google Play 提供的库: BillingClient
    private com.android.billingclient.api.a_2 billingClient;
    // 定义的内部枚举: BillingClientState
    private enum BillingClientState  { Disconnected, Connecting, Connected };
    /**
     * Read by start and isSetupDone; changed only in onBillingSetupFinished and
     * onBillingServiceDisconnected.
     */
    private BillingClientState billingClientState = BillingClientState.Disconnected;

    private static final String TAG = "BillingLifecycle";
    // 开启订阅的开关
    private static final boolean SUPPORT_SUBS = false;

    // 进行单例模式的初始化
    private static volatile BillingClientLifecycle INSTANCE;
    /**
     * Double-checked locking: the lock is taken only while INSTANCE is still null, and the
     * volatile field makes the finished instance visible to other threads.
     */
    public static BillingClientLifecycle getInstance() {
        if (INSTANCE == null) {
            // 只在第一次初始化时，加锁做一次同步处理。
            synchronized (BillingClientLifecycle.class) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one waited; without it two instances could exist.
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Set by init; used to build billingClient and passed along with the flow parameters in
     * launchPurchase.
     */
    private Activity mActivity;
    /**
     * 初始化商品列表，并构建BillingClient。
     * 与Google Play的连接在start()中建立。
     */
    public void init(Activity appActivity) {
        Log.d(TAG, "init");
        // The ids built below must equal the strings later given to launch, because launchPurchase
        // keeps only the details whose b() value equals the requested id.
        mActivity = appActivity;
        // 产品ID列表
        PRODUCT_LIST = new ArrayList<>();
        // 这里的产品ID要和Google Play后台配置的保持一致
        com.android.billingclient.api.f_2.b_2 product1 = com.android.billingclient.api.f_2.b_2.a()
                .b("diamond_1")
                .c("inapp").a();
        com.android.billingclient.api.f_2.b_2 product2 = com.android.billingclient.api.f_2.b_2.a()
                .b("diamond_2")
                .c("inapp").a();
        com.android.billingclient.api.f_2.b_2 product3 = com.android.billingclient.api.f_2.b_2.a()
                .b("diamond_3")
                .c("inapp").a();
        // All three products are queried together by queryProduct, whichever one the user wants.
        PRODUCT_LIST.add(product1);
        PRODUCT_LIST.add(product2);
        PRODUCT_LIST.add(product3);
        // 构建BillingClient
        billingClient = com.android.billingclient.api.a_2.d(mActivity)
                .c(this)
                .b()
                .a();
    }

    public void start() {
        Log.d(TAG, "start");
        // From Disconnected this object is handed to billingClient.h, and the outcome arrives in
        // onBillingSetupFinished or onBillingServiceDisconnected.
        if (billingClientState == BillingClientState.Disconnected) {
            billingClient.h(this);
        } else if (billingClientState == BillingClientState.Connecting) {
            Log.d(TAG, "BillingClient is Connecting...");
        } else if (billingClientState == BillingClientState.Connected) {
            Log.d(TAG, "BillingClient is already set up.");
            // When already connected, the caller gets the same onIAPSetupCompleted(true) it would
            // get after a fresh connection.
            IAPServiceLibrary.onIAPSetupCompleted(true);
        }
    }

    /**
     * Lets the caller clear the flag; within this class only launchPurchase sets it to true.
     */
    public void setPurchaing(boolean purchaing) {
        this.user_purchasing = purchaing;
    }

    public boolean isPurchasing() {
        return user_purchasing;
    }

    public boolean isSetupDone() {
        Log.d(TAG, "isSetupDone");
        // True only after a setup callback with code 0 and before any disconnect callback.
        return (billingClientState == BillingClientState.Connected);
    }

    // 本地维护的变量，用来保存用户要购买的商品ID
    private String user_purchase_id = "";
    // 本地维护的变量，标识是否已成功启动购买流程
    private boolean user_purchasing = false;
    // 本地维护的变量，标识当前是否为恢复购买（同步）流程:
    // 处理完消耗的结果后，重置为false。
    private boolean user_sync = false;
    // 查询商品详情时使用的产品列表
    private List<com.android.billingclient.api.f_2.b_2> PRODUCT_LIST;
    // 本地维护的变量，用于订单查询。
    // 第一个String：purchase_token。用于作为查询参数。
    // 第二个String：该交易的产品ID，消耗成功后返回给cocos2dx。
    private HashMap<String, String> order_list = new HashMap<>();
    // 处理购买交易：已购买的订单进行消耗
    private void handlePurchase(Purchase purchase) {
        // Only a b() value of 1 leads to a consume; values 2 and 0 are only logged, and any other
        // value is ignored.
        Log.d(TAG, "handlePurchase 处理购买交易");
        // 1 = PURCHASED
        if (purchase.b() == 1) {
            // The token becomes the order_list key and the first entry of e() the product, so when
            // e() holds several entries only the first is reported after the consume.
            String purchase_token = purchase.c();
            Log.d(TAG, "purchase state is PURCHASED, token = " + purchase_token);
            // 保存order_list
            order_list.put(purchase_token, purchase.e().get(0));
            // 构建ConsumeParams
            b_2 consumeParams = b_2.b()
                    .b(purchase_token)
                    .a();

            // 消耗型商品，花完之后，需要再次掏钱购买，如钻石，金币
            billingClient.a(consumeParams, this);
        } else if (purchase.b() == 2) {
            // 2 = PENDING
            Log.e(TAG, "error: purchase state == PENDING");
        } else if (purchase.b() == 0) {
            // 0 = UNSPECIFIED_STATE
            Log.e(TAG, "error: purchase state == UNSPECIFIED_STATE");
        }
    }

    /**
     * 构造发起购买参数，并发起购买
     */
    private void launchPurchase(String product, List<com.android.billingclient.api.e_2> skuDetailsList) {
        Log.d(TAG, "launchPurchase " + product);
        // An empty id, e.g. after onProductDetailsResponse has already reset user_purchase_id,
        // ends here before any flow is built.
        if (product.equals("")) {
            Log.e(TAG, "purchase is is null");
            return;
        }
        // 构建
        List<com.android.billingclient.api.c_2.b_2> productDetailsParamsList = new ArrayList<>();
        // Example: launch("diamond_2") with three details returned keeps one entry; if none
        // matches, the list is empty and is still passed on.
        for (com.android.billingclient.api.e_2 productDetails : skuDetailsList) {
            if (productDetails.b().equals(product)) {
                productDetailsParamsList.add(
                        com.android.billingclient.api.c_2.b_2.a()
                                .b(productDetails)
                                .a());
            }
        }
        // 发起BillingFlow的参数
        com.android.billingclient.api.c_2 billingFlowParams = com.android.billingclient.api
                .c_2.a()
                .b(productDetailsParamsList)
                .a();

        // 开启购买流程，需要Activity的引用
        com.android.billingclient.api.d_2 billingResult =
                billingClient.c(mActivity, billingFlowParams);
        // Only code 0 sets user_purchasing; any other code is logged through
        // logBillingResponseCode.
        if (billingResult.b() == 0) {
            user_purchasing = true;
            Log.d(TAG, "启动购买成功");
        } else {
            // 启动购买失败
            logBillingResponseCode("启动购买失败", billingResult.b());
        }
    }

    /**
     * Turns a response code into text for the log only; e.g. 7 logs "msg, code:7, messThe purchase
     * failed because the item is already owned." and unknown codes give "Other Error.".
     */
    private void logBillingResponseCode(String msg, int responseCode) {
        String mess = null;
        switch (responseCode) {
            case -3:
                mess = "The request has reached the maximum timeout before Google Play responds.";
                break;
            case -2:
                mess = "The requested feature is not supported by the Play Store on the current device.";
                break;
            case -1:
                mess = "The app is not connected to the Play Store service via the Google Play Billing Library.";
                break;
            case 1:
                mess = "Transaction was canceled by the user.";
                break;
            case 2:
                mess = "The service is currently unavailable.";
                break;
            case 3:
                mess = "A user billing error occurred during processing.";
                break;
            case 0:
                mess = "Success.";
                break;
            case 4:
                mess = "The requested product is not available for purchase.";
                break;
            case 5:
                mess = "Error resulting from incorrect usage of the API.";
                break;
            case 6:
                mess = "Fatal error during the API action.";
                break;
            case 7:
                mess = "The purchase failed because the item is already owned.";
                break;
            case 8:
                mess = "Requested action on the item failed since it is not owned by the user.";
                break;
            default:
                mess = "Other Error.";
        }
        Log.d(TAG, msg + ", code:" + responseCode + ", mess" + mess);
    }

    /**
     * 查询一次性商品的交易记录，结果在onPurchaseHistoryResponse中处理
     */
    private void queryHistory() {
        // The result is handled in onPurchaseHistoryResponse, which sends every returned record
        // through handlePurchase.
        Log.d(TAG, "queryHistory 提取交易记录");
        // 构建参数
        h_2 purchaseHistoryParams = h_2.a()
                .b("inapp")
                .a();
        // 执行查询
        billingClient.f(purchaseHistoryParams, this);
    }

    /**
     * The flow starts in onProductDetailsResponse, not here. Calling launch twice before the first
     * response makes that response use the latest id and clear it, so the second response finds an
     * empty id and launches nothing.
     */
    public void launch(String product) {
        user_purchase_id = product;
        queryProduct();
    }

    private void queryProduct() {
        // The query result arrives in onProductDetailsResponse.
        Log.d(TAG, "queryProduct 查询商品信息");
        // 构建参数
        com.android.billingclient.api.f_2 queryProductDetailsParams =
                com.android.billingclient.api.f_2.a()
                        .b(PRODUCT_LIST)
                        .a();
        // 发起查询
        billingClient.e(queryProductDetailsParams, this);
    }
    public void queryPurchases() {
        Log.d(TAG, "queryPurchases 提取购买交易");
        // The readiness check only logs; the query below is issued in every case, and its result
        // arrives in onQueryPurchasesResponse.
        if (!billingClient.b()) {
            // 可能连接尚未建立，或者此时正在连接中，或者已经断开了连接。
            Log.e(TAG, "BillingClient is not ready");
        }
        // 查询一次性购买交易

        // 构建参数
        i_2 purchasesParams = i_2.a()
                .b("inapp")
                .a();
        // 发起查询
        billingClient.g(purchasesParams, this);
    }

    /************************************************
     *            BillingClientStateListener        *
     ************************************************
     */
    // 监听和Google Play是否连接成功和丢失
    @Override
    public void onBillingSetupFinished(com.android.billingclient.api.d_2 billingResult) {
        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();
        // Code 0 marks the client Connected; any other code returns it to Disconnected so a later
        // start() tries again, and the front end is told either way.
        if (responseCode == 0) {
            Log.d(TAG, "onBillingSetupFinished 连接Google Play成功.");
            billingClientState = BillingClientState.Connected;
            IAPServiceLibrary.onIAPSetupCompleted(true);
        } else {
            Log.d(TAG, "onBillingSetupFinished 连接Google Play失败: " + responseCode + " " + debugMessage);
            billingClientState = BillingClientState.Disconnected;
            IAPServiceLibrary.onIAPSetupCompleted(false);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected 实现重试逻辑来处理丢失的与 Google Play 的连接");
        // Resetting to Disconnected lets the next start() reconnect; no retry is made here, and
        // the user only sees an alert.
        billingClientState = BillingClientState.Disconnected;
        FunctionLibrary.alert("Google Play connection failure!");
    }
    /************************************************
     *                  结束                          *
     ************************************************
     */

    /************************************************
     *                PurchasesUpdatedListener        *
     ************************************************
     */
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated 购买操作的结果");
        // Without a result there is no code to test, so nothing is processed.
        if (billingResult == null) {
            Log.e(TAG, "error: null BillingResult");
            return;
        }
        int responseCode = billingResult.b();
        if (responseCode == 0) {
            Log.d(TAG, "responseCode = OK, purchases.size() = " + purchases.size());
            // Only entries with b() equal to 1 reach handlePurchase, so its other branches are not
            // reached from here.
            for (Purchase purchase : purchases) {
                // 只处理PURCHASED状态的交易
                if (purchase.b() == 1) {
                    Log.d(TAG, "purchase info = " + purchase.toString());
                    handlePurchase(purchase);
                }
            }
        } else {
            // Non-zero codes, e.g. 1 for a cancel, are only logged; user_purchasing keeps its
            // value.
            logBillingResponseCode("购买操作的结果", responseCode);
        }
    }

    /**
     * 查询已购买交易的回调，用于恢复购买（同步）。
     * @param billingResult
     * @param purchases
     */
    @Override
    public void onQueryPurchasesResponse(@NonNull com.android.billingclient.api.d_2 billingResult, @NonNull List<Purchase> purchases) {
        Log.i(TAG, "onQueryPurchasesResponse 提取购买交易");
        if (billingResult.b() == 0) {
            // An empty result still ends the sync for the front end with onSyncCompleted("",
            // false).
            if (purchases == null || purchases.size() == 0) {
                // 没有需要恢复的交易，通知前端同步结束
                IAPServiceLibrary.onSyncCompleted("", false);
                Log.e(TAG, "list is null");
                return;
            }
            Log.d(TAG, "log list " + purchases.toString());
            for (Purchase purchase : purchases) {
                if (purchase.b() == 1) {
                    Log.d(TAG, "商品信息" + purchase.toString());
                    // The flag is set before each consume. With two restored purchases both set
                    // it, the first successful onConsumeResponse reports the sync and clears it,
                    // and the second reports only onPurchaseCompleted.
                    user_sync = true;
                    handlePurchase(purchase);
                }
            }
        } else {
            // A non-zero code is only logged, and no sync callback is sent.
            logBillingResponseCode("onQueryPurchasesResponse", billingResult.b());
        }
    }

    /**
     * 交易记录查询的回调，对记录中的交易进行处理
     */
    @Override
    public void onPurchaseHistoryResponse(@NonNull com.android.billingclient.api.d_2 billingResult, @Nullable List<PurchaseHistoryRecord> purchasesList) {
        Log.d(TAG, "onPurchaseHistoryResponse 提取交易记录");
        // A non-zero code skips all processing without logging.
        if (billingResult.b() == 0) {
            if (purchasesList != null) {
                try {
                    for (PurchaseHistoryRecord record : purchasesList) {
                        // Each record is rebuilt into a Purchase from its a() and c() values; a
                        // JSONException from the constructor ends the loop, so the remaining
                        // records are skipped.
                        Purchase purchase = new Purchase(record.a(), record.c());
                        handlePurchase(purchase);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            } else {
                Log.e(TAG, "error: onPurchasesUpdated purchases == null");
            }
        }
    }
    /************************************************
     *                  结束                          *
     ************************************************
     */


    /************************************************
     *            ProductDetailsResponseListener    *
     ************************************************
     */
    /**
     * Callback Response of queryProduct
     * If query result success, launchPurchase function will be executed.
     */
    @Override
    public void onProductDetailsResponse(@NonNull com.android.billingclient.api.d_2 billingResult, @NonNull List<com.android.billingclient.api.e_2>
            productDetailsList) {
        Log.d(TAG, "onProductDetailsResponse 监听查询商品信息");
        if (billingResult == null) {
            Log.e(TAG, "error: null BillingResult");
            return;
        }
        // Only code 0 leads to a purchase; other codes are logged and user_purchase_id keeps its
        // value.
        int responseCode = billingResult.b();
        if (responseCode == 0) {
            if (productDetailsList == null) {
                Log.e(TAG, "error: Found null SkuDetails");
                return;
            }
            Log.d(TAG, "log product list");
            // The stored id is used and then cleared, so a later details response without a new
            // launch finds an empty id and stops in launchPurchase.
            launchPurchase(user_purchase_id, productDetailsList);
            user_purchase_id = "";
        } else {
            logBillingResponseCode("onSkuDetailsResponse显示商品", responseCode);
        }
    }
    /************************************************
     *                  结束                          *
     ************************************************
     */

    /**
     * 非消耗型订单确认（acknowledge）的回调
     */
    public void onAcknowledgePurchaseResponse(@NonNull com.android.billingclient.api.d_2 billingResult) {
        Log.d(TAG, "onAcknowledgePurchaseResponse 监听非消耗型订单处理结果");
        // The result is only logged; no state changes here.
        if (billingResult.b() == 0) {
            Log.d(TAG, "success");
        } else {
            logBillingResponseCode("fail", billingResult.b());
        }
    }

    /**
     * 消耗型订单处理结果的回调。
     * 成功后将对应的产品ID返回给cocos2dx。
     */
    @Override
    public void onConsumeResponse(com.android.billingclient.api.d_2 billingResult, String purchaseToken) {
        Log.d(TAG, "onConsumeResponse 监听消耗型订单处理结果 " + "purchaseToken = " + purchaseToken);
        // Success turns the token back into the product recorded by handlePurchase.
        if (billingResult.b() == 0) {
            Log.d(TAG, "success");
            String productString = order_list.get(purchaseToken);
            IAPServiceLibrary.onPurchaseCompleted(productString);
            // A consume coming from queryPurchases also reports the sync, then clears the flag so
            // later purchase consumes are not reported as sync.
            if (user_sync) {
                IAPServiceLibrary.onSyncCompleted(productString, true);
                user_sync = false;
            }
        } else {
            // On failure no purchase completion is reported, and user_sync is cleared so the next
            // consume is not taken for a sync.
            logBillingResponseCode("fail", billingResult.b());
            // 失败时也需要重置恢复购买的标志
            user_sync = false;
        }
    }

}
