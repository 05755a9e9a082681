/*
 * Drives LocationFetcher down each of its paths. With no earlier fix it asks the StubServer's IP
 * lookup; with a fix it uses a saved GeoPlace or reverse geocodes through the server; and it has
 * failure cases. request plants the earlier fix through reflection, starts the request and waits
 * on the main looper until either callback fills result.
 */
package com.pelvalix.weather.forecast.location;

import static org.junit.Assert.*;

import android.app.Application;
import android.location.Location;

import com.pelvalix.weather.forecast.TestSupport;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.models.GeoPlace;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.util.GeocodingHelper;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocationFetcherTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the formatted address or "failed: " plus the message, and is cleared before each
     * request so the wait sees only the new answer.
     */
    Object result;

    String request(Location earlierFix) throws Exception {
        result = null;
        LocationFetcher f = new LocationFetcher(app, new AddressCallback() {
            public void onAddressResolved(Address a) {
                result = a.getFormatted_address();
            }

            public void onAddressFailed(String message) {
                result = "failed: " + message;
            }
        });
        // null means there is no earlier fix.
        ReflectionHelpers.setField(f, "lastLocation", earlierFix);
        f.requestLocation(app);
        assertTrue(TestSupport.idleUntil(() -> result != null));
        return (String) result;
    }

    static Location paris() {
        Location l = new Location("gps");
        l.setLatitude(48.85661);
        l.setLongitude(2.35222);
        return l;
    }

    @Test
    public void withoutPermissionIpLocationGivesCurrentAddress() throws Exception {
        StubServer server = TestSupport.startServer(app);
        try {
            // The IP answer becomes the current address. It is saved as JSON with
            // isCurrentAddress, coordinates and country code, and the current location setting is
            // turned on.
            assertEquals("New York,United States", request(null));
            assertEquals("{\"isCurrentAddress\":true,\"formatted_address\":\"New York,United States\",\"geometry\":"
                    + "{\"location\":{\"lat\":40.7128,\"lng\":-74.006}},\"country_code\":\"US\"}",
                    PreferenceHelper.getStringKey("KEY_OBJECT_ADDRESS", app));
            assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", app));
        } finally {
            server.stop();
        }
    }

    @Test
    public void earlierFixUsesSavedPlaceOrReverseGeocodes() throws Exception {
        // The saved Hanoi place is far from the Paris fix and must not be used, so the server
        // reverse geocodes Paris.
        GeoPlace hanoi = new GeoPlace();
        hanoi.latitude = "21.0285";
        hanoi.longitude = "105.8542";
        GeocodingHelper.saveGeoPlace(app, hanoi);
        StubServer server = TestSupport.startServer(app);
        try {
            assertEquals("Paris, France", request(paris()));
        } finally {
            server.stop();
        }
        // The place is saved under coordinates cut to four decimals: 48.85661 gives "48.8566" and
        // 2.35222 gives "2.3522". Lookup needs the exact text, so "48.8567" finds nothing.
        GeoPlace p = GeocodingHelper.getGeoPlace(app, "48.8566", "2.3522");
        assertEquals("Paris, France|Paris, Ile-de-France, France|FR",
                p.short_address_name + "|" + p.full_address_name + "|" + p.country_code);
        assertNotNull(GeocodingHelper.getGeoPlace(app, "21.0285", "105.8542"));
        assertNull(GeocodingHelper.getGeoPlace(app, "48.8567", "2.3522"));
        p.full_address_name = "Saved";
        GeocodingHelper.saveGeoPlace(app, p);
        // With the server stopped, the answer "Saved" shows the saved place was used and its full
        // name reported.
        assertEquals("Saved", request(paris()));
    }

    @Test
    public void knownPlaceOnFirstRunBecomesCurrentAddress() throws Exception {
        GeoPlace p = new GeoPlace();
        p.latitude = "48.8566";
        p.longitude = "2.3522";
        p.full_address_name = "Paris";
        GeocodingHelper.saveGeoPlace(app, p);
        // With no server running, a saved place matching the fix is used and stored as the current
        // address.
        assertEquals("Paris", request(paris()));
        assertTrue(PreferenceHelper.getStringKey("KEY_OBJECT_ADDRESS", app).contains("\"isCurrentAddress\":true"));
    }

    @Test
    public void failuresReportLocationNotFound() throws Exception {
        StubServer server = TestSupport.startServer(app);
        // The IP lookup reaches the weather service: an answer without "country_code".
        SharedPreference.setString(app, "KEY_SERVICES_BASE_URL", server.getBaseUrl() + "/weather?lat=1&lng=2&q=");
        assertEquals("failed: Location not found", request(null));
        server.stop();
        // Once the server is down, both the path without a fix and the path with one report the
        // same message.
        assertEquals("failed: Location not found", request(null));
        assertEquals("failed: Location not found", request(paris()));
    }
}
