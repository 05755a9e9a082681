/*
 * Checks that RemoteConfigManager turns fetched remote values into its flags and copies
 * wtnews_5h9h into shared preferences. The tests share the singleton, so restoreDefaults fetches
 * an empty map after each test and the next one starts from default values.
 */
package com.pelvalix.weather.forecast.remoteconfig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {
    Application app = RuntimeEnvironment.getApplication();
    RemoteConfigManager config = RemoteConfigManager.getInstance();

    /** Fetches key/value pairs as the server's answer; none restores the defaults. */
    public static void fetch(RemoteConfigManager config, Context context, String... pairs) {
        Map<String, String> values = new HashMap<>();
        // Arguments are read two at a time as a key and a value, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        FirebaseRemoteConfig.setNextFetchValues(values);
        config.fetchRemoteConfig(context);
        // Idling runs the fetch completion, which sets the flags, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void restoreDefaults() {
        fetch(config, app);
    }

    @Test
    public void fetchCopiesWtNewsToPreferences() {
        fetch(config, app, "wtnews_5h9h", "1");
        assertEquals(1, SharedPreference.getLong(app, "wtnews_5h9h", 0));
        assertTrue(config.isWtNewsEnabled(app));
        assertFalse(config.isElnezoSdkEnabled());
    }

    @Test
    public void flagsFromDefaultsOrFetchAndFallbacksWhenSetupFails() {
        fetch(config, app, "enable_elnezo_sdk", "1", "show_main_native_ad", "1", "must_show_GDPR_compliance", "1");
        assertTrue(config.isElnezoSdkEnabled() && config.isShowMainNativeAd());
        assertEquals(1, config.getGdprComplianceMode());
        SharedPreference.setLong(app, "wtnews_5h9h", 1);
        // An empty fetch brings every flag back to its default, and isWtNewsEnabled is false
        // afterwards even though the preference was set to 1 just before.
        fetch(config, app);
        assertFalse(config.isElnezoSdkEnabled() || config.isShowMainNativeAd() || config.isWtNewsEnabled(app));
        assertEquals(0, config.getGdprComplianceMode());
        RemoteConfigManager broken = new RemoteConfigManager();
        // Given a context whose getApplicationContext throws, the fresh instance still answers,
        // but with every flag false and mode 0 despite the fetched values.
        fetch(broken, new ContextWrapper(app) {
            public Context getApplicationContext() {
                throw new IllegalStateException();
            }
        }, "enable_elnezo_sdk", "1", "show_main_native_ad", "1", "must_show_GDPR_compliance", "2", "wtnews_5h9h", "1");
        assertFalse(broken.isElnezoSdkEnabled() || broken.isShowMainNativeAd() || broken.isWtNewsEnabled(app));
        assertEquals(0, broken.getGdprComplianceMode());
    }
}
