package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.teltalor.het.comm.api.CalibrateParamCallback;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.tms_for_noack.L_hetDownload;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;

public class BluetoothManager_noAck extends CommunicationManagerBase {

    // 搜索流程状态
    private enum ProcessState {
        NOTSTART,
        START,
        FINISHED
    }

    // 帧解析状态
    private enum UnpackState {
        STX,
        FRAMETYPE,
        FRAMENUMBER_HI,
        FRAMENUMBER_LO,
        FRAMELENGTH_HI,
        FRAMELENGTH_LO,
        FRAMEDATA,
        FRAMELRC,
        FRAMEETX
    }

    private static final String CONNECT_STATE_REQUEST = "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED";
    private static final String DEBUG_TAG = "BluetoothCommManager_noAck";
    private static final byte ETB = 23;
    private static final byte ETX = 3;
    private static final byte STX = 2;
    public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
    /**
     * Negative codes are frame errors. Positive codes (1, 11, 12) mean the frame is unfinished,
     * repeated or a sub-frame.
     */
    public static final int FRAME_DATA_ERROR = -14;
    public static final int FRAME_ETX_ERROR = -5;
    public static final int FRAME_IGNORE_ERROR = -11;
    public static final int FRAME_LENGTH_ERROR = -2;
    public static final int FRAME_LRC_ERROR = -4;
    public static final int FRAME_NOT_OVER = 1;
    public static final int FRAME_NUMBER_ERROR = -12;
    public static final int FRAME_PROTOCOL_ERROR = -13;
    public static final int FRAME_REPEAT = 11;
    public static final int FRAME_STX_ERROR = -1;
    public static final int FRAME_SUB = 12;
    public static final int FRAME_TYPE_ERROR = -3;
    public static final int MESSAGE_READ = 2;
    private static final String PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
    private static final String PATH_RESOURCE_STRING = "com/teltalor/het/api/BluetoothCommParams.xml";
    private static final String TAG_BLUETOOTH_STRING = "bluetooth";

    private static BluetoothManager_noAck mBtCommManager;
    private static Context mContext;
    private static String libManagerVersion = "btNoACK_1.1.4.0804";

    /**
     * The length is built from the HI/LO bytes into a signed short, so values of 0x8000 or more
     * read as negative.
     */
    private short frameLength;
    private int frameNumber;
    private boolean needWaitDataTimeout;
    private boolean isBreakOpenProcess;

    private String identifiers = null;

    private CommFrame commFrame;
    private ArrayList<Byte> dataList;
    private ArrayList<Byte> rawDataList;

    // 交互模式 主从模式或双工模式
    private final int MODE_MASTERSLAVE;
    /**
     * Both mode constants are final, so the constructor must assign them. commMode starts at -1
     * until a mode is chosen.
     */
    private final int MODE_DUPLEX;
    // 当前交互模式
    private int commMode = -1;

    // 状态值定义
    private static final int STATE_DISCONNECT = 0;// 未连接状态
    private static final int STATE_CONNECTING = 1;// 连接状态
    private static final int STATE_CONNECTED = 2;// 连接成功状态
    /**
     * The device states run from 0 (disconnected) up to 6 (closing), and mDeviceState holds one of
     * these values.
     */
    private static final int STATE_SENDING = 3;// 发送状态
    private static final int STATE_RECVING = 4;// 接收状态
    private static final int STATE_CANCEL = 5;
    private static final int STATE_CLOSING = 6;// 设备准备关闭状态

    /* 蓝牙适配器消息类型 */
    private static final int MSGWHAT_BLUETOOTHADAPTER = 1;
    /* 搜索完成消息类型 */
    private static final int MSGWHAT_SEARCH_COMPLETE = 1;

    // 同步锁定义，防止同时读写设备等
    /* 发送端同步锁 */
    private Lock mSendingLock = null; // 发送同步锁，防止同时发送数据
    /* 读数据端同步锁 */
    private Lock msocketLock = null; // 读数据同步锁，防止同时读取数据

    private boolean mOpenState = false; // 打开设备标志
    private boolean mSendingState = false; // 发送数据标志

    private boolean mTimeoutAvailable = false; // 超时设置可用
    private boolean mSetupConnectionSuccess = false; // 建立连接成功标志
    private boolean isreconnectOpen;

    /**
     * This condition is static, shared by every instance, and opened from the static receiver
     * above.
     */
    private static ConditionVariable mCloseDeviceCondition = new ConditionVariable();
    private ConditionVariable mSetupConnectionCondition = null; // 连接建立条件变量
    private ConditionVariable mSetupBondCondition = null; // 配对过程条件变量
    private ConditionVariable mShutDownCondition = null;

    private int mCancelCount = 0;
    private int mShutDownCount = 0;
    /**
     * The ack timeout (1 s) is for a single exchange step. The data timeout (5 s) is for waiting
     * on reply data.
     */
    private long mAckTimeout = 1000L;// 会话超时阈值，默认1秒
    private long mDataTimeout = 5000L;// 数据交互超时阈值，默认5秒

    /**
     * This is the standard Serial Port Profile UUID that RFCOMM serial devices expose.
     */
    private static final UUID SPP_UUID = UUID // 安卓蓝牙连接都使用该基于SPP协议的UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Static flags like this one are shared by all instances, and mBtCommManager holds the single
     * shared manager.
     */
    private static boolean ConnectStateReceiverRegistered = false;
    private static boolean readBlockFlag = false;
    private static Handler mCtrlHandler = null;
    private static boolean closeDevice = false;
    private CommunicationCallBack mCallback = null;

    private HandlerThread broadcastThread = null;
    private Handler broadcastHandler = null;

    private HandlerThread broadcastThreadConnect = null;
    private Handler broadcastHandlerConnect = null;

    private boolean openFailedReturned = false;

    private boolean bondedLastTime = false;

    private static BluetoothDevice btDeviceCmp = null;

    private static boolean isTestMode = false;// default false,else true
    private static short TestMode_RfCommMethodNum = -1;// default -1,else 0,1,2 ...
    private static short TestMode_needPair = -1;// default -1,else 0,1
    private static short TestMode_SleepTime = -1;// default -1,else more than 0
    private static boolean TestMode_notDelay = false;// default false,else true
    private static int mOpenFailedBlockCounts = 0;
    private static boolean bNoWaitAclDisconnectBroadcast = false;

    private boolean lrcError = false;// 标志是否包含LRC错误的数据

    /**
     * The receiver is static and so touches only static state: mCtrlHandler, btDeviceCmp,
     * closeDevice and mCloseDeviceCondition.
     */
    private static BroadcastReceiver bluetoothConnectStateRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothLog.e(DEBUG_TAG, "receive disconnect state change broadcast:"
                    + intent.getAction());

            BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (btDevice == null) {
                BluetoothLog.w(DEBUG_TAG,"device is null");
                return;
            }

            BluetoothLog.e(DEBUG_TAG, "BluetoothDevice=" + btDevice);
            BluetoothLog.e(DEBUG_TAG, "btDeviceCmp=" + btDeviceCmp);

            // This receiver only acts for the device held in btDeviceCmp and drops broadcasts for
            // any other device. btDeviceCmp must be set before the receiver is registered, because
            // equals is called on it.
            if (!btDeviceCmp.equals(btDevice)) {
                BluetoothLog.e(DEBUG_TAG, "BluetoothDevice is not equal last,exit");
                return;
            } else
                // 去重复广播接收
                BluetoothLog.w(DEBUG_TAG, "BluetoothDevice equal last,coutinue...");

            // One receiver serves two actions, so the intent's action is checked again for each
            // one.
            if (intent.getAction().equals(CONNECT_STATE_REQUEST)) {

                // Integer.MIN_VALUE is the default when the extra is missing, so it matches no
                // case below and nothing is posted.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
                        Integer.MIN_VALUE);

                BluetoothLog.w(DEBUG_TAG, "ACTION_CONNECTION_STATE_CHANGED state =" + state);

                switch (state) {
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        BluetoothLog.e(DEBUG_TAG, "disconnect state change--STATE_DISCONNECTED");

                        // Arg1 20 is also posted for ACL_DISCONNECTED below. A single disconnect
                        // can deliver both broadcasts, so the control handler may see this message
                        // twice.
                        if (mCtrlHandler != null) {
                            Message msg = mCtrlHandler.obtainMessage();
                            msg.arg1 = 20;
                            msg.obj = null;
                            msg.sendToTarget();
                        }
                        break;
                    case BluetoothAdapter.STATE_CONNECTED:
                        BluetoothLog.e(DEBUG_TAG, "STATE_CONNECTED");
                        break;
                    case BluetoothAdapter.STATE_CONNECTING:
                        BluetoothLog.e(DEBUG_TAG, "STATE_CONNECTING");
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTING:
                        BluetoothLog.e(DEBUG_TAG, "STATE_DISCONNECTING");
                        break;
                }
            }

            if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothLog
                        .w(DEBUG_TAG,
                                "receive disconnect state change broadcast:android.bluetooth.device.action.ACL_DISCONNECTED");

                if (mCtrlHandler != null) {
                    Message msg = mCtrlHandler.obtainMessage();
                    msg.arg1 = 20;
                    msg.obj = null;
                    msg.sendToTarget();
                }
                // Wakes a close that is blocked waiting for the link to drop. It only does so
                // while closeDevice is set, so a disconnect seen during normal use does not open
                // the condition.
                if (closeDevice && mCloseDeviceCondition != null) {
                    BluetoothLog.w(DEBUG_TAG,
                            "ACTION_ACL_DISCONNECTED--closeDevice,open mCloseDeviceCondition block");
                    mCloseDeviceCondition.open();
                }
            }
        }
    };

    private BluetoothSocket mBluetoothSocket;
    private BluetoothAdapter mBtAdapter;
    private int mDeviceState;
    private ExchangeThread mExchangeThread;
    private SetupConnectionThread mSetupConnectionThread;
    private boolean bAbroadVersion = false;

    private boolean isSearchComplete = false;
    private boolean lastStateIsConnected = false;
    private short rfCommMethod = -1;
    private short sleepTime = -1;
    private short needPair = -1;
    private short needPair_adjust = -1;
    private CtrlThread mCtrlThread = null;
    private UnpackDataThread mUnpackDataThread = null;
    private Handler mUnpackDataHandler = null;
    private ConditionVariable mSetupThreadCancelCondition = null;
    private BluetoothCommParam mBluetoothCommParameter = null;
    private CommData commdata = null;
    /**
     * The frame number is read from two bytes, so it is at most 65535. Starting above that range
     * means no real frame can equal the "last" number before the first one arrives.
     */
    private int mRcvDataFrameNumNow = 75536;
    private int mRcvDataFrameNumLast = 75536;
    private String pinCode = "0000";
    private boolean needSetpin = false;
    private boolean defaultNeedSetpin = false;
    private boolean reconnected = false;
    private int reconnectSendRepeatCount = 0;
    private boolean userCloseDevice = false;
    private Timer mWaitDataTimeoutTimer = null;
    private long mTransferTimeStart = 0L;
    private boolean isExchanging;
    private BluetoothDevice btDevice;
    private int creabBondCount;
    private int bondState;
    private boolean isOpenWithPara;
    private Timer mScanTimeoutTimer;
    private Set<BluetoothDevice> bondedDevices;
    private L_hetDownload het_download;
    private DownloadCallback dlCallback_temp;
    private boolean downloadFlag;
    private UnpackState curUnpackState;
    private byte calcLRC;
    /**
     * Lock for the unpack state and buffers, shared between the receive path and the unpack
     * thread.
     */
    private Object unpackObjectLock_data;
    private Object reconnectObjectLock;
    private boolean pairing;
    private int mDeviceState_temp;
    private CommunicationManagerBase.DeviceSearchListener sDeviceSearchListener;
    private Map<String, String> sBtDevMap;
    private boolean sOpenBluetoothSuccess;
    private ConditionVariable sOpenBluetoothCondition;
    private Context sSearchDeviceContext;
    private ProcessState sSearchState;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapterHandler btaHandler;
    private Object btaObjectLock;
    private SearchHandler btSearchHandler;
    private Object btSearchObjectLock;
    private final BroadcastReceiver sReceiver;
    private final BroadcastReceiver sBluezStateReceiver;
    private BroadcastReceiver bluetoothPairingRequest;
    private CalibrateParamCallback mCpCallback;
    private String mCpCallbackInfo;
    private double mCpCallbackProgress;
    private double mCpCallbackSum;
    private BluetoothCommParam mBluetoothCommParam;
    private boolean isCalibrating;
    private boolean isStopCalibrate;

    /**
     * This task runs on the Timer's thread, not on a looper, when the scan time limit expires.
     */
    private class ScanTimeoutTask extends TimerTask {

        @Override
        public void run() {
            BluetoothLog.e(DEBUG_TAG,"ScanTimeoutTask--run()");
            stopDiscovery();
        }
    }

    /* smartphone获取蓝牙适配器时使用的线程与处理函数 */
    private class BluetoothAdapterHandler extends Handler {

        public BluetoothAdapterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The adapter is fetched on this handler's looper. The caller must wait on
            // btaObjectLock, and notify() wakes only one waiter.
            synchronized (btaObjectLock) {
                switch (msg.what) {
                    case MSGWHAT_BLUETOOTHADAPTER:
                        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        btaObjectLock.notify();
                        break;
                }
            }
        }
    }

    /* 搜索完成通知的处理函数 */
    private class SearchHandler extends Handler {

        @SuppressLint("HandlerLeak")
        public SearchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (btSearchObjectLock) {
                switch (msg.what) {
                    case MSGWHAT_SEARCH_COMPLETE:
                        if ((sDeviceSearchListener != null)) {
                            BluetoothLog.w(DEBUG_TAG,"complete search because stopDiscovery or timeout");
                            // Both stopDiscovery and the scan timeout can post completion. The
                            // isSearchComplete flag makes discoverComplete reach the listener once
                            // per search.
                            if (isSearchComplete == false) {
                                sDeviceSearchListener.discoverComplete();
                                isSearchComplete = true;
                            }
                        }
                        break;
                }
            }
        }
    }

}
