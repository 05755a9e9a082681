/*
 * Tests the service that refreshes widget weather for a single address, by running its work
 * directly against a stub server. The work runs on a separate thread while the main looper is
 * idled, then the tests check what was saved under the address id and how the 4x1 widget was
 * redrawn. The address list and weather fixtures come from WidgetsTest.
 */
package com.pelvalix.weather.forecast.service;

import static com.pelvalix.weather.forecast.widgets.WidgetsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.TestSupport;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.models.weather.WeatherEntity;
import com.pelvalix.weather.forecast.widgets.WidgetProvider_4x1;
import com.pelvalix.weather.forecast.widgets.WidgetUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetServiceTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(ctx));

    /**
     * Runs one refresh request for addressId on a worker thread, moving the main looper on 500 ms
     * at a time until the thread ends. Afterwards shouldRefresh must be true again, meaning the
     * refresh was marked finished.
     */
    private void refresh(String addressId) throws Exception {
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        Thread work = new Thread(() -> service.onHandleWork(new Intent()
                .putExtra("com.pelvalix.weather.forecast.WIDGET_REFRESH", true).putExtra("ADDRESS_ID", addressId)));
        work.start();
        assertTrue(TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !work.isAlive();
        }));
        assertTrue(WidgetUpdater.shouldRefresh(addressId));
    }

    private WeatherEntity stored(String addressId) {
        return ApplicationModules.getInstance().getWeatherData(ctx, addressId);
    }

    @Test
    public void refreshFetchesSavesUnderAddressAndRedraws() throws Exception {
        StubServer server = TestSupport.startServer(ctx);
        try {
            // Marks Tokyo's refresh finished before the widget is created, the same state a
            // completed refresh leaves.
            WidgetUpdater.notifyFinished("Tokyo, Japan");
            store(ctx, TOKYO, null, null);
            int id = manager.createWidget(WidgetProvider_4x1.class, R.layout.view_widget_error);
            refresh("Tokyo, Japan");
            WeatherEntity weather = stored("Tokyo, Japan");
            assertEquals("Asia/Tokyo", weather.getTimezone());
            View v = manager.getViewFor(id);
            // The widget rounds the °F reading first and then converts it: 71.6 → 72 → (72 − 32) ×
            // 5 / 9.0 = 22.2 → 22.
            assertEquals(String.valueOf(Math.round((Math.round(weather.getCurrently().getTemperature()) - 32) * 5 / 9.0)),
                    text(v, R.id.tv_widget_temperature));
            // Once the redraw is done, the refresh animation is hidden.
            assertEquals(View.GONE, v.findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void keepsFreshWeatherAndShowsErrorStateWhenFetchFails() throws Exception {
        StubServer server = TestSupport.startServer(ctx);
        try {
            store(ctx, TOKYO, "Tokyo, Japan", WEATHER);
            refresh("Tokyo, Japan");
            // Weather saved just before counts as fresh, so the refresh keeps the 71.6 from
            // WEATHER even with the server running.
            assertEquals(71.6, stored("Tokyo, Japan").getCurrently().getTemperature(), 0);
        } finally {
            server.stop();
        }
        // A second address is made from the Tokyo JSON by swapping the name.
        String osaka = TOKYO.replace("Tokyo", "Osaka");
        WidgetUpdater.notifyFinished("Osaka, Japan");
        store(ctx, osaka, null, null);
        int id = manager.createWidget(WidgetProvider_4x1.class, R.layout.view_widget_error);
        // With no stored weather, the new widget shows the refresh animation.
        assertEquals(View.VISIBLE, manager.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        // The stub server was stopped above, so the fetch fails: nothing is saved, the temperature
        // shows "--" and the animation is hidden.
        refresh("Osaka, Japan");
        assertNull(stored("Osaka, Japan"));
        View v = manager.getViewFor(id);
        assertEquals("--", text(v, R.id.tv_widget_temperature));
        assertEquals(View.GONE, v.findViewById(R.id.iv_refresh_widget_animation).getVisibility());
    }
}
