package com.pelvalix.weather.forecast.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.utility.DebugLog;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.models.weather.Currently;
import com.pelvalix.weather.forecast.service.DailyNotificationService;
import com.pelvalix.weather.forecast.util.AppUtils;

/**
 * Job service started on screen on (ScreenStateReceiver): gets the first address's weather and
 * shows it as the weather-news card over other apps. The caller checks the overlay permission.
 * The weather is got as DailyNotificationService gets it.
 */
public class GetDataNewsService extends DailyNotificationService {

    /**
     * The card on screen, if any; a new card replaces it, so at most one is shown. Only touched on
     * the main thread.
     */
    private static View newsView;

    public static void startNewsService(Context context, Intent intent) {
        // 117 is this service's fixed job id.
        enqueueWork(context, GetDataNewsService.class, 117, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (loadWeather()) {
            final String addressName = address.getFormatted_address();
            final Currently currently = weatherData.getCurrently();
            // The card is built with the application context so it outlives this job.
            final Context appContext = getApplicationContext();
            final String temperature = formatTemperature(currently);
            final String summary = AppUtils.getSummaryText(currently.getSummary(), this);
            handler.post(() -> showNewsCard(appContext, addressName, temperature, summary,
                    AppUtils.getWeatherIconRes(currently.getSummary(), currently.getIcon(), false)));
        }
    }

    private static void showNewsCard(Context context, String addressName, String temperature, String summary, int iconRes) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            removeNewsCard(windowManager);

            View view = LayoutInflater.from(context).inflate(R.layout.layout_weather_news, null);
            ((TextView) view.findViewById(R.id.tv_news_address)).setText(addressName);
            ((TextView) view.findViewById(R.id.tv_news_temperature)).setText(temperature);
            ((TextView) view.findViewById(R.id.tv_news_summary)).setText(summary);
            ((ImageView) view.findViewById(R.id.iv_news_weather)).setImageResource(iconRes);
            view.findViewById(R.id.tv_news_close).setOnClickListener(v -> removeNewsCard(windowManager));

            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP;

            windowManager.addView(view, params);
            newsView = view;
        } catch (Exception e) {
            // E.g. the overlay permission was withdrawn after the caller checked it.
            DebugLog.loge(e);
        }
    }

    private static void removeNewsCard(WindowManager windowManager) {
        if (newsView != null) {
            View view = newsView;
            // Cleared first: a card the system already took away must not block the next one.
            newsView = null;
            try {
                windowManager.removeView(view);
            } catch (IllegalArgumentException e) {
                DebugLog.loge(e);
            }
        }
    }
}
