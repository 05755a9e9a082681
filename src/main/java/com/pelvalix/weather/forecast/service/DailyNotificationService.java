package com.pelvalix.weather.forecast.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.utility.DebugLog;
import com.pelvalix.weather.forecast.MainActivity;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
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
 * Job service started by DailyNotificationJob (at 6, 12 and 18 o'clock, HOUR_OF_DAY in the work
 * extras): posts one notification with the first address's current weather. It is also the
 * callback of its own weather request.
 */
public class DailyNotificationService extends JobIntentService implements AddressCallback {

    private static final int NOTIFICATION_ID = 1133;
    private static final String CHANNEL_ID = "weather_forecast_daily_notification";

    /**
     * Bound to the main thread, where the weather request is started and answered.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private CountDownLatch weatherLatch;
    protected Address address;
    protected WeatherEntity weatherData;

    public static void startDailyService(Context context, Intent intent) {
        // 116 is this service's fixed job id.
        enqueueWork(context, DailyNotificationService.class, 116, intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Turning the setting off does not cancel the jobs, so it is checked on every run.
        if (!PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", this)) return;

        if (loadWeather()) {
            showNotification(intent.getIntExtra("HOUR_OF_DAY", 6));
        }
    }

    /**
     * Reads the first address and its weather into address and weatherData (GetDataNewsService
     * shares this); false when there is no weather to show.
     */
    protected boolean loadWeather() {
        List<Address> addresses = ApplicationModules.getAddressList(this);
        if (addresses == null || addresses.isEmpty()) return false;
        address = addresses.get(0);

        // A current-location placeholder without coordinates has no weather to show.
        if (address.getGeometry() == null || address.getGeometry().getLocation() == null) return false;

        weatherData = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));

        // Stored weather younger than 15 minutes is used as it is; otherwise fresh weather is
        // fetched, and the stored one is kept when that fails.
        if ((weatherData == null || System.currentTimeMillis() - weatherData.getUpdatedTime() >= 900000L)
                && AppUtils.isNetworkAvailable(this)) {
            fetchWeather(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
        }

        return weatherData != null;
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

    private void showNotification(int hour) {
        Currently currently = weatherData.getCurrently();

        String greeting;
        if (hour < 12) {
            greeting = getString(R.string.txt_good_morning);
        } else if (hour < 18) {
            greeting = getString(R.string.txt_good_afternoon);
        } else {
            greeting = getString(R.string.txt_good_evening);
        }

        String text = address.getFormatted_address() + ": " + formatTemperature(currently)
                + " (" + AppUtils.getSummaryText(currently.getSummary(), this) + ")";

        Intent openApp = new Intent(this, MainActivity.class);
        openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, openApp, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Daily Notification",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_cloudy_min)
                .setContentTitle(greeting)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // One id for the three daily runs, so each replaces the previous one.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    protected String formatTemperature(Currently currently) {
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
                ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), weather);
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
