package com.teltalor.het.api;

import android.content.Context;

import com.teltalor.het.adapter.CommParameter;
import com.teltalor.het.comm.api.CalibrateParamCallback;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Bluetooth Low Energy channel manager, whose code is not in the tree: no BLE
 * reader is reached, so a search fails (-1), an open fails (-1), exchanges answer "not open"
 * (-2) and the link is never connected. The readers this app drives use classic Bluetooth
 * (BluetoothManager).
 */
public class LEBluetoothManager extends CommunicationManagerBase {

    private static LEBluetoothManager instance;

    LEBluetoothManager() {
    }

    public static synchronized LEBluetoothManager getInstance(Context context) {
        if (instance == null) {
            instance = new LEBluetoothManager();
        }
        return instance;
    }

    public static LEBluetoothManager getInstance() {
        return instance;
    }

    public int searchDevices(DeviceSearchListener listener, long timeout, Context context) {
        return -1;
    }

    public void stopSearching() {
    }

    @Override
    public void downLoad(String deviceID, DownloadCallback downloadCallBack, String fileDir) {
        downloadCallBack.onDownloadError(-1);
    }

    @Override
    public void newDownload(String deviceID, DownloadCallback downloadCallback) {
        downloadCallback.onDownloadError(-1);
    }

    @Override
    public void cancelDownload() {
    }

    @Override
    public void downLoad(String deviceID, DownloadCallback downloadCallBack) {
        downloadCallBack.onDownloadError(-1);
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY;
    }

    @Override
    public void breakOpenProcess() {
    }

    @Override
    public int getCommunicationMode() {
        return -1;
    }

    @Override
    public int openDevice(String address) {
        return -1;
    }

    @Override
    public int openDevice(String address, CommunicationCallBack communicationCallBack) {
        return -1;
    }

    @Override
    public int openDevice(String address, CommParameter communicationParameter,
                          CommunicationCallBack communicationCallBack, CommunicationMode communicationMode) {
        return -1;
    }

    @Override
    public int openDevice(String address, CommunicationCallBack communicationCallBack,
                          CommunicationMode communicationMode) {
        return -1;
    }

    @Override
    public int openDevice(String address, CommunicationCallBack communicationCallBack,
                          CommunicationMode communicationMode, int timeout, int repeatTime) {
        return -1;
    }

    @Override
    public int openDeviceWithSetpin(String address, String pin, CommunicationCallBack communicationCallBack) {
        return -1;
    }

    @Override
    public int openDeviceWithSetpin(String address, String pin, CommunicationCallBack communicationCallBack,
                                    CommunicationMode communicationMode) {
        return -1;
    }

    @Override
    public int openDevice(String address, CommParameter communicationParameter) {
        return -1;
    }

    @Override
    public int exchangeData(List<Byte> writeData, long timeout) {
        return -2;
    }

    @Override
    public int exchangeData(List<Byte> writeData, long timeout, CommunicationCallBack ccb) {
        return -2;
    }

    @Override
    public boolean calibrateCommParameter(String inputString, CalibrateParamCallback calibrateCB) {
        return false;
    }

    @Override
    public void stopCalibrate() {
    }

    @Override
    public int cancelExchange() {
        return -2;
    }

    @Override
    public void closeDevice() {
    }

    @Override
    public void closeResource() {
    }

    @Override
    public ArrayList<DeviceInfo> getBondedDevices() {
        return new ArrayList<DeviceInfo>();
    }
}
