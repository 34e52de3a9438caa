/*
 * Tests two debug screens. TestActivity registers the device as a test device with the ads SDK and
 * logs the ad inspector's answer. FBDemoActivity loads and shows ads from its buttons and reports
 * each step in its message text. tap clicks a button, lets the main looper run, and returns that
 * message text.
 */
package game.piano.music.tiles.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.cocos2dx.cpp.view.FBDemoActivity;
import org.cocos2dx.cpp.view.TestActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tap(Activity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
        return ((TextView) activity.findViewById(R.id.msg_txt)).getText().toString();
    }

    @Test
    public void testActivityRegistersTheDeviceAndLogsTheInspectorAnswer() {
        // a device has an ANDROID_ID; Robolectric's has none until one is given
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The ANDROID_ID must be set before the activity is set up, since setup is when the device
        // is registered.
        Robolectric.buildActivity(TestActivity.class).setup();
        idle();
        assertTrue(ShadowLog.getLogsForTag("MobileAds").stream().anyMatch(log -> log.msg.equals(
                "setRequestConfiguration testDeviceIds=[4032AF8D61035123906E58E067140CC5]")));
        // Only the prefix and "not available" are checked, so the rest of the inspector's message
        // may vary.
        assertTrue(ShadowLog.getLogsForTag("TestActivity").stream()
                .anyMatch(log -> log.msg.startsWith("MobileAds openAdInspector ") && log.msg.contains("not available")));
    }

    @Test
    public void fbDemoLoadsThenShowsEachAd() {
        FBDemoActivity activity = Robolectric.buildActivity(FBDemoActivity.class).setup().get();
        // Each tap returns the message shown after the click; an ad is loaded before it is shown.
        assertEquals("Interstitial loaded", tap(activity, R.id.btn_load_full));
        assertEquals("Interstitial shown", tap(activity, R.id.btn_show_full));
        assertEquals("Rewarded video loaded", tap(activity, R.id.btn_load_video));
        assertEquals("Rewarded video shown", tap(activity, R.id.btn_show_video));
    }

    @Test
    public void fbDemoShowWithNothingLoadedShowsNothing() {
        FBDemoActivity activity = Robolectric.buildActivity(FBDemoActivity.class).setup().get();
        // With nothing loaded, pressing show leaves the message text empty.
        assertEquals("", tap(activity, R.id.btn_show_full));
        assertEquals("", tap(activity, R.id.btn_show_video));
    }
}
