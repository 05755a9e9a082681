package com.pelvalix.weather.forecast.radar.dropmenu;

import com.pelvalix.weather.forecast.models.radar.RadarType;

/**
 * Receives the radar type of a tapped menu cell.
 */
public interface RadarTypeListener {

    void onRadarTypeSelected(RadarType type);

}
