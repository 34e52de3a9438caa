/*
 * Records, in one shared static list, each callback the Java bridges would send to the game's
 * native code, so tests can check what the native side was told and in what order. Each nested
 * class is a Robolectric shadow whose static methods stand in for one bridge class's native
 * callbacks. Each method passes its own name and arguments to record, which turns them into a
 * single string. Because the list is static, it keeps entries across tests until someone clears
 * it.
 */
package game.piano.music.tiles.challenge;

import org.cocos2dx.cpp.GDPR.GDPRManager;
import org.cocos2dx.cpp.Tools.GoogleAchievementService;
import org.cocos2dx.cpp.ads.AdsJniHelper;
import org.cocos2dx.cpp.billing.IAPServiceLibrary;
import org.cocos2dx.cpp.reward.RewardedAdsLibrary;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts for the game's native side: shadows (named in robolectric.properties) of the bridges'
 * native methods record each answer as "name(arg, ...)".
 */
public final class NativeAnswers {
    /**
     * Shared by every shadow and every test in the class loader and never cleared here, so each
     * test clears it itself before acting, as RevenueAndAnalyticsTest and RewardedAdsLibraryTest
     * do in their setup.
     */
    public static final List<String> calls = new ArrayList<>();

    static void record(String name, Object... args) {
        String text = Arrays.toString(args);
        // Arrays.toString gives "[a, b]", and cutting off its first and last characters leaves "a,
        // b". So record("onRewardAdsClosed", 3) yields "onRewardAdsClosed(3)", and a call with no
        // arguments turns "[]" into an empty list, giving "onRewardAdsLoaded()".
        calls.add(name + "(" + text.substring(1, text.length() - 1) + ")");
    }

    @Implements(AdsJniHelper.class)
    public static class Ads {
        @Implementation protected static void onInitAdsCompleted(int code, String message) { record("onInitAdsCompleted", code, message); }
        @Implementation protected static void onInitSDK(int code) { record("onInitSDK", code); }
        @Implementation protected static void onRewardAdsLoaded() { record("onRewardAdsLoaded"); }
        @Implementation protected static void onRewardAdsClicked() { record("onRewardAdsClicked"); }
        @Implementation protected static void onRewardAdsClosed(int rewards) { record("onRewardAdsClosed", rewards); }
        @Implementation protected static void onInterstitialAdsLoaded() { record("onInterstitialAdsLoaded"); }
        @Implementation protected static void onInterstitialAdsClicked() { record("onInterstitialAdsClicked"); }
        @Implementation protected static void onInterstitialAdsClosed() { record("onInterstitialAdsClosed"); }
        @Implementation protected static void onBannerAdsShowed() { record("onBannerAdsShowed"); }
    }

    @Implements(GDPRManager.class)
    public static class Consent {
        /**
         * Booleans and strings go through Arrays.toString, so onCompleted(true) reads
         * "onCompleted(true)", and a null string argument would appear as "null".
         */
        @Implementation protected static void onCompleted(boolean can) { record("onCompleted", can); }
    }

    @Implements(IAPServiceLibrary.class)
    public static class Billing {
        @Implementation protected static void onIAPSetupCompleted(boolean suc) { record("onIAPSetupCompleted", suc); }
        @Implementation protected static void onProductsSyncCompleted(String sku, boolean success) { record("onProductsSyncCompleted", sku, success); }
        @Implementation protected static void onPurchaseCompleted(String sku, boolean success) { record("onPurchaseCompleted", sku, success); }
    }

    @Implements(GoogleAchievementService.class)
    public static class Achievements {
        @Implementation protected static void onAchievementUnlockResult(String id, boolean success) { record("onAchievementUnlockResult", id, success); }
    }

    /**
     * The rewarded-ad tests compare against these exact strings, such as
     * "onNativeRewardedAdLoaded()", so renaming a method here means changing the expected strings
     * there too.
     */
    @Implements(RewardedAdsLibrary.class)
    public static class Rewarded {
        @Implementation protected static void onNativeRewardedAdLoaded() { record("onNativeRewardedAdLoaded"); }
        @Implementation protected static void onRewardedAdViewed() { record("onRewardedAdViewed"); }
        @Implementation protected static void onRewardedAdClicked() { record("onRewardedAdClicked"); }
        @Implementation protected static void onRewardedAdCanceled() { record("onRewardedAdCanceled"); }
    }
}
