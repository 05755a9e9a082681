/*
 * Keeps the device's current location and its street address up to date from a background service.
 * Each start, and each change of location providers, reconnects a GoogleApiClient; once connected
 * it asks the fused provider for one high-accuracy fix and schedules a three-minute reconnect that
 * only fetches while the screen is on. Each fix is kept in lastLocation and handed to
 * FetchAddressIntentService, whose reply comes back through AddressResultReceiver, with an HTTP
 * reverse-geocoding request handled by onSuccess, onErrorResponse and onFailure as the other
 * route. A resolved address is saved to preferences under KEY_OBJECT_ADDRESS, then widgets, the
 * ongoing notification and EventBus subscribers are told, and a broadcast reports success or, with
 * DETECT_LOCATION false, failure.
 */
package com.pelvalix.weather.forecast.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.network.AddressCallback;
import com.pelvalix.weather.forecast.network.AddressFormatter;
import com.pelvalix.weather.forecast.network.AddressRequestType;
import com.pelvalix.weather.forecast.network.GeoUrlBuilder;
import com.pelvalix.weather.forecast.network.HttpRequester;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.util.GeocodingHelper;
import com.pelvalix.weather.forecast.widgets.LocationHelper;
import com.pelvalix.weather.forecast.widgets.WidgetUpdater;
import com.pelvalix.weather.forecast.models.CurrentLocation.CurrentLocation;
import com.pelvalix.weather.forecast.models.Event;
import com.pelvalix.weather.forecast.models.GeoPlace;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.models.Location.Geometry;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, AddressCallback {

    /**
     * Latest non-null fix from onLocationChanged; both address paths take the saved coordinates
     * from here, not from the geocoding reply.
     */
    protected Location lastLocation;
    BroadcastReceiver providerReceiver;
    private GoogleApiClient apiClient;
    private Context context;
    private AddressResultReceiver addressReceiver;
    private Handler handler = new Handler();
    /**
     * One Runnable instance, so removeCallbacks in scheduleDelayedUpdate and onDestroy can cancel
     * the run already posted.
     */
    private Runnable periodicUpdate = () -> onPeriodicUpdate();
    /**
     * Set by requestAddress and cleared only when the receiver accepts a reply for the current
     * fix; while set, onConnected asks again, so a pending lookup survives a reconnect.
     */
    protected boolean addressRequested = false;
    /** The fix last handed to the fetch service. */
    private Location requestedLocation;

    public LocationService() {
        // Registered in onCreate for PROVIDERS_CHANGED_ACTION; with GPS on a provider change
        // triggers a fresh fix, otherwise the address of the last fix, if any, is looked up again.
        providerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isGpsEnabled()) {
                    refreshLocation();
                } else fetchAddressIfNeeded();
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        //on Api >= 26, this service should present a notification for running in "foreground"
        addressReceiver = new AddressResultReceiver(new Handler());
        buildApiClient();
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Leaves apiClient null when Play services are unavailable, which is why callers check for
     * null before connect; an exception sends the location-service broadcast without the
     * DETECT_LOCATION extra.
     */
    protected synchronized void buildApiClient() {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception e) {
            sendBroadcast(new Intent("com.pelvalix.weather.forecastBROADCAST_LOCATION_SERVICE_ACTION"));
        }
    }

    private void refreshLocation() {
        // Disconnecting first makes connect() start a new session, so onConnected runs again and
        // issues a fresh location request.
        disconnectClient();
        if (apiClient == null) {
            buildApiClient();
        }
        if (apiClient != null)
            apiClient.connect();
    }

    private void disconnectClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        refreshLocation();
        // START_STICKY has the system recreate a killed service and call onStartCommand again,
        // possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    private void startForegroundNotification() {
        // The channel id here must match the one created below; creating the same channel again on
        // a later start does not fail.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "weather_detect_current_location");
        notificationBuilder.setOngoing(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.txt_current_location))
                .setSmallIcon(R.drawable.ic_loacation)
                .setSound(null)
                .setCategory("service");
        //Since Android Oreo version, apps must have a notificationChannel
        NotificationChannel channel = new NotificationChannel("weather_detect_current_location", "Weather Detect Current Location Service",
                NotificationManager.IMPORTANCE_DEFAULT);
        // Sound, lights, vibration and badge are all turned off so the persistent notification
        // does not alert each time the service starts, despite IMPORTANCE_DEFAULT.
        channel.setSound(null, null);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setShowBadge(false);

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        startForeground(11, notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate and drops the pending periodic run so nothing
        // fires on a destroyed service.
        unregisterReceiver(providerReceiver);
        disconnectClient();
        if (handler != null)
            handler.removeCallbacks(periodicUpdate);
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // context is assigned in onCreate; without it the permission check and the address work
        // below cannot run.
        if (context == null) return;
        try {

            if (hasLocationPermission(context)) {
                // The reconnect is scheduled before the request, so even if no fix ever arrives
                // another attempt happens after three minutes.
                scheduleDelayedUpdate();
                LocationRequest request = LocationRequest.create();
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                request.setInterval(180000L);// in millisecond. scheduleDelayedUpdate will disconnect and connect again after this time (3min)
                request.setFastestInterval(30000L);// the fastest update interval
                // With a single update the provider stops after one fix; later fixes come from the
                // scheduled reconnect, not from this request.
                request.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
            } else DebugLog.loge("Location permission not granted");

            // Resumes a lookup that was asked for but not yet answered, for example one started
            // before the client reconnected.
            if (addressRequested) {
                requestAddress();
            }
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int isAccessFineLocationGranted = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int isAccessCoarseLocationGranted = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both permissions must be granted; if only one is, this returns false and no location
        // request is made.
        return (isAccessFineLocationGranted == PackageManager.PERMISSION_GRANTED)
                && (isAccessCoarseLocationGranted == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onConnectionSuspended(int i) {
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failure sends the plain location-service broadcast, without the DETECT_LOCATION extra.
        disconnectClient();
        sendBroadcast(new Intent("com.pelvalix.weather.forecastBROADCAST_LOCATION_SERVICE_ACTION"));
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            DebugLog.logd("\n----\nlatitude: " + location.getLatitude() + "\nlongitude: " + location.getLongitude() + "\n----");
            // Stored before requestAddress because startAddressService sends lastLocation to the
            // fetch service and records it as the requested fix.
            lastLocation = location;
            requestAddress();
        }
    }

    private void scheduleDelayedUpdate() {
        if (handler == null) handler = new Handler();
        // Removing first keeps at most one pending run, however often this is called.
        handler.removeCallbacks(periodicUpdate);
        handler.postDelayed(periodicUpdate, 180000);// in millisecond (3min)
    }

    private void onPeriodicUpdate() {
        // With the screen off the timer is simply rearmed, so polling continues every three
        // minutes but only reconnects while the screen is on.
        if (AppUtils.isScreenOn(this)) {
            DebugLog.loge("Screen is ON -> update location");
            refreshLocation();
        } else {
            DebugLog.loge("Screen is OFF -> do nothing -> start interval delay");
            scheduleDelayedUpdate();
        }
    }

    private void fetchAddressIfNeeded() {
        if (lastLocation != null) requestAddress();
    }

    public boolean isGpsEnabled() {// Check GPS is enabled true false
        // Stays false when the LocationManager lookup or the provider query throws.
        boolean isGpsEnabled = false;
        try {
            LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            isGpsEnabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {

        }
        return isGpsEnabled;
    }

    private void fetchAddress(double latitude, double longitude) {
        try {
            // Without a network nothing is sent and no failure broadcast follows; the reply
            // reaches this service's AddressCallback and ErrorListener methods.
            if (AppUtils.isNetworkAvailable(this)) {
                DebugLog.loge("");
                HttpRequester requester = new HttpRequester();
                requester.requestWithTag(GeoUrlBuilder.getAddressUrl(latitude, longitude), "GET_ADDRESS_FROM_LAT_LNG", true, this, AddressRequestType.ADDRESS_DETAILS);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DebugLog.loge(error.getMessage());
        broadcastDetectFailed();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(AddressRequestType requestType, final String response, String tag) {
        // Parsing and saving run on the io scheduler; any error from saveAddress reaches
        // onAddressError on the main thread and becomes a failure broadcast. A null or empty body
        // is ignored.
        if (requestType == AddressRequestType.ADDRESS_DETAILS && response != null && !response.isEmpty())
            Observable.create(emitter -> saveAddress(response, emitter))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(LocationService::ignore, this::onAddressError);
    }

    private void saveAddress(final String response, final ObservableEmitter emitter) throws Exception {
        CurrentLocation addressResult = parseCurrentLocation(response);
        // A body that fails to parse or has no results becomes an error, which ends in a failure
        // broadcast.
        if (addressResult == null || addressResult.getResults().isEmpty())
            emitter.onError(new NullPointerException(""));
        else
            try {
                // Only the first result is used for the full address, the short address and the
                // country code.
                String addressResp = addressResult.getResults().get(0).getFormatted_address();
                String shortAddressResp = AddressFormatter.getShortAddress(addressResult.getResults().get(0));
                String countryCode = AddressFormatter.getCountryCode(addressResult.getResults().get(0));

                // The user preference chooses which text is stored; the coordinates come from
                // lastLocation, not from the reply.
                String storedAddress = AppUtils.isFullAddressEnabled(context) ? addressResp : shortAddressResp;
                Address address = new Address();
                com.pelvalix.weather.forecast.models.Location.Location location = new com.pelvalix.weather.forecast.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude());
                Geometry geometry = new Geometry(location);
                address.setFormatted_address(storedAddress);
                if (!TextUtils.isEmpty(countryCode))
                    address.setCountry_code(countryCode);
                address.setGeometry(geometry);
                address.isCurrentAddress = true;
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);

                notifyAddressChanged();
                sendBroadcast(new Intent("com.pelvalix.weather.forecastBROADCAST_LOCATION_SERVICE_ACTION"));

                // US symbols force a '.' separator, and the pattern keeps at most four decimals
                // and drops trailing zeros: 21.0285114 gives "21.0285", 10.5 gives "10.5".
                DecimalFormat f = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
                GeoPlace entity = new GeoPlace();
                entity.latitude = f.format(lastLocation.getLatitude());
                entity.longitude = f.format(lastLocation.getLongitude());
                entity.full_address_name = addressResp;
                entity.short_address_name = shortAddressResp;
                entity.country_code = countryCode;
                GeocodingHelper.saveGeoPlace(this, entity);
                emitter.onNext(true);

            } catch (Exception ex) {
                DebugLog.loge(ex);
                emitter.onError(ex);
            }
        emitter.onComplete();
    }

    private void onAddressError(Throwable throwable) throws Exception {
        broadcastDetectFailed();
    }

    @Override
    public void onFailure(AddressRequestType requestType, int errorCode, String response) {
        if (requestType == AddressRequestType.ADDRESS_DETAILS)
            broadcastDetectFailed();
    }

    /**
     * The false DETECT_LOCATION extra is what tells receivers this broadcast is a failure; the
     * success broadcasts carry no extra.
     */
    private void broadcastDetectFailed() {
        Intent intent = new Intent("com.pelvalix.weather.forecastBROADCAST_LOCATION_SERVICE_ACTION");
        intent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(intent);
    }

    /**
     * Parses in two steps, text to JsonObject and then to CurrentLocation; malformed input of any
     * kind yields null, which saveAddress treats as a failure.
     */
    private CurrentLocation parseCurrentLocation(String response) {
        try {
            Gson gson = new Gson();
            JsonObject obj = gson.fromJson(response, JsonObject.class);
            Type collectionType = new TypeToken<CurrentLocation>() {
            }.getType();
            return gson.fromJson(obj, collectionType);
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * The flag is set even when no intent is sent below; if the fetch service is already running,
     * its reply finds lastLocation changed and calls this again.
     */
    public void requestAddress() {
        addressRequested = true;
        startAddressService();
    }

    // Method to start the service
    protected void startAddressService() {
        try {
            // Only one request is in flight at a time; a running fetch service is left to finish.
            boolean isRunning = UtilsLib.isServiceRunning(this, FetchAddressIntentService.class);
            if (!isRunning) {
                Intent intent = new Intent(this, FetchAddressIntentService.class);
                intent.putExtra("com.pelvalix.weather.forecast.RECEIVER", addressReceiver);
                intent.putExtra("com.pelvalix.weather.forecast.LOCATION_DATA_EXTRA", lastLocation);
                // Records which fix was sent, so the receiver can drop replies to older fixes.
                requestedLocation = lastLocation;
                FetchAddressIntentService.start(this, intent);
            }
        } catch (Exception exception) {
            //fetch address manually
            fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
        }

    }

    public void notifyAddressChanged() {
        DebugLog.loge("");
        // Widgets are refreshed only if any exist, and the ongoing-notification service is
        // restarted only below API 26 and only when the user enabled it.
        if (LocationHelper.hasWidgets(context)) {
            WidgetUpdater.updateWidgets(context);
        }
        if (AppUtils.isOngoingNotificationEnabled(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            OngoingNotificationService.startOngoingService(context, new Intent());
        }
        EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
    }

    class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A reply for an older fix than the latest is dropped, and the latest is asked for.
            if (lastLocation != requestedLocation) {
                requestAddress();
                return;
            }
            // Otherwise the flag is cleared on every reply from the fetch service, success or not.
            // Failure paths fall back to the HTTP lookup instead of leaving a request pending.
            addressRequested = false;
            String addressOutput = resultData.getString("com.pelvalix.weather.forecast.RESULT_DATA_KEY");
            // The country code defaults to an empty string, and an empty code is not stored on the
            // address.
            String countryCode = resultData.getString("com.pelvalix.weather.forecast.RESULT_DATA_COUNTRY_CODE_KEY","");
            if (lastLocation != null) {
                // A result code of 0 with text is saved; 0 with no text, or any other code, goes
                // to the HTTP lookup.
                if (resultCode == 0) {

                    if (addressOutput == null || addressOutput.isEmpty()) {
                        fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                    } else {

                        Address address = new Address();
                        address.setFormatted_address(addressOutput);
                        if(!TextUtils.isEmpty(countryCode))
                        address.setCountry_code(countryCode);
                        address.isCurrentAddress = true;
                        // Unlike saveAddress, this path stores the text as received, with no full
                        // or short choice, and writes no GeoPlace record.
                        Geometry geometry = new Geometry(new com.pelvalix.weather.forecast.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                        address.setGeometry(geometry);
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);


                        Intent intent = new Intent("com.pelvalix.weather.forecastBROADCAST_LOCATION_SERVICE_ACTION");
                        sendBroadcast(intent);

                        notifyAddressChanged();
                    }
                } else {
                    DebugLog.loge("ERROR: " + addressOutput);
                    fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        }
    }

    /**
     * Target for onNext in onSuccess; the emitted value is not needed because saveAddress does all
     * the work itself.
     */
    private static void ignore(Object object) throws Exception {
        //ignore
    }
}
