/*
 * Wraps the Play Billing client for a Cocos2d-x game: it connects on demand, loads product details
 * for consumable and subscription products, queries owned purchases, acknowledges and consumes
 * them, and passes prices and purchase results to native game code through the native methods.
 * Each public query method runs on the UI thread, records the step it wants in mBillStatus, and
 * starts a connection if the client is not ready; ClientStateListener then reads mBillStatus to
 * resume that step. A details response moves on to the matching purchase-state query by the same
 * status field. Subscription expiry is derived from purchase time plus billing period and stored
 * through Cocos2dxHelper keys. initBilling must run first, since every other method dereferences
 * mActivity or mBillingClient.
 */
package org.cocos2dx.cpp.Tools;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bravebex.gamesdk.core.attribution.AttrSdk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * All members are static, so there is one billing session per process, and the listener classes
 * below share its maps, ids and status.
 */
public class BillingManager {
    /**
     * Subscription end time in whole seconds, written as an int and read by
     * getSubscribeFinishTimeSeconds.
     */
    private static final String KEY_SUBS_FINISH_TIME = "key_subs_finish_time";
    /**
     * The same end time in milliseconds; this is the value compared with System.currentTimeMillis
     * when subscription state is reported.
     */
    private static final String KEY_SUBS_FINISH_TIME_INMILLIS = "key_subs_finish_time_inmillis";

    /**
     * Id of the subscription currently being bought, set by purchaseSubsProduct;
     * notifyPurchaseFailed reuses it because a failed update carries no purchase to read an id
     * from.
     */
    public static String mSubsProductId = "";
    /**
     * Last subscription id seen as owned in a purchase query; the loop overwrites it, so only one
     * id is kept.
     */
    private static final String KEY_SUBS_PRODUCT_ID = "key_subs_product_id";

    /**
     * Billing period strings as returned by PricingPhase.getBillingPeriod;
     * updateSubscriptionExpireTime switches on these six, and any other period adds nothing to the
     * purchase time.
     */
    private static final String PREIOD_P1W = "P1W";
    private static final String PREIOD_P1M = "P1M";
    private static final String PREIOD_P3M = "P3M";
    private static final String PREIOD_P4W = "P4W";
    private static final String PREIOD_P6M = "P6M";
    private static final String PREIOD_P1Y = "P1Y";

    /**
     * Set once in initBilling and used both to hop threads and as the Activity for
     * launchBillingFlow.
     */
    private static Cocos2dxActivity mActivity;
    // billing客户端对象
    private static BillingClient mBillingClient;
    // 客户是否正在连接
    private static boolean mIsClientConnecting = false;

    // 消耗品类型的商品
    private static final ArrayList<String> mConsumeIds = new ArrayList<String>();
    // 订阅商品类型
    private static final ArrayList<String> mSubscribeIds = new ArrayList<String>();
    // 消耗品商品详情
    private static final HashMap<String, ProductDetails> mInAppProductDetailMap = new HashMap<String, ProductDetails>();
    // 订阅商品详情
    private static final HashMap<String, ProductDetails> mSubsProductDetailMap = new HashMap<String, ProductDetails>();
    // 消耗品购买凭证
    private static final HashMap<String, String> mPurchaseTokenMap = new HashMap<String, String>();

    // Billing当前状态
    private static BillStatus mBillStatus = BillStatus.bs_Unknown;
    // Billing相关功能的监听函数
    private static final ClientStateListener mClientStateListener = new ClientStateListener();
    /**
     * Single shared instance serving both consumable and subscription detail queries; each result
     * is sorted by its product type.
     */
    private static final ProductRequestListener mProductRequestListener = new ProductRequestListener();
    /**
     * Shared by consumable and subscription purchase queries; mBillStatus tells it whether the
     * game should be told about subscription state.
     */
    private static final PurchasesQueryListener mPurchasesQueryListener = new PurchasesQueryListener();
    private static final PurchasesListener mPurchasesListener = new PurchasesListener();

    /**
     * Native callbacks into game code; most call sites post them with runOnGLThread so they run on
     * the game's render thread.
     */
    public static native void onInAppPurchaseResult(int resultCode, String productId);
    public static native void onSubsPurchaseResult(int resultCode, String productId);
    public static native void onSubsStateResult();
    /**
     * priceAmount is in micros, straight from getPriceAmountMicros, so 4.99 arrives as 4990000.
     */
    public static native void saveSubsFormattedPrice(String productId, String formatPrice, long priceAmount);
    public static native void saveInAppFormattedPrice(String productId, String formatPrice);

    /**
     * Call once before anything else. The client is built with mPurchasesListener, so results of
     * launchBillingFlow arrive in PurchasesListener; pending purchases are delivered but only
     * acted on once their state is PURCHASED.
     */
    public static void initBilling(Cocos2dxActivity activity) {
        mActivity = activity;
        // 建立billing客户端
        mBillingClient = BillingClient.newBuilder(mActivity.getApplicationContext())
                .setListener(mPurchasesListener)
                .enablePendingPurchases()
                .build();
        // 初始化商品id
        initProductIds();
    }

    /**
     * Registers the consumable ids that queryInAppProductList requests and isInAppProduct accepts;
     * calling it again appends the same ids again.
     */
    private static void initProductIds() {
        // 消耗品
        mConsumeIds.add("diamond_1");
        mConsumeIds.add("diamond_2");
        mConsumeIds.add("diamond_3");
    }

    /**
     * Returns 0 when no end time has been stored yet.
     */
    public static long getSubscribeFinishTimeSeconds() {
        final long seconds = Cocos2dxHelper.getLongForKey(KEY_SUBS_FINISH_TIME, 0);
        return seconds;
    }

    /**
     * Stores the end time in two forms; integer division drops the remainder, so 90500 ms is
     * stored as 90 seconds next to the full 90500.
     */
    private static void setSubscribeFinishTimeSeconds(long inMillis) {
        final int seconds = (int) (inMillis / 1000);
        Cocos2dxHelper.setIntegerForKey(KEY_SUBS_FINISH_TIME, seconds);
        Cocos2dxHelper.setLongForKey(KEY_SUBS_FINISH_TIME_INMILLIS, inMillis);
    }

    // ----------------------------------------------------------------------------------

    static class PurchasesListener implements PurchasesUpdatedListener {
        /**
         * On OK, every purchase goes to acknowledgePurchase, which only acts on PURCHASED ones, so
         * pending purchases are logged and left for a later update or query. Any other code, such
         * as a user cancel, triggers the failure path.
         */
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                       List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            String msg = billingResult.getDebugMessage();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    FunctionLibrary.PrintLogI("Product: " + purchase.getProducts().get(0));
                    FunctionLibrary.PrintLogI("Purchase State: " + purchase.getPurchaseState());

                    acknowledgePurchase(purchase);
                }
            } else {
                FunctionLibrary.PrintLogE(String.format("PurchasesListener Purchase Failed. Code:%d, Msg:%s", responseCode, msg));

                // Native callbacks are posted to the GL thread, not called on the billing callback
                // thread.
                mActivity.runOnGLThread(() -> {
                    notifyPurchaseFailed(responseCode);
                });
            }
        }

        /**
         * The listener cannot tell which kind of product was being bought, so the code goes to
         * both callbacks: the subscription one with the last id from purchaseSubsProduct and the
         * consumable one with an empty id.
         */
        private static void notifyPurchaseFailed(int responseCode) {
            // 订阅
            onSubsPurchaseResult(responseCode, mSubsProductId);

            // 消耗品
            onInAppPurchaseResult(responseCode, "");
        }
    }

    // ----------------------------------------------------------------------------------

    static class ProductRequestListener implements ProductDetailsResponseListener {
        /**
         * Caches each returned detail by id in the map for its type, pushes its display price to
         * native code, then continues the load chain named by mBillStatus.
         */
        @Override
        public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                             @NonNull List<ProductDetails> productDetailsList) {
            int responseCode = billingResult.getResponseCode();
            String msg = billingResult.getDebugMessage();
            // An empty list is handled as a failure whatever the response code; the chain stops
            // here and mBillStatus stays at the details step until another query call.
            if (!productDetailsList.isEmpty()) {
                for (ProductDetails productDetails : productDetailsList) {
                    String productId = productDetails.getProductId();
                    FunctionLibrary.PrintLogI("ProductRequestListener Product Id: " + productId);

                    if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                        mSubsProductDetailMap.put(productId, productDetails);
                        // Reads the first offer's first pricing phase, the same phase
                        // updateSubscriptionExpireTime takes its billing period from.
                        String formattedPrice = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                        long priceAmountMicros = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();

                        FunctionLibrary.PrintLogI("ProductRequestListener formattedPrice: " + formattedPrice);
                        FunctionLibrary.PrintLogI("ProductRequestListener priceAmountMicros: " + priceAmountMicros);

                        // The price values are captured as effectively final locals so the lambda
                        // can pass them to the GL thread.
                        mActivity.runOnGLThread(() -> {
                            saveSubsPrice(productId, formattedPrice, priceAmountMicros);
                        });
                    } else if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                        mInAppProductDetailMap.put(productId, productDetails);
                        String formatPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();

                        FunctionLibrary.PrintLogI("ProductRequestListener formattedPrice: " + formatPrice);

                        mActivity.runOnGLThread(() -> {
                            saveInAppPrice(productId, formatPrice);
                        });
                    }
                }

                // 查询所有商品详情后，开始查询订阅状态
                if (mBillStatus == BillStatus.bs_LoadSubsDetailList) {
                    querySubscribeStateList();
                }
                // 查询所有商品详情后，开始查询内购状态
                else if (mBillStatus == BillStatus.bs_LoadInAppDetailList) {
                    queryInAppStateList();
                }
            } else {
                FunctionLibrary.PrintLogI("ProductRequestListener Product Details Response Failed: " + responseCode + " " + msg);
                FunctionLibrary.PrintLogI("ProductRequestListener productDetailsList is Empty");
            }

        }

        /**
         * Thin wrappers so the posted lambdas only need to call one static method.
         */
        private static void saveInAppPrice(String productId, String formatPrice) {
            saveInAppFormattedPrice(productId, formatPrice);
        }

        private static void saveSubsPrice(String productId, String formatPrice, long priceAmount) {
            saveSubsFormattedPrice(productId, formatPrice, priceAmount);
        }
    }

    // ----------------------------------------------------------------------------------

    static class PurchasesQueryListener implements PurchasesResponseListener {
        /**
         * Only an OK response is handled; on any other code nothing is acknowledged and no native
         * callback fires. Each PURCHASED entry is acknowledged, and subscription entries also
         * update the stored id and expiry.
         */
        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                             @NonNull List<Purchase> purchasesList) {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                // After the loop this holds the product id of the last purchase, or stays empty
                // when the list is empty.
                String currProductId = "";
                for (Purchase purchase : purchasesList) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        acknowledgePurchase(purchase);
                    }

                    // Only the first product of each purchase is considered.
                    currProductId = purchase.getProducts().get(0);

                    // 订阅用于tip只有一个，最后订阅的可以了
                    if (isSubscribeProduct(currProductId)) {
                        // Because each subscription overwrites the key, the last one in the list
                        // is the one kept.
                        Cocos2dxHelper.setStringForKey(KEY_SUBS_PRODUCT_ID, currProductId);

                        // Needs mSubsProductDetailMap to hold this product, otherwise no expiry is
                        // written.
                        updateSubscriptionExpireTime(purchase); // 更新订阅过期时间
                    }

                    FunctionLibrary.PrintLogI("QueryPurchasesListener Purchase: " + currProductId);
                    FunctionLibrary.PrintLogI("QueryPurchasesListener PurchaseState: " + purchase.getPurchaseState());
                    FunctionLibrary.PrintLogI("QueryPurchasesListener PurchaseTime: " + purchase.getPurchaseTime());
                    FunctionLibrary.PrintLogI("-----------------------------------");
                }

                // 通知游戏更新下订阅状态
                if (mBillStatus == BillStatus.bs_LoadSubsStateList) {
                    // Reads 0 when no expiry has been stored.
                    long finishTime = Cocos2dxHelper.getLongForKey(KEY_SUBS_FINISH_TIME_INMILLIS, 0);
                    long currentTime = System.currentTimeMillis();
                    if (isSubscribeProduct(currProductId) && currProductId == "") {
                        if (currentTime > finishTime) {
                            Cocos2dxHelper.setStringForKey(KEY_SUBS_PRODUCT_ID, currProductId);
                        }
                    }

                    // The game is notified after every OK subscription query, including one that
                    // returned no purchases, so it can re-read the stored keys.
                    mActivity.runOnGLThread(() -> {
                        notifySubsStateResult();
                    });
                }
            }
        }

        private static void notifySubsStateResult() {
            onSubsStateResult();
        }
    }

    // ----------------------------------------------------------------------------------

    static class ClientStateListener implements BillingClientStateListener {
        /**
         * On success, resumes whichever query step mBillStatus names, so a query that triggered
         * the connection runs once the client is ready.
         */
        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();
            String msg = billingResult.getDebugMessage();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                FunctionLibrary.PrintLogI("Billing Subscribe Client Connect Succeed");

                if (mBillStatus == BillStatus.bs_LoadInAppDetailList) {
                    queryInAppProductList();
                }
                else if (mBillStatus == BillStatus.bs_LoadInAppStateList) {
                    queryInAppStateList();
                }
                else if (mBillStatus == BillStatus.bs_LoadSubsDetailList) {
                    querySubscribeDetailList();
                }
                else if (mBillStatus == BillStatus.bs_LoadSubsStateList) {
                    querySubscribeStateList();
                }
            } else {
                // On failure, clears the connecting flag and the status so a later query call can
                // start a new connection.
                mIsClientConnecting = false;
                mBillStatus = BillStatus.bs_Unknown;
                FunctionLibrary.PrintLogI("Billing Subscribe Client Connect Failed: Code: " + responseCode + ", Msg: " + msg);
            }
        }

        /**
         * Only logs; no reconnection is attempted here.
         */
        @Override
        public void onBillingServiceDisconnected() {
            FunctionLibrary.PrintLogE("Billing Service Disconnected");
        }
    }

    /**
     * Linear scan with equals on the stored ids, so a null productId returns false.
     */
    private static boolean isInAppProduct(String productId) {
        for (String id : mConsumeIds) {
            if (id.equals(productId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same scan over the subscription ids.
     */
    private static boolean isSubscribeProduct(String productId) {
        for (String id : mSubscribeIds) {
            if (id.equals(productId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Non-PURCHASED purchases are ignored. The token is stored by product id for
     * consumeInAppPurchase, replacing any earlier token for that id. An unacknowledged purchase is
     * acknowledged asynchronously and reported from the callback; an already acknowledged one is
     * reported as OK at once.
     */
    private static void acknowledgePurchase(@NonNull Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String productId = purchase.getProducts().get(0);
            String purchaseToken = purchase.getPurchaseToken();
            mPurchaseTokenMap.put(productId, purchaseToken);

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();

                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    int responseCode = billingResult.getResponseCode();
                    String msg = billingResult.getDebugMessage();

                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        FunctionLibrary.PrintLogI("Acknowledge Purchase Succeed: " + productId);
                        // Result routing happens only on success; when acknowledgement fails it is
                        // logged and no native callback is sent.
                        onPurchaseAcknowledged(responseCode, purchase);

                        // Revenue is reported only for order ids containing "GPA", compared
                        // case-insensitively, and the price is looked up in the consumable detail
                        // map.
                        if (purchase.getOrderId().toUpperCase().contains("GPA".toUpperCase())) {
                            // 上报内购收入
                            ProductDetails mProductDetail = mInAppProductDetailMap.get(productId);
                            ProductDetails.OneTimePurchaseOfferDetails details = mProductDetail.getOneTimePurchaseOfferDetails();
                            // Micros to currency units: 1990000 micros becomes 1.99.
                            double revenue = details.getPriceAmountMicros() / 1000000.00;
                            String currency = details.getPriceCurrencyCode();

                            AttrSdk.trackPurchaseRevenue(revenue, currency, purchase);
                        }

                    } else {
                        FunctionLibrary.PrintLogE(String.format("Acknowledge Purchase Failed. ProductId: %s, Code: %d, Msg: %s", productId, responseCode, msg));
                    }
                });
            } else {
                onPurchaseAcknowledged(BillingClient.BillingResponseCode.OK, purchase);
            }
        }
    }

    /**
     * Consumes using the token that acknowledgePurchase stored for this id, which lets a
     * consumable be bought again. The outcome is only logged, and the token stays in the map.
     */
    public static void consumeInAppPurchase(String productId) {
        mActivity.runOnUiThread(() -> {
            if (mBillingClient != null) {
                String purchaseToken = mPurchaseTokenMap.get(productId);
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

                mBillingClient.consumeAsync(consumeParams, (billingResult, token) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        FunctionLibrary.PrintLogI("Consume InApp Purchase: " + productId + " Success");
                    } else {
                        FunctionLibrary.PrintLogE("Consume InApp Purchase: " + productId + " Fail");
                    }
                });
            }
        });
    }

    /**
     * Routes by product kind; an id in neither list produces no callback. For subscriptions the
     * expiry is updated before the game is notified, so the game reads the new end time.
     */
    private static void onPurchaseAcknowledged(int responseCode, @NonNull Purchase purchase) {
        String productId = purchase.getProducts().get(0);

        if (isInAppProduct(productId)) {
            mActivity.runOnGLThread(() -> {
                onInAppPurchaseResult(responseCode, productId);
            });
        } else if (isSubscribeProduct(productId)) {
            updateSubscriptionExpireTime(purchase); // 更新订阅过期时间

            mActivity.runOnGLThread(() -> {
                onSubsPurchaseResult(responseCode, productId);
            });
        }
    }

    /**
     * Logs the readiness on every check.
     */
    private static boolean isBillingClientReady() {
        boolean isReady = mBillingClient.isReady();
        FunctionLibrary.PrintLogI("BillingClient isReady: " + isReady);

        return isReady;
    }

    /**
     * The connecting flag keeps a second startConnection from being issued while one is still
     * pending.
     */
    private static void startConnection() {
        if (isBillingClientReady()) {
            FunctionLibrary.PrintLogI("BillingClient is already set up.");
            return;
        }
        if (mIsClientConnecting) {
            FunctionLibrary.PrintLogI("BillingClient is connecting.");
            return;
        }

        mIsClientConnecting = true;
        FunctionLibrary.PrintLogI("BillingClient: Start connection...");
        // 开始链接billing服务
        mBillingClient.startConnection(mClientStateListener);
    }

    /**
     * If consumable details are already cached, skips straight to querying owned consumables.
     */
    public static void queryInAppProductList() {
        mActivity.runOnUiThread(() -> {
            if (!mInAppProductDetailMap.isEmpty()) {
                // 内购详情已经拉取到本地里，开始拉内购购买信息
                queryInAppStateList();
                return;
            }

            // The status is set before the readiness check so ClientStateListener knows to come
            // back to this step after connecting.
            mBillStatus = BillStatus.bs_LoadInAppDetailList;

            if (!isBillingClientReady()) {
                startConnection();
                return;
            }

            // 构建待查询的内购商品列表
            ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (String productId : mConsumeIds) {
                QueryProductDetailsParams.Product querryProd = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                productList.add(querryProd);
            }
            // 商品查询参数
            QueryProductDetailsParams queryProductDetailsParams =  QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, mProductRequestListener);
        });
    }

    /**
     * Setting this status makes PurchasesQueryListener acknowledge purchases without sending a
     * subscription-state notification.
     */
    public static void queryInAppStateList() {
        mActivity.runOnUiThread(() -> {
            mBillStatus = BillStatus.bs_LoadInAppStateList;

            if (!isBillingClientReady()) {
                startConnection();
                return;
            }

            // 构建内购商品购买凭证查询参数
            QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            mBillingClient.queryPurchasesAsync(queryParams, mPurchasesQueryListener);
        });
    }

    /**
     * Unlike the consumable path, cached subscription details end the call here without starting a
     * state query.
     */
    public static void querySubscribeDetailList() {
        mActivity.runOnUiThread(() -> {
            if (!mSubsProductDetailMap.isEmpty()) {
                return;
            }

            mBillStatus = BillStatus.bs_LoadSubsDetailList;

            if (!isBillingClientReady()) {
                startConnection();
                return;
            }

            // 构建待查询的商品列表
            ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            // The request holds one SUBS entry for each id in mSubscribeIds.
            for (String productId : mSubscribeIds) {
                QueryProductDetailsParams.Product querryProd = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();
                productList.add(querryProd);
            }
            // 商品查询参数
            QueryProductDetailsParams queryProductDetailsParams =  QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, mProductRequestListener);
        });
    }

    /**
     * This status makes PurchasesQueryListener send the subscription-state notification once the
     * query succeeds.
     */
    public static void querySubscribeStateList() {
        mActivity.runOnUiThread(() -> {
            mBillStatus = BillStatus.bs_LoadSubsStateList;

            if (!isBillingClientReady()) {
                startConnection();
                return;
            }

            // 构建商品购买凭证查询参数
            QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();

            mBillingClient.queryPurchasesAsync(queryParams, mPurchasesQueryListener);
        });
    }

    /**
     * Needs details already loaded by queryInAppProductList; without them the game gets result -1.
     * A successful launch reports its outcome later through PurchasesListener.
     */
    public static void purchaseInAppProduct(String itemId) {
        mActivity.runOnUiThread(() -> {
            String productId = itemId;
            ProductDetails productDetail = mInAppProductDetailMap.get(productId);

            if (productDetail == null) {
                FunctionLibrary.PrintLogE("Get InApp Product Detail fail. ProductId: " + productId);
                mActivity.runOnGLThread(() -> {
                    onInAppPurchaseResult(-1, productId);
                });

                return;
            }

            // 创建购买请求参数
            BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(productDetail)
                    .build();
            List<BillingFlowParams.ProductDetailsParams> listParams = new ArrayList<>();
            listParams.add(productDetailsParams);
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(listParams)
                    .build();

            // 拉起购买窗口
            BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            // A launch failure is only logged; no native callback is sent from here.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                FunctionLibrary.PrintLogE("InApp Billing Launch Billing Flow Fail. ResponseCode: " + billingResult.getResponseCode());
            }
        });
    }

    /**
     * productIndex indexes mSubscribeIds and must be within its size, otherwise get throws. The
     * chosen id is stored in mSubsProductId before anything else so failure reporting can use it.
     */
    public static void purchaseSubsProduct(int productIndex) {
        mActivity.runOnUiThread(() -> {
            mSubsProductId = mSubscribeIds.get(productIndex);
            ProductDetails productDetail = mSubsProductDetailMap.get(mSubsProductId);

            if (productDetail == null) {
                // Missing details are reported as SERVICE_UNAVAILABLE.
                onSubsPurchaseResult(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, mSubsProductId);
                FunctionLibrary.PrintLogE("Get Subs Product Detail fail. ProductId: " + mSubsProductId);

                return;
            }

            BillingFlowParams.ProductDetailsParams productDetailsParams = null;

            // 订阅商品购买请求的参数需要包含商品offer token
            String offerToken = productDetail.getSubscriptionOfferDetails().get(0).getOfferToken();
            productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetail)
                    .setOfferToken(offerToken)
                    .build();

            List<BillingFlowParams.ProductDetailsParams> listParams = new ArrayList<>();
            listParams.add(productDetailsParams);

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(listParams)
                    .build();

            BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            // Any launch failure is reported as SERVICE_UNAVAILABLE, not as the actual response
            // code, which is only logged.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                onSubsPurchaseResult(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, mSubsProductId);
                FunctionLibrary.PrintLogE("Subs Billing Launch Billing Flow Fail. ResponseCode: " + billingResult.getResponseCode());
            }

        });
    }


    /**
     * Expiry is purchase time plus one billing period in the default time zone; P4W adds 28 days
     * while P1M adds one calendar month. Only products found in mSubsProductDetailMap count, and
     * with several products the last one written wins.
     */
    private static void updateSubscriptionExpireTime(Purchase purchase) {
        for (String productId : purchase.getProducts()) {
            ProductDetails productDetailNew = mSubsProductDetailMap.get(productId);
            if (productDetailNew != null && productDetailNew.getProductType().equals(BillingClient.ProductType.SUBS)) {
                ProductDetails.PricingPhase pricingPhase = productDetailNew.getSubscriptionOfferDetails()
                        .get(0).getPricingPhases().getPricingPhaseList().get(0);
                long startTimeInMillis = purchase.getPurchaseTime();
                String billingPeriod = pricingPhase.getBillingPeriod();

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getDefault());
                calendar.setTimeInMillis(startTimeInMillis);

                switch (billingPeriod) {
                    case PREIOD_P1W:
                        // Adding to WEEK_OF_MONTH moves the date forward by 7 days per unit.
                        calendar.add(Calendar.WEEK_OF_MONTH, 1);
                        break;
                    case PREIOD_P1M:
                        calendar.add(Calendar.MONTH, 1);
                        break;
                    case PREIOD_P3M:
                        calendar.add(Calendar.MONTH, 3);
                        break;
                    case PREIOD_P4W:
                        calendar.add(Calendar.WEEK_OF_MONTH, 4);
                        break;
                    case PREIOD_P6M:
                        calendar.add(Calendar.MONTH, 6);
                        break;
                    case PREIOD_P1Y:
                        calendar.add(Calendar.YEAR, 1);
                        break;
                }

                // An unmatched period leaves the calendar at the purchase time, so that time is
                // stored as the expiry.
                setSubscribeFinishTimeSeconds(calendar.getTimeInMillis());
            }
        }
    }
}
