/*
 * Static bridge between the native game layer and BillingClientLifecycle. init stores the
 * activity, creates the per-product purchase map and initialises the billing singleton, and it
 * must run before the other calls, because most of them dereference those fields. Requests from
 * the game (start, purchaseProduct, syncProductsStatus) are posted to the UI thread to reach the
 * billing object. Results (onPurchaseCompleted, onSyncCompleted and setup failures) update the map
 * and are posted to the GL thread, where they call the native methods declared at the end.
 * mIsPurchaseSyncing stops a new purchase query while one is still pending.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.gooleplay.billing.BillingClientLifecycle;
import org.cocos2dx.lib.Cocos2dxActivity;

public class IAPServiceLibrary {

    static final String TAG = "IAPServiceLibrary";

    /**
     * Maps a product id to its purchased flag. It is null until init and is filled only by
     * onPurchaseCompleted and onSyncCompleted.
     */
    static Map<String, Boolean> mSKUPurchaseMap;
    static Cocos2dxActivity mActivity = null;
    /**
     * Set by syncProductsStatus before it posts a query, and cleared by onSyncCompleted or
     * setPurchaseSyncing. While it is true, further sync requests return early.
     */
    static boolean mIsPurchaseSyncing = false;
    private static BillingClientLifecycle billingClientLifecycle;

    public static boolean getPruchaseSyncing() {
        return mIsPurchaseSyncing;
    }

    public static void init(AppActivity activity) {

        mActivity = activity;
        mSKUPurchaseMap = new HashMap<String, Boolean>();

        billingClientLifecycle = BillingClientLifecycle.getInstance();
        billingClientLifecycle.init(activity);
    }

    /**
     * Returns false before init and for any id without an entry, because a missing Boolean is
     * mapped to false instead of being unboxed.
     */
    public static boolean isProductPurchased(String skuProductName) {
        Log.i(TAG, "isProductPurchased");
        if (mSKUPurchaseMap == null) {
            return false;
        }

        Boolean status = mSKUPurchaseMap.get(skuProductName);
        Log.i(TAG, "isProductPurchased:" + skuProductName);
        return status == null ? false : status;
    }

    /**
     * This one-argument Java method records the purchase. The call inside the Runnable resolves to
     * the two-argument native overload, so the game is notified on the GL thread.
     */
    public static void onPurchaseCompleted(String productId) {
        Boolean prevStatus = mSKUPurchaseMap.get(productId);
        Log.i(TAG, "onPurchaseCompleted:" + productId);
        // Whatever the earlier value was, the entry ends up true once put runs.
        if (prevStatus != null && prevStatus) {
            mSKUPurchaseMap.remove(productId);
        }
        mSKUPurchaseMap.put(productId, true);
        mActivity.runOnGLThread(new Runnable() {
            public void run() {
                onPurchaseCompleted(productId, true);
            }
        });
    }

    /**
     * Unlike onPurchaseCompleted, this stores the reported status, which may be false. It also
     * releases the sync guard so the next syncProductsStatus call can query again.
     */
    public static void onSyncCompleted(String productId, Boolean status) {
        Log.i(TAG, "onSyncCompleted");

        Boolean prevStatus = mSKUPurchaseMap.get(productId);
        Log.i(TAG, "onSyncCompleted:" + productId);

        if (prevStatus != null && prevStatus) {
            mSKUPurchaseMap.remove(productId);
        }

        mSKUPurchaseMap.put(productId, status);
        mIsPurchaseSyncing = false;

        mActivity.runOnGLThread(new Runnable() {
            public void run() {
                onProductsSyncCompleted(productId, status);
            }
        });
    }

    public static void start() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                billingClientLifecycle.start();
            }
        });
    }

    /**
     * When setup is not done, failure is reported to native on the GL thread right away, so a
     * refused request still gets a result.
     */
    public static void purchaseProduct(String productId) {
        try {
            if (billingClientLifecycle != null && billingClientLifecycle.isSetupDone()) {
                Log.e(TAG, "purchaseProduct start");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        billingClientLifecycle.launch(productId);
                    }
                });
            } else {
                Log.e(TAG, "Error IAP not setup success!");
                mActivity.runOnGLThread(new Runnable() {
                    public void run() {
                        onPurchaseCompleted(productId, false);
                    }
                });
            }
        } catch (Exception e) {
            // The try covers only the checks and the posting. An exception thrown later by launch
            // on the UI thread is not caught here.
            mActivity.runOnGLThread(new Runnable() {
                public void run() {
                    onPurchaseCompleted(productId, false);
                }
            });
            Log.e(TAG, "Error launching purchase flow.");
            e.printStackTrace();
        }
    }

    public static void setPurchaseSyncing(boolean status) {
        mIsPurchaseSyncing = status;
    }

    /**
     * Checks run in order: activity, billing object, finished setup, then no sync in progress. The
     * guard is set before posting, so a second call made before onSyncCompleted returns early.
     */
    public static void syncProductsStatus() {
        if (mActivity == null) {
            return;
        }
        Log.i(TAG, "syncProductsStatus");
        try {
            if (billingClientLifecycle == null) {
                Log.i(TAG, "billingClientLifecycle==null");
                return;
            }
            if (!billingClientLifecycle.isSetupDone()) {
                Log.i(TAG, "!billingClientLifecycle.isSetupDone()");
                return;
            }
            if (mIsPurchaseSyncing) {
                Log.i(TAG, "mIsPurchaseSyncing");
                return;
            }
            mIsPurchaseSyncing = true;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    billingClientLifecycle.queryPurchases();
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "Error querying inventory: " + e.getMessage());
        }
    }

    public static native void onProductsSyncCompleted(String productId, boolean status);

    public static native void onPurchaseCompleted(String productId, boolean status);

    public static native void onIAPSetupCompleted(boolean status);

}
