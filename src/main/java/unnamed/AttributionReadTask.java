/*
 * Runnable that, when run, passes the attribution returned by ActivityHandler.c0 for the stored
 * handler to the stored read listener.
 */
package unnamed;

import com.adjust.sdk.ActivityHandler;
import com.adjust.sdk.OnAttributionReadListener;

public final class AttributionReadTask implements Runnable {
    public final int kind;
    public final ActivityHandler handler;
    public final OnAttributionReadListener listener;

    public AttributionReadTask(ActivityHandler handler, OnAttributionReadListener listener, int kind) {
        this.kind = kind;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Both branches make the same call, so every kind value leads to the same result.
        switch (kind) {
            case 0:
                listener.onAttributionRead(ActivityHandler.c0(handler));
                return;
            default:
                listener.onAttributionRead(ActivityHandler.c0(handler));
                return;
        }
    }
}
