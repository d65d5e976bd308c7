package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bluetooth transport for CommunicationManagerBase. openDevice runs under both the object monitor
 * and mSendingLock, and every return path releases mSendingLock itself. Several flags are static,
 * so resetting them in openDevice affects every instance.
 */
@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase {
    /**
     * Declared but not read in openDevice.
     */
    private enum ProgressState {
        NOTSTART, START, FINISHED
    }

    private static Context mContext;

    // Member fields
    private BluetoothAdapter mBtAdapter;

    /**
     * 发送数据锁
     */
    private Lock mSendingLock = null;

    /**
     * 操作bluetoothsocket的锁
     */
    private Lock msocketLock = null;

    private boolean mOpenState = false;
    private boolean mSendingState = false;
    private boolean mSetupConnectionSuccess = false;

    private SetupConnectionThread mSetupConnectionThread;

    private ConditionVariable mSetupConnectionCondition = null;
    private ConditionVariable mSetupBondCondition = null;

    private CommunicationCallBack mCallback = null;
    /**
     * Static so the ACL-disconnect receiver is tracked across instances. It is set true only after
     * registration succeeds and false only after a successful unregister.
     */
    private static boolean ConnectStateReceiverRegistered = false;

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
    private int repeatCount = 0;
    private String identifiers = null;
    private boolean reconnected = false;

    private int reconnectSendRepeatCount = 0;
    private boolean userCloseDevice = false;

    private int commMode = -1;

    private boolean isreconnectOpen = false;
    private BluetoothDevice btDevice = null;

    private int creabBondCount = 0;
    private int bondState = 0;
    private boolean isOpenWithPara = false;

    private static boolean readBlockFlag = false;
    private Timer mScanTimeoutTimer = null;

    /**
     * ASCII start-of-text byte. It is the value a frame begins with when parsing is in the STX
     * state.
     */
    private static final byte STX = 0x02;

    private UnpackState curUnpackState = UnpackState.STX;
    private ArrayList<Byte> rawDataList = new ArrayList<Byte>();
    private ArrayList<Byte> dataList = new ArrayList<Byte>();
    private CommFrame commFrame = null;
    private byte calcLRC = 0x00;
    private Object unpackObjectLock_data = new Object();

    private boolean isBreakOpenProcess = false;

    private static boolean closeDevice = false;

    /**
     * Parser states in the order the fields appear in a frame. The frame number and length are two
     * bytes each, high byte first, and the LRC comes before the closing ETX.
     */
    private enum UnpackState {
        STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
    }

    private static BluetoothDevice btDeviceCmp = null;

    private static boolean TestMode_notDelay = false;

    private boolean pairing = false;

    private int mDeviceState_temp = -1;

    private boolean sOpenBluetoothSuccess = false;
    private ConditionVariable sOpenBluetoothCondition = null;

    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Opens a connection to the Bluetooth device with the given address.
     *
     * @param identifiers           The Bluetooth device to connect，Bluetooth MAC
     * @param communicationCallBack The callback
     * @return 0 on success, -1 for an illegal address, -3 when the connection wait timed out, else -2
     */
    @Override
    public synchronized int openDevice(String identifiers, CommunicationCallBack communicationCallBack) {

        // Taken before the open-state check, so an open cannot overlap a send. Every early return
        // below must unlock it. mContext, mBluetoothAdapter and the three ConditionVariables are
        // dereferenced without null checks and must be set before this call.
        mSendingLock.lock();
        // A second open while already open returns 0 and keeps the previous identifiers and
        // callback.
        if (this.mOpenState) {
            mSendingLock.unlock();
            return 0;
        }

        BluetoothLog.w("BluetoothCommManager", "openDevice(identifiers,cb)");
        BluetoothLog.w("BluetoothCommManager", "mac=" + identifiers);

        BluetoothLog.w("BluetoothCommManager", "commMode = MODE_DUPLEX");

        // Any running search is stopped before connecting. A connect alongside a search would
        // compete with discovery.
        isSearchComplete = true;
        CommunicationManagerBase.stopSearchDevices();

        this.identifiers = identifiers;
        this.mCallback = communicationCallBack;
        this.reconnected = false;
        this.repeatCount = 0;
        this.reconnectSendRepeatCount = 0;
        this.commMode = 1;
        mDeviceState_temp = -1;
        this.isreconnectOpen = false;
        // Recreated on every open because the bond wait below nulls it after use.
        mSetupBondCondition = new ConditionVariable();
        this.creabBondCount = 0;
        isBreakOpenProcess = false;
        BluetoothManager.readBlockFlag = false;
        pairing = false;
        msocketLock = new ReentrantLock();
        closeDevice = false;
        openFailedReturned = false;
        lrcError = false;
        lastStateIsConnected = false;
        bondState = 0;
        needPair_adjust = -1;
        isOpenWithPara = false;

        if (mScanTimeoutTimer != null) {
            BluetoothLog.w("BluetoothCommManager", "cancel mScanTimeoutTimer--3");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer = null;
        }

        // Reset under the parser lock so the unpack thread never sees a half-cleared frame state.
        synchronized (unpackObjectLock_data) {
            curUnpackState = UnpackState.STX;
            rawDataList.clear();
            dataList.clear();
            commFrame = new CommFrame();
            calcLRC = (byte) 0x00;
        }

        // 检查identifiers是否合法
        if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
            BluetoothLog.e("BluetoothCommManager", "bluetooth device is not legal," + identifiers);
            mSendingLock.unlock();
            return -1;
        }
        // The address was validated above, so getRemoteDevice, which throws
        // IllegalArgumentException on a malformed address, is not reached with one. Nothing is
        // registered yet, which is why the -1 path only unlocks.
        mBtAdapter = mBluetoothAdapter;
        // Get the remote device object
        final BluetoothDevice device = mBtAdapter.getRemoteDevice(identifiers);

        btDevice = device;
        btDeviceCmp = device;

        // 如果蓝牙mBtAdapter未打开，马上打开Bluetooth,
        if (!this.mBtAdapter.isEnabled()) {
            BluetoothLog.e("BluetoothCommManager", "Bluetooth is not open,opening now!");
            // register bluetooth state change receiver
            HandlerThread broadcastThreadBluetoothState = new HandlerThread("BluetoothOPThread");
            // The state receiver runs on its own looper, so its broadcasts are delivered while
            // this thread blocks on sOpenBluetoothCondition.
            broadcastThreadBluetoothState.start();
            Handler broadcastHandlerBluetoothState = new Handler(broadcastThreadBluetoothState.getLooper());

            try {
                Thread.sleep(200);
            } catch (InterruptedException e3) {
                e3.printStackTrace();
            }

            try {
                // If registration fails, the looper thread is quit and -2 is returned before
                // enable() is tried.
                this.mContext.registerReceiver(sBluezStateReceiver,
                        new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null,
                        broadcastHandlerBluetoothState);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager", "IllegalStateException--1-2-");
                broadcastThreadBluetoothState.quit();
                mSendingLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--6--");
                broadcastThreadBluetoothState.quit();
                mSendingLock.unlock();
                return -2;
            }
            // enable() returning false means the request was refused. The receiver is removed
            // again and the open fails with -2.
            if (!mBtAdapter.enable()) {
                BluetoothLog.e("BluetoothCommManager", "Bluetooth is opening failed !");

                try {
                    this.mContext.unregisterReceiver(sBluezStateReceiver);
                } catch (IllegalArgumentException e) {
                    BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
                } catch (Exception e) {
                    BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--17--");
                }
                broadcastThreadBluetoothState.quit();
                mSendingLock.unlock();
                return -2;
            }
            // Waits at most 10 s for the adapter to come on. close() re-arms the condition for the
            // next open. The result is taken from sOpenBluetoothSuccess, not from the return value
            // of block().
            sOpenBluetoothCondition.block(10000);
            sOpenBluetoothCondition.close();
            try {
                this.mContext.unregisterReceiver(sBluezStateReceiver);
            } catch (IllegalArgumentException e) {
                BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
            } catch (Exception e) {
                BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--18--");
            }
            broadcastThreadBluetoothState.quit();

            if (!sOpenBluetoothSuccess) {
                mSendingLock.unlock();
                return -2;
            }
        }

        // Discovery is cancelled here and again just before the setup thread starts.
        if (mBtAdapter.isDiscovering()) {
            BluetoothLog.e("BluetoothCommManager", "is discovering, cancelDisCovery");
            mBtAdapter.cancelDiscovery();
        }

        // register broadcast
        this.broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
        // Receiver for pairing requests and bond changes, on its own looper so it runs while this
        // thread waits on the bond and connection conditions. The highest priority puts it first
        // among receivers of ordered broadcasts.
        this.broadcastThread.start();
        this.broadcastHandler = new Handler(this.broadcastThread.getLooper());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        intentFilter.setPriority(0x7fffffff);

        try {
            this.mContext.registerReceiver(bluetoothPairingRequest, intentFilter, null, broadcastHandler);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager", "IllegalStateException--2-2-");
            broadcastThread.quit();
            mSendingLock.unlock();
            return -2;
        } catch (Exception e) {
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--7--");
            broadcastThread.quit();
            mSendingLock.unlock();
            return -2;
        }

        userCloseDevice = false;

        BluetoothLog.w("BluetoothCommManager",
                "opendevice()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);

        // Registered at most once across opens. The leading unregister clears any leftover
        // registration, and its "not registered" exception is expected and ignored.
        if (!ConnectStateReceiverRegistered) {
            try {
                this.mContext.unregisterReceiver(bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.w("BluetoothCommManager", "Receiver not registered--8--");
            } catch (Exception e) {
                BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--19--");
            }
            // register broadcast
            this.broadcastThreadConnect = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
            this.broadcastThreadConnect.start();
            this.broadcastHandlerConnect = new Handler(this.broadcastThreadConnect.getLooper());

            intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            intentFilter.setPriority(0x7fffffff);

            try {
                this.mContext.registerReceiver(bluetoothConnectStateRequest, intentFilter, null,
                        broadcastHandlerConnect);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager", "IllegalStateException--3-2-");
                // This failure also undoes the pairing receiver registered just above, so nothing
                // stays registered on the -2 path.
                broadcastThread.quit();
                try {
                    this.mContext.unregisterReceiver(bluetoothPairingRequest);
                } catch (IllegalArgumentException e2) {
                    BluetoothLog.e("BluetoothCommManager",
                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                } catch (Exception e2) {
                    BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--20--");
                }
                broadcastThreadConnect.quit();
                mSendingLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--8--");
                broadcastThread.quit();
                try {
                    this.mContext.unregisterReceiver(bluetoothPairingRequest);
                } catch (IllegalArgumentException e2) {
                    BluetoothLog.e("BluetoothCommManager",
                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                } catch (Exception e2) {
                    BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--20--");
                }
                broadcastThreadConnect.quit();
                mSendingLock.unlock();
                return -2;
            }
            // Unlike the pairing receiver, this one survives a successful open so ACL disconnects
            // keep being observed.
            ConnectStateReceiverRegistered = true;
        }

        // Create the thread to connect with the given device
        mSetupConnectionSuccess = false;
        // Created here but started in exactly one of the branches below. Each branch that starts
        // it also sets device state 1.
        mSetupConnectionThread = new SetupConnectionThread(device);

        BluetoothLog.w("BluetoothCommManager", "opendevice()--cancelDiscovery");

        mBtAdapter.cancelDiscovery();

        BluetoothLog.w("BluetoothCommManager", "phone model=" + Build.MODEL);

        // needPair is not changed in this method, so bonding is skipped only when it is already 0.
        if (needPair == 0) {
            BluetoothLog.w("BluetoothCommManager", "par file indicate this phone can not pair here.");
            mSetupConnectionThread.setDaemon(true);
            mSetupConnectionThread.start();
            setDeviceState(1);
        } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            // 设置配对状态为非配对状态
            this.bondedLastTime = false;
            // Bonding is tried only for an unbonded device. A false from createBond does not abort
            // the open; the connection is attempted anyway.
            try {
                boolean ret = ClsUtils.createBond(device.getClass(), device);
                if (!ret) {
                    BluetoothLog.e("BluetoothCommManager", "ClsUtils.createBond fail.");
                    mSetupConnectionThread.setDaemon(true);
                    mSetupConnectionThread.start();
                    setDeviceState(1);
                } else {
                    BluetoothLog.w("BluetoothCommManager", "opendevice()--wait pair");

                    // Waits at most 40 s for the bond receiver to signal. The condition is nulled
                    // afterwards and only recreated by the next open.
                    boolean blockret = mSetupBondCondition.block(40000);
                    mSetupBondCondition.close();
                    mSetupBondCondition = null;

                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        mSetupConnectionThread.setDaemon(true);
                        mSetupConnectionThread.start();
                        setDeviceState(1);
                    } else {
                        BluetoothLog.d("BluetoothCommManager",
                                "pairing=" + pairing + ",block ret=" + blockret + ",creabBondCount=" + creabBondCount);
                        // No pairing request was seen and the wait timed out. The device is
                        // treated as needing no pairing (needPair_adjust = 0) and connection goes
                        // ahead unbonded.
                        if (!pairing && !blockret) {
                            needPair_adjust = 0;
                            mSetupConnectionThread.setDaemon(true);
                            mSetupConnectionThread.start();
                            setDeviceState(1);
                        } else {
                            // Aborts when a pairing request was seen but bonding did not complete,
                            // or fewer than 6 bond attempts were counted. With 6 or more attempts
                            // and no pairing request, it falls through to connect unbonded.
                            if (pairing || creabBondCount < 6) {
                                // 配对超时或配对码错误
                                broadcastThread.quit();
                                try {
                                    this.mContext.unregisterReceiver(bluetoothPairingRequest);
                                } catch (IllegalArgumentException e2) {
                                    BluetoothLog.e("BluetoothCommManager",
                                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
                                } catch (Exception e2) {
                                    BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--21--");
                                }
                                if (broadcastThreadConnect != null) {
                                    broadcastThreadConnect.quit();
                                    broadcastThreadConnect = null;
                                } else {
                                    BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
                                }
                                try {
                                    this.mContext.unregisterReceiver(bluetoothConnectStateRequest);
                                    ConnectStateReceiverRegistered = false;
                                } catch (IllegalArgumentException e2) {
                                    BluetoothLog.w("BluetoothCommManager", "Receiver not registered--133--");
                                } catch (Exception e2) {
                                    BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--22--");
                                }
                                // Full teardown: both receivers removed, state 0, setup thread
                                // cancelled and interrupted before returning -2.
                                setDeviceState(0);
                                if (mSetupConnectionThread != null) {
                                    mSetupConnectionThread.cancel3();
                                    SetupConnectionThread thread_temp = mSetupConnectionThread;
                                    try {
                                        thread_temp.interrupt();
                                    } catch (Exception e3) {
                                        BluetoothLog.w("BluetoothCommManager",
                                                "Exception-1-thread_temp.interrupt Exception:" + e3);
                                    }
                                    mSetupConnectionThread = null;
                                }

                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e2) {
                                    e2.printStackTrace();
                                }
                                BluetoothLog.e("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");
                                mSendingLock.unlock();
                                return -2;
                            }
                            needPair_adjust = 0;
                            mSetupConnectionThread.setDaemon(true);
                            mSetupConnectionThread.start();
                            setDeviceState(1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");
                // Within this method the field still holds the thread created above. The teardown
                // runs only if it was cleared while waiting; otherwise an exception from bonding
                // still leads to a connection attempt.
                if (mSetupConnectionThread == null) {
                    BluetoothLog.e("BluetoothCommManager", "mSetupConnectionThread=null--2--");
                    broadcastThread.quit();
                    try {
                        this.mContext.unregisterReceiver(bluetoothPairingRequest);
                    } catch (IllegalArgumentException e3) {
                        BluetoothLog.e("BluetoothCommManager",
                                "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
                    } catch (Exception e3) {
                        BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--21--");
                    }
                    if (broadcastThreadConnect != null) {
                        broadcastThreadConnect.quit();
                        broadcastThreadConnect = null;
                    } else {
                        BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
                    }
                    try {
                        this.mContext.unregisterReceiver(bluetoothConnectStateRequest);
                        ConnectStateReceiverRegistered = false;
                    } catch (IllegalArgumentException e3) {
                        BluetoothLog.w("BluetoothCommManager", "Receiver not registered--133--");
                    } catch (Exception e3) {
                        BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--22--");
                    }
                    setDeviceState(0);
                    if (mSetupConnectionThread != null) {
                        mSetupConnectionThread.cancel3();
                        SetupConnectionThread thread_temp = mSetupConnectionThread;
                        try {
                            thread_temp.interrupt();
                        } catch (Exception e4) {
                            BluetoothLog.w("BluetoothCommManager",
                                    "Exception-1-thread_temp.interrupt Exception:" + e4);
                        }
                        mSetupConnectionThread = null;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    BluetoothLog.e("BluetoothCommManager", "opendevice--mSetupConnectionThread=null,return -2");
                    mSendingLock.unlock();
                    return -2;
                }
                mSetupConnectionThread.setDaemon(true);
                mSetupConnectionThread.start();
                setDeviceState(1);
            }
        } else {
            // An already-bonded device, whether bonding or bonded, connects without pairing.
            this.bondedLastTime = true;
            BluetoothLog.w("BluetoothCommManager", "bonded last time, connect directly");
            mSetupConnectionThread.setDaemon(true);
            mSetupConnectionThread.start();
            setDeviceState(1);
        }
        long ts1 = System.currentTimeMillis();
        // Waits at most 60 s for the setup thread to report. The elapsed time decides between -2
        // and -3 below.
        this.mSetupConnectionCondition.block(60000);
        this.mSetupConnectionCondition.close();
        long ts2 = System.currentTimeMillis();
        long tsInterval = ts2 - ts1;

        TestMode_notDelay = false;

        // The pairing receiver is only needed during open and is removed on every path from here.
        broadcastThread.quit();
        try {
            this.mContext.unregisterReceiver(bluetoothPairingRequest);
        } catch (IllegalArgumentException e) {
            BluetoothLog.e("BluetoothCommManager",
                    "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--6");
        } catch (Exception e) {
            BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--23--");
        }
        if (mSetupConnectionSuccess) {
            // A break requested during setup wins even over a successful connection; resources are
            // released and -2 is returned.
            if (isBreakOpenProcess) {
                BluetoothLog.e("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--2");
                closeResourceInner();
                mSendingLock.unlock();
                return -2;
            }
            BluetoothLog.e("BluetoothCommManager", "creat CtrlThread");
            // Both worker threads are started before mOpenState becomes true, so a caller that
            // sees the open state finds them running.
            mCtrlThread = new CtrlThread();
            mCtrlThread.start();

            BluetoothLog.e("BluetoothCommManager", "creat UnpackDataThread");
            mUnpackDataThread = new UnpackDataThread();
            mUnpackDataThread.start();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e3) {
                e3.printStackTrace();
            }
            mOpenState = true;
            mSendingState = false;
            setDeviceState(2);
            mSetupConnectionThread = null;
            BluetoothLog.e("BluetoothCommManager", "connecting bluetooth success");
            mSendingLock.unlock();
            return 0;
        } else {
            BluetoothLog.e("BluetoothCommManager", "mSetupConnectionSuccess=" + mSetupConnectionSuccess);
            if (broadcastThreadConnect != null) {
                broadcastThreadConnect.quit();
                broadcastThreadConnect = null;
            } else {
                BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
            }
            try {
                this.mContext.unregisterReceiver(bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e2) {
                BluetoothLog.w("BluetoothCommManager", "Receiver not registered--133--");
            } catch (Exception e2) {
                BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--24--");
            }
            // The connect-state receiver is dropped on failure, unlike on success.
            openFailedReturned = true;
            setDeviceState(0);
            if (mSetupConnectionThread != null) {
                // cancel on a separate thread, waiting at most 10 s for it
                new Thread() {
                    @Override
                    public void run() {
                        mSetupConnectionThread.cancel3();
                        mSetupThreadCancelCondition.open();
                    }
                }.start();
                mSetupThreadCancelCondition.block(10000);
                mSetupThreadCancelCondition.close();
                SetupConnectionThread thread_temp = mSetupConnectionThread;
                try {
                    thread_temp.interrupt();
                } catch (Exception e2) {
                    BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e2);
                }
                mSetupConnectionThread = null;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            BluetoothLog.e("BluetoothCommManager", "connecting bluetooth failed");
            mSendingLock.unlock();
            // the connection wait used up (nearly) its full 60 s
            if (tsInterval > 59000) {
                return -3;
            } else {
                return -2;
            }
        }
    }

}
