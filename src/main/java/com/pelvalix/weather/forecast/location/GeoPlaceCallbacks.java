/*
 * Declares the listener that receives a reverse-geocoded GeoPlace or an error message.
 * LocationFetcher implements it.
 */
package com.pelvalix.weather.forecast.location;

import com.pelvalix.weather.forecast.models.GeoPlace;

public interface GeoPlaceCallbacks {

    interface GeoPlaceListener {

        void onGeoPlaceResolved(GeoPlace geoPlace);

        void onGeoPlaceFailed(String error);

    }

}
