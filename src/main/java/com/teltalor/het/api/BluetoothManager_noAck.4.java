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
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothManager_noAck extends CommunicationManagerBase {
    private BluetoothAdapter mBtAdapter;
    private Timer mScanTimeoutTimer;
    private boolean pairing;
    private short needPair = -1;//1--需要pair  0--不要pair   -1--默认状态
    private short needPair_adjust = -1;//1--需要pair  0--不要pair   -1--默认状态

    /**
     * Static, so it holds the last device opened by any instance.
     */
    private static BluetoothDevice btDeviceCmp = null;
    private boolean mOpenState = false;
    private boolean mSendingState = false;
    private SetupConnectionThread mSetupConnectionThread;
    private boolean mSetupConnectionSuccess = false;
    private ConditionVariable mSetupConnectionCondition = null;
    private ConditionVariable mSetupBondCondition = null;
    /**
     * Static, shared by all instances, because the disconnect receiver is registered at most once.
     */
    private static boolean ConnectStateReceiverRegistered = false;
    private HandlerThread broadcastThread = null;
    private Handler broadcastHandler = null;
    private HandlerThread broadcastThreadConnect = null;
    private Handler broadcastHandlerConnect = null;
    private static boolean readBlockFlag = false;

    private boolean openFailedReturned = false;
    private boolean bondedLastTime = false;
    private boolean lrcError = false;
    private boolean isSearchComplete = false;
    private boolean lastStateIsConnected = false;
    private Lock msocketLock = null;
    private CtrlThread mCtrlThread = null;
    private UnpackDataThread mUnpackDataThread = null;
    private ConditionVariable mSetupThreadCancelCondition = null;
    private String identifiers = null;
    private boolean reconnected = false;
    private int reconnectSendRepeatCount = 0;
    private boolean userCloseDevice = false;
    private int commMode = -1;
    private int mDeviceState_temp;
    private boolean isreconnectOpen;
    private int creabBondCount;
    private static boolean closeDevice = false;

    private static Context mContext;


    private Lock mSendingLock = null;

    /**
     * The byte that starts every frame; the parser stays in UnpackState.STX until it arrives.
     */
    private static final byte STX = 0x02;


    private BluetoothAdapter mBluetoothAdapter;
    private boolean sOpenBluetoothSuccess;
    private ConditionVariable sOpenBluetoothCondition;

    private final BroadcastReceiver sBluezStateReceiver;
    private BroadcastReceiver bluetoothPairingRequest;

    /**
     * Holds both the method monitor and mSendingLock for the whole open, and every return path
     * releases mSendingLock first. Returns 0 when connected or already open, -1 for a malformed
     * address, -2 for a failure and -3 for a connection timeout. The worst case blocks about 120
     * s: 10 s to enable the adapter, 40 s to pair, 60 s to connect and 10 s to cancel.
     */
    public synchronized int tryOpenDevice(String mac, BluetoothCommParam bluetoothParam) {

        mSendingLock.lock();
        // An open device returns 0 without resetting anything, so repeated calls keep the current
        // connection.
        if (mOpenState) {
            mSendingLock.unlock();
            return 0;
        }

        BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice(String identifiers,BluetoothCommParam bluetoothParam)");
        BluetoothLog.w("BluetoothCommManager_noAck", "mac=" + mac);
        BluetoothLog.w("BluetoothCommManager_noAck", "commMode = MODE_MASTERSLAVE");

        isSearchComplete = true;
        stopSearchDevices();

        identifiers = mac;
        reconnected = false;
        reconnectSendRepeatCount = 0;
        commMode = 0;
        mDeviceState_temp = -1;
        isreconnectOpen = false;
        mSetupBondCondition = new ConditionVariable();
        creabBondCount = 0;
        isBreakOpenProcess = false;
        readBlockFlag = false;
        pairing = false;
        // A new socket lock is made for each open, so no lock state carries over from an earlier
        // connection.
        msocketLock = new ReentrantLock();
        closeDevice = false;
        openFailedReturned = false;
        lrcError = false;
        lastStateIsConnected = false;
        bondState = 0;
        needPair_adjust = -1;
        isOpenWithPara = true;
        // The scan timer is cancelled so its stopDiscovery cannot fire in the middle of this open.
        if (mScanTimeoutTimer != null) {
            BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice--cancel mScanTimeoutTimer--2");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer = null;
        }

        // The parser state is reset under the unpack lock, so the unpack thread never sees a
        // half-cleared frame. The parser then waits for a new STX byte.
        synchronized (unpackObjectLock_data) {
            curUnpackState = UnpackState.STX;
            rawDataList.clear();
            dataList.clear();
            commFrame = new CommFrame();
            calcLRC = 0x00;
        }
        // The address must be six colon-separated hex pairs with uppercase letters, so a lowercase
        // address is rejected here.
        boolean isBTDeviceAddressLegal = BluetoothAdapter.checkBluetoothAddress(mac);
        //解析到错误的地址，直接返回连接失败。
        if (!isBTDeviceAddressLegal) {
            BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--bluetooth device is not legal," + mac);
            mSendingLock.unlock();
            return -1;
        }
        mBtAdapter = mBluetoothAdapter;

        BluetoothDevice btDevice_temp = mBtAdapter.getRemoteDevice(mac);
        btDevice = btDevice_temp;
        btDeviceCmp = btDevice_temp;

        //若蓝牙没有打开,则打开蓝牙.
        if (!mBtAdapter.isEnabled()) {
            BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--Bluetooth is not open,opening now!");
            //打开蓝牙
            HandlerThread broadcastThread = new HandlerThread("BluetoothOPThread");
            broadcastThread.start();
            Handler broadcastHandler = new Handler(broadcastThread.getLooper());
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                mContext.registerReceiver(sBluezStateReceiver,
                        new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"),
                        null, broadcastHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--IllegalStateException--1-1-");
                broadcastThread.quit();
                mSendingLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--registerReceiver-unknow Exception catched--3--");
                broadcastThread.quit();
                mSendingLock.unlock();
                return -2;
            }
            //open the bluetoothdevice
            if (!mBtAdapter.enable()) {
                BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--Bluetooth is opening failed !");
                try {
                    mContext.unregisterReceiver(sBluezStateReceiver);
                } catch (IllegalArgumentException e) {
                    // broadcast not registered
                    BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice--IllegalArgumentException");
                } catch (Exception e) {
                    BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--9--");
                }
                broadcastThread.quit();
                mSendingLock.unlock();
                return -2;
            }
            // Waits up to 10 s for the adapter state receiver. Only sOpenBluetoothSuccess decides
            // the outcome, so a timeout with the flag unset returns -2.
            sOpenBluetoothCondition.block(10000);
            sOpenBluetoothCondition.close();
            try {
                mContext.unregisterReceiver(sBluezStateReceiver);
            } catch (IllegalArgumentException e) {
                // broadcast not registered
                BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice--IllegalArgumentException");
            } catch (Exception e) {
                BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--10--");
            }
            broadcastThread.quit();
            if (!sOpenBluetoothSuccess) {
                mSendingLock.unlock();
                return -2;
            }
        }

        // 如果蓝牙正在搜索设备，则停止搜索
        if (mBtAdapter.isDiscovering()) {
            BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--is discovering, cancelDisCovery");
            mBtAdapter.cancelDiscovery();
        }
        broadcastThread = new HandlerThread("acmebluetoothmangerbroadcastthread");
        broadcastThread.start();
        broadcastHandler = new Handler(broadcastThread.getLooper());
        IntentFilter connectFilter = new IntentFilter();
        connectFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        connectFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Highest priority, so this receiver is reached early for pairing and bond broadcasts.
        connectFilter.setPriority(Integer.MAX_VALUE);
        try {
            mContext.registerReceiver(bluetoothPairingRequest, connectFilter, null, broadcastHandler);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--IllegalStateException--2-1-");
            broadcastThread.quit();
            mSendingLock.unlock();
            return -2;
        } catch (Exception e) {
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--registerReceiver-unknow Exception catched--4--");
            broadcastThread.quit();
            mSendingLock.unlock();
            return -2;
        }
        userCloseDevice = false;
        BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice----ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
        // The flag is static, so the disconnect receiver is registered once across all instances.
        // Any stale registration is removed first, and an IllegalArgumentException only means none
        // existed.
        if (!ConnectStateReceiverRegistered) {
            //先解除一次注册。
            try {
                mContext.unregisterReceiver(bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                // broadcast not registered
                BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice--Receiver not registered--7--");
            } catch (Exception e) {
                BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--11--");
            }

            broadcastThreadConnect = new HandlerThread("acmebluetoothmangerbroadcastthreadconnect");
            broadcastThreadConnect.start();
            broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
            IntentFilter connectFilter1 = new IntentFilter();
            connectFilter1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            connectFilter1.setPriority(Integer.MAX_VALUE);
            try {
                mContext.registerReceiver(bluetoothConnectStateRequest, connectFilter1, null, broadcastHandlerConnect);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--IllegalStateException--3-1-");
                // A failure here has to undo the pairing receiver and both handler threads
                // registered earlier.
                broadcastThread.quit();
                try {
                    mContext.unregisterReceiver(bluetoothPairingRequest);
                } catch (java.lang.IllegalArgumentException e3) {
                    BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
                } catch (Exception e3) {
                    BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--12--");
                }
                broadcastThreadConnect.quit();
                mSendingLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--registerReceiver-unknow Exception catched--5--");
                broadcastThread.quit();
                try {
                    mContext.unregisterReceiver(bluetoothPairingRequest);
                } catch (java.lang.IllegalArgumentException e3) {
                    BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
                } catch (Exception e3) {
                    BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--12--");
                }
                broadcastThreadConnect.quit();
                mSendingLock.unlock();
                return -2;
            }
            ConnectStateReceiverRegistered = true;
        }

        setTestBluetoothParameter(true, bluetoothParam.bluetoothParamNumber);
        mSetupConnectionSuccess = false;
        //建立连接。
        mSetupConnectionThread = new SetupConnectionThread(btDevice_temp);
        BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice----cancelDiscovery");
        mBtAdapter.cancelDiscovery();

        BluetoothLog.w("BluetoothCommManager_noAck", "phone model=" + android.os.Build.MODEL);
        // needPair == 0 skips bonding. An unbonded device is bonded first. Any other bond state,
        // including one still bonding, connects directly. Every branch that goes on starts the
        // setup thread as a daemon and sets device state 1.
        if (needPair == 0) {
            BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice--par file indicate this phone can not pair here.");
            this.mSetupConnectionThread.setDaemon(true);
            this.mSetupConnectionThread.start();
            setDeviceState(1);
        } else if (btDevice_temp.getBondState() == BluetoothDevice.BOND_NONE) {//蓝牙设备处于未配对的状态
            bondedLastTime = false;
            try {
                // If createBond returns false, the connection is still attempted without a bond
                // instead of failing.
                boolean bondRet = ClsUtils.createBond(btDevice_temp.getClass(), btDevice_temp);
                if (bondRet == false) {
                    BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--ClsUtils.createBond fail.");
                    this.mSetupConnectionThread.setDaemon(true);
                    this.mSetupConnectionThread.start();
                    setDeviceState(1);
                } else {
                    BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice----wait pair");
                    int pairTimeOut = 40 * 1000;
                    // Waits up to 40 s for bonding to finish. The condition is dropped afterwards,
                    // so it serves only this one wait.
                    mSetupBondCondition.block(pairTimeOut);
                    mSetupBondCondition.close();
                    mSetupBondCondition = null;

                    // The bond state is read again from the device, so a pairing timeout and a
                    // wrong PIN both end on this failure path.
                    if (btDevice_temp.getBondState() != BluetoothDevice.BOND_BONDED) {//配对失败,并且返回连接失败结果。
                        broadcastThread.quit();
                        try {
                            mContext.unregisterReceiver(bluetoothPairingRequest);
                        } catch (java.lang.IllegalArgumentException e3) {
                            BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
                        } catch (Exception e3) {
                            BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--13--");
                        }
                        if (broadcastThreadConnect != null) {
                            broadcastThreadConnect.quit();
                            broadcastThreadConnect = null;
                        } else {
                            BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice--broadcastThreadConnect=null");
                        }
                        try {
                            mContext.unregisterReceiver(bluetoothConnectStateRequest);
                            ConnectStateReceiverRegistered = false;
                        } catch (IllegalArgumentException e) {
                            // broadcast not registered
                            BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice--Receiver not registered--133--");
                        } catch (Exception e) {
                            BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--14--");
                        }
                        setDeviceState(0);
                        if (mSetupConnectionThread != null) {
                            mSetupConnectionThread.cancel5();
                            SetupConnectionThread thread_temp = mSetupConnectionThread;
                            try {
                                thread_temp.interrupt();
                            } catch (Exception e3) {
                                BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e3);
                            }
                            mSetupConnectionThread = null;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice----pair timeout or pinCode wrong");
                        mSendingLock.unlock();
                        return -2;
                    } else {
                        //说明配对成功。
                        this.mSetupConnectionThread.setDaemon(true);
                        this.mSetupConnectionThread.start();
                        setDeviceState(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--Exception e--ClsUtils.createBond fail.");
                if (mSetupConnectionThread == null) {
                    BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--mSetupConnectionThread=null--1--");
                    broadcastThread.quit();
                    try {
                        mContext.unregisterReceiver(bluetoothPairingRequest);
                    } catch (java.lang.IllegalArgumentException e4) {
                        BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
                    } catch (Exception e4) {
                        BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--13--");
                    }
                    if (broadcastThreadConnect != null) {
                        broadcastThreadConnect.quit();
                        broadcastThreadConnect = null;
                    } else {
                        BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice--broadcastThreadConnect=null");
                    }
                    try {
                        mContext.unregisterReceiver(bluetoothConnectStateRequest);
                        ConnectStateReceiverRegistered = false;
                    } catch (IllegalArgumentException e4) {
                        // broadcast not registered
                        BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice--Receiver not registered--133--");
                    } catch (Exception e4) {
                        BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--14--");
                    }
                    setDeviceState(0);
                    if (mSetupConnectionThread != null) {
                        mSetupConnectionThread.cancel5();
                        SetupConnectionThread thread_temp = mSetupConnectionThread;
                        try {
                            thread_temp.interrupt();
                        } catch (Exception e4) {
                            BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e4);
                        }
                        mSetupConnectionThread = null;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e5) {
                        e5.printStackTrace();
                    }
                    BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice----mSetupConnectionThread=null,return -2");
                    mSendingLock.unlock();
                    return -2;
                }
                this.mSetupConnectionThread.setDaemon(true);
                this.mSetupConnectionThread.start();
                setDeviceState(1);
            }

        } else {//蓝牙设备处于已配对的状态
            bondedLastTime = true;
            BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice--bonded last time, connect directly");
            this.mSetupConnectionThread.setDaemon(true);
            this.mSetupConnectionThread.start();
            setDeviceState(1);
        }
        long t1 = System.currentTimeMillis();
        int connectionTimeOut = 60 * 1000;
        // The result depends on mSetupConnectionSuccess, not on whether the wait timed out.
        // close() re-arms the condition for the next open.
        mSetupConnectionCondition.block(connectionTimeOut);
        mSetupConnectionCondition.close();
        long t2 = System.currentTimeMillis();

        // The pairing receiver and its thread are needed only while opening, so they are released
        // on success and failure alike. On success the disconnect receiver stays registered.
        broadcastThread.quit();
        try {
            mContext.unregisterReceiver(bluetoothPairingRequest);
        } catch (java.lang.IllegalArgumentException e3) {
            BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
        } catch (Exception e3) {

            BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--15--");
        }

        if (mSetupConnectionSuccess) {
            // An abort requested by the user wins over a successful connection, and the
            // connection's resources are closed.
            if (isBreakOpenProcess) {
                BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--connecting bluetooth failed,beacuse user BreakOpenProcess--1");
                closeResourceInner();
                mSendingLock.unlock();
                return -2;
            }
            BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--creat CtrlThread");
            mCtrlThread = new CtrlThread();
            mCtrlThread.start();
            BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--creat UnpackDataThread");
            mUnpackDataThread = new UnpackDataThread();
            mUnpackDataThread.start();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The open state is set only after both worker threads have been started.
            mOpenState = true;
            mSendingState = false;
            setDeviceState(2);


            BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--connecting bluetooth success");
            mSendingLock.unlock();
            return 0;
        }
        BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--mSetupConnectionSuccess=" + mSetupConnectionSuccess);
        // On failure the disconnect receiver and its thread are released as well, and the static
        // flag is cleared so the next open registers them again.
        if (broadcastThreadConnect != null) {
            broadcastThreadConnect.quit();
            broadcastThreadConnect = null;
        } else {

            BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice--broadcastThreadConnect=null");
        }
        try {
            mContext.unregisterReceiver(bluetoothConnectStateRequest);
            ConnectStateReceiverRegistered = false;
        } catch (IllegalArgumentException e) {
            // broadcast not registered
            BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice--Receiver not registered--133--");
        } catch (Exception e) {
            BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--16--");
        }
        // Set before the state change to 0, so anything reacting to that state can tell that open
        // has already returned a failure.
        openFailedReturned = true;
        setDeviceState(0);
        if (mSetupConnectionThread != null) {
            // cancel5 runs on its own thread so a blocking cancel holds this caller for at most 10
            // s. The setup thread is interrupted and dropped whether or not the cancel finished in
            // time.
            Thread exitThread = new Thread() {
                public void run() {
                    mSetupConnectionThread.cancel5();
                    mSetupThreadCancelCondition.open();
                }
            };
            exitThread.start();
            mSetupThreadCancelCondition.block(10 * 1000);
            mSetupThreadCancelCondition.close();
            SetupConnectionThread thread_temp = mSetupConnectionThread;
            try {
                thread_temp.interrupt();
            } catch (Exception e) {
                BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e);
            }
            mSetupConnectionThread = null;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice--connecting bluetooth failed");
        mSendingLock.unlock();
        // Returns -3 only when the connection wait used up nearly its full timeout, which
        // separates a timeout from an early failure. For example, a wait that ends at 60000 ms is
        // over the 59000 ms limit and gives -3, while a failure signalled after 3000 ms gives -2.
        if (t2 - t1 > connectionTimeOut - 1 * 1000) {
            return -3;
        }
        return -2;
    }

    /**
     * Ends a device scan when the scan timer fires.
     */
    private class ScanTimeoutTask extends TimerTask {
        @Override
        public void run() {
            BluetoothLog.e("BluetoothCommManager_noAck", "ScanTimeoutTask--run()");
            stopDiscovery();
        }
    }

    private enum ProcessState {
        NOTSTART, START, FINISHED;
    }

    /**
     * Frame fields in the order they are parsed. The frame number and length are each read as a
     * high byte and then a low byte, and the LRC comes before ETX.
     */
    private enum UnpackState {
        STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX;
    }

    private ArrayList<Byte> rawDataList;
    private ArrayList<Byte> dataList;
    private CommFrame commFrame;
    private byte calcLRC;
    private UnpackState curUnpackState;
    private Object unpackObjectLock_data;

    private boolean isBreakOpenProcess;
    private BluetoothDevice btDevice;
    private boolean isOpenWithPara;
    private int bondState;

}
