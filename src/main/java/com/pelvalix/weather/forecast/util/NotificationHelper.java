package com.pelvalix.weather.forecast.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelvalix.weather.forecast.jobs.DailyNotificationJob;
import com.pelvalix.weather.forecast.receiver.AlarmOngoingNotification;
import com.pelvalix.weather.forecast.service.OngoingNotificationService;

public class NotificationHelper {

    /**
     * Draws the ongoing notification (OngoingNotificationService) now, and sets the alarm
     * AlarmOngoingNotification answers, inexact and repeating, so it is set again at each start
     * and boot.
     */
    public static void showOngoingNotification(Context context) {
        OngoingNotificationService.startOngoingService(context, new Intent());
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                ongoingAlarm(context));
    }

    /**
     * The ongoing notification's alarm, which the setting's off branch cancels.
     */
    public static PendingIntent ongoingAlarm(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmOngoingNotification.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The daily notification comes at 6, 12 and 18 o'clock, one job each, under the tags
     * AppJobCreator knows.
     */
    public static void scheduleDailyNotification(Context context) {
        DailyNotificationJob.scheduleDailyNotification("DailyNotificationJob_1", 6);
        DailyNotificationJob.scheduleDailyNotification("DailyNotificationJob_2", 12);
        DailyNotificationJob.scheduleDailyNotification("DailyNotificationJob_3", 18);
    }
}
