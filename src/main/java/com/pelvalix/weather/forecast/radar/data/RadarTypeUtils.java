package com.pelvalix.weather.forecast.radar.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.utility.DebugLog;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.util.AppUtils;

/**
 * Radar types are stored and passed around as LayerType names ("TEMPERATURE"); the page knows
 * each layer by its overlay name ("temp"), both in W.store/W.overlays and in the layer list it
 * returns to the bridge.
 */
public class RadarTypeUtils {

    public static final String DEFAULT_TYPE = LayerType.TEMPERATURE.toString();

    /**
     * Overlay names of every LayerType: the layers offered until the page reports its own list.
     */
    public static final String[] DEFAULT_LAYERS = {"temp", "rain", "wind", "clouds", "pressure", "rh"};

    // Host of the radar page; links to any other host open outside the app.
    private static final String RADAR_HOST = "radar.example";

    public enum LayerType {
        TEMPERATURE("temp", R.string.radar_type_temperature),
        RAIN("rain", R.string.radar_type_rain),
        WIND("wind", R.string.radar_type_wind),
        CLOUDS("clouds", R.string.radar_type_clouds),
        PRESSURE("pressure", R.string.radar_type_pressure),
        HUMIDITY("rh", R.string.radar_type_humidity);

        final String overlay;
        final int title;

        LayerType(String overlay, int title) {
            this.overlay = overlay;
            this.title = title;
        }
    }

    /**
     * The LayerType named by type, case ignored; null for any other text.
     */
    private static LayerType find(String type) {
        for (LayerType layer : LayerType.values()) {
            if (layer.name().equalsIgnoreCase(type)) {
                return layer;
            }
        }
        return null;
    }

    /**
     * The type's shown name; an unknown type is shown as it is.
     */
    public static String getTitle(Context context, String type) {
        LayerType layer = find(type);
        return layer == null ? type : context.getString(layer.title);
    }

    /**
     * The page's overlay name for the type; text that names no LayerType is taken as an overlay
     * name already.
     */
    public static String toOverlayName(String type) {
        LayerType layer = find(type);
        return layer == null ? type : layer.overlay;
    }

    /**
     * The name the page lists the type's layer under (its overlay name), for matching a type
     * against the page's layer list.
     */
    public static String toTypeKey(String type) {
        return toOverlayName(type);
    }

    /**
     * The unit the layer is drawn in, following the app's settings: °F or °C for temperature,
     * km/h (the app's wind unit) for wind. Empty for the other layers, which keep the page's own.
     */
    public static String getMetric(Context context, String type) {
        LayerType layer = find(type);
        if (layer == LayerType.TEMPERATURE) {
            return AppUtils.isFahrenheit(context) ? "°F" : "°C";
        }
        if (layer == LayerType.WIND) {
            return "km/h";
        }
        return "";
    }

    /**
     * "&metric=<unit>" for the radar page URL, or "" when the layer has no unit to set.
     */
    public static String buildUnitParam(Context context, String type) {
        String metric = getMetric(context, type);
        if (metric.isEmpty()) {
            return "";
        }
        return "&metric=" + Uri.encode(metric);
    }

    /**
     * Answers shouldOverrideUrlLoading: pages of the radar site load in the WebView (false); any
     * other link is opened by the phone's browser and kept out of the WebView (true).
     */
    public static boolean handleUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (RADAR_HOST.equalsIgnoreCase(uri.getHost())) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return true;
    }

    /**
     * True for what is not a web page (about:blank, javascript:, data: ...): loading it does not
     * replace the map.
     */
    public static boolean isIgnoredUrl(String url) {
        return url == null || !(url.startsWith("http://") || url.startsWith("https://"));
    }
}
