package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase {
    private static Context mContext=null;    
    private ExchangeThread mExchangeThread;
    private SetupConnectionThread mSetupConnectionThread;
    private Lock mSendingLock = null;
    private Lock msocketLock = null;
    private boolean mOpenState = false;
    private boolean mSendingState = false;
    private ConditionVariable mSendFrameBlockConditione = null;    
    private ConditionVariable mShutDownCondition = null;
    private static ConditionVariable mCloseDeviceCondition = new ConditionVariable();
    private int mCancelCount = 0;
    private int mShutDownCount = 0;
    private long mAckTimeout = 1000;
    private long mDataTimeout = 5000;
    private static boolean ConnectStateReceiverRegistered=false;
    private static Handler mCtrlHandler=null;
    private static boolean closeDevice=false;
    private static BluetoothDevice btDeviceCmp=null;
    private static boolean bNoWaitAclDisconnectBroadcast=false;
    private HandlerThread broadcastThreadConnect=null;
    private CtrlThread mCtrlThread=null;	
    private UnpackDataThread mUnpackDataThread=null;
    private Handler mUnpackDataHandler=null;
    private CommData commdata=null;
    private boolean needSetpin = false;
    private boolean reconnected =false;
    private boolean userCloseDevice =false;
    private Timer mWaitAckTimeoutTimer = null;
    private Timer mWaitDataTimeoutTimer = null;
    private long mTransferTimeStart = 0;
    private int commMode=-1;
    private boolean isExchanging=false;
    private boolean isreconnectOpen = false;
    private Timer mScanTimeoutTimer = null;
    private boolean needWaitDataTimeout = true;
    private int mDeviceState_temp=-1;
    
    private int downloadRcvLen;
    private DownloadCallback dlCallback;
    private ConditionVariable mDownLoadCondition;
    private DownloadState mDownloadState;
    private List<Byte> dataArray;

    private boolean downloadFlag;
    private boolean downloadSendFramFlag;
    
    private enum ProgressState {
        NOTSTART,
        START,
        FINISHED
    }
    
    private enum DownloadState {
        DOWNLOAD_START,      
        DOWNLOAD_END,
        DOWNLOAD_SEND_OK,
        DOWNLOAD_RECEIVE,
        DOWNLOAD_TIMEOUT,
        DOWNLOAD_ERROR,
    };
    private enum UnpackState {
        STX,
        FRAMETYPE,
        FRAMENUMBER_HI,
        FRAMENUMBER_LO,
        FRAMELENGTH_HI,
        FRAMELENGTH_LO,
        FRAMEDATA,
        FRAMELRC,
        FRAMEETX,
    }    
   
    /**
     * Takes mSendingLock, so a timeout that fires while a sender or closeDevice holds it waits
     * until that lock is released. It posts event 5 only in state 3 or 5 and only while
     * mCtrlHandler is non-null. Other states post nothing.
     */
    private class WaitAckTimeoutTask extends TimerTask {
        @Override
        public void run() {
            mSendingLock.lock();
            BluetoothLog.w("BluetoothCommManager","WaitAckTimeoutTask--DeviceState="+getDeviceState());
            // only while exchanging (3) or canceling (5)
            if ( (getDeviceState() == 3) ||
                    (getDeviceState() == 5 )) {
                if (mCtrlHandler != null){
                    BluetoothLog.w("BluetoothCommManager","WaitAckTimeoutTask-send ack timeout error handle event");
                    Message message = mCtrlHandler.obtainMessage();
                    message.arg1 = 5;
                    message.obj = null;
                    message.sendToTarget();
                }
            } 
            mSendingLock.unlock();
        }
    }

    /**
     * Takes reconnectObjectLock before mSendingLock. Code that needs both must use the same order,
     * or the two can deadlock. Event 14 is posted in any device state while mCtrlHandler exists.
     */
    private class WaitDataTimeoutTask extends TimerTask {
        @Override
        public void run() {
            synchronized (reconnectObjectLock) {
                mSendingLock.lock();
                
                if (mCtrlHandler!= null){
                    BluetoothLog.w("BluetoothCommManager","WaitDataTimeoutTask-send data timeout error handle event");
                    Message message = mCtrlHandler.obtainMessage();
                    message.arg1 = 14;
                    message.obj = null;
                    message.sendToTarget();
                }                
                mSendingLock.unlock();
            }
            
        }
    }
    
    /**
     * Sends one download frame (type 68) and blocks until mSendFrameBlockConditione is opened.
     * Returns -2 when not open, -1 while another send or a cancel holds mSendingState, and 0 once
     * released, which does not by itself mean the data got through. data must not be null.
     */
    private int downloadSendData(List<Byte> data, long timeout){
        mSendingLock.lock();
        BluetoothLog.e("BluetoothCommManager", "exchange timeout:"+timeout);
        if (!mOpenState) {
            BluetoothLog.e("BluetoothCommManager", "exhangeData Device is not open");
            mSendingLock.unlock();
            return -2;
        } else if (mSendingState) {
            BluetoothLog.e("BluetoothCommManager", "exchanging data,can't enter exchanging data");
            mSendingLock.unlock();
            return -1;
        }         
        mTransferTimeStart = System.currentTimeMillis();
        BluetoothLog.w("BluetoothCommManager", "Enter Sending!");
        mSendingState = true;
        setDeviceState(3);
        byte []sendData = new byte[data.size()]; 
        for(int i = 0; i < data.size(); i ++){
            sendData[i] =data.get(i);
        }
        // one extra second of ack wait per 3072 bytes
        mAckTimeout = data.size()/3072*1000+2000;
        BluetoothLog.w("BluetoothCommManager", "mAckTimeout = "+mAckTimeout);
        if(mWaitAckTimeoutTimer != null) {
            mWaitAckTimeoutTimer.cancel();
            mWaitAckTimeoutTimer = null;
        }
                
        mWaitAckTimeoutTimer = new Timer();
        mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout);
        // The data timeout is never shorter than the ack timeout. For 5000 bytes the ack wait is
        // 5000/3072*1000+2000 = 3000 ms with integer division, so a caller timeout of 2000 becomes
        // 3000 and one of 8000 stays 8000.
        if (timeout > mAckTimeout) {
            mDataTimeout = timeout;
        } else {
            mDataTimeout = mAckTimeout;
        }
        // When needWaitDataTimeout is false no data timer is started. closeDevice sets it back to
        // true when it resets a download.
        if (needWaitDataTimeout == true) {
            if(mWaitDataTimeoutTimer!=null){
                mWaitDataTimeoutTimer.cancel();
                mWaitDataTimeoutTimer=null;
            }
            mWaitDataTimeoutTimer = new Timer();
            mWaitDataTimeoutTimer.schedule(new WaitDataTimeoutTask(),mDataTimeout);   
        }
        commdata = new CommData((byte) 68, data);   
        exchangeData(commdata);
        // Closed while the lock is still held, so the block below waits for a later open, such as
        // the one from closeDevice or the null-pointer path in exchangeData.
        mSendFrameBlockConditione.close();
        // The lock must be released before blocking. The timeout tasks, cancelExchange and
        // closeDevice all take mSendingLock, and they could not run while the sender waits.
        mSendingLock.unlock();
        BluetoothLog.w("BluetoothCommManager", "mSendFrameBlockConditione block");
        mSendFrameBlockConditione.block();
        BluetoothLog.e("BluetoothCommManager", "mSendFrameBlockConditione block and close...");
        return 0;
    }

    /**
     * Always returns 0. A failed write reported by NullPointerException, for example with no
     * exchange thread, comes back only through dlCallback as -100.
     */
    private int exchangeData(CommData commdata) {
        try {
            CommFrame frame=FrameUtil.PackBluetoothFrame(commdata);
            mExchangeThread.write(frame.toByteArray());
        } catch (NullPointerException e) {
            BluetoothLog.e("BluetoothCommManager", "exchangeData(CommData commdata)--NullPointerException");
            // release the blocked sender and report the error asynchronously
            Thread thread_temp = new Thread() {
                @Override
                public void run() {
                    try {
                        // The delay lets the caller reach its close() of the condition first. An
                        // open that came before that close would be undone, and the sender would
                        // stay blocked.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mSendFrameBlockConditione.open();
                    if(dlCallback!=null){
                        dlCallback.onDownloadError(-100);
                    }
                }
            };
            thread_temp.start();
        }
        return 0;       
    }
   
    /**
     * Returns -2 when not open, -4 while a download is running and -3 if a cancel is already in
     * progress. Otherwise it sends frame 67 with a fixed 1000 ms ack wait.
     */
    @Override
    public int cancelExchange() {
        BluetoothLog.w("BluetoothCommManager", "cancelExchange -- begin");
        mSendingLock.lock();
        if (!mOpenState) {
            BluetoothLog.e("BluetoothCommManager", "exhangeData Device is not open");
            mSendingLock.unlock();
            return -2;
        }else if(downloadFlag == true){
            BluetoothLog.e("BluetoothCommManager", "cancelExchange: is downloading state,you cann't do anything ");
            mSendingLock.unlock();
            return -4;
        }else if (this.getDeviceState() == 5){
            BluetoothLog.e("BluetoothCommManager", "canceling ,can't cancel exchange again");
            mSendingLock.unlock();
            return -3;
        }
        
        if (isExchanging) {
            isExchanging= false;
        }
        BluetoothLog.w("BluetoothCommManager", "cancelExchange -- set deviceState to STATE_CANCEL");
        this.setDeviceState(5);
        // Marking a send as in progress makes downloadSendData return -1 until resetSendVar or
        // resetOpenVar clears it.
        mSendingState = true;
        mCancelCount = 0;
        mAckTimeout = 1000;
        if(mWaitAckTimeoutTimer != null) {
            mWaitAckTimeoutTimer.cancel();
            mWaitAckTimeoutTimer = null;
        }  
      
        mWaitAckTimeoutTimer = new Timer();
        mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout);
        this.exchangeData(new CommData((byte) 67, null));
        mSendingLock.unlock();
        BluetoothLog.w("BluetoothCommManager", "cancelExchange -- return");
        return 0;
    }    

    @Override
    public synchronized void closeDevice() {
        mSendingLock.lock();
        if (!mOpenState) {
            BluetoothLog.w("BluetoothCommManager", "closeDevice--not open");
            mSendingLock.unlock();
            return;
        }
        BluetoothLog.w("BluetoothCommManager", "closing device");
        closeDevice=true;
        userCloseDevice = true;
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        reconnected=false;
        // Wakes a downloadSendData caller that is blocked waiting for a reply.
        mSendFrameBlockConditione.open();
        if (mWaitDataTimeoutTimer != null) {
            mWaitDataTimeoutTimer.cancel();
            mWaitDataTimeoutTimer = null;
        }
        if (mWaitAckTimeoutTimer != null) {
            mWaitAckTimeoutTimer.cancel();
            mWaitAckTimeoutTimer = null;
        }
        
        if(mCtrlHandler!= null){
            mCtrlHandler.removeMessages(0);
            mCtrlHandler.getLooper().quit();
            mCtrlHandler=null;
            mCtrlThread=null;            
        }
        if(mUnpackDataHandler!=null){
        	mUnpackDataHandler.removeMessages(0);
        	mUnpackDataHandler.getLooper().quit();
        	mUnpackDataHandler=null;
        	mUnpackDataThread=null;
        }
        if (mSetupConnectionThread != null) {
            mSetupConnectionThread.cancel();
            SetupConnectionThread thread_temp = mSetupConnectionThread;
            try {
                thread_temp.interrupt();
            } catch (Exception e) {
                BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e);
            }
            mSetupConnectionThread = null;
        }
        if (mExchangeThread != null){
            mExchangeThread.cancel();
        }
        long tempTime1 = System.currentTimeMillis();        
        BluetoothLog.w("BluetoothCommManager", "close--wait ACL disconnect broadcast");
        // mCloseDeviceCondition is static and shared by all instances. It waits up to 3000 ms for
        // the disconnect broadcast, or 500 ms when bNoWaitAclDisconnectBroadcast is set.
        if (bNoWaitAclDisconnectBroadcast==false){
            mCloseDeviceCondition.block(3000);
        }else{
            mCloseDeviceCondition.block(500);
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Closed again so the next close waits for a fresh open.
        mCloseDeviceCondition.close();
        
        if(broadcastThreadConnect !=null){
            broadcastThreadConnect.quit();
            broadcastThreadConnect=null;
        }else{
        	BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
        }	
        BluetoothLog.w("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
        if (ConnectStateReceiverRegistered) {
            try { 
                mContext.unregisterReceiver(bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered=false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.w("BluetoothCommManager", "Receiver not registered--13--");
            } catch (Exception e){
            	BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--55--");          
            }  	    
        }
        needSetpin=false;
        resetOpenVar();     
        if(downloadFlag == true){
            BluetoothLog.e("BluetoothCommManager", "closeDevice:downloadFlag=true,reset it");
            dataArray.clear();
            downloadFlag = false;
            downloadSendFramFlag = false;
            downloadRcvLen = 0;
            needWaitDataTimeout = true;
            mDownloadState = DownloadState.DOWNLOAD_END;
            // Wakes the waiting download with DOWNLOAD_END set first, so it sees the end rather
            // than an older state. dataArray must be non-null whenever downloadFlag is true.
            mDownLoadCondition.open();
        }
        commMode=-1;
        isExchanging=false;
        mDeviceState_temp=-1;
        isreconnectOpen=false;
        btDeviceCmp=null;
        if(mScanTimeoutTimer !=null){
            BluetoothLog.w("BluetoothCommManager", "cancel mScanTimeoutTimer--7");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer=null;
        }
        long tempTime2 = System.currentTimeMillis();
        long tempTimed=tempTime2-tempTime1;
        BluetoothLog.w("BluetoothCommManager", "tempTime2="+tempTime2+",tempTime1="+tempTime1+",tempTime2-tempTime1="+tempTimed);
        // The close is padded to at least about 1 s after the wait. For example, a broadcast after
        // 300 ms gives an elapsed time of about 400 ms, below 2000, so another 1000 ms is slept.
        // This is skipped when the no-wait flag was set.
        if ((bNoWaitAclDisconnectBroadcast==false)&&(tempTimed<2000)){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The no-wait flag applies to a single close only.
        bNoWaitAclDisconnectBroadcast=false;
        msocketLock = null;
        mSendingLock.unlock();
        BluetoothLog.w("BluetoothCommManager", "closing device end");
    }
    
    /**
     * Same teardown as closeDevice(). When needShutDown is set, it first sends frame 83 in state 6
     * and waits for mShutDownCondition.
     */
    public synchronized void closeDevice(boolean needShutDown) {
        mSendingLock.lock();
        if (!mOpenState) {
            BluetoothLog.w("BluetoothCommManager", "closeDevice(boolean needShutDown)--not open");
            mSendingLock.unlock();
            return;
        }
        BluetoothLog.e("BluetoothCommManager", "closing device"); 
        closeDevice=true;
        userCloseDevice = true;

        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        reconnected = false;
        mSendFrameBlockConditione.open();
        if(needShutDown){
            if (isExchanging) {
                isExchanging = false;
            }
          
            this.setDeviceState(6);
            mSendingState = true;
            mShutDownCount = 0;
            CommData commdata_tmp = new CommData((byte) 83, null);
            mAckTimeout = 1000;
            if(mWaitAckTimeoutTimer != null) {
                mWaitAckTimeoutTimer.cancel();
                mWaitAckTimeoutTimer = null;
            }
            mWaitAckTimeoutTimer = new Timer();
            mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout);
            this.exchangeData(commdata_tmp);            
            // release the lock while waiting for the shutdown to be acknowledged
            mSendingLock.unlock();
            mShutDownCondition.block();
            // Re-closed so that a later shutdown waits again.
            mShutDownCondition.close();
            mSendingLock.lock();
        }    
        if (mWaitDataTimeoutTimer != null) {
            mWaitDataTimeoutTimer.cancel();
            mWaitDataTimeoutTimer = null;
        }
        if (mWaitAckTimeoutTimer != null) {
            mWaitAckTimeoutTimer.cancel();
            mWaitAckTimeoutTimer = null;
        }    
        if(mCtrlHandler!= null){
            mCtrlHandler.removeMessages(0);
            mCtrlHandler.getLooper().quit();
            mCtrlHandler=null;
            mCtrlThread=null;
        }
        if(mUnpackDataHandler!=null){
        	mUnpackDataHandler.removeMessages(0);
        	mUnpackDataHandler.getLooper().quit();
        	mUnpackDataHandler=null;
        	mUnpackDataThread=null;
        }
        if (mSetupConnectionThread != null) {
            mSetupConnectionThread.cancel();
            SetupConnectionThread thread_temp = mSetupConnectionThread;
            try {
                thread_temp.interrupt();
            } catch (Exception e) {
                BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e);
            }
            mSetupConnectionThread = null;
        }
        if (mExchangeThread != null){
            mExchangeThread.cancel();
        }
        long tempTime1 = System.currentTimeMillis();
        
        BluetoothLog.w("BluetoothCommManager", "close--wait ACL disconnect broadcast");
        if (bNoWaitAclDisconnectBroadcast==false){
            mCloseDeviceCondition.block(3000);
        }else{
            mCloseDeviceCondition.block(500);
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mCloseDeviceCondition.close();
        
        if(broadcastThreadConnect !=null){
            broadcastThreadConnect.quit();
            broadcastThreadConnect=null;
        }else{
        	BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
        }	
        BluetoothLog.w("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
        if (ConnectStateReceiverRegistered) {
            try { 
                mContext.unregisterReceiver(bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered=false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.w("BluetoothCommManager", "Receiver not registered--13--");
            } catch (Exception e){
            	BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--56--");          
            }  	    
        }
        needSetpin=false;
        resetOpenVar();   
        if(downloadFlag == true){
            BluetoothLog.e("BluetoothCommManager", "closeDevice:downloadFlag=true,reset it");
            dataArray.clear();
            downloadFlag = false;
            downloadSendFramFlag = false;
            downloadRcvLen = 0;
            needWaitDataTimeout = true;
            mDownloadState = DownloadState.DOWNLOAD_END;
            mDownLoadCondition.open();
        }
        commMode=-1;
        isExchanging=false;
        mDeviceState_temp=-1;
        isreconnectOpen=false;
        btDeviceCmp=null;
        if(mScanTimeoutTimer !=null){
            BluetoothLog.w("BluetoothCommManager", "cancel mScanTimeoutTimer--8");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer=null;
        }
        long tempTime2 = System.currentTimeMillis();
        long tempTimed=tempTime2-tempTime1;
        BluetoothLog.w("BluetoothCommManager", "tempTime2="+tempTime2+",tempTime1="+tempTime1+",tempTime2-tempTime1="+tempTimed);
        if ((bNoWaitAclDisconnectBroadcast==false)&&(tempTimed<2000)){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        bNoWaitAclDisconnectBroadcast=false;
        msocketLock = null;
        mSendingLock.unlock();
        BluetoothLog.w("BluetoothCommManager", "closing device end");
    }

    /**
     * Back to state 2 with the default 1000/5000 ms timeouts. This allows the next send.
     */
    private void resetSendVar() {
        mAckTimeout = 1000;
        mDataTimeout = 5000;
        setDeviceState(2);
        mSendingState = false;
        
    }

    /**
     * State 0 and mOpenState false. After this, every send, cancel and close returns early as not
     * open.
     */
    private void resetOpenVar() {
        mAckTimeout = 1000;
        mDataTimeout = 5000;
        setDeviceState(0);
        mSendingState = false;
        mOpenState = false;
        
    }


}
