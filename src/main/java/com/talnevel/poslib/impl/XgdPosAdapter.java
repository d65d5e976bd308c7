/*
 * Adapts the DeviceEngine SDK to IPosCommonController, mostly by sending commands whose results
 * come back asynchronously through an XgdPosListener that wraps the caller's listener. initPos
 * must run first, since it registers that listener with the engine; every method using the engine
 * returns silently while it is null, including after destorySDK. PosConfig.isScanTimeOut is shared
 * scan state, set true when a named scan starts and false when a search is stopped.
 */
package com.talnevel.poslib.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.dorvovan.mpos.DeviceEngine;
import com.talnevel.poslib.common.IPosCommonController;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.common.PosConfig;
import com.talnevel.poslib.data.BusinessType;
import com.talnevel.poslib.data.PosInfo;
import com.talnevel.poslib.listener.XgdPosListener;

import java.util.Map;

public class XgdPosAdapter implements IPosCommonController {

    private static final String TAG = "XgdPosAdapter";

    private DeviceEngine controller;
    private XgdPosListener xgdPosListener;
    private IPosCommonListener mPosListener;
    private PosInfo posInfo;

    @Override
    public boolean initPos(Context context, PosInfo posInfo, IPosCommonListener listener) {
        mPosListener = listener;
        this.posInfo = posInfo;
        xgdPosListener = new XgdPosListener(listener);
        // The engine receives xgdPosListener, so SDK results such as serial, MAC and Tag59 arrive
        // there rather than as return values.
        controller = DeviceEngine.getInstance(context, xgdPosListener);
        return true;
    }

    @Override
    public boolean isConnected() {
        return controller != null && controller.isConnected();
    }

    @Override
    public void matchScanBtDeviceByName(Context context, String deviceName) {
        if (xgdPosListener != null && controller != null) {
            // The name is stored on the listener and also passed as the search filter;
            // searchBtDevice leaves isScanTimeOut unchanged.
            xgdPosListener.setTerNo(deviceName);
            PosConfig.isScanTimeOut = true;

            controller.searchBtDevice(deviceName, 60);
        }
    }

    @Override
    public void searchBtDevice(Context context) {
        if (controller == null) return;
        String prefix = "";
        if(null != posInfo){
            if(null != posInfo.getPrefix()){
                prefix = posInfo.getPrefix();
            }
        }
        // With no PosInfo or prefix, an empty string is sent as the filter.
        controller.searchBtDevice(prefix, 60);
    }

    @Override
    public void stopSearchDevice() {
        if (controller == null) return;
        PosConfig.isScanTimeOut = false;
        controller.stopSearchDevice();
    }

    @Override
    public void connectDevice(String address) {
        if (controller == null) return;
        controller.connectDevice(address);
    }

    @Override
    public void connectDevice(BluetoothDevice device) {}

    @Override
    public void getDeviceId() {
        if (xgdPosListener == null || controller == null) return;
        Log.d(TAG, "getDeviceId: ");
        controller.getSN();
    }

    @Override
    public void updateWorkingKey(String desKey, String pinKey, String macKey) {
        if (controller == null) return;
        controller.updateWorkingKey(desKey, pinKey, macKey);
    }

    /**
     * @param amount 交易金额
     */
    @Override
    public void swipeCard(String amount) {
        if (controller == null) return;
        // The decimal point is removed as is, so "12.50" gives "1250" but "12.5" gives "125"; a
        // null amount throws. Balance queries send "query", all other business types "consume".
        if (PosConfig.businessType == BusinessType.BALANCE_QUERY) {
            controller.startTrade(amount.replace(".", ""), "query", 30);
        } else {
            controller.startTrade(amount.replace(".", ""), "consume", 30);
        }

        // onWaitingCard fires right after the command is sent, not on a device event.
        if (mPosListener != null) mPosListener.onWaitingCard();
    }

    @Override
    public void cancleTrans() {}

    @Override
    public String getTag59() {
        if (controller == null || xgdPosListener == null) return null;
        // Tag59 is requested for the card number held by xgdPosListener; the value arrives through
        // the listener, so null is always returned.
        controller.getTag59(xgdPosListener.getCardNum());
        return null;
    }

    @Override
    public String calMacData(String macMeta, Map<String, Object> extraInfo) {
        if (controller == null) return null;
        // The MAC result comes back through the listener; this method always returns null.
        controller.calculateMAC(macMeta);
        return null;
    }

    @Override
    public String encPin(String pin, Map<String, String> extraInfo) {
        return null;
    }

    @Override
    public void getBlockPin() {}

    @Override
    public void destorySDK() {
        Log.d(TAG, "destorySDK: ");
        if (controller == null || xgdPosListener == null) return;
        // isDisconnect is reset before the engine is destroyed, and controller is cleared so later
        // calls return early until initPos runs again.
        xgdPosListener.isDisconnect = false;
        controller.destroySDK();
        controller = null;
    }

    @Override
    public void notifyTransComplete() {

    }

    @Override
    public void setExtraInfo(Map<String, String> info){

    }

    @Override
    public void doExtraAction(int code, Map<String, String> info) {

    }
}
