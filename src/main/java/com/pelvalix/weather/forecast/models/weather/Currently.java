/*
 * Gson fills the private fields by name, so a field missing from the JSON stays 0 or null, and the
 * getters only read them. Values are raw, so callers convert °F and scale humidity themselves; for
 * example, 0.65 is 65%.
 */
package com.pelvalix.weather.forecast.models.weather;

/**
 * Current conditions. Temperature is in °F, humidity a fraction (0..1), precipProbability a
 * fraction kept as text.
 */
public class Currently {

    private double temperature;
    private String summary;
    private String icon;
    private String precipType;
    /**
     * Text, not a number: callers must parse it before any arithmetic.
     */
    private String precipProbability;
    private double humidity;
    private double windSpeed;
    private double uvIndex;

    public double getTemperature() {
        return temperature;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public String getPrecipType() {
        return precipType;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getUvIndex() {
        return uvIndex;
    }
}
