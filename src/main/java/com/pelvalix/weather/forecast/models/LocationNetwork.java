/*
 * Gson fills the fields by name from the service's JSON, and a field absent from it keeps 0 or
 * null. Only country_code is public and writable.
 */
package com.pelvalix.weather.forecast.models;

/**
 * The IP-location service's answer.
 */
public class LocationNetwork {

    public String country_code;
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
