package com.newland.mtypex.bluetooth;

/** Stand-in for the Newland ME3x SDK (not served): the classic Bluetooth link's parameters (the reader's address). */
public class BlueToothV100ConnParams {
    private final String mac;

    public BlueToothV100ConnParams(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
