/*
 * Robolectric tests of the native channel's push notification calls: posting, clearing, the
 * installation id and the opened-notification payload. Most tests grant POST_NOTIFICATIONS and
 * then read the posted notifications back through Robolectric's notification manager shadow, keyed
 * by tag and id.
 */
package click.platfrom.adsbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.BinaryMessenger;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
    /**
     * The intent extra that carries a notification's JSON payload into MainActivity.
     */
    private static final String PAYLOAD = "click.platfrom.adsbox.PUSH_PAYLOAD";

    @Test
    public void showPushNotificationPostsOnePerMessageId() throws Exception {
        AppHost app = granted(new Intent());
        Map<String, Object> first = message("m1", "Offer", "Open it");

        assertEquals(true, app.call(AppHost.NATIVE, "showPushNotification", first).value);
        // Each message is posted under the tag "fcm:" plus its messageId, with id 0.
        Notification posted = notifications(app).getNotification("fcm:m1", 0);
        NotificationChannel channel = app.activity.getSystemService(NotificationManager.class).getNotificationChannel(posted.getChannelId());
        assertEquals("Notifications", channel.getName());
        assertEquals("Messages sent to this app", channel.getDescription());
        assertEquals(R.drawable.ic_stat_notification, posted.getSmallIcon().getResId());
        assertEquals("Offer", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open it", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap payload is the whole message map as JSON, not only its notification part.
        assertEquals(new JSONObject(first).toString(), tap.getStringExtra(PAYLOAD));

        assertEquals(true, app.call(AppHost.NATIVE, "showPushNotification", message("m2", null, "Only a body")).value);
        // A missing title falls back to ArkAds.
        assertEquals("ArkAds", notifications(app).getNotification("fcm:m2", 0).extras.getString(Notification.EXTRA_TITLE));
        app.call(AppHost.NATIVE, "showPushNotification", message("m1", "Offer again", null));
        // Reposting m1 reuses its tag and id, so it replaces the first post and the count stays at
        // 2.
        assertEquals(2, notifications(app).size());
        assertEquals("Offer again", notifications(app).getNotification("fcm:m1", 0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void showPushNotificationPostsNothingWhenItCannot() {
        AppHost app = granted(new Intent());
        // A title that is only spaces and an empty body leave nothing to show, so the call returns
        // false.
        assertEquals(false, app.call(AppHost.NATIVE, "showPushNotification", message("m1", " ", "")).value);
        // A message with no notification map posts nothing.
        assertEquals(false, app.call(AppHost.NATIVE, "showPushNotification", Map.of("messageId", "m1")).value);
        Map<String, Object> unkeyed = message("m1", "Offer", null);
        // A null key makes posting throw; the reply carries PUSH_NOTIFICATION_FAILED and the
        // exception's simple class name.
        unkeyed.put(null, "no key");
        BinaryMessenger.Reply failed = app.call(AppHost.NATIVE, "showPushNotification", unkeyed);
        assertEquals("PUSH_NOTIFICATION_FAILED", failed.errorCode);
        assertEquals("NullPointerException", failed.errorMessage);

        // With notifications switched off, the call returns false instead of posting.
        notifications(app).setNotificationsEnabled(false);
        assertEquals(false, app.call(AppHost.NATIVE, "showPushNotification", message("m1", "Offer", null)).value);
        notifications(app).setNotificationsEnabled(true);
        // Revoking POST_NOTIFICATIONS also makes the call return false.
        shadowOf(app.activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(false, app.call(AppHost.NATIVE, "showPushNotification", message("m1", "Offer", null)).value);
        // None of the attempts above posted anything.
        assertEquals(0, notifications(app).size());
    }

    @Test
    public void clearPushNotificationsCancelsAllAndDropsTheUnreadPayload() {
        // The launch intent carries payload m0, which this test never reads.
        AppHost app = granted(new Intent().putExtra(PAYLOAD, "{\"messageId\":\"m0\"}"));
        app.call(AppHost.NATIVE, "showPushNotification", message("m1", "Offer", null));

        app.call(AppHost.NATIVE, "clearPushNotifications", null);
        assertEquals(0, notifications(app).size());
        // Clearing also drops the unread launch payload, so nothing is left to hand over.
        assertNull(app.call(AppHost.NATIVE, "getInitialPushNotification", null).value);
    }

    @Test
    public void getPushInstallationIdKeepsOneId() {
        AppHost app = new AppHost(new Intent());
        String id = (String) app.call(AppHost.NATIVE, "getPushInstallationId", null).value;

        // The id is a lowercase UUID in its 8-4-4-4-12 form.
        assertTrue(id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // The id is stored under installation_id in the firebase_push preferences.
        assertEquals(id, app.activity.getSharedPreferences("firebase_push", 0).getString("installation_id", null));
        assertEquals(id, app.call(AppHost.NATIVE, "getPushInstallationId", null).value);
        // Recreating the activity keeps the same id, matching the stored one.
        MainActivity recreated = app.controller.recreate().get();
        assertEquals(id, recreated.engine.dartExecutor.binaryMessenger.send(AppHost.NATIVE, "getPushInstallationId", null).value);
    }

    @Test
    public void getInitialPushNotificationGivesEachOpenedPayloadOnce() {
        AppHost app = granted(new Intent().putExtra(PAYLOAD, "{\"messageId\":\"m0\"}"));
        assertEquals("{\"messageId\":\"m0\"}", app.call(AppHost.NATIVE, "getInitialPushNotification", null).value);
        // The payload is handed over once and then cleared.
        assertNull(app.call(AppHost.NATIVE, "getInitialPushNotification", null).value);

        Map<String, Object> opened = message("m1", "Offer", null);
        app.call(AppHost.NATIVE, "showPushNotification", opened);
        // A tap is replayed by delivering the notification's saved intent as a new intent.
        app.controller.newIntent(shadowOf(notifications(app).getNotification("fcm:m1", 0).contentIntent).getSavedIntent());
        // Dart is told through onPushNotificationOpened with null arguments, and then fetches the
        // payload itself.
        assertTrue(app.sentToDart().endsWith("onPushNotificationOpened null\n"));
        assertEquals(new JSONObject(opened).toString(), app.call(AppHost.NATIVE, "getInitialPushNotification", null).value);
        assertNull(app.call(AppHost.NATIVE, "getInitialPushNotification", null).value);
    }

    private static AppHost granted(Intent intent) {
        AppHost app = new AppHost(intent);
        // The permission is granted after launch, before any call that posts.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return app;
    }

    private static ShadowNotificationManager notifications(AppHost app) {
        return shadowOf(app.activity.getSystemService(NotificationManager.class));
    }

    private static Map<String, Object> message(String messageId, String title, String body) {
        // HashMaps are used because title and body may be null.
        Map<String, Object> notification = new HashMap<>();
        notification.put("title", title);
        notification.put("body", body);
        Map<String, Object> data = new HashMap<>();
        data.put("messageId", messageId);
        data.put("notification", notification);
        return data;
    }
}
