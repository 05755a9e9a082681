package com.pelvalix.weather.forecast.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.SharedPreference;
import com.pelvalix.weather.forecast.models.GeoPlace;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Places already reverse geocoded, kept in one JSON map keyed by "latitude,longitude" as the
 * "#.####" strings, so a position seen before needs no lookup.
 */
public class GeocodingHelper {
    private static final String GEO_PLACES = "GEO_PLACES";

    public static void saveGeoPlace(Context context, GeoPlace geoPlace) {
        Map<String, GeoPlace> places = getGeoPlaces(context);
        places.put(geoPlace.latitude + "," + geoPlace.longitude, geoPlace);
        SharedPreference.setString(context, GEO_PLACES, new Gson().toJson(places));
    }

    /**
     * null when the position has not been saved.
     */
    public static GeoPlace getGeoPlace(Context context, String latitude, String longitude) {
        return getGeoPlaces(context).get(latitude + "," + longitude);
    }

    private static Map<String, GeoPlace> getGeoPlaces(Context context) {
        Type mapType = new TypeToken<HashMap<String, GeoPlace>>() {
        }.getType();
        return new Gson().fromJson(SharedPreference.getString(context, GEO_PLACES, "{}"), mapType);
    }
}
