/*
 * Gives callers one command API over two transports: the constructor's type picks a
 * BLECommandController (BLUETOOTH) or an F2FCommandController (any other value), and only that one
 * is fetched. Each command method tests type and forwards its arguments unchanged, returning the
 * chosen controller's CommandReturn. Transport-specific methods do nothing on the other transport,
 * except openDeviceThroughBluetooth, which returns -1 in audio mode. type is fixed after
 * construction, so the unused controller field stays null for the object's life.
 */
package com.draromex.protol.android;

import android.content.Context;

import com.draromex.android.bluetooth.DeviceSearchListener;

public class AudioAndBluetoothProcess {
	private static final String TAG = AudioAndBluetoothProcess.class
			.getSimpleName();
	private AudioAndBluetoothListener mAudioAndBluetoothListener;
	private F2FCommandController mAudioProcess;
	private BLECommandController mBluetoothProcess;
	public static final int AUDIO = 0;
	public static final int BLUETOOTH = 1;
	/**
	 * The BLUETOOTH default is always overwritten by the constructor.
	 */
	private int type = BLUETOOTH;

	/**
	 * Values other than BLUETOOTH, not just AUDIO, select the audio controller; the listener is
	 * handed to that controller here and also kept for getlistener.
	 */
	public AudioAndBluetoothProcess(Context context,
			AudioAndBluetoothListener listener, int type) {
		super();
		this.type = type;
		this.mAudioAndBluetoothListener = listener;
		if (type == BLUETOOTH) {
			mBluetoothProcess = BLECommandController.GetInstance(context,
					listener);
		} else {
			mAudioProcess = F2FCommandController.GetInstance(context, listener);
		}
	}

	/**
	 * The same branch repeats in each Get_ method and in Set_PtrData: type == BLUETOOTH goes to
	 * mBluetoothProcess, anything else to mAudioProcess, the one controller fetched in the
	 * constructor.
	 */
	public CommandReturn Get_CardNo(int cardType) {
		if (type == BLUETOOTH) {
			return mBluetoothProcess.Get_CardNo(cardType);
		}
		return mAudioProcess.Get_CardNo(cardType);
	}

	public CommandReturn Get_CardTrack(int cardType) {
		if (type == BLUETOOTH) {
			return mBluetoothProcess.Get_CardTrack(cardType);
		}
		return mAudioProcess.Get_CardTrack(cardType);
	}

	public CommandReturn Get_CheckMAC(int MACType, int key, byte[] input,
			byte[] MAC) {
		if (type == BLUETOOTH) {
			return mBluetoothProcess
					.Get_CheckMAC(MACType, key, input, MAC);
		}
		return mAudioProcess.Get_CheckMAC(MACType, key, input, MAC);
	}

	public CommandReturn Get_CommExit() {
		if (type == BLUETOOTH) {
			return mBluetoothProcess.Get_CommExit();
		}
		return mAudioProcess.Get_CommExit();
	}

	public CommandReturn Get_DataEnc(int key, int mode, byte[] input,
			byte[] output) {
		if (type == BLUETOOTH) {
			return mBluetoothProcess
					.Get_DataEnc(key, mode, input, output);
		}
		return mAudioProcess.Get_DataEnc(key, mode, input, output);
	}

	public CommandReturn Get_EncTrack(int cardtype, int key, byte[] data,
			int mode) {
		if (type == BLUETOOTH) {
			return mBluetoothProcess.Get_EncTrack(cardtype, key,
					data, mode);
		}
		return mAudioProcess.Get_EncTrack(cardtype, key, data, mode);
	}

	/**
	 * All nine arguments are forwarded in the same order on both paths, so their meaning is set by
	 * the controllers, not by this class.
	 */
	public CommandReturn Get_ExtCtrlConOperator(int port, int OperType,
			int AlotNo, int VoltOption, byte ATRLen, byte[] CardVot,
			byte[] InSendRate, byte[] OutSendRate, int dwWatingTime) {
		if (type == BLUETOOTH) {
			return mBluetoothProcess.Get_ExtCtrlConOperator(port,
					OperType, AlotNo, VoltOption, ATRLen, CardVot,
					InSendRate, OutSendRate, dwWatingTime);
		}
		return mAudioProcess.Get_ExtCtrlConOperator(port, OperType, AlotNo,
				VoltOption, ATRLen, CardVot, InSendRate, OutSendRate,
				dwWatingTime);
	}

	public CommandReturn Get_ExtPsamNo() {
		if (type == BLUETOOTH) {
			return mBluetoothProcess.Get_ExtPsamNo();
		}
		return mAudioProcess.Get_ExtPsamNo();
	}

	public CommandReturn Get_MAC(int device_num, int transFlag,
			byte[] strInMac, byte[] strOutMac) {
		if (type == BLUETOOTH) {
			return mBluetoothProcess.Get_MAC(device_num, transFlag,
					strInMac, strOutMac);
		}
		return mAudioProcess.Get_MAC(device_num, transFlag, strInMac,
				strOutMac);
	}

	public CommandReturn Get_PIN(int transFlag, int Amount, byte[] shPANlen,
			byte[] shPAN, byte[] shInPINKey, int shInPIN) {
		if (type == BLUETOOTH) {
			return mBluetoothProcess.Get_PIN(transFlag, Amount,
					shPANlen, shPAN, shInPINKey, shInPIN);
		}
		return mAudioProcess.Get_PIN(transFlag, Amount, shPANlen, shPAN,
				shInPINKey, shInPIN);
	}

	public CommandReturn Get_PsamRandom(int PsamID) {
		if (type == BLUETOOTH) {
			return mBluetoothProcess.Get_PsamRandom(PsamID);
		}
		return mAudioProcess.Get_PsamRandom(PsamID);
	}

	public CommandReturn Get_RenewKey(byte[] Newkey, byte[] Oldkey,
			byte[] input) {
		if (type == BLUETOOTH) {
			return mBluetoothProcess.Get_RenewKey(Newkey, Oldkey,
					input);
		}
		return mAudioProcess.Get_RenewKey(Newkey, Oldkey, input);
	}

	public CommandReturn Get_RenewVendorTerID(byte[] VenderID, byte[] TerminalID) {
		if (type == BLUETOOTH) {
			return mBluetoothProcess.Get_RenewVendorTerID(VenderID,
					TerminalID);
		}
		return mAudioProcess.Get_RenewVendorTerID(VenderID, TerminalID);
	}

	public CommandReturn Get_ThroughOrders(int CmdID, int DelayTime,
			byte[] SendData, int infoCtrl) {
		if (type == BLUETOOTH) {
			return mBluetoothProcess.Get_ThroughOrders(CmdID,
					DelayTime, SendData, infoCtrl);
		}
		return mAudioProcess.Get_ThroughOrders(CmdID, DelayTime, SendData,
				infoCtrl);
	}

	public CommandReturn Get_VendorTerID() {
		if (type == BLUETOOTH) {
			return mBluetoothProcess.Get_VendorTerID();
		}
		return mAudioProcess.Get_VendorTerID();
	}

	/**
	 * 初始化（声音），蓝牙方式下不执行任何操作
	 * 
	 * @param IMEI
	 *            传给音频设备初始化的IMEI数据
	 */
	public void InitThroughAudio(byte[] IMEI) {
		// Returns before touching mAudioProcess, which is null in Bluetooth mode.
		if (type == BLUETOOTH) {
			return;
		}
		mAudioProcess.Init(IMEI);
	}

	/**
	 * 根据不同的操作类型设置向终端传输的数据
	 * 
	 * @param storeType
	 *            存储类型
	 * @param dataInfo
	 *            要传输的数据
	 * @param length
	 *            数据长度
	 */
	public CommandReturn Set_PtrData(int storeType, String[] dataInfo,
			int length) {
		if (type == BLUETOOTH) {
			return mBluetoothProcess.Set_PtrData(storeType, dataInfo,
					length);
		}
		return mAudioProcess.Set_PtrData(storeType, dataInfo, length);
	}

	/**
	 * Audio counterpart of releaseThroughBluetooth; it does nothing in Bluetooth mode.
	 */
	public void releaseDeviceThrougAudio() {
		if (type == BLUETOOTH) {
			return;
		}
		mAudioProcess.ReleaseDevice();
	}

	/**
	 * 搜索蓝牙设备
	 */
	public void searchDevicesThroughBluetooth(DeviceSearchListener listener) {
		// In audio mode the listener is ignored and no search callback comes from here.
		if (type == BLUETOOTH)
			mBluetoothProcess.searchDevices(listener);

	}

	public void releaseThroughBluetooth() {
		if (type == BLUETOOTH)
			mBluetoothProcess.release();
	}

	public void stopSearchDevicesThroughBluetooth() {
		if (type == BLUETOOTH)
			mBluetoothProcess.stopSearchDevices();
	}

	/**
	 * Returns -1 in audio mode without touching any controller; in Bluetooth mode the result is
	 * whatever openDevice returns.
	 */
	public int openDeviceThroughBluetooth(String adress) {
		if (type == BLUETOOTH) {
			return mBluetoothProcess.openDevice(adress);
		}
		return -1;
	}

	public void closeDeviceThroughBluetooth() {
		if (type == BLUETOOTH)
			mBluetoothProcess.closeDevice();
	}

	public AudioAndBluetoothListener getlistener() {
		return this.mAudioAndBluetoothListener;
	}

	/**
	 * Replaces only the stored reference; the controller keeps the listener it received in the
	 * constructor, so its callbacks still go there.
	 */
	public void setlistener(AudioAndBluetoothListener listener) {
		this.mAudioAndBluetoothListener = listener;
	}

	/**
	 * Unlike the other transport-specific methods, this one acts in both modes.
	 */
	public void comm_reset() {
		if (type == BLUETOOTH) {
			mBluetoothProcess.comm_reset();
		} else {
			mAudioProcess.comm_reset();
		}
	}

}
