// Stand-in for KLog (com.socks.library, not served): the members the app calls, written to android.util.Log.
package com.socks.library;

import android.util.Log;

public final class KLog {

    private static final String DEFAULT_TAG = "KLog";

    private KLog() {
    }

    public static void d(Object msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void d(String tag, Object... msg) {
        Log.d(tag, join(msg));
    }

    public static void e(Object msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void e(String tag, Object... msg) {
        Log.e(tag, join(msg));
    }

    public static void xml(String tag, String xml) {
        Log.d(tag, String.valueOf(xml));
    }

    private static String join(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) sb.append(o).append(' ');
        return sb.toString().trim();
    }
}
