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
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase {

	/**
	 * Start-of-frame byte, the ASCII STX control code.
	 */
	private static final byte STX = 2;
	private static Context mContext;
	private BluetoothAdapter mBtAdapter;
	private SetupConnectionThread mSetupConnectionThread;
	private Lock mSendingLock = null;
	private Lock msocketLock = null;
	private boolean mOpenState = false;
	private boolean mSendingState = false;
	/**
	 * Static, so it is shared by all instances. True means bluetoothConnectStateRequest is
	 * currently registered.
	 */
	private static boolean ConnectStateReceiverRegistered = false;
	private boolean mSetupConnectionSuccess = false;
	private ConditionVariable mSetupConnectionCondition = null;

	private ConditionVariable mSetupBondCondition = null;
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	private HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;
	private boolean openFailedReturned = false;
	private static boolean readBlockFlag = false;
	private static boolean closeDevice = false;
    private boolean bondedLastTime = false;
    private boolean lrcError = false;
	private static BluetoothDevice btDeviceCmp = null;
	private static boolean TestMode_notDelay = false;
	private boolean isSearchComplete = false;
	private boolean lastStateIsConnected = false;

	/**
	 * -1 by default. Only 0 changes behaviour here, and it makes openDevice skip bonding.
	 */
	private short needPair = -1;
	/**
	 * Reset to -1 on each open. Set to 0 when bonding was given up and the connection went ahead
	 * unbonded.
	 */
	private short needPair_adjust = -1;

	private CtrlThread mCtrlThread = null;
	private UnpackDataThread mUnpackDataThread = null;
	private ConditionVariable mSetupThreadCancelCondition = null;

	private enum ProgressState {
		NOTSTART, START, FINISHED
	}

	/* states of the received frame parser */
	private enum UnpackState {
		/**
		 * Declared in the order the frame fields are expected. Frame number and length each take
		 * two states, high byte first.
		 */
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
	 * Parser state, shared with the unpack thread. It is read and reset under
	 * unpackObjectLock_data.
	 */
	private UnpackState curUnpackState = UnpackState.STX;
	private ArrayList<Byte> rawDataList = new ArrayList<>();
	private ArrayList<Byte> dataList = new ArrayList<>();
	private CommFrame commFrame = null;
	private byte calcLRC = 0;
	private Object unpackObjectLock_data = new Object();
	private boolean isBreakOpenProcess = false;
	private boolean pairing = false;
	private int mDeviceState_temp = -1;
	private boolean sOpenBluetoothSuccess = false;
	private ConditionVariable sOpenBluetoothCondition = null;
	private BluetoothAdapter mBluetoothAdapter = null;

	/**
	 * Opens a connection to the device whose MAC address is given. It holds mSendingLock for the
	 * whole call, and every return path unlocks it first. It returns 0 on success or if already
	 * open, -1 for a malformed address, -3 if the 60 s connection wait ran out, and -2 for any
	 * other failure.
	 */
	@Override
	public synchronized int openDevice(String identifiers)
	{
		mSendingLock.lock();

		// When already open nothing is reset, and 0 is returned.
		if (!mOpenState)
		{
			BluetoothLog.w("BluetoothCommManager", "openDevice(String identifiers)");
			BluetoothLog.w("BluetoothCommManager", "mac=" + identifiers);

			BluetoothLog.w("BluetoothCommManager",
					"commMode = MODE_MASTERSLAVE");

			// Any device search is stopped before connecting, and isSearchComplete marks it
			// finished.
			isSearchComplete = true;
			CommunicationManagerBase.stopSearchDevices();

			BluetoothDevice thisDevice = null;
			this.identifiers = identifiers;
			reconnected = false;
			repeatCount = 0;
			reconnectSendRepeatCount = 0;
			commMode = 0;
			
			mDeviceState_temp = -1;
			isreconnectOpen = false;
			
			// A fresh condition for each open. It is dropped to null right after the bond wait.
			mSetupBondCondition = new ConditionVariable();
			creabBondCount = 0;
			isBreakOpenProcess=false;
			
			readBlockFlag=false;
			pairing=false;
			msocketLock = new ReentrantLock();	
			// closeDevice and readBlockFlag are static, so resetting them here affects every
			// instance.
			closeDevice=false;
			openFailedReturned = false;
			lrcError = false;
			lastStateIsConnected = false;
			bondState = 0;
			needPair_adjust = -1;
			isOpenWithPara = false;
			if(mScanTimeoutTimer != null) {
				BluetoothLog.w ("BluetoothCommManager", "cancel mScanTimeoutTimer--2");
				mScanTimeoutTimer.cancel ();
				mScanTimeoutTimer = null;
			}

			// The parser state is reset under the same lock object as the received-data buffers,
			// and a new open always starts parsing from STX with empty lists and an LRC of 0.
			synchronized (unpackObjectLock_data) {
				curUnpackState = UnpackState.STX;
				rawDataList.clear();
				dataList.clear();
				commFrame = new CommFrame();
				calcLRC = 0;
 			}

          
			// checkBluetoothAddress accepts only the form "00:11:22:AA:BB:CC" with upper-case hex
			// digits. Lower-case input or null is rejected here and returns -1.
			if (BluetoothAdapter.checkBluetoothAddress(identifiers)) {

				mBtAdapter = mBluetoothAdapter;
				thisDevice = mBtAdapter.getRemoteDevice(identifiers);
				btDevice = thisDevice;
				btDeviceCmp = thisDevice;

			} else {
				BluetoothLog.e("BluetoothCommManager",
						"bluetooth device is not legal," + identifiers);
				mSendingLock.unlock();
				return -1;
			}


			if (!mBtAdapter.isEnabled()) {
				BluetoothLog.e("BluetoothCommManager",
						"Bluetooth is not open,opening now!");

				HandlerThread sOpenThread = new HandlerThread(
						"BluetoothOPThread");
				sOpenThread.start();
				Handler sOpenHandler = new Handler(sOpenThread.getLooper());
				
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				try {
					// The state receiver is registered before enable() is called, so the adapter's
					// state change cannot be broadcast before anyone is listening.
					mContext.registerReceiver(sBluezStateReceiver,
							new IntentFilter(
									BluetoothAdapter.ACTION_STATE_CHANGED),null,
							sOpenHandler);
				} catch (IllegalStateException e)
				{
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager","IllegalStateException--1-1-");
					sOpenThread.quit();
					mSendingLock.unlock();
					return -2;
				}catch (Exception e)
				{
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager","registerReceiver-unknow Exception catched--3--");
					sOpenThread.quit();
					mSendingLock.unlock();
					return -2;
				}

				if (!mBtAdapter.enable()) {

					BluetoothLog.e("BluetoothCommManager",
							"Bluetooth is opening failed !");
					try {
						mContext.unregisterReceiver(sBluezStateReceiver);
					} catch (IllegalArgumentException e){
						BluetoothLog.w ("BluetoothCommManager", "IllegalArgumentException");
					} catch (Exception e){
						BluetoothLog.w ("BluetoothCommManager", "--unknown Exception catched--9--");
					}
					sOpenThread.quit();
					mSendingLock.unlock();
					return -2;
				}

				// Waits at most 10 s for the adapter to come up. The outcome is then read from
				// sOpenBluetoothSuccess, not from the return value of block().
				sOpenBluetoothCondition.block(10000);
				// Closing re-arms the condition, so a later open waits again instead of passing
				// straight through.
				sOpenBluetoothCondition.close();
				
				
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e){
					BluetoothLog.w ("BluetoothCommManager", "IllegalArgumentException");
				} catch (Exception e){
					BluetoothLog.w ("BluetoothCommManager", "--unknown Exception catched--10--");
				}
				sOpenThread.quit();

				if (!sOpenBluetoothSuccess) {
					mSendingLock.unlock();
					return -2;
				}
			}

			// A running discovery slows connection setup, so it is cancelled before connecting.
			if (mBtAdapter.isDiscovering()) {
				BluetoothLog.e("BluetoothCommManager",
						"is discovering, cancelDisCovery");
				mBtAdapter.cancelDiscovery();
			}

			broadcastThread = new HandlerThread(
					"landirobertbluetoothmangerbroadcastthread");
			broadcastThread.start();
			broadcastHandler = new Handler(broadcastThread.getLooper());

			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			// The highest priority places this receiver first among ordered receivers of the
			// pairing request.
			filter.setPriority(Integer.MAX_VALUE);
			try {
				mContext.registerReceiver(bluetoothPairingRequest, filter,
						null, broadcastHandler);
			} catch (IllegalStateException e)
			{
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager", "IllegalStateException--2-1-");
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			}catch (Exception e)
			{
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--4--");
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			}
			userCloseDevice = false;
            BluetoothLog.w ("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
			// The flag is static, so a receiver registered by an earlier open is reused. An old
			// registration is dropped first, and the IllegalArgumentException thrown when none
			// exists is expected and ignored.
			if (ConnectStateReceiverRegistered == false)
			{
				
				try{
					mContext.unregisterReceiver(bluetoothConnectStateRequest);  
					ConnectStateReceiverRegistered = false;         
				} catch (IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager", "Receiver not registered--7--");
				} catch (Exception e){
					BluetoothLog.w ("BluetoothCommManager", "--unknown Exception catched--11--");
				}
				
				broadcastThreadConnect = new HandlerThread(
						"landibluetoothmangerbroadcastthreadconnect");
				broadcastThreadConnect.start();

				broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
				IntentFilter filter1 = new IntentFilter();
				filter1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
				filter1.setPriority(Integer.MAX_VALUE);
				try {
					mContext.registerReceiver(bluetoothConnectStateRequest,
							filter1, null, broadcastHandlerConnect);
				} catch (IllegalStateException e)
				{
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager", "IllegalStateException--3-1-");
					broadcastThread.quit();
					try {
						mContext.unregisterReceiver(bluetoothPairingRequest);
						
					} catch (IllegalArgumentException e1)
					{
						BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
					} catch (Exception e1)
					{
						BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--12--");
					}

					broadcastThreadConnect.quit();

					mSendingLock.unlock();
					return -2;
				}catch (Exception e)
				{
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--5--");
					broadcastThread.quit();
					try {
						mContext.unregisterReceiver(bluetoothPairingRequest);
						
					} catch (IllegalArgumentException e1)
					{
						BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
					} catch (Exception e1)
					{
						BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--12--");
					}

					broadcastThreadConnect.quit();

					mSendingLock.unlock();
					return -2;
				}

				// The flag is set only once registration has succeeded, so both failure paths
				// above leave it false.
				ConnectStateReceiverRegistered = true;
			}

			mSetupConnectionSuccess = false;
			mSetupConnectionThread = new SetupConnectionThread(thisDevice);

			BluetoothLog.w("BluetoothCommManager", "opendevice()--cancelDiscovery");

			mBtAdapter.cancelDiscovery();

			BluetoothLog.w("BluetoothCommManager", "phone model=" + Build.MODEL);
			
			
			// needPair == 0 skips bonding entirely and connects straight away.
			if(needPair == 0) {
				BluetoothLog.w("BluetoothCommManager", "par file indicate this phone can not pair here.");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				setDeviceState(1);
			}
			else {
				if (thisDevice.getBondState() == BluetoothDevice.BOND_NONE) {
					bondedLastTime = false;

					try {
						boolean returnValue = ClsUtils.createBond(
								thisDevice.getClass(), thisDevice);

						if (returnValue == false) {
							BluetoothLog.e("BluetoothCommManager",
									"ClsUtils.createBond fail.");
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);
						} else {
							 BluetoothLog.w("BluetoothCommManager", "opendevice()--wait pair");
							 // Waits at most 40 s for the bond to finish. The bond state is read
							 // again afterwards rather than trusting blockRet alone.
							 boolean blockRet = mSetupBondCondition.block(40000);
							 mSetupBondCondition.close();
							 mSetupBondCondition = null;

							if (thisDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();
								setDeviceState(1);
							} else {
								BluetoothLog.d("BluetoothCommManager",
										"pairing="+pairing+",block ret="+blockRet+",creabBondCount="+creabBondCount);
								// If no pairing was seen and the 40 s wait timed out, or no
								// pairing was seen and createBond was tried 6 or more times,
								// bonding is abandoned. needPair_adjust is set to 0 and the
								// connection is attempted unbonded. Any other outcome counts as a
								// pairing failure.
								if ((pairing==false && blockRet==false)) {
									needPair_adjust = 0;
									mSetupConnectionThread.setDaemon(true);
									mSetupConnectionThread.start();
									setDeviceState(1);
								} else if (pairing==false && creabBondCount>=6) {
									needPair_adjust = 0;
									mSetupConnectionThread.setDaemon(true);
									mSetupConnectionThread.start();
									setDeviceState(1);
								} else {
									// pair fail
									broadcastThread.quit();

									try {
										mContext.unregisterReceiver(bluetoothPairingRequest);
										
									} catch (IllegalArgumentException e1)
									{
										BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
									} catch (Exception e1)
									{
										BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--13--");
									}

									if(broadcastThreadConnect != null){
										broadcastThreadConnect.quit();
										broadcastThreadConnect = null;
										
									}else{
										BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
									}

									try{
										mContext.unregisterReceiver(bluetoothConnectStateRequest);
										ConnectStateReceiverRegistered = false;
										
									} catch (IllegalArgumentException e1){
										BluetoothLog.w("BluetoothCommManager", "Receiver not registered--133--");
									} catch (Exception e1){
										BluetoothLog.w ("BluetoothCommManager", "--unknown Exception catched--14--");
									}
									
									// Device state goes to 1 when a setup thread starts, to 2 on
									// success, and to 0 on every failure path.
									setDeviceState(0);
									if (mSetupConnectionThread != null) {
										mSetupConnectionThread.cancel3();
										SetupConnectionThread thread_temp = mSetupConnectionThread; 

										try {
											thread_temp.interrupt();
											
										} catch (Exception e1)
										{
											BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e1);
										}
										mSetupConnectionThread = null;
									}

									try {
										Thread.sleep(100);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}

									BluetoothLog.e("BluetoothCommManager","opendevice--pair timeout or pinCode wrong");
									mSendingLock.unlock();
									return -2;
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						BluetoothLog.e("BluetoothCommManager","Exception e--ClsUtils.createBond fail.");
						
						// If createBond threw and no setup thread exists, everything registered so
						// far is torn down and -2 is returned. Otherwise the connection is
						// attempted without bonding.
						if(mSetupConnectionThread == null)
						{
							BluetoothLog.e("BluetoothCommManager","mSetupConnectionThread=null--1--");

							broadcastThread.quit();

							try {
								mContext.unregisterReceiver(bluetoothPairingRequest);
								
							} catch (IllegalArgumentException e1)
							{
								BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
							} catch (Exception e1)
							{
								BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--13--");
							}

							if(broadcastThreadConnect != null){
								broadcastThreadConnect.quit();
								broadcastThreadConnect = null;
								
							}else{
								BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
							}

							try{
								mContext.unregisterReceiver(bluetoothConnectStateRequest);
								ConnectStateReceiverRegistered = false;
								
							} catch (IllegalArgumentException e1){
								BluetoothLog.w("BluetoothCommManager", "Receiver not registered--133--");
							} catch (Exception e1){
								BluetoothLog.w ("BluetoothCommManager", "--unknown Exception catched--14--");
							}
							
							setDeviceState(0);
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
								SetupConnectionThread thread_temp = mSetupConnectionThread; 

								try {
									thread_temp.interrupt();
								} catch (Exception e1)
								{
									BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e1);
								}
								mSetupConnectionThread = null;
							}

							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}

							BluetoothLog.e("BluetoothCommManager","opendevice--mSetupConnectionThread=null,return -2");
							mSendingLock.unlock();
							return -2;
							
						}
						else
						{
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);
						}
					}
				} else {
					bondedLastTime = true;
					BluetoothLog.w("BluetoothCommManager",
							"bonded last time, connect directly");

					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();
					setDeviceState(1);
				}
			}

			// Waits at most 60 s for the setup thread. The start time is kept so that a timeout
			// can be told apart from an early failure.
			long tempBlockStartTime = System.currentTimeMillis(); 
			mSetupConnectionCondition.block(60000);
			mSetupConnectionCondition.close();

			long tempBlockTime = System.currentTimeMillis() - tempBlockStartTime; 
			
			TestMode_notDelay = false;

			// The pairing receiver and its thread are released on both the success and failure
			// paths. The disconnect receiver stays registered after a successful open.
			broadcastThread.quit();
			try {
				mContext.unregisterReceiver(bluetoothPairingRequest);
				
			} catch (IllegalArgumentException e)
			{
				BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
			} catch (Exception e)
			{
				BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--15--");
			}

			if (mSetupConnectionSuccess) {
				// The connection came up, but the open was broken off meanwhile, so the resources
				// are closed and the open reports failure.
				if (isBreakOpenProcess == true) {

					BluetoothLog
							.e("BluetoothCommManager",
									"connecting bluetooth failed,beacuse user BreakOpenProcess--1");
					closeResourceInner();
					mSendingLock.unlock();
					return -2;
				}

				BluetoothLog.e("BluetoothCommManager", "creat CtrlThread");
				mCtrlThread = new CtrlThread();
				mCtrlThread.start();
				BluetoothLog.e("BluetoothCommManager", "creat UnpackDataThread");
				mUnpackDataThread = new UnpackDataThread();
				mUnpackDataThread.start();
				// A 100 ms pause lets the two new threads start before mOpenState is set.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mOpenState = true;
				mSendingState = false;
				mSetupConnectionThread = null;
				setDeviceState(2);
				BluetoothLog.e("BluetoothCommManager", "connecting bluetooth success");
				mSendingLock.unlock();
				return 0;
			} else {
				BluetoothLog.e("BluetoothCommManager", "mSetupConnectionSuccess="+mSetupConnectionSuccess);

				if(broadcastThreadConnect != null){
					broadcastThreadConnect.quit();
					broadcastThreadConnect = null;
					
				}else{
					BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
				}
				try{
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered = false;
					
				} catch (IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager", "Receiver not registered--133--");
				} catch (Exception e){
					BluetoothLog.w ("BluetoothCommManager", "--unknown Exception catched--16--");
				}
				
				// Set only on the failed-connect path, just before cleanup.
				openFailedReturned = true;

				setDeviceState(0);
				
				if (mSetupConnectionThread != null) {
					// cancel on a separate thread, waiting at most 10 s for it
					new Thread() {
						@Override
						public void run() {
							mSetupConnectionThread.cancel3();
							mSetupThreadCancelCondition.open();
						}
					}.start();

					// Waits at most 10 s for cancel3() and then interrupts the thread whether or
					// not the cancel finished.
					mSetupThreadCancelCondition.block(10000);
					mSetupThreadCancelCondition.close();
					SetupConnectionThread thread_temp = mSetupConnectionThread; 

					try {
						thread_temp.interrupt(); 
					} catch (Exception e)
					{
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
				// The wait above is capped at 60000 ms, so more than 59 s elapsed means the setup
				// never signalled and it timed out. A quicker failure returns -2 instead.
				if (tempBlockTime > 59000) {
					return -3;
				}

				return -2;
			}

		}
		mSendingLock.unlock();
		return 0;
	}

}
