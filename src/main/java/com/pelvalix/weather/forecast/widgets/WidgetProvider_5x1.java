/*
 * Takes its whole update from ExtendedWidgetProvider, including today's max/min and the stale-data
 * refresh. It only supplies its class, a layout and size 1.
 */
package com.pelvalix.weather.forecast.widgets;

import android.content.Context;

import com.pelvalix.weather.forecast.R;

public class WidgetProvider_5x1 extends ExtendedWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetProvider_5x1.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // The first passing device check picks the layout; otherwise the plain 5x1 one is used.
        return isNote8(context) ? R.layout.view_widget_5x1_note8 :
                isS8(context) ? R.layout.view_widget_5x1_s8 :
                        isHighlight(context) ? R.layout.view_widget_5x1_hl :
                                R.layout.view_widget_5x1;
    }

    @Override
    public int getWidgetSize() {
        return 1;
    }
}
