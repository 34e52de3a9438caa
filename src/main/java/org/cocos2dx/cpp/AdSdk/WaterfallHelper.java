package org.cocos2dx.cpp.AdSdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.cpp.BaseSdk.BaseSdk;
import org.cocos2dx.cpp.Tools.FirebaseManager;
import org.cocos2dx.cpp.Tools.FirebaseSdk;
import org.cocos2dx.cpp.Tools.FunctionLibrary;

/**
 * Singleton that runs two independent waterfalls, one for full-screen ads and one for rewarded
 * ads. Each waterfall walks an ordered list of ad IDs taken from remote config. Loaded ads are
 * kept in priority queues and served from there. Load and timeout callbacks are posted to the main
 * looper.
 */
public class WaterfallHelper {

    // Constants
    private static final String TAG = "AdSdk-WaterFall-Helper";
    /**
     * Read once at class load, so the debug flag cannot change for the life of the process.
     */
    private static final boolean SHOW_DEBUG_LOG_FLAG = BaseSdk.isNeedShowLog();
    private static final String ROUND_FULL_AD_LOAD_TIMER = "req_round_waterfall_fullad";
    private static final String ROUND_REWARDED_AD_LOAD_TIMER = "req_round_waterfall_rewarded";
    /**
     * Cap in milliseconds on the delay before a round's first load; the setters clamp larger
     * values down to 15000.
     */
    private static final int MAX_WAIT_TIME_BETWEEN_ROUNDS = 15000;

    // Device specs
    private static final int DEVICE_TOTAL_MEMORY = FunctionLibrary.getTotalMemery();
    /**
     * Compares against 2048 in whatever unit FunctionLibrary.getTotalMemery reports. On such
     * devices each round starts near the end of the list and a fallback entry is swapped for the
     * low ID.
     */
    protected static final boolean LOW_MEMORY_DEVICE = (DEVICE_TOTAL_MEMORY <= 2048);

    // Ad types
    private static final int ADTYPE_FULL_AD = 1;
    private static final int ADTYPE_NATIVE_AD = 2;
    private static final int ADTYPE_REWARDED_AD = 3;

    private Activity mActivity = null;
    private AdManager adManager;

    private WaterfallFullAdLib mWaterFallFullAdLib;
    private WaterfallNativeAdLib mWaterFallNativeAdLib;
    private WaterfallRewardedAdLib mWaterFallRewardedAdLib;

    // Ad round and load management
    private long loadFullWaitTimeBetweenRounds = 0;
    private long loadRewardedWaitTimeBetweenRounds = 0;

    /**
     * These four values are persisted through BaseSdk, so a waterfall position survives restarts.
     * They are read when the singleton is first created, before init runs.
     */
    private int currentFullAdIndex = BaseSdk.getIntegerForKey("current_full_ad_index", 0);
    private int currentRewardedAdIndex = BaseSdk.getIntegerForKey("current_rewarded_ad_index", 0);
    private int fullAdMaxIndex = BaseSdk.getIntegerForKey("full_ad_max_index", 0);
    private int rewardedAdMaxIndex = BaseSdk.getIntegerForKey("rewarded_ad_max_index", 0);

    /**
     * Per-round state; each start...Round call resets these flags before the round's first load.
     */
    private final AtomicBoolean hasLoadedLastFullAdInThisRound = new AtomicBoolean(false);
    private final AtomicBoolean hasLoadedLastRewardedAdInThisRound = new AtomicBoolean(false);
    private final AtomicBoolean isInFullAdLoadRound = new AtomicBoolean(false);
    private final AtomicBoolean isInRewardedAdLoadRound = new AtomicBoolean(false);
    private final AtomicBoolean isFullAdLoadedSuccessfullyInRound = new AtomicBoolean(false);
    private final AtomicBoolean isRewardedAdLoadedSuccessfullyInRound = new AtomicBoolean(false);

    private final AtomicInteger maxPriorityInRoundFull = new AtomicInteger(0);
    private final AtomicInteger maxPriorityInRoundRewarded = new AtomicInteger(0);

    /**
     * init appends to these lists and never clears them, so init must run only once or entries
     * will be duplicated.
     */
    private final List<AdIdObject> mFullAdIds = new ArrayList<>();
    private final List<AdIdObject> mRewardedAdIds = new ArrayList<>();
    /**
     * Ordering comes from WaterfallAdWrapper's natural ordering; poll and peek always use the
     * head.
     */
    private final PriorityQueue<WaterfallAdWrapper> mFullAdWrapperQueue = new PriorityQueue<>();
    private final PriorityQueue<WaterfallAdWrapper> mRewardedAdWrapperQueue = new PriorityQueue<>();

    /**
     * One handler per ad type, so that removeCallbacksAndMessages(null) on one type never cancels
     * the other type's pending timeout.
     */
    private final Handler timeoutHandlerFull = new Handler(Looper.getMainLooper());
    private final Handler timeoutHandlerRewarded = new Handler(Looper.getMainLooper());
    /**
     * Token for the most recent load of each type; cancel...TimeoutHandler ignores any ID but the
     * latest.
     */
    private UUID currentHandlerIDFull;
    private UUID currentHandlerIDRewarded;

    // Singleton instance holder
    private static final class InstanceHolder {
        /**
         * Holder idiom: the instance is created on first access to getInstance, and class
         * initialization makes that creation happen once.
         */
        static final WaterfallHelper instance = new WaterfallHelper();
    }

    public static WaterfallHelper getInstance() {
        return InstanceHolder.instance;
    }

    private WaterfallHelper() {
        if (SHOW_DEBUG_LOG_FLAG) Log.d(TAG, "WaterfallHelper: Instance created.");
    }


    /**
     * Initializes the WaterfallHelper, loads ad configurations from Firebase,
     * and creates necessary instances for ad loading.
     *
     * @param activity The activity context for initializing the helper and creating ad loaders.
     */
    public void init(Activity activity) {
        // adManager is assigned before the early returns below, so getRemoveAdMode still works
        // even if the configs are empty.
        mActivity = activity;
        adManager = AdManager.getInstance();

        // Load ad configurations from Firebase
        String waterFallAdIds = FirebaseManager.getStringRemoteConfig("WaterFallAdIds");
        String waterFallRewardedAdIds = FirebaseManager.getStringRemoteConfig("WaterFallAdIdsRewarded");

        // Ensure that ad IDs are not empty
        if (waterFallAdIds.isEmpty()) {
            // An empty full-ad config stops init here, so the rewarded list and all three ad libs
            // stay uninitialized.
            if (SHOW_DEBUG_LOG_FLAG)
                Log.d(TAG, "init: WaterFallAdIds from Firebase is empty, initialization halted.");
            return;
        }

        if (waterFallRewardedAdIds.isEmpty()) {
            if (SHOW_DEBUG_LOG_FLAG)
                Log.d(TAG, "init: waterFallRewardedAdIds from Firebase is empty, initialization halted.");
            return;
        }

        // Process full ad IDs and rewarded ad IDs
        processWaterFallAdIds(waterFallAdIds, ADTYPE_FULL_AD);
        processWaterFallAdIds(waterFallRewardedAdIds, ADTYPE_REWARDED_AD);

        // Initialize ad loaders
        mWaterFallFullAdLib = WaterfallFullAdLib.getInstance();
        mWaterFallFullAdLib.init(mActivity);

        mWaterFallNativeAdLib = WaterfallNativeAdLib.getInstance();
        mWaterFallNativeAdLib.init(mActivity);

        mWaterFallRewardedAdLib = WaterfallRewardedAdLib.getInstance();
        mWaterFallRewardedAdLib.init(mActivity);

        // Debug log
        if (SHOW_DEBUG_LOG_FLAG)
            Log.d(TAG, "init: WaterfallHelper initialized successfully.");
    }

    /**
     * Processes ad IDs based on the provided configuration and ad type,
     * and adds them to the appropriate lists for loading.
     *
     * @param waterFallAdIds The ad IDs configuration string, separated by commas.
     * @param adType         The type of ad (full or rewarded) to be processed.
     */
    private void processWaterFallAdIds(String waterFallAdIds, int adType) {
        // Only full and rewarded lists exist. Native ads can appear only as entries inside these
        // lists, through their own type field.
        List<AdIdObject> targetAdIds = getTargetAdList(adType);
        if (targetAdIds == null) {
            // Handle unsupported ad types gracefully
            Log.e(TAG, "Invalid ad type: " + adType);
            return;
        }

        // Example config "1|5|a,3|7|b" yields two entries; processAdIds then reverses their order.
        String[] adIdArray = waterFallAdIds.split(",");
        boolean hasFallbackAdId = processAdIds(adIdArray, adType, targetAdIds);

        // Add fallback ad if necessary
        processFallbackAd(adIdArray.length, hasFallbackAdId, adType, targetAdIds);

        // Update ad indexes based on the number of ad IDs
        updateAdIndexes(adType, targetAdIds.size() - 1);
    }

    /**
     * Retrieves the appropriate ad list based on the ad type.
     *
     * @param adType The type of ad (full or rewarded).
     * @return The list of ad IDs corresponding to the given ad type, or null if invalid.
     */
    private List<AdIdObject> getTargetAdList(int adType) {
        switch (adType) {
            case ADTYPE_FULL_AD:
                return mFullAdIds;
            case ADTYPE_REWARDED_AD:
                return mRewardedAdIds;
            default:
                return null;
        }
    }

    /**
     * Parses and adds ad IDs to the target list.
     * Returns true if a fallback ad ID is found.
     *
     * @param adIdArray    Array of ad IDs in string format.
     * @param adType       Type of the ad (Full or Rewarded).
     * @param targetAdList Target list where valid ad IDs are stored.
     * @return True if a fallback ad ID is found, otherwise false.
     */
    private boolean processAdIds(String[] adIdArray, int adType, List<AdIdObject> targetAdList) {
        // Walks the config from its last entry to its first, so the last entry gets index 0 and is
        // loaded first. With "1|5|a,1|3|b", b gets index 0 and a gets index 1. Entries that fail to
        // parse take no index.
        boolean hasFallbackAdId = false;
        int index = 0;
        for (int i = adIdArray.length - 1; i >= 0; i--) {
            String adIdString = adIdArray[i];
            AdIdObject adIdObject = parseAdId(adIdString, index);

            if (adIdObject != null) {
                index++;
                if (SHOW_DEBUG_LOG_FLAG)
                    Log.d(TAG, "The adIdObject is: " + adIdObject);

                // Determine if this is a fallback ad ID
                if (!hasFallbackAdId && checkFallbackAdId(adType, adIdObject.getAdId())) {
                    hasFallbackAdId = true;
                }

                targetAdList.add(adIdObject);
            }
        }
        return hasFallbackAdId;
    }

    /**
     * Adds a fallback ad or replaces an existing one if necessary.
     *
     * @param adIdArrayLength The length of the original ad ID array.
     * @param hasFallbackAdId Whether a fallback ad is already included.
     * @param adType          The type of the ad (Full or Rewarded).
     * @param targetAdList    The list of ad IDs for loading.
     */
    private void processFallbackAd(int adIdArrayLength, boolean hasFallbackAdId, int adType, List<AdIdObject> targetAdList) {
        if (!hasFallbackAdId) {
            // Add fallback ad with the highest priority
            addFallbackHighPriorityAd(adIdArrayLength, adType, targetAdList);
        } else {
            // Replace fallback ad with the low-priority ad ID if on a low memory device
            replaceFallbackWithLowPriorityAd(adIdArrayLength, adType, targetAdList);
        }
    }

    /**
     * Adds a fallback ad to the list with the highest priority.
     *
     * @param adIdArrayLength The length of the original ad ID array.
     * @param adType          The type of the ad (Full or Rewarded).
     * @param targetAdList    The list of ad IDs to add the fallback to.
     */
    private void addFallbackHighPriorityAd(int adIdArrayLength, int adType, List<AdIdObject> targetAdList) {
        // Set Fallback as the highest priority in the ad loading queue
        String fallbackAdId = (adType == ADTYPE_FULL_AD) ? adManager.getFullAdHighId() : adManager.getRewardedAdHighId();
        // The fallback is appended after all parsed entries with index equal to their count. That
        // makes it the last entry the waterfall reaches. For example, three parsed entries put the
        // fallback at index 3 and set the max index to 3.
        int highestPriority = (adType == ADTYPE_FULL_AD) ? 100 : 110;
        targetAdList.add(new AdIdObject(targetAdList.size(), adType, highestPriority, fallbackAdId));
    }

    /**
     * Replaces the fallback ad with the low-priority ad ID on a low memory device.
     *
     * @param adIdArrayLength The length of the original ad ID array.
     * @param adType          The type of the ad (Full or Rewarded).
     * @param targetAdList    The list of ad IDs for loading.
     */
    private void replaceFallbackWithLowPriorityAd(int adIdArrayLength, int adType, List<AdIdObject> targetAdList) {
        // Has an effect only on low-memory devices; otherwise the configured high fallback ID
        // stays as it is.
        if (!LOW_MEMORY_DEVICE) return;

        String fallbackAdIdLow = (adType == ADTYPE_FULL_AD) ? adManager.getFullAdLowId() : adManager.getRewardedAdLowId();
        int lowestPriority = (adType == ADTYPE_FULL_AD) ? 100 : 110;

        int fallbackIndex = 0;
        while (!checkFallbackAdId(adType, targetAdList.get(fallbackIndex).getAdId())) fallbackIndex++;
        AdIdObject fallbackAdIdObject = new AdIdObject(fallbackIndex, adType, lowestPriority, fallbackAdIdLow);

        // Remove the fallback ad entry from the list
        targetAdList.remove(fallbackIndex);

        if (adType == ADTYPE_FULL_AD) {
            if (SHOW_DEBUG_LOG_FLAG)
                Log.d(TAG, "replaceFallbackWithLowPriorityAd: Replace Full Fallback ADID As" + fallbackAdIdLow);
            targetAdList.add(fallbackIndex, fallbackAdIdObject);
        } else {
            if (SHOW_DEBUG_LOG_FLAG)
                Log.d(TAG, "replaceFallbackWithLowPriorityAd: Replace Rewarded Fallback ADID As" + fallbackAdIdLow);
            targetAdList.add(fallbackIndex, fallbackAdIdObject);
        }
    }

    /**
     * Updates the ad index based on the ad type.
     *
     * @param adType        The type of the ad (Full or Rewarded).
     * @param lastValidIndex The last valid index after processing.
     */
    private void updateAdIndexes(int adType, int lastValidIndex) {
        // Max index is the list size minus one. An empty list gives -1, but startLoad...Round
        // refuses to run on an empty list.
        if (adType == ADTYPE_FULL_AD) {
            updateFullAdIndexes(lastValidIndex);
        } else if (adType == ADTYPE_REWARDED_AD) {
            updateRewardedAdIndexes(lastValidIndex);
        }
    }

    /**
     * Checks if a given ad ID matches a fallback ad ID.
     *
     * @param adIdType The ad type (Full or Rewarded).
     * @param adId     The ad ID to check.
     * @return true if the ad ID is a fallback ad ID, false otherwise.
     */
    private boolean checkFallbackAdId(int adIdType, String adId) {
        // Matching is exact string equality against the high IDs only. A config that already lists
        // the low ID still gets the high fallback appended.
        return (adIdType == ADTYPE_FULL_AD && adId.equals(adManager.getFullAdHighId())) ||
                (adIdType == ADTYPE_REWARDED_AD && adId.equals(adManager.getRewardedAdHighId()));
    }

    /**
     * Parses an ad entry of the form "type|priority|id" and creates an AdIdObject.
     *
     * @param adIdArray The ad entry string to parse.
     * @param index     The index of the ad in the list.
     * @return An AdIdObject containing the parsed information, or null if parsing fails.
     */
    private AdIdObject parseAdId(String adIdArray, int index) {
        // Entries that do not split into exactly three "|" fields are dropped without a log. A
        // non-numeric type or priority is logged and dropped. The ad ID field is taken as it is,
        // including an empty string.
        try {
            String[] parts = adIdArray.split("\\|");
            if (parts.length == 3) {
                int adIdType = Integer.parseInt(parts[0]);
                int adIdPriority = Integer.parseInt(parts[1]);
                String adId = parts[2];
                return new AdIdObject(index, adIdType, adIdPriority, adId);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "Failed to parse ad info: " + adIdArray, e);
        }
        return null;
    }

    /**
     * Updates the max index for full ads based on the total number of ads.
     *
     * @param lastValidIndex The new max index to set.
     */
    private void updateFullAdIndexes(int lastValidIndex) {
        // The persisted current index is clamped only when the list length changes between
        // launches. An unchanged length keeps the saved position.
        if (fullAdMaxIndex != lastValidIndex) {
            fullAdMaxIndex = lastValidIndex; // Update max index
            BaseSdk.setIntegerForKey("full_ad_max_index", fullAdMaxIndex);
            updateCurrentIndex(true);
        }
        handleLowMemoryDevice(true);
    }

    /**
     * Updates the max index for rewarded ads based on the total number of ads.
     *
     * @param lastValidIndex The new max index to set.
     */
    private void updateRewardedAdIndexes(int lastValidIndex) {
        if (rewardedAdMaxIndex != lastValidIndex) {
            rewardedAdMaxIndex = lastValidIndex; // Update max index
            BaseSdk.setIntegerForKey("rewarded_ad_max_index", rewardedAdMaxIndex);
            updateCurrentIndex(false);
        }
        handleLowMemoryDevice(false);
    }

    /**
     * Updates the current index if it exceeds the max index.
     *
     * @param isFullAd Whether this is for a full ad.
     */
    private void updateCurrentIndex(boolean isFullAd) {
        // Resets to 0, not to the max, when the saved position is past the new end of the list.
        int currentIndex = isFullAd ? currentFullAdIndex : currentRewardedAdIndex;
        int maxIndex = isFullAd ? fullAdMaxIndex : rewardedAdMaxIndex;

        if (currentIndex > maxIndex) { // Reset index if it exceeds the max index
            if (isFullAd) {
                setCurrentFullAdIndex(0);
            } else {
                setCurrentRewardedAdIndex(0);
            }
            if (SHOW_DEBUG_LOG_FLAG)
                Log.d(TAG, String.format("processWaterFallAdIds: %s ad current index updated to 0.", isFullAd ? "Full" : "Rewarded"));
        }
    }

    /**
     * Handles low memory device adjustments for full or rewarded ads.
     *
     * @param isFullAd Whether this is for a full ad (true) or rewarded ad (false).
     */
    private void handleLowMemoryDevice(boolean isFullAd) {
        // Runs on every init on low-memory devices and overrides any saved position. With max
        // index 5, loading starts at index 3, so only indexes 3, 4 and 5 are tried.
        if (LOW_MEMORY_DEVICE) {
            if (isFullAd) {
                setCurrentFullAdIndex(Math.max(0, fullAdMaxIndex - 2));
            } else {
                setCurrentRewardedAdIndex(Math.max(0, rewardedAdMaxIndex - 2));
            }
            if (SHOW_DEBUG_LOG_FLAG)
                Log.d(TAG, String.format("processWaterFallAdIds: Low Memory, %s ad max index updated to %d",
                        isFullAd ? "full" : "rewarded",
                        Math.max(0, isFullAd ? fullAdMaxIndex - 2 : rewardedAdMaxIndex - 2)));
        }
    }

    /**
     * Starts a new ad loading round for full ads.
     * This method initializes the loading process, sets the relevant flags, and schedules
     * the first full ad load with a configurable delay.
     */
    public void startLoadFullAdRound() {
        // Check if ads are disabled via ad removal mode
        if (adManager.getRemoveAdMode()) {
            Log.d(TAG, "startLoadFullAdRound: Ads are removed.");
            return;
        }

        // Prevent multiple rounds from being initiated
        if (getIsInFullAdLoadRound()) {
            Log.d(TAG, "startLoadFullAdRound: Already in a loading round.");
            return;
        }

        // Validate that ad information is available in the provided configuration
        if (mFullAdIds.isEmpty()) {
            Log.e(TAG, "startLoadFullAdRound: No valid ad info found in WaterFallAdIds.");
            return;
        }

        // Log debug message indicating the start of a new ad load round
        if (SHOW_DEBUG_LOG_FLAG)
            Log.d(TAG, "startLoadFullAdRound: Initiating new ad loading round.");

        // Initialize the round load timer for performance tracking
        initFullAdRoundLoadTimer();

        // Set up state flags for the new round
        setIsFullAdLoadedSuccessfullyInRound(false); // Mark that no ad has been successfully loaded
        // The in-round flag is set here but never cleared in this class. Another round can start
        // only after something else clears it.
        setIsInFullAdLoadRound(true);               // Indicate that a loading round is in progress
        setHasLoadedLastFullAdInThisRound(false);   // Reset flag for tracking the last ad load
        setMaxFullAdPriorityInRound(0);             // Reset the highest ad priority for the round

        // Schedule the next ad loading operation with a delay
        new Handler(Looper.getMainLooper()).postDelayed(this::loadNextFullAd, loadFullWaitTimeBetweenRounds);
    }

    /**
     * Loads the next full ad in the current round.
     * This method ensures that ads are loaded sequentially within a round and handles scenarios
     * where ad loading is not allowed.
     */
    protected void loadNextFullAd() {
        // Check if an ad has already been successfully loaded in this round
        if (getIsFullAdLoadedSuccessfullyInRound()) {
            // These three guards also stop late timeout callbacks. A timeout posted for an earlier
            // load does nothing once the round has succeeded, ended, or reached its last entry.
            if (SHOW_DEBUG_LOG_FLAG)
                Log.d(TAG, "loadNextFullAd:  ad has loaded successfully in this round, skipping");
            return;
        }

        // Ensure that ad loading is only attempted during a loading round
        if (!getIsInFullAdLoadRound()) {
            if (SHOW_DEBUG_LOG_FLAG)
                Log.d(TAG, "loadNextFullAd:  not in a ad load round, skipping");
            return;
        }

        // Check if the last ad in the current round has already been loaded
        if (getHasLoadedLastFullAdInThisRound()) {
            if (SHOW_DEBUG_LOG_FLAG)
                Log.d(TAG, "loadNextFullAd:  has loaded last ad in this round, skipping");
            return;
        }

        // Log debug information indicating the start of loading the next ad
        if (SHOW_DEBUG_LOG_FLAG)
            Log.d(TAG, "loadNextFullAd: Loading next full ad.");

        // Retrieve the next AdIdObject for loading
        AdIdObject adIdToLoad = getNextFullAdIdToLoad();

        // Check if the current ad is the last one in this round
        if (adIdToLoad.getIndex() == getFullAdMaxIndex()) {
            // The round's last entry gets no timeout, so the round can advance no further after
            // it.
            setHasLoadedLastFullAdInThisRound(true); // Mark that the last ad has been loaded in this round
        }

        // Load the ad with timeout mechanism
        loadFullWithTimeout(adIdToLoad);
    }

    /**
     * Retrieves the next full ad ID to load and updates the current ad index for the next round.
     * This method ensures that the index is managed properly, including handling edge cases
     * where the index exceeds the maximum allowed value.
     *
     * @return The AdIdObject containing information about the next full ad to load.
     */
    private AdIdObject getNextFullAdIdToLoad() {
        // Determine the index of the ad to load based on the current index
        int currentIndex = Math.min(currentFullAdIndex, getFullAdMaxIndex());
        // Clamping means that once the position reaches the max index, every later call returns
        // the last entry again. With max 3 and position 3, index 3 is loaded and the stored
        // position stays 3.
        AdIdObject adIdToLoad = mFullAdIds.get(currentIndex);

        // Increment the index for the next round or operation
        currentFullAdIndex = currentIndex + 1;

        // Log the updated index for debugging purposes (only if debugging is enabled)
        if (SHOW_DEBUG_LOG_FLAG) {
            Log.d(TAG, "getNextFullAdIdToLoad: currentFullAdIndex is " + currentFullAdIndex);
        }

        // Ensure the incremented index does not exceed the maximum ad count
        setCurrentFullAdIndex(Math.min(currentFullAdIndex, getFullAdMaxIndex()));
        return adIdToLoad;
    }

    /**
     * Loads a full-screen ad with a timeout mechanism to handle delays or failures during ad loading.
     * This method initiates the ad loading process and schedules a timeout to attempt
     * the next ad if necessary.
     *
     * @param fullAdIdObject The AdIdObject containing the details of the full-screen ad to load.
     */
    private void loadFullWithTimeout(@NonNull AdIdObject fullAdIdObject) {
        // Log the ad loading initiation if debugging is enabled
        if (SHOW_DEBUG_LOG_FLAG) {
            Log.d(TAG, "loadFullWithTimeout: Initiating load for AdId " + fullAdIdObject.getIndex());
        }

        // Generate a unique ID for this ad loading operation
        currentHandlerIDFull = UUID.randomUUID();

        // Start loading the ad based on its type
        loadAdByType(fullAdIdObject, currentHandlerIDFull);

        // Schedule the next ad to be loaded if the current one doesn't complete within the timeout
        if (fullAdIdObject.getIndex() != getFullAdMaxIndex()) {
            // Removes any earlier timeout first, so at most one pending advance exists per type.
            // Each entry gets 4000 ms before the next one is tried, even if its load is still in
            // flight.
            timeoutHandlerFull.removeCallbacksAndMessages(null);
            timeoutHandlerFull.postDelayed(this::loadNextFullAd, 4000);
        }
    }

    /**
     * Loads an ad based on its type.
     * This method identifies the type of ad (full, native, or rewarded) and initiates the loading process
     * accordingly. Each ad type has its own loading mechanism handled by the respective loader class.
     *
     * @param adToLoad The AdIdObject containing details of the ad to load.
     */
    private void loadAdByType(@NonNull AdIdObject adToLoad, UUID handlerId) {
        // Log the ad loading initiation with details of the ad type and index
        if (SHOW_DEBUG_LOG_FLAG)
            Log.d(TAG, "loadAdByType: Loading ad with type " + adToLoad.getAdType() + ". The ad index is " + adToLoad.getIndex() + ". The ad id is " + adToLoad.getAdId());

        // Determine the ad type and initiate the corresponding ad loading operation
        switch (adToLoad.getAdType()) {
            // Dispatch follows the entry's own type, not the list it came from. A rewarded
            // waterfall entry of type 1 is loaded through the full-ad lib.
            case ADTYPE_FULL_AD:
                // Load a full-screen ad
                mWaterFallFullAdLib.loadFullAd(adToLoad, handlerId);
                break;

            case ADTYPE_NATIVE_AD:
                // Load a native ad
                mWaterFallNativeAdLib.loadNativeAd(adToLoad, handlerId);
                break;

            case ADTYPE_REWARDED_AD:
                // Load a rewarded ad
                mWaterFallRewardedAdLib.loadRewardedAd(adToLoad, handlerId);
                break;

            default:
                // Log a warning for unknown ad types
                Log.w(TAG, "Unknown ad type: " + adToLoad.getAdType());
                break;
        }
    }

    /**
     * Every path that does not reach an ad lib reports onFullAdClosed(-1), so callers always get a
     * close event.
     */
    public void showFullAd() {
        // Check if ad removal mode is active, and skip showing ads if true
        if (adManager.getRemoveAdMode()) {
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "showFullAd: Ad removal mode active, skipping ad display.");
            }
            AdSdk.onFullAdClosed(-1);
            return;
        }

        // Retrieve the next available FullAdWrapper from the queue
        WaterfallAdWrapper adWrapper = getNextFullAdWrapper();
        if (adWrapper == null) {
            // If no ad is available, log this and ensure the next ad round is checked
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "showFullAd: No ads available for display.");
            }
            // An empty queue also tops up both waterfalls, so a later show call has a chance to
            // succeed.
            checkWhetherNeedtoLoadNextRound(); // Ensure the next ad round is checked
            AdSdk.onFullAdClosed(-1);
            return;
        }

        // Handle the ad display process based on the ad type
        switch (adWrapper.getAdType()) {
            // A rewarded-type wrapper found in the full queue falls to the default branch and is
            // reported as closed.
            case ADTYPE_FULL_AD:
                // Use the full-screen ad library to display the ad
                mWaterFallFullAdLib.showFullAd(adWrapper, false);
                break;

            case ADTYPE_NATIVE_AD:
                // Use the native ad library to display the ad
                mWaterFallNativeAdLib.showNativeAd(adWrapper, false);
                break;

            default:
                // Handle unsupported ad types
                Log.w(TAG, "showFullAd: Unsupported ad type: " + adWrapper.getAdType());
                AdSdk.onFullAdClosed(-1);
                break;
        }
    }

    /**
     * Retrieves and returns the next FullAdWrapper from the queue.
     * If the queue is empty, it logs this and returns null.
     *
     * @return The next FullAdWrapper in the queue, or null if the queue is empty.
     */
    protected WaterfallAdWrapper getNextFullAdWrapper() {
        // Poll removes the wrapper; a caller that gets one and does not show it loses that ad.
        if (SHOW_DEBUG_LOG_FLAG && mFullAdWrapperQueue.isEmpty()) {
            Log.d(TAG, "getNextFullAdWrapper: Queue empty, return null.");
        }
        return mFullAdWrapperQueue.poll();  // Retrieves and removes the head of the queue, or null if empty
    }

    protected void addFullAdWrapper(@NonNull WaterfallAdWrapper fullAdWrapper) {
        mFullAdWrapperQueue.add(fullAdWrapper);
    }

    protected void checkWhetherNeedtoLoadNextRound() {

        // The full queue is refilled once it has fewer than two ads. The rewarded queue is
        // refilled only when it is empty.
        if (mFullAdWrapperQueue.isEmpty() || mFullAdWrapperQueue.size() < 2) {  // Less than 2 ads, trigger next load round
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "checkWhetherNeedtoLoadNextRound: Low full ad count, start to load next full ad round.");
            }
            startLoadFullAdRound();
        }

        if (mRewardedAdWrapperQueue.isEmpty()) {  // No ads, trigger next load round
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "checkWhetherNeedtoLoadNextRound: Low rewarded ad count, start to load next rewarded ad round.");
            }
            startLoadRewardedAdRound();
        }
    }

    /**
     * May serve a full-screen or native ad in place of a rewarded one, depending on which queue
     * has the higher head priority. The show calls pass true on this path.
     */
    public void showRewardedAd() {
        // Retrieve the next available ad wrapper (rewarded or full, whichever has higher priority)
        WaterfallAdWrapper adWrapper = getNextRewardedAdWrapper();
        if (adWrapper == null) {
            // If no ad is available, log this and ensure the next ad round is checked
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "showRewardedAd: No ads available for display.");
            }
            checkWhetherNeedtoLoadNextRound(); // Ensure the next ad round is checked
            AdSdk.onRewardAdCanceled();
            return;
        }

        // Handle the ad display process based on the ad type
        switch (adWrapper.getAdType()) {

            case ADTYPE_REWARDED_AD:
                // Use the rewarded ad library to display the ad
                mWaterFallRewardedAdLib.showRewardedAd(adWrapper);
                break;

            case ADTYPE_FULL_AD:
                mWaterFallFullAdLib.showFullAd(adWrapper, true);
                break;

            case ADTYPE_NATIVE_AD:
                mWaterFallNativeAdLib.showNativeAd(adWrapper,true);
                break;
            default:
                // Handle unsupported ad types
                Log.w(TAG, "showFullAd: Unsupported ad type: " + adWrapper.getAdType());
                AdSdk.onRewardAdCanceled();
                break;
        }
    }

    protected void addRewardedAdWrapper(@NonNull WaterfallAdWrapper RewardedAdWrapper) {
        mRewardedAdWrapperQueue.add(RewardedAdWrapper);
    }

    /**
     * Retrieves and returns the next rewarded ad wrapper from the queue.
     * If the queue is empty, it logs this and returns null.
     *
     * @return The next rewarded ad wrapper in the queue, or null if the queue is empty.
     */
    private WaterfallAdWrapper getRewardedAdWrapper() {
        if (SHOW_DEBUG_LOG_FLAG && mRewardedAdWrapperQueue.isEmpty()) {
            Log.d(TAG, "getRewardedAdWrapper: Queue empty, return null.");
        }
        return mRewardedAdWrapperQueue.poll();  // Retrieves and removes the head of the queue, or null if empty
    }


    /**
     * An empty queue counts as priority 0. On a tie the rewarded queue wins, so a full ad is
     * served only when its head priority is strictly higher.
     */
    protected WaterfallAdWrapper getNextRewardedAdWrapper() {

        // peek only reads the head; the poll in the chosen getter removes it.
        int fullAdPriority = mFullAdWrapperQueue.isEmpty() ? 0 : mFullAdWrapperQueue.peek().getPriority();
        int rewardedAdPriority = mRewardedAdWrapperQueue.isEmpty() ? 0 : mRewardedAdWrapperQueue.peek().getPriority();

        if (fullAdPriority > rewardedAdPriority) {
            return getNextFullAdWrapper();
        } else {
            return getRewardedAdWrapper();
        }
    }

    public boolean hasFullAd() {

        boolean hasFullAd = !mFullAdWrapperQueue.isEmpty();

        // Log the result if in debugging mode
        if (SHOW_DEBUG_LOG_FLAG) {
            Log.d(TAG, "hasFullAd: Ad availability is " + hasFullAd);
        }
        return hasFullAd;
    }

    /**
     * Also true when only full ads are queued, because showRewardedAd can fall back to the full
     * queue.
     */
    public boolean hasRewardedAd() {

        boolean hasRewardedAd = !mRewardedAdWrapperQueue.isEmpty();
        boolean hasFullAd = !mFullAdWrapperQueue.isEmpty();

        // Log the result if in debugging mode
        if (SHOW_DEBUG_LOG_FLAG) {
            Log.d(TAG, "hasRewardedAd: Ad availability is " + (hasRewardedAd || hasFullAd));
        }

        return hasRewardedAd || hasFullAd;
    }

    /**
     * Clamps to the range 0 to max index and persists the result. With max index 0 the stored
     * position is always 0.
     */
    protected void setCurrentFullAdIndex(int index) {
        currentFullAdIndex = Math.max(index, 0);
        currentFullAdIndex = Math.min(currentFullAdIndex, getFullAdMaxIndex());
        BaseSdk.setIntegerForKey("current_full_ad_index", currentFullAdIndex);
    }

    protected void setCurrentRewardedAdIndex(int index) {
        currentRewardedAdIndex = Math.max(index, 0);
        currentRewardedAdIndex = Math.min(currentRewardedAdIndex, getRewardedAdMaxIndex());
        BaseSdk.setIntegerForKey("current_rewarded_ad_index", currentRewardedAdIndex);
    }

    protected int getFullAdMaxIndex() {
        return fullAdMaxIndex;
    }

    protected int getRewardedAdMaxIndex() {
        return rewardedAdMaxIndex;
    }

    protected void setHasLoadedLastFullAdInThisRound(boolean val) {
        hasLoadedLastFullAdInThisRound.set(val);
    }

    protected boolean getHasLoadedLastFullAdInThisRound() {
        return hasLoadedLastFullAdInThisRound.get();
    }

    protected void setHasLoadedLastRewardedAdInThisRound(boolean val) {
        hasLoadedLastRewardedAdInThisRound.set(val);
    }

    protected boolean getHasLoadedLastRewardedAdInThisRound() {
        return hasLoadedLastRewardedAdInThisRound.get();
    }

    protected void setIsInFullAdLoadRound(boolean val) {
        isInFullAdLoadRound.set(val);
    }

    protected boolean getIsInFullAdLoadRound() {
        return isInFullAdLoadRound.get();
    }

    protected void setIsInRewardedAdLoadRound(boolean val) {
        isInRewardedAdLoadRound.set(val);
    }

    protected boolean getIsInRewardedAdLoadRound() {
        return isInRewardedAdLoadRound.get();
    }

    protected void setIsFullAdLoadedSuccessfullyInRound(boolean val) {
        isFullAdLoadedSuccessfullyInRound.set(val);
    }

    protected boolean getIsFullAdLoadedSuccessfullyInRound() {
        return isFullAdLoadedSuccessfullyInRound.get();
    }

    protected void setIsRewardedAdLoadedSuccessfullyInRound(boolean val) {
        isRewardedAdLoadedSuccessfullyInRound.set(val);
    }

    protected boolean getIsRewardedAdLoadedSuccessfullyInRound() {
        return isRewardedAdLoadedSuccessfullyInRound.get();
    }

    /**
     * Only the upper bound is enforced; the stored delay is used at the next round start.
     */
    protected void setLoadFullWaitTimeBetweenRound(long time) {
        loadFullWaitTimeBetweenRounds = Math.min(MAX_WAIT_TIME_BETWEEN_ROUNDS, time);
    }

    protected long getLoadFullWaitTimeBetweenRound() {
        return loadFullWaitTimeBetweenRounds;
    }

    protected void setLoadRewardedWaitTimeBetweenRound(long time) {
        loadRewardedWaitTimeBetweenRounds = Math.min(MAX_WAIT_TIME_BETWEEN_ROUNDS, time);
    }

    protected long getLoadRewardedWaitTimeBetweenRound() {
        return loadRewardedWaitTimeBetweenRounds;
    }

    protected void setMaxRewardedAdPriorityInRound(int val) {
        maxPriorityInRoundRewarded.set(val);
    }

    protected int getMaxRewardedAdPriorityInRound() {
        return maxPriorityInRoundRewarded.get();
    }

    protected void setMaxFullAdPriorityInRound(int val) {
        maxPriorityInRoundFull.set(val);
    }

    protected int getMaxFullAdPriorityInRound() {
        return maxPriorityInRoundFull.get();
    }

    /**
     * Initializes a timer to track ad loading events for each round.
     * The timer helps in logging information and monitoring performance.
     */
    private void initFullAdRoundLoadTimer() {
        // Create a map of additional information to include in the trace
        Map<String, String> additionalInfo = new HashMap<>();

        // Retrieve and store the device's total memory
        int totalMemory = DEVICE_TOTAL_MEMORY;
        additionalInfo.put("totalMemory", String.valueOf(totalMemory));

        // Start the Firebase trace with the specified name and additional info
        FirebaseSdk.startTrace(ROUND_FULL_AD_LOAD_TIMER, additionalInfo);

        // Log a debug message with the initialized timer details if debugging is enabled
        if (SHOW_DEBUG_LOG_FLAG) {
            Log.d(TAG, "initRoundLoadTimer: Timer initiated. The Memory is " + totalMemory);
        }
    }


    /**
     * Initializes a timer to track ad loading events for each round.
     * The timer helps in logging information and monitoring performance.
     */
    private void initRewardedAdRoundLoadTimer() {
        // Create a map of additional information to include in the trace
        Map<String, String> additionalInfo = new HashMap<>();

        // Retrieve and store the device's total memory
        int totalMemory = DEVICE_TOTAL_MEMORY;
        additionalInfo.put("totalMemory", String.valueOf(totalMemory));

        // Start the Firebase trace with the specified name and additional info
        FirebaseSdk.startTrace(ROUND_REWARDED_AD_LOAD_TIMER, additionalInfo);

        // Log a debug message with the initialized timer details if debugging is enabled
        if (SHOW_DEBUG_LOG_FLAG) {
            Log.d(TAG, "initRoundLoadTimer: Timer initiated. The Memory is " + totalMemory);
        }
    }

    /**
     * Cancels the timeout handler for full ads. If the provided handler ID is valid,
     * it will remove any pending ad load tasks.
     *
     * @param id The handler ID associated with the current ad load operation.
     * @return true if the timeout handler was successfully cancelled, false otherwise.
     */
    protected boolean cancelFullAdTimeoutHandler(UUID id) {
        // Check if the provided handler ID matches the current handler ID for full ads
        if (currentHandlerIDFull.equals(id)) {
            // If debugging is enabled, log the cancellation
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "cancelFullAdTimeoutHandler: Canceling timeout handler." + id);
            }
            // Remove any pending callbacks and messages related to the timeout
            timeoutHandlerFull.removeCallbacksAndMessages(null);
            // A true result means this callback came from the latest load, so its pending timeout
            // is dropped and the waterfall stops advancing on its own.
            return true;
        } else {
            // Log if the handler ID is invalid and cancellation failed
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "cancelFullAdTimeoutHandler: Invalid handler ID, cancellation failed.");
            }
            return false;
        }
    }

    /**
     * Loads the next rewarded ad if no ad has loaded successfully in the current round.
     * This method ensures that the rewarded ad is loaded only within a rewarded ad loading round
     * and only while the last ad of the round has not been loaded yet.
     */
    protected void loadNextRewardedAd() {
        // Check if the current ad load round has been marked as successful
        if (getIsRewardedAdLoadedSuccessfullyInRound()) {
            if (SHOW_DEBUG_LOG_FLAG)
                Log.d(TAG, "loadNextRewardedAd:  ad has loaded successfully in this round, skipping");
            return;
        }

        // Ensure that ad loading is only attempted during a loading round
        if (!getIsInRewardedAdLoadRound()) {
            if (SHOW_DEBUG_LOG_FLAG)
                Log.d(TAG, "loadNextRewardedAd:  not in a ad load round, skipping");
            return;
        }

        if (getHasLoadedLastRewardedAdInThisRound()) {
            if (SHOW_DEBUG_LOG_FLAG)
                Log.d(TAG, "loadNextRewardedAd:  has loaded last ad in this round, skipping");
            return;
        }

        // Log the start of the ad loading process, if debugging is enabled
        if (SHOW_DEBUG_LOG_FLAG)
            Log.d(TAG, "loadNextRewardedAd: Loading next rewarded ad.");

        AdIdObject rewardAdIdToLoad = getNextRewardAdIdToLoad();

        // Same last-entry rule as the full waterfall: no timeout is scheduled for the max index,
        // so the round stops advancing after it.
        if (rewardAdIdToLoad.getIndex() == getRewardedAdMaxIndex()) {
            setHasLoadedLastRewardedAdInThisRound(true);
        }

        // Start loading the next rewarded ad with timeout handling
        loadRewardedWithTimeout(rewardAdIdToLoad);
    }


    /**
     * Retrieves the next rewarded ad ID to be loaded and updates the current rewarded ad index.
     * This method ensures that the index is managed properly, including handling edge cases
     * where the index exceeds the maximum allowed value.
     *
     * @return The AdIdObject containing information about the next rewarded ad to load.
     */
    private AdIdObject getNextRewardAdIdToLoad() {
        // Determine the index of the ad to load based on the current rewarded ad index
        int currentIndex = Math.min(currentRewardedAdIndex, getRewardedAdMaxIndex());
        // Same clamping as the full waterfall. Once at the max index, every later rewarded round
        // loads only the last entry.
        AdIdObject adIdToLoad = mRewardedAdIds.get(currentIndex);

        // Increment the index for the next round or operation
        currentRewardedAdIndex = currentIndex + 1;

        // Log the updated index for debugging purposes (only if debugging is enabled)
        if (SHOW_DEBUG_LOG_FLAG) {
            Log.d(TAG, "getNextRewardAdIdToLoad: currentRewardedAdIndex is " + currentRewardedAdIndex);
        }

        // Ensure the incremented index does not exceed the maximum ad count
        setCurrentRewardedAdIndex(Math.min(currentRewardedAdIndex, getRewardedAdMaxIndex()));
        return adIdToLoad;
    }


    /**
     * Mirrors loadFullWithTimeout, using the rewarded handler and token so the two waterfalls
     * never cancel each other.
     */
    private void loadRewardedWithTimeout(@NonNull AdIdObject fullAdIdObject) {
        // Log the start of the ad loading process if debugging is enabled
        if (SHOW_DEBUG_LOG_FLAG) {
            Log.d(TAG, "loadRewardedWithTimeout: Initiating load for AdId " + fullAdIdObject.getIndex());
        }

        // Generate a new handler ID for this load operation
        currentHandlerIDRewarded = UUID.randomUUID();

        // Start loading the ad based on its type (Full, Native, or Rewarded)
        loadAdByType(fullAdIdObject, currentHandlerIDRewarded);

        // A 4000 ms timeout moves on to the next rewarded entry unless a matching cancel arrives
        // first. The last entry gets no timeout.
        if (fullAdIdObject.getIndex() != getRewardedAdMaxIndex()) {
            timeoutHandlerRewarded.removeCallbacksAndMessages(null);
            timeoutHandlerRewarded.postDelayed(this::loadNextRewardedAd, 4000);
        }
    }


    /**
     * Cancels the timeout handler for rewarded ads. If the provided handler ID matches the current
     * rewarded ad load handler ID, the pending operation is canceled.
     *
     * @param id The handler ID associated with the ad load operation.
     * @return true if the handler ID is valid and the timeout handler is successfully canceled, false otherwise.
     */
    protected boolean cancelRewardedAdTimeoutHandler(UUID id) {
        // Check if the provided handler ID matches the current rewarded ad load handler ID
        if (currentHandlerIDRewarded.equals(id)) {
            // Log the cancellation if debugging is enabled
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "cancelRewardedAdTimeoutHandler: Canceling timeout handler." + id);
            }

            // Cancel all pending operations in the timeout handler
            timeoutHandlerRewarded.removeCallbacksAndMessages(null);
            return true;
        } else {
            // Log if the handler ID is invalid
            if (SHOW_DEBUG_LOG_FLAG) {
                Log.d(TAG, "cancelRewardedAdTimeoutHandler: Invalid handler ID, cancellation failed.");
            }
            return false;
        }
    }

    /**
     * Starts the ad loading round for rewarded ads. This initializes the timer,
     * sets the necessary flags, and schedules the loading of the first rewarded ad
     * after the specified delay.
     */
    public void startLoadRewardedAdRound() {

        // Prevent multiple rounds from being initiated
        if (getIsInRewardedAdLoadRound()) {
            Log.d(TAG, "startLoadRewardedAdRound: Already in a loading round.");
            return;
        }

        // Validate that ad information is available in the provided configuration
        if (mRewardedAdIds.isEmpty()) {
            Log.e(TAG, "startLoadRewardedAdRound: No valid ad info found in WaterFallAdIdsRewarded.");
            return;
        }

        // Log debug message indicating the start of a new ad load round
        if (SHOW_DEBUG_LOG_FLAG)
            Log.d(TAG, "startLoadRewardedAdRound: Initiating new ad loading round.");

        // Unlike the full-ad round, there is no remove-ad check here, so rewarded rounds start
        // even in remove-ad mode. The flags are reset before the delayed first load, and the delay
        // is capped at 15000 ms by its setter.
        initRewardedAdRoundLoadTimer();
        setIsRewardedAdLoadedSuccessfullyInRound(false);
        setIsInRewardedAdLoadRound(true);
        setHasLoadedLastRewardedAdInThisRound(false);
        setMaxRewardedAdPriorityInRound(0);

        // Start loading the first rewarded ad after the configured wait time
        new Handler(Looper.getMainLooper()).postDelayed(this::loadNextRewardedAd, loadRewardedWaitTimeBetweenRounds);
    }
}
