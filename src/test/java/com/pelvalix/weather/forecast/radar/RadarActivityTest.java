/*
 * Exercises RadarActivity, which loads a radar page in a WebView for an address taken from the
 * saved address list, together with the helpers behind its layer menu. The page's first URL is
 * checked through the WebView shadow. Later commands are caught by swapping in a WebView whose
 * loadUrl only records into sent. Layer lists reach the activity as JSON through the JavaScript
 * interface registered as "Android", and they decide whether the menu and reload buttons show.
 * Picking a layer stores the new type through PreferenceHelper and sends overlay commands.
 */
package com.pelvalix.weather.forecast.radar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.radar.data.RadarTypeUtils;
import com.pelvalix.weather.forecast.radar.dropmenu.RadarDropMenuView;
import com.utility.SharedPreference;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> sent = new ArrayList<>();

    private RadarActivity open(String name, String type) {
        // The address list holds only Hanoi, so any other ADDRESS_NAME finds no entry.
        SharedPreference.setString(app, "KEY_ADDRESS_LIST",
                "[{\"formatted_address\":\"Hanoi\",\"geometry\":{\"location\":{\"lat\":21.03,\"lng\":105.85}}}]");
        PreferenceHelper.setRadarType(app, type);
        return Robolectric.buildActivity(RadarActivity.class, new Intent().putExtra("ADDRESS_NAME", name)).setup().get();
    }

    private void record(RadarActivity a) {
        // Only loadUrl is overridden, so each "javascript:" command lands in sent in call order
        // instead of running.
        a.webViewRadar = new WebView(a) {
            @Override
            public void loadUrl(String url) {
                sent.add(url);
            }
        };
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layers(RadarActivity a, String json) {
        ((JavascriptBridge) shadowOf(a.webViewRadar).getJavascriptInterface("Android")).returnAndroid(json);
        // Idling runs what the bridge posted to the main looper before the test reads the buttons'
        // visibility.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheAddressAndCentresTheMapOnIt() {
        RadarActivity a = open("Hanoi", "RAIN");
        assertEquals("Hanoi", a.tvAddressRadar.getText().toString());
        assertEquals("Rain", a.tvTypeRadar.getText().toString());
        assertEquals("https://radar.example/en/apiv2/radarWeather.php?lat=21.03&lng=105.85&overlay=rain"
                + "&application_id=com.pelvalix.weather.forecast", shadowOf(a.webViewRadar).getLastLoadedUrl());
        // The client is taken from the real WebView, to which it is attached, before record swaps
        // that view out.
        WebViewClient page = shadowOf(a.webViewRadar).getWebViewClient();
        record(a);
        page.onPageFinished(null, null);
        // The setView command is expected within 2.5 s after the page finishes, not at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(sent.contains("javascript:W.maps.setView([21.03,105.85])"));
        sent.clear();
        click(a.btnRadarReload);
        // Reload re-centres the map and re-selects the overlay; rain adds no metric command.
        assertEquals(Arrays.asList("javascript:W.maps.setView([21.03,105.85])",
                "javascript:W.store.set('overlay', 'rain')"), sent);
    }

    @Test
    public void unknownAddressCentresOnZeroAndEmptyLayersHideTheControls() {
        RadarActivity a = open("Nowhere", "WIND");
        assertEquals("", a.tvAddressRadar.getText().toString());
        // With no match the coordinates are 0.0 and 0.0, and wind adds a km/h metric parameter
        // encoded as km%2Fh.
        assertTrue(shadowOf(a.webViewRadar).getLastLoadedUrl().contains("?lat=0.0&lng=0.0&overlay=wind&metric=km%2Fh&"));
        layers(a, "{\"layouts\":[{\"name\":\"temp\"}]}");
        assertEquals(View.VISIBLE, a.btnRadarReload.getVisibility());
        // Text that is not JSON hides both buttons, even after a valid list had shown reload.
        layers(a, "not json");
        assertEquals(View.GONE, a.btnDropMenuRadar.getVisibility());
        assertEquals(View.GONE, a.btnRadarReload.getVisibility());
        record(a);
        click(a.btnRadarReload);
        // Reload still sends commands while it is hidden, and for wind a third command sets the
        // metric.
        assertEquals(Arrays.asList("javascript:W.maps.setView([0.0,0.0])", "javascript:W.store.set('overlay', 'wind')",
                "javascript:W.overlays.wind.setMetric('km/h')"), sent);
    }

    @Test
    public void pageLayersFillTheMenuAndAPickSwitchesTheOverlay() {
        RadarActivity a = open("Hanoi", "TEMPERATURE");
        layers(a, "{\"layouts\":[{\"name\":\"wind\"},{\"name\":\"snow\"},{\"name\":\"temp\"}]}");
        assertEquals(View.VISIBLE, a.btnDropMenuRadar.getVisibility());
        record(a);
        click(a.ivDropMenu);
        RecyclerView rv = a.frDropMenuRadar.findViewById(R.id.rv_drop_menu);
        // Three layers from the page produce two rows, and the row at index 1 is the one that the
        // picks below turn into WIND.
        assertEquals(2, rv.getChildCount());
        View wind = rv.getChildAt(1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the pick only shows a toast and changes neither the stored type
        // nor the open menu.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(wind);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals("TEMPERATURE", PreferenceHelper.getRadarType(app));
        assertEquals(View.VISIBLE, a.frDropMenuRadar.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        click(wind);
        assertEquals("WIND", PreferenceHelper.getRadarType(app));
        assertEquals("Wind", a.tvTypeRadar.getText().toString());
        // A pick made while online stores WIND, updates the title, closes the menu and sends the
        // overlay and metric commands without re-centring.
        assertEquals(View.GONE, a.frDropMenuRadar.getVisibility());
        assertEquals(Arrays.asList("javascript:W.store.set('overlay', 'wind')",
                "javascript:W.overlays.wind.setMetric('km/h')"), sent);
    }

    @Test
    public void menuRules() {
        RadarActivity a = open("Hanoi", "RAIN");
        // Building the menu with layers that leave out rain switches the stored type from RAIN to
        // WIND, the first layer given.
        new RadarDropMenuView(a, Arrays.asList("wind", "rh"), r -> { });
        assertEquals("WIND", PreferenceHelper.getRadarType(app));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, opening the menu leaves it hidden and shows the toast instead.
        click(a.ivDropMenu);
        assertEquals(View.GONE, a.frDropMenuRadar.getVisibility());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        SharedPreference.setBoolean(app, "KEY_TEMPERATURE_FAHRENHEIT", true);
        assertEquals("&metric=%C2%B0F", RadarTypeUtils.buildUnitParam(app, "temperature"));
        assertEquals("rh", RadarTypeUtils.toOverlayName("HUMIDITY"));
        assertEquals("snow", RadarTypeUtils.getTitle(app, "snow"));
        // The radar page's own host returns false, and any other host returns true and starts an
        // activity whose data is that URL.
        assertFalse(RadarTypeUtils.handleUrl(app, "https://radar.example/x"));
        assertTrue(RadarTypeUtils.handleUrl(app, "https://other.example/x"));
        assertEquals("https://other.example/x", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(RadarTypeUtils.isIgnoredUrl("about:blank"));
        assertFalse(RadarTypeUtils.isIgnoredUrl("https://radar.example/"));
    }
}
