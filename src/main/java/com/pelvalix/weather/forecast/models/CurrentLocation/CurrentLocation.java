/*
 * Gson-parsed response whose results AddressFormatter reads; only the first result is used.
 */
package com.pelvalix.weather.forecast.models.CurrentLocation;

import java.util.List;

/**
 * The reverse-geocoding service's answer.
 */
public class CurrentLocation {

    private List<AddressLocation> results;

    public List<AddressLocation> getResults() {
        return results;
    }
}
