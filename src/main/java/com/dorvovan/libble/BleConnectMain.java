package com.dorvovan.libble;

import android.content.Context;

/**
 * The BLE link. DeviceEngine (the K205) opens the SPP link only, so no reader in this build talks over BLE: the
 * link keeps its context and answers no connection events.
 */
public class BleConnectMain {

    private static BleConnectMain instance;

    private Context context;

    public static synchronized BleConnectMain getInstance() {
        if (instance == null) {
            instance = new BleConnectMain();
        }
        return instance;
    }

    public void init(Context ctx) {
        context = ctx;
    }

    public void uninit() {
        context = null;
    }
}
