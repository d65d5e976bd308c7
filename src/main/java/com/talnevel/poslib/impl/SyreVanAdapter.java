/*
 * Forwards the common POS controller calls to a different card-reader SDK controller built in
 * initPos. Its listener receives SDK events and the terminal name used for matching. Scans with a
 * single name set the shared PosConfig.isScanTimeOut flag, and stopSearchDevice clears it. The
 * device-ID and working-key calls block the caller for one second before sending.
 */
package com.talnevel.poslib.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyrolin.yn.controller.SyrevanController;
import com.talnevel.poslib.common.IPosCommonController;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.common.PosConfig;
import com.talnevel.poslib.data.PosInfo;
import com.talnevel.poslib.listener.SyreVanListener;

import java.util.Map;

/**
 * Adapts SyrevanController to IPosCommonController; its String-returning methods always return
 * null.
 */
public class SyreVanAdapter implements IPosCommonController {

	private static final String TAG = "SyreVanAdapter";
	private IPosCommonListener posCommonListener;
	private PosInfo posInfo;
	private SyrevanController syrevanController;
	private SyreVanListener syreVanListener;

	@Override
	public boolean initPos(Context context, PosInfo posInfo, IPosCommonListener listener) {
		posCommonListener = listener;
		this.posInfo = posInfo;
		syreVanListener = new SyreVanListener(listener);
		syrevanController = new SyrevanController(context, syreVanListener);
		return true;
	}

	@Override
	public boolean isConnected() {
		Log.d(TAG, "isConnected: ");
		// Both objects are created together in initPos, so before initPos this returns false
		// without touching the controller.
		return null != syreVanListener && syrevanController.isConnected();
	}

	@Override
	public void matchScanBtDeviceByName(Context context, String deviceName) {
		Log.d(TAG, "matchScanBtDeviceByName: " + deviceName);
		// An empty or null name makes this a no-op, so the flag stays as it was.
		if (null != syrevanController && null != syreVanListener && !TextUtils.isEmpty(deviceName)) {
			syreVanListener.setmTerNo(deviceName);
			// Shared static flag; stopSearchDevice is the only place here that sets it back to
			// false.
			PosConfig.isScanTimeOut = true;
			syrevanController.searchBtDevice(new String[]{deviceName}, -1);
		}
	}

	@Override
	public void searchBtDevice(Context context) {
		Log.d(TAG, "searchBtDevice: ");
		if (null != syrevanController) {

			String devicePrefix = "";
			if (null != posInfo && null != posInfo.getPrefix()) {
				devicePrefix = posInfo.getPrefix();
			}
			// Unlike the name match, which passes -1, a prefix search passes 60 as its second
			// argument.
			syrevanController.searchBtDevice(new String[]{devicePrefix}, 60);
		}
	}

	@Override
	public void stopSearchDevice() {
		Log.d(TAG, "stopSearchDevice: ");
		if (null != syrevanController) {
			// Only the shared flag is cleared; no stop request is sent to the controller.
			PosConfig.isScanTimeOut = false;
		}
	}

	@Override
	public void connectDevice(String address) {
		Log.d(TAG, "connectDevice: " + address);
		if (null != syrevanController) {
			syrevanController.connectDevice(address, 30000L);
		}
	}

	@Override
	public void connectDevice(BluetoothDevice device) {
		Log.d(TAG, "connectDevice: " + device);

	}

	@Override
	public void getDeviceId() {
		Log.d(TAG, "getDeviceId: ");
		if (null != syrevanController) {
			try {
				// The one-second sleep blocks the calling thread. If it is interrupted, getSN is
				// skipped and only a stack trace is printed.
				Thread.sleep(1000L);
				syrevanController.getSN();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void updateWorkingKey(String desKey, String pinKey, String macKey) {
		Log.d(TAG, "updateWorkingKey: ");
		if (null != syrevanController) {
			try {
				// Same pause as getDeviceId; on interruption the keys are not sent.
				Thread.sleep(1000L);
				syrevanController.updateWorkingKey(desKey, pinKey, macKey);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void swipeCard(String amount) {
		Log.d(TAG, "swipeCard: " + amount);
		if (null != syrevanController) {
			// The amount stays a string with its decimal point removed, so "12.34" is sent as
			// "1234".
			syrevanController.swipeCard(amount.replace(".", ""), -1);
		}
	}

	@Override
	public void cancleTrans() {
		Log.d(TAG, "cancleTrans: ");
		if (null != syrevanController) {
			syrevanController.cancelTrans();
		}
	}

	@Override
	public String getTag59() {
		Log.d(TAG, "getTag59: ");
		if (null != syrevanController) {
			syrevanController.getTag59();
		}
		return null;
	}

	@Override
	public String calMacData(String macMeta, Map<String, Object> extraInfo) {
		Log.d(TAG, "calMacData: " + macMeta);
		if (null != syrevanController) {
			syrevanController.calMacData(macMeta);
		}
		return null;
	}

	@Override
	public String encPin(String pin, Map<String, String> extraInfo) {
		return null;
	}

	@Override
	public void notifyTransComplete() {
		Log.d(TAG, "notifyTransComplete: ");
	}

	@Override
	public void getBlockPin() {
		Log.d(TAG, "getBlockPin: ");
	}

	@Override
	public void destorySDK() {
		Log.d(TAG, "destorySDK: ");
		if (null != syrevanController) {
			// The controller and listener references are kept, so isConnected still queries the
			// controller afterwards.
			syrevanController.destroySDK();
		}
	}

	@Override
	public void setExtraInfo(Map<String, String> info) {
		Log.d(TAG, "setExtraInfo: ");
	}

	@Override
	public void doExtraAction(int code, Map<String, String> info) {
		Log.d(TAG, "doExtraAction: ");
	}
}
