/*
 * Binds three DailyForecast rows into one view holder and checks each row's temperature texts and
 * the pixel sizes set for the bar, the max label's top margin and the container. The xhdpi
 * qualifier fixes the screen density that these pixel values depend on.
 */
package com.pelvalix.weather.forecast.adapter;

import static org.junit.Assert.*;

import android.app.Application;
import android.widget.LinearLayout;

import com.pelvalix.weather.forecast.adapter.DailyChartAdapter.DailyChartViewHolder;
import com.pelvalix.weather.forecast.custom.DailyForecast;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DailyChartAdapterTest {

    /**
     * tempSpan is derived as max minus min, while fullSpan and highestTemp are passed in and
     * chartHeight is fixed at 300, so each row's scale is set by hand.
     */
    private static DailyForecast day(int min, int max, int fullSpan, int highest) {
        DailyForecast d = new DailyForecast();
        d.tempMin = min;
        d.tempMax = max;
        d.tempSpan = max - min;
        d.fullSpan = fullSpan;
        d.highestTemp = highest;
        d.chartHeight = 300;
        return d;
    }

    private static int height(android.view.View v) {
        return v.getLayoutParams().height;
    }

    @Test
    public void eachRowShowsItsTemperaturesAndScaledBar() {
        Application app = RuntimeEnvironment.getApplication();
        DailyChartAdapter adapter = new DailyChartAdapter(app,
                Arrays.asList(day(18, 28, 16, 30), day(14, 30, 16, 30), day(1, 2, 0, 2)));
        assertEquals(3, adapter.getItemCount());
        LinearLayout parent = new LinearLayout(app);
        DailyChartViewHolder h = (DailyChartViewHolder) adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(h, 0);
        // Temperatures show as the whole number followed by U+1D52, the modifier letter small o.
        assertEquals("18\u1d52", h.tvTempMin.getText().toString());
        assertEquals("28\u1d52", h.tvTempMax.getText().toString());
        // The expected numbers fit a 240 px full bar. Row 0 spans 10 of 16 degrees, and 240 × 10 /
        // 16 = 150. Its max of 28 is 2 degrees under the top of 30, and at 15 px per degree that
        // gives a 30 px top margin.
        assertEquals(150, height(h.ivChart));
        assertEquals(30, ((LinearLayout.LayoutParams) h.tvTempMax.getLayoutParams()).topMargin);
        assertEquals(300, height(h.llChartContainer));
        adapter.onBindViewHolder(h, 1);
        // Row 1 spans the full 16 degrees and reaches the highest temperature, so it gets the full
        // 240 px bar and no top margin.
        assertEquals(240, height(h.ivChart));
        assertEquals(0, ((LinearLayout.LayoutParams) h.tvTempMax.getLayoutParams()).topMargin);
        adapter.onBindViewHolder(h, 2);
        assertEquals("1\u1d52", h.tvTempMin.getText().toString());
        // Row 2 has a fullSpan of 0, yet its bar still comes out at the full 240 px.
        assertEquals(240, height(h.ivChart));
    }
}
