/*
 * Shows a full-screen window over the lock screen with the first saved address, its stored current
 * weather and a clock. onCreate gets the window manager and registers a minute tick. Each
 * onStartCommand reloads the address and weather into fields, adds the view only once, and rebinds
 * it. The tick and bindViews both call updateTime, which reads those same fields. onDestroy
 * unregisters the tick and removes the window.
 */
package com.pelvalix.weather.forecast.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.models.weather.Currently;
import com.pelvalix.weather.forecast.models.weather.WeatherEntity;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.util.LocaleWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Started by LockScreenReceiver, stopped by AppUtils.stopLockScreen or by tapping "unlock": shows
 * the first address's time and stored weather full screen over the lock screen.
 */
public class LockScreenService extends Service {

    /**
     * Set once in onCreate and used both to add the overlay and to remove it.
     */
    private WindowManager windowManager;
    /**
     * The added overlay, or null when none is added. onStartCommand uses null to decide whether to
     * inflate and add it, updateTime to skip work, and onDestroy to skip removal.
     */
    private View lockView;
    /**
     * Replaced on every start and read by bindViews.
     */
    private Address address;
    /**
     * Null when no weather is stored for the address; bindViews and updateTime then fall back to
     * placeholders and the device clock.
     */
    private WeatherEntity weatherData;

    /**
     * Redraws the clock every minute while the lock screen is shown.
     */
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ticks keep coming before the view exists and after a failed start, so updateTime
            // guards against a null view.
            updateTime();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Resources follow Locale.getDefault(), so texts such as the translated summary match the
        // app language.
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code.
        // This registration is paired with the unregister in onDestroy.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<Address> addresses = ApplicationModules.getAddressList(this);
        // Nothing to show, or no right to draw over other apps.
        if (addresses == null || addresses.isEmpty() || !RuntimePermissions.checkOverlayPermission(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Only the first address in the list is shown.
        address = addresses.get(0);
        weatherData = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));

        try {
            // A start while shown only redraws the contents.
            if (lockView == null) {
                // Inflated with a null root; the window's size and flags come from
                // buildLayoutParams instead.
                lockView = LayoutInflater.from(this).inflate(R.layout.layout_lock_screen, null);
                // stopSelf leads to onDestroy, which removes the window.
                lockView.findViewById(R.id.tv_lock_unlock).setOnClickListener(v -> stopSelf());
                windowManager.addView(lockView, buildLayoutParams());
            }
            bindViews();
        } catch (Exception e) {
            // Any failure from inflating, adding or binding is logged, the view reference is
            // dropped and the service stops.
            DebugLog.loge(e);
            lockView = null;
            stopSelf();
        }

        // Not recreated after being killed: the next screen event starts it again.
        return START_NOT_STICKY;
    }

    /**
     * The window fills the screen both ways. FLAG_SHOW_WHEN_LOCKED lets it appear over the
     * keyguard, and TRANSLUCENT keeps transparent parts of the layout see-through.
     */
    private WindowManager.LayoutParams buildLayoutParams() {
        // Before API 26 a system-error window is the type drawn above the keyguard; from API 26
        // an application overlay is the only type an app may add.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        return new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
    }

    /**
     * Needs lockView and address to be set, as onStartCommand does before calling this.
     */
    private void bindViews() {
        ((TextView) lockView.findViewById(R.id.tv_lock_address)).setText(address.getFormatted_address());

        TextView temperatureView = lockView.findViewById(R.id.tv_lock_temperature);
        TextView summaryView = lockView.findViewById(R.id.tv_lock_summary);
        ImageView weatherIcon = lockView.findViewById(R.id.iv_lock_weather);

        if (weatherData != null) {
            Currently currently = weatherData.getCurrently();
            if (AppUtils.isFahrenheit(this)) {
                // Stored temperatures are treated as Fahrenheit. For example, 71.6 gives "72°F",
                // or (71.6 − 32) × 5 / 9 = 22.0, shown as "22°C".
                temperatureView.setText(Math.round(currently.getTemperature()) + "°F");
            } else {
                temperatureView.setText(Math.round(AppUtils.toCelsius(currently.getTemperature())) + "°C");
            }
            summaryView.setText(AppUtils.getSummaryText(currently.getSummary(), this));
            // false selects the full-size icon.
            weatherIcon.setImageResource(AppUtils.getWeatherIconRes(currently.getSummary(), currently.getIcon(), false));
        } else {
            // Placeholders are shown while no weather is stored.
            temperatureView.setText("--");
            summaryView.setText("");
            weatherIcon.setImageResource(R.drawable.ic_cloudy_min);
        }

        // Draws the clock at once instead of waiting up to a minute for the next tick.
        updateTime();
    }

    /**
     * The time at the address (its weather's timezone), or the device's time while no weather is
     * stored; 12-hour when "KEY_FORMAT_TIME_12H" is "true".
     */
    private void updateTime() {
        if (lockView == null) return;

        // parseBoolean gives false for null or any text other than "true" (case ignored), so
        // 24-hour is the default.
        boolean is12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
        // The format is built on every call, so a change to the setting shows on the next tick;
        // 19:05 reads "07:05 PM" in 12-hour form.
        SimpleDateFormat format = new SimpleDateFormat(is12Hour ? "hh:mm a" : "HH:mm", Locale.getDefault());
        if (weatherData != null && !TextUtils.isEmpty(weatherData.getTimezone())) {
            // An unknown timezone ID makes TimeZone.getTimeZone return GMT.
            format.setTimeZone(TimeZone.getTimeZone(weatherData.getTimezone()));
        }

        ((TextView) lockView.findViewById(R.id.tv_lock_time)).setText(format.format(new Date()));
    }

    @Override
    public void onDestroy() {
        // The tick is stopped first so updateTime cannot run against a removed view.
        unregisterReceiver(timeTickReceiver);
        if (lockView != null) {
            try {
                // A removal failure is only logged; the reference is cleared either way.
                windowManager.removeView(lockView);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            lockView = null;
        }
        super.onDestroy();
    }
}
