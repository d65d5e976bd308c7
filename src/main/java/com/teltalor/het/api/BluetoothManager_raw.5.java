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

    /**
     * Static, so it is shared by every instance.
     */
    private static Context mContext = null;

    private Lock mSendingLock = null;
    private Lock msocketLock = null;
    private boolean mOpenState = false;
    private boolean mSendingState = false;
    private boolean mSetupConnectionSuccess = false;
    private ConditionVariable mSetupConnectionCondition = null;
    private ConditionVariable mSetupBondCondition = null;

    private BluetoothAdapter mBtAdapter = null;
    private SetupConnectionThread mSetupConnectionThread;

    private CommunicationCallBack mCallback = null;

    private enum SearchState {
        NOTSTART,
        START,
        FINISHED
    }

    private HandlerThread broadcastThread = null;
    private Handler broadcastHandler = null;
    private HandlerThread broadcastThreadConnect = null;
    private Handler broadcastHandlerConnect = null;

    /**
     * Static, so the registration state is shared across instances.
     */
    private static boolean ConnectStateReceiverRegistered = false;

    private boolean openFailedReturned = false;
    private boolean bondedLastTime = false;

    private boolean isSearchComplete = false;

    private short needPair = -1;
    private short needPair_adjust = -1;

    private CtrlThread mCtrlThread = null;

    private ConditionVariable mSetupThreadCancelCondition = null;
    private boolean userCloseDevice = false;
    private final int MODE_MASTERSLAVE;
    private final int MODE_DUPLEX;
    private boolean isreconnectOpen;
    private BluetoothDevice btDevice;
    private int creabBondCount;
    private boolean isOpenWithPara;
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

    private class ScanTimeoutTask extends TimerTask {
        public void run() {
            BluetoothLog.e("BluetoothCommManager_raw", "ScanTimeoutTask--run()");
            stopDiscovery();
        }
    }

    private Timer mScanTimeoutTimer;

    private CallbackThread mCallbackThread = null;


    /**
     * Runs its own Looper so that received data reaches the callback off the caller's thread. Only
     * what == 1 carries data, as a byte[] in obj. Other values are only logged.
     */
    private class CallbackThread extends Thread {

        @Override
        public void run() {
            Looper.prepare();
            mCallbackHandler = new Handler() {
                public void handleMessage(Message paramMessage) {
                    Log.d("BluetoothCommManager_raw", "CallbackThread handleMessage msg.what=:" + paramMessage.what);

                    if (paramMessage.what == 1) {
                        byte[] dataBuff = (byte[]) paramMessage.obj;
                        Log.d("BluetoothCommManager_raw", "Callback data len=" + dataBuff.length);

                        // mCallback is read when each message is delivered. With a null callback,
                        // the data is dropped.
                        if (mCallback != null) {
                            mCallback.onReceive(dataBuff);
                        }
                    }
                }
            };
            Looper.loop();
        }
    }


    private static BluetoothDevice btDeviceCmp = null;

    private static boolean readBlockFlag = false;

    private static boolean closeDevice = false;

    private int commMode = -1;

    /**
     * Returns 0 when connected or already open, -1 for a malformed MAC, -2 when enabling the
     * adapter, registering a receiver, pairing or connecting fails, and -3 for an unknown mode or
     * a connection wait that ran out. mSendingLock is held for the whole attempt, so every return
     * path must unlock it first.
     */
    public synchronized int tryOpenDevice(String identifiers, BluetoothCommParam bluetoothParam, CommunicationCallBack cb, CommunicationManagerBase.CommunicationMode mode)
    {
        mSendingLock.lock();

        // An open device returns 0 without taking the new callback or mode.
        if (mOpenState) {
            mSendingLock.unlock();
            return 0;
        }

        BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice(identifiers,bluetoothParam,cb,mode)");

        String mac;
        mac = identifiers;
        BluetoothLog.w("BluetoothCommManager_raw", "mac=" + mac);

        if (mode == CommunicationManagerBase.CommunicationMode.MODE_DUPLEX)//duplex
        {
            this.commMode = 1;
            BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--CommunicationMode=MODE_DUPLEX");
        } else if (mode == CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE)        //master-slave
        {
            this.commMode = 0;
            BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--CommunicationMode=MODE_MASTERSLAVE");
        } else {
            BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--CommunicationMode error");
            mSendingLock.unlock();
            return -3;
        }

        this.isSearchComplete = true;
        stopSearchDevices();

        this.mCallback = cb;

        isreconnectOpen = false;
        mSetupBondCondition = new ConditionVariable();
        creabBondCount = 0;

        isBreakOpenProcess = false;
        readBlockFlag = false;
        this.pairing = false;

        // A new socket lock is made for each open attempt.
        msocketLock = new ReentrantLock();

        BluetoothManager_raw.closeDevice = false;

        openFailedReturned = false;
        needPair_adjust = -1;

        isOpenWithPara = true;

        // A cancelled Timer cannot take new tasks, so it is dropped here. This keeps a pending
        // ScanTimeoutTask from calling stopDiscovery during the open.
        if (mScanTimeoutTimer != null) {
            BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--cancel mScanTimeoutTimer--6");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer = null;
        }

        // Bytes left over from an earlier session are discarded under the same lock that guards
        // both lists.
        synchronized (this.unpackObjectLock_data) {
            this.rawDataList.clear();
            this.dataList.clear();
        }

        // A null address, or one in lowercase hex, fails this check and returns -1. The check must
        // run before getRemoteDevice, which throws on a malformed address.
        boolean macLegal = BluetoothAdapter.checkBluetoothAddress(mac);

        if (macLegal == false) {
            BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--bluetooth device is not legal," + mac);
            mSendingLock.unlock();
            return -1;
        }

        mBtAdapter = mBluetoothAdapter;
        final BluetoothDevice device = mBtAdapter.getRemoteDevice(mac);
        btDevice = device;
        btDeviceCmp = device;

        if (!mBtAdapter.isEnabled()) {
            BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--Bluetooth is not open,opening now!");

            HandlerThread temp = new HandlerThread("BluetoothOPThread");
            temp.start();
            Handler m_WorkHandler = new Handler(temp.getLooper());

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                // The STATE_CHANGED receiver is registered before enable() is called, so the state
                // change cannot arrive before anyone is listening. It runs on its own
                // HandlerThread, because this thread blocks below.
                mContext.registerReceiver(this.sBluezStateReceiver, new IntentFilter(
                        "android.bluetooth.adapter.action.STATE_CHANGED"), null, m_WorkHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--IllegalStateException--1-5-");
                temp.quit();
                mSendingLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--registerReceiver-unknow Exception catched--15--");
                temp.quit();
                mSendingLock.unlock();
                return -2;
            }
            // When enable() refuses, the call returns at once without waiting, and the receiver
            // and thread are released first.
            if (!mBtAdapter.enable()) {
                BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--Bluetooth is opening failed !");
                try {
                    mContext.unregisterReceiver(this.sBluezStateReceiver);
                } catch (IllegalArgumentException e) {
                    BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--IllegalArgumentException");
                } catch (Exception e) {
                    BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--41--");
                }

                temp.quit();
                mSendingLock.unlock();
                return -2;
            }
            // Waits at most 10 s. The result comes from sOpenBluetoothSuccess, not from whether
            // the wait timed out. close() resets the condition for the next attempt.
            sOpenBluetoothCondition.block(10000);
            sOpenBluetoothCondition.close();
            try {
                mContext.unregisterReceiver(this.sBluezStateReceiver);
            } catch (IllegalArgumentException e) {
                BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--IllegalArgumentException");
            } catch (Exception e) {
                BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--42--");
            }

            // The temporary thread is quit on every exit from the enable step, whether it
            // succeeded or failed.
            temp.quit();
            if (sOpenBluetoothSuccess == false) {
                mSendingLock.unlock();
                return -2;
            }
        }

        // An ongoing discovery slows connection setup, so it is stopped before bonding or
        // connecting.
        if (mBtAdapter.isDiscovering()) {
            BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--is discovering, cancelDisCovery");
            mBtAdapter.cancelDiscovery();
        }

        broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
        broadcastThread.start();
        broadcastHandler = new Handler(broadcastThread.getLooper());

        // Pairing and bond broadcasts are handled on their own HandlerThread because this thread
        // blocks during the bond and connect waits.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        // This is the largest int priority, so among ordered receivers of these actions this one
        // is asked first.
        filter.setPriority(2147483647);
        try {
            mContext.registerReceiver(this.bluetoothPairingRequest, filter, null, broadcastHandler);
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
            BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--IllegalStateException--2-5-");
            broadcastThread.quit();
            mSendingLock.unlock();
            return -2;
        } catch (Exception e1) {
            e1.printStackTrace();
            BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--registerReceiver-unknow Exception catched--16--");
            broadcastThread.quit();
            mSendingLock.unlock();
            return -2;
        }


        this.userCloseDevice = false;

        BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);

        // The flag is static and shared by all instances. When it is false, any stale registration
        // is cleared first, and an IllegalArgumentException there only means there was none. When
        // it is true, the existing registration and its thread are kept.
        if (ConnectStateReceiverRegistered == false) {
            try {
                mContext.unregisterReceiver(this.bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--Receiver not registered--8--");
            } catch (Exception e) {
                BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--43--");
            }

            broadcastThreadConnect = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
            broadcastThreadConnect.start();
            broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());

            IntentFilter filter1 = new IntentFilter();
            filter1.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            filter1.setPriority(2147483647);

            try {
                mContext.registerReceiver(this.bluetoothConnectStateRequest, filter1, null, broadcastHandlerConnect);
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--IllegalStateException--3-5-");
                // If this registration fails, the pairing receiver and its thread are torn down
                // too, so no receiver stays registered after -2.
                broadcastThread.quit();
                try {
                    mContext.unregisterReceiver(this.bluetoothPairingRequest);
                } catch (IllegalArgumentException e) {
                    BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                } catch (Exception e) {
                    BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--44--");
                }

                broadcastThreadConnect.quit();
                mSendingLock.unlock();
                return -2;
            } catch (Exception e1) {
                e1.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--registerReceiver-unknow Exception catched--17--");
                broadcastThread.quit();
                try {
                    mContext.unregisterReceiver(this.bluetoothPairingRequest);
                } catch (IllegalArgumentException e) {
                    BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                } catch (Exception e) {
                    BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--44--");
                }
                broadcastThreadConnect.quit();
                mSendingLock.unlock();
                return -2;
            }
            ConnectStateReceiverRegistered = true;
        }

        BluetoothLog.w("BluetoothCommManager_raw", "user indicate para:RfCommMethod=" + (int) bluetoothParam.XCP_getRfCommMethod() + ",SleepTime=" + (int) bluetoothParam.XCP_getSleepTime()
                + ",NeedPair=" + (int) bluetoothParam.XCP_getNeedPair());
        BluetoothManager_raw.setTestBluetoothParameter(true, new BluetoothCommParam(bluetoothParam.XCP_getRfCommMethod(), bluetoothParam.XCP_getSleepTime(), bluetoothParam.XCP_getNeedPair()).bluetoothParamNumber);

        mSetupConnectionSuccess = false;
        // The thread is created once, before the branches, and each path starts it at most once.
        // setDaemon must come before start(), or it throws IllegalThreadStateException.
        mSetupConnectionThread = new SetupConnectionThread(device);

        BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback----cancelDiscovery");
        mBtAdapter.cancelDiscovery();

        BluetoothLog.w("BluetoothCommManager_raw", "phone model=" + Build.MODEL);

        // Only 0 skips bonding. Any other value, including the initial -1, goes through the bond
        // check.
        if (needPair == 0)//do not need pair
        {
            BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--par file indicate this phone can not pair here.");
            mSetupConnectionThread.setDaemon(true);
            mSetupConnectionThread.start();
            setDeviceState(1);
        } else//need pair
        {
            int bondState = device.getBondState();
            if (bondState == BluetoothDevice.BOND_NONE)//has not paired
            {
                bondedLastTime = false;

                boolean returnValue;
                try {
                    // A false result or an exception from createBond does not end the attempt. The
                    // connection is still tried without a bond.
                    returnValue = ClsUtils.createBond(device.getClass(), device);
                    if (!returnValue) {
                        BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--ClsUtils.createBond fail.");
                        mSetupConnectionThread.setDaemon(true);
                        mSetupConnectionThread.start();
                        setDeviceState(1);
                    } else {
                        BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--wait pair");
                        // Waits up to 40 s for bonding. block returns true only if the condition
                        // was opened before the timeout.
                        boolean block_ret = mSetupBondCondition.block(40000);
                        mSetupBondCondition.close();
                        // The condition serves this one wait and is dropped afterwards; each open
                        // attempt makes a new one.
                        mSetupBondCondition = null;

                        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                            BluetoothLog.d("BluetoothCommManager_raw", "pairing=" + pairing + ",block ret=" + block_ret + ",creabBondCount=" + creabBondCount);
                            // Fails only if pairing was seen or the wait was woken early with
                            // fewer than 6 bond attempts. A plain 40 s timeout, or 6 or more
                            // attempts, falls through and tries to connect without a bond. For
                            // example, block_ret false and pairing false connects anyway, and so
                            // does block_ret true with creabBondCount 6.
                            if (pairing || (block_ret && creabBondCount < 6))
                            {
                                broadcastThread.quit();
                                try {
                                    mContext.unregisterReceiver(this.bluetoothPairingRequest);
                                } catch (IllegalArgumentException e) {
                                    BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                                } catch (Exception e) {
                                    BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--45--");
                                }

                                if (broadcastThreadConnect != null) {
                                    broadcastThreadConnect.quit();
                                    broadcastThreadConnect = null;
                                } else {
                                    BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--broadcastThreadConnect=null");
                                }

                                try {
                                    mContext.unregisterReceiver(this.bluetoothConnectStateRequest);
                                    ConnectStateReceiverRegistered = false;
                                } catch (IllegalArgumentException e) {
                                    BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--Receiver not registered--133--");
                                } catch (Exception e) {
                                    BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--46--");
                                }

                                setDeviceState(0);

                                if (mSetupConnectionThread != null) {
                                    // On this path the setup thread was never started. It is
                                    // cancelled and dropped, so that nothing later can start or
                                    // use it.
                                    mSetupConnectionThread.cancel7();

                                    Thread thread_temp = mSetupConnectionThread;
                                    try {
                                        thread_temp.interrupt();
                                    } catch (Exception e) {
                                        BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e);
                                    }

                                    mSetupConnectionThread = null;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--pair timeout or pinCode wrong");
                                mSendingLock.unlock();
                                return -2;
                            } else {
                                needPair_adjust = 0;
                                mSetupConnectionThread.setDaemon(true);
                                mSetupConnectionThread.start();
                                setDeviceState(1);
                            }
                        } else {
                            mSetupConnectionThread.setDaemon(true);
                            mSetupConnectionThread.start();
                            setDeviceState(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--Exception e--ClsUtils.createBond fail.");

                    if (mSetupConnectionThread != null) {
                        mSetupConnectionThread.setDaemon(true);
                        mSetupConnectionThread.start();
                        setDeviceState(1);
                    } else {
                        BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--mSetupConnectionThread=null--5--");
                        broadcastThread.quit();
                        try {
                            mContext.unregisterReceiver(this.bluetoothPairingRequest);
                        } catch (IllegalArgumentException e1) {
                            BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                        } catch (Exception e1) {
                            BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--45--");
                        }
                        if (broadcastThreadConnect != null) {
                            broadcastThreadConnect.quit();
                            broadcastThreadConnect = null;
                        } else {
                            BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--broadcastThreadConnect=null");
                        }
                        try {
                            mContext.unregisterReceiver(this.bluetoothConnectStateRequest);
                            ConnectStateReceiverRegistered = false;
                        } catch (IllegalArgumentException e1) {
                            BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--Receiver not registered--133--");
                        } catch (Exception e1) {
                            BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--46--");
                        }
                        setDeviceState(0);

                        if (mSetupConnectionThread != null) {
                            mSetupConnectionThread.cancel7();

                            Thread thread_temp = mSetupConnectionThread;

                            try {
                                thread_temp.interrupt();
                            } catch (Exception e1) {
                                BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e1);
                            }
                            mSetupConnectionThread = null;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--mSetupConnectionThread=null,return -2");
                        mSendingLock.unlock();
                        return -2;
                    }
                }
            } else//bonded
            {
                bondedLastTime = true;
                BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--bonded last time, connect directly");
                mSetupConnectionThread.setDaemon(true);
                mSetupConnectionThread.start();
                setDeviceState(1);
            }
        }

        long timeStart = 0L;
        long timeStop = 0L;
        timeStart = System.currentTimeMillis();
        // Waits up to 60 s for the setup thread. The elapsed time is measured to tell a timeout
        // (-3) from an earlier failure (-2).
        mSetupConnectionCondition.block(60000);
        mSetupConnectionCondition.close();
        timeStop = System.currentTimeMillis();

        // The pairing receiver is only needed while connecting, so it is removed on both outcomes.
        // The ACL_DISCONNECTED receiver stays registered only on success.
        broadcastThread.quit();
        try {
            mContext.unregisterReceiver(this.bluetoothPairingRequest);
        } catch (IllegalArgumentException e1) {
            BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
        } catch (Exception e1) {
            BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--47--");
        }

        if (mSetupConnectionSuccess == true) {
            // Even a completed connection is dropped if the open process was broken off during the
            // wait.
            if (isBreakOpenProcess) {
                BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--connecting bluetooth failed,beacuse user BreakOpenProcess--5");
                closeResourceInner();
                mSendingLock.unlock();
                return -2;
            }

            BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--creat CtrlThread");
            mCtrlThread = new CtrlThread();
            mCtrlThread.start();

            BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--creat UnpackDataThread");
            mCallbackThread = new CallbackThread();
            mCallbackThread.start();

            // mCallbackHandler is only assigned inside CallbackThread.run after Looper.prepare, so
            // it can still be null right after start(). This pause comes before the device is
            // marked open.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The device is marked open only after both worker threads are started. From then on,
            // further calls return 0 early.
            mOpenState = true;
            mSendingState = false;

            setDeviceState(2);
            BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--connecting bluetooth success");
            mSendingLock.unlock();
            return 0;
        } else {
            BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--mSetupConnectionSuccess=" + mSetupConnectionSuccess);
            if (broadcastThreadConnect != null) {
                broadcastThreadConnect.quit();
                broadcastThreadConnect = null;
            } else {
                BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--broadcastThreadConnect=null");
            }

            try {
                mContext.unregisterReceiver(this.bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--Receiver not registered--133--");
            } catch (Exception e) {
                BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--48--");
            }

            // openFailedReturned is set before the setup thread is cancelled.
            openFailedReturned = true;
            setDeviceState(0);

            if (mSetupConnectionThread != null) {
                // cancel7 runs on a helper thread, and this thread waits for it at most 10 s, so a
                // slow cancel cannot hold the open call and mSendingLock longer than that.
                new Thread() {
                    public void run() {
                        mSetupConnectionThread.cancel7();
                        mSetupThreadCancelCondition.open();
                    }
                }.start();

                mSetupThreadCancelCondition.block(10000);
                mSetupThreadCancelCondition.close();

                Thread thread_temp = mSetupConnectionThread;

                try {
                    thread_temp.interrupt();
                } catch (Exception e) {
                    BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e);
                }

                mSetupConnectionThread = null;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--connecting bluetooth failed");
            mSendingLock.unlock();

            // Example: a wait that returned after 59,500 ms gives -3, while one that returned
            // after 12,000 ms gives -2. mSendingLock has already been released at this point.
            long timeCal = 0L;
            timeCal = timeStop - timeStart;
            // close to the 60 s wait above counts as a timeout
            if (timeCal > 59000L) {
                return -3;
            } else {
                return -2;
            }
        }
    }
}
