package com.elnezo.cuebiqsdk.sdk2.dirty

import android.content.Intent
import android.os.BatteryManager

/**
 * Reads the battery from the last ACTION_BATTERY_CHANGED broadcast, null when there was none.
 */
class DeviceStatusManager(private val batteryStatus: Intent?) {
    /**
     * The battery level and the scale it is measured on; a part the broadcast lacks is defaultValue.
     */
    val batteryLevel: Pair<Int, Int>?
        get() = batteryStatus?.let {
            Pair(
                it.getIntExtra(BatteryManager.EXTRA_LEVEL, defaultValue),
                it.getIntExtra(BatteryManager.EXTRA_SCALE, defaultValue)
            )
        }

    companion object {
        const val defaultValue = -1
    }
}
