package com.newland.me;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import standin.ReaderLink;

/**
 * Stand-in for the Newland ME3x SDK (not served): the link to one ME3x reader. connect() opens a plain RFCOMM link to the address given
 * (standin.ReaderLink); the reader behind it is the stand-in Device, which keeps its keys for as long as the
 * process lives, as a reader keeps them across links.
 */
public class DeviceManager {
    private BlueToothV100ConnParams params;
    private DeviceEventListener<ConnectionCloseEvent> closeListener;
    private BluetoothSocket socket;
    private Device device;

    public void init(Context context, String driverName, BlueToothV100ConnParams params, DeviceEventListener<ConnectionCloseEvent> closeListener) {
        this.params = params;
        this.closeListener = closeListener;
    }

    public void connect() throws Exception {
        socket = ReaderLink.open(params.getMac());
        device = Device.at(params.getMac());
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    public void destroy() {
        if (socket == null) return;
        ReaderLink.close(socket);
        socket = null;
        if (closeListener != null) closeListener.onEvent(new ConnectionCloseEvent(true, null), null);
    }

    public Device getDevice() {
        return device;
    }
}
