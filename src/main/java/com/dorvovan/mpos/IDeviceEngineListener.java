package com.dorvovan.mpos;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

/**
 * SDK消息监听回调
 */

public interface IDeviceEngineListener {

    //连接设备成功
    void onConnectedDevice();

    //断开设备成功
    void onDisconnectedDevice();

    //搜索蓝牙设备成功
    void onBtDeviceSearchResult(BluetoothDevice device);

    //搜索蓝牙设备失败
    void onBtDeviceSearchFailed(SearchDeviceFailEnum errorEnum);

    //getTermInfo返回
    void onGetTerminalInfo(Bundle bundle);

    //获取SN
    void onGetSN(String sn);

    //计算Mac-usrString（JSON格式获取）
    void onCalculatMAC(String mac);

    //交易结果 bundle
    void onTradeResult(Bundle bundle);

    //updateWorkingKeyResult
    void onUpdateWorkingKeyResult(boolean result);

    //获取metaData
    void onReturnTag59(String str);

    //交易关闭
    void onTradeCancel();

    //蓝牙设备错误
    void onError(int errorCode, String message);

    //接收IC中获取序列号  buffer里面装的是序列号
    void onICResponse(int command, byte[] data, byte[] buffer);
}
