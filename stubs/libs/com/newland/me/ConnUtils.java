package com.newland.me;

/** Stand-in for the Newland ME3x SDK (not served): the entry point that hands out the device manager. */
public class ConnUtils {
    private static final DeviceManager MANAGER = new DeviceManager();

    public static DeviceManager getDeviceManager() {
        return MANAGER;
    }
}
