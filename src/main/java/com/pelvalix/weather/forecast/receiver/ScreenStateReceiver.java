/*
 * Reacts to screen-on and user-present broadcasts. Screen-on may first start the news service, and
 * both actions then run handleUserPresent. That method keeps a stored timestamp and does its work
 * only when more than a minute has passed since the previous call. The throttled work updates
 * widget weather, restarts the ongoing notification if enabled, and, below O, starts the location
 * service when connected with location enabled.
 */
package com.pelvalix.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.pelvalix.weather.forecast.news.GetDataNewsService;
import com.pelvalix.weather.forecast.news.NewsHelper;
import com.pelvalix.weather.forecast.service.LocationService;
import com.pelvalix.weather.forecast.service.OngoingNotificationService;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.util.ConnectivityChecker;
import com.pelvalix.weather.forecast.widgets.WidgetUpdater;

public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugLog.loge("action: " + action);
        // A null action is checked first, so it is ignored rather than compared.
        if (action != null && (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_USER_PRESENT))) {
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                showWeatherNews(context);
            }
            handleUserPresent(context);
        }
    }

    public void showWeatherNews(Context context) {
        DebugLog.loge("can Show Weather News: " + NewsHelper.canShowWeatherNews(context));
        // The news service starts only when the helper allows it and overlay permission is held;
        // an exception while starting is printed and does not stop handleUserPresent.
        if (NewsHelper.canShowWeatherNews(context)) {
            if (RuntimePermissions.checkOverlayPermission(context)) {
                try {
                    GetDataNewsService.startNewsService(context, new Intent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void handleUserPresent(Context context) {
        long lastTimeScreenOn = SharedPreference.getLong(context, "last_time_screen_on", 0L);
        // The timestamp is overwritten on every call, including skipped ones. For example, a call
        // at 90,000 ms after one at 0 passes, since 90,000 > 60,000, but a call at 100,000 ms is
        // skipped, since 10,000 ≤ 60,000. On the first call the default of 0 makes the gap the
        // full current time, so it always runs.
        SharedPreference.setLong(context, "last_time_screen_on", System.currentTimeMillis());
        if ((System.currentTimeMillis() - lastTimeScreenOn) > 60 * 1000) {
            DebugLog.loge("LAST_TIME_SCREEN_ON greater than 1 minute");
            WidgetUpdater.updateWeather(context);
            if (AppUtils.isOngoingNotificationEnabled(context)) {
                OngoingNotificationService.startOngoingService(context, new Intent());
            }

            if (ConnectivityChecker.getInstance().isConnected(context) && AppUtils.isLocationServiceEnabled(context)) {
                // As in the boot receiver, the location service is started only below O, where
                // ContextCompat falls back to a plain startService.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    android.support.v4.content.ContextCompat.startForegroundService(context, new Intent(context, LocationService.class));
                }
            }
        }
    }
}
