package com.newland.mtype;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

/** Stand-in for the Newland ME3x SDK (not served): the link to the reader closed (success: closed cleanly; failed: lost). */
public class ConnectionCloseEvent extends AbstractProcessDeviceEvent {
    public ConnectionCloseEvent(boolean success, Exception exception) {
        super(success, false, exception);
    }
}
