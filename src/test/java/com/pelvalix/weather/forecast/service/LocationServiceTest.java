/*
 * Follows a location fix from LocationService through FetchAddressIntentService to the saved
 * current address. onLocationChanged queues job 115, and the test then runs the geocoding work
 * directly with an intent that carries the service's own result receiver. The outcome lands in
 * KEY_OBJECT_ADDRESS, an EventBus event and the widgets. Geocoder results are programmed through
 * its Robolectric shadow, and an empty result sends the lookup to the HTTP stub server instead.
 */
package com.pelvalix.weather.forecast.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.JobIntentService;
import android.widget.TextView;

import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.TestSupport;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.models.Event;
import com.pelvalix.weather.forecast.models.GeoPlace;
import com.pelvalix.weather.forecast.util.GeocodingHelper;
import com.pelvalix.weather.forecast.widgets.WidgetProvider_4x1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    /**
     * Extra keys are this package name followed by a suffix.
     */
    static final String P = "com.pelvalix.weather.forecast.";
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by the EventBus subscriber while the test is registered.
     */
    Event event;
    LocationService s;
    String answer;

    @Subscribe
    public void onEvent(Event e) {
        event = e;
    }

    static Location fix(double lat, double lng) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    /**
     * The country code is always VN, whatever country name is given, which is why even the France
     * case below reports VN.
     */
    static android.location.Address place(String city, String admin, String country, String... lines) {
        android.location.Address a = new android.location.Address(Locale.US);
        a.setLocality(city);
        a.setAdminArea(admin);
        a.setCountryName(country);
        a.setCountryCode("VN");
        // Lines are set at index 0, 1, 2 and so on in order, and an empty string is kept as a
        // line.
        for (int i = 0; i < lines.length; i++) a.setAddressLine(i, lines[i]);
        return a;
    }

    FetchAddressIntentService geocoder(android.location.Address... found) {
        FetchAddressIntentService f = Robolectric.buildService(FetchAddressIntentService.class).create().get();
        // Reaches the service's private geocoder field so that its shadow returns exactly the
        // given addresses, or an empty list when none are passed.
        shadowOf((Geocoder) ReflectionHelpers.getField(f, "geocoder")).setFromLocation(Arrays.asList(found));
        return f;
    }

    static Intent work(ResultReceiver r, Location fix) {
        return new Intent().putExtra(P + "RECEIVER", r).putExtra(P + "LOCATION_DATA_EXTRA", fix);
    }

    /** The fix reaches the service as the location client delivers it; the geocoding job is queued. */
    Intent located(Location fix) {
        // Clearing the static enqueuer cache keeps an enqueuer built in an earlier test from being
        // reused for this service's work.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        s = Robolectric.buildService(LocationService.class).create().get();
        // The fix goes in as a listener callback, and the assert below checks that it queued job
        // 115.
        s.onLocationChanged(fix);
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(115));
        // The returned intent carries the service's addressReceiver, so running it reports back to
        // this same LocationService instance.
        return work(ReflectionHelpers.getField(s, "addressReceiver"), fix);
    }

    String saved() {
        return PreferenceHelper.getStringKey("KEY_OBJECT_ADDRESS", app);
    }

    @Test
    public void fixBecomesCurrentAddressThroughGeocoder() {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        EventBus.getDefault().register(this);
        try {
            geocoder(place("Hanoi", "Hanoi", "Vietnam", "1 Trang Tien")).onHandleWork(located(fix(21.02851, 105.85417)));
            shadowOf(Looper.getMainLooper()).idle();
            // The saved address uses only the city and country, since KEY_FULL_ADDRESS is not set
            // in this test, plus the fix's exact coordinates and VN.
            assertEquals("{\"isCurrentAddress\":true,\"formatted_address\":\"Hanoi, Vietnam\",\"geometry\":{\"location\":"
                    + "{\"lat\":21.02851,\"lng\":105.85417}},\"country_code\":\"VN\"}", saved());
            assertEquals(Event.CURRENT_ADDRESS_CHANGED, event);
            TextView name = widgets.getViewFor(id).findViewById(R.id.tv_widget_address_name);
            assertEquals("Hanoi, Vietnam", name.getText().toString());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void fixDuringLookupIsResolvedInsteadOfTheOlderOne() {
        Intent older = located(fix(21.02851, 105.85417));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FetchAddressIntentService.class);
        ShadowActivityManager am = shadowOf(app.getSystemService(ActivityManager.class));
        // While FetchAddressIntentService is reported as running, a new fix waits instead of
        // queuing another lookup.
        am.setServices(Arrays.asList(running));
        JobScheduler js = app.getSystemService(JobScheduler.class);
        js.cancelAll();
        s.onLocationChanged(fix(48.85661, 2.35222));
        assertNull(js.getPendingJob(115));

        am.setServices(Arrays.asList());
        // When the older lookup returns, nothing is saved and job 115 is queued again, so the
        // newer fix is looked up in place of the Hanoi result.
        geocoder(place("Hanoi", "Hanoi", "Vietnam")).onHandleWork(older);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", saved());
        assertNotNull(js.getPendingJob(115));
    }

    @Test
    public void geocoderFailureFallsBackToHttpLookup() throws Exception {
        StubServer server = TestSupport.startServer(app);
        try {
            PreferenceHelper.saveBooleanSPR("KEY_FULL_ADDRESS", true, app);
            geocoder().onHandleWork(located(fix(48.85661, 2.35222)));
            // The HTTP result is stored under the coordinates at four decimals, so 48.85661 and
            // 2.35222 are looked up as 48.8566 and 2.3522; the polling waits for the background
            // request to finish.
            assertTrue(TestSupport.idleUntil(() -> GeocodingHelper.getGeoPlace(app, "48.8566", "2.3522") != null));
            GeoPlace p = GeocodingHelper.getGeoPlace(app, "48.8566", "2.3522");
            assertEquals("Paris, France|Paris, Ile-de-France, France|FR",
                    p.short_address_name + "|" + p.full_address_name + "|" + p.country_code);
            // With KEY_FULL_ADDRESS on, the saved name is the full form rather than "Paris,
            // France".
            assertTrue(saved().contains("\"formatted_address\":\"Paris, Ile-de-France, France\""));
            assertTrue(saved().contains("\"lat\":48.85661") && saved().contains("\"country_code\":\"FR\""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void geocoderAnswers() {
        ResultReceiver r = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle b) {
                // Code and text are joined with no separator, so "1Invalid location|" means code 1
                // with that message. The empty part after the bar shows that a failure carries an
                // empty country code, because a missing key would print "null".
                answer = code + b.getString(P + "RESULT_DATA_KEY") + "|" + b.getString(P + "RESULT_DATA_COUNTRY_CODE_KEY");
            }
        };
        geocoder().onHandleWork(work(r, null));
        assertEquals("1Invalid location|", answer);
        // Latitude 95 is outside the range -90 to 90 and counts as invalid, just like a missing
        // fix.
        geocoder().onHandleWork(work(r, fix(95, 10)));
        assertEquals("1Invalid location|", answer);
        geocoder().onHandleWork(work(r, fix(1, 2)));
        assertEquals("1No address found|", answer);
        // Without a city, the name is the admin area followed by the country.
        geocoder(place(null, "Ile-de-France", "France")).onHandleWork(work(r, fix(1, 2)));
        assertEquals("0Ile-de-France, France|VN", answer);
        geocoder(place("Hanoi", null, null)).onHandleWork(work(r, fix(1, 2)));
        assertEquals("0Hanoi|VN", answer);
        // Without a city or an admin area, the address lines are joined with ", " and the empty
        // line is skipped.
        geocoder(place(null, null, "Vietnam", "a", "", "b")).onHandleWork(work(r, fix(1, 2)));
        assertEquals("0a, b|VN", answer);
        PreferenceHelper.saveBooleanSPR("KEY_FULL_ADDRESS", true, app);
        // With KEY_FULL_ADDRESS on, the address lines are used even though a city is set.
        geocoder(place("Hanoi", null, "Vietnam", "1 Trang Tien", "Hanoi")).onHandleWork(work(r, fix(1, 2)));
        assertEquals("01 Trang Tien, Hanoi|VN", answer);
    }
}
