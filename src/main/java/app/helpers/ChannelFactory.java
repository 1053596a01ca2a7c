/*
 * Wraps the NotificationChannel constructor, which exists only on API 26 and above, so callers
 * must check the SDK level first.
 */
package app.helpers;

import android.app.NotificationChannel;

public abstract class ChannelFactory {
    public static NotificationChannel newChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
}
