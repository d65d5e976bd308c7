package com.newland.mtype.module.common.lcd;

import com.newland.mtype.Device;

/** Stand-in for the Newland ME3x SDK (not served): the reader's screen. */
public class LCD {
    private final Device device;

    public LCD(Device device) {
        this.device = device;
    }

    public void clearScreen() {
        device.show("");
    }

    public void drawWithinTime(String text, int seconds) {
        device.show(text);
    }
}
