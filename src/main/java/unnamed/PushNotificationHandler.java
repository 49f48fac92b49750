/*
 * Turns a push message map into a posted system notification and reports whether one was shown.
 * showPushNotification reads the title and body from a nested notification map. It then checks the
 * permission, the app-wide switch and the push channel. Finally it builds a notification that
 * opens MainActivity with the whole message as JSON. ensureNotificationChannel runs before each
 * post so that the channel exists on API 26 and later.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import click.platfrom.adsbox.MainActivity;
import click.platfrom.adsbox.R;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class PushNotificationHandler {
    public final Context context;
    public final NotificationManager notificationManager;

    public PushNotificationHandler(MainActivity activity) {
        this.context = activity;
        this.notificationManager = activity.getSystemService(NotificationManager.class);
    }

    /**
     * Returns true only after notify is called; every early exit returns false.
     */
    public final boolean showPushNotification(Map data) {
        Object rawNotification = data.get("notification");
        // A missing key or a value that is not a map counts as no payload.
        Map notificationPayload = rawNotification instanceof Map ? (Map) rawNotification : null;
        if (notificationPayload != null) {
            Object rawTitle = notificationPayload.get("title");
            String title = rawTitle instanceof String ? (String) rawTitle : null;
            // A blank title is dropped, and the app name is shown in its place further down.
            if (title == null || StringUtils.isBlank(title)) {
                title = null;
            }
            Object rawBody = notificationPayload.get("body");
            String body = rawBody instanceof String ? (String) rawBody : null;
            if (body == null || StringUtils.isBlank(body)) {
                body = null;
            }
            // At least one of title or body must remain, or nothing is posted.
            if (title != null || body != null) {
                int apiLevel = Build.VERSION.SDK_INT;
                // On API 33+ the runtime permission is checked.
                if (apiLevel < Build.VERSION_CODES.TIRAMISU || this.context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                    // The app-wide notification switch is checked only after the permission
                    // passes.
                    if (this.notificationManager.areNotificationsEnabled()) {
                        // On API 26+ this makes sure the channel exists before it is looked up
                        // just below.
                        ensureNotificationChannel();
                        if (apiLevel >= Build.VERSION_CODES.O) {
                            NotificationChannel channel = NotificationHelper.getPushChannel(this.notificationManager);
                            // A channel the user has switched off suppresses the notification
                            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                                return false;
                            }
                        }
                        Object rawId = data.get("messageId");
                        String messageId = rawId instanceof String ? (String) rawId : null;
                        String messageIdValue;
                        // A missing or blank messageId gets a random UUID, so such messages never
                        // replace each other.
                        if (messageId == null || StringUtils.isBlank(messageId)) {
                            messageIdValue = UUID.randomUUID().toString();
                        } else {
                            messageIdValue = messageId;
                        }
                        // The tag together with id 0 identifies the notification, so a repeated
                        // messageId replaces the earlier notification instead of adding a second
                        // one.
                        String tag = "fcm:" + messageIdValue;
                        Intent intent = new Intent(this.context, MainActivity.class);
                        // PendingIntent matching ignores extras and the request code is always 0,
                        // so this per-message action keeps the intents distinct. Without it,
                        // FLAG_UPDATE_CURRENT would overwrite the payload of older notifications.
                        intent.setAction(this.context.getPackageName() + ".OPEN_PUSH." + messageIdValue);
                        // If MainActivity is already on top, it receives the intent instead of a
                        // new instance being started.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The whole message map is serialized, including keys other than the
                        // notification part.
                        intent.putExtra("click.platfrom.adsbox.PUSH_PAYLOAD", new JSONObject(data).toString());
                        // FLAG_IMMUTABLE is required from API 31; FLAG_UPDATE_CURRENT refreshes
                        // the extras when the same action recurs.
                        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        Notification.Builder builder = (apiLevel >= Build.VERSION_CODES.O
                                ? NotificationHelper.newChannelBuilder(this.context)
                                : new Notification.Builder(this.context)).setSmallIcon(R.drawable.ic_stat_notification);
                        // The body may be null when only a title arrived. Priority and defaults
                        // only take effect before API 26, where channels do not exist. Auto-cancel
                        // clears the notification on tap.
                        Notification notification = builder.setContentTitle(title != null ? title : this.context.getString(R.string.app_name)).setContentText(body).setStyle(new Notification.BigTextStyle().bigText(body)).setCategory(Notification.CATEGORY_MESSAGE).setPriority(Notification.PRIORITY_HIGH).setDefaults(Notification.DEFAULT_ALL).setVisibility(Notification.VISIBILITY_PRIVATE).setAutoCancel(true).setOnlyAlertOnce(true).setContentIntent(contentIntent).build();
                        this.notificationManager.notify(tag, 0, notification);
                        return true;
                    }
                    return false;
                }
                return false;
            }
        }
        return false;
    }

    public final void ensureNotificationChannel() {
        // Channels exist only from API 26, so older devices return without doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationHelper.prepareChannelApi();
        // The channel name and description come from string resources, so they follow the device
        // locale.
        NotificationChannel channel = NotificationHelper.createPushChannel(this.context.getString(R.string.push_channel_name));
        channel.setDescription(this.context.getString(R.string.push_channel_description));
        NotificationHelper.configurePushChannel(channel);
        this.notificationManager.createNotificationChannel(channel);
    }
}
