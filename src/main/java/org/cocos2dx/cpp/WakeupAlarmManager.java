/*
 * Schedules one wake-up alarm that broadcasts to AlarmReceiver a given number of days from now,
 * and can cancel it. Each call builds the same PendingIntent (request code 0, same Intent), so
 * scheduling and stopping target the same alarm. The public sendRemind checks notification
 * permission, clears any existing alarm, then sets the new one.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Calendar;

import org.cocos2dx.cpp.Notify.AlarmReceiver;
import org.cocos2dx.cpp.Tools.Tools;

public class WakeupAlarmManager {
    /**
     * Below API 33 this is always true. On API 33 and later it is true if notifications are
     * enabled, otherwise only if POST_NOTIFICATIONS is granted.
     */
    static boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Tools.getSystemService(context, NotificationManager.class).areNotificationsEnabled()
                    || context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    static void sendRemind(Context context, long triggerAtMillis) {
        try {
            AlarmManager alarm = Tools.getSystemService(context, AlarmManager.class);
            // On API 31 and later FLAG_IMMUTABLE replaces FLAG_UPDATE_CURRENT instead of being
            // combined with it.
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), flag);
            // Cancelling first drops any earlier alarm for this PendingIntent before the new time
            // is set.
            alarm.cancel(pending);
            // AlarmManager.set is inexact on API 19 and later, so delivery may be delayed past
            // triggerAtMillis.
            alarm.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
        } catch (Exception e) {
            // Any exception is printed and swallowed, so callers cannot tell that the alarm was
            // not set.
            e.printStackTrace();
        }
    }

    public static void stopRemind(Context context) {
        try {
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), flag);
            AlarmManager alarm = Tools.getSystemService(context, AlarmManager.class);
            alarm.cancel(pending);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendRemind(Context context, int day) {
        // Without permission nothing is scheduled, and an existing alarm is left in place.
        if (!checkPermission(context)) {
            return;
        }
        stopRemind(context);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Adding to DAY_OF_YEAR rolls over months and years: day 1 gives the same wall-clock time
        // tomorrow, and 0 gives the current moment.
        calendar.add(Calendar.DAY_OF_YEAR, day);
        sendRemind(context, calendar.getTimeInMillis());
    }
}
