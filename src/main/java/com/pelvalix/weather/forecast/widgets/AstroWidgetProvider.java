/*
 * Adds sunrise and sunset times, rain chance, wind, humidity and UV index to the extended widget,
 * then pushes the layout again. The parent's updateWidget must run first: it loads the address and
 * weather, builds views and sets timeOffset. This class only writes further fields into that same
 * views object.
 */
package com.pelvalix.weather.forecast.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.util.DateFormatter;
import com.pelvalix.weather.forecast.models.weather.DataDay;

public abstract class AstroWidgetProvider extends ExtendedWidgetProvider {

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        super.updateWidget(context, appWidgetManager, widgetId);

        if (views != null) {
            if (weather != null) {
                // Requires at least one daily entry. timeOffset was set by the parent in this
                // same pass because weather is non-null here.
                DataDay dataDay = weather.getDaily().getData().get(0);

                // Times use the location offset from the parent, so sunrise shows in the forecast
                // place's time rather than the device's. In 12h mode the AM/PM marker is part of
                // the same string. The 1000L factor keeps the multiplication in long arithmetic.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_sunrise, DateFormatter.format(1000L * dataDay.getSunriseTime(), timeOffset, "hh:mm a"));
                    views.setTextViewText(R.id.tv_sunset, DateFormatter.format(1000L * dataDay.getSunsetTime(), timeOffset, "hh:mm a"));

                } else {
                    views.setTextViewText(R.id.tv_sunrise, DateFormatter.format(1000L * dataDay.getSunriseTime(), timeOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_sunset, DateFormatter.format(1000L * dataDay.getSunsetTime(), timeOffset, "HH:mm"));
                }

                // Builds text such as "(label) 75%". A probability string of "0.756" becomes 75.6,
                // and the int cast truncates it to 75. A null probability is treated as "0", and
                // unparsable text is caught and shown as 0.
                StringBuilder precipTypeBuilder = new StringBuilder();
                precipTypeBuilder.append("(").append(AppUtils.getPrecipLabel(context, weather.getCurrently().getPrecipType())).append(")");

                try {
                    precipTypeBuilder.append(" ");
                    float precipProbability = Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather
                            .getCurrently().getPrecipProbability());
                    precipTypeBuilder.append((int) (precipProbability * 100));

                } catch (NumberFormatException ex) {
                    precipTypeBuilder.append(" 0");
                }
                precipTypeBuilder.append("%");
                views.setTextViewText(R.id.tv_rain_probability, precipTypeBuilder.toString());
                views.setTextViewText(R.id.tv_wind, getWindText(context, weather.getCurrently().getWindSpeed()));
                // Humidity arrives as a fraction: 0.456 times 100.0 rounds to 46, shown as "46%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, AppUtils.getUvLabel(context, weather.getCurrently().getUvIndex()));

            } else {
                // With no weather, all six fields this class owns show a dash placeholder.
                views.setTextViewText(R.id.tv_sunrise, "--");
                views.setTextViewText(R.id.tv_sunset, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
            }

            // A second push is needed because the parent already called updateAppWidget, so the
            // fields set here would not reach the widget otherwise.
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }
}
