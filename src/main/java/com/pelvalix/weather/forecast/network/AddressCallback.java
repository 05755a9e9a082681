package com.pelvalix.weather.forecast.network;

/**
 * The one callback of HttpRequester: the answer of a request of the given type, or its failure
 * with a status code.
 */
public interface AddressCallback {

    void onSuccess(AddressRequestType requestType, String response, String data);

    void onFailure(AddressRequestType requestType, int errorCode, String message);

}
