/*
 * Builds one widget's RemoteViews for the address assigned to its widget id, then pushes the
 * result. It loads the address and its cached weather, then fills clock, date, place name,
 * summary, current temperature and today's max/min. The address, weather, views and timeOffset
 * fields stay set, so subclasses can call this first and then add their own fields. With no
 * weather it may start a refresh and show the loading animation. With weather at least 30 minutes
 * old it may refresh while still showing the old data.
 */
package com.pelvalix.weather.forecast.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.UtilsLib;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.util.DateFormatter;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.models.weather.WeatherEntity;
import com.pelvalix.weather.forecast.widgets.base.AbstractWidgetProvider;

import java.util.TimeZone;

/**
 * This is a parallel copy of the base update that also fills today's max/min and may refresh stale
 * cached weather. It keeps timeOffset for subclasses.
 */
public abstract class ExtendedWidgetProvider extends AbstractWidgetProvider {

    /**
     * This is per-pass state shared with subclasses. Address and views are replaced on every call.
     * Weather is written only when an address is found, and timeOffset only when weather is found,
     * so either can still hold a value from an earlier pass.
     */
    protected Address address;
    protected WeatherEntity weather;
    protected RemoteViews views;
    protected int timeOffset;


    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int mAppWidgetId) {
        if (weatherLoader == null) {
            weatherLoader = new WeatherLoader();
        }

        // The widget id maps to an address index. If the loader returns a null address, the whole
        // layout is switched to the error views.
        int index = WidgetUpdater.getAddressIndex(context, mAppWidgetId);
        address = weatherLoader.loadAddress(context, index, mAppWidgetId);

        // Instantiate the RemoteViews object for the App Widget layout.
        views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (address == null) {
            views = buildErrorViews(context, mAppWidgetId);

        } else {
            String addressId = ApplicationModules.getAddressId(address);
            weather = weatherLoader.loadWeather(context, address);
            boolean loading = false;

            // Clock and date start from device time and the default time zone, so they are filled
            // even without weather. The weather branch below overwrites them with the location's
            // time.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            views.setTextViewText(R.id.tv_widget_date, getDateText(context, TimeZone.getDefault().getID()));
            views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, ""));

            // For a current-location address with location services off, a generic label replaces
            // the stored address text.
            if (address.isCurrentAddress && !AppUtils.isLocationEnabled(context)) {
                views.setTextViewText(R.id.tv_widget_address_name, context.getString(R.string.txt_current_location));
            } else {
                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            }

            if (weather != null) {
                // The offset is derived from the address and weather so the clock shows local time
                // at the forecast place. In 12h mode, "hh:mm" and the AM/PM marker go to separate
                // views; in 24h mode the marker view is cleared.
                timeOffset = getTimeOffset(address, weather);
                views.setTextViewText(R.id.tv_widget_date, getDateText(context, weather.getTimezone()));
                views.setTextViewText(R.id.tv_widget_hour, DateFormatter.format(timeOffset, "HH:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, "");
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.format(timeOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.format(timeOffset, "a"));
                }
                views.setTextViewText(R.id.tv_widget_summary, AppUtils.getSummaryText(weather.getCurrently().getSummary(),
                        context));
                views.setImageViewResource(R.id.iv_widget_summary, getSummaryIcon(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, weather.getCurrently().getIcon()));

                // Without "C", temperatures are shown unconverted with an "F" unit. For "C" each
                // value is rounded, passed through toCelsius and rounded again. Max and min read
                // the first daily entry, which must exist.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(AppUtils.toCelsius(Math.round(weather.getCurrently()
                            .getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(AppUtils.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(AppUtils.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));
                }

                views.setImageViewBitmap(R.id.iv_background_widget, null);

                // 1800000 ms is 30 minutes, so data at least half an hour old is refreshed in the
                // background. This happens only when WidgetUpdater allows it for this address and
                // the network is up. Math.abs also counts an update time in the future as old, by
                // its distance from now. The cached data stays on screen meanwhile.
                if (WidgetUpdater.shouldRefresh(addressId) && UtilsLib.isNetworkConnect(context) && Math.abs(System.currentTimeMillis() - weather.getUpdatedTime()) >= 1800000L) {
                    refreshWeather(context, address);
                }

            } else {
                // With nothing cached, a refresh starts if it is allowed and the device is online.
                // The loading flag then marks that the refresh icon should give way to its
                // animation view.
                if (WidgetUpdater.shouldRefresh(addressId) && UtilsLib.isNetworkConnect(context)) {
                    refreshWeather(context, address);
                    loading = true;
                }

                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setImageViewResource(R.id.iv_widget_summary, AppUtils.getIconForSummary(""));
                views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, ""));
                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // Previous/next arrows only when there is something to switch to
            if (widgetCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);

            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }


            // Bind Intents
            bindIntents(context, mAppWidgetId);

            // This is only true in a pass that started a refresh for an empty cache; otherwise the
            // layout's own visibility is kept.
            if (loading) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            bindViews(context, views, mAppWidgetId, address);
        }

        // When no address was found, the error views from buildErrorViews are pushed here too.
        appWidgetManager.updateAppWidget(mAppWidgetId, views);
    }
}
