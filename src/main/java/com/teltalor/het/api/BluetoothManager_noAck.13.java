package com.teltalor.het.api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import com.teltalor.het.comm.api.CommunicationManagerBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

public class BluetoothManager_noAck extends CommunicationManagerBase {

	private ExchangeThread mExchangeThread;
	private SetupConnectionThread mSetupConnectionThread;

	private Lock mSendingLock = null;
	private Lock msocketLock = null;

	// whether the device is open or not
	private boolean mOpenState = false;

	// for device broadcast of connectState
	private HandlerThread broadcastThreadConnect = null;

	// set when a received frame has an incorrect LRC
	private boolean lrcError = false;

	private boolean lastStateIsConnected = false;

	// this is for processing received data
	private CtrlThread mCtrlThread;
	private UnpackDataThread mUnpackDataThread;
	private Handler mUnpackDataHandler;

	private boolean needSetpin = false;

	private static Context mContext;

	private boolean reconnected = false;
	private Timer mWaitDataTimeoutTimer;

	// The communication mode used
	private int commMode = -1;

	// close device flag.
	private static boolean closeDevice;
	// User close device flag.
	private boolean userCloseDevice;
	private static BluetoothDevice btDeviceCmp;
	private boolean isExchanging = false;
	private boolean isreconnectOpen = false;
	private int mDeviceState_temp;

	// declare handlers
	private static Handler mCtrlHandler;

	// the scan timeout timer
	private Timer mScanTimeoutTimer;

	private boolean downloadFlag = false;
	/** Is this class monitor the state of the remote device. */
	private static boolean ConnectStateReceiverRegistered = false;
	private static ConditionVariable mCloseDeviceCondition = new ConditionVariable();
	private boolean needWaitDataTimeout;

	/** This is for receiving data frame */
	private enum UnpackState {
		// get STX
		STX,

		// get FrameType
		FRAMETYPE,

		// get high octet of FrameNumber
		FRAMENUMBER_HI,

		// get low octet of FrameNumber
		FRAMENUMBER_LO,

		// get high octet of FrameLength
		FRAMELENGTH_HI,

		// get low octet of FrameLength
		FRAMELENGTH_LO,

		// get FrameData
		FRAMEDATA,

		// get FrameLRC
		FRAMELRC,

		// get FrameETX
		FRAMEETX
	};

	private enum ProcessState {
		// unstart
		NOTSTART,

		// start
		START,

		// finished
		FINISHED
	}

	/**
	 * Receive state kept between UnPackBluetoothFrame calls, guarded by unpackObjectLock_data.
	 */
	private UnpackState curUnpackState;
	private ArrayList<Byte> rawDataList;
	private CommFrame commFrame;
	private ArrayList<Byte> dataList;
	/**
	 * A short, so only lengths 0 to 0x7FFF pass the range check.
	 */
	private short frameLength;
	private int frameNumber;
	// XOR of every byte from FrameType up to the last data byte
	private byte calcLRC;
	private Object unpackObjectLock_data;

	/**
	 * Runs on the Timer thread, not the caller's, once the scan time is up.
	 */
	private class ScanTimeoutTask extends TimerTask {

		@Override
		public void run() {
			BluetoothLog.e("BluetoothCommManager_noAck", "ScanTimeoutTask--run()");
			stopDiscovery();
		}
	};

/**
 * Full close. It stops the handlers, the setup thread and the exchange thread, then waits for
 * mCloseDeviceCondition before resetting all open-state fields.
 */
private void closeResourceInner() {
	BluetoothLog.w("BluetoothCommManager_noAck", "closeResourceInner");
	closeDevice = true;
	userCloseDevice = true;
	try {
		Thread.sleep(20);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	reconnected = false;
	if(mWaitDataTimeoutTimer != null){
		mWaitDataTimeoutTimer.cancel();
		mWaitDataTimeoutTimer = null;
	}
	if (mCtrlHandler != null) {
		// clear the message queue before quitting the looper
		mCtrlHandler.removeMessages(0);
		mCtrlHandler.getLooper().quit();
		mCtrlHandler = null;
		mCtrlThread = null;
	}

	if (mUnpackDataHandler != null) {
		// clear the message queue before quitting the looper
		mUnpackDataHandler.removeMessages(0);
		mUnpackDataHandler.getLooper().quit();
		mUnpackDataHandler = null;
		mUnpackDataThread = null;
	}
	if (mSetupConnectionThread != null) {
		mSetupConnectionThread.cancel5();
		final SetupConnectionThread thread_temp = mSetupConnectionThread;
		try {
			// close open thread if user cancel open device
			thread_temp.interrupt();
		} catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e);
		}
		mSetupConnectionThread = null;
	}
	if (mExchangeThread != null) {
		mExchangeThread.cancel4();
		mExchangeThread = null;
	}
	long tempTime1=System.currentTimeMillis();
	BluetoothLog.w("BluetoothCommManager_noAck", "close--wait ACL disconnect broadcast");
	// Returns at once if the condition is already open, otherwise after at most 3000 ms. close()
	// below re-arms it so the next close waits again.
	mCloseDeviceCondition.block(3000);
	try {
		Thread.sleep(100);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	mCloseDeviceCondition.close();
	if(broadcastThreadConnect!=null){
		broadcastThreadConnect.quit();
		broadcastThreadConnect = null;
	}else{
		BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
	}
	
	BluetoothLog.w("BluetoothCommManager_noAck", "closeResource()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
	// The flag is cleared only when unregister succeeds; IllegalArgumentException means the
	// receiver was not registered.
	if (ConnectStateReceiverRegistered) {
		try {
			mContext.unregisterReceiver(bluetoothConnectStateRequest);
			ConnectStateReceiverRegistered = false;
		} catch (IllegalArgumentException e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--13--");
		} catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--58--");
		}
	}
	resetOpenVar();
	needSetpin = false;

	// needWaitDataTimeout is set only when a download was in progress at close.
	if (downloadFlag) {
		BluetoothLog.e("BluetoothCommManager_noAck", "closeResourceInner:downloadFlag=true,reset it");
		downloadFlag = false;
		needWaitDataTimeout = true;
	}
	commMode = -1;
	isExchanging = false;
	mDeviceState_temp = -1;
	isreconnectOpen = false;
	btDeviceCmp = null;
	downloadFlag = false;

	if (mScanTimeoutTimer != null) {
		BluetoothLog.w("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--9");
		mScanTimeoutTimer.cancel();
		mScanTimeoutTimer = null;
	}
	long tempTime2=System.currentTimeMillis();
	long tempTime3=tempTime2-tempTime1;
	BluetoothLog.w("BluetoothCommManager_noAck", "tempTime2="+tempTime2+",tempTime1="+tempTime1+",tempTime2-tempTime1="+tempTime3);
	// A close that finished in under 2000 ms gets 1000 ms more. If the condition opens after 300
	// ms, the total is about 1.4 s; a 3000 ms timeout skips the extra sleep.
	if(tempTime3<2000){
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	msocketLock = null;

	BluetoothLog.w("BluetoothCommManager_noAck", "closeResourceInner done"); 

}

/**
 * Runs only when the device is open. It holds both the object monitor and mSendingLock, and every
 * return must release mSendingLock, as the early return does.
 */
private synchronized void closeResourceForReconnect() {
	mSendingLock.lock();
	if (!mOpenState) {
		BluetoothLog.w("BluetoothCommManager_noAck", "closeResourceForReconnect--not open");
		mSendingLock.unlock();
		return;
	}
	BluetoothLog.w("BluetoothCommManager_noAck", "closeResourceForReconnect");

	// Unlike closeResourceInner, closeDevice is left unchanged and no ACL-disconnect wait happens;
	// a fixed 500 ms pause follows the thread shutdown instead.
	userCloseDevice = true;
	try {
		Thread.sleep(20);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	reconnected = false;

	if (mCtrlHandler != null) {
		// clear the message queue before quitting the looper
		mCtrlHandler.removeMessages(0);
		mCtrlHandler.getLooper().quit();
		mCtrlHandler = null;
		mCtrlThread = null;
	}

	if (mUnpackDataHandler != null) {
		// clear the message queue before quitting the looper
		mUnpackDataHandler.removeMessages(0);
		mUnpackDataHandler.getLooper().quit();
		mUnpackDataHandler = null;
		mUnpackDataThread = null;
	}
	if (mSetupConnectionThread != null) {
		mSetupConnectionThread.cancel5();
		final SetupConnectionThread thread_temp = mSetupConnectionThread;
		try {
			// close open thread if user cancel open device
			thread_temp.interrupt();
		} catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e);
		}
		mSetupConnectionThread = null;
	}
	if (mExchangeThread != null) {
		mExchangeThread.cancel4();
		mExchangeThread = null;
	}
	try {
		Thread.sleep(500);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	if(broadcastThreadConnect!=null){

		broadcastThreadConnect.quit();
		broadcastThreadConnect = null;
	}else{
		BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
	}
	
	BluetoothLog.w("BluetoothCommManager_noAck", "closeResource()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
	if (ConnectStateReceiverRegistered) {
		try {
			mContext.unregisterReceiver(bluetoothConnectStateRequest);
			ConnectStateReceiverRegistered = false;
		} catch (IllegalArgumentException e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--13--");
		} catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--59--");
		}

	}
	resetOpenVar();
	needSetpin = false;
	mDeviceState_temp = -1;
	isreconnectOpen = false;
	msocketLock = null;
	btDeviceCmp = null;
	mSendingLock.unlock();
	BluetoothLog.w("BluetoothCommManager_noAck", "closeResourceForReconnect end"); 

}

private boolean saveBluetoothCommParameterToFileSystem(Context context, BluetoothCommParam param) {
	CommParameter parameter = new CommParameter(param);
	BluetoothLog.w("BluetoothCommManager_noAck", "save par to filesystem,BluetoothCommParam.rfCommMethod=" + param.XCP_getRfCommMethod()
			+ ",BluetoothCommParam.sleepTime=" + param.XCP_getSleepTime()
			+ ",BluetoothCommParam.needPair=" + param.XCP_getNeedPair());
	File filesDir = context.getFilesDir();
	File btComParDir = new File(filesDir.getPath() + File.separator + "btCommParam");
	File btComParFile = new File(filesDir.getPath() + File.separator + "btCommParam" + File.separator + "btHetParams.xml");
	// The directory and file are created only when the directory is missing, and a failed file
	// creation returns false before anything is saved.
	if (!btComParDir.exists()) {
		btComParDir.mkdirs();
		try {
			btComParFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			BluetoothLog.w("BluetoothCommManager_noAck", "save--btComParFile.createNewFile() failure!---IOException");
			return false;
		}
	}
	BluetoothLog.w("BluetoothCommManager_noAck", "save path = " + btComParFile.getAbsolutePath());
	if (parameter.save(btComParFile.getAbsolutePath())) {
		BluetoothLog.w("BluetoothCommManager_noAck", "save path success!");
		return true;
	}
	BluetoothLog.w("BluetoothCommManager_noAck", "save path failure!");
	return false;
}

/**
 * Returns null when the file is missing or cannot be loaded, so callers must handle null.
 */
private BluetoothCommParam loadBluetoothCommParameterFromFileSystem(Context context) {
	CommParameter parameter = new CommParameter();
	File filesDir = context.getFilesDir();
	File btComParDir = new File(filesDir.getPath() + File.separator + "btCommParam");
	File btComParFile = new File(filesDir.getPath() + File.separator + "btCommParam" + File.separator + "btHetParams.xml");
	if (!btComParFile.exists()) {
		BluetoothLog.w("BluetoothCommManager_noAck", "load-- " + btComParFile.toString() + ",not exist ");
		return null;
	}
	BluetoothLog.w("BluetoothCommManager_noAck", "Load path = " + btComParFile.getAbsolutePath());
	if (parameter.load(btComParFile.getAbsolutePath())) {
		BluetoothLog.w("BluetoothCommManager_noAck", "load path success!");
		BluetoothLog.w("BluetoothCommManager_noAck", "load--commparams = " + parameter.getBluetoothCommParam().toString());
		return parameter.getBluetoothCommParam();
	}
	BluetoothLog.w("BluetoothCommManager_noAck", "load--load path failure!");
	return null;
}

	/** This is for receiving data frame */
	public void UnPackBluetoothFrame(byte[] buf, int len)
			throws FrameParseException {
		// All parser fields, including rawDataList, dataList, commFrame and calcLRC, are touched
		// only under this lock.
		synchronized (unpackObjectLock_data) {
			for (int i = 0; i < len; i++) {
				rawDataList.add(buf[i]);
			}
			BluetoothLog.w("BluetoothCommManager_noAck", "UnPackBluetoothFrame, rawDataList.size=" + rawDataList.size()
							+ ",curUnpackState=" + curUnpackState);
			// Each state consumes at most one byte, and parse state persists across calls, so a
			// frame may arrive split over any number of calls.
			while (rawDataList.size() != 0) {
				switch (curUnpackState) {
				case STX:
					BluetoothLog.w("BluetoothCommManager_noAck", "STX");
					if (rawDataList.get(0) != 0x02) {
						BluetoothLog.w("BluetoothCommManager_noAck", "STX is wrong!");
						FrameParseException temp = new FrameParseException(
								"STX is wrong!");
						temp.setErrorType(-1);
						throw temp;
					}
					commFrame.setSTX(rawDataList.get(0));
					rawDataList.remove(0);
					curUnpackState = UnpackState.FRAMETYPE;
					break;
				case FRAMETYPE:
					BluetoothLog.w("BluetoothCommManager_noAck", "FRAMETYPE");
					BluetoothLog.w("BluetoothCommManager_noAck",
							"FRAMETYPE=" + rawDataList.get(0) + "");
					if (rawDataList.get(0) != 'P' && rawDataList.get(0) != 'S'
							&& rawDataList.get(0) != 'A'
							&& rawDataList.get(0) != 'N'
							&& rawDataList.get(0) != 'M'
							&& rawDataList.get(0) != 'D'
							&& rawDataList.get(0) != 'C') {
						BluetoothLog.w("BluetoothCommManager_noAck", "FrameType is wrong!");
						FrameParseException temp = new FrameParseException(
								"FrameType is wrong!");
						temp.setErrorType(-3);
						throw temp;
					}
					calcLRC ^= rawDataList.get(0);
					commFrame.setFrameType(rawDataList.get(0));
					rawDataList.remove(0);
					curUnpackState = UnpackState.FRAMENUMBER_HI;
					break;
				case FRAMENUMBER_HI:
					BluetoothLog.w("BluetoothCommManager_noAck",
							"FRAMENUMBER_HI,FRAMENUMBER_HI=" + (rawDataList.get(0) & 0xff) + "");
					calcLRC ^= rawDataList.get(0);
					frameNumber = 0x0000; 
					// Each Byte is sign-extended before the shift, so the mask keeps only the high
					// octet; a high byte of 0x81 gives 0x8100, not 0xFFFF8100.
					frameNumber = (rawDataList.get(0) << 8) & 0xff00;
					rawDataList.remove(0);
					curUnpackState=UnpackState.FRAMENUMBER_LO;
					break;
				case FRAMENUMBER_LO:
					BluetoothLog.w("BluetoothCommManager_noAck",
							"FRAMENUMBER_LO,FRAMENUMBER_LO=" + (rawDataList.get(0) & 0xff) + "");
					// Masking the low octet keeps a byte of 0x80 or above from setting every high
					// bit; 0x12 then 0x34 gives frame number 0x1234.
					frameNumber |= (rawDataList.get(0) & 0xff);
					BluetoothLog.w("BluetoothCommManager_noAck", "RcvFrameNumber=" + frameNumber);
					calcLRC ^= rawDataList.get(0);
					rawDataList.remove(0);
					commFrame.setFrameNumber(frameNumber);
					curUnpackState=UnpackState.FRAMELENGTH_HI;
					break;
				case FRAMELENGTH_HI:
					BluetoothLog.w("BluetoothCommManager_noAck", "FRAMELENGTH_HI");
					calcLRC ^= rawDataList.get(0);
					frameLength = 0;
					// A high octet of 0x80 or above makes this short negative, and the negative
					// check below rejects it, so the largest usable data length is 0x7FFF.
					frameLength = (short) (rawDataList.get(0) << 8);
					rawDataList.remove(0);
					curUnpackState = UnpackState.FRAMELENGTH_LO;
					break;
				case FRAMELENGTH_LO:
					BluetoothLog.w("BluetoothCommManager_noAck", "FRAMELENGTH_LO");
					// Without the mask a low octet such as 0x90 would sign-extend and overwrite
					// the high octet; 0x01 then 0x2C gives 300.
					frameLength |= (rawDataList.get(0)&0xff);
					BluetoothLog.w("BluetoothCommManager_noAck", "frameLength=" + frameLength);
					if (frameLength < 0 || frameLength > 0xfffe) {
						BluetoothLog.w("BluetoothCommManager_noAck", "FrameLength is wrong!");
						FrameParseException temp = new FrameParseException("FrameLength is wrong!");
						temp.setErrorType(-2);
						throw temp;
					}
					// The length octet joins the LRC only after the range check passes, and on
					// failure it is left in rawDataList.
					calcLRC ^= rawDataList.get(0);
					rawDataList.remove(0);
					commFrame.setFrameLength(frameLength);
					curUnpackState = UnpackState.FRAMEDATA;
					break;
				case FRAMEDATA:
					// One data byte is taken per loop pass. With a zero length nothing is consumed
					// and the state moves straight to FRAMELRC.
					if (dataList.size() < commFrame.getFrameLength()) {
						calcLRC ^= rawDataList.get(0);
						dataList.add(rawDataList.get(0));
						rawDataList.remove(0);
					}
					if (dataList.size() == commFrame.getFrameLength()) {
						BluetoothLog.w("BluetoothCommManager_noAck", "FRAMEDATA--read all data=" + dataList.size());
						commFrame.setFrameData(dataList);
						curUnpackState = UnpackState.FRAMELRC;
					}
					break;
				case FRAMELRC:
					BluetoothLog.w("BluetoothCommManager_noAck", "FRAMELRC");
					byte frameLRC = rawDataList.get(0);
					rawDataList.remove(0);
					// Example: type 'D' (0x44), number 0x00 0x01, length 0x00 0x01, data 0x10
					// gives 0x44^0x00^0x01^0x00^0x01^0x10 = 0x54. STX, LRC and ETX are not
					// included.
					int a=calcLRC&0xFF;
					int b=frameLRC&0xFF;
					BluetoothLog.w("BluetoothCommManager_noAck", " calcLRC:"+a+" compareLRC:"+b);
					if (calcLRC != frameLRC) {
						FrameParseException temp = new FrameParseException("FrameLRC is wrong! calcLRC:"
											+ (calcLRC&0xFF)+ " compareLRC:"
											+ (frameLRC&0xFF));
						// lrcError is written while holding mSendingLock, the lock that also
						// guards the handler hand-off and closeResourceForReconnect.
						mSendingLock.lock();
						lrcError = true;
						mSendingLock.unlock();
						temp.setErrorType(-4);
						throw temp;
					}
					commFrame.setFrameLRC(frameLRC);
					// Reset only after a match, so the next frame's XOR starts from zero.
					calcLRC = 0;
					curUnpackState = UnpackState.FRAMEETX;
					break;
				case FRAMEETX:
					BluetoothLog.w("BluetoothCommManager_noAck", "FRAMEETX");
					if (rawDataList.get(0) != 0x03) {
						BluetoothLog.w("BluetoothCommManager_noAck", "ETX is wrong!");
						FrameParseException temp = new FrameParseException(
								"ETX is wrong!");
						temp.setErrorType(-5);
						throw temp;
					}
					commFrame.setETX(rawDataList.get(0));
					rawDataList.remove(0);
					BluetoothLog.w("BluetoothCommManager_noAck", "rawDataList size="
							+ rawDataList.size());
					// Copied because dataList is cleared just below and reused for the next frame,
					// while this CommData goes to another thread.
					ArrayList<Byte> tempArrayList=new ArrayList<Byte>();
					for (int k = 0; k < dataList.size(); k++) {
						tempArrayList.add(dataList.get(k));
					}
					
					CommData data=new CommData(commFrame.getFrameType(), tempArrayList);
					data.setFrameNum(commFrame.getFrameNumber());

					//prepare for next recieve
					dataList.clear();
					curUnpackState = UnpackState.STX;
					commFrame=new CommFrame();//clear commFrame

					// closeResourceForReconnect nulls mCtrlHandler while holding this same lock,
					// so that path cannot clear the handler between the null check and the send.
					mSendingLock.lock();
					if (mCtrlHandler != null) 
					{
						// Only a change from state 2 to state 4 is made here; lastStateIsConnected
						// records that the device was in state 2 when the data arrived.
						if(getDeviceState() == 2){//recieve data ,and send to APP,set deviceState to busy
							setDeviceState(4);
							lastStateIsConnected = true;
						}
                      BluetoothLog.w("BluetoothCommManager_noAck", "UnPackBluetoothFrame-send data handle event");

						// obtainMessage() leaves what at 0, which is why removeMessages(0) at
						// close drops frames that are still queued.
						Message m = mCtrlHandler.obtainMessage();
						m.arg1 = 0;
						m.obj = data;
						m.sendToTarget();
					}

					mSendingLock.unlock();
					break;
				default:
					break;
				}
			}
		}
	}
}
