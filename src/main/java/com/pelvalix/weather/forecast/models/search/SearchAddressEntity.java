/*
 * One search hit: a place name and its coordinates.
 */
package com.pelvalix.weather.forecast.models.search;

public class SearchAddressEntity {

    public String address_name;
    public double latitude;
    public double longitude;
}
