package com.pelvalix.weather.forecast.radar.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view built in code; the subclass calls initViews once its own fields are set.
 */
public abstract class RadarBaseView extends FrameLayout {

    public RadarBaseView(Context context) {
        super(context);
    }

    protected abstract void initViews();
}
