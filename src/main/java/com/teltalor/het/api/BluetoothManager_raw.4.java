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
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 蓝牙通信管理类----透传模式
 *
 */
public class BluetoothManager_raw extends CommunicationManagerBase {
	private enum SearchState{
		NOTSTART,START,FINISHED
	}

	private static Context mContext = null;
	
	private BluetoothAdapter mBtAdapter = null;
	private BluetoothDevice btDevice = null;
	private SetupConnectionThread mSetupConnectionThread;
	private static boolean readBlockFlag = false;
	private static boolean closeDevice = false;
	private static boolean ConnectStateReceiverRegistered = false;
	private static BluetoothDevice btDeviceCmp = null;
	
	private Lock mSendingLock = null;
	private Lock msocketLock = null;

	private boolean mOpenState = false;
	private boolean mSendingState = false;
	
	private boolean mSetupConnectionSuccess = false;	// 连接蓝牙设备是否成功
	private ConditionVariable mSetupConnectionCondition = null;	// 连接设备超过时间的阻塞锁
	private ConditionVariable mSetupBondCondition = null;
	
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;

	private HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;

	private boolean openFailedReturned = false;
	private boolean bondedLastTime  = false;
	private boolean isSearchComplete = false;
	private short needPair = -1;
	private short needPair_adjust = -1;
	
	private CtrlThread mCtrlThread = null;
	private CallbackThread mCallbackThread = null;
	private ArrayList<Byte> rawDataList;
	private ArrayList<Byte> dataList;
	private Object unpackObjectLock_data;
	
	private ConditionVariable mSetupThreadCancelCondition = null; // 取消SetupConnectionThread线程

	private boolean userCloseDevice = false;
	private int commMode = -1;

    //蓝牙自动重连
	private boolean isreconnectOpen;
	private boolean isOpenWithPara;
	private int creabBondCount;

	private boolean isBreakOpenProcess;
	private boolean pairing;
    private Timer mScanTimeoutTimer;

    private BluetoothAdapter mBluetoothAdapter = null;
	
	/**
	 * Runs its own looper so that received data reaches mCallback off the reading thread. Only
	 * what == 1 with a byte[] payload is delivered; other messages are ignored.
	 */
	private class CallbackThread extends Thread
	{
		@Override
		public void run()
		{
			Looper.prepare();
			mCallbackHandler = new Handler()
			{
	    		public void handleMessage(Message msg)
	    		{
	    			Log.d("BluetoothCommManager_raw", "CallbackThread handleMessage msg.what=:"+msg.what);
	    			switch(msg.what)
	    			{
	    			case 1:
	    				byte[] data = (byte[])msg.obj;
	    				Log.d("BluetoothCommManager_raw", "Callback data len="+data.length);
	    				if(mCallback!=null)
	    				{
	    					mCallback.onReceive(data);
	    				}
	    				break;
	    			}
	    		}
			};
			Looper.loop();
		}
	}

	// 扫描超时后停止搜索
	private class ScanTimeoutTask extends TimerTask
	{
		@Override
		public void run()
		{
			BluetoothLog.e("BluetoothCommManager_raw", "ScanTimeoutTask--run()");
			stopDiscovery();
		}
	}

    private final BroadcastReceiver sBluezStateReceiver;
    private BroadcastReceiver bluetoothPairingRequest;
	
	private boolean sOpenBluetoothSuccess;
	private ConditionVariable sOpenBluetoothCondition;
    
    /**
     * 打开与设备连接 ---注意：此方法以阻塞方式实现，在子线程中调用
     * 
     * @param mac
     * @param param
     * @return -1：非法mac地址；0:成功;-2:connecting bluetooth failed;-3:connecting bluetooth timed out
     */
    public synchronized int tryOpenDevice(String mac, BluetoothCommParam param)
    {
    	mSendingLock.lock();    
    	if(mOpenState)
    	{
    		mSendingLock.unlock();
			return 0;
		}

		BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice(String identifiers,BluetoothCommParam bluetoothParam)");
		
		BluetoothLog.w("BluetoothCommManager_raw", "mac="+mac);
		BluetoothLog.w("BluetoothCommManager_raw", "commMode = MODE_MASTERSLAVE");
    	
		// Any running device search is ended before connecting.
		isSearchComplete = true;

		CommunicationManagerBase.stopSearchDevices();

		commMode = 0; // MODE_MASTERSLAVE
		isreconnectOpen = false;
		mSetupBondCondition = new ConditionVariable();

    	creabBondCount = 0;
		//每次打开应该关闭上一次可能的打开中断标志。
		isBreakOpenProcess = false;
		readBlockFlag = false;
		pairing  = false;
		msocketLock = new ReentrantLock();
		closeDevice = false;
        openFailedReturned = false;
    	
		needPair_adjust = -1;
        isOpenWithPara = true;

        // The pending scan timeout is cancelled so that ScanTimeoutTask cannot call
        // stopDiscovery() during or after this open.
        if(mScanTimeoutTimer != null)
        {
        	BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--cancel mScanTimeoutTimer--2");
        	mScanTimeoutTimer.cancel();
        	mScanTimeoutTimer = null;
        }

		// Buffered bytes from a previous connection are dropped, under the same lock the unpacking
		// code uses.
		synchronized(unpackObjectLock_data)
		{
			rawDataList.clear();
			dataList.clear();
		}
		
		// Android accepts only upper-case colon-separated addresses such as "00:11:22:AA:BB:CC".
		// Lower-case input returns -1.
		if(BluetoothAdapter.checkBluetoothAddress(mac))
		{
			mBtAdapter = mBluetoothAdapter;
		}
		else
		{
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--bluetooth device is not legal,"+mac);
			//当蓝牙设备地址不合法,减1
			mSendingLock.unlock();
			return -1;
		}
		
		final BluetoothDevice btDevice = mBtAdapter.getRemoteDevice(mac);
		this.btDevice = btDevice;
		
		btDeviceCmp = btDevice;
		if (!mBtAdapter.isEnabled())
		{
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--Bluetooth is not open,opening now!");
			
			HandlerThread thread = new HandlerThread("BluetoothOPThread");
			thread.start();
			Handler mBluezStateWaitHandler  = new Handler(thread.getLooper());
			
			try {
				Thread.sleep(200);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			try {
				// The state receiver is registered before enable() so that the adapter turning on
				// cannot be missed. Its callbacks run on their own looper because the calling
				// thread sits blocked in sOpenBluetoothCondition.block().
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, mBluezStateWaitHandler);
			} catch (IllegalStateException e2) {
				e2.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--IllegalStateException--1-1-");
				thread.quit();
				mSendingLock.unlock();	
				return -2;
			}catch (Exception e2) {
				e2.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--registerReceiver-unknow Exception catched--3--");
				
				thread.quit();
				mSendingLock.unlock();	
				return -2;
			}
			
			if (!mBtAdapter.enable())
			{
				BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--Bluetooth is opening failed !");
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--IllegalArgumentException");
				} catch (Exception e) {
					BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--9--");
				}
				thread.quit();
				mSendingLock.unlock();	
				return -2;
			}
			else
			{
				// This waits at most 10 s for the adapter to come on. close() rearms the condition
				// for the next open. Only sOpenBluetoothSuccess decides the outcome, since block()
				// also returns on timeout.
				sOpenBluetoothCondition.block(10000);
				sOpenBluetoothCondition.close();
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--IllegalArgumentException");
				} catch (Exception e) {
					BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--10--");
				}
				thread.quit();
				if(!sOpenBluetoothSuccess)
				{
					mSendingLock.unlock();	
					return -2;
				}
			}
		}

		// Discovery is cancelled before connecting because an ongoing inquiry slows or disrupts
		// connection setup.
		if(mBtAdapter.isDiscovering())
		{
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}
	
		broadcastThread = new HandlerThread("examplecodevbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());
		
		// 注册广播
		IntentFilter broadcastIntentFilter = new IntentFilter();
		broadcastIntentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		broadcastIntentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		// The highest priority lets this receiver see pairing requests before lower-priority
		// receivers.
		broadcastIntentFilter.setPriority(Integer.MAX_VALUE);
		try {
			mContext.registerReceiver(bluetoothPairingRequest, broadcastIntentFilter, null, broadcastHandler);
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--IllegalStateException--2-1-");
			broadcastThread.quit();
			mSendingLock.unlock();	
			return -2;
			}
		catch (Exception e1) {
			e1.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--registerReceiver-unknow Exception catched--4--");
			
			broadcastThread.quit();
			mSendingLock.unlock();	
			return -2;
		}
		
		userCloseDevice = false;

		BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
        // ConnectStateReceiverRegistered is static, so it is shared across instances. A possible
        // leftover registration is removed first, and "not registered" ends in the
        // IllegalArgumentException branch.
        if(!ConnectStateReceiverRegistered)
        {
        	try {
        		mContext.unregisterReceiver(bluetoothConnectStateRequest);
        		ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--Receiver not registered--7--");
			}
			catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--11--");
			}

			broadcastThreadConnect = new HandlerThread("examplecobluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
			
			IntentFilter broadcastIntentFilterConnect = new IntentFilter();
			broadcastIntentFilterConnect.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			broadcastIntentFilterConnect.setPriority(Integer.MAX_VALUE);
			try {
				mContext.registerReceiver(bluetoothConnectStateRequest, broadcastIntentFilterConnect, null, broadcastHandlerConnect);
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--IllegalStateException--3-1-");
				
				broadcastThread.quit();

				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e3) {
					BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				} catch (Exception e3) {
					BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--12--");
				}

				broadcastThreadConnect.quit();
				mSendingLock.unlock();	
				return -2;
			}
			catch (Exception e1) {
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--registerReceiver-unknow Exception catched--5--");
		
				broadcastThread.quit();

				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e3) {
					BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				} catch (Exception e3) {
					BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--12--");
				}

				broadcastThreadConnect.quit();
				mSendingLock.unlock();	
				return -2;
			}
	
			ConnectStateReceiverRegistered = true;
        }
		
		setTestBluetoothParameter(true,param.bluetoothParamNumber);

		mSetupConnectionSuccess = false;

		mSetupConnectionThread = new SetupConnectionThread(btDevice);
		
		BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----cancelDiscovery");
		mBtAdapter.cancelDiscovery();
		
		BluetoothLog.w("BluetoothCommManager_raw", "phone model="+android.os.Build.MODEL);
		
		// When needPair is 0, bonding is skipped and the connection is attempted directly.
		if(needPair == 0)
		{
			BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--par file indicate this phone can not pair here.");
			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();
			setDeviceState(1); // connecting
		}else
		{
			if(btDevice.getBondState() == BluetoothDevice.BOND_NONE)
			{
			    bondedLastTime = false;
				boolean result = true;
				try {
					result = ClsUtils.createBond(btDevice.getClass(), btDevice);
					// If createBond reports failure, a connection is still attempted without
					// waiting for pairing.
					if(!result)
					{
						BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--ClsUtils.createBond fail.");
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1); // connecting
					}
					else
					{
						BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----wait pair");
						// This waits up to 40 s for pairing. The bond state is checked afterwards
						// because block() returns on timeout as well as on a signal.
						mSetupBondCondition.block(40000);
						
						mSetupBondCondition.close();	
						mSetupBondCondition = null;
						
						// Not bonded after the wait means a pairing timeout or a wrong PIN. Both
						// receivers and their threads are torn down before returning -2.
						if(btDevice.getBondState()!=BluetoothDevice.BOND_BONDED)
						{
							broadcastThread.quit();
							try {
								mContext.unregisterReceiver(bluetoothPairingRequest);
							} catch (IllegalArgumentException e1) {
								BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
							} catch (Exception e1) {
								BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--13--");
							}
							if(broadcastThreadConnect!=null)
							{
								broadcastThreadConnect.quit();
								broadcastThreadConnect = null;
							}
							else
							{
								BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--broadcastThreadConnect=null");
							}
							try {
								mContext.unregisterReceiver(bluetoothConnectStateRequest);
								ConnectStateReceiverRegistered = false;
							} catch (IllegalArgumentException e1) {
								BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--Receiver not registered--133--");
							}
							catch (Exception e1) {
								BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--14--");
							}

							setDeviceState(0); // disconnected
							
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
							
							BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice----pair timeout or pinCode wrong");
							mSendingLock.unlock();
							return -2;
						}

						//直接在绑定后连接
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1); // connecting
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--Exception e--ClsUtils.createBond fail.");
					if(mSetupConnectionThread!=null)
					{
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1); // connecting
					}else
					{
						BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--mSetupConnectionThread=null--1--");
						broadcastThread.quit();
						try {
							mContext.unregisterReceiver(bluetoothPairingRequest);
						} catch (IllegalArgumentException e4) {
							BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
						} catch (Exception e4) {
							BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--13--");
						}

						if(broadcastThreadConnect!=null)
						{
							broadcastThreadConnect.quit();
							broadcastThreadConnect = null;
						}
						else
						{
							BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--broadcastThreadConnect=null");
						}
						try {
							mContext.unregisterReceiver(bluetoothConnectStateRequest);
							ConnectStateReceiverRegistered = false;
						} catch (IllegalArgumentException e4) {
							BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--Receiver not registered--133--");
						}
						catch (Exception e4) {
							BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--14--");
						}

						setDeviceState(0); // disconnected
						
						if(mSetupConnectionThread!=null)
						{
							mSetupConnectionThread.cancel7();
							SetupConnectionThread thread_temp = mSetupConnectionThread;
							try {
								thread_temp.interrupt();
							} catch (Exception e4) {
								BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"+e4);
							}
							mSetupConnectionThread = null;
						}

						
						try {
							Thread.sleep(100);
						} catch (InterruptedException e4) {
							e4.printStackTrace();
						}
					    BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice----mSetupConnectionThread=null,return -2");
						mSendingLock.unlock();
						return -2;
					}
				}
			}else
			{
				bondedLastTime = true;
				BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--bonded last time, connect directly");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				setDeviceState(1); // connecting
			}
		}

		long lastTime = System.currentTimeMillis();
		// This waits up to 60 s for SetupConnectionThread to signal, then closes the condition so
		// the next open blocks again.
		mSetupConnectionCondition.block(60000);
		mSetupConnectionCondition.close();
		long costTime = System.currentTimeMillis()-lastTime;

		// The pairing receiver is only needed while connecting, so it is removed on both outcomes.
		// The ACL-disconnect receiver stays registered only when the connection succeeded.
		broadcastThread.quit();
		try {
			mContext.unregisterReceiver(bluetoothPairingRequest);
		} catch (IllegalArgumentException e1) {
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
		} catch (Exception e1) {
			BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--15--");
		}
		
		if(mSetupConnectionSuccess)
		{
			// The connection came up, but the open was aborted while waiting, so everything is
			// released and -2 is returned.
			if(isBreakOpenProcess)
			{
				BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--connecting bluetooth failed,beacuse user BreakOpenProcess--1");
                closeResourceInner();
				mSendingLock.unlock();	
				return -2;
			}
			
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--creat CtrlThread");
			mCtrlThread = new CtrlThread();
			mCtrlThread.start();

			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--creat UnpackDataThread");
			mCallbackThread = new CallbackThread();
			mCallbackThread.start();

			// mCallbackHandler is only assigned inside CallbackThread.run() after
			// Looper.prepare(). The short pause gives it and CtrlThread time to start before the
			// device is reported open.
			try{
				Thread.sleep(50);
			} catch (InterruptedException e3) {
				e3.printStackTrace();
			}
			
			mOpenState = true;
			mSendingState = false;
			setDeviceState(2); // connected
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--connecting bluetooth success");
			mSendingLock.unlock();	
			return 0;
		}else
		{	
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--mSetupConnectionSuccess="+mSetupConnectionSuccess);
			if(broadcastThreadConnect!=null)
			{
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			}
			else
			{
				BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--broadcastThreadConnect=null");
			}
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e1) {
				BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--Receiver not registered--133--");
			}
			catch (Exception e1) {
				BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--16--");
			}

			// This marks that the open already returned failure, for code that runs after this
			// method has given up.
			openFailedReturned = true;
            setDeviceState(0); // disconnected
			
			if(mSetupConnectionThread!=null)
			{
				// The setup thread is cancelled from a helper thread so that a blocking cancel
				// holds this caller for at most 10 s. The thread is then interrupted and dropped
				// whether or not the cancel finished in time.
				new Thread()
				{
					@Override
					public void run()
					{
						mSetupConnectionThread.cancel7();
						mSetupThreadCancelCondition.open();
					}
				}.start();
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
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--connecting bluetooth failed");
			mSendingLock.unlock();	
			
			// 等待连接接近超时上限时返回超时
			if(costTime>59000)
			{
				return -3;
			}
			
			return -2;
		}
    }
}
