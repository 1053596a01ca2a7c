package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which needs Google's
 * backend, Play services and an init provider that Robolectric never runs.
 *
 * setDefaultsAsync reads the defaults XML resource (defaultsMap/entry/key/value). The SDK takes its
 * Context from the FirebaseApp that its init provider sets up; there is no such provider here, so
 * this takes the application the process runs (ActivityThread.currentApplication(), which
 * Robolectric sets up too). fetchAndActivate fails as offline unless the system property
 * {@value #VALUES_PROPERTY} names a JSON file of key/value pairs, e.g. {"adCount": 3}; those values
 * are then fetched and activated. The getters answer from the activated values, then the defaults,
 * then the SDK's static defaults (0, false).
 */
public class FirebaseRemoteConfig {

    /** System property naming the JSON object file whose values a fetch brings. */
    public static final String VALUES_PROPERTY = "firebase.remoteconfig.file";

    // the SDK's patterns for boolean values
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> activated = new HashMap<>();
    private Map<String, String> fetched;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> values = new HashMap<>();
        try (XmlResourceParser parser = applicationContext().getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null && value != null) {
                        values.put(key, value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        defaults.clear();
        defaults.putAll(values);
        return Tasks.forResult(null);
    }

    /** True when newly fetched values were activated. */
    public synchronized Task<Boolean> fetchAndActivate() {
        String file = System.getProperty(VALUES_PROPERTY);
        if (file == null) {
            return Tasks.forException(new IOException("The client is offline (no " + VALUES_PROPERTY + ")"));
        }
        Map<String, String> values = new HashMap<>();
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                values.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        fetched = values;
        return activate();
    }

    /** True when there were fetched values not yet activated. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        activated = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public synchronized long getLong(String key) {
        Long value = toLong(activated.get(key));
        if (value == null) {
            value = toLong(defaults.get(key));
        }
        return value == null ? 0L : value;
    }

    public synchronized boolean getBoolean(String key) {
        Boolean value = toBoolean(activated.get(key));
        if (value == null) {
            value = toBoolean(defaults.get(key));
        }
        return value != null && value;
    }

    private static Long toLong(String value) {
        try {
            return value == null ? null : Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Boolean toBoolean(String value) {
        if (value == null) {
            return null;
        }
        if (TRUE.matcher(value).matches()) {
            return true;
        }
        return FALSE.matcher(value).matches() ? false : null;
    }

    private static Context applicationContext() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
