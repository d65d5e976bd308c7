package com.renritec.jhlblueconn;

import com.renritec.bluetooth.ibridge.BluetoothIBridgeDevice;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for the JHL reader SDK's callback interface (com.renritec.jhlblueconn), as the app's
 * JhlPosListener implements it.
 */
public interface BlueStateListenerCallback {

    void onBluetoothConectedFail();

    void onDeviceFound(ArrayList<BluetoothIBridgeDevice> devices);

    void onBluetoothDisconnected();

    void onScanTimeout();

    void onDetectIC();

    void onTCP_IP_Connect(String host, int port);

    void onTCP_IP_Connect_State(int state);

    void onTCP_IP_Send_Data(String data);

    void onTCP_IP_Send_Data_State(int state);

    /** Keys: Downgrad, CardType (0 magnetic, 1 IC, 2 contactless), PAN, Pinblock, Encrytrack2, Encrytrack3, Track55, PanSeqNo, Tag59. */
    void onReadCardData(Map map);

    void onLoadMasterKeySucc(Boolean success);

    void onLoadWorkKeySucc(Boolean success);

    void onGetEncPINComplete(String pinBlock);

    void onWaitingForCardSwipe();

    void swipCardSucess(String cardNo);

    void onBluetoothConected();

    void getMacSucess(String mac);

    void onTimeout();

    void onDeviceParam(Map<String, String> params);

    void onBluetoothIng();

    void onBluetoothPowerOff();

    void onBluetoothPowerOn();

    void onError(int code, String reason);

    /** Key: SN. */
    void onDeviceInfo(Map<String, String> info);
}
