/*
 * Each test builds one host. Its controller drives lifecycle events such as new intents and
 * recreation, and its messenger carries channel calls in both directions.
 */
package click.platfrom.adsbox;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.BinaryMessenger;

/**
 * Launches MainActivity under Robolectric, as the start does, and talks to it as the Dart side.
 */
final class AppHost {
    static final String SECURITY = "arkads/security";
    static final String NATIVE = "arkads/native";

    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    AppHost(Intent intent) {
        // setup runs the activity through create, start and resume, so the channels are ready
        // before any call.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    BinaryMessenger messenger() {
        return activity.engine.dartExecutor.binaryMessenger;
    }

    BinaryMessenger.Reply call(String channel, String method, Object arguments) {
        // The returned reply is filled in when the app answers, which may happen only after later
        // events such as a picker result.
        return messenger().send(channel, method, arguments);
    }

    // The methods the app sent toward Dart, in order, as "method arguments".
    String sentToDart() {
        StringBuilder sent = new StringBuilder();
        for (BinaryMessenger.Sent each : messenger().sentToDart) {
            sent.append(each.call.method).append(' ').append(each.call.arguments).append('\n');
        }
        return sent.toString();
    }
}
