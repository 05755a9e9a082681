// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config), which no
// registry serves. Defaults come from an xml resource in the standard <defaultsMap> format; fetch
// returns a completed com.google.android.gms.tasks.Task. There is no config server: a fetch brings
// nothing new unless a test has called setNextFetchValues, whose values the next fetch brings.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig instance;

    // What the next fetch brings; null when it brings nothing new.
    private static Map<String, String> nextFetchValues;

    private final Context context;
    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activeValues = new HashMap<>();
    // Fetched and not yet activated; null when there is nothing to activate.
    private Map<String, String> fetchedValues;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /**
     * The config of the default FirebaseApp; throws IllegalStateException before
     * FirebaseApp.initializeApp.
     */
    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * For tests: the values (key to value as text) the next fetch brings, as a server would send
     * them. They reach getLong after that fetch and activateFetched.
     */
    public static void setNextFetchValues(Map<String, String> values) {
        nextFetchValues = new HashMap<>(values);
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.configSettings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /**
     * Replaces the defaults with the entries of an xml resource:
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}.
     */
    public void setDefaults(int resourceId) {
        defaults.clear();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            defaults.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Cannot read the defaults xml", e);
        } finally {
            parser.close();
        }
    }

    /**
     * Completes at once and successfully. Every call asks the (absent) server, whatever
     * cacheExpirationSeconds says: it brings the values set by setNextFetchValues, if any.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        if (nextFetchValues != null) {
            fetchedValues = nextFetchValues;
            nextFetchValues = null;
        }
        return Tasks.forResult(null);
    }

    /**
     * Makes the last fetched values the active ones. False when nothing was fetched since the
     * last activation.
     */
    public boolean activateFetched() {
        if (fetchedValues == null) {
            return false;
        }
        activeValues.clear();
        activeValues.putAll(fetchedValues);
        fetchedValues = null;
        return true;
    }

    /**
     * The active value, else the default, else 0 (also for text that is not a whole number).
     */
    public long getLong(String key) {
        Long active = toLong(activeValues.get(key));
        if (active != null) {
            return active;
        }
        Long fallback = toLong(defaults.get(key));
        return fallback != null ? fallback : 0L;
    }

    private static Long toLong(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
