/*
 * Callback for a radar type picked in the drop menu. RadarActivity passes itself to the menu to
 * receive it.
 */
package com.pelvalix.weather.forecast.radar;

import com.pelvalix.weather.forecast.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radar);
}
