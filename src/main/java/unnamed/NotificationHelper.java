/*
 * Helpers that look up, create, configure and post to the single push notification channel. Every
 * method uses the same channel ID, so a channel created here is the one the builders target.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * API 26 helpers for the push channel; callers check the SDK level first.
 */
public final class NotificationHelper {
    public static final String PUSH_CHANNEL_ID = "push_notifications";

    public static NotificationChannel getPushChannel(NotificationManager manager) {
        // Returns null when the channel has not been created yet, which lets a caller create it
        // only once.
        return manager.getNotificationChannel(PUSH_CHANNEL_ID);
    }

    public static Notification.Builder newChannelBuilder(Context context) {
        // Notifications built here go to the push channel, so on API 26 and up that channel must
        // exist before posting.
        return new Notification.Builder(context, PUSH_CHANNEL_ID);
    }

    // Channel classes need no set-up on API 26+; this is the point where the handler enters them.
    public static void prepareChannelApi() {
    }

    // High importance, to match the notifications' high priority.
    public static NotificationChannel createPushChannel(String name) {
        return new NotificationChannel(PUSH_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
    }

    // Sound, lights and vibration, as the notifications' default flags ask.
    public static void configurePushChannel(NotificationChannel channel) {
        channel.enableLights(true);
        channel.enableVibration(true);
    }
}
