package com.teltalor.het.api;

import android.content.Context;

/**
 * Stand-in for the BLUETOOTH_LOW_ENERGY_RELIABLE channel manager (not in the tree): like LEBluetoothManager, it never
 * reaches a reader.
 */
public class LEBluetoothManager_Reliable extends LEBluetoothManager {

    private static LEBluetoothManager_Reliable instance;

    public static synchronized LEBluetoothManager_Reliable getInstance(Context context) {
        if (instance == null) {
            instance = new LEBluetoothManager_Reliable();
        }
        return instance;
    }

    public static LEBluetoothManager_Reliable getInstance() {
        return instance;
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_RELIABLE;
    }
}
