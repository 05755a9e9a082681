package com.pelvalix.weather.forecast.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.receiver.ScreenStateReceiver;
import com.pelvalix.weather.forecast.remoteconfig.RemoteConfigManager;

/**
 * The weather-news feature: a card with the first address's weather shown on screen on, while the
 * setting and the remote flag allow it.
 */
public class NewsHelper {

    /**
     * The screen receiver this helper registered, kept so it is registered only once per process.
     */
    private static ScreenStateReceiver screenStateReceiver;

    /**
     * Fetches the remote config, which holds the remote flag of this feature.
     */
    public static void init(Context context) {
        RemoteConfigManager.getInstance().fetchRemoteConfig(context);
    }

    public static void start(Context context) {
        if (isWeatherNewsEnabled(context)) {
            scheduleWeatherNews(context);
        }
    }

    public static boolean isWeatherNewsEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_WEATHER_NEWS", context);
    }

    /**
     * Screen-on broadcasts reach only receivers registered at run time, so ScreenStateReceiver,
     * which starts GetDataNewsService, is registered on the application context.
     */
    public static void scheduleWeatherNews(Context context) {
        if (screenStateReceiver != null) return;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        screenStateReceiver = new ScreenStateReceiver();
        context.getApplicationContext().registerReceiver(screenStateReceiver, filter);
    }

    public static boolean canShowWeatherNews(Context context) {
        return isWeatherNewsEnabled(context) && RemoteConfigManager.getInstance().isWtNewsEnabled(context);
    }
}
