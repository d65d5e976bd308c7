package com.teltalor.het.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.comm.api.DeviceInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This Class define the Bluetooth Communication to Device
 */
public class BluetoothManager_raw extends CommunicationManagerBase {

    /**
     * Static and shared by the single instance. getInstance(Context) replaces it.
     */
    private static Context mContext;

    private Set<BluetoothDevice> bondedDevices;

    // for device search
    private class ScanTimeoutTask extends TimerTask {
        /**
         * Runs on the Timer's own thread. stopDiscovery() is synchronized, so it waits for any
         * call already running on this instance.
         */
        @Override
        public void run() {
            BluetoothLog.e("BluetoothCommManager_raw", "ScanTimeoutTask--run()");
            stopDiscovery();
        }
    }

    private Timer mScanTimeoutTimer;
    private int mDeviceState;

    private static BluetoothManager_raw mBtCommManager = null;
    private static String libManagerVersion = "btRaw_1.1.4.0804";
    private static boolean ConnectStateReceiverRegistered = false;

    private void setContext(Context mContext) {
        BluetoothManager_raw.mContext = mContext;
    }

    private Context getContext() {
        return mContext;
    }

    // 获得本模块程序的版本
    public static String getLibVersion() {
        return BluetoothManager_raw.libManagerVersion;
    }

    /**
     * Creates the single shared instance on first call. A later call with a different context
     * moves the shared context to it, after unregistering the connect-state receiver from the old
     * one. Calls with the same context only log.
     */
    public synchronized static BluetoothManager_raw getInstance(Context context) {
        BluetoothLog.w("BluetoothCommManager_raw", "getInstance(Context ctx) begin!Context=" + context);
        Log.w("BluetoothCommManager_raw", "BluetoothManager_raw version=" + BluetoothManager_raw.getLibVersion());
        if (mBtCommManager == null) {
            BluetoothLog.w("BluetoothCommManager_raw", "mBtCommManager == null, creat a new mBtCommManager!");
            mBtCommManager = new BluetoothManager_raw(context);
        } else if (context != mBtCommManager.getContext()) {
            BluetoothLog.w("BluetoothCommManager_raw", "context is not equal last, refresh it!");
            BluetoothLog.w("BluetoothCommManager_raw", "getInstance()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
            // unregister the receiver from the previous context before switching
            if ((ConnectStateReceiverRegistered == true) && (bluetoothConnectStateRequest != null))
            {
                BluetoothLog.w("BluetoothCommManager_raw", "unregister bluetoothConnectStateRequest Receiver");
                try {
                    // This must run before setContext(): a receiver can only be unregistered
                    // through the context that registered it, and afterwards the old context is no
                    // longer held. The flag is cleared only when unregistering succeeds.
                    mContext.unregisterReceiver(bluetoothConnectStateRequest);
                    ConnectStateReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--1--");
                } catch (Exception e2) {
                    BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--1--");
                }
            }
            mBtCommManager.setContext(context);
        }

        return mBtCommManager;
    }

    /**
     * Returns null until getInstance(Context) has been called once. It never creates the instance.
     */
    public static BluetoothManager_raw getInstance() {
        BluetoothLog.w("BluetoothCommManager_raw", "getInstance() begin!");
        Log.w("BluetoothCommManager_raw", "BluetoothManager_raw version=" + BluetoothManager_raw.getLibVersion());
        if (mBtCommManager == null) {
            return null;
        }
        return mBtCommManager;
    }

    // 测试模式下用于覆盖系统蓝牙参数
    private static short TestMode_RfCommMethodNum = -1;
    // 此蓝牙设备连接是否需要配对
    private static short TestMode_needPair = -1;

    // 测试模式下设置的延迟时间
    private static short TestMode_SleepTime = -1;
    /**
     * The three TestMode values above stay -1 until a para from 1 to 12 is applied.
     */
    private static boolean TestMode_notDelay = false;    // 测试过程中若不想延迟

    private static int mOpenFailedBlockCounts = 0;

    public static short getRfCommMethodNum() {
        return TestMode_RfCommMethodNum;
    }

    public static short getNeedPair() {
        return TestMode_needPair;
    }

    public static short getSleepTime() {
        return TestMode_SleepTime;
    }


    public static void initOpenFailedBlockCounts(int counts) {
        mOpenFailedBlockCounts = counts;
    }

    public static int getOpenFailedBlockCounts() {
        return mOpenFailedBlockCounts;
    }

    private static boolean isTestMode = false;

    public static boolean getTestMode() {
        return isTestMode;
    }


    // testMode is true, means this test is user set otherwise use system set
    public static void setTestBluetoothParameter(boolean testMode, short para) {
        BluetoothLog.w("BluetoothCommManager_raw", "setTestBluetoothParameter:testMode=" + testMode + ",para=" + para);
        isTestMode = testMode;
        if (isTestMode)        // if Test Mode
        {
            switch (para) {
                case 0:
                    isTestMode = false;
                    break;
                case 1:
                    TestMode_needPair = 0;
                    TestMode_RfCommMethodNum = 3;
                    TestMode_SleepTime = 3000;
                    break;
                case 2:
                    TestMode_needPair = 0;
                    TestMode_RfCommMethodNum = 3;
                    TestMode_SleepTime = 1000;
                    break;
                case 3:
                    TestMode_needPair = 1;
                    TestMode_RfCommMethodNum = 3;
                    TestMode_SleepTime = 3000;
                    break;
                case 4:
                    TestMode_needPair = 1;
                    TestMode_RfCommMethodNum = 3;
                    TestMode_SleepTime = 1000;
                    break;
                case 5:
                    TestMode_needPair = 0;
                    TestMode_RfCommMethodNum = 1;
                    TestMode_SleepTime = 3000;
                    break;
                case 6:
                    TestMode_needPair = 0;
                    TestMode_RfCommMethodNum = 1;
                    TestMode_SleepTime = 1000;
                    break;
                case 7:
                    TestMode_needPair = 1;
                    TestMode_RfCommMethodNum = 1;
                    TestMode_SleepTime = 3000;
                    break;
                case 8:
                    TestMode_needPair = 1;
                    TestMode_RfCommMethodNum = 1;
                    TestMode_SleepTime = 1000;
                    break;
                case 9:
                    TestMode_needPair = 0;
                    TestMode_RfCommMethodNum = 2;
                    TestMode_SleepTime = 3000;
                    break;
                case 10:
                    TestMode_needPair = 0;
                    TestMode_RfCommMethodNum = 2;
                    TestMode_SleepTime = 1000;
                    break;
                case 11:
                    TestMode_needPair = 1;
                    TestMode_RfCommMethodNum = 2;
                    TestMode_SleepTime = 3000;
                    break;
                case 12:
                    TestMode_needPair = 1;
                    TestMode_RfCommMethodNum = 2;
                    TestMode_SleepTime = 1000;
                    break;
                case 13:
                    isTestMode = false;
                    TestMode_notDelay = true;
                    BluetoothLog.w("BluetoothCommManager_raw", "setTestBluetoothParameter--user set no delay");
                    break;
                default:
                    isTestMode = false;
                    break;
            }
            // When para switched test mode off, this logs the values left from an earlier call.
            // They are not reset and the getters still return them.
            BluetoothLog.w("BluetoothCommManager_raw", "user set btParameter:needPair=" + TestMode_needPair + ",RfCommMethodNum=" + TestMode_RfCommMethodNum + ",SleepTime=" + TestMode_SleepTime);
        }
    }

    private static boolean bNoWaitAclDisconnectBroadcast = false;

    public static void setCloseNoWaitAclDisconnectBroadcast(boolean enable) {
        BluetoothLog.w("BluetoothCommManager_raw", "setCloseNoWaitAclDisconnectBroadcast--enable=" + enable);
        bNoWaitAclDisconnectBroadcast = enable;
    }

    private int getDeviceState() {
        return mDeviceState;
    }

    private void setDeviceState(int mDeviceState) {
        this.mDeviceState = mDeviceState;
    }


    /**
     * Returns null when there is no context, when Bluetooth cannot be turned on, or when the
     * system returns null. It returns an empty list when nothing is paired. Because the method is
     * synchronized and may wait up to 10 s, other synchronized calls on this instance wait too.
     */
    @Override
    synchronized
    public ArrayList<DeviceInfo> getBondedDevices() {
        BluetoothLog.w("BluetoothCommManager_raw", "getBondedDevices() begin!");
        if (mContext == null) {
            BluetoothLog.w("BluetoothCommManager_raw", "ctx==null");
            return null;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            BluetoothLog.e("BluetoothCommManager_raw", "Bluetooth is not open,opening now!");
            //注册开启和失败广播
            HandlerThread mHandlerThread = new HandlerThread("getBondedDevices-BluetoothOPThread");
            mHandlerThread.start();
            Handler mHandler = new Handler(mHandlerThread.getLooper());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                // The state receiver is registered before enable() so the state-change broadcast
                // cannot arrive unheard. It runs on the separate HandlerThread, so it can still be
                // delivered while this thread is blocked below.
                mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, mHandler);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_raw", "getBondedDevices-IllegalStateException--4-1-");
                mHandlerThread.quit();
                return null;
            } catch (Exception e2) {
                BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--1--");
                mHandlerThread.quit();
                return null;
            }
            if (!mBluetoothAdapter.enable()) {
                BluetoothLog.e("BluetoothCommManager_raw", "Bluetooth is opening failed !");
                //注销开启和失败广播
                try {
                    mContext.unregisterReceiver(sBluezStateReceiver);
                } catch (IllegalArgumentException e) {
                    BluetoothLog.w("BluetoothCommManager_raw", "IllegalArgumentException");
                } catch (Exception e2) {
                    BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--3--");
                }
                mHandlerThread.quit();
                return null;
            }
            // Waits at most 10000 ms. close() resets the condition so the next wait blocks again.
            // The result is taken from sOpenBluetoothSuccess, not from whether the wait timed out.
            sOpenBluetoothCondition.block(10000);
            sOpenBluetoothCondition.close();
            mHandlerThread.quit();
            //注销开启和失败广播
            try {
                mContext.unregisterReceiver(sBluezStateReceiver);
            } catch (IllegalArgumentException e) {
                BluetoothLog.w("BluetoothCommManager_raw", "IllegalArgumentException");
            } catch (Exception e2) {
                BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--4--");
            }
            if (sOpenBluetoothSuccess == false) {
                return null;
            }
        }
        // 返回的已绑定设备列表
        ArrayList<DeviceInfo> bondedDevices = new ArrayList<DeviceInfo>();
        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();
        if (mPairedDevices == null) {
            BluetoothLog.w("BluetoothCommManager_raw", "system method getBondedDevices() return is null");
            return null;
        }
        for (BluetoothDevice bondDev : mPairedDevices)
        {
            BluetoothLog.w("BluetoothCommManager_raw", "bondedDevice:name=" + bondDev.getName() + ",address=" + bondDev.getAddress());
            DeviceInfo newDevice = new DeviceInfo();
            newDevice.setName(bondDev.getName());
            newDevice.setIdentifier(bondDev.getAddress());
            // Every entry from this list is marked as paired and as a Bluetooth channel.
            newDevice.setBtPairedStatus(true);
            newDevice.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
            bondedDevices.add(newDevice);
        }
        return bondedDevices;
    }

    //状态变量定义
    private enum SearchState {
        NOTSTART, START, FINISHED
    };

    private SearchState sSearchState;//搜索状态
    private CommunicationManagerBase.DeviceSearchListener sDeviceSearchListener;//设备发现的监听器
    private Context sSearchDeviceContext;//寻找设备时的上下文

    private Map<String, String> sBtDevMap;            //存放搜索到的蓝牙设备

    private boolean sOpenBluetoothSuccess;                //表明是否打开蓝牙
    private ConditionVariable sOpenBluetoothCondition;        //条件变量

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Receives the ACTION_FOUND, ACTION_DISCOVERY_STARTED and ACTION_DISCOVERY_FINISHED broadcasts
     * registered in startDiscovery().
     */
    private final BroadcastReceiver sReceiver;
    /**
     * Registered only for ACTION_STATE_CHANGED, and only while waiting for Bluetooth to turn on.
     */
    private final BroadcastReceiver sBluezStateReceiver;

    private SearchCompleteHandler btSearchHandler;        //搜索蓝牙设备handler
    private boolean isSearchComplete = false;

    /**
     * 开始设备搜索
     */
    synchronized
    public int startDiscovery(CommunicationManagerBase.DeviceSearchListener deviceSearchListener, long overtime, Context context) {
        Log.d("BluetoothCommManager_raw", "startDiscovery() begin");

        if (context == null || deviceSearchListener == null) {
            Log.e("BluetoothCommManager_raw", "startDiscovery--ctx==null||dsl==null");
            return -4; //参数错误
        }

        // A previous search registered sReceiver on its own context. It must be unregistered there
        // before sSearchDeviceContext is overwritten, or that registration can no longer be
        // reached.
        if (sSearchState != SearchState.NOTSTART)
        {
            sSearchState = SearchState.NOTSTART;
            if (sSearchDeviceContext == null) {
                BluetoothLog.e("BluetoothCommManager_raw", "startDiscovery()-1-sSearchDeviceContext==null");
            } else {
                try {
                    sSearchDeviceContext.unregisterReceiver(sReceiver);
                } catch (IllegalArgumentException e) {
                    BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--2--");
                } catch (Exception e2) {
                    BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--2--");
                }
            }
        }
        sSearchDeviceContext = context;
        sDeviceSearchListener = deviceSearchListener;
        // A new map for each search, so devices found earlier are not carried over.
        sBtDevMap = new HashMap<String, String>();
        isSearchComplete = false;

        // 得到本机支持蓝牙模块
        if (null == mBluetoothAdapter) {
            // By this point the context and listener of this call are already stored.
            return -1;
        }

        // The field is replaced on every call and used here only for logging.
        bondedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice bondDev : bondedDevices)
        {
            BluetoothLog.w("BluetoothCommManager_raw", "bondedDevice:name=" + bondDev.getName() + ",address=" + bondDev.getAddress());
        }

        //蓝牙没有打开则先打开蓝牙
        if (!mBluetoothAdapter.isEnabled()) {
            BluetoothLog.e("BluetoothCommManager_raw", "Bluetooth is not open,opening now!");
            //注册开启和失败广播
            HandlerThread mHandlerThread = new HandlerThread("BluetoothOPThread");
            mHandlerThread.start();
            Handler mHandler = new Handler(mHandlerThread.getLooper());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                sSearchDeviceContext.registerReceiver(sBluezStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, mHandler);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_raw", "startDiscovery-IllegalStateException--4-1-");
                mHandlerThread.quit();
                return -3;
            } catch (Exception e2) {
                BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--1--");
                mHandlerThread.quit();
                return -3;
            }
            if (!mBluetoothAdapter.enable()) {
                BluetoothLog.e("BluetoothCommManager_raw", "Bluetooth is opening failed !");
                //注销开启和失败广播
                try {
                    sSearchDeviceContext.unregisterReceiver(sBluezStateReceiver);
                } catch (IllegalArgumentException e) {
                    BluetoothLog.w("BluetoothCommManager_raw", "IllegalArgumentException");
                } catch (Exception e2) {
                    BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--3--");
                }
                mHandlerThread.quit();
                return -2;
            }
            sOpenBluetoothCondition.block(10000);
            sOpenBluetoothCondition.close();
            mHandlerThread.quit();
            //注销开启和失败广播
            try {
                sSearchDeviceContext.unregisterReceiver(sBluezStateReceiver);
            } catch (IllegalArgumentException e) {
                BluetoothLog.w("BluetoothCommManager_raw", "IllegalArgumentException");
            } catch (Exception e2) {
                BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--4--");
            }
            if (sOpenBluetoothSuccess == false) {
                return -2;
            }
        }

        // 若正在搜索，先取消上一次的搜索
        if (mBluetoothAdapter.isDiscovering()) {
            BluetoothLog.e("BluetoothCommManager_raw", "startDiscovery()--is discovering, cancelDisCovery");
            mBluetoothAdapter.cancelDiscovery();
        }

        // Unregistering first keeps a repeated start from leaving an earlier registration of
        // sReceiver in place. IllegalArgumentException is expected when it was not registered.
        try {
            sSearchDeviceContext.unregisterReceiver(sReceiver);
        } catch (IllegalArgumentException e) {
            BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--3--");
        } catch (Exception e2) {
            BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--5--");
        }
        try {
            // The same receiver is registered three times, each with its own filter. A single
            // unregisterReceiver() call later removes all three.
            sSearchDeviceContext.registerReceiver(sReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            sSearchDeviceContext.registerReceiver(sReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            sSearchDeviceContext.registerReceiver(sReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            BluetoothLog.e("BluetoothCommManager_raw", "startDiscovery-IllegalStateException--4-2-");
            return -3;
        } catch (Exception e2) {
            BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--2--");
            return -3;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        BluetoothLog.w("BluetoothCommManager_raw", "Scanning timeout=" + overtime);
        // Enforces a minimum of 2000 ms. For example, 500 becomes 2000, and 0 or a negative value
        // also becomes 2000, which keeps Timer.schedule() from rejecting a negative delay.
        if (overtime < 2000) {
            overtime = 2000;
        }
        // The previous timer is cancelled so an earlier search's timeout cannot stop this search
        // early.
        if (mScanTimeoutTimer != null) {
            BluetoothLog.w("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--1");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer = null;
        }
        // The timer is scheduled before startDiscovery(). It stays scheduled when that call fails
        // below, so stopDiscovery() still runs at the deadline.
        mScanTimeoutTimer = new Timer();
        mScanTimeoutTimer.schedule(new ScanTimeoutTask(), overtime);

        if (mBluetoothAdapter.startDiscovery() == false) {
            BluetoothLog.e("BluetoothCommManager_raw", "mBluetoothAdapter.startDiscovery() failed");
            if (sSearchDeviceContext == null) {
                BluetoothLog.e("BluetoothCommManager_raw", "startDiscovery()-2-sSearchDeviceContext==null");
            } else {
                try {
                    sSearchDeviceContext.unregisterReceiver(sReceiver);
                } catch (IllegalArgumentException e) {
                    BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--4--");
                } catch (Exception e2) {
                    BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--6--");
                }
            }
            return -3;
        }
        return 0;
    }

    /**
     * 停止设备搜索
     */
    synchronized
    public void stopDiscovery() {
        BluetoothLog.w("BluetoothCommManager_raw", "stopDiscovery()--begin--");
        BluetoothLog.w("BluetoothCommManager_raw", "sSearchState=" + sSearchState);
        // Cleanup happens only when the state is not NOTSTART. A second call, or a call after a
        // timeout, skips it.
        if (sSearchState != SearchState.NOTSTART) {
            // 取消搜索
            if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                BluetoothLog.e("BluetoothCommManager_raw", "stopDiscovery()--is discovering, cancelDisCovery");
                mBluetoothAdapter.cancelDiscovery();
            }
            sSearchState = SearchState.NOTSTART;
            if (sSearchDeviceContext == null) {
                BluetoothLog.e("BluetoothCommManager_raw", "stopDiscovery()--sSearchDeviceContext==null");
            } else {
                try {
                    sSearchDeviceContext.unregisterReceiver(sReceiver);
                } catch (IllegalArgumentException e) {
                    BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--5--");
                } catch (Exception e2) {
                    BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--7--");
                }
            }
        }
        // Message 1 is sent on every call, even when no search was running, so btSearchHandler
        // must be set before any search is stopped.
        btSearchHandler.obtainMessage(1).sendToTarget();
    }
}
