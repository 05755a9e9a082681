/*
 * Callback through which JavascriptBridge delivers the layer names parsed from the radar page.
 */
package com.pelvalix.weather.forecast.radar;

import java.util.List;

public interface LayersListener {
    void onLayersLoaded(List<String> layers);
}
