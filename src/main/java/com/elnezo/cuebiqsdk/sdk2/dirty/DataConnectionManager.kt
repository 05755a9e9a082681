package com.elnezo.cuebiqsdk.sdk2.dirty

import android.telephony.TelephonyManager

/**
 * Reads the mobile network state from the TelephonyManager.
 */
class DataConnectionManager(private val telephonyManager: TelephonyManager) {
    /**
     * One of TelephonyManager's NETWORK_TYPE_ values; 0 (NETWORK_TYPE_UNKNOWN) when there is none.
     */
    val dataConnectionType: Int
        get() = telephonyManager.networkType

    val isRoaming: Boolean
        get() = telephonyManager.isNetworkRoaming
}
