package org.cocos2dx.cpp.AdSdk;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import org.cocos2dx.cpp.AttrSdk.AttrSdk;
import org.cocos2dx.cpp.BaseSdk.BaseSdk;
import org.cocos2dx.cpp.Tools.FirebaseManager;
import org.cocos2dx.cpp.Tools.FirebaseSdk;
import org.cocos2dx.cpp.Tools.FunctionLibrary;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

/**
 * Admob瀑布流插屏广告加载机制
 */
public class WaterfallFullAdLib {
	private static final String TAG = "AdSdk-WaterFall-Full";
	/**
	 * Read once when the class loads, so changing the log setting later has no effect here.
	 */
	private static final boolean SHOW_DEBUG_LOG_FLAG = BaseSdk.isNeedShowLog();
	private static final String ROUND_FULL_AD_LOAD_TIMER = "req_round_waterfall_fullad";
	private static final String PER_AD_LOAD_TIMER = "req_waterfall_fullad";
	/**
	 * Computed once per process and attached to every per-ad load trace.
	 */
	private static final String DEVICE_TOTAL_MEMORY = String.valueOf(FunctionLibrary.getTotalMemery());
	/**
	 * Passed to AdSdk.onFullAdClosed. 0 means dismissed normally and -1 means the ad could not be
	 * shown. -1 is also logged as the error code for a show exception.
	 */
	private static final int AD_CLOSED_SUCCESS = 0;
	private static final int AD_CLOSED_ERROR = -1;

	/** Static holder class for lazy initialization of the singleton instance. */
	private static final class SingletonHolder {
		/**
		 * Holder idiom: the instance is created on the first getInstance call, and JVM class
		 * initialization makes that thread-safe.
		 */
		static final WaterfallFullAdLib instance = new WaterfallFullAdLib();
	}

	/**
	 * One callback per load request. index, priority and loadHandlerId are copied in from the
	 * AdIdObject when it is created.
	 */
	class AdLoadCallback extends InterstitialAdLoadCallback {

		int index;
		int priority;
		UUID loadHandlerId;

		/**
		 * Handles the failure event when loading an interstitial ad.
		 *
		 * @param adError The error that occurred during ad loading.
		 */
		@Override
		public void onAdFailedToLoad(@NonNull LoadAdError adError) {
			Log.e(TAG, "Full Ad load failed: " + adError.getMessage() + " Index: " + index
					+"The errorCode is: " + adError.getCode());

			// Stop the ad load trace with failure status.
			stopAdLoadTrace("Fail");

			// The waterfall advances only when the timeout cancel reports true. On false this
			// callback does not load the next ad.
			if (!isLastAdInRound()) {
				// If it's not the last ad in the round, attempt to cancel the timeout handler for the current ad.
				if (waterfallHelper.cancelFullAdTimeoutHandler(loadHandlerId)) {
					if (SHOW_DEBUG_LOG_FLAG) {
						Log.d(TAG, "Moving to the next Ad in sequence after failure.");
					}
					// Load the next ad in the sequence.
					waterfallHelper.loadNextFullAd();
				}
			} else {
				// If it's the last ad in the round, handle the failure accordingly.
				handleLastAdFailure(adError);
			}

			// Log the ad loading failure event to Firebase Analytics.
			FirebaseManager.logAdFailEvent("ad_load_fail", "Full", adError.getCode(), adError.getMessage());
		}

		/**
		 * Checks if the current ad is the last one in the round.
		 *
		 * @return True if the current ad index matches the last index in the round; otherwise, false.
		 */
		private boolean isLastAdInRound() {
			// The last ad is identified only by its index equalling the helper's max index.
			return index == waterfallHelper.getFullAdMaxIndex();
		}

		/**
		 * Handles the failure of the last ad in the current waterfall round.
		 *
		 * @param adError The error that occurred during ad loading.
		 */
		private void handleLastAdFailure(LoadAdError adError) {
			if (SHOW_DEBUG_LOG_FLAG) {
				Log.d(TAG, "Handling failure for last Ad in round, Error: " + adError.getMessage());
			}

			// Stop the round ad load trace with failure status, if it's running.
			if (FirebaseSdk.isTraceRunning(ROUND_FULL_AD_LOAD_TIMER)) {
				stopRoundAdLoadTrace("Fail");
			} else {
				if (SHOW_DEBUG_LOG_FLAG) {
					Log.d(TAG, "onAdFailedToLoad: Round AD Load Trace is not found.");
				}
			}

			// Reset the current index depending on the device memory status.
			if (WaterfallHelper.LOW_MEMORY_DEVICE) {
				// Low-memory devices restart the next round near the end. With a max index of 9,
				// the round restarts at 7 instead of 0.
				waterfallHelper.setCurrentFullAdIndex(waterfallHelper.getFullAdMaxIndex() - 2);
			} else {
				waterfallHelper.setCurrentFullAdIndex(0);
			}

			// Mark that the current round has ended and adjust the wait time before the next round.
			waterfallHelper.setIsInFullAdLoadRound(false);
			// Both round flags are set before adjustWaitTime, because that call starts the next
			// round at once.
			waterfallHelper.setHasLoadedLastFullAdInThisRound(true);
			adjustWaitTime(adError.getCode());
		}

		/**
		 * Adjusts the wait time before the next ad load round, depending on the error code.
		 *
		 * @param errorCode The error code of the failure.
		 */
		private void adjustWaitTime(int errorCode) {
			long newWaitTime;

			// Special handling for "No Fill" errors (no ad available).
			if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
				// A no-fill error resets the wait to 0. Any other error adds 5000 ms each time (0,
				// 5000, 10000, ...), and nothing here caps it.
				newWaitTime = 0;  // Immediately start the next ad load round.
			} else {
				// Increase the wait time between load rounds.
				newWaitTime = waterfallHelper.getLoadFullWaitTimeBetweenRound() + 5000;
			}

			// Update the wait time and start the next ad load round.
			waterfallHelper.setLoadFullWaitTimeBetweenRound(newWaitTime);
			if (SHOW_DEBUG_LOG_FLAG) {
				// Integer division truncates the logged value, so 7500 ms logs as 7 seconds.
				Log.d(TAG, "Adjusted wait time to: " + newWaitTime / 1000 + " seconds.");
			}
			waterfallHelper.startLoadFullAdRound();
		}

		/**
		 * Stops the round ad load trace with the specified status.
		 *
		 * @param traceStatus The status to report when stopping the trace.
		 */
		private void stopRoundAdLoadTrace(String traceStatus) {
			// Collect attributes for the Firebase trace.
			Map<String, String> traceAttributes = new HashMap<>();
			traceAttributes.put("index", String.valueOf(index));
			traceAttributes.put("adType", "Full");
			traceAttributes.put("loadStatus", traceStatus);

			// Stop the round ad load trace in Firebase.
			FirebaseSdk.stopTrace(ROUND_FULL_AD_LOAD_TIMER, traceAttributes);

			// Log debug information if enabled.
			if (SHOW_DEBUG_LOG_FLAG) {
				Log.d(TAG, "Stopped Round Ad Load Trace with status: " + traceStatus);
			}
		}

		/**
		 * Stops the per-ad load trace with the specified status.
		 *
		 * @param traceStatus The status to report when stopping the trace (e.g., "Success", "Fail").
		 */
		private void stopAdLoadTrace(String traceStatus) {
			// Collect attributes for the Firebase trace.
			Map<String, String> traceAttributes = new HashMap<>();
			traceAttributes.put("loadStatus", traceStatus);

			// Stop the per-ad load trace in Firebase.
			FirebaseSdk.stopTrace(PER_AD_LOAD_TIMER, traceAttributes);

			// Log debug information if enabled.
			if (SHOW_DEBUG_LOG_FLAG) {
				Log.d(TAG, "Stopped Ad Load Trace with status: " + traceStatus);
			}
		}

		/**
		 * Handles the successful loading of a Full (Interstitial) ad.
		 * This method manages the trace status, updates the priority of the loaded ad,
		 * sets up necessary listeners, and adds the ad to the management queue.
		 *
		 * @param interstitialAd The loaded InterstitialAd object.
		 */
		@Override
		public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
			// Log successful ad load for debugging purposes.
			if (SHOW_DEBUG_LOG_FLAG) {
				Log.d(TAG, "Full Ad load Success. The Ad Index is " + index);
			}

			// Cancel the ad load timeout if this is not the last ad in the round.
			if (!isLastAdInRound()) {
				// The last ad in a round gets no timeout cancel, matching the failure path.
				waterfallHelper.cancelFullAdTimeoutHandler(loadHandlerId);
			}

			// Stop the ad load trace with success status.
			stopAdLoadTrace("Success");
			// Stop the round ad load trace with success status.
			stopRoundAdLoadTrace("Success");

			// Mark the successful completion of the ad loading round.
			waterfallHelper.setIsInFullAdLoadRound(false);
			waterfallHelper.setIsFullAdLoadedSuccessfullyInRound(true);

			// Log ad load success event to Firebase Analytics.
			FirebaseManager.logAdEvent("ad_load_success", "Full");

			// Update the current highest ad load success priority.
			if (waterfallHelper.getMaxFullAdPriorityInRound() <= priority) {
				waterfallHelper.setMaxFullAdPriorityInRound(priority);
				if (SHOW_DEBUG_LOG_FLAG) {
					Log.d(TAG, "onAdLoaded: Set index to " + (index - 3));
				}
				waterfallHelper.setCurrentFullAdIndex(index - 3);
			}

			// Set up necessary ad listeners.
			setAdListeners(interstitialAd);

			// Add the loaded ad to the queue for future display.
			addLoadedAdToQueue(interstitialAd);
		}


		/**
		 * Sets up listeners for the Interstitial Ad, including full-screen content callbacks
		 * and paid event listeners.
		 *
		 * @param interstitialAd The loaded InterstitialAd object.
		 */
		private void setAdListeners(InterstitialAd interstitialAd) {
			if (SHOW_DEBUG_LOG_FLAG) {
				Log.d(TAG, "Setting listeners for Interstitial Ad, Index: " + index);
			}

			// Set up the full screen content callback to handle ad events such as clicks, impressions, and dismissals.
			FullAdCallback fullAdCallback = new FullAdCallback();
			// adUnitId receives the ad source name, not the ad unit id. The unit id goes into adId
			// below.
			fullAdCallback.adUnitId = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
			interstitialAd.setFullScreenContentCallback(fullAdCallback);

			// Set up the paid event listener to handle ad revenue tracking.
			PaidEventCallback paidEventCallback = new PaidEventCallback();
			paidEventCallback.adUnitId = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
			paidEventCallback.adId = interstitialAd.getAdUnitId();
			interstitialAd.setOnPaidEventListener(paidEventCallback);
		}

		/**
		 * Adds the loaded Interstitial Ad to the queue for future display.
		 *
		 * @param interstitialAd The loaded InterstitialAd object.
		 */
		private void addLoadedAdToQueue(InterstitialAd interstitialAd) {
			if (SHOW_DEBUG_LOG_FLAG) {
				Log.d(TAG, "Adding loaded Ad to queue. Index: " + index);
			}

			// Create a wrapper for the loaded Interstitial Ad and add it to the queue.
			WaterfallAdWrapper wrapper = new WaterfallAdWrapper(interstitialAd, index, priority, 1);
			waterfallHelper.addFullAdWrapper(wrapper);
		}
	}

	class PaidEventCallback implements OnPaidEventListener {
		String adUnitId;
		String adId;

		/**
		 * Reports paid event information to Firebase Analytics based on whether the ad is rewarded.
		 *
		 * @param valueMicros The value of the ad impression revenue, already converted from micros.
		 * @param currencyCode The currency code of the revenue.
		 */
		private void reportPaidEvent(double valueMicros, String currencyCode) {
			// If the paid value is 0, log a null param event.
			if (valueMicros <= 0D) {
				// A zero or negative value is still reported below after this extra event.
				FirebaseManager.logNullParamEvent("adf_paid_0");
			}

			// Report the ad revenue based on whether the ad is a rewarded ad.
			if (mAsRewardedAd) {
				// Log rewarded ad revenue.
				FirebaseManager.logAdRevenue("admob", adUnitId, "interstitial", "rewarded", adId, valueMicros, currencyCode, "interstitial");
			} else {
				// Log interstitial ad revenue.
				FirebaseManager.logAdRevenue("admob", adUnitId, "interstitial", adId, valueMicros, currencyCode, "interstitial");

			}

			// Track ad revenue in the attribution SDK.
			AttrSdk.trackAdRevenue(adUnitId, "admob", "interstitial", adId, valueMicros, currencyCode);

			// Notify the base ad SDK of the paid event.
			AdSdk.onPaidEvent(valueMicros, currencyCode, "interstitial", adUnitId);
		}

		@Override
		public void onPaidEvent(@NonNull AdValue adValue) {

			// Converts micros to currency units: 1,250,000 micros becomes 1.25. The variable name
			// is kept even though it now holds units.
			double valueMicros = adValue.getValueMicros() / 1000000d;
			String currencyCode = adValue.getCurrencyCode();
			if (SHOW_DEBUG_LOG_FLAG) {
				Log.d(TAG, String.format(Locale.getDefault(), "full onPaidEvent: %f %s", valueMicros, currencyCode));
			}
			reportPaidEvent(valueMicros, currencyCode);
		}
	}

	class FullAdCallback extends FullScreenContentCallback{

		String adUnitId;

		@Override
		public void onAdDismissedFullScreenContent() {
			if (mAsRewardedAd) {
				AdSdk.onRewardAdViewed();
			}
			else {
				AdSdk.onFullAdClosed(AD_CLOSED_SUCCESS);
			}

			// Clears the single show slot before asking for the next round, so the next show
			// starts with rewarded mode off.
			mInterstitialAd = null;
			mAsRewardedAd = false;

			// The displayed ad has been consumed, so the helper decides whether another load round
			// is needed.
			WaterfallHelper.getInstance().checkWhetherNeedtoLoadNextRound();
		}

		@Override
		public void onAdFailedToShowFullScreenContent(AdError adError) {
			// Called when ad fails to show.
			Log.e(TAG, "Full Ad failed to show: " + adError.getMessage());

			FirebaseManager.logAdFailEvent("ad_show_fail", "Full",  adError.getCode(), adError.getMessage());

			if (mAsRewardedAd) {
				AdSdk.onRewardAdCanceled();
			}
			else {
				AdSdk.onFullAdClosed(AD_CLOSED_ERROR);
			}

			mInterstitialAd = null;
			mAsRewardedAd = false;
			WaterfallHelper.getInstance().checkWhetherNeedtoLoadNextRound();

		}

		@Override
		public void onAdClicked() {
			AdSdk.onFullAdClicked(adUnitId);
		}

		@Override
		public void onAdImpression() {
			AdSdk.onFullAdImpression(adUnitId);
		}

		@Override
		public void onAdShowedFullScreenContent() {
			FirebaseManager.logAdEvent("ad_show_success", "Full");
		}
	}

	private Activity mActivity=null;
	private WaterfallHelper waterfallHelper;
	/**
	 * A single slot shared by every show. A second show before dismissal overwrites it and the
	 * rewarded flag.
	 */
	private InterstitialAd mInterstitialAd = null;
	private boolean mAsRewardedAd=false;

	private WaterfallFullAdLib() {}

	private AdLoadCallback createAdLoadListener(AdIdObject idObject, UUID uuid) {
		if (SHOW_DEBUG_LOG_FLAG) {
			Log.d(TAG, "Creating Ad Load Listener for Ad index: " + idObject.getIndex() + ", LoadHandlerID: " + uuid);
		}

		AdLoadCallback adLoadCallback = new AdLoadCallback();
		adLoadCallback.priority = idObject.getPriority();
		adLoadCallback.index = idObject.getIndex();
		adLoadCallback.loadHandlerId = uuid;
		return adLoadCallback;
	}

	public static WaterfallFullAdLib getInstance() {
		return SingletonHolder.instance;
	}

	public void init(Activity activity){
		mActivity = activity;
		waterfallHelper = WaterfallHelper.getInstance();
		
		if(SHOW_DEBUG_LOG_FLAG) {
			Log.d(TAG, "WaterfallFullAdLib initialized.");
		}
	}

	/**
	 * Load a full ad by idObject and uuid
	 * Initiates the loading of a full ad.
	 * Starts a new trace and sends a load request for the ad.
	 *
	 * @param idObject The AdIdObject containing the ad details.
	 * @param uuid The UUID uniquely identifying this load operation.
	 */
	protected void loadFullAd(AdIdObject idObject, UUID uuid){
		// init must run first. Otherwise the load is skipped with only an error log, and no load
		// callback fires for this uuid.
		if (mActivity == null) {
			Log.e(TAG, "loadFullAd: WaterFallFullAdLib is not initialized.");
			return;
		}
		
		mActivity.runOnUiThread(() -> {
			if (SHOW_DEBUG_LOG_FLAG) {
				Log.d(TAG, "Starting to load Full Ad. Ad index: " + idObject.getIndex() + ", LoadHandlerID: " + uuid);
			}
			FirebaseManager.logAdEvent("ad_load_start", "Full");
			AdRequest adRequest = new AdRequest.Builder().build();
			AdLoadCallback adLoadListener = createAdLoadListener(idObject, uuid);
			// The trace starts before the load request so either callback finds a running per-ad
			// trace to stop.
			startAdLoadTrace(idObject);
			InterstitialAd.load(mActivity, idObject.getAdId(), adRequest, adLoadListener);	
		});
	}
	
	private void startAdLoadTrace(AdIdObject idObject) {
		if (SHOW_DEBUG_LOG_FLAG) {
			Log.d(TAG, "Starting Ad Load Trace for Ad index: " + idObject.getIndex());
		}
		Map<String, String> attributes = new HashMap<>();
		attributes.put("adType", "Full");
		attributes.put("index", String.valueOf(idObject.getIndex()));
		attributes.put("totalMemory", DEVICE_TOTAL_MEMORY);
		FirebaseSdk.startTrace(PER_AD_LOAD_TIMER, attributes);
	}

	/**
	 * Show a full ad
	 * @param wrapper The Interstitial Ad to show.
	 * @param asRewardedAd Whether the ad is a rewarded ad.
	 */
	protected void showFullAd(WaterfallAdWrapper wrapper, boolean asRewardedAd) {
		if (mActivity == null) {
			Log.e(TAG, "showFullAd: WaterFallFullAdLib is not initialized.");
			return;
		}

		// Showing is posted to the UI thread, like loading.
		mActivity.runOnUiThread(() -> showInterstitialAd(wrapper, asRewardedAd));
	}

	/** Handles "show interstitial ad" functionality. */
	private void showInterstitialAd(WaterfallAdWrapper wrapper, boolean asRewardedAd) {
		FirebaseManager.logAdEvent("ad_show_start", "Full");

		if (SHOW_DEBUG_LOG_FLAG) {
			Log.d(TAG, "Attempting to show Full Ad with index: " + wrapper.getIndex());
		}

		// A wrapper built without an interstitial returns null here. The resulting exception is
		// caught and reported as a canceled reward or a full ad closed with error, as a failed
		// show is.
		try {
			// Set the Ad to be shown and initiate the display
			mInterstitialAd = wrapper.getInterstitialAd();
			mAsRewardedAd = asRewardedAd;
			mInterstitialAd.show(mActivity);
		} catch (Exception e) {
			Log.e(TAG, "Failed to show full ad: " + e.getMessage());
			FirebaseManager.logAdFailEvent("ad_show_fail", "Full", AD_CLOSED_ERROR, e.getMessage());
			if (asRewardedAd) {
				AdSdk.onRewardAdCanceled();
			}
			else {
				AdSdk.onFullAdClosed(AD_CLOSED_ERROR);
			}
			WaterfallHelper.getInstance().checkWhetherNeedtoLoadNextRound();
		}
	}

}
