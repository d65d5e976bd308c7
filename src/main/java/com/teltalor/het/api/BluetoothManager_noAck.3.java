package com.teltalor.het.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.comm.api.DeviceInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothManager_noAck extends CommunicationManagerBase{
	/**
	 * Static so that all instances share it; getInstance(Context) replaces it whenever a different
	 * context is passed in.
	 */
	private static String libManagerVersion = "btNoACK_1.1.4.0804";
	private static boolean ConnectStateReceiverRegistered = false;
	private static boolean isTestMode = false;
	private static short TestMode_RfCommMethodNum = -1;
	private static short TestMode_needPair = -1;
	private static short TestMode_SleepTime = -1;

	private static boolean TestMode_notDelay = false;

	private enum ProcessState {
		NOTSTART, START, FINISHED
	}

	private static BluetoothManager_noAck mBtCommManager;

	private static Context mContext;

	private int mDeviceState;

	/**
	 * The three test-mode getters return -1 until setTestBluetoothParameter picks a profile with a
	 * code from 1 to 12.
	 */
	public static short getRfCommMethodNum() {
		return TestMode_RfCommMethodNum;
	}

	public static short getNeedPair() {
		return TestMode_needPair;
	}

	public static short getSleepTime() {
		return TestMode_SleepTime;
	}

	private void setContext(Context context) {
		mContext = context;
	}

	private Context getContext() {
		return mContext;
	}

	public static String getLibVersion() {
		return libManagerVersion;
	}

	/**
	 * Keeps one shared instance. A later call with a different context moves the instance to that
	 * context instead of creating a new one.
	 */
	public synchronized static BluetoothManager_noAck getInstance(Context ctx) {
		BluetoothLog.w("BluetoothCommManager_noAck", "getInstance(Context ctx) begin!Context=" + ctx);
		Log.w("BluetoothCommManager_noAck", "BluetoothManager version=" + getLibVersion());
		if (mBtCommManager == null) {
			BluetoothLog.w("BluetoothCommManager_noAck", "mBtCommManager == null, creat a new mBtCommManager!");
			mBtCommManager = new BluetoothManager_noAck(ctx);
			
		} else {
			if (ctx != mBtCommManager.getContext()) {
				BluetoothLog.w("BluetoothCommManager_noAck", "context is not equal last, refresh it!");
				BluetoothLog.w("BluetoothCommManager_noAck", "getInstance()--ConnectStateReceiverRegistered="
						+ ConnectStateReceiverRegistered);
				// The connect-state receiver is registered on the old context, so it has to be
				// unregistered there before the context is replaced. Android throws
				// IllegalArgumentException when a receiver is unregistered from a context it was
				// never registered on.
				if (ConnectStateReceiverRegistered && bluetoothConnectStateRequest != null) {
					BluetoothLog.w("BluetoothCommManager_noAck", "unregister bluetoothConnectStateRequest Receiver");
					try {
						mContext.unregisterReceiver(bluetoothConnectStateRequest);
						ConnectStateReceiverRegistered = false;
					} catch (IllegalArgumentException e) {
						BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--1--");
					} catch (Exception e) {
						BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--1--");
					}
				}
				mBtCommManager.setContext(ctx);
			}
		}
		return mBtCommManager;
	}

	/**
	 * Returns null until getInstance(Context) has created the instance.
	 */
	public static BluetoothManager_noAck getInstance() {
		BluetoothLog.w("BluetoothCommManager_noAck", "getInstance() begin!");
		Log.w("BluetoothCommManager_noAck", "BluetoothManager version=" + getLibVersion());
		if (mBtCommManager == null) {
			return null;
		}
		return mBtCommManager;
	}

	private static int mOpenFailedBlockCounts = 0;

	public static void initOpenFailedBlockCounts(int openFailedBlockCounts) {
		BluetoothManager_noAck.mOpenFailedBlockCounts = openFailedBlockCounts;
	}

	public static int getOpenFailedBlockCounts() {
		return BluetoothManager_noAck.mOpenFailedBlockCounts;
	}

	public static boolean getTestMode() {
		return BluetoothManager_noAck.isTestMode;
	}

	/**
	 * Codes 1 to 12 cover every mix of needPair 0 or 1, RfComm method 3, 1 or 2, and sleep 3000 or
	 * 1000 ms. For example, 7 gives needPair=1, method 1 and 3000 ms. Code 13 turns test mode off
	 * and sets only the no-delay flag. Code 0, false, or any unknown code leaves the previous
	 * TestMode_ values in place. So does passing false, which also never clears the no-delay flag.
	 */
	public static void setTestBluetoothParameter(boolean isTestModeIn, short btParameterIn) {
		BluetoothLog.w("BluetoothCommManager_noAck", "setTestBluetoothParameter:" + "testMode=" + isTestModeIn
				+ ",para=" + btParameterIn);
		isTestMode = isTestModeIn;
		if (isTestMode) {
			switch (btParameterIn) {
			case 0:
				isTestMode = false;
				break;
			case 1:
				TestMode_needPair = 0;
				TestMode_RfCommMethodNum = 3;
				TestMode_SleepTime = 3000;
				break;
			case 2:
				TestMode_needPair = 0;
				TestMode_RfCommMethodNum = 3;
				TestMode_SleepTime = 1000;
				break;
			case 3:
				TestMode_needPair = 1;
				TestMode_RfCommMethodNum = 3;
				TestMode_SleepTime = 3000;
				break;
			case 4:
				TestMode_needPair = 1;
				TestMode_RfCommMethodNum = 3;
				TestMode_SleepTime = 1000;
				break;
			case 5:
				TestMode_needPair = 0;
				TestMode_RfCommMethodNum = 1;
				TestMode_SleepTime = 3000;
				break;
			case 6:
				TestMode_needPair = 0;
				TestMode_RfCommMethodNum = 1;
				TestMode_SleepTime = 1000;
				break;
			case 7:
				TestMode_needPair = 1;
				TestMode_RfCommMethodNum = 1;
				TestMode_SleepTime = 3000;
				break;
			case 8:
				TestMode_needPair = 1;
				TestMode_RfCommMethodNum = 1;
				TestMode_SleepTime = 1000;
				break;
			case 9:
				TestMode_needPair = 0;
				TestMode_RfCommMethodNum = 2;
				TestMode_SleepTime = 3000;
				break;
			case 10:
				TestMode_needPair = 0;
				TestMode_RfCommMethodNum = 2;
				TestMode_SleepTime = 1000;
				break;
			case 11:
				TestMode_needPair = 1;
				TestMode_RfCommMethodNum = 2;
				TestMode_SleepTime = 3000;
				break;
			case 12:
				TestMode_needPair = 1;
				TestMode_RfCommMethodNum = 2;
				TestMode_SleepTime = 1000;
				break;
			case 13:
				isTestMode = false;
				TestMode_notDelay = true;
				BluetoothLog.w("BluetoothCommManager_noAck", "setTestBluetoothParameter--user set no delay");
				break;
			default:
				isTestMode = false;
				break;
			}
			BluetoothLog.w("BluetoothCommManager_noAck", "user " + "set btParameter:" + "needPair="
					+ TestMode_needPair + ",RfCommMethodNum=" + TestMode_RfCommMethodNum + ",SleepTime="
					+ TestMode_SleepTime);
		}
	}

	private static boolean bNoWaitAclDisconnectBroadcast = false;

	public static void setCloseNoWaitAclDisconnectBroadcast(boolean enable) {
		BluetoothLog.w("BluetoothCommManager_noAck", "setCloseNoWaitAclDisconnectBroadcast--enable=" + enable);
		bNoWaitAclDisconnectBroadcast = enable;
	}

	private int getDeviceState() {
		return mDeviceState;
	}

	private void setDeviceState(int deviceState) {
		this.mDeviceState = deviceState;
	}

	/**
	 * Returns null if there is no context, if Bluetooth cannot be enabled within 10 s, or if the
	 * system returns no set. Returns an empty list when nothing is bonded. Every entry is marked
	 * as paired.
	 */
	@Override
	public synchronized ArrayList<DeviceInfo> getBondedDevices() {
		BluetoothLog.w("BluetoothCommManager_noAck", "getBondedDevices() begin!");
		if (mContext == null) {
			BluetoothLog.w("BluetoothCommManager_noAck", "ctx==null");
			return null;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");
			// The state receiver runs on its own HandlerThread, so its callback can open the
			// condition while this thread is blocked below.
			HandlerThread sBluezThread = new HandlerThread("getBondedDevices-BluetoothOPThread");
			sBluezThread.start();
			Handler handler = new Handler(sBluezThread.getLooper());

			try {
				Thread.sleep(200);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			// The receiver is registered before enable() so the state change cannot be missed.
			try {
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), null,
						handler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "getBondedDevices-IllegalStateException--4-1-");
				sBluezThread.quit();
				return null;
			} catch (Exception e1) {
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--1--");
				sBluezThread.quit();
				return null;
			}
			if (!mBluetoothAdapter.enable()) {
				BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is opening failed !");
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
				} catch (Exception e2) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--3--");
				}
				sBluezThread.quit();
				return null;
			}
			// Waits at most 10 s and then closes the condition, so the next open starts blocked.
			// Whether the adapter came up is read from sOpenBluetoothSuccess, not from the wait.
			sOpenBluetoothCondition.block(10000);
			sOpenBluetoothCondition.close();
			sBluezThread.quit();
			try {
				mContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e2) {
				BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
			} catch (Exception e2) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--4--");
			}
			if (!sOpenBluetoothSuccess) {
				return null;
			}
		}
		ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
		Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
		if(bondedDevices == null){
			BluetoothLog.w("BluetoothCommManager_noAck", "system method getBondedDevices() return is null");
			return null;
		}
		for (BluetoothDevice dev : bondedDevices) {
			BluetoothLog.w("BluetoothCommManager_noAck", "bondedDevice:name=" + dev.getName() + ",address=" + dev.getAddress());
			DeviceInfo devInfo = new DeviceInfo();
			devInfo.setName(dev.getName());
			devInfo.setIdentifier(dev.getAddress());
			devInfo.setBtPairedStatus(true);
			devInfo.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
			list.add(devInfo);
		}
		return list;
	}

	private ProcessState sSearchState;
	private boolean isSearchComplete = false;
	private Context sSearchDeviceContext;
	private boolean sOpenBluetoothSuccess;
	private ConditionVariable sOpenBluetoothCondition;
	private DeviceSearchListener sDeviceSearchListener;
	private Map<String, String> sBtDevMap;

	/**
	 * Return codes: -4 for a null context or listener, -1 for no adapter, -2 when Bluetooth could
	 * not be enabled, -3 when a receiver could not be registered or discovery did not start, and 0
	 * when the search has started. Results go to dsl through sReceiver.
	 */
	public synchronized int startDiscovery(DeviceSearchListener dsl, long timeout, Context ctx) {
		Log.d("BluetoothCommManager_noAck", "startDiscovery() begin");
		if ((ctx == null) || (dsl == null)) {
			Log.e("BluetoothCommManager_noAck", "startDiscovery--ctx==null||dsl==null");
			return -4;
		}
		// Ends a previous search first. Its receiver was registered on the old search context, so
		// it must be removed there before that context is overwritten.
		if (sSearchState != ProcessState.NOTSTART) {
			sSearchState = ProcessState.NOTSTART;
			if (sSearchDeviceContext == null) {
				BluetoothLog.e("BluetoothCommManager_noAck", "startDiscovery()-1-sSearchDeviceContext==null");
			} else {
				try {
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--2--");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--2--");
				}
			}
		}
		sSearchDeviceContext = ctx;
		sDeviceSearchListener = dsl;
		// Found devices are collected in a fresh map for each search.
		sBtDevMap = new HashMap<String, String>();
		isSearchComplete = false;
		if (mBluetoothAdapter == null) {
			return -1;
		}
		bondedDevices = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice dev : bondedDevices) {
			BluetoothLog.w("BluetoothCommManager_noAck", "bondedDevice:name=" + dev.getName() + ",address=" + dev.getAddress());
		}

		if (!mBluetoothAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");
			HandlerThread sBluezThread = new HandlerThread("BluetoothOPThread");
			sBluezThread.start();
			Handler handler = new Handler(sBluezThread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			try {
				// The receiver is registered on the search context, so every later unregister of
				// it must use that same context.
				sSearchDeviceContext.registerReceiver(sBluezStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), null,
						handler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "startDiscovery-IllegalStateException--4-1-");
				sBluezThread.quit();
				return -3;
			} catch (Exception e1) {
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--1--");
				sBluezThread.quit();
				return -3;
			}
			if (!mBluetoothAdapter.enable()) {
				BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is opening failed !");
				try {
					sSearchDeviceContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
				} catch (Exception e2) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--3--");
				}
				sBluezThread.quit();
				return -2;
			}
			// The same bounded 10 s wait as in getBondedDevices, followed by a reset of the
			// condition.
			sOpenBluetoothCondition.block(10000);
			sOpenBluetoothCondition.close();
			sBluezThread.quit();
			try {
				sSearchDeviceContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e2) {
				BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
			} catch (Exception e2) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--4--");
			}
			if (!sOpenBluetoothSuccess) {
				return -2;
			}

		}
		// Any running discovery is cancelled so the new one starts with its own timeout and
		// receivers.
		if (mBluetoothAdapter.isDiscovering()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "startDiscovery()--is discovering, cancelDisCovery");
			mBluetoothAdapter.cancelDiscovery();
		}
		// Removes every earlier registration of sReceiver, so the three filters below are the only
		// ones active.
		try {
			sSearchDeviceContext.unregisterReceiver(sReceiver);
		} catch (IllegalArgumentException e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--3--");
		} catch (Exception e1) {
			BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--5--");
		}

		try {
			sSearchDeviceContext.registerReceiver(sReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
			sSearchDeviceContext.registerReceiver(sReceiver, new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_STARTED"));
			sSearchDeviceContext.registerReceiver(sReceiver, new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED"));
		} catch (IllegalStateException e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "startDiscovery-IllegalStateException--4-2-");
			return -3;
		} catch (Exception e2) {
			BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--2--");
			return -3;
		}

		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		BluetoothLog.w("BluetoothCommManager_noAck", "Scanning timeout=" + timeout);
		// the scan runs for at least 2 seconds
		if (timeout < 2000L) {
			timeout = 2000L;
		}
		// The old timer is cancelled so its timeout cannot stop this new search early. Example: a
		// timeout of 500 ms was raised to 2000 ms above and is scheduled here.
		if (mScanTimeoutTimer != null) {
			BluetoothLog.w("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--1");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}
		mScanTimeoutTimer = new Timer();
		mScanTimeoutTimer.schedule(new ScanTimeoutTask(), timeout);

		// On failure the receivers registered above are removed again, so no half-started search
		// stays subscribed.
		if (!mBluetoothAdapter.startDiscovery()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "mBluetoothAdapter.startDiscovery() failed");
			if (sSearchDeviceContext == null) {
				BluetoothLog.e("BluetoothCommManager_noAck", "startDiscovery()-2-sSearchDeviceContext==null");
			} else {
				try {
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--4--");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--6--");
				}
			}
			return -3;
		}

		return 0;
	}

	private Set<BluetoothDevice> bondedDevices;

	/**
	 * Called both by callers and by ScanTimeoutTask on the timer thread. Being synchronized, it
	 * waits for a startDiscovery already in progress. It is safe to call when no search is active.
	 */
	public synchronized void stopDiscovery() {
		BluetoothLog.w("BluetoothCommManager_noAck", "stopDiscovery()--begin--");
		BluetoothLog.w("BluetoothCommManager_noAck", "sSearchState=" + sSearchState);
		if (sSearchState != ProcessState.NOTSTART) {
			if ((mBluetoothAdapter != null) && mBluetoothAdapter.isDiscovering()) {
				BluetoothLog.e("BluetoothCommManager_noAck", "stopDiscovery()--is discovering, cancelDisCovery");
				mBluetoothAdapter.cancelDiscovery();
			}
			sSearchState = ProcessState.NOTSTART;
			if (sSearchDeviceContext == null) {
				BluetoothLog.e("BluetoothCommManager_noAck", "stopDiscovery()--sSearchDeviceContext==null");
			} else {
				try {
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--5--");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--7--");
				}
			}
		}
		// Message 1 is posted on every call, even when no search was running.
		btSearchHandler.obtainMessage(1).sendToTarget();
	}

	private BluetoothAdapter mBluetoothAdapter;
	private Timer mScanTimeoutTimer;
	private final BroadcastReceiver sBluezStateReceiver;
	private final BroadcastReceiver sReceiver;

	/**
	 * Runs on the Timer's own thread once the scan timeout has passed.
	 */
	private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run() {
			BluetoothLog.e("BluetoothCommManager_noAck", "ScanTimeoutTask--run()");
			stopDiscovery();
		}
	}

	private SearchHandler btSearchHandler;

}
