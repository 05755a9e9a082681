/*
 * Supplies RadarView with unit settings and the chosen address. start first reads the temperature
 * unit and the stored wind-speed unit and reports them. It then looks the address up by name and
 * reports it, followed by its coordinates when it was found. attach must be called before start.
 */
package com.pelvalix.weather.forecast.radar;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.models.AppSettings;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.models.WindSpeed;
import com.pelvalix.weather.forecast.radar.base.BasePresenter;

public class RadarPresenter extends BasePresenter<RadarView> {

    private AppSettings settings;
    /**
     * Copied from a found address, otherwise left at 0.
     */
    private double latitude = 0;
    private double longitude = 0;

    /**
     * Empty strings until loadUnits runs.
     */
    private String temperatureUnit = "";
    private String windSpeedUnit = "";
    private Context context;
    private String addressName;

    RadarPresenter(Context context, String addressName) {
        this.context = context;
        this.addressName = addressName;
    }

    @Override
    public void detach() {
        super.detach();
    }

    void start() {
        loadUnits();
        loadAddress();
    }

    private void loadAddress() {
        try {
            // The view receives the address even when the lookup returns null. Coordinates are
            // sent only for a found address. Any exception, including one thrown by the view, is
            // logged and loadAddress returns normally.
            Address address = ApplicationModules.getAddressByName(context, addressName);
            getView().onAddressLoaded(address);
            if (address != null) {
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();
                getView().moveRadarToPosition(latitude, longitude);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void loadUnits() {
        // The temperature unit is "F" or "C" according to AppUtils.isFahrenheit. The wind speed
        // falls back to Kmh when no preference is stored.
        if (AppUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        settings = new AppSettings(temperatureUnit, windSpeedUnit);
        if (getView() != null) {
            getView().onSettingsLoaded(settings);
        }
    }
}
