package com.pelvalix.weather.forecast.network;

import android.content.Context;

/**
 * Asks the IP-location service where the device is. The answer is LocationNetwork JSON (with
 * "country_code"), delivered to the callback as LOCATION_LOOKUP.
 */
public class LocationLookupRequest {

    private AddressCallback callback;

    public LocationLookupRequest(AddressCallback callback) {
        this.callback = callback;
    }

    public void execute(Context context) {
        String url = GeoUrlBuilder.getBaseUrl(context) + "/iplocation";
        new HttpRequester().requestWithTag(url, "LOCATION_LOOKUP", true, callback, AddressRequestType.LOCATION_LOOKUP);
    }
}
