package com.pelvalix.weather.forecast.models.weather;

import java.util.List;

/**
 * The daily forecast, today first.
 */
public class Daily {

    private List<DataDay> data;

    public List<DataDay> getData() {
        return data;
    }
}
