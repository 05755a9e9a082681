package com.pelvalix.weather.forecast.activities;

import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;

import com.utility.SharedPreference;
import com.pelvalix.weather.forecast.BaseApplication;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.jobs.OngoingNotificationJob;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.util.NotificationHelper;

/**
 * One switch per setting. Each switch stores its setting, then starts or stops what the setting
 * drives.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        SwitchCompat swOngoing = findViewById(R.id.sw_ongoing_notification);
        swOngoing.setChecked(AppUtils.isOngoingNotificationEnabled(this));
        swOngoing.setOnCheckedChangeListener((button, checked) -> {
            PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", checked, this);
            if (checked) {
                NotificationHelper.showOngoingNotification(this);
                OngoingNotificationJob.scheduleOngoingNotification();
            } else {
                NotificationManagerCompat.from(this).cancel(1122);
                OngoingNotificationJob.cancelOngoingNotification();
            }
        });

        SwitchCompat swLockScreen = findViewById(R.id.sw_lock_screen);
        swLockScreen.setChecked(AppUtils.isLockScreenEnabled(this));
        swLockScreen.setOnCheckedChangeListener((button, checked) -> {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", checked, this);
            if (checked) {
                BaseApplication.startScreenStateMonitoring(this);
            } else {
                AppUtils.stopLockScreen(this);
            }
        });

        // Off needs no cancel: DailyNotificationService posts nothing while the setting is off.
        SwitchCompat swDaily = findViewById(R.id.sw_daily_notification);
        swDaily.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", this));
        swDaily.setOnCheckedChangeListener((button, checked) -> {
            PreferenceHelper.saveBooleanSPR("KEY_DAILY_NOTIFICATION", checked, this);
            if (checked) {
                NotificationHelper.scheduleDailyNotification(this);
            }
        });

        SwitchCompat swFahrenheit = findViewById(R.id.sw_temperature_fahrenheit);
        swFahrenheit.setChecked(AppUtils.isFahrenheit(this));
        swFahrenheit.setOnCheckedChangeListener((button, checked) ->
                PreferenceHelper.saveBooleanSPR("KEY_TEMPERATURE_FAHRENHEIT", checked, this));

        // Kept as the text "true"/"false": its readers use PreferenceHelper.getStringKey.
        SwitchCompat sw12h = findViewById(R.id.sw_format_time_12h);
        sw12h.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this)));
        sw12h.setOnCheckedChangeListener((button, checked) ->
                SharedPreference.setString(this, "KEY_FORMAT_TIME_12H", String.valueOf(checked)));
    }
}
