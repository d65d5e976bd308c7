package com.talnevel.poslib.common;

import android.bluetooth.BluetoothDevice;

import com.talnevel.poslib.data.PosBtDevice;
import com.talnevel.poslib.data.SwipeCardInfo;

import java.util.List;

/**
 * Callbacks from an adapter back to the app. Several methods return nothing directly, such as
 * getDeviceId and getBlockPin, and have a matching callback here.
 */
public interface IPosCommonListener {

    /**
     * device turn on, waiting to swipe card
     */
    void onWaitingCard();

    /**
     * Reports a single device. The overload below reports a whole list.
     */
    void onFoundBtDevice(PosBtDevice posDevice);

    /**
     * notify the blueetooth device list
     */
    void onFoundBtDevice(List<PosBtDevice> posDevice);

    /**
     * search the pos device
     */
    void onStartScanningDevice();

    /**
     * pos connection status
     *
     * @param isSuccess true OR false
     */
    void onConnectedDevice(boolean isSuccess);

    /**
     * pos disconnect status
     *
     * @param isSuccess true OR false
     */
    void onDisconnectedDevice(boolean isSuccess);

    /**
     * return swipe card info
     * @param info
     */
    void onSwipeCardData(SwipeCardInfo info);

    /**
     * return tag 59 data
     * @param tag
     */
    void onReturnTag59(String tag);

    void onReturnCalMac(String mac);

    /**
     * update PIN key
     */
    void updateWorkingKeyResult(boolean isSuccess);

    /**
     * The code is an int. PosCommonEventConstant defines error values in the 100–104 range.
     */
    void onPosCommonError(int code, String errorMsg);

    /**
     * search all bluetooth devices nearby
     * @param listBluetoothDevice
     */
    void onFoundSystemBtDevice(List<BluetoothDevice> listBluetoothDevice);

    /**
     * search for the specified device
     * @param isSuccess     whether the device was found
     * @param mPosBtDevice  the matching device
     */
    void onSearchResult(boolean isSuccess,PosBtDevice mPosBtDevice);

    /**
     * Has no parameters, unlike onSearchResult, which reports both found and not found through its
     * boolean.
     */
    void onNotFoundDevice();

    /**
     * return Device Id
     * @param deviceId
     */
    void getDeviceId(String deviceId);

    /**
     * return Block Pin
     * @param pinBlock

     */
    void onReturnBlockedPin(String pinBlock);

    /**
     * A general channel. The receiver must read msg and cast data according to type, because data
     * is typed only as Object.
     */
    void onTransData(int type,String msg,Object data);
}
