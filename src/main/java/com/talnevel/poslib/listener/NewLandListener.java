/*
 * Adapts the device SDK's PosManagerDelegate callbacks to the library's IPosCommonListener.
 * Connect, disconnect, cancel and error events become onConnectedDevice or onPosCommonError calls,
 * and the KSN from device info is passed on as the device id. A card read is repacked into a
 * SwipeCardInfo. Many other callbacks only log. Besides the listener, the only state is tag59Data:
 * each card read rewrites it and getTag59Data reads it back, so it always reflects the latest
 * read.
 */
package com.talnevel.poslib.listener;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import com.newland.depend.PosManagerDelegate;
import com.newland.depend.entity.CardInfoEntity;
import com.newland.depend.entity.DeviceInfoEntity;
import com.newland.mtype.ModuleType;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.data.SwipeCardInfo;

public class NewLandListener implements PosManagerDelegate {

    private final String TAG="NewLandListener";
    /**
     * Receives the forwarded events. It may be null; the connect, disconnect, device-info, cancel,
     * MAC and error callbacks check it before forwarding.
     */
    private IPosCommonListener mCommonListener;
    public NewLandListener(IPosCommonListener mCommonListener) {
        this.mCommonListener = mCommonListener;
    }

    @Override
    public void onScannerResult(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onDeviceConnected() {
         Log.d(TAG,"onDeviceConnected");
         if(this.mCommonListener==null)return;
         mCommonListener.onConnectedDevice(true);
    }

    @Override
    public void onDeviceDisConnected() {
        Log.d(TAG,"onDeviceDisConnected");
        if(this.mCommonListener==null)return;
        // A disconnect is reported as an error with code 100, the same code used for cancelled
        // reads and device errors, rather than through onDisconnectedDevice.
        mCommonListener.onPosCommonError(100,"设备已断开");

    }

    @Override
    public void onGetDeviceInfo(DeviceInfoEntity deviceInfoEntity) {
 
        Log.d(TAG,"[onGetDeviceInfo]");
        if(this.mCommonListener==null)return;
        // The KSN is the value handed to the common listener as the device id.
        String deviceId = deviceInfoEntity.getKsn();
        Log.d(TAG,"[onGetDeviceInfo]:  "+" ksn = "+deviceId);
        mCommonListener.getDeviceId(deviceId);

    }

    @Override
    public void onGetTransportSessionKey(String tmkCheckValue) {

        Log.d(TAG,"onGetTransportSessionKey");
    }

    @Override
    public void onUpdateMasterKeySuccess() {

        Log.d(TAG,"onUpdateMasterKeySuccess: ");
    }

    @Override
    public void onUpdateWorkingKeySuccess() {
        Log.d(TAG,"onUpdateWorkingKeySuccess: ");
        mCommonListener.updateWorkingKeyResult(true);
    }

    @Override
    public void onAddAidSuccess() {

        Log.d(TAG,"onAddAidSuccess: ");
    }

    @Override
    public void onAddRidSuccess() {

        Log.d(TAG,"onAddRidSuccess: ");
    }

    @Override
    public void onGetCardNumber(String cardNumber) {

        Log.d(TAG,"onGetCardNumber: ");
    }

    @Override
    public void onGetDeviceBattery(boolean isLowPower) {
        Log.d(TAG,"onGetDeviceBattery: ");
    }

    @Override
    public void onGetReadCardInfo(CardInfoEntity cardInfo) {
        Log.d(TAG,"onGetReadCardInfo: ");
        String cardNo = "";			// 卡主账号
        int cardType = -1;          // 卡类型
        String track2 = "";			// 二磁道
        String track3 = "";			// 三磁道
        String icCardSeqNumber = ""; // 序列号
        String ic55Data = "";		// ic卡数据域
        String encryptPin="";     //加密后的PIN

        // Only a non-empty 59 value is kept in tag59Data; a card without one clears the value
        // from an earlier read.
        if(!TextUtils.isEmpty(cardInfo.getIc59Data())){
            tag59Data=cardInfo.getIc59Data();
        }else{
            tag59Data=null;
        }
        //获取卡片信息

        cardType = cardInfo.getCardType();
        cardNo = cardInfo.getCardno();
        ic55Data = cardInfo.getIc55Data();
        icCardSeqNumber = cardInfo.getSerialNum();
        encryptPin=cardInfo.getEncryptPin();

        SwipeCardInfo scardInfo = new SwipeCardInfo();
        // Device card type codes are renumbered to the common scheme: 1 becomes 0, 0 becomes 1 and
        // 2 stays 2. Any other value leaves the SwipeCardInfo's type at its default.
        switch (cardType){
            case 1:
                scardInfo.setCardType(0);
                break;
            case 0:
                scardInfo.setCardType(1);
                break;
            case 2:
                scardInfo.setCardType(2);
                break;
        }

        track2 = cardInfo.getTrack2();

        // This test uses the device code, so device code 0 (common type 1) takes the track-only
        // branch. When track 3 is present it is appended to track 2 with no separator; for
        // example, track2 "AB" and track3 "CD" give encTrack2 "ABCD".
        if (cardType == 0) {
            track3 = cardInfo.getTrack3();
            if (!TextUtils.isEmpty(track3)) {
                track2 = track2 + track3;
            }
            scardInfo.setCardNumber(cardNo);
            scardInfo.setPin(encryptPin);
            scardInfo.setEncTrack2(track2);

        }else {
            // Every other device code, including unmapped ones, also passes the 55 data and the
            // card sequence number.
            scardInfo.setCardNumber(cardNo);
            scardInfo.setPin(encryptPin);
            scardInfo.setEncTrack2(track2);
            scardInfo.setIcData(ic55Data);
            scardInfo.setCardSeqNum(icCardSeqNumber);

        }
        mCommonListener.onSwipeCardData(scardInfo);
    }

    @Override
    public void onGetReadInputInfo(String expiryDate) {
        Log.d(TAG,"onGetReadInputInfo: ");
    }

    @Override
    public void onGetICCardWriteback(boolean writeResult) {
        Log.d(TAG,"onGetICCardWriteback: ");
    }

    @Override
    public void onCancelReadCard() {
        Log.d(TAG,"cancelReadCard");
        if(mCommonListener!=null)
            mCommonListener.onPosCommonError(100,"取消读卡");

    }

    @Override
    public void onGetCalcMacResult(String macResult) {
        Log.d(TAG,"onGetCalcMacResult: ");
        if(mCommonListener!=null)
            mCommonListener.onReturnCalMac(macResult);
    }

    @Override
    public void onUpdateFirmwareProcess(float process) {

    }

    @Override
    public void onUpdateFirmwareSuccess() {

    }

    @Override
    public void onGenerateQRCodeSuccess() {
        Log.d(TAG,"onGenerateQRCodeSuccess: ");
    }

    @Override
    public void onSetTransactionInfoSuccess() {
        Log.d(TAG,"onSetTransactionInfoSuccess: ");
    }

    @Override
    public void onGetTransactionInfoSuccess(String transactionResult) {
        Log.d(TAG,"onGetTransactionInfoSuccess: ");
    }

    @Override
    public void onReceiveErrorCode(int code, String msg) {
        Log.d(TAG,"onReceiveErrorCode: "+msg+" "+code);
        // The device's own code appears only in the log. The listener always receives 100 together
        // with the device's message.
        if(mCommonListener!=null)
            mCommonListener.onPosCommonError(100,msg);
    }
    /**
     * Returns null unless the latest read delivered non-empty 59 data.
     */
    public String getTag59Data(){
        return tag59Data;
    }
    /**
     * Written only by onGetReadCardInfo and null until the first read.
     */
    private String tag59Data=null;

    @Override
    public void onDisplayTextOnScreenSuccess() {
        Log.d(TAG,"onDisplayTextOnScreenSuccess: ");
    }

    @Override
    public void onDetachedIC(ModuleType moduleType) {
        Log.d(TAG,"onDetachedIC: ");
    }
}
