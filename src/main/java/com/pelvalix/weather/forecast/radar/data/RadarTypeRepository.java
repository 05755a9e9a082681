/*
 * Builds the radar menu's list of types: each LayerType is checked against the allowed keys by its
 * overlay name and, when allowed, becomes a RadarType with its localized title and plain and
 * active icons. The add calls run in a fixed order, so the list follows that order whatever the
 * order of allowedTypes.
 */
package com.pelvalix.weather.forecast.radar.data;

import android.content.Context;

import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.models.radar.RadarType;
import com.pelvalix.weather.forecast.radar.data.RadarTypeUtils.LayerType;

import java.util.ArrayList;
import java.util.List;

/**
 * The radar types the menu can offer, in menu order.
 */
public class RadarTypeRepository {

    /**
     * The types whose layer (by type key) is in allowedTypes, in the order of LayerType.
     */
    public static List<RadarType> getRadarTypes(Context context, List<String> allowedTypes) {
        List<RadarType> types = new ArrayList<>();
        // Each call appends at most one type; e.g. allowedTypes ["rain", "temp"] still yields
        // TEMPERATURE before RAIN.
        add(types, context, allowedTypes, LayerType.TEMPERATURE, R.drawable.ic_radar_temperature, R.drawable.ic_radar_temperature_active);
        add(types, context, allowedTypes, LayerType.RAIN, R.drawable.ic_radar_rain, R.drawable.ic_radar_rain_active);
        add(types, context, allowedTypes, LayerType.WIND, R.drawable.ic_radar_wind, R.drawable.ic_radar_wind_active);
        add(types, context, allowedTypes, LayerType.CLOUDS, R.drawable.ic_radar_clouds, R.drawable.ic_radar_clouds_active);
        add(types, context, allowedTypes, LayerType.PRESSURE, R.drawable.ic_radar_pressure, R.drawable.ic_radar_pressure_active);
        add(types, context, allowedTypes, LayerType.HUMIDITY, R.drawable.ic_radar_humidity, R.drawable.ic_radar_humidity_active);
        return types;
    }

    private static void add(List<RadarType> types, Context context, List<String> allowedTypes, LayerType layer, int icon, int iconActive) {
        String type = layer.toString();
        // The layer name is mapped to its overlay name first, so TEMPERATURE matches an allowed
        // "temp", not "TEMPERATURE".
        if (allowedTypes.contains(RadarTypeUtils.toTypeKey(type))) {
            types.add(new RadarType(RadarTypeUtils.getTitle(context, type), type, icon, iconActive));
        }
    }
}
