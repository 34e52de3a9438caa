/*
 * Loads and shows rewarded ads one request at a time as steps of a waterfall that WaterfallHelper
 * drives and whose round state it holds. loadRewardedAd sends a request on the UI thread with a
 * fresh AdLoadListener that carries the ad id's index and priority. When a load fails, the
 * listener either advances to the next id or, at the last index, ends the round, resets the index
 * and restarts with a changed wait. When a load succeeds, it ends the round, moves the start
 * index, attaches show and revenue callbacks and queues the ad. showRewardedAd later shows a
 * queued ad, and the dismiss or fail paths report the outcome and ask the helper whether to load
 * again; init must come first.
 */
package org.cocos2dx.cpp.AdSdk;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.cpp.AttrSdk.AttrSdk;
import org.cocos2dx.cpp.BaseSdk.BaseSdk;
import org.cocos2dx.cpp.Tools.FirebaseManager;
import org.cocos2dx.cpp.Tools.FirebaseSdk;
import org.cocos2dx.cpp.Tools.FunctionLibrary;

import l3.RewardedAd;
import v2.AdError;
import v2.AdRequest;
import v2.AdValue;
import v2.FullScreenContentCallback;
import v2.LoadAdError;
import v2.OnPaidEventListener;

public class WaterfallRewardedAdLib
{
    /**
     * Read once when the class loads and gates only the debug logs; error logs always print.
     */
    private static final boolean SHOW_DEBUG_LOG_FLAG = BaseSdk.isNeedShowLog();
    private static final String LOG_TAG = "AdSdk-WaterFall-Reward";
    /**
     * Computed once per process and attached to every per-ad load trace as the totalMemory
     * attribute.
     */
    private static final String DEVICE_TOTAL_MEMORY = String.valueOf(FunctionLibrary.getTotalMemery());
    /**
     * The first trace times a single ad request and the second times a whole round; the load
     * listener stops both.
     */
    private static final String PER_AD_LOAD_TIMER = "req_waterfall_rewardedad";
    private static final String ROUND_REWARDED_AD_LOAD_TIMER = "req_round_waterfall_rewarded";
    private static final int AD_CLOSED_SUCCESS = 0;
    /**
     * Code reported with the fail event when showing throws, since no ad error object exists on
     * that path.
     */
    private static final int AD_CLOSED_ERROR = -1;

    /**
     * Set by init; while it is null, load and show log an error and return without doing anything.
     */
    private Activity mActivity = null;
    private WaterfallHelper waterfallHelper;
    /**
     * Holds the ad currently on screen; the dismiss and fail-to-show callbacks set it back to
     * null.
     */
    private RewardedAd mRewardedAd = null;
    /**
     * Set by the callback passed at show time and read on dismissal to choose between viewed and
     * canceled; it is reset there so the next ad starts from false.
     */
    private boolean mIsEarnedReward = false;

    /**
     * Non-static so it can clear the enclosing singleton's mRewardedAd and mIsEarnedReward.
     */
    class RewardedAdCallback extends FullScreenContentCallback
    {
        /**
         * Filled by setAdListeners before the callback is attached, and used for the click and
         * impression reports.
         */
        String adUnitId;

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            AdSdk.onRewardAdClicked(adUnitId);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            if (mIsEarnedReward) {
                AdSdk.onRewardAdViewed();
            } else {
                AdSdk.onRewardAdCanceled();
            }
            mIsEarnedReward = false;
            mRewardedAd = null;
            WaterfallHelper helper = WaterfallHelper.getInstance();
            // Once the ad is gone, the helper decides whether another load round has to start.
            helper.checkWhetherNeedtoLoadNextRound();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Log.e(LOG_TAG, "Reward Ad failed to show: " + adError.c());
            FirebaseManager.logAdFailEvent("ad_show_fail", "Rewarded", adError.a(), adError.c());
            // A show failure is reported to the game as a cancel, so no reward is given.
            AdSdk.onRewardAdCanceled();
            mRewardedAd = null;
            WaterfallHelper helper = WaterfallHelper.getInstance();
            helper.checkWhetherNeedtoLoadNextRound();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            AdSdk.onRewardAdImpression(adUnitId);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            FirebaseManager.logAdEvent("ad_show_success", "Rewarded");
        }
    }

    /**
     * Static because it needs nothing from the outer instance, only the unit id and network name
     * that setAdListeners copies in.
     */
    static class PaidEventListener implements OnPaidEventListener {
        String adUnitId;
        String adNetworkName;

        private void reportPaidEvent(double adRevenue, String currencyCode) {
            // Zero or negative revenue gets its own event, but it is still reported through the
            // three calls below.
            if (adRevenue <= 0) {
                FirebaseManager.logNullParamEvent("adr_paid_0");
            }
            FirebaseManager.logAdRevenue("admob", adUnitId, "rewarded", adNetworkName, adRevenue, currencyCode, "rewarded");
            AttrSdk.trackAdRevenue(adUnitId, "admob", "rewarded", adNetworkName, adRevenue, currencyCode);
            AdSdk.onPaidEvent(adRevenue, currencyCode, "rewarded", adUnitId);
        }

        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            // The value from b() is divided by one million, so 2500 becomes 0.0025 in the currency
            // returned by a().
            double adRevenue = adValue.b() / 1000000.0;
            String currencyCode = adValue.a();
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(LOG_TAG, String.format(Locale.getDefault(), "rewarded onPaidEvent: %f %s", adRevenue, currencyCode));
            }
            reportPaidEvent(adRevenue, currencyCode);
        }
    }

    /**
     * One listener is made per request; createAdLoadListener sets priority, index and
     * loadHandlerId before the request is sent.
     */
    class AdLoadListener extends l3.RewardedAdLoadCallback
    {
        int priority;
        int index;
        UUID loadHandlerId;

        private void stopAdLoadTrace(String loadResult)
        {
            Map<String, String> customAttrs = new HashMap<>();
            customAttrs.put("loadStatus", loadResult);
            FirebaseSdk.stopTrace(PER_AD_LOAD_TIMER, customAttrs);
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(LOG_TAG, "Stopped Ad Load Trace with status: " + loadResult);
            }
        }

        /**
         * An ad at the helper's max index ends the round, so there is no next id to fall back on.
         */
        private boolean isLastAdInSequence() {
            return index == waterfallHelper.getRewardedAdMaxIndex();
        }
        
        private void handleLastAdFailure(@NonNull LoadAdError loadAdError) {
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(LOG_TAG, "Handling failure for last Ad in round, Error: " + loadAdError.c());
            }
            // The round trace is stopped only when it is running; otherwise the case is just
            // logged.
            if (FirebaseSdk.isTraceRunning(ROUND_REWARDED_AD_LOAD_TIMER)) {
                stopRoundLoadTrace("Fail");
            } else {
                if (SHOW_DEBUG_LOG_FLAG) {
                    Log.d(LOG_TAG, "onAdFailedToLoad: Round AD Load Trace is not found.");
                }
            }
            // Low-memory devices restart two below the max index, so a max of 9 gives 7; other
            // devices restart from index 0.
            if (WaterfallHelper.LOW_MEMORY_DEVICE) {
                waterfallHelper.setCurrentRewardedAdIndex(waterfallHelper.getRewardedAdMaxIndex() - 2);
            }
            else waterfallHelper.setCurrentRewardedAdIndex(0);
            // The round is marked over and its last ad marked as tried before the next round is
            // requested.
            waterfallHelper.setIsInRewardedAdLoadRound(false);
            waterfallHelper.setHasLoadedLastRewardedAdInThisRound(true);
            adjustWaitTimeAndRestartRound(loadAdError.a());
        }

        // Error code 3 resets the wait between rounds; any other error adds 5 seconds.
        private void adjustWaitTimeAndRestartRound(int errorCode) {
            long newWaitTime = 0;
            // With a stored wait of 10000 ms, error code 2 sets 15000 ms while error code 3 sets
            // 0.
            if (errorCode != 3) {
                newWaitTime = waterfallHelper.getLoadRewardedWaitTimeBetweenRound() + 5000;
            }
            waterfallHelper.setLoadRewardedWaitTimeBetweenRound(newWaitTime);
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(LOG_TAG, "Adjusted wait time to: " + newWaitTime / 1000 + " seconds.");
            }
            waterfallHelper.startLoadRewardedAdRound();
        }
        private void stopRoundLoadTrace(String loadResult) {
            Map<String, String> customAttrs = new HashMap<>();
            customAttrs.put("index", String.valueOf(index));
            customAttrs.put("adType", "Rewarded");
            customAttrs.put("loadStatus", loadResult);
            FirebaseSdk.stopTrace(ROUND_REWARDED_AD_LOAD_TIMER, customAttrs);
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(LOG_TAG, "Stopped Round Ad Load Trace with status: " + loadResult);
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            Log.e(LOG_TAG, "Rewarded Ad load failed: " + loadAdError.c() + " Index: " + index + "The errorCode is: " + loadAdError.a());
            stopAdLoadTrace("Fail");
            // For a non-last id, the next id is loaded only when the helper's cancel for this
            // request's handler id returns true; when it returns false, the failure advances
            // nothing.
            if (!isLastAdInSequence()) {
                if (waterfallHelper.cancelRewardedAdTimeoutHandler(loadHandlerId)) {
                    if (SHOW_DEBUG_LOG_FLAG) {
                        Log.d(LOG_TAG, "Moving to the next Ad in sequence after failure.");
                    }
                    waterfallHelper.loadNextRewardedAd();
                }
            } else {
                handleLastAdFailure(loadAdError);
            }
            // Logged on every load failure, last index or not, after the waterfall step has been
            // taken.
            FirebaseManager.logAdFailEvent("ad_load_fail", "Rewarded", loadAdError.a(), loadAdError.c());
        }

        /**
         * A success ends the round and records that the round produced an ad.
         */
        private void stopAndResetRoundLoadFlags(String loadStatus) {
            stopRoundLoadTrace(loadStatus);
            waterfallHelper.setIsInRewardedAdLoadRound(false);
            waterfallHelper.setIsRewardedAdLoadedSuccessfullyInRound(true);
        }

        private void updateCurrentRewardedAdIndex() {
            // Only an ad whose priority is at least the highest seen this round moves the start
            // index, which is set three below this ad's index, so index 7 gives 4; a
            // lower-priority success leaves it unchanged.
            if (waterfallHelper.getMaxRewardedAdPriorityInRound() <= priority) {
                waterfallHelper.setMaxRewardedAdPriorityInRound(priority);
                if (SHOW_DEBUG_LOG_FLAG) {
                    Log.d(LOG_TAG, "onAdLoaded: Set index to " + (index - 3));
                }
                waterfallHelper.setCurrentRewardedAdIndex(index - 3);
            } 
        }

        private void setAdListeners(RewardedAd rewardedAd) {
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(LOG_TAG, "Setting listeners for Rewarded Ad, Index: " + index);
            }
            RewardedAdCallback fullScreenContentCallBack = new RewardedAdCallback();
            // Both listeners read the unit id through the same chain on the loaded ad, so click,
            // impression and revenue reports carry the same id.
            fullScreenContentCallBack.adUnitId = rewardedAd.b().a().d();
            rewardedAd.d(fullScreenContentCallBack);
            PaidEventListener onPaidEventListener = new PaidEventListener();
            onPaidEventListener.adUnitId = rewardedAd.b().a().d();
            onPaidEventListener.adNetworkName = rewardedAd.a();
            rewardedAd.e(onPaidEventListener);
        }
        private void addLoadedAdToQueue(RewardedAd rewardedAd) {
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(LOG_TAG, "Adding loaded Ad to queue. Index: " + index);
            }
            // The wrapper keeps the ad with its index and priority in the helper's queue, and
            // showRewardedAd later receives it from there.
            WaterfallAdWrapper adWrapper = new WaterfallAdWrapper(rewardedAd, index, priority, 3);
            waterfallHelper.addRewardedAdWrapper(adWrapper);
        }
        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(LOG_TAG, "Rewarded Ad load Success. The Ad Index is " + index);
            }
            // Only non-last ids have their timeout cancelled here, and unlike the failure path the
            // result of the cancel is ignored.
            if (!isLastAdInSequence()) {
                waterfallHelper.cancelRewardedAdTimeoutHandler(loadHandlerId);
            }
            stopAdLoadTrace("Success");
            // Success stops the round trace without checking that it runs, whereas the failure
            // path checks first.
            stopAndResetRoundLoadFlags("Success");
            FirebaseManager.logAdEvent("ad_load_success", "Rewarded");
            // The index is updated and the listeners are attached before the ad is queued, so
            // every queued ad already has its callbacks.
            updateCurrentRewardedAdIndex();
            setAdListeners(rewardedAd);
            addLoadedAdToQueue(rewardedAd);
        }
    }

    /**
     * Private; the single instance comes from InstanceHolder.
     */
    private WaterfallRewardedAdLib() {
    }
    private AdLoadListener createAdLoadListener(AdIdObject adIdObj, UUID loadId) {
        if (SHOW_DEBUG_LOG_FLAG) {
            Log.d(LOG_TAG, "Creating Ad Load Listener for Ad index: " + adIdObj.getIndex() + ", LoadHandlerID: " + loadId);
        }
        AdLoadListener adLoadListener = new AdLoadListener();
        adLoadListener.priority = adIdObj.getPriority();
        adLoadListener.index = adIdObj.getIndex();
        adLoadListener.loadHandlerId = loadId;
        return adLoadListener;
    }
    private void startAdLoadTrace(AdIdObject adIdObj) {
        if (SHOW_DEBUG_LOG_FLAG) {
            Log.d(LOG_TAG, "Starting Ad Load Trace for Ad index: " + adIdObj.getIndex());
        }
        Map<String, String> customAttrs = new HashMap<>();
        customAttrs.put("adType", "Rewarded");
        customAttrs.put("index", String.valueOf(adIdObj.getIndex()));
        customAttrs.put("totalMemory", DEVICE_TOTAL_MEMORY);
        FirebaseSdk.startTrace(PER_AD_LOAD_TIMER, customAttrs);
    }
    /**
     * The instance is built on the first getInstance call, and the JVM's class initialization
     * makes that creation happen once.
     */
    private static final class InstanceHolder {
        static final WaterfallRewardedAdLib instance = new WaterfallRewardedAdLib();
    }

    public static  WaterfallRewardedAdLib getInstance()
    {
        return InstanceHolder.instance;
    }
    /**
     * Must run before loadRewardedAd or showRewardedAd; it also stores the helper singleton that
     * the load listeners use.
     */
    public void init(Activity activity)
    {
        mActivity = activity;
        waterfallHelper = WaterfallHelper.getInstance();
        if (SHOW_DEBUG_LOG_FLAG) {
            Log.d(LOG_TAG, "WaterfallRewardedAdLib initialized.");
        }
    }

    /**
     * The handler id is passed on to the listener so that the outcome of the load can cancel the
     * matching timeout.
     */
    protected void loadRewardedAd(AdIdObject adIdObject, UUID loadHandlerId) {
        if (mActivity == null) {
            Log.e(LOG_TAG, "loadRewardedAd: WaterfallRewardedAdLib is not initialized.");
            return;
        }
        // The work is queued on the UI thread, so this method can return before the request is
        // made.
        mActivity.runOnUiThread(() -> {
                if (SHOW_DEBUG_LOG_FLAG) {
                    Log.d(LOG_TAG, "Starting to load Rewarded Ad. Ad index: " + adIdObject.getIndex() + ", LoadHandlerID: " + loadHandlerId);
                }
                FirebaseManager.logAdEvent("ad_load_start", "Rewarded");
                AdRequest adRequest = new AdRequest.Builder().c();
                AdLoadListener adListener = createAdLoadListener(adIdObject, loadHandlerId);
                // The per-ad trace starts before the request is sent so that the listener's stop
                // covers the whole load.
                startAdLoadTrace(adIdObject);
                String adId = adIdObject.getAdId();
                l3.RewardedAd.c(mActivity, adId, adRequest, adListener);
        });
    }

    protected void showRewardedAd(WaterfallAdWrapper adWrapper) {
        if (mActivity == null) {
            Log.e(LOG_TAG, "showRewardedAd: WaterfallRewardedAdLib is not initialized.");
            return;
        }
        mActivity.runOnUiThread(() -> {
            FirebaseManager.logAdEvent("ad_show_start", "Rewarded");
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(LOG_TAG, "Attempting to show Rewarded Ad with index: " + adWrapper.getIndex());
            }
            try {
                // Stored so the dismiss or fail callback can clear it.
                mRewardedAd = adWrapper.getRewardedAd();
                // The callback given to f only sets mIsEarnedReward; the reward itself is reported
                // on dismissal.
                mRewardedAd.f(mActivity, rewardItem -> {
                    mIsEarnedReward = true;
                });
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed to show rewarded ad: " + e.getMessage());
                FirebaseManager.logAdFailEvent("ad_show_fail", "Rewarded", AD_CLOSED_ERROR, e.getMessage());
                AdSdk.onRewardAdCanceled();
                WaterfallHelper.getInstance().checkWhetherNeedtoLoadNextRound();
            }
        });
    }

}
