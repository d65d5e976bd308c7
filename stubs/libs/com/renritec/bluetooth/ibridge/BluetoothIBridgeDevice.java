package com.renritec.bluetooth.ibridge;

/**
 * Stand-in for the JHL reader SDK's found-device holder (com.renritec.bluetooth.ibridge), with the
 * members the app calls: the device's Bluetooth name and address.
 */
public class BluetoothIBridgeDevice {

    private final String deviceName;
    private final String deviceAddress;

    public BluetoothIBridgeDevice(String deviceName, String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }
}
