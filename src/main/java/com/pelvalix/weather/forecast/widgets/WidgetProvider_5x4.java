/*
 * Runs the astro widget update, then calls the three-argument bindViews, marks the widget updated
 * and pushes the layout again. It reports size 4.
 */
package com.pelvalix.weather.forecast.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.util.AppUtils;

public class WidgetProvider_5x4 extends AstroWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetProvider_5x4.class;
    }

    @Override
    public int getLayoutId(Context context) {
        return isNote8(context) ? R.layout.view_widget_5x4_note8 :
                isS8(context) ? R.layout.view_widget_5x4_s8 :
                        isHighlight(context) ? R.layout.view_widget_5x4_hl :
                                R.layout.view_widget_5x4;
    }


    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        super.updateWidget(context, appWidgetManager, widgetId);

        // This is skipped when views is null. The push repeats the parent's own so the later
        // changes reach the widget, and markWidgetUpdated runs just before it.
        if (views != null) {
            bindViews(context, views, widgetId);

            AppUtils.markWidgetUpdated(context, widgetId);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }


    @Override
    public int getWidgetSize() {
        return 4;
    }
}
