package com.teltalor.het.api;

import android.content.Context;

/**
 * Stand-in for the BLUETOOTH_LOW_ENERGY_VENDOR_RAW channel manager (not in the tree): like LEBluetoothManager, it never
 * reaches a reader.
 */
public class LEBluetoothManager_VendorRaw extends LEBluetoothManager {

    private static LEBluetoothManager_VendorRaw instance;

    public static synchronized LEBluetoothManager_VendorRaw getInstance(Context context) {
        if (instance == null) {
            instance = new LEBluetoothManager_VendorRaw();
        }
        return instance;
    }

    public static LEBluetoothManager_VendorRaw getInstance() {
        return instance;
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW;
    }
}
