/*
 * Drives one reverse-geocoding round trip. fetchAddress records the coordinates in fields and
 * sends the request with this object as its callback, and the answer arrives in onSuccess or
 * onFailure. onSuccess parses the answer and saves it twice, as a GeoPlace keyed by the recorded
 * coordinates and as the current Address, and only then tells the listener. The static helpers
 * read place names from a result's components and can be used on their own.
 */
package com.pelvalix.weather.forecast.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.location.GeoPlaceCallbacks;
import com.pelvalix.weather.forecast.models.CurrentLocation.AddressLocation;
import com.pelvalix.weather.forecast.models.CurrentLocation.CurrentLocation;
import com.pelvalix.weather.forecast.models.GeoPlace;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.models.Location.Geometry;
import com.pelvalix.weather.forecast.models.Location.Location;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.util.GeocodingHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocodes a position over HTTP into the current address, and names the parts of a
 * reverse-geocoding result.
 */
public class AddressFormatter implements AddressCallback {

    private Context context;
    private GeoPlaceCallbacks.GeoPlaceListener listener;
    private double latitude;
    private double longitude;

    public AddressFormatter(Context context, GeoPlaceCallbacks.GeoPlaceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchAddress(double latitude, double longitude) {
        // Kept for onSuccess, which keys the saved place by these requested coordinates rather
        // than by any in the answer.
        this.latitude = latitude;
        this.longitude = longitude;
        new HttpRequester().requestWithTag(GeoUrlBuilder.getAddressUrl(latitude, longitude), "FETCH_ADDRESS", true, this, AddressRequestType.ADDRESS_DETAILS);
    }

    /**
     * Saves the first result as a GeoPlace (keyed like LocationService does) and as the current
     * address, then hands the place to the listener.
     */
    @Override
    public void onSuccess(AddressRequestType type, String response, String data) {
        AddressLocation result;
        // Malformed JSON, a null response, and a missing or empty results list all throw here and
        // end in the same "Address not found" failure.
        try {
            List<AddressLocation> results = new Gson().fromJson(response, CurrentLocation.class).getResults();
            result = results.get(0);
        } catch (Exception e) {
            listener.onGeoPlaceFailed("Address not found");
            return;
        }

        // US symbols keep the decimal point a dot in any device locale. "#.####" rounds to four
        // decimals and drops trailing zeros, so 21.028511 becomes "21.0285" and 105.80 becomes
        // "105.8".
        DecimalFormat f = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
        GeoPlace geoPlace = new GeoPlace();
        geoPlace.latitude = f.format(latitude);
        geoPlace.longitude = f.format(longitude);
        geoPlace.full_address_name = result.getFormatted_address();
        geoPlace.short_address_name = getShortAddress(result);
        geoPlace.country_code = getCountryCode(result);
        GeocodingHelper.saveGeoPlace(context, geoPlace);

        Address address = new Address();
        // The display name follows the full-address setting as it stands when the answer arrives.
        address.setFormatted_address(AppUtils.isFullAddressEnabled(context) ? geoPlace.full_address_name : geoPlace.short_address_name);
        if (!TextUtils.isEmpty(geoPlace.country_code))
            address.setCountry_code(geoPlace.country_code);
        address.setGeometry(new Geometry(new Location(latitude, longitude)));
        address.isCurrentAddress = true;
        // Read back with PreferenceHelper.getObjectSPR and the Address type.
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);

        // Called after both saves, so the listener can read them.
        listener.onGeoPlaceResolved(geoPlace);
    }

    @Override
    public void onFailure(AddressRequestType type, int errorCode, String message) {
        listener.onGeoPlaceFailed(message);
    }

    /**
     * City and country, e.g. "Hanoi, Vietnam"; the city alone when there is no country, the
     * formatted address when there is no city.
     */
    public static String getShortAddress(AddressLocation addressLocation) {
        // Falls back from locality to administrative_area_level_1 and then to the formatted
        // address. For example, a result with no locality but "Hanoi" as level 1 gives "Hanoi,
        // Vietnam".
        String city = getComponent(addressLocation, "locality", false);
        if (city.isEmpty()) {
            city = getComponent(addressLocation, "administrative_area_level_1", false);
        }
        if (city.isEmpty()) {
            return addressLocation.getFormatted_address();
        }
        String country = getComponent(addressLocation, "country", false);
        return country.isEmpty() ? city : city + ", " + country;
    }

    /**
     * The country's short name (e.g. "VN"), or "".
     */
    public static String getCountryCode(AddressLocation addressLocation) {
        return getComponent(addressLocation, "country", true);
    }

    /**
     * The first component whose types list contains the type wins, in list order; no components or
     * no match gives "".
     */
    private static String getComponent(AddressLocation addressLocation, String type, boolean shortName) {
        if (addressLocation.getAddress_components() != null) {
            for (AddressLocation.AddressComponent component : addressLocation.getAddress_components()) {
                if (component.types != null && component.types.contains(type)) {
                    return shortName ? component.short_name : component.long_name;
                }
            }
        }
        return "";
    }
}
