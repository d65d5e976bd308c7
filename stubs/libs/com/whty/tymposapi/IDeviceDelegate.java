// Stand-in for the WHTY tymposapi IDeviceDelegate: what the reader reports back to the app.
package com.whty.tymposapi;

import java.util.HashMap;

public interface IDeviceDelegate {

    void onConnectedDevice(boolean connected);

    void onDisconnectedDevice(boolean disconnected);

    void onUpdateWorkingKey(boolean[] results);

    void onGetMacWithMKIndex(byte[] mac);

    void onReadCard(HashMap data);

    void onReadCardData(HashMap data);

    void onWaitingcard();

    void onHandleError(HashMap error);

    void onDownGradeTransaction(HashMap data);
}
