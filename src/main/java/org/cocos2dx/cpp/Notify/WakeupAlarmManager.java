/*
 * Schedules one-shot wake-up alarms that fire AlarmReceiver to post a reminder notification. init
 * must run first: it stores the Activity in static state and, on Android 13+, asks for the
 * notification permission. Until init runs, sendAlarmRemind and stopRemind return without acting.
 * sendAlarmRemind targets whichever of hour 12 or 20 comes next. Both scheduling methods cancel
 * and then set an alarm on the same broadcast PendingIntent, so only one reminder is pending at a
 * time.
 */
package org.cocos2dx.cpp.Notify;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.Calendar;

import org.cocos2dx.cpp.Tools.FunctionLibrary;

public class WakeupAlarmManager {

    /**
     * Set once by init and never cleared, so later init calls are ignored even when they pass a
     * different Activity.
     */
    private static boolean mIsInited = false;

    /**
     * Its application context is used for the permission checks and for scheduling in
     * sendAlarmRemind.
     */
    private static Activity mActivity;

    /**
     * The runtime notification permission exists only from API 33 (TIRAMISU); on older versions
     * this returns true without checking.
     */
    protected static boolean checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context,permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;

    }

    public static void init(Activity activity) {

        if(mIsInited) {
            return;
        }

        mIsInited = true;

        mActivity = activity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!checkPermission(mActivity.getApplicationContext(),
                    Manifest.permission.POST_NOTIFICATIONS)) {
                String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
                // Request code 1. Nothing here waits on the dialog's answer, because
                // sendAlarmRemind checks the permission again each time it runs.
                ActivityCompat.requestPermissions(mActivity, permissions, 1);
            }
        }
    }

    public static void sendAlarmRemind()
    {
        if(!mIsInited) {
            return;
        }

        if (checkPermission(mActivity.getApplicationContext(),
                Manifest.permission.POST_NOTIFICATIONS)) {
            // Hours on the 24-hour clock; sendRemindByHours picks the first one after the current
            // hour.
            int[] hours = {12, 20};
            sendRemindByHours(mActivity, hours);
            FunctionLibrary.PrintLogI("Alarm Send Success!");
        }else {
            FunctionLibrary.PrintLogI("Lack Notification Permission.");
        }
    }

    /**
     * 设置定时提醒
     */
    public static void sendRemind(Context context, int second) {
        //先停止之前的提醒
        stopRemind(context);
        // The fire time is now plus the given seconds; for example, second = 3600 schedules the
        // alarm one hour ahead.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, second);
        PendingIntent pendingIntent;
        try {
            int immutable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                immutable = PendingIntent.FLAG_IMMUTABLE;
            } else {
                immutable = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            // Request code 0 plus an explicit AlarmReceiver intent make this PendingIntent equal
            // to the one stopRemind cancels, so both refer to the same alarm.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), immutable);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device; set() with an equal
            // PendingIntent replaces any alarm already pending for it.
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        } catch (Exception e) {
            FunctionLibrary.PrintLogE("Error in sendRemind : " +  e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 设置定时提醒
     */
    public static void sendRemindByHours(Context context, int[] hours) {
        if(hours == null || hours.length == 0) {
            return;
        }
        //先停止之前的提醒
        stopRemind(context);

        // Sorts the caller's array in place, so the loop below finds the smallest hour after the
        // current one.
        Arrays.sort(hours);

        //当前系统时间
        Calendar cal = Calendar.getInstance();
        int current = cal.get(Calendar.HOUR_OF_DAY);
        int aimHour = -1;
        for (int hour : hours) {
            // The test is strictly greater. At 12:30 with hours {12, 20} the target is 20 today,
            // because hour 12 is the current hour.
            if(hour > current) {
                aimHour = hour;
                break;
            }
        }

        // No later hour is left today, so the alarm wraps to the earliest hour tomorrow; for
        // example, at 21:00 it is set for 12:00 the next day.
        if(aimHour < 0) {
            aimHour = hours[0];
            cal.add(Calendar.DAY_OF_YEAR,1);
        }

        // These fields are set after any day shift, so the target keeps the chosen date and has
        // its minutes and seconds zeroed.
        cal.set(Calendar.HOUR_OF_DAY, aimHour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        PendingIntent pendingIntent;
        try {
            int immutable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                immutable = PendingIntent.FLAG_IMMUTABLE;
            } else {
                immutable = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), immutable);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        } catch (Exception e) {
            FunctionLibrary.PrintLogE("Error in sendRemind : " +  e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 停止所有提醒
     */
    public static void stopRemind(Context context) {
        // Does nothing before init, so calls made from the scheduling methods before then skip
        // cancelling; their later set() still replaces an equal pending alarm.
        if(!mIsInited) {
            return;
        }

        PendingIntent sender;
        try {
            int immutable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                immutable = PendingIntent.FLAG_IMMUTABLE;
            } else {
                immutable = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            sender = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), immutable);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
