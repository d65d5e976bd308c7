package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import com.teltalor.het.comm.api.CommunicationManagerBase;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;

@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase
{
    private static Context mContext;
    private static ConditionVariable mCloseDeviceCondition = new ConditionVariable();
    private static boolean ConnectStateReceiverRegistered = false;
    private static Handler mCtrlHandler = null;

    private static boolean closeDevice = false;
    private static boolean bNoWaitAclDisconnectBroadcast = false;
    private static BluetoothDevice btDeviceCmp = null;
    
    private SetupConnectionThread mSetupConnectionThread;
    
    private ExchangeThread mExchangeThread;
    private Lock mSendingLock = null;
    private Lock msocketLock = null;
    
    private boolean mOpenState = false;
    
    private HandlerThread broadcastThreadConnect = null;
    
    private CtrlThread mCtrlThread = null;
    
    private UnpackDataThread mUnpackDataThread = null;
    private Handler mUnpackDataHandler = null;

    private ConditionVariable mSendFrameBlockConditione = null;
    
    private boolean needSetpin = false;

    private boolean reconnected = false;
    
    private boolean userCloseDevice = false;
    
    private Timer mWaitAckTimeoutTimer = null;
    private Timer mWaitDataTimeoutTimer = null;
    private int commMode =-1;
    private boolean isExchanging = false;
    private boolean isreconnectOpen = false;

    private Timer mScanTimeoutTimer = null;

    private boolean needWaitDataTimeout = true;

    private int mDeviceState_temp = -1;
    
    private List<Byte> dataArray;
    private ConditionVariable mDownLoadCondition;
    private boolean downloadFlag;
    private boolean downloadSendFramFlag;
    private int downloadRcvLen;
    private DownloadState mDownloadState;
    private enum DownloadState
    {
        DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR,
    }
    /**
     * Closes the link and resets all open-state fields while holding both this object's monitor
     * and mSendingLock, so no frame can be sent during teardown. When not open it only logs, and
     * it releases the lock on both exits.
     */
    @Override
    public synchronized void closeResource()
    {      
        mSendingLock.lock();

        if (!mOpenState){
            BluetoothLog.w("BluetoothCommManager", "closeResource--not open");
            mSendingLock.unlock();
            return;
        }   
        BluetoothLog.w("BluetoothCommManager", "closing Resource");
        // Both flags are set first, then 20 ms pass before handlers, timers and threads are torn
        // down, so running threads can see the flags while they still exist.
        closeDevice = true;
        userCloseDevice = true;
        try
        {
            Thread.sleep(20);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        this.reconnected = false;
        // Releases any sender blocked on a frame so that it does not stay parked after the close.
        mSendFrameBlockConditione.open();
        if(mWaitDataTimeoutTimer != null){
            mWaitDataTimeoutTimer.cancel();
            mWaitDataTimeoutTimer = null;
        }
        if(mWaitAckTimeoutTimer != null){
            mWaitAckTimeoutTimer.cancel();
            mWaitAckTimeoutTimer = null;
        }
        if(mCtrlHandler != null){
            // Pending messages with what 0 are dropped before the looper quits. The handler and
            // thread references are then cleared, so a later open has to create new ones.
            mCtrlHandler.removeMessages(0);
            mCtrlHandler.getLooper().quit();
            mCtrlHandler = null;
            mCtrlThread = null;
        }
        if(mUnpackDataHandler != null){
          mUnpackDataHandler.removeMessages(0);
          mUnpackDataHandler.getLooper().quit();
          mUnpackDataHandler = null;
          mUnpackDataThread = null;
        }
        if(mSetupConnectionThread != null)
        {
            // cancel3 runs before interrupt. The interrupt is wrapped so that an exception from it
            // cannot stop the rest of the close.
            mSetupConnectionThread.cancel3();
            SetupConnectionThread thread_temp=mSetupConnectionThread;
            try{
                thread_temp.interrupt();
            }
            catch (Exception e)
            {
        BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
            }
            mSetupConnectionThread = null;
        }
        if(mExchangeThread != null)
        {
            mExchangeThread.cancel2();
        }
        long tempTime1 = System.currentTimeMillis();
        BluetoothLog.w("BluetoothCommManager", "close--wait ACL disconnect broadcast");
        // Waits for the ACL disconnect broadcast to open mCloseDeviceCondition. block returns as
        // soon as the condition is opened; otherwise it returns after 500 ms when
        // bNoWaitAclDisconnectBroadcast is set and after 3000 ms when it is not.
        if(bNoWaitAclDisconnectBroadcast){
            mCloseDeviceCondition.block(500);
        }else{
            mCloseDeviceCondition.block(3000);
        }
        try
        {
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        // The condition is re-armed only after the wait. An open that arrived during teardown is
        // consumed here, so the next close waits afresh.
        mCloseDeviceCondition.close();
        if(broadcastThreadConnect != null)
        {
            broadcastThreadConnect.quit();
            broadcastThreadConnect = null;
        }
        else
        {  
            BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
        }
      
        BluetoothLog.w("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
      ///////////////////Unregister the bluetoothConnectStateRequest begin///////////////  
        if(ConnectStateReceiverRegistered) {
            try {
                mContext.unregisterReceiver(bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered = false;
            }
            catch(IllegalArgumentException e) {
                BluetoothLog.w("BluetoothCommManager", "Receiver not registered--13--");
            }
            catch(Exception e) {
                BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--57--");
            }        
        }    
     //////////////////Unregister the bluetoothConnectStateRequest end///////////////////       
                                         
        resetOpenVar();
        
        needSetpin = false;
        
        // Wakes any thread waiting on mDownLoadCondition with the state already set to
        // DOWNLOAD_END, so a waiting download sees the end state.
        if(downloadFlag){
                BluetoothLog.e("BluetoothCommManager", "closeDevice:downloadFlag=true,reset it" );
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                mDownLoadCondition.open();
        }
        commMode =-1;
        this.isExchanging = false;
        this.mDeviceState_temp = -1;
        this.isreconnectOpen = false;
        btDeviceCmp = null;
        if(mScanTimeoutTimer!=null){
            BluetoothLog.w("BluetoothCommManager", "cancel mScanTimeoutTimer--9");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer = null;
        }
        long tempTime2 = System.currentTimeMillis();
        long tempTime = tempTime2 -tempTime1;
        BluetoothLog.w("BluetoothCommManager", "tempTime2="+ tempTime2+ ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1=" + tempTime);
        // Elapsed time is measured from just before the broadcast wait, so a quick disconnect is
        // padded with another second. Example: the broadcast arrives after 300 ms, plus the 100 ms
        // sleep, gives about 400 ms; that is under 2000, so 1000 ms more are slept. A full 3000 ms
        // timeout skips the padding.
        if(!bNoWaitAclDisconnectBroadcast && tempTime<2000){
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        // The no-wait flag applies to a single close and is cleared here whether or not it took
        // effect.
        bNoWaitAclDisconnectBroadcast = false;
        // The socket lock reference is dropped before mSendingLock is released, so the first
        // sender after this close sees it as null.
        this.msocketLock = null;
        mSendingLock.unlock();
        BluetoothLog.w("BluetoothCommManager", "closing Resource end");
    }
    
    /**
     * Same teardown as closeResource, but it takes neither the monitor nor mSendingLock and does
     * not check mOpenState. It always waits up to 3000 ms for the disconnect broadcast, leaves
     * bNoWaitAclDisconnectBroadcast as it is, and also clears mExchangeThread.
     */
    private void closeResourceInner()
    {      
        BluetoothLog.w("BluetoothCommManager", "closeResourceInner");
        closeDevice = true;
        userCloseDevice = true;
        try
        {
            Thread.sleep(20);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        this.reconnected = false;
        mSendFrameBlockConditione.open();
        if(mWaitDataTimeoutTimer != null){
            mWaitDataTimeoutTimer.cancel();
            mWaitDataTimeoutTimer = null;
        }
        if(mWaitAckTimeoutTimer != null){
            mWaitAckTimeoutTimer.cancel();
            mWaitAckTimeoutTimer = null;
        }
        if(mCtrlHandler != null){
            mCtrlHandler.removeMessages(0);
            mCtrlHandler.getLooper().quit();
            mCtrlHandler = null;
            mCtrlThread = null;
        }
        if(mUnpackDataHandler != null){
          mUnpackDataHandler.removeMessages(0);
          mUnpackDataHandler.getLooper().quit();
          mUnpackDataHandler = null;
          mUnpackDataThread = null;
        }
        if(mSetupConnectionThread != null)
        {
            mSetupConnectionThread.cancel3();
            SetupConnectionThread thread_temp=mSetupConnectionThread;
            try{
                thread_temp.interrupt();
            }
            catch (Exception e)
            {
        BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
            }
            mSetupConnectionThread = null;
        }
        if(mExchangeThread != null)
        {
            mExchangeThread.cancel2();
            mExchangeThread = null;
        }
        long tempTime1 = System.currentTimeMillis();
        BluetoothLog.w("BluetoothCommManager", "close--wait ACL disconnect broadcast");
            mCloseDeviceCondition.block(3000);
        try
        {
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        mCloseDeviceCondition.close();
        if(broadcastThreadConnect != null)
        {
            broadcastThreadConnect.quit();
            broadcastThreadConnect = null;
        }
        else
        {  
            BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
        }
      
        BluetoothLog.w("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
      ///////////////////Unregister the bluetoothConnectStateRequest begin///////////////  
        if(ConnectStateReceiverRegistered) {
            try {
                mContext.unregisterReceiver(bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered = false;
            }
            catch(IllegalArgumentException e) {
                BluetoothLog.w("BluetoothCommManager", "Receiver not registered--13--");
            }
            catch(Exception e) {
                BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--58--");
            }        
        }    
     //////////////////Unregister the bluetoothConnectStateRequest end///////////////////       
                                         
        resetOpenVar();
        
        needSetpin = false;
        
        if(downloadFlag){
                BluetoothLog.e("BluetoothCommManager", "closeResourceInner:downloadFlag=true,reset it" );
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                mDownLoadCondition.open();
        }
        commMode =-1;
        this.isExchanging = false;
        this.mDeviceState_temp = -1;
        this.isreconnectOpen = false;
        btDeviceCmp = null;
        if(mScanTimeoutTimer!=null){
            BluetoothLog.w("BluetoothCommManager", "cancel mScanTimeoutTimer--9");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer = null;
        }
        long tempTime2 = System.currentTimeMillis();
        long tempTime = tempTime2 -tempTime1;
        BluetoothLog.w("BluetoothCommManager", "tempTime2="+ tempTime2+ ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1=" + tempTime);
        // Here the padding depends only on elapsed time, not on the no-wait flag.
        if(tempTime<2000){
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
        }

        this.msocketLock = null;
        BluetoothLog.w("BluetoothCommManager", "closeResourceInner done");
    }
    
    /**
     * Lighter close used before reconnecting. It leaves closeDevice, mWaitDataTimeoutTimer, the
     * download state, commMode, isExchanging and mScanTimeoutTimer untouched, and it does not wait
     * on mCloseDeviceCondition.
     */
    private synchronized void closeResourceForReconnect()
    {
        mSendingLock.lock();

        if (!mOpenState){
            BluetoothLog.w("BluetoothCommManager", "closeResourceForReconnect--not open");
            mSendingLock.unlock();
            return;
        }
        BluetoothLog.w("BluetoothCommManager", "closeResourceForReconnect");
        userCloseDevice = true;
        try
        {
            Thread.sleep(20);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        this.reconnected = false;
        mSendFrameBlockConditione.open();
        if(mWaitAckTimeoutTimer != null){
            BluetoothLog.w("BluetoothCommManager", "closeResourceForReconnect-cancel mWaitAckTimeoutTimer");
            mWaitAckTimeoutTimer.cancel();
            mWaitAckTimeoutTimer = null;
        }
        if(mCtrlHandler != null){
            mCtrlHandler.removeMessages(0);
            mCtrlHandler.getLooper().quit();
            mCtrlHandler = null;
            mCtrlThread = null;
        }
        if(mUnpackDataHandler != null){
          mUnpackDataHandler.removeMessages(0);
          mUnpackDataHandler.getLooper().quit();
          mUnpackDataHandler = null;
          mUnpackDataThread = null;
        }
        if(mSetupConnectionThread != null)
        {
            mSetupConnectionThread.cancel3();
            SetupConnectionThread thread_temp=mSetupConnectionThread;
            try{
                thread_temp.interrupt();
            }
            catch (Exception e)
            {
            	BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
            }
            mSetupConnectionThread = null;
        }
        if(mExchangeThread != null)
        {
            mExchangeThread.cancel2();
            mExchangeThread = null;
        }
        // A fixed 500 ms pause takes the place of the broadcast wait before the broadcast thread
        // is stopped.
        try
        {
            Thread.sleep(500);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }     
        if(broadcastThreadConnect != null)
        {
            broadcastThreadConnect.quit();
            broadcastThreadConnect = null;
        }
        else
        {  
            BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
        }
      
        BluetoothLog.w("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);

      ///////////////////Unregister the bluetoothConnectStateRequest begin///////////////  
        if(ConnectStateReceiverRegistered) {
            try {
                mContext.unregisterReceiver(bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered = false;
            }
            catch(IllegalArgumentException e) {
                BluetoothLog.w("BluetoothCommManager", "Receiver not registered--13--");
            }
            catch(Exception e) {
                BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--59--");
            }        
        }    
     //////////////////Unregister the bluetoothConnectStateRequest end///////////////////       

        resetOpenVar();
        needSetpin = false;

        this.mDeviceState_temp = -1;
        this.isreconnectOpen = false;
        this.msocketLock = null;
        btDeviceCmp = null;
        mSendingLock.unlock();
        BluetoothLog.w("BluetoothCommManager", "closeResourceForReconnect end");
    }
    
  private enum ProgressState{
      NOTSTART,START,FINISHED
  }
  
  /**
   * States of the frame parser, in the order the fields arrive: start byte, frame type, frame
   * number high then low byte, length high then low byte, data, LRC check byte, end byte.
   */
  private enum UnpackState
  {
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
   * Save bluetooth communication parameters to filesystem.
   * @param context Context whose files directory holds the parameter file
   * @param BluetoothCommParam The parameters to save
   * @return Result of invoked API.
   */
  private boolean saveBluetoothCommParameterToFileSystem(Context context, BluetoothCommParam BluetoothCommParam) {
      boolean ret = false;
      CommParameter commParam = new CommParameter(BluetoothCommParam); 
      
      BluetoothLog.w("BluetoothCommManager", "save par to filesystem,BluetoothCommParam.rfCommMethod="+(int) BluetoothCommParam.XCP_getRfCommMethod()
      		+",BluetoothCommParam.sleepTime="+(int) BluetoothCommParam.XCP_getSleepTime()
      		+",BluetoothCommParam.needPair="+(int) BluetoothCommParam.XCP_getNeedPair());
      
      File fileRoot = context.getFilesDir();
      
      // The file lives at <files dir>/btCommParam/btHetParams.xml, the same path the load method
      // reads.
      File commParFile = new File(fileRoot.getPath() + File.separator +"btCommParam" );
      File btComParFile = new File(fileRoot.getPath() + File.separator +"btCommParam" + File.separator + "btHetParams.xml");
  
      // The empty file is created only when the directory is missing. If the directory exists
      // without the file, nothing is created here and the outcome rests on save. Either way the
      // method returns true only when save reports success.
      if (!commParFile.exists())  
      {
          commParFile.mkdirs();//create dir in filesystem
          try  
          {  
              btComParFile.createNewFile();  
          }  
          catch (IOException e1)  
          {  
              e1.printStackTrace();
              BluetoothLog.w("BluetoothCommManager", "save--btComParFile.createNewFile() failure!---IOException");
              // Returns false without attempting save when the file cannot be created.
              return ret;
          }  
      }  
      
          BluetoothLog.w("BluetoothCommManager", "save path = " + btComParFile.getAbsolutePath());
          
          if (commParam.save(btComParFile.getAbsolutePath())) 
          {
              ret = true;
              BluetoothLog.w("BluetoothCommManager", "save path success!");
          }else{
              BluetoothLog.w("BluetoothCommManager", "save path failure!");
          }
      
      return ret;
  }
  
  /**
   * Load bluetooth communication parameters from filesystem.
   * @return BluetoothCommParam.
   */
  private BluetoothCommParam loadBluetoothCommParameterFromFileSystem(Context context) {
      CommParameter Commparam = new CommParameter();   
      File fileRoot = context.getFilesDir();
      
      File CommParFile = new File(fileRoot.getPath() +  File.separator +"btCommParam");
      File btComParFile = new File(fileRoot.getPath() + File.separator + "btCommParam" + File.separator + "btHetParams.xml");
  
      // Returns null both when the file is absent and when load fails, so callers must treat null
      // as no saved parameters.
      if (!btComParFile.exists())  
      {
          BluetoothLog.w("BluetoothCommManager", "load-- " + btComParFile.toString() + ","+"not exist ");
          return null;
      }
      
          BluetoothLog.w("BluetoothCommManager", "Load path = " + btComParFile.getAbsolutePath());
          
          if (Commparam.load(btComParFile.getAbsolutePath())) 
          {
              BluetoothLog.w("BluetoothCommManager", "load path success!");
              
              BluetoothLog.w("BluetoothCommManager", "load--commparams = " + Commparam.getBluetoothCommParam().toString());
              return Commparam.getBluetoothCommParam();
          }

          BluetoothLog.w("BluetoothCommManager", "load--load path failure!");
      
      return null;
  }



}
