package game.piano.music.tiles.challenge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): opens the launcher activity that the manifest names, as Android would,
 * lets the splash's 500 ms pass, follows the started intent and prints what it saw. Run it with
 * mvn -B test -Dtest=Launch (it is no test of its own, so mvn test leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /** Starts the launcher activity and follows the activities it starts; returns the last one. */
    public static Activity run(StringBuilder seen) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = start(main, seen);
        while (true) {
            // The splash switches on a timer thread after 500 ms, then through the main looper.
            Thread.sleep(700);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = null;
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (started.getComponent() == null) {
                    seen.append(activity.getClass().getName()).append(" asked for ").append(started.getAction()).append('\n');
                } else {
                    next = started;
                }
            }
            if (next == null) {
                return activity;
            }
            seen.append(activity.getClass().getName()).append(activity.isFinishing() ? " finished" : " stayed")
                    .append(" and started ").append(next.getComponent().getClassName()).append('\n');
            activity = start(next, seen);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent, StringBuilder seen) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        seen.append("opened ").append(type.getName()).append('\n');
        return controller.get();
    }

    @Test
    public void launch() throws Exception {
        StringBuilder seen = new StringBuilder();
        Activity last = run(seen);
        seen.append("top notch height saved: ").append(Cocos2dxHelper.getIntegerForKey("TopNotchHeight", -1)).append('\n');
        seen.append("running: ").append(last.getClass().getName()).append('\n');
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("LifecycleMonitor") || item.tag.equals("OverlayConfig")) continue;
            seen.append("log ").append(item.tag).append(": ").append(item.msg).append('\n');
        }
        System.out.println("=== Launch ===\n" + seen);
    }
}
