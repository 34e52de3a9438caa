/*
 * Robolectric tests of the ad flow as the native side drives it. Each test resets static state,
 * builds AppActivity so that onCreate wires AdsJniHelper to AdmobAds, and reports 512 MB of free
 * memory. It then calls AdsJniHelper's static methods, advances the main looper's clock and
 * compares, in order, the native callbacks recorded in NativeAnswers.calls. To act for the ad
 * network, the tests reach into AdmobAds' private fields by reflection. They fire an ad's
 * callbacks by hand or move its show time back.
 */
package game.piano.music.tiles.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Tools.FirebaseHandler;
import org.cocos2dx.cpp.ads.AdmobAds;
import org.cocos2dx.cpp.ads.AdsJniHelper;
import org.cocos2dx.cpp.billing.BillingClientLifecycle;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/**
 * Banner, interstitial, rewarded and app-open ads: the native side's AdsJniHelper calls after
 * AppActivity's setup.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Kept so that resume() can drive pause and resume, which is where the app-open ad is shown.
     */
    private ActivityController<AppActivity> app;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, because AppActivity.onCreate initializes these
        // classes again. The billing class is reset too, because its purchasing flag decides
        // whether a resume shows the app-open ad.
        Statics.reset(AdsJniHelper.class, BillingClientLifecycle.class, FirebaseHandler.class);
        NativeAnswers.calls.clear();
        app = Robolectric.buildActivity(AppActivity.class).setup();
        // 512 MB is well above the low-memory cutoff, which initSdkAnswersZeroOnALowMemoryDevice
        // places between 100 and 101 MB.
        availMemoryMb(512);
    }

    private void availMemoryMb(long mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Converts megabytes to bytes, so 512 << 20 = 536,870,912.
        info.availMem = mb << 20;
        shadowOf((ActivityManager) app.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private static void idle(int seconds) {
        // Runs every task due within the given time. Loads are spaced 5 seconds apart, so idle(5)
        // completes one load, and idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Clears the list after comparing, so the next check sees only the callbacks that come after
     * this one.
     */
    private static void answers(String... expected) {
        assertEquals(Arrays.asList(expected), NativeAnswers.calls);
        NativeAnswers.calls.clear();
    }

    /** The field of AdmobAds behind AdsJniHelper, where a test acting for the network finds the ad. */
    private static Field admob(String name) throws Exception {
        // These tests rely on private field names; renaming a field in AdmobAds makes this throw
        // NoSuchFieldException.
        Field field = AdmobAds.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static AdmobAds ads() throws Exception {
        // mAds is static, so the value is read with a null receiver.
        Field ads = AdsJniHelper.class.getDeclaredField("mAds");
        ads.setAccessible(true);
        return (AdmobAds) ads.get(null);
    }

    @SuppressWarnings("unchecked")
    private static <T> T ad(String name) throws Exception {
        return (T) admob(name).get(ads());
    }

    private static void firstOpenedDaysAgo(int days) {
        // Stores a millisecond timestamp as text. The extra 1000 ms makes it strictly older than
        // the given number of days, so days = 1 gives now − 86,401,000. The L suffix keeps the
        // product in long arithmetic.
        Cocos2dxHelper.setStringForKey("frist_open_time", String.valueOf(System.currentTimeMillis() - days * 86_400_000L - 1000));
    }

    private void resume() {
        // Only the resume matters here, but Robolectric's controller has to pass through pause to
        // reach it again.
        app.pause().resume();
    }

    @Test
    public void bannerLoadsAtTheBottomOfTheFrameAndShowsOnRequest() {
        AdsJniHelper.initSDK();
        AdsJniHelper.loadBannerAds();
        idle(5);
        // The banner reports onBannerAdsShowed when it loads, yet it stays GONE until
        // showBannerAds(true).
        answers("onInitSDK(1)", "onBannerAdsShowed()");
        assertTrue(AdsJniHelper.isBannerAdsLoaded());
        FrameLayout frame = (FrameLayout) ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
        AdView banner = (AdView) frame.getChildAt(0);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.GONE, banner.getVisibility());
        AdsJniHelper.showBannerAds(true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        AdsJniHelper.showBannerAds(false);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialLoadsShowsCountsClicksAndCloses() throws Exception {
        AdsJniHelper.initSDK();
        AdsJniHelper.loadInterstitialAds();
        idle(5);
        answers("onInitSDK(1)", "onInterstitialAdsLoaded()");
        assertTrue(AdsJniHelper.isInterstitialAdsLoaded());
        AdsJniHelper.showInterstitialAds();
        ((InterstitialAd) ad("mInterstitialAd")).getFullScreenContentCallback().onAdClicked();
        idle(0);
        answers("onInterstitialAdsClicked()", "onInterstitialAdsClosed()");
        assertEquals(1, Cocos2dxHelper.getIntegerForKey("ad_fullscreen_count", 0));
        // A shown interstitial is used up until another load.
        assertFalse(AdsJniHelper.isInterstitialAdsLoaded());
    }

    @Test
    public void rewardedAdLoadsClicksAndClosesWithTheReward() throws Exception {
        AdsJniHelper.initSDK();
        AdsJniHelper.loadRewardAds();
        idle(5);
        answers("onInitSDK(1)", "onRewardAdsLoaded()");
        assertTrue(AdsJniHelper.isRewardAdsLoaded());
        AdsJniHelper.showRewardAds(false);
        ((RewardedAd) ad("mRewardedAd")).getFullScreenContentCallback().onAdClicked();
        idle(0);
        // A rewarded ad that plays through reports onRewardAdsClosed(0). The next test shows that
        // closing with nothing loaded, or before the reward, reports 1 instead.
        answers("onRewardAdsClicked()", "onRewardAdsClosed(0)");
        assertFalse(AdsJniHelper.isRewardAdsLoaded());
    }

    @Test
    public void appOpenAdLoadsAfterTheFirstDayAndShowsOnResume() throws Exception {
        // Without a first open at least a day old, no app-open ad loads at all, as the last test
        // shows.
        firstOpenedDaysAgo(1);
        AdsJniHelper.initSDK();
        AdsJniHelper.loadAppOpenAds();
        idle(5);
        AppOpenAd open = ad("mAppOpenAd");
        resume();
        // The resume has shown the ad, so its content callback is now set.
        assertNotNull(open.getFullScreenContentCallback());
        idle(0);
        // Once shown, the ad is released. Five seconds later a new ad, a different object, takes
        // its place.
        assertNull(ad("mAppOpenAd"));
        idle(5);
        assertNotSame(open, ad("mAppOpenAd"));
        assertNotNull(ad("mAppOpenAd"));
    }

    @Test
    public void initSdkAnswersZeroOnALowMemoryDevice() {
        // At 100 MB init answers 0; at 101 MB it answers 1, which places the cutoff between the
        // two.
        availMemoryMb(100);
        AdsJniHelper.initSDK();
        idle(0);
        availMemoryMb(101);
        AdsJniHelper.initSDK();
        idle(0);
        answers("onInitSDK(0)", "onInitSDK(1)");
    }

    @Test
    public void queuedLoadsStartOneAtATimeFiveSecondsApartCyclingThroughAllowedTypes() {
        AdsJniHelper.initSDK();
        AdsJniHelper.loadBannerAds();
        AdsJniHelper.loadInterstitialAds();
        AdsJniHelper.loadRewardAds();
        // Nothing loads during the first 4 seconds.
        idle(4);
        answers("onInitSDK(1)");
        idle(1);
        // The banner completes after 5 seconds, and each queued load after it completes 5 seconds
        // later, in the order they were requested.
        answers("onBannerAdsShowed()");
        idle(5);
        answers("onInterstitialAdsLoaded()");
        idle(5);
        answers("onRewardAdsLoaded()");
        AdsJniHelper.showInterstitialAds();
        idle(5);
        // Showing the interstitial closes it at once here. Its type is then queued again and
        // reloads 5 seconds later.
        answers("onInterstitialAdsClosed()", "onInterstitialAdsLoaded()");
    }

    @Test
    public void withNothingLoadedOrNoRewardFullScreenAdsCloseWithoutIt() throws Exception {
        AdsJniHelper.initSDK();
        idle(0);
        AdsJniHelper.showInterstitialAds();
        AdsJniHelper.showRewardAds(false);
        idle(0);
        // With nothing loaded, each show answers its close at once, and the rewarded ad closes
        // with 1.
        answers("onInitSDK(1)", "onInterstitialAdsClosed()", "onRewardAdsClosed(1)");
        AdsJniHelper.loadRewardAds();
        idle(5);
        AdsJniHelper.showRewardAds(false);
        // The network takes over the shown ad: the user closes it before the reward.
        RewardedAd rewarded = ad("mRewardedAd");
        FullScreenContentCallback callback = rewarded.getFullScreenContentCallback();
        // Detaches the callback so the ad's own flow cannot fire it. The test then plays the
        // network's part: shown, then dismissed before any reward.
        rewarded.setFullScreenContentCallback(null);
        callback.onAdShowedFullScreenContent();
        callback.onAdDismissedFullScreenContent();
        idle(0);
        answers("onRewardAdsLoaded()", "onRewardAdsClosed(1)");
    }

    @Test
    public void appOpenAdNeedsAnOlderFirstOpenAndSkipsResumesAfterAdsPurchasesAndWithinTwoMinutes() throws Exception {
        AdsJniHelper.initSDK();
        AdsJniHelper.loadInterstitialAds();
        AdsJniHelper.loadAppOpenAds();
        idle(10);
        // Ten seconds pass with the first open still recent, and no app-open ad arrives.
        assertNull(ad("mAppOpenAd"));
        firstOpenedDaysAgo(1);
        AdsJniHelper.loadAppOpenAds();
        idle(5);
        AppOpenAd open = ad("mAppOpenAd");
        AdsJniHelper.showInterstitialAds();
        idle(0);
        // This resume comes just after the interstitial was shown. The next one comes while a
        // purchase is flagged. Neither shows the app-open ad.
        resume();
        BillingClientLifecycle.getInstance().setPurchaing(true);
        resume();
        assertNull(open.getFullScreenContentCallback());
        resume();
        // The third resume shows the ad.
        assertNotNull(open.getFullScreenContentCallback());
        idle(10);
        AppOpenAd next = ad("mAppOpenAd");
        resume();
        resume();
        // Two more resumes within two minutes of the last show leave the newly loaded ad unshown.
        assertNull(next.getFullScreenContentCallback());
        Field shownAt = admob("_appOpenCDTime");
        // Moves the last show time back by 120,001 ms, just over two minutes, so the next resume
        // shows the ad.
        shownAt.setLong(ads(), shownAt.getLong(ads()) - 120_001);
        resume();
        assertNotNull(next.getFullScreenContentCallback());
    }
}
