// Stand-in for DebugLog of the maker's utility library (com.utility), which no registry serves:
// debug logging to logcat that the DEBUG flag turns off.
package com.utility;

import android.util.Log;

public class DebugLog {

    public static boolean DEBUG = true;

    private static final String TAG = "DebugLog";

    public static void logd(String message) {
        if (DEBUG) {
            Log.d(TAG, caller() + message);
        }
    }

    public static void loge(String message) {
        if (DEBUG) {
            Log.e(TAG, caller() + message);
        }
    }

    public static void loge(Throwable throwable) {
        if (DEBUG) {
            Log.e(TAG, caller() + throwable, throwable);
        }
    }

    // "Class.method(File:line) " of the code that called logd/loge.
    private static String caller() {
        StackTraceElement element = new Throwable().getStackTrace()[2];
        String className = element.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName()
                + "(" + element.getFileName() + ":" + element.getLineNumber() + ") ";
    }
}
