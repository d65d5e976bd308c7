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

public class BluetoothManager_noAck extends CommunicationManagerBase{

	final private static byte 	STX = 0x02;
	private static Context mContext;
	/**
	 * Static, so this flag and the fields below are shared by every instance.
	 */
	private static boolean ConnectStateReceiverRegistered = false;
	private static boolean readBlockFlag = false;
	private static boolean closeDevice = false;
	private static BluetoothDevice btDeviceCmp = null;

	private Lock mSendingLock = null;
	private Lock msocketLock = null;
	private boolean mOpenState = false;
	private boolean mSendingState = false;
	private boolean mSetupConnectionSuccess = false;

	private ConditionVariable mSetupConnectionCondition = null;
	private	ConditionVariable mSetupBondCondition = null;

	private BluetoothAdapter mBtAdapter;
	private CommunicationCallBack mCallback = null;

	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	private HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;

	private SetupConnectionThread mSetupConnectionThread;
	private boolean openFailedReturned = false;
	private boolean bondedLastTime = false;

	private boolean lrcError = false;
	private boolean isSearchComplete = false;
	private boolean lastStateIsConnected = false;

	private short needPair = -1;
	private short needPair_adjust = -1;

	private CtrlThread mCtrlThread = null;
	private UnpackDataThread mUnpackDataThread = null;

	private ConditionVariable mSetupThreadCancelCondition = null;

	private enum ProcessState {
		NOTSTART,
		START,
		FINISHED,
	}

	// states of the received frame parser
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

	// stops the device discovery once the scan time is over
	private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run() {
			BluetoothLog.e("BluetoothCommManager_noAck", "ScanTimeoutTask--run()");
			BluetoothManager_noAck.this.stopDiscovery();
		}
	}

	private String identifiers = null;

	private boolean reconnected = false;

	private int reconnectSendRepeatCount = 0;

	private boolean userCloseDevice = false;

	private final int MODE_MASTERSLAVE;
	private final int MODE_DUPLEX;

	private boolean isreconnectOpen;

	private BluetoothDevice btDevice;
	private int commMode = -1;

	private int creabBondCount;
	private int bondState;
	private boolean isOpenWithPara;
	private boolean isBreakOpenProcess;
	private boolean pairing;

	private Timer mScanTimeoutTimer;

	private UnpackState curUnpackState;
	private ArrayList<Byte> rawDataList;
	private ArrayList<Byte> dataList;
	private CommFrame commFrame;
	private byte calcLRC;
	private Object unpackObjectLock_data;

	private int mDeviceState_temp;
	private boolean sOpenBluetoothSuccess;
	private ConditionVariable sOpenBluetoothCondition;
	private BluetoothAdapter mBluetoothAdapter;
	private final BroadcastReceiver sBluezStateReceiver;

	private BroadcastReceiver bluetoothPairingRequest;

	/**
	 * Opens a connection to the device with the given MAC and waits for the result. It returns 0
	 * if the connection opened or was already open, -1 for an illegal address, -3 for an unknown
	 * mode or a setup wait of more than 59 s, and -2 for any other failure.
	 */
	public synchronized int tryOpenDevice(String mac, BluetoothCommParam bluetoothParam,
										  CommunicationCallBack callback, CommunicationMode mode){
		// The lock is taken and released by hand, with no finally block, so every return below
		// unlocks it first. Any new exit path must do the same, or later opens and sends will wait
		// for good.
		mSendingLock.lock();

		// An already open device returns 0 at once, and no state is reset.
		if (mOpenState) {
			mSendingLock.unlock();
			return 0;	//have opened
		}

		BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice(identifiers,bluetoothParam,cb,mode)");
		BluetoothLog.w("BluetoothCommManager_noAck", "mac=" + mac);

		// The mode is checked before any state is touched. Duplex maps to commMode 1, master/slave
		// to 0, and anything else returns -3.
		if (mode == CommunicationMode.MODE_DUPLEX) {
			commMode = 1;
			BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--CommunicationMode=MODE_DUPLEX");
		} else if (mode == CommunicationMode.MODE_MASTERSLAVE) {
			commMode = 0;
			BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--CommunicationMode=MODE_MASTERSLAVE");
		} else {
			BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--CommunicationMode error");
			mSendingLock.unlock();
			return -3;
		}

		isSearchComplete = true;
		stopSearchDevices();

		identifiers = mac;
		mCallback = callback;
		reconnected = false;
		reconnectSendRepeatCount = 0;
		mDeviceState_temp = -1;
		isreconnectOpen = false;

		// A fresh condition is created per open, because the previous one was set to null after
		// its bond wait.
		mSetupBondCondition = new ConditionVariable();//create
		creabBondCount = 0;
		isBreakOpenProcess = false;

		readBlockFlag = false;
		pairing = false;

		// A new socket lock is created per open.
		msocketLock = new ReentrantLock();
		closeDevice = false;

		openFailedReturned = false;
		lrcError = false;
		lastStateIsConnected = false;
		bondState = 0;
		needPair_adjust = -1;
		isOpenWithPara = true;

		// A pending scan timeout is cancelled so that ScanTimeoutTask cannot call stopDiscovery
		// while this open is in progress.
		if (mScanTimeoutTimer != null) {
			BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--cancel mScanTimeoutTimer--6");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}

		// reset the frame parser
		synchronized (unpackObjectLock_data) {
			curUnpackState = UnpackState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new CommFrame();
			calcLRC = 0x00;
		}

		// Android accepts only the upper-case colon form here, such as "00:11:22:AA:BB:CC". A
		// lower-case address returns -1.
		if(false == BluetoothAdapter.checkBluetoothAddress(mac)) {
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--bluetooth device is not legal," + mac);
			mSendingLock.unlock();
			return -1;
		}
		
		mBtAdapter = mBluetoothAdapter;
		BluetoothDevice device = mBtAdapter.getRemoteDevice(mac);
		btDevice = device;
		btDeviceCmp = device;
		
		// With the adapter off, the state receiver is registered on its own looper thread before
		// enable() is called, so the state-change broadcast cannot arrive before anyone listens.
		if (!mBtAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--Bluetooth is not open,opening now!");

			HandlerThread owThread = new HandlerThread("BluetoothOPThread");
			owThread.start();
			Handler owHandler = new Handler(owThread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e5) {
				e5.printStackTrace();
			}
			try {
				mContext.registerReceiver(sBluezStateReceiver,
						new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, owHandler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--IllegalStateException--1-5-");
				owThread.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--registerReceiver-unknow Exception catched--15--");
				owThread.quit();
				mSendingLock.unlock();
				return -2;
			}
			
			// If enable() refuses, the state receiver and its thread are released before returning
			// -2.
			if (!mBtAdapter.enable()) {
				BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--Bluetooth is opening failed !");
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--IllegalArgumentException");
				} catch (Exception e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--41--");
				}
				owThread.quit();
				mSendingLock.unlock();
				return -2 ;
			}
			
			// wait for the adapter state change
			sOpenBluetoothCondition.block(10000);
			// The wait ends either by signal or after 10 s. In both cases the result is read from
			// sOpenBluetoothSuccess.
			sOpenBluetoothCondition.close();

			try {
				mContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--IllegalArgumentException");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--42--");
			}
			owThread.quit();

			if (!sOpenBluetoothSuccess) {
				mSendingLock.unlock();
				return -2;
			}
		}
		
		// A running discovery slows down connecting, so it is cancelled first.
		if (mBtAdapter.isDiscovering()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}
		
		broadcastThread = new HandlerThread("acmesamplebluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Highest priority lets this receiver get the ordered pairing request broadcast ahead of
		// other receivers.
		filter.setPriority(Integer.MAX_VALUE);
		
		try {
			mContext.registerReceiver(bluetoothPairingRequest, filter, null, broadcastHandler);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--IllegalStateException--2-5-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}catch(Exception e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck","tryOpenDevice with callback--registerReceiver-unknow Exception catched--16--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}

		userCloseDevice = false;

		BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
		// The flag is static, so the registration is shared by all instances. The unregister
		// clears any stale registration first, and an IllegalArgumentException there only means
		// none was registered.
		if (!ConnectStateReceiverRegistered) {
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--Receiver not registered--8--");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--43--");
			}

			broadcastThreadConnect = new HandlerThread("acmebluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
			IntentFilter filter1 = new IntentFilter();
			filter1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filter1.setPriority(Integer.MAX_VALUE);

			try {
				mContext.registerReceiver(bluetoothConnectStateRequest, filter1, null, broadcastHandlerConnect);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--IllegalStateException--3-5-");
				// Failing here also undoes the pairing receiver registered just above.
				broadcastThread.quit();

				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e5) {
					BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
				} catch (Exception e5) {
					BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--44--");
				}

				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}catch(Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck","tryOpenDevice with callback--registerReceiver-unknow Exception catched--17--");
				broadcastThread.quit();

				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e5) {
					BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
				} catch (Exception e5) {
					BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--44--");
				}

				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}
			ConnectStateReceiverRegistered = true;
		}

		BluetoothLog.w("BluetoothCommManager_noAck", "user indicate para:RfCommMethod=" + (int) bluetoothParam.XCP_getRfCommMethod() + ","
				+"SleepTime=" + (int) bluetoothParam.XCP_getSleepTime() + ",NeedPair=" + (int) bluetoothParam.XCP_getNeedPair());
		BluetoothCommParam para = new BluetoothCommParam(bluetoothParam.XCP_getRfCommMethod(),
				bluetoothParam.XCP_getSleepTime(),bluetoothParam.XCP_getNeedPair());
		setTestBluetoothParameter(true, para.bluetoothParamNumber);

		mSetupConnectionSuccess = false;
		
		{
			mSetupConnectionThread = new SetupConnectionThread(device);
			BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback----cancelDiscovery");
			mBtAdapter.cancelDiscovery();
			
			BluetoothLog.w("BluetoothCommManager_noAck", "phone model=" + Build.MODEL);
			// With needPair 0, bonding is skipped and the setup thread connects directly.
			if (needPair == 0)
			{
				BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--par file indicate this phone can not pair here.");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				
				// Device state is set to 1 once the setup thread runs, to 2 on success and to 0 on
				// failure.
				setDeviceState(1);
			} else {
				if (device.getBondState() == BluetoothDevice.BOND_NONE) {
					bondedLastTime = false;
					
					try {
						if(ClsUtils.createBond(device.getClass(), device)) {
							BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--wait pair");
							// The wait is up to 40 s for mSetupBondCondition to be opened. The
							// condition is closed and set to null right after, so it exists only
							// during this wait.
							boolean result = mSetupBondCondition.block(40000);
							mSetupBondCondition.close();
							mSetupBondCondition = null;

							if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();

								setDeviceState(1);
							} else {
								BluetoothLog.d("BluetoothCommManager_noAck", "pairing=" + pairing + ",block ret=" + result + ",creabBondCount=" + creabBondCount);
								// The bond wait timed out and pairing never began, so the
								// connection is tried without pairing instead of failing.
								if (!pairing && !result) {
										needPair_adjust = 0;	
										mSetupConnectionThread.setDaemon(true);
										mSetupConnectionThread.start();
										setDeviceState(1);
								} else {

									// This case counts as a pairing failure, meaning a wrong PIN
									// or a pairing timeout: pairing began, or createBond was tried
									// fewer than 6 times. Everything registered so far is undone,
									// and the setup thread is dropped without being started.
									if(pairing || creabBondCount < 6) {
										broadcastThread.quit();

										try {
											mContext.unregisterReceiver(bluetoothPairingRequest);
										} catch (IllegalArgumentException e) {
											BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
										} catch (Exception e) {
											BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--45--");
										}

										if (broadcastThreadConnect != null) {
											broadcastThreadConnect.quit();
											broadcastThreadConnect = null;
										} else {
											BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--broadcastThreadConnect=null");
										}

										try {
											mContext.unregisterReceiver(bluetoothConnectStateRequest);
											ConnectStateReceiverRegistered = false;
										} catch (IllegalArgumentException e) {
											BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--Receiver not registered--133--");
										} catch (Exception e) {
											BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--46--");
										}

										setDeviceState(0);

										if (mSetupConnectionThread != null) {
											mSetupConnectionThread.cancel5();
											SetupConnectionThread thread_temp	= mSetupConnectionThread;
											mSetupConnectionThread				= null;
											try{thread_temp.interrupt();}catch(Exception e){BluetoothLog.w("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e);}
										}

										try {
											Thread.sleep(100);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									
										BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--pair timeout or pinCode wrong");
										mSendingLock.unlock();
										return -2;//pairing failed(pincode or pair timeout)
									} else {
										needPair_adjust = 0;
										mSetupConnectionThread.setDaemon(true);
										mSetupConnectionThread.start();

										setDeviceState(1);
									}
								}
							}
						} else {
							BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--ClsUtils.createBond fail.");

							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							
							setDeviceState(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--Exception e--ClsUtils.createBond fail.");

						if (mSetupConnectionThread == null) {
							BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--mSetupConnectionThread=null--5--");
							broadcastThread.quit();
							
							try {
								mContext.unregisterReceiver(bluetoothPairingRequest);
							} catch (IllegalArgumentException e5) {
								BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
							} catch (Exception e5) {
								BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--45--");
							}

							if (broadcastThreadConnect != null) {
								broadcastThreadConnect.quit();
								broadcastThreadConnect = null;
							} else {
								BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--broadcastThreadConnect=null");
							}

							try {
								mContext.unregisterReceiver(bluetoothConnectStateRequest);
								ConnectStateReceiverRegistered = false;
							} catch (IllegalArgumentException e5) {
								BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--Receiver not registered--133--");
							} catch (Exception e5) {
								BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--46--");
							}

							setDeviceState(0);

							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel5();
								SetupConnectionThread thread_temp	= mSetupConnectionThread;
								mSetupConnectionThread				= null;
								try{thread_temp.interrupt();}catch(Exception e1){BluetoothLog.w("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e1);}
							}

							try {
								Thread.sleep(100);
							} catch (InterruptedException e5) {
								e5.printStackTrace();
							}
						
							BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--mSetupConnectionThread=null,return -2");
							mSendingLock.unlock();
							return -2;//create bonding failed
						}
						
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1);
					}
				} else {
					// A device that is already bonded connects without a bond step.
					bondedLastTime = true;
					BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--bonded last time, connect directly");
					
					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();
					
					setDeviceState(1);
				}
			}
		}
		
		// wait for the setup thread to report the connection result
		long timeStart = System.currentTimeMillis();
		// The setup thread has up to 60 s to open this condition. close() resets it, so the next
		// open waits again.
		mSetupConnectionCondition.block(60000);
		mSetupConnectionCondition.close();
		long timeSpend = System.currentTimeMillis() - timeStart;
		
		// The pairing receiver is no longer needed once the setup wait ends, whatever the result.
		broadcastThread.quit();
		try {
			mContext.unregisterReceiver(bluetoothPairingRequest);
		} catch (IllegalArgumentException e) {
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
		} catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--47--");
		}

		if (mSetupConnectionSuccess) {
			// The connection came up, but the open was broken off meanwhile. It is torn down and
			// reported as a failure.
			if(isBreakOpenProcess == true) {
				BluetoothLog.e("BluetoothCommManager_noAck","tryOpenDevice with callback--connecting bluetooth failed,beacuse user BreakOpenProcess--5");
				closeResourceInner();
				mSendingLock.unlock();
				return -2;
			}
				
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--creat CtrlThread");
			mCtrlThread = new CtrlThread();
			mCtrlThread.start();
				
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--creat UnpackDataThread");
			mUnpackDataThread = new UnpackDataThread();
			mUnpackDataThread.start();
				
			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			
			// mOpenState becomes true only after both worker threads are started.
			mOpenState = true;
			mSendingState = false;
			setDeviceState(2);
			
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--connecting bluetooth success");
			mSendingLock.unlock();
 			return 0;
		} else {
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--mSetupConnectionSuccess=" + mSetupConnectionSuccess);
			// On failure the connect-state receiver and its thread are released as well, and the
			// static flag is cleared so the next open registers again.
			if (broadcastThreadConnect != null) {
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			} else {
				BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--broadcastThreadConnect=null");
			}

			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--Receiver not registered--133--");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--48--");
			}
				
			openFailedReturned = true;
			setDeviceState(0);

			// cancel the setup thread in the background, waiting at most 10s for it
			if (mSetupConnectionThread != null) {
					new Thread() {
						public void run() {
							mSetupConnectionThread.cancel5();
							mSetupThreadCancelCondition.open();
						}
					}.start();
					// cancel5 runs on a helper thread so this call waits at most 10 s for it. The
					// setup thread is then interrupted either way.
					mSetupThreadCancelCondition.block(10000);
					mSetupThreadCancelCondition.close();

					final SetupConnectionThread thread_temp	= mSetupConnectionThread;
					try{thread_temp.interrupt();}catch(Exception e){BluetoothLog.w("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e);}
					
					mSetupConnectionThread = null;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--connecting bluetooth failed");
			mSendingLock.unlock();
			// Only the 60 s setup wait counts toward this limit, because the bond wait ends before
			// timeStart is taken. A wait that runs its full 60000 ms gives -3, while a failure
			// reported after, say, 12000 ms gives -2.
			if (timeSpend > 59000) return -3;//timeout
			return -2;//connect fail
		}
	}
}
