/*
 * Checks that ad revenue and analytics events reach Adjust, Firebase Analytics and the one-day
 * revenue thresholds, by reading messages logged under the tags "Adjust" and "FirebaseAnalytics".
 * Before each test the program's singletons and static bridges are reset, and the recorded native
 * answers and the log are cleared. start sets up AppActivity and clears the log again, so only the
 * test's own events are read. Some events are logged from other threads, so logs polls until the
 * expected number of messages has arrived.
 */
package game.piano.music.tiles.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GDPR.GDPRManager;
import org.cocos2dx.cpp.Tools.AdjustDelegate;
import org.cocos2dx.cpp.Tools.FirebaseHandler;
import org.cocos2dx.cpp.ads.AdsJniHelper;
import org.cocos2dx.cpp.ads.LogTaichi;
import org.cocos2dx.cpp.billing.BillingClientLifecycle;
import org.cocos2dx.cpp.billing.IAPServiceLibrary;
import org.cocos2dx.cpp.taichi.TaichiDelegate;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RevenueAndAnalyticsTest {
    /**
     * Matches decimals with five or more fraction digits, so a float sum such as 0.012000001 can
     * be rounded to "0.0120" before comparison.
     */
    private static final Pattern LONG_DECIMAL = Pattern.compile("\\d+\\.\\d{5,}");

    @Before
    public void reset() throws Exception {
        Statics.reset(FirebaseHandler.class, AdjustDelegate.class, AdsJniHelper.class, GDPRManager.class,
                TaichiDelegate.class, BillingClientLifecycle.class, IAPServiceLibrary.class);
        NativeAnswers.calls.clear();
        ShadowLog.clear();
    }

    /** The tag's messages starting with prefix (float sums rounded to 4 decimals); waits up to 5 s for n of them. */
    private static List<String> logs(String tag, String prefix, int n) throws InterruptedException {
        // Polls every 50 ms and gives up after 100 rounds, about 5 s, returning whatever it has,
        // so a missing event shows up as a failed comparison instead of a hang. With n of 0 it
        // returns on the first pass.
        for (int i = 0; ; i++, Thread.sleep(50)) {
            List<String> seen = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                // Only messages starting with prefix are kept; an empty prefix keeps them all.
                if (item.msg.startsWith(prefix)) seen.add(LONG_DECIMAL.matcher(item.msg)
                        .replaceAll(m -> String.format(Locale.ROOT, "%.4f", Double.parseDouble(m.group()))));
            }
            if (seen.size() >= n || i == 100) return seen;
        }
    }

    private static AppActivity start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs the work that setup posted to the main looper, so its logs are written before they
        // are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();
        return activity;
    }

    @Test
    public void paidEventOnLoadedBannerReachesAdjustFirebaseAndTaichi() throws Exception {
        AppActivity activity = start();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30; // a device with 1 GB free, so initSDK starts the ads SDK
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        AdsJniHelper.initSDK();
        shadowOf(Looper.getMainLooper()).idle();
        AdsJniHelper.loadBannerAds();
        // Five seconds of main-looper time let the banner load finish before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The banner is taken to be the last child of the content view's first child, which is
        // where the load adds it.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        AdView banner = (AdView) frame.getChildAt(frame.getChildCount() - 1);
        assertTrue(AdsJniHelper.isBannerAdsLoaded());
        // Cleared so that only the logs caused by the paid event are compared.
        ShadowLog.clear();

        // 62,500 micros of USD is 0.0625. That passes both the 0.05 one-day threshold and the
        // one-cent running total, so all three Firebase events fire.
        banner.getOnPaidEventListener().onPaidEvent(AdValue.create(1, "USD", 62500));
        assertEquals(List.of("trackAdRevenue source=admob_sdk revenue=0.0625 USD"), logs("Adjust", "track", 1));
        assertEquals(List.of("logEvent Ad_Impression_Revenue {Ad_Level=-1, CountryCode=US, adNetwork=AdMob, "
                        + "currency=USD, precisionType=1, value=0.0625}",
                "logEvent AdLTV_OneDay_Top50Percent {currency=USD, value=0.05}",
                "logEvent Total_Ads_Revenue_001 {currency=USD, value=0.0625}"), logs("FirebaseAnalytics", "", 3));
    }

    @Test
    public void taichiDelegateLogsImpressionRevenueAndTaichiEvents() throws Exception {
        TaichiDelegate.getInstance().initWithActivity(start());
        // The expected event here carries no Ad_Level or CountryCode, unlike the one from the
        // banner path.
        TaichiDelegate.getInstance().logAdImpressionRevenue(AdValue.create(2, "USD", 62500), "Unity");
        assertEquals(List.of("logEvent Ad_Impression_Revenue {adNetwork=Unity, currency=USD, precisionType=2, value=0.0625}",
                "logEvent AdLTV_OneDay_Top50Percent {currency=USD, value=0.05}",
                "logEvent Total_Ads_Revenue_001 {currency=USD, value=0.0625}"), logs("FirebaseAnalytics", "", 3));
    }

    @Test
    public void oneDayThresholdsFireOnceADayAndRunningTotalIsSentFromOneCent() throws Exception {
        TaichiDelegate.getInstance().initWithActivity(start());
        // Both reporters replay the same sequence, each starting from cleared preferences, so both
        // must produce the same events.
        List<BiConsumer<AdValue, String>> reporters = List.of(new LogTaichi()::logAdImpressionRevenue,
                TaichiDelegate.getInstance()::logAdImpressionRevenue);
        for (BiConsumer<AdValue, String> reporter : reporters) {
            RuntimeEnvironment.getApplication().getSharedPreferences(Cocos2dxHelper.PREFS_NAME, 0).edit().clear().commit();
            ShadowLog.clear();
            // The day's totals run 0.004, 0.008, 0.012, 0.016, 0.086 and 0.156, then 0.07 and 0.37
            // after the day change. Each threshold (0.05, 0.08, 0.12, 0.2, 0.35) is logged once
            // when a day's total first crosses it. The running total is sent once it reaches one
            // cent and then starts again: 0.012, then 0.004 + 0.07 = 0.074, then 0.07, 0.07 and
            // 0.3.
            for (long micros : new long[] {4000, 4000, 4000, 4000, 70000, 70000, -1, 70000, 300000}) {
                if (micros < 0) { // a new day: the day's total starts again
                    // Storing yesterday's day of the year makes the next report treat today as a
                    // new day.
                    Cocos2dxHelper.setIntegerForKey("TaichiLastYDay", Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1);
                } else {
                    reporter.accept(AdValue.create(1, "USD", micros), "AdMob");
                }
            }
            List<String> events = new ArrayList<>();
            // With n of 0 the log is read once, without waiting.
            for (String msg : logs("FirebaseAnalytics", "logEvent", 0)) {
                if (!msg.contains("Ad_Impression_Revenue")) {
                    // Reduces each event to "name value" and drops the AdLTV_OneDay_ prefix, so a
                    // threshold reads as "Top50Percent 0.05".
                    events.add(msg.replaceAll("logEvent (AdLTV_OneDay_)?(\\S+) \\{currency=USD, value=(.*)\\}", "$2 $3"));
                }
            }
            assertEquals(List.of("Total_Ads_Revenue_001 0.0120",
                    "Top50Percent 0.05", "Top40Percent 0.08", "Total_Ads_Revenue_001 0.0740",
                    "Top30Percent 0.12", "Total_Ads_Revenue_001 0.0700",
                    "Top50Percent 0.05", "Total_Ads_Revenue_001 0.0700",
                    "Top40Percent 0.08", "Top30Percent 0.12", "Top20Percent 0.2", "Top10Percent 0.35",
                    "Total_Ads_Revenue_001 0.3000"), events);
        }
    }

    @Test
    public void firebaseHandlerLogsEventsAndReadsTheShippedDefaults() throws Exception {
        start();
        FirebaseHandler firebase = FirebaseHandler.getInstance();
        firebase.doEventByName("level_start");
        firebase.doEventByParam("level_end", "12");
        Bundle bundle = new Bundle();
        bundle.putInt("score", 7);
        firebase.doEventByBundle("game_over", bundle);
        assertEquals(List.of("logEvent level_start {}", "logEvent level_end {param_value=12}",
                "logEvent game_over {score=7}"), logs("FirebaseAnalytics", "", 3));
        // After start, the getters answer the shipped defaults: AppopenAds is 1 in every type, and
        // the thresholds are the ones the one-day test expects.
        assertEquals(1, firebase.getRemoteConfig("AppopenAds"));
        assertEquals(1, firebase.getIntRemoteConfig("AppopenAds"));
        assertEquals(1L, firebase.getLongRemoveConfig("AppopenAds"));
        assertTrue(firebase.getBooleanRemoteConfig("AppopenAds"));
        assertEquals(0.35f, firebase.getFloatRemoteConfig("AdLTV_OneDay_Top10Percent"), 0f);
        double[] thresholds = new double[5];
        // Reads the keys Top50Percent down to Top10Percent as i goes from 0 to 4.
        for (int i = 0; i < 5; i++) thresholds[i] = firebase.getDoubleRemoteConfig("AdLTV_OneDay_Top" + (50 - 10 * i) + "Percent");
        assertEquals("[0.05, 0.08, 0.12, 0.2, 0.35]", Arrays.toString(thresholds));
    }

    @Test
    public void remoteConfigGettersAnswerFallbacksBeforeInit() {
        // Without start the getters run before any init and answer their fallbacks, which differ
        // from the shipped values: 1.0 instead of 0.35, and false instead of true.
        FirebaseHandler firebase = FirebaseHandler.getInstance();
        assertEquals(1, firebase.getRemoteConfig("AppopenAds"));
        assertEquals(1, firebase.getIntRemoteConfig("AppopenAds"));
        assertEquals(1L, firebase.getLongRemoveConfig("AppopenAds"));
        assertEquals(1.0, firebase.getDoubleRemoteConfig("AdLTV_OneDay_Top10Percent"), 0);
        assertEquals(1f, firebase.getFloatRemoteConfig("AdLTV_OneDay_Top10Percent"), 0);
        assertFalse(firebase.getBooleanRemoteConfig("AppopenAds"));
    }

    @Test
    public void adjustGetsLifecycleEventsAndRevenue() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Pausing adds the onPause that the log check expects after onCreate and onResume.
        controller.pause();
        AdjustDelegate adjust = AdjustDelegate.getInstance();
        adjust.logEventName("level_up");
        adjust.trackRevenueEvent("purchase", 1.99, "EUR");
        adjust.trackAdRevenueEvent(0.5, "USD");
        List<String> seen = logs("Adjust", "", 6);
        assertEquals(List.of("onCreate appToken=apptoken0001 environment=production", "onResume", "onPause",
                "trackEvent token=level_up"), seen.subList(0, 4));
        // Both revenues are tracked on threads of their own, in either order.
        assertEquals(Set.of("trackEvent token=purchase revenue=1.99 EUR", "trackAdRevenue source=admob_sdk revenue=0.5 USD"),
                new HashSet<>(seen.subList(4, 6)));
    }
}
