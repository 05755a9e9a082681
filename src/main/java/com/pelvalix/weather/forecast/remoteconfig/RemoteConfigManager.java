/*
 * Wraps Firebase Remote Config in a lazily created singleton that reads the app's feature flags.
 * fetchRemoteConfig sets up Firebase and the defaults on first use, then fetches with a one-hour
 * cache, or none in debug or developer mode. On success it activates the values and copies the
 * news flag into shared preferences. The other getters read the active values and return false or
 * 0 until setup has succeeded. isWtNewsEnabled reads only the stored copy.
 */
package com.pelvalix.weather.forecast.remoteconfig;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.pelvalix.weather.forecast.FeatureFlags;
import com.pelvalix.weather.forecast.R;

public class RemoteConfigManager {
    private static RemoteConfigManager instance;

    private FirebaseRemoteConfig remoteConfig;


    /**
     * The instance is created on the first call; later calls return the same one.
     */
    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }

        return instance;
    }

    /**
     * Returns false if any setup step throws, and fetchRemoteConfig then returns without fetching.
     */
    private boolean initRemoteConfig(Context context) {
        try {
            FirebaseApp.initializeApp(context.getApplicationContext());
            remoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            remoteConfig.setConfigSettings(configSettings);
            // For keys that have not been fetched and activated, getLong returns the defaults from
            // this XML resource.
            remoteConfig.setDefaults(R.xml.remote_config_defaults);

            return true;
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }

    public void fetchRemoteConfig(Context context) {
        if (remoteConfig == null) {
            if (!initRemoteConfig(context)) {
                return;
            }
        }

        // The expiration is in seconds: within an hour of the last fetch, cached values are
        // served, while 0 forces a network fetch.
        long cacheExpiration = 3600;//3600s = 1h
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() || FeatureFlags.DEBUG_MODE) {
            cacheExpiration = 0;
        }

        DebugLog.loge("Before Fetch Remote Data" +
                "\n" +
                "isEnableCubiqSDK: " + isElnezoSdkEnabled() +
                "\n" +
                "MustShowGDPRComplianceValue: " + getGdprComplianceMode()
        );

        // The fetch completes asynchronously. Fetched values take effect only after
        // onFetchComplete activates them.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener((Task<Void> task) -> {
                    onFetchComplete(context, task);
                });
    }

    private void onFetchComplete(Context context, Task<Void> task) {
        if (task.isSuccessful()) {
            if (remoteConfig != null) {
                // Activation makes the fetched values the ones getLong returns; without it, the
                // getters keep returning the previous values.
                remoteConfig.activateFetched();
            }

            DebugLog.loge("Fetch Succeeded" +
                    "\n" +
                    "isEnableCubiqSDK: " + isElnezoSdkEnabled() +
                    "\n" +
                    "MustShowGDPRComplianceValue: " + getGdprComplianceMode()
            );

            // Only the news flag is copied to preferences. The other flags are read live from
            // remote config.
            SharedPreference.setLong(context, "wtnews_5h9h", remoteConfig.getLong("wtnews_5h9h"));
        } else {
            DebugLog.loge("Fetch Failed");
        }
    }

    /**
     * Check if feature show WtNews is enable or not
     */
    public boolean isWtNewsEnabled(Context context) {
        long wtNewsEnable = SharedPreference.getLong(context, "wtnews_5h9h", 0L);

        // Any stored value other than 1, including the default 0 when nothing is stored, counts as
        // disabled.
        return wtNewsEnable == 1;
    }

    public boolean isElnezoSdkEnabled() {
        if (remoteConfig != null) {
            // Flags use 1 for enabled. Any other number, including 0 for a key with no value,
            // counts as disabled.
            return remoteConfig.getLong("enable_elnezo_sdk") == 1;
        }

        return false;
    }

    public boolean isShowMainNativeAd() {
        if (remoteConfig != null) {
            return remoteConfig.getLong("show_main_native_ad") == 1;
        }

        return false;
    }

    /**
     * Returns 0 when remote config is unavailable. ElnezoConsent treats 0 as consent given
     * directly and 1 as showing the message.
     */
    public long getGdprComplianceMode() {
        if (remoteConfig != null) {
            return remoteConfig.getLong("must_show_GDPR_compliance");
        }

        return 0;
    }
}
