/*
 * Checks how ElnezoConsent.updateConsent sets ElnezoSDK's collection and GDPR consent state from
 * the share-location setting and two remote config values. Before each test, reset clears the
 * SDK's static consent fields through reflection and disables collection. After each test,
 * restoreDefaults fetches remote config with no overrides, because the SDK state is static and
 * carries over between tests.
 */
package com.pelvalix.weather.forecast.consent;

import static com.pelvalix.weather.forecast.remoteconfig.RemoteConfigManagerTest.fetch;
import static org.junit.Assert.*;

import android.app.Activity;

import com.elnezo.cuebiqsdk.ElnezoSDK;
import com.pelvalix.weather.forecast.MainActivity;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.remoteconfig.RemoteConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ElnezoConsentTest {
    /**
     * Each test instance builds a fresh plain Activity, which serves as the context for the
     * preference, the config and the SDK calls.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    RemoteConfigManager config = RemoteConfigManager.getInstance();

    @Before
    public void reset() {
        ReflectionHelpers.setStaticField(ElnezoSDK.class, "gdprConsentGiven", false);
        ReflectionHelpers.setStaticField(ElnezoSDK.class, "gdprComplianceTitle", null);
        ElnezoSDK.disableSDKCollection(activity);
    }

    @After
    public void restoreDefaults() {
        fetch(config, activity);
    }

    /**
     * The setting and the config values must be written before updateConsent runs, since it reads
     * them.
     */
    void update(boolean share, String sdk, String mode) {
        PreferenceHelper.saveBooleanSPR("KEY_SHARE_LOCATION_DATA", share, activity);
        fetch(config, activity, "enable_elnezo_sdk", sdk, "must_show_GDPR_compliance", mode);
        ElnezoConsent.updateConsent(activity);
    }

    @Test
    public void mainScreenGivesConsentAndEnablesCollection() {
        // reset wipes the SDK state after the update, so the asserts below can pass only if
        // starting MainActivity applies consent again by itself.
        update(true, "1", "0");
        reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ElnezoSDK.isSDKCollectionEnabled() && ElnezoSDK.isGDPRConsentGiven());
        assertNull(ElnezoSDK.getGDPRComplianceTitle());
    }

    @Test
    public void collectionNeedsSharingAndTheSdkFlag() {
        update(true, "1", "1");
        assertTrue(ElnezoSDK.isSDKCollectionEnabled());
        // Mode "1" enables collection but sets a compliance title instead of giving consent.
        assertEquals("Elnezo GDPR Compliance", ElnezoSDK.getGDPRComplianceTitle());
        assertFalse(ElnezoSDK.isGDPRConsentGiven());
        update(false, "1", "0");
        // With sharing off, collection and consent both stay off even though the SDK flag is "1".
        assertFalse(ElnezoSDK.isSDKCollectionEnabled() || ElnezoSDK.isGDPRConsentGiven());
        // Collection is switched on by hand so that the update with SDK flag "0" has to switch it
        // off.
        ElnezoSDK.enableSDKCollection(activity);
        update(true, "0", "0");
        assertFalse(ElnezoSDK.isSDKCollectionEnabled() || ElnezoSDK.isGDPRConsentGiven());
        // Mode "2" enables collection and leaves consent not given.
        update(true, "1", "2");
        assertTrue(ElnezoSDK.isSDKCollectionEnabled());
        assertFalse(ElnezoSDK.isGDPRConsentGiven());
    }
}
