/*
 * Reads status values for InfoMetadata from three managers and normalises their "unknown" markers.
 * Every property is recomputed from the managers on each read, with nothing cached here. The
 * standard factory builds the managers from Android system services: telephony, the
 * battery-changed broadcast and a running-app process record.
 */
package com.elnezo.cuebiqsdk.sdk2.providers

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.TelephonyManager
import com.elnezo.cuebiqsdk.api.ApiConfiguration
import com.elnezo.cuebiqsdk.api.Environment
import com.elnezo.cuebiqsdk.sdk2.MathUtils
import com.elnezo.cuebiqsdk.sdk2.dirty.AppStatusManager
import com.elnezo.cuebiqsdk.sdk2.dirty.DataConnectionManager
import com.elnezo.cuebiqsdk.sdk2.dirty.DeviceStatusManager

/**
 * This provider retrieves [InfoMetadata] values from connected managers
 */
class InfoMetadataProvider(
    private val dataConnectionManager: DataConnectionManager,
    private val deviceStatusManager: DeviceStatusManager,
    private val appStatusManager: AppStatusManager
) {
    /**
     * A connection type of 0 (NETWORK_TYPE_UNKNOWN) is reported as null, the same as having no
     * value.
     */
    val infoMetadataDataConnectionType: String?
        get() = dataConnectionManager.dataConnectionType?.let { connectionType ->
            if(connectionType.toInt() == TelephonyManager.NETWORK_TYPE_UNKNOWN) null else connectionType.toString()
        }

    /**
     * If the (actual, max) pair is missing, or either part equals
     * DeviceStatusManager.defaultValue, the result is defaultValue as a Float. Otherwise both
     * parts go to MathUtils.calculatePercentage.
     */
    val infoMetadataBatteryLevel: Float?
        get() = deviceStatusManager.batteryLevel
            ?.takeIf { (actual, max) -> actual != DeviceStatusManager.defaultValue && max != DeviceStatusManager.defaultValue }
            ?.let { (actual, max) -> MathUtils.calculatePercentage(actual, max) }
            ?: DeviceStatusManager.defaultValue.toFloat()

    /**
     * The JVM name makes Java callers see getIsDebugMode() instead of isDebugMode(). The value is
     * true for any working environment other than PRODUCTION.
     */
    @get:JvmName("getIsDebugMode")
    val isDebugMode: Boolean
        get() = ApiConfiguration.workingEnvironment != Environment.PRODUCTION

    @get:JvmName("getIsAppInBackground")
    val isAppInBackground: Boolean?
        get() = appStatusManager.isAppInBackground

    @get:JvmName("getIsRoaming")
    val isRoaming: Boolean?
        get() = dataConnectionManager.isRoaming

    companion object {
        /**
         * Passing a null receiver with ACTION_BATTERY_CHANGED returns the current sticky battery
         * intent, or null, without registering anything. It is fetched once, when this provider is
         * built.
         */
        @JvmStatic
        fun standard(context: Context) = InfoMetadataProvider(
            DataConnectionManager(
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            ),
            DeviceStatusManager(
                context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ),
            AppStatusManager(ActivityManager.RunningAppProcessInfo())
        )
    }
}
