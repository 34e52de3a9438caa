/*
 * Handles the alarm broadcast that WakeupAlarmManager schedules and posts one high-priority
 * notification. On API 26+ it first makes sure the channel exists. It then builds a tap intent
 * that opens AppActivity with a flag extra. The channel description goes into a custom RemoteViews
 * body, in a smaller font when the text is long.
 */
package org.cocos2dx.cpp.Notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import game.piano.music.tiles.challenge.R;

import org.cocos2dx.cpp.AppActivity;

//本地通知功能
public class AlarmReceiver  extends BroadcastReceiver {

    // 从推送通知打开App的Key
    public static final String NOTIFICATION_OPEN_APP_KEY = "from_notify";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fixed id, so each alarm replaces the previous notification instead of adding another.
        int id = 1001;
        String channel_id = context.getString(R.string.channel_id);
        String channel_name = context.getString(R.string.channel_name);
        CharSequence channel_description = context.getText(R.string.channel_description);
        // 创建通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26 (O); creating one whose id already exists is
            // allowed, so this runs on every broadcast.
            NotificationChannel channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(String.valueOf(channel_description));
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        // 创建intent
        Intent appIntent = new Intent(context, AppActivity.class);
        appIntent.putExtra(NOTIFICATION_OPEN_APP_KEY, true);

        PendingIntent pendingIntent;

        int immutable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            immutable = PendingIntent.FLAG_IMMUTABLE;
        } else {
            immutable = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Tapping opens AppActivity with NOTIFICATION_OPEN_APP_KEY set to true, which lets the
        // activity tell it was started from this notification.
        pendingIntent = PendingIntent.getActivity(context,0, appIntent, immutable);

        RemoteViews notificationViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        // The channel description string also serves as the notification body text.
        notificationViews.setTextViewText(R.id.notification_text, channel_description);

        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();

        // This off-screen TextView at 18 sp exists only to measure how wide the description would
        // be on one line.
        TextView textView = new TextView(context);
        textView.setTextSize(18);
        textView.setWidth(metrics.widthPixels);
        Paint textViewPaint = textView.getPaint();
        float textWidth = textViewPaint.measureText(channel_description.toString());

        // Past 1.5 screen widths the body drops to 14 sp. Example: on a 1080 px-wide screen the
        // limit is 1620 px, so text measuring 2000 px gets 14 sp and text measuring 1500 px keeps
        // 18 sp.
        if (textWidth > metrics.widthPixels * 1.5f) {
            notificationViews.setTextViewTextSize(R.id.notification_text, TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            notificationViews.setTextViewTextSize(R.id.notification_text, TypedValue.COMPLEX_UNIT_SP, 18);
        }

        // setAutoCancel removes the notification once the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel_id)
                .setSmallIcon(R.drawable.ic_notification)
                .setCustomContentView(notificationViews)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(id, builder.build());
    }
}
