package com.pelvalix.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.pelvalix.weather.forecast.service.OngoingNotificationService;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.widgets.WidgetUpdater;

/**
 * Handles two actions. The per-minute time tick refreshes widget weather on a new thread when auto
 * refresh is on. A custom refresh action restarts the ongoing-notification service with an empty
 * intent.
 */
public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logd("ON_TICK");

        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            if (AppUtils.isAutoRefreshEnabled(context)) {
                // The receiver runs on the main thread, so the weather update is moved to a fresh
                // thread, one per tick while auto refresh stays on.
                new Thread(() -> refreshWeather(context)).start();
            }
        } else if (intent.getAction().equals("REFRESH_ONGOING_NOTIFICATION")) {
            OngoingNotificationService.startOngoingService(context, new Intent());
        }
    }

    private static void refreshWeather(Context context) {
        WidgetUpdater.updateWeather(context);
    }
}
