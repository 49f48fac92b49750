/*
 * Reports the notification permission status and lets method calls ask for it, answering every
 * waiting call with one status. Replies queue in pendingResults. request either answers them at
 * once or opens the system prompt, and completeRequest later drains the queue and tells the
 * handler.
 */
package unnamed;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import click.platfrom.adsbox.MainActivity;

import java.util.ArrayList;

public final class PushPermissionHandler {
    public final MainActivity activity;
    public final Function1 handler;
    public final SharedPreferences prefs;
    public final ArrayList<MethodResult> pendingResults = new ArrayList<>();
    public boolean resumed;
    public boolean checked;
    public boolean requesting;

    public PushPermissionHandler(MainActivity activity, Function1 handler) {
        this.activity = activity;
        this.handler = handler;
        this.prefs = activity.getSharedPreferences("firebase_push", Context.MODE_PRIVATE);
    }

    /**
     * "granted", "denied" or "notDetermined". Below API 33 there is no runtime permission, so the
     * answer follows whether notifications are on.
     */
    public final String status() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below API 33, a user who turned notifications off reads as denied, never as
            // notDetermined.
            return activity.getSystemService(NotificationManager.class).areNotificationsEnabled() ? "granted" : "denied";
        }
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return "granted";
        }
        // Without the grant, the status is denied only once permission_requested is stored as
        // true; before that it is notDetermined.
        return prefs.getBoolean("permission_requested", false) ? "denied" : "notDetermined";
    }

    /**
     * Queues the reply. Only one prompt runs at a time, and only while the activity is resumed; a
     * request made while paused is asked on the next resume.
     */
    public final void request(MethodResult result) {
        if (result != null) {
            pendingResults.add(result);
        }
        // With no runtime permission, or with the permission already granted, no prompt is needed,
        // and every queued reply, this one included, gets the status now.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || status().equals("granted")) {
            completeRequest();
            return;
        }
        // Otherwise the reply stays queued; while the activity is paused or a prompt is open,
        // nothing more happens here.
        if (resumed && !requesting) {
            requesting = true;
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 40722);
        }
    }

    // The list is snapshot and cleared first, so each queued reply is answered once.
    public final void completeRequest() {
        String status = status();
        ArrayList<MethodResult> results = new ArrayList<>(pendingResults);
        pendingResults.clear();
        for (MethodResult result : results) {
            result.success(status);
        }
        // The handler hears the same status only after all replies are answered.
        handler.invoke(status);
    }
}
