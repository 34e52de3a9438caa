/*
 * Tests the rewarded-ad bridge with one or two ad units. It covers loading, showing, reloading
 * after a show, a failed show or a dismissal, and falling back to the second unit when the first
 * has nothing loaded. Each test resets the bridge's statics, sets up a fresh AppActivity and
 * clears the recorded native answers. The bridge's answers are then read from NativeAnswers, and
 * the ad each unit holds is read by reflection on private fields. The main looper is idled after
 * each step, since loads and callbacks finish there.
 */
package game.piano.music.tiles.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.reward.AdmobRewardedLibrary;
import org.cocos2dx.cpp.reward.RewardedAdsLibrary;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdsLibraryTest {
    /**
     * The answers are compared as the exact strings NativeAnswers.record builds. FIRST and SECOND
     * name the bridge's static fields that hold each unit.
     */
    private static final String LOADED = "onNativeRewardedAdLoaded()", VIEWED = "onRewardedAdViewed()",
            CANCELED = "onRewardedAdCanceled()", FIRST = "mFirstRewardAdLibrary", SECOND = "mSecondRewardAdLibrary";
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        Statics.reset(RewardedAdsLibrary.class);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        NativeAnswers.calls.clear();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The ad a unit holds, as the ad network sees it. */
    private static RewardedAd ad(String unit) throws Exception {
        Object library = field(RewardedAdsLibrary.class, unit).get(null);
        // The unit is a static field, hence get(null). Its current RewardedAd is compared by
        // identity to tell whether a new one has been loaded.
        return (RewardedAd) field(AdmobRewardedLibrary.class, "mRewardAdUnit").get(library);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsShowsWithTheRewardAndLoadsAgain() throws Exception {
        RewardedAdsLibrary.initRewardedAds(activity, "rewarded-1");
        RewardedAdsLibrary.requestAds();
        idle();
        assertEquals(List.of(LOADED), NativeAnswers.calls);
        assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());
        RewardedAd shown = ad(FIRST);
        RewardedAdsLibrary.showReardedAd();
        idle();
        // Showing answers Viewed and at once starts a new load, which answers Loaded again.
        assertEquals(List.of(LOADED, VIEWED, LOADED), NativeAnswers.calls);
        assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());
        assertNotSame(shown, ad(FIRST));
        // The network fails to show the next ad: it counts as canceled and the unit loads again.
        shown = ad(FIRST);
        // The test calls the full-screen callback that the library set on the ad, acting as the
        // network would.
        shown.getFullScreenContentCallback().onAdFailedToShowFullScreenContent(new AdError(0, "failed"));
        idle();
        assertEquals(List.of(LOADED, VIEWED, LOADED, CANCELED, LOADED), NativeAnswers.calls);
        assertNotSame(shown, ad(FIRST));
    }

    @Test
    public void secondUnitShowsOnlyWhenTheFirstHasNothingLoadedAndClicksAndADismissalWithoutRewardAreAnswered() throws Exception {
        RewardedAdsLibrary.initRewardedAds(activity, "rewarded-1");
        RewardedAdsLibrary.addSecondAdmobAds("rewarded-2");
        RewardedAdsLibrary.requestAds();
        idle();
        RewardedAd first = ad(FIRST), second = ad(SECOND);
        RewardedAdsLibrary.showReardedAd(); // both loaded: the first is shown
        idle();
        assertNotSame(first, ad(FIRST));
        // The second unit keeps the same ad, since only the first was shown.
        assertSame(second, ad(SECOND));
        NativeAnswers.calls.clear();
        // The network reports a click, then closes the first unit's ad before the reward; the unit loads again.
        ad(FIRST).getFullScreenContentCallback().onAdClicked();
        ad(FIRST).getFullScreenContentCallback().onAdDismissedFullScreenContent();
        RewardedAdsLibrary.showReardedAd(); // the first is loading: the second is shown
        idle();
        assertNotSame(second, ad(SECOND));
        // Clicked and Canceled come from the first unit's callbacks and the first Loaded from its
        // reload. Viewed and the last Loaded come from showing and then reloading the second unit.
        assertEquals(List.of("onRewardedAdClicked()", CANCELED, LOADED, VIEWED, LOADED), NativeAnswers.calls);
    }

    @Test
    public void requestsStartALoadOnlyAfterNoneOrAFailedOne() throws Exception {
        RewardedAdsLibrary.initRewardedAds(activity, ""); // an empty unit id fails to load
        RewardedAdsLibrary.addSecondAdmobAds("rewarded-2");
        RewardedAdsLibrary.requestAds();
        RewardedAdsLibrary.startLoadAds(); // both loading: ignored
        idle();
        // Only the second unit answers Loaded; the first unit's failed load answers nothing.
        assertEquals(List.of(LOADED), NativeAnswers.calls);
        RewardedAd second = ad(SECOND);
        RewardedAdsLibrary.requestAds(); // the failed first unit loads again, the loaded second ignores it
        // A pending main-looper task shows that the first unit's reload has started.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        idle();
        // Still only one Loaded: the reload with the empty id fails again, and the second unit
        // keeps the same ad instance.
        assertEquals(List.of(LOADED), NativeAnswers.calls);
        assertSame(second, ad(SECOND));
    }
}
