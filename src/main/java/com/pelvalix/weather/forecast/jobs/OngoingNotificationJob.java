/*
 * Keeps the ongoing notification service running through a periodic job.
 * scheduleOngoingNotification registers the job every 15 minutes, and onRunJob starts
 * OngoingNotificationService each time the setting is enabled. cancelOngoingNotification removes
 * every job with the tag. That tag must match the one AppJobCreator maps to this class.
 */
package com.pelvalix.weather.forecast.jobs;

import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.pelvalix.weather.forecast.service.OngoingNotificationService;
import com.pelvalix.weather.forecast.util.AppUtils;

import java.util.concurrent.TimeUnit;

public class OngoingNotificationJob extends Job {
    @Override
    protected Result onRunJob(Params params) {
        if (AppUtils.isOngoingNotificationEnabled(getContext())) {
            OngoingNotificationService.startOngoingService(getContext(), new Intent());
            return Result.SUCCESS;
        }
        // When the setting is off, nothing is started and the run reports FAILURE.
        return Result.FAILURE;
    }


    public static void scheduleOngoingNotification() {
        try {
            // setUpdateCurrent replaces an existing request with this tag, so repeated calls leave
            // a single scheduled job. Exceptions are printed and not rethrown.
            new JobRequest.Builder("job_ongoing_notification_tag")
                    .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setRequirementsEnforced(true)
                    .setUpdateCurrent(true)
                    .build()
                    .schedule();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelOngoingNotification() {
        // Cancels by tag, so every pending request with this tag is removed.
        JobManager.instance().cancelAllForTag("job_ongoing_notification_tag");
    }
}
