package com.teltalor.het.api;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.tms_for_noack.L_hetDownload;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

/**
 * The sub class of CommunicationManagerBase for Bluetooth communication. <br>
 */
public class BluetoothManager_raw extends CommunicationManagerBase{

	/**
	 * These are static and shared by every instance, so closing any instance clears mCtrlHandler
	 * and btDeviceCmp for all of them.
	 */
	private static Context mContext;
	private static ConditionVariable mCloseDeviceCondition = new ConditionVariable();
	private static boolean ConnectStateReceiverRegistered = false;
	private static Handler mCtrlHandler = null;
	private static boolean closeDevice = false;
	private static BluetoothDevice btDeviceCmp = null;
	private static boolean bNoWaitAclDisconnectBroadcast = false;
	
	private ExchangeThread mExchangeThread;
	private SetupConnectionThread mSetupConnectionThread;
	/**
	 * Every public entry point locks this without a null check, so it must be set before any of
	 * them is called.
	 */
	private Lock mSendingLock = null;
	private Lock msocketLock = null;
	
	private boolean mOpenState = false;
	private boolean mSendingState = false;
	/**
	 * Milliseconds; put back to 5000 whenever send or open state is reset.
	 */
	private long mDataTimeout = 5000;
	private CommunicationCallBack mCallback = null;
	private HandlerThread broadcastThreadConnect = null;
	private CtrlThread mCtrlThread = null;
	private CallbackThread mCallbackThread = null;
	private Handler mCallbackHandler = null;
	private ConditionVariable mSendFrameBlockConditione = null;
	private boolean needSetpin = false;
	private boolean userCloseDevice = false;
	private int commMode = -1;
	private boolean isExchanging;
	private boolean isreconnectOpen;
	private Timer mScanTimeoutTimer;
	private L_hetDownload het_download;
	private boolean downloadFlag;
	private boolean isStopCalibrate;

	private enum SearchState {
		NOTSTART,
		START,
		FINISHED
	}

	/**
	 * Takes reconnectObjectLock before mSendingLock. Code that needs both locks must take them in
	 * this same order.
	 */
	private class DataTimeoutTask extends TimerTask
	{
		@Override
		public void run() {
			synchronized (reconnectObjectLock) {
				mSendingLock.lock();
				// The close paths set mCtrlHandler to null, so a timeout that fires after close
				// posts nothing.
				if(mCtrlHandler != null)
				{
					Message msg = mCtrlHandler.obtainMessage();
					msg.arg1 = 14;
					msg.obj = null;
					msg.sendToTarget();
				}
				mSendingLock.unlock();	
			}
		}
	};
	private Timer mWaitDataTimeoutTimer = null;
	
	private class ScanTimeoutTask extends TimerTask
	{
		
		@Override
		public void run() {
			BluetoothLog.e("BluetoothCommManager_raw", "ScanTimeoutTask--run()");
			stopDiscovery();
		}
		
	};
	/**
	 * 一次数据交换最长时间，到时发送超时消息
	 */
	private boolean needWaitDataTimeout = false;


	/**
	 * Exchange data
	 * 
	 * @param dataList
	 *            the data list to be sent
	 * @param timeout
	 *            the data timeout
	 * @param callback
	 *            the callback of this exchange
	 */
	@Override
	public int exchangeData(List<Byte> dataList, long timeout,
			CommunicationCallBack callback) {
		// Returns -2 when not open, -3 while downloading, -1 while mSendingState is set, and 0
		// once the data is handed to the writer. Every early return unlocks by hand, so any new
		// return path must unlock too.
		mSendingLock.lock();// 同步锁，加到发送函数内
		Log.e("BluetoothCommManager_raw", "exchange timeout:" + timeout);
		if (!mOpenState) {
			Log.e("BluetoothCommManager_raw", "exhangeData Device is not open");
			mSendingLock.unlock();
			return -2;
		}
		if(downloadFlag)
		{
			BluetoothLog.e("BluetoothCommManager_raw", "exchangeData\ufffd?is downloading state,you cann't do anything ");
			mSendingLock.unlock();
			return -3;
		}
		if (mSendingState) {
			Log.e("BluetoothCommManager_raw", "exchanging data,can't enter exchanging data");
			mSendingLock.unlock();
			return -1;
		}
		isExchanging = true;
		mCallback = callback;
		Log.d("BluetoothCommManager_raw", "Enter Sending!");
		mSendingState = true;
		mDataTimeout = timeout;
		// Only one timeout timer is live at a time. The previous one is cancelled before a new one
		// is scheduled for timeout ms.
		if (needWaitDataTimeout) {
			if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}
			mWaitDataTimeoutTimer = new Timer();
			mWaitDataTimeoutTimer.schedule(new DataTimeoutTask(), mDataTimeout);
		}
		exchangeData(dataList);
		// onSendOK means the bytes went to the exchange thread, not that a reply came. It also
		// fires after a NullPointerException in the write, since the private overload always
		// returns 0.
		if (mCallback != null)
			mCallback.onSendOK();
		setDeviceState(4);
		mSendingState = false;
		Log.d("BluetoothCommManager_raw", "mSendingLock.unlock()");
		mSendingLock.unlock();

		return 0;
	}

	/**
	 * This overload leaves mCallback as it was. onSendOK goes to the callback of the last exchange
	 * that set one, or nowhere if none did.
	 */
	@Override
	public int exchangeData(List<Byte> dataList, long timeout) {
		mSendingLock.lock();// 同步锁，加到发送函数内
		Log.e("BluetoothCommManager_raw", "exchange timeout:" + timeout);
		if (!mOpenState) {
			Log.e("BluetoothCommManager_raw", "exhangeData Device is not open");
			mSendingLock.unlock();
			return -2;
		}
		if(downloadFlag)
		{
			BluetoothLog.e("BluetoothCommManager_raw", "exchangeData\ufffd?is downloading state,you cann't do anything ");
			mSendingLock.unlock();
			return -3;
		}
		if (mSendingState) {
			Log.e("BluetoothCommManager_raw", "exchanging data,can't enter exchanging data");
			mSendingLock.unlock();
			return -1;
		}

		isExchanging = true;
		Log.d("BluetoothCommManager_raw", "Enter Sending!");
		mSendingState = true;
		mDataTimeout = timeout;
		if (needWaitDataTimeout) {
			if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}
			mWaitDataTimeoutTimer = new Timer();
			mWaitDataTimeoutTimer.schedule(new DataTimeoutTask(), mDataTimeout);
		}
		exchangeData(dataList);
		if (mCallback != null)
			mCallback.onSendOK();
		setDeviceState(4);
		mSendingState = false;
		Log.d("BluetoothCommManager_raw", "mSendingLock.unlock()");
		mSendingLock.unlock();

		return 0;
	}

	/**
	 * Copies the list into a byte array one element at a time. A null element or a null
	 * mExchangeThread throws NullPointerException. That case opens mSendFrameBlockConditione from
	 * a separate thread after 200 ms, so a sender blocked on it is released. Always returns 0.
	 */
	private int exchangeData(List<Byte> dataList) {
		try {
			byte[] data = new byte[dataList.size()];
			for (int i = 0; i < dataList.size(); i++) {
				data[i] = dataList.get(i).byteValue();
			}
			mExchangeThread.write(data);
		} catch (NullPointerException e) {
			BluetoothLog
					.e("BluetoothCommManager_raw",
							"exchangeData(CommData commdata)--NullPointerException");
			// 等待200ms后释放发送阻塞
			new Thread() {
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mSendFrameBlockConditione.open();
				}
			}.start();
		}

		return 0;
	}
	
	/**
	 * Cancel the current exchange data process.<br>
	 * 
	 */
	@Override
	public int cancelExchange() {
		// Always returns -5 and does not stop the exchange. It only reports error 13 to mCallback
		// from a new thread, which reads mCallback after the lock is released.
		mSendingLock.lock();// lock,add to send func
		new Thread() {
			public void run() {
				if (mCallback != null)
					mCallback.onError(13, "Cancel failed.");
			}
		}.start();
		mSendingLock.unlock();
		return -5;
	}

	/**
	 * Close the device.
	 * 
	 * 
	 */
	@Override
	public synchronized void closeDevice() {
		// Holds mSendingLock for the whole close, so exchanges wait until it ends. The order is:
		// flags set, blocked senders released, timers and handler loopers stopped, worker threads
		// cancelled, the ACL broadcast wait, and only then receiver unregistered and state reset.
		mSendingLock.lock();// 同步锁，加到发送函数内
		if (!mOpenState) {
			BluetoothLog.w("BluetoothCommManager_raw", "closeDevice--not open");
			mSendingLock.unlock();
			return;
		}
		BluetoothLog.w("BluetoothCommManager_raw", "closing device");
		closeDevice = true;
		userCloseDevice = true;
		try {
			Thread.sleep(20);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		if (downloadFlag) {
			if (het_download != null) {
				het_download.downloadEnd();
			}
		}
		// Releases any sender blocked on the condition before its threads are cancelled.
		mSendFrameBlockConditione.open();
		if (mWaitDataTimeoutTimer != null) {
			mWaitDataTimeoutTimer.cancel();
			mWaitDataTimeoutTimer = null;
		}
		if (mCallbackHandler != null) {
			mCallbackHandler.removeMessages(0);
			mCallbackHandler.getLooper().quit();
			mCallbackHandler = null;
			mCallbackThread = null;
			
		}
		if (mCtrlHandler != null) {
			mCtrlHandler.removeMessages(0);
			mCtrlHandler.getLooper().quit();
			mCtrlHandler = null;
			mCtrlThread = null;
		}
		if (mSetupConnectionThread != null) {
			mSetupConnectionThread.cancel7();
			SetupConnectionThread thread_temp = mSetupConnectionThread;
			try {
				thread_temp.interrupt();
			} catch (Exception e) {
				BluetoothLog.w(
						"BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"
								+ e);
			}
			mSetupConnectionThread = null;
		}

		if (mExchangeThread != null) {
			// mExchangeThread is cancelled but keeps its reference here. Only closeResourceInner
			// sets it to null.
			mExchangeThread.cancel6();
		}

		long tempTime1 = System.currentTimeMillis();
		BluetoothLog.w("BluetoothCommManager_raw",
				"close--wait ACL disconnect broadcast");
		// block returns as soon as the condition is opened. So 3000 ms, or 500 ms when
		// bNoWaitAclDisconnectBroadcast is set, is only the upper bound of the wait.
		if (!bNoWaitAclDisconnectBroadcast)
			mCloseDeviceCondition.block(3000);// 等待ACL断开广播
		else
			mCloseDeviceCondition.block(500);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Closing the condition rearms it, so the next close blocks again instead of passing
		// straight through a condition left open.
		mCloseDeviceCondition.close();
		if (broadcastThreadConnect != null) {
			broadcastThreadConnect.quit();
			broadcastThreadConnect = null;
		} else {
			BluetoothLog.w("BluetoothCommManager_raw",
					"broadcastThreadConnect=null");
		}
		BluetoothLog.w("BluetoothCommManager_raw",
				"closeResource()--ConnectStateReceiverRegistered="
						+ ConnectStateReceiverRegistered);
		// IllegalArgumentException means the receiver was not registered. In that case, or on any
		// other exception, the flag stays true.
		if (ConnectStateReceiverRegistered) {
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w(
						"BluetoothCommManager_raw", "Receiver not registered--13--");
			} catch (Exception e) {
				BluetoothLog.w(
						"BluetoothCommManager_raw", "--unknown Exception catched--55--");
			}

		}

		needSetpin = false;
		resetOpenVar();
		commMode = -1;
		isExchanging = false;
		isreconnectOpen = false;
		btDeviceCmp = null;
		downloadFlag = false;
		if (mScanTimeoutTimer != null) {
			BluetoothLog.w("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--7");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}
		long tempTime2 = System.currentTimeMillis();
		BluetoothLog.w("BluetoothCommManager_raw", "tempTime2=" + tempTime2
				+ ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1="
				+ (tempTime2 - tempTime1));
		// If the ACL wait ended early, close sleeps another 1000 ms. For example, a broadcast
		// after 400 ms plus the 100 ms pause gives about 500 ms, which adds 1000 ms. A full 3000
		// ms timeout passes 2000 ms and adds nothing.
		if (!bNoWaitAclDisconnectBroadcast && (tempTime2 - tempTime1) < 2000)
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The no-wait flag is cleared on every close, so setting it shortens only the next close.
		bNoWaitAclDisconnectBroadcast = false;
		msocketLock = null;
		mSendingLock.unlock();
		BluetoothLog.w("BluetoothCommManager_raw", "closing device end");
	}

	/**
	 * The argument is ignored; this is the same as closeDevice().
	 */
	public synchronized void closeDevice(boolean waitBroadcast) {
		closeDevice();
	}

	private void resetSendVar() {
		mDataTimeout = 5000;
		setDeviceState(2);
		mSendingState = false;
	}

	private void resetOpenVar() {
		mDataTimeout = 5000;
		setDeviceState(0);
		mSendingState = false;
		mOpenState = false;
	}

	/**
	 * Close resource.
	 * 
	 * @see #closeResource()
	 */
	@Override
	public synchronized void closeResource() {
		// Same sequence as closeDevice, with an early return when the device is not open.
		mSendingLock.lock();// 同步锁，加到发送函数内
		if (!mOpenState) {
			BluetoothLog.w("BluetoothCommManager_raw", "closeResource--not open");
			mSendingLock.unlock();
			return;
		}
		{
			BluetoothLog.w("BluetoothCommManager_raw", "closing Resource");
			closeDevice = true;
			userCloseDevice = true;

			try {
				Thread.sleep(20);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			if (downloadFlag) {
				if (het_download != null) {
					het_download.downloadEnd();
				}
			}
			mSendFrameBlockConditione.open();
			if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}
			if (mCallbackHandler != null) {
				mCallbackHandler.removeMessages(0);
				mCallbackHandler.getLooper().quit();
				mCallbackHandler = null;
				mCallbackThread = null;
			}

			if (mCtrlHandler != null) {
				mCtrlHandler.removeMessages(0);
				mCtrlHandler.getLooper().quit();
				mCtrlHandler = null;
				mCtrlThread = null;
			}
			if (mSetupConnectionThread != null) {
				mSetupConnectionThread.cancel7();
				SetupConnectionThread thread_temp = mSetupConnectionThread;
				try {
					thread_temp.interrupt();
				} catch (Exception e) {
					BluetoothLog.w(
							"BluetoothCommManager_raw",
							"Exception-1-thread_temp.interrupt Exception:" + e);
				}
				mSetupConnectionThread = null;
			}

			if (mExchangeThread != null) {
				mExchangeThread.cancel6();
			}

			long tempTime1 = System.currentTimeMillis();
			BluetoothLog.w("BluetoothCommManager_raw",
					"close--wait ACL disconnect broadcast");
			if (!bNoWaitAclDisconnectBroadcast)
				mCloseDeviceCondition.block(3000);// 等待ACL断开广播
			else
				mCloseDeviceCondition.block(500);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mCloseDeviceCondition.close();
			if (broadcastThreadConnect != null) {
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			} else {
				BluetoothLog.w(
						"BluetoothCommManager_raw", "broadcastThreadConnect=null");
			}
			BluetoothLog
					.w("BluetoothCommManager_raw",
							"closeResource()--ConnectStateReceiverRegistered="
									+ ConnectStateReceiverRegistered);
			if (ConnectStateReceiverRegistered) {
				try {
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered = false;
				} catch (IllegalArgumentException e) {
					BluetoothLog.w(
							"BluetoothCommManager_raw",
							"Receiver not registered--13--");
				} catch (Exception e) {
					BluetoothLog.w(
							"BluetoothCommManager_raw", "--unknown Exception catched--57--");
				}

			}

			resetOpenVar();
			needSetpin = false;
			commMode = -1;
			isExchanging = false;
			isreconnectOpen = false;
			btDeviceCmp = null;
			downloadFlag = false;

			if (mScanTimeoutTimer != null) {
				BluetoothLog.w("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--9");
				mScanTimeoutTimer.cancel();
				mScanTimeoutTimer = null;
			}
			long tempTime2 = System.currentTimeMillis();
			BluetoothLog.w("BluetoothCommManager_raw", "tempTime2=" + tempTime2
					+ ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1="
					+ (tempTime2 - tempTime1));
			if (!bNoWaitAclDisconnectBroadcast && (tempTime2 - tempTime1) < 2000) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			bNoWaitAclDisconnectBroadcast = false;
			msocketLock = null;
			
			mSendingLock.unlock();
			BluetoothLog.w("BluetoothCommManager_raw", "closing Resource end");
		}
	}

	/**
	 * Unlike closeDevice and closeResource, this takes no lock, skips the open check and the
	 * download end, and always waits up to 3000 ms for the ACL broadcast. It also leaves
	 * bNoWaitAclDisconnectBroadcast unchanged, so calling it on a closed device still waits.
	 */
	private void closeResourceInner() {
		BluetoothLog.w("BluetoothCommManager_raw", "closeResourceInner");
		closeDevice = true;
		userCloseDevice = true;

		try {
			Thread.sleep(20);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		mSendFrameBlockConditione.open();
		if (mWaitDataTimeoutTimer != null) {
			mWaitDataTimeoutTimer.cancel();
			mWaitDataTimeoutTimer = null;
		}
		if (mCallbackHandler != null) {
			mCallbackHandler.removeMessages(0);
			mCallbackHandler.getLooper().quit();
			mCallbackHandler = null;
			mCallbackThread = null;
		}

		if (mCtrlHandler != null) {
			mCtrlHandler.removeMessages(0);
			mCtrlHandler.getLooper().quit();
			mCtrlHandler = null;
			mCtrlThread = null;
		}
		if (mSetupConnectionThread != null) {
			mSetupConnectionThread.cancel7();
			SetupConnectionThread thread_temp = mSetupConnectionThread;
			try {
				thread_temp.interrupt();
			} catch (Exception e) {
				BluetoothLog.w(
						"BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"
								+ e);
			}
			mSetupConnectionThread = null;
		}

		if (mExchangeThread != null) {
			mExchangeThread.cancel6();
			mExchangeThread = null;
		}

		long tempTime1 = System.currentTimeMillis();

		BluetoothLog.w("BluetoothCommManager_raw",
				"close--wait ACL disconnect broadcast");
		mCloseDeviceCondition.block(3000);// 等待ACL断开广播
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mCloseDeviceCondition.close();
		if (broadcastThreadConnect != null) {
			broadcastThreadConnect.quit();
			broadcastThreadConnect = null;
		} else {
			BluetoothLog.w("BluetoothCommManager_raw", "broadcastThreadConnect=null");
		}
		BluetoothLog.w("BluetoothCommManager_raw",
				"closeResource()--ConnectStateReceiverRegistered="
						+ ConnectStateReceiverRegistered);
		if (ConnectStateReceiverRegistered) {
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--13--");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_raw",
						"--unknown Exception catched--58--");
			}

		}

		resetOpenVar();
		needSetpin = false;
		commMode = -1;
		isExchanging = false;
		isreconnectOpen = false;
		btDeviceCmp = null;
		downloadFlag = false;

		if (mScanTimeoutTimer != null) {
			BluetoothLog.w(
					"BluetoothCommManager_raw", "cancel mScanTimeoutTimer--9");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}
		long tempTime2 = System.currentTimeMillis();
		BluetoothLog.w("BluetoothCommManager_raw", "tempTime2=" + tempTime2
				+ ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1="
				+ (tempTime2 - tempTime1));

		// Here the extra second depends only on elapsed time, not on the no-wait flag.
		if ((tempTime2 - tempTime1) < 2000) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		msocketLock = null;		
		BluetoothLog.w("BluetoothCommManager_raw", "closeResourceInner done");
	}

	/**
	   保存蓝牙参数文件
	  */
	private boolean saveBluetoothCommParameterToFileSystem(Context context,BluetoothCommParam bParam)
	{
			// Writes files/btCommParam/btHetParams.xml. The empty file is created only when the
			// directory is missing; otherwise the path goes to commParameter.save as is. Returns
			// the result of save, or false when the file cannot be created.
			CommParameter commParameter = new CommParameter(bParam);
			BluetoothLog.w(
					"BluetoothCommManager_raw",
					"save par to filesystem,BluetoothCommParam.rfCommMethod="
							+ (int)bParam.XCP_getRfCommMethod()
							+ ",BluetoothCommParam.sleepTime="
							+ (int)bParam.XCP_getSleepTime()
							+ ",BluetoothCommParam.needPair="
							+ (int)bParam.XCP_getNeedPair());
			File fileDir = context.getFilesDir();
			File btComParDir = new File(fileDir.getPath() + File.separator + "btCommParam");
			File btComParFile = new File(fileDir.getPath() + File.separator + "btCommParam" + File.separator + "btHetParams.xml");
			if (!btComParDir.exists()) {
				btComParDir.mkdirs();
				try {
					btComParFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					BluetoothLog.w("BluetoothCommManager_raw",
							"save--btComParFile.createNewFile() failure!---IOException");
					return false;
				}
			}
			BluetoothLog.w("BluetoothCommManager_raw", "save path = " + btComParFile.getAbsolutePath());
			if (commParameter.save(btComParFile.getAbsolutePath())) {
				BluetoothLog.w("BluetoothCommManager_raw", "save path success!");
				return true;
			} else {
				BluetoothLog.w("BluetoothCommManager_raw", "save path failure!");
				return false;
			}
	}
	
	/*
	   获取蓝牙参数文件
	*/
	private BluetoothCommParam loadBluetoothCommParameterFromFileSystem(Context mContext)
	{
		// Returns null when the file does not exist or fails to load, so callers must handle null.
		// The parameter mContext hides the static field of the same name inside this method.
		CommParameter commParameter = new CommParameter();
		// 还原通讯参数
		File fileDir = mContext.getFilesDir();								
		File btComParDir = new File(fileDir.getPath() + File.separator
				+ "btCommParam");
		File btComParFile = new File(fileDir.getPath() + File.separator
				+ "btCommParam" + File.separator + "btHetParams.xml");
		if (!btComParFile.exists()) {
			BluetoothLog.w("BluetoothCommManager_raw",
					"load-- " + btComParFile.toString()
							+ ",not exist ");
			return null;
		}
		BluetoothLog.w("BluetoothCommManager_raw",
				"Load path = " + btComParFile.getAbsolutePath());
		if (commParameter.load(btComParFile.getAbsolutePath())) {
			BluetoothLog.w("BluetoothCommManager_raw", "load path success!");
			BluetoothLog.w("BluetoothCommManager_raw",
					"load--commparams = " + commParameter.getBluetoothCommParam().toString());
			return commParameter.getBluetoothCommParam();
		} else {
			BluetoothLog.w("BluetoothCommManager_raw", "load--load path failure!");
			return null;
		}

	}

	/**
	 * Only sets the flag; nothing is stopped before this returns.
	 */
	@Override
	public void stopCalibrate() {
		BluetoothLog.w("BluetoothCommManager_raw", "stopCalibrate()");
		isStopCalibrate = true;
	}
}
