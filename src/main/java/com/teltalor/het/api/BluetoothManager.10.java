package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase {
	/**
	 * These static flags are shared by every instance. openDevice resets readBlockFlag,
	 * closeDevice and TestMode_notDelay on each call.
	 */
	private static boolean ConnectStateReceiverRegistered = false;
	private static boolean readBlockFlag = false;
	private static boolean closeDevice = false;
	private static BluetoothDevice btDeviceCmp = null;
	private static boolean TestMode_notDelay = false;

	private static Context mContext = null;
	private BluetoothAdapter mBtAdapter;
	private SetupConnectionThread mSetupConnectionThread;
	private Lock mSendingLock = null;
	private Lock msocketLock = null;
	private boolean mOpenState = false;
	private boolean mSendingState = false;
	private boolean mSetupConnectionSuccess = false;
	private ConditionVariable mSetupConnectionCondition = null;
	private ConditionVariable mSetupBondCondition = null;
	private CommunicationCallBack mCallback = null;
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	private HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;
	private boolean openFailedReturned = false;
	private boolean bondedLastTime = false;
	private boolean lrcError = false;
	private boolean isSearchComplete = false;
	private boolean lastStateIsConnected = false;
	/**
	 * A value of 0 makes openDevice skip bonding. needPair_adjust is reset to -1 on each open and
	 * set to 0 when bonding is abandoned.
	 */
	private short needPair = -1;
	private short needPair_adjust = -1;

	private CtrlThread mCtrlThread = null;
	private UnpackDataThread mUnpackDataThread = null;
	private ConditionVariable mSetupThreadCancelCondition = null;
	private int repeatCount = 0;
	private String identifiers = null;
	private boolean reconnected = false;
	private int reconnectSendRepeatCount = 0;
	private boolean userCloseDevice = false;
	private int commMode = -1;
	private boolean isreconnectOpen = false;
	private BluetoothDevice btDevice = null;
	private int creabBondCount = 0;
	private int bondState = 0;
	private boolean isOpenWithPara = false;
	private Timer mScanTimeoutTimer = null;

	/**
	 * These values match what openDevice stores in commMode: 0 for master/slave and 1 for duplex.
	 */
	public static final int MODE_MASTERSLAVE = 0;
	public static final int MODE_DUPLEX = 1;

	private enum ProgressState {
		NOTSTART,
		START,
		FINISHED
	}

	/**
	 * The states follow the frame byte order: STX, type, two-byte number, two-byte length, data,
	 * LRC, then ETX.
	 */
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

	private UnpackState curUnpackState = UnpackState.STX;
	private ArrayList<Byte> rawDataList = new ArrayList<>();
	private ArrayList<Byte> dataList = new ArrayList<>();
	private CommFrame commFrame = null;
	private static final byte STX = 0x02;
	private byte calcLRC = 0;

	private Object unpackObjectLock_data = new Object();
	private boolean isBreakOpenProcess = false;
	private boolean pairing = false;

	private int mDeviceState_temp = -1;

	private boolean sOpenBluetoothSuccess = false;
	private ConditionVariable sOpenBluetoothCondition = null;
	private BluetoothAdapter mBluetoothAdapter = null;

	@Override
	public synchronized int openDevice(String path, CommunicationCallBack mCallBack, CommunicationMode mode) {
		mSendingLock.lock();
		if (mOpenState) {
			mSendingLock.unlock();
			return 0;
		}
		BluetoothLog.w("BluetoothCommManager", "openDevice(identifiers,cb,mode)");
		BluetoothLog.w("BluetoothCommManager", "mac=" + path);
		if (mode == CommunicationMode.MODE_DUPLEX) {
			commMode = 1;
			BluetoothLog.w("BluetoothCommManager", "opening device--CommunicationMode=MODE_DUPLEX");
		} else if (mode == CommunicationMode.MODE_MASTERSLAVE) {
			commMode = 0;
			BluetoothLog.w("BluetoothCommManager", "opening device--CommunicationMode=MODE_MASTERSLAVE");
		} else {
			BluetoothLog.w("BluetoothCommManager", "opening device--CommunicationMode error");
			mSendingLock.unlock();
			return -3;
		}
		isSearchComplete = true;
		stopSearchDevices();

		/***
		 * 初始化各种标志，开始连接蓝牙
		 */
		identifiers = path;
		mCallback = mCallBack;
		reconnected = false;
		repeatCount = 0;
		reconnectSendRepeatCount = 0;
		mDeviceState_temp = -1;
		isreconnectOpen = false;
		mSetupBondCondition = new ConditionVariable();
		creabBondCount = 0;
		isBreakOpenProcess = false;
		readBlockFlag = false;
		pairing = false;
		// A new socket lock is created on every open.
		msocketLock = new ReentrantLock();
		closeDevice = false;
		openFailedReturned = false;
		lrcError = false;
		lastStateIsConnected = false;
		bondState = 0;
		needPair_adjust = -1;
		isOpenWithPara = false;

		// A pending scan timeout is cancelled so it cannot fire while the open is in progress.
		if (mScanTimeoutTimer != null) {
			BluetoothLog.w("BluetoothCommManager", "cancel mScanTimeoutTimer--6");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}

		// The frame parser is reset under the same lock used for its buffers. Parsing then
		// restarts at STX with empty lists, a new frame and an LRC of 0.
		synchronized (unpackObjectLock_data) {
			curUnpackState = UnpackState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new CommFrame();
			calcLRC = 0;
		}

		BluetoothDevice remoteDevice;
		// The address must be uppercase and colon-separated, e.g. "00:11:22:AA:BB:CC". Lowercase
		// hex fails this check and returns -1.
		boolean isLegal = BluetoothAdapter.checkBluetoothAddress(path);
		if (isLegal) {
			mBtAdapter = mBluetoothAdapter;

			remoteDevice = mBtAdapter.getRemoteDevice(path);
			btDevice = remoteDevice;
			btDeviceCmp = remoteDevice;
		} else {
			BluetoothLog.e("BluetoothCommManager", "bluetooth device is not legal," + path);
			mSendingLock.unlock();
			return -1;
		}

		/**
		 * 如果发现蓝牙没打开，则主动打开蓝牙
		 */
		if (!mBtAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager", "Bluetooth is not open,opening now!");
			HandlerThread threadHandler = new HandlerThread("BluetoothOPThread");
			threadHandler.start();
			Handler broadcastHandler = new Handler(threadHandler.getLooper());

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				// The state receiver runs on its own HandlerThread rather than the caller's
				// looper. The block() below can then be released even when openDevice was called
				// from the main thread.
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, broadcastHandler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager", "IllegalStateException--1-5-");
				threadHandler.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--15--");
				threadHandler.quit();
				mSendingLock.unlock();
				return -2;
			}
			// If enable() is refused, the state receiver registered just above is removed again
			// before returning -2.
			if (!mBtAdapter.enable()) {
				BluetoothLog.e("BluetoothCommManager", "Bluetooth is opening failed !");
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
				} catch (Exception e) {
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--41--");
				}
				threadHandler.quit();
				mSendingLock.unlock();
				return -2;
			}
			// Waits up to 10 s for the adapter to report its new state. close() re-arms the
			// condition for the next open, and sOpenBluetoothSuccess alone decides the result, so
			// a timeout counts as failure.
			sOpenBluetoothCondition.block(10000);
			sOpenBluetoothCondition.close();
			try {
				mContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--42--");
			}
			threadHandler.quit();
			if (!sOpenBluetoothSuccess) {
				mSendingLock.unlock();
				return -2;
			}
		}
		/**
		 * 连接之前先取消蓝牙的搜索
		 */
		if (mBtAdapter.isDiscovering()) {
			BluetoothLog.e("BluetoothCommManager", "is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}

		/**
		 * 开启监听配对请求和配对状态的广播，并设置其处于所有广播中最高优先级
		 */
		broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Maximum priority places these receivers first for ordered broadcasts such as pairing
		// requests.
		intentFilter.setPriority(Integer.MAX_VALUE);
		try {
			mContext.registerReceiver(bluetoothPairingRequest, intentFilter, null, broadcastHandler);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager", "IllegalStateException--2-5-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--16--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}

		userCloseDevice = false;
		BluetoothLog.w("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);

		// The flag is static and shared by all instances. Any stale registration is removed first,
		// and IllegalArgumentException is the expected case when none exists.
		if (!ConnectStateReceiverRegistered) {
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager", "Receiver not registered--8--");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--43--");
			}
			broadcastThreadConnect = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());

			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			mIntentFilter.setPriority(Integer.MAX_VALUE);
			try {
				mContext.registerReceiver(bluetoothConnectStateRequest, mIntentFilter, null, broadcastHandlerConnect);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager", "IllegalStateException--3-5-");
				broadcastThread.quit();
				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e1) {
					BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--44--");
				}
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--17--");
				broadcastThread.quit();			
				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e1) {
					BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--44--");
				}
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}
			ConnectStateReceiverRegistered = true;
		}
		mSetupConnectionSuccess = false;
		mSetupConnectionThread = new SetupConnectionThread(remoteDevice);
		BluetoothLog.w("BluetoothCommManager", "opendevice()--cancelDiscovery");
		mBtAdapter.cancelDiscovery();
		BluetoothLog.w("BluetoothCommManager", "phone model=" + Build.MODEL);
		// needPair equal to 0 skips bonding and connects directly.
		if (needPair == 0) {
			BluetoothLog.w("BluetoothCommManager", "par file indicate this phone can not pair here.");
			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();
			// Device state 1 is set once the connection thread starts, 2 on success and 0 on any
			// failure after that point.
			setDeviceState(1);
		} else {
			int connectionState = remoteDevice.getBondState();
			if (connectionState == BluetoothDevice.BOND_NONE) {
				bondedLastTime = false;
				try {
					// A false result from the bonding call does not fail the open: the connection
					// thread is started unbonded.
					boolean ret = ClsUtils.createBond(remoteDevice.getClass(), remoteDevice);
					if (ret == false) {
						BluetoothLog.e("BluetoothCommManager", "ClsUtils.createBond fail.");
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1);
					} else {
						BluetoothLog.w("BluetoothCommManager", "opendevice()--wait pair");
						// Waits up to 40 s for the bond outcome. The condition is then dropped, so
						// each open creates a fresh one at the top of this method.
						boolean blockRet = mSetupBondCondition.block(40000);
						mSetupBondCondition.close();
						mSetupBondCondition = null;
						if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);
						} else {
							BluetoothLog.d("BluetoothCommManager", "pairing=" + pairing + ",block ret=" + blockRet + ",creabBondCount=" + creabBondCount);
							// Not bonded after the 40 s wait. If the condition was signalled or
							// pairing is still flagged, the open fails, unless pairing is false
							// and creabBondCount has reached 6. In that case, and when the wait
							// simply timed out without pairing, needPair_adjust is set to 0 and
							// the connection thread runs without a bond.
							if (pairing || blockRet) {
								if (pairing || creabBondCount < 6) {
									{
										broadcastThread.quit();
										try {
											mContext.unregisterReceiver(bluetoothPairingRequest);

										} catch (IllegalArgumentException e) {
											BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
										} catch (Exception e) {
											BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--45--");
										}
										// 去掉所有广播
										if (broadcastThreadConnect != null) {
											broadcastThreadConnect.quit();
											broadcastThreadConnect = null;
										} else {
											BluetoothLog.w("BluetoothCommManager",
													"broadcastThreadConnect=null");
										}
										try {
											mContext.unregisterReceiver(bluetoothConnectStateRequest);
											ConnectStateReceiverRegistered = false;
										} catch (IllegalArgumentException e) {
											BluetoothLog.w("BluetoothCommManager",
													"Receiver not registered--133--");
										} catch (Exception e) {
											BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--46--");
										}
										setDeviceState(0);

										// cancel3 runs before interrupt(), and the field is
										// cleared afterwards, so the next open builds a new
										// thread.
										if (mSetupConnectionThread != null) {
											mSetupConnectionThread.cancel3();
											SetupConnectionThread thread_temp = mSetupConnectionThread;
											try{
												thread_temp.interrupt();
											}catch(Exception e){
												BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e);
											}

											mSetupConnectionThread = null;
										}

										try {
											Thread.sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										BluetoothLog.e("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");
										mSendingLock.unlock();
										return -2;
									}
								} else {
									needPair_adjust = 0;
									mSetupConnectionThread.setDaemon(true);
									mSetupConnectionThread.start();
									setDeviceState(1);
								}
							} else {
								needPair_adjust = 0;
								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();
								setDeviceState(1);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");
					// The bonding call threw. The connection thread is still tried unless the
					// field has already been cleared, in which case every receiver is torn down
					// and -2 is returned.
					if( mSetupConnectionThread == null) {
						BluetoothLog.e("BluetoothCommManager", "mSetupConnectionThread=null--5--");
						broadcastThread.quit();
						try {
							mContext.unregisterReceiver(bluetoothPairingRequest);

						} catch (IllegalArgumentException e1) {
							BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
						} catch (Exception e1) {
							BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--45--");
						}
						// 去掉所有广播
						if (broadcastThreadConnect != null) {
							broadcastThreadConnect.quit();
							broadcastThreadConnect = null;
						} else {
							BluetoothLog.w("BluetoothCommManager",
									"broadcastThreadConnect=null");
						}
						try {
							mContext.unregisterReceiver(bluetoothConnectStateRequest);
							ConnectStateReceiverRegistered = false;
						} catch (IllegalArgumentException e1) {
							BluetoothLog.w("BluetoothCommManager",
									"Receiver not registered--133--");
						} catch (Exception e1) {
							BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--46--");
						}
						setDeviceState(0);

						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel3();
							SetupConnectionThread thread_temp = mSetupConnectionThread;
							try{
								thread_temp.interrupt();
							}catch(Exception e1){
								BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e1);
							}

							mSetupConnectionThread = null;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						BluetoothLog.e("BluetoothCommManager", "opendevice--mSetupConnectionThread=null,return -2");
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
				BluetoothLog.w("BluetoothCommManager", "bonded last time, connect directly");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				setDeviceState(1);
			}
		}


		long before = System.currentTimeMillis();
		// Blocks up to 60 s until the connection thread signals. mSetupConnectionSuccess carries
		// the outcome, and close() re-arms the condition for the next open.
		mSetupConnectionCondition.block(1000 * 60);
		mSetupConnectionCondition.close();

		long delta = System.currentTimeMillis() - before;

		TestMode_notDelay = false;

		// The pairing receiver is removed whatever the outcome, because pairing can no longer
		// change the result past this point.
		broadcastThread.quit();
		try {
			mContext.unregisterReceiver(bluetoothPairingRequest);

		} catch (IllegalArgumentException e) {
			BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
		} catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--47--");
		}

		if (mSetupConnectionSuccess) {
			// A break requested during the wait wins over a successful connection: everything is
			// closed and -2 is returned.
			if (isBreakOpenProcess) {
				BluetoothLog.e("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--5");
				closeResourceInner();		
				mSendingLock.unlock();
				return -2;
			}
			// 启动控制线程和解包线程
			BluetoothLog.e("BluetoothCommManager", "creat CtrlThread");
			// Both worker threads start before mOpenState is set, so nothing is sent before they
			// run. The 100 ms pause comes before the state flips.
			mCtrlThread = new CtrlThread();
			mCtrlThread.start();
			BluetoothLog.e("BluetoothCommManager", "creat UnpackDataThread");
			mUnpackDataThread = new UnpackDataThread();
			mUnpackDataThread.start();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mOpenState = true;
			mSendingState = false;
			setDeviceState(2);

			mSetupConnectionThread = null;
			BluetoothLog.e("BluetoothCommManager", "connecting bluetooth success");
			mSendingLock.unlock();
			return 0;
		}
		BluetoothLog.e("BluetoothCommManager", "mSetupConnectionSuccess=" + mSetupConnectionSuccess);

		// 去掉所有广播
		if (broadcastThreadConnect != null) {
			broadcastThreadConnect.quit();
			broadcastThreadConnect = null;
		} else {
			BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
		}
		try {
			mContext.unregisterReceiver(bluetoothConnectStateRequest);
			ConnectStateReceiverRegistered = false;
		} catch (IllegalArgumentException e) {
			BluetoothLog.w("BluetoothCommManager",
					"Receiver not registered--133--");
		} catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--48--");
		}
		// Set only on this failed-return path, after the connection receiver is gone.
		openFailedReturned = true;

		setDeviceState(0);

		if (mSetupConnectionThread != null) {
			// 在单独的线程中取消连接线程，最多等待10秒
			new Thread() {
				@Override
				public void run() {
					mSetupConnectionThread.cancel3();
					mSetupThreadCancelCondition.open();
				}
			}.start();
    		
    		// Waits at most 10 s for cancel3 on the helper thread. interrupt() follows regardless,
    		// so a stuck cancel cannot hold openDevice longer than that.
    		mSetupThreadCancelCondition.block(1000 * 10);
    		mSetupThreadCancelCondition.close();
    		
    		SetupConnectionThread thread_temp = mSetupConnectionThread;
			try{
				thread_temp.interrupt();
			}catch(Exception e){
				BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e);
			}
			
			mSetupConnectionThread = null;
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		BluetoothLog.e("BluetoothCommManager", "connecting bluetooth failed");
		mSendingLock.unlock();

		// A delta over 59000 ms means the 60-second wait at the connection step ran out, so -3
		// reports a connection timeout, while other failures return -2. The same -3 is also
		// returned for an unknown mode.
		if (delta > 1000 * 60 - 1000) {
			return -3;
		}
		return -2;
	}

}
