package com.newland.mtype.event;

import android.os.Handler;

/** Stand-in for the Newland ME3x SDK (not served): a listener for an event the reader sends. */
public interface DeviceEventListener<T> {
    void onEvent(T event, Handler handler);

    Handler getUIHandler();
}
