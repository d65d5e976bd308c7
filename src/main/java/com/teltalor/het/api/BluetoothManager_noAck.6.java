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
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothManager_noAck extends CommunicationManagerBase
{
	private BluetoothAdapter mBluetoothAdapter; 
	private BluetoothDevice btDevice;
	private boolean sOpenBluetoothSuccess;
	private ConditionVariable sOpenBluetoothCondition;
	private final BroadcastReceiver sBluezStateReceiver;
	private BroadcastReceiver bluetoothPairingRequest;


	private boolean pairing;

	private boolean isOpenWithPara;

	private static final byte STX = 0x02;

	private static Context mContext = null;
	private static boolean readBlockFlag = false;
	private static boolean closeDevice = false;
	private static BluetoothDevice btDeviceCmp = null;
	private static boolean TestMode_notDelay = false;

	private boolean mOpenState = false;

	private boolean mSendingState = false;
	
	private Lock mSendingLock = null; 
	
	private Lock msocketLock = null; 

	
	private boolean mSetupConnectionSuccess = false;
	private ConditionVariable mSetupConnectionCondition = null;
	
	private ConditionVariable mSetupBondCondition = null;

		
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	
	private HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;

	private BluetoothAdapter mBtAdapter;
	private SetupConnectionThread mSetupConnectionThread;
	
	
	private boolean openFailedReturned = false; //openDevice的返回值时openFailed,而不是success
	
	private boolean bondedLastTime = false;
	private boolean lrcError = false;

	private boolean isSearchComplete = false;

	private boolean lastStateIsConnected = false; 

	private short needPair = -1;               //If the par file indicates that should not pair, this value is set to zero.
	private short needPair_adjust = -1;

	private CtrlThread mCtrlThread = null;

	private enum TaskState {NOTSTART, START, FINISHED};

	private enum UnpackState {STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI,FRAMELENGTH_LO,FRAMEDATA,FRAMELRC,FRAMEETX};
	private UnpackState curUnpackState;
	private ArrayList<Byte> rawDataList;
	private ArrayList<Byte> dataList;
	private CommFrame commFrame;
	private byte calcLRC;
	private Object unpackObjectLock_data;
	
	private UnpackDataThread mUnpackDataThread = null;
	

	private int commMode = -1;
	
	private int creabBondCount;
	private int bondState;
	private ConditionVariable mSetupThreadCancelCondition = null;
	
	private boolean isBreakOpenProcess = false;

	static private boolean ConnectStateReceiverRegistered = false;

	private String identifiers = null;
	private boolean reconnected = false;
	private int reconnectSendRepeatCount = 0;
	private boolean isreconnectOpen;

	private boolean userCloseDevice = false;

	private Timer mScanTimeoutTimer;
	private int mDeviceState_temp;

	private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run() {
			BluetoothLog.e("BluetoothCommManager_noAck", "ScanTimeoutTask--run()");
			BluetoothManager_noAck.this.stopDiscovery();
		}
	}

	/**
	 * Opens a link to the device whose address is given. Both the method monitor and mSendingLock
	 * are held for the whole call, and every return path unlocks mSendingLock first, so any new
	 * return must do the same. Returns 0 if already open or connected, -1 for a malformed address,
	 * -3 if the connection wait ran its full minute, and -2 for every other failure.
	 */
	@Override
	public synchronized int openDevice(String identifiers) {
		mSendingLock.lock();

		// A second open on an open link succeeds at once and skips every reset below.
		if(mOpenState){
			mSendingLock.unlock();
			return 0;
		}

		BluetoothLog.w("BluetoothCommManager_noAck","openDevice(String identifiers)");
    

		BluetoothLog.w("BluetoothCommManager_noAck", "mac=" + identifiers);

		BluetoothLog.w("BluetoothCommManager_noAck","commMode = MODE_MASTERSLAVE");
		
		// Any device search still running is stopped first, since Android discovery competes with
		// a connection attempt.
		isSearchComplete = true;
		CommunicationManagerBase.stopSearchDevices();
		
		this.identifiers = identifiers;
		reconnected = false;
		reconnectSendRepeatCount = 0;
		commMode = 0;

		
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
			BluetoothLog.w("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--2");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}
		

		// Reset the frame unpacking state
		synchronized(unpackObjectLock_data){
			// Done under unpackObjectLock_data so the parser state is reset in one step for anyone
			// else holding that lock; the parser then waits for an STX byte.
			curUnpackState = UnpackState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new CommFrame();
			calcLRC = 0;
		}
		

		// Android only accepts an uppercase, colon-separated 17-character form, e.g.
		// "00:11:22:AA:BB:CC"; lowercase hex or null fails here with -1.
		if(!BluetoothAdapter.checkBluetoothAddress(identifiers)){
			BluetoothLog.e("BluetoothCommManager_noAck", "bluetooth device is not legal,"+identifiers);
			mSendingLock.unlock();
			return -1;
		}

		mBtAdapter = mBluetoothAdapter;

		BluetoothDevice remoteDevice = mBtAdapter.getRemoteDevice(identifiers);
		btDevice = remoteDevice;
		btDeviceCmp = btDevice;
		if(!mBtAdapter.isEnabled())
		{
			BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");

			// The state receiver is given its own looper because this method blocks its caller
			// below; a receiver on the caller's looper could not run until the wait ended.
			HandlerThread sBluetoothOPThread = new HandlerThread("BluetoothOPThread");
			sBluetoothOPThread.start();
			Handler handler = new Handler(sBluetoothOPThread.getLooper());

			try {
				Thread.sleep(200); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try{
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, handler);
			}catch(java.lang.IllegalStateException e)
			{
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--1-1-");
				
				sBluetoothOPThread.quit();
				mSendingLock.unlock();
				return -2;
			}catch(Exception e)
			{
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver" + "-unknow Exception catched--3--");
				sBluetoothOPThread.quit();
				mSendingLock.unlock();
				return -2;
			}

			// Attempt to start bluetooth
			if(!mBtAdapter.enable()) {
				BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is opening failed !");

				// The receiver is removed and its thread quit before returning, so a failed enable
				// leaves nothing registered.
				try{
					mContext.unregisterReceiver(sBluezStateReceiver);
				}catch(IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
				}catch(Exception e){
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--9--");
				}
				sBluetoothOPThread.quit();
				mSendingLock.unlock();
				return -2;
			}
			// Waits at most 10 s for the adapter to turn on; close() re-arms the condition for the
			// next open. The outcome is read from sOpenBluetoothSuccess, not from block().
			sOpenBluetoothCondition.block(10000);//10s
			sOpenBluetoothCondition.close();

			try{
				mContext.unregisterReceiver(sBluezStateReceiver);
			}catch(IllegalArgumentException e){
				BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
			}catch(Exception e){
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--10--");
			}
			sBluetoothOPThread.quit();

			if(!sOpenBluetoothSuccess){
				mSendingLock.unlock();
				return -2;
			}
		}
		if(mBtAdapter.isDiscovering()){
			BluetoothLog.e("BluetoothCommManager_noAck", "is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}

		// Pairing and bond broadcasts also get their own thread, because this method blocks on
		// mSetupBondCondition while a bond is pending.
		broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());

		IntentFilter filter;
		filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Highest priority, so this receiver comes first wherever the broadcast is delivered in
		// priority order.
		filter.setPriority(Integer.MAX_VALUE);
		try{
			mContext.registerReceiver(bluetoothPairingRequest, filter, null, broadcastHandler);
		}catch(java.lang.IllegalStateException e)
		{
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--2-1-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}catch(Exception e)
		{
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver" + "-unknow Exception catched--4--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}

		userCloseDevice = false;
		BluetoothLog.w("BluetoothCommManager_noAck", "opendevice()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
		// The flag is static, so the disconnect receiver is registered once across instances. A
		// leftover registration is removed first; IllegalArgumentException here just means none
		// existed.
		if(!ConnectStateReceiverRegistered)
		{
			try{
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			}catch (java.lang.IllegalArgumentException e)
			{
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--7--");
			}catch (Exception e)
			{
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--11--");
			}		
			
			//Register connect state broadcast
			broadcastThreadConnect = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
			IntentFilter filter1;
			filter1 = new IntentFilter();
			filter1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filter1.setPriority(Integer.MAX_VALUE);
			try{
				mContext.registerReceiver(bluetoothConnectStateRequest, filter1, null, broadcastHandlerConnect);
			}catch(java.lang.IllegalStateException e)
			{
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--3-1-");
				// Registration failed, so the pairing receiver from above is also removed and both
				// threads quit.
				broadcastThread.quit();

				try{
					mContext.unregisterReceiver(bluetoothPairingRequest);
				}catch(java.lang.IllegalArgumentException e2){
					BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				}catch(Exception e2){
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--12--");
				}

				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}catch(Exception e)
			{
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver" + "-unknow Exception catched--5--");
				broadcastThread.quit();

				try{
					mContext.unregisterReceiver(bluetoothPairingRequest);
				}catch(java.lang.IllegalArgumentException e2){
					BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				}catch(Exception e2){
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--12--");
				}

				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}
			ConnectStateReceiverRegistered = true;
		}

		mSetupConnectionSuccess = false;
		// Created here but only started once the bonding step below picks a path.
		mSetupConnectionThread = new SetupConnectionThread(remoteDevice);

		BluetoothLog.w("BluetoothCommManager_noAck", "opendevice()--cancelDiscovery");
		mBtAdapter.cancelDiscovery();

		String model = Build.MODEL;
		BluetoothLog.w("BluetoothCommManager_noAck", "phone model=" + model);

		// needPair == 0 means no bonding is tried; the connection is set up straight away.
		if(needPair == 0){
			BluetoothLog.w("BluetoothCommManager_noAck", "par file indicate this phone can not pair here.");
			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();
			setDeviceState(1);
		}
		else if(remoteDevice.getBondState() == remoteDevice.BOND_NONE)
		{
			bondedLastTime = false;
			try {
				// If no bond request could be issued, the connection is still tried without a
				// bond.
				if(!ClsUtils.createBond(remoteDevice.getClass(), remoteDevice)){
					BluetoothLog.e("BluetoothCommManager_noAck", "ClsUtils.createBond fail.");

							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);	
					
				}
				else {
					BluetoothLog.w("BluetoothCommManager_noAck", "opendevice()--wait pair");
					// Wait up to 40 s for the bond to complete
					boolean ret = mSetupBondCondition.block(40000);
					// A fresh condition is made on every open, so this one is dropped.
					mSetupBondCondition.close();
					mSetupBondCondition = null;
					if(remoteDevice.getBondState()==remoteDevice.BOND_BONDED){
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1);	
					}
					else{
						BluetoothLog.d("BluetoothCommManager_noAck", "pairing=" + pairing + 
								",block ret=" + ret + 
								",creabBondCount=" + creabBondCount);
						// No pairing seen and the 40 s wait timed out: treat the device as not
						// needing a bond and connect anyway.
						if(!pairing && !ret){
							needPair_adjust = 0;

							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);
						}
						else{
							// A pairing that started but did not finish, or a creabBondCount below
							// 6, ends the open with -2; at 6 or more, connecting goes ahead
							// without a bond.
							if(pairing || creabBondCount < 6){
								// Pairing failed: release the receivers and give up
								broadcastThread.quit();

								try{
									mContext.unregisterReceiver(bluetoothPairingRequest);
								}catch(java.lang.IllegalArgumentException e2){
									BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
								}catch(Exception e2){
									BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--13--");
								}

								if(broadcastThreadConnect != null){
									broadcastThreadConnect.quit();
									broadcastThreadConnect = null;
								}
								else{
									BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
								}

								try{
									mContext.unregisterReceiver(bluetoothConnectStateRequest);
									ConnectStateReceiverRegistered = false;
								}catch (java.lang.IllegalArgumentException e2)
								{
									BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
								}catch (Exception e2)
								{
									BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--14--");
								}

								// State is set back to 0 before the setup thread is cancelled and
								// dropped.
								setDeviceState(0);
								if(mSetupConnectionThread != null){
									mSetupConnectionThread.cancel5();
									Thread thread_temp = mSetupConnectionThread;
									try{
										thread_temp.interrupt();
									}catch(Exception e3){
										BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e3);
									}
									mSetupConnectionThread = null;
								}

								try {
									Thread.sleep(100);
								} catch (InterruptedException e3) {
									e3.printStackTrace();
								}
								BluetoothLog.e("BluetoothCommManager_noAck", "opendevice--pair timeout or pinCode wrong");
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

			} catch(Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "Exception e--ClsUtils.createBond fail.");
				// If bonding threw, the connection is still tried, unless no setup thread exists.
				if(mSetupConnectionThread == null){
					BluetoothLog.e("BluetoothCommManager_noAck", "mSetupConnectionThread=null--1--");
					broadcastThread.quit();

					try{
						mContext.unregisterReceiver(bluetoothPairingRequest);
					}catch(java.lang.IllegalArgumentException e2){
						BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
					}catch(Exception e2){
						BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--13--");
					}

					if(broadcastThreadConnect != null){
						broadcastThreadConnect.quit();
						broadcastThreadConnect = null;
					}
					else{
						BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
					}

					try{
						mContext.unregisterReceiver(bluetoothConnectStateRequest);
						ConnectStateReceiverRegistered = false;
					}catch (java.lang.IllegalArgumentException e2)
					{
						BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
					}catch (Exception e2)
					{
						BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--14--");
					}		

					setDeviceState(0);
					if(mSetupConnectionThread != null){
						mSetupConnectionThread.cancel5();
						Thread thread_temp = mSetupConnectionThread;
						try{
							thread_temp.interrupt();
						}catch(Exception e3){
							BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e3);
						}
						mSetupConnectionThread = null;
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e3) {
						e3.printStackTrace();
					}
					BluetoothLog.e("BluetoothCommManager_noAck", "opendevice--mSetupConnectionThread=null,return -2");
					mSendingLock.unlock();
					return -2;
				}

				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				setDeviceState(1);
			}
		}else{
			// Any state other than BOND_NONE, including BOND_BONDING, connects without a new bond
			// request.
			bondedLastTime = true;
			BluetoothLog.w("BluetoothCommManager_noAck", "bonded last time, connect directly");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				setDeviceState(1);
		}

		long m1 = System.currentTimeMillis();
		// Waits up to 60 s for the setup thread; the outcome is read from mSetupConnectionSuccess
		// afterwards.
		mSetupConnectionCondition.block(60000); //1 minute
		mSetupConnectionCondition.close();
		long m2 = System.currentTimeMillis();

		TestMode_notDelay = false;

		// The pairing receiver is removed on both outcomes; the disconnect receiver stays
		// registered only after a successful open.
		broadcastThread.quit();
		try{
			mContext.unregisterReceiver(bluetoothPairingRequest);
		}catch(java.lang.IllegalArgumentException e2){
			BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
		}catch(Exception e2){
			BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--15--");
		}

		if(mSetupConnectionSuccess)
		{
			// A break requested during the wait wins even over a successful connection: resources
			// are released and -2 returned.
			if(isBreakOpenProcess){
				BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth failed,beacuse user BreakOpenProcess--1");
				closeResourceInner();
				mSendingLock.unlock();
				return -2;
			}

			BluetoothLog.e("BluetoothCommManager_noAck", "creat CtrlThread");
			// Both worker threads are started, followed by a 100 ms pause, before mOpenState is
			// set.
			mCtrlThread = new CtrlThread();
			mCtrlThread.start();
            
			BluetoothLog.e("BluetoothCommManager_noAck", "creat UnpackDataThread");
			mUnpackDataThread = new UnpackDataThread();
			mUnpackDataThread.start();
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}

			mOpenState = true;
			mSendingState = false;

			setDeviceState(2);

			BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth success");
			mSendingLock.unlock();
			
			return 0;
		}
		else
		{
			BluetoothLog.e("BluetoothCommManager_noAck", "mSetupConnectionSuccess=" + mSetupConnectionSuccess);
			if(broadcastThreadConnect != null){
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			}
			else{
				BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
			}
			
			try{
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			}catch (java.lang.IllegalArgumentException e2)
			{
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
			}catch (Exception e2)
			{
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--16--");
			}			
			
			// Records that this open returned a failure rather than success.
			openFailedReturned = true;
			
			setDeviceState(0);
			if(mSetupConnectionThread != null){
				// Cancel the setup thread in the background, waiting at most 10 s
				new Thread(){
					@Override
					public void run(){
						mSetupConnectionThread.cancel5();
						mSetupThreadCancelCondition.open();
					}
				}.start();
				// Waits at most 10 s, so a cancel5 that hangs cannot hold up the return; the
				// helper thread may go on running after that.
				mSetupThreadCancelCondition.block(10000);
				mSetupThreadCancelCondition.close();

				Thread thread_temp = mSetupConnectionThread;
				try{
					thread_temp.interrupt();
				}catch(Exception e3){
					BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e3);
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

			// A wait longer than 59 s means the 60 s connection wait expired, which is reported as
			// -3 so callers can tell a timeout from other failures.
			if(m2 - m1 > 59*1000){
				return -3;
			}
			else{
				return -2;
			}
		}
	}
	
}
