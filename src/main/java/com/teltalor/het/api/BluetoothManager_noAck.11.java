package com.teltalor.het.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothManager_noAck extends CommunicationManagerBase {
	private static final byte STX = 0x02;

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothAdapter mBtAdapter;
	private static BluetoothDevice btDeviceCmp = null;

	private Lock mSendingLock = null;
	private Lock msocketLock = null;

	private static Context mContext;

	private static boolean ConnectStateReceiverRegistered = false;

	private long mAckTimeout = 1000;
	private long mDataTimeout = 5000;
	private SetupConnectionThread mSetupConnectionThread;
	private ExchangeThread mExchangeThread;

	private CommunicationCallBack mCallback = null;

	private boolean mOpenState = false;
	private boolean mSendingState = false;

	private boolean sOpenBluetoothSuccess;
	private ConditionVariable sOpenBluetoothCondition;

	private boolean mSetupConnectionSuccess = false;
	private ConditionVariable mSetupConnectionCondition = null;

	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;

	private HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;

	private boolean openFailedReturned = false;

	private boolean lrcError = false;

	private short needPair_adjust = -1;
	private CtrlThread mCtrlThread = null;

	private static boolean readBlockFlag = false;

	private UnpackDataThread mUnpackDataThread = null;

	private static boolean closeDevice = false;

	private ConditionVariable mSetupThreadCancelCondition = null;

	private CommData commdata = null;

	private boolean userCloseDevice = false;

	private Timer mWaitDataTimeoutTimer = null;

	private long mTransferTimeStart = 0;

	private int commMode = -1;

	private boolean isExchanging;
	private boolean isreconnectOpen;
	private int bondState;
	private boolean isOpenWithPara;
	private boolean downloadFlag;

	private UnpackState curUnpackState;
	private ArrayList<Byte> rawDataList;
	private ArrayList<Byte> dataList;
	private CommFrame commFrame;
	private byte calcLRC;
	private Object unpackObjectLock_data;
	private boolean needWaitDataTimeout;
	private int mDeviceState_temp;

	private final BroadcastReceiver sBluezStateReceiver;
	private BroadcastReceiver bluetoothPairingRequest;

	private enum ProgressState {
		NOTSTART,
		START,
		FINISHED
	}

	// States of the frame parser, one per field of a received frame
	private enum UnpackState {
		STX,
		FRAMETYPE,
		FRAMENUMBER_HI,
		FRAMENUMBER_LO,
		FRAMELENGTH_HI,
		FRAMELENGTH_LO,
		FRAMEDATA,
		FRAMELRC,
		FRAMEETX
	}
	
	/**
	 * Runs on the Timer thread and only stops discovery.
	 */
	private class ScanTimeoutTask extends TimerTask {

		@Override
		public void run() {
			BluetoothLog.e("BluetoothCommManager_noAck", "ScanTimeoutTask--run()");
			stopDiscovery();
		}

	}

	/**
	 * Takes reconnectObjectLock and then mSendingLock, so the timeout message waits until any
	 * exchange or open holding the sending lock finishes. It posts arg1 = 14 to the control
	 * handler.
	 */
	private class DataTimeoutTask extends TimerTask {

		@Override
		public void run() {
			synchronized (reconnectObjectLock) {
				mSendingLock.lock();
				if (mCtrlHandler != null) {
					Message msg = mCtrlHandler.obtainMessage();
					msg.arg1 = 14;
					msg.obj = null;
					msg.sendToTarget();
				}
				mSendingLock.unlock();

			}

		}
	}
	
	/**
	 * Returns 0 if already open or newly connected, -1 for a malformed address, -2 for adapter,
	 * receiver or connection failures, and -3 on setup timeout. mSendingLock is held for the whole
	 * call, and every return path releases it.
	 */
	private synchronized int openDeviceForReconnect(String mac) {
		mSendingLock.lock();
		if (mOpenState) {
			mSendingLock.unlock();
			return 0;
		}
		BluetoothLog.w("BluetoothCommManager_noAck", "openDeviceForReconnect(String identifiers)");
		BluetoothLog.w("BluetoothCommManager_noAck", "mac=" + mac);
		// The parser state is reset under the same lock the unpack side uses, so a reader never
		// sees a half-cleared frame.
		synchronized (unpackObjectLock_data) {
			curUnpackState = UnpackState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new CommFrame();
			calcLRC = 0x00;
		}
		// Per-attempt flags are reset so state from a previous connection does not carry into this
		// one.
		mDeviceState_temp = -1;
		isreconnectOpen = true;
		readBlockFlag = false;
		// A fresh socket lock is created on every open.
		msocketLock = new ReentrantLock();
		closeDevice = false;
		openFailedReturned = false;
		lrcError = false;
		bondState = 0x00;
		needPair_adjust = -1;
		isOpenWithPara = false;

		if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
			BluetoothLog.e("BluetoothCommManager_noAck", "bluetooth device is not legal," + mac);
			mSendingLock.unlock();
			return -1;
		}

		mBtAdapter = mBluetoothAdapter;
		BluetoothDevice device = btDeviceCmp = mBtAdapter.getRemoteDevice(mac);
		if (!mBtAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");
			HandlerThread broadcastThreadOP = new HandlerThread(
					"BluetoothOPThread");
			broadcastThreadOP.start();
			Handler broadcastHandlerOP = new Handler(
					broadcastThreadOP.getLooper());

			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			try {
				// Registering the state receiver before enable() ensures the state-change
				// broadcast caused by enable() is not missed.
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(
						BluetoothAdapter.ACTION_STATE_CHANGED), null,
						broadcastHandlerOP);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--1-6-");
				broadcastThreadOP.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--18--");
				broadcastThreadOP.quit();
				mSendingLock.unlock();
				return -2;
			}

			if (!mBtAdapter.enable()) {
				BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is opening failed !");
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
				} catch (Exception e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--49--");
				}
				broadcastThreadOP.quit();
				mSendingLock.unlock();
				return -2;
			}
			// Wait for the adapter state receiver to report the result
			sOpenBluetoothCondition.block(10000);
			// block() also returns after 10 s with no broadcast, so sOpenBluetoothSuccess decides
			// the outcome. close() re-arms the condition for the next open.
			sOpenBluetoothCondition.close();
			try {
				mContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--50--");
			}
			broadcastThreadOP.quit();

			if (!sOpenBluetoothSuccess) {
				mSendingLock.unlock();
				return -2;
			}
		}

		if (mBtAdapter.isDiscovering()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "is discovering, cancelDisCovery");
			// An ongoing discovery is cancelled first because discovery slows down connection
			// setup.
			mBtAdapter.cancelDiscovery();
		}

		broadcastThread = new HandlerThread(
				"landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());

		IntentFilter filters = new IntentFilter();
		filters.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		// Maximum priority lets this receiver get the ordered pairing-request broadcast before
		// lower-priority receivers.
		filters.setPriority(Integer.MAX_VALUE);
		try {
			// Callbacks run on broadcastThread's looper, so they can still be delivered while this
			// method blocks waiting for setup.
			mContext.registerReceiver(bluetoothPairingRequest, filters, null,
					broadcastHandler);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--2-6-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--19--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}

		userCloseDevice = false;
		BluetoothLog.w("BluetoothCommManager_noAck", "opendeviceForReconnect()--ConnectStateReceiverRegistered="
				+ ConnectStateReceiverRegistered);
		// The flag is static and shared across instances. Any earlier registration is removed
		// first, and IllegalArgumentException just means none existed.
		if (!ConnectStateReceiverRegistered) {
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--10--");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--51--");
			}

			broadcastThreadConnect = new HandlerThread(
					"landibluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
			IntentFilter filters1 = new IntentFilter();
			filters1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filters1.setPriority(Integer.MAX_VALUE);
			try {
				mContext.registerReceiver(bluetoothConnectStateRequest,
						filters1, null, broadcastHandlerConnect);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--3-6-");
				// On failure, the pairing receiver registered just above and both handler threads
				// are torn down before returning.
				broadcastThread.quit();
				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e1) {
					BluetoothLog.e(
							"BluetoothCommManager_noAck",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--52--");
				}
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--20--");
				broadcastThread.quit();
				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e1) {
					BluetoothLog.e(
							"BluetoothCommManager_noAck",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--52--");
				}
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}

			ConnectStateReceiverRegistered = true;
		}

		mSetupConnectionSuccess = false;

		mSetupConnectionThread = new SetupConnectionThread(device);
		mSetupConnectionThread.setDaemon(true);
		mSetupConnectionThread.start();
		

		setDeviceState(1);

		long t1 = System.currentTimeMillis();
		// Waits up to 60 s for SetupConnectionThread to open the condition.
		// mSetupConnectionSuccess is only meaningful after this returns.
		mSetupConnectionCondition.block(60000);
		mSetupConnectionCondition.close();
		long t2 = System.currentTimeMillis();

		long diff = t2 - t1;

		// The pairing receiver is needed only during setup, so it is removed whether or not the
		// connection succeeded.
		broadcastThread.quit();

		try {
			mContext.unregisterReceiver(bluetoothPairingRequest);
		} catch (IllegalArgumentException e) {
			BluetoothLog.e("BluetoothCommManager_noAck",
					"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--16");
		} catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--53--");
		}

		if (mSetupConnectionSuccess) {
			BluetoothLog.e("BluetoothCommManager_noAck", "creat CtrlThread");

			mCtrlThread = new CtrlThread();
			mCtrlThread.start();

			BluetoothLog.e("BluetoothCommManager_noAck", "creat UnpackDataThread");
			mUnpackDataThread = new UnpackDataThread();
			mUnpackDataThread.start();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}

			// mOpenState becomes true only after CtrlThread and UnpackDataThread are running, so
			// exchangeData rejects sends until then.
			mOpenState = true;
			mSendingState = false;

			BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth success");

			setDeviceState(2);
			mSendingLock.unlock();
			return 0;
		} else {
			BluetoothLog.e("BluetoothCommManager_noAck", "mSetupConnectionSuccess=" + mSetupConnectionSuccess);
			// On failure the disconnect receiver and its thread are released, and the static flag
			// is cleared so the next open registers again.
			if (broadcastThreadConnect != null) {
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			} else {
				BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
			}
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--54--");
			}
			openFailedReturned = true;
			setDeviceState(0);
		}

		// Reached only on the failure path, because success has already returned.
		if (mSetupConnectionThread != null) {
			// Cancel the setup thread from a helper thread, waiting at most 10 s
			new Thread() {
				@Override
				public void run() {
					mSetupConnectionThread.cancel5();
					mSetupThreadCancelCondition.open();
				}
			}.start();

			// If cancel5() hangs, the wait still ends after 10 s and the thread is interrupted
			// anyway.
			mSetupThreadCancelCondition.block(10000);
			mSetupThreadCancelCondition.close();

			SetupConnectionThread thread_temp = mSetupConnectionThread;
			try {
				thread_temp.interrupt();
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e);
			}
			mSetupConnectionThread = null;
		}

		BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth failed");
		mSendingLock.unlock();
		// Nearly the whole wait elapsed: report a timeout
		if (diff > 59000) {
			return -3;
		} else {
			return -2;
		}
	}
	
	/**
	 * Returns -2 when not open, -3 while downloading, -1 when a send is in progress, and otherwise
	 * 0. onSendOK fires once the frame has been handed to the writer, not when a reply arrives.
	 */
	@Override
	public int exchangeData(List<Byte> data, long timeoutMs,
			CommunicationCallBack comm_callback) {
		mSendingLock.lock();
		BluetoothLog.e("BluetoothCommManager_noAck", "exchange timeout:"+timeoutMs);
		if (!mOpenState) {
			BluetoothLog.e("BluetoothCommManager_noAck", "exhangeData Device is not open");
			mSendingLock.unlock();
			return -2;
		}
		if (downloadFlag) {
			BluetoothLog.e("BluetoothCommManager_noAck",
					"exchangeData\ufffd?is downloading state,you cann't do anything ");
			mSendingLock.unlock();
			return -3;
		}
		if (mSendingState)
		{
			BluetoothLog.e("BluetoothCommManager_noAck", "exchanging data,can't enter exchanging data");
			mSendingLock.unlock();
			return -1;
		}

		isExchanging = true;
		mTransferTimeStart = System.currentTimeMillis();
		this.mCallback = comm_callback;
		BluetoothLog.w("BluetoothCommManager_noAck", "Enter Sending!");
		mSendingState = true;
		setDeviceState(3);
		byte[] buf = new byte[data.size()];
		for (int i = 0; i < data.size(); i++) {
			buf[i] = (data.get(i)).byteValue();
		}

		// Ack budget grows by 1000 ms per full 3072 bytes on top of a 1500 ms base, using integer
		// division. For example, 7000 bytes gives 1000*2+1500 = 3500 ms, and anything under 3072
		// bytes gives 1500 ms.
		mAckTimeout = (1000 * (data.size() / 3072)) + 1500;
		BluetoothLog.w("BluetoothCommManager_noAck", "mAckTimeout = " + mAckTimeout);
		
		// The data timeout is the larger of the caller's timeout and the ack budget. A 2000 ms
		// request with a 3500 ms budget waits 3500 ms.
		if(timeoutMs > mAckTimeout){
			mDataTimeout = timeoutMs;
		}else{
			mDataTimeout = mAckTimeout;
		}
		


		// A timeout timer runs only when needWaitDataTimeout is set and commMode is 0. Any earlier
		// timer is cancelled so at most one is pending.
		if (needWaitDataTimeout && (commMode == 0)) {
			if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}
			mWaitDataTimeoutTimer = new Timer();
			mWaitDataTimeoutTimer.schedule(new DataTimeoutTask(), mDataTimeout);
		}

		commdata = new CommData((byte) 0x44, data);

		exchangeData(commdata);
		if (mCallback != null) {
			mCallback.onSendOK();
		}
		
		setDeviceState(4);
		
		mSendingState = false;
		
		Log.d("BluetoothCommManager_noAck", "mSendingLock.unlock()");
		mSendingLock.unlock();
		return 0;
	}
	/**
	 * This overload leaves mCallback unchanged, so onSendOK goes to whichever callback the last
	 * callback-taking call stored, if any.
	 */
	@Override
	public int exchangeData(List<Byte> data, long timeoutMs) {
		mSendingLock.lock();
		BluetoothLog.e("BluetoothCommManager_noAck", "exchange timeout:"+timeoutMs);
		if (!mOpenState) {
			BluetoothLog.e("BluetoothCommManager_noAck", "exhangeData Device is not open");
			mSendingLock.unlock();
			return -2;
		}
		if (downloadFlag) {
			BluetoothLog.e("BluetoothCommManager_noAck",
					"exchangeData\ufffd?is downloading state,you cann't do anything ");
			mSendingLock.unlock();
			return -3;
		}
		if (mSendingState)
		{
			BluetoothLog.e("BluetoothCommManager_noAck", "exchanging data,can't enter exchanging data");
			mSendingLock.unlock();
			return -1;
		}

		isExchanging = true;
		mTransferTimeStart = System.currentTimeMillis();
		BluetoothLog.w("BluetoothCommManager_noAck", "Enter Sending!");
		mSendingState = true;
		setDeviceState(3);
		byte[] buf = new byte[data.size()];
		for (int i = 0; i < data.size(); i++) {
			buf[i] = (data.get(i)).byteValue();
		}
		mAckTimeout = (1000 * (data.size() / 3072)) + 1500;
		BluetoothLog.w("BluetoothCommManager_noAck", "mAckTimeout = " + mAckTimeout);
		
		if (timeoutMs >mAckTimeout) {
			mDataTimeout = timeoutMs;
		}else{
			mDataTimeout = mAckTimeout;
		}


		if (needWaitDataTimeout && (commMode == 0)) {
			if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}
			mWaitDataTimeoutTimer = new Timer();
			mWaitDataTimeoutTimer.schedule(new DataTimeoutTask(), mDataTimeout);
		}

		commdata = new CommData((byte) 0x44, data);

		exchangeData(commdata);
		
		if (mCallback != null) {
			mCallback.onSendOK();
		}
		setDeviceState(4);
		mSendingState = false;
		Log.d("BluetoothCommManager_noAck", "mSendingLock.unlock()");
		mSendingLock.unlock();
		return 0;

	}
	
	/**
	 * A NullPointerException while packing or writing is logged and swallowed. Callers get 0
	 * whether or not the frame was written.
	 */
	private int exchangeData(CommData commData) {

		CommFrame commFrame;
		try {
			commFrame = FrameUtil.PackBluetoothFrame(commData);
			mExchangeThread.write(commFrame.toByteArray());
		} catch (NullPointerException e) {
			BluetoothLog
					.e("BluetoothCommManager_noAck", "exchangeData(CommData commdata)--NullPointerException");
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
			return 0;
		}

		return 0;
	}
}
