package com.newland.depend;

import android.bluetooth.BluetoothDevice;

import com.newland.depend.entity.CardInfoEntity;
import com.newland.depend.entity.DeviceInfoEntity;
import com.newland.mtype.ModuleType;

/** Stand-in for the Newland ME3x SDK (not served): the callbacks of the card-reader manager (as NewLandListener implements them). */
public interface PosManagerDelegate {
    void onScannerResult(BluetoothDevice bluetoothDevice);

    void onDeviceConnected();

    void onDeviceDisConnected();

    void onGetDeviceInfo(DeviceInfoEntity deviceInfoEntity);

    void onGetTransportSessionKey(String tmkCheckValue);

    void onUpdateMasterKeySuccess();

    void onUpdateWorkingKeySuccess();

    void onAddAidSuccess();

    void onAddRidSuccess();

    void onGetCardNumber(String cardNumber);

    void onGetDeviceBattery(boolean isLowPower);

    void onGetReadCardInfo(CardInfoEntity cardInfo);

    void onGetReadInputInfo(String info);

    void onGetICCardWriteback(boolean writeResult);

    void onCancelReadCard();

    void onGetCalcMacResult(String macResult);

    void onUpdateFirmwareProcess(float process);

    void onUpdateFirmwareSuccess();

    void onGenerateQRCodeSuccess();

    void onSetTransactionInfoSuccess();

    void onGetTransactionInfoSuccess(String transactionResult);

    void onReceiveErrorCode(int code, String msg);

    void onDisplayTextOnScreenSuccess();

    void onDetachedIC(ModuleType moduleType);
}
