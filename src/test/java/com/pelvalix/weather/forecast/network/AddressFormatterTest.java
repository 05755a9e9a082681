/*
 * Checks AddressFormatter's short address and country code over address components parsed with
 * Gson from a fixed formatted address "F".
 */
package com.pelvalix.weather.forecast.network;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.pelvalix.weather.forecast.models.CurrentLocation.AddressLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressFormatterTest {

    /**
     * Each component carries the given type plus "political".
     */
    static String c(String name, String code, String type) {
        return "{\"long_name\":\"" + name + "\",\"short_name\":\"" + code + "\",\"types\":[\"" + type + "\",\"political\"]}";
    }

    static String shortAndCode(String... components) {
        AddressLocation a = new Gson().fromJson("{\"formatted_address\":\"F\",\"address_components\":["
                + String.join(",", components) + "]}", AddressLocation.class);
        return AddressFormatter.getShortAddress(a) + "|" + AddressFormatter.getCountryCode(a);
    }

    @Test
    public void shortAddressAndCountryCode() {
        String vn = c("Vietnam", "VN", "country");
        // Locality wins over the level-1 area and the route, giving locality, comma, country long
        // name; without a locality the level-1 area is used.
        assertEquals("Hanoi, Vietnam|VN", shortAndCode(c("Trang Tien", "TT", "route"), vn,
                c("Hoan Kiem", "HK", "administrative_area_level_1"), c("Hanoi", "HN", "locality")));
        assertEquals("Hoan Kiem, Vietnam|VN", shortAndCode(c("Hoan Kiem", "HK", "administrative_area_level_1"), vn));
        // Without a country component there is no suffix and the code is empty.
        assertEquals("Hanoi|", shortAndCode(c("Hanoi", "HN", "locality")));
        // With only a country, the short address falls back to the formatted address "F", and with
        // no components the code is also empty.
        assertEquals("F|VN", shortAndCode(vn));
        assertEquals("F|", shortAndCode());
    }
}
