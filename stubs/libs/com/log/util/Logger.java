// Stand-in for the com.log.util tag-and-message log facade: writes to android.util.Log.
package com.log.util;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
