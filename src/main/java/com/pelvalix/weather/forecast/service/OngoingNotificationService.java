/*
 * Keeps an ongoing status-bar notification showing the first saved address's temperature,
 * condition and clock time, and refreshes it from the network when stored data is stale. Work
 * enqueued through startOngoingService runs refreshWeather on the job thread. refreshWeather draws
 * cached data at once, posts a fetch to the handler and then spins on the volatile refreshing
 * flag. The fetch reports back through onSuccess, onErrorResponse or onFailure, and each of these
 * ends up clearing refreshing and redrawing, which lets the spinning job return.
 * updateNotification builds the view from the shared weatherData, formattedAddress and refreshing
 * fields, showing a spinner in place of the refresh button while refreshing is set.
 */
package com.pelvalix.weather.forecast.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.activities.SettingActivity;
import com.pelvalix.weather.forecast.network.AddressCallback;
import com.pelvalix.weather.forecast.network.AddressRequestType;
import com.pelvalix.weather.forecast.network.WeatherFetcher;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.util.LocaleWrapper;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.models.weather.Currently;
import com.pelvalix.weather.forecast.models.weather.WeatherEntity;
import com.pelvalix.weather.forecast.receiver.ClockReceiver;

import java.util.List;

public class OngoingNotificationService extends JobIntentService implements Response.ErrorListener, AddressCallback {
    private WeatherEntity weatherData;
    private Address address = new Address();
    /**
     * Set by refreshWeather before any fetch and cleared by finishRefresh, onSuccess or the error
     * paths; volatile so the busy-wait on the job thread sees writes made from other threads.
     */
    private volatile boolean refreshing = false;
    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * service; requestWeather and the delayed finish steps run there, not on the job thread.
     */
    private Handler handler = new Handler();
    private String formattedAddress;

    public static void startOngoingService(Context context, Intent intent) {
        try {

            // Job id 121 is shared by all work enqueued for this service; any exception from
            // enqueueing is printed and swallowed, so callers never see it.
            enqueueWork(
                    context, OngoingNotificationService.class,
                    121, intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.loge("OngoingNotificationService onCreate");
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DebugLog.loge("OngoingNotificationService onHandleWork");
        // Runs on JobIntentService's background thread, and the job stays active until
        // refreshWeather returns.
        refreshWeather();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource and string lookup in this service, including the summary text, goes
        // through the context returned by LocaleWrapper.wrap.
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("OngoingNotificationService onDestroy");
    }

    public void refreshWeather() {
        try {
            // Reset first so that a missing or empty list leaves address null and removes the
            // notification, rather than reusing an address from an earlier run.
            address = null;

            List<Address> addresses = ApplicationModules.getAddressList(this);
            if (addresses != null && !addresses.isEmpty()) address = addresses.get(0);


            if (address == null) {

                // 1122 is the id updateNotification posts under, so this removes the notification.
                NotificationManagerCompat.from(this).cancel(1122);
                return;
            }

            if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {

                this.formattedAddress = address.getFormatted_address();

                final double latitude = address.getGeometry().getLocation().getLat();
                final double longitude = address.getGeometry().getLocation().getLng();


                // May be null when nothing is stored yet for this address id.
                weatherData = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));

                // Set before the first redraw so that it shows the spinner instead of the refresh
                // button.
                refreshing = true;

                if (weatherData != null) {

                    updateNotification();

                    // 900000 ms is 15 minutes. For example, data updated 10 minutes ago skips the
                    // request: the method returns at once, and finishRefresh clears refreshing 1.5
                    // s later to swap the spinner back to the button.
                    if (System.currentTimeMillis() - weatherData.getUpdatedTime() < 900000L) {
                        DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherData.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                        handler.postDelayed(this::finishRefresh, 1500);
                        return;
                    }

                } else {

                    // With no cache this draws the "--" placeholder and cloudy icon while the
                    // request runs.
                    updateNotification();
                }

                // The request is started on the handler's thread; the loop below holds this job
                // until onSuccess or a failure path clears refreshing.
                handler.post(() -> requestWeather(latitude, longitude));

                // Wait until the weather request has answered
                while (refreshing) ;

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the flag and redrawing keeps the notification from staying stuck on the
            // spinner.
            refreshing = false;
            updateNotification();
            stopSelf();
        }

    }

    private void finishRefresh() {
        refreshing = false;
        updateNotification();
    }

    private void requestWeather(final double latitude, final double longitude) {
        // Passing this as the callback routes the answer to onSuccess or onFailure.
        final WeatherFetcher weatherFetcher = new WeatherFetcher(AddressRequestType.NOTIFI_TEMP_WEATHER, this);
        weatherFetcher.fetchWeatherByLocation(latitude, longitude, -1L);


    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateNotification() {

        // When notifications are disallowed, any notification already posted is cancelled rather
        // than left in place.
        if (!AppUtils.canShowNotification(this)) {

            NotificationManagerCompat.from(this).cancel(1122);
            return;
        }

        Notification.Builder builder = new Notification.Builder(this);
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.layout_custom_notification);

        //time format
        String time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");

        remoteView.setTextViewText(R.id.tv_time_system,
                is12HourFormat() ? UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a") : time);

        // formattedAddress is set only in refreshWeather, so it stays null until an address with a
        // location has been read.
        remoteView.setTextViewText(R.id.tv_address_name, formattedAddress);

        if (weatherData != null) {
            Currently currently = weatherData.getCurrently();

            String temperatureSmall;
            String temperatureLarge;

            if (AppUtils.isFahrenheit(this)) {
                // Rounded to the nearest whole degree; for example 71.6 gives "72°F" and "72°F
                // (summary)".
                int temperature = (int) Math.round(currently.getTemperature());
                temperatureSmall = temperature + "°F";
                String weatherCondition = AppUtils.getSummaryText(currently.getSummary(), this);
                temperatureLarge = temperature + "°F" + " (" + weatherCondition + ")";
            } else {

                int temperature = (int) Math.round(AppUtils.toCelsius(currently.getTemperature()));
                temperatureSmall = temperature + "°C";
                String weatherCondition = AppUtils.getSummaryText(currently.getSummary(), this);
                temperatureLarge = temperature + "°C" + " (" + weatherCondition + ")";
            }

            String requestImageName;

            // Recovers the integer by stripping the unit suffix from the string just built.
            int temperature = Integer.parseInt(temperatureSmall.replace("°F", "").replace("°C", ""));

            // Small icons are named f<degrees>, or ft<degrees> below zero
            if (temperature <= -1) {
                // Clamped to -130, so -5 gives ft5 and -200 gives ft130.
                requestImageName = "ft" + Math.abs((temperature > -130) ? temperature : -130);
            } else {
                // Clamped to 99, so 0 gives f0 and 120 gives f99.
                requestImageName = "f" + Math.abs((temperature > 99) ? 99 : temperature);
            }

            // getIdentifier returns 0 when the package has no drawable with that name.
            int imageId = getResources().getIdentifier(requestImageName, "drawable", "com.pelvalix.weather.forecast");

            int resLargeIcon = AppUtils.getWeatherIconRes(currently.getSummary(), currently.getIcon(), false);

            // With no matching small icon the method returns without posting, so any earlier
            // notification stays as it was.
            if (imageId == 0) {
                return;
            }

            builder.setSmallIcon(imageId);
            remoteView.setTextViewText(R.id.tv_temperature, temperatureLarge);
            remoteView.setImageViewResource(R.id.iv_large_weather, resLargeIcon);

        } else {

            remoteView.setTextViewText(R.id.tv_temperature, "--");
            remoteView.setImageViewResource(R.id.iv_large_weather, R.drawable.ic_cloudy_min);
            builder.setSmallIcon(R.drawable.ic_cloudy_min);

        }

        //on notification clicked
        Intent onNotificationClicked = new Intent(this, SettingActivity.class);
        onNotificationClicked.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes each redraw update the existing matching PendingIntent instead
        // of creating another one.
        PendingIntent notificationClickIntent = PendingIntent.getActivity(this, PendingIntent.FLAG_UPDATE_CURRENT, onNotificationClicked, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(notificationClickIntent);

        //refresh icon onClick
        Intent clickRefreshIcon = new Intent(this, ClockReceiver.class);
        // Tapping the refresh icon broadcasts this action to ClockReceiver.
        clickRefreshIcon.setAction("REFRESH_ONGOING_NOTIFICATION");
        PendingIntent pendingRefresh = PendingIntent.getBroadcast(this, PendingIntent.FLAG_UPDATE_CURRENT, clickRefreshIcon, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.iv_refresh_notification, pendingRefresh);

        builder.setAutoCancel(true);
        builder.setContent(remoteView);
        builder.setOngoing(true);

        if (refreshing) {
            remoteView.setViewVisibility(R.id.iv_refresh_notification, View.INVISIBLE);
            remoteView.setViewVisibility(R.id.iv_refresh_notification_animation, View.VISIBLE);
        } else {
            remoteView.setViewVisibility(R.id.iv_refresh_notification, View.VISIBLE);
            remoteView.setViewVisibility(R.id.iv_refresh_notification_animation, View.INVISIBLE);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel("weather_forecast_ongoing_notification",
                    "Ongoing Notification", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setSound(null, null);

            builder.setChannelId("weather_forecast_ongoing_notification");

            // An existing channel with this id keeps its user-set importance and sound, so
            // recreating it on every redraw leaves those settings unchanged.
            notificationManager.createNotificationChannel(channel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setGroup("com.pelvalix.weather.forecast.OngoingNotification");
        }

        Notification notification = builder.build();
        // Plain assignment replaces all flags set by the builder, including those from setOngoing
        // and setAutoCancel, with FLAG_NO_CLEAR alone.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(1122, notification);

    }

    public boolean is12HourFormat() {
        // The preference is stored as a string; anything other than "true" (ignoring case),
        // including null, gives 24-hour time.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onSuccess(AddressRequestType weatherRequestType, String response, String data) {

        // Cleared before parsing so that the redraw below shows the refresh button and the
        // spinning loop in refreshWeather can return.
        refreshing = false;

        if (weatherRequestType.equals(AddressRequestType.NOTIFI_TEMP_WEATHER)) {

            weatherData = AppUtils.parseWeather(response);

            // A null parse result leaves weatherData null, so the redraw shows the placeholder and
            // nothing is saved.
            updateNotification();

            if (weatherData != null) {
                // Stamping the fetch time lets the next refreshWeather within 15 minutes use this
                // cached copy.
                weatherData.setUpdatedTime(System.currentTimeMillis());

                if (address != null) {
                    weatherData.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherData);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // The 1 s delay keeps the spinner on screen briefly before refreshing is cleared.
        handler.postDelayed(this::finishRefreshAfterError, 1000);
    }

    private void finishRefreshAfterError() {
        refreshing = false;
        updateNotification();
    }

    @Override
    public void onFailure(AddressRequestType weatherRequestType, int failType, String message) {

        handler.postDelayed(this::finishRefreshAfterFailure, 1000);
    }

    private void finishRefreshAfterFailure() {
        refreshing = false;
        updateNotification();
    }
}
