/*
 * Control contract for a POS terminal connection, covering setup with terminal info and a
 * communication callback, scanning, binding by device id, starting, polling and disconnecting.
 */
package com.talnevel.dzgplus.data.api;

import android.content.Context;

import com.talnevel.pos.callback.PosCommunicationCallback;
import com.talnevel.pos.model.TerminalInfo;

/**
 * Readiness and connection are exposed as two separate boolean queries.
 */
public interface PosDevice {
    boolean initPosDevice(Context context,
                          TerminalInfo terminalInfo,
                          PosCommunicationCallback callback);
    void setDeviceId(String deviceId);
    void startDevice(Context context);
    void startScan();
    void stopPolling();
    boolean isReady();
    boolean isConnected();
    void bindDevice(Context context, String deviceId);
    void disconnect();
}
