/*
 * Robolectric tests of the app's start. One test follows the launcher through Launch.run and
 * checks the trace it records and the saved notch height. Helpers then check each of two other
 * splash activities: as task root it starts AppActivity 500 ms after setup and finishes; otherwise
 * it finishes at once and starts nothing.
 */
package game.piano.music.tiles.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherSavesTheNotchHeightAndOpensAppActivityAfterTheDelay() throws Exception {
        StringBuilder seen = new StringBuilder();
        Activity last = Launch.run(seen);
        // Passing the trace as the message shows the whole launch sequence if the check fails.
        assertTrue(seen.toString(), seen.toString().startsWith("opened org.cocos2dx.cpp.StartUpActivity\n"
                + "org.cocos2dx.cpp.StartUpActivity finished and started org.cocos2dx.cpp.AppActivity\n"));
        assertTrue(last instanceof AppActivity);
        // The launcher stores 0 under TopNotchHeight under Robolectric's default display. The -1
        // default shows that the key was actually written.
        assertEquals(0, Cocos2dxHelper.getIntegerForKey("TopNotchHeight", -1));
    }

    private void opensAppActivityAsTaskRoot(Class<? extends Activity> splash) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(splash).setup();
        Activity activity = controller.get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // At 450 ms nothing has started yet. Another 50 ms reaches 500 ms, and AppActivity starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private void finishesAtOnceWhenNotTaskRoot(Class<? extends Activity> splash) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(splash);
        // Set before setup, so that onCreate sees the activity is not the task root.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.setup();
        assertTrue(controller.get().isFinishing());
        // Waits well past the 500 ms delay to show that no start was queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void otherSplashesOpenAppActivityOnlyAsTaskRoot() {
        opensAppActivityAsTaskRoot(org.cocos2dx.cpp.Views.StartUpActivity.class);
        opensAppActivityAsTaskRoot(org.cocos2dx.cpp.view.StartUpActivity.class);
        finishesAtOnceWhenNotTaskRoot(org.cocos2dx.cpp.Views.StartUpActivity.class);
        finishesAtOnceWhenNotTaskRoot(org.cocos2dx.cpp.view.StartUpActivity.class);
    }
}
