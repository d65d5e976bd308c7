/*
 * An Android Handler subclass whose constructors and overrides all forward straight to the base
 * class, so messages are queued and dispatched exactly as with a plain Handler.
 */
package com.teltalor.het.link;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class CRoutineHandler extends Handler {

	/**
	 * Message codes: zero for a completed playback write, negatives for playback and recording
	 * failures.
	 */
	public static final int EVENT_PLAY_WRITE_COMPLETE = 0;
	public static final int EVENT_PLAY_WRITE_FAIL = -1;
	public static final int EVENT_RECORD_INIT_FAIL = -2;
	public static final int EVENT_RECORD_READ_FAIL = -3;
	public static final int EVENT_PLAY_INIT_FAIL = -4;

	public CRoutineHandler() {
		super();

	}

	public CRoutineHandler(Callback callback) {
		super(callback);

	}

	/**
	 * looper指定该Handler所绑定的Looper
	 */
	public CRoutineHandler(Looper looper, Callback callback) {
		super(looper, callback);

	}

	/**
	 * looper指定该Handler所绑定的Looper
	 */
	public CRoutineHandler(Looper looper) {
		super(looper);

	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		return super.sendMessageAtTime(msg, uptimeMillis);
	}

}
