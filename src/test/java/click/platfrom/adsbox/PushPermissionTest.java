/*
 * Drives the push-notification permission flow of the activity that AppHost launches. It calls the
 * native channel the way Dart would, and uses Robolectric shadows to grant or deny
 * POST_NOTIFICATIONS and to deliver prompt results. Every test starts a fresh AppHost, whose
 * launch already raises one prompt, and answer takes prompts in the order they were raised. Each
 * call returns a BinaryMessenger.Reply whose answers counter shows whether a queued reply was
 * answered exactly once. sentToDart holds the status pushes made toward Dart.
 */
package click.platfrom.adsbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.BinaryMessenger;

@RunWith(RobolectricTestRunner.class)
public class PushPermissionTest {
    /**
     * Used both for the shadow's grant and deny and as the permission names in a prompt result, so
     * every test deals only with POST_NOTIFICATIONS.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.POST_NOTIFICATIONS};

    @Test
    public void getPushPermissionFollowsThePermission() {
        AppHost app = new AppHost(new Intent());
        // Nothing is granted and nothing is marked yet, so the launch state reads notDetermined.
        assertEquals("notDetermined", status(app));

        shadowOf(app.activity.getApplication()).grantPermissions(PERMISSIONS);
        assertEquals("granted", status(app));

        shadowOf(app.activity.getApplication()).denyPermissions(PERMISSIONS);
        // The request is marked along with the denial, so denied is expected for a refusal that
        // follows an asked-for permission.
        app.call(AppHost.NATIVE, "markPushPermissionRequested", null);
        assertEquals("denied", status(app));
    }

    @Test
    public void requestPushPermissionAnswersEveryQueuedReplyOnce() {
        AppHost app = new AppHost(new Intent());
        ShadowActivity.PermissionsRequest asked = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(40722, asked.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);

        // Both requests arrive while the launch prompt is still open, so they queue behind it
        // rather than each raising a prompt of its own.
        BinaryMessenger.Reply first = app.call(AppHost.NATIVE, "requestPushPermission", null);
        BinaryMessenger.Reply second = app.call(AppHost.NATIVE, "requestPushPermission", null);
        // A result under request code 1, not the 40722 of the running prompt, must leave both
        // queued replies unanswered and raise no new prompt.
        app.activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0});
        assertEquals(0, first.answers + second.answers);
        assertSame(asked, shadowOf(app.activity).getLastRequestedPermission());

        // The grant comes before the answer, so the status read on answering is granted; the
        // answer itself carries 0, PERMISSION_GRANTED.
        shadowOf(app.activity.getApplication()).grantPermissions(PERMISSIONS);
        answer(app, 0);
        assertEquals(1, first.answers);
        assertEquals(1, second.answers);
        assertEquals("granted", second.value);
        // endsWith is used because pushes made earlier, such as at launch, stay in the list ahead
        // of this one.
        assertTrue(app.sentToDart().endsWith("onPushPermissionChanged granted\n"));
        // Answering the prompt counts as having asked, and a request made after the grant is
        // answered at once without queueing.
        assertEquals(true, app.call(AppHost.NATIVE, "wasPushPermissionRequested", null).value);
        assertEquals("granted", app.call(AppHost.NATIVE, "requestPushPermission", null).value);
    }

    @Test
    public void resumeReportsTheStatusPromptsOnceAndAsksForAPausedRequest() {
        AppHost app = new AppHost(new Intent());
        ShadowActivity.PermissionsRequest prompt = shadowOf(app.activity).getLastRequestedPermission();
        // An empty answer, the shape of a dismissed prompt, must not count as having asked.
        answer(app);
        assertEquals(false, app.call(AppHost.NATIVE, "wasPushPermissionRequested", null).value);

        // A pause and resume with nothing pending reports the status again but must not prompt a
        // second time; three notDetermined pushes make up the whole list at this point.
        app.controller.pause().resume();
        assertEquals("onPushPermissionChanged notDetermined\n".repeat(3), app.sentToDart());
        assertSame(prompt, shadowOf(app.activity).getLastRequestedPermission());

        app.controller.pause();
        // Asked while paused, the request waits: no prompt appears until the resume, then a fresh
        // one does, and it is answered with -1, PERMISSION_DENIED.
        BinaryMessenger.Reply reply = app.call(AppHost.NATIVE, "requestPushPermission", null);
        assertSame(prompt, shadowOf(app.activity).getLastRequestedPermission());
        app.controller.resume();
        assertNotSame(prompt, shadowOf(app.activity).getLastRequestedPermission());
        answer(app, -1);
        assertEquals("denied", reply.value);
    }

    @Test
    public void markPushPermissionRequestedIsWhatWasPushPermissionRequestedReads() {
        AppHost app = new AppHost(new Intent());
        assertEquals(false, app.call(AppHost.NATIVE, "wasPushPermissionRequested", null).value);
        app.call(AppHost.NATIVE, "markPushPermissionRequested", null);
        assertEquals(true, app.call(AppHost.NATIVE, "wasPushPermissionRequested", null).value);
    }

    @Test
    public void openPushSettingsOpensTheAppsNotificationSettings() {
        AppHost app = new AppHost(new Intent());
        // Only the count of answers is checked: exactly one, with the value ignored.
        assertEquals(1, app.call(AppHost.NATIVE, "openPushSettings", null).answers);
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        // The settings intent names the app's notification page and carries this package in the
        // APP_PACKAGE extra.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started.getAction());
        assertEquals("click.platfrom.adsbox", started.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void onDestroyFailsEveryQueuedReplyOnce() {
        AppHost app = new AppHost(new Intent());
        BinaryMessenger.Reply first = app.call(AppHost.NATIVE, "requestPushPermission", null);
        BinaryMessenger.Reply second = app.call(AppHost.NATIVE, "requestPushPermission", null);

        // Destroying the activity with the launch prompt still open must fail each queued reply
        // with ACTIVITY_DESTROYED, one answer apiece.
        app.controller.pause().stop().destroy();
        assertEquals("ACTIVITY_DESTROYED", first.errorCode);
        assertEquals("ACTIVITY_DESTROYED", second.errorCode);
        assertEquals(2, first.answers + second.answers);
    }

    // Answers the running prompt as Android does, through the activity's result dispatch.
    private static void answer(AppHost app, int... results) {
        // Each call takes the oldest prompt the activity raised and not yet answered, so prompts
        // are answered in the order they were asked.
        Intent asked = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        // With no results the names go empty as well, the shape Android gives a dismissed prompt.
        // answer(app, 0) sends POST_NOTIFICATIONS with 0 (granted), and answer(app, -1) sends it
        // with -1 (denied).
        shadowOf(app.activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", results.length == 0 ? new String[0] : PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /**
     * Reads the current status through getPushPermission; in these tests it is notDetermined,
     * granted or denied.
     */
    private static Object status(AppHost app) {
        return app.call(AppHost.NATIVE, "getPushPermission", null).value;
    }
}
