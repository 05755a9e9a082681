/*
 * Checks when the weather news card is scheduled and how it is drawn as an overlay window. Turning
 * the screen on must queue job 117 only while the KEY_WEATHER_NEWS setting, the wtnews_5h9h remote
 * flag and overlay permission all allow it. GetDataNewsService then adds a card built from the
 * saved address and weather, and windows() reads back the views the window manager holds.
 */
package com.pelvalix.weather.forecast.news;

import static android.os.Looper.getMainLooper;
import static com.pelvalix.weather.forecast.receiver.ReceiversTest.windows;
import static com.pelvalix.weather.forecast.service.NotificationServicesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.TestSupport;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void remoteFlag(String value) {
        // The value becomes the next fetch result, which NewsHelper.init reads; idling the main
        // looper lets the fetch completion run before the caller goes on.
        FirebaseRemoteConfig.setNextFetchValues(Collections.singletonMap("wtnews_5h9h", value));
        NewsHelper.init(app);
        shadowOf(getMainLooper()).idle();
    }

    private boolean screenOnStartsNews(JobScheduler js) {
        // Cancelling first means that a job 117 left over from an earlier call cannot make the
        // check pass.
        js.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();
        return js.getPendingJob(117) != null;
    }

    @Test
    public void screenOnShowsFirstAddressWeatherCard() throws Exception {
        StubServer server = TestSupport.startServer(app);
        try {
            JobScheduler js = jobs(app);
            newYork(app);
            on(app, "KEY_WEATHER_NEWS", true);
            ShadowSettings.setCanDrawOverlays(true);
            remoteFlag("1");
            NewsHelper.start(app);
            assertTrue(screenOnStartsNews(js));

            GetDataNewsService s = Robolectric.buildService(GetDataNewsService.class).create().get();
            work(() -> s.onHandleWork(new Intent()));
            shadowOf(getMainLooper()).idle();
            // The card is the first view held by the window manager.
            View card = windows(app).get(0);
            assertEquals("New York", text(card, R.id.tv_news_address));
            assertTrue(text(card, R.id.tv_news_temperature).matches("-?\\d+°C"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void newsNeedsSettingRemoteFlagAndOverlay() throws Exception {
        JobScheduler js = jobs(app);
        on(app, "KEY_WEATHER_NEWS", true);
        ShadowSettings.setCanDrawOverlays(true);
        // Calling start before the flag arrives still ends in a queued job, so the order of these
        // two calls does not matter for the screen-on check.
        NewsHelper.start(app);
        remoteFlag("1");
        assertTrue(screenOnStartsNews(js));
        // Each of the following blocks turns exactly one condition off and expects no job.
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(screenOnStartsNews(js));
        ShadowSettings.setCanDrawOverlays(true);
        on(app, "KEY_WEATHER_NEWS", false);
        assertFalse(screenOnStartsNews(js));
        on(app, "KEY_WEATHER_NEWS", true);
        remoteFlag("0");
        assertFalse(screenOnStartsNews(js));
    }

    private void show(GetDataNewsService s) {
        s.onHandleWork(new Intent());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void cardReplacesEarlierOneClosesAndNeedsCoordinates() throws Exception {
        newYork(app);
        weather(app, 14, 0);
        GetDataNewsService s = Robolectric.buildService(GetDataNewsService.class).create().get();
        show(s);
        // The card is removed by hand and then shown twice, and a single window must remain, so a
        // later card replaces the earlier one instead of adding a second.
        app.getSystemService(WindowManager.class).removeView(windows(app).get(0));
        show(s);
        show(s);
        assertEquals(1, windows(app).size());
        View card = windows(app).get(0);
        assertEquals("-10°C", text(card, R.id.tv_news_temperature));
        assertEquals("Clear", text(card, R.id.tv_news_summary));
        card.findViewById(R.id.tv_news_close).performClick();
        assertTrue(windows(app).isEmpty());

        // With an empty saved address there are no coordinates to use, and no card is added.
        SharedPreference.setString(app, "KEY_OBJECT_ADDRESS", "");
        show(s);
        assertTrue(windows(app).isEmpty());
    }
}
