/*
 * Callbacks that deliver Bluetooth command response bytes, timeouts, and errors with a code and
 * message.
 */
package com.draromex.protol.android;

public interface BluetoothReceiveListener {

	/**
	 * 当收到蓝牙指令返回数据时，将被调用
	 * 
	 * @param recvData指令返回数据
	 */
	public void onReceiveData(byte[] recvData);

	/**
	 * 当发送蓝牙指令执行超时后接收到异常，将被调用
	 */
	public void onTimeOut();

	/**
	 * 当蓝牙异常将被调用
	 */
	public void onError(int errorCode,String errorMessage);

}
