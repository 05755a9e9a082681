package com.pelvalix.weather.forecast.models;

/**
 * Events posted on the EventBus.
 */
public enum Event {
    CURRENT_ADDRESS_CHANGED
}
