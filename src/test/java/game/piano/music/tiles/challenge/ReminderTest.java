/*
 * Tests the daily reminder: WakeupAlarmManager schedules a wake-up alarm at a fixed hour slot,
 * AlarmReceiver posts the notification when it fires, and AppActivity asks for the notification
 * permission. Each test first resets WakeupAlarmManager's statics, then pins the wall clock to a
 * known half hour by swapping the default time zone, so the expected slot can be computed. The
 * zone is put back after every test. Alarms and notifications are read back through Robolectric's
 * shadows of the system services.
 */
package game.piano.music.tiles.challenge;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Notify.AlarmReceiver;
import org.cocos2dx.cpp.Notify.WakeupAlarmManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Both values are milliseconds, so DAY is 86,400,000.
     */
    private static final long HOUR = 3_600_000L, DAY = 24 * HOUR;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, so restoreZone can undo the change clockAt makes.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Without this, WakeupAlarmManager's static state from an earlier test, such as whatever
        // init stored, would carry into this one, and the before-init test depends on that state
        // being empty.
        Statics.reset(WakeupAlarmManager.class);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // The permission is granted by default, so tests that need it denied revoke it themselves.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** A fixed-offset zone in which the wall clock now reads hour:30, so the next slot is known. */
    private static void clockAt(int hour) {
        // The offset makes local time read hour:30 right now. If UTC reads 03:10 and hour is 12,
        // the offset is 12:30 − 03:10 = 9 h 20 min. A negative difference is wrapped into 0..DAY
        // by floorMod: hour 1 at UTC 23:00 gives −21 h 30 min, which becomes +2 h 30 min.
        // SimpleTimeZone with no rules has no summer time.
        long offset = Math.floorMod(hour * HOUR + HOUR / 2 - System.currentTimeMillis(), DAY);
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    /** The one alarm left, checked to be at hour:00 daysAhead days from today. */
    private ScheduledAlarm assertOneAlarmAt(int daysAhead, int hour) {
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Built in the default zone that clockAt set, so hour is the local wall-clock hour.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, daysAhead);
        expected.set(Calendar.HOUR_OF_DAY, hour);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        long late = alarm.triggerAtTime - expected.getTimeInMillis(); // the code keeps now's milliseconds
        // Accepts a trigger time from the exact hour up to 999 ms after it. An early alarm or a
        // larger gap fails, with the difference as the message.
        assertTrue(String.valueOf(late), late >= 0 && late < 1000);
        return alarm;
    }

    @Test
    public void appActivityInitThenSendAlarmRemindPostsTheReminderWhenTheAlarmFires() {
        clockAt(12); // 12:00 has passed during 12:xx: the next slot is 20:00 today
        // Denied so that setting up the activity makes it request the permission, which the next
        // assertion reads back.
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals(POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Granted again before scheduling so the reminder can be scheduled and later posted.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);

        WakeupAlarmManager.sendAlarmRemind();
        ScheduledAlarm alarm = assertOneAlarmAt(0, 20);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing delivers the saved intent to AlarmReceiver, and idling the main looper lets that
        // work finish before the notification is read.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = notifications.getNotification(1001);
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel(app.getString(R.string.channel_id));
        assertEquals(channel.getId(), posted.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals(app.getString(R.string.channel_description), channel.getDescription());
        // The notification carries custom RemoteViews, so they are inflated into a throwaway
        // parent to read the text as a TextView.
        TextView text = posted.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_text);
        assertEquals(app.getString(R.string.channel_description), text.getText().toString());
        assertEquals(R.drawable.ic_notification, posted.getSmallIcon().getResId());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertTrue(shadowOf(posted.contentIntent).isActivityIntent());
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping opens AppActivity with this boolean extra set to true; a missing extra would
        // read as false.
        assertTrue(tap.getBooleanExtra(AlarmReceiver.NOTIFICATION_OPEN_APP_KEY, false));
    }

    @Test
    public void afterTheLastSlotTheReminderIsAtNoonTomorrow() {
        clockAt(20); // 20:00 itself counts as passed
        // The activity is only built, not set up, before being handed to init; the permission
        // comes from setUp's grant.
        WakeupAlarmManager.init(Robolectric.buildActivity(AppActivity.class).get());
        WakeupAlarmManager.sendAlarmRemind();
        assertOneAlarmAt(1, 12);
    }

    @Test
    public void sendRemindFiresAfterItsSecondsAndTheRootOneAfterItsDays() {
        clockAt(9); // a zone without summer time: two days are 48 h
        long now = ShadowSystem.currentTimeMillis(); // the program reads Robolectric's clock
        // 3600 seconds, so the alarm is one hour after now.
        WakeupAlarmManager.sendRemind(app, 3600);
        assertEquals(now + HOUR, alarms.peekNextScheduledAlarm().triggerAtTime);
        org.cocos2dx.cpp.WakeupAlarmManager.sendRemind(app, 2); // replaces it (same PendingIntent)
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The root-package sendRemind counts days, not seconds, so 2 gives now + 172,800,000 ms.
        assertEquals(now + 2 * DAY, alarms.peekNextScheduledAlarm().triggerAtTime);
        // The root-package stopRemind cancels without any prior init, unlike the other class's
        // stopRemind before init.
        org.cocos2dx.cpp.WakeupAlarmManager.stopRemind(app);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void nothingIsScheduledOrCancelledBeforeInitOrWithoutPermission() {
        // Before init, sendAlarmRemind schedules nothing, while sendRemind still schedules.
        WakeupAlarmManager.sendAlarmRemind();
        assertEquals(0, alarms.getScheduledAlarms().size());
        WakeupAlarmManager.sendRemind(app, 60);
        WakeupAlarmManager.stopRemind(app); // before init: the alarm stays
        assertEquals(1, alarms.getScheduledAlarms().size());
        long trigger = alarms.peekNextScheduledAlarm().triggerAtTime;

        // With the permission denied and notifications off, neither sendRemind(app, 1) nor
        // sendAlarmRemind after init changes the pending alarm, so its trigger time stays the
        // same.
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS);
        notifications.setNotificationsEnabled(false);
        org.cocos2dx.cpp.WakeupAlarmManager.sendRemind(app, 1);
        WakeupAlarmManager.init(Robolectric.buildActivity(AppActivity.class).get());
        WakeupAlarmManager.sendAlarmRemind();
        assertEquals(trigger, alarms.peekNextScheduledAlarm().triggerAtTime);

        // Once init has run, stopRemind cancels the alarm even without the permission.
        WakeupAlarmManager.stopRemind(app);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /** Screen width in px at which the description at 18 sp is exactly one and a half screens. */
    private int edgeWidth() {
        TextView probe = new TextView(app);
        probe.setTextSize(18);
        // Measured with a fresh TextView's paint at 18 sp. Dividing by 1.5 gives the width at
        // which the text spans exactly one and a half screens.
        return (int) (probe.getPaint().measureText(app.getString(R.string.channel_description)) / 1.5f);
    }

    private float postedTextSizeOnScreen(int widthDp) {
        // Under mdpi one dp is one pixel, so the dp width equals the pixel width that edgeWidth is
        // compared with.
        RuntimeEnvironment.setQualifiers("w" + widthDp + "dp-mdpi");
        // The receiver is called directly with an empty intent, so no alarm is needed to post the
        // notification.
        new AlarmReceiver().onReceive(app, new Intent());
        Notification posted = notifications.getNotification(1001);
        return ((TextView) posted.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_text)).getTextSize();
    }

    @Test
    public void descriptionWiderThanOneAndAHalfScreensIs14SpElse18Sp() {
        int edge = edgeWidth();
        // One pixel narrower than the edge makes the text wider than 1.5 screens, so it drops to
        // 14 sp. One pixel wider keeps it at 18 sp.
        assertEquals(14f, postedTextSizeOnScreen(edge - 1), 0f);
        assertEquals(18f, postedTextSizeOnScreen(edge + 1), 0f);
    }
}
