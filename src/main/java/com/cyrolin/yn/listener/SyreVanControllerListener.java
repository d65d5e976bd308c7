/*
 * Callback contract for a card-reader controller. The implementer receives the device serial
 * number, Bluetooth scan progress and results, connection changes, errors and card-read data. It
 * also receives the outcomes of working-key updates, MAC calculation and tag 59 requests. Every
 * method returns void, so all results are pushed to the implementer rather than returned to a
 * caller.
 */
package com.cyrolin.yn.listener;

import android.bluetooth.BluetoothDevice;

import com.cyrolin.yn.model.PosBtDevice;
import com.cyrolin.yn.model.SwipeCardInfo;

import java.util.List;

/**
 * 指令返回接口CallBack
 */

public interface SyreVanControllerListener {

    /**
     * 设备返回序列号
     *
     * @param deviceId
     */
    void getDeviceId(String deviceId);

    void onStartScanningDevice();

    /**
     * 搜索到蓝牙设备
     *
     * @param btDevice
     */
    void onFoundBtDevice(PosBtDevice btDevice);

    void onFoundBtDevice(List<PosBtDevice> btDevices);

    void onFoundSystemBtDevice(List<BluetoothDevice> btDevices);

    void onNotFoundDevice();

    void onDisconnectedDevice(boolean hasDisconnected);

    void onConnectedDevice(boolean connected);

    void onError(int errorcode, String message);

    /**
     * 等待刷卡交易
     */
    void onWaitingCard();

    /**
     * 刷卡数据
     *
     * @param swipeCardInfo
     */
    void onSwipeCardData(SwipeCardInfo swipeCardInfo);

    void onReturnBlockedPin(String blockedPin);

    void updateWorkingKeyResult(boolean isSuccess);

    void onReturnCalMac(String mac);

    void onReturnTag59(String tag59);

}
