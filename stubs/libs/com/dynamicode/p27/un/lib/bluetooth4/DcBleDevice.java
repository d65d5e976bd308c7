package com.dynamicode.p27.un.lib.bluetooth4;

/** Stand-in for the DynamiCode P27/P84 swiper SDK (not served): a reader found by a scan. */
public class DcBleDevice {
    private final String deviceName;
    private final String address;

    public DcBleDevice(String deviceName, String address) {
        this.deviceName = deviceName;
        this.address = address;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getAddress() {
        return address;
    }
}
