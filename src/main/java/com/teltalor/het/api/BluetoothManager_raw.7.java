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

public class BluetoothManager_raw extends CommunicationManagerBase {

    // 断开连接广播监听
    private static boolean ConnectStateReceiverRegistered = false;

    private static boolean readBlockFlag = false;

    private static boolean closeDevice = false;

    /**
     * Static copy of the device being opened, updated on every openDevice.
     */
    private static BluetoothDevice btDeviceCmp = null;

    private static boolean TestMode_notDelay = false;

    private enum SearchState {
        NOTSTART,
        START,
        FINISHED,
    }

    private Lock mSendingLock = null;

    private BluetoothAdapter mBtAdapter;

    private Lock msocketLock = null;

    private boolean mOpenState = false;
    private boolean mSendingState = false;

    private SetupConnectionThread mSetupConnectionThread;

    private boolean mSetupConnectionSuccess = false;
    private ConditionVariable mSetupConnectionCondition = null;

    private ConditionVariable mSetupBondCondition = null;

    private CommunicationCallBack mCallback = null;

    private HandlerThread broadcastThread = null;
    private Handler broadcastHandler = null;

    /**
     * Static context used for all receiver registration. It must be set before openDevice runs.
     */
    private static Context mContext;

    private HandlerThread broadcastThreadConnect = null;
    private Handler broadcastHandlerConnect = null;

    private boolean openFailedReturned = false;

    private boolean bondedLastTime = false;

    private boolean isSearchComplete = false;

    /**
     * Starts at -1. Only 0 changes openDevice, which then connects without bonding.
     */
    private short needPair = -1;

    private short needPair_adjust = -1;

    private CtrlThread mCtrlThread = null;
    private CallbackThread mCallbackThread = null;

    private ConditionVariable mSetupThreadCancelCondition = null;

    private boolean userCloseDevice = false;

    private int commMode = -1;

    private boolean isreconnectOpen ;

    private BluetoothDevice btDevice ;

    /**
     * Reset to 0 on each open and compared against 6 after a bond wait.
     */
    private int creabBondCount ;

    private boolean isOpenWithPara ;

    private Timer mScanTimeoutTimer;

    private ArrayList<Byte> rawDataList;

    private ArrayList<Byte> dataList;

    private Object unpackObjectLock_data;

    private boolean isBreakOpenProcess;

    private boolean pairing; 

    private boolean sOpenBluetoothSuccess = false;
    private ConditionVariable sOpenBluetoothCondition;
    private BluetoothAdapter mBluetoothAdapter;
    private final BroadcastReceiver sBluezStateReceiver;
    private BroadcastReceiver bluetoothPairingRequest;

    // Delivers received data to the callback on this thread's own looper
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
     * Runs on the Timer's own thread. It ends discovery once the scan time limit passes.
     */
    private class ScanTimeoutTask extends TimerTask {

        @Override
        public void run() {
            BluetoothLog.e("BluetoothCommManager_raw", "ScanTimeoutTask--run()");
            stopDiscovery();
        }
    }

    /**
     * Opens a link to the device whose MAC is given and blocks until it succeeds or fails. It
     * returns 0 when already open or connected, -1 for a malformed address, -3 when the connection
     * wait ran its full minute, and -2 for every other failure. mSendingLock is held for the whole
     * call, and every return path releases it first.
     */
    @Override
    public synchronized int openDevice(String paramString, CommunicationCallBack paramCommunicationCallBack) {
        mSendingLock.lock();
        
        if (mOpenState)
        {       
            mSendingLock.unlock();
            
            return 0;
        }
        BluetoothLog.w("BluetoothCommManager_raw", "openDevice(identifiers,cb)");
        BluetoothLog.w("BluetoothCommManager_raw", "mac="+paramString);  
       
        BluetoothLog.w("BluetoothCommManager_raw", "commMode = MODE_DUPLEX");
        this.isSearchComplete = true;
        this.stopSearchDevices();
        this.mCallback = paramCommunicationCallBack;
        // Value 1 is the mode logged as duplex.
        this.commMode = 1;
        this.isreconnectOpen = false;
        
        // A fresh ConditionVariable starts closed, so a signal left over from an earlier open
        // cannot release the bond wait below.
        this.mSetupBondCondition = new ConditionVariable();
        this.creabBondCount = 0;
        this.isBreakOpenProcess = false;
        
        BluetoothManager_raw.readBlockFlag = false;
        this.pairing = false;
        // A new socket lock is made on each open, so no lock state carries over from a previous
        // session.
        this.msocketLock  = new ReentrantLock();
        BluetoothManager_raw.closeDevice = false;
        this.openFailedReturned = false;
        this.needPair_adjust = -1;
        this.isOpenWithPara = false;
        
        // Cancels a pending scan timeout so its stopDiscovery() does not fire during the
        // connection attempt.
        if (this.mScanTimeoutTimer != null) {
            BluetoothLog.w("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--3");
            this.mScanTimeoutTimer.cancel();
            this.mScanTimeoutTimer = null;
        }
        
        // Clears buffered bytes from any earlier session so none are delivered after reconnecting.
        synchronized(unpackObjectLock_data){
            rawDataList.clear();
            dataList.clear();
        }
        
        // Accepts only the uppercase "00:11:22:AA:BB:CC" form. Lowercase hex or other separators
        // return -1 before any receiver or thread is created.
        if(!BluetoothAdapter.checkBluetoothAddress(paramString))
        {
            BluetoothLog.e("BluetoothCommManager_raw", "bluetooth device is not legal,"+paramString);
            mSendingLock.unlock();
            return -1;
        }

        this.mBtAdapter = this.mBluetoothAdapter;
        BluetoothDevice localBluetoothDevice = this.mBtAdapter.getRemoteDevice(paramString);
        this.btDevice = localBluetoothDevice;
        BluetoothManager_raw.btDeviceCmp = this.btDevice;

        if (!this.mBtAdapter.isEnabled()) {
            BluetoothLog.e("BluetoothCommManager_raw", "Bluetooth is not open,opening now!");

            HandlerThread ht = new HandlerThread("BluetoothOPThread");
            ht.start();
            Handler h = new Handler(ht.getLooper());
            try {
                Thread .sleep(200);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }

            try
            {
                // Registered before enable() so the STATE_CHANGED broadcast for the adapter
                // turning on cannot be missed.
                mContext.registerReceiver(sBluezStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), 
                        null, h);
            } catch(IllegalStateException e){
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--1-2-"); 
                ht.quit();
                mSendingLock.unlock();
                return -2;
            }catch(Exception e){
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--6--");
                ht.quit();
                mSendingLock.unlock();
                return -2;
            }
            
            // When enable() refuses, the state receiver is removed and its thread ended before
            // returning -2.
            boolean ret_bt_enable = this.mBtAdapter.enable();
            if(ret_bt_enable==false)
            {
                BluetoothLog.e("BluetoothCommManager_raw", "Bluetooth is opening failed !");
                
                try
                {         
                	mContext.unregisterReceiver(sBluezStateReceiver);
                }catch(IllegalArgumentException e){
                    BluetoothLog.w("BluetoothCommManager_raw", "IllegalArgumentException");
                }catch(Exception e){
                    BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--17--");
                }
                ht.quit();
                mSendingLock.unlock();
                return -2;        
            }
            
            // Wait for the adapter state broadcast
            this.sOpenBluetoothCondition.block(10000L);
            this.sOpenBluetoothCondition.close();
            
            try
            {         
            	mContext.unregisterReceiver(sBluezStateReceiver);
            }catch(IllegalArgumentException e){
                BluetoothLog.w("BluetoothCommManager_raw", "IllegalArgumentException");
            }catch(Exception e){
                BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--18--");
            }
            ht.quit();
            
            if (!this.sOpenBluetoothSuccess)
            {
                mSendingLock.unlock();
                return -2;
            }
        }
        
        // Discovery is cancelled because an active inquiry slows or disturbs connection setup.
        if (this.mBtAdapter.isDiscovering())
        {
            BluetoothLog.e("BluetoothCommManager_raw", "is discovering, cancelDisCovery");
            this.mBtAdapter.cancelDiscovery();
        }
        this.broadcastThread = new HandlerThread("acmealexbluetoothmangerbroadcastthread");
        this.broadcastThread.start();
        this.broadcastHandler = new Handler(this.broadcastThread.getLooper());

        IntentFilter localObject = new IntentFilter();
        ((IntentFilter) localObject).addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        ((IntentFilter) localObject).addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        // 设置优先级
        ((IntentFilter) localObject).setPriority(Integer.MAX_VALUE);
        try
        {
            // The receiver runs on broadcastThread's looper, not the caller's. It can therefore
            // signal the bond and connection conditions while this method is blocked waiting on
            // them.
            mContext.registerReceiver(bluetoothPairingRequest, (IntentFilter) localObject, null, this.broadcastHandler);
        } catch(IllegalStateException e){
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--2-2-");
            this.broadcastThread.quit();
            mSendingLock.unlock();
            return -2;
        }catch(Exception e){
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--7--");
            this.broadcastThread.quit();
            mSendingLock.unlock();
            return -2;
        }
   

        this.userCloseDevice = false;
        BluetoothLog.w("BluetoothCommManager_raw", "opendevice()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
        // The flag is static, so the disconnect receiver is registered only once across instances.
        // Any stale registration is removed first. IllegalArgumentException here just means none
        // existed.
        if(!ConnectStateReceiverRegistered)
        {
            try
            {
                mContext.unregisterReceiver(bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered = false;
            }catch(IllegalArgumentException e){
                BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--8--");
            }catch(Exception e){
                BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--19--");
            }
            // 注册广播监听
            // 断开连接广播监听
            this.broadcastThreadConnect = new HandlerThread("acmebluetoothmangerbroadcastthreadconnect");
            this.broadcastThreadConnect.start();
            this.broadcastHandlerConnect = new Handler(this.broadcastThreadConnect.getLooper());
            IntentFilter localObject1 = new IntentFilter();
            localObject1.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            ((IntentFilter) localObject1).setPriority(Integer.MAX_VALUE);
            try
            {
                mContext.registerReceiver(bluetoothConnectStateRequest, (IntentFilter) localObject1, null,
                        this.broadcastHandlerConnect);
            } catch(IllegalStateException e){
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--3-2-");
                // Registration failed, so the earlier pairing registration and both handler
                // threads are undone before returning -2.
                this.broadcastThread.quit();
                try
                {
                    mContext.unregisterReceiver(bluetoothPairingRequest);
                }catch(IllegalArgumentException e2){
                    BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                }catch(Exception e2){
                    BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--20--");
                }
                this.broadcastThreadConnect.quit();
                mSendingLock.unlock();
                return -2;
            }catch(Exception e){
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--8--");
                this.broadcastThread.quit();
                try
                {
                    mContext.unregisterReceiver(bluetoothPairingRequest);
                }catch(IllegalArgumentException e2){
                    BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                }catch(Exception e2){
                    BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--20--");
                }
                this.broadcastThreadConnect.quit();
                mSendingLock.unlock();
                return -2;
            }
              
            ConnectStateReceiverRegistered = true;
        }
                
        this.mSetupConnectionSuccess = false;
        this.mSetupConnectionThread = new SetupConnectionThread(localBluetoothDevice);
      
        BluetoothLog.w("BluetoothCommManager_raw", "opendevice()--cancelDiscovery");

        this.mBtAdapter.cancelDiscovery();
        BluetoothLog.w("BluetoothCommManager_raw", "phone model="+Build.MODEL);  
        // needPair of 0 skips bonding and connects straight away. Its initial value of -1 never
        // takes this branch.
        if (this.needPair == 0)
        {   
            BluetoothLog.w("BluetoothCommManager_raw", "par file indicate this phone can not pair here.");
            this.mSetupConnectionThread.setDaemon(true);
            this.mSetupConnectionThread.start(); 
            setDeviceState(1);
        } 
        else if (localBluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE)
        {   
            this.bondedLastTime = false;
            try {
				// Failing to start bonding does not abort the open; it still tries to connect.
				if(ClsUtils.createBond(localBluetoothDevice.getClass(), localBluetoothDevice)==false){
					BluetoothLog.e("BluetoothCommManager_raw", "ClsUtils.createBond fail.");
	                this.mSetupConnectionThread.setDaemon(true);
	                this.mSetupConnectionThread.start(); 
	                setDeviceState(1);
				}
				else{
					BluetoothLog.w("BluetoothCommManager_raw", "opendevice()--wait pair");
					// Waits up to 40 s for a bond result. The return value is false on timeout.
					// The condition is then dropped, so later signals have nothing to open.
					boolean isconnect=this.mSetupBondCondition.block(40000L);
					this.mSetupBondCondition.close();
					this.mSetupBondCondition=null;
					int bondstateofcurrenttime=localBluetoothDevice.getBondState();
					if(bondstateofcurrenttime == BluetoothDevice.BOND_BONDED){
						this.mSetupConnectionThread.setDaemon(true);
		                this.mSetupConnectionThread.start(); 
		                setDeviceState(1);
					}
					else{
						BluetoothLog.d("BluetoothCommManager_raw", "pairing="+this.pairing+",block ret="+isconnect+",creabBondCount="+this.creabBondCount);
						// The bond wait timed out and pairing never began, so it still connects.
						// needPair_adjust is set to 0 to record that no bond was made.
						if(this.pairing!=true && isconnect==false){
							this.needPair_adjust = 0;
							this.mSetupConnectionThread.setDaemon(true);
			                this.mSetupConnectionThread.start(); 
			                setDeviceState(1);
						}else{	
							// Reached only when the bond wait was signalled without ending bonded,
							// or when pairing is still in progress. If pairing is ongoing, or
							// fewer than 6 bond attempts were counted, the open aborts with -2 and
							// all receivers are removed. With 6 or more attempts it falls through
							// and connects without a bond.
							if(this.pairing==true || this.creabBondCount<6)
							{      
                                this.broadcastThread.quit();

                                try
    				            {
    				                mContext.unregisterReceiver(bluetoothPairingRequest);
    						    }catch(IllegalArgumentException e){
    						        BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
    						    }catch(Exception e){
    						        BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--21--");
    						    }
    				            
    				            if(this.broadcastThreadConnect != null)
    				            {
    				                this.broadcastThreadConnect.quit();
                                    this.broadcastThreadConnect = null;
    				            }
    				            else
    				            {
    				                BluetoothLog.w("BluetoothCommManager_raw", "broadcastThreadConnect=null");
    				            }   
    				            
    		                     try
    		                     {
    		                         mContext.unregisterReceiver(bluetoothConnectStateRequest); 
                                     ConnectStateReceiverRegistered = false;
    		                     }catch(IllegalArgumentException e){
    		                         BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--133--");
    		                     }catch(Exception e){
    		                         BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--22--");
    		                     }
    		                     
    		                     // State 0 is set on every failed open, 1 once the connection
    		                     // thread starts, and 2 on success.
    		                     setDeviceState(0);
                                // Copied to a local before being cleared, so cancel and interrupt
                                // act on the same thread object.
                                SetupConnectionThread thread_temp = this.mSetupConnectionThread;
                                if(thread_temp != null){
                                    thread_temp.cancel7();
                                    try
                                    {
                                        thread_temp.interrupt();
                                    }catch(Exception e){
                                        BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"+e);
                                    }
                                    this.mSetupConnectionThread = null;
                                }
                                try
                                {
                                    Thread.sleep(100L);
                                } catch(InterruptedException localInterruptedException) { localInterruptedException.printStackTrace(); }
                                BluetoothLog.e("BluetoothCommManager_raw", "opendevice--pair timeout or pinCode wrong");

                                mSendingLock.unlock(); 
							    return -2;    
							}				
							this.needPair_adjust = 0;
							this.mSetupConnectionThread.setDaemon(true);
			                this.mSetupConnectionThread.start(); 
			                setDeviceState(1);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "Exception e--ClsUtils.createBond fail.");
				// The field normally still holds the thread created above, so the connection is
				// attempted despite the bonding exception.
				if(this.mSetupConnectionThread != null){
				    this.mSetupConnectionThread.setDaemon(true);
	                this.mSetupConnectionThread.start(); 
	                setDeviceState(1);
				}
				else{
				    BluetoothLog.e("BluetoothCommManager_raw", "mSetupConnectionThread=null--2--");                     
                    this.broadcastThread.quit();

                    try
		            {
		                mContext.unregisterReceiver(bluetoothPairingRequest);
				    }catch(IllegalArgumentException e1){
				        BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
				    }catch(Exception e1){
				        BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--21--");
				    }
		            
		            if(this.broadcastThreadConnect != null)
		            {
		                this.broadcastThreadConnect.quit();
                        this.broadcastThreadConnect = null;
		            }
		            else
		            {
		                BluetoothLog.w("BluetoothCommManager_raw", "broadcastThreadConnect=null");
		            }   
		            
                     try
                     {
                         mContext.unregisterReceiver(bluetoothConnectStateRequest); 
                         ConnectStateReceiverRegistered = false;
                     }catch(IllegalArgumentException e1){
                         BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--133--");
                     }catch(Exception e1){
                         BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--22--");
                     }
                     
                     setDeviceState(0);
                     
                     SetupConnectionThread thread_temp = this.mSetupConnectionThread;
                     if(thread_temp != null){
                         thread_temp.cancel7();
                         try
                         {
                             thread_temp.interrupt();
                         }catch(Exception e1){
                             BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"+e1);
                         }
                         this.mSetupConnectionThread = null;
                     }
                     try
                     {
                         Thread.sleep(100L);
                     } catch(InterruptedException localInterruptedException) { localInterruptedException.printStackTrace(); }
                     BluetoothLog.e("BluetoothCommManager_raw", "opendevice--mSetupConnectionThread=null,return -2");

                    mSendingLock.unlock(); 
				    return -2;   
				}
				
			}
        } 
        else 
        {
            this.bondedLastTime = true;
            BluetoothLog.w("BluetoothCommManager_raw", "bonded last time, connect directly");
            this.mSetupConnectionThread.setDaemon(true);
            this.mSetupConnectionThread.start();  
            setDeviceState(1);
        }
        
        // Waits up to 60 s for the connection thread. Elapsed time is measured to tell a timeout
        // from an early failure.
        long startCt=System.currentTimeMillis();
        this.mSetupConnectionCondition.block(60000L);
        this.mSetupConnectionCondition.close();
        long endCt=System.currentTimeMillis();
        long diffCt = endCt-startCt;
        
        BluetoothManager_raw.TestMode_notDelay = false;
        // The pairing receiver and its thread serve only the open sequence, so they are removed
        // whatever the outcome. The disconnect receiver stays registered on success.
        this.broadcastThread.quit();

        try
        {
            mContext.unregisterReceiver(bluetoothPairingRequest);
        }catch(IllegalArgumentException e){
            BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--6");
        }catch(Exception e){
            BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--23--");
        }

        if (this.mSetupConnectionSuccess)
        {
            // A break request during connection setup wins over a successful connect. Resources
            // are closed and -2 is returned.
            if (this.isBreakOpenProcess==true)
            {
                BluetoothLog.e("BluetoothCommManager_raw", "connecting bluetooth failed,beacuse user BreakOpenProcess--2");
                closeResourceInner();
                mSendingLock.unlock();
                return -2;
            }

            BluetoothLog.e("BluetoothCommManager_raw", "creat CtrlThread");
            this.mCtrlThread = new CtrlThread();
            this.mCtrlThread.start();
            
            BluetoothLog.e("BluetoothCommManager_raw", "creat UnpackDataThread");
            // mCallbackHandler is assigned only inside CallbackThread.run, so the short pause
            // below gives it time to exist before the device is reported open.
            this.mCallbackThread = new CallbackThread();
            this.mCallbackThread.start(); 
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e3) {
                e3.printStackTrace();
            }

            // Set only on this path, so later openDevice calls return 0 early until it is cleared.
            this.mOpenState = true;
            this.mSendingState = false;
            setDeviceState(2);
            BluetoothLog.e("BluetoothCommManager_raw", "connecting bluetooth success");
            mSendingLock.unlock();
            return 0;

        }

        BluetoothLog.e("BluetoothCommManager_raw", "mSetupConnectionSuccess=" + this.mSetupConnectionSuccess);

        if(this.broadcastThreadConnect != null)
        {
            this.broadcastThreadConnect.quit();
            this.broadcastThreadConnect = null;
        }
        else
        {
            BluetoothLog.w("BluetoothCommManager_raw", "broadcastThreadConnect=null");
        }   

        try
        {
            mContext.unregisterReceiver(bluetoothConnectStateRequest);
            ConnectStateReceiverRegistered = false;
        }catch(IllegalArgumentException e){
            BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--133--");
        }catch(Exception e){
            BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--24--");
        }
        
        this.openFailedReturned = true;
        setDeviceState(0);
        // Final local so the cancel thread below can use it after the field is cleared.
        final SetupConnectionThread  thread_temp = this.mSetupConnectionThread;
        if(thread_temp != null){
            // Cancel in a separate thread so a hanging cancel cannot block for more than 10s
            Thread tmp = new Thread(){

                @Override
                public void run() {
                    thread_temp.cancel7();
                    mSetupThreadCancelCondition.open();
                }               
            };
            tmp.start();
            this.mSetupThreadCancelCondition.block(10000);
            this.mSetupThreadCancelCondition.close();
            try
            {
                thread_temp.interrupt();
            }catch(Exception e){
                BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"+e);
            }
            this.mSetupConnectionThread = null;
        }
        try
        {
            Thread.sleep(100L);
        } catch(InterruptedException localInterruptedException1) { localInterruptedException1.printStackTrace(); }

        BluetoothLog.e("BluetoothCommManager_raw", "connecting bluetooth failed");
        mSendingLock.unlock();
        // The connection wait is capped at 60000 ms, so more than 59000 ms elapsed means it timed
        // out rather than being signalled. For example, a 60002 ms wait returns -3, while a
        // failure signalled after 5000 ms returns -2.
        if(diffCt>59000){
            return -3;
        }
        else{
            return -2;
        }
    }


}
