/*
 * Manages one audio-jack link to an external device. openDevice opens the controller, sends a
 * parameter handshake and blocks in waitfor until onParameter succeeds or 12 seconds pass;
 * exchangeData, cancelExchange and closeDevice then send frames and arm a one-shot Timer. The
 * controller callbacks run under mWaitLock, move mCommState forward and pass results to the
 * caller's CommunicationCallBack through a Handler on a dedicated HandlerThread, so user callbacks
 * run on that thread rather than while the lock is held. mOpenFlag and mWaitFlag, both guarded by
 * mWaitLock, decide which callbacks take effect; in duplex mode most callbacks are accepted in any
 * state except closing and closed. Calibration is a separate path: AudioCommAdapter reports
 * progress, information and completion to the stored CalibrateParamCallback.
 */
package com.teltalor.het.comm.api;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.teltalor.het.adapter.AudioCommAdapter;
import com.teltalor.het.adapter.CommAdapter;
import com.teltalor.het.adapter.CommParameter;
import com.teltalor.het.api.DownloadCallback;
import com.teltalor.het.control.CCommController;
import com.teltalor.het.control.CCommControllerEx;
import com.teltalor.het.control.ICommDebug;
import com.teltalor.het.control.Logger;
import com.teltalor.het.setting.AudioCommParam;
import com.teltalor.het.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton: the constructor is private and instances come only from
 * getInstance(Context).
 */
public class AudioJackManager extends CommunicationManagerBase implements CommAdapter.ICommAdapterListener<AudioCommParam>, CCommController.ICommControllerListener{

	private static final String libVersion = "2.2.23.0922";

	private static AudioJackManager mManagerInstance = null;

	/**
	 * Codes returned by the open, exchange and cancel methods or posted to onError. The values are
	 * not unique: -1, -2 and -3 each name more than one constant, so read a code in the context of
	 * the method that produced it.
	 */
	public static final int ERROR_AUDIOJACK_SUCCESS						= 0;
	public static final int ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE       = -1;
	public static final int ERROR_AUDIOJACK_DEVICE_NOT_OPEN             = -2;
	public static final int ERROR_AUDIOJACK_SHAKE_FAIL					= -3;
	public static final int ERROR_AUDIOJACK_BE_CANCELING				= -3;
	public static final int ERROR_AUDIOJACK_NO_DEVICE_DETECTED			= -4;
	public static final int ERROR_AUDIOJACK_CANCEL_NOT_NEED				= -1;
	public static final int ERROR_AUDIOJACK_CANCEL_SUCCESS              = 12;
	public static final int ERROR_AUDIOJACK_CANCEL_FAIL              	= 13;
	public static final int ERROR_AUDIOJACK_INIT_AUDIOTRACK_FAIL		= -1;
	public static final int ERROR_AUDIOJACK_INIT_AUDIORECORD_FAIL		= -2;
	public static final int ERROR_AUDIOJACK_DECODE_WAVE_FAIL            = 3;
	public static final int ERROR_AUDIOJACK_TIMEOUT               		= 5;
	public static final int ERROR_AUDIOJACK_WRITE_DATA_ERROR			= 9;
	public static final int ERROR_AUDIOJACK_READ_DATA_ERROR				= 10;
	public static final int ERROR_AUDIOJACK_MEMORY_NOT_ENOUGH			= 4;
	public static final int ERROR_AUDIOJACK_FRAME_FORMAT_ERROR			= 7;
	public static final int ERROR_AUDIOJACK_BYTE_FORMAT_ERROR			= 6;
	public static final int ERROR_AUDIOJACK_EXCHANGE_STATE_ERROR		= 11;
	public static final int ERROR_AUDIOJACK_NODEVICEDETECT		= 14;
	public static final int ERROR_AUDIOJACK_AUDIOFOCUSLOSS		= 15;
	
	public static final String STR_CANCEL_FAILURE 						= "Cancel exchange failure.";
	public static final String STR_CANCEL_SUCCESS 						= "Cancel exchange success.";

	public static final int ERROR_AUDIOJACK_UNKNOW_ERROR 				= 8;


	private Context mContext = null;
	private CCommController mCommController = null;
	private CommunicationCallBack mCallBack = null;

	/**
	 * True only while a thread is blocked in waitfor. onParameter and onShutdown ignore their
	 * event unless it is set, and signalfor clears it to end the wait.
	 */
	private boolean mWaitFlag = false;
	private Object mWaitLock = new Object();

	/**
	 * Set only by a successful handshake in onParameter. It is cleared by closeResource, by
	 * openDevice before each handshake, and by onError when the device is no longer detected;
	 * exchange, cancel and data callbacks are refused while it is false.
	 */
	private boolean mOpenFlag = false;

	/**
	 * Holds at most one pending exchange or cancel timeout. It is replaced on each launch and
	 * cancelled when a reply settles the exchange.
	 */
	private Timer mExchangeTimer = null;

	private AudioCommAdapter mAudioCommAdapter = null;
	private CalibrateParamCallback mCalibrateCallback = null;
	/**
	 * Progress messages that arrive while still SENDING, before onSend confirms the send; onSend
	 * replays them after onSendOK so the caller sees them in order.
	 */
	private List<byte []> mMessageList = new ArrayList<byte[]>();
	/**
	 * Holds only the newest data frame received while still SENDING; onSend delivers it once the
	 * send is confirmed.
	 */
	private List<byte []> mDataList = new ArrayList<byte[]>();
	public static String getLibVersion(){
		return libVersion;
	}

	/**
	 * Returns the existing instance whatever context is passed, so later contexts are ignored. It
	 * creates the instance only when none exists and the context is non-null; otherwise it returns
	 * null.
	 */
	public static synchronized AudioJackManager getInstance(Context context){
		if(null != mManagerInstance)
			return mManagerInstance;
		if(context != null){
			mManagerInstance = new AudioJackManager(context);
			return mManagerInstance;
		}
		return null;
	}

	/**
	 * Returns null until getInstance(Context) has created the instance.
	 */
	public static synchronized AudioJackManager getInstance(){
		if (null != mManagerInstance) {
			return mManagerInstance;
		}
		return null;
	}
	/**
	 * Duplex until openDevice stores the caller's mode.
	 */
	private CommunicationMode mCommMode = CommunicationMode.MODE_DUPLEX;
	/**
	 * Registering this as the adapter listener routes calibration events to onProgress,
	 * onInformation and onComplete.
	 */
	private AudioJackManager(Context context){
		super();

		this.mContext = context;
		mCommController = new CCommControllerEx();
		mAudioCommAdapter = new AudioCommAdapter(mCommController,this.mContext);
		mAudioCommAdapter.registerAdapterListener(this);
	}

	private CommState mCommState = CommState.STATE_CLOSED;

	/**
	 * Typical path: CLOSED to OPENING in openDevice, then IDLE. exchangeData moves to SENDING,
	 * onSend to RECVING, and onData, onError or the timeout back to IDLE. cancelExchange enters
	 * CANCELING; closeDevice enters CLOSING, which ends in CLOSED.
	 */
	private enum CommState{
		STATE_CLOSED,
		STATE_OPENING,
		STATE_IDLE,
		STATE_SENDING,
		STATE_RECVING,
		STATE_CANCELING,
		STATE_CLOSING,
	}

	@Override
	public void onParameter(byte[] arg0) {
		// The handshake reply counts only while openDevice is blocked in waitfor during OPENING. A
		// reply that arrives after the 12-second wait finds mWaitFlag false and is dropped.
		synchronized (mWaitLock) {
			if(!mWaitFlag){
				return;
			}

			if(CommState.STATE_OPENING != mCommState){
				return;
			}

			cancelExchangeTimer();

			// openDevice reads this flag after waitfor returns, so success depends on the flag,
			// not on whether the wait timed out.
			mOpenFlag = true;

			Logger.shareInstance().writeLog(LOG_FILENAME, "onParameter : open success");

			signalfor();
		}
	}

	@Override
	public void onCancel(byte[] arg0) {
		synchronized (mWaitLock) {
			if(!mOpenFlag){
				return;
			}

			// Master-slave accepts a cancel confirmation only while CANCELING; duplex accepts it
			// in any state other than closing or closed.
			if((CommState.STATE_CANCELING == mCommState)||
					(CommunicationMode.MODE_DUPLEX == mCommMode && CommState.STATE_CLOSING != mCommState && CommState.STATE_CLOSED != mCommState)){

				cancelExchangeTimer();
				// Returning to IDLE lets a master-slave caller start a new exchange.
				mCommState = CommState.STATE_IDLE;	

				if(null != mCallBack){
					Logger.shareInstance().writeLog(LOG_FILENAME, "onCancel : onError cancel success.");
					if(null != mCallBackHandler){
						mCallBackHandler.PostMessageForError(ERROR_AUDIOJACK_CANCEL_SUCCESS, STR_CANCEL_SUCCESS, mCallBack);
					}
				}
			}
		}
	}

	@Override
	public void onData(byte[] arg0) {
		synchronized (mWaitLock) {
			if(!mOpenFlag){
				return;
			}

			// Same acceptance rule as onCancel, but keyed on RECVING.
			if((CommState.STATE_RECVING == mCommState)||
					(CommunicationMode.MODE_DUPLEX == mCommMode && CommState.STATE_CLOSING != mCommState && CommState.STATE_CLOSED != mCommState)){
				cancelExchangeTimer();
				mCommState = CommState.STATE_IDLE;

				if(null != mCallBack){
					Logger.shareInstance().writeLog(LOG_FILENAME, "onData : onReceive = "+arg0.length);
					if(null != mCallBackHandler){
						mCallBackHandler.PostMessageForReceive(arg0, mCallBack);
					}
				}
			}else if(CommState.STATE_SENDING == mCommState){
				// Data came before onSend confirmed the send. Only the newest frame is kept, so
				// the caller still gets onSendOK before onReceive.
				mDataList.clear();
				mDataList.add(arg0);
				Logger.shareInstance().writeLog(LOG_FILENAME, "onData : sending but recv data,then add to dataList");		
			}
		}
	}

	@Override
	public void onDevicePlugged() {

	}

	@Override
	public void onDeviceUnplugged() {

	}

	@Override
	public void onError(int vEid, String vEmsg) {
		synchronized (mWaitLock) {

			// Maps controller codes to public codes; for example -2 becomes
			// ERROR_AUDIOJACK_TIMEOUT (5), and an unlisted code such as -7 becomes
			// ERROR_AUDIOJACK_UNKNOW_ERROR (8). Code -11 returns at once and does not even wake a
			// waiter.
			int iErrorCode = ERROR_AUDIOJACK_UNKNOW_ERROR;	
			switch(vEid){
			case -10:
				iErrorCode = ERROR_AUDIOJACK_NODEVICEDETECT;
				break;
			case -11:
				return;
			case -6:
				iErrorCode = ERROR_AUDIOJACK_INIT_AUDIOTRACK_FAIL;
				break;
			case -5:
				iErrorCode = ERROR_AUDIOJACK_INIT_AUDIORECORD_FAIL;
				break;
			case -4:
				iErrorCode = ERROR_AUDIOJACK_READ_DATA_ERROR;
				break;
			case -3:
				iErrorCode = ERROR_AUDIOJACK_WRITE_DATA_ERROR;
				break;
			case -9:
				iErrorCode = ERROR_AUDIOJACK_AUDIOFOCUSLOSS;
				break;
			case -2:
				iErrorCode = ERROR_AUDIOJACK_TIMEOUT;
				break;
			case -1:
				iErrorCode = ERROR_AUDIOJACK_WRITE_DATA_ERROR;
				break;
			default:
				iErrorCode = ERROR_AUDIOJACK_UNKNOW_ERROR;
			}

			// Before the handshake succeeds, an error wakes openDevice so it fails at once instead
			// of waiting the full 12 seconds; nothing is posted to the callback.
			if(!mOpenFlag){
				signalfor();
				return;
			}

			// With the flag cleared, later exchangeData, cancelExchange and closeDevice calls
			// treat the link as not open.
			if(ERROR_AUDIOJACK_NODEVICEDETECT == iErrorCode){
				mOpenFlag = false;
			}

			// The error is posted when an exchange is pending, when a master-slave cancel is
			// pending, or in duplex unless closing or closed. In master-slave IDLE the error only
			// wakes waiters.
			if((CommState.STATE_RECVING == mCommState)||(CommState.STATE_SENDING == mCommState)||(CommState.STATE_CANCELING == mCommState&&CommunicationMode.MODE_MASTERSLAVE == mCommMode)||
					(CommunicationMode.MODE_DUPLEX == mCommMode && CommState.STATE_CLOSING != mCommState && CommState.STATE_CLOSED != mCommState)){
				cancelExchangeTimer();
				mCommState = CommState.STATE_IDLE;

				if(null != mCallBack){
					Logger.shareInstance().writeLog(LOG_FILENAME, "onError : onError ["+iErrorCode+"] "+vEmsg);
					if(null != mCallBackHandler){
						mCallBackHandler.PostMessageForError(iErrorCode, vEmsg, mCallBack);
					}
				}
			}
			// Also wakes closeDevice if it is blocked in CLOSING, so the shutdown wait ends early.
			signalfor();
		}
	}

	@Override
	public void onMessage(byte[] arg0) {
		synchronized (mWaitLock) {
			if(!mOpenFlag){
				return;
			}

			// Progress is posted at once when receiving or in duplex; while SENDING it is queued
			// for onSend.
			if((CommState.STATE_RECVING == mCommState)||
					(CommunicationMode.MODE_DUPLEX == mCommMode && CommState.STATE_CLOSING != mCommState && CommState.STATE_CLOSED != mCommState)){

				if(null != mCallBack){
					if(null != mCallBackHandler){
						mCallBackHandler.PostMessageForProgress(arg0, mCallBack);
					}
				}
			}else if(CommState.STATE_SENDING == mCommState){
				mMessageList.add(arg0);
				Logger.shareInstance().writeLog(LOG_FILENAME, "onData : sending but recv message,then add to messageList = "+mMessageList.size());		
			}
		}
	}

	@Override
	public void onSend(byte arg0) {
		synchronized (mWaitLock) {
			if(!mOpenFlag){
				return;
			}

			// Only this exact byte value confirms a send; any other value is ignored.
			if(arg0 != 0x44){
				return;
			}

			if((CommState.STATE_SENDING == mCommState)||
					(CommunicationMode.MODE_DUPLEX == mCommMode && CommState.STATE_CLOSING != mCommState && CommState.STATE_CLOSED != mCommState)){
				// The exchange timer stays armed, so a master-slave exchange can still time out
				// while waiting for its reply.
				mCommState = CommState.STATE_RECVING;

				if(null != mCallBack){
					Logger.shareInstance().writeLog(LOG_FILENAME, "onSend : onSendOK");
					if(null != mCallBackHandler){
						mCallBackHandler.PostMessageForSendOK(mCallBack);	
					}
					// Replays the progress messages queued during SENDING, in arrival order, after
					// onSendOK.
					if(mMessageList.size()>0)
					{
						Logger.shareInstance().writeLog(LOG_FILENAME, "onSend : onProgress = "+mMessageList.size());

						if(null != mCallBackHandler){
							for(int i=0;i<mMessageList.size();i++){
								mCallBackHandler.PostMessageForProgress(mMessageList.get(i), mCallBack);
							}
						}
						mMessageList.clear();
					}

					// A frame that arrived early finishes the exchange here: the timer is
					// cancelled, the state returns to IDLE and the last buffered frame is
					// delivered.
					if(mDataList.size()>0)
					{
						cancelExchangeTimer();
						mCommState = CommState.STATE_IDLE;
						Logger.shareInstance().writeLog(LOG_FILENAME, "onSend : onReceive = "+mDataList.size());

						if(null != mCallBackHandler){
							mCallBackHandler.PostMessageForReceive(mDataList.get(mDataList.size()-1), mCallBack);
						}
						mDataList.clear();
					}

				}
			}
		}
	}

	@Override
	public void onShutdown(byte[] arg0) {
		synchronized (mWaitLock) {
			// Counts only while closeDevice is blocked in waitfor with the state set to CLOSING.
			if(!mWaitFlag){
				return;
			}

			if(CommState.STATE_CLOSING != mCommState){
				return;
			}

			cancelExchangeTimer();

			mCommState = CommState.STATE_CLOSED;

			Logger.shareInstance().writeLog(LOG_FILENAME, "onShutdown : close success");

			signalfor();
		}
	}

	/**
	 * Must run inside mWaitLock's monitor; wait releases it so callbacks can call signalfor. The
	 * loop retries on wakeups without a signal and on swallowed interrupts until mWaitFlag clears.
	 * Elapsed time is measured from entry and each retry waits a full msec again, so an early wake
	 * without a signal can stretch the wait to almost twice msec before it returns false. For
	 * example, with msec 12000 and a signal at 3000 ms it returns true.
	 */
	protected boolean waitfor(long msec){
		synchronized (mWaitLock) {
			mWaitFlag = true;

			boolean res = true;
			long curtimemsec = System.currentTimeMillis();
			do{
				try {
					mWaitLock.wait(msec);

					if((System.currentTimeMillis() - curtimemsec) >= msec){
						res = false;
						mWaitFlag = false;
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}while(mWaitFlag);

			return res;

		}
	}

	protected void signalfor(){
		synchronized (mWaitLock) {
			mWaitFlag = false;
			// notify wakes a single waiter. openDevice and closeDevice are synchronized on this,
			// so only one waitfor runs at a time.
			mWaitLock.notify();

		}
	}

	/**
	 * A null task or a delay of zero or less launches nothing and leaves any existing timer
	 * running. Otherwise a new daemon Timer replaces the old one, because a cancelled Timer cannot
	 * schedule again.
	 */
	protected void launchExchangeTimer(TimerTask task, long pdelay){
		synchronized (mWaitLock) {
			if((null != task)&&(0 < pdelay)){
				if(null != mExchangeTimer){
					mExchangeTimer.cancel();
					mExchangeTimer = null;
				}
				mExchangeTimer = new Timer("Alden.AudioJackManager.Exchange.Timer",true);
				mExchangeTimer.schedule(task, pdelay);
			}
		}
	}

	protected void cancelExchangeTimer(){
		synchronized (mWaitLock) {
			if(null != mExchangeTimer){
				mExchangeTimer.cancel();
				mExchangeTimer = null;
			}
		}
	}

	/**
	 * Returns false when there is no context; the headset check is the only device detection done
	 * here.
	 */
	protected boolean isWiredHeadsetOn() {
		boolean res = false;
		if (mContext != null) {
			AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			res = am.isWiredHeadsetOn();
		}

		return res;
	}

	@Override
	public synchronized int openDevice(String pDevAddress, CommParameter pParam,
			CommunicationCallBack pCallBack, CommunicationMode pCommMode) {
		// Tears down any earlier session, including its callback thread, before opening again.
		closeResource();//close all resource

		if(!isWiredHeadsetOn()){	
			return ERROR_AUDIOJACK_NO_DEVICE_DETECTED;	
		}

		AudioCommParam audioparam = null;
		if(null != pParam){
			audioparam = pParam.getAudioCommParam();
		}

		int error = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
		// Up to three attempts, each after a 500 ms sleep. Codes -5 and -6 retry; any other
		// nonzero code aborts at once. Example: -6 three times returns
		// ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE (-1) after about 1.5 s of sleeping.
		for(int i=0;i<3;i++){//Try three times to open;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			int open_res = mCommController.Open(audioparam, mContext, this);
			if(0 != open_res){
				switch(open_res){
				case -5:
					error = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
					closeResource();
					break;
				case -6:
					error = ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE;
					closeResource();
					break;
				default://other error
					closeResource();
					return ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
				}
			}else{
				error = ERROR_AUDIOJACK_SUCCESS;
				break;
			}
		}
		if(ERROR_AUDIOJACK_SUCCESS != error){
			return error;
		}

		int res_shake = ERROR_AUDIOJACK_SHAKE_FAIL;
		synchronized (mWaitLock) {

			// The callback and mode are stored under the lock before the handshake, so callbacks
			// triggered by it see them.
			mCallBack = pCallBack;

			mCommMode = pCommMode;

			cancelExchangeTimer();

			mOpenFlag = false;

			// Each open starts a fresh callback thread; closeResource quits it.
			mCallBackThread = new HandlerThread("Alden.AudioJackManager.CallBackThread");
			mCallBackThread.start();
			mCallBackHandler = new CallBackHandler(mCallBackThread.getLooper());

			// waitfor releases mWaitLock, which lets onParameter or onError run and signal.
			if(0 == mCommController.SendParameter()){
				mCommState = CommState.STATE_OPENING;

				if(!waitfor(12000)){
					Logger.shareInstance().writeLog(LOG_FILENAME, "openDevice waitfor timeout...");
				}

				if(mOpenFlag){
					mCommState = CommState.STATE_IDLE;
					res_shake = 0;
				}else{
					res_shake = ERROR_AUDIOJACK_SHAKE_FAIL;
					// Failure also stops the callback thread started above.
					closeResource();
				}

			}else{
				res_shake = ERROR_AUDIOJACK_SHAKE_FAIL;
				closeResource();
			}

		}
		return res_shake;
	}

	@Override
	public int openDevice(String pDevAddress, CommunicationCallBack pCallBack,
			CommunicationMode pCommMode, int pResendCnt, int pspeed) {
		return 0;
	}

	@Override
	public synchronized int openDevice(String pDevAddress,
			CommunicationCallBack pCallBack, CommunicationMode pCommMode) {
		return openDevice(pDevAddress, null, pCallBack, pCommMode);
	}

	/**
	 * Opens with no callback in master-slave mode.
	 */
	@Override
	public int openDevice(String pDevAddress, CommParameter pParam) {
		return openDevice(pDevAddress, pParam, null, CommunicationMode.MODE_MASTERSLAVE);
	}

	@Override
	public synchronized int openDevice(String pDevAddress) {
		return openDevice(pDevAddress, (CommParameter)null);
	}

	@Override
	public int openDevice(String pDevAddress,
			CommunicationCallBack pCallBack) {
		// Opens with default parameters in duplex mode.
		return openDevice(pDevAddress, null, pCallBack, CommunicationMode.MODE_DUPLEX);
	}

	@Override
	public int openDeviceWithSetpin(String pDevAddress,
			String pSetpin, CommunicationCallBack pCallBack,
			CommunicationMode pCommMode) {
		return openDevice(pDevAddress, pCallBack, pCommMode);
	}

	@Override
	public int openDeviceWithSetpin(String pDevAddress,
			String pSetpin, CommunicationCallBack pCallBack) {
		return openDevice(pDevAddress, pCallBack);
	}

	@Override
	public synchronized boolean isConnected() {
		synchronized (mWaitLock) {
			boolean res = false;

			// Connected means the controller is open, the handshake has succeeded and a wired
			// headset is still reported.
			if(!mCommController.isOpened() || !mOpenFlag){
				return res;
			}

			res = isWiredHeadsetOn();

			return res;
		}
	}



	@Override
	public synchronized int exchangeData(List<Byte> pSendData, long pTimeout, CommunicationCallBack pCallBack) {
		synchronized (mWaitLock) {
			int res = ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE;

			if(!mCommController.isOpened() || !mOpenFlag){
				return ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
			}

			if(!isWiredHeadsetOn()){
				return ERROR_AUDIOJACK_NO_DEVICE_DETECTED;
			}

			// Master-slave needs IDLE, so only one exchange runs at a time; duplex lets sends
			// overlap.
			if((CommState.STATE_IDLE != mCommState) && CommunicationMode.MODE_DUPLEX != mCommMode){
				return ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE;
			}

			// Replaces the stored callback for every later post, including those from the overload
			// without a callback.
			mCallBack = pCallBack;

			cancelExchangeTimer();
			// Clears frames buffered during an earlier exchange so onSend cannot deliver stale
			// data.
			mDataList.clear();
			mMessageList.clear();
			if(0 == mCommController.SendData(StringUtil.ByteList2byteArray(pSendData))){
				mCommState = CommState.STATE_SENDING;

				// Fires only in master-slave while still SENDING or RECVING: it flushes pending
				// output, returns to IDLE and posts onTimeout. In duplex it does nothing, and a
				// pTimeout of zero or less arms no timer at all.
				launchExchangeTimer(new TimerTask() {
					@Override
					public void run() {
						synchronized (mWaitLock) {
							if(!((CommState.STATE_RECVING == mCommState)||(CommState.STATE_SENDING == mCommState))){
								return;
							}
							if(CommunicationMode.MODE_MASTERSLAVE != mCommMode){
								return;
							}
							mCommController.flushSending();
							mCommState = CommState.STATE_IDLE;

							if(null != mCallBack){
								if(null != mCallBackHandler){
									mCallBackHandler.PostMessageForTimeout(mCallBack);
								}
							}
						}
					}
				}, pTimeout);

				res = 0;
			}else{
				Logger.shareInstance().writeLog(LOG_FILENAME, "SendData Fail...");
				res = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
			}
			return res;
		}
	}

	@Override
	public synchronized int exchangeData(List<Byte> pSendData, long pTimeout) {

		// Reuses the callback stored by the last open or exchange.
		return exchangeData(pSendData, pTimeout, mCallBack);
	}

	@Override
	public void breakOpenProcess() {

		throw new UnsupportedOperationException();
	}

	@Override
	public synchronized int cancelExchange() {
		synchronized (mWaitLock) {
			int res = 0;
			if(!mCommController.isOpened() || !mOpenFlag){
				return ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
			}

			if(!isWiredHeadsetOn()){
				return ERROR_AUDIOJACK_NO_DEVICE_DETECTED;
			}

			// Master-slave refuses a second cancel while one is pending; duplex allows repeats.
			if((CommunicationMode.MODE_DUPLEX != mCommMode)&&((CommState.STATE_CANCELING == mCommState))){
				return ERROR_AUDIOJACK_BE_CANCELING;
			}

			cancelExchangeTimer();

			if(0 == mCommController.SendCancel()){
				mCommState = CommState.STATE_CANCELING;

				// If no onCancel arrives within 8 s, master-slave returns to IDLE and the callback
				// gets ERROR_AUDIOJACK_CANCEL_FAIL.
				launchExchangeTimer(new TimerTask() {
					@Override
					public void run() {
						synchronized (mWaitLock) {
							if(CommunicationMode.MODE_DUPLEX == mCommMode){
								return;
							}
							if(!(CommState.STATE_CANCELING == mCommState)){
								return;
							}
							mCommController.flushSending();
							mCommState = CommState.STATE_IDLE;

							if(null != mCallBack){
								if(null != mCallBackHandler){
									mCallBackHandler.PostMessageForError(ERROR_AUDIOJACK_CANCEL_FAIL, STR_CANCEL_FAILURE, mCallBack);
								}
							}
						}
					}
				}, EXCHANGE_CANCEL_TIMEOUT);

				res = ERROR_AUDIOJACK_SUCCESS;
			}else{
				Logger.shareInstance().writeLog(LOG_FILENAME, "SendCancel Fail...");
				res = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
			}
			return res;
		}
	}

	@Override
	public synchronized void closeDevice() {
		synchronized (mWaitLock) {

			// Nothing to shut down on the device, so only local resources are released.
			if(!mCommController.isOpened() || !mOpenFlag){
				closeResource();
				return;
			}

			cancelExchangeTimer();

			// With the jack unplugged the shutdown handshake is skipped.
			if(!isWiredHeadsetOn()){
				closeResource();
				return;
			}

			// The state is set before sending so onShutdown recognises the reply. closeResource
			// runs whether the reply came or the 12-second wait ran out.
			mCommState = CommState.STATE_CLOSING;
			if(0 == mCommController.SendShutDown()){
				if(!waitfor(12000)){
					Logger.shareInstance().writeLog(LOG_FILENAME, "closeDevice waitfor timeout...");
				}
			}
			closeResource();
		}
	}

	@Override
	public synchronized void closeResource() {
		mCommController.Close();		

		cancelExchangeTimer();

		synchronized (mWaitLock) {
			mOpenFlag = false;

			mCommState = CommState.STATE_CLOSED;

			if(null != mCallBackThread){
				mCallBackThread.quit();

				// Join is skipped when closeResource runs on the callback thread itself, such as a
				// user callback calling closeDevice, because a thread joining itself would block
				// for the whole 10-second timeout.
				if(mCallBackThread.getId() != Thread.currentThread().getId()){
					try {
						mCallBackThread.join(SLEEP_TIME_JOIN_THREADEXIT);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				mCallBackThread = null;

				// With the handler null, the callbacks' null checks skip posting until the next
				// open.
				mCallBackHandler = null;
			}
		}
	}

	/**
	 * Each post captures the callback passed at that moment, so replacing mCallBack later does not
	 * redirect events already queued.
	 */
	protected class CallBackHandler extends Handler{

		public class CallBackParams{
			public CommunicationCallBack cb = null;

			public byte[] data = null;

			public int code = 0;

			public String details = null;

			public CallBackParams(CommunicationCallBack c){
				cb = c;
			}
		}

		public static final int CALLBACK_ON_SENDOK = 1;
		public static final int CALLBACK_ON_PROGRESS = 2;
		public static final int CALLBACK_ON_RECEIVE = 3;
		public static final int CALLBACK_ON_TIMEOUT = 4;
		public static final int CALLBACK_ON_ERROR = 5;

		public CallBackHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Messages without parameters or a callback are dropped.
			CallBackParams obj = (CallBackParams) msg.obj;
			if(null == obj){
				return;
			}

			if(null == obj.cb){
				return;
			}

			switch(msg.what){
			case CALLBACK_ON_SENDOK:
				obj.cb.onSendOK();
				break;
			case CALLBACK_ON_PROGRESS:
				obj.cb.onProgress(obj.data);
				break;
			case CALLBACK_ON_RECEIVE:
				obj.cb.onReceive(obj.data);
				break;
			case CALLBACK_ON_TIMEOUT:
				obj.cb.onTimeout();
				break;
			case CALLBACK_ON_ERROR:
				obj.cb.onError(obj.code, obj.details);
				break;
			default:
				break;
			}
		}

		public void PostMessageForSendOK(CommunicationCallBack c){
			CallBackParams p = new CallBackParams(c);
			Message msg = obtainMessage(CALLBACK_ON_SENDOK, p);
			msg.sendToTarget();
		}

		public void PostMessageForProgress(byte[] d, CommunicationCallBack c){
			CallBackParams p = new CallBackParams(c);
			p.data = d;

			Message msg = obtainMessage(CALLBACK_ON_PROGRESS, p);
			msg.sendToTarget();
		}

		public void PostMessageForReceive(byte[] d, CommunicationCallBack c){
			CallBackParams p = new CallBackParams(c);
			p.data = d;

			Message msg = obtainMessage(CALLBACK_ON_RECEIVE, p);
			msg.sendToTarget();
		}

		public void PostMessageForError(int e, String msg, CommunicationCallBack c){
			CallBackParams p = new CallBackParams(c);
			p.code = e;
			p.details = msg;

			Message _msg = obtainMessage(CALLBACK_ON_ERROR, p);
			_msg.sendToTarget();
		}

		public void PostMessageForTimeout(CommunicationCallBack c){
			CallBackParams p = new CallBackParams(c);

			Message msg = obtainMessage(CALLBACK_ON_TIMEOUT, p);
			msg.sendToTarget();
		}
	}

	private CallBackHandler mCallBackHandler = null;

	private HandlerThread mCallBackThread = null;

	/**
	 * Window for a master-slave cancel confirmation before CANCEL_FAIL is posted.
	 */
	private static final long EXCHANGE_CANCEL_TIMEOUT = 8000;

	private static final int WAIT_TIMEOUT = 12000;

	/**
	 * Longest time closeResource waits for the callback thread to finish.
	 */
	private static final int SLEEP_TIME_JOIN_THREADEXIT = 10000;

	private static final String LOG_FILENAME = "I-AudioJackManger.txt";

	public synchronized ICommDebug getDebugCtrl() {
		return Logger.shareInstance();
	}

    @Override
    public void downLoad(String vFileName, DownloadCallback vDownLoadCallBack, String vSavePath) {
        throw new UnsupportedOperationException();
    }

	@Override
	public void downLoad(String vFileName, DownloadCallback vDownLoadCallBack) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void cancelDownload() {
		throw new UnsupportedOperationException();
	}

	@Override
	public synchronized boolean calibrateCommParameter(String pDevAddress,
			CalibrateParamCallback cb) {
		// A null callback returns false without starting the adapter; the stored callback stays
		// set after stopCalibrate.
		if(null == cb){
			return false;
		}

		mCalibrateCallback = cb;
		return mAudioCommAdapter.startAdapt();
	}

	@Override
	public synchronized void stopCalibrate() {
		mAudioCommAdapter.stopAdapt();
	}

	public synchronized void closeAudioResource() {
		closeResource();
	}

	@Override
	public void newDownload(String fileName, DownloadCallback vDownLoadCallBack) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<DeviceInfo> getBondedDevices() {
		throw new UnsupportedOperationException();
	}

	@Override
	public DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return DeviceCommunicationChannel.AUDIOJACK;
	}

	@Override
	public int getCommunicationMode()
	{
		// 1 for duplex, 0 for master-slave.
		return mCommMode == CommunicationMode.MODE_DUPLEX? 1: 0;

	}

	@Override
	public void onProgress(double pProgress) {
		// These calibration callbacks lock this, the same monitor as the synchronized public
		// methods, so they block while, for example, openDevice waits out its handshake.
		synchronized (this) {
			if(mCalibrateCallback != null){
				mCalibrateCallback.onProgress(pProgress);
			}	
		}
	}

	@Override
	public void onInformation(String pInformation, AudioCommParam param) {
		synchronized (this) {
			if(mCalibrateCallback != null){
				mCalibrateCallback.onInformation(pInformation);
			}	
		}
	}

	@Override
	public void onComplete(int pResult, AudioCommParam param) {
		synchronized (this) {
			if(mCalibrateCallback != null){
				// Wraps the adapted parameters as an audio-jack CommParameter, which a caller can
				// pass to openDevice to reach the controller's Open.
				mCalibrateCallback.onComplete(pResult,new CommParameter(param, CommParameter.CommParamType.TYPE_AUDIOJACK));
			}	
		}
	}

}
