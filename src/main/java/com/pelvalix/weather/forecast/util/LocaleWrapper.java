package com.pelvalix.weather.forecast.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps a context's resources in the app's current locale (Locale.getDefault()).
 */
public class LocaleWrapper {

    /**
     * A context whose resources use the current locale, for attachBaseContext.
     */
    public static Context wrap(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.getDefault());
        return context.createConfigurationContext(configuration);
    }

    /**
     * Moves context's own resources to the current locale, e.g. after a configuration change.
     */
    public static void applyLocale(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(Locale.getDefault());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
