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

// 经典蓝牙
public class BluetoothManager_raw extends CommunicationManagerBase
{
    /**
     * Every line logged by this class carries this tag, including lines from the BluetoothLog
     * calls.
     */
    private static final String TAG = "BluetoothCommManager_raw";

    private static Context mContext;
    /**
     * This flag is static, so one registration of bluetoothConnectStateRequest is shared by all
     * instances. It is cleared only when an unregister call succeeds.
     */
    private static boolean ConnectStateReceiverRegistered = false;
    private static boolean readBlockFlag = false;
    private static boolean closeDevice = false;
    private static BluetoothDevice btDeviceCmp = null;
    /**
     * This is static, and it is reset to false once the connection wait in openDeviceWithSetpin
     * ends.
     */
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
    private boolean isSearchComplete = false;
    private short needPair = -1;
    private short needPair_adjust = -1;

    private CtrlThread mCtrlThread = null;
    private CallbackThread mCallbackThread = null;
    private ConditionVariable mSetupThreadCancelCondition = null;

    private String pinCode = "0000";// 默认配对码
    private boolean needSetpin = false;// 用户是否需要设置配对码
    private boolean userCloseDevice = false;

    private int commMode = -1;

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

    private enum ProcessState
    {
        NOTSTART,
        START,
        FINISHED
    }

    // 在独立的Looper线程中把收到的数据回调给用户
    private class CallbackThread extends Thread
    {
        @Override
        public void run()
        {
            // A Looper must exist on this thread before the Handler below is created.
            // mCallbackHandler stays unassigned until run() gets here, so posts made before then
            // have nowhere to go.
            Looper.prepare();
            mCallbackHandler = new Handler()
            {
                @Override
                public void handleMessage(Message message)
                {
                    Log.d(TAG, "CallbackThread handleMessage msg.what=:" + message.what);
                    // Only what == 1 is handled, and its obj must be a byte[]. All other messages
                    // are logged and dropped.
                    if (message.what == 1)
                    {
                        byte[] data = (byte[]) message.obj;
                        Log.d(TAG, "Callback data len=" + data.length);
                        if (mCallback != null)
                        {
                            mCallback.onReceive(data);
                        }
                    }
                }
            };
            Looper.loop();
        }
    }

    /**
     * When the timer fires, the search is ended. openDeviceWithSetpin cancels this timer first, so
     * no scan is left running while it connects.
     */
    private class ScanTimeoutTask extends TimerTask
    {
        @Override
        public void run()
        {
            BluetoothLog.e(TAG, "ScanTimeoutTask--run()");
            stopDiscovery();
        }
    }

    @Override
    public synchronized int openDeviceWithSetpin(String identifiers,String pinCode, CommunicationCallBack cb)
    {
        // This lock is taken on top of synchronized and released by hand on every exit. Any new
        // return path must call mSendingLock.unlock() first. Return codes: 0 means already open or
        // connected, -1 means a malformed address, -2 means any other failure, and -3 means the
        // connection wait used almost all of its 60 s.
        mSendingLock.lock();
        // A second open on a live connection is a no-op that reports success.
        if (mOpenState){
            mSendingLock.unlock();
            return 0;
        }
        BluetoothLog.w(TAG, "openDeviceWithSetpin(identifiers,pinCode,cb)");
        BluetoothLog.w(TAG, "mac=" + identifiers);
        BluetoothLog.w(TAG, "commMode = MODE_DUPLEX");
        // Per-open state is reset here so a failed or broken earlier attempt cannot leak into this
        // one.
        this.isSearchComplete = true;
        CommunicationManagerBase.stopSearchDevices();
        this.needSetpin = true;
        this.pinCode = pinCode;
        this.mCallback = cb;
        this.commMode = 1;// MODE_DUPLEX 双工
        isreconnectOpen = false;
        this.mSetupBondCondition = new ConditionVariable();
        creabBondCount = 0;
        isBreakOpenProcess = false;
        readBlockFlag = false;
        pairing = false;
        msocketLock = new ReentrantLock();
        closeDevice = false;
        openFailedReturned = false;
        needPair_adjust = -1;
        isOpenWithPara = false;

        if (mScanTimeoutTimer != null)
        {// give up current search on Bluetooth
            BluetoothLog.w(TAG, "cancel mScanTimeoutTimer--4");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer = null;
        }
        // The buffers are cleared under the same monitor the unpacking code uses, so a half-filled
        // frame from the last session is never parsed.
        synchronized (unpackObjectLock_data)
        {
            rawDataList.clear();
            dataList.clear();
        }

    	// checkBluetoothAddress accepts only upper-case "00:11:22:AA:BB:CC". Lower-case hex is
    	// refused here, and this is the only path that returns -1.
    	if(!BluetoothAdapter.checkBluetoothAddress(identifiers)){
    		BluetoothLog.e(TAG, "bluetooth device is not legal,"+identifiers);
            mSendingLock.unlock();
            return -1;
    	}
        mBtAdapter = mBluetoothAdapter;
        BluetoothDevice device = mBtAdapter.getRemoteDevice(identifiers);
        btDevice = device;
        // btDeviceCmp is static, so the most recent open overwrites it for every instance.
        btDeviceCmp = device;
    	
    	int ret = 0;
    	// If the adapter is off, it is switched on here. The method returns -2 if enable() is
    	// refused or the adapter is not on within 10 s.
    	if(!mBtAdapter.isEnabled()){
    		BluetoothLog.e(TAG, "Bluetooth is not open,opening now!");
    		HandlerThread handlerThread = new HandlerThread("BluetoothOPThread");
    		handlerThread.start();
    		Handler childHandler = new Handler(handlerThread.getLooper());
            try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException e2)
            {
                e2.printStackTrace();
            }
    		try
            {
    		    // The receiver runs on its own HandlerThread so the state broadcast can be
    		    // delivered while this thread sits in sOpenBluetoothCondition.block().
    		    mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED), null, childHandler);
            }
            catch(IllegalStateException e){
                e.printStackTrace();
                BluetoothLog.e(TAG, "IllegalStateException--1-3-");
                handlerThread.quit();
                mSendingLock.unlock();
                return -2;
            }catch (Exception e1)
            {
                e1.printStackTrace();
                BluetoothLog.e(TAG, "registerReceiver-unknow Exception catched--9--");
                handlerThread.quit();
                mSendingLock.unlock();
                return -2;
            }
    		if(mBtAdapter.enable()){
    			// block() returns after at most 10 s even without a broadcast, so
    			// sOpenBluetoothSuccess, not the return value, decides the result. close() re-arms
    			// the condition for the next open.
    			sOpenBluetoothCondition.block(10000);
    			sOpenBluetoothCondition.close();
    			try
                {
                    mContext.unregisterReceiver(sBluezStateReceiver);
                }
                catch (IllegalArgumentException ex)
                {
                    BluetoothLog.w(TAG, "IllegalArgumentException");
                }
                catch (Exception e)
                {
                    BluetoothLog.w(TAG, "--unknown Exception catched--26--");
                }
                handlerThread.quit();
    			if (!sOpenBluetoothSuccess) {
    			    ret =  -2;
                }
    		}else{
    			BluetoothLog.e(TAG, "Bluetooth is opening failed !");
    			try
                {
                    mContext.unregisterReceiver(sBluezStateReceiver);
                }
                catch (IllegalArgumentException ex)
                {
                    BluetoothLog.w(TAG, "IllegalArgumentException");
                }
                catch (Exception e)
                {
                    BluetoothLog.w(TAG, "--unknown Exception catched--25--");
                }
                handlerThread.quit();
                ret    = -2;
    		}
    		if (ret != 0) {
    		    mSendingLock.unlock();
    		    return ret;
            }
    	}

        // A running discovery is stopped before connecting, because Android advises against
        // connecting while discovery runs. It is cancelled again unconditionally just before the
        // connection thread starts.
        if (mBtAdapter.isDiscovering())
        {
            BluetoothLog.e(TAG, "is discovering, cancelDisCovery");
            mBtAdapter.cancelDiscovery();
        }

        broadcastThread = new HandlerThread(
                "landirobertbluetoothmangerbroadcastthread");
        broadcastThread.start();
        broadcastHandler = new Handler(broadcastThread.getLooper());

        IntentFilter filterpairing = new IntentFilter();
        filterpairing.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filterpairing.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Pairing requests are ordered broadcasts, so maximum priority lets this receiver see them
        // before lower-priority ones.
        filterpairing.setPriority(Integer.MAX_VALUE);
        try
        {
            mContext.registerReceiver(bluetoothPairingRequest, filterpairing, null,
                    broadcastHandler);
        }
        catch(IllegalStateException e2){
            e2.printStackTrace();
            BluetoothLog.e(TAG, "IllegalStateException--2-3-");
            broadcastThread.quit();
            mSendingLock.unlock();
            return -2;
        }catch (Exception e1)
        {
	        e1.printStackTrace();
            BluetoothLog.e(TAG, "registerReceiver-unknow Exception catched--10--");
            broadcastThread.quit();
            mSendingLock.unlock();
            return -2;
        }

        userCloseDevice = false;
        BluetoothLog.w(TAG, "opendeviceWithsetpin()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
        // Any stale registration is removed before registering again. The IllegalArgumentException
        // thrown when nothing is registered is expected here and only logged.
        if (!ConnectStateReceiverRegistered)
        {
            try
            {
                mContext.unregisterReceiver(bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e)
            {
                BluetoothLog.w(TAG, "Receiver not registered--9--");
            } catch (Exception e1)
            {
                BluetoothLog.w(TAG, "--unknown Exception catched--27--");
            }

            broadcastThreadConnect = new HandlerThread(
                    "landibluetoothmangerbroadcastthreadconnect");
            broadcastThreadConnect.start();
            broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());

            IntentFilter filterConnect = new IntentFilter();
            filterConnect.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filterConnect.setPriority(Integer.MAX_VALUE);
            try
            {
                mContext.registerReceiver(bluetoothConnectStateRequest, filterConnect, null,
                                broadcastHandlerConnect);
            }
            catch(IllegalStateException e2){
                e2.printStackTrace();
                BluetoothLog.e(TAG, "IllegalStateException--3-3-");
                // Undo what was already set up, namely the pairing receiver and its thread, before
                // returning -2.
                broadcastThread.quit();
                // 反注册匹配广播
                try
                {
                    mContext.unregisterReceiver(bluetoothPairingRequest);
                } catch (IllegalArgumentException e)
                {
                    BluetoothLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
                }
                catch (Exception e1)
                {
                    BluetoothLog.w(TAG, "--unknown Exception catched--28--");
                }
                broadcastThreadConnect.quit();
                mSendingLock.unlock();
                return -2;
            }catch (Exception e1)
            {
	            e1.printStackTrace();
                BluetoothLog.e(TAG, "registerReceiver-unknow Exception catched--11--");
                broadcastThread.quit();
                // 反注册匹配广播
                try
                {
                    mContext.unregisterReceiver(bluetoothPairingRequest);
                } catch (IllegalArgumentException e)
                {
                    BluetoothLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
                }
                catch (Exception e2)
                {
                    BluetoothLog.w(TAG, "--unknown Exception catched--28--");
                }
                broadcastThreadConnect.quit();
                mSendingLock.unlock();
                return -2;
            }
            
            ConnectStateReceiverRegistered = true;
        }
        
        mSetupConnectionSuccess = false;
        mSetupConnectionThread = new SetupConnectionThread(device);

        BluetoothLog.w(TAG, "opendevice()--cancelDiscovery");
        // 确保不在设备搜索态
        mBtAdapter.cancelDiscovery();

        BluetoothLog.w(TAG, "phone model=" + Build.MODEL);

        // needPair starts at -1, so bonding is skipped only when it has been set to exactly 0.
        if (needPair == 0)// 本手机不用配对
        {
            BluetoothLog.w(TAG, "par file indicate this phone can not pair here.");
            // 连接
            mSetupConnectionThread.setDaemon(true);
            mSetupConnectionThread.start();
            setDeviceState(1);
        } else
        // 本手机需要配对
        {
            // 先判断是否已配对
            if (device.getBondState() == BluetoothDevice.BOND_NONE)
            {
                bondedLastTime = false;

                try
                {
                    if (ClsUtils.createBond(device.getClass(), device))
                    {
                        BluetoothLog.w(TAG, "opendevice()--wait pair");

                        // ConditionVariable.block returns false on the 40 s timeout and true if
                        // the condition was opened. The condition is nulled afterwards, so any
                        // later open() must check for null.
                        boolean waitPairResult = mSetupBondCondition.block(40000L);
                        mSetupBondCondition.close();
                        mSetupBondCondition = null;

                        if (device.getBondState() == BluetoothDevice.BOND_BONDED)
                        {
                            // 连接
                            mSetupConnectionThread.setDaemon(true);
                            mSetupConnectionThread.start();
                            setDeviceState(1);
                        } 
                        else
                        {// 要区分是配对过程中超时，还是用户自己输入的密码不正确
                            BluetoothLog.d(TAG, "pairing=" + pairing +",block ret="+waitPairResult+",creabBondCount="+creabBondCount);
                            
                            // The bond was not formed, the wait timed out, and pairing is still
                            // false. In that case this phone is treated as one that cannot pair:
                            // needPair_adjust becomes 0 and the connection is tried without a
                            // bond.
                            if(!pairing && !waitPairResult){
                                needPair_adjust = 0;
                                // 连接
                                mSetupConnectionThread.setDaemon(true);
                                mSetupConnectionThread.start();
                                setDeviceState(1);
                            }else{
                                // A failed bond returns -2 while pairing is true or fewer than 6
                                // bond attempts were counted. For example, creabBondCount = 3
                                // gives -2, while creabBondCount = 6 with pairing false falls
                                // through and connects anyway.
                                if(pairing || (creabBondCount < 6)){//配对过程中
                                    broadcastThread.quit();
                                    try
                                    {
                                        mContext.unregisterReceiver(bluetoothPairingRequest);
                                    } catch (IllegalArgumentException e)
                                    {
                                        BluetoothLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
                                    }
                                    catch (Exception e2)
                                    {
                                        BluetoothLog.w(TAG, "--unknown Exception catched--29--");
                                    }

                                    // 启动BT_ACTION_ACL_DISCONNECT_REQUESTED监听时，监听和处理的线程
                                    if (broadcastThreadConnect != null)
                                    {
                                        broadcastThreadConnect.quit();
                                        broadcastThreadConnect = null;
                                    } else
                                    {
                                        BluetoothLog.w(TAG, "broadcastThreadConnect=null");
                                    }

                                    try
                                    {
                                        mContext.unregisterReceiver(bluetoothConnectStateRequest);
                                        ConnectStateReceiverRegistered = false;
                                    } catch (IllegalArgumentException e)
                                    {
                                        BluetoothLog.w(TAG, "Receiver not registered--133--");
                                    } catch (Exception e1)
                                    {
                                        BluetoothLog.w(TAG, "--unknown Exception catched--30--");
                                    }

                                    setDeviceState(0);// 设置设备状态

                                    if (mSetupConnectionThread != null)
                                    {
                                        // cancel7() is called before interrupt(), and the field is
                                        // then cleared, so no later cleanup touches this thread
                                        // again.
                                        mSetupConnectionThread.cancel7();
                                        Thread thread_temp = mSetupConnectionThread;
                                        try{
                                            thread_temp.interrupt();
                                        }catch(Exception e)
                                        {
                                            BluetoothLog.w(TAG, "Exception-1-thread_temp.interrupt Exception:"
                                                    + e);
                                        }
                                        mSetupConnectionThread = null;
                                    }

                                    try
                                    {
                                        Thread.sleep(100L);
                                    } catch (InterruptedException e)
                                    {
                                        e.printStackTrace();
                                    }

                                    BluetoothLog.e(TAG, "opendevice--pair timeout or pinCode wrong");
                                    mSendingLock.unlock();
                                    return -2;
                                }else{//所有原因已排查，仍然不能配对上
                                    needPair_adjust = 0;
                                    // 连接
                                    mSetupConnectionThread.setDaemon(true);
                                    mSetupConnectionThread.start();
                                    setDeviceState(1);
                                }
                            }
                        }
                    } else
                    {
                        // If createBond returns false, the connection is still attempted without a
                        // bond.
                        BluetoothLog.e(TAG, "ClsUtils.createBond fail.");
                        // 连接
                        mSetupConnectionThread.setDaemon(true);
                        mSetupConnectionThread.start();
                        setDeviceState(1);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    BluetoothLog.e(TAG, "Exception e--ClsUtils.createBond fail.");
                    // mSetupConnectionThread was created before bonding began, so the
                    // connect-anyway path is taken whenever it still exists.
                    if (mSetupConnectionThread != null)
                    {
                        // 连接
                        mSetupConnectionThread.setDaemon(true);
                        mSetupConnectionThread.start();
                        setDeviceState(1);
                    } else
                    {
                        BluetoothLog.e(TAG, "mSetupConnectionThread=null--3--");
                        broadcastThread.quit();
                        try
                        {
                            mContext.unregisterReceiver(bluetoothPairingRequest);
                        } catch (IllegalArgumentException e2)
                        {
                            BluetoothLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
                        }
                        catch (Exception e1)
                        {
                            BluetoothLog.w(TAG, "--unknown Exception catched--29--");
                        }

                        if (broadcastThreadConnect != null)
                        {
                            broadcastThreadConnect.quit();
                            broadcastThreadConnect = null;
                        } else
                        {
                            BluetoothLog.w(TAG, "broadcastThreadConnect=null");
                        }

                        try
                        {
                            mContext.unregisterReceiver(bluetoothConnectStateRequest);
                            ConnectStateReceiverRegistered = false;
                        } catch (IllegalArgumentException e2)
                        {
                            BluetoothLog.w(TAG, "Receiver not registered--133--");
                        }
                        catch (Exception e1)
                        {
                            BluetoothLog.w(TAG, "--unknown Exception catched--30--");
                        }

                        setDeviceState(0);// 设置设备状态

                        if (mSetupConnectionThread != null)
                        {
                            mSetupConnectionThread.cancel7();
                            Thread thread_temp = mSetupConnectionThread;
                            try{
                                thread_temp.interrupt();
                            }catch(Exception e3)
                            {
                                BluetoothLog.w(TAG, "Exception-1-thread_temp.interrupt Exception:"
                                        + e3);
                            }
                            mSetupConnectionThread = null;
                        }

                        try
                        {
                            Thread.sleep(100L);
                        } catch (InterruptedException e3)
                        {
                            e3.printStackTrace();
                        }

                        BluetoothLog.e(TAG, "opendevice--mSetupConnectionThread=null,return -2");
                        mSendingLock.unlock();
                        return -2;
                    }
                }
            }else
            {
                bondedLastTime = true;
                // 已经配对,直接连接
                BluetoothLog.w(TAG, "bonded last time, connect directly");
                mSetupConnectionThread.setDaemon(true);
                mSetupConnectionThread.start();
                setDeviceState(1);
            }
        }

        // 此处阻塞，直到mSetupConnectionThread返回结果，对mSetupConnectionSuccess赋值
        long bgTime_2 = System.currentTimeMillis();
        // This waits up to 60 s for SetupConnectionThread to report. mSetupConnectionSuccess is
        // read only after this returns. The elapsed time is kept so a full-length wait can be told
        // apart below.
        mSetupConnectionCondition.block(60000);// 最多阻塞60s
        mSetupConnectionCondition.close();
        long condition_blockTime_2 = System.currentTimeMillis() - bgTime_2;//某些情况下需要区分是否阻塞达到60s，是的话返回-3特殊处理

        TestMode_notDelay = false;

        // 连接流程结束后注销配对广播
        broadcastThread.quit();
        try
        {
            mContext.unregisterReceiver(bluetoothPairingRequest);
        } catch (IllegalArgumentException e2)
        {
            BluetoothLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--9");
        }
        catch (Exception e1)
        {
            BluetoothLog.w(TAG, "--unknown Exception catched--31--");
        }

        if (mSetupConnectionSuccess)
        {
            // A connection that succeeded after isBreakOpenProcess was set is thrown away and its
            // resources released.
            if (isBreakOpenProcess)
            {
                BluetoothLog.e(TAG, "connecting bluetooth failed,beacuse user BreakOpenProcess--3");
                closeResourceInner();
                mSendingLock.unlock();
                return -2;
            }

            BluetoothLog.e(TAG, "creat CtrlThread");
            mCtrlThread = new CtrlThread();
            mCtrlThread.start();

            BluetoothLog.e(TAG, "creat UnpackDataThread");
            mCallbackThread = new CallbackThread();
            mCallbackThread.start();

            // This gives CtrlThread and CallbackThread a short head start, since mCallbackHandler
            // is assigned only inside CallbackThread.run(), before the device is marked open.
            try
            {
                Thread.sleep(50L);
            } catch (InterruptedException e2)
            {
                e2.printStackTrace();
            }

            // mOpenState is set only after both worker threads have started, so a concurrent open
            // still sees the old state until now.
            mOpenState = true;
            mSendingState = false;
            setDeviceState(2);
            BluetoothLog.e(TAG, "connecting bluetooth success");
            mSendingLock.unlock();
            return 0;
        }

        BluetoothLog.e(TAG, "mSetupConnectionSuccess=" + mSetupConnectionSuccess);

        // 连接失败需要关闭BT_ACTION_ACL_DISCONNECT_REQUESTED监听
        if (broadcastThreadConnect != null)
        {
            broadcastThreadConnect.quit();
            broadcastThreadConnect = null;
        } else
        {
            BluetoothLog.w(TAG, "broadcastThreadConnect=null");
        }

        try
        {
            mContext.unregisterReceiver(bluetoothConnectStateRequest);
            ConnectStateReceiverRegistered = false;
        } catch (IllegalArgumentException e2)
        {
            BluetoothLog.w(TAG, "Receiver not registered--133--");
        }
        catch (Exception e)
        {
            BluetoothLog.w(TAG, "--unknown Exception catched--32--");
        }
        // This is set before cleanup starts, so code that checks openFailedReturned can see that
        // this open has already given up.
        openFailedReturned = true;// 开始清理资源

        setDeviceState(0);// 设置设备状态

        if (mSetupConnectionThread != null)
        {
            // cancel7() runs on a helper thread, and this thread waits at most 10 s for it.
            // However long the cancel takes, the caller is held no longer than that.
            new Thread()
            {
                @Override
                public void run()
                {
                    mSetupConnectionThread.cancel7();
                    mSetupThreadCancelCondition.open();
                }
            }.start();
            mSetupThreadCancelCondition.block(10000L);
            mSetupThreadCancelCondition.close();

            Thread thread_temp = mSetupConnectionThread;
            try{
                thread_temp.interrupt();
            }catch(Exception e)
            {
                BluetoothLog.w(TAG, "Exception-1-thread_temp.interrupt Exception:" + e);
            }
            mSetupConnectionThread = null;
        }

        try
        {
            Thread.sleep(100L);
        } catch (InterruptedException e2)
        {
            e2.printStackTrace();
        }

        BluetoothLog.e(TAG, "connecting bluetooth failed");
        mSendingLock.unlock();
        // Anything over 59000 ms means the 60000 ms wait above ran out, with 1 s allowed for
        // timing slack. For example, 60008 ms elapsed gives -3, while a failure reported after
        // 4000 ms gives -2.
        if(condition_blockTime_2 > 59000L){//判断是否因为连接时候等待超时60s导致失败的这种情况下返回-3
            return -3;
        }
        return -2;
    }
}
