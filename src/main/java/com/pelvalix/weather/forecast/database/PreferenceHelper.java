/*
 * Thin static accessors over SharedPreference with fixed keys. Booleans and strings are read and
 * written directly, while objects pass through Gson as JSON text, so the Type given to
 * getObjectSPR must match what saveObjectSPR wrote.
 */
package com.pelvalix.weather.forecast.database;

import android.content.Context;

import com.google.gson.Gson;
import com.utility.SharedPreference;
import com.pelvalix.weather.forecast.radar.data.RadarTypeUtils;

import java.lang.reflect.Type;

/**
 * Settings and small objects kept in the app's default preferences. Booleans default to false.
 */
public class PreferenceHelper {

    public static boolean getBooleanSPR(String key, Context context) {
        return SharedPreference.getBoolean(context, key, false);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        SharedPreference.setBoolean(context, key, value);
    }

    /**
     * Reads an object stored as Gson JSON; null when nothing is stored under key.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = SharedPreference.getString(context, key, "");
        if (json.isEmpty()) {
            return null;
        }
        // The Type allows generic targets, such as a TypeToken list type; the caller casts the
        // returned Object.
        return new Gson().fromJson(json, type);
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        SharedPreference.setString(context, key, new Gson().toJson(object));
    }

    /**
     * "" when nothing is stored under key.
     */
    public static String getStringKey(String key, Context context) {
        return SharedPreference.getString(context, key, "");
    }

    /**
     * The same key that the lock-screen switch in SettingActivity stores.
     */
    public static boolean isLockScreenEnable(Context context) {
        return getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    /**
     * The same key that the share-location switch stores; false until it is set.
     */
    public static boolean isShareLocationData(Context context) {
        return getBooleanSPR("KEY_SHARE_LOCATION_DATA", context);
    }

    public static String getRadarType(Context context) {
        // Falls back to RadarTypeUtils.DEFAULT_TYPE until setRadarType stores a type.
        return SharedPreference.getString(context, "KEY_RADAR_TYPE", RadarTypeUtils.DEFAULT_TYPE);
    }

    public static void setRadarType(Context context, String type) {
        SharedPreference.setString(context, "KEY_RADAR_TYPE", type);
    }
}
