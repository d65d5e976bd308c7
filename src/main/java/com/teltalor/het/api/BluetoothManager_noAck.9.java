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
 * Bluetooth link manager whose open sequence enables the adapter, bonds with the device using a
 * PIN, waits for the connection thread, and then starts the control and unpack threads. Every
 * return from the open path releases mSendingLock first.
 */
public class BluetoothManager_noAck extends CommunicationManagerBase {

	
	private final int MODE_MASTERSLAVE;//主从模式
	private final int MODE_DUPLEX;//对等模式

	private boolean isreconnectOpen = false;
	private BluetoothDevice btDevice;
	private int creabBondCount = 0;
	private int bondState = 0;
	private boolean isOpenWithPara = false;
	private Timer mScanTimeoutTimer;
	
	/**
	 * Fires once on mScanTimeoutTimer and ends discovery. The open path cancels that timer, so a
	 * scan started earlier cannot stop discovery partway through an open.
	 */
	private class ScanTimeoutTask extends TimerTask {  
		  
        @Override
        public void run() {  
            BluetoothLog.e("BluetoothCommManager_noAck", "ScanTimeoutTask--run()");
            stopDiscovery();
        }  
    }
	
	private ArrayList<Byte> dataList = null;
	private ArrayList<Byte> rawDataList = null;
	private static final byte STX = 0x02;//start tag of a frame

	private enum ProcessState {
		NOTSTART, START, FINISHED
	};

	/**
	 * Parse order of one frame: STX, type, two-byte number (high byte first), two-byte length
	 * (high byte first), data, LRC, ETX.
	 */
	private enum UnpackState {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
	};
	
	private UnpackState curUnpackState = UnpackState.STX;
	private CommFrame commFrame = null;
	private byte calcLRC = 0;
	private Object unpackObjectLock_data = new Object();

	private Lock mSendingLock = null;
	private Lock msocketLock = null;
	private boolean mOpenState = false;
	private boolean mSendingState = false;
	private boolean mSetupConnectionSuccess = false;
	private ConditionVariable mSetupConnectionCondition = null;
	/**
	 * Static, so it is shared by every instance; each open overwrites it with the device being
	 * opened.
	 */
	private static BluetoothDevice btDeviceCmp = null;
	private BluetoothAdapter mBtAdapter;

	private static Context mContext;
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
	private short needPair = -1;
	private short needPair_adjust = -1;

	private SetupConnectionThread mSetupConnectionThread = null;
	private CtrlThread mCtrlThread = null;
	private UnpackDataThread mUnpackDataThread = null;

	
	private ConditionVariable mSetupThreadCancelCondition = null;
	private ConditionVariable mSetupBondCondition = null;

	private static boolean readBlockFlag = false;
	private static boolean closeDevice = false;

	private int mDeviceState_temp;

	
	private static boolean ConnectStateReceiverRegistered = false;
	private String pinCode = "0000";
	private boolean needSetpin = false;
	private String identifiers = null;
	private boolean reconnected = false;
	private int reconnectSendRepeatCount = 0;

	private boolean userCloseDevice = false;
	private int commMode = -1;
	

	private static boolean TestMode_notDelay = false;//test
	private boolean isBreakOpenProcess = false;
	
	private boolean pairing = false;

	private boolean sOpenBluetoothSuccess;
	private ConditionVariable sOpenBluetoothCondition;
	private BluetoothAdapter mBluetoothAdapter;
	private final BroadcastReceiver sBluezStateReceiver;
	private BroadcastReceiver bluetoothPairingRequest;
	

	@Override
	public synchronized int openDeviceWithSetpin(final String identifiers,
			final String pinCode, final CommunicationCallBack mCallback,
			CommunicationMode mode) {
		// Held for the whole open, so a concurrent send or second open waits; a second call while
		// already open returns 0 without touching any state.
		mSendingLock.lock();
		if (mOpenState) {
			mSendingLock.unlock();
			return 0;
		}
		BluetoothLog.w("BluetoothCommManager_noAck",
				"openDeviceWithSetpin(identifiers,pinCode,cb,mode)");
		BluetoothLog.w("BluetoothCommManager_noAck", "mac="
				+ identifiers);
		// Only MODE_DUPLEX (commMode 1) and MODE_MASTERSLAVE (commMode 0) are accepted; anything
		// else returns -3 before any field is reset.
		if(mode == CommunicationMode.MODE_DUPLEX){
			commMode = 1;// duplex
			BluetoothLog.w("BluetoothCommManager_noAck", "opening device--CommunicationMode=MODE_DUPLEX");
		} else {
			if(mode == CommunicationMode.MODE_MASTERSLAVE){
				commMode = 0;// master-slave
				BluetoothLog.w("BluetoothCommManager_noAck", "opening device--CommunicationMode=MODE_MASTERSLAVE");
			} else {
				BluetoothLog.w("BluetoothCommManager_noAck", "opening device--CommunicationMode error");
				mSendingLock.unlock();
				return -3;
			}
		}
		isSearchComplete = true;
		stopSearchDevices();
		needSetpin = true;
		this.pinCode = pinCode;
		this.identifiers = identifiers;
		this.mCallback = mCallback;
		reconnected = false;
		reconnectSendRepeatCount = 0;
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
		if(mScanTimeoutTimer != null){
			BluetoothLog.w("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--5");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}
		
		// The parser state is reset under the same lock the unpack side uses, so a frame split
		// across two connections is never joined.
		synchronized (unpackObjectLock_data) {
			curUnpackState = UnpackState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new CommFrame();
			calcLRC = 0;
		}
		// getRemoteDevice throws IllegalArgumentException on a malformed address, so the address
		// is checked first and -1 is returned instead.
		if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
			BluetoothLog
					.e("BluetoothCommManager_noAck", "bluetooth device is not legal,"+identifiers);
			mSendingLock.unlock();
			return -1;
		}
		mBtAdapter = mBluetoothAdapter;
		final BluetoothDevice btDevice = mBtAdapter
				.getRemoteDevice(identifiers);
		BluetoothManager_noAck.this.btDevice = btDevice;
		btDeviceCmp = btDevice;
		
		if (!mBtAdapter.isEnabled()) {
			// 蓝牙未开启时，先开启蓝牙
			BluetoothLog.e("BluetoothCommManager_noAck",
					"Bluetooth is not open,opening now!");
			// The state receiver runs on its own looper because this thread is about to block on
			// sOpenBluetoothCondition. It must be registered before enable() so the state-change
			// broadcast is not missed.
			final HandlerThread thread = new HandlerThread("BluetoothOPThread");
			thread.start();
			Handler handler = new Handler(thread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try{
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(
						BluetoothAdapter.ACTION_STATE_CHANGED), null, handler);
			}catch(IllegalStateException illegalstate){
				illegalstate.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--1-4-");
				thread.quit();
				mSendingLock.unlock();
				return -2;
			}catch(Exception e1){
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--1"+"1--");
				thread.quit();
				mSendingLock.unlock();
				return -2;
			}
			if (!mBtAdapter.enable()) {
				BluetoothLog.e("BluetoothCommManager_noAck",
						"Bluetooth is opening failed !");
				try{
					mContext.unregisterReceiver(sBluezStateReceiver);
				}catch(IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
				}catch(Exception e){
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--33--");
				}
				thread.quit();
				mSendingLock.unlock();
				return -2;
			}

			// Waits at most 10 s; the outcome comes from sOpenBluetoothSuccess, not from the wait.
			// close() re-arms the condition so the next open blocks again.
			sOpenBluetoothCondition.block(10000);
			sOpenBluetoothCondition.close();
			
			try{
				mContext.unregisterReceiver(sBluezStateReceiver);
			}catch(IllegalArgumentException e){
				BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
			}catch(Exception e){
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--34--");
			}
			
			thread.quit();
			if (!sOpenBluetoothSuccess) {
				mSendingLock.unlock();
				return -2;
			}
		}

		// An active discovery is cancelled before bonding and connecting; it is cancelled again
		// just before the wait below.
		if (mBtAdapter.isDiscovering()) {
			BluetoothLog
					.e("BluetoothCommManager_noAck", "is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}
		
		broadcastThread = new HandlerThread("acmebluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Maximum priority means this receiver runs ahead of lower-priority receivers of the same
		// broadcast, so it sees pairing requests first.
		filter.setPriority(Integer.MAX_VALUE);
		try{
			mContext.registerReceiver(bluetoothPairingRequest, filter, null, broadcastHandler);
		}catch(IllegalStateException illegalstate){
			illegalstate.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--2-4-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}catch(Exception e1){
			e1.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--1"+"2--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}

		userCloseDevice = false;
		BluetoothLog
				.w("BluetoothCommManager_noAck", "opendeviceWithsetpin()--ConnectStateReceiverRegistered="
						+ ConnectStateReceiverRegistered);	    

		// The flag is static and shared across instances. Any leftover registration is dropped
		// first, and IllegalArgumentException is the expected result when none exists.
		if (!ConnectStateReceiverRegistered) {
			try{
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			}catch(IllegalArgumentException e){
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--9--");
			}catch(Exception e){
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--35--");
			}
			
			broadcastThreadConnect = new HandlerThread("acmebluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());

			IntentFilter filter1 = new IntentFilter();
			filter1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filter1.setPriority(Integer.MAX_VALUE);
			try{
				mContext.registerReceiver(bluetoothConnectStateRequest, filter1, null, broadcastHandlerConnect);
			}catch(IllegalStateException illegalstate){
				illegalstate.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--3-4-");
				broadcastThread.quit();
				try{
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException ef) {
					BluetoothLog.e("BluetoothCommManager_noAck",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
				} catch (Exception e){
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--36--");
				}
				
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}catch(Exception e1){
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--1"+"4--");
				broadcastThread.quit();
				try{
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException ef) {
					BluetoothLog.e("BluetoothCommManager_noAck",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
				} catch (Exception e){
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--36--");
				}
				
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}
			ConnectStateReceiverRegistered = true;
		}

		

		mSetupConnectionSuccess = false;
		mSetupConnectionThread = new SetupConnectionThread(btDevice);
		BluetoothLog.w("BluetoothCommManager_noAck",
				"opendevice()--cancelDiscovery");
		mBtAdapter.cancelDiscovery();

		BluetoothLog.w("BluetoothCommManager_noAck", "phone model="
				+ Build.MODEL);

		// needPair 0 skips bonding entirely and connects straight away.
		if (needPair == 0) {
			BluetoothLog.w("BluetoothCommManager_noAck",
					"par file indicate this phone can not pair here.");
			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();
			setDeviceState(1);	
		} else {
			// Only an unbonded device goes through createBond; a device that is already bonded
			// connects directly.
			if (btDevice.getBondState() == BluetoothDevice.BOND_NONE) {
				bondedLastTime = false;
				boolean result = false;
				try {
					
					
					result = ClsUtils
							.createBond(btDevice.getClass(), btDevice);
					if (result == false) {
						BluetoothLog.e("BluetoothCommManager_noAck",
								"ClsUtils.createBond fail.");
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1);	
					} else {
						BluetoothLog.w("BluetoothCommManager_noAck",
								"opendevice()--wait pair");
						// Waits up to 40 s for the bond outcome. The condition is set to null
						// afterwards, so anything signalling it later must check for null.
						boolean blockRet = mSetupBondCondition.block(40000); // max
																				// block
																				// time
						mSetupBondCondition.close();
						mSetupBondCondition = null;
						
						if (btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);	
						} else {
							BluetoothLog.d("BluetoothCommManager_noAck", "pairing="
									+ pairing + ",block ret="+blockRet+",creabBondCount="+creabBondCount);
							// The wait timed out and no pairing was seen, so the connection is
							// tried anyway with needPair_adjust 0.
							if(!pairing && !blockRet){
								// no pairing seen before timeout, try to connect anyway
								needPair_adjust = 0;
								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();
								setDeviceState(1);
							} else {
								// Reached when pairing was seen or the wait was signalled. It is
								// treated as failure unless pairing was never seen and
								// creabBondCount is at least 6. For example, a count of 6 with
								// pairing false falls through and connects.
								if(pairing || creabBondCount < 6){
									// we think pairing failed
									broadcastThread.quit();
									try{
										mContext.unregisterReceiver(bluetoothPairingRequest);
									}catch(IllegalArgumentException e){
										BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
									}catch(Exception e){
										BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--37--");
									}

									if (broadcastThreadConnect != null) {
										broadcastThreadConnect.quit();
										broadcastThreadConnect = null;
									} else {
										BluetoothLog
												.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
									}

									try{
										mContext.unregisterReceiver(bluetoothConnectStateRequest);
										ConnectStateReceiverRegistered = false;
									}catch(IllegalArgumentException e){
										BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
									}catch(Exception e){
										BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--38--");
									}

									setDeviceState(0);
									if (mSetupConnectionThread != null) {
										mSetupConnectionThread.cancel5();
										SetupConnectionThread thread_temp = mSetupConnectionThread;
										try{
											thread_temp.interrupt();
										} catch (Exception e2) {
											BluetoothLog
													.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:"
															+ e2);
										}

										mSetupConnectionThread = null;
									}
									try {
										Thread.sleep(100);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}

									BluetoothLog
											.e("BluetoothCommManager_noAck", "opendevice--pair timeout or pinCode wrong");
									mSendingLock.unlock();
									return -2;
								}
								// we think pair with setpin successdly
								needPair_adjust = 0;
								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();
								setDeviceState(1);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager_noAck",
							"Exception e--ClsUtils.createBond fail.");
					if (mSetupConnectionThread == null) {
						BluetoothLog.e("BluetoothCommManager_noAck", "mSetupConnectionThread=null--4--");

						broadcastThread.quit();
						try{
							mContext.unregisterReceiver(bluetoothPairingRequest);
						}catch(IllegalArgumentException e1){
							BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
						}catch(Exception e1){
							BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--37--");
						}

						if (broadcastThreadConnect != null) {
							broadcastThreadConnect.quit();
							broadcastThreadConnect = null;
						} else {
							BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
						}

						try{
							mContext.unregisterReceiver(bluetoothConnectStateRequest);
							ConnectStateReceiverRegistered = false;
						}catch(IllegalArgumentException e1){
							BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
						}catch(Exception e1){
							BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--38--");
						}

						setDeviceState(0);
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel5();
							SetupConnectionThread thread_temp = mSetupConnectionThread;
							try{
								thread_temp.interrupt();
							} catch (Exception e2) {
								BluetoothLog
										.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:"
												+ e2);
							}

							mSetupConnectionThread = null;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

						BluetoothLog
								.e("BluetoothCommManager_noAck", "opendevice--mSetupConnectionThread=null,return -2");

						mSendingLock.unlock();
						return -2;
					}
					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();
					setDeviceState(1);				

				}
			} else {
				bondedLastTime = true;
				BluetoothLog.w("BluetoothCommManager_noAck",
						"bonded last time, connect directly");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				setDeviceState(1);
			}
		}

		// Waits up to 60 s for the setup thread; the measured time picks the failure code below.
		long a1 = System.currentTimeMillis();
		mSetupConnectionCondition.block(60000);
		mSetupConnectionCondition.close();
		long a2 = System.currentTimeMillis();
		long cost = a2 - a1;

		TestMode_notDelay = false;
		
		
		// The pairing receiver is only needed while opening. The disconnect receiver stays
		// registered after a successful open.
		broadcastThread.quit();
		try{
			mContext.unregisterReceiver(bluetoothPairingRequest);
		}catch(IllegalArgumentException e1){
			BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--12");
		}catch(Exception e1){
			BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--39--");
		}

		if (mSetupConnectionSuccess) {
			// The connection came up, but the open was interrupted while waiting, so resources are
			// released and -2 is returned.
			if(isBreakOpenProcess){
				BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth failed,beacuse user BreakOpenProcess--4");
				closeResourceInner();
				mSendingLock.unlock();
				return -2;
			} else {
				BluetoothLog.e("BluetoothCommManager_noAck", "creat CtrlThread");
				mCtrlThread = new CtrlThread();
				mCtrlThread.start();
				
				BluetoothLog.e("BluetoothCommManager_noAck", "creat UnpackDataThread");
				mUnpackDataThread = new UnpackDataThread();
				mUnpackDataThread.start();
				// The device is marked open and reported as state 2 only after both threads are
				// started and 100 ms have passed.
				try {
					Thread.sleep(100);//time delay
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				mOpenState = true;
				mSendingState = false;
				
				

				setDeviceState(2);
				BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth success");
				mSendingLock.unlock();
				return 0;
			}

		} else {
			BluetoothLog.e("BluetoothCommManager_noAck",
					"mSetupConnectionSuccess="+mSetupConnectionSuccess);
						
			if (broadcastThreadConnect != null) {
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			} else {
				BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
			}

			try{
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			}catch(IllegalArgumentException e){
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
			}catch(Exception e){
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--40--");
			}
			// Set before state 0 is reported, so handlers of that state can see that the open has
			// already failed.
			openFailedReturned = true;
			setDeviceState(0);
		
			if (mSetupConnectionThread != null) {
				// cancel5 runs on a helper thread so that, if it blocks, this method still waits
				// at most 10 s before interrupting the setup thread.
				new Thread(){  
		            @Override  
		            public void run() {  
		            	mSetupConnectionThread.cancel5();
		            	mSetupThreadCancelCondition.open();
		            }  
		        }.start();
				mSetupThreadCancelCondition.block(10000);
		        mSetupThreadCancelCondition.close();
				
				SetupConnectionThread thread_temp = mSetupConnectionThread;
				try{
					thread_temp.interrupt();
				} catch (Exception e2) {
					BluetoothLog
							.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:"
									+ e2);
				}

				mSetupConnectionThread = null;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth failed");

			mSendingLock.unlock();
			
			// A wait that ran to its 60 s limit returns -3; an earlier failure returns -2. For
			// example, 60003 ms elapsed gives -3, and a failure signalled at 8000 ms gives -2.
			if(cost > 59000){
				return -3;//after timeout
			} else {
				return -2;
			}			
		}

	}
}
