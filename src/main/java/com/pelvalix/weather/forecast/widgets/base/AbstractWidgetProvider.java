package com.pelvalix.weather.forecast.widgets.base;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.SharedPreference;
import com.pelvalix.weather.forecast.MainActivity;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.database.DataCache;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.models.weather.WeatherEntity;
import com.pelvalix.weather.forecast.service.WidgetService;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.pelvalix.weather.forecast.widgets.WeatherLoader;
import com.pelvalix.weather.forecast.widgets.WidgetUpdater;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of every weather widget: reads the display settings once per update, draws each widget
 * through updateWidget and handles the refresh, next and previous buttons.
 */
public abstract class AbstractWidgetProvider extends AppWidgetProvider {

    private static final String ACTION_REFRESH = "com.pelvalix.weather.forecast.WIDGET_REFRESH";
    private static final String ACTION_NEXT = "com.pelvalix.weather.forecast.WIDGET_NEXT";
    private static final String ACTION_PREVIOUS = "com.pelvalix.weather.forecast.WIDGET_PREVIOUS";

    protected WeatherLoader weatherLoader;
    /**
     * "12h" or "24h".
     */
    protected String timeFormat;
    /**
     * "F" or "C".
     */
    protected String temperatureUnit;
    /**
     * Number of addresses a widget can switch between.
     */
    protected int widgetCount;

    private PendingIntent refreshIntent;
    private PendingIntent nextIntent;
    private PendingIntent previousIntent;

    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    public abstract int getLayoutId(Context context);

    public abstract Class getProviderClass();

    public abstract int getWidgetSize();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)) ? "12h" : "24h";
        temperatureUnit = AppUtils.isFahrenheit(context) ? "F" : "C";
        widgetCount = ApplicationModules.getAddressList(context).size();

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        if (ACTION_REFRESH.equals(action)) {
            Address address = new WeatherLoader().loadAddress(context, WidgetUpdater.getAddressIndex(context, appWidgetId), appWidgetId);
            if (address != null && WidgetUpdater.shouldRefresh(ApplicationModules.getAddressId(address))) {
                refreshWeather(context, address);
            }

        } else if (ACTION_NEXT.equals(action) || ACTION_PREVIOUS.equals(action)) {
            int count = ApplicationModules.getAddressList(context).size();
            if (count > 0) {
                // The index wraps around: next after the last address is the first.
                int index = WidgetUpdater.getAddressIndex(context, appWidgetId);
                index = ACTION_NEXT.equals(action) ? (index + 1) % count : (index - 1 + count) % count;
                SharedPreference.setInt(context, "KEY_WIDGET_ADDRESS_INDEX_" + appWidgetId, index);
                onUpdate(context, AppWidgetManager.getInstance(context), new int[]{appWidgetId});
            }
        }
    }

    protected boolean isNote8(Context context) {
        return Build.MODEL.toUpperCase(Locale.US).startsWith("SM-N950");
    }

    protected boolean isS8(Context context) {
        String model = Build.MODEL.toUpperCase(Locale.US);
        return model.startsWith("SM-G950") || model.startsWith("SM-G955");
    }

    /**
     * Very dense screens use the highlighted layouts.
     */
    protected boolean isHighlight(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XXHIGH;
    }

    /**
     * The views shown when there is no address: a message, and a tap opens the app.
     */
    protected RemoteViews buildErrorViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_error);
        bindViews(context, views, appWidgetId);
        return views;
    }

    /**
     * Today's date in the given time zone, e.g. "Mon, 05 Aug".
     */
    protected String getDateText(Context context, String timezoneId) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone(timezoneId));
        return dateFormat.format(new Date());
    }

    /**
     * The widget background for a weather icon name; "" gives the default one.
     */
    protected int getBackgroundRes(Context context, String icon) {
        switch (icon) {
            case "clear-day":
                return R.drawable.bg_widget_clear_day;
            case "clear-night":
            case "partly-cloudy-night":
                return R.drawable.bg_widget_night;
            case "rain":
            case "snow":
            case "sleet":
                return R.drawable.bg_widget_rain;
            case "cloudy":
            case "partly-cloudy-day":
            case "fog":
            case "wind":
                return R.drawable.bg_widget_cloudy;
            default:
                return R.drawable.bg_widget_default;
        }
    }

    /**
     * The whole hours between UTC and the clock of the weather's time zone now.
     */
    protected int getTimeOffset(Address address, WeatherEntity weather) {
        return TimeZone.getTimeZone(weather.getTimezone()).getOffset(System.currentTimeMillis()) / 3600000;
    }

    protected int getSummaryIcon(String summary, String icon) {
        return AppUtils.getWeatherIconRes(summary, icon, false);
    }

    /**
     * Keeps the weather last drawn for the address in the process-wide cache.
     */
    protected void cacheWeather(Context context, Address address, WeatherEntity weather) {
        DataCache.getInstance().push(ApplicationModules.getAddressId(address), weather);
    }

    /**
     * Queues a refresh of the address's weather in WidgetService; WidgetService redraws the
     * widgets when it ends.
     */
    public void refreshWeather(Context context, Address address) {
        String addressId = ApplicationModules.getAddressId(address);
        WidgetUpdater.markRefreshing(addressId);

        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("com.pelvalix.weather.forecast.WIDGET_REFRESH", true);
        intent.putExtra("ADDRESS_ID", addressId);
        WidgetService.startWidgetService(context, intent);
    }

    /**
     * Builds the refresh, next and previous button intents of the widget and pushes them with the
     * refresh button shown and the spinner hidden: the shown widget keeps what earlier pushes set,
     * so a spinner from an earlier refresh goes away here. bindViews attaches the same intents to
     * the final views.
     */
    protected void bindIntents(Context context, int appWidgetId) {
        refreshIntent = getButtonIntent(context, appWidgetId, ACTION_REFRESH);
        nextIntent = getButtonIntent(context, appWidgetId, ACTION_NEXT);
        previousIntent = getButtonIntent(context, appWidgetId, ACTION_PREVIOUS);

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
        views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        views.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
    }

    private PendingIntent getButtonIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getProviderClass());
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Attaches the button intents from bindIntents, and the tap that opens the app.
     */
    protected void bindViews(Context context, RemoteViews views, int appWidgetId, Address address) {
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        views.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
        bindViews(context, views, appWidgetId);
    }

    /**
     * A tap on the widget's background opens the app.
     */
    protected void bindViews(Context context, RemoteViews views, int appWidgetId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent openApp = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.iv_background_widget, openApp);
    }

    /**
     * The wind speed (mph, as the weather service gives it) in km/h.
     */
    protected String getWindText(Context context, double speed) {
        return context.getString(R.string.widget_wind_kmh, Math.round(speed * 1.609344));
    }
}
