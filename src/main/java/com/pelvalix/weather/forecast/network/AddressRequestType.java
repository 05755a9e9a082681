package com.pelvalix.weather.forecast.network;

/**
 * Tells the AddressCallback which request answered.
 */
public enum AddressRequestType {
    WEATHER_REQUEST,
    NOTIFI_TEMP_WEATHER,
    ADDRESS_DETAILS,
    LOCATION_LOOKUP
}
