/*
 * Exercises ApplicationModules' address list, city search and weather store, with the addresses
 * and city data written under the preference keys the module reads. addr and store build that
 * address JSON, and names flattens a list into "name;name", with a star on the current address.
 * search waits on the main looper for the asynchronous callback. The last test checks the AppUtils
 * key and response helpers.
 */
package com.pelvalix.weather.forecast.database;

import static com.pelvalix.weather.forecast.TestSupport.idleUntil;
import static org.junit.Assert.*;

import android.app.Application;

import com.google.gson.Gson;
import com.pelvalix.weather.forecast.models.FamousCity;
import com.pelvalix.weather.forecast.models.LocalCity;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.models.search.SearchAddress;
import com.pelvalix.weather.forecast.models.weather.WeatherEntity;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ApplicationModulesTest {
    Application app = RuntimeEnvironment.getApplication();
    ApplicationModules modules = ApplicationModules.getInstance();
    Gson gson = new Gson();
    List<Address> found;

    /**
     * Uses single quotes and unquoted keys, which lenient JSON parsing accepts. Longitude is fixed
     * at 1, so only the name and latitude tell addresses apart.
     */
    static String addr(String name, double lat) {
        return "{formatted_address:'" + name + "',geometry:{location:{lat:" + lat + ",lng:1}}}";
    }

    /**
     * The first argument is the current address and the rest form the saved array. store(x) with
     * nothing else, or store(x, ""), both write "[]".
     */
    void store(String current, String... saved) {
        SharedPreference.setString(app, "KEY_OBJECT_ADDRESS", current);
        SharedPreference.setString(app, "KEY_ADDRESS_LIST", "[" + String.join(",", saved) + "]");
    }

    String names(List<Address> list) {
        return list.stream().map(a -> a.getFormatted_address() + (a.isCurrentAddress ? "*" : ""))
                .collect(Collectors.joining(";"));
    }

    static WeatherEntity weather(double temperature) {
        return AppUtils.parseWeather("{currently:{temperature:" + temperature + ",summary:'Rain',icon:'rain'},timezone:'UTC'}");
    }

    @Test
    public void addressListPutsCurrentLocationFirst() {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        store(addr("Hanoi", 21), addr("Paris", 48), addr("Tokyo", 35));
        // With current location on, the stored current address comes first, flagged as current,
        // followed by the saved entries in stored order.
        List<Address> list = ApplicationModules.getAddressList(app);
        assertEquals("Hanoi*;Paris;Tokyo", names(list));
        // The current entry's id is the fixed "CURRENT_ADDRESS" rather than its name, yet looking
        // up either that id or the name "Hanoi" returns the current address.
        assertEquals("CURRENT_ADDRESS", ApplicationModules.getAddressId(list.get(0)));
        assertEquals("Paris", ApplicationModules.getAddressId(list.get(1)));
        assertEquals("Hanoi", ApplicationModules.getAddressByName(app, "CURRENT_ADDRESS").getFormatted_address());
        assertTrue(ApplicationModules.getAddressByName(app, "Hanoi").isCurrentAddress);
        assertEquals(35, ApplicationModules.getAddressByName(app, "Tokyo").getGeometry().getLocation().getLat(), 0);
        // A name matching no entry gives null.
        assertNull(ApplicationModules.getAddressByName(app, "Osaka"));
    }

    @Test
    public void currentLocationPlaceholderAndIds() {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        // An empty current-address string yields a "Current location" placeholder that is flagged
        // as current.
        store("", addr("Paris", 48));
        assertEquals("Current location*;Paris", names(ApplicationModules.getAddressList(app)));
        // A stored current address whose isCurrentAddress is false is not shown; only the
        // placeholder appears.
        store("{formatted_address:'Hanoi',isCurrentAddress:false}");
        assertEquals("Current location*", names(ApplicationModules.getAddressList(app)));
        assertTrue(ApplicationModules.getCurrentAddress(app).isCurrentAddress);
        assertNotNull(ApplicationModules.getAddressByName(app, "CURRENT_ADDRESS"));
        // With current location off, the current entry is left out of the list and the
        // CURRENT_ADDRESS lookup gives null.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        store(addr("Hanoi", 21), addr(" Paris ", 48));
        List<Address> list = ApplicationModules.getAddressList(app);
        assertEquals(" Paris ", names(list));
        // The id is the trimmed name, so " Paris " has the id "Paris", and a null address has the
        // id "".
        assertEquals("Paris", ApplicationModules.getAddressId(list.get(0)));
        assertEquals("", ApplicationModules.getAddressId(null));
        assertNull(ApplicationModules.getAddressByName(app, "CURRENT_ADDRESS"));
        store("", "");
        assertNull(ApplicationModules.getAddressByName(app, "Hanoi"));
    }

    <T> List<T> cities(Class<T[]> type, String... nameAndSearch) {
        // Each name and search pair becomes one city whose latitude is the pair's index in the
        // arguments: 0, 2, 4 and so on. The leading comma is cut by substring(1), so at least one
        // pair is needed.
        String json = "";
        for (int i = 0; i < nameAndSearch.length; i += 2) {
            json += ",{address_name:'" + nameAndSearch[i] + "',search_name:'" + nameAndSearch[i + 1] + "',latitude:" + i + "}";
        }
        return Arrays.asList(gson.fromJson("[" + json.substring(1) + "]", type));
    }

    void search(String key) throws Exception {
        // found is cleared first so the wait ends only when this search's callback has run.
        found = null;
        modules.searchLocal(app, key, (k, list) -> found = list);
        assertTrue(idleUntil(() -> found != null));
    }

    void saveSearched(String json) {
        // saveAddressSearched returns an observable, and blockingFirst waits for its first value,
        // which must be true.
        assertEquals(true, modules.saveAddressSearched(app, gson.fromJson(json, SearchAddress.class)).blockingFirst());
    }

    @Test
    public void searchFindsSearchedThenFamousThenLocal() throws Exception {
        modules.insertFamousCity(app, cities(FamousCity[].class, "Boston", "boston", "New York", "new york"));
        modules.insertLocalCities(app, cities(LocalCity[].class, "Tokyo", "tokyo", "Yokohama", "yokohama"));
        saveSearched("{key:'Yo',results:[{address_name:'Yoshino, JP',latitude:34.4,longitude:135.9}]}");
        search("yo");
        // Results come in this order: searched, then famous, then local. "yo" matches "new york"
        // and "yokohama" but not "tokyo", so only the start of a word counts.
        assertEquals("Yoshino, JP;New York;Yokohama", names(found));
        // Yoshino keeps the latitude 34.4 from its saved search, and New York has latitude 2, its
        // index in cities.
        assertEquals(34.4, found.get(0).getGeometry().getLocation().getLat(), 0);
        assertEquals(2, found.get(1).getGeometry().getLocation().getLat(), 0);
    }

    @Test
    public void searchRules() throws Exception {
        modules.insertFamousCity(app, cities(FamousCity[].class, "São Paulo", "sao paulo"));
        modules.insertLocalCities(app, null);
        // A null local list plus an unparseable LOCAL_CITIES_DATA value must leave getLocalCities
        // empty rather than throwing.
        SharedPreference.setString(app, "LOCAL_CITIES_DATA", "[{");
        saveSearched("{key:'hn',results:[{address_name:'Hà Nội',latitude:1,longitude:2},"
                + "{address_name:'Hải Phòng',latitude:3,longitude:2}]}");
        saveSearched("{key:'x',results:[{address_name:'Hà Đông',latitude:1,longitude:2}]}");
        saveSearched("{key:'y'}");
        // Saving a null search returns null instead of an observable.
        assertNull(modules.saveAddressSearched(app, null));
        assertTrue(modules.getLocalCities(app).isEmpty());
        // The key is trimmed and loses case and accents, so " SÃO  " finds São Paulo. "Paulo"
        // starts a word and matches, while "aulo" does not.
        search(" SÃO  ");
        assertEquals("São Paulo", names(found));
        search("Paulo");
        assertEquals(1, found.size());
        search("aulo");
        assertTrue(found.isEmpty());
        // Hà Đông was saved later at the same coordinates (1, 2) as Hà Nội. "ha noi" now finds
        // only Hà Đông, and "HN" finds only Hải Phòng.
        search("ha noi");
        assertEquals("Hà Đông", names(found));
        search("HN");
        assertEquals("Hải Phòng", names(found));
        search("h");
        assertEquals(2, found.size());
        // An unparseable famous-cities value gives an empty list.
        SharedPreference.setString(app, "FAMOUS_CITIES_DATA", "{bad");
        assertTrue(modules.getFamousCities(app).isEmpty());
        SharedPreference.setString(app, "FAMOUS_CITIES_DATA", "[{address_name:'Nowhere'}]");
        // With a famous city that has no search_name, "h" finds nothing at all, including the
        // searched places found above.
        search("h");
        assertTrue(found.isEmpty());
    }

    @Test
    public void weatherStoredUnderTheAddressId() {
        long before = System.currentTimeMillis();
        // Weather is kept under the address id, and saving stamps it with an update time no
        // earlier than the test's start.
        modules.saveWeatherData(app, "CURRENT_ADDRESS", weather(71.6));
        modules.saveWeatherData(app, "Paris", weather(50));
        WeatherEntity got = modules.getWeatherData(app, "CURRENT_ADDRESS");
        assertEquals(71.6, got.getCurrently().getTemperature(), 0);
        assertTrue(got.getUpdatedTime() >= before);
        assertEquals(50, modules.getWeatherData(app, "Paris").getCurrently().getTemperature(), 0);
        // An id with nothing saved gives null.
        assertNull(modules.getWeatherData(app, "Tokyo"));
    }

    @Test
    public void weatherStoreRules() throws Exception {
        modules.saveWeatherData(app, "Paris", weather(50));
        // A save with a null id or null weather changes nothing, so Paris keeps 50.
        modules.saveWeatherData(app, null, weather(1));
        modules.saveWeatherData(app, "Paris", null);
        assertEquals(50, modules.getWeatherData(app, "Paris").getCurrently().getTemperature(), 0);
        // Hourly entries are keyed by epoch seconds plus address id. now - 3600 is an hour ago and
        // now + 3600 an hour ahead, and the overload also takes a text key such as "soon".
        long now = System.currentTimeMillis() / 1000;
        modules.saveHourlyWeatherData(app, now - 3600, "home", weather(60));
        modules.saveHourlyWeatherData(app, now + 3600, "home", weather(61));
        modules.saveHourlyWeatherData(app, "soon", "home", weather(62));
        assertEquals(60, modules.getHourlyWeatherData(app, now - 3600, "home").getCurrently().getTemperature(), 0);
        assertNull(modules.getHourlyWeatherData(app, now + 3600, "work"));
        // Clearing runs asynchronously, hence the wait. The past hour's entry must go, the future
        // one stays, and nothing is found under "soon" afterwards.
        modules.clearOldDataOfHourlyWeather(app);
        assertTrue(idleUntil(() -> modules.getHourlyWeatherData(app, now - 3600, "home") == null));
        assertEquals(61, modules.getHourlyWeatherData(app, now + 3600, "home").getCurrently().getTemperature(), 0);
        assertNull(modules.getHourlyWeatherData(app, "soon", "home"));
    }

    @Test
    public void appUtilsRulesSearchAndHttpRestOn() {
        // Normalizing lowercases, strips accents, turns the hyphen and punctuation into spacing,
        // and collapses and trims spaces. formatResponse trims, and null stays null.
        assertEquals("ha noi saint etienne", AppUtils.normalizeKey("  Hà   Nội, Saint-Étienne! "));
        assertEquals("ok", AppUtils.formatResponse(" ok \n"));
        assertNull(AppUtils.formatResponse(null));
    }
}
