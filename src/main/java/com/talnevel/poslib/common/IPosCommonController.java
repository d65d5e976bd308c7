/*
 * Defines the operations every POS adapter offers: setup with a listener, Bluetooth search and
 * connection, swiping a card, MAC and PIN encryption, working-key updates and device-specific
 * extra actions. Several of these requests return void. The IPosCommonListener passed to initPos
 * has matching callbacks, such as onReturnTag59, onReturnBlockedPin and getDeviceId(String).
 */
package com.talnevel.poslib.common;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.talnevel.poslib.data.PosInfo;

import java.util.Map;

public interface IPosCommonController {

    boolean initPos(Context context, PosInfo posInfo, IPosCommonListener listener);

    void destorySDK();

    void matchScanBtDeviceByName(Context context, String name);

    void connectDevice(String address);

    void connectDevice(BluetoothDevice bDevice);

    void swipeCard(String payBusiness);

    void stopSearchDevice();

    void cancleTrans();

    void notifyTransComplete();

    String calMacData(String data, Map<String, Object> extra);

    String encPin(String pan, Map<String, String> extra);

    /**
     * update pos working key
     * @param keyIndex
     * @param key
     */
    void updateWorkingKey(String keyIndex, String key, String checkValue);

    boolean isConnected();

    /**
     * get tag 59 data
     */
    String getTag59();

    /**
     * get Device Id
     */
    void getDeviceId();

    /**
     * get pinblock
     */
    void getBlockPin();

    void searchBtDevice(Context mContext);

    /**
     * The PosExtraActionConstant codes are named for these actions, such as 101 for setting the
     * amount.
     */
    void doExtraAction(int action, Map<String, String> extra);

    void setExtraInfo(Map<String, String> mExtra);
}
