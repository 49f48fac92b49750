/*
 * Robolectric tests of the native channel's file picking and link handling. Each test launches the
 * app with a view intent for the start link. It drives the picker through Robolectric's recorded
 * started activities and posted results, then checks the replies and the files the app wrote. A
 * local content provider serves the picked files.
 */
package click.platfrom.adsbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.BinaryMessenger;

@RunWith(RobolectricTestRunner.class)
public class FilesAndLinksTest {
    // Serves each URI's last segment as its display name and its content; "missing" cannot be read.
    public static class Served extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returns one row holding only the display name column, which the app reads to name
            // its copy.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports PNG, so a name with no extension, such as photo, gets a .png copy.
            return "image/png";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (uri.getLastPathSegment().equals("missing")) {
                throw new FileNotFoundException(uri.toString());
            }
            try {
                File file = new File(getContext().getFilesDir(), uri.getLastPathSegment());
                // The bytes written are the segment itself, so a copy can be checked against its
                // source name.
                Files.write(file.toPath(), uri.getLastPathSegment().getBytes());
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private AppHost app;

    @Before
    public void launch() {
        // The app maps file extensions to MIME types through MimeTypeMap, so the tests register
        // pdf and png here.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        app = new AppHost(new Intent(Intent.ACTION_VIEW, Uri.parse("https://arkads.test/start")));
    }

    @Test
    public void pickFilesCopiesEachPickedFileIntoTheUploadCache() throws Exception {
        Robolectric.setupContentProvider(Served.class, "served");
        File uploads = new File(app.activity.getCacheDir(), "web_uploads");
        uploads.mkdirs();
        File stale = new File(uploads, "stale");
        stale.createNewFile();
        // The file is aged 2 × 86400000 ms, which is two days; the last assertion expects the pick
        // to delete it.
        stale.setLastModified(System.currentTimeMillis() - 2 * 86400000L);

        // A single image type without multiple selection opens the system photo picker action.
        BinaryMessenger.Reply reply = pickFiles(List.of("image/png"), false);
        Intent picker = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals("android.provider.action.PICK_IMAGES", picker.getAction());
        // A second pick while the first is still open is refused at once with FILE_PICKER_BUSY.
        assertEquals("FILE_PICKER_BUSY", pickFiles(List.of("image/png"), false).errorCode);
        // Three items: a mixed-case PDF name, one that the provider cannot open, and one with no
        // extension.
        ClipData picked = ClipData.newRawUri("picked", Uri.parse("content://served/Report.PDF"));
        picked.addItem(new ClipData.Item(Uri.parse("content://served/missing")));
        picked.addItem(new ClipData.Item(Uri.parse("content://served/photo")));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(app.activity).receiveResult(picker, Activity.RESULT_OK, result);

        List<?> files = (List<?>) reply.value;
        // The unreadable item is dropped rather than failing the pick, so two paths come back, in
        // pick order.
        assertEquals(2, files.size());
        File report = new File(Uri.parse((String) files.get(0)).getPath());
        // The copy's name is "upload-", then digits, then a 36-character UUID, then the extension
        // lowercased from Report.PDF.
        assertTrue(report.getName().matches("upload-\\d+-[0-9a-f-]{36}\\.pdf"));
        assertEquals(uploads, report.getParentFile());
        assertEquals("Report.PDF", new String(Files.readAllBytes(report.toPath())));
        assertTrue(((String) files.get(1)).endsWith(".png"));
        assertFalse(stale.exists());
    }

    @Test
    public void pickFilesAnswersAnEmptyListWhenNothingIsPicked() {
        // Both a cancelled picker and an OK result with no data answer an empty list, never null
        // or an error.
        BinaryMessenger.Reply cancelled = pickFiles(null, false);
        shadowOf(app.activity).receiveResult(shadowOf(app.activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(), cancelled.value);

        BinaryMessenger.Reply empty = pickFiles(null, false);
        shadowOf(app.activity).receiveResult(shadowOf(app.activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(List.of(), empty.value);
    }

    @Test
    public void pickFilesTurnsAcceptTypesIntoMimeTypes() {
        Intent mixed = picker(Arrays.asList(" .PDF , image/* ", "", "zzq", 7, "IMAGE/*", "pdf"), true);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, mixed.getAction());
        assertEquals("*/*", mixed.getType());
        assertTrue(mixed.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertArrayEquals(new String[]{"application/pdf", "image/*"}, mixed.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        Intent single = picker(List.of("pdf"), false);
        // A single type becomes the intent type itself, with no extra list.
        assertEquals("application/pdf", single.getType());
        assertNull(single.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // When no usable type remains, the picker accepts any type.
        assertEquals("*/*", picker(List.of("zzq", " "), false).getType());
        // A bare * accepts everything, so no narrowing list is sent.
        assertNull(picker(List.of("*", "pdf"), false).getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // Multiple selection switches from the photo picker to the document picker, even for an
        // image type.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker(List.of("image/png"), true).getAction());
    }

    @Test
    public void laterLinksGoTowardDartAsOnDeeplink() {
        // A view intent that arrives after launch counts as a later link.
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://arkads.test/later")));

        // The later link is forwarded as onDeeplink, while getInitialLink still answers the launch
        // link.
        assertTrue(app.sentToDart().endsWith("onDeeplink https://arkads.test/later\n"));
        assertEquals("https://arkads.test/start", app.call(AppHost.NATIVE, "getInitialLink", null).value);
    }

    @Test
    public void openExternalStartsABrowsableView() {
        // A usable URL returns true and starts a browsable view of it.
        assertEquals(true, app.call(AppHost.NATIVE, "openExternal", Map.of("url", "https://arkads.test/terms")).value);
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://arkads.test/terms", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));

        // A blank url returns false, and so does a missing one.
        assertEquals(false, app.call(AppHost.NATIVE, "openExternal", Map.of("url", " ")).value);
        assertEquals(false, app.call(AppHost.NATIVE, "openExternal", Map.of()).value);
        // With activity checking on, Robolectric throws when no activity resolves the intent, and
        // the app reports that as false.
        shadowOf(app.activity.getApplication()).checkActivities(true);
        assertEquals(false, app.call(AppHost.NATIVE, "openExternal", Map.of("url", "https://arkads.test/terms")).value);
    }

    private BinaryMessenger.Reply pickFiles(List<?> acceptTypes, boolean allowMultiple) {
        Map<String, Object> arguments = new HashMap<>();
        // A HashMap is used because acceptTypes may be null, and Map.of rejects null values.
        arguments.put("acceptTypes", acceptTypes);
        arguments.put("allowMultiple", allowMultiple);
        return app.call(AppHost.NATIVE, "pickFiles", arguments);
    }

    // The picker intent for these accept types, cancelled at once so that the next pick is accepted.
    private Intent picker(List<?> acceptTypes, boolean allowMultiple) {
        pickFiles(acceptTypes, allowMultiple);
        Intent picker = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        shadowOf(app.activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        return picker;
    }
}
