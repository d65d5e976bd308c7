package com.cyrolin.yn.model;

/**
 * A Bluetooth device found by the scan: its name and MAC address.
 */
public class PosBtDevice {

    private String mac;
    private String name;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
