package com.pelvalix.weather.forecast.models;

/**
 * Wind speed units; the chosen one is stored by name under "WIND_SPEED_UNIT".
 */
public enum WindSpeed {
    Kmh
}
