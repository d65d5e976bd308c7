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

@SuppressLint({ "DefaultLocale" })
public class BluetoothManager extends CommunicationManagerBase {
	/*
	 * Communication mode.MODE_MASTERSLAVE means communicating with other
	 * communication devices in the way of "One can only be master and the other
	 * can be slave".MODE_DUPLEX means communicating with other communication
	 * devices in the way of "Each other is master".
	 */
	public static final int MODE_MASTERSLAVE = 0;
	public static final int MODE_DUPLEX = 1;

	// Start-of-frame byte; the unpack state machine waits for it in state STX.
	private static final byte STX = 0x02;
	
	private Lock mSendingLock = null;

	private Lock msocketLock = null;

	private boolean mOpenState = false;
	private boolean mSendingState = false;
	private boolean mSetupConnectionSuccess = false;

	private BluetoothAdapter mBtAdapter;

	private ConditionVariable mSetupConnectionCondition = null;

	private ConditionVariable mSetupBondCondition = null;

	private CommunicationCallBack mCallback = null;

	private static BluetoothDevice btDeviceCmp = null;

	private static Context mContext;

	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;

	private HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;

	// Static, so it tracks the disconnect receiver across all instances sharing the static
	// context.
	private static boolean ConnectStateReceiverRegistered = false;

	private boolean openFailedReturned = false;

	private boolean bondedLastTime = false;

	private static boolean readBlockFlag = false;

	private static boolean closeDevice = false;

	private boolean lrcError = false;

	private boolean isSearchComplete = false;

	// 上次是连接着的
	private boolean lastStateIsConnected = false;

	// A value of 0 means connect without pairing. needPair_adjust is set to 0 when pairing is
	// abandoned during an open.
	private short needPair = -1;
	private short needPair_adjust = -1;

	private CtrlThread mCtrlThread = null;

	private UnpackDataThread mUnpackDataThread = null;

	private ConditionVariable mSetupThreadCancelCondition = null;

	// 建立连接的线程
	private SetupConnectionThread mSetupConnectionThread;

	private int repeatCount = 0;
	private int reconnectSendRepeatCount = 0;

	private String identifiers = null;

	private boolean reconnected = false;

	private boolean userCloseDevice = false;

	/*
	 * the value is set according to the type of the parameter that user
	 * called @function "tryOpenDevice".
	 */
	private int commMode = -1;

	private boolean isreconnectOpen = false;

	private BluetoothDevice btDevice = null;

	private int creabBondCount = 0;

	private int bondState = 0;

	private boolean isOpenWithPara = false;

	private Timer mScanTimeoutTimer = null;

	private enum ProgressState {
		NOTSTART,
		START,
		FINISHED
	}

	// Parser states in frame byte order: STX, type, frame number high then low byte, length high
	// then low byte, data, XOR check byte, ETX. Two length bytes allow up to 65535 data bytes.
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
	private ArrayList<Byte> rawDataList = new ArrayList<Byte>();
	private ArrayList<Byte> dataList = new ArrayList<Byte>();

	private CommFrame commFrame = null;

	// XOR验证码
	private byte calcLRC = 0;

	private Object unpackObjectLock_data = new Object();

	private boolean isBreakOpenProcess = false;

	private boolean pairing = false;
	
	/*
	 * the current device state
	 */
	private int mDeviceState_temp = -1;

	private boolean sOpenBluetoothSuccess = false;

	private ConditionVariable sOpenBluetoothCondition = null;

	private BluetoothAdapter mBluetoothAdapter = null;

	/*
	 * Connect to other device. Make a connection to the other device by using
	 * the MAC address to connect.
	 * 
	 * @param identifiers
	 * The MAC address of the remote device that will be connected.
	 * 
	 * @return 0-success , -1-the bluetooth address is not legal, -2- open failed
	 *, -3- communication mode error or connecting timed out
	 */
	synchronized public int tryOpenDevice(String identifiers,
			BluetoothCommParam bluetoothParam, CommunicationCallBack cb,
			CommunicationMode mode) {

		// 加锁,如果连接不成功,那么此函数将在这里阻塞,直到连接有结果才释放
		mSendingLock.lock();
		// A second call on an open connection returns 0 at once and changes no state.
		if (mOpenState) {
			mSendingLock.unlock();
			return 0;
		}	

		BluetoothLog.w("BluetoothCommManager",
				"tryOpenDevice(identifiers,bluetoothParam,cb,mode)");

		BluetoothLog.w("BluetoothCommManager", "mac=" + identifiers);

		// The mode is checked before the address, so a bad mode returns -3 even when the address
		// is also invalid.
		if (mode == CommunicationMode.MODE_DUPLEX) {
			commMode = MODE_DUPLEX;
			BluetoothLog
					.w("BluetoothCommManager",
							"tryOpenDevice with callback--CommunicationMode=MODE_DUPLEX");
		} else if (mode == CommunicationMode.MODE_MASTERSLAVE) {
			commMode = MODE_MASTERSLAVE;
			BluetoothLog.w("BluetoothCommManager",
					"tryOpenDevice with callback--CommunicationMode=MODE_MASTERSLAVE");
		} else {
			BluetoothLog.w("BluetoothCommManager",
					"tryOpenDevice with callback--CommunicationMode error");
			mSendingLock.unlock();
			return -3;
		}

		// Per-attempt state is reset here, before the address check, so a -1 return still leaves
		// identifiers and mCallback replaced.
		isSearchComplete = true;

		// 停止搜索,以便进行连接操作
		{
			CommunicationManagerBase.stopSearchDevices();
		}
		this.identifiers = identifiers;
		mCallback = cb;
		reconnected = false;
		repeatCount = 0;
		reconnectSendRepeatCount = 0;

		mDeviceState_temp = -1;

		isreconnectOpen = false;

		mSetupBondCondition = new ConditionVariable();

		// -------------------------- function necessary begin ------------------
		creabBondCount = 0;

		isBreakOpenProcess = false;

		readBlockFlag = false;
		pairing = false;

		msocketLock = new ReentrantLock();

		closeDevice = false;
		openFailedReturned = false;
		lrcError = false;
		// --------------------------- function necessary end -------------------

		// 上次连接是否为连接上状态
		lastStateIsConnected = false;

		bondState = 0;

		needPair_adjust = -1;

		{
			isOpenWithPara = true;
		}

		// Cancelled so a pending scan timeout cannot fire while this attempt connects.
		if (mScanTimeoutTimer != null) {
			BluetoothLog
					.w("BluetoothCommManager",
							"tryOpenDevice with callback--cancel mScanTimeoutTimer--6");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}

		// Reset under the same lock as the unpack data, so the frame parser never sees a
		// half-cleared buffer, a stale frame or a stale XOR value.
		synchronized (unpackObjectLock_data) {
			// -------------------------- function necessary2 begin ------------------
			curUnpackState = UnpackState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new CommFrame();

			calcLRC = 0;
			// --------------------------- function necessary2 end -------------------
		}
		
		if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
			// Bluetooth MAC address must be upper case

			BluetoothLog.e("BluetoothCommManager",
					"tryOpenDevice with callback--bluetooth device is not legal,"
							+ identifiers);
			mSendingLock.unlock();
			return -1;
		}

		mBtAdapter = mBluetoothAdapter;
		BluetoothDevice remoteDevice = mBtAdapter.getRemoteDevice(identifiers);
		btDevice = remoteDevice;
		btDeviceCmp = remoteDevice;

		if (!mBtAdapter.isEnabled()) {

			BluetoothLog
					.e("BluetoothCommManager",
							"tryOpenDevice with callback--Bluetooth is not open,opening now!");

			// enable the adapter and wait for the state change broadcast
			HandlerThread handlerThread = new HandlerThread("BluetoothOPThread");
			handlerThread.start();
			Handler broadcastHandlerTemp = new Handler(
					handlerThread.getLooper());

			try {
				Thread.sleep(200);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}

			try {
				// The state receiver is registered before enable(), so the state-change broadcast
				// cannot be missed. It runs on its own looper because this thread blocks below.
				mContext.registerReceiver(sBluezStateReceiver,
						new IntentFilter(
								BluetoothAdapter.ACTION_STATE_CHANGED), null,
						broadcastHandlerTemp);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog
						.e("BluetoothCommManager",
								"tryOpenDevice with callback--IllegalStateException--1-5-");
				handlerThread.quit();

				mSendingLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				BluetoothLog
						.e("BluetoothCommManager",
								"tryOpenDevice with callback--registerReceiver-unknow Exception catched--15--");
				handlerThread.quit();

				mSendingLock.unlock();
				return -2;
			}

			// If enable() is refused, the state receiver is removed at once and the call returns
			// -2 without waiting.
			if (!mBtAdapter.enable()) {

				BluetoothLog
						.e("BluetoothCommManager",
								"tryOpenDevice with callback--Bluetooth is opening failed !");

				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog
							.w("BluetoothCommManager",
									"tryOpenDevice with callback--IllegalArgumentException");
				} catch (Exception e) {
					BluetoothLog
							.w("BluetoothCommManager",
									"tryOpenDevice with callback--unknown Exception catched--41--");
				}

				handlerThread.quit();

				mSendingLock.unlock();
				return -2;
			}

			// Waits at most 10 s. block() returns early only when the condition is opened, and
			// close() re-arms it for the next attempt. Success is judged by sOpenBluetoothSuccess,
			// not by the block result.
			sOpenBluetoothCondition.block(10000);
			sOpenBluetoothCondition.close();
			try {
				mContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e) {
				BluetoothLog
						.w("BluetoothCommManager",
								"tryOpenDevice with callback--IllegalArgumentException");
			} catch (Exception e) {
				BluetoothLog
						.w("BluetoothCommManager",
								"tryOpenDevice with callback--unknown Exception catched--42--");
			}
			handlerThread.quit();
			if (!sOpenBluetoothSuccess) {
				mSendingLock.unlock();
				return -2;
			}
		}

		// Android discovery slows or breaks RFCOMM connects, so any discovery is cancelled before
		// pairing or connecting.
		if (mBtAdapter.isDiscovering()) {
			BluetoothLog
					.e("BluetoothCommManager",
							"tryOpenDevice with callback--is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}

		// the thread for pairing actively
		broadcastThread = new HandlerThread(
				"landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		// Pairing broadcasts are handled on this separate looper because this thread blocks on the
		// bond and connect conditions.
		broadcastHandler = new Handler(broadcastThread.getLooper());

		IntentFilter filterBond = new IntentFilter();// 注册蓝牙操作的各个广播信息

		filterBond.addAction("android.bluetooth.device.action.PAIRING_REQUEST");

		filterBond
				.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		// Highest receiver priority, so this receiver gets ordered broadcasts such as the pairing
		// request before lower-priority receivers.
		filterBond.setPriority(Integer.MAX_VALUE);
		try {
			mContext.registerReceiver(bluetoothPairingRequest, filterBond,
					null, broadcastHandler);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			BluetoothLog
					.e("BluetoothCommManager",
							"tryOpenDevice with callback--IllegalStateException--2-5-");
			broadcastThread.quit();

			mSendingLock.unlock();
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			BluetoothLog
					.e("BluetoothCommManager",
							"tryOpenDevice with callback--registerReceiver-unknow Exception catched--16--");
			broadcastThread.quit();

			mSendingLock.unlock();
			return -2;
		}

		{

			userCloseDevice = false;

			BluetoothLog
					.w("BluetoothCommManager",
							"tryOpenDevice with callback--ConnectStateReceiverRegistered="
									+ ConnectStateReceiverRegistered);

			// The static flag keeps one disconnect receiver across instances. A stale registration
			// is removed first, and IllegalArgumentException only means none existed.
			if (false == ConnectStateReceiverRegistered) {

				try {
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered = false;
				} catch (IllegalArgumentException e1) {
					BluetoothLog
							.w("BluetoothCommManager",
									"tryOpenDevice with callback--Receiver not registered--8--");
				} catch (Exception e1) {
					BluetoothLog
							.w("BluetoothCommManager",
									"tryOpenDevice with callback--unknown Exception catched--43--");
				}
				// 广播线程
				broadcastThreadConnect = new HandlerThread(
						"landibluetoothmangerbroadcastthreadconnect");
				broadcastThreadConnect.start();
				broadcastHandlerConnect = new Handler(
						broadcastThreadConnect.getLooper());

				// 注册蓝牙操作的各个广播信息
				IntentFilter filterConnSucc = new IntentFilter();
				filterConnSucc
						.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

				filterConnSucc.setPriority(Integer.MAX_VALUE);
				try {
					mContext.registerReceiver(bluetoothConnectStateRequest,
							filterConnSucc, null, broadcastHandlerConnect);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					BluetoothLog
							.e("BluetoothCommManager",
									"tryOpenDevice with callback--IllegalStateException--3-5-");
					// Registration failed, so the pairing receiver and both broadcast threads from
					// this call are torn down before returning -2.
					broadcastThread.quit();

					try {
						mContext.unregisterReceiver(bluetoothPairingRequest);
					} catch (IllegalArgumentException e3) {
						BluetoothLog
								.e("BluetoothCommManager",
										"tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
					} catch (Exception e3) {
						BluetoothLog
								.w("BluetoothCommManager",
										"tryOpenDevice with callback--unknown Exception catched--44--");
					}

					broadcastThreadConnect.quit();

					mSendingLock.unlock();
					return -2;
				} catch (Exception e) {
					e.printStackTrace();
					BluetoothLog
							.e("BluetoothCommManager",
									"tryOpenDevice with callback--registerReceiver-unknow Exception catched--17--");
					broadcastThread.quit();

					try {
						mContext.unregisterReceiver(bluetoothPairingRequest);
					} catch (IllegalArgumentException e3) {
						BluetoothLog
								.e("BluetoothCommManager",
										"tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
					} catch (Exception e3) {
						BluetoothLog
								.w("BluetoothCommManager",
										"tryOpenDevice with callback--unknown Exception catched--44--");
					}
					broadcastThreadConnect.quit();

					mSendingLock.unlock();
					return -2;
				}
				// This receiver stays registered after a successful open. It is removed only on
				// the failure paths of this method.
				ConnectStateReceiverRegistered = true;
			}
		}

		/*
		 * 对于用户输入的参数,直接更改此类的成员值
		 */
		BluetoothLog.w("BluetoothCommManager",
				"user indicate para:RfCommMethod="
						+ (int) bluetoothParam.XCP_getRfCommMethod() + ",SleepTime="
						+ (int) bluetoothParam.XCP_getSleepTime() + ",NeedPair="
						+ (int) bluetoothParam.XCP_getNeedPair());

		// 设置BluetoothCommParam的参数值
		BluetoothCommParam tempParam = new BluetoothCommParam(
				bluetoothParam.XCP_getRfCommMethod(),
				bluetoothParam.XCP_getSleepTime(),
				bluetoothParam.XCP_getNeedPair());

		// 应用用户输入的参数
		setTestBluetoothParameter(true, tempParam.bluetoothParamNumber);

		mSetupConnectionSuccess = false;
		mSetupConnectionThread = new SetupConnectionThread(remoteDevice);

		BluetoothLog.w("BluetoothCommManager", "tryOpenDevice with callback----cancelDiscovery");
		mBtAdapter.cancelDiscovery();
		BluetoothLog.w("BluetoothCommManager", "phone model="+Build.MODEL);
		// When needPair is 0, bonding is skipped and the connect thread starts at once.
		if (needPair == 0) {
			BluetoothLog
					.w("BluetoothCommManager",
							"tryOpenDevice with callback--par file indicate this phone can not pair here.");

			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();

			setDeviceState(1);
		} else {
			// 配对
			if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) // 此处为调用系统创建配对的方法
			{
				bondedLastTime = false;
				boolean flag = false;

				try {
					flag = ClsUtils.createBond(remoteDevice.getClass(),
							remoteDevice);
					// If createBond reports false, the code still tries to connect without a bond
					// instead of failing.
					if (flag == false) {
						BluetoothLog
								.e("BluetoothCommManager",
										"tryOpenDevice with callback--ClsUtils.createBond fail.");
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();

						setDeviceState(1);
					} else {
						BluetoothLog.w("BluetoothCommManager",
								"tryOpenDevice with callback--wait pair");
						
						// 等待配对结束
						boolean ret = mSetupBondCondition.block(40000);
						mSetupBondCondition.close();
						mSetupBondCondition = null;

						if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
							// androi手机只要配对了,就立刻开始连接
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();

							setDeviceState(1);
						} else {
							BluetoothLog.d("BluetoothCommManager",
									"pairing=" + pairing + ",block ret=" + ret + ",creabBondCount=" + creabBondCount);
							// No pairing in progress and the wait timed out, so pairing is dropped
							// for this attempt (needPair_adjust = 0) and a connect without a bond
							// is tried.
							if (!pairing && (ret == false)) {
								needPair_adjust = 0;

								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();

								setDeviceState(1);
							} else {
								// Same fallback once creabBondCount reaches 6 with no pairing in
								// progress. Otherwise, the pairing failed or timed out and
								// everything is torn down with -2.
								if (!pairing && creabBondCount >= 6) {
									needPair_adjust = 0;

									mSetupConnectionThread.setDaemon(true);
									mSetupConnectionThread.start();

									setDeviceState(1);
								} else {
									broadcastThread.quit();
									try {
										mContext.unregisterReceiver(bluetoothPairingRequest);
									} catch (IllegalArgumentException e1) {
										BluetoothLog
												.e("BluetoothCommManager",
														"tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
									} catch (Exception e1) {
										BluetoothLog
												.w("BluetoothCommManager",
														"tryOpenDevice with callback--unknown Exception catched--45--");
									}

									// 如果broadcastThreadConnect不为null,那么就退出
									if (null != broadcastThreadConnect) {
										broadcastThreadConnect.quit();
										broadcastThreadConnect = null;
									} else {
										BluetoothLog
												.w("BluetoothCommManager",
														"tryOpenDevice with callback--broadcastThreadConnect=null");
									}
									try {
										mContext.unregisterReceiver(bluetoothConnectStateRequest);
										ConnectStateReceiverRegistered = false;
									} catch (IllegalArgumentException e1) {
										BluetoothLog
												.w("BluetoothCommManager",
														"tryOpenDevice with callback--Receiver not registered--133--");
									} catch (Exception e1) {
										BluetoothLog
												.w("BluetoothCommManager",
														"tryOpenDevice with callback--unknown Exception catched--46--");
									}
									setDeviceState(0);

									// 取消建立连接的线程
									if (null != mSetupConnectionThread) {
										// cancel3() runs before the interrupt, so the thread is
										// stopped by both routes before the reference is dropped.
										mSetupConnectionThread.cancel3();

												/*
												 * 杀死现有的线程
												 */
												SetupConnectionThread thread_temp = mSetupConnectionThread;
												try {
													thread_temp.interrupt();
												} catch (Exception error) {
													BluetoothLog
															.w("BluetoothCommManager",
																	"Exception-1-thread_temp.interrupt Exception:"
																			+ error);
												}
												mSetupConnectionThread = null;

									}

									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									BluetoothLog
											.e("BluetoothCommManager",
													"tryOpenDevice with callback--pair timeout or pinCode wrong");

									mSendingLock.unlock();
									return -2;
								}
							}
						}
					}

				} catch (Exception e) {
					// An exception while bonding also falls back to a direct connect. Teardown
					// happens only if no setup thread exists.
					e.printStackTrace();
					BluetoothLog
							.e("BluetoothCommManager",
									"tryOpenDevice with callback--Exception e--ClsUtils.createBond fail.");
					if (null == mSetupConnectionThread) {
						BluetoothLog
								.e("BluetoothCommManager",
										"tryOpenDevice with callback--mSetupConnectionThread=null--5--");
						broadcastThread.quit();
						try {
							mContext.unregisterReceiver(bluetoothPairingRequest);
						} catch (IllegalArgumentException e1) {
							BluetoothLog
									.e("BluetoothCommManager",
											"tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
						} catch (Exception e1) {
							BluetoothLog
									.w("BluetoothCommManager",
											"tryOpenDevice with callback--unknown Exception catched--45--");
						}

						// 如果broadcastThreadConnect不为null,那么就退出
						if (null != broadcastThreadConnect) {
							broadcastThreadConnect.quit();
							broadcastThreadConnect = null;
						} else {
							BluetoothLog
									.w("BluetoothCommManager",
											"tryOpenDevice with callback--broadcastThreadConnect=null");
						}
						try {
							mContext.unregisterReceiver(bluetoothConnectStateRequest);
							ConnectStateReceiverRegistered = false;
						} catch (IllegalArgumentException e1) {
							BluetoothLog
									.w("BluetoothCommManager",
											"tryOpenDevice with callback--Receiver not registered--133--");
						} catch (Exception e1) {
							BluetoothLog
									.w("BluetoothCommManager",
											"tryOpenDevice with callback--unknown Exception catched--46--");
						}
						setDeviceState(0);

						// 取消建立连接的线程
						if (null != mSetupConnectionThread) {
							mSetupConnectionThread.cancel3();

									/*
									 * 杀死现有的线程
									 */
									SetupConnectionThread thread_temp = mSetupConnectionThread;
									try {
										thread_temp.interrupt();
									} catch (Exception error) {
										BluetoothLog
												.w("BluetoothCommManager",
														"Exception-1-thread_temp.interrupt Exception:"
																+ error);
									}
									mSetupConnectionThread = null;

						}

						try {
							Thread.sleep(100);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
						BluetoothLog
								.e("BluetoothCommManager",
										"tryOpenDevice with callback--mSetupConnectionThread=null,return -2");
						mSendingLock.unlock();
						return -2;
					}
					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();

					setDeviceState(1);
				}
			} else {
				bondedLastTime = true;

				BluetoothLog.w("BluetoothCommManager",
						"tryOpenDevice with callback--bonded last time, connect directly");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();

				setDeviceState(1);
			}
		}

		// 等待建立连接的线程给出结果,最多60s
		long startTime_connect = System.currentTimeMillis();
		// Waits up to 60 s for the setup thread. The elapsed time is kept because block() alone
		// cannot tell a timeout apart from an early failure.
		mSetupConnectionCondition.block(60000);
		mSetupConnectionCondition.close();
		long endTime_connect = System.currentTimeMillis();
		long timeCost_connect = endTime_connect - startTime_connect;
		// The pairing receiver is only needed while connecting, so it is removed on both outcomes.
		broadcastThread.quit();
		try {
			mContext.unregisterReceiver(bluetoothPairingRequest);
		} catch (IllegalArgumentException e1) {
			BluetoothLog
					.e("BluetoothCommManager",
							"tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
		} catch (Exception e1) {
			BluetoothLog.w("BluetoothCommManager",
					"tryOpenDevice with callback--unknown Exception catched--47--");
		}

		if (mSetupConnectionSuccess) {

			// 判断此时是否被用户中断了,如果是,那么解锁锁并且关闭资源返回
			if (isBreakOpenProcess) {

				BluetoothLog
						.e("BluetoothCommManager",
								"tryOpenDevice with callback--connecting bluetooth failed,beacuse user BreakOpenProcess--5");

				closeResourceInner();

				mSendingLock.unlock();
				return -2;
			}

			BluetoothLog.e("BluetoothCommManager",
					"tryOpenDevice with callback--creat CtrlThread");
			// The worker threads start before mOpenState is set. The 100 ms sleep gives them time
			// to run before callers are told the link is open.
			mCtrlThread = new CtrlThread();
			mCtrlThread.start();

			BluetoothLog.e("BluetoothCommManager",
					"tryOpenDevice with callback--creat UnpackDataThread");
			mUnpackDataThread = new UnpackDataThread();
			mUnpackDataThread.start();

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mOpenState = true;

			mSendingState = false;
			
			// The device state goes 1 while connecting, 2 once open, and 0 after any failure.
			setDeviceState(2);

			mSetupConnectionThread = null;

			BluetoothLog.e("BluetoothCommManager",
					"tryOpenDevice with callback--connecting bluetooth success");

			mSendingLock.unlock();
			return 0;
		} else {

			BluetoothLog
					.e("BluetoothCommManager",
							"tryOpenDevice with callback--mSetupConnectionSuccess="
									+ mSetupConnectionSuccess);

			// 如果broadcastThreadConnect不为null,那么就退出
			if (null != broadcastThreadConnect) {
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			} else {
				BluetoothLog
						.w("BluetoothCommManager",
								"tryOpenDevice with callback--broadcastThreadConnect=null");
			}

			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e1) {
				BluetoothLog
						.w("BluetoothCommManager",
								"tryOpenDevice with callback--Receiver not registered--133--");
			} catch (Exception e1) {
				BluetoothLog
						.w("BluetoothCommManager",
								"tryOpenDevice with callback--unknown Exception catched--48--");
			}

			// Marks that this call already returned a failure, for code that reacts after the
			// attempt is over.
			openFailedReturned = true;

			setDeviceState(0);

			// 取消建立连接的线程,最多等待10s
			if (null != mSetupConnectionThread) {

					// cancel3() runs on a helper thread, so a hung cancel can cost this call at
					// most 10 s. The setup thread is interrupted whether or not cancel finished.
					new Thread() {
						@Override 
						public void run() {
							mSetupConnectionThread.cancel3();
							mSetupThreadCancelCondition.open();
						}
					}.start();

					mSetupThreadCancelCondition.block(10000);
					mSetupThreadCancelCondition.close();

					SetupConnectionThread thread_temp = mSetupConnectionThread;
					try {
						thread_temp.interrupt();
					} catch (Exception error) {
						BluetoothLog
								.w("BluetoothCommManager",
										"Exception-1-thread_temp.interrupt Exception:"
												+ error);
					}
					mSetupConnectionThread = null;

			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			BluetoothLog
					.e("BluetoothCommManager",
							"tryOpenDevice with callback--connecting bluetooth failed");
			mSendingLock.unlock();

			// Example: if setup never reports, block(60000) returns after about 60000 ms, which is
			// over 59000, so -3 is returned. A failure reported after 5000 ms returns -2.
			if (timeCost_connect > 59000) {
				return -3;
			} else {
				return -2;
			}
		}
	}
}
