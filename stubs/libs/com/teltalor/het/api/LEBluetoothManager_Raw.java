package com.teltalor.het.api;

import android.content.Context;

/**
 * Stand-in for the BLUETOOTH_LOW_ENERGY_RAW channel manager (not in the tree): like LEBluetoothManager, it never
 * reaches a reader.
 */
public class LEBluetoothManager_Raw extends LEBluetoothManager {

    private static LEBluetoothManager_Raw instance;

    public static synchronized LEBluetoothManager_Raw getInstance(Context context) {
        if (instance == null) {
            instance = new LEBluetoothManager_Raw();
        }
        return instance;
    }

    public static LEBluetoothManager_Raw getInstance() {
        return instance;
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_RAW;
    }
}
