/*
 * Maps job tags to the job classes that the Android Job library should run.
 */
package com.pelvalix.weather.forecast.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Creates the app's jobs for the Android Job library by tag
 */
public class AppJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        // These tags must match the ones the schedule methods use. The three daily tags share one
        // class, which reads the tag again to pick its hour. Unknown tags return null, so no job
        // is created.
        switch (tag) {
            case "job_frequency_update_tag":
                return new FrequencyUpdateJob();
            case "job_ongoing_notification_tag":
                return new OngoingNotificationJob();
            case "DailyNotificationJob_1":
            case "DailyNotificationJob_2":
            case "DailyNotificationJob_3":
                return new DailyNotificationJob();
            default:
                return null;
        }
    }
}
