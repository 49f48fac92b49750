/*
 * A Function1 that forwards a permission status string to the activity's push-permission notifier;
 * kind is kept but does not affect the result.
 */
package unnamed;

import click.platfrom.adsbox.MainActivity;

public final class PermissionRequestCallback implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public PermissionRequestCallback(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    // Passes the new push permission status toward Dart.
    @Override
    public final Object invoke(Object status) {
        // The argument must be a String, or the cast throws.
        return MainActivity.notifyPushPermissionChanged(activity, (String) status);
    }
}
