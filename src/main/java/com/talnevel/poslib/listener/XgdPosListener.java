/*
 * Receives Bluetooth search, connection and transaction callbacks from IDeviceEngineListener and
 * forwards them to IPosCommonListener. In UenPosManager's isOnlyGetDeviceId mode, a search reports
 * every named device. Otherwise only the device whose name equals the terminal number given
 * through setTerNo is reported, so setTerNo must be called before searching. onTradeResult turns
 * the result Bundle into a SwipeCardInfo and keeps the card number, so getCardNum can later return
 * its last 6 digits. The public isDisconnect flag lets the owner suppress the disconnect
 * notification.
 */
package com.talnevel.poslib.listener;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dorvovan.mpos.IDeviceEngineListener;
import com.dorvovan.mpos.SearchDeviceFailEnum;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.common.PosConfig;
import com.talnevel.poslib.data.PosBtDevice;
import com.talnevel.poslib.data.SwipeCardInfo;

import java.util.Arrays;

/**
 * XGD 设备蓝牙连接及交易回调
 */
public class XgdPosListener implements IDeviceEngineListener {

    private static final String TAG = "XgdPosListener";
    private IPosCommonListener mCommonListener;
    /**
     * Defaults to true, so disconnects are reported unless the owner clears it.
     */
    public boolean isDisconnect = true;
    /**
     * Card number from the latest onTradeResult. It is overwritten on each result, including with
     * null when the bundle lacks cardNum.
     */
    private String cardNum;
    private String mTerNo;

    public XgdPosListener(IPosCommonListener mCommonListener) {
        this.mCommonListener = mCommonListener;
    }

    /**
     * 取刷卡返回卡号的后6位
     */
    public String getCardNum() {
        // Returns null for an empty or short number; e.g. 6222021234567890 yields 567890.
        if (TextUtils.isEmpty(cardNum) || cardNum.length() < 6){
            return null;
        }
        Log.d(TAG, "getCardNum: " + cardNum.substring(cardNum.length() - 6, cardNum.length()));
        return this.cardNum.substring(cardNum.length() - 6, cardNum.length());

    }

    /**
     * 接收用户传入的终端号
     */
    public void setTerNo(String terNo) {
        this.mTerNo = terNo;
    }

    @Override
    public void onBtDeviceSearchResult(BluetoothDevice bluetoothDevice) {
        Log.d(TAG, "onBtDeviceSearchResult: " + bluetoothDevice.toString());
        // Devices without a name or address are ignored, because both are needed to build
        // PosBtDevice and the name is matched against the terminal number.
        if (bluetoothDevice != null && !TextUtils.isEmpty(bluetoothDevice.getName()) && !TextUtils.isEmpty(bluetoothDevice.getAddress())) {
            // Device-id mode: every named device is reported through onFoundBtDevice, and
            // terminal-number matching is skipped.
            if (UenPosManager.getInstance().isOnlyGetDeviceId()) {
                PosBtDevice posBtDevice = new PosBtDevice(bluetoothDevice.getName(), bluetoothDevice.getAddress());
                if (null != mCommonListener) {
                    mCommonListener.onFoundBtDevice(posBtDevice);
                }
                return;
            }

            // Without a terminal number no device can be matched, so each search result in this
            // state reports an error.
            if (TextUtils.isEmpty(mTerNo)){
                Log.d(TAG,"未获取到用户终端号，无法连接终端");
                mCommonListener.onPosCommonError(100,"连接终端失败，请重试");
                return;
            }

            // Only an exact, case-sensitive name match is reported; non-matching devices produce
            // no callback.
            if (bluetoothDevice.getName().equals(this.mTerNo)){
                PosBtDevice posBtDevice = new PosBtDevice(bluetoothDevice.getName(), bluetoothDevice.getAddress());
                if (null != mCommonListener) {
                    mCommonListener.onSearchResult(true, posBtDevice);
                }
            }
        }
    }

    @Override
    public void onBtDeviceSearchFailed(SearchDeviceFailEnum scanFailEnum) {
        Log.d(TAG, "onBtDeviceSearchFailed: ");
        if(null != mCommonListener){
            // A failure is reported as a negative search result only when PosConfig.isScanTimeOut
            // is set; otherwise it is only logged.
            if(PosConfig.isScanTimeOut)
            mCommonListener.onSearchResult(false,null);
        }
    }

    @Override
    public void onConnectedDevice() {
        Log.d(TAG, "onConnectedDevice:");

        if (null != mCommonListener){
            mCommonListener.onConnectedDevice(true);
        }
    }

    @Override
    public void onDisconnectedDevice() {
        Log.d(TAG, "onDisconnectedDevice:" + isDisconnect);
        if (null != mCommonListener && isDisconnect) {
            mCommonListener.onDisconnectedDevice(false);
        }
    }

    @Override
    public void onGetSN(String s) {
        Log.d(TAG, "onGetSN: " + s);
        if (mCommonListener != null) {
            mCommonListener.getDeviceId(s);
        }

    }

    @Override
    public void onGetTerminalInfo(Bundle bundle) {
        // Terminal info is only logged, not forwarded.
        Log.d(TAG, "onGetTerminalInfo: " + bundle.toString());
    }

    @Override
    public void onCalculatMAC(String s) {
        Log.d(TAG, "onCalculatMAC: " + s);
        if (mCommonListener != null) {
            mCommonListener.onReturnCalMac(s);
        }
    }

    @Override
    public void onReturnTag59(String s) {
        Log.d(TAG, "onReturnTag59: " + s);
        if (mCommonListener != null) {
            mCommonListener.onReturnTag59(s);
        }
    }

    @Override
    public void onUpdateWorkingKeyResult(boolean b) {
        Log.d(TAG, "onUpdateWorkingKeyResult: " + b);
        if (mCommonListener != null) {
            mCommonListener.updateWorkingKeyResult(b);
        }
    }

    @Override
    public void onTradeCancel() {
        Log.d(TAG, "onTradeCancel: ");
        if (mCommonListener != null) {
            mCommonListener.onPosCommonError(100, "交易取消");
        }
    }

    @Override
    public void onTradeResult(Bundle bundle) {
        Log.d(TAG, "onTradeResult: ");

        // A null bundle or listener ends silently. A missing brushType is reported as error 101,
        // distinct from the 100 used elsewhere.
        if (mCommonListener == null || bundle == null) return;
        String cardType = bundle.getString("brushType");
        if (TextUtils.isEmpty(cardType)){
            mCommonListener.onPosCommonError(101,"刷卡失败");
            return;
        }
        // Stored before the type check, so getCardNum sees it even for unrecognised brush types.
        cardNum = bundle.getString("cardNum");
        String pinBlock = bundle.getString("pinblock");
        String encTrack2 = bundle.getString("encTrack2");
        String encTrack3 = bundle.getString("encTrack3");
        String icData = bundle.getString("iccData");
        String cardSeqNum = bundle.getString("cardSerialNo");
        SwipeCardInfo swipeCardInfo = new SwipeCardInfo();
        // brushType 0 is magnetic: track 3 (empty when missing) is appended after track 2, and the
        // type code becomes 1, matching WellPayListener's mapping.
        if (cardType.equals("0")) {
            if (TextUtils.isEmpty(encTrack3)) {
                encTrack3 = "";
            }
            String encTrack = encTrack2 + encTrack3;
            swipeCardInfo.setCardNumber(cardNum);
            swipeCardInfo.setPin(pinBlock);
            swipeCardInfo.setEncTrack2(encTrack);
            swipeCardInfo.setCardType(1);

        } else if (cardType.equals("1") || cardType.equals("2")) {
            swipeCardInfo.setCardNumber(cardNum);
            swipeCardInfo.setPin(pinBlock);
            swipeCardInfo.setEncTrack2(encTrack2);
            swipeCardInfo.setIcData(icData);
            swipeCardInfo.setCardSeqNum(cardSeqNum);
            // brushType 1 maps to IC code 0, and 2 maps to contactless code 2.
            swipeCardInfo.setCardType(cardType.equals("1") ? 0 : 2);
        }
        // Any other brushType still delivers a SwipeCardInfo with none of its fields set here.
        mCommonListener.onSwipeCardData(swipeCardInfo);
    }

    /**
     * ic回调，仅记录日志
     */
    @Override
    public void onICResponse(int result, byte[] script2, byte[] tag55) {
        if (null == mCommonListener) {
            return;
        }
        // The result and scripts are only logged and nothing is forwarded, yet the log happens
        // only when a listener is present.
        Log.d(TAG, "onICResponse,result = " + result +
                ",resultScript = " + Arrays.toString(script2) +
                ",data = " + Arrays.toString(tag55));
    }

    @Override
    public void onError(int code, String message) {
        Log.d(TAG, "onError: " + code + "," + message);
        if (null != mCommonListener) {
            // Engine errors are forwarded with code 100 and the engine's message; the engine's own
            // code appears only in the log.
            mCommonListener.onPosCommonError(100, message);
        }
    }
}
