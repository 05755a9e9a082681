package com.pelvalix.weather.forecast.network;

/**
 * Answer of HttpRequester.requestWithCallback and requestWithContext: the body (a String), or an
 * error (a VolleyError or a message).
 */
public interface ResponseCallback {

    void onResponse(boolean success, Object response);

}
