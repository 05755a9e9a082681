/*
 * Runs the periodic frequency-update job the way the job library's platform service would, then
 * checks that it refreshes a widget's weather and redraws it. store, text, TOKYO and WEATHER come
 * from WidgetsTest.
 */
package com.pelvalix.weather.forecast.jobs;

import static com.pelvalix.weather.forecast.widgets.WidgetsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.widgets.WidgetProvider_4x2;
import com.pelvalix.weather.forecast.widgets.WidgetUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class FrequencyUpdateJobTest {

    @Test
    public void periodicJobByTagRefreshesWeatherAndRedraws() {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(ctx));
        // The place is stored without an address name or weather, so the new 4x2 widget first
        // shows "--" as its max temperature.
        store(ctx, TOKYO, null, null);
        int id = manager.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_error);
        assertEquals("--", text(manager.getViewFor(id), R.id.tv_widget_temperature_max));
        // The address is marked finished and the weather stored only after the first draw, so the
        // "27" shown later must come from the job's run.
        WidgetUpdater.notifyFinished("Tokyo, Japan");
        store(ctx, TOKYO, "Tokyo, Japan", WEATHER);

        // Takes the first periodic request with the tag; get() throws, failing the test, unless
        // such a request exists.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("job_frequency_update_tag").stream()
                .filter(JobRequest::isPeriodic).findFirst().get();
        // JobProxy.Common, given a service context built by Robolectric, executes the request at
        // once instead of waiting for the scheduler.
        Job.Result result = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("test"),
                request.getJobId()).executeJobRequest(request, null);
        assertEquals(Job.Result.SUCCESS, result);
        assertEquals("27", text(manager.getViewFor(id), R.id.tv_widget_temperature_max));
        // After the run, the address no longer needs a refresh.
        assertFalse(WidgetUpdater.shouldRefresh("Tokyo, Japan"));
        // The job creator returns null for a tag it does not know.
        assertNull(new AppJobCreator().create("unknown"));
    }
}
