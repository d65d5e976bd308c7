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
 * Opens and manages one Bluetooth serial link. It enables the adapter if needed, pairs with a PIN,
 * connects on a setup thread and then runs control and unpack threads. Static fields are shared by
 * all instances.
 */
public class BluetoothManager_noAck extends CommunicationManagerBase{

	/**
	 * First byte of every frame, and the value the parser waits for in state STX.
	 */
	private static final byte STX = 0x02;
    private static Context mContext;
    private static boolean ConnectStateReceiverRegistered = false;
    private static boolean readBlockFlag = false;
    private static boolean closeDevice = false;
	private static BluetoothDevice btDeviceCmp = null;
    private static boolean TestMode_notDelay = false;
	private BluetoothAdapter mBtAdapter;
    private SetupConnectionThread mSetupConnectionThread;
    private Lock mSendingLock = null;
    private Lock msocketLock = null;
    private boolean mOpenState = false;
    private boolean mSendingState = false;
    private boolean mSetupConnectionSuccess = false;
    private ConditionVariable mSetupConnectionCondition = null;
    private ConditionVariable mSetupBondCondition = null;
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
	private CtrlThread mCtrlThread = null;
	private UnpackDataThread mUnpackDataThread = null;
	private ConditionVariable mSetupThreadCancelCondition = null;
	private String pinCode = "0000";
	private boolean needSetpin = false;
	private String identifiers = null;
    private boolean reconnected = false;
    private int reconnectSendRepeatCount = 0;
	private boolean userCloseDevice = false;
	private int commMode = -1;
	private boolean isreconnectOpen;
	private BluetoothDevice btDevice;
	private int creabBondCount;
	private int bondState;
	private boolean isOpenWithPara;
    private Timer mScanTimeoutTimer;
	private UnpackState curUnpackState;
	private ArrayList<Byte> rawDataList;
	private ArrayList<Byte> dataList;//effective data in this list without protocol bytes.
	private CommFrame commFrame;
	private byte calcLRC;
	private Object unpackObjectLock_data; // use for unpack thread.
	private boolean isBreakOpenProcess;
	private boolean pairing;
   	private int mDeviceState_temp;
	private boolean sOpenBluetoothSuccess;
	private ConditionVariable sOpenBluetoothCondition;
    private BluetoothAdapter mBluetoothAdapter;
    private final BroadcastReceiver sBluezStateReceiver;
    private BroadcastReceiver bluetoothPairingRequest;

    private enum StepState {
        NOTSTART,
        START,
        FINISHED
    }

    /**
     * Parser states in frame byte order: start byte, frame type, frame number high then low,
     * length high then low, data, LRC, end byte.
     */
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

    // stops the device discovery when the scan time runs out
    private class ScanTimeoutTask extends TimerTask {
        @Override
        public void run() {
            BluetoothLog.e("BluetoothCommManager_noAck", "ScanTimeoutTask--run()");
            BluetoothManager_noAck.this.stopDiscovery();
        }
    }

    /**
     * Holds mSendingLock for the whole open, so every return path below must unlock it. Returns 0
     * when connected or already open, -1 for a malformed address, -2 for any other failure, and -3
     * when the connection wait ran to about its timeout.
     */
    @Override
    public synchronized int openDeviceWithSetpin(String identifiers,
                                                 String pinCode, CommunicationCallBack cb) {
    	mSendingLock.lock();
        // An open that is already up returns 0 without touching any of the state reset below.
        if (mOpenState == true)
        {
        	mSendingLock.unlock();
            return 0;
        }
        BluetoothLog.w("BluetoothCommManager_noAck", "openDeviceWithSetpin(identifiers,pinCode,cb)");
        BluetoothLog.w("BluetoothCommManager_noAck", "mac=" + identifiers);
        BluetoothLog.w("BluetoothCommManager_noAck", "commMode = MODE_DUPLEX");
        isSearchComplete = true;
    	CommunicationManagerBase.stopSearchDevices();
        needSetpin = true;
        this.pinCode = pinCode;
        this.identifiers = identifiers;
        mCallback = cb;
        reconnected = false;
        reconnectSendRepeatCount = 0;
        commMode = 1;
        mDeviceState_temp = -1;
        isreconnectOpen = false;
        // Made fresh on each open because a finished bond wait sets it to null.
        mSetupBondCondition = new ConditionVariable();
        creabBondCount = 0;
        isBreakOpenProcess = false;
        readBlockFlag = false;
        pairing = false;
        // A new socket lock per open, so no lock state carries over from an earlier connection.
        msocketLock = new ReentrantLock();
        closeDevice = false;
        openFailedReturned = false;
        lrcError = false;
        lastStateIsConnected = false;
        bondState = 0;
        needPair_adjust = -1;
        isOpenWithPara = false;
       //如果之前设置了定时器，要取消它
        if(mScanTimeoutTimer != null)
        {
        	BluetoothLog.w("BluetoothCommManager_noAck","cancel mScanTimeoutTimer--4");
        	mScanTimeoutTimer.cancel();
        	mScanTimeoutTimer = null;
        }
        
        // The parser state is reset under the same lock the unpack thread uses, so that thread
        // never sees a half-cleared frame.
        synchronized (unpackObjectLock_data) {
        	curUnpackState = UnpackState.STX;
        	rawDataList.clear();
        	dataList.clear();
            commFrame = new CommFrame();
    		calcLRC = (byte) 0x00;
		}

        // getRemoteDevice throws IllegalArgumentException on a malformed address, so the format is
        // checked first.
        if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
            BluetoothLog.e("BluetoothCommManager_noAck", "bluetooth device is not legal," + identifiers);
        	mSendingLock.unlock();
            return -1;
        }
        
        mBtAdapter = mBluetoothAdapter;
        
        final BluetoothDevice device = mBtAdapter.getRemoteDevice(identifiers);
        btDevice = device;
        btDeviceCmp = device;
        // The state receiver is registered before enable() so the ON transition cannot be missed.
        // Success is then judged by sOpenBluetoothSuccess, not by whether the 10 s wait timed out.
        if (!mBtAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");
			HandlerThread broadcastThread = new HandlerThread("BluetoothOPThread");
			broadcastThread.start();
			Handler broadcastHandler = new Handler(
					broadcastThread.getLooper());

			try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}
			try {
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(
						BluetoothAdapter.ACTION_STATE_CHANGED), null, broadcastHandler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--1-3-");
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--9--");
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			}
			boolean rst = mBtAdapter.enable();
			
			if (!rst) {
				BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is opening failed !");
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException ex) {
					BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
				} catch (Exception e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--25--");
				}
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			}
			sOpenBluetoothCondition.block(10000);
			// Closed again so that the next open blocks until the receiver opens it anew.
			sOpenBluetoothCondition.close();
			try {
				mContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException ex) {
			    BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
			} catch (Exception e) {
			    BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--26--");
			}
			broadcastThread.quit();
			if (!sOpenBluetoothSuccess) {
				mSendingLock.unlock();
				return -2;
			}
        } // end if (!mBtAdapter.isEnabled())
        
        
        // A discovery still in progress slows down connecting, so it is cancelled before pairing
        // starts.
        if (mBtAdapter.isDiscovering()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}
		
		// Pairing and bond callbacks run on this handler thread, so they can be delivered while
		// this method is blocked on the condition variables below.
		broadcastThread = new HandlerThread("examplebluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(
				broadcastThread.getLooper());
		IntentFilter intent = new IntentFilter();
		intent.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Maximum priority puts this receiver early in the ordered pairing-request broadcast.
		intent.setPriority(Integer.MAX_VALUE);
		try {
			mContext.registerReceiver(bluetoothPairingRequest,
					intent,null,broadcastHandler);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--2-3-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--10--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}
        userCloseDevice = false;
        BluetoothLog.w("BluetoothCommManager_noAck","opendeviceWithsetpin()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
        // The flag is static and shared by all instances, so the disconnect receiver is registered
        // only once. Any stale registration is dropped first.
        if (!ConnectStateReceiverRegistered) {
        	try{
        		mContext.unregisterReceiver(bluetoothConnectStateRequest);
             	ConnectStateReceiverRegistered = false;
	         }catch(IllegalArgumentException e){
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--9--");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--27--");
			}
        	broadcastThreadConnect = new HandlerThread("examplebluetoothmangerbroadcastthreadconnect");
    		broadcastThreadConnect.start();
    		broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());

        	final IntentFilter intentFilter = new IntentFilter();
    		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    		intentFilter.setPriority(Integer.MAX_VALUE);

    		try {
    			mContext.registerReceiver(bluetoothConnectStateRequest,
    					intentFilter,null,broadcastHandlerConnect);
    		} catch (IllegalStateException e) {
    			e.printStackTrace();
    			BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--3-3-");
    			// Undo the pairing receiver and both handler threads, so a failed open leaves
    			// nothing registered.
    			broadcastThread.quit();
    			try {
    				mContext.unregisterReceiver(bluetoothPairingRequest);
    			} catch (IllegalArgumentException ex) {
    			    BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
    			} catch (Exception e2) {
    			    BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--28--");
    			}
    			broadcastThreadConnect.quit();
    			mSendingLock.unlock();
    	        return -2;
    		} catch (Exception e) {
    			e.printStackTrace();
    			BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--11--");
    			broadcastThread.quit();
    			try {
    				mContext.unregisterReceiver(bluetoothPairingRequest);
    			} catch (IllegalArgumentException ex) {
    			    BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
    			} catch (Exception e2) {
    			    BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--28--");
    			}
    			broadcastThreadConnect.quit();
    			mSendingLock.unlock();
    	        return -2;
    		}
    		ConnectStateReceiverRegistered = true;
        }        
        
        mSetupConnectionSuccess = false;
        mSetupConnectionThread = new SetupConnectionThread(device);
        
        BluetoothLog.w("BluetoothCommManager_noAck", "opendevice()--cancelDiscovery");
        mBtAdapter.cancelDiscovery();
        //判断是不是没有蓝牙PIN手机，是的话，则不去配对
        BluetoothLog.w("BluetoothCommManager_noAck", "phone model=" + Build.MODEL);
        // needPair == 0 means this phone skips pairing and connects directly.
        if(needPair == 0)
        {
        	BluetoothLog.w("BluetoothCommManager_noAck", "par file indicate this phone can not pair here.");
            mSetupConnectionThread.setDaemon(true);
            mSetupConnectionThread.start();
            setDeviceState(1);
        }
        else
        {
        	if (device.getBondState() == BluetoothDevice.BOND_NONE) {
        		bondedLastTime =false;
				try {
					boolean ret = ClsUtils.createBond(device.getClass(), device);
					if (!ret) {
						BluetoothLog.e("BluetoothCommManager_noAck", "ClsUtils.createBond fail.");
		                mSetupConnectionThread.setDaemon(true);
		                mSetupConnectionThread.start();
		                setDeviceState(1);
					} else {
						BluetoothLog.w("BluetoothCommManager_noAck", "opendevice()--wait pair");
						// block returns false when the 40 s run out without the condition being
						// opened.
						boolean isBoned = mSetupBondCondition.block(40000);
						mSetupBondCondition.close();
						// Nulled once used, and a new one is made on the next open.
						mSetupBondCondition = null;
						if (device.getBondState() == BluetoothDevice.BOND_BONDED) {// has bonded, connect the device.
							mSetupConnectionThread.setDaemon(true);
			                mSetupConnectionThread.start();
			                setDeviceState(1);
						} else {
							BluetoothLog.d("BluetoothCommManager_noAck", "pairing=" + pairing + 
									",block ret=" + isBoned + ",creabBondCount=" + creabBondCount);
							// Bond still not BONDED after the wait. If no pairing was seen and the
							// 40 s wait timed out, connect anyway with needPair_adjust = 0. If
							// pairing is in progress or creabBondCount is below 6, give up with
							// -2. Otherwise still try to connect.
							if(!pairing&&!isBoned){
				                needPair_adjust = 0;
				                mSetupConnectionThread.setDaemon(true);
				                mSetupConnectionThread.start();
				                setDeviceState(1);
							} else if(pairing || creabBondCount < 6) {
								broadcastThread.quit();
								try {
									mContext.unregisterReceiver(bluetoothPairingRequest);
								} catch (IllegalArgumentException ex) {
								    BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
								} catch (Exception e) {
								    BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--29--");
								}
								
								if(broadcastThreadConnect != null){
									broadcastThreadConnect.quit();
									broadcastThreadConnect = null;
								}else{
									BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
								}
								try{
									mContext.unregisterReceiver(bluetoothConnectStateRequest);
									ConnectStateReceiverRegistered = false;
								}catch(IllegalArgumentException e){
									BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
								} catch (Exception e) {
									BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--30--");
								}
	        					setDeviceState(0);
	        					if(mSetupConnectionThread == null)
	        					{
	        						
	        					}
	        					else
	        					{
		        					// A local copy is kept because the field is cleared right
		        					// after the interrupt.
		        					mSetupConnectionThread.cancel5();
		        					SetupConnectionThread thread_temp = mSetupConnectionThread;
		        					try{
		        						thread_temp.interrupt();
		        					}catch(Exception e)
		        					{
		        						BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e);
		        					}
		        					mSetupConnectionThread = null;
	        					}
	        					try {
	        						Thread.sleep(100);
	        					} catch (InterruptedException e1) {
	        						e1.printStackTrace();
	        					}
	        					BluetoothLog.e("BluetoothCommManager_noAck", "opendevice--pair timeout or pinCode wrong");
	        					mSendingLock.unlock();
	        					return -2;
	        				} else {
				                needPair_adjust = 0;
				                mSetupConnectionThread.setDaemon(true);
				                mSetupConnectionThread.start();
				                setDeviceState(1);
							}
						}
					}
				} catch (Exception e) {
					// A failed createBond call still falls through to a direct connection attempt.
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager_noAck", "Exception e--ClsUtils.createBond fail.");
					if(mSetupConnectionThread == null)
					{
						BluetoothLog.e("BluetoothCommManager_noAck", "mSetupConnectionThread=null--3--");
						broadcastThread.quit();
						try {
							mContext.unregisterReceiver(bluetoothPairingRequest);
						} catch (IllegalArgumentException ex) {
						    BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
						} catch (Exception ex) {
						    BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--29--");
						}
						
						if(broadcastThreadConnect != null){
							broadcastThreadConnect.quit();
							broadcastThreadConnect = null;
						}else{
							BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
						}
						try{
							mContext.unregisterReceiver(bluetoothConnectStateRequest);
							ConnectStateReceiverRegistered = false;
						}catch(IllegalArgumentException ex){
							BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
						} catch (Exception ex) {
							BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--30--");
						}
						
						setDeviceState(0);
						if(mSetupConnectionThread == null)
	        			{
    					
	        			}
	        			else
	        			{
		    					mSetupConnectionThread.cancel5();
		    					SetupConnectionThread thread_temp = mSetupConnectionThread;
			        			try{
			        				thread_temp.interrupt();
			        			}catch(Exception ex)
			        			{
			        				BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + ex);
			        			}
			        			mSetupConnectionThread = null;
	        			}
						
						try {
			                Thread.sleep(100);
			            } catch (InterruptedException e1) {
			                e1.printStackTrace();
			            }
						BluetoothLog.e("BluetoothCommManager_noAck", "opendevice--mSetupConnectionThread=null,return -2");
						mSendingLock.unlock();
						return -2;
					}
					
					mSetupConnectionThread.setDaemon(true);
	                mSetupConnectionThread.start();
	                setDeviceState(1);
				}
			} else {
				// Already bonded, so pairing is skipped.
				bondedLastTime =true;
				BluetoothLog.w("BluetoothCommManager_noAck", "bonded last time, connect directly");
                mSetupConnectionThread.setDaemon(true);
                mSetupConnectionThread.start();
                setDeviceState(1);
			}
        }
        
        
        // Waits up to 60 s for the connection thread. The elapsed time t decides between -2 and -3
        // on failure.
        long t1 = System.currentTimeMillis();
        mSetupConnectionCondition.block(60000);
        
        mSetupConnectionCondition.close();
        long t2 = System.currentTimeMillis();
        long t = t2 - t1;
        
        TestMode_notDelay = false;
        
        // The pairing receiver is dropped whatever the outcome. The disconnect receiver stays
        // registered only on success.
        broadcastThread.quit();
        try {
			mContext.unregisterReceiver(bluetoothPairingRequest);
		} catch (IllegalArgumentException ex) {
		    BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--9");
		} catch (Exception ex) {
		    BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--31--");
		}
        

        if (mSetupConnectionSuccess) {
        	//connect success.
        	if(isBreakOpenProcess)
	        {
	        	BluetoothLog.e("BluetoothCommManager_noAck","connecting bluetooth failed,beacuse user BreakOpenProcess--3");
	        	closeResourceInner();
	        	mSendingLock.unlock();
	        	return -2;
	        }
        		
			BluetoothLog.e("BluetoothCommManager_noAck", "creat CtrlThread");
        	mCtrlThread = new CtrlThread();
        	mCtrlThread.start();
        		
        	BluetoothLog.e("BluetoothCommManager_noAck", "creat UnpackDataThread");
        	mUnpackDataThread = new UnpackDataThread();
        	mUnpackDataThread.start();
        		
        	try {
        		Thread.sleep(100);
        	} catch (InterruptedException e1) {
        		e1.printStackTrace();
        	}
        	// mOpenState is set only after both worker threads have started, so a caller never
        	// sees the device open without them.
        	mOpenState = true;
        	mSendingState = false;
			setDeviceState(2);
			BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth success");
			mSendingLock.unlock();
			return 0;
        }
        //connect failed.
        BluetoothLog.e("BluetoothCommManager_noAck", "mSetupConnectionSuccess="+mSetupConnectionSuccess);
        		
        if(broadcastThreadConnect != null){
        	broadcastThreadConnect.quit();
    		broadcastThreadConnect = null;
        }else{
        	BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
        }
        try{
        	mContext.unregisterReceiver(bluetoothConnectStateRequest);
        	ConnectStateReceiverRegistered = false;
        }catch(IllegalArgumentException e){
        	BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
        } catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--32--");
		}
        // From here the open is reported as failed, and the disconnect receiver and setup thread
        // are torn down.
        openFailedReturned = true;
        setDeviceState(0);
        if(mSetupConnectionThread == null)
    	{
					
    	}
    	else
    	{
			// cancel5 runs on its own thread so that a cancel that blocks cannot hold this method,
			// and mSendingLock, for longer than the 10 s cap on mSetupThreadCancelCondition below.
			Thread thread = new Thread() {
				@Override
				public void run() {
		    		mSetupConnectionThread.cancel5();
		    		mSetupThreadCancelCondition.open();
				}
			};
			thread.start();
					
			mSetupThreadCancelCondition.block(10000) ;
			mSetupThreadCancelCondition.close() ;

    		SetupConnectionThread thread_temp = mSetupConnectionThread;
    		try{
    			thread_temp.interrupt();
    		}catch(Exception e)
    		{
    			BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e);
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
	    // A wait that used up almost the whole 60 s window is reported as -3 rather than -2. For
	    // example, t = 59 500 gives -3, while t = 12 000 gives -2.
	    if(t > 60000 - 1000)
	    {
	        return -3;
	    }
		return -2;
    }
}
