/*
 * Callbacks a swiper controller reports: scanning, connection, card, PIN, device info and errors.
 */
package com.dynamicode.p27.un.lib.inter;

import com.dynamicode.p27.un.lib.bluetooth4.DcBleDevice;

import java.util.List;
import java.util.Map;

/** Stand-in for the DynamiCode P27/P84 swiper SDK (not served): the callbacks of the swiper controller. */
public interface DCSwiperControllerListener {
    void onDeviceConnected();

    void onDeviceDisconnected();

    void onDeviceConnectedFailed();

    void onDeviceListRefresh(List<DcBleDevice> deviceInfoList);

    void onDeviceScanStopped();

    void onDeviceScanning();

    void onReturnCardInfo(Map<String, String> cardInfoMap);

    void onReturnDeviceInfo(Map<String, String> deviceInfoMap);

    void onReturnPinBlock(String pinBlock);

    void onReturnMoney(String s);

    void onDetectedCard();

    void onNeedInsertICCard();

    void onTimeout();

    void onPressCancleKey();

    void onError(int errorState);

    void onWaitingForCardSwipe();

    void onWaitingForDevice();
}
