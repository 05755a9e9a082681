/*
 * Receives the outcome of an address lookup: either a resolved Address or a failure message.
 */
package com.pelvalix.weather.forecast.location;

import com.pelvalix.weather.forecast.models.Location.Address;

public interface AddressCallback {

    void onAddressResolved(Address address);

    void onAddressFailed(String message);

}
