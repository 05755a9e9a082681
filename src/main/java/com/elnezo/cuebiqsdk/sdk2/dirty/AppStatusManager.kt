package com.elnezo.cuebiqsdk.sdk2.dirty

import android.app.ActivityManager

/**
 * Reads this process's state into the given RunningAppProcessInfo on each call.
 */
class AppStatusManager(private val processInfo: ActivityManager.RunningAppProcessInfo) {
    /**
     * True unless the process is in the foreground (a visible activity of the app is resumed).
     */
    val isAppInBackground: Boolean
        get() {
            ActivityManager.getMyMemoryState(processInfo)
            return processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
}
