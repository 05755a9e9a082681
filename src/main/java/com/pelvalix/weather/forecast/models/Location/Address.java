/*
 * Stored as Gson JSON, both in the saved address list and on its own under KEY_OBJECT_ADDRESS, so
 * the field names are the stored keys.
 */
package com.pelvalix.weather.forecast.models.Location;

/**
 * A place the app shows weather for. The current-location entry is flagged by isCurrentAddress.
 */
public class Address {

    /**
     * AddressFormatter sets it true for the reverse-geocoded device position.
     */
    public boolean isCurrentAddress;

    private String formatted_address;
    private Geometry geometry;
    private String country_code;

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    /**
     * Left null unless AddressFormatter has a non-empty code.
     */
    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }
}
