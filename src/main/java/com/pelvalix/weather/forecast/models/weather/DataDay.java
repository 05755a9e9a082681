package com.pelvalix.weather.forecast.models.weather;

/**
 * One day of the forecast. Temperatures are in °F; sunrise and sunset are in seconds.
 */
public class DataDay {

    private double temperatureMax;
    private double temperatureMin;
    private long sunriseTime;
    private long sunsetTime;

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }
}
