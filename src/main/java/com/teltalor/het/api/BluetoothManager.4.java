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

/**
 * 使用蓝牙进行通讯的通讯管理器
 */
@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase {
	// 帧头
	private static final byte STX = 0x02;

	/**
	 * Static context used for every receiver register and unregister.
	 */
	private static Context mContext;
	
	/**
	 * Static, so it is shared by all instances. It tracks whether bluetoothConnectStateRequest is
	 * registered.
	 */
	private static boolean ConnectStateReceiverRegistered = false;

	// 是否处于阻断读数据操作并跳出循环的状态
	private static boolean readBlockFlag = false;
	
	// 是否有用户或系统关闭了蓝牙
	private static boolean closeDevice = false;
	
	// 最近一次连接的蓝牙设备，用于别的函数判断
	private static BluetoothDevice btDeviceCmp = null;
	
	/* 发送锁,以防消息乱序*/
	private Lock mSendingLock = null;
	/* 套接字锁*/
	private Lock msocketLock = null;
	
	/* 是否已打开(已连上蓝牙设备)  */
	private boolean mOpenState = false;	
	/* 目前是否有线程调用发送方法	*/
	private boolean mSendingState = false;
 
	// 当前使用的蓝牙适配器
	private BluetoothAdapter mBtAdapter;

	/* 保存连接蓝牙的线程变量*/
	private SetupConnectionThread mSetupConnectionThread;
	private boolean mSetupConnectionSuccess = false;//连接状态
	private ConditionVariable mSetupConnectionCondition = null;
	private ConditionVariable mSetupBondCondition = null;

	// 广播进程的Handler
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	
	private HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;
	
	private boolean openFailedReturned = false;
	// 上次连接时，蓝牙设备还是否是已绑定状态
	private boolean bondedLastTime = false;
	
	private boolean		lrcError = false;
	// 是否已经完成了搜索
	private boolean		isSearchComplete = false;
	// 当前是否是处于连接状态
	private boolean		lastStateIsConnected = false;
	// 是否由用户关闭了设备
	private boolean		userCloseDevice = false;

	/**
	 * 通讯模式：
	 * -1:初始状态，不判断。
	 *  0:有中心。
	 *  1:无中心。
	 */
	private int 	commMode = -1;
	private String 	identifiers = null;

	// 是否已重连
	private boolean		reconnected = false;
	// 这个值用来辅助reconnected变量，表示该次重连时，发送了多少次
	private int reconnectSendRepeatCount = 0;
	
	private boolean		isreconnectOpen = false;

	private BluetoothDevice btDevice = null;
	private int 	creabBondCount = 0;
	private int 	bondState = 0;
	
	// 是否是带参数的连接
	private boolean isOpenWithPara = false;

	private Timer mScanTimeoutTimer = null;

	private UnpackState	curUnpackState = UnpackState.STX;
	private ArrayList<Byte> rawDataList = new ArrayList<Byte>();;
	private ArrayList<Byte> dataList = new ArrayList<Byte>();
	private CommFrame		commFrame = null;
	private byte 			calcLRC = 0;
	private Object unpackObjectLock_data = new Object();

	
	private CtrlThread mCtrlThread = null;
	private UnpackDataThread mUnpackDataThread = null;
	
	
	private ConditionVariable mSetupThreadCancelCondition = null;	
	
	private boolean isBreakOpenProcess = false;
	
	/**
	 * 0 means connect without pairing. Other values go through the bond-state check.
	 */
	private short needPair = -1;// 等于0时不进行配对，直接连接
	
	// 是否处于普通配对的过程中
	private boolean pairing = false;

	// 临时保存的设备状态
	private int							mDeviceState_temp = -1;
	
	private short needPair_adjust = -1;// 配合needPair使用
	
	private int repeatCount = 0;
	
	/* 解帧状态机的状态 (STX,FRAMETYPE,FRAMENUMBER_HI,FRAMENUMBER_LO,FRAMELENGTH,FRAMEDATA,FRAMELRC,ETX)*/
	private enum UnpackState {
		/**
		 * Frame fields arrive in this order. Frame number and length are two bytes each, high byte
		 * first.
		 */
		STX, FRAMETYPE,	FRAMENUMBER_HI, FRAMENUMBER_LO,
		FRAMELENGTH_HI, FRAMELENGTH_LO,	FRAMEDATA, FRAMELRC, FRAMEETX
	}
	
	/* 是否是开蓝牙成功,及条件变量*/
	private boolean sOpenBluetoothSuccess = false;
	private ConditionVariable sOpenBluetoothCondition = null;	
	
	// 本地蓝牙设备
	private BluetoothAdapter mBluetoothAdapter = null;
	
	// 处理进度
	private enum ProgressState{
		NOTSTART,
		START,
		FINISHED
	}

	/**
	 * 打开连接蓝牙设备的函数<br>
	 * 返回 0 为连接成功<br>
	 * -1 为输入的mac不合法<br>
	 * -2 为连接失败<br>
	 * -3 为用时超过59秒连接失败
	 * 
	 * @param identifiers
	 *            设备的MAC地址
	 * @param bluetoothParam
	 *            蓝牙通讯参数
	 * 
	 * @return 值见说明
	 */
	public synchronized int tryOpenDevice(String identifiers,
			BluetoothCommParam bluetoothParam) {
		// mSendingLock is held for the whole open; every return path below unlocks it first, so a
		// new early return must do the same.
		mSendingLock.lock();
		
		// An open connection returns 0 at once, without resetting any of the state below.
		if (this.mOpenState) {
			mSendingLock.unlock();
			return 0;
		}
		BluetoothLog.w("BluetoothCommManager", "tryOpenDevice(String identifiers,BluetoothCommParam bluetoothParam)");	
		BluetoothLog.w("BluetoothCommManager", "mac=" + identifiers);
		BluetoothLog.w("BluetoothCommManager", "commMode = MODE_MASTERSLAVE");
		
		//把无用的回调先停了
		isSearchComplete = true;
		stopSearchDevices();

		this.identifiers = identifiers;
		
		reconnected = false;
		this.repeatCount = 0;
		this.reconnectSendRepeatCount = 0;
		this.commMode = 0;
		
		mDeviceState_temp = -1; 
		
		this.isreconnectOpen = false;
		// New per open, because a finished pairing wait sets it to null.
		this.mSetupBondCondition = new ConditionVariable();
		this.creabBondCount = 0;
		this.isBreakOpenProcess = false;
		BluetoothManager.readBlockFlag = false;
		this.pairing = false;
		
		// A fresh socket lock is created on every open attempt.
		this.msocketLock = new ReentrantLock();

		BluetoothManager.closeDevice = false;
		this.openFailedReturned = false;
		
		this.lrcError = false;
		this.lastStateIsConnected = false;		
		this.bondState = 0;
		this.needPair_adjust = -1;
		
		this.isOpenWithPara = true;
		
		if (this.mScanTimeoutTimer != null) {
			BluetoothLog.w("BluetoothCommManager", "tryOpenDevice--cancel mScanTimeoutTimer--2");
			this.mScanTimeoutTimer.cancel();
			this.mScanTimeoutTimer = null;
		}
		
	
		// 初始化解帧状态机
		synchronized (this.unpackObjectLock_data) {
			this.curUnpackState = UnpackState.STX;
			this.rawDataList.clear();
			this.dataList.clear();
			this.commFrame = new CommFrame();
			this.calcLRC = 0;
		}
		
		// Checked before any adapter call, since getRemoteDevice throws on an invalid address.
		if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
			BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--bluetooth device is not legal,"
					+ identifiers);
			mSendingLock.unlock();
			return -1;
		}

		// 获取蓝牙适配器
		mBtAdapter = mBluetoothAdapter;
		// 查找蓝牙设备
		BluetoothDevice remoteDevice = mBtAdapter.getRemoteDevice(identifiers);
		btDevice = remoteDevice;

		// Static, so it holds the last device asked for across instances, even when the open
		// fails.
		btDeviceCmp = remoteDevice;


		if (!mBtAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--Bluetooth is not open,opening now!");
			HandlerThread thread = new HandlerThread("BluetoothOPThread");
			thread.start();
			// The state receiver runs on its own looper so the broadcast is handled while the
			// calling thread is blocked in sOpenBluetoothCondition.block below.
			Handler mHandler = new Handler(thread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			try{
				// The receiver is registered before enable() is called, so the state-change
				// broadcast cannot arrive before anyone is listening.
				BluetoothManager.mContext.registerReceiver(
						sBluezStateReceiver,
						new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), 
						null, mHandler);
			}catch(IllegalStateException e2)
			{
				e2.printStackTrace();
				BluetoothLog.e("BluetoothCommManager",
								"tryOpenDevice--IllegalStateException--1-1-");
				thread.quit();
				mSendingLock.unlock();
				return -2;
			}catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager",
						"tryOpenDevice--registerReceiver-unknow Exception catched--3--");
				thread.quit();
				mSendingLock.unlock();
				return -2;
			}
			if(!mBtAdapter.enable())
			{
				BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--Bluetooth is opening failed !");	
				try{
					BluetoothManager.mContext.unregisterReceiver(sBluezStateReceiver);
				}catch(IllegalArgumentException e)
				{
					BluetoothLog.w("BluetoothCommManager",
							"tryOpenDevice--IllegalArgumentException");
				}catch (Exception e) {
					BluetoothLog.w("BluetoothCommManager",
							"tryOpenDevice----unknown Exception catched--9--");
				}
				thread.quit();
				mSendingLock.unlock();
				return -2;
			}
			// 等待蓝牙打开的广播，最长10秒
			sOpenBluetoothCondition.block(10000);
			// close() rearms the condition so the next block() waits again instead of returning at
			// once.
			sOpenBluetoothCondition.close();
			try{
				BluetoothManager.mContext.unregisterReceiver(sBluezStateReceiver);
			}catch(IllegalArgumentException e)
			{
				BluetoothLog.w("BluetoothCommManager",
						"tryOpenDevice--IllegalArgumentException");
			}catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager",
						"tryOpenDevice----unknown Exception catched--10--");
			}
			thread.quit();
			if(!sOpenBluetoothSuccess)
			{
				mSendingLock.unlock();
				return -2;
			}
		}
		
		// Discovery is cancelled because it slows down connecting.
		if (mBtAdapter.isDiscovering()) {
			BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}
		// 注册配对广播

		broadcastThread = new HandlerThread("acmedemobluetoothmangerbroadcastthread");
		broadcastThread.start();
		// The pairing receiver also gets its own looper, because this thread blocks up to 40 s for
		// bonding and up to 60 s for the connection.
		broadcastHandler = new Handler(broadcastThread.getLooper());

		
		IntentFilter filter = new IntentFilter();
		// 监听配对请求及绑定状态变化
		filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		
		// Integer.MAX_VALUE is the highest priority, so this receiver sees ordered pairing
		// broadcasts before lower-priority ones.
		filter.setPriority(2147483647);
		try{
			mContext.registerReceiver(bluetoothPairingRequest, filter, null, broadcastHandler);
		}catch(IllegalStateException e1)
		{
			e1.printStackTrace();
			BluetoothLog.e("BluetoothCommManager",
							"tryOpenDevice--IllegalStateException--2-1-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}catch (Exception e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager",
					"tryOpenDevice--registerReceiver-unknow Exception catched--4--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}

		this.userCloseDevice = false;

		BluetoothLog.w("BluetoothCommManager", "tryOpenDevice----ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
		// The disconnect receiver is registered once across all instances, tracked by a static
		// flag. The unregister first clears any leftover registration, and
		// IllegalArgumentException there just means none existed.
		if(!ConnectStateReceiverRegistered)
		{
			//断开连接反馈
		try{
			BluetoothManager.mContext.unregisterReceiver(bluetoothConnectStateRequest);
			ConnectStateReceiverRegistered = false;
		}catch (IllegalArgumentException e) {
			BluetoothLog.w("BluetoothCommManager",
					"tryOpenDevice--Receiver not registered--7--");
		}catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager",
					"tryOpenDevice----unknown Exception catched--11--");
		}
		broadcastThreadConnect = new HandlerThread("acmebluetoothmangerbroadcastthreadconnect");
		broadcastThreadConnect.start();
		broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
		IntentFilter filterConnect = new IntentFilter();
		filterConnect.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
		filterConnect.setPriority(2147483647);
		try{
		mContext.registerReceiver(bluetoothConnectStateRequest, filterConnect, null, broadcastHandlerConnect);
		} catch(IllegalStateException e1)
		{
			e1.printStackTrace();
			BluetoothLog.e("BluetoothCommManager",
							"tryOpenDevice--IllegalStateException--3-1-");
			// On failure both the pairing handler thread and its receiver are torn down, leaving
			// nothing registered.
			broadcastThread.quit();
			try{
				mContext.unregisterReceiver(bluetoothPairingRequest);
			} catch (IllegalArgumentException e3) {
				BluetoothLog.e("BluetoothCommManager", 
						"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
			} catch (Exception e5) {
				BluetoothLog.w("BluetoothCommManager",
						"tryOpenDevice----unknown Exception catched--12--");
			}
			broadcastThreadConnect.quit();
			mSendingLock.unlock();
			return -2;
		}catch (Exception e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager",
					"tryOpenDevice--registerReceiver-unknow Exception catched--5--");
			broadcastThread.quit();
			try{
				mContext.unregisterReceiver(bluetoothPairingRequest);
			} catch (IllegalArgumentException e3) {
				BluetoothLog.e("BluetoothCommManager", 
						"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
			} catch (Exception e5) {
				BluetoothLog.w("BluetoothCommManager",
						"tryOpenDevice----unknown Exception catched--12--");
			}
			broadcastThreadConnect.quit();
			mSendingLock.unlock();
			return -2;
		}
		// The flag is set only after registration succeeded.
		ConnectStateReceiverRegistered = true;
		}
		
		// bluetoothParam is dereferenced here, so it must not be null.
		setTestBluetoothParameter(true, bluetoothParam.bluetoothParamNumber);// 写入蓝牙参数

		this.mSetupConnectionSuccess = false;
		// The thread is created before branching. Every path below either starts it or cancels it
		// and clears the reference.
		this.mSetupConnectionThread = new SetupConnectionThread(remoteDevice);
		
		BluetoothLog.w("BluetoothCommManager", "tryOpenDevice----cancelDiscovery");
		// 取消蓝牙搜索
		mBtAdapter.cancelDiscovery();

		BluetoothLog.w("BluetoothCommManager", "phone model=" + Build.MODEL);
		// needPair equal to 0 skips bonding and connects directly.
		if (this.needPair == 0) {
			BluetoothLog.w("BluetoothCommManager", "tryOpenDevice--par file indicate this phone can not pair here.");
			// Daemon, so a stuck connection thread does not keep the process alive.
			this.mSetupConnectionThread.setDaemon(true);
			this.mSetupConnectionThread.start();
			setDeviceState(1);
		} else {
			// Only BOND_NONE starts bonding. Any other state, including BOND_BONDING, is treated
			// as bonded and connects directly.
			if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
				bondedLastTime = false;				
				try	{
	                // 分析出对方蓝牙设备的具体类型
					Class<? extends BluetoothDevice> cl = remoteDevice.getClass();
	                // 创建蓝牙配对
					if (!ClsUtils.createBond(cl, remoteDevice)) {
						BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--ClsUtils.createBond fail.");
						this.mSetupConnectionThread.setDaemon(true);
						this.mSetupConnectionThread.start();
						setDeviceState(1);
					} else {
						BluetoothLog.w("BluetoothCommManager", "tryOpenDevice----wait pair");
						// The outcome is read from the real bond state after the wait, so a 40 s
						// timeout and a rejected PIN both land in the failure branch.
						mSetupBondCondition.block(40000);// 等待配对完成，最长40秒
						mSetupBondCondition.close();
						// The condition is dropped after one use; each open creates a new one.
						mSetupBondCondition = null;						
						if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
							this.mSetupConnectionThread.setDaemon(true);
							this.mSetupConnectionThread.start();
							setDeviceState(1);
						} else {
							broadcastThread.quit();
							try{
								BluetoothManager.mContext.unregisterReceiver(bluetoothPairingRequest);
							} catch (IllegalArgumentException e1) {
								BluetoothLog.e("BluetoothCommManager",
										"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
							} catch (Exception e) {
								BluetoothLog.w("BluetoothCommManager",
										"tryOpenDevice----unknown Exception catched--13--");
							}
							if(broadcastThreadConnect != null)
							{
								broadcastThreadConnect.quit();
								broadcastThreadConnect = null;
							}
							else
							{
								BluetoothLog.w("BluetoothCommManager", "tryOpenDevice--broadcastThreadConnect=null");
							}
							try{
								BluetoothManager.mContext.unregisterReceiver(bluetoothConnectStateRequest);
								ConnectStateReceiverRegistered = false;
							}catch (IllegalArgumentException e) {
								BluetoothLog.w("BluetoothCommManager",
										"tryOpenDevice--Receiver not registered--133--");
							}catch (Exception e) {
								BluetoothLog.w("BluetoothCommManager",
										"tryOpenDevice----unknown Exception catched--14--");
							}
							setDeviceState(0);						
							if(this.mSetupConnectionThread != null)
							{
								this.mSetupConnectionThread.cancel3();
								SetupConnectionThread thread_temp = mSetupConnectionThread;
								try
								{
									thread_temp.interrupt();
								}
								catch(Exception e)
								{
									BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e);
								}
								mSetupConnectionThread = null;
							}
							
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							BluetoothLog.e("BluetoothCommManager", "tryOpenDevice----pair timeout or pinCode wrong");
							
							mSendingLock.unlock();
							return -2;
						}
					}
				}			
				catch (Exception e) {
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--Exception e--ClsUtils.createBond fail.");
					if(this.mSetupConnectionThread == null)
					{
						BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--mSetupConnectionThread=null--1--");
						broadcastThread.quit();
						try{
							BluetoothManager.mContext.unregisterReceiver(bluetoothPairingRequest);
						} catch (IllegalArgumentException e1) {
							BluetoothLog.e("BluetoothCommManager",
									"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
						} catch (Exception e2) {
							BluetoothLog.w("BluetoothCommManager",
									"tryOpenDevice----unknown Exception catched--13--");
						}
						if(broadcastThreadConnect != null)
						{
							broadcastThreadConnect.quit();
							broadcastThreadConnect = null;
						}
						else
						{
							BluetoothLog.w("BluetoothCommManager", "tryOpenDevice--broadcastThreadConnect=null");
						}
						try{
							BluetoothManager.mContext.unregisterReceiver(bluetoothConnectStateRequest);
							ConnectStateReceiverRegistered = false;
						}catch (IllegalArgumentException e1) {
							BluetoothLog.w("BluetoothCommManager",
									"tryOpenDevice--Receiver not registered--133--");
						}catch (Exception e1) {
							BluetoothLog.w("BluetoothCommManager",
									"tryOpenDevice----unknown Exception catched--14--");
						}	
						setDeviceState(0);					
						if(this.mSetupConnectionThread != null)
						{
							this.mSetupConnectionThread.cancel3();
							SetupConnectionThread thread_temp = mSetupConnectionThread;
							try
							{
								thread_temp.interrupt();
							}
							catch(Exception e2)
							{
								BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e2);
							}
							mSetupConnectionThread = null;
						}
						
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						BluetoothLog.e("BluetoothCommManager", "tryOpenDevice----mSetupConnectionThread=null,return -2");
						mSendingLock.unlock();
						return -2;
					}
					// An exception while bonding does not abort either; connecting is still tried.
					this.mSetupConnectionThread.setDaemon(true);
					this.mSetupConnectionThread.start();
					setDeviceState(1);
				}
			} else {
				bondedLastTime = true;
				BluetoothLog.w("BluetoothCommManager", "tryOpenDevice--bonded last time, connect directly");
				this.mSetupConnectionThread.setDaemon(true);
				this.mSetupConnectionThread.start();
				setDeviceState(1);
			}
		}

		// 等待连接蓝牙子线程的返回
		long timestart = System.currentTimeMillis();
		
		// Waits up to 60 s for the connection thread; mSetupConnectionSuccess then tells success
		// from failure.
		mSetupConnectionCondition.block(60000);
		mSetupConnectionCondition.close();

		long timeuse = System.currentTimeMillis() - timestart;
		// The pairing receiver is removed whatever the outcome. On success the disconnect receiver
		// stays registered.
		broadcastThread.quit();
		try{
			mContext.unregisterReceiver(bluetoothPairingRequest);
		} catch (IllegalArgumentException e2) {
			BluetoothLog.e("BluetoothCommManager",
					"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
		} catch (Exception e2) {
			BluetoothLog.w("BluetoothCommManager",
					"tryOpenDevice----unknown Exception catched--15--");
		}


		// 连接失败，需要退出的情况
		if (!mSetupConnectionSuccess) {
			BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--mSetupConnectionSuccess=" + mSetupConnectionSuccess);			
			if(	broadcastThreadConnect != null)
			{
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			}
			else
			{
				BluetoothLog.w("BluetoothCommManager", "tryOpenDevice--broadcastThreadConnect=null");
			}
			try{
				BluetoothManager.mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			}catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager",
						"tryOpenDevice--Receiver not registered--133--");
			}catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager",
						"tryOpenDevice----unknown Exception catched--16--");
			}
			openFailedReturned = true;
			
			setDeviceState(0);
				if(this.mSetupConnectionThread != null)
				{
					// 在另一线程中取消连接线程，最多等待10秒
					new Thread()
					{
						@Override
						public void run(){
							BluetoothManager.this.mSetupConnectionThread.cancel3();
							BluetoothManager.this.mSetupThreadCancelCondition.open();
						}
					}.start();
					BluetoothManager.this.mSetupThreadCancelCondition.block(10000);
					BluetoothManager.this.mSetupThreadCancelCondition.close();
		
					SetupConnectionThread thread_temp = this.mSetupConnectionThread;
					try
					{
						thread_temp.interrupt();
					}
					catch(Exception e)
					{
						BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e);
					}
					this.mSetupConnectionThread = null;
				}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--connecting bluetooth failed");

			mSendingLock.unlock();
			// A result after more than 59 s means the 60 s wait ran out. For example, block()
			// returning at about 60000 ms gives -3, while a failure reported at 5000 ms gives -2.
			if(timeuse > 59000)
			{
				return -3;
			}
			else
			{
				return -2;
			}
		}

		// 用户中断了打开流程
		if (isBreakOpenProcess) {
			BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--connecting bluetooth failed,beacuse user BreakOpenProcess--1");
			closeResourceInner();
			mSendingLock.unlock();
			return -2;
		}

		
		// create ctrlThread
		BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--creat CtrlThread");
			// Both worker threads are started before mOpenState is set, so the early check at the
			// top only sees an open state once they are running.
			mCtrlThread = new CtrlThread();
		this.mCtrlThread.start();

		// create unpackDataThread
		BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--creat UnpackDataThread");
			mUnpackDataThread = new UnpackDataThread();
		this.mUnpackDataThread.start();
		
		// A short pause lets the worker threads start before the open is reported.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 连接成功
		this.mOpenState = true;
		this.mSendingState = false;
		// On success the connection thread reference is dropped and not cancelled.
		this.mSetupConnectionThread = null;
		setDeviceState(2);
		BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--connecting bluetooth success");
		mSendingLock.unlock();
		return 0;
	}	

}
