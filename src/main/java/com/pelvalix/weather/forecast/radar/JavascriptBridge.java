/*
 * Receives a JSON string from page script through the WebView JavaScript interface, collects the
 * name of each entry in its "layouts" array, and passes that list of names to a LayersListener.
 * Bad or empty input still produces a callback, with an empty list.
 */
package com.pelvalix.weather.forecast.radar;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.annotations.SerializedName;
import com.utility.DataUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JavascriptBridge {
    private Context context;
    private LayersListener listener;

    public JavascriptBridge(Context context, LayersListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * RadarActivity registers this object under the name "Android", so the page calls
     * Android.returnAndroid(json). The call arrives off the UI thread, and the listener is invoked
     * on that same thread.
     */
    @JavascriptInterface
    public void returnAndroid(String result) {
        List<String> layers = new ArrayList<>();

        try {

            // For example, {"layouts":[{"name":"rain"},{"name":"wind"}]} gives the list
            // ["rain","wind"].
            if (!TextUtils.isEmpty(result)) {
                JSONObject jData = new JSONObject(result);
                String array = jData.getJSONArray("layouts").toString();
                List<LayerItem> listLayers = DataUtils.getListData(array, LayerItem.class);
                if (!UtilsLib.isEmptyList(listLayers)) {
                    for (LayerItem layer : listLayers) {
                        layers.add(layer.name);
                    }
                }
            }
        } catch (Exception e) {
            // A missing "layouts" key or malformed JSON is logged, and the listener below is still
            // called with whatever names were collected.
            DebugLog.loge(e);
        }

        DebugLog.loge("\n************\ndata: " + result + "\nlayers: " + layers.size() + "\n************");

        if (listener != null) {
            listener.onLayersLoaded(layers);
        }
    }

    /**
     * Gson target for one layout entry. Only its name is read.
     */
    class LayerItem {
        @SerializedName("name")
        public String name;
    }
}
