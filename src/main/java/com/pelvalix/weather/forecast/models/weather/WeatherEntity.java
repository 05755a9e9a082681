package com.pelvalix.weather.forecast.models.weather;

/**
 * The weather service's answer for one place, plus the time it was stored and the address it
 * belongs to.
 */
public class WeatherEntity {

    private Currently currently;
    private Daily daily;
    private String timezone;
    private long updatedTime;
    private String addressFormatted;

    public Currently getCurrently() {
        return currently;
    }

    public Daily getDaily() {
        return daily;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
