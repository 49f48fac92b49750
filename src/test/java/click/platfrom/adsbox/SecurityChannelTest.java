/*
 * Checks the security channel's app info, device fingerprint and security snapshot, plus the
 * native channel's launch link, against what Robolectric reports for the device. The fingerprint's
 * installId lives under install_id in the arkads_native preferences, so the tests read and
 * overwrite it there to see it kept or replaced. The snapshot test reads a plain device first. It
 * then changes signing info, build fingerprint, the adb setting and the debuggable flag through
 * Robolectric and reads again, so each value must come from the device at call time.
 */
package click.platfrom.adsbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SecurityChannelTest {
    @Test
    public void startAnswersOnBothChannels() {
        AppHost app = new AppHost(new Intent(Intent.ACTION_VIEW, Uri.parse("https://arkads.test/offer/7")));

        // Comparing toString fixes the key order as well as the values, so the map must iterate in
        // exactly this order.
        assertEquals("{appName=ArkAds, packageName=click.platfrom.adsbox, version=1.0.0, buildNumber=1}",
                app.call(AppHost.SECURITY, "getAppInfo", null).value.toString());
        assertEquals("https://arkads.test/offer/7", app.call(AppHost.NATIVE, "getInitialLink", null).value);
        // The launch link is handed out once; a second read gives null.
        assertNull(app.call(AppHost.NATIVE, "getInitialLink", null).value);
    }

    @Test
    public void deviceFingerprintKeepsOneInstallIdAndReplacesABlankOne() {
        AppHost app = new AppHost(new Intent());
        Map<?, ?> first = fingerprint(app);

        // Key order is part of the check here too.
        assertEquals("[installId, platform, packageName, appName, version, buildNumber, device, security]", first.keySet().toString());
        assertEquals("android", first.get("platform"));
        assertEquals("1", first.get("buildNumber"));
        Map<?, ?> device = (Map<?, ?>) first.get("device");
        assertTrue(device.get("supportedAbis") instanceof List);
        // This holds only when Robolectric runs the test at SDK 35.
        assertEquals(35, ((Map<?, ?>) device.get("version")).get("sdkInt"));
        // Ten entries, the same count as the snapshot keys checked in the next test.
        assertEquals(10, ((Map<?, ?>) first.get("security")).size());
        SharedPreferences prefs = app.activity.getSharedPreferences("arkads_native", 0);
        assertEquals(prefs.getString("install_id", null), first.get("installId"));
        assertEquals(first.get("installId"), fingerprint(app).get("installId"));

        // A whitespace-only id counts as blank. commit writes it synchronously so the next call
        // sees it, and the replacement must be written back to the same key.
        prefs.edit().putString("install_id", "  ").commit();
        Object replaced = fingerprint(app).get("installId");
        assertNotEquals("  ", replaced);
        assertEquals(replaced, prefs.getString("install_id", null));
    }

    @Test
    public void securitySnapshotFollowsTheDevice() {
        AppHost app = new AppHost(new Intent());
        assertEquals("{isRooted=false, isEmulator=false, isDebuggable=false, isSignatureValid=true, signatureProtectionEnabled=false, "
                        + "signatureSha256=null, installerPackage=null, adbEnabled=false, blockEmulator=false, isCompromised=false}",
                app.call(AppHost.SECURITY, "getSecuritySnapshot", null).value.toString());

        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signingInfo).setSignatures(new Signature[]{new Signature(new byte[]{1, 2, 3})});
        // Replacing the signing info in the package manager's own record for this package makes
        // the next lookup return the new signature.
        shadowOf(app.activity.getPackageManager()).getInternalMutablePackageInfo(app.activity.getPackageName()).signingInfo = signingInfo;
        ShadowBuild.setFingerprint("generic/sdk_phone/emu");
        Settings.Global.putInt(app.activity.getContentResolver(), "adb_enabled", 1);
        app.activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

        Map<?, ?> snapshot = (Map<?, ?>) app.call(AppHost.SECURITY, "getSecuritySnapshot", null).value;
        // The SHA-256 of the three-byte signature set above, printed as 32 colon-separated
        // uppercase hex pairs.
        assertEquals("03:90:58:C6:F2:C0:CB:49:2C:53:3B:0A:4D:14:EF:77:CC:0F:78:AB:CC:CE:D5:28:7D:84:A1:A2:01:1C:FB:81",
                snapshot.get("signatureSha256"));
        assertEquals(true, snapshot.get("isEmulator"));
        assertEquals(true, snapshot.get("adbEnabled"));
        assertEquals(true, snapshot.get("isDebuggable"));
        // Emulator, adb and debuggable all true still leave isCompromised false, so those three
        // alone do not set it.
        assertEquals(false, snapshot.get("isCompromised"));
    }

    @Test
    public void unknownAndNullMethodsAreNotImplementedOnBothChannels() {
        AppHost app = new AppHost(new Intent());

        // An unknown method name and a null one both answer notImplemented on either channel.
        assertTrue(app.call(AppHost.SECURITY, "getBatteryLevel", null).notImplemented);
        assertTrue(app.call(AppHost.SECURITY, null, null).notImplemented);
        assertTrue(app.call(AppHost.NATIVE, "getBatteryLevel", null).notImplemented);
        assertTrue(app.call(AppHost.NATIVE, null, null).notImplemented);
    }

    private static Map<?, ?> fingerprint(AppHost app) {
        return (Map<?, ?>) app.call(AppHost.SECURITY, "getDeviceFingerprint", null).value;
    }
}
