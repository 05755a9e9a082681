/*
 * Checks BaseApplication.onCreate. With the ongoing notification and lock screen settings on, it
 * schedules the frequency update and ongoing notification jobs, the JobScheduler jobs 121 and 114,
 * and an AlarmOngoingNotification alarm. It also registers one LockScreenReceiver and one more
 * time-tick ClockReceiver. With the settings off, it still schedules the frequency update job, but
 * no notification job, no job 121 and no LockScreenReceiver. Helpers come from ReceiversTest and
 * NotificationServicesTest.
 */
package com.pelvalix.weather.forecast;

import static com.pelvalix.weather.forecast.receiver.ReceiversTest.registered;
import static com.pelvalix.weather.forecast.service.NotificationServicesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.evernote.android.job.JobManager;
import com.pelvalix.weather.forecast.receiver.AlarmOngoingNotification;
import com.pelvalix.weather.forecast.receiver.ClockReceiver;
import com.pelvalix.weather.forecast.receiver.LockScreenReceiver;
import com.pelvalix.weather.forecast.widgets.WidgetProvider_4x1;
import com.pelvalix.weather.forecast.widgets.WidgetUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    /**
     * A tag counts as scheduled when JobManager holds at least one request for it.
     */
    private static boolean scheduled(String tag) {
        return !JobManager.instance().getAllJobRequestsForTag(tag).isEmpty();
    }

    /**
     * Counts ClockReceiver registrations whose filter has ACTION_TIME_TICK. Robolectric has
     * already run onCreate once before the test, so the test compares the count before and after
     * its own call.
     */
    private long tickReceivers() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.getBroadcastReceiver() instanceof ClockReceiver && w.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK)).count();
    }

    @Test
    public void startWithSettingsOnSchedulesShowsAndMonitors() throws Exception {
        on(app, "KEY_ONGOING_NOTIFICATION", true);
        on(app, "KEY_LOCK_SCREEN", true);
        newYork(app);
        weather(app, 14, 0);
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        WidgetUpdater.notifyFinished("CURRENT_ADDRESS");
        // Jobs left from the automatic onCreate are cancelled, so the assertions see only what
        // this call schedules.
        JobManager.instance().cancelAll();
        JobScheduler js = jobs(app);
        long ticks = tickReceivers();

        app.onCreate();
        assertTrue(scheduled("job_frequency_update_tag"));
        assertTrue(scheduled("job_ongoing_notification_tag"));
        assertNotNull(js.getPendingJob(121));
        // The next scheduled alarm's PendingIntent targets AlarmOngoingNotification.
        assertEquals(AlarmOngoingNotification.class.getName(), shadowOf(shadowOf(app.getSystemService(AlarmManager.class))
                .peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        assertNotNull(js.getPendingJob(114));
        assertEquals(1, registered(app, LockScreenReceiver.class));
        // This onCreate adds exactly one time-tick ClockReceiver.
        assertEquals(ticks + 1, tickReceivers());
    }

    @Test
    public void startWithSettingsOffLeavesNotificationAndLockScreenAlone() throws Exception {
        // Jobs left from the automatic start are cleared here too, so the frequency job seen below
        // comes from this call.
        JobManager.instance().cancelAll();
        JobScheduler js = jobs(app);
        app.onCreate();
        assertTrue(scheduled("job_frequency_update_tag"));
        assertFalse(scheduled("job_ongoing_notification_tag"));
        assertNull(js.getPendingJob(121));
        assertEquals(0, registered(app, LockScreenReceiver.class));
    }
}
