/*
 * Receives each device the scan finds, or the reason the scan failed.
 */
package com.dorvovan.oaf.api.communication;

import android.bluetooth.BluetoothDevice;

public interface OnDeviceScannerListener {

    void onScannerResult(BluetoothDevice device);

    void onScanFailed(ScanFailEnum scanFailEnum);
}
