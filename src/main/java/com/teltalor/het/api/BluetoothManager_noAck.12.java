package com.teltalor.het.api;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.tms_for_noack.L_hetDownload;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

public class BluetoothManager_noAck extends CommunicationManagerBase
{	
	private Lock mSendingLock = null;
	private Lock msocketLock = null;
	
	private boolean mOpenState = false;
	private boolean mSendingState = false;
	private ConditionVariable mShutDownCondition = null;
	
	private int mCancelCount = 0;
	
	private int mShutDownCount = 0;

	private long mAckTimeout = 1000;
	private long mDataTimeout = 5000;
	private static Context mContext;
	/**
	 * Static, so one wait condition is shared by every instance of this manager.
	 */
	private static ConditionVariable mCloseDeviceCondition =new ConditionVariable();	
	private static boolean ConnectStateReceiverRegistered =false;
	private boolean isExchanging;
	private static boolean closeDevice=false;

	private static BluetoothDevice btDeviceCmp=null;

   private HandlerThread broadcastThreadConnect =null;

   private enum ProcessState
    {
		NOTSTART,
		START,
		FINISHED
	};

	/**
	 * Static, so quitting its looper during close also stops control handling for any other
	 * instance that uses it.
	 */
	private static Handler mCtrlHandler = null;
    private ControlThread mCtrlThread=null;
    private boolean needSetpin=false;
    private UnpackDataThread mUnpackDataThread = null;
    private Handler mUnpackDataHandler = null;
    private SetupConnectionThread mSetupConnectionThread;
    private ExchangeThread mExchangeThread;
    private static boolean bNoWaitAclDisconnectBroadcast=false;
    
    private boolean needWaitDataTimeout;	
    private boolean reconnected=false;
    private boolean downloadFlag;
    
    private boolean userCloseDevice=false;
    private Timer mWaitDataTimeoutTimer=null;
    private int commMode=-1;
    private Timer mScanTimeoutTimer;
    private boolean isreconnectOpen;
    private int mDeviceState_temp;
    private L_hetDownload het_download;
	
    @Override
	public int cancelExchange()
	{
		mSendingLock.lock();
		BluetoothLog.e("BluetoothCommManager_noAck", "cancelExchange");
		if (!mOpenState) {
			BluetoothLog.e("BluetoothCommManager_noAck", "exhangeData Device is not open");
			mSendingLock.unlock();
			return -2;
		}
		if(downloadFlag){
			BluetoothLog.e("BluetoothCommManager_noAck", "cancelExchange: is downloading state,you cann't do anything ");
			mSendingLock.unlock();
			return -4;
		}
		// State 5 is the value set below while a cancel is in progress, so a second cancel is
		// refused until the state changes.
		if (getDeviceState() == 5) {
			BluetoothLog.e("BluetoothCommManager_noAck", "canceling ,can't cancel exchange again");
			mSendingLock.unlock();
			return -3;
		}
		if (isExchanging) {
			isExchanging = false;
		}
		setDeviceState(5);
		mSendingState = true;
		// The cancel counter and ACK timeout are reset before the request goes out, so each cancel
		// starts from zero with a 1000 ms ACK wait.
		mCancelCount = 0;
		mAckTimeout = 1000;
		exchangeData(new CommData((byte)'C',null));
		mSendingLock.unlock();
		return 0;
	}

    private void resetOpenVar()
    {
		// Restores the default 1000 ms ACK and 5000 ms data timeouts, state 0 and the closed flag.
		// After this, every close variant returns early.
		mAckTimeout = 1000;
		mDataTimeout = 5000;
    	setDeviceState(0);
		mSendingState = false;
		mOpenState = false;
    }

    private void resetSendVar()
    {
    	// Same timeout defaults as resetOpenVar, but state 2 is set and mOpenState is left
    	// untouched.
    	mAckTimeout = 1000;
		mDataTimeout = 5000;
    	setDeviceState(2);
		mSendingState = false;
    }

    @Override
	public synchronized void closeDevice()
	{
	   	mSendingLock.lock();
		if (!mOpenState) {
			BluetoothLog.w("BluetoothCommManager_noAck", "closeDevice--not open");
			mSendingLock.unlock();
			return;
		}
		
	
	  BluetoothLog.w("BluetoothCommManager_noAck", "closing device");
		
      closeDevice=true;
      userCloseDevice=true;
      
	  try {
		Thread.sleep(20);
	} catch (InterruptedException e1) {
		e1.printStackTrace();
	}
	  reconnected=false;
	 
	// Download handling is ended before the worker threads are stopped.
	if(downloadFlag){
		
		if(het_download!=null)
			het_download.downloadEnd();
	}
		
		if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}

		if (mCtrlHandler != null) {
			mCtrlHandler.removeMessages(0);
			mCtrlHandler.getLooper().quit();
			mCtrlHandler = null;
			mCtrlThread = null;
		}
		
		if (mUnpackDataHandler != null) {
			mUnpackDataHandler.removeMessages(0);
			mUnpackDataHandler.getLooper().quit();
			mUnpackDataHandler = null;
			mUnpackDataThread = null;
		}
		
		if (mSetupConnectionThread != null) {
			mSetupConnectionThread.cancel5();
			// The thread is interrupted through a local copy. The field is cleared even if
			// interrupt throws.
			SetupConnectionThread    thread_temp = mSetupConnectionThread;
			try {
                 thread_temp.interrupt();
			} catch (Exception e) {
				 BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-"+"thread_temp.interrupt Exception:"+e);
			}
			mSetupConnectionThread = null;
		}
		
		if (mExchangeThread != null) {
			// Only signalled, not cleared, so mExchangeThread still refers to this thread after
			// close.
			mExchangeThread.cancel4();
		}
	
        long tempTime1=System.currentTimeMillis();
        
        BluetoothLog.w("BluetoothCommManager_noAck", "close--wait ACL disconnect broadcast");
        
        // A ConditionVariable opened elsewhere ends this wait early; otherwise it times out after
        // 500 ms when the flag is set, or 3000 ms when it is not.
        if(bNoWaitAclDisconnectBroadcast){
        	mCloseDeviceCondition.block(500);        	
        }else{
        	mCloseDeviceCondition.block(3000);
        }

		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// The condition stays open once opened, so it is closed here or the next close would not
		// wait at all.
		mCloseDeviceCondition.close();
        if(broadcastThreadConnect!=null){
        	broadcastThreadConnect.quit();
        	broadcastThreadConnect=null;
        }else{
            BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
        }
        BluetoothLog.w("BluetoothCommManager_noAck", "closeResource()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
		// The flag is cleared only when unregistering succeeds. A receiver that was never
		// registered throws IllegalArgumentException and leaves it set.
		if(ConnectStateReceiverRegistered)
		{
			try{
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered=false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--13--");
			}catch(Exception eInfo){
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--55--");
			}
		}
		
		needSetpin=false;
		resetOpenVar();
		// Runs after resetOpenVar; a download interrupted by close marks that the data timeout
		// must be waited for next time.
		if(downloadFlag){			
			BluetoothLog.e("BluetoothCommManager_noAck", "closeDevice:downloadFlag=true,reset it");
			downloadFlag=false;
			needWaitDataTimeout=true;
		}
		
		commMode=-1;
		
		isExchanging=false;
		mDeviceState_temp=-1;
		isreconnectOpen=false;
		
		btDeviceCmp=null;
		downloadFlag=false;
		if(mScanTimeoutTimer!=null){
		 BluetoothLog.w("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--7");
		 mScanTimeoutTimer.cancel();
		 mScanTimeoutTimer=null;
		}
		long tempTime2=System.currentTimeMillis();
		
        long tempTimeDetal=tempTime2-tempTime1;
        BluetoothLog.w("BluetoothCommManager_noAck", "tempTime2="+tempTime2+",tempTime1="+tempTime1+",tempTime2-tempTime1="+tempTimeDetal);
        
        // The extra second applies only on the long-wait path and only when teardown took under
        // 2000 ms. For example, an early open after 300 ms plus the 100 ms sleep gives about 400
        // ms, so 1000 ms more are slept. A full 3000 ms timeout gives at least 3100 ms, so none
        // are.
        if(!bNoWaitAclDisconnectBroadcast){
	        if(tempTimeDetal<2*1000){
	        	try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        	
	          }
        }
        // Clearing the flag means every later close uses the 3000 ms wait unless it is set again.
        bNoWaitAclDisconnectBroadcast=false;
        
        // Dropped here, so msocketLock is null until it is assigned again.
        msocketLock = null;
		
		mSendingLock.unlock();
		
		BluetoothLog.w("BluetoothCommManager_noAck", "closing device end");
	}
 	
   public synchronized void closeDevice(boolean needShutDown)
	{
		mSendingLock.lock();
		if (!mOpenState) {
			BluetoothLog.w("BluetoothCommManager_noAck", "closeDevice(boolean needShutDown)--not open");
			mSendingLock.unlock();
			return;
		}
		
		BluetoothLog.e("BluetoothCommManager_noAck", "closing device");
		
		  closeDevice=true;
		  userCloseDevice=true;
		  
		  try {
			Thread.sleep(20);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		  reconnected=false;
		 if(downloadFlag){
				
				if(het_download!=null)
					het_download.downloadEnd();
			}
            if(needShutDown){
				if (isExchanging) {
					isExchanging = false;
				}
				
			    // State 6 and mShutDownCount reset mark the shutdown exchange that is about to be
			    // sent.
			    setDeviceState(6);
				
				mSendingState = true;
				mShutDownCount = 0;
				
			   CommData shutDownReq = new CommData((byte)'S',null);

				mAckTimeout = 1000;
				
				exchangeData(shutDownReq);
				
				// release the lock while waiting for the shutdown to complete
				mSendingLock.unlock();
				
				// Waits with no time limit until another thread opens mShutDownCondition;
				// mSendingLock is released first so that thread can take it while this one waits.
				mShutDownCondition.block();
					
				// Closing the condition again makes the next shutdown request block until it is
				// opened anew.
				mShutDownCondition.close();
				
				// Retaking the lock keeps the single unlock at the end of this method balanced in
				// both branches.
				mSendingLock.lock();
			}

			if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}

			if (mCtrlHandler != null) {
				mCtrlHandler.removeMessages(0);
				mCtrlHandler.getLooper().quit();
				mCtrlHandler = null;
				mCtrlThread = null;
			}
			
			if (mUnpackDataHandler != null) {
				mUnpackDataHandler.removeMessages(0);
				mUnpackDataHandler.getLooper().quit();
				mUnpackDataHandler = null;
				mUnpackDataThread = null;
			}
			
			if (mSetupConnectionThread != null) {
				mSetupConnectionThread.cancel5();
				SetupConnectionThread    thread_temp = mSetupConnectionThread;
				try {
	                 thread_temp.interrupt();
				} catch (Exception e) {
					 BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-"+"thread_temp.interrupt Exception:"+e);
				}
				mSetupConnectionThread = null;
			}
			
			if (mExchangeThread != null) {
				mExchangeThread.cancel4();
			}
		
	        long tempTime1=System.currentTimeMillis();
	        
	        BluetoothLog.w("BluetoothCommManager_noAck", "close--wait ACL disconnect broadcast");
	        
	        if(bNoWaitAclDisconnectBroadcast){
	        	mCloseDeviceCondition.block(500);        	
	        }else{
	        	mCloseDeviceCondition.block(3000);
	        }

			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			mCloseDeviceCondition.close();
	        if(broadcastThreadConnect!=null){
	        	broadcastThreadConnect.quit();
	        	broadcastThreadConnect=null;
	        }else{
	            BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
	        }
	        BluetoothLog.w("BluetoothCommManager_noAck", "closeResource()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
			if(ConnectStateReceiverRegistered)
			{
				try{
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered=false;
				} catch (IllegalArgumentException e2) {
					BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--13--");
				}catch(Exception eInfo){
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--56--");
				}
			}
			
			needSetpin=false;
			resetOpenVar();
			if(downloadFlag){			
				BluetoothLog.e("BluetoothCommManager_noAck", "closeDevice:downloadFlag=true,reset it");
				downloadFlag=false;
				needWaitDataTimeout=true;
			}
			
			commMode=-1;
			
			isExchanging=false;
			mDeviceState_temp=-1;
			isreconnectOpen=false;
			
			btDeviceCmp=null;
			downloadFlag=false;
			if(mScanTimeoutTimer!=null){
			 BluetoothLog.w("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--8");
			 mScanTimeoutTimer.cancel();
			 mScanTimeoutTimer=null;
			}
			long tempTime2=System.currentTimeMillis();
			
	        long tempTimeDetal=tempTime2-tempTime1;
	        BluetoothLog.w("BluetoothCommManager_noAck", "tempTime2="+tempTime2+",tempTime1="+tempTime1+",tempTime2-tempTime1="+tempTimeDetal);
	        
	        if(!bNoWaitAclDisconnectBroadcast){
		        if(tempTimeDetal<2*1000){
		        	try {
						Thread.sleep(1000);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
		        	
		          }
	        }
	        bNoWaitAclDisconnectBroadcast=false;
	        
	        msocketLock = null;
			
			mSendingLock.unlock();
			
			BluetoothLog.w("BluetoothCommManager_noAck", "closing device end");
	}
    @Override
	public synchronized void closeResource()
	{
	   	mSendingLock.lock();
		if (!mOpenState) {
			BluetoothLog.w("BluetoothCommManager_noAck", "closeResource--not open");
			mSendingLock.unlock();
			return;
		}
		
	
	  BluetoothLog.w("BluetoothCommManager_noAck", "closing Resource");
		
      closeDevice=true;
      userCloseDevice=true;
      
	  try {
		Thread.sleep(20);
	} catch (InterruptedException e1) {
		e1.printStackTrace();
	}
	  reconnected=false;
	 
	if(downloadFlag){
		
		if(het_download!=null)
			het_download.downloadEnd();
	}
		
		if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}

		if (mCtrlHandler != null) {
			mCtrlHandler.removeMessages(0);
			mCtrlHandler.getLooper().quit();
			mCtrlHandler = null;
			mCtrlThread = null;
		}
		
		if (mUnpackDataHandler != null) {
			mUnpackDataHandler.removeMessages(0);
			mUnpackDataHandler.getLooper().quit();
			mUnpackDataHandler = null;
			mUnpackDataThread = null;
		}
		
		if (mSetupConnectionThread != null) {
			mSetupConnectionThread.cancel5();
			SetupConnectionThread    thread_temp = mSetupConnectionThread;
			try {
                 thread_temp.interrupt();
			} catch (Exception e) {
				 BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-"+"thread_temp.interrupt Exception:"+e);
			}
			mSetupConnectionThread = null;
		}
		
		if (mExchangeThread != null) {
			mExchangeThread.cancel4();
		}
	
        long tempTime1=System.currentTimeMillis();
        
        BluetoothLog.w("BluetoothCommManager_noAck", "close--wait ACL disconnect broadcast");
        
        if(bNoWaitAclDisconnectBroadcast){
        	mCloseDeviceCondition.block(500);        	
        }else{
        	mCloseDeviceCondition.block(3000);
        }

		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		mCloseDeviceCondition.close();
        if(broadcastThreadConnect!=null){
        	broadcastThreadConnect.quit();
        	broadcastThreadConnect=null;
        }else{
            BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
        }
        BluetoothLog.w("BluetoothCommManager_noAck", "closeResource()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
		if(ConnectStateReceiverRegistered)
		{
			try{
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered=false;
			} catch (IllegalArgumentException e1) {
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--13--");
			}catch(Exception eInfo){
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--57--");
			}
		}
		
		resetOpenVar();
		
		needSetpin=false;
		
		
		if(downloadFlag){			
			BluetoothLog.e("BluetoothCommManager_noAck", "closeDevice:downloadFlag=true,reset it");
			downloadFlag=false;
			needWaitDataTimeout=true;
		}
		
		commMode=-1;
		isExchanging=false;
		mDeviceState_temp=-1;
		isreconnectOpen=false;	
		btDeviceCmp=null;
		
		downloadFlag=false;
		if(mScanTimeoutTimer!=null){
		 BluetoothLog.w("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--9");
		 mScanTimeoutTimer.cancel();
		 mScanTimeoutTimer=null;
		}
			
			long tempTime2=System.currentTimeMillis();
			
	        long tempTimeDetal=tempTime2-tempTime1;
	        BluetoothLog.w("BluetoothCommManager_noAck", "tempTime2="+tempTime2+",tempTime1="+tempTime1+",tempTime2-tempTime1="+tempTimeDetal);
	        
	        if(!bNoWaitAclDisconnectBroadcast){
		        if(tempTimeDetal<2*1000){
		        	try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
		        	
		          }
	        }
	        bNoWaitAclDisconnectBroadcast=false;
	        
	        msocketLock = null;
			
			mSendingLock.unlock();
			
			BluetoothLog.w("BluetoothCommManager_noAck", "closing Resource end");
	}  
    
    /**
     * Runs on the Timer's own thread, not on the caller's thread.
     */
    private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run() {
			BluetoothLog.e("BluetoothCommManager_noAck", "ScanTimeoutTask--run()");
			stopDiscovery();
	    	  
		}
	}
    
}
