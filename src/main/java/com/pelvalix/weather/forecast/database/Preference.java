package com.pelvalix.weather.forecast.database;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.SharedPreference;
import com.pelvalix.weather.forecast.models.Location.Address;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The addresses the user saved, kept as one Gson list.
 */
public class Preference {
    private static final String ADDRESS_LIST = "KEY_ADDRESS_LIST";

    /**
     * An empty list when none is stored.
     */
    public static List<Address> getAddressList(Context context) {
        String json = SharedPreference.getString(context, ADDRESS_LIST, "");
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        Type listType = new TypeToken<List<Address>>() {
        }.getType();
        return new Gson().fromJson(json, listType);
    }
}
