package com.pelvalix.weather.forecast.models;

/**
 * A well-known city offered by the local search; search_name is the text matched against.
 */
public class FamousCity {

    public String search_name;
    public String address_name;
    public double latitude;
    public double longitude;
}
