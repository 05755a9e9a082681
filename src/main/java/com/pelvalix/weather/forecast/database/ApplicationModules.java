/*
 * Persists the app's locations, city lists, search history and cached weather as JSON strings in
 * SharedPreference, and reads them back as model objects. The city lists and the search history
 * feed searchLocal, which matches a typed key against three sources off the main thread and hands
 * Address objects to a listener on the main thread. Search history is kept as three linked JSON
 * maps that saveAddressSearched writes together: coordinate key to entity, normalized address name
 * to coordinate key, and normalized search key to coordinate key. Weather is cached per address in
 * one map and per hour-and-address in another, which clearOldDataOfHourlyWeather prunes. Read
 * paths return empty lists, empty objects or null on missing or unparsable data instead of
 * throwing.
 */
package com.pelvalix.weather.forecast.database;

import android.annotation.SuppressLint;
import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.utility.SharedPreference;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.models.FamousCity;
import com.pelvalix.weather.forecast.models.LocalCity;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.models.Location.Geometry;
import com.pelvalix.weather.forecast.models.Location.Location;
import com.pelvalix.weather.forecast.models.search.SearchAddress;
import com.pelvalix.weather.forecast.models.search.SearchAddressEntity;
import com.pelvalix.weather.forecast.models.weather.WeatherEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import static com.utility.DataUtils.parserObject;
import static com.utility.DebugLog.logd;
import static com.utility.DebugLog.loge;

public class ApplicationModules {
    /**
     * Shared instance, created on the first getInstance call and returned to every later caller.
     */
    private static ApplicationModules applicationModules;
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";
    public static ApplicationModules getInstance() {
        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }
        return applicationModules;
    }



    /**
     * Builds the key that identifies an address: "CURRENT_ADDRESS" for the current-location entry,
     * otherwise its trimmed formatted address, so " Paris " gives "Paris". getAddressByName
     * accepts either form. Any exception, such as one from a null address, yields "".
     */
    public static String getAddressId(Address address)  {
        try {
            StringBuilder id = new StringBuilder();
            if (address.isCurrentAddress) {
                id.append("CURRENT_ADDRESS");
            } else {
                id.append(address.getFormatted_address());
            }

            return id.toString().trim();

        } catch (Exception e) {
           loge(e);
        }
        return "";
    }





    /**
     * Assembles the address list shown to the user: the current-location entry first when
     * KEY_CURRENT_LOCATION is set, then the saved addresses from Preference. Any exception drops
     * the whole result and returns an empty list.
     */
    public static List<Address> getAddressList(Context context) {
        try {

            List<Address> results = new ArrayList<>();
            if (PreferenceHelper
                    .getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
                Address address = getCurrentAddress(context);
                // When no current address is stored, or it has no geometry yet, a placeholder
                // labelled with txt_current_location and flagged as current stands in, so the
                // entry still appears first.
                if (address == null || address.getGeometry() == null) {
                    address = new Address();
                    address.setFormatted_address(context.getString(R.string.txt_current_location));
                    address.isCurrentAddress = true;
                }
                results.add(address);
            }

            List<Address> addressList = Preference.getAddressList(context);
            results.addAll(addressList);

            logd("mListAddress: " + results.size());

            return results;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
    /**
     * Looks up an entry of getAddressList by exact formatted address, or returns the
     * current-location entry when addressName is "CURRENT_ADDRESS", the id getAddressId gives it.
     * Returns null for null input, an empty list or no match. An exception on one entry only skips
     * that entry.
     */
    public static Address getAddressByName(Context context, String addressName) {
        if (context == null || addressName == null) {
            return null;
        }
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (addressList == null ||addressList.isEmpty()) {
            return null;
        }
        for (Address address : addressList) {
            try {
                if (address != null && address.getFormatted_address().equals(addressName)) {
                    return address;
                } else if (address.isCurrentAddress && addressName.equals("CURRENT_ADDRESS")) {
                    return address;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }
    /**
     * Reads the stored current-location address and sets isCurrentAddress on it, so getAddressId
     * and getAddressByName treat it as the "CURRENT_ADDRESS" entry. Returns null when nothing is
     * stored or reading fails.
     */
    public static Address getCurrentAddress(Context context) {
        try {
            Type type = new TypeToken<Address>() {}.getType();
            Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, context);
            if (address != null) {
                address.isCurrentAddress = true;
            }

            return address;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }



    /**
     * Replaces the whole stored local-city list with its JSON form. Null input leaves the stored
     * data unchanged.
     */
    public void insertLocalCities(Context context, List<LocalCity> localCities) {
        if (context == null || localCities == null) {
            return;
        }


        SharedPreference.setString(context, LOCAL_CITIES, new Gson().toJson(localCities));

    }

    /**
     * The given list replaces whatever is stored under FAMOUS_CITIES as one JSON string.
     */
    public void insertFamousCity(Context context, List<FamousCity> famousCities) {
        if (context == null || famousCities == null) {
            return;
        }
        String listFamousCities = new Gson().toJson(famousCities);
        logd("cities: " + famousCities.size());
        SharedPreference.setString(context, FAMOUS_CITIES, listFamousCities);

    }

    /**
     * Returns the list written by insertLocalCities. A null context, nothing stored (the ""
     * default) or malformed JSON each yield a new empty list.
     */
    public List<LocalCity> getLocalCities(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }

        try {
            String localCities = SharedPreference.getString(context, LOCAL_CITIES, "");
            if (localCities.isEmpty()) {
                return new ArrayList<>();
            }
            List<LocalCity> results = new ArrayList<>();
            if (!localCities.isEmpty()) {

                Type listType = new TypeToken<List<LocalCity>>() {
                }.getType();
                results = new Gson().fromJson(localCities, listType);

            }

            return results;

        } catch (JsonSyntaxException e) {
        }
        return new ArrayList<>();
    }

    /**
     * Mirrors getLocalCities for FAMOUS_CITIES, except that any exception, not only a JSON syntax
     * error, yields an empty list.
     */
    public List<FamousCity> getFamousCities(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }



        try {
            String famousCities = SharedPreference.getString(context, FAMOUS_CITIES, "");
            if (famousCities.isEmpty()) {
                return new ArrayList<>();
            }
            List<FamousCity> results = new ArrayList<>();
            if (!famousCities.isEmpty()) {

                Type listType = new TypeToken<List<FamousCity>>() {
                }.getType();
                results = new Gson().fromJson(famousCities, listType);

            }
            return results;
        } catch (Exception e) {
            loge(e);
        }

        return new ArrayList<>();
    }


    /**
     * Runs the search on the io scheduler and calls listener on the main thread. Results come in a
     * fixed order: earlier searched addresses, then famous cities, then local cities. Each match
     * becomes an Address with a formatted address and coordinates. On failure the listener still
     * gets onSuccess, with an empty list. The subscription is not kept, so it cannot be cancelled.
     */
    @SuppressLint("CheckResult")
    public void searchLocal(Context context, String keySearch, SearchLocalListener listener) {

        Observable
                .create(emitter -> {
                    try {
                        List<Address> listSearch = new ArrayList<>();
                        //search in data have been searched
                        searchAddressHaveBeenSearchedInLocal(context, keySearch, listSearch);


                        //search in data of famous cities
                        List<FamousCity> famousCities = getFamousCities(context);


                        //search in data of local cities
                        List<LocalCity> localCities = getLocalCities(context);

                        // Each city's search_name is tested with isMatch against the normalized
                        // key, so a key "york" matches "new york" through its second word.
                        for (int i = 0; i < famousCities.size(); i++) {
                            if (isMatch(famousCities.get(i).search_name, AppUtils.normalizeKey(keySearch))) {
                                Address address = new Address();
                                Location location = new Location(famousCities.get(i).latitude, famousCities.get(i).longitude);
                                address.setFormatted_address(famousCities.get(i).address_name);
                                address.setGeometry(new Geometry(location));
                                listSearch.add(address);
                            }
                        }

                        for (int i = 0; i < localCities.size(); i++) {
                            if (isMatch(localCities.get(i).search_name, AppUtils.normalizeKey(keySearch))) {
                                Address address = new Address();
                                Location location = new Location(localCities.get(i).latitude, localCities.get(i).longitude);
                                address.setFormatted_address(localCities.get(i).address_name);
                                address.setGeometry(new Geometry(location));
                                listSearch.add(address);
                            }
                        }


                        emitter.onNext(listSearch);


                    } catch (Exception e) {
                        loge(e);
                        emitter.onError(e);
                    }


                    emitter.onComplete();
                }).subscribeOn(io.reactivex.schedulers.Schedulers
                .io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            if (listener != null) {
                listener.onSuccess(keySearch, (List<Address>) result);
            }
        }, error -> {
            if (listener != null) {
                listener.onSuccess(keySearch, new ArrayList<>());

            }
        });

    }

    public interface SearchLocalListener {
        void onSuccess(String keySearch, List<Address> listsearch);
    }

    /**
     * Appends to listSearch the addresses saved by saveAddressSearched whose normalized name or
     * search key matches keySearch. Matches from both index maps are first gathered as coordinate
     * keys in a set, so a location found through both maps is added once. Each key is then
     * resolved in the ADDRESS_SEARCHED map. A key missing there throws JSONException, and only
     * that key is skipped.
     */
    public void searchAddressHaveBeenSearchedInLocal(Context context, String keySearch, List<Address> listSearch) {
        try {
            JSONObject rootData  = getAddressSearched(context);
            Set<String> hashSet = new HashSet();



            // The "{}" default lets a first run parse to an empty map instead of failing.
            String dataNameJson = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");

            String dataKeyJson = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");

            JSONObject mapAddressName = new JSONObject(dataNameJson);
            JSONObject mapKeySearch = new JSONObject(dataKeyJson);
            Iterator iterator = mapAddressName.keys();

            while (iterator.hasNext()) {
                String keyName = (String) iterator.next();
                if (isMatch(keyName, AppUtils.normalizeKey(keySearch))) {
                    hashSet.add(mapAddressName.getString(keyName));
                }

            }
            Iterator iterator2 = mapKeySearch.keys();

            while (iterator2.hasNext()) {
                String keyName = (String) iterator2.next();
                if (isMatch(keyName, AppUtils.normalizeKey(keySearch))) {
                    hashSet.add(mapKeySearch.getString(keyName));
                }

            }

            loge("hashSet: "+ hashSet);
            for (String key : hashSet) {
                try {
                    JSONObject jsonData = rootData.getJSONObject(key);
                    Type listType = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    SearchAddressEntity entity = new Gson().fromJson(String.valueOf(jsonData), listType);
                    Address address = new Address();
                    Location location = new Location(entity.latitude, entity.longitude);
                    address.setFormatted_address(entity.address_name);
                    address.setGeometry(new Geometry(location));
                    listSearch.add(address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Word-prefix match: a space is put before both the name and the key, so the key must start at
     * the beginning of some word. With name "New York", key "yo" gives " new york" containing "
     * yo", which is true. Key "ork" looks for " ork", which is not found, so the result is false.
     * Case is ignored on both sides. A null name throws.
     */
    private boolean isMatch(String nameSearch, String keySearch) {

        nameSearch = " " + nameSearch.toLowerCase();
        return nameSearch.contains(" " + keySearch.toLowerCase().trim());

    }
    /**
     * Map from coordinate key to the saved SearchAddressEntity JSON.
     */
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    /**
     * Map from normalized address name to coordinate key.
     */
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    /**
     * Map from normalized search key to coordinate key.
     */
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";
    /**
     * Returns a cold Observable, so nothing is written until it is subscribed, and returns null
     * for null input, which callers must check. Each result is stored under latitude + "ll" +
     * longitude, so 21.0 and 105.8 give "21.0ll105.8", and a repeat search for the same point
     * overwrites its entry instead of adding another. All three maps are read, updated and written
     * back together, which keeps the indexes pointing at stored entries. Emits true even when
     * results is null and nothing is written.
     */
    public Observable saveAddressSearched(Context context, SearchAddress searchAddress) {
        if (context == null || searchAddress == null) {
            return null;
        }
        return Observable.create(emitter ->  {
            try {
                if (searchAddress.results != null) {
                    String dataRoot = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                    String dataNameJson = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                    String dataKeyJson = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
                    JSONObject rootData = new JSONObject(dataRoot);
                    JSONObject mapAddressName = new JSONObject(dataNameJson);
                    JSONObject mapKeySearch = new JSONObject(dataKeyJson);
                    for (int i = 0; i <searchAddress.results.size(); i++) {
                        String addressJSON = new Gson().toJson(searchAddress.results.get(i));
                        StringBuilder builder = new StringBuilder();
                        builder.append(searchAddress.results.get(i).latitude);
                        builder.append("ll");
                        builder.append(searchAddress.results.get(i).longitude);
                        rootData.put(builder.toString().trim(), new JSONObject(addressJSON));
                        mapAddressName.put(AppUtils.normalizeKey(searchAddress.results.get(i).address_name), builder.toString().trim());
                        // Every result in this loop writes under the same search key, so after the
                        // loop that key points at the last result's coordinates.
                        mapKeySearch.put(AppUtils.normalizeKey(searchAddress.key), builder.toString().trim());

                    }
                    logd("rootData: " + rootData);
                    logd("mapAddressName: " + mapAddressName);
                    logd("mapKeySearch: " + mapKeySearch);
                    SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
                    SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());
                    SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapKeySearch.toString());
                }

                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }

            emitter.onComplete();
        });
    }
    /**
     * Returns the coordinate-key map written by saveAddressSearched, or an empty JSONObject for a
     * null context or unparsable data.
     */
    public JSONObject getAddressSearched(Context context) {
        if (context == null) {
            return new JSONObject();
        }

        try {
            String dataRoot = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
            return new JSONObject(dataRoot);


        } catch (Exception e) {

        }
        return new JSONObject();
    }
    /**
     * Preference key of a JSON map from address location to a weather JSON string.
     */
    private static final String WEATHER_DATA = "com.pelvalix.weather.forecastWEATHER_DATA";

    /**
     * Preference key of a JSON map from "hour_address" to a nested weather JSON object.
     */
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "com.pelvalix.weather.forecastHOURLY_WEATHER_DATA_BY_TIME";
    /**
     * Stamps updatedTime with the current time, then stores the entity's JSON string under
     * addressLocation, replacing any earlier entry. The whole map is read and rewritten on each
     * call, and OutOfMemoryError is caught and logged along with exceptions.
     */
    public void saveWeatherData(Context context, String addressLocation, WeatherEntity weatherEntity) {
        if (context == null || weatherEntity == null ){
            return;
        }

        try {
            String dataJson = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject mapWeatherData = new JSONObject(dataJson);
            loge("saveWeatherData: " + addressLocation);
            weatherEntity.setUpdatedTime(System.currentTimeMillis());
            mapWeatherData.put(addressLocation, new Gson().toJson(weatherEntity));
            SharedPreference.setString(context, WEATHER_DATA, mapWeatherData.toString());


        } catch ( Exception e) {
            loge(e);
        } catch(OutOfMemoryError e2) {
            loge(e2);
        }
    }

    public  WeatherEntity getWeatherData(Context context, String addressLocation) {
        if (context == null) {
            return null;
        }

        try {
            String dataJson = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject mapWeatherData = new JSONObject(dataJson);
            if (mapWeatherData.has(addressLocation)) {
                loge("Exist data for: " + addressLocation);
                // The stored value is a JSON string rather than a nested object, so String.valueOf
                // gives back the JSON text that is parsed.
                return parserObject(String.valueOf(mapWeatherData.get(addressLocation)), WeatherEntity.class);
            }

        } catch ( Exception e) {
            loge(e);
        } catch(OutOfMemoryError e2) {
            loge(e2);
        }
        return null;
    }

    /**
     * Stores the entity as a nested JSON object under hour + "_" + addressLocation, so hour 3600
     * and "CURRENT_ADDRESS" give "3600_CURRENT_ADDRESS". The hour part must be numeric for
     * clearOldDataOfHourlyWeather to keep the entry.
     */
    public void saveHourlyWeatherData(Context context, Object hour, String addressLocation, WeatherEntity weatherEntity) {
        if (context == null || weatherEntity == null ){
            return;
        }

        try {
            String hourlyWeatherData = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject root = new JSONObject(hourlyWeatherData);
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(hour);
            keyBuilder.append("_");
            keyBuilder.append(addressLocation);


            logd("saveWeatherData: " + keyBuilder);
            String entity = new Gson().toJson(weatherEntity);
            root.put(keyBuilder.toString(), new JSONObject(entity));
            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, root.toString());


        } catch ( Exception e) {
            loge(e);
        }
    }

    /**
     * Rebuilds the same key that saveHourlyWeatherData uses from hour and addressLocation. Returns
     * null when that key is absent or parsing fails.
     */
    public  WeatherEntity getHourlyWeatherData(Context context, Object hour, String addressLocation) {
        if (context == null) {
            return null;
        }

        try {
            String hourlyWeatherData = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject root = new JSONObject(hourlyWeatherData);
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(hour);
            keyBuilder.append("_");
            keyBuilder.append(addressLocation);
            if (root.has(keyBuilder.toString())) {
                logd("Exist data for: " + keyBuilder.toString());
                Type listType = new TypeToken<WeatherEntity>() {
                }.getType();
                return new Gson().fromJson(String.valueOf(root.get(keyBuilder.toString())), listType);
            }


        } catch ( Exception e) {

        }
        return null;
    }

    /**
     * Rewrites the hourly map, keeping only entries whose hour prefix times 1000 is at or after
     * AppUtils.getCurrentTime(). For key "3600_X", 3600000 is compared with the current time. A
     * key whose part before the first "_" is not a number throws inside the loop and is dropped,
     * because it is never copied into rootNew. The work runs on the io scheduler, and the outcome
     * is only logged.
     */
    @SuppressLint("CheckResult")
    public void clearOldDataOfHourlyWeather(Context context) {
        Observable
                .create(emitter -> {
                        try {
                            String hourlyWeatherData = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                            JSONObject root = new JSONObject(hourlyWeatherData);
                            JSONObject rootNew = new JSONObject();
                            Iterator iterator = root.keys();
                            //check hour have passed
                            long currentTime = AppUtils.getCurrentTime();


                            while (iterator.hasNext()) {

                                try {
                                    String hour = iterator.next().toString();
                                    long timeTmp = Long.parseLong(hour.split("\\_")[0]);
                                    if (timeTmp * 1000 >= currentTime) {
                                        rootNew.put(hour, root.getJSONObject(hour));
                                    } else {
                                        loge("Remove old data: " + hour);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, rootNew.toString());


                            emitter.onNext(true);
                        } catch (Exception e) {
                            loge(e);
                            emitter.onError(e);
                        }
                        emitter.onComplete();

                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(success -> {
            loge("success: " + success);
        }, error -> {
            loge(error.getMessage());

        });

    }








}
