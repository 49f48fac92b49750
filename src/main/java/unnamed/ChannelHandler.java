/*
 * Routes each method call on a channel to one of the activity's two handlers. The kind given at
 * construction picks the handler, and the call and reply are passed through unchanged.
 */
package unnamed;

import click.platfrom.adsbox.MainActivity;

public final class ChannelHandler implements ChannelWrapper.Handler {
    public final MainActivity activity;
    public final int kind;

    public ChannelHandler(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    // 0: the security channel, otherwise: the native channel
    @Override
    public final void onMethodCall(ChannelCall call, ChannelReply reply) {
        switch (kind) {
            case 0:
                MainActivity.handleSecurityCall(activity, call, reply);
                return;
            default:
                MainActivity.handleNativeCall(activity, call, reply);
                return;
        }
    }
}
