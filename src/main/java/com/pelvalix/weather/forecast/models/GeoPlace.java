package com.pelvalix.weather.forecast.models;

/**
 * A reverse-geocoded place, keyed by its coordinates written as "#.####" strings.
 */
public class GeoPlace {

    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
    public String country_code;
}
