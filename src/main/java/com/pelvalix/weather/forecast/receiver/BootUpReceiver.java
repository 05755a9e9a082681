package com.pelvalix.weather.forecast.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.utility.RuntimePermissions;
import com.pelvalix.weather.forecast.BaseApplication;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.jobs.OngoingNotificationJob;
import com.pelvalix.weather.forecast.news.NewsHelper;
import com.pelvalix.weather.forecast.service.LocationService;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.util.NotificationHelper;

/**
 * Re-arms each feature whose setting is on. Weather news is scheduled only when overlay permission
 * is also held. For the ongoing notification, it is shown and its job scheduled. The daily
 * notification is scheduled, and screen-state monitoring starts for the lock screen. On versions
 * below O the location service is started too. The checks do not depend on each other, but they
 * share one try block, so an exception in an earlier step skips every later step and is only
 * printed.
 */
public class BootUpReceiver extends BroadcastReceiver {

    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {

        try {
            if (NewsHelper.isWeatherNewsEnabled(context) && RuntimePermissions.checkOverlayPermission(context)) {
                NewsHelper.scheduleWeatherNews(context);
            }

            if (AppUtils.isOngoingNotificationEnabled(context)) {
                NotificationHelper.showOngoingNotification(context);
                OngoingNotificationJob.scheduleOngoingNotification();
            }

            // These two flags are read by raw preference key strings, so a renamed key elsewhere
            // would silently read false.
            if (PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", context)) {
                NotificationHelper.scheduleDailyNotification(context);
            }

            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                BaseApplication.startScreenStateMonitoring(context);
            }

            // Below O, ContextCompat.startForegroundService falls back to a plain startService;
            // from O on, this receiver does not start the location service at all.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                android.support.v4.content.ContextCompat.startForegroundService(context, new Intent(context, LocationService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
