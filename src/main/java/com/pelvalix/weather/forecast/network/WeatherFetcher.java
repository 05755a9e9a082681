package com.pelvalix.weather.forecast.network;

import com.pelvalix.weather.forecast.BaseApplication;

/**
 * Asks the weather service for a position; the answer (WeatherEntity JSON) or the failure reaches
 * the callback under this fetcher's request type.
 */
public class WeatherFetcher {

    private AddressRequestType requestType;
    private AddressCallback callback;
    private String address = "";

    public WeatherFetcher(AddressCallback callback) {
        this(AddressRequestType.WEATHER_REQUEST, callback);
    }

    public WeatherFetcher(AddressRequestType requestType, AddressCallback callback) {
        this.requestType = requestType;
        this.callback = callback;
    }

    /**
     * Names the address the next fetch is for. Requests are tagged by request type and address,
     * so a new fetch cancels one still running for the same address only.
     */
    public void markAddressLoading(String address) {
        this.address = address;
    }

    /**
     * time is the moment asked for; the callers ask for now (0 or -1), the only moment the
     * service answers, so it is not sent.
     */
    public void fetchWeatherByLocation(double latitude, double longitude, long time) {
        String url = GeoUrlBuilder.getBaseUrl(BaseApplication.getInstance()) + "/weather?lat=" + latitude + "&lng=" + longitude;
        new HttpRequester().requestWithTag(url, requestType + "_" + address, true, callback, requestType);
    }
}
