package com.talnevel.poslib.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.trendit.youen.DQSwiperController;
import com.talnevel.poslib.common.IPosCommonController;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.common.PosConfig;
import com.talnevel.poslib.data.PosInfo;
import com.talnevel.poslib.listener.DaTrendListener;

import java.util.Map;

/**
 * Adapter over the DaTrend DQSwiperController (M2, M5). Results reach the caller through DaTrendListener,
 * which matches the scanned readers by the terminal number given to matchScanBtDeviceByName and asks for the
 * PIN block after each card read. The String-returning methods return null.
 */
public class DaTrendAdapter implements IPosCommonController {

    private static final String TAG = "DaTrendAdapter";
    private IPosCommonListener mPoslistener;
    private DaTrendListener daTrendListener;
    private DQSwiperController dqSwiperController;

    @Override
    public boolean initPos(Context context, PosInfo posInfo, IPosCommonListener listener) {
        mPoslistener = listener;
        daTrendListener = new DaTrendListener(listener);
        dqSwiperController = new DQSwiperController(context, daTrendListener);
        return true;
    }

    @Override
    public boolean isConnected() {
        return dqSwiperController.isConnected();
    }

    @Override
    public void matchScanBtDeviceByName(Context context, String deviceName) {
        Log.d(TAG, "matchScanBtDeviceByName: " + deviceName);
        if (TextUtils.isEmpty(deviceName)) {
            return;
        }
        daTrendListener.setTerNo(deviceName);
        // Set only for the exact-name scan, so that its end without a match is reported as a failure.
        PosConfig.isScanTimeOut = true;
        dqSwiperController.startScan(60);
    }

    @Override
    public void searchBtDevice(Context context) {
        dqSwiperController.startScan(60);
    }

    @Override
    public void stopSearchDevice() {
        PosConfig.isScanTimeOut = false;
        dqSwiperController.stopScan();
    }

    @Override
    public void connectDevice(String address) {
        Log.d(TAG, "connectDevice");
        dqSwiperController.connectDevice(address);
    }

    @Override
    public void connectDevice(BluetoothDevice device) {

    }

    @Override
    public void getDeviceId() {
        if (!dqSwiperController.isConnected()) {
            mPoslistener.onPosCommonError(100, "设备已断开");
            return;
        }
        dqSwiperController.getDeviceInfo();
    }

    @Override
    public void updateWorkingKey(String desKey, String pinKey, String macKey) {
        dqSwiperController.updateWorkingKey(pinKey, macKey, desKey);
    }

    @Override
    public void swipeCard(String amount) {
        Log.d(TAG, "[swipeCard] amount: " + amount);
        // "12.34" is read as 1234 fen.
        dqSwiperController.startReadCard(amount.replace(".", ""), 60);
    }

    @Override
    public void cancleTrans() {
        dqSwiperController.cancel();
    }

    @Override
    public String getTag59() {
        // This terminal supplies no tag 59; null is reported and returned.
        mPoslistener.onReturnTag59(null);
        return null;
    }

    @Override
    public String calMacData(String macMeta, Map<String, Object> extraInfo) {
        // The MAC comes back through onPinMac.
        dqSwiperController.calculateMac(macMeta);
        return null;
    }

    @Override
    public String encPin(String pin, Map<String, String> extraInfo) {
        // The PIN is typed on the reader (getBlockPin); nothing is encrypted here.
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
        // The PIN block comes back through onEncryptPin, which then hands over the card data.
        dqSwiperController.startPinInput(60);
    }

    @Override
    public void destorySDK() {
        dqSwiperController.disconnectDevice();
    }
}
