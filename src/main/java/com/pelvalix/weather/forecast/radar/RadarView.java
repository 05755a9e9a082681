/*
 * Callbacks RadarPresenter makes to its screen: the looked-up address, the unit settings and map
 * coordinates, plus radar-type selection from RadarTypeListener.
 */
package com.pelvalix.weather.forecast.radar;

import com.pelvalix.weather.forecast.models.AppSettings;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.radar.base.PresenterView;

public interface RadarView extends PresenterView, RadarTypeListener {
    void onAddressLoaded(Address address);
    void onSettingsLoaded(AppSettings units);
    void moveRadarToPosition(double lat, double lon);
}
