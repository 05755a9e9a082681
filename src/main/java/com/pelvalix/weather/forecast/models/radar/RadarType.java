package com.pelvalix.weather.forecast.models.radar;

/**
 * One entry of the radar drop menu: shown title, stored type, and the icons drawn when it is not
 * and when it is the selected type.
 */
public class RadarType {
    public String title;
    public String type;
    public int icon;
    public int iconActive;

    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
