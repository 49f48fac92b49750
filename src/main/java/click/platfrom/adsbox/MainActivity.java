/*
 * Hosts a Flutter screen and serves two method channels: "arkads/security" returns app, device and
 * integrity data, and "arkads/native" handles file picking, external links, push permission, push
 * notifications, installation IDs and launch data. configureFlutterEngine must run first: it
 * captures the launch deep link and push payload into one-shot fields, registers the channel
 * handlers and keeps the native channel for calls back into Dart. Picked files are copied into a
 * cache directory and returned as file URIs from onActivityResult, with only one picker reply
 * pending at a time. Push permission state lives in a handler obtained through a delegate, whose
 * resumed, checked, requesting and pending-reply fields are driven by this activity's lifecycle
 * callbacks.
 */
package click.platfrom.adsbox;

import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.regex.Pattern;

import unnamed.ArrayUtils;
import unnamed.BlankList;
import unnamed.BlankMap;
import unnamed.ByteFormatter;
import unnamed.ChannelCall;
import unnamed.ChannelHandler;
import unnamed.ChannelReply;
import unnamed.ChannelWrapper;
import unnamed.CollectionUtils;
import unnamed.DelimitedRanges;
import unnamed.DelimiterMatcher;
import unnamed.Entry;
import unnamed.FlutterEngineConfig;
import unnamed.FlutterHostActivity;
import unnamed.IterableUtils;
import unnamed.LazyInitializer;
import unnamed.LazyValue;
import unnamed.ListFactory;
import unnamed.ListLiterals;
import unnamed.MainActivityCompanion;
import unnamed.MapUtils;
import unnamed.MatchRange;
import unnamed.MessengerHolder;
import unnamed.MethodResult;
import unnamed.PermissionRequestCallback;
import unnamed.PushNotificationHandler;
import unnamed.PushPermissionHandler;
import unnamed.RangeIterator;
import unnamed.RangeSequence;
import unnamed.SafeLazy;
import unnamed.StringUtils;
import unnamed.UnitValue;

public final class MainActivity extends FlutterHostActivity {

    /**
     * Request code passed to startActivityForResult by pickFiles; onActivityResult ignores results
     * carrying any other code.
     */
    @Deprecated
    public static final int FILE_PICKER_REQUEST_CODE = 40721;

    /**
     * Age in milliseconds (one day) after which cleanStaleUploadCache deletes a cached upload.
     */
    @Deprecated
    public static final long UPLOAD_CACHE_TTL_MS = 86400000L;

    private static final MainActivityCompanion Companion = new MainActivityCompanion();

    private final String channelName = "arkads/security";

    private final String nativeChannelName = "arkads/native";

    /**
     * Kept after configureFlutterEngine so native code can call into Dart; null before then, and
     * every outbound call checks for null and is silently skipped in that case.
     */
    private ChannelWrapper nativeChannel;

    /**
     * Data string of the launch intent, handed to Dart once by consumeInitialLink and then
     * cleared.
     */
    private String initialLink;

    /**
     * Push payload from a launch or new intent, waiting for Dart to read it once through
     * getInitialPushNotification; clearPushNotifications also drops it.
     */
    private String pendingPushPayload;

    private final LazyValue pushNotificationsDelegate;

    private final LazyValue pushPermissionDelegate;

    /**
     * Reply for the file picker that is currently open; non-null means a picker is in flight,
     * which makes pickFiles refuse a second request.
     */
    private MethodResult pendingFilePickerResult;

    public MainActivity() {
        // Both handlers are built on first use through the delegates rather than here, so the
        // activity is passed in without the handlers running anything during construction.
        pushNotificationsDelegate = new SafeLazy(new LazyInitializer(this, 0));
        pushPermissionDelegate = new SafeLazy(new LazyInitializer(this, 1));
    }

    // Handles calls on the security channel.
    public static void handleSecurityCall(MainActivity mainActivity, ChannelCall methodCall, ChannelReply result) {
        // Dispatches on the method name; an unknown or null name falls through to notImplemented
        // so Dart sees a missing-method result instead of a hang.
        String method = methodCall.method;
        if (method != null) {
            switch (method) {
                case "getDeviceFingerprint":
                    result.success(mainActivity.deviceFingerprint());
                    return;
                case "getAppInfo":
                    result.success(mainActivity.appInfo());
                    return;
                case "getSecuritySnapshot":
                    result.success(mainActivity.securitySnapshot());
                    return;
                default:
                    break;
            }
        }
        result.notImplemented();
    }

    public static PushNotificationHandler createPushNotifications(MainActivity activity) {
        return newPushNotifications(activity);
    }

    public static PushPermissionHandler createPushPermission(MainActivity activity) {
        return newPushPermission(activity);
    }

    // Handles calls on the native channel.
    public static void handleNativeCall(MainActivity mainActivity, ChannelCall methodCall, ChannelReply result) {
        // Each case either answers the reply directly or hands it to code that answers later, as
        // pickFiles and requestPushPermission do; unknown or null names end in notImplemented.
        String method = methodCall.method;
        if (method != null) {
            switch (method) {
                case "pickFiles":
                    mainActivity.pickFiles(methodCall.argument("acceptTypes"), methodCall.argument("allowMultiple"), result);
                    return;
                case "openExternal":
                    result.success(mainActivity.openExternal(methodCall.argument("url")));
                    return;
                case "getPushPermission":
                    result.success(mainActivity.getPushPermission().status());
                    return;
                case "requestPushPermission":
                    mainActivity.getPushPermission().request(result);
                    return;
                case "wasPushPermissionRequested":
                    // Reads the same "permission_requested" flag that onPostResume and
                    // onRequestPermissionsResult use to decide about the automatic prompt.
                    result.success(mainActivity.getSharedPreferences("firebase_push", MODE_PRIVATE).getBoolean("permission_requested", false));
                    return;
                case "markPushPermissionRequested":
                    mainActivity.getSharedPreferences("firebase_push", MODE_PRIVATE).edit().putBoolean("permission_requested", true).apply();
                    result.success(null);
                    return;
                case "openPushSettings": {
                    Intent settings;
                    // On Android 8 and later the app's notification settings page can be opened
                    // directly; older versions fall back to the app details page identified by a
                    // package URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        settings = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", mainActivity.getPackageName());
                    } else {
                        settings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + mainActivity.getPackageName()));
                    }
                    mainActivity.startActivity(settings);
                    result.success(null);
                    return;
                }
                case "showPushNotification":
                    try {
                        PushNotificationHandler pushNotifications = mainActivity.getPushNotifications();
                        Object arguments = methodCall.arguments;
                        // Arguments that are not a map are replaced by an empty map, so the
                        // handler always receives a map.
                        Map map = arguments instanceof Map ? (Map) arguments : null;
                        result.success(pushNotifications.showPushNotification(map == null ? BlankMap.INSTANCE : map));
                        return;
                    } catch (Exception e) {
                        // Any failure is reported with the exception's simple class name only,
                        // never its message.
                        result.error("PUSH_NOTIFICATION_FAILED", e.getClass().getSimpleName(), null);
                        return;
                    }
                case "clearPushNotifications":
                    // Clearing shown notifications also drops any unread payload, so
                    // getInitialPushNotification returns null afterwards.
                    mainActivity.getPushNotifications().notificationManager.cancelAll();
                    mainActivity.pendingPushPayload = null;
                    result.success(null);
                    return;
                case "getPushInstallationId": {
                    SharedPreferences prefs = mainActivity.getSharedPreferences("firebase_push", MODE_PRIVATE);
                    String storedId = prefs.getString("installation_id", null);
                    // Reuses a stored ID; otherwise a random UUID is generated and must be saved
                    // before it is returned.
                    String installationId = storedId == null ? UUID.randomUUID().toString() : storedId;
                    // commit is synchronous so a failed write is detected; in that case the new ID
                    // is not returned, and the next call generates a different one.
                    if (storedId == null && !prefs.edit().putString("installation_id", installationId).commit()) {
                        result.error("INSTALLATION_ID_STORAGE", "Unable to persist push installation ID", null);
                        return;
                    }
                    result.success(installationId);
                    return;
                }
                case "getInitialPushNotification": {
                    // Read-and-clear: the first call returns the payload and later calls return
                    // null until a new payload arrives.
                    String payload = mainActivity.pendingPushPayload;
                    mainActivity.pendingPushPayload = null;
                    result.success(payload);
                    return;
                }
                case "getInitialLink":
                    result.success(mainActivity.consumeInitialLink());
                    return;
                default:
                    break;
            }
        }
        result.notImplemented();
    }

    public static UnitValue notifyPushPermissionChanged(MainActivity activity, String status) {
        return forwardPushPermissionStatus(activity, status);
    }

    private static UnitValue forwardPushPermissionStatus(MainActivity activity, String status) {
        // Before configureFlutterEngine has run there is no channel, and the status change is
        // dropped rather than queued.
        ChannelWrapper methodChannel = activity.nativeChannel;
        if (methodChannel != null) {
            methodChannel.invokeMethod("onPushPermissionChanged", status, null);
        }
        return UnitValue.INSTANCE;
    }

    private static PushNotificationHandler newPushNotifications(MainActivity activity) {
        return new PushNotificationHandler(activity);
    }

    private static PushPermissionHandler newPushPermission(MainActivity activity) {
        return new PushPermissionHandler(activity, new PermissionRequestCallback(1, activity));
    }

    private final PushNotificationHandler getPushNotifications() {
        // The delegate supplies the handler object; the cast assumes that delegate was built to
        // produce a PushNotificationHandler.
        return (PushNotificationHandler) this.pushNotificationsDelegate.getValue();
    }

    private final PushPermissionHandler getPushPermission() {
        return (PushPermissionHandler) this.pushPermissionDelegate.getValue();
    }

    private final String consumeInitialLink() {
        // Returns the link once and clears it, so Dart never processes the same launch link twice.
        String link = this.initialLink;
        this.initialLink = null;
        return link;
    }

    private final String installId() {
        // Kept in the "arkads_native" preferences, separate from the push installation ID stored
        // in "firebase_push".
        SharedPreferences prefs = getSharedPreferences("arkads_native", MODE_PRIVATE);
        String existing = prefs.getString("install_id", null);
        // A blank stored value counts as missing and is overwritten with a fresh UUID.
        if (existing != null && !StringUtils.isBlank(existing)) {
            return existing;
        }
        String generated = UUID.randomUUID().toString();
        // apply writes asynchronously, so the generated ID is returned even if the write later
        // fails.
        prefs.edit().putString("install_id", generated).apply();
        return generated;
    }

    private final Map<String, Object> androidDeviceInfo() {
        // Reads static Build fields into nested maps; isPhysicalDevice is the inverse of the
        // isEmulator heuristic, and version details sit in a nested "version" map.
        return MapUtils.mapOf(new Entry[]{new Entry("board", Build.BOARD), new Entry("bootloader", Build.BOOTLOADER), new Entry("brand", Build.BRAND), new Entry("device", Build.DEVICE), new Entry("display", Build.DISPLAY), new Entry("fingerprint", Build.FINGERPRINT), new Entry("hardware", Build.HARDWARE), new Entry("host", Build.HOST), new Entry("id", Build.ID), new Entry("manufacturer", Build.MANUFACTURER), new Entry("model", Build.MODEL), new Entry("product", Build.PRODUCT), new Entry("supportedAbis", ArrayUtils.asList(Build.SUPPORTED_ABIS)), new Entry("tags", Build.TAGS), new Entry("type", Build.TYPE), new Entry("isPhysicalDevice", !isEmulator()), new Entry("version", MapUtils.mapOf(new Entry[]{new Entry("baseOS", Build.VERSION.BASE_OS), new Entry("codename", Build.VERSION.CODENAME), new Entry("incremental", Build.VERSION.INCREMENTAL), new Entry("release", Build.VERSION.RELEASE), new Entry("sdkInt", Build.VERSION.SDK_INT), new Entry("securityPatch", Build.VERSION.SECURITY_PATCH)}))});
    }

    private final Map<String, Object> appInfo() {
        PackageInfo packageInfo = currentPackageInfo();
        // buildNumber is a string so the long version code and the older int code present the same
        // way to Dart.
        return MapUtils.mapOf(new Entry[]{new Entry("appName", getPackageManager().getApplicationLabel(getApplicationInfo()).toString()), new Entry("packageName", getPackageName()), new Entry("version", packageInfo.versionName), new Entry("buildNumber", packageVersionCode(packageInfo))});
    }

    private final PackageInfo currentPackageInfo() {
        try {
            // Android 13 added a flags-object overload of getPackageInfo; older versions take an
            // int flag of 0.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? getPackageManager().getPackageInfo(getPackageName(), PackageManager.PackageInfoFlags.of(0L)) : getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Throwable undeclared) {
            // A lookup failure for the app's own package is rethrown unchecked rather than
            // returned as null, so appInfo and deviceFingerprint fail with it.
            throw rethrow(undeclared);
        }
    }

    private final String packageVersionCode(PackageInfo packageInfo) {
        // Android 9 and later expose the full long version code; earlier versions only have the
        // int field.
        return String.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
    }

    private final Map<String, Object> deviceFingerprint() {
        // appInfo is built once and its values copied, so the fingerprint and appInfo report the
        // same package data.
        Map<String, Object> appInfo = appInfo();
        // Combines the stored install ID, app data, device data and the full security snapshot;
        // building the snapshot runs the root checks, including launching a process, on each call.
        Entry[] entries = {new Entry("installId", installId()), new Entry("platform", "android"), new Entry("packageName", appInfo.get("packageName")), new Entry("appName", appInfo.get("appName")), new Entry("version", appInfo.get("version")), new Entry("buildNumber", appInfo.get("buildNumber")), new Entry("device", androidDeviceInfo()), new Entry("security", securitySnapshot())};
        return MapUtils.mapOf(entries);
    }

    private final Map<String, Object> securitySnapshot() {
        boolean rooted = isRooted();
        boolean emulator = isEmulator();
        boolean debuggable = isDebuggable();
        String signatureSha256 = signatureSha256();
        boolean protectionEnabled = !StringUtils.isBlank("");
        boolean signatureValid = !protectionEnabled || (signatureSha256 != null && signatureSha256.equalsIgnoreCase(""));
        String installerPackage = installerPackage();
        boolean adbEnabled = isAdbEnabled();
        boolean blockEmulator = false;
        // Only root detection and the signature result mark the device compromised; emulator,
        // debuggable and ADB results are reported but do not affect this flag.
        boolean compromised = rooted || !signatureValid;
        return MapUtils.mapOf(new Entry[]{new Entry("isRooted", rooted), new Entry("isEmulator", emulator), new Entry("isDebuggable", debuggable), new Entry("isSignatureValid", signatureValid), new Entry("signatureProtectionEnabled", protectionEnabled), new Entry("signatureSha256", signatureSha256), new Entry("installerPackage", installerPackage), new Entry("adbEnabled", adbEnabled), new Entry("blockEmulator", blockEmulator), new Entry("isCompromised", compromised)});
    }

    private final boolean isRooted() {
        String tags = Build.TAGS;
        // Test-keys in the build tags is checked first because it needs no file or process access.
        if (StringUtils.contains(tags == null ? "" : tags, "test-keys")) {
            return true;
        }
        List<String> indicators = ListLiterals.listOf(new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"});
        // Returns on the first su-related path that exists, skipping the slower process check.
        for (String indicator : indicators) {
            if (new File(indicator).exists()) {
                return true;
            }
        }
        try {
            // Last resort: runs which for su and treats any line of output as found; a failure to
            // start or read the process counts as not rooted.
            Process process = Runtime.getRuntime().exec(new String[]{"/system/bin/which", "su"});
            InputStream inputStream = process.getInputStream();
            boolean found = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8192).readLine() != null;
            process.destroy();
            return found;
        } catch (Throwable e) {
            return false;
        }
    }

    private final boolean isEmulator() {
        // All fields are lower-cased with Locale.US so the comparisons do not depend on the device
        // language.
        String fingerprint = Build.FINGERPRINT.toLowerCase(Locale.US);
        String model = Build.MODEL.toLowerCase(Locale.US);
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
        String brand = Build.BRAND.toLowerCase(Locale.US);
        String device = Build.DEVICE.toLowerCase(Locale.US);
        String product = Build.PRODUCT.toLowerCase(Locale.US);
        String hardware = Build.HARDWARE.toLowerCase(Locale.US);
        // Any single match marks an emulator; brand and device both starting with "generic" are
        // required together because either one alone is not used as a signal.
        return fingerprint.startsWith("generic") || StringUtils.contains(fingerprint, "vbox") || StringUtils.contains(fingerprint, "test-keys") || StringUtils.contains(model, "google_sdk") || StringUtils.contains(model, "emulator") || StringUtils.contains(model, "android sdk built for x86") || StringUtils.contains(manufacturer, "genymotion") || StringUtils.contains(hardware, "goldfish") || StringUtils.contains(hardware, "ranchu") || StringUtils.contains(product, "sdk_google") || StringUtils.contains(product, "google_sdk") || StringUtils.contains(product, "sdk") || StringUtils.contains(product, "vbox") || (brand.startsWith("generic") && device.startsWith("generic"));
    }

    private final String installerPackage() {
        try {
            // Android 11 added getInstallSourceInfo; older versions use getInstallerPackageName.
            // Any failure, such as the package not being found, yields null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return getPackageManager().getInstallSourceInfo(getPackageName()).getInstallingPackageName();
            }
            return getPackageManager().getInstallerPackageName(getPackageName());
        } catch (Throwable e) {
            return null;
        }
    }

    private final boolean isAdbEnabled() {
        try {
            // Reads the global adb_enabled setting with default 0, so only a stored value of
            // exactly 1 counts as enabled, and an unreadable setting counts as disabled.
            return Settings.Global.getInt(getContentResolver(), "adb_enabled", 0) == 1;
        } catch (Throwable e) {
            return false;
        }
    }

    private final boolean isDebuggable() {
        // True when the app is built debuggable or a debugger is attached right now, so a release
        // build reports true while a debugger is connected.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 || Debug.isDebuggerConnected();
    }

    private final String signatureSha256() {
        try {
            int sdkInt = Build.VERSION.SDK_INT;
            PackageInfo packageInfo;
            // Android 9 and later use GET_SIGNING_CERTIFICATES and SigningInfo; older versions use
            // the GET_SIGNATURES array.
            if (sdkInt >= Build.VERSION_CODES.P) {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            } else {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            }
            Signature[] signers;
            if (sdkInt >= Build.VERSION_CODES.P) {
                SigningInfo signingInfo = packageInfo.signingInfo;
                if (signingInfo == null) {
                    return null;
                }
                // With several signers the current APK signers are used; with one signer the
                // certificate history is used instead.
                if (signingInfo.hasMultipleSigners()) {
                    signers = signingInfo.getApkContentsSigners();
                } else {
                    signers = signingInfo.getSigningCertificateHistory();
                }
            } else {
                signers = packageInfo.signatures;
            }
            if (signers == null) {
                signers = new Signature[0];
            }
            // Only the first certificate is hashed; an empty or missing signer list gives null.
            Signature signature = signers.length == 0 ? null : signers[0];
            if (signature == null) {
                return null;
            }
            byte[] bytes = signature.toByteArray();
            if (bytes == null) {
                return null;
            }
            // The SHA-256 digest bytes are joined with colon separators through ArrayUtils and
            // ByteFormatter.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            return ArrayUtils.joinToString(digest, ":", new ByteFormatter(3), 30);
        } catch (Throwable e) {
            return null;
        }
    }

    // Formats one digest byte as two uppercase hex digits.
    public static CharSequence formatSignatureByte(byte b) {
        // %02X prints a byte as two uppercase hex digits; a negative byte such as -1 prints as FF,
        // not as a sign-extended value.
        return String.format("%02X", b);
    }

    private final boolean openExternal(String url) {
        // Null or blank URLs return false without trying to start anything.
        if (url == null || StringUtils.isBlank(url)) {
            return false;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // BROWSABLE limits the match to activities that accept links from a browser context;
            // if none can handle the URI, startActivity throws and the method returns false.
            intent.addCategory("android.intent.category.BROWSABLE");
            startActivity(intent);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private final void pickFiles(List<? extends Object> acceptTypes, Boolean allowMultiple, MethodResult result) {
        // Only one picker may be open, because onActivityResult answers a single stored reply.
        if (pendingFilePickerResult != null) {
            result.error("FILE_PICKER_BUSY", "Another file picker is already open.", null);
            return;
        }
        Intent launchIntent = createPickerIntent(normalizeAcceptTypes(acceptTypes), Boolean.TRUE.equals(allowMultiple));
        // The reply is stored before launching so onActivityResult can find it, and it is cleared
        // again if the launch throws, so the picker is not left marked busy.
        pendingFilePickerResult = result;
        try {
            startActivityForResult(launchIntent, FILE_PICKER_REQUEST_CODE);
        } catch (Throwable e) {
            pendingFilePickerResult = null;
            result.error("FILE_PICKER_UNAVAILABLE", e.getMessage(), null);
        }
    }

    private final Intent createSingleImagePickerIntent() {
        // Android 13 and later use the system photo picker action; older versions use PICK on the
        // external images collection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent("android.provider.action.PICK_IMAGES");
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        }
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private final Intent createPickerIntent(List<String> mimeTypes, boolean allowMultiple) {
        Intent intent;
        // The image-only picker is used only for a single selection of image types; multiple
        // selection or any other type goes through OPEN_DOCUMENT.
        if (!allowMultiple && isImageOnly(mimeTypes)) {
            intent = createSingleImagePickerIntent();
        } else {
            intent = new Intent("android.intent.action.OPEN_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType(filePickerMimeType(mimeTypes));
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", allowMultiple);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            if (shouldSetMimeTypeExtras(mimeTypes)) {
                intent.putExtra("android.intent.extra.MIME_TYPES", mimeTypes.toArray(new String[0]));
            }
        }
        return intent;
    }

    private final String filePickerMimeType(List<String> mimeTypes) {
        if (mimeTypes.size() == 1) {
            if (mimeTypes.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            return mimeTypes.get(0);
        }
        return "*/*";
    }

    private final boolean shouldSetMimeTypeExtras(List<String> mimeTypes) {
        return mimeTypes.size() > 1 && !mimeTypes.contains("*/*");
    }

    private final boolean isImageOnly(List<String> mimeTypes) {
        // An empty list is not image-only, so it never selects the image picker.
        if (mimeTypes.isEmpty()) {
            return false;
        }
        for (String type : mimeTypes) {
            // Every entry must be an image type; one non-image entry such as "application/pdf"
            // returns false.
            if (!("image/*".equals(type) || StringUtils.startsWith(type, "image/"))) {
                return false;
            }
        }
        return true;
    }

    private final List<String> normalizeAcceptTypes(List<? extends Object> acceptTypes) {
        // Null means no filter; non-string elements are dropped without error.
        List source = acceptTypes == null ? BlankList.INSTANCE : acceptTypes;
        ArrayList<String> values = new ArrayList<>();
        for (Object element : source) {
            if (element instanceof String) {
                values.add((String) element);
            }
        }
        ArrayList<String> tokens = new ArrayList<>();
        for (String value : values) {
            String[] delimiters = {","};
            String delimiter = delimiters[0];
            List parts;
            if (delimiter.length() > 0) {
                // Each string is split on commas, so "image/png, .PDF" becomes "image/png" and "
                // .PDF"; text with no comma stays one token.
                int index = StringUtils.indexOf(value, delimiter, 0, false);
                if (index != -1) {
                    ArrayList<String> split = new ArrayList<>(10);
                    int start = 0;
                    do {
                        split.add(value.substring(start, index));
                        start = delimiter.length() + index;
                        index = StringUtils.indexOf(value, delimiter, start, false);
                    } while (index != -1);
                    split.add(value.substring(start));
                    parts = split;
                } else {
                    parts = ListFactory.listOf(value);
                }
            } else {
                DelimitedRanges ranges = new DelimitedRanges(value, new DelimiterMatcher(1, Arrays.asList(delimiters)));
                ArrayList<String> split = new ArrayList<>(CollectionUtils.sizeOrDefault(new RangeSequence(ranges)));
                RangeIterator iterator = new RangeIterator(ranges);
                while (iterator.hasNext()) {
                    MatchRange range = iterator.next();
                    split.add(value.substring(range.first, range.last + 1));
                }
                parts = split;
            }
            tokens.addAll(parts);
        }
        ArrayList<String> converted = new ArrayList<>();
        for (String token : tokens) {
            // Tokens that cannot be mapped, such as blank text or an extension MimeTypeMap does
            // not know, are left out.
            String mimeType = acceptTypeToMimeType(token);
            if (mimeType != null) {
                converted.add(mimeType);
            }
        }
        List mimeTypes = IterableUtils.toList(new LinkedHashSet<>(converted));
        return mimeTypes.isEmpty() ? ListFactory.listOf("*/*") : mimeTypes;
    }

    private final String acceptTypeToMimeType(String acceptType) {
        // Trim characters that are whitespace or space characters from both ends.
        int start = 0;
        int end = acceptType.length() - 1;
        boolean startFound = false;
        while (start <= end) {
            char current = acceptType.charAt(!startFound ? start : end);
            // Both Java whitespace and Unicode space characters are trimmed, so a no-break space
            // around a token is also removed.
            boolean whitespace = Character.isWhitespace(current) || Character.isSpaceChar(current);
            if (!startFound) {
                if (!whitespace) {
                    startFound = true;
                } else {
                    start++;
                }
            } else {
                if (!whitespace) {
                    break;
                }
                end--;
            }
        }
        // After trimming, " .PDF" becomes ".pdf"; lower-casing with Locale.US makes the extension
        // lookup and comparisons case-insensitive.
        String value = acceptType.substring(start, end + 1).toLowerCase(Locale.US);
        if (StringUtils.isBlank(value)) {
            return null;
        }
        if (value.equals("*") || value.equals("*/*")) {
            return "*/*";
        }
        // Anything containing a slash is taken as a MIME type as written, without validation.
        if (StringUtils.contains(value, "/")) {
            return value;
        }
        // A leading dot is dropped, so ".pdf" and "pdf" are looked up the same way; an unknown
        // extension yields null.
        String extension = value.startsWith(".") ? value.substring(1) : value;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    private final File copyUriToUploadCache(Uri uri) {
        // Old uploads are pruned before each copy, so the cache holds at most about a day of files
        // plus the current batch.
        cleanStaleUploadCache();
        try {
            File file = new File(uploadCacheDir(), uploadFileName(uri));
            InputStream input = getContentResolver().openInputStream(uri);
            // A provider that returns no stream gives null before the output file is opened, so no
            // empty file is created.
            if (input == null) {
                return null;
            }
            // try-with-resources closes both streams even when a read or write throws; any failure
            // makes the whole copy return null.
            try (InputStream stream = input; FileOutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                for (int read = stream.read(buffer); read >= 0; read = stream.read(buffer)) {
                    output.write(buffer, 0, read);
                }
            }
            return file;
        } catch (Throwable e) {
            return null;
        }
    }

    private final File uploadCacheDir() {
        File directory = new File(getCacheDir(), "web_uploads");
        // Created on demand; the result of mkdirs is not checked, so a missing directory shows up
        // later as a failed copy.
        directory.mkdirs();
        return directory;
    }

    private final void cleanStaleUploadCache() {
        // A file is stale when its last modification is older than now minus the one-day TTL.
        long threshold = System.currentTimeMillis() - UPLOAD_CACHE_TTL_MS;
        File[] listFiles = uploadCacheDir().listFiles();
        // listFiles returns null when the directory cannot be read, in which case nothing is
        // deleted.
        if (listFiles != null) {
            for (File file : listFiles) {
                if (file.lastModified() < threshold) {
                    file.delete();
                }
            }
        }
    }

    private final String uploadFileName(Uri uri) {
        String extension = uploadFileExtension(uri);
        // The timestamp and random UUID keep names unique even when the same source file is picked
        // twice, e.g. "upload-<millis>-<uuid>.pdf".
        return "upload-" + System.currentTimeMillis() + "-" + UUID.randomUUID() + "." + extension;
    }

    private final String uploadFileExtension(Uri uri) {
        String name = displayName(uri);
        String extensionFromDisplayName = null;
        if (name != null) {
            // The extension is the text after the last dot: "archive.tar.gz" gives "gz" and
            // "noext" gives "", which then fails the pattern.
            int dotIndex = name.lastIndexOf('.', name.length() - 1);
            String extension = dotIndex == -1 ? "" : name.substring(dotIndex + 1);
            String lowerCase = extension.toLowerCase(Locale.US);
            Pattern pattern = Pattern.compile("[a-z0-9]{1,8}");
            // Only one to eight lowercase letters or digits are accepted, so an empty or long
            // suffix such as "document" plus more falls through to the MIME type.
            if (pattern.matcher(lowerCase).matches()) {
                extensionFromDisplayName = lowerCase;
            }
        }
        if (extensionFromDisplayName != null && !StringUtils.isBlank(extensionFromDisplayName)) {
            return extensionFromDisplayName;
        }
        String extensionFromMimeType = null;
        // Second choice is the extension MimeTypeMap gives for the provider's reported type,
        // checked against the same pattern.
        String mimeType = getContentResolver().getType(uri);
        if (mimeType != null) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension != null) {
                String lowerCase = extension.toLowerCase(Locale.US);
                Pattern pattern = Pattern.compile("[a-z0-9]{1,8}");
                if (pattern.matcher(lowerCase).matches()) {
                    extensionFromMimeType = lowerCase;
                }
            }
        }
        // With neither source usable the file is named with "jpg".
        return extensionFromMimeType == null ? "jpg" : extensionFromMimeType;
    }

    private final String displayName(Uri uri) {
        // Queries only the display name column; the cursor is closed by try-with-resources, and a
        // missing row, a missing column or any query error gives null.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int columnIndex = cursor.getColumnIndex("_display_name");
            if (columnIndex < 0) {
                return null;
            }
            return cursor.getString(columnIndex);
        } catch (Throwable e) {
            return null;
        }
    }

    private final List<Uri> selectedUris(Intent data) {
        ArrayList<Uri> results = new ArrayList<>();
        // Multiple selections arrive in the clip data, a single one in getData; both are read
        // because a result may use either or both.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            int itemCount = clipData.getItemCount();
            for (int index = 0; index < itemCount; index++) {
                ClipData.Item item = clipData.getItemAt(index);
                if (item != null) {
                    Uri uri = item.getUri();
                    if (uri != null) {
                        results.add(uri);
                    }
                }
            }
        }
        Uri dataUri = data.getData();
        if (dataUri != null) {
            results.add(dataUri);
        }
        // De-duplicates by URI string while keeping first-seen order, so a URI present in both the
        // clip data and getData is returned once.
        HashSet<String> seen = new HashSet<>();
        ArrayList<Uri> distinct = new ArrayList<>();
        for (Uri uri : results) {
            if (seen.add(uri.toString())) {
                distinct.add(uri);
            }
        }
        return distinct;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_PICKER_REQUEST_CODE) {
            // A result with no stored reply is ignored; the reply is cleared before any work so a
            // new picker can start right away.
            MethodResult result = pendingFilePickerResult;
            if (result != null) {
                pendingFilePickerResult = null;
                if (resultCode == RESULT_OK && data != null) {
                    List<Uri> uris = selectedUris(data);
                    ArrayList<File> files = new ArrayList<>();
                    for (Uri uri : uris) {
                        // Each selection is copied into the upload cache; selections that fail to
                        // copy are left out without reporting an error.
                        File file = copyUriToUploadCache(uri);
                        if (file != null) {
                            files.add(file);
                        }
                    }
                    ArrayList<String> fileUris = new ArrayList<>(CollectionUtils.sizeOrDefault(files));
                    for (File file : files) {
                        fileUris.add(Uri.fromFile(file).toString());
                    }
                    result.success(fileUris);
                } else {
                    // Cancellation or a missing data intent is reported as an empty list, not as
                    // an error.
                    result.success(BlankList.INSTANCE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        PushPermissionHandler pushPermission = getPushPermission();
        ArrayList<MethodResult> pendingResults = pushPermission.pendingResults;
        // The pending replies are copied before the list is cleared, then each is answered with an
        // error so no Dart call is left waiting after the activity is gone.
        List<MethodResult> results = IterableUtils.toList(pendingResults);
        pendingResults.clear();
        for (MethodResult pending : results) {
            pending.error("ACTIVITY_DESTROYED", "Notification permission activity was closed", null);
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent instead of the launch intent.
        setIntent(intent);
        String pushPayload = intent.getStringExtra("click.platfrom.adsbox.PUSH_PAYLOAD");
        if (pushPayload != null) {
            // The extra is removed so the same payload is not picked up again from this intent.
            intent.removeExtra("click.platfrom.adsbox.PUSH_PAYLOAD");
            this.pendingPushPayload = pushPayload;
            ChannelWrapper methodChannel = this.nativeChannel;
            if (methodChannel != null) {
                // Dart is only told that a notification was opened; it reads the payload itself
                // through getInitialPushNotification.
                methodChannel.invokeMethod("onPushNotificationOpened", null, null);
            }
        }
        String url = intent.getDataString();
        if (url != null && !StringUtils.isBlank(url)) {
            ChannelWrapper methodChannel = this.nativeChannel;
            if (methodChannel != null) {
                // Deep links arriving later are sent straight to Dart and are not stored in
                // initialLink.
                methodChannel.invokeMethod("onDeeplink", url, null);
            }
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        PushPermissionHandler pushPermissionHandler = getPushPermission();
        // The handler is marked resumed and its callback receives the current status on every
        // resume, so Dart sees changes made in system settings.
        pushPermissionHandler.resumed = true;
        pushPermissionHandler.handler.invoke(pushPermissionHandler.status());
        // Prompt automatically only once, on Android 13+, when nothing was asked yet.
        boolean claimAutomaticPrompt = !pushPermissionHandler.checked && !pushPermissionHandler.prefs.getBoolean("permission_requested", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && pushPermissionHandler.status().equals("notDetermined");
        // checked is set after the condition is computed, so the automatic prompt can only be
        // claimed on the first resume.
        pushPermissionHandler.checked = true;
        // A request also runs when earlier request calls left replies waiting in pendingResults.
        if (!claimAutomaticPrompt && pushPermissionHandler.pendingResults.isEmpty()) {
            return;
        }
        // Passing null means this request adds no new reply of its own.
        pushPermissionHandler.request(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PushPermissionHandler pushPermission = getPushPermission();
        // Only the push permission request code is handled here; results for any other code are
        // left to the superclass.
        if (requestCode != 40722) {
            return;
        }
        pushPermission.requesting = false;
        // An empty grant array marks a cancelled interaction, which is not recorded as the user
        // having been asked.
        if (grantResults.length != 0) {
            pushPermission.prefs.edit().putBoolean("permission_requested", true).apply();
        }
        pushPermission.completeRequest();
    }

    @Override
    public void onPause() {
        // Cleared before the superclass pause so the handler treats the activity as not in the
        // foreground from this point.
        getPushPermission().resumed = false;
        super.onPause();
    }

    @Override
    public void configureFlutterEngine(FlutterEngineConfig flutterEngine) {
        // The messenger holder is read from the engine before super is called and used for both
        // channels below.
        MessengerHolder messenger = flutterEngine.dartExecutor;
        super.configureFlutterEngine(flutterEngine);
        Intent intent = getIntent();
        // The launch link and push payload are stored before the handlers are registered, so the
        // first Dart queries already find them.
        this.initialLink = intent != null ? intent.getDataString() : null;
        // The notification channel is set up here, before Dart can ask for a notification to be
        // shown.
        getPushNotifications().ensureNotificationChannel();
        String pushPayload = null;
        if (intent != null) {
            String extra = intent.getStringExtra("click.platfrom.adsbox.PUSH_PAYLOAD");
            if (extra != null) {
                intent.removeExtra("click.platfrom.adsbox.PUSH_PAYLOAD");
                pushPayload = extra;
            }
        }
        if (pushPayload != null) {
            this.pendingPushPayload = pushPayload;
        }
        // The security channel wrapper is not stored because native code never calls into Dart on
        // it.
        new ChannelWrapper(messenger.binaryMessenger, this.channelName).setMethodCallHandler(new ChannelHandler(this, 0));
        // The native channel is kept in a field for the outbound calls onPushPermissionChanged,
        // onPushNotificationOpened and onDeeplink.
        this.nativeChannel = new ChannelWrapper(messenger.binaryMessenger, this.nativeChannelName);
        this.nativeChannel.setMethodCallHandler(new ChannelHandler(this, 1));
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to a type parameter is unchecked and erased, so the original throwable is
        // thrown unchanged; the RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
