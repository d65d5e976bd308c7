package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 封装了普通蓝牙透传的各种方法。
 */
@SuppressLint("HandlerLeak")
public class BluetoothManager_raw extends CommunicationManagerBase {
    private static final String LOG_TAG = "BluetoothCommManager_raw";

    // 在蓝牙打开的过程中，接收蓝牙打开结果
    private final BroadcastReceiver sBluezStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields 0, which matches neither case and is ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    // The flag is set before open() so the waiting thread sees it as soon as it
                    // wakes.
                    sOpenBluetoothSuccess = true;
                    sOpenBluetoothCondition.open();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    break;
            }
        }
    };

    // 等待蓝牙打开的同步变量
    private ConditionVariable sOpenBluetoothCondition;

    // 蓝牙在打开过程中保存蓝牙打开是否成功
    private boolean sOpenBluetoothSuccess;

    private class CallbackThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            // Created inside run() after Looper.prepare() so the handler is bound to this thread's
            // looper; callbacks therefore run on this thread.
            mCallbackHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Log.d(LOG_TAG, "CallbackThread handleMessage msg.what=:" + msg.what);
                    switch (msg.what) {
                        case MSG_NEW_DATA: {
                            byte[] data = (byte[]) msg.obj;
                            Log.d(LOG_TAG, "Callback data len=" + data.length);
                            // With no callback set, received data is dropped.
                            if (mCallback != null) {
                                mCallback.onReceive(data);
                            }
                        }
                        break;
                    }
                }
            };
            Looper.loop();
        }
    }

    private static final int MSG_NEW_DATA = 1;

    private Lock mSendingLock = null;
    private Lock msocketLock = null;
    private boolean mOpenState = false;
    private boolean mSendingState = false;
    private boolean mSetupConnectionSuccess = false;

    // 建立SPP通道的同步变量
    private ConditionVariable mSetupConnectionCondition = null;

    private SetupConnectionThread mSetupConnectionThread;

    // 配对蓝牙设备的同步变量
    private ConditionVariable mSetupBondCondition = null;

    private HandlerThread broadcastThread = null;

    private Handler broadcastHandler = null;// 专门留出一个用于处理配对广播的handler

    private HandlerThread broadcastThreadConnect = null;

    private Handler broadcastHandlerConnect = null;// 专门留出一个用于处理连接状态广播的handler

    private BluetoothAdapter mBtAdapter;

    private static boolean ConnectStateReceiverRegistered = false;

    private boolean openFailedReturned = false;

    private boolean bondedLastTime = false;

    private enum SearchState {
        NOTSTART, START, FINISHED
    };

    private boolean isSearchComplete = false;

    private short needPair = -1;

    private short needPair_adjust = -1;

    private static boolean readBlockFlag = false;

    private CtrlThread mCtrlThread = null;

    private CallbackThread mCallbackThread = null;

    private ConditionVariable mSetupThreadCancelCondition = null;


    private static boolean closeDevice = false;
    private boolean userCloseDevice = false;

    private int commMode = -1;// 0-MasterSlave

    private static boolean TestMode_notDelay = false;

    private ArrayList<Byte> rawDataList;

    private ArrayList<Byte> dataList;

    private Object unpackObjectLock_data;

    private boolean isBreakOpenProcess;

    private static Context mContext;

    private static BluetoothDevice btDeviceCmp = null;

    private boolean pairing;

    private BroadcastReceiver bluetoothPairingRequest;

    private BluetoothDevice btDevice;

    private boolean isOpenWithPara;

    private int creabBondCount;

    private Timer mScanTimeoutTimer;

    private boolean isreconnectOpen;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Runs on the Timer's own thread, not on a looper thread.
     */
    private class ScanTimeoutTask extends TimerTask {
        @Override
        public void run() {
            BluetoothLog.e(LOG_TAG, "ScanTimeoutTask--run()");
            stopDiscovery();
        }
    }

    @Override
    public synchronized int openDevice(String identifiers) {
        mSendingLock.lock();
        // An open device is left as it is and no reconnect is attempted.
        if (mOpenState) {
            mSendingLock.unlock();
            return 0;
        }
        BluetoothLog.w(LOG_TAG, "openDevice(String identifiers)");
        BluetoothLog.w(LOG_TAG, "mac=" + identifiers);
        BluetoothLog.w(LOG_TAG, "commMode = MODE_MASTERSLAVE");


        isSearchComplete = true;
        stopSearchDevices();
        commMode = 0;
        isreconnectOpen = false;

        mSetupBondCondition = new ConditionVariable();// 专门配对用的同步器
        creabBondCount = 0;

        isBreakOpenProcess = false;
        readBlockFlag = false;
        pairing = false;
        msocketLock = new ReentrantLock();
        closeDevice = false;

        openFailedReturned = false;

        needPair_adjust = -1;

        isOpenWithPara = false;

        // A leftover scan timeout is cancelled so it cannot fire and stop discovery during the
        // open.
        if (mScanTimeoutTimer != null) {
            BluetoothLog.w(LOG_TAG, "cancel mScanTimeoutTimer--2");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer = null;
        }

        // RawData
        synchronized (unpackObjectLock_data) {
            rawDataList.clear();
            // DATA
            dataList.clear();
        }

        // The address is checked first, since getRemoteDevice throws IllegalArgumentException for
        // a malformed address.
        if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
            BluetoothLog.e(LOG_TAG, "bluetooth device is not legal," + identifiers);
            mSendingLock.unlock();
            return -1;
        }

        mBtAdapter = mBluetoothAdapter;
        BluetoothDevice btDevice = mBtAdapter.getRemoteDevice(identifiers);
        this.btDevice = btDevice;

        btDeviceCmp = btDevice;

        if (!mBtAdapter.isEnabled()) {
            BluetoothLog.e(LOG_TAG, "Bluetooth is not open,opening now!");

            // A temporary thread used only to deliver the adapter state broadcast; it is quit on
            // every path out of this block.
            HandlerThread handleropenBluetoothThread = new HandlerThread("BluetoothOPThread");
            handleropenBluetoothThread.start();
            Handler broadcastHandler = new Handler(handleropenBluetoothThread.getLooper());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                // The receiver is registered before enable() so a STATE_ON broadcast sent right
                // after enabling is not missed. It is delivered on its own handler thread because
                // this thread blocks below.
                mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(
                        BluetoothAdapter.ACTION_STATE_CHANGED), null, broadcastHandler);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                BluetoothLog.e(LOG_TAG, "IllegalStateException--1-1-");
                handleropenBluetoothThread.quit();
                mSendingLock.unlock();
                return -2;
            } catch (Exception e2) {
                e2.printStackTrace();
                BluetoothLog.e(LOG_TAG, "registerReceiver-unknow Exception catched--3--");
                handleropenBluetoothThread.quit();
                mSendingLock.unlock();
                return -2;
            }

            if (!mBtAdapter.enable()) {
                BluetoothLog.e(LOG_TAG, "Bluetooth is opening failed !");
                try {
                    mContext.unregisterReceiver(sBluezStateReceiver);
                } catch (IllegalArgumentException e) {
                    BluetoothLog.w(LOG_TAG, "IllegalArgumentException");
                } catch (Exception e2) {
                    BluetoothLog.w(LOG_TAG, "--unknown Exception catched--9--");
                }
                handleropenBluetoothThread.quit();
                mSendingLock.unlock();
                return -2;
            } else {
                // Waits up to 10 s for the receiver to report STATE_ON. close() resets the
                // condition so the next open blocks again, and success is judged only by
                // sOpenBluetoothSuccess, not by the block result.
                sOpenBluetoothCondition.block(10000);
                sOpenBluetoothCondition.close();
                try {
                    mContext.unregisterReceiver(sBluezStateReceiver);
                } catch (IllegalArgumentException e) {
                    BluetoothLog.w(LOG_TAG, "IllegalArgumentException");
                } catch (Exception e2) {
                    BluetoothLog.w(LOG_TAG, "--unknown Exception catched--10--");
                }
                handleropenBluetoothThread.quit();
                if (!sOpenBluetoothSuccess) {
                    mSendingLock.unlock();
                    return -2;
                }
            }
        }

        // Discovery may be cancelled again below before connecting; both calls are harmless when
        // nothing is being discovered.
        if (mBtAdapter.isDiscovering()) {// 这个会取消查找周边蓝牙设备的动作，防止连接spp的时候耽搁，因为设备要忙于查找蓝牙了
            BluetoothLog.e(LOG_TAG, "is discovering, cancelDisCovery");
            mBtAdapter.cancelDiscovery();
        }

        broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
        broadcastThread.start();
        broadcastHandler = new Handler(broadcastThread.getLooper());
        IntentFilter mintent = new IntentFilter();
        mintent.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        mintent.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        mintent.setPriority(Integer.MAX_VALUE);
        try {
            // The pairing and bond-state receiver runs on its own thread so its delivery does not
            // depend on this thread, which blocks below while waiting for the bond.
            mContext.registerReceiver(bluetoothPairingRequest, mintent, null, broadcastHandler);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            BluetoothLog.e(LOG_TAG, "IllegalStateException--2-1-");
            broadcastThread.quit();
            mSendingLock.unlock();
            return -2;
        } catch (Exception e2) {
            e2.printStackTrace();
            BluetoothLog.e(LOG_TAG, "registerReceiver-unknow Exception catched--4--");
            broadcastThread.quit();
            mSendingLock.unlock();
            return -2;
        }

        userCloseDevice = false;

        BluetoothLog.w(LOG_TAG, "opendevice()--ConnectStateReceiverRegistered="
                + ConnectStateReceiverRegistered);
        // ConnectStateReceiverRegistered is static and shared by all instances. Any earlier
        // registration is removed first, and IllegalArgumentException here just means it was not
        // registered.
        if (!ConnectStateReceiverRegistered) {
            try {
                mContext.unregisterReceiver(bluetoothConnectStateRequest);
                this.ConnectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.w(LOG_TAG, "Receiver not registered--7--");
            } catch (Exception e2) {
                BluetoothLog.w(LOG_TAG, "--unknown Exception catched--11--");
            }

            broadcastThreadConnect = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
            broadcastThreadConnect.start();
            broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
            IntentFilter connectintent = new IntentFilter();
            connectintent.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            connectintent.setPriority(Integer.MAX_VALUE);
            try {
                mContext.registerReceiver(bluetoothConnectStateRequest, connectintent, null,
                        broadcastHandlerConnect);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                BluetoothLog.e(LOG_TAG, "IllegalStateException--3-1-");
                // Undoes the pairing receiver registration done above, so a failed open leaves no
                // receiver behind.
                broadcastThread.quit();

                try {
                    mContext.unregisterReceiver(bluetoothPairingRequest);
                } catch (IllegalArgumentException e) {
                    BluetoothLog.e(LOG_TAG,
                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
                } catch (Exception e2) {
                    BluetoothLog.w(LOG_TAG, "--unknown Exception catched--12--");
                }
                broadcastThreadConnect.quit();
                mSendingLock.unlock();
                return -2;
            } catch (Exception e2) {
                e2.printStackTrace();
                BluetoothLog.e(LOG_TAG, "registerReceiver-unknow Exception catched--5--");
                broadcastThread.quit();

                try {
                    mContext.unregisterReceiver(bluetoothPairingRequest);
                } catch (IllegalArgumentException e) {
                    BluetoothLog.e(LOG_TAG,
                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
                } catch (Exception e2_2) {
                    BluetoothLog.w(LOG_TAG, "--unknown Exception catched--12--");
                }
                broadcastThreadConnect.quit();
                mSendingLock.unlock();
                return -2;
            }
            this.ConnectStateReceiverRegistered = true;
        }

        mSetupConnectionSuccess = false;

        mSetupConnectionThread = new SetupConnectionThread(btDevice);

        BluetoothLog.w(LOG_TAG, "opendevice()--cancelDiscovery");
        mBtAdapter.cancelDiscovery();

        String phoneModel = Build.MODEL;
        BluetoothLog.w(LOG_TAG, "phone model=" + phoneModel);

        // needPair == 0 skips pairing entirely and connects straight away. Only the value 0 is
        // checked here.
        if (needPair == 0) {// 特殊手机，不用配对
            BluetoothLog.w(LOG_TAG, "par file indicate this phone can not pair here.");
            mSetupConnectionThread.setDaemon(true);
            mSetupConnectionThread.start();
            // State values seen here: 1 once the setup thread has started, 2 when open, and 0 on
            // failure.
            setDeviceState(1);

        } else if (btDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            bondedLastTime = false;

            try {

                // If createBond reports failure, the connection is still attempted without waiting
                // for a bond.
                if (!ClsUtils.createBond(btDevice.getClass(), btDevice)) {
                    BluetoothLog.e(LOG_TAG, "ClsUtils.createBond fail.");
                    mSetupConnectionThread.setDaemon(true);
                    mSetupConnectionThread.start();
                    setDeviceState(1);
                } else {
                    BluetoothLog.w(LOG_TAG, "opendevice()--wait pair");

                    // Waits up to 40 s for the bond. ret is true only if the condition was opened
                    // before the timeout. The condition is dropped afterwards, and a new one is
                    // made on each open.
                    boolean ret = mSetupBondCondition.block(40000);
                    mSetupBondCondition.close();
                    mSetupBondCondition = null;
                    if (btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        mSetupConnectionThread.setDaemon(true);
                        mSetupConnectionThread.start();
                        setDeviceState(1);
                    } else {
                        BluetoothLog.d(LOG_TAG, "pairing=" + pairing + ",block ret=" + ret
                                + ",creabBondCount=" + creabBondCount);
                        // Pairing counts as failed if a pairing is still flagged, or if the wait
                        // ended before 40 s with fewer than 6 bond attempts. For example, ret=true
                        // with creabBondCount=2 returns -2. ret=false (timed out) with
                        // pairing=false goes on to connect anyway, with needPair_adjust set to 0.
                        if (pairing || (ret && creabBondCount < 6)) {

                            broadcastThread.quit();

                            try {
                                mContext.unregisterReceiver(bluetoothPairingRequest);
                            } catch (IllegalArgumentException e) {
                                BluetoothLog.e(LOG_TAG,
                                        "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
                            } catch (Exception e2) {
                                BluetoothLog.w(LOG_TAG, "--unknown Exception catched--13--");
                            }

                            if (broadcastThreadConnect != null) {
                                broadcastThreadConnect.quit();
                                broadcastThreadConnect = null;
                            } else {
                                BluetoothLog.w(LOG_TAG, "broadcastThreadConnect=null");
                            }

                            try {
                                mContext.unregisterReceiver(bluetoothConnectStateRequest);
                                this.ConnectStateReceiverRegistered = false;
                            } catch (IllegalArgumentException ex) {
                                BluetoothLog.w(LOG_TAG, "Receiver not registered--133--");
                            } catch (Exception e2) {
                                BluetoothLog.w(LOG_TAG, "--unknown Exception catched--14--");
                            }

                            setDeviceState(0);
                            if (mSetupConnectionThread != null) {
                                // The setup thread is cancelled first and then interrupted, and
                                // the field is cleared so later code sees no pending setup.
                                mSetupConnectionThread.cancel7();
                                SetupConnectionThread thread_temp = mSetupConnectionThread;
                                try {
                                    thread_temp.interrupt();
                                } catch (Exception e2) {
                                    BluetoothLog.w(LOG_TAG,
                                            "Exception-1-thread_temp.interrupt Exception:" + e2);
                                }
                                mSetupConnectionThread = null;
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            BluetoothLog.e(LOG_TAG, "opendevice--pair timeout or pinCode wrong");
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
                e.printStackTrace();
                BluetoothLog.e(LOG_TAG, "Exception e--ClsUtils.createBond fail.");
                // If no connection thread is left, everything is torn down as on a pairing failure
                // and -2 is returned; otherwise the connection is attempted anyway.
                if (mSetupConnectionThread == null) {
                    BluetoothLog.e(LOG_TAG, "mSetupConnectionThread=null--1--");
                    broadcastThread.quit();

                    try {
                        mContext.unregisterReceiver(bluetoothPairingRequest);
                    } catch (IllegalArgumentException e2) {
                        BluetoothLog.e(LOG_TAG,
                                "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
                    } catch (Exception e2_2) {
                        BluetoothLog.w(LOG_TAG, "--unknown Exception catched--13--");
                    }

                    if (broadcastThreadConnect != null) {
                        broadcastThreadConnect.quit();
                        broadcastThreadConnect = null;
                    } else {
                        BluetoothLog.w(LOG_TAG, "broadcastThreadConnect=null");
                    }

                    try {
                        mContext.unregisterReceiver(bluetoothConnectStateRequest);
                        this.ConnectStateReceiverRegistered = false;
                    } catch (IllegalArgumentException ex) {
                        BluetoothLog.w(LOG_TAG, "Receiver not registered--133--");
                    } catch (Exception e2) {
                        BluetoothLog.w(LOG_TAG, "--unknown Exception catched--14--");
                    }

                    setDeviceState(0);
                    if (mSetupConnectionThread != null) {
                        mSetupConnectionThread.cancel7();
                        SetupConnectionThread thread_temp = mSetupConnectionThread;
                        try {
                            thread_temp.interrupt();
                        } catch (Exception e2) {
                            BluetoothLog.w(LOG_TAG,
                                    "Exception-1-thread_temp.interrupt Exception:" + e2);
                        }
                        mSetupConnectionThread = null;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    BluetoothLog
                            .e(LOG_TAG, "opendevice--mSetupConnectionThread=null,return -2");
                    mSendingLock.unlock();
                    return -2;

                }
                mSetupConnectionThread.setDaemon(true);
                mSetupConnectionThread.start();
                setDeviceState(1);
            }

        } else {
            bondedLastTime = true;
            BluetoothLog.w(LOG_TAG, "bonded last time, connect directly");
            mSetupConnectionThread.setDaemon(true);
            mSetupConnectionThread.start();
            setDeviceState(1);

        }

        long wt_time = System.currentTimeMillis();

        // Waits up to 60 s for the setup thread's result, which is then read from
        // mSetupConnectionSuccess.
        mSetupConnectionCondition.block(60000);
        mSetupConnectionCondition.close();

        wt_time = System.currentTimeMillis() - wt_time;

        TestMode_notDelay = false;

        // The pairing receiver is only needed while opening, so it is removed on both success and
        // failure. The ACL disconnect receiver stays registered only on success.
        broadcastThread.quit();

        try {
            mContext.unregisterReceiver(bluetoothPairingRequest);
        } catch (IllegalArgumentException e) {
            BluetoothLog.e(LOG_TAG,
                    "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
        } catch (Exception e2) {
            BluetoothLog.w(LOG_TAG, "--unknown Exception catched--15--");
        }

        if (mSetupConnectionSuccess) {

            // The connection succeeded, but the open was broken off meanwhile, so resources are
            // released and the open fails.
            if (isBreakOpenProcess) {
                BluetoothLog.e(LOG_TAG, "connecting bluetooth failed,beacuse user BreakOpenProcess--1");
                closeResourceInner();
                mSendingLock.unlock();
                return -2;
            }
            BluetoothLog.e(LOG_TAG, "creat CtrlThread");
            mCtrlThread = new CtrlThread();
            mCtrlThread.start();
            BluetoothLog.e(LOG_TAG, "creat UnpackDataThread");
            mCallbackThread = new CallbackThread();
            mCallbackThread.start();
            try {
                // mCallbackHandler is only assigned inside CallbackThread.run after
                // Looper.prepare(), so it can still be null right after start(); this pause gives
                // it time before the device is marked open.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mOpenState = true;
            mSendingState = false;
            setDeviceState(2);
            BluetoothLog.e(LOG_TAG, "connecting bluetooth success");
            mSendingLock.unlock();
            return 0;
        } else {

            BluetoothLog.e(LOG_TAG, "mSetupConnectionSuccess=" + mSetupConnectionSuccess);

            if (broadcastThreadConnect != null) {
                broadcastThreadConnect.quit();
                broadcastThreadConnect = null;
            } else {
                BluetoothLog.w(LOG_TAG, "broadcastThreadConnect=null");
            }

            try {
                mContext.unregisterReceiver(bluetoothConnectStateRequest);
                this.ConnectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.w(LOG_TAG, "Receiver not registered--133--");
            } catch (Exception e2) {
                BluetoothLog.w(LOG_TAG, "--unknown Exception catched--16--");
            }
            openFailedReturned = true;
            setDeviceState(0);
            if (mSetupConnectionThread != null) {
                // cancel7() runs on a helper thread so the wait below can be capped at 10 s
                // instead of blocking openDevice on it.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        mSetupConnectionThread.cancel7();
                        mSetupThreadCancelCondition.open();
                    }
                };
                // Started and waited on before mSetupConnectionThread is cleared below.
                thread.start();
                mSetupThreadCancelCondition.block(10000);
                // Reset so the next failed open waits again; interrupt() runs even if cancel7()
                // has not finished within 10 s.
                mSetupThreadCancelCondition.close();
                SetupConnectionThread thread_temp = mSetupConnectionThread;
                try {
                    thread_temp.interrupt();
                } catch (Exception e) {
                    BluetoothLog.w(LOG_TAG, "Exception-1-thread_temp.interrupt Exception:" + e);
                }
                mSetupConnectionThread = null;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            BluetoothLog.e(LOG_TAG, "connecting bluetooth failed");
            mSendingLock.unlock();

            // 等待时间接近连接超时，按超时返回
            if (wt_time > 59000) {
                return -3;
            } else {
                return -2;
            }

        }
    }

}
