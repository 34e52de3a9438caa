/*
 * Robolectric tests of GoogleAchievementService's unlock and show calls.
 * PlayGames.setSignedInForTest decides whether sign-in succeeds. Each test resets the service's
 * static state and starts signed in. GameIdActivity supplies the google_game_id string, to test
 * the service when it is disabled. Results are read as onAchievementUnlockResult answers in
 * NativeAnswers.calls and as activities started on the shadowed activity.
 */
package game.piano.music.tiles.challenge;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Tools.GoogleAchievementService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleAchievementServiceTest {
    /** An activity whose google_game_id reads as gameId. */
    public static class GameIdActivity extends Activity {
        /**
         * Static because Robolectric builds the activity itself. It is set before each build.
         */
        static String gameId;

        @Override
        public Resources getResources() {
            Resources res = super.getResources();
            // Wraps the real resources and replaces only google_game_id; every other id reads as
            // usual.
            return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.google_game_id ? gameId : super.getString(id);
                }
            };
        }
    }

    @Before
    public void reset() throws Exception {
        Statics.reset(GoogleAchievementService.class);
        // Signed in by default; one test turns this off.
        PlayGames.setSignedInForTest(true);
        NativeAnswers.calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String answer(String id, boolean success) {
        return "onAchievementUnlockResult(" + id + ", " + success + ")";
    }

    @Test
    public void unlocksAndShowsAchievementsAfterInit() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        GoogleAchievementService.unlockAchievement("a1");
        idle();
        // After init, an unlock succeeds once the looper runs.
        assertEquals(asList(answer("a1", true)), NativeAnswers.calls);

        GoogleAchievementService.showAchievements();
        idle();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        // Showing achievements starts the activity for ACTION_SHOW_ACHIEVEMENTS.
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, shown.getAction());
    }

    @Test
    public void emptyIdGetsNoAnswerAndDisabledServiceFailsAtOnce() {
        // An empty id gets no answer at all. The id "before", sent before any init, fails at once.
        GoogleAchievementService.unlockAchievement("");
        GoogleAchievementService.unlockAchievement("before");
        for (String gameId : new String[] {"", "0"}) {
            GameIdActivity.gameId = gameId;
            // With google_game_id set to "" or "0", init leaves the service disabled, and the
            // unlock that follows fails at once.
            GoogleAchievementService.init(Robolectric.buildActivity(GameIdActivity.class).get());
            GoogleAchievementService.unlockAchievement("id" + gameId);
        }
        assertEquals(asList(answer("before", false), answer("id", false), answer("id0", false)),
                NativeAnswers.calls);
        idle();
        // Every answer came synchronously; running the looper adds none.
        assertEquals(3, NativeAnswers.calls.size());
    }

    @Test
    public void unlocksWaitForInteractiveSignInWhichFailsThemOrSendsEachOnce() {
        PlayGames.setSignedInForTest(false);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        GoogleAchievementService.unlockAchievement("a");
        GoogleAchievementService.unlockAchievement("b");
        GoogleAchievementService.showAchievements();
        idle();
        // While sign-in fails, the queued unlocks fail once the looper runs, and the achievements
        // screen request is dropped.
        assertEquals(asList(answer("a", false), answer("b", false)), NativeAnswers.calls);

        // The next sign-in sends each queued id once and does not open the dropped screen.
        PlayGames.setSignedInForTest(true);
        NativeAnswers.calls.clear();
        for (String id : new String[] {"c", "d", "c"}) {
            GoogleAchievementService.unlockAchievement(id);
        }
        // The unlocks wait for sign-in, so nothing answers before the looper runs.
        assertTrue(NativeAnswers.calls.isEmpty());
        idle();
        // The duplicate "c" is sent and answered only once.
        assertEquals(asList(answer("c", true), answer("d", true)), NativeAnswers.calls);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
