package com.draromex.android.lib;

import android.util.Log;

/**
 * The driver's log, one tag per class, written to android.util.Log. Its level is 4 (info); below
 * that the audio link would also record its sound to files.
 */
public class Logger {

	private static final int LOCAL_LEVEL = Log.INFO;
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getInstance(Class<?> cls) {
		return new Logger(cls.getSimpleName());
	}

	public int getLocalLevel() {
		return LOCAL_LEVEL;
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
