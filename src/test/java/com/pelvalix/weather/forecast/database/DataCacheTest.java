/*
 * Checks DataCache, a singleton in-memory store keyed by class, int or string. It also checks that
 * drawing a widget puts the weather it loaded into that cache under the address id.
 */
package com.pelvalix.weather.forecast.database;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;

import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.models.weather.WeatherEntity;
import com.pelvalix.weather.forecast.widgets.WidgetProvider_4x1;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCacheTest {
    DataCache cache = DataCache.getInstance();

    @Test
    public void widgetDrawCachesTheWeatherByAddressId() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        SharedPreference.setString(app, "KEY_OBJECT_ADDRESS", ApplicationModulesTest.addr("Hanoi", 21));
        // Weather of 80 is stored for CURRENT_ADDRESS and its cache entry is cleared with
        // push(key, null), so only the widget draw can put it back.
        ApplicationModules.getInstance().saveWeatherData(app, "CURRENT_ADDRESS", ApplicationModulesTest.weather(80));
        cache.push("CURRENT_ADDRESS", null);
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        assertEquals(80, cache.<WeatherEntity>get("CURRENT_ADDRESS").getCurrently().getTemperature(), 0);
    }

    @Test
    public void pushPopGetByClassIntAndString() {
        cache.push("a");
        cache.push("b");
        cache.push(7, "seven");
        cache.push("7", "text");
        // The one-argument push keys by the value's class, so "b" replaces "a". A lookup by
        // CharSequence finds nothing, so the match is on the exact class, not a supertype.
        assertEquals("b", cache.get(String.class));
        assertNull(cache.get(CharSequence.class));
        // pop returns the entry and removes it.
        assertEquals("b", cache.pop(String.class));
        assertNull(cache.get(String.class));
        // The int key 7 and the string key "7" are separate entries.
        assertEquals("seven", cache.get(7));
        assertEquals("seven", cache.pop(7));
        assertNull(cache.pop(7));
        assertEquals("text", cache.get("7"));
        assertEquals("text", cache.pop("7"));
        assertNull(cache.get("7"));
    }
}
