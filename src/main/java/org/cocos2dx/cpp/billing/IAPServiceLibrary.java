/*
 * Static bridge between native game code and the billing lifecycle singleton, and init must run
 * before any other method because it stores the activity, creates the purchase map and initializes
 * billing. Purchase and query requests are posted to the UI thread. Results enter through
 * onPurchaseCompleted and onSyncCompleted, which record each product's state in the map and then
 * invoke native callbacks on the GL thread. isProductPurchased answers from that map alone.
 */
package org.cocos2dx.cpp.billing;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class IAPServiceLibrary {
	static Cocos2dxActivity mActivity = null;

	/**
	 * Product ID to purchased state; null until init, so onPurchaseCompleted and onSyncCompleted
	 * require init first.
	 */
	static Map<String, Boolean> mSKUPurchaseMap;

	/**
	 * Set by syncProductsStatus before it posts a query and cleared in onSyncCompleted, so
	 * overlapping sync requests return early.
	 */
	static boolean mIsPurchaseSyncing = false;

	static private BillingClientLifecycle billingClientLifecycle;

	static final String TAG = "IAPServiceLibrary";

	public static boolean getPruchaseSyncing() {
		return mIsPurchaseSyncing;
	};

	public static void init(AppActivity activity) {
		mActivity = activity;

		mSKUPurchaseMap = new HashMap<String, Boolean>();

		// Create the BillingClientLifecycle instance
		billingClientLifecycle = BillingClientLifecycle.getInstance();
		billingClientLifecycle.init(activity);

	}

	public static native void onIAPSetupCompleted(boolean suc);

	public static boolean isProductPurchased(String sku) {
		Log.i(TAG, "isProductPurchased");

		if (null == mSKUPurchaseMap) {
			return false;
		}

		final Boolean check = mSKUPurchaseMap.get(sku);

		Log.i(TAG, "isProductPurchased:" + sku);

		// A product with no entry, for example one never synced, counts as not purchased.
		return check != null ? check : false;
	}

	public static native void onProductsSyncCompleted(String sku, boolean success);

	public static void onPurchaseCompleted(final String productId) {
		Boolean check = mSKUPurchaseMap.get(productId);

		Log.i(TAG, "onPurchaseCompleted:" + productId);

		if (check != null) {
			if (check) {
				mSKUPurchaseMap.remove(productId);
			}
		}

		// The map is updated before the native callback is posted, so native code that queries
		// isProductPurchased in response sees true.
		mSKUPurchaseMap.put(productId, true);

		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onPurchaseCompleted(productId, true);
			}
		});
	}

	public static native void onPurchaseCompleted(String sku, boolean success);

	public static void onSyncCompleted(final String productId, final Boolean purchased) {
		Log.i(TAG, "onSyncCompleted");

		Boolean check = mSKUPurchaseMap.get(productId);

		Log.i(TAG, "onSyncCompleted:" + productId);

		if (check != null) {
			if (check) {
				mSKUPurchaseMap.remove(productId);
			}
		}

		// The stored value may be null if the caller passes null, and isProductPurchased then
		// reports false.
		mSKUPurchaseMap.put(productId, purchased);

		mIsPurchaseSyncing = false;

		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onProductsSyncCompleted(productId, purchased);
			}
		});
	}

	public static void purchaseProduct(final String productId) {

		try {
			// When billing is not ready, failure is reported to native code at once instead of
			// launching a flow.
			if (billingClientLifecycle == null || !billingClientLifecycle.isSetupDone()) {
				Log.e(TAG, "Error IAP not setup success!");

				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						onPurchaseCompleted(productId, false);
					}
				});

				return;
			}

			Log.e(TAG, "purchaseProduct start");

			// The flow is launched on the UI thread, so this method returns before launch runs.
			mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				billingClientLifecycle.launch(productId);
			}
		});
		} catch (Exception e) {
			// Any exception while checking or posting is also reported to native code as a failed
			// purchase on the GL thread.
			mActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onPurchaseCompleted(productId, false);
				}
			});

			Log.e(TAG, "Error launching purchase flow.");
			e.printStackTrace();

			return;
		}
	}

	public static void setPurchaseSyncing(boolean syncing) {
		mIsPurchaseSyncing = syncing;
	}

	public static void start() {
		// Needs init first, since both the activity and the lifecycle are set there.
		mActivity.runOnUiThread(() -> billingClientLifecycle.start());
	}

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

			// The flag is set before posting, so a second call made before onSyncCompleted returns
			// early at the check above.
			mIsPurchaseSyncing = true;

			mActivity.runOnUiThread(() -> billingClientLifecycle.queryPurchases());
		} catch (Exception e) {
			Log.e(TAG, "Error querying inventory: " + e.getMessage());
		}
	}
}
