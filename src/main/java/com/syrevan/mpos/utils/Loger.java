/*
 * Each of d, i and e writes to android.util.Log under the one shared tag only while the static
 * switch is off, so setLogClose(true) silences all three at once.
 */
package com.syrevan.mpos.utils;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log under one tag until setLogClose(true).
 */
public class Loger {

    private static final String TAG = "syrevan-mpos";
    private static boolean logClose = false;

    public static void setLogClose(boolean close) {
        logClose = close;
    }

    public static void d(String msg) {
        if (!logClose) {
            // String.valueOf turns a null message into the text "null", so Log never gets a null
            // message.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (!logClose) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (!logClose) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
