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

public class BluetoothManager_raw extends CommunicationManagerBase
{
  /**
   * Static, so shared by every instance. The last context set wins.
   */
  private static Context mContext = null;
  private static boolean ConnectStateReceiverRegistered = false;
  private static boolean readBlockFlag = false;

  private static boolean closeDevice = false;

  private static BluetoothDevice btDeviceCmp = null;
  private static boolean TestMode_notDelay = false;

  private enum SearchState
  {
    NOTSTART, START, FINISHED

  }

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

  private boolean isSearchComplete=false;

  private short needPair = -1;
  private short needPair_adjust = -1;

  private CtrlThread mCtrlThread = null;
  private CallbackThread mCallbackThread = null;
  private ConditionVariable mSetupThreadCancelCondition = null;

  private boolean userCloseDevice = false;

  private int commMode = -1;
  /*主从模式*/
  private final int MODE_MASTERSLAVE;
  /*双工模式*/
  private final int MODE_DUPLEX;

  private boolean isreconnectOpen;

  private BluetoothDevice btDevice;

  private int creabBondCount;

  private boolean isOpenWithPara;

  private Timer mScanTimeoutTimer;

  private ArrayList<Byte> rawDataList;

  private ArrayList<Byte> dataList;

  private Object unpackObjectLock_data;

  private boolean isBreakOpenProcess;

  private boolean pairing;

  private boolean sOpenBluetoothSuccess;
  private ConditionVariable sOpenBluetoothCondition;

  private BluetoothAdapter mBluetoothAdapter;

  private final BroadcastReceiver sBluezStateReceiver;

  private BroadcastReceiver bluetoothPairingRequest;

  /**
   * Returns 0 when connected or already open, -1 for an illegal MAC, -2 for most failures, and -3
   * either for an unknown mode or for a connection wait that ran past 59 s. It blocks for up to 10
   * s to enable Bluetooth, 40 s to bond and 60 s to connect.
   */
  @Override
  public synchronized int openDevice(String mac, final CommunicationCallBack cb,final CommunicationMode mode)
  {

    // No finally block releases this lock, so every return below unlocks it by hand. Any new early
    // return must do the same, or the next openDevice will block for good.
    mSendingLock.lock();
    if (mOpenState)
    {
      mSendingLock.unlock();
      return 0;
    }
    BluetoothLog.w("BluetoothCommManager_raw",
            "openDevice(identifiers,cb,mode)");

    BluetoothLog.w("BluetoothCommManager_raw", "mac=" + mac);

    /*convert mode to inner mode values*/
    if (mode == CommunicationMode.MODE_MASTERSLAVE)
    {
      commMode = 0;
      BluetoothLog.w("BluetoothCommManager_raw", "opening device--CommunicationMode=MODE_MASTERSLAVE");
    } else if (mode == CommunicationMode.MODE_DUPLEX)
    {
      commMode = 1;
      BluetoothLog.w("BluetoothCommManager_raw", "opening device--CommunicationMode=MODE_DUPLEX");
    } else
    {
      BluetoothLog.w("BluetoothCommManager_raw", "opening device--CommunicationMode error");
      mSendingLock.unlock();
      return -3;
    }
    isSearchComplete = true;
    CommunicationManagerBase.stopSearchDevices();

    mCallback = cb;

    isreconnectOpen = false;
    // Each open gets a new condition, so an open() left over from an earlier bond wait cannot
    // release this one. It is nulled after use.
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

    // A pending scan timeout would call stopDiscovery during the connect, so it is cancelled here.
    if (mScanTimeoutTimer != null)
    {
      BluetoothLog.w("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--6");
      mScanTimeoutTimer.cancel();
      mScanTimeoutTimer = null;
    }

    // Drops bytes left from the previous session, under the same lock that guards both lists.
    synchronized (unpackObjectLock_data)
    {
      rawDataList.clear();
      dataList.clear();
    }

    // Accepts only the colon form with uppercase hex, such as "00:11:22:AA:BB:CC". Null or
    // lowercase gives -1.
    if (!BluetoothAdapter.checkBluetoothAddress(mac))
    {
      BluetoothLog.e("BluetoothCommManager_raw",
              "bluetooth device is not legal," + mac);
      mSendingLock.unlock();
      return -1;
    }

    mBtAdapter = mBluetoothAdapter;

    BluetoothDevice remoteDevice = mBtAdapter.getRemoteDevice(mac);
    btDevice = remoteDevice;

    // Static, so the last device opened by any instance is kept here.
    btDeviceCmp = remoteDevice;



    if (!mBtAdapter.isEnabled())
    {
      BluetoothLog.e("BluetoothCommManager_raw",
              "Bluetooth is not open,opening now!");


      // Create a new thread and a associated Handler
      HandlerThread thread = new HandlerThread("BluetoothOPThread");
      thread.start();
      Handler handler = new Handler(thread.getLooper());
      try
      {
        Thread.sleep(200);
      }
      catch (InterruptedException e1)
      {
        e1.printStackTrace();
      }
      IntentFilter intentFilter=new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
      try
      {
        // The receiver runs on its own HandlerThread, not the caller's looper. This call blocks
        // below, so a receiver on the caller's thread could never run if the caller is the main
        // thread.
        mContext.registerReceiver(sBluezStateReceiver,intentFilter , null , handler);
      }
      catch(IllegalStateException e)
      {
        e.printStackTrace();
        BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--1-5-");
        thread.quit();
        mSendingLock.unlock();
        return -2;
      }
      catch(Exception e)
      {
        e.printStackTrace();
        BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--15--");
        thread.quit();
        mSendingLock.unlock();
        return -2;
      }


      if (!mBtAdapter.enable())
      {
        BluetoothLog.e("BluetoothCommManager_raw",
                "Bluetooth is opening failed !");
        try
        {
          mContext.unregisterReceiver(sBluezStateReceiver);
        }
        catch(IllegalArgumentException e)
        {
          BluetoothLog.w("BluetoothCommManager_raw", "IllegalArgumentException");
        }
        catch(Exception e)
        {
          BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--41--");
        }
        thread.quit();

        mSendingLock.unlock();
        return -2;
      }

      // sOpenBluetoothSuccess, not the return of block, decides the result. close() re-arms the
      // condition so a later open waits again.
      sOpenBluetoothCondition.block(10000);
      sOpenBluetoothCondition.close();
      try
      {
        mContext.unregisterReceiver(sBluezStateReceiver);
      }
      catch(IllegalArgumentException e)
      {
        BluetoothLog.w("BluetoothCommManager_raw", "IllegalArgumentException");
      }
      catch(Exception e)
      {
        BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--42--");
      }
      thread.quit();
      if (!sOpenBluetoothSuccess)
      {
        mSendingLock.unlock();
        return -2;
      }
    }

    // Discovery is cancelled before connecting. Android advises this because an active discovery
    // slows connection setup.
    if (mBtAdapter.isDiscovering())
    {
      BluetoothLog.e("BluetoothCommManager_raw",
              "is discovering, cancelDisCovery");
      mBtAdapter.cancelDiscovery();
    }

    // Create a new thread and a associated Handler
    broadcastThread = new HandlerThread(
            "landirobertbluetoothmangerbroadcastthread");
    broadcastThread.start();
    broadcastHandler = new Handler(broadcastThread.getLooper());

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
    intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
    // Maximum priority so this receiver comes first for ordered broadcasts such as
    // PAIRING_REQUEST.
    intentFilter.setPriority(Integer.MAX_VALUE);

    try
    {
      mContext.registerReceiver(bluetoothPairingRequest,  intentFilter , null , broadcastHandler);
    }
    catch(IllegalStateException e)
    {
      e.printStackTrace();
      BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--2-5-");
      broadcastThread.quit();
      mSendingLock.unlock();
      return -2;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--16--");
      broadcastThread.quit();
      mSendingLock.unlock();
      return -2;
    }

    userCloseDevice = false;

    BluetoothLog.w("BluetoothCommManager_raw",  "opendevice()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
    // The static flag keeps one ACL_DISCONNECTED receiver across opens and instances. Any leftover
    // registration is removed first, and IllegalArgumentException just means none was registered.
    if(!ConnectStateReceiverRegistered)
    {
      try
      {
        mContext.unregisterReceiver(bluetoothConnectStateRequest);
        ConnectStateReceiverRegistered = false;
      }
      catch (IllegalArgumentException localIllegalArgumentException_1)
      {
        BluetoothLog.w("BluetoothCommManager_raw",  "Receiver not registered--8--");
      }
      catch (Exception localExceptionx)
      {
        BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--43--");
      }
      // Create a new thread and a associated Handler
      broadcastThreadConnect = new HandlerThread(
              "landibluetoothmangerbroadcastthreadconnect");
      broadcastThreadConnect.start();
      broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());

      IntentFilter intentFilter1 = new IntentFilter();
      intentFilter1.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
      intentFilter1.setPriority(Integer.MAX_VALUE);
      try
      {
        mContext.registerReceiver(bluetoothConnectStateRequest, intentFilter1, null,broadcastHandlerConnect);
      }
      catch(IllegalStateException e)
      {
        e.printStackTrace();
        BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--3-5-");
        // If the disconnect receiver cannot be registered, the pairing receiver and both threads
        // are undone before returning -2.
        broadcastThread.quit();
        try
        {
          mContext.unregisterReceiver(bluetoothPairingRequest);
        }
        catch (IllegalArgumentException localIllegalArgumentException_13)
        {
          BluetoothLog.e("BluetoothCommManager_raw",  "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
        }
        catch (Exception localExceptionx)
        {
          BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--44--");
        }
        broadcastThreadConnect.quit();
        mSendingLock.unlock();
        return -2;
      }
      catch(Exception e)
      {
        e.printStackTrace();
        BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--17--");
        broadcastThread.quit();
        try
        {
          mContext.unregisterReceiver(bluetoothPairingRequest);
        }
        catch (IllegalArgumentException localIllegalArgumentException_13)
        {
          BluetoothLog.e("BluetoothCommManager_raw",  "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
        }
        catch (Exception localExceptionx)
        {
          BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--44--");
        }
        broadcastThreadConnect.quit();
        mSendingLock.unlock();
        return -2;
      }
      ConnectStateReceiverRegistered = true;
    }

    mSetupConnectionSuccess = false;
    this.mSetupConnectionThread = new SetupConnectionThread(remoteDevice);
    BluetoothLog.w("BluetoothCommManager_raw", "opendevice()--cancelDiscovery");
    mBtAdapter.cancelDiscovery();

    BluetoothLog.w("BluetoothCommManager_raw",  "phone model=" + Build.MODEL);


    // needPair 0 skips bonding. Its default of -1 goes through the bond check.
    if (needPair == 0)
    {
      BluetoothLog.w("BluetoothCommManager_raw",
              "par file indicate this phone can not pair here.");
      this.mSetupConnectionThread.setDaemon(true);
      this.mSetupConnectionThread.start();
      setDeviceState(1);
    }
    else
    {

      if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE)
      {
        bondedLastTime = false;
        try
        {
          boolean creatbond = ClsUtils.createBond(remoteDevice.getClass(),
                  remoteDevice);

          if (!creatbond)
          {
            BluetoothLog.e("BluetoothCommManager_raw",
                    "ClsUtils.createBond fail.");
            this.mSetupConnectionThread.setDaemon(true);
            this.mSetupConnectionThread.start();
            setDeviceState(1);
          }
          else
          {
            BluetoothLog.w("BluetoothCommManager_raw",
                    "opendevice()--wait pair");
            // Bonding gets 40 s. The bond state is read again afterwards because the wait can end
            // by timeout or by a signal.
            boolean bondRet = mSetupBondCondition.block(40 * 1000);
            mSetupBondCondition.close();
            mSetupBondCondition = null;

            if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED)
            {
              this.mSetupConnectionThread.setDaemon(true);
              this.mSetupConnectionThread.start();
              setDeviceState(1);
            }
            else
            {
              BluetoothLog.d("BluetoothCommManager_raw", "pairing=" + pairing
                      + ",block ret=" + bondRet + ",creabBondCount="
                      + creabBondCount);

              // no pairing dialog seen and the wait timed out: try to connect without pairing
              if ((!pairing) && (!bondRet))
              {
                needPair_adjust = 0;
                this.mSetupConnectionThread.setDaemon(true);
                this.mSetupConnectionThread.start();
                setDeviceState(1);
              }
              else if ((pairing) || (creabBondCount < 6))
              {
                broadcastThread.quit();
                try
                {
                  mContext.unregisterReceiver(bluetoothPairingRequest);
                }
                catch (IllegalArgumentException localIllegalArgumentException_13)
                {
                  BluetoothLog.e("BluetoothCommManager_raw",  "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                }
                catch (Exception localExceptionx)
                {
                  BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--45--");
                }

                if (broadcastThreadConnect != null)
                {
                  broadcastThreadConnect.quit();
                  broadcastThreadConnect = null;
                }
                else
                  BluetoothLog.w("BluetoothCommManager_raw",
                          "broadcastThreadConnect=null");

                try
                {
                  mContext.unregisterReceiver(bluetoothConnectStateRequest);
                  ConnectStateReceiverRegistered = false;
                }
                catch (IllegalArgumentException localIllegalArgumentException_1)
                {
                  BluetoothLog.w("BluetoothCommManager_raw",  "Receiver not registered--133--");
                }
                catch (Exception localExceptionx)
                {
                  BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--46--");
                }

                setDeviceState(0);

                if (mSetupConnectionThread != null)
                {
                  mSetupConnectionThread.cancel7();
                  final SetupConnectionThread thread_temp = mSetupConnectionThread;
                  try
                  {
                    thread_temp.interrupt();
                  }
                  catch(Exception e)
                  {
                    BluetoothLog.w("BluetoothCommManager_raw",
                            "Exception-1-thread_temp.interrupt Exception:"+e);
                  }
                  mSetupConnectionThread = null;
                }
                try
                {
                  Thread.sleep(100);
                }
                catch (InterruptedException e1)
                {
                  e1.printStackTrace();
                }
                BluetoothLog.e("BluetoothCommManager_raw",
                        "opendevice--pair timeout or pinCode wrong");
                mSendingLock.unlock();
                return -2;
              }
              else
              {
                needPair_adjust = 0;
                this.mSetupConnectionThread.setDaemon(true);
                this.mSetupConnectionThread.start();
                setDeviceState(1);

              }

            }

          }

        }
        catch (Exception e)
        {
          e.printStackTrace();
          BluetoothLog.e("BluetoothCommManager_raw",
                  "Exception e--ClsUtils.createBond fail.");

          if (mSetupConnectionThread == null)
          {
            BluetoothLog.e("BluetoothCommManager_raw",
                    "mSetupConnectionThread=null--5--");
            broadcastThread.quit();
            try
            {
              mContext.unregisterReceiver(bluetoothPairingRequest);
            }
            catch (IllegalArgumentException localIllegalArgumentException_13)
            {
              BluetoothLog.e("BluetoothCommManager_raw",  "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
            }
            catch (Exception localExceptionx)
            {
              BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--45--");
            }

            if (broadcastThreadConnect != null)
            {
              broadcastThreadConnect.quit();
              broadcastThreadConnect = null;
            }
            else
              BluetoothLog.w("BluetoothCommManager_raw",
                      "broadcastThreadConnect=null");

            try
            {
              mContext.unregisterReceiver(bluetoothConnectStateRequest);
              ConnectStateReceiverRegistered = false;
            }
            catch (IllegalArgumentException localIllegalArgumentException_1)
            {
              BluetoothLog.w("BluetoothCommManager_raw",  "Receiver not registered--133--");
            }
            catch (Exception localExceptionx)
            {
              BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--46--");
            }

            setDeviceState(0);

            if (mSetupConnectionThread != null)
            {
              mSetupConnectionThread.cancel7();
              final SetupConnectionThread thread_temp = mSetupConnectionThread;
              try
              {
                thread_temp.interrupt();
              }
              catch(Exception e_100)
              {
                BluetoothLog.w("BluetoothCommManager_raw",
                        "Exception-1-thread_temp.interrupt Exception:"+e_100);
              }
              mSetupConnectionThread = null;
            }
            try
            {
              Thread.sleep(100);
            }
            catch (InterruptedException e1)
            {
              e1.printStackTrace();
            }
            BluetoothLog.e("BluetoothCommManager_raw",
                    "opendevice--mSetupConnectionThread=null,return -2");

            mSendingLock.unlock();
            return -2;
          }
          // When createBond throws, the connection is still tried without a bond.
          this.mSetupConnectionThread.setDaemon(true);
          this.mSetupConnectionThread.start();
          setDeviceState(1);

        }

      }
      else
      {
        // Already bonded, so no pairing wait is needed.
        bondedLastTime = true;
        BluetoothLog.w("BluetoothCommManager_raw",
                "bonded last time, connect directly");
        this.mSetupConnectionThread.setDaemon(true);
        this.mSetupConnectionThread.start();
        setDeviceState(1);
      }

    }

    long currentTime = System.currentTimeMillis();
    // Waits up to 60 s for the setup thread to open mSetupConnectionCondition. The elapsed time is
    // kept because it picks the failure code: a wait that ends after 60,000 ms gives time_connect
    // above 59,000 and returns -3, while a failure reported after 5,000 ms returns -2.
    mSetupConnectionCondition.block(60 * 1000);
    mSetupConnectionCondition.close();
    long time_connect = System.currentTimeMillis() - currentTime;

    TestMode_notDelay = false;

    // The pairing receiver is dropped after the wait whatever the outcome. The ACL_DISCONNECTED
    // receiver stays registered on success.
    broadcastThread.quit();
    try
    {
      mContext.unregisterReceiver(bluetoothPairingRequest);
    }
    catch (IllegalArgumentException localIllegalArgumentException_15)
    {
      BluetoothLog.e("BluetoothCommManager_raw",  "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
    }
    catch (Exception localExceptionx)
    {
      BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--47--");
    }

    if ((mSetupConnectionSuccess))
    {
      // isBreakOpenProcess can be set during the wait. A connection that did succeed is then torn
      // down and reported as -2.
      if (isBreakOpenProcess)
      {
        BluetoothLog.e("BluetoothCommManager_raw",  "connecting bluetooth failed,beacuse user BreakOpenProcess--5");

        closeResourceInner();


        mSendingLock.unlock();
        return -2;
      }
      else
      {
        BluetoothLog.e("BluetoothCommManager_raw",  "creat CtrlThread");

        mCtrlThread = new CtrlThread();
        mCtrlThread.start();

        BluetoothLog.e("BluetoothCommManager_raw",  "creat UnpackDataThread");
        mCallbackThread = new CallbackThread();
        mCallbackThread.start();

        try
        {
          // Gives CallbackThread time to create mCallbackHandler before the device is reported as
          // open.
          Thread.sleep(50);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }

        mOpenState = true;
        mSendingState = false;
        setDeviceState(2);
        BluetoothLog.e("BluetoothCommManager_raw",  "connecting bluetooth success");

        mSendingLock.unlock();
        return 0;
      }

    }
    else
    {
      BluetoothLog.e("BluetoothCommManager_raw",
              "mSetupConnectionSuccess=" + mSetupConnectionSuccess);
      if (broadcastThreadConnect != null)
      {
        broadcastThreadConnect.quit();
        broadcastThreadConnect = null;
      }
      else
      {
        BluetoothLog.w("BluetoothCommManager_raw",
                "broadcastThreadConnect=null");
      }

      try
      {
        mContext.unregisterReceiver(bluetoothConnectStateRequest);
        ConnectStateReceiverRegistered = false;
      }
      catch (IllegalArgumentException localIllegalArgumentException_1)
      {
        BluetoothLog.w("BluetoothCommManager_raw",  "Receiver not registered--133--");
      }
      catch (Exception localExceptionx)
      {
        BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--48--");
      }

      // Set before teardown, while the setup thread may still be running.
      openFailedReturned = true;
      setDeviceState(0);

      if (mSetupConnectionThread != null)
      {
        // cancel7 runs on a separate thread, and the wait for it is capped at 10 s. openDevice
        // therefore returns even if cancel7 does not.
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
        try
        {
          mSetupConnectionThread.interrupt();
        }
        catch(Exception e)
        {
          BluetoothLog.w("BluetoothCommManager_raw",
                  "Exception-1-thread_temp.interrupt Exception:"+e);
        }
        mSetupConnectionThread = null;
      }
      try
      {
        Thread.sleep(100);
      }
      catch (InterruptedException e1)
      {
        e1.printStackTrace();
      }

      BluetoothLog.e("BluetoothCommManager_raw",  "connecting bluetooth failed");

      // Unlocked before the return code is chosen. time_connect is a local, so no shared state is
      // read after this.
      mSendingLock.unlock();
      if(time_connect > 59 * 1000)
        return -3;
      else
        return -2;
    }
  }





  /**
   * Delivers received data to mCallback on this thread's own looper. Only what == 1 is handled,
   * and obj must be a byte[]. Other messages are logged and ignored.
   */
  private class CallbackThread extends Thread
  {
    @Override
    public void run()
    {
      // mCallbackHandler only exists after this run() gets this far. The 50 ms sleep after start()
      // in openDevice is a delay, not a handshake.
      Looper.prepare();
      mCallbackHandler = new Handler()
      {
        @Override
        public void handleMessage(Message msg)
        {

          Log.d("BluetoothCommManager_raw", "CallbackThread handleMessage msg.what=:" + msg.what);
          // message 1 carries received data
          if(msg.what == 1)
          {
            byte[] data = (byte[])msg.obj;
            Log.d("BluetoothCommManager_raw", "Callback data len=" + data.length);
            if(mCallback != null)
              mCallback.onReceive(data);

          }
        }
      };
      Looper.loop();

    }
  }


  /**
   * Runs on the Timer's thread, not the caller's thread.
   */
  private class ScanTimeoutTask extends TimerTask
  {
    @Override
    public void run()
    {
      BluetoothLog.e("BluetoothCommManager_raw", "ScanTimeoutTask--run()");

      stopDiscovery();
    }

  }

}
