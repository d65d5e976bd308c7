/*
 * Writes debug and error lines to the Android log under one fixed tag, after filling the message's
 * placeholders with the arguments in order.
 */
package com.dorvovan.common;

import android.util.Log;

/**
 * The SDK's log: each "{}" in the message takes the next argument.
 */
public class LogUtils {

    private static final String TAG = "dorvovan";

    public static void debug(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void error(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = msg.indexOf("{}", from);
            // Arguments left over when no "{}" remains are dropped, and placeholders with no
            // argument stay as written, so ("a {} b {}", 1) gives "a 1 b {}".
            if (at < 0) break;
            sb.append(msg, from, at).append(arg);
            from = at + 2;
        }
        return sb.append(msg.substring(from)).toString();
    }
}
