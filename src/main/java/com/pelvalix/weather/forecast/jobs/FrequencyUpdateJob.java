/*
 * Runs a periodic job that refreshes weather data and then redraws the widgets through
 * WidgetUpdater, using the application context. It also provides the call that schedules the job
 * under the tag AppJobCreator maps to this class.
 */
package com.pelvalix.weather.forecast.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.pelvalix.weather.forecast.widgets.WidgetUpdater;

import java.util.concurrent.TimeUnit;

/**
 * Periodically refreshes the widgets
 */

public class FrequencyUpdateJob extends Job {

    @Override
    protected Result onRunJob(Params params) {
        WidgetUpdater.updateWeather(getContext().getApplicationContext());
        WidgetUpdater.updateWidgets(getContext().getApplicationContext());
        // The result is SUCCESS whatever the two updates did.
        return Result.SUCCESS;
    }


    public static void scheduleFrequencyUpdate() {
        try {
            // Runs every 15 minutes with a 5-minute flex window, only on a connected network.
            // setUpdateCurrent replaces an existing request with the same tag instead of adding a
            // second one. Exceptions from building or scheduling are printed and not rethrown.
            new JobRequest.Builder("job_frequency_update_tag")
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

}
