package com.trendit.youen;

import java.util.List;
import java.util.Map;

/** Stand-in for the DaTrend (trendit youen) swiper SDK (not served): the callbacks of the swiper controller. */
public interface DQSwiperControllerListener {
    void onDeviceScanning();

    void onDeviceScanStopped();

    void onDeviceListRefresh(List<DQBleDevice> deviceList);

    void onDeviceConnected();

    void onDeviceConnectedFailed();

    void onDeviceDisconnected();

    void onDetectedCard();

    void onReturnDeviceInfo(Map<String, String> deviceInfo);

    void onWaitingForCardSwipe();

    void onReturnCardInfo(Map<String, String> cardInfo);

    void onTimeout();

    void onError(int errorState);

    void onNeedInsertICCard();

    void onEncryptPin(String encryptPin);

    void onPinMac(String macData);

    void onPressCancelKey();

    void onOTAProgress(double percent);

    void onUpdateWorkingKey(boolean isSuccess);

    void onSetBleName(boolean blRet);

    void onSetSN(boolean blRet);

    void onEncryptionData(String terminalType, String snNumber, String randomFactor, String result, String appVersion);

    void onSetPinpadID(boolean blRet);

    void onBatteryElectricity(String s);

    void onDevQrcode(boolean blRet);

    void onBackMposHome(boolean blRet);

    void onUpdateTMK(boolean isSuccess);

    void onUpdateAID(boolean isSuccess);

    void onUpdateRID(boolean isSuccess);

    void onPBOCSecondResult(String s);
}
