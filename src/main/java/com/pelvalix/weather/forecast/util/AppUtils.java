package com.pelvalix.weather.forecast.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.PowerManager;
import android.support.v4.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.models.weather.WeatherEntity;
import com.pelvalix.weather.forecast.service.LockScreenService;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /**
     * Time the running widget refresh started; 0 when none is running.
     */
    private static final String WIDGET_REFRESH_TIME = "KEY_WIDGET_REFRESH_TIME";

    // The weather service's icon names, and the drawable drawn for each (full size and small).
    private static final List<String> ICON_NAMES = Arrays.asList("clear-day", "clear-night", "rain", "snow", "sleet",
            "wind", "fog", "cloudy", "partly-cloudy-day", "partly-cloudy-night");
    private static final int[] ICONS = {R.drawable.ic_weather_clear_day, R.drawable.ic_weather_clear_night,
            R.drawable.ic_weather_rain, R.drawable.ic_weather_snow, R.drawable.ic_weather_snow,
            R.drawable.ic_weather_wind, R.drawable.ic_weather_fog, R.drawable.ic_weather_cloudy,
            R.drawable.ic_weather_partly_cloudy, R.drawable.ic_weather_partly_cloudy};
    private static final int[] SMALL_ICONS = {R.drawable.ic_weather_clear_day_min, R.drawable.ic_weather_clear_night_min,
            R.drawable.ic_weather_rain_min, R.drawable.ic_weather_snow_min, R.drawable.ic_weather_snow_min,
            R.drawable.ic_weather_wind_min, R.drawable.ic_weather_fog_min, R.drawable.ic_weather_cloudy_min,
            R.drawable.ic_weather_partly_cloudy_min, R.drawable.ic_weather_partly_cloudy_min};

    public static boolean isOngoingNotificationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION", context);
    }

    public static boolean isLockScreenEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    public static boolean isAutoRefreshEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_AUTO_REFRESH", context);
    }

    public static boolean isFullAddressEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_FULL_ADDRESS", context);
    }

    public static boolean isLocationServiceEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_LOCATION_SERVICE", context);
    }

    public static boolean isFahrenheit(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_TEMPERATURE_FAHRENHEIT", context);
    }

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isNetworkAvailable(Context context) {
        return ConnectivityChecker.getInstance().isConnected(context);
    }

    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    /**
     * A location fix can be asked for: permission granted and location on.
     */
    public static boolean canFetchLocation(Context context) {
        return RuntimePermissions.checkAccessLocationPermission(context) && isLocationEnabled(context);
    }

    /**
     * False when the user has blocked this app's notifications.
     */
    public static boolean canShowNotification(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Search key form of a name: lower case, accents removed, punctuation turned into spaces,
     * spaces collapsed, e.g. "  Hà Nội, Việt Nam " gives "ha noi viet nam" and "Saint-Étienne"
     * "saint etienne".
     */
    public static String normalizeKey(String key) {
        String normalized = Normalizer.normalize(key.toLowerCase(Locale.US), Normalizer.Form.NFD);
        return normalized.replaceAll("\\p{M}", "")
                .replaceAll("\\p{P}", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The response body trimmed; null stays null.
     */
    public static String formatResponse(String response) {
        return response == null ? null : response.trim();
    }

    /**
     * null when the text is not a weather answer with current conditions.
     */
    public static WeatherEntity parseWeather(String response) {
        try {
            WeatherEntity weather = new Gson().fromJson(response, WeatherEntity.class);
            return weather != null && weather.getCurrently() != null ? weather : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static double toCelsius(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    /**
     * The summary in the app's language: the string "summary_<normalized summary>" when there is
     * one, e.g. "Partly Cloudy" gives R.string.summary_partly_cloudy; else the summary as it came.
     */
    public static String getSummaryText(String summary, Context context) {
        if (summary == null) {
            return "";
        }
        String name = "summary_" + normalizeKey(summary).replace(' ', '_');
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? summary : context.getString(id);
    }

    /**
     * The drawable for the service's icon name, or for the summary when the icon is unknown;
     * small picks the small form.
     */
    public static int getWeatherIconRes(String summary, String icon, boolean small) {
        int index = ICON_NAMES.indexOf(icon);
        if (index < 0) {
            index = getSummaryIndex(summary);
        }
        return small ? SMALL_ICONS[index] : ICONS[index];
    }

    /**
     * The drawable for a summary text; cloudy when nothing in it is known (e.g. "").
     */
    public static int getIconForSummary(String summary) {
        return ICONS[getSummaryIndex(summary)];
    }

    private static int getSummaryIndex(String summary) {
        String text = summary == null ? "" : summary.toLowerCase(Locale.US);
        if (text.contains("rain") || text.contains("drizzle") || text.contains("shower")) {
            return ICON_NAMES.indexOf("rain");
        } else if (text.contains("snow") || text.contains("sleet")) {
            return ICON_NAMES.indexOf("snow");
        } else if (text.contains("fog")) {
            return ICON_NAMES.indexOf("fog");
        } else if (text.contains("wind") || text.contains("breez")) {
            return ICON_NAMES.indexOf("wind");
        } else if (text.contains("partly")) {
            return ICON_NAMES.indexOf("partly-cloudy-day");
        } else if (text.contains("clear") || text.contains("sun")) {
            return ICON_NAMES.indexOf("clear-day");
        }
        return ICON_NAMES.indexOf("cloudy");
    }

    /**
     * Name of the precipitation type ("rain", "snow", "sleet"); rain when none is given.
     */
    public static String getPrecipLabel(Context context, String precipType) {
        if ("snow".equals(precipType)) {
            return context.getString(R.string.precip_snow);
        } else if ("sleet".equals(precipType)) {
            return context.getString(R.string.precip_sleet);
        }
        return context.getString(R.string.precip_rain);
    }

    /**
     * The UV index and its level, e.g. "6 (High)".
     */
    public static String getUvLabel(Context context, double uvIndex) {
        int level;
        if (uvIndex < 3) {
            level = R.string.uv_low;
        } else if (uvIndex < 6) {
            level = R.string.uv_moderate;
        } else if (uvIndex < 8) {
            level = R.string.uv_high;
        } else if (uvIndex < 11) {
            level = R.string.uv_very_high;
        } else {
            level = R.string.uv_extreme;
        }
        return Math.round(uvIndex) + " (" + context.getString(level) + ")";
    }

    public static void stopLockScreen(Context context) {
        context.stopService(new Intent(context, LockScreenService.class));
    }

    /**
     * A widget refresh may start unless one started less than two minutes ago (WidgetService's
     * time-out) and has not ended; starting one records its time.
     */
    public static boolean canRefreshWidget(Context context) {
        long now = System.currentTimeMillis();
        if (now - SharedPreference.getLong(context, WIDGET_REFRESH_TIME, 0L) < 120000L) {
            return false;
        }
        SharedPreference.setLong(context, WIDGET_REFRESH_TIME, now);
        return true;
    }

    /**
     * The widget refresh has ended.
     */
    public static void clearWidgetState(Context context) {
        SharedPreference.setLong(context, WIDGET_REFRESH_TIME, 0L);
    }

    /**
     * A widget has been drawn with what is stored, so no refresh is pending any more.
     */
    public static void markWidgetUpdated(Context context, int widgetId) {
        clearWidgetState(context);
    }
}
