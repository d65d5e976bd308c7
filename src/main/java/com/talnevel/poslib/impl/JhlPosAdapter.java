/*
 * Bridges the common POS controller interface to a Bluetooth card-reader SDK: initPos must run
 * first, because it builds the SDK controller and its listener and every other call quietly
 * returns while the controller is null. Scans are paired with a daemon timer that reports a
 * timeout through the common listener unless stopSearchDevice or destorySDK cancels it first. Key,
 * MAC and PIN data go to the SDK as bytes or strings, and the SDK's results are not returned here.
 * The card number stored by showCardNo is the state that encPin later depends on.
 */
package com.talnevel.poslib.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.renritec.jhlblueconn.BlueStateListenerCallback;
import com.renritec.jhlblueconn.BluetoothCommmanager;
import com.talnevel.poslib.common.IPosCommonController;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.data.PosInfo;
import com.talnevel.poslib.listener.JhlPosListener;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class JhlPosAdapter implements IPosCommonController, JhlPosListener.JHLPosCallback {

	private static final String TAG = "JHLPosAdapter";
	/**
	 * Passed as the wait argument of MagnCard in swipeCard.
	 */
	private static final long WAIT_TIMEOUT = 30000L;
	private BluetoothCommmanager mController;
	private BlueStateListenerCallback mJhlListener;
	private IPosCommonListener mPosListener;
	private Context mContext;
	private Timer mExTimer = null;
	private String cardNo;
	/**
	 * Scan length handed to the SDK; the watchdog timer waits 10 more, so 30 gives a 40000 ms
	 * timer.
	 */
	private int scanTimeout = 30;
	private PosInfo posInfo;

	/**
	 * 初始化Pos对象
	 *
	 * @param context
	 * @param posInfo
	 * @param listener
	 * @return true
	 */
	@Override
	public boolean initPos(Context context, PosInfo posInfo, IPosCommonListener listener) {
		mContext = context;
		this.posInfo = posInfo;
		mPosListener = listener;
		// The listener gets this adapter as its callback as well as the common listener, so SDK
		// events can reach both.
		mJhlListener = new JhlPosListener(listener, this);
		// 获取单例对象
		mController = BluetoothCommmanager.getInstance(mJhlListener, mContext);

		// 设置加密模式
		BluetoothCommmanager.SetEncryMode(0, 3, 1);

		return true;
	}

	@Override
	public boolean isConnected() {
		if (null == mController) {
			return false;
		}
		return mController.isBTConnected();
	}

	/**
	 * 根据蓝牙设备名称搜索与之完全匹配的蓝牙设备
	 *
	 * @param context
	 * @param deviceName
	 */
	@Override
	public void matchScanBtDeviceByName(Context context, String deviceName) {
		if (null == mController) {
			return;
		}
		// The terminal name is set on the listener before scanning begins.
		if (null != mJhlListener) {
			((JhlPosListener)mJhlListener).setTerNo(deviceName);
		}

		mController.ScanDevice(new String[]{deviceName}, scanTimeout, 1);
		onStartTimer(scanTimeout);
	}

	/**
	 * Any earlier timer is cancelled first, so only one timeout is ever pending. The daemon Timer
	 * does not keep the process alive, and its task runs on the timer thread, so onPosCommonError
	 * arrives off the caller's thread.
	 */
	private void onStartTimer(int time) {
		if (null != mExTimer) {
			mExTimer.cancel();
			mExTimer.purge();
			mExTimer = null;
		}

		mExTimer = new Timer(true);
		mExTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Clearing the timer before notifying lets a handler start a new scan without its
				// fresh timer being cancelled.
				onStopTimer();
				// 通知搜索超时
				if (null != mPosListener) {
					mPosListener.onPosCommonError(100, "搜索超时");
				}
			}
		}, (time + 10) * 1000L);
	}

	private void onStopTimer() {
		if (null != mExTimer) {
			mExTimer.cancel();
			mExTimer = null;
		}
	}

	/**
	 * 停止搜索蓝牙设备
	 */
	@Override
	public void stopSearchDevice() {
		onStopTimer();
		if (null == mController) {
			return;
		}
		mController.StopScanDevice();
	}

	/**
	 * 连接蓝牙设备
	 *
	 * @param address
	 */
	@Override
	public void connectDevice(String address) {
		if (null == mController) {
			return;
		}
		mController.ConnectDevice(address);
	}

	@Override
	public void connectDevice(BluetoothDevice device) {
	}

	/**
	 * 获取设备ID信息
	 */
	@Override
	public void getDeviceId() {
		if (null == mController) {
			return;
		}
		Log.d(TAG, "[getDeviceId] GetDeviceInfo()");
		mController.GetDeviceInfo();
	}

	/**
	 * 写入工作密钥
	 *
	 * @param desKey  DES密钥
	 * @param pinKey  pin密钥
	 * @param macKey  Mac密钥
	 */
	@Override
	public void updateWorkingKey(String desKey, String pinKey, String macKey) {
		if (null == mController) {
			return;
		}
        // If the link is down, error code 100 is reported instead; mPosListener is assumed set by
        // initPos.
        if (!mController.isBTConnected()) {
            mPosListener.onPosCommonError(100, "蓝牙连接断开");
            return;
        }
        // 调用sdk接口
        String workKey = pinKey + macKey + desKey;
        mController.WriteWorkKey(hexStr2Bytes(workKey));

	}

	/**
	 * 刷卡
	 *
	 * @param amount
	 */
	@Override
	public void swipeCard(String amount) {
		if (null == mController) {
			return;
		}
        // Only the decimal point is removed before parsing, so "12.34" becomes 1234; any other
        // non-digit makes Long.valueOf throw NumberFormatException.
        mController.MagnCard(WAIT_TIMEOUT, Long.valueOf(amount.replace(".", "")), 3);
	}

	/**
	 * 取消交易
	 */
	@Override
	public void cancleTrans() {

	}

	@Override
	public String getTag59() {
		// The listener is told synchronously with null, matching the null return.
		mPosListener.onReturnTag59(null);
		return null;
	}

	/**
	 * 计算MAC数据
	 *
	 * @param macMeta
	 * @param extraInfo
	 */
	@Override
	public String calMacData(String macMeta, Map<String, Object> extraInfo) {
		if (null == mController) {
			return null;
		}
		// The MAC request is only sent; this method does not wait for an answer and returns null.
		mController.GetMac(hexStr2Bytes(macMeta));
		return null;
	}

	/**
	 * 加密Pin数据
	 *
	 * @param pin
	 * @param extraInfo
	 */
	@Override
	public String encPin(String pin, Map<String, String> extraInfo) {
		if (null == mController) {
			return null;
		}
		// 调用sdk加密密码，输入密码，卡号
		BluetoothCommmanager.getEncPin(pin, cardNo);
		return null;
	}

	/**
	 * 通知交易完成
	 */
	@Override
	public void notifyTransComplete() {

	}

	@Override
	public void getBlockPin() {

	}

	@Override
	public void destorySDK() {
		cardNo = null;
        if (null != mController) {
            mController.DisConnectBlueDevice();
            // After this, every guarded method returns early until initPos runs again.
            mController = null;
			mJhlListener = null;
            mPosListener = null;
        }
        onStopTimer();
	}

	@Override
	public void setExtraInfo(Map<String, String> info) {

	}

	@Override
	public void doExtraAction(int code, Map<String, String> info) {

	}

	@Override
	public void showCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	/**
	 * Joins two hex digits into one byte: "A" and "5" give 0xA0 | 0x05 = 0xA5. A non-hex digit
	 * makes Byte.decode throw NumberFormatException.
	 */
	private byte uniteBytes(String src0, String src1) {
		byte b0 = Byte.decode("0x" + src0).byteValue();
		b0 = (byte) (b0 << 4);
		byte b1 = Byte.decode("0x" + src1).byteValue();
		byte ret = (byte) (b0 | b1);
		return ret;
	}

	public byte[] hexStr2Bytes(String src) {
		// Integer division drops a trailing odd character, so "A5F" yields the single byte 0xA5.
		int l = src.length() / 2;
		byte[] ret = new byte[l];
		for (int i = 0; i < l; i++) {
			ret[i] = uniteBytes(src.substring(i * 2, i * 2 + 1), src.substring(i * 2 + 1, i * 2 + 2));
		}
		return ret;
	}

	@Override
	public void searchBtDevice(Context context) {
		if (null == mController) {
			return;
		}
		// Falls back to an empty prefix when posInfo or its prefix is null.
		String devicePrefix = "";
		if (null != posInfo && null != posInfo.getPrefix()) {
			devicePrefix = posInfo.getPrefix();
		}
		mController.ScanDevice(new String[]{devicePrefix}, scanTimeout, 1);
		onStartTimer(scanTimeout);
	}
}
