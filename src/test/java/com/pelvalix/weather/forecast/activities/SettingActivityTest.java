/*
 * Drives SettingActivity's switches by clicking them and checks two things for each: the stored
 * setting, and what the switch starts or stops (jobs, notifications, alarms, receivers, services
 * or the ElnezoSDK collection flag). flip is the shared step: click, drain the main looper so
 * posted work runs, then read the boolean setting back. Each test builds its own activity after
 * seeding whatever state the switches under test depend on. The last test restores remote config
 * defaults in a finally block.
 */
package com.pelvalix.weather.forecast.activities;

import static com.pelvalix.weather.forecast.receiver.ReceiversTest.registered;
import static com.pelvalix.weather.forecast.remoteconfig.RemoteConfigManagerTest.fetch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.elnezo.cuebiqsdk.ElnezoSDK;
import com.evernote.android.job.JobManager;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.jobs.OngoingNotificationJob;
import com.pelvalix.weather.forecast.receiver.LockScreenReceiver;
import com.pelvalix.weather.forecast.receiver.ScreenStateReceiver;
import com.pelvalix.weather.forecast.remoteconfig.RemoteConfigManager;
import com.pelvalix.weather.forecast.service.LocationService;
import com.pelvalix.weather.forecast.service.LockScreenService;
import com.pelvalix.weather.forecast.service.NotificationServicesTest;
import com.pelvalix.weather.forecast.service.OngoingNotificationService;
import com.pelvalix.weather.forecast.widgets.WidgetProvider_4x1;
import com.pelvalix.weather.forecast.widgets.WidgetUpdater;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingActivity a;

    /**
     * Reads the setting with a default of false, so a true result proves the click itself stored
     * true.
     */
    private boolean flip(int id, String key) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return SharedPreference.getBoolean(app, key, false);
    }

    /**
     * Counts the requests JobManager holds for a tag; zero after switching off shows the job was
     * cancelled rather than left pending.
     */
    private int jobs(String tag) {
        return JobManager.instance().getAllJobRequestsForTag(tag).size();
    }

    @Test
    public void eachSwitchStoresItsSettingAndStartsWhatItNames() throws Exception {
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String ongoing = "job_ongoing_notification_tag";
        // Clearing every JobManager request and then scheduling one ongoing-notification job gives
        // a known start, so the later counts of 1 and 0 come from the switch.
        JobManager.instance().cancelAll();
        OngoingNotificationJob.scheduleOngoingNotification();
        JobScheduler js = NotificationServicesTest.jobs(app);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        assertTrue(flip(R.id.sw_ongoing_notification, "KEY_ONGOING_NOTIFICATION"));
        // With the switch on, platform job id 121 must run OngoingNotificationService.
        assertEquals(OngoingNotificationService.class.getName(), js.getPendingJob(121).getService().getClassName());
        assertEquals(1, jobs(ongoing));
        // Notification 1122 is posted by hand so the next asserts can show that switching off
        // cancels it, drops the job and leaves no alarm scheduled.
        nm.notify(1122, new Notification());
        assertFalse(flip(R.id.sw_ongoing_notification, "KEY_ONGOING_NOTIFICATION"));
        assertNull(shadowOf(nm).getNotification(1122));
        assertEquals(0, jobs(ongoing));
        assertNull(alarms.peekNextScheduledAlarm());

        assertTrue(flip(R.id.sw_lock_screen, "KEY_LOCK_SCREEN"));
        // Enabling the lock screen must register a LockScreenReceiver for ACTION_USER_PRESENT;
        // disabling it must stop LockScreenService.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_USER_PRESENT)).stream()
                .anyMatch(r -> r instanceof LockScreenReceiver));
        assertFalse(flip(R.id.sw_lock_screen, "KEY_LOCK_SCREEN"));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        assertTrue(flip(R.id.sw_daily_notification, "KEY_DAILY_NOTIFICATION"));
        // The daily switch schedules three separate jobs, tagged DailyNotificationJob_1 to
        // DailyNotificationJob_3, with one request each.
        for (int i = 1; i <= 3; i++) {
            assertEquals(1, jobs("DailyNotificationJob_" + i));
        }
        assertTrue(flip(R.id.sw_temperature_fahrenheit, "KEY_TEMPERATURE_FAHRENHEIT"));
        // The 12-hour setting is stored as the string "true" or "false", not a boolean, so it is
        // read with getString instead of through flip.
        a.findViewById(R.id.sw_format_time_12h).performClick();
        assertEquals("true", SharedPreference.getString(app, "KEY_FORMAT_TIME_12H", ""));
    }

    @Test
    public void switchesStartFromTheStoredSettings() throws Exception {
        // These values are written before the activity is built, so the switches must start from
        // them. One click then turns Fahrenheit from true to false and 12-hour time from "true" to
        // "false".
        SharedPreference.setBoolean(app, "KEY_TEMPERATURE_FAHRENHEIT", true);
        SharedPreference.setString(app, "KEY_FORMAT_TIME_12H", "true");
        SharedPreference.setBoolean(app, "KEY_ONGOING_NOTIFICATION", true);
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        JobScheduler js = NotificationServicesTest.jobs(app);
        assertFalse(flip(R.id.sw_temperature_fahrenheit, "KEY_TEMPERATURE_FAHRENHEIT"));
        // Job 121 is pending without any click, so the stored ongoing setting alone schedules it
        // when the screen starts.
        assertNotNull(js.getPendingJob(121));
        a.findViewById(R.id.sw_format_time_12h).performClick();
        assertEquals("false", SharedPreference.getString(app, "KEY_FORMAT_TIME_12H", ""));
    }

    @Test
    public void locationNewsAndSharingSwitchesDriveTheirParts() throws Exception {
        JobScheduler js = NotificationServicesTest.jobs(app);
        // A 4x1 widget is created and CURRENT_ADDRESS is marked finished through WidgetUpdater
        // before the activity exists. Turning current location on must then leave job 114 pending.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        WidgetUpdater.notifyFinished("CURRENT_ADDRESS");
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(flip(R.id.sw_current_location, "KEY_CURRENT_LOCATION"));
        assertNotNull(js.getPendingJob(114));

        assertTrue(flip(R.id.sw_location_service, "KEY_LOCATION_SERVICE"));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(flip(R.id.sw_location_service, "KEY_LOCATION_SERVICE"));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The && clicks the auto refresh switch only if the full address flip returned true.
        assertTrue(flip(R.id.sw_full_address, "KEY_FULL_ADDRESS") && flip(R.id.sw_auto_refresh, "KEY_AUTO_REFRESH"));
        assertTrue(flip(R.id.sw_weather_news, "KEY_WEATHER_NEWS"));
        // Exactly one ScreenStateReceiver must be registered once weather news is on.
        assertEquals(1, registered(app, ScreenStateReceiver.class));

        try {
            // The sharing switch is checked with enable_elnezo_sdk set to "1" in remote config.
            // The finally block fetches with no overrides so later tests see the defaults again.
            fetch(RemoteConfigManager.getInstance(), app, "enable_elnezo_sdk", "1");
            assertTrue(flip(R.id.sw_share_location_data, "KEY_SHARE_LOCATION_DATA"));
            assertTrue(ElnezoSDK.isSDKCollectionEnabled());
            assertFalse(flip(R.id.sw_share_location_data, "KEY_SHARE_LOCATION_DATA"));
            assertFalse(ElnezoSDK.isSDKCollectionEnabled());
        } finally {
            fetch(RemoteConfigManager.getInstance(), app);
        }
    }
}
