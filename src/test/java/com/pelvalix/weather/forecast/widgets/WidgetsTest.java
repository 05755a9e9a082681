/*
 * Tests the eight widget providers as drawn by Robolectric's shadow app widget manager, from
 * address lists and weather stored in preferences. Each provider belongs to a layout family that
 * shows a different set of detail fields, and assertFields knows which fields each family has. The
 * tests cover drawing with and without weather and with no address, the refresh marking kept by
 * WidgetUpdater, and the effect of the unit, clock and current-location settings. Address
 * switching with the next and previous buttons is covered as well.
 */
package com.pelvalix.weather.forecast.widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvalix.weather.forecast.MainActivity;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.utility.SharedPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    public static final String TOKYO = "{\"formatted_address\":\"Tokyo, Japan\",\"geometry\":{\"location\":{\"lat\":35.68,\"lng\":139.65}}}";
    /**
     * Single-quoted JSON in °F with daily values and sunrise and sunset times in seconds.
     * Converted, it gives 22 now, 27 max, 10 min, 67% humidity, 50% snow, 10 → 16 km/h wind and UV
     * 6 (High).
     */
    public static final String WEATHER = "{'timezone':'Asia/Tokyo','currently':{'temperature':71.6,'summary':'Clear','icon':'clear-day',"
            + "'precipType':'snow','precipProbability':'0.5','humidity':0.67,'windSpeed':10,'uvIndex':6},"
            + "'daily':{'data':[{'temperatureMax':80.6,'temperatureMin':50,'sunriseTime':1700000000,'sunsetTime':1700040000}]}}";
    private static final Class[] PROVIDERS = {WidgetProvider_4x1.class, WidgetProvider_4x2.class, WidgetProvider_4x3.class,
            WidgetProvider_4x4.class, WidgetProvider_5x1.class, WidgetProvider_5x2.class, WidgetProvider_5x3.class, WidgetProvider_5x4.class};
    /**
     * One family letter per provider, in the order of PROVIDERS: 4x1 is B, 4x2 to 4x4 are D, 5x1
     * is E and 5x2 to 5x4 are A.
     */
    private static final String FAMILY = "BDDDEAAA";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(ctx));

    /**
     * Replaces the address list with a JSON array holding addresses; an empty string gives "[]".
     * Weather is saved under id only when it is not null.
     */
    public static void store(Context ctx, String addresses, String id, String weather) {
        SharedPreference.setString(ctx, "KEY_ADDRESS_LIST", "[" + addresses + "]");
        if (weather != null) ApplicationModules.getInstance().saveWeatherData(ctx, id, AppUtils.parseWeather(weather));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Formats ms in Tokyo time, as the widgets show times in the weather's timezone.
     */
    private static String tokyo(String pattern, long ms) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format.format(new Date(ms));
    }

    /**
     * Checks the detail fields of family against values, which holds twelve entries. The first
     * four are for family D (max, min, rain, humidity) and the last eight are for the others,
     * starting at index 4; family E checks only its first two, max and min. Family B has none.
     */
    private void assertFields(View v, char family, String... values) {
        int[] ids = family == 'D' ? new int[]{R.id.tv_widget_temperature_max, R.id.tv_widget_temperature_min,
                R.id.tv_widget_chance_of_rain, R.id.tv_widget_humidity} : family == 'B' ? new int[0]
                : new int[]{R.id.tv_temp_max, R.id.tv_temp_min, R.id.tv_sunrise, R.id.tv_sunset, R.id.tv_rain_probability,
                R.id.tv_wind, R.id.tv_humidity, R.id.tv_uv_index};
        for (int i = 0; i < (family == 'E' ? 2 : ids.length); i++) {
            assertEquals(values[family == 'D' ? i : i + 4], text(v, ids[i]));
        }
    }

    @Test
    public void drawsEachFamilyWithWeatherWithoutWeatherAndWithoutAddress() {
        WidgetUpdater.notifyFinished("Tokyo, Japan");
        store(ctx, TOKYO, null, null);
        int[] ids = new int[PROVIDERS.length];
        for (int i = 0; i < ids.length; i++) {
            // Each widget starts with the error layout, and the provider redraws it at once;
            // getViewFor returns the current view.
            View v = manager.getViewFor(ids[i] = manager.createWidget(PROVIDERS[i], R.layout.view_widget_error));
            assertEquals("Tokyo, Japan", text(v, R.id.tv_widget_address_name));
            // With no weather the temperature is "--" and the unit is empty.
            assertEquals("--|", text(v, R.id.tv_widget_temperature) + "|" + text(v, R.id.tv_widget_temp_unit));
            assertFields(v, FAMILY.charAt(i), "--", "--", "--", "--", "--", "--", "--", "--", "--", "--", "--", "--");
            // Only the first widget shows the refresh animation; shouldRefresh is false after this
            // loop.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, v.findViewById(R.id.iv_refresh_widget_animation).getVisibility());
            assertEquals(View.GONE, v.findViewById(R.id.iv_next_widget).getVisibility());
        }
        assertFalse(WidgetUpdater.shouldRefresh("Tokyo, Japan"));

        store(ctx, TOKYO, "Tokyo, Japan", WEATHER);
        long before = System.currentTimeMillis();
        WidgetUpdater.updateWidgets(ctx);
        for (int i = 0; i < ids.length; i++) {
            View v = manager.getViewFor(ids[i]);
            assertEquals("22|C", text(v, R.id.tv_widget_temperature) + "|" + text(v, R.id.tv_widget_temp_unit));
            String hour = text(v, R.id.tv_widget_hour);
            // The minute can change while widgets update, so either reading before or after is
            // accepted.
            assertTrue(hour, hour.equals(tokyo("HH:mm", before)) || hour.equals(tokyo("HH:mm", System.currentTimeMillis())));
            assertEquals(tokyo("EEE, dd MMM", before), text(v, R.id.tv_widget_date));
            // The expected values are 71.6°F → 22, 80.6 → 27 and 50 → 10, with 0.67 shown as 67%
            // and 0.5 as 50% with the snow type.
            assertFields(v, FAMILY.charAt(i), "27", "10", "Chance of rain (Snow) 50%", "Humidity 67%", "27", "10",
                    "07:13", "18:20", "(Snow) 50%", "16 km/h", "67%", "6 (High)");
            assertEquals(View.GONE, v.findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        }

        // With an empty address list, each widget switches to a layout without the temperature
        // view, whose second child holds the no-address text.
        store(ctx, "", null, null);
        WidgetUpdater.updateWidgets(ctx);
        for (int id : ids) {
            View v = manager.getViewFor(id);
            assertNull(v.findViewById(R.id.tv_widget_temperature));
            assertEquals(ctx.getString(R.string.widget_no_address), ((TextView) ((ViewGroup) v).getChildAt(1)).getText());
        }
        // Clicking the background of the last widget (5x4) opens MainActivity.
        manager.getViewFor(ids[7]).findViewById(R.id.iv_background_widget).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getClassName());
    }

    @Test
    public void onlyExtendedFamiliesRefreshStaleWeather() throws Exception {
        store(ctx, TOKYO, null, null);
        SharedPreference.setString(ctx, "com.pelvalix.weather.forecastWEATHER_DATA",
                new JSONObject().put("Tokyo, Japan", WEATHER.replace("{'t", "{'updatedTime':1,'t")).toString());
        for (int i = 0; i < PROVIDERS.length; i++) {
            WidgetUpdater.notifyFinished("Tokyo, Japan");
            View v = manager.getViewFor(manager.createWidget(PROVIDERS[i], R.layout.view_widget_error));
            assertEquals("22", text(v, R.id.tv_widget_temperature));
            // Each provider shows the stale 22. Only the 5-wide ones (index 4 and up) start a
            // refresh, which turns shouldRefresh false.
            assertEquals(i > 3, !WidgetUpdater.shouldRefresh("Tokyo, Japan"));
        }
    }

    @Test
    public void followsUnitClockCurrentLocationAndSwitchesAddresses() {
        SharedPreference.setBoolean(ctx, "KEY_TEMPERATURE_FAHRENHEIT", true);
        // This setting is stored as the text "true", not as a boolean.
        SharedPreference.setString(ctx, "KEY_FORMAT_TIME_12H", "true");
        SharedPreference.setBoolean(ctx, "KEY_CURRENT_LOCATION", true);
        SharedPreference.setString(ctx, "KEY_OBJECT_ADDRESS", TOKYO);
        // With location services off, the widget shows the weather saved under CURRENT_ADDRESS,
        // labelled "Current location".
        shadowOf(ctx.getSystemService(LocationManager.class)).setLocationEnabled(false);
        store(ctx, TOKYO.replace("Tokyo", "Osaka"), "CURRENT_ADDRESS", WEATHER);
        int id = manager.createWidget(WidgetProvider_5x4.class, R.layout.view_widget_error);
        View v = manager.getViewFor(id);
        assertEquals("Current location", text(v, R.id.tv_widget_address_name));
        // In °F: 71.6 rounds to 72, the unit is F, and the max of 80.6 rounds to 81.
        assertEquals("72F81", text(v, R.id.tv_widget_temperature) + text(v, R.id.tv_widget_temp_unit) + text(v, R.id.tv_temp_max));
        // Only the hour digits are compared, since the minute may change; the 12-hour clock puts
        // AM/PM in its own field.
        assertEquals(tokyo("hh:mm", System.currentTimeMillis()).substring(0, 2), text(v, R.id.tv_widget_hour).substring(0, 2));
        assertEquals(tokyo("a", System.currentTimeMillis()), text(v, R.id.tv_widget_hour_type));
        // The sunrise time is given in seconds, so it is multiplied by 1000 before formatting.
        assertEquals(tokyo("hh:mm a", 1700000000000L), text(v, R.id.tv_sunrise));
        // The current location plus Osaka makes two addresses, so the next button is shown.
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_next_widget).getVisibility());

        // Next goes to Osaka, next again wraps back to the current location, and previous returns
        // to Osaka.
        String[] expected = {"Osaka, Japan", "Current location", "Osaka, Japan"};
        int[] buttons = {R.id.iv_next_widget, R.id.iv_next_widget, R.id.iv_previous_widget};
        for (int i = 0; i < 3; i++) {
            manager.getViewFor(id).findViewById(buttons[i]).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(expected[i], text(manager.getViewFor(id), R.id.tv_widget_address_name));
        }
        WidgetUpdater.notifyFinished("Osaka, Japan");
        // Clicking refresh starts a refresh for the address shown, so shouldRefresh becomes false.
        manager.getViewFor(id).findViewById(R.id.iv_refresh_widget).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(WidgetUpdater.shouldRefresh("Osaka, Japan"));
        // With current location off, the list holds only Osaka, and the widget's address index
        // becomes 0.
        SharedPreference.setBoolean(ctx, "KEY_CURRENT_LOCATION", false);
        new WidgetProvider_5x4().onUpdate(ctx, AppWidgetManager.getInstance(ctx), new int[]{id});
        assertEquals("Osaka, Japan", text(manager.getViewFor(id), R.id.tv_widget_address_name));
        assertEquals(0, WidgetUpdater.getAddressIndex(ctx, id));
    }
}
