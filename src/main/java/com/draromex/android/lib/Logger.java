package com.draromex.android.lib;

import android.util.Log;

/**
 * The driver's log, one tag per class, written to android.util.Log. getLocalLevel is 4 (info)
 * unless set otherwise: below that the audio link also records its sound to files.
 */
public class Logger {

	private static int localLevel = Log.INFO;
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getInstance(Class<?> cls) {
		return new Logger(cls.getSimpleName());
	}

	public static void setLocalLevel(int level) {
		localLevel = level;
	}

	public int getLocalLevel() {
		return localLevel;
	}

	public void debug(String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public void info(String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void error(String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
