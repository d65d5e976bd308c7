// Stand-in for the com.util.log tag-and-message log facade: writes to android.util.Log.
package com.util.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
