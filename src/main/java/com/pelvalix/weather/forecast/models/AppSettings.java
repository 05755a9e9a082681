package com.pelvalix.weather.forecast.models;

/**
 * The units the user chose: temperature "F" or "C", and a WindSpeed name.
 */
public class AppSettings {

    public String tempUnit;
    public String windSpeedUnit;

    public AppSettings(String tempUnit, String windSpeedUnit) {
        this.tempUnit = tempUnit;
        this.windSpeedUnit = windSpeedUnit;
    }
}
