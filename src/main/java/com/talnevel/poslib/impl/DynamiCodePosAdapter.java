package com.talnevel.poslib.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dynamicode.p27.un.lib.DCSwiperController;
import com.talnevel.poslib.common.IPosCommonController;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.common.PosConfig;
import com.talnevel.poslib.data.PosInfo;
import com.talnevel.poslib.listener.DynamiCodeListener;

import java.util.Map;

/**
 * Adapter over the DynamiCode DCSwiperController (P27, P84). Results reach the caller through
 * DynamiCodeListener, which matches the scanned readers by the terminal number given to
 * matchScanBtDeviceByName. P84 takes the PIN on its keypad (getBlockPin); for P27 the PIN typed in the app is
 * encrypted by encPin. Key loading, MAC and PIN encryption answer at once and are reported here.
 */
public class DynamiCodePosAdapter implements IPosCommonController {

    private static final String TAG = "DynamiCodePosAdapter";
    private IPosCommonListener mPoslistener;
    private DynamiCodeListener dynamiCodeListener;
    private DCSwiperController dcSwiperController;

    @Override
    public boolean initPos(Context context, PosInfo posInfo, IPosCommonListener listener) {
        mPoslistener = listener;
        dynamiCodeListener = new DynamiCodeListener(listener, posInfo.getPosType());
        dcSwiperController = new DCSwiperController(context, dynamiCodeListener);
        return true;
    }

    @Override
    public boolean isConnected() {
        return dcSwiperController.isConnected();
    }

    @Override
    public void matchScanBtDeviceByName(Context context, String deviceName) {
        Log.d(TAG, "matchScanBtDeviceByName: " + deviceName);
        if (TextUtils.isEmpty(deviceName)) {
            return;
        }
        dynamiCodeListener.setTerNo(deviceName);
        // Set only for the exact-name scan, so that its end without a match is reported as a failure.
        PosConfig.isScanTimeOut = true;
        dcSwiperController.startScan(60);
    }

    @Override
    public void searchBtDevice(Context context) {
        dcSwiperController.startScan(60);
    }

    @Override
    public void stopSearchDevice() {
        PosConfig.isScanTimeOut = false;
        dcSwiperController.stopScan();
    }

    @Override
    public void connectDevice(String address) {
        Log.d(TAG, "connectDevice");
        dcSwiperController.connectDevice(address);
    }

    @Override
    public void connectDevice(BluetoothDevice device) {

    }

    @Override
    public void getDeviceId() {
        if (!dcSwiperController.isConnected()) {
            mPoslistener.onPosCommonError(100, "设备已断开");
            return;
        }
        dcSwiperController.getDeviceInfo();
    }

    @Override
    public void updateWorkingKey(String desKey, String pinKey, String macKey) {
        mPoslistener.updateWorkingKeyResult(dcSwiperController.updateWorkingKey(pinKey, macKey, desKey));
    }

    @Override
    public void swipeCard(String amount) {
        Log.d(TAG, "[swipeCard] amount: " + amount);
        // "12.34" is read as 1234 fen.
        dcSwiperController.startSwipe(amount.replace(".", ""), 60);
    }

    @Override
    public void cancleTrans() {
        dcSwiperController.cancel();
    }

    @Override
    public String getTag59() {
        // This terminal supplies no tag 59; null is reported and returned.
        mPoslistener.onReturnTag59(null);
        return null;
    }

    @Override
    public String calMacData(String macMeta, Map<String, Object> extraInfo) {
        mPoslistener.onReturnCalMac(dcSwiperController.calculateMac(macMeta));
        return null;
    }

    @Override
    public String encPin(String pin, Map<String, String> extraInfo) {
        // The block binds the card the reader read last.
        mPoslistener.onReturnBlockedPin(dcSwiperController.encryptPin(pin));
        return null;
    }

    @Override
    public void notifyTransComplete() {

    }

    @Override
    public void setExtraInfo(Map<String, String> info) {

    }

    @Override
    public void doExtraAction(int code, Map<String, String> info) {

    }

    @Override
    public void getBlockPin() {
        // The PIN block comes back through onReturnPinBlock, which then hands over the card data (P84).
        dcSwiperController.getPinBlock(60);
    }

    @Override
    public void destorySDK() {
        dcSwiperController.disconnectDevice();
    }
}
