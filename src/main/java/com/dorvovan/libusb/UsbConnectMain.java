package com.dorvovan.libusb;

import android.content.Context;

/**
 * The USB link. DeviceEngine (the K205) opens the SPP link only, so no reader in this build talks over USB: the
 * link keeps its context and answers no connection events.
 */
public class UsbConnectMain {

    private static UsbConnectMain instance;

    private Context context;

    public static synchronized UsbConnectMain getInstance() {
        if (instance == null) {
            instance = new UsbConnectMain();
        }
        return instance;
    }

    public void init(Context ctx) {
        context = ctx;
    }

    public void unRegister() {
        context = null;
    }
}
