/*
 * Answers whether the device has a connected active network, through one lazily created shared
 * instance.
 */
package com.pelvalix.weather.forecast.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker {
    private static ConnectivityChecker instance;

    public static ConnectivityChecker getInstance() {
        if (instance == null) {
            instance = new ConnectivityChecker();
        }
        return instance;
    }

    /**
     * True when the device has a connected network.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A null networkInfo means no network is active, for example in airplane mode, and gives
        // false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
