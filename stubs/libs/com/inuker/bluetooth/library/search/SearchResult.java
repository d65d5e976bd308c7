// Stand-in for inuker BluetoothKit's SearchResult: one device a search found (its name and address).
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

public class SearchResult {

    public final BluetoothDevice device;
    private final String name;

    public SearchResult(BluetoothDevice device, String name) {
        this.device = device;
        this.name = name;
    }

    /** The device's Bluetooth name; "" when it has none (callers compare it without a null check). */
    public String getName() {
        String n = name != null ? name : device.getName();
        return n != null ? n : "";
    }

    public String getAddress() {
        return device.getAddress();
    }
}
