package com.pelvalix.weather.forecast.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.receiver.LockScreenReceiver;
import com.pelvalix.weather.forecast.service.LockScreenService;
import com.pelvalix.weather.forecast.service.OngoingNotificationService;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingActivity a;

    private boolean flip(int id, String key) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return SharedPreference.getBoolean(app, key, false);
    }

    private int jobs(String tag) {
        return JobManager.instance().getAllJobRequestsForTag(tag).size();
    }

    @Test
    public void eachSwitchStoresItsSettingAndStartsWhatItNames() {
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String ongoing = "job_ongoing_notification_tag";
        JobManager.instance().cancelAll();
        JobScheduler js = app.getSystemService(JobScheduler.class);
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        assertTrue(flip(R.id.sw_ongoing_notification, "KEY_ONGOING_NOTIFICATION"));
        assertEquals(OngoingNotificationService.class.getName(), js.getPendingJob(121).getService().getClassName());
        assertEquals(1, jobs(ongoing));
        nm.notify(1122, new Notification());
        assertFalse(flip(R.id.sw_ongoing_notification, "KEY_ONGOING_NOTIFICATION"));
        assertNull(shadowOf(nm).getNotification(1122));
        assertEquals(0, jobs(ongoing));

        assertTrue(flip(R.id.sw_lock_screen, "KEY_LOCK_SCREEN"));
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_USER_PRESENT)).stream()
                .anyMatch(r -> r instanceof LockScreenReceiver));
        assertFalse(flip(R.id.sw_lock_screen, "KEY_LOCK_SCREEN"));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        assertTrue(flip(R.id.sw_daily_notification, "KEY_DAILY_NOTIFICATION"));
        for (int i = 1; i <= 3; i++) {
            assertEquals(1, jobs("DailyNotificationJob_" + i));
        }
        assertTrue(flip(R.id.sw_temperature_fahrenheit, "KEY_TEMPERATURE_FAHRENHEIT"));
        a.findViewById(R.id.sw_format_time_12h).performClick();
        assertEquals("true", SharedPreference.getString(app, "KEY_FORMAT_TIME_12H", ""));
    }

    @Test
    public void switchesStartFromTheStoredSettings() {
        SharedPreference.setBoolean(app, "KEY_TEMPERATURE_FAHRENHEIT", true);
        SharedPreference.setString(app, "KEY_FORMAT_TIME_12H", "true");
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(flip(R.id.sw_temperature_fahrenheit, "KEY_TEMPERATURE_FAHRENHEIT"));
        a.findViewById(R.id.sw_format_time_12h).performClick();
        assertEquals("false", SharedPreference.getString(app, "KEY_FORMAT_TIME_12H", ""));
    }
}
