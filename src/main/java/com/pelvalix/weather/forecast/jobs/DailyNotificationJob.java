/*
 * Schedules and runs a daily job that starts DailyNotificationService with an hour of day passed
 * as an intent extra. scheduleDailyNotification registers a request under a caller-given tag.
 * onRunDailyJob maps that tag back to 6, 12 or 18, so the tags used when scheduling must be the
 * ones in its switch.
 */
package com.pelvalix.weather.forecast.jobs;

import android.content.Intent;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobRequest;
import com.pelvalix.weather.forecast.service.DailyNotificationService;

import java.util.concurrent.TimeUnit;

public class DailyNotificationJob extends DailyJob {

    public static void scheduleDailyNotification(String id, int hour) {
        // The run window is measured from midnight: it starts at the given hour and ends five
        // minutes later. For hour 12 that is 43,200,000 ms to 43,500,000 ms. Because the
        // requirement is enforced, the job only runs while connected.
        DailyJob.schedule(new JobRequest.Builder(id)
                        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                        .setRequirementsEnforced(true),
                TimeUnit.HOURS.toMillis(hour), TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(5));
    }

    @Override
    protected DailyJobResult onRunDailyJob(Params params) {
        String tag = params.getTag();
        // Tags other than the three known ones fall back to hour 6.
        int hour = 6;
        switch (tag) {
            case "DailyNotificationJob_1":
                hour = 6;
                break;
            case "DailyNotificationJob_2":
                hour = 12;
                break;
            case "DailyNotificationJob_3":
                hour = 18;
                break;
        }
        Intent startServiceIntent = new Intent();
        startServiceIntent.putExtra("HOUR_OF_DAY", hour);
        DailyNotificationService.startDailyService(getContext(), startServiceIntent);
        return DailyJobResult.SUCCESS;
    }
}
