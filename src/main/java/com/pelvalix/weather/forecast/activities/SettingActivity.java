/*
 * Builds every switch once in onCreate. Most switches go through bindSwitch, which restores the
 * stored boolean and then stores each change before running that switch's action. Only the 12-hour
 * switch is kept as text. The actions call only static helpers, so the activity holds no state of
 * its own.
 */
package com.pelvalix.weather.forecast.activities;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.utility.SharedPreference;
import com.pelvalix.weather.forecast.BaseApplication;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.consent.ElnezoConsent;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.jobs.OngoingNotificationJob;
import com.pelvalix.weather.forecast.news.NewsHelper;
import com.pelvalix.weather.forecast.service.LocationService;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.util.NotificationHelper;
import com.pelvalix.weather.forecast.widgets.WidgetUpdater;

/**
 * One switch per setting. Each switch stores its setting, then starts or stops what the setting
 * drives.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Off cancels everything tied to this notification: the posted one, its scheduled job and
        // the alarm from NotificationHelper.ongoingAlarm.
        bindSwitch(R.id.sw_ongoing_notification, "KEY_ONGOING_NOTIFICATION", (button, checked) -> {
            if (checked) {
                NotificationHelper.showOngoingNotification(this);
                OngoingNotificationJob.scheduleOngoingNotification();
            } else {
                NotificationManagerCompat.from(this).cancel(1122);
                OngoingNotificationJob.cancelOngoingNotification();
                ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(NotificationHelper.ongoingAlarm(this));
            }
        });

        // PreferenceHelper.isLockScreenEnable reads this same key back. On starts screen-state
        // monitoring through BaseApplication, and off stops the lock screen.
        bindSwitch(R.id.sw_lock_screen, "KEY_LOCK_SCREEN", (button, checked) -> {
            if (checked) {
                BaseApplication.startScreenStateMonitoring(this);
            } else {
                AppUtils.stopLockScreen(this);
            }
        });

        // Off needs no cancel: DailyNotificationService posts nothing while the setting is off.
        bindSwitch(R.id.sw_daily_notification, "KEY_DAILY_NOTIFICATION", (button, checked) -> {
            if (checked) {
                NotificationHelper.scheduleDailyNotification(this);
            }
        });

        // What shows a temperature is drawn again in the new unit.
        bindSwitch(R.id.sw_temperature_fahrenheit, "KEY_TEMPERATURE_FAHRENHEIT", (button, checked) -> {
            // Widgets are redrawn on either change. The ongoing notification is posted again only
            // when it is enabled, so changing the unit never brings back a notification the user
            // switched off.
            WidgetUpdater.updateWidgets(this);
            if (AppUtils.isOngoingNotificationEnabled(this)) {
                NotificationHelper.showOngoingNotification(this);
            }
        });

        // Kept as the text "true"/"false": its readers use PreferenceHelper.getStringKey.
        SwitchCompat sw12h = findViewById(R.id.sw_format_time_12h);
        // Boolean.parseBoolean gives false for "" (nothing stored) and for anything but "true", so
        // the switch starts off until the user turns it on.
        sw12h.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this)));
        // Written directly rather than through bindSwitch, which would store a boolean.
        sw12h.setOnCheckedChangeListener((button, checked) ->
                SharedPreference.setString(this, "KEY_FORMAT_TIME_12H", String.valueOf(checked)));

        // On: refresh, so the current-location entry is located and drawn.
        bindSwitch(R.id.sw_current_location, "KEY_CURRENT_LOCATION", (button, checked) -> {
            if (checked) {
                WidgetUpdater.updateWidgets(this);
                WidgetUpdater.updateWeather(this);
            }
        });

        bindSwitch(R.id.sw_location_service, "KEY_LOCATION_SERVICE", (button, checked) -> {
            if (checked) {
                // ContextCompat starts it as a foreground service on platform levels that require
                // this for a start from the background, and as a plain service otherwise.
                ContextCompat.startForegroundService(this, new Intent(this, LocationService.class));
            } else {
                stopService(new Intent(this, LocationService.class));
            }
        });

        // These two switches only store their value; no action runs when they change.
        bindSwitch(R.id.sw_full_address, "KEY_FULL_ADDRESS", (button, checked) -> {
        });
        bindSwitch(R.id.sw_auto_refresh, "KEY_AUTO_REFRESH", (button, checked) -> {
        });

        bindSwitch(R.id.sw_weather_news, "KEY_WEATHER_NEWS", (button, checked) -> {
            if (checked) {
                NewsHelper.start(this);
            }
        });

        // Runs on both on and off, after bindSwitch has stored the value under the key that
        // PreferenceHelper.isShareLocationData reads.
        bindSwitch(R.id.sw_share_location_data, "KEY_SHARE_LOCATION_DATA", (button, checked) -> ElnezoConsent.updateConsent(this));
    }

    /**
     * A switch over one boolean setting: it stores the setting, then runs what the setting drives.
     */
    private void bindSwitch(int id, String key, CompoundButton.OnCheckedChangeListener onChange) {
        SwitchCompat sw = findViewById(id);
        // Set before the listener is attached, so restoring the stored state neither writes it
        // back nor runs the action.
        sw.setChecked(PreferenceHelper.getBooleanSPR(key, this));
        sw.setOnCheckedChangeListener((button, checked) -> {
            // Saved first, so anything the action reads from preferences already sees the new
            // value.
            PreferenceHelper.saveBooleanSPR(key, checked, this);
            onChange.onCheckedChanged(button, checked);
        });
    }
}
