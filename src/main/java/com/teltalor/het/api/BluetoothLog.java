package com.teltalor.het.api;

import android.util.Log;

/**
 * The managers' log, written to android.util.Log while it is switched on (errors always).
 */
public class BluetoothLog {

    private static boolean enabled = true;

    public static void setBluetoothLog(boolean enable) {
        enabled = enable;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
