package com.newland.mtype.module.common.keyboard;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

/** Stand-in for the Newland ME3x SDK (not served): what was typed on the reader's keypad. */
public class KeyBoardReadingEvent<T> extends AbstractProcessDeviceEvent {
    private final T rslt;

    public KeyBoardReadingEvent(T rslt, boolean userCanceled, Exception exception) {
        super(rslt != null, userCanceled, exception);
        this.rslt = rslt;
    }

    public T getRslt() {
        return rslt;
    }
}
