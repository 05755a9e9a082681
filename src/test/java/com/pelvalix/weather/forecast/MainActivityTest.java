package com.pelvalix.weather.forecast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.elnezo.cuebiqsdk.ElnezoSDK;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelvalix.weather.forecast.remoteconfig.RemoteConfigManager;
import com.utility.SharedPreference;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchBindsTheSplashFetchesFlagsAndUpdatesConsent() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreference.setBoolean(app, "KEY_SHARE_LOCATION_DATA", true);
        SharedPreference.setLong(app, "wtnews_5h9h", 0);
        ElnezoSDK.disableSDKCollection(null);
        java.util.Map<String, String> flags = new java.util.HashMap<>();
        flags.put("wtnews_5h9h", "1");
        flags.put("enable_elnezo_sdk", "1");
        FirebaseRemoteConfig.setNextFetchValues(flags);
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, SharedPreference.getLong(app, "wtnews_5h9h", 0));
            assertEquals(View.GONE, a.mProgressLoading.getVisibility());
            assertNotNull(a.ivDarkBackground);
            a.ivWarningAutoStartManager.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals(app.getString(R.string.auto_start_message),
                    ((TextView) d.findViewById(android.R.id.message)).getText().toString());
            Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(ElnezoSDK.isSDKCollectionEnabled());
            assertTrue(ElnezoSDK.isGDPRConsentGiven());
        } finally {
            FirebaseRemoteConfig.setNextFetchValues(Collections.emptyMap());
            RemoteConfigManager.getInstance().fetchRemoteConfig(app);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
