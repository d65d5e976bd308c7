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

public class BluetoothManager_noAck extends CommunicationManagerBase
{

	/**
	 * First byte of a frame. The parser starts in the STX state and resets to it on each open.
	 */
	private static final byte STX = (byte)0x02;

	private static Context mContext = null;
	/**
	 * These static flags are shared by every instance of this class, not kept per connection.
	 */
	private static boolean ConnectStateReceiverRegistered = false;
	private static boolean readBlockFlag = false;
	private static boolean closeDevice = false;
	private static BluetoothDevice btDeviceCmp = null;
	/**
	 * Reset to false after each connect wait in openDevice.
	 */
	private static boolean TestMode_notDelay = false;

	private BluetoothAdapter mBtAdapter;
	private BluetoothDevice btDevice;


	/**
	 * 发送数据锁
	 */
	private Lock mSendingLock = null;

	/**
	 * 连接锁
	 */
	private Lock msocketLock = null;


	/**
	 * 设备是否已经打开
	 */
	private boolean mOpenState = false;

	/**
	 * 当前是否处于发送中
	 */
	private boolean mSendingState = false;

	/**
	 * 是否成功建立连接
	 */
	private boolean mSetupConnectionSuccess = false;

	/**
	 * 打开失败是否已经返回
	 */
	private boolean openFailedReturned = false;

	/**
	 * 上次执行openDevice（）的配对时是否为已经配对
	 */
	private boolean bondedLastTime = false;

	/**
	 * 收发条件变量：连接蓝牙是否成功
	 */
	private ConditionVariable mSetupConnectionCondition = null;

	/**
	 * 配对条件变量：是否配对成功
	 */
	private ConditionVariable mSetupBondCondition = null;

	/**
	 * 创建bluetoothPairingRequest配对广播实例
	 */
	private BroadcastReceiver bluetoothPairingRequest;

	private SetupConnectionThread mSetupConnectionThread;

	/**
	 * 蓝牙状态回调接口实例
	 */
	private CommunicationCallBack mCallback = null;
	
	/**
	 * 配对广播的线程Handle
	 */
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	private HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;

	/**
	 * 是否LRC校验错误
	 */
	private boolean lrcError = false;

	/**
	 * 是否搜索动作完成
	 */
	private boolean isSearchComplete = false;

	/**
	 * 上一状态
	 */
	private boolean lastStateIsConnected = false;

	/**
	 * 是否需要配对 0--此手机不需要配对；-1没有得到结果
	 */
	private short needPair = -1;
	
	/**
	 * 是否需要配对 0--此手机不需要配对；-1没有得到结果
	 * 在needPair=-1的情况下,用来做记录调整 
	 */
	private short needPair_adjust = -1;


	/**
	 * 控制进程：开启蓝牙并绑定之后的连接。选择模式
	 */
	private CtrlThread mCtrlThread = null;

	/**
	 * 使用将收到的数据进行解包到CMD，的进程
	 */
	private UnpackDataThread mUnpackDataThread = null;
	private ConditionVariable mSetupThreadCancelCondition = null;
	private String identifiers = null;
	
	private boolean userCloseDevice = false;
	
	/**
	 * 通信模式，0--主从模式；1--主主模式
	 */
	private int commMode = -1;
	private final int MODE_MASTERSLAVE;
	private final int MODE_DUPLEX;

	private boolean isreconnectOpen;

	/**
	 * Compared against 6 when a bond attempt neither finished nor is still pairing.
	 */
	private int creabBondCount;
	private int bondState;
	private boolean isOpenWithPara;
	private Timer mScanTimeoutTimer;
	private UnpackState curUnpackState;
	private ArrayList<Byte> rawDataList;
	private ArrayList<Byte> dataList;
	private CommFrame commFrame;
	private byte calcLRC;
	private Object unpackObjectLock_data;
	private boolean isBreakOpenProcess;
	private boolean pairing;
	private int mDeviceState_temp;
	private boolean sOpenBluetoothSuccess;
	private ConditionVariable sOpenBluetoothCondition ;
	private BluetoothAdapter mBluetoothAdapter;
	private final BroadcastReceiver sBluezStateReceiver;

	/**
	 * 重连标识
	 */
	private boolean reconnected = false;

	/**
	 * 重连后重新发送数据的次数
	 */
	private int reconnectSendRepeatCount = 0;
	
	/**
	 * 搜索超时后停止搜索
	 */
	private class ScanTimeoutTask extends TimerTask 
	{
		/**
		 * Runs on the Timer thread when the scan timeout expires and stops discovery.
		 */
		@Override
		public void run()
		{
			BluetoothLog.e("BluetoothCommManager_noAck","ScanTimeoutTask--run()");
			stopDiscovery();
		}
	}

	private enum ProcessState
	{
		NOTSTART, START, FINISHED;
	};

	/**
	 * Receive parser states, in frame order: STX, frame type, frame number high/low byte, length
	 * high/low byte, data, LRC, ETX.
	 */
	private enum UnpackState
	{
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX;
	};

	/**
	 * Opens the link to the device with the given address. Returns 0 if open, -1 for an invalid
	 * address, -3 for an unknown mode or when the connect wait ran about 60 s, and -2 for other
	 * failures. Every return releases mSendingLock.
	 */
	@Override
	public synchronized int openDevice(String identifiers,CommunicationCallBack callback,CommunicationMode mode) 
	{
		
		/**
		 * 加锁
		 */
		mSendingLock.lock();

		// An already open device returns 0 without taking the new identifiers, callback or mode.
		if (mOpenState)
		{
			mSendingLock.unlock();
			return 0;
		}
		BluetoothLog.w("BluetoothCommManager_noAck","openDevice(identifiers,cb,mode)");
		BluetoothLog.w("BluetoothCommManager_noAck","mac="+identifiers);
		if(mode == CommunicationManagerBase.CommunicationMode.MODE_DUPLEX){
			commMode = 1;
			BluetoothLog.w("BluetoothCommManager_noAck","opening device--CommunicationMode=MODE_DUPLEX");
		}else if(mode == CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE){
			commMode = 0;
			BluetoothLog.w("BluetoothCommManager_noAck","opening device--CommunicationMode=MODE_MASTERSLAVE");
		}else{
			BluetoothLog.w("BluetoothCommManager_noAck","opening device--CommunicationMode error");
			mSendingLock.unlock();
			return -3;
		}

		/**
		 * 开始连接，停止搜索
		 */
		isSearchComplete = true;
		// Discovery is stopped before connecting. isSearchComplete is set first so search handling
		// treats the search as finished.
		stopSearchDevices();

		this.identifiers = identifiers;
		this.mCallback = callback;
		reconnected = false;

		reconnectSendRepeatCount = 0;
		mDeviceState_temp = -1;
		
		/**
		 * 清除重连打开标识
		 */
		isreconnectOpen = false;

		/**
		 * 设置配对中条件变量
		 */
		mSetupBondCondition = new ConditionVariable();
		// Reset on every open; the pair-failure branch compares it against 6.
		creabBondCount = 0;
		isBreakOpenProcess = false;

		readBlockFlag = false;
		pairing = false;
		// A fresh socket lock for each open, so nothing held from an earlier attempt carries over.
		msocketLock = new ReentrantLock();
		closeDevice = false;
		openFailedReturned = false;
		lrcError = false;
		lastStateIsConnected = false;
		bondState = 0;
		/**
		 * 默认设置没有得到结果
		 */
		needPair_adjust = -1;

		isOpenWithPara = false;
		
		/**
		 * 清除搜索超时定时器
		 */

		if(mScanTimeoutTimer != null)
		{
			BluetoothLog.w("BluetoothCommManager_noAck","cancel mScanTimeoutTimer--6");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}

		// The unpack state is reset under the same lock the receive path uses, so the parser never
		// sees half-cleared lists or a stale LRC.
		synchronized (unpackObjectLock_data) {
			curUnpackState = UnpackState.STX;
			rawDataList.clear();

			/**
			 * 接收数据进行LRC运算的数据
			 */
			dataList.clear();

			commFrame = new CommFrame();
			/** 计算得到的LRC */
			calcLRC = 0;
		}

		// Checked before any receiver or thread exists, so -1 needs no cleanup beyond the lock.
		if(BluetoothAdapter.checkBluetoothAddress(identifiers) == false){
			BluetoothLog.e("BluetoothCommManager_noAck","bluetooth device is not legal,"+identifiers);
			mSendingLock.unlock();
			return -1;
		}
		mBtAdapter = mBluetoothAdapter;
		BluetoothDevice device = mBtAdapter.getRemoteDevice(identifiers);
		this.btDevice = device;
		btDeviceCmp  = device;

		if (!mBtAdapter.isEnabled())
		{
			BluetoothLog.e("BluetoothCommManager_noAck","Bluetooth is not open,opening now!");

			// A dedicated HandlerThread keeps sBluezStateReceiver callbacks off the caller's
			// thread, which is blocked waiting on the condition.
			HandlerThread thread = new HandlerThread("BluetoothOPThread");
			thread.start();
			Handler handler = new Handler(thread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			/**
			 * 注册蓝牙状态改变广播
			 */
			try
            {
                // The state receiver is registered before enable() so the state-change broadcast
                // from that call is not missed. It runs on BluetoothOPThread, not on the caller's
                // thread.
                mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(
                        BluetoothAdapter.ACTION_STATE_CHANGED), null, handler);/** 注册sBluezStateReceiver 到 BluetoothOPThread */
            }catch (IllegalStateException e)
            {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck","IllegalStateException--1-5-");
                thread.quit();
                /**
                 * 开锁
                 */
                mSendingLock.unlock();
                return -2;
            }catch (Exception e)
            {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck","registerReceiver-unknow Exception catched--15--");
                thread.quit();
                /**
                 * 开锁
                 */
                mSendingLock.unlock();
                return -2;
            }

			// If enable() fails at once, the receiver registered just above is removed and its
			// thread ended before returning -2.
			if (!mBtAdapter.enable())
			{
				BluetoothLog.e("BluetoothCommManager_noAck","Bluetooth is opening failed !");
				/**
				 * 取消注册蓝牙状态改变广播
				 */
				try{
					mContext.unregisterReceiver(sBluezStateReceiver);
				}catch(java.lang.IllegalArgumentException ex){
					BluetoothLog.w("BluetoothCommManager_noAck","IllegalArgumentException");
				}catch(Exception eu){
					BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--41--");
				}
				thread.quit();
				/**
				 * 开锁
				 */
				mSendingLock.unlock();
				return -2;
			}

			// Waits at most 10 s for the adapter to come up. The result is read from
			// sOpenBluetoothSuccess whether the wait ended early or timed out. close() re-arms the
			// condition so the next open blocks again.
			sOpenBluetoothCondition.block(10*1000);
			sOpenBluetoothCondition.close();
			/**
			 * 取消注册蓝牙状态改变广播
			 */
			try{
				mContext.unregisterReceiver(sBluezStateReceiver);
			}catch(java.lang.IllegalArgumentException ex){
				BluetoothLog.w("BluetoothCommManager_noAck","IllegalArgumentException");
			}catch(Exception eu){
				BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--42--");
			}
			thread.quit();
			
			if(sOpenBluetoothSuccess == false){
				/**
				 * 开锁
				 */
				mSendingLock.unlock();
				return -2;
			}
		}


		// An active discovery is cancelled before connecting.
		if (mBtAdapter.isDiscovering())
		{
			BluetoothLog.e("BluetoothCommManager_noAck","is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();

		}

		broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());
		/**
		 * 注册配对请求和配对状态改变广播
		 */
		IntentFilter it1 =new IntentFilter();
		it1.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		
		it1.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Highest priority so this receiver sees the pairing request and bond changes before
		// lower-priority receivers.
		it1.setPriority(Integer.MAX_VALUE);
		try
        {
            mContext.registerReceiver(bluetoothPairingRequest, it1 , null, broadcastHandler);
        }catch (IllegalStateException e)
        {
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager_noAck","IllegalStateException--2-5-");
            broadcastThread.quit();
            /**
             * 开锁
             */
            mSendingLock.unlock();
            return -2;
        }catch (Exception e)
        {
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager_noAck","registerReceiver-unknow Exception catched--16--");
            broadcastThread.quit();
            /**
             * 开锁
             */
            mSendingLock.unlock();
            return -2;
        }
		
		userCloseDevice = false;

		/**
		 * 注册连接状态改变广播
		 */
		BluetoothLog.w("BluetoothCommManager_noAck","opendevice()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
		// ConnectStateReceiverRegistered is static, so the disconnect receiver is registered once
		// for all instances and kept across opens. The unregister first clears any stale
		// registration; IllegalArgumentException only means none existed.
		if(ConnectStateReceiverRegistered ==false)
		{

			try{
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			}catch(java.lang.IllegalArgumentException ex){
				BluetoothLog.w("BluetoothCommManager_noAck","Receiver not registered--8--");
			}catch(Exception eu){
				BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--43--");
			}

			broadcastThreadConnect = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
			IntentFilter it2 =new IntentFilter();
			it2.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			it2.setPriority(Integer.MAX_VALUE);
			try
            {
                mContext.registerReceiver(bluetoothConnectStateRequest, it2 , null, broadcastHandlerConnect);
            }catch (IllegalStateException e)
            {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck","IllegalStateException--3-5-");
                // Registering the disconnect receiver failed, so the pairing receiver and both
                // handler threads from the steps above are released before returning -2.
                broadcastThread.quit();
                try{
                    mContext.unregisterReceiver(bluetoothPairingRequest);
                }catch(java.lang.IllegalArgumentException ex){
                    BluetoothLog.e("BluetoothCommManager_noAck","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                }catch(Exception eu){
                    BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--44--");
                }
                broadcastThreadConnect.quit();
                /**
                 * 开锁
                 */
                mSendingLock.unlock();
                return -2;
            }catch (Exception e)
            {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck","registerReceiver-unknow Exception catched--17--");
                broadcastThread.quit();
                try{
                    mContext.unregisterReceiver(bluetoothPairingRequest);
                }catch(java.lang.IllegalArgumentException ex){
                    BluetoothLog.e("BluetoothCommManager_noAck","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                }catch(Exception eu){
                    BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--44--");
                }
                broadcastThreadConnect.quit();
                /**
                 * 开锁
                 */
                mSendingLock.unlock();
                return -2;
            }
			ConnectStateReceiverRegistered = true;
		}

		// Cleared before the setup thread starts, so only a result from this attempt counts after
		// the wait.
		mSetupConnectionSuccess = false;

		/**
		 * 启动连接线程
		 */
		mSetupConnectionThread  = new SetupConnectionThread(device);

		BluetoothLog.w("BluetoothCommManager_noAck","opendevice()--cancelDiscovery");
		mBtAdapter.cancelDiscovery();
		BluetoothLog.w("BluetoothCommManager_noAck","phone model="+Build.MODEL);
		
		
		
		/**
		 * 如果par文件指示，则该手机不需要配对即可创建socket并成功连接
		 */
		if(needPair == 0)
		{
			BluetoothLog.w("BluetoothCommManager_noAck","par file indicate this phone can not pair here.");
			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();
			//		 等待连接的完成
			setDeviceState(1);
		}
		else
		{
			if (device.getBondState() == BluetoothDevice.BOND_NONE)
			{
				/**
				 * 未配对，先发起配对
				 */
				bondedLastTime = false;
				
				try {
					// A false createBond is not fatal; the connection is still tried.
					boolean ret = ClsUtils.createBond(device.getClass(), device);
					if(ret ==false){
						BluetoothLog.e("BluetoothCommManager_noAck","ClsUtils.createBond fail.");
						/**
						 * 启动连接线程
						 */
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						//		 等待连接的完成
						setDeviceState(1);
					}else{
						BluetoothLog.w("BluetoothCommManager_noAck","opendevice()--wait pair");
						// Waits at most 40 s for the bond to finish. The condition is dropped
						// afterwards; a new one is made on the next open.
						boolean condiRet_pair = mSetupBondCondition.block(40*1000);
						mSetupBondCondition.close();
						mSetupBondCondition = null;
						if(device.getBondState() == BluetoothDevice.BOND_BONDED){
							/**
							 * 启动连接线程
							 */
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							//		 等待连接的完成
							setDeviceState(1);
						}else{
							BluetoothLog.d("BluetoothCommManager_noAck","pairing="+pairing+",block ret="+condiRet_pair+",creabBondCount="+creabBondCount);
							// No pairing in progress and the 40 s wait timed out: this phone is
							// taken as not needing pairing, needPair_adjust becomes 0, and the
							// connection is tried without a bond.
							if((pairing == false && condiRet_pair == false) ){
								needPair_adjust = 0;
								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();
								//		 等待连接的完成
								setDeviceState(1);
							}else{
								// A pairing that started, or a creabBondCount under 6, counts as a
								// timeout or a wrong PIN and fails with -2. With 6 or more and no
								// pairing in progress, the connection is still tried and
								// needPair_adjust is set to 0.
								if(pairing || creabBondCount < 6){
									/**
									 * 配对超时或配对码错误
									 */
									broadcastThread.quit();
									try
                                    {
                                        mContext.unregisterReceiver(bluetoothPairingRequest);
                                    }catch (java.lang.IllegalArgumentException ex)
                                    {
                                        BluetoothLog.e("BluetoothCommManager_noAck","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                                    }catch (Exception eu)
                                    {
                                        BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--45--");
                                    }
									if(broadcastThreadConnect != null)
									{
										broadcastThreadConnect.quit();
										broadcastThreadConnect = null;
									}else
									{
										BluetoothLog.w("BluetoothCommManager_noAck","broadcastThreadConnect=null");
									}
									try
                                    {
                                        mContext.unregisterReceiver(bluetoothConnectStateRequest);
                                        ConnectStateReceiverRegistered = false;
                                    }catch (java.lang.IllegalArgumentException ex)
                                    {
                                        BluetoothLog.w("BluetoothCommManager_noAck","Receiver not registered--133--");
                                    }catch (Exception eu)
                                    {
                                        BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--46--");
                                    }
									setDeviceState(0);
									//执行解堵塞操作后丢弃这个对象
									if(this.mSetupConnectionThread != null)
									{
										mSetupConnectionThread.cancel();
										/**
										 * 注意不能使用mSetupConnectionThread.join();
										 */
										Thread thread_temp = mSetupConnectionThread;
										try{
											thread_temp.interrupt();
										}catch(Exception e){
											BluetoothLog.w("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e);
										}
										mSetupConnectionThread = null;
									}
									
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									BluetoothLog.e("BluetoothCommManager_noAck","opendevice--pair timeout or pinCode wrong");
									mSendingLock.unlock();
									return -2;
								}else{
									needPair_adjust = 0;
									mSetupConnectionThread.setDaemon(true);
									mSetupConnectionThread.start();
									//		 等待连接的完成
									setDeviceState(1);
								}
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager_noAck","Exception e--ClsUtils.createBond fail.");
					/**
					 * 启动连接线程
					 */
					if(this.mSetupConnectionThread == null){
						BluetoothLog.e("BluetoothCommManager_noAck","mSetupConnectionThread=null--5--");
						broadcastThread.quit();
						try
                        {
                            mContext.unregisterReceiver(bluetoothPairingRequest);
                        }catch (java.lang.IllegalArgumentException ex)
                        {
                            BluetoothLog.e("BluetoothCommManager_noAck","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                        }catch (Exception eu)
                        {
                            BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--45--");
                        }
						if(broadcastThreadConnect != null)
						{
							broadcastThreadConnect.quit();
							broadcastThreadConnect = null;
						}else
						{
							BluetoothLog.w("BluetoothCommManager_noAck","broadcastThreadConnect=null");
						}
						try
                        {
                            mContext.unregisterReceiver(bluetoothConnectStateRequest);
                            ConnectStateReceiverRegistered = false;
                        }catch (java.lang.IllegalArgumentException ex)
                        {
                            BluetoothLog.w("BluetoothCommManager_noAck","Receiver not registered--133--");
                        }catch (Exception eu)
                        {
                            BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--46--");
                        }
						setDeviceState(0);
						//执行解堵塞操作后丢弃这个对象
						if(this.mSetupConnectionThread != null)
						{
							mSetupConnectionThread.cancel();
							/**
							 * 注意不能使用mSetupConnectionThread.join();
							 */
							Thread thread_temp = mSetupConnectionThread;
							try{
								thread_temp.interrupt();
							}catch(Exception e1){
								BluetoothLog.w("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e1);
							}
							mSetupConnectionThread = null;
						}
						
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						BluetoothLog.e("BluetoothCommManager_noAck","opendevice--mSetupConnectionThread=null,return -2");
						mSendingLock.unlock();
						return -2;
					}
					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();
					//		 等待连接的完成
					setDeviceState(1);
				}
			}
			else
			{
				// Any state other than BOND_NONE, including a bond in progress, is treated as
				// bonded and connects directly.
				bondedLastTime = true;
				/**
				 * 已经配对，直接连接
				 */
				BluetoothLog.w("BluetoothCommManager_noAck","bonded last time, connect directly");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				//		 等待连接的完成
				setDeviceState(1);
			}
		}

		/**
		 * 等待连接的完成
		 */
		long mCondi_1 =System.currentTimeMillis();
		// Waits at most 60 s for the setup thread to report the connection result.
		mSetupConnectionCondition.block(60*1000);
		mSetupConnectionCondition.close();
		long mCondi_2 = System.currentTimeMillis();
		// Elapsed wait time tells a full timeout from an early failure: if block() gives up after
		// 60000 ms, mCondi is over 59000 and the method returns -3; a failure seen after 5000 ms
		// returns -2.
		long mCondi = mCondi_2-mCondi_1;

		TestMode_notDelay = false;
		// The pairing receiver is no longer needed once the connect wait ends, so it is removed on
		// both success and failure. The disconnect receiver stays registered only on success.
		broadcastThread.quit();
		try
        {
            mContext.unregisterReceiver(bluetoothPairingRequest);
        }catch (java.lang.IllegalArgumentException ex)
        {
            BluetoothLog.e("BluetoothCommManager_noAck","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
        }catch (Exception eu)
        {
            BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--47--");
        }
		
		if (mSetupConnectionSuccess)
		{
			// A connection that succeeds while an abort was requested is still torn down, and the
			// call returns -2.
			if(isBreakOpenProcess){
				/**
				 * 终止open
				 */
				BluetoothLog.e("BluetoothCommManager_noAck","connecting bluetooth failed,beacuse user BreakOpenProcess--5");
				closeResourceInner();
				mSendingLock.unlock();
				return -2;
			}

			/**
			 * 创建控制线程
			 */
			BluetoothLog.e("BluetoothCommManager_noAck","creat CtrlThread");
			this.mCtrlThread  = new CtrlThread();

			/**
			 * 启动控制线程
			 */
			this.mCtrlThread.start();

			/**
			 * 创建数据进入LRC收包的线程
			 */
			BluetoothLog.e("BluetoothCommManager_noAck","creat UnpackDataThread");
			mUnpackDataThread = new UnpackDataThread();
			/**
			 * 启动数据LRC收包的线程
			 */
			mUnpackDataThread.start();
			
			// The short pause comes after both worker threads are started and before mOpenState is
			// set, so callers see the open state only after the receive side has started.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mOpenState = true;
			mSendingState = false;
			setDeviceState(2);
			BluetoothLog.e("BluetoothCommManager_noAck","connecting bluetooth success");
			/**
			 * 开锁
			 */
			mSendingLock.unlock();
			return 0;
		}
		else
		{
			BluetoothLog.e("BluetoothCommManager_noAck","mSetupConnectionSuccess="+mSetupConnectionSuccess);

			if(broadcastThreadConnect != null)
			{
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			}else
			{
				BluetoothLog.w("BluetoothCommManager_noAck","broadcastThreadConnect=null");
			}
			try
            {
                mContext.unregisterReceiver(bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered = false;
            }catch (java.lang.IllegalArgumentException ex)
            {
                BluetoothLog.w("BluetoothCommManager_noAck","Receiver not registered--133--");
            }catch (Exception eu)
            {
                BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--48--");
            }

			// Set before the state drops to 0, marking that this open already reported its
			// failure.
			openFailedReturned = true;
			setDeviceState(0);

			if(this.mSetupConnectionThread != null)
			{
				//执行解堵塞操作后丢弃这个对象
				new Thread(){
					@Override
					public void run() {
						mSetupConnectionThread.cancel();
						/**
						 * 注意不能使用mSetupConnectionThread.join();
						 */
						mSetupThreadCancelCondition.open();
					}
				}.start();
				mSetupThreadCancelCondition.block(10000);
				/**
				 * 关闭条件变量
				 */
				mSetupThreadCancelCondition.close();
				Thread thread_temp = mSetupConnectionThread;
				try{
					thread_temp.interrupt();
				}catch(Exception e){
					BluetoothLog.w("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e);
				}
				mSetupConnectionThread = null;
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			BluetoothLog.e("BluetoothCommManager_noAck","connecting bluetooth failed");

			/**
			 * 开锁
			 */
			mSendingLock.unlock();
			
			/**
			 * 等待超过59秒时返回-3以区分错误类型
			 */
			if(mCondi > 59000){
				return -3;
			}

			return -2;
		}
	}

}
