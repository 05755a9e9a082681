package com.pelvalix.weather.forecast.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.utility.DebugLog;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.models.weather.Currently;
import com.pelvalix.weather.forecast.models.weather.WeatherEntity;
import com.pelvalix.weather.forecast.network.AddressCallback;
import com.pelvalix.weather.forecast.network.AddressRequestType;
import com.pelvalix.weather.forecast.network.WeatherFetcher;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.util.LocaleWrapper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Job service started on screen on (ScreenStateReceiver): gets the first address's weather and
 * shows it as the weather-news card over other apps. The caller checks the overlay permission.
 * It is also the callback of its own weather request.
 */
public class GetDataNewsService extends JobIntentService implements AddressCallback {

    /**
     * The card on screen, if any; a new card replaces it, so at most one is shown. Only touched on
     * the main thread.
     */
    private static View newsView;

    /**
     * Bound to the main thread, where the weather request is answered and the card is drawn.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountDownLatch weatherLatch;
    private Address address;
    private WeatherEntity weatherData;

    public static void startNewsService(Context context, Intent intent) {
        // 117 is this service's fixed job id.
        enqueueWork(context, GetDataNewsService.class, 117, intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        List<Address> addresses = ApplicationModules.getAddressList(this);
        if (addresses == null || addresses.isEmpty()) return;
        address = addresses.get(0);

        // A current-location placeholder without coordinates has no weather to show.
        if (address.getGeometry() == null || address.getGeometry().getLocation() == null) return;

        weatherData = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));

        // Stored weather younger than 15 minutes is used as it is; otherwise fresh weather is
        // fetched, and the stored one is kept when that fails.
        if ((weatherData == null || System.currentTimeMillis() - weatherData.getUpdatedTime() >= 900000L)
                && AppUtils.isNetworkAvailable(this)) {
            fetchWeather(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
        }

        if (weatherData != null) {
            final String addressName = address.getFormatted_address();
            final Currently currently = weatherData.getCurrently();
            // The card is built with the application context so it outlives this job.
            final Context appContext = getApplicationContext();
            final String temperature = formatTemperature(currently);
            final String summary = AppUtils.getSummaryText(currently.getSummary(), this);
            handler.post(() -> showNewsCard(appContext, addressName, temperature, summary,
                    AppUtils.getWeatherIconRes(currently.getSummary(), currently.getIcon(), false)));
        }
    }

    /**
     * Starts the request on the main thread and waits at most one minute for its answer.
     */
    private void fetchWeather(final double latitude, final double longitude) {
        weatherLatch = new CountDownLatch(1);
        handler.post(() -> new WeatherFetcher(this).fetchWeatherByLocation(latitude, longitude, -1L));
        try {
            weatherLatch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            DebugLog.loge(e);
        }
    }

    private static void showNewsCard(Context context, String addressName, String temperature, String summary, int iconRes) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            removeNewsCard(windowManager);

            View view = LayoutInflater.from(context).inflate(R.layout.layout_weather_news, null);
            ((TextView) view.findViewById(R.id.tv_news_address)).setText(addressName);
            ((TextView) view.findViewById(R.id.tv_news_temperature)).setText(temperature);
            ((TextView) view.findViewById(R.id.tv_news_summary)).setText(summary);
            ((ImageView) view.findViewById(R.id.iv_news_weather)).setImageResource(iconRes);
            view.findViewById(R.id.tv_news_close).setOnClickListener(v -> removeNewsCard(windowManager));

            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP;

            windowManager.addView(view, params);
            newsView = view;
        } catch (Exception e) {
            // E.g. the overlay permission was withdrawn after the caller checked it.
            DebugLog.loge(e);
        }
    }

    private static void removeNewsCard(WindowManager windowManager) {
        if (newsView != null) {
            View view = newsView;
            // Cleared first: a card the system already took away must not block the next one.
            newsView = null;
            try {
                windowManager.removeView(view);
            } catch (IllegalArgumentException e) {
                DebugLog.loge(e);
            }
        }
    }

    private String formatTemperature(Currently currently) {
        if (AppUtils.isFahrenheit(this)) {
            return Math.round(currently.getTemperature()) + "°F";
        }
        return Math.round(AppUtils.toCelsius(currently.getTemperature())) + "°C";
    }

    @Override
    public void onSuccess(AddressRequestType requestType, String response, String tag) {
        if (requestType == AddressRequestType.WEATHER_REQUEST) {
            WeatherEntity weather = AppUtils.parseWeather(response);
            if (weather != null) {
                // Stamped and saved as the other services do, so widgets and the ongoing
                // notification reuse it.
                weather.setUpdatedTime(System.currentTimeMillis());
                weather.setAddressFormatted(address.getFormatted_address());
                ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weather);
                weatherData = weather;
            }
        }
        weatherLatch.countDown();
    }

    @Override
    public void onFailure(AddressRequestType requestType, int errorCode, String message) {
        weatherLatch.countDown();
    }
}
