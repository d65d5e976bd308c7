package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

/** Stand-in for the Newland ME3x SDK (not served): the end of a PIN entry: the encrypted PIN block, or a failure. */
public class PinInputEvent extends AbstractProcessDeviceEvent {
    private final byte[] encrypPin;

    public PinInputEvent(byte[] encrypPin, Exception exception) {
        super(encrypPin != null, false, exception);
        this.encrypPin = encrypPin;
    }

    public byte[] getEncrypPin() {
        return encrypPin;
    }
}
