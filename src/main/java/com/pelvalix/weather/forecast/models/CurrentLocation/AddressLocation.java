/*
 * Gson fills both fields from the geocoding JSON by their field names.
 */
package com.pelvalix.weather.forecast.models.CurrentLocation;

import java.util.List;

/**
 * One reverse-geocoding result: the full address and its parts.
 */
public class AddressLocation {

    private String formatted_address;
    private List<AddressComponent> address_components;

    public String getFormatted_address() {
        return formatted_address;
    }

    public List<AddressComponent> getAddress_components() {
        return address_components;
    }

    /**
     * AddressFormatter matches types such as "locality" or "country", and takes long_name for
     * names and short_name for the country code.
     */
    public static class AddressComponent {

        public String long_name;
        public String short_name;
        public List<String> types;
    }
}
