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
public class BluetoothManager extends CommunicationManagerBase{
    private static final byte STX = 0x02;
	private static Context  mContext = null;
	private static boolean ConnectStateReceiverRegistered = false;
	private static boolean  readBlockFlag = false;
	private static boolean closeDevice = false;
	private static BluetoothDevice btDeviceCmp = null;
	private static boolean TestMode_notDelay = false;
	private BluetoothAdapter mBtAdapter;
	private SetupConnectionThread mSetupConnectionThread;
	private Lock mSendingLock = null;//send and close should lock here 
	private Lock msocketLock = null;
	private boolean mOpenState = false;
	private boolean mSendingState = false;
	private boolean mSetupConnectionSuccess = false;
	private ConditionVariable mSetupConnectionCondition = null;
	private ConditionVariable mSetupBondCondition = null;
	private CommunicationCallBack  mCallback = null;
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
	private CtrlThread mCtrlThread = null;
	private UnpackDataThread mUnpackDataThread = null;
	private ConditionVariable mSetupThreadCancelCondition = null;
	private int repeatCount = 0;
	private String pinCode = "0000";
	private boolean needSetpin = false;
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
	private UnpackState curUnpackState = UnpackState.STX;
	private ArrayList<Byte> rawDataList = new ArrayList<Byte>();
	private ArrayList<Byte> dataList = new ArrayList<Byte>();
	private CommFrame commFrame = null;
	private byte calcLRC = 0x00;
	private Object unpackObjectLock_data = new Object();
	private boolean isBreakOpenProcess = false;
	private boolean pairing = false;
	private int mDeviceState_temp = -1;
	private boolean sOpenBluetoothSuccess = false;
	private ConditionVariable sOpenBluetoothCondition = null;
	private BluetoothAdapter mBluetoothAdapter = null;

	private enum TaskState {
		NOTSTART, START, FINISHED
	}

	/**
	 * States follow the byte order of a frame: STX, type, 16-bit frame number (high, low), 16-bit
	 * length (high, low), data, LRC, ETX.
	 */
	private enum UnpackState {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, 
		FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
	}
	
	/**
	 * Holds mSendingLock for the whole open, and every return path releases it. Returns 0 on
	 * success or if already open, -1 for an invalid address, -2 for any other failure, and -3 when
	 * the connection wait used up its timeout.
	 */
	@Override
	public synchronized int openDeviceWithSetpin(String identifiers,String pinCode,CommunicationCallBack cb) {
		mSendingLock.lock();
		// A second open on an open device returns 0 and leaves the current connection and its
		// state untouched.
		if(mOpenState)
		{
			mSendingLock.unlock();
			return 0;
		}
		BluetoothLog.w("BluetoothCommManager","openDeviceWithSetpin(identifiers,pinCode,cb)");
		BluetoothLog.w("BluetoothCommManager","mac=" + identifiers);
		BluetoothLog.w("BluetoothCommManager","commMode = MODE_DUPLEX");
		// Per-attempt state is reset before the address check, so a rejected call still clears
		// flags left by an earlier attempt.
		isSearchComplete = true;
		stopSearchDevices();
		needSetpin = true;
		this.pinCode = pinCode;
		this.identifiers = identifiers;
		mCallback = cb;
		reconnected = false;
		repeatCount = 0;
		reconnectSendRepeatCount = 0;
		commMode = 1;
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
		if(mScanTimeoutTimer != null)
		{
			BluetoothLog.w("BluetoothCommManager","cancel mScanTimeoutTimer--4");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}
		
		// The frame parser restarts at STX with empty buffers and a zero LRC, under the same lock
		// the parser state is held by.
		synchronized(unpackObjectLock_data){
			curUnpackState = UnpackState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new CommFrame();
			calcLRC = 0x00;
		}
		
		// getRemoteDevice throws on a malformed address, so the address is checked first and -1 is
		// returned instead.
		if(!BluetoothAdapter.checkBluetoothAddress(identifiers)){
			BluetoothLog.e("BluetoothCommManager","bluetooth device is not legal," +identifiers);
			mSendingLock.unlock();
			return -1;
		}
		
        // get bluetooth device
		mBtAdapter = mBluetoothAdapter;
		BluetoothDevice btDevice = mBtAdapter.getRemoteDevice(identifiers);
		this.btDevice = btDevice;
		btDeviceCmp = btDevice;
		if(!mBtAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager","Bluetooth is not open,opening now!");
			HandlerThread threadBluetoothOPBroadcast = new HandlerThread("BluetoothOPThread");
			threadBluetoothOPBroadcast.start();
			Handler handler = new Handler(threadBluetoothOPBroadcast.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				// The state receiver is registered before enable() so the state change cannot be
				// missed between the two calls.
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),null, handler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager","IllegalStateException--1-3-");
				threadBluetoothOPBroadcast.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception ee) {
				ee.printStackTrace();
				BluetoothLog.e("BluetoothCommManager","registerReceiver-unknow Exception catched--9--");
				threadBluetoothOPBroadcast.quit();
				mSendingLock.unlock();
				return -2;
			}
			if(!mBtAdapter.enable())
			{
				BluetoothLog.e("BluetoothCommManager","Bluetooth is opening failed !");
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager","IllegalArgumentException");
				} catch (Exception e2) {
					BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--25--");
				}
				threadBluetoothOPBroadcast.quit();
				mSendingLock.unlock();
				return -2;
			}
			// Waits at most 10 s; sOpenBluetoothSuccess, not the wait result, decides whether
			// opening continues. close() rearms the condition for the next open.
			sOpenBluetoothCondition.block(10*1000);
			sOpenBluetoothCondition.close();
			try {
				mContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager","IllegalArgumentException");
			} catch (Exception e2) {
				BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--26--");
			}
			threadBluetoothOPBroadcast.quit();
			if(!sOpenBluetoothSuccess) {
				mSendingLock.unlock();
				return -2;
			}
		}

		// An active scan competes with connection setup, so discovery is cancelled before
		// connecting.
		if(mBtAdapter.isDiscovering()) {
			BluetoothLog.e("BluetoothCommManager","is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}
		
		broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread"); 
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Maximum priority lets this receiver see the ordered pairing-request broadcast ahead of
		// lower-priority receivers.
		filter.setPriority(Integer.MAX_VALUE);
		
		try {
			mContext.registerReceiver(bluetoothPairingRequest, filter, null, broadcastHandler); 
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			BluetoothLog.e("BluetoothCommManager","IllegalStateException--2-3-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		} catch (Exception ee) {
			ee.printStackTrace();
			BluetoothLog.e("BluetoothCommManager","registerReceiver-unknow Exception catched--10--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}
		userCloseDevice = false;
		BluetoothLog.w("BluetoothCommManager","opendeviceWithsetpin()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
		// The flag is static, so it is shared by all instances. A stale registration is removed
		// first, and the exception when none exists is ignored.
		if(!ConnectStateReceiverRegistered)
		{
			try {
				
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager","Receiver not registered--9--");
			} catch (Exception e2) {
				BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--27--");
			}
			
			// watch for disconnection of the remote device
			broadcastThreadConnect = new HandlerThread("landibluetoothmangerbroadcastthreadconnect"); 
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
			IntentFilter filterConnect = new IntentFilter();
			filterConnect.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filterConnect.setPriority(Integer.MAX_VALUE);
		
			try {
				mContext.registerReceiver(bluetoothConnectStateRequest, filterConnect, null, broadcastHandlerConnect); 
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager","IllegalStateException--3-3-");
				// Unwinds what was set up so far: the pairing thread and receiver, then the
				// connect-state thread.
				broadcastThread.quit();
				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				}catch(IllegalArgumentException e){
					BluetoothLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
				}catch(Exception e2){
					BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--28--");
				}
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception ee) {
				ee.printStackTrace();
				BluetoothLog.e("BluetoothCommManager","registerReceiver-unknow Exception catched--11--");
				broadcastThread.quit();
				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				}catch(IllegalArgumentException e){
					BluetoothLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
				}catch(Exception e2){
					BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--28--");
				}
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}
			ConnectStateReceiverRegistered = true;
		}
		
		mSetupConnectionSuccess = false;
		mSetupConnectionThread = new SetupConnectionThread(btDevice);
		BluetoothLog.w("BluetoothCommManager","opendevice()--cancelDiscovery");	
		mBtAdapter.cancelDiscovery();
		BluetoothLog.w("BluetoothCommManager","phone model="+ Build.MODEL);
		// With needPair 0 the device is connected without creating a bond.
		if(needPair== 0){
			BluetoothLog.w("BluetoothCommManager","par file indicate this phone can not pair here.");
			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();
			setDeviceState(1);
		}  else {
			// pair
			if (btDevice.getBondState() == BluetoothDevice.BOND_NONE) {
				bondedLastTime = false;
				
				try 
				  {
					if (!ClsUtils.createBond(btDevice.getClass(), btDevice)) {
						BluetoothLog.e("BluetoothCommManager","ClsUtils.createBond fail.");
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1);
					} else {
						BluetoothLog.w("BluetoothCommManager","opendevice()--wait pair");
						// ret is false when the 40 s wait ends without the condition being opened.
						boolean ret = mSetupBondCondition.block(40000);
						mSetupBondCondition.close();
						mSetupBondCondition = null;
						if(btDevice.getBondState() == BluetoothDevice.BOND_BONDED)
						{
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);
						}	
						else
						{
							BluetoothLog.d("BluetoothCommManager", "pairing="+pairing + ",block ret=" + ret + ",creabBondCount=" + creabBondCount);
							// No pairing seen and no signal: the connection is tried anyway, with
							// needPair_adjust set to 0.
							if(!pairing && !ret)
							{
								needPair_adjust = 0;
								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();
								setDeviceState(1);
							}
							else
							{
								// If pairing was seen, or fewer than 6 bond attempts were counted,
								// the open fails with -2. With 6 or more attempts, the connection
								// is still tried.
								if(pairing || creabBondCount < 6)
								{
									broadcastThread.quit();
									try {
										mContext.unregisterReceiver(bluetoothPairingRequest);
									}catch(IllegalArgumentException e){
										BluetoothLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
									}catch(Exception e2){
										BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--29--");
									}
									
									if(broadcastThreadConnect != null)
									{
										broadcastThreadConnect.quit();
										broadcastThreadConnect = null;
									}
									else
									{
										BluetoothLog.w("BluetoothCommManager","broadcastThreadConnect=null");
									}
									
									try {
										mContext.unregisterReceiver(bluetoothConnectStateRequest);
										ConnectStateReceiverRegistered = false;
									} catch (IllegalArgumentException e) {
										BluetoothLog.w("BluetoothCommManager","Receiver not registered--133--");
									} catch (Exception e2) {
										BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--30--");
									}
						
									// Receivers and threads are released before state 0 is
									// reported and the setup thread is cancelled.
									setDeviceState(0);
									if(mSetupConnectionThread != null)
									{
										mSetupConnectionThread.cancel3();
										SetupConnectionThread thread_temp = mSetupConnectionThread;
										try {
								    		thread_temp.interrupt();
								    	}
								    	catch (Exception e) {
								    		BluetoothLog.w("BluetoothCommManager","Exception-1-thread_temp.interrupt Exception:" + e);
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
								needPair_adjust = 0;
								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();
								setDeviceState(1);
							}
						}
					}
				  }
				  catch (Exception e1) {
					 e1.printStackTrace();
					 BluetoothLog.e("BluetoothCommManager","Exception e--ClsUtils.createBond fail.");
					 if(mSetupConnectionThread == null)
					 {
						 BluetoothLog.e("BluetoothCommManager","mSetupConnectionThread=null--3--");
						 broadcastThread.quit();
							try {
								mContext.unregisterReceiver(bluetoothPairingRequest);
							}catch(IllegalArgumentException e){
								BluetoothLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
							}catch(Exception e2){
								BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--29--");
							}
							
							if(broadcastThreadConnect != null)
							{
								broadcastThreadConnect.quit();
								broadcastThreadConnect = null;
							}
							else
							{
								BluetoothLog.w("BluetoothCommManager","broadcastThreadConnect=null");
							}
							
							try {
								mContext.unregisterReceiver(bluetoothConnectStateRequest);
								ConnectStateReceiverRegistered = false;
							} catch (IllegalArgumentException e2) {
								BluetoothLog.w("BluetoothCommManager","Receiver not registered--133--");
							} catch (Exception e3) {
								BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--30--");
							}
				
							setDeviceState(0);
							if(mSetupConnectionThread != null)
							{
								mSetupConnectionThread.cancel3();
								SetupConnectionThread thread_temp = mSetupConnectionThread;
								try {
						    		thread_temp.interrupt();
						    	}
						    	catch (Exception e2) {
						    		BluetoothLog.w("BluetoothCommManager","Exception-1-thread_temp.interrupt Exception:" + e2);
						    	}
								mSetupConnectionThread = null;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e2) {
								e2.printStackTrace();
							}
							BluetoothLog.e("BluetoothCommManager","opendevice--mSetupConnectionThread=null,return -2");
							mSendingLock.unlock();
							return -2;
				  }
					 mSetupConnectionThread.setDaemon(true);
					 mSetupConnectionThread.start();
					 setDeviceState(1);
				  }
			} else {
				bondedLastTime = true;
				BluetoothLog.w("BluetoothCommManager","bonded last time, connect directly");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				setDeviceState(1);
			}				
		}
		
		long startTestModeTimeCost = System.currentTimeMillis();
		// Waits at most 60 s for the setup thread. The elapsed time is measured to tell a timeout
		// from an early failure.
		mSetupConnectionCondition.block(60*1000);
		mSetupConnectionCondition.close();
		long timecostTestMode = System.currentTimeMillis() - startTestModeTimeCost;

		TestMode_notDelay = false;
		// The pairing receiver is removed whatever the outcome. The connect-state receiver stays
		// registered on success to watch for disconnection.
		broadcastThread.quit();
		try {
			mContext.unregisterReceiver(bluetoothPairingRequest);
		}catch(IllegalArgumentException e){
			BluetoothLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--9");
		}catch(Exception e2){
			BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--31--");
		}
		
		if(!mSetupConnectionSuccess) {
			BluetoothLog.e("BluetoothCommManager","mSetupConnectionSuccess="+mSetupConnectionSuccess);
			if(broadcastThreadConnect != null)
			{
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			}
			else
			{
				BluetoothLog.w("BluetoothCommManager","broadcastThreadConnect=null");
			}
			
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager","Receiver not registered--133--");
			} catch (Exception e2) {
				BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--32--");
			}
			
			// Marks that this open already reported failure before the setup thread is torn down.
			openFailedReturned = true;
			setDeviceState(0);
			if(mSetupConnectionThread != null)
			{
				// cancel the setup thread on its own thread, waiting at most 10 s
				Thread timeout = new Thread()
				{
				  @Override
				  public void run()
				  {
				    // cancel3 runs on its own thread so a blocking cancel cannot hold this call
				    // beyond the 10 s wait.
				    mSetupConnectionThread.cancel3();
				    mSetupThreadCancelCondition.open();
				  }
				};
				timeout.start();
				mSetupThreadCancelCondition.block(10*1000);
				mSetupThreadCancelCondition.close();
				SetupConnectionThread thread_temp = mSetupConnectionThread;
				try {
		    		thread_temp.interrupt();
		    	}
		    	catch (Exception e) {
		    		BluetoothLog.w("BluetoothCommManager","Exception-1-thread_temp.interrupt Exception:" + e);
		    	}
				mSetupConnectionThread = null;
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			BluetoothLog.e("BluetoothCommManager","connecting bluetooth failed");
			mSendingLock.unlock();
			// -3 when the wait for the connection ran into its timeout
			if(timecostTestMode > 59*1000)
			{
				return -3;
			}
			else
			{
				return -2;
			}
        }

		// A break requested during setup is honoured even after the connection succeeded, and
		// resources are released through closeResourceInner.
		if(isBreakOpenProcess)
		{
			BluetoothLog.e("BluetoothCommManager","connecting bluetooth failed,beacuse user BreakOpenProcess--3");
			closeResourceInner();
			mSendingLock.unlock();
			return -2;
		}

        BluetoothLog.e("BluetoothCommManager","creat CtrlThread");
        // The control and unpack threads start before mOpenState is set, so they are running by
        // the time the device is reported open.
        mCtrlThread = new CtrlThread();
        mCtrlThread.start();
        
        BluetoothLog.e("BluetoothCommManager","creat UnpackDataThread");
        mUnpackDataThread = new UnpackDataThread();
        mUnpackDataThread.start();

        // Gives the two new threads 100 ms to start before state 2 is reported.
        try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        mOpenState = true;
        mSendingState = false;
        setDeviceState(2);
        // Only the reference to the finished setup thread is dropped; the connection it made stays
        // in use.
        mSetupConnectionThread = null;
        
        BluetoothLog.e("BluetoothCommManager","connecting bluetooth success");
        mSendingLock.unlock();
        return 0;
	}
}
