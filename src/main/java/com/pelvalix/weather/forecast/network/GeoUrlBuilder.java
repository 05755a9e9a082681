package com.pelvalix.weather.forecast.network;

import android.content.Context;

import com.utility.SharedPreference;
import com.pelvalix.weather.forecast.BaseApplication;
import com.pelvalix.weather.forecast.R;

/**
 * Addresses of the web services the app asks.
 */
public class GeoUrlBuilder {

    /**
     * The weather, reverse-geocoding and IP-location services share this base address: the
     * "KEY_SERVICES_BASE_URL" preference when set, else R.string.services_base_url.
     */
    public static String getBaseUrl(Context context) {
        return SharedPreference.getString(context, "KEY_SERVICES_BASE_URL", context.getString(R.string.services_base_url));
    }

    /**
     * Reverse geocoding of a position, e.g. {base}/geocode?latlng=21.0285,105.8542
     */
    public static String getAddressUrl(double latitude, double longitude) {
        return getBaseUrl(BaseApplication.getInstance()) + "/geocode?latlng=" + latitude + "," + longitude;
    }
}
