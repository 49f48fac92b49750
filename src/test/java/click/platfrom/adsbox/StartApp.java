/*
 * Turns system properties into one launch and a series of channel calls. The intent is built first
 * and AppHost launches the activity with it. Each entry of calls is then split, its JSON arguments
 * are converted by plain, and it is sent. Replies print as they come back, and pushes toward Dart,
 * including any made during launch, print last.
 */
package click.platfrom.adsbox;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BinaryMessenger;

/**
 * The start: launches MainActivity under Robolectric, its host here, with -Dlink or -Dpush in the
 * launch intent, sends the calls of -Dcalls ("channel method [JSON arguments]", separated by ";",
 * channel security or native) through the Flutter stand-in, and prints each reply and each call
 * the app sent toward Dart. Not in the default test run: mvn -B -q test -Dtest=StartApp -Dcalls=...
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent();
        if (System.getProperty("link") != null) {
            intent.setData(Uri.parse(System.getProperty("link")));
        }
        // The push extra is put even when there is no push property, as a key holding null.
        intent.putExtra("click.platfrom.adsbox.PUSH_PAYLOAD", System.getProperty("push"));
        AppHost app = new AppHost(intent);
        // With calls unset, the split gives one empty entry, which the length check skips; JSON
        // arguments cannot contain a semicolon.
        for (String line : System.getProperty("calls", "").split(";")) {
            // The limit of 3 keeps everything after the method, spaces and all, as argument text:
            // security getAppInfo {"a": 1} gives security, getAppInfo and {"a": 1}.
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 2) {
                continue;
            }
            // nextValue reads one JSON value, and any text after it is ignored.
            Object arguments = parts.length > 2 ? plain(new JSONTokener(parts[2]).nextValue()) : null;
            BinaryMessenger.Reply reply = app.call("arkads/" + parts[0], parts[1], arguments);
            // answers is checked first, since an unanswered reply has every other field unset and
            // would otherwise print as a null value.
            System.out.println(parts[0] + " " + parts[1] + " -> " + (reply.answers == 0 ? "no answer yet"
                    : reply.notImplemented ? "notImplemented"
                    : reply.errorCode != null ? "error " + reply.errorCode + ": " + reply.errorMessage
                    : JSONObject.wrap(reply.value)));
        }
        for (BinaryMessenger.Sent sent : app.messenger().sentToDart) {
            System.out.println("toward Dart on " + sent.channel + ": " + sent.call.method + " " + JSONObject.wrap(sent.call.arguments));
        }
    }

    // JSON objects and arrays as the maps and lists the Flutter codec hands to the app.
    private static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            // The LinkedHashMap keeps the keys in the order keys() yields them.
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int index = 0; index < ((JSONArray) json).length(); index++) {
                list.add(plain(((JSONArray) json).get(index)));
            }
            return list;
        }
        // JSONObject.NULL becomes null; strings, numbers and booleans pass through as org.json
        // parsed them.
        return json == JSONObject.NULL ? null : json;
    }
}
