package com.teltalor.het.api;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Opens a Bluetooth link to one device by MAC address, bonding first when needed, and runs the
 * control and unpack threads once connected. openDevice returns 0 when open or already open, -1
 * for a malformed address, -3 when the 60 s connect wait ran out and -2 for every other failure.
 */
public class BluetoothManager_noAck extends CommunicationManagerBase {
	private BluetoothDevice btDevice;
	private BluetoothAdapter mBtAdapter;

	private boolean isOpenWithPara;
	/**
	 * Static, so it is shared by every instance; it tells later opens whether the ACL_DISCONNECTED
	 * receiver is still registered.
	 */
	private static boolean ConnectStateReceiverRegistered = false;
	private Lock mSendingLock = null;
	private Lock msocketLock = null;
	private static boolean readBlockFlag = false; // 阻塞read中标志
	private static boolean closeDevice = false; // 是否主动关闭蓝牙，主动关闭蓝牙阻塞read方法异常不处理，其他情况需要处理
	private boolean mOpenState = false;
	private boolean mSendingState = false;
	private SetupConnectionThread mSetupConnectionThread;
	private boolean mSetupConnectionSuccess = false;
	private ConditionVariable mSetupConnectionCondition = null;
	private ConditionVariable mSetupBondCondition = null;
	private static Context mContext;
	private CommunicationCallBack mCallback = null;
	private int commMode = -1;
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	private HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;
	private static BluetoothDevice btDeviceCmp = null;
	private int creabBondCount;
	private boolean openFailedReturned = false;
	private boolean bondedLastTime = false;
	private boolean lrcError = false;
	private boolean isSearchComplete = false;
	private boolean lastStateIsConnected = false;
	private int mDeviceState_temp;
	private short needPair = -1;
	private short needPair_adjust = -1;
	private CtrlThread mCtrlThread = null;
	private UnpackDataThread mUnpackDataThread = null;
	private boolean isBreakOpenProcess;
	private boolean pairing;
	private static final byte STX = 0x02;
	private static boolean TestMode_notDelay = false;
	private boolean isreconnectOpen;
	private ConditionVariable mSetupThreadCancelCondition = null;
	private String identifiers = null;
	private boolean reconnected = false;
	private int reconnectSendRepeatCount = 0;
	private boolean userCloseDevice = false;

	private final BroadcastReceiver sBluezStateReceiver;

	private BluetoothAdapter mBluetoothAdapter;
	private boolean sOpenBluetoothSuccess;
	private ConditionVariable sOpenBluetoothCondition;

	private CommFrame commFrame;
	private ArrayList<Byte> rawDataList;
	private ArrayList<Byte> dataList;
	private Object unpackObjectLock_data;
	private byte calcLRC;
	private UnpackState curUnpackState;

	private int bondState;
	private Timer mScanTimeoutTimer;
	private BroadcastReceiver bluetoothPairingRequest;

	private enum ProcessState {
		NOTSTART,
		START,
		FINISHED
	}

	// states of the frame parser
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
	 * Ends a device scan when the timer fires; openDevice cancels this timer so it cannot stop
	 * discovery during an open.
	 */
	private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run() {
			BluetoothLog.e("BluetoothCommManager_noAck", "ScanTimeoutTask--run()");
			stopDiscovery();
		}
	}

	/**
	 * Holds mSendingLock from entry to every return, so each exit path must unlock it; any new
	 * early return needs the same unlock.
	 */
	@Override
	public synchronized int openDevice(String identifiers, CommunicationCallBack callback) {
		mSendingLock.lock();

		// A second open while already open changes nothing and reports success.
		if (mOpenState) {
			mSendingLock.unlock();
			return 0;
		}

		BluetoothLog.w("BluetoothCommManager_noAck", "openDevice(identifiers,cb)");
		BluetoothLog.w("BluetoothCommManager_noAck", "mac=" + identifiers);
		String ModeStr = null;
		ModeStr = "MODE_DUPLEX";
		BluetoothLog.w("BluetoothCommManager_noAck", "commMode = " + ModeStr);

		isSearchComplete = true;
		CommunicationManagerBase.stopSearchDevices();

		this.identifiers = identifiers;
		mCallback = callback;

		reconnected = false;
		reconnectSendRepeatCount = 0;
		commMode = 1; // MODE_DUPLEX
		mDeviceState_temp = -1;

		isreconnectOpen = false;

		mSetupBondCondition = new ConditionVariable();
		creabBondCount = 0;
		isBreakOpenProcess = false;
		readBlockFlag = false;
		pairing = false;
		msocketLock = new ReentrantLock();
		closeDevice = false;
		openFailedReturned = false;
		lrcError = false;
		lastStateIsConnected = false;

		bondState = 0;
		needPair_adjust = -1;
		isOpenWithPara = false;

		if (mScanTimeoutTimer != null) {
			BluetoothLog.w("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--3");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}

		// Parser state is reset under the same lock as the parser fields, so the first byte of the
		// new link is parsed starting from STX with a zero LRC.
		synchronized (unpackObjectLock_data) {
			curUnpackState = UnpackState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new CommFrame();
			calcLRC = 0;
		}

		// The address is checked before any adapter call; this is the only path that returns -1.
		if (!(BluetoothAdapter.checkBluetoothAddress(identifiers))) {
			BluetoothLog.e("BluetoothCommManager_noAck", "bluetooth device is not legal," + identifiers);
			mSendingLock.unlock();
			return -1;
		}

		mBtAdapter = mBluetoothAdapter;
		final BluetoothDevice device = mBtAdapter.getRemoteDevice(identifiers);
		btDevice = device;
		btDeviceCmp = device;

		// switch Bluetooth on and wait for the adapter to report STATE_ON
		if (!mBtAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");

			// The state receiver runs on its own looper because this thread blocks below;
			// delivered to a looper this thread serves, onReceive could never run.
			HandlerThread openThread = new HandlerThread("BluetoothOPThread");
			openThread.start();
			Handler openHandler = new Handler(openThread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			try {
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
						null, openHandler);
			} catch (IllegalStateException e2) {
				e2.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--1-2-");
				openThread.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e2) {
				e2.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--6--");
				openThread.quit();
				mSendingLock.unlock();
				return -2;
			}
			if (!mBtAdapter.enable()) {
				BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is opening failed !");
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e3) {
					BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
				} catch (Exception e3) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--17--");
				}
				openThread.quit();
				mSendingLock.unlock();
				return -2;
			}

			// Waits at most 10 s for the adapter to turn on. close() re-arms the condition so a
			// later open waits again, and sOpenBluetoothSuccess, not the wait, decides the
			// outcome.
			sOpenBluetoothCondition.block(10000);
			sOpenBluetoothCondition.close();

			try {
				mContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e2) {
				BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
			} catch (Exception e2) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--18--");
			}
			openThread.quit();
			if (!sOpenBluetoothSuccess) {
				mSendingLock.unlock();
				return -2;
			}
		}

		// Discovery is cancelled because an ongoing scan slows down or disrupts a new connection.
		if (mBtAdapter.isDiscovering()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}

		broadcastThread = new HandlerThread("acmedevbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		// Highest priority so this receiver sees PAIRING_REQUEST ahead of other receivers of the
		// ordered broadcast.
		intentFilter.setPriority(Integer.MAX_VALUE);

		try {
			mContext.registerReceiver(bluetoothPairingRequest, intentFilter, null, broadcastHandler);
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--2-2-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		} catch (Exception e1) {
			e1.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--7--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}

		userCloseDevice = false;

		BluetoothLog.w("BluetoothCommManager_noAck", "opendevice()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
		// Unregistering first clears a registration the flag no longer reflects;
		// IllegalArgumentException just means none existed.
		if (!ConnectStateReceiverRegistered) {
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e1) {
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--8--");
			} catch (Exception e1) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--19--");
			}

			broadcastThreadConnect = new HandlerThread("acmebluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
			IntentFilter intentFilterConnect = new IntentFilter();
			intentFilterConnect.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
			intentFilterConnect.setPriority(Integer.MAX_VALUE);

			try {
				mContext.registerReceiver(bluetoothConnectStateRequest, intentFilterConnect, null,
						broadcastHandlerConnect);
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--3-2-");
				// Undoes the pairing receiver and its thread registered above, so a failed open
				// leaves no receiver behind.
				broadcastThread.quit();
				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e3) {
					BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
				} catch (Exception e3) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--20--");
				}
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e1) {
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--8--");
				broadcastThread.quit();
				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e3) {
					BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
				} catch (Exception e3) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--20--");
				}
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}

			ConnectStateReceiverRegistered = true;
		}

		mSetupConnectionSuccess = false;
		mSetupConnectionThread = new SetupConnectionThread(device);
		BluetoothLog.w("BluetoothCommManager_noAck", "opendevice()--cancelDiscovery");
		mBtAdapter.cancelDiscovery();
		BluetoothLog.w("BluetoothCommManager_noAck", "phone model=" + Build.MODEL);
		boolean bondRet;

		// needPair == 0 skips bonding and connects straight away.
		if (needPair == 0) // par文件指定该手机不需要配对，直接连接
		{
			BluetoothLog.w("BluetoothCommManager_noAck", "par file indicate this phone can not pair here.");
			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();
			setDeviceState(1);
		} else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
			bondedLastTime = false;
			boolean block = false;
			try {
				bondRet = ClsUtils.createBond(device.getClass(), device);
				// A refused bond request is not fatal; connection is still attempted without
				// bonding.
				if (bondRet == false) {
					BluetoothLog.e("BluetoothCommManager_noAck", "ClsUtils.createBond fail.");
					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();
					setDeviceState(1);
				} else {
					BluetoothLog.w("BluetoothCommManager_noAck", "opendevice()--wait pair");
					// Waits up to 40 s for the bond result. The condition is nulled afterwards, so
					// it exists only for this open.
					block = mSetupBondCondition.block(40000);
					mSetupBondCondition.close();
					mSetupBondCondition = null;
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1);
					} else {
						BluetoothLog.d("BluetoothCommManager_noAck", "pairing=" + pairing + ",block ret=" + block + ",creabBondCount="
								+ creabBondCount);
						// A pairing in progress, or a signalled wait with fewer than 6 bond
						// attempts, counts as a pairing timeout or wrong PIN and fails with -2.
						// Otherwise the device is taken as one that needs no pairing:
						// needPair_adjust becomes 0 and the connect goes ahead.
						if (pairing || (block && creabBondCount < 6)) {
							broadcastThread.quit();
							try {
								mContext.unregisterReceiver(bluetoothPairingRequest);
							} catch (IllegalArgumentException e1) {
								BluetoothLog
										.e("BluetoothCommManager_noAck",
												"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
							} catch (Exception e1) {
								BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--21--");
							}

							if (broadcastThreadConnect != null) {
								broadcastThreadConnect.quit();
								broadcastThreadConnect = null;
							} else {
								BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
							}

							try {
								mContext.unregisterReceiver(bluetoothConnectStateRequest);
								ConnectStateReceiverRegistered = false;
							} catch (IllegalArgumentException e1) {
								BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
							} catch (Exception e1) {
								BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--22--");
							}
							setDeviceState(0);

							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel5();
								SetupConnectionThread thread_temp = mSetupConnectionThread;
								try {
									thread_temp.interrupt();
								} catch (Exception e1) {
									BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e1);
								}
								mSetupConnectionThread = null;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							BluetoothLog.e("BluetoothCommManager_noAck", "opendevice--pair timeout or pinCode wrong");

							mSendingLock.unlock();
							return -2;
						} else { // 没有配对
							needPair_adjust = 0;
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "Exception e--ClsUtils.createBond fail.");
				if (mSetupConnectionThread == null) {
					BluetoothLog.e("BluetoothCommManager_noAck", "mSetupConnectionThread=null--2--");

					broadcastThread.quit();
					try {
						mContext.unregisterReceiver(bluetoothPairingRequest);
					} catch (IllegalArgumentException e2) {
						BluetoothLog
								.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
					} catch (Exception e2) {
						BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--21--");
					}

					if (broadcastThreadConnect != null) {
						broadcastThreadConnect.quit();
						broadcastThreadConnect = null;
					} else {
						BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
					}

					try {
						mContext.unregisterReceiver(bluetoothConnectStateRequest);
						ConnectStateReceiverRegistered = false;
					} catch (IllegalArgumentException e2) {
						BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
					} catch (Exception e2) {
						BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--22--");
					}
					setDeviceState(0);

					if (mSetupConnectionThread != null) {
						mSetupConnectionThread.cancel5();
						SetupConnectionThread thread_temp = mSetupConnectionThread;
						try {
							thread_temp.interrupt();
						} catch (Exception e2) {
							BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e2);
						}
						mSetupConnectionThread = null;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					BluetoothLog.e("BluetoothCommManager_noAck", "opendevice--mSetupConnectionThread=null,return -2");

					mSendingLock.unlock();
					return -2;
				} else {
					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();
					setDeviceState(1);
				}
			}
		} else {
			bondedLastTime = true;
			BluetoothLog.w("BluetoothCommManager_noAck", "bonded last time, connect directly");
			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();
			setDeviceState(1);
		}

		// Waits at most 60 s for the setup thread to report; the elapsed time separates a timeout
		// from other failures.
		long current = System.currentTimeMillis();
		mSetupConnectionCondition.block(60000);
		mSetupConnectionCondition.close();

		long during = System.currentTimeMillis() - current;

		// 判断是否超过阻塞时间而返回

		TestMode_notDelay = false;
		// The pairing receiver is needed only during open and is removed on both success and
		// failure; the ACL_DISCONNECTED receiver stays registered only on success.
		broadcastThread.quit();
		try {
			mContext.unregisterReceiver(bluetoothPairingRequest);
		} catch (IllegalArgumentException e1) {
			BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--6");
		} catch (Exception e1) {
			BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--23--");
		}

		if (mSetupConnectionSuccess) {
			// A break requested while connecting wins over a successful connect; resources are
			// released and -2 returned.
			if (isBreakOpenProcess) {
				BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth failed,beacuse user BreakOpenProcess--2");
				closeResourceInner();
				mSendingLock.unlock();
				return -2;
			}

			BluetoothLog.e("BluetoothCommManager_noAck", "creat CtrlThread");
			// Both worker threads are started before mOpenState is set, so nothing sees the device
			// as open without them running.
			mCtrlThread = new CtrlThread();
			mCtrlThread.start();

			BluetoothLog.e("BluetoothCommManager_noAck", "creat UnpackDataThread");
			mUnpackDataThread = new UnpackDataThread();
			mUnpackDataThread.start();

			try {
				Thread.sleep(100);
			} catch (InterruptedException e3) {
				e3.printStackTrace();
			}

			mOpenState = true;
			mSendingState = false;
			// Device state moves 1 while connecting, 2 on success, 0 on any failure after the
			// attempt started.
			setDeviceState(2);
			BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth success");
			mSendingLock.unlock();
			return 0;
		} else {
			BluetoothLog.e("BluetoothCommManager_noAck", "mSetupConnectionSuccess=" + mSetupConnectionSuccess);

			if (broadcastThreadConnect != null) {
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			} else {
				BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
			}
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e2) {
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
			} catch (Exception e2) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--24--");
			}

			// Set before the setup thread is cancelled, so code running on that thread can tell
			// the open already returned a failure.
			openFailedReturned = true;
			setDeviceState(0);
			if (mSetupConnectionThread != null) {
				// cancel5 runs on a helper thread so that a hanging cancel holds openDevice for at
				// most 10 s; the setup thread is then interrupted regardless.
				new Thread() {
					@Override
					public void run() {
						mSetupConnectionThread.cancel5();
						mSetupThreadCancelCondition.open();
					}
				}.start();

				mSetupThreadCancelCondition.block(10000);
				mSetupThreadCancelCondition.close();

				SetupConnectionThread thread_temp = mSetupConnectionThread;
				try {
					thread_temp.interrupt();
				} catch (Exception e2) {
					BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e2);
				}
				mSetupConnectionThread = null;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth failed");

			mSendingLock.unlock();
			// The wait was 60000 ms, so anything past 59000 ms is treated as the wait running out,
			// e.g. 60012 ms gives -3 while a failure reported after 3000 ms gives -2.
			if (during > 59000L) {
				return -3;
			} else {
				return -2;
			}
		}
	}
}
