package com.pelvalix.weather.forecast.widgets;

import android.content.Context;

import com.utility.SharedPreference;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.models.weather.WeatherEntity;

import java.util.List;

/**
 * Reads the address a widget shows and the stored weather of that address.
 */
public class WeatherLoader {

    /**
     * The address at the widget's index in the address list, or null when the list is empty. An
     * index past the end (an address was removed) falls back to the first address and is saved.
     */
    public Address loadAddress(Context context, int index, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses.isEmpty()) {
            return null;
        }

        if (index < 0 || index >= addresses.size()) {
            index = 0;
            SharedPreference.setInt(context, "KEY_WIDGET_ADDRESS_INDEX_" + appWidgetId, index);
        }
        return addresses.get(index);
    }

    /**
     * The weather saved for the address, or null when none is stored.
     */
    public WeatherEntity loadWeather(Context context, Address address) {
        return ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
    }
}
