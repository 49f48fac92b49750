package unnamed;

import android.content.pm.PackageManager;

/**
 * API 33 helper: the flag object getPackageInfo takes from that level on.
 */
public final class PackageManagerFlags {
    public static PackageManager.PackageInfoFlags defaultFlags() {
        return PackageManager.PackageInfoFlags.of(0L);
    }
}
