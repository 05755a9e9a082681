package com.pelvalix.weather.forecast.models.search;

import java.util.List;

/**
 * The results found for one search key.
 */
public class SearchAddress {

    public String key;
    public List<SearchAddressEntity> results;
}
