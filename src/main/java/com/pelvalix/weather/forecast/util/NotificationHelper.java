package com.pelvalix.weather.forecast.util;

import android.content.Context;
import android.content.Intent;

import com.pelvalix.weather.forecast.jobs.DailyNotificationJob;
import com.pelvalix.weather.forecast.service.OngoingNotificationService;

public class NotificationHelper {

    /**
     * Draws the ongoing notification (OngoingNotificationService) now.
     */
    public static void showOngoingNotification(Context context) {
        OngoingNotificationService.startOngoingService(context, new Intent());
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
