/*
 * Connection callbacks, where a disconnect carries a DeviceConnFailEnum value.
 */
package com.syrevan.mpos.listener;

import com.syrevan.mpos.utils.DeviceConnFailEnum;

public interface OnDeviceConnectListener {
    void onDeviceConnected();
    void onDeviceDisConnected(DeviceConnFailEnum failEnum);
}
