package com.trendit.youen;

import android.bluetooth.BluetoothDevice;

/** Stand-in for the DaTrend (trendit youen) swiper SDK (not served): a reader found by a scan. */
public class DQBleDevice {
    private final BluetoothDevice bluetoothDevice;

    public DQBleDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
}
