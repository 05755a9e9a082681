package com.pelvalix.weather.forecast.service;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.utility.DebugLog;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Job service that turns the location in its work extras into an address with the platform
 * Geocoder and answers the ResultReceiver of the same extras: code 0 with the address and its
 * country code, or code 1 with the reason it failed.
 */
public class FetchAddressIntentService extends JobIntentService {

    private static final String RECEIVER = "com.pelvalix.weather.forecast.RECEIVER";
    private static final String LOCATION_DATA_EXTRA = "com.pelvalix.weather.forecast.LOCATION_DATA_EXTRA";
    private static final String RESULT_DATA_KEY = "com.pelvalix.weather.forecast.RESULT_DATA_KEY";
    private static final String RESULT_DATA_COUNTRY_CODE_KEY = "com.pelvalix.weather.forecast.RESULT_DATA_COUNTRY_CODE_KEY";

    private static final int SUCCESS_RESULT = 0;
    private static final int FAILURE_RESULT = 1;

    private Geocoder geocoder;

    public static void start(Context context, Intent intent) {
        // 115 is this service's fixed job id.
        enqueueWork(context, FetchAddressIntentService.class, 115, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        geocoder = new Geocoder(this, Locale.getDefault());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        // Nobody to answer: nothing to do.
        if (receiver == null) return;

        Location location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
        if (location == null) {
            deliverResult(receiver, FAILURE_RESULT, getString(R.string.txt_invalid_location), "");
            return;
        }

        List<Address> addresses = null;
        try {
            // Only the best match is needed.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            // No network, or no geocoder backend on the device.
            DebugLog.loge(e);
            deliverResult(receiver, FAILURE_RESULT, getString(R.string.txt_geocoder_not_available), "");
            return;
        } catch (IllegalArgumentException e) {
            // Latitude or longitude out of range.
            DebugLog.loge(e);
            deliverResult(receiver, FAILURE_RESULT, getString(R.string.txt_invalid_location), "");
            return;
        }

        if (addresses == null || addresses.isEmpty()) {
            deliverResult(receiver, FAILURE_RESULT, getString(R.string.txt_no_address_found), "");
            return;
        }

        Address address = addresses.get(0);
        String fullAddress = getFullAddress(address);
        // The stored name follows the full-address setting, as the HTTP lookup in LocationService
        // does.
        String addressText = AppUtils.isFullAddressEnabled(this) ? fullAddress : getShortAddress(address, fullAddress);
        String countryCode = address.getCountryCode() == null ? "" : address.getCountryCode();

        deliverResult(receiver, SUCCESS_RESULT, addressText, countryCode);
    }

    /**
     * Every non-empty address line, joined with ", "; empty when the geocoder gives no line.
     */
    private String getFullAddress(Address address) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (!TextUtils.isEmpty(address.getAddressLine(i))) lines.add(address.getAddressLine(i));
        }
        return TextUtils.join(", ", lines);
    }

    /**
     * City and country, e.g. "Hanoi, Vietnam", as AddressFormatter.getShortAddress gives for the
     * HTTP lookup: the city alone when there is no country, the full address when there is no city.
     */
    private String getShortAddress(Address address, String fullAddress) {
        String city = address.getLocality();
        if (TextUtils.isEmpty(city)) city = address.getAdminArea();
        if (TextUtils.isEmpty(city)) return fullAddress;

        String country = address.getCountryName();
        return TextUtils.isEmpty(country) ? city : city + ", " + country;
    }

    private void deliverResult(ResultReceiver receiver, int resultCode, String message, String countryCode) {
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_KEY, message);
        bundle.putString(RESULT_DATA_COUNTRY_CODE_KEY, countryCode);
        receiver.send(resultCode, bundle);
    }
}
