/*
 * Refreshes a home-screen widget's weather for one saved address, named by the ADDRESS_ID extra
 * when the WIDGET_REFRESH key is present. onHandleWork sets busy through refreshWidget and then
 * spins on it until finishWidgetUpdate clears it or two minutes pass. refreshWidget finishes early
 * when there is no network, no address or refresh is not allowed. Otherwise it gets coordinates,
 * from the device location for the current-address entry, and fetches weather unless the stored
 * data is under 30 minutes old. A response is parsed and saved on an io thread, the widget is then
 * marked loaded or failed on the main thread, and finishWidgetUpdate runs a second later.
 */
package com.pelvalix.weather.forecast.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.pelvalix.weather.forecast.network.AddressCallback;
import com.pelvalix.weather.forecast.network.AddressRequestType;
import com.pelvalix.weather.forecast.network.WeatherFetcher;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.location.LocationFetcher;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.util.ConnectivityChecker;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.models.weather.WeatherEntity;
import com.pelvalix.weather.forecast.widgets.WidgetUpdater;

public class WidgetService extends JobIntentService implements AddressCallback {

    private Context context;

    private String addressId = "";

    private WeatherFetcher weatherRequest;
    private Handler handler = new Handler();

    /**
     * Volatile because it is written on the handler's thread and read by the spinning job thread.
     */
    private volatile boolean busy = false;

    /**
     * Reset at the start of each onHandleWork call, and the two-minute timeout is measured from
     * it.
     */
    private long startTime = 0;

    private Address address;

    public static void startWidgetService(Context context, Intent intent) {
        enqueueWork(context, WidgetService.class, 114, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // One fetcher, with this service as its callback, serves every request made during the
        // service's lifetime.
        weatherRequest = new WeatherFetcher(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // Work without extras returns before busy is ever set.
        if (intent.getExtras() == null) return;

        try {
            startTime = System.currentTimeMillis();

            Bundle bundle = intent.getExtras();

            if (bundle.containsKey("com.pelvalix.weather.forecast.WIDGET_REFRESH")) {
                addressId = bundle.getString("ADDRESS_ID");

                this.address = ApplicationModules.getAddressByName(context, addressId);


                // A null id skips the refresh and leaves busy false, so the loop below exits at
                // once.
                if (addressId != null) refreshWidget(this.address);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        // Keep the job alive until the refresh ends, giving up after two minutes
        while (busy) {
            // 120000 ms is two minutes. finishWidgetUpdate clears busy, so even a request that
            // never answers releases the job.
            if (System.currentTimeMillis() - startTime >= 120000L) {
                DebugLog.loge("TIME_OUT");
                finishWidgetUpdate();
            }
        }


    }

    private void finishWidgetUpdate() {

        try {

            DebugLog.loge("Address: " + ApplicationModules.getAddressId(address));

            // Cleared before the calls below, so the waiting loop ends even if one of them throws.
            busy = false;

            WidgetUpdater.notifyFinished(addressId);
            AppUtils.clearWidgetState(context);

            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshWidget(Address address) {
        // Set before the early exits, which release it through finishWidgetUpdate. When the checks
        // in fetchLocationWeather fail, nothing clears it, and the timeout in onHandleWork ends
        // the wait.
        busy = true;
        if (!UtilsLib.isNetworkConnect(context) || address == null) {
            handler.postDelayed(this::finishWidgetUpdate, 1500);
            return;
        }


        DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());


        if (!AppUtils.canRefreshWidget(context)) {
            finishWidgetUpdate();
            return;
        }


        if (address.isCurrentAddress) {

            handler.post(this::fetchLocationWeather);
        } else {

            fetchWeather(address);
        }
    }

    private void fetchWeather(Address address) {
        final double latitude = address.getGeometry().getLocation().getLat();
        final double longitude = address.getGeometry().getLocation().getLng();

        WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));

        // A coordinate of exactly zero on either axis counts as unresolved and ends the refresh
        // without a fetch.
        if (latitude == 0 || longitude == 0) {
            finishWidgetUpdate();
            return;
        }

        // 1800000 ms is 30 minutes; for example, data saved 20 minutes ago ends the refresh after
        // 3 s with no request.
        if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 1800000L) {

            handler.postDelayed(this::finishWidgetUpdate, 3000);

        } else {

            weatherRequest.markAddressLoading(address.getFormatted_address());

            handler.post(() -> fetchWeatherAt(latitude, longitude));
        }
    }

    private void fetchWeatherAt(double latitude, double longitude) {

        // The answer arrives in onSuccess or onFailure.
        weatherRequest.fetchWeatherByLocation(latitude, longitude, 0);
    }

    private void fetchLocationWeather() {

        if (ConnectivityChecker.getInstance().isConnected(context) && AppUtils.canFetchLocation(context)) {

            LocationFetcher locationFetcher = new LocationFetcher(getApplicationContext(), addressFetcherCallback);
            locationFetcher.requestLocation(getApplicationContext());

        }
    }

    /**
     * Both branches call fetchWeather. On failure there is no resolved address, so the outer
     * address field read in onHandleWork is used instead.
     */
    private com.pelvalix.weather.forecast.location.AddressCallback addressFetcherCallback = new com.pelvalix.weather.forecast.location.AddressCallback() {
        @Override
        public void onAddressResolved(Address address) {
            // The resolved address is used only for this fetch; parseAndSaveWeather still saves
            // under the id of the address field.
            fetchWeather(address);
        }

        @Override
        public void onAddressFailed(String statusDescription) {
            // Fall back to the stored address
            fetchWeather(address);
        }
    };

    @SuppressLint("CheckResult")
    private void subscribeWeather(String response) {
        // Parsing and saving run on the io scheduler, and the result handlers run on the main
        // thread.
        Observable.create(emitter -> parseAndSaveWeather(response, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> onWeatherResult(result), error -> onWeatherError(error));
    }

    private void parseAndSaveWeather(String response, ObservableEmitter emitter) throws Exception {

        try {
            WeatherEntity weatherData = AppUtils.parseWeather(response);

            if (weatherData != null) {

                weatherData.setUpdatedTime(System.currentTimeMillis());

                ApplicationModules.getInstance().saveWeatherData(context, ApplicationModules.getAddressId(address), weatherData);

                emitter.onNext(true);
            } else {
                emitter.onNext(false);
            }

        } catch (Exception e) {

            DebugLog.loge(e);
            emitter.onError(e);
        }
        // After onError the emitter is already terminated, so this onComplete has no effect in
        // that case.
        emitter.onComplete();

    }

    private void onWeatherResult(Object result) throws Exception {

        // true means the response parsed and was saved; false means parsing gave null.
        if ((boolean) result) {
            WidgetUpdater.showWeather(addressId);
        } else WidgetUpdater.showError(addressId);

        handler.postDelayed(this::finishWidgetUpdate, 1000);

    }

    private void onWeatherError(Throwable t) throws Exception {

        WidgetUpdater.showError(addressId);

        handler.postDelayed(this::finishWidgetUpdate, 1000);

    }

    private void showErrorWidget() {

        WidgetUpdater.showError(addressId);

        handler.postDelayed(this::finishWidgetUpdate, 1000);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(AddressRequestType weatherRequestType, String response, String data) {
        DebugLog.loge("\nGet weather data success\n" + data);

        // Responses that arrive after busy was cleared, for example after the timeout, are
        // dropped.
        if (!busy) return;

        // Other request types are ignored, which leaves busy to be cleared by the timeout.
        if (weatherRequestType.equals(AddressRequestType.WEATHER_REQUEST)) subscribeWeather(response);
    }

    @Override
    public void onFailure(AddressRequestType weatherRequestType, int failType, String message) {
        DebugLog.loge("\nTAG: " + weatherRequestType + "\naddress_id: " + addressId);
        // Marks the widget failed and finishes the update after 1 s.
        showErrorWidget();

    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }
}
