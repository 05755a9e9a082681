/*
 * Drives MainActivity under Robolectric. The first test starts a stub server, lets the activity
 * locate the device and load weather, then checks the seven-day chart, the switch to Fahrenheit
 * after a restart, and the radar and settings buttons. The second points the services base URL at
 * a socket that never replies and checks the home screen without an address. The third feeds a
 * remote config value and checks the auto-start warning dialog.
 */
package com.pelvalix.weather.forecast;

import static com.pelvalix.weather.forecast.service.NotificationServicesTest.text;
import static com.pelvalix.weather.forecast.service.NotificationServicesTest.weather;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelvalix.weather.forecast.activities.SettingActivity;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.radar.RadarActivity;
import com.pelvalix.weather.forecast.remoteconfig.RemoteConfigManager;
import com.utility.SharedPreference;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity a;

    @Test
    public void launchLocatesTheDeviceThenShowsTheFirstAddressHome() throws Exception {
        // The stub server runs for the whole first test and is stopped in the finally block.
        StubServer server = TestSupport.startServer(app);
        weather(app, 14, 3 * 86400000L);
        try {
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            a = c.get();
            RecyclerView chart = a.findViewById(R.id.rv_daily_chart);
            // The chart fills asynchronously, so the test waits until it has children before
            // reading them.
            assertTrue(TestSupport.idleUntil(() -> chart.getChildCount() > 0));
            // The daily chart holds 7 items.
            assertEquals(7, chart.getAdapter().getItemCount());
            String celsius = text(chart.getChildAt(0), R.id.tv_temp_min);
            assertTrue(celsius.matches("-?\\d+\u1d52"));
            // The stored weather for CURRENT_ADDRESS must have been updated within the last 60000
            // ms, so it was fetched during this launch.
            assertTrue(System.currentTimeMillis() - ApplicationModules.getInstance().getWeatherData(app, "CURRENT_ADDRESS").getUpdatedTime() < 60000);
            SharedPreference.setBoolean(app, "KEY_TEMPERATURE_FAHRENHEIT", true);
            // After switching to Fahrenheit, the activity goes through pause, stop, restart, start
            // and resume. The test then waits until the first minimum differs from the Celsius
            // text.
            c.pause().stop().restart().start().resume();
            assertTrue(TestSupport.idleUntil(() -> chart.getChildCount() > 0 && !celsius.equals(text(chart.getChildAt(0), R.id.tv_temp_min))));
            assertEquals(View.GONE, a.mProgressLoading.getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.rl_splash).getVisibility());
            // The address name joins city and country with a comma and no space.
            assertEquals("New York,United States", text(a.getWindow().getDecorView(), R.id.tv_address_name));
            a.findViewById(R.id.btn_radar).performClick();
            Intent radar = shadowOf(a).getNextStartedActivity();
            assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
            // The radar intent carries the same address name in the ADDRESS_NAME extra.
            assertEquals("New York,United States", radar.getStringExtra("ADDRESS_NAME"));
            a.findViewById(R.id.btn_settings).performClick();
            assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutAnAddressTheHomeSaysSoAndOffersSettings() throws Exception {
        // Port 0 picks a free port. The test never accepts connections on this socket, so requests
        // to that base URL get no reply while it is open.
        try (ServerSocket silent = new ServerSocket(0)) {
            SharedPreference.setString(app, "KEY_SERVICES_BASE_URL", "http://127.0.0.1:" + silent.getLocalPort());
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
            // While the request is pending, the loading spinner is visible.
            assertEquals(View.VISIBLE, a.mProgressLoading.getVisibility());
        }
        // Once loading ends, the address field shows the no-address text, radar is hidden and
        // settings stays visible.
        assertTrue(TestSupport.idleUntil(() -> a.mProgressLoading.getVisibility() == View.GONE));
        assertEquals(app.getString(R.string.txt_no_address_found), text(a.getWindow().getDecorView(), R.id.tv_address_name));
        assertEquals(View.GONE, a.findViewById(R.id.btn_radar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_settings).getVisibility());
    }

    @Test
    public void launchFetchesFlagsAndTheWarningExplainsAutoStart() {
        // The next remote config fetch returns "1" for wtnews_5h9h, and after idling the activity
        // has stored it as the long 1.
        FirebaseRemoteConfig.setNextFetchValues(Collections.singletonMap("wtnews_5h9h", "1"));
        try {
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, SharedPreference.getLong(app, "wtnews_5h9h", 0));
            a.ivWarningAutoStartManager.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Tapping the auto-start warning shows an AlertDialog whose message is the
            // auto_start_message string.
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals(app.getString(R.string.auto_start_message),
                    ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        } finally {
            // The finally block empties the fetch values and fetches again, so this flag does not
            // carry over into other tests.
            FirebaseRemoteConfig.setNextFetchValues(Collections.emptyMap());
            RemoteConfigManager.getInstance().fetchRemoteConfig(app);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
