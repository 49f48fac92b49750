/*
 * Static one-line wrappers around Android framework calls. They create WindowInsets builders,
 * either empty or copied from existing insets, and set the various inset types on them. They set
 * or clear a NotificationManager's notification delegate. They also configure a SurfaceControl
 * builder's name, buffer size, pixel format and opacity. No state is kept, and each method acts
 * only on the object passed to it.
 */
package unnamed;

import android.app.NotificationManager;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.view.SurfaceControl;
import android.view.WindowInsets;

public abstract class NotificationAndInsetsBuilders {
    public static WindowInsets.Builder newInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static void applyStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void applySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void applySystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void applyTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    /**
     * The copy starts with every inset of the given WindowInsets, so only the types set afterwards
     * differ from the source.
     */
    public static WindowInsets.Builder newInsetsBuilderFrom(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    public static void applyMandatoryGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void clearNotificationDelegate(NotificationManager manager) {
        manager.setNotificationDelegate(null);
    }

    /**
     * Lets the Google Play services package post notifications on this app's behalf;
     * clearNotificationDelegate removes that by passing null.
     */
    public static void setGmsNotificationDelegate(NotificationManager manager) {
        manager.setNotificationDelegate("com.google.android.gms");
    }

    public static void setOverlaySurfaceName(SurfaceControl.Builder builder) {
        builder.setName("Flutter Overlay Surface");
    }

    /**
     * Width and height are in pixels and are passed through unchanged.
     */
    public static void setSurfaceBufferSize(SurfaceControl.Builder builder, int width, int height) {
        builder.setBufferSize(width, height);
    }

    /**
     * RGBA_8888 carries an alpha channel, which together with setSurfaceNotOpaque lets content
     * under the overlay show through transparent pixels.
     */
    public static void setSurfaceFormat(SurfaceControl.Builder builder) {
        builder.setFormat(PixelFormat.RGBA_8888);
    }

    public static void setSurfaceNotOpaque(SurfaceControl.Builder builder) {
        builder.setOpaque(false);
    }
}
