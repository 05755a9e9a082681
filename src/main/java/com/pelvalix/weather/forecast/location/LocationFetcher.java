/*
 * Finds the device's current place and reports it to an AddressCallback. When permission and
 * location services allow, requestLocation subscribes to high-accuracy location updates. Otherwise
 * it reuses the last fix, or falls back to a network lookup. A fix becomes an Address from a
 * cached GeoPlace or by reverse geocoding, which is saved under KEY_OBJECT_ADDRESS and passed on
 * through deliverResult. The locating flag and a 15-second Handler timeout are shared state:
 * deliverResult clears both, and the timeout disposes the subscription and reports failure.
 */
package com.pelvalix.weather.forecast.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.location.LocationRequest;
import com.patloew.rxlocation.RxLocation;
import com.utility.DataUtils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.models.GeoPlace;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.models.Location.Geometry;
import com.pelvalix.weather.forecast.models.LocationNetwork;
import com.pelvalix.weather.forecast.network.AddressFormatter;
import com.pelvalix.weather.forecast.network.AddressRequestType;
import com.pelvalix.weather.forecast.network.LocationLookupRequest;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.util.GeocodingHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

/**
 * Responsible for getting the current location and resolving it into an address
 */

public class LocationFetcher implements GeoPlaceCallbacks.GeoPlaceListener {

    /**
     * Stored exactly as passed in. It is used later for geocoding, preferences and string lookups.
     */
    private final Context appContext;
    private AddressCallback addressCallback;
    private Handler handler;
    private Disposable locationDisposable;
    /**
     * Set when a device location request starts and cleared by deliverResult. While it is set,
     * requestLocation ignores new calls. It is volatile so that reads on other threads see the
     * latest value.
     */
    private volatile boolean locating = false;
    /**
     * Posted by startTimeout. It is removed once a location arrives or a result is delivered.
     */
    private Runnable timeoutRunnable = () -> onTimeout();

    /**
     * Most recent device fix, kept across calls. A later request without permission or location
     * services can still resolve it.
     */
    private Location lastLocation;

    public LocationFetcher(Context context, AddressCallback addressCallback) {
        this.appContext = context;
        this.addressCallback = addressCallback;
        // new Handler() binds to the looper of the constructing thread. The fetcher must therefore
        // be created on a thread with a Looper, and the timeout runs on that thread.
        this.handler = new Handler();
    }

    public boolean isLocating() {
        return locating;
    }

    public void requestLocation(final Context context) {
        // A call made while a request is in flight is dropped, so only the first request produces
        // a result.
        if (locating) {
            return;
        }
        DebugLog.logd("");
        if (RuntimePermissions.checkAccessLocationPermission(context) && AppUtils.isLocationEnabled(context)) {
            // The timeout starts before subscribing, so a stream that never emits still ends in
            // failure after 15 seconds.
            startTimeout();

            locating = true;
            RxLocation currentLocation = new RxLocation(context);
            currentLocation.setDefaultTimeout(15, TimeUnit.SECONDS);
            LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(5 * 1000L);
            // Disposing any earlier subscription keeps a single stream of updates feeding this
            // fetcher.
            if (locationDisposable != null) {
                locationDisposable.dispose();
                locationDisposable = null;
            }
            // Updates are requested every 5 seconds. They are read on an IO thread and handled on
            // the main thread, where onLocationReceived uses the first one and disposes the
            // stream.
            locationDisposable = currentLocation.location()
                    .updates(locationRequest)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(location -> onLocationReceived(context, location),
                            error -> onLocationError(error));

        } else {
            // This branch starts no timeout. It resolves the last fix if there is one; otherwise
            // the network lookup is the only source.
            if (lastLocation != null) {
                resolveAddressFromLocation();
            } else {
                fetchAddressFromNetwork(context);
            }
        }
    }

    /**
     * Only the first emission is handled. Disposing the subscription and removing the timeout
     * afterwards stops later updates and the failure timeout.
     */
    private void onLocationReceived(Context context, Location location) throws Exception {
        if (location != null) {
            lastLocation = location;
            resolveAddressFromLocation();
        } else {
            fetchAddressFromNetwork(context);
        }
        locationDisposable.dispose();
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Any stream error ends the request as a failure through deliverResult.
     */
    private void onLocationError(Throwable error) throws Exception {
        locationDisposable.dispose();
        deliverResult(null, false);
    }

    /**
     * The response must contain "country_code" to be parsed. Empty or other text is reported as a
     * failure.
     */
    private void fetchAddressFromNetwork(final Context context) {
        new LocationLookupRequest(new com.pelvalix.weather.forecast.network.AddressCallback() {
            @Override
            public void onSuccess(AddressRequestType type, String address, String geopoints) {
                if (TextUtils.isEmpty(address) || !address.contains("country_code")) {
                    deliverResult(null, false);
                    return;
                }
                if (address.contains("country_code")) {
                    LocationNetwork location = DataUtils.parserObject(address, LocationNetwork.class);
                    // A saved current address is updated in place; if there is none, a new one is
                    // created and marked as the current address.
                    Address currentLocation = ApplicationModules.getCurrentAddress(context);
                    if (currentLocation == null) {
                        currentLocation = new Address();
                        currentLocation.isCurrentAddress = true;
                    }
                    try {
                        // If any call in this block throws, KEY_CURRENT_LOCATION is not saved. The
                        // formatted address falls back to the generic label only when it is empty.
                        // The address is still saved and reported.
                        currentLocation.setCountry_code(location.country_code);
                        // City and country are joined by a comma with no space, for example
                        // "Lyon,France".
                        currentLocation.setFormatted_address(location.getCity() + "," + location.getCountry());
                        currentLocation.setGeometry(new Geometry(new com.pelvalix.weather.forecast.models.Location.Location(location.getLatitude(), location.getLongitude())));
                        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
                    } catch (Exception e) {
                        if (currentLocation.getFormatted_address() == null || currentLocation.getFormatted_address().isEmpty())
                            currentLocation.setFormatted_address(context.getString(R.string.txt_current_location));
                    }
                    PreferenceHelper.saveObjectSPR(currentLocation, "KEY_OBJECT_ADDRESS", context);

                    // This success path calls the callback directly rather than through
                    // deliverResult, so the timeout and the locating flag are left as they are.
                    if (addressCallback != null) {
                        addressCallback.onAddressResolved(currentLocation);
                    }
                }
            }

            @Override
            public void onFailure(AddressRequestType type, int errorCode, String errorMessage) {
                deliverResult(null, false);
            }
        }).execute(context);
    }

    private void resolveAddressFromLocation() {
        if (lastLocation != null) {
            // A US-locale formatter makes the decimal separator a dot. The pattern keeps at most
            // four decimals: 48.856613 becomes "48.8566" and 2.0 becomes "2". These strings are
            // what GeocodingHelper receives.
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(
                    Locale.US);
            df.applyPattern("#.####");
            // Use an already known place if there is one, otherwise reverse geocode
            GeoPlace geoPlace = GeocodingHelper.getGeoPlace(appContext, df.format(lastLocation.getLatitude()), df.format(lastLocation.getLongitude()));

            if (geoPlace != null) {
                // The stored geometry uses the full-precision coordinates, not the rounded
                // strings.
                com.pelvalix.weather.forecast.models.Location.Location location = new com.pelvalix.weather.forecast.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude());
                Geometry geometry = new Geometry(location);
                Address address = ApplicationModules.getCurrentAddress(appContext);
                if (address == null) {
                    address = new Address();
                    address.isCurrentAddress = true;
                }
                address.setGeometry(geometry);
                // An empty country code from the cached place keeps whatever code the address
                // already had.
                if (!TextUtils.isEmpty(geoPlace.country_code)) {
                    address.setCountry_code(geoPlace.country_code);
                }


                // With location services off, the short place name is used; otherwise the full
                // name. Both branches save the address and report success.
                if (!AppUtils.isLocationEnabled(appContext)) {
                    address.setFormatted_address(geoPlace.short_address_name);
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", appContext);
                    deliverResult(address, true);
                } else {
                    address.setFormatted_address(geoPlace.full_address_name);
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", appContext);
                    deliverResult(address, true);
                }
            } else {
                // With no cached place, AddressFormatter reverse-geocodes and calls back
                // onGeoPlaceResolved or onGeoPlaceFailed on this object.
                reverseGeocode(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
        }
    }

    @Override
    public void onGeoPlaceResolved(GeoPlace geoPlace) {
        // The GeoPlace argument is not used. The result is whatever current address
        // ApplicationModules returns, which may be null.
        deliverResult(ApplicationModules.getCurrentAddress(appContext), true);
    }

    @Override
    public void onGeoPlaceFailed(String error) {
        deliverResult(null, false);
    }

    private void reverseGeocode(double lat, double lng) {
        DebugLog.loge("getAddressFromLatLng");
        AddressFormatter geocoder = new AddressFormatter(appContext, this);
        geocoder.fetchAddress(lat, lng);
    }

    /**
     * Stops the timeout and passes the result to the callback
     */
    private void deliverResult(Address address, boolean resolved) {
        try {
            handler.removeCallbacks(timeoutRunnable);
            // Clearing the flag lets the next requestLocation call start a new request.
            locating = false;
            if (addressCallback != null) {
                if (resolved) {
                    addressCallback.onAddressResolved(address);
                } else {
                    // Every failure reports the same localized message, whatever the cause.
                    addressCallback.onAddressFailed(appContext.getString(R.string.lbl_location_not_found));
                }
            }
        } catch (Exception e) {
            // Exceptions thrown by the callback are logged and not propagated to the caller.
            DebugLog.loge(e);
        }
    }

    private void startTimeout() {
        // The constructor already sets the handler, so it is recreated here only if the field is
        // null.
        if (handler == null) {
            handler = new Handler();
        }
        DebugLog.logd("Start timeout");
        // Removing first keeps at most one pending timeout when a request restarts.
        handler.removeCallbacks(timeoutRunnable);
        // 15000 ms matches the 15-second RxLocation timeout set in requestLocation.
        handler.postDelayed(timeoutRunnable, 15000);
    }

    private void onTimeout() {
        DebugLog.logd("End timeout");
        DebugLog.logd("Disposable: " + locationDisposable.isDisposed());
        // A timeout that fires after deliverResult has run finds locating false and does nothing.
        if (locating) {
            if(locationDisposable!=null){
                locationDisposable.dispose();
                deliverResult(null, false);
            }
        }
    }
}
