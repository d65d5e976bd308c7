package com.teltalor.het.setting;

/**
 * A BLE link's parameters: the MTU agreed with the reader (0 when none was).
 */
public class BleCommParam {

    private int mtu;

    public int XCP_getMtu() {
        return mtu;
    }
}
