/*
 * POS contract wider than PosDevice, adding payment start for a PosOrder, event handling and
 * reporting with string maps, a device token, an enabled flag, config updates, transaction finish,
 * reset and saving device id, name and address.
 */
package com.talnevel.dzgplus.data.api;

import android.content.Context;

import com.talnevel.dzgplus.data.response.PosOrder;
import com.talnevel.pos.callback.PosCommunicationCallback;

import java.util.Map;

public interface PosDeviceListener {
    boolean startPosPayment(Context context,
                            PosOrder posPayment,
                            PosCommunicationCallback callback);

    /**
     * Events carry an int code and a String-to-String map of details.
     */
    void onEvent(int code, Map<String, String> params);

    void setDeviceToken(String token);
    void setDeviceId(String deviceId);
    void setEnabled(boolean enabled);
    void reportEvent(String event, Map<String, String> params);
    void startDeviceService(Context context);
    void updateConfig(Map<String, ?> config);
    void startScan();
    void stopPolling();
    void bindDevice(Context context, String deviceId);
    void disconnect();
    void finishTransaction();
    void reset();

    void saveDeviceInfo(String deviceId, String deviceName, String deviceAddress);
}
