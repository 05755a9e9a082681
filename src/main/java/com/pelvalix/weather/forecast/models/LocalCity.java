package com.pelvalix.weather.forecast.models;

/**
 * A city of the user's country offered by the local search; search_name is the text matched
 * against.
 */
public class LocalCity {

    public String search_name;
    public String address_name;
    public double latitude;
    public double longitude;
}
