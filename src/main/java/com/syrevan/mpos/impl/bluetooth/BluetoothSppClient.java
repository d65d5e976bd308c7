package com.syrevan.mpos.impl.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.syrevan.mpos.impl.utils.ByteUtils;
import com.syrevan.mpos.utils.Loger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Classic Bluetooth SPP (RFCOMM) link to one terminal. Frames go out as bytes; what has arrived is
 * read back as one hex string.
 */
public class BluetoothSppClient {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String mMac;
    private BluetoothSocket mSocket;
    private InputStream mInput;
    private OutputStream mOutput;

    public BluetoothSppClient(String mac) {
        mMac = mac;
    }

    /**
     * Blocks until the socket connects or fails.
     */
    public boolean createConn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(mMac);
            mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            adapter.cancelDiscovery();
            mSocket.connect();
            mInput = mSocket.getInputStream();
            mOutput = mSocket.getOutputStream();
            return true;
        } catch (IOException | SecurityException e) {
            Loger.e("createConn " + e);
            closeConn();
            return false;
        }
    }

    public void closeConn() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            Loger.e("closeConn " + e);
        }
        mSocket = null;
        mInput = null;
        mOutput = null;
    }

    public boolean isConnect() {
        return mSocket != null && mSocket.isConnected();
    }

    public void sendHex(byte[] frame) {
        OutputStream out = mOutput;
        if (out == null || frame == null) {
            return;
        }
        try {
            synchronized (this) {
                out.write(frame);
                out.flush();
            }
            Loger.d("send " + ByteUtils.byteArrayToHexString(frame));
        } catch (IOException e) {
            Loger.e("sendHex " + e);
        }
    }

    /**
     * Bytes waiting to be read, 0 when there is no link. When none are waiting it pauses 5 ms
     * first, so the receive loop that polls it does not spin.
     */
    public int getReceiveBufLen() {
        int len = available();
        if (len == 0 && mInput != null) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            len = available();
        }
        return len;
    }

    private int available() {
        try {
            return mInput == null ? 0 : mInput.available();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Reads what has arrived, without waiting, as upper-case hex; null when nothing is there.
     */
    public String Receive() {
        int len = available();
        if (len <= 0) {
            return null;
        }
        byte[] buf = new byte[len];
        try {
            int n = mInput.read(buf, 0, len);
            if (n <= 0) {
                return null;
            }
            byte[] res = new byte[n];
            System.arraycopy(buf, 0, res, 0, n);
            return ByteUtils.byteArrayToHexString(res);
        } catch (IOException e) {
            Loger.e("Receive " + e);
            return null;
        }
    }
}
