/*
 * Scan callbacks: each found BluetoothDevice arrives with a short rssi value, and a failure
 * arrives as a ScanFailEnum.
 */
package com.syrevan.mpos.listener;

import android.bluetooth.BluetoothDevice;

import com.syrevan.mpos.utils.ScanFailEnum;

public interface OnDeviceScannerListener {
    void onScannerResult(BluetoothDevice device, short rssi);
    void onScanFailed(ScanFailEnum failEnum);
}
