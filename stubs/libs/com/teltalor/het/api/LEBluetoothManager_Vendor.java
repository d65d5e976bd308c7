package com.teltalor.het.api;

import android.content.Context;

/**
 * Stand-in for the BLUETOOTH_LOW_ENERGY_VENDOR channel manager (not in the tree): like LEBluetoothManager, it never
 * reaches a reader.
 */
public class LEBluetoothManager_Vendor extends LEBluetoothManager {

    private static LEBluetoothManager_Vendor instance;

    public static synchronized LEBluetoothManager_Vendor getInstance(Context context) {
        if (instance == null) {
            instance = new LEBluetoothManager_Vendor();
        }
        return instance;
    }

    public static LEBluetoothManager_Vendor getInstance() {
        return instance;
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR;
    }
}
