/*
 * Holds one Location, which MainActivity reads as address.getGeometry().getLocation().
 */
package com.pelvalix.weather.forecast.models.Location;

public class Geometry {

    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
