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
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothManager_raw extends
		CommunicationManagerBase {
	private enum SearchState {
		NOTSTART, START, FINISHED
	};

	private Lock mSendingLock = null;
	private Lock msocketLock = null;
	private boolean mOpenState = false;
	private boolean mSendingState = false;

	private boolean mSetupConnectionSuccess = false;
	private ConditionVariable mSetupConnectionCondition = null;
	private ConditionVariable mSetupBondCondition = null;

	private static Context mContext;

	private CommunicationCallBack mCallback = null;

	private BluetoothAdapter mBtAdapter;

	private BluetoothDevice btDevice;
	private static BluetoothDevice btDeviceCmp = null;

	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	private HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;

	
	private boolean openFailedReturned = false;

	private static boolean ConnectStateReceiverRegistered = false;
	private static boolean TestMode_notDelay = false;

	private SetupConnectionThread mSetupConnectionThread;
	private short needPair = -1;
	private short needPair_adjust = -1;
	private static boolean readBlockFlag = false;
	private CtrlThread mCtrlThread = null;
	private CallbackThread mCallbackThread = null;
	private ConditionVariable mSetupThreadCancelCondition = null;

	private String pinCode = "0000";
	private boolean needSetpin = false;
	private static boolean closeDevice = false;

	private int commMode = -1;

	private final int MODE_MASTERSLAVE;
	private final int MODE_DUPLEX;
	private boolean isreconnectOpen;
	private boolean isOpenWithPara;
	private boolean isSearchComplete = false;
	private Timer mScanTimeoutTimer;

	private ArrayList<Byte> rawDataList;
	private ArrayList<Byte> dataList;
	private Object unpackObjectLock_data;

	private boolean isBreakOpenProcess;
	private boolean userCloseDevice = false;
	
	private boolean bondedLastTime = false;
	private int creabBondCount;
	private boolean pairing;

	private boolean sOpenBluetoothSuccess;
	private ConditionVariable sOpenBluetoothCondition;
	private BluetoothAdapter mBluetoothAdapter;
	private final BroadcastReceiver sBluezStateReceiver;
	private BroadcastReceiver bluetoothPairingRequest;

	// Runs a looper whose handler passes received data to the user callback
	private class CallbackThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			mCallbackHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Log.d("BluetoothCommManager_raw", "CallbackThread handleMessage msg.what=:" + msg.what);
					if (msg.what == 1) {
						byte[] data = (byte[]) msg.obj;
						Log.d("BluetoothCommManager_raw", "Callback data len=" + data.length);
						if (mCallback != null) {
							mCallback.onReceive(data);
						}
					}
				}
			};
			Looper.loop();
		}
	}

	/**
	 * Runs on the Timer thread and ends discovery when the scan time is up.
	 */
	private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run() {
			BluetoothLog.e("BluetoothCommManager_raw", "ScanTimeoutTask--run()");
			stopDiscovery();
		}
	}
	
	/**
	 * Opens a Bluetooth link to the device at the MAC in identifiers. It runs under both the
	 * object monitor and mSendingLock, and every return path unlocks mSendingLock first. Returns 0
	 * when open or already open, -1 for a malformed address, -2 for any setup, pairing or connect
	 * failure, and -3 for an unknown mode or a connect wait longer than 59 s.
	 */
	@Override
	public synchronized int openDeviceWithSetpin(String identifiers,
			String setpin, CommunicationCallBack cb,
			CommunicationMode commMode) {
		mSendingLock.lock();
		if (mOpenState) {
			mSendingLock.unlock();
			return 0;
		} else {
			BluetoothLog.w("BluetoothCommManager_raw", "openDeviceWithSetpin(identifiers,pinCode,cb,mode)");
			BluetoothLog.w("BluetoothCommManager_raw", "mac="+identifiers);
			// Duplex maps to 1 and master/slave to 0. Any other mode is rejected before any state
			// is touched.
			if(commMode == CommunicationMode.MODE_DUPLEX)
			{
				this.commMode = 1;
				BluetoothLog.w("BluetoothCommManager_raw", "opening device--CommunicationMode=MODE_DUPLEX");
			}
			else if(commMode == CommunicationMode.MODE_MASTERSLAVE)
			{
				this.commMode = 0;
				BluetoothLog.w("BluetoothCommManager_raw", "opening device--CommunicationMode=MODE_MASTERSLAVE");
				
			}else
			{
				BluetoothLog.w("BluetoothCommManager_raw", "opening device--CommunicationMode error");
				mSendingLock.unlock();
				return -3;
			}	
			
			// Any running device search is stopped so discovery does not compete with the
			// connection attempt.
			isSearchComplete = true;
			CommunicationManagerBase.stopSearchDevices();
			needSetpin = true;
			this.pinCode = setpin;
			this.mCallback = cb;
			isreconnectOpen = false;
			mSetupBondCondition = new ConditionVariable();
			creabBondCount = 0;
			isBreakOpenProcess = false;
			readBlockFlag = false;
			pairing = false;
			msocketLock = new ReentrantLock();
			closeDevice = false;
			openFailedReturned = false;
			needPair_adjust = -1;
			isOpenWithPara = false;
			
			if(mScanTimeoutTimer!=null)
			{
				BluetoothLog.w("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--5");
				mScanTimeoutTimer.cancel();
				mScanTimeoutTimer = null;
			}
			
			// Buffered bytes from a previous session are dropped under the lists' lock before the
			// new link starts.
			synchronized(unpackObjectLock_data) {		
				rawDataList.clear();
				dataList.clear();
			}
			if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
				BluetoothLog.e("BluetoothCommManager_raw", "bluetooth device is not legal,"+ identifiers);
				mSendingLock.unlock();
				return -1;
			}

			// mBluetoothAdapter must be set before this call; getRemoteDevice() is only reached
			// with an address already validated above.
			mBtAdapter = mBluetoothAdapter;
			BluetoothDevice device = mBtAdapter.getRemoteDevice(identifiers);
			this.btDevice = device;
			btDeviceCmp = device;
			if (!mBtAdapter.isEnabled()) {
				BluetoothLog.e("BluetoothCommManager_raw", "Bluetooth is not open,opening now!");
				HandlerThread temp_BTOPThread = new HandlerThread("BluetoothOPThread");				
				temp_BTOPThread.start();
				Handler temp_BTOPThreadProtector = new Handler(temp_BTOPThread.getLooper());
				try {
					Thread.sleep(200);
				} catch (InterruptedException e4) {
					e4.printStackTrace();
				}

				try {
					mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(
							BluetoothAdapter.ACTION_STATE_CHANGED), null, temp_BTOPThreadProtector);
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
					BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--1-4-");
					temp_BTOPThread.quit();
					mSendingLock.unlock();
					return -2;
				} catch (Exception e1) {
					e1.printStackTrace();
					BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--11--");
					temp_BTOPThread.quit();
					mSendingLock.unlock();
					return -2;
				}				
				
				// The state receiver is registered before enable() so the state-change broadcast
				// cannot be missed between the two calls.
				if (!mBtAdapter.enable()) {
					BluetoothLog.e("BluetoothCommManager_raw", "Bluetooth is opening failed !");
					try {
						mContext.unregisterReceiver(sBluezStateReceiver);
					} catch (IllegalArgumentException ex) {
						BluetoothLog.w("BluetoothCommManager_raw", "IllegalArgumentException");
					} catch (Exception e1) {
						BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--33--");
					}
					temp_BTOPThread.quit();
					mSendingLock.unlock();
					return -2;
				}
				// Waits at most 10 s. Success is read from sOpenBluetoothSuccess afterwards, not
				// from the return value of block(). close() re-arms the condition for the next
				// open.
				sOpenBluetoothCondition.block(10000);
				sOpenBluetoothCondition.close();
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException ex) {
					BluetoothLog.w("BluetoothCommManager_raw", "IllegalArgumentException");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--34--");
				}
				temp_BTOPThread.quit();
				if(!sOpenBluetoothSuccess)
				{					
					mSendingLock.unlock();
					return -2;
				}
			}

			if (mBtAdapter.isDiscovering()) {
				BluetoothLog.e("BluetoothCommManager_raw", "is discovering, cancelDisCovery");
				mBtAdapter.cancelDiscovery();
			}
			
			broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
			broadcastThread.start();
			broadcastHandler = new Handler(broadcastThread.getLooper());			
			IntentFilter filter = new IntentFilter();			
			filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			// With the highest priority this receiver gets ordered pairing broadcasts before
			// lower-priority receivers.
			filter.setPriority(Integer.MAX_VALUE);
			try {
			// Pairing and bond broadcasts are handled on broadcastThread's looper rather than the
			// main thread, so they still arrive while this method blocks.
			mContext.registerReceiver(bluetoothPairingRequest, filter,null, broadcastHandler );
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--2-4-");
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e1) {
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--12--");
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			}
			
			userCloseDevice = false;
			BluetoothLog.w("BluetoothCommManager_raw", "opendeviceWithsetpin()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
			// The disconnect receiver is registered at most once across instances through the
			// static flag. Any leftover registration is removed first, and
			// IllegalArgumentException just means there was none.
			if (!ConnectStateReceiverRegistered) {						
				try {
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered = false;
				} catch (IllegalArgumentException ex) {
					BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--9--");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--35--");
				}			
				
				broadcastThreadConnect = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
				broadcastThreadConnect.start();
				broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());			

				IntentFilter intentFilter = new IntentFilter();			
				intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
				intentFilter.setPriority(Integer.MAX_VALUE);
				try {
					mContext.registerReceiver(bluetoothConnectStateRequest, intentFilter,null,broadcastHandlerConnect);
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
					BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--3-4-");
					broadcastThread.quit();
					try {
						mContext.unregisterReceiver(bluetoothPairingRequest);
					} catch (IllegalArgumentException ex) {
						BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
					} catch (Exception e3) {
						BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--36--");
					}				
					broadcastThreadConnect.quit();
					mSendingLock.unlock();
					return -2;
				} catch (Exception e1) {
					e1.printStackTrace();
					BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--14--");
					broadcastThread.quit();
					try {
						mContext.unregisterReceiver(bluetoothPairingRequest);
					} catch (IllegalArgumentException ex) {
						BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
					} catch (Exception e3) {
						BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--36--");
					}				
					broadcastThreadConnect.quit();
					mSendingLock.unlock();
					return -2;
				}			
				ConnectStateReceiverRegistered = true;
			}

			mSetupConnectionSuccess = false;
			this.mSetupConnectionThread = new SetupConnectionThread(device);

			BluetoothLog.w("BluetoothCommManager_raw", "opendevice()--cancelDiscovery");
			mBtAdapter.cancelDiscovery();
			

			BluetoothLog.w("BluetoothCommManager_raw", "phone model="+Build.MODEL);
			// needPair 0 skips bonding entirely. A bonded device, or a failed createBond(), also
			// goes straight to connecting.
			if(needPair==(short)0)
			{
				BluetoothLog.w("BluetoothCommManager_raw", "par file indicate this phone can not pair here.");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				// State 1 is set once the connect thread is started, 2 on success and 0 on any
				// failure after that.
				setDeviceState(1);

			}else{
				if (device.getBondState() == BluetoothDevice.BOND_NONE) {
					bondedLastTime = false;
					try {
						boolean ret = ClsUtils.createBond(device.getClass(), device);
						if (!ret) {
							BluetoothLog.e("BluetoothCommManager_raw", "ClsUtils.createBond fail.");
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);
						}else
						{						
							BluetoothLog.w("BluetoothCommManager_raw", "opendevice()--wait pair");						
							// block() returns true only if the condition was opened within 40 s.
							// The test below uses that result together with pairing and
							// creabBondCount.
							boolean ret_CV = mSetupBondCondition.block(40000);
							mSetupBondCondition.close();
							mSetupBondCondition = null;						

							if(device.getBondState() == BluetoothDevice.BOND_BONDED)
							{
								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();
								setDeviceState(1);
							}else
							{
								BluetoothLog.d("BluetoothCommManager_raw", "pairing="+pairing+",block ret="+ret_CV+",creabBondCount="+creabBondCount);
								// Give up while pairing is still running, or when the bond wait ended before 6 bond attempts
								if((pairing)||(ret_CV&&(creabBondCount<6)))
								{
									// On this early exit the pairing and disconnect receivers and
									// their threads are released, because the common cleanup after
									// the connect wait is never reached.
									broadcastThread.quit();
									try {
										mContext.unregisterReceiver(bluetoothPairingRequest);
									} catch (IllegalArgumentException ex) {
										BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
									} catch (Exception e1) {
										BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--37--");
									}				
									if(broadcastThreadConnect!=null)
									{
										broadcastThreadConnect.quit();
										broadcastThreadConnect = null;
									}else
									{
										BluetoothLog.w("BluetoothCommManager_raw", "broadcastThreadConnect=null");
									}
									try {
										mContext.unregisterReceiver(bluetoothConnectStateRequest);
										ConnectStateReceiverRegistered = false;
									} catch (IllegalArgumentException ex) {
										BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--133--");
									} catch (Exception e1) {
										BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--38--");
									}		
									setDeviceState(0);
									if(mSetupConnectionThread!=null)
									{
										mSetupConnectionThread.cancel7();
										SetupConnectionThread thread_temp = mSetupConnectionThread;
										try {															
											thread_temp.interrupt();
										} catch (Exception e1) {
											BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"+e1);
										}
										mSetupConnectionThread = null;
									}
									try {
										Thread.sleep(100);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									BluetoothLog.e("BluetoothCommManager_raw", "opendevice--pair timeout or pinCode wrong");
									mSendingLock.unlock();
									return -2;
								}else
								{
									
									// Bonding did not finish, but the attempt is not treated as
									// fatal. The connection is tried unpaired and needPair_adjust
									// records that.
									needPair_adjust = 0;
									mSetupConnectionThread.setDaemon(true);
									mSetupConnectionThread.start();
									setDeviceState(1);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						BluetoothLog.e("BluetoothCommManager_raw", "Exception e--ClsUtils.createBond fail.");
						// The catch can run before or after the bond wait. Only an absent connect
						// thread aborts; otherwise the connection is still attempted.
						if(mSetupConnectionThread==null)
						{
							BluetoothLog.e("BluetoothCommManager_raw", "mSetupConnectionThread=null--4--");
							broadcastThread.quit();
							try {
								mContext.unregisterReceiver(bluetoothPairingRequest);
							} catch (IllegalArgumentException ex) {
								BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
							} catch (Exception e1) {
								BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--37--");
							}				
							if(broadcastThreadConnect!=null)
							{
								broadcastThreadConnect.quit();
								broadcastThreadConnect = null;
							}else
							{
								BluetoothLog.w("BluetoothCommManager_raw", "broadcastThreadConnect=null");
							}
							try {
								mContext.unregisterReceiver(bluetoothConnectStateRequest);
								ConnectStateReceiverRegistered = false;
							} catch (IllegalArgumentException ex) {
								BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--133--");
							} catch (Exception e1) {
								BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--38--");
							}		
							setDeviceState(0);
							if(mSetupConnectionThread!=null)
							{
								mSetupConnectionThread.cancel7();
								SetupConnectionThread thread_temp = mSetupConnectionThread;
								try {															
									thread_temp.interrupt();
								} catch (Exception e1) {
									BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"+e1);
								}
								mSetupConnectionThread = null;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							BluetoothLog.e("BluetoothCommManager_raw", "opendevice--mSetupConnectionThread=null,return -2");
							mSendingLock.unlock();
							return -2;
						}
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1);
					}
				}else
				{
					bondedLastTime = true;
					
					BluetoothLog.w("BluetoothCommManager_raw", "bonded last time, connect directly");
					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();
					setDeviceState(1);
				}
			}

			
				long currentTimeMillis = System.currentTimeMillis();		
				// Waits up to 60 s for SetupConnectionThread. The elapsed time decides between -2
				// and -3 on failure.
				mSetupConnectionCondition.block(60000);
				mSetupConnectionCondition.close();
				long costTime = System.currentTimeMillis() - currentTimeMillis;
								

			TestMode_notDelay = false;

			// The pairing receiver is only needed during open, so it is removed on every outcome
			// from here on.
			broadcastThread.quit();
			try {
				mContext.unregisterReceiver(bluetoothPairingRequest);
			} catch (IllegalArgumentException ex) {
				BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--12");
			}catch(Exception ex)
			{
				BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--39--");
			}
			if (mSetupConnectionSuccess) {
				// A connection that succeeded is still torn down if the open process was broken
				// off during the wait.
				if(isBreakOpenProcess)
				{
					BluetoothLog.e("BluetoothCommManager_raw", "connecting bluetooth failed,beacuse user BreakOpenProcess--4");
					closeResourceInner();				
					mSendingLock.unlock();
					return -2;
				}
				BluetoothLog.e("BluetoothCommManager_raw", "creat CtrlThread");
				this.mCtrlThread = new CtrlThread();
				this.mCtrlThread.start();
				BluetoothLog.e("BluetoothCommManager_raw", "creat UnpackDataThread");

				mCallbackThread = new CallbackThread();
				this.mCallbackThread.start();
				try {
					// The 50 ms pause gives CallbackThread a chance to assign mCallbackHandler
					// before the device is marked open. It does not guarantee this.
					Thread.sleep(50);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				mOpenState = true;
				mSendingState = false;
				setDeviceState(2);
				BluetoothLog.e("BluetoothCommManager_raw", "connecting bluetooth success");
				mSendingLock.unlock();
				return 0;
			} else {
				BluetoothLog.e("BluetoothCommManager_raw", "mSetupConnectionSuccess="+mSetupConnectionSuccess);
				
				if(broadcastThreadConnect!=null)
				{
					broadcastThreadConnect.quit();
					broadcastThreadConnect = null;
				}else
				{
					BluetoothLog.w("BluetoothCommManager_raw", "broadcastThreadConnect=null");
				}
				try {
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered = false;
				} catch (IllegalArgumentException ex) {
					BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--133--");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--40--");
				}						
				// openFailedReturned marks that open has already returned failure for this
				// attempt.
				openFailedReturned = true;
				setDeviceState(0);
				if(mSetupConnectionThread!=null)
				{
					// cancel7() runs on a separate thread so a cancel that hangs cannot hold this
					// method and mSendingLock for more than the 10 s wait below.
					new Thread()
					{
						public void run()
						{
							mSetupConnectionThread.cancel7();							
							mSetupThreadCancelCondition.open();
						}
					}.start();
					// Waits at most 10 s for cancel7() on the helper thread, then interrupts the
					// connect thread whether or not the cancel finished.
					mSetupThreadCancelCondition.block(10000);
					mSetupThreadCancelCondition.close();
					SetupConnectionThread thread_temp = mSetupConnectionThread;
					try {															
						thread_temp.interrupt();
					} catch (Exception e1) {
						BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"+e1);
					}
					mSetupConnectionThread = null;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				BluetoothLog.e("BluetoothCommManager_raw", "connecting bluetooth failed");
				mSendingLock.unlock();
				// The connect wait is capped at 60000 ms, so more than 59000 ms elapsed means the
				// wait ran out rather than the connect thread reporting failure. For example, a
				// wait of 60003 ms returns -3 and one of 1200 ms returns -2.
				if(costTime>59000)
				{
					return -3;
				}else
				{
					return -2;
				}
			}
		}
	}

}
