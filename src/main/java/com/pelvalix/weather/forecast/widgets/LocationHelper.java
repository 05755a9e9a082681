package com.pelvalix.weather.forecast.widgets;

import android.content.Context;

import com.pelvalix.weather.forecast.widgets.base.AbstractWidgetProvider;

/**
 * Widget questions asked by the location code.
 */
public class LocationHelper {

    /**
     * True when at least one widget of any size is placed.
     */
    public static boolean hasWidgets(Context context) {
        for (AbstractWidgetProvider provider : WidgetUpdater.getProviders()) {
            if (WidgetUpdater.getWidgetIds(context, provider).length > 0) {
                return true;
            }
        }
        return false;
    }
}
