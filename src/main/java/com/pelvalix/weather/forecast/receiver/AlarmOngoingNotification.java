/*
 * Alarm receiver that restarts the ongoing-notification service with an empty intent, but only
 * while that feature is enabled in settings. Any exception from the check or the start is logged
 * and swallowed, so the broadcast still completes normally.
 */
package com.pelvalix.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.pelvalix.weather.forecast.service.OngoingNotificationService;
import com.pelvalix.weather.forecast.util.AppUtils;

public class AlarmOngoingNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DebugLog.loge("");

            if (AppUtils.isOngoingNotificationEnabled(context)) {
                OngoingNotificationService.startOngoingService(context, new Intent());
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }
}
