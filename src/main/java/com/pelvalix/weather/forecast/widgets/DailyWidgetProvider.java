/*
 * Adds today's max and min temperature, rain chance and humidity to the base widget, then pushes
 * the layout a second time so these extra fields appear. It relies on
 * WidgetProviderBase.updateWidget having already loaded weather and filled views in the same pass.
 */
package com.pelvalix.weather.forecast.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.util.AppUtils;

public abstract class DailyWidgetProvider extends WidgetProviderBase {

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        super.updateWidget(context, appWidgetManager, widgetId);

        if (views != null) {
            // Bind Views
            if (weather != null) {
                // Values are shown as stored under the non-Celsius branch. For "C" each one is
                // rounded, converted with toCelsius and rounded again. Only the first daily entry
                // is read, so the daily list must not be empty.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(AppUtils.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(AppUtils.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())));
                    views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())));
                }

                // Produces "<rain label> (<type label>) 75%". The probability string is parsed as
                // a fraction, scaled by 100 and truncated. Null is read as "0", and unparsable
                // text falls back to 0.
                StringBuilder precipTypeBuilder = new StringBuilder();
                precipTypeBuilder.append(context.getString(R.string.lbl_rain_probability)).append(" ")
                        .append("(").append(AppUtils.getPrecipLabel(context, weather.getCurrently().getPrecipType())).append(")");

                try {
                    precipTypeBuilder.append(" ");
                    float precipProbability = Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather
                            .getCurrently().getPrecipProbability());
                    precipTypeBuilder.append((int) (precipProbability * 100));

                } catch (NumberFormatException ex) {
                    precipTypeBuilder.append(" 0");
                }
                precipTypeBuilder.append("%");
                views.setTextViewText(R.id.tv_widget_chance_of_rain, precipTypeBuilder.toString());

                String humidityLabel = context.getString(R.string.details_weather_humidity);
                // Math.round of the fraction times 100.0 yields a long; for example, 0.456 gives
                // 46.
                long humidity = Math.round(weather.getCurrently().getHumidity() * 100.0);
                views.setTextViewText(R.id.tv_widget_humidity, humidityLabel + " " + humidity + "%");

            } else {
                // All four fields fall back to "--" when no weather was loaded.
                views.setTextViewText(R.id.tv_widget_chance_of_rain, "--");
                views.setTextViewText(R.id.tv_widget_humidity, "--");
                views.setTextViewText(R.id.tv_widget_temperature_max, "--");
                views.setTextViewText(R.id.tv_widget_temperature_min, "--");
            }

            // This push is required because the parent's updateAppWidget ran before these fields
            // were set.
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }
}
