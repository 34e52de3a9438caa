/*
 * Small replacement for the library helper that AlarmReceiver uses to make its notification
 * channel.
 */
package b4;

import android.app.NotificationChannel;

public class ChannelFactory {
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
