package com.pelvalix.weather.forecast.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.pelvalix.weather.forecast.BaseApplication;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.jobs.FrequencyUpdateJob;
import com.pelvalix.weather.forecast.models.Location.Address;
import com.pelvalix.weather.forecast.widgets.base.AbstractWidgetProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Redraws the placed widgets, starts their weather refreshes and keeps which addresses are being
 * refreshed.
 */
public class WidgetUpdater {

    /**
     * Ids of the addresses whose refresh is queued or running in WidgetService.
     */
    private static final Set<String> refreshingAddresses = Collections.synchronizedSet(new HashSet<String>());

    /**
     * One fresh instance of every widget size.
     */
    static AbstractWidgetProvider[] getProviders() {
        return new AbstractWidgetProvider[]{
                new WidgetProvider_4x1(), new WidgetProvider_4x2(), new WidgetProvider_4x3(), new WidgetProvider_4x4(),
                new WidgetProvider_5x1(), new WidgetProvider_5x2(), new WidgetProvider_5x3(), new WidgetProvider_5x4()};
    }

    static int[] getWidgetIds(Context context, AbstractWidgetProvider provider) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider.getProviderClass()));
    }

    /**
     * Redraws every placed widget.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (AbstractWidgetProvider provider : getProviders()) {
            int[] appWidgetIds = getWidgetIds(context, provider);
            if (appWidgetIds.length > 0) {
                provider.onUpdate(context, appWidgetManager, appWidgetIds);
            }
        }
    }

    /**
     * Queues a weather refresh in WidgetService for the address of each placed widget. An address
     * is queued once, and not while an earlier refresh of it is still running.
     */
    public static void updateWeather(Context context) {
        WeatherLoader weatherLoader = new WeatherLoader();
        for (AbstractWidgetProvider provider : getProviders()) {
            for (int appWidgetId : getWidgetIds(context, provider)) {
                Address address = weatherLoader.loadAddress(context, getAddressIndex(context, appWidgetId), appWidgetId);
                if (address != null && shouldRefresh(ApplicationModules.getAddressId(address))) {
                    provider.refreshWeather(context, address);
                }
            }
        }
    }

    /**
     * Schedules the widgets' periodic job unless it is already scheduled: a second request with the
     * same tag would run it twice each period.
     */
    public static void scheduleWidgetJob(Context context) {
        try {
            if (JobManager.instance().getAllJobRequestsForTag("job_frequency_update_tag").isEmpty()) {
                FrequencyUpdateJob.scheduleFrequencyUpdate();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Runs the widgets' job once, now.
     */
    public static void startWidgetJob(Context context) {
        try {
            new JobRequest.Builder("job_frequency_update_tag")
                    .startNow()
                    .build()
                    .schedule();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The position in the address list of the address the widget shows; 0 (the first address)
     * until the user switches.
     */
    public static int getAddressIndex(Context context, int appWidgetId) {
        return SharedPreference.getInt(context, "KEY_WIDGET_ADDRESS_INDEX_" + appWidgetId, 0);
    }

    /**
     * False while a refresh of the address is queued or running.
     */
    public static boolean shouldRefresh(String addressId) {
        return !refreshingAddresses.contains(addressId);
    }

    /**
     * Records that a refresh of the address has been queued.
     */
    public static void markRefreshing(String addressId) {
        refreshingAddresses.add(addressId);
    }

    /**
     * The refresh of the address has ended, successful or not.
     */
    public static void notifyFinished(String addressId) {
        refreshingAddresses.remove(addressId);
    }

    /**
     * New weather of the address was saved: its widgets are redrawn with it.
     */
    public static void showWeather(String addressId) {
        redrawWidgets(BaseApplication.getInstance(), addressId);
    }

    /**
     * The refresh of the address failed: its widgets are redrawn with what is stored, without the
     * refresh spinner.
     */
    public static void showError(String addressId) {
        redrawWidgets(BaseApplication.getInstance(), addressId);
    }

    private static void redrawWidgets(Context context, String addressId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        WeatherLoader weatherLoader = new WeatherLoader();
        for (AbstractWidgetProvider provider : getProviders()) {
            List<Integer> ids = new ArrayList<>();
            for (int appWidgetId : getWidgetIds(context, provider)) {
                Address address = weatherLoader.loadAddress(context, getAddressIndex(context, appWidgetId), appWidgetId);
                if (address != null && ApplicationModules.getAddressId(address).equals(addressId)) {
                    ids.add(appWidgetId);
                }
            }
            if (!ids.isEmpty()) {
                int[] appWidgetIds = new int[ids.size()];
                for (int i = 0; i < appWidgetIds.length; i++) {
                    appWidgetIds[i] = ids.get(i);
                }
                provider.onUpdate(context, appWidgetManager, appWidgetIds);
            }
        }
    }
}
