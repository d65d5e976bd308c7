package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.teltalor.het.comm.api.CalibrateParamCallback;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.tms_for_noack.L_hetDownload;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;

public class BluetoothManager_raw extends CommunicationManagerBase {

	private enum SearchState {
		NOTSTART,
		START,
		FINISHED
	}

	private static final String TAG_BLUETOOTH_STRING = "bluetooth";
	private static final String PATH_RESOURCE_STRING = "com/teltalor/het/api/BluetoothCommParams.xml";

	public static final int ON_RECEIVE	= 1;

	/**
	 * MSGWHAT_BLUETOOTHADAPTER and MSGWHAT_SEARCH_COMPLETE are both 1. This is harmless only
	 * because they go to different handlers, AdapterHandler and SearchCompleteHandler.
	 */
	private static final int MSGWHAT_BLUETOOTHADAPTER = 1;
	private static final int MSGWHAT_SEARCH_COMPLETE = 1;

	private static final String DEBUG_TAG                           = "BluetoothCommManager_raw";
	private static final int STATE_DISCONNECT                       = 0;
	private static final int STATE_CONNECTING                       = 1;
	private static final int STATE_CONNECTED                        = 2;
	private static final int STATE_SENDING                          = 3;
	private static final int STATE_RECVING                          = 4;
	private static final int STATE_CANCEL                           = 5;
	private static final int STATE_CLOSING                           = 6;

	private String pinCode = "0000";
	private boolean needSetpin = false;
	private boolean defaultNeedSetpin = false;
	private boolean userCloseDevice = false;

	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	private static final String PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";

	private static String libManagerVersion = "btRaw_1.1.4.0804";
	private static Context mContext = null;
	private static BluetoothManager_raw mBtCommManager = null;
	private static ConditionVariable mCloseDeviceCondition = new ConditionVariable();

	/**
	 * The standard Serial Port Profile UUID, used for RFCOMM sockets.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String CONNECT_STATE_REQUEST = "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED";
	private static boolean ConnectStateReceiverRegistered = false;
	private static boolean readBlockFlag = false;
	private static Handler mCtrlHandler = null;
	private static boolean closeDevice = false;

	private static BluetoothDevice btDeviceCmp = null;

	private static boolean isTestMode = false;
	private static short TestMode_RfCommMethodNum = -1;
	private static short TestMode_needPair = -1;
	private static short TestMode_SleepTime = -1;
	private static boolean TestMode_notDelay = false;
	private static int mOpenFailedBlockCounts = 0;
	private static boolean bNoWaitAclDisconnectBroadcast = false;

	/**
	 * Registered once for the whole class and shared by every instance, so it only reads static
	 * state (btDeviceCmp, mCtrlHandler, closeDevice, mCloseDeviceCondition).
	 */
	private static BroadcastReceiver bluetoothConnectStateRequest = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			BluetoothLog.e(DEBUG_TAG, "receive disconnect state change broadcast:" + intent.getAction());
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (device == null) {
				BluetoothLog.w(DEBUG_TAG, "device is null");
				return;
			}

			BluetoothLog.e(DEBUG_TAG, "BluetoothDevice=" + device);
			BluetoothLog.e(DEBUG_TAG, "btDeviceCmp=" + btDeviceCmp);

			// 过滤本次连接要连接的设备，需在btDeviceCmp赋值后才能打开广播
			if (!btDeviceCmp.equals(device)) {
				BluetoothLog.e(DEBUG_TAG, "BluetoothDevice is not equal last,exit");
				return;
			}

			BluetoothLog.w(DEBUG_TAG, "BluetoothDevice equal last,coutinue...");

			//连接状态改变
			if (intent.getAction().equals(CONNECT_STATE_REQUEST)) {
				// Integer.MIN_VALUE matches no adapter state, so an intent without the extra falls
				// through to default and is ignored.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, Integer.MIN_VALUE);
				BluetoothLog.w(DEBUG_TAG, "ACTION_CONNECTION_STATE_CHANGED state =" + state);
				switch (state) {
					case BluetoothAdapter.STATE_DISCONNECTING:
						BluetoothLog.e(DEBUG_TAG, "STATE_DISCONNECTING");
						break;
					case BluetoothAdapter.STATE_CONNECTED:
						BluetoothLog.e(DEBUG_TAG, "STATE_CONNECTED");
						break;
					case BluetoothAdapter.STATE_CONNECTING:
						BluetoothLog.e(DEBUG_TAG, "STATE_CONNECTING");
						break;
					case BluetoothAdapter.STATE_DISCONNECTED:
						BluetoothLog.e(DEBUG_TAG, "disconnect state change--STATE_DISCONNECTED");

						if (mCtrlHandler != null) {
							Message msg = mCtrlHandler.obtainMessage();
							// A DISCONNECTED connection-state change and an ACL disconnect both
							// post this same arg1 code, so the control handler can receive it
							// twice for one link loss.
							msg.arg1 = 20;
							msg.obj = null;
							msg.sendToTarget();
						}
						break;
					default:
				}
			}

			if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				BluetoothLog.w(DEBUG_TAG, "receive disconnect state change broadcast:" + BluetoothDevice.ACTION_ACL_DISCONNECTED);

				if (mCtrlHandler != null) {
					Message msg = mCtrlHandler.obtainMessage();
					msg.arg1 = 20;
					msg.obj = null;
					msg.sendToTarget();
				}

				// Only the ACL disconnect releases a waiting close; a connection-state
				// DISCONNECTED alone does not open mCloseDeviceCondition.
				if (closeDevice && mCloseDeviceCondition != null) {
					BluetoothLog.w(DEBUG_TAG, "ACTION_ACL_DISCONNECTED--closeDevice,open mCloseDeviceCondition block");
					mCloseDeviceCondition.open();
				}
			}
		}
	};

	private BluetoothSocket mBluetoothSocket;
	private BluetoothAdapter mBtAdapter;
	private int mDeviceState;
	private ExchangeThread mExchangeThread;
	private SetupConnectionThread mSetupConnectionThread;
	private Lock mSendingLock = null;
	private Lock msocketLock = null;
	private boolean mOpenState = false;
	private boolean mSendingState = false;
	private boolean mSetupConnectionSuccess = false;
	private ConditionVariable mSetupConnectionCondition = null;
	private ConditionVariable mSetupBondCondition = null;
	private long mDataTimeout = 5000L;
	private CommunicationCallBack mCallback = null;
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	private HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;
	private boolean openFailedReturned = false;
	private boolean bondedLastTime = false;
	private boolean isSearchComplete = false;
	private short rfCommMethod = -1;
	private short sleepTime = -1;
	private short needPair = -1;
	private short needPair_adjust = -1;
	private CtrlThread mCtrlThread = null;
	private CallbackThread mCallbackThread = null;
	private Handler mCallbackHandler = null;
	private ConditionVariable mSetupThreadCancelCondition = null;
	private BluetoothCommParam mBluetoothCommParameter = null;
	private ConditionVariable mSendFrameBlockConditione = null;
	private Timer mWaitDataTimeoutTimer = null;
	private int commMode = -1;
	/**
	 * Final and uninitialised here, so Java requires every constructor to assign it exactly once.
	 */
	private final int MODE_MASTERSLAVE;
	private final int MODE_DUPLEX;
	private boolean isExchanging;
	private boolean isreconnectOpen;
	private BluetoothDevice btDevice;
	private int creabBondCount;
	private boolean isOpenWithPara;
	private Timer mScanTimeoutTimer;
	private Set<BluetoothDevice> bondedDevices;
	private ArrayList<Byte> rawDataList;
	private ArrayList<Byte> dataList;
	private Object unpackObjectLock_data;
	private Object reconnectObjectLock;
	private boolean needWaitDataTimeout;
	private boolean isBreakOpenProcess;
	private boolean pairing;
	private L_hetDownload het_download;
	private DownloadCallback dlCallback_temp;
	private boolean downloadFlag;
	private CommunicationManagerBase.DeviceSearchListener sDeviceSearchListener;
	private Map<String, String> sBtDevMap;
	private boolean sOpenBluetoothSuccess;
	private ConditionVariable sOpenBluetoothCondition;
	private Context sSearchDeviceContext;
	private SearchState sSearchState;
	private BluetoothAdapter mBluetoothAdapter;
	private AdapterHandler btaHandler;
	private Object btaObjectLock;
	private SearchCompleteHandler btSearchHandler;
	private Object btSearchObjectLock;
	private final BroadcastReceiver sReceiver;
	private final BroadcastReceiver sBluezStateReceiver;
	private BroadcastReceiver bluetoothPairingRequest;
	private CalibrateParamCallback mCpCallback;
	private String mCpCallbackInfo;
	private double mCpCallbackProgress;
	private double mCpCallbackSum;
	private BluetoothCommParam mBluetoothCommParam;
	private boolean isCalibrating;
	private boolean isStopCalibrate;

	private class AdapterHandler extends Handler {
		public AdapterHandler (Looper looper){
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// The adapter is fetched on this handler's looper, and notify() wakes a thread waiting
			// on btaObjectLock. That waiter must hold the same lock, or notify() has nobody to
			// wake.
			synchronized (btaObjectLock) {
				if (msg.what == MSGWHAT_BLUETOOTHADAPTER) {
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					btaObjectLock.notify();
				}
			}
		}
	}

	private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run() {
			BluetoothLog.e(DEBUG_TAG, "ScanTimeoutTask--run()");
			// This runs on the Timer's own thread, not the caller's or a looper's.
			stopDiscovery();
		}
	}

	private class SearchCompleteHandler extends Handler {
		@SuppressLint("HandlerLeak")
		public SearchCompleteHandler (Looper looper){
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			synchronized (btSearchObjectLock) {
				if (msg.what == MSGWHAT_SEARCH_COMPLETE) {
					if (sDeviceSearchListener != null) {
						BluetoothLog.w(DEBUG_TAG, "complete search because stopDiscovery or timeout");

						// Both stopDiscovery and the scan timeout can post a completion, so this
						// flag makes sure discoverComplete() fires once until isSearchComplete is
						// reset.
						if (isSearchComplete == false) {
							sDeviceSearchListener.discoverComplete();
							isSearchComplete = true;

						}
					}
				}
			}
		}
	}

	private class CallbackThread extends Thread {
		@Override
		public void run() {
			// The looper must be prepared before the Handler is created on this thread.
			// mCallbackHandler stays null until run() has reached this point, so posting earlier
			// is not possible.
			Looper.prepare();
			mCallbackHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Log.d(DEBUG_TAG, "CallbackThread handleMessage msg.what=:" + msg.what);
					if(msg.what == BluetoothManager_raw.ON_RECEIVE) {
						// ON_RECEIVE messages must carry a non-null byte[] in obj; anything else
						// throws on this cast or on the length read.
						byte[] recvData = (byte[]) msg.obj;
						Log.d(DEBUG_TAG, "Callback data len=" +  recvData.length);

						// mCallback is read at delivery time, so a callback cleared after posting
						// drops the data. onReceive runs on this thread, not the sender's.
						if(mCallback != null) {
							mCallback.onReceive(recvData);
						}
					}
				}
			};
			Looper.loop();
		}
	}
}
