/*
 * Builds one of the activity's two push helpers on demand. SafeLazy calls invoke once and keeps
 * the result, so each SafeLazy makes its helper at most once.
 */
package unnamed;

import click.platfrom.adsbox.MainActivity;

public final class LazyInitializer {
    public final MainActivity activity;
    public final int kind;

    public LazyInitializer(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    // 0: the push notification handler, otherwise: the push permission handler
    public final Object invoke() {
        switch (kind) {
            case 0:
                return MainActivity.createPushNotifications(activity);
            default:
                return MainActivity.createPushPermission(activity);
        }
    }
}
