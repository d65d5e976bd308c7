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
import com.teltalor.het.adapter.CommParameter;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.tms_for_noack.L_hetDownload;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import android.os.Build;
import android.util.Log;
import com.teltalor.het.comm.api.DeviceInfo;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;
import android.content.IntentFilter;
import java.util.HashMap;
import java.util.List;
import java.io.File;
import java.io.IOException;
import com.teltalor.het.tms_for_noack.L_BluetoothLog;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;


/**
 * Opens a Bluetooth link to one device by MAC address, bonding first when needed, and runs the
 * control and unpack threads once connected. openDevice returns 0 when open or already open, -1
 * for a malformed address, -3 when the 60 s connect wait ran out and -2 for every other failure.
 */
public class BluetoothManager_noAck extends CommunicationManagerBase {//start tag of a frame

	private enum ProcessState {
		// unstart
		NOTSTART,

		// start
		START,

		// finished
		FINISHED
	}

    /**
     * Frame fields in the order they are parsed. The frame number and length are each read as a
     * high byte and then a low byte, and the LRC comes before ETX.
     */
    private enum UnpackState {
		// get STX
		STX,

		// get FrameType
		FRAMETYPE,

		// get high octet of FrameNumber
		FRAMENUMBER_HI,

		// get low octet of FrameNumber
		FRAMENUMBER_LO,

		// get high octet of FrameLength
		FRAMELENGTH_HI,

		// get low octet of FrameLength
		FRAMELENGTH_LO,

		// get FrameData
		FRAMEDATA,

		// get FrameLRC
		FRAMELRC,

		// get FrameETX
		FRAMEETX
	}

    private static final String CONNECT_STATE_REQUEST = "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED";
    private static final String DEBUG_TAG = "BluetoothCommManager_noAck";
    private static final byte ETB = 23;
    private static final byte ETX = 3;

    /**
     * The byte that starts every frame; the parser stays in UnpackState.STX until it arrives.
     */
    private static final byte STX = 0x02;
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

	private static Context mContext = null;
	/**
	 * Static so that all instances share it; getInstance(Context) replaces it whenever a different
	 * context is passed in.
	 */
	private static String libManagerVersion = "btNoACK_1.1.4.0804";

    private short frameLength = 0;
    private int frameNumber = 0;
    
    private boolean needWaitDataTimeout = true;
        
    private boolean isBreakOpenProcess = false;

    private String identifiers = null;

    private CommFrame commFrame = null;

    private ArrayList<Byte> dataList = new ArrayList<Byte>();

    // data pool
    private ArrayList<Byte> rawDataList = new ArrayList<Byte>();
    
    private final int MODE_MASTERSLAVE = 0;

    private final int MODE_DUPLEX = 1;
	
	/**
	 * 通信模式，0--主从模式；1--主主模式
	 */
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
    private Lock msocketLock = null;
    /************************************************************************************************/

    private boolean mOpenState = false;

	/**
	 * 当前是否处于发送中
	 */
	private boolean mSendingState = false; // 发送数据标志

    private boolean mTimeoutAvailable = false;

	/**
	 * 是否成功建立连接
	 */
	private boolean mSetupConnectionSuccess = false;
    
    private boolean isreconnectOpen = false;

    /**
     * This condition is static, shared by every instance, and opened from the static receiver
     * above.
     */
    private static ConditionVariable mCloseDeviceCondition = new ConditionVariable();

	/**
	 * 收发条件变量：连接蓝牙是否成功
	 */
	private ConditionVariable mSetupConnectionCondition = null;

    /**
     * Opened by the pairing receiver on BOND_BONDED, or on BOND_NONE when the open process is
     * abandoned, a pairing request was seen, or the retries run out.
     */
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

	/**
	 * Static, so quitting its looper during close also stops control handling for any other
	 * instance that uses it.
	 */
	private static Handler mCtrlHandler = null; // 阻塞read中标志
	private static boolean closeDevice = false;

	/**
	 * 蓝牙状态回调接口实例
	 */
	private CommunicationCallBack mCallback = null;
	
	/**
	 * 配对广播的线程Handle
	 */
	private HandlerThread broadcastThread = null;
    private Handler broadcastHandler = null;

	// for device broadcast of connectState
	private HandlerThread broadcastThreadConnect = null;
    private Handler broadcastHandlerConnect = null;

	/**
	 * 打开失败是否已经返回
	 */
	private boolean openFailedReturned = false;

	/**
	 * 上次执行openDevice（）的配对时是否为已经配对
	 */
	private boolean bondedLastTime = false;//1--需要pair  0--不要pair   -1--默认状态

    /**
     * Static, so it holds the last device opened by any instance.
     */
    private static BluetoothDevice btDeviceCmp = null;

    private static boolean isTestMode = false;

    /**
     * These test-mode values start at -1. They are used only to build the parameter reported when
     * calibration succeeds with the default number 0.
     */
    private static short TestMode_RfCommMethodNum = -1;// default -1,else 0,1,2 ...
    private static short TestMode_needPair = -1;// default -1,else 0,1
    private static short TestMode_SleepTime = -1;
	/**
	 * Reset to false after each connect wait in openDevice.
	 */
	private static boolean TestMode_notDelay = false;
	/**
	 * Counts setup threads that ended after the opener had already given up. Those exits never
	 * open the condition.
	 */
	private static int mOpenFailedBlockCounts = 0;
    private static boolean bNoWaitAclDisconnectBroadcast = false;

	// set when a received frame has an incorrect LRC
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

	private SetupConnectionThread mSetupConnectionThread = null;
    private boolean bAbroadVersion = false;

	/**
	 * 是否搜索动作完成
	 */
	private boolean isSearchComplete = false;

	/**
	 * 上一状态
	 */
	private boolean lastStateIsConnected = false;
	/**
	 * Values 1, 2 and 3 select the socket creator for the first retry. Any other value, including
	 * the initial -1, falls back to method 1.
	 */
	private short					rfCommMethod						= -1;
	private short					sleepTime							= -1;

	/**
	 * 是否需要配对 0--此手机不需要配对；-1没有得到结果
	 */
	private short needPair = -1;
	/**
	 * This overrides needPair only when it is 0; any other value leaves needPair as loaded.
	 */
	private short					needPair_adjust						= -1;


	/**
	 * 控制进程：开启蓝牙并绑定之后的连接。选择模式
	 */
	private CtrlThread mCtrlThread = null;

	/**
	 * 使用将收到的数据进行解包到CMD，的进程
	 */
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

	/**
	 * 重连标识
	 */
	private boolean reconnected = false;

	/**
	 * 重连后重新发送数据的次数
	 */
	private int reconnectSendRepeatCount = 0;
    
    private boolean userCloseDevice=false;
    private Timer mWaitDataTimeoutTimer = null;
    private long mTransferTimeStart = 0L;
    
    private boolean isExchanging = false;
    
    private BluetoothDevice btDevice = null;
    
    /**
     * Number of createBond retries the pairing receiver has made after BOND_NONE; capped at six.
     */
    private int creabBondCount = 0;
    
    private int bondState = 0;
    
    private boolean isOpenWithPara = false;
    
    private Timer mScanTimeoutTimer = null;

    /**
     * Bonded set used to mark found devices as paired or not; when null, the paired status is not
     * set.
     */
    private Set<BluetoothDevice> bondedDevices = null;

    // L_hetDownload
    private L_hetDownload het_download = null;

    private DownloadCallback dlCallback_temp = null;

    private boolean downloadFlag = false;
    
    private UnpackState curUnpackState = UnpackState.STX;
    private byte calcLRC = 0;
    
    private Object unpackObjectLock_data = new Object();

    private Object reconnectObjectLock = new Object();

    /**
     * Set when a pairing request arrives for the target device; it stops further createBond
     * retries after BOND_NONE.
     */
    private boolean pairing = false;

    private int mDeviceState_temp = -1;


    private DeviceSearchListener sDeviceSearchListener = null;

    /**
     * Maps device name to address for devices already reported in this search. Names are the keys
     * used for the duplicate check.
     */
    private Map<String, String> sBtDevMap = null;

    private boolean sOpenBluetoothSuccess = false;

    /**
     * Opened by sBluezStateReceiver when the adapter reports STATE_ON.
     */
    private ConditionVariable sOpenBluetoothCondition = null;

    private Context sSearchDeviceContext = null;

    private ProcessState sSearchState = ProcessState.NOTSTART;

    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Both handlers are bound to the main looper when the fields are initialised, so their
     * messages run on the main thread whichever thread builds this object. Field initialisers run
     * before the constructor body, so btaHandler and btaObjectLock already exist when the
     * constructor uses them.
     */
    private BluetoothAdapterHandler btaHandler = new BluetoothAdapterHandler(Looper.getMainLooper());

    private Object btaObjectLock = new Object();

    private SearchHandler btSearchHandler = new SearchHandler(Looper.getMainLooper());

    private Object btSearchObjectLock = new Object();

    // Create a BroadcastReceiver for ACTION_FOUND
    private final BroadcastReceiver sReceiver = new BroadcastReceiver() {

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Found devices are reported only after ACTION_DISCOVERY_STARTED has set the state to
            // START. Results that arrive before that broadcast are dropped.
            if ((sSearchState == ProcessState.START)
                    && BluetoothDevice.ACTION_FOUND.equals(action)) {

                // Get the BluetoothDevice object from the Intent
                BluetoothDevice newDevice = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothLog.w("BluetoothCommManager_noAck", "find Device:"
                        + newDevice.getName() + ",address:"
                        + newDevice.getAddress());

                // BluetoothDevice.getType() exists from API level 18, so older platforms skip the
                // type check and report every device under its own name.
                if (Build.VERSION.SDK_INT >= 18) {

                    BluetoothLog.w("BluetoothCommManager_noAck", " api level>=18,level=:"
                            + Build.VERSION.SDK_INT);

                    int btType = newDevice.getType();
                    BluetoothLog.w("BluetoothCommManager_noAck", " device type:" + btType);
                    // Classic, dual-mode and unknown-type devices are reported under their plain
                    // name. Low-energy-only devices are reported only in test mode.
                    if ((btType == BluetoothDevice.DEVICE_TYPE_CLASSIC)
                            || (btType == BluetoothDevice.DEVICE_TYPE_DUAL)
                            || (btType == BluetoothDevice.DEVICE_TYPE_UNKNOWN)) {

                        // Duplicates are detected by name, not by address: a second device whose
                        // name is already in sBtDevMap is logged and not reported. The map entry
                        // is added only when a listener is set, so without one the same device is
                        // checked again each time it is found.
                        if (!sBtDevMap.containsKey(newDevice.getName())) {
                            if (sDeviceSearchListener != null) {
                                // judge the device paired or not
                                DeviceInfo mDeviceInfo = new DeviceInfo();
                                mDeviceInfo
                                        .setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
                                mDeviceInfo.setName(newDevice.getName());
                                mDeviceInfo.setIdentifier(newDevice
                                        .getAddress());
                                // With no bonded set, the paired status is left at whatever
                                // DeviceInfo holds by default.
                                if (bondedDevices != null) {
                                    if (bondedDevices.contains(newDevice)) {
                                        mDeviceInfo.setBtPairedStatus(true);
                                        BluetoothLog
                                                .d("BluetoothCommManager_noAck",
                                                        "this device paired");
                                    } else {
                                        mDeviceInfo.setBtPairedStatus(false);
                                        BluetoothLog
                                                .d("BluetoothCommManager_noAck",
                                                        "this device not paired");
                                    }

                                } else {
                                    BluetoothLog.d("BluetoothCommManager_noAck",
                                            "bondedDevices=null");
                                }
                                sDeviceSearchListener
                                        .discoverOneDevice(mDeviceInfo);

                                sBtDevMap.put(newDevice.getName(),
                                        newDevice.getAddress());
                            }
                        } else {
                            BluetoothLog.e("BluetoothCommManager_noAck",
                                    "Repeat find Device:" + newDevice.getName());
                        }
                    } else {
                        BluetoothLog
                                .w("BluetoothCommManager_noAck", "isTestMode=" + isTestMode);
                        String tempDevName = "";
                        // The "-LE-4.0" suffix keeps an LE-only device from sharing a map key with
                        // a classic device of the same name. A null name becomes the text
                        // "null-LE-4.0" through string concatenation.
                        if (isTestMode) {
                            tempDevName += newDevice.getName();
                            tempDevName += "-LE-4.0";
                            BluetoothLog.w("BluetoothCommManager_noAck",
                                    "find Device:" + tempDevName + ",address:"
                                            + newDevice.getAddress());
                            if (!sBtDevMap.containsKey(tempDevName)) {
                                if (sDeviceSearchListener != null) {
                                    // judge the device paired or not
                                    DeviceInfo mDeviceInfo = new DeviceInfo();
                                    mDeviceInfo
                                            .setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
                                    mDeviceInfo.setName(tempDevName);
                                    mDeviceInfo.setIdentifier(newDevice
                                            .getAddress());
                                    if (bondedDevices != null) {
                                        if (bondedDevices.contains(newDevice)) {
                                            mDeviceInfo.setBtPairedStatus(true);
                                            BluetoothLog.d("BluetoothCommManager_noAck",
                                                    "this device paired");
                                        } else {
                                            mDeviceInfo
                                                    .setBtPairedStatus(false);
                                            BluetoothLog
                                                    .d("BluetoothCommManager_noAck",
                                                            "this device not paired");
                                        }

                                    } else {
                                        BluetoothLog.d("BluetoothCommManager_noAck",
                                                "bondedDevices=null");
                                    }

                                    sDeviceSearchListener
                                            .discoverOneDevice(mDeviceInfo);

                                    sBtDevMap.put(tempDevName,
                                            newDevice.getAddress());
                                }
                            } else {
                                BluetoothLog.e("BluetoothCommManager_noAck",
                                        "Repeat find Device:" + tempDevName);
                            }
                        }
                    }
                } else {
                    BluetoothLog.w("BluetoothCommManager_noAck", " api level<18,level=:"
                            + Build.VERSION.SDK_INT);

                    if (!sBtDevMap.containsKey(newDevice.getName())) {
                        if (sDeviceSearchListener != null) {
                            // judge the device paired or not
                            DeviceInfo mDeviceInfo = new DeviceInfo();
                            mDeviceInfo
                                    .setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
                            mDeviceInfo.setName(newDevice.getName());
                            mDeviceInfo.setIdentifier(newDevice.getAddress());
                            if (bondedDevices != null) {
                                if (bondedDevices.contains(newDevice)) {
                                    mDeviceInfo.setBtPairedStatus(true);
                                    BluetoothLog.d("BluetoothCommManager_noAck",
                                            "this device paired");
                                } else {
                                    mDeviceInfo.setBtPairedStatus(false);
                                    BluetoothLog.d("BluetoothCommManager_noAck",
                                            "this device not paired");
                                }

                            } else {
                                BluetoothLog.d("BluetoothCommManager_noAck",
                                        "bondedDevices=null");
                            }

                            sDeviceSearchListener.discoverOneDevice(mDeviceInfo);

                            sBtDevMap.put(newDevice.getName(),
                                    newDevice.getAddress());
                        }
                    } else {
                        BluetoothLog.e("BluetoothCommManager_noAck",
                                "Repeat find Device:" + newDevice.getName());
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Discovery is released,start search
                BluetoothLog.e("BluetoothCommManager_noAck", "start search!");
                sSearchState = ProcessState.START;
            } else if ((sSearchState == ProcessState.START)
                    && BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                            .equals(action)) {
                // Discovery has completed
                BluetoothLog.e("BluetoothCommManager_noAck",
                        "BluetoothAdapter.ACTION_DISCOVERY_FINISHED!");
                // Resetting to NOTSTART makes this receiver ignore later FOUND and FINISHED
                // broadcasts until the next DISCOVERY_STARTED.
                sSearchState = ProcessState.NOTSTART;
                if (sDeviceSearchListener != null) {
                    if (!isSearchComplete) {
                        BluetoothLog.e("BluetoothCommManager_noAck", "complete search!");
                        sDeviceSearchListener.discoverComplete();
                        isSearchComplete = true;
                    }
                }

                if (sSearchDeviceContext == null) {
                    BluetoothLog
                            .e("BluetoothCommManager_noAck",
                                    "BroadcastReceiver sReceiver()--sSearchDeviceContext==null");
                } else {
                    // The receiver unregisters itself once discovery finishes. If it was already
                    // unregistered, the IllegalArgumentException is swallowed and only logged.
                    try {
						sSearchDeviceContext.unregisterReceiver(sReceiver);
					} catch (IllegalArgumentException e) {
						BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--6--");
					} catch (Exception e) {
						BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--8--");
					}
                }
            }
        }
    };

    private final BroadcastReceiver sBluezStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR)) {
                case BluetoothAdapter.STATE_OFF:
                    BluetoothLog.e("BluetoothCommManager_noAck", "STATE_OFF");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    BluetoothLog.e("BluetoothCommManager_noAck", "STATE_TURNING_OFF");
                    break;
                case BluetoothAdapter.STATE_ON:
                    BluetoothLog.e("BluetoothCommManager_noAck", "STATE_ON");
                    // Only STATE_ON releases the thread waiting on sOpenBluetoothCondition. The
                    // other states are logged and leave that thread waiting.
                    sOpenBluetoothSuccess = true;
                    sOpenBluetoothCondition.open();
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    BluetoothLog.e("BluetoothCommManager_noAck", "STATE_TURNING_ON");
                    break;
                }
            }
        }
    };

    // Handles pairing requests and bond state changes of the target device
    private BroadcastReceiver bluetoothPairingRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothLog.e("BluetoothCommManager_noAck",
                    "receive PairingRequest Broadcast:" + intent.getAction());

            // get device
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (device == null) {
                BluetoothLog.w("BluetoothCommManager_noAck", "device is null");
            } else {
                BluetoothLog.e("BluetoothCommManager_noAck", "BluetoothDevice=" + device);
                BluetoothLog.e("BluetoothCommManager_noAck", "btDeviceCmp="
                        + String.valueOf(btDeviceCmp));

                // Pairing and bond broadcasts for any device other than btDeviceCmp are ignored,
                // so btDeviceCmp must be set before pairing starts.
                if (!btDeviceCmp.equals(device)) {
                    BluetoothLog
                            .e("BluetoothCommManager_noAck",
                                    "BluetoothDevice is not equal last,exit");
                } else {

                    BluetoothLog.w("BluetoothCommManager_noAck",
                            "BluetoothDevice equal last,coutinue...");
                    String action = intent.getAction();

                    if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
                        BluetoothLog.w("BluetoothCommManager_noAck", "PairingRequest");
                        // Set on any pairing request for the target device. The BOND_NONE branch
                        // reads it to decide whether to call createBond again.
                        pairing = true;
                        int type = intent
                                .getIntExtra(
                                        "android.bluetooth.device.extra.PAIRING_VARIANT",
                                        Integer.MIN_VALUE);
                        BluetoothLog.w("BluetoothCommManager_noAck", "Pair type=" + type);

                        try {
                            // An explicit pin from needSetpin (pinCode, "0000" unless changed)
                            // takes precedence over the default derived from the device name.
                            if (needSetpin) {
                                String pin = pinCode;
                                BluetoothLog
                                        .w("BluetoothCommManager_noAck",
                                                "needSetpin=true--user ready setpin");
                                // The variant falls back to Integer.MIN_VALUE when the extra is
                                // absent; that value lands in the final else and is only logged.
                                // Variants 2, 3 and 4 are left without any reply.
                                if (type == 0) {
                                    if (ClsUtils.setPin(device.getClass(),
                                            device, pin) == false) {
                                        BluetoothLog.e("BluetoothCommManager_noAck",
                                                "setPin fail");
                                    }
                                } else if (type == 1) {
                                    if (ClsUtils.setPasskey(device.getClass(),
                                            device, pin) == false) {
                                        BluetoothLog.e("BluetoothCommManager_noAck",
                                                "setPasskey fail");
                                    }
                                } else if (type == 2) {
                                    // The pin is no answer here: the user compares the passkey
                                    // in the system's pairing dialog.
                                } else if (type == 3) {
                                    // The pin is no answer here: the user consents in the system's
                                    // pairing dialog.
                                } else if (type == 4) {
                                } else if (type == 5) {
                                    if (ClsUtils.setRemoteOutOfBandData(
                                            device.getClass(), device, pin) == false) {
                                        BluetoothLog.e("BluetoothCommManager_noAck",
                                                "setRemoteOutOfBandData fail");
                                    }
                                } else {
                                    BluetoothLog.e("BluetoothCommManager_noAck",
                                            "Incorrect pairing type received");
                                }
                            } else {
                                if (defaultNeedSetpin) {
                                    // the default pin is the last 4 characters of the device name
                                    String dvName = device.getName();
                                    // Example: a device named "ABC-1234" gives the pin "1234". A
                                    // name shorter than four characters makes substring throw; the
                                    // catch below takes that exception, and no reply is sent.
                                    String pin = dvName.substring(dvName
                                            .length() - 4);
                                    BluetoothLog
                                            .w("BluetoothCommManager_noAck",
                                                    "defaultNeedSetpin=true--ready setpin");
                                    if (type == 0) {
                                        if (ClsUtils.setPin(device.getClass(),
                                                device, pin) == false) {
                                            BluetoothLog.e("BluetoothCommManager_noAck",
                                                    "setPin fail");
                                        }
                                    } else if (type == 1) {
                                        if (ClsUtils.setPasskey(
                                                device.getClass(), device, pin) == false) {
                                            BluetoothLog.e("BluetoothCommManager_noAck",
                                                    "setPasskey fail");
                                        }
                                    } else if (type == 2) {
                                        if (ClsUtils.setPairingConfirmation(
                                                device.getClass(), device,
                                                true) == false) {
                                            BluetoothLog
                                                    .e("BluetoothCommManager_noAck",
                                                            "setPairingConfirmation fail");
                                        }
                                    } else if (type == 3) {
                                        if (ClsUtils.setPairingConfirmation(
                                                device.getClass(), device,
                                                true) == false) {
                                            BluetoothLog
                                                    .e("BluetoothCommManager_noAck",
                                                            "setPairingConfirmation fail");
                                        }
                                    } else if (type == 4) {
                                    } else if (type == 5) {
                                        if (ClsUtils.setRemoteOutOfBandData(
                                                device.getClass(), device, pin) == false) {
                                            BluetoothLog
                                                    .e("BluetoothCommManager_noAck",
                                                            "setRemoteOutOfBandData fail");
                                        }
                                    } else {
                                        BluetoothLog.e("BluetoothCommManager_noAck",
                                                "Incorrect pairing type received");
                                    }
                                } else {
                                    BluetoothLog
                                            .w("BluetoothCommManager_noAck",
                                                    "defaultNeedSetpin=false--not setpin");
                                }
                            }
                        } catch (Exception e) {
                            // Failures from the reflective ClsUtils calls or from deriving the pin
                            // are logged here and do not stop the receiver.
                            BluetoothLog.w("BluetoothCommManager_noAck", "PAIRING failed");
                            e.printStackTrace();
                        }
                    } else {
                        if (action
                                .equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                            BluetoothLog.w("BluetoothCommManager_noAck",
                                    "ACTION_BOND_STATE_CHANGED--device.getBondState()="
                                            + device.getBondState());
                            switch (device.getBondState()) {
                            case BluetoothDevice.BOND_NONE:
                                BluetoothLog.w("BluetoothCommManager_noAck", "BOND_NONE--no bonded");
                                bondState = BluetoothDevice.BOND_NONE;

                                // When the open process is being abandoned, the bond waiter is
                                // released at once with bondState left at BOND_NONE.
                                if (isBreakOpenProcess) {
                                    BluetoothLog.w(
                                            "BluetoothCommManager_noAck",
                                            "BOND_NONE--no bonded--isBreakOpenProcess="
                                                    + isBreakOpenProcess);
                                    if (mSetupBondCondition != null) {
                                        mSetupBondCondition.open();
                                        BluetoothLog
                                                .w("BluetoothCommManager_noAck",
                                                        "BOND_NONE--mSetupBondCondition.open");
                                    }

                                } else {
                                    BluetoothLog.w(
                                            "BluetoothCommManager_noAck",
                                            "BOND_NONE--no bonded--isBreakOpenProcess="
                                                    + isBreakOpenProcess);
                                    // This sleep runs on the thread delivering the broadcast. It
                                    // holds up other broadcasts for one second before the retry
                                    // decision is made.
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                    BluetoothLog.w("BluetoothCommManager_noAck",
													"BOND_NONE--no bonded--pairing="+pairing);
                                    // If no pairing request has been seen for this device,
                                    // createBond is tried again. Once a request has been seen,
                                    // BOND_NONE releases the waiter without another attempt.
                                    if(!pairing){
	                                    BluetoothLog.w(
	                                            "BluetoothCommManager_noAck",
	                                            "BOND_NONE--no bonded--creatBondCount="
	                                                    + creabBondCount);
	                                    // creabBondCount is only incremented here, so at most six
	                                    // retries are made (counts 0 through 5). The next
	                                    // BOND_NONE after that releases the waiter with bondState
	                                    // still BOND_NONE.
	                                    if (creabBondCount < 6) {
	                                        try {
	                                            BluetoothLog.w("BluetoothCommManager_noAck",
	                                                    "BOND_NONE--no bonded--createBond again...");
	        
	                                            creabBondCount++;
	                                            if (!ClsUtils.createBond(
	                                                    btDevice.getClass(),
	                                                    btDevice)) {
	                                                BluetoothLog
	                                                        .e("BluetoothCommManager_noAck",
	                                                                "ClsUtils.createBond fail in bluetoothPairingRequest BroadcastReceiver()");
	                                            }
	                                        } catch (Exception e) {
	                                            e.printStackTrace();
	                                            BluetoothLog
	                                                    .e("BluetoothCommManager_noAck",
	                                                            "BOND_NONE--no bonded--ClsUtils.createBond Exception e");
	                                        }
	        
	                                    } else {
	                                        if (mSetupBondCondition != null) {
	                                            mSetupBondCondition.open();
	                                            BluetoothLog
	                                                    .w("BluetoothCommManager_noAck",
	                                                            "BOND_NONE--mSetupBondCondition.open");
	                                        }
	                                    }
                                    }else{
                                    	BluetoothLog.w(
	                                            "BluetoothCommManager_noAck",
	                                            "BOND_NONE--no bonded--pairing, no createBond again");
                                    	if (mSetupBondCondition != null) {
                                            mSetupBondCondition.open();
                                            BluetoothLog
                                                    .w("BluetoothCommManager_noAck",
                                                            "BOND_NONE--mSetupBondCondition.open");
                                        }
                                    }
                                }
                                break;
                            case BluetoothDevice.BOND_BONDING:
                                BluetoothLog.w("BluetoothCommManager_noAck", "BOND_BONDING--is bonding......");
                                bondState = BluetoothDevice.BOND_BONDING;
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                BluetoothLog.w("BluetoothCommManager_noAck",
                                        "BOND_BONDED--finish bonding");
                                bondState = BluetoothDevice.BOND_BONDED;
                                // The waiter is released on success here and also on the BOND_NONE
                                // give-up paths above, so it must read bondState to tell the two
                                // outcomes apart.
                                if (mSetupBondCondition != null) {
                                    mSetupBondCondition.open();
                                    BluetoothLog
                                            .w("BluetoothCommManager_noAck",
                                                    "BOND_BONDED--mSetupBondCondition.open");
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    private CalibrateParamCallback mCpCallback = null;

    private String mCpCallbackInfo = null;

    private double mCpCallbackProgress = 0;

    private double mCpCallbackSum = 0;

    private BluetoothCommParam mBluetoothCommParam = null;

    private boolean isCalibrating = false;

    private boolean isStopCalibrate = false;
	
	/**
	 * Fires once on mScanTimeoutTimer and ends discovery. The open path cancels that timer, so a
	 * scan started earlier cannot stop discovery partway through an open.
	 */
	private class ScanTimeoutTask extends TimerTask {

        @Override
        public void run() {
            BluetoothLog.e("BluetoothCommManager_noAck", "ScanTimeoutTask--run()");
            // Runs on the timer thread, not the caller's.
            stopDiscovery();
        }}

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
        }}

    /**
     * Messages with what 1 report completion at most once; isSearchComplete stays set, so a later
     * stopDiscovery or timeout message after the first adds no second discoverComplete call.
     */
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
        }}

    /**
     * Private, so instances are made only from inside this class. Each construction overwrites the
     * static mContext and resets the send, open and unpack state to their starting values.
     */
    private BluetoothManager_noAck(Context context) {

        Log.w("BluetoothCommManager_noAck", "BluetoothManager version=" + libManagerVersion);

        mContext = context;
        mSendingLock = new ReentrantLock();
        sOpenBluetoothCondition = new ConditionVariable();

        mSetupConnectionCondition = new ConditionVariable();
        mSetupThreadCancelCondition = new ConditionVariable();
        mShutDownCondition = new ConditionVariable();
        sOpenBluetoothSuccess = false;

        mOpenState = false;
        mSendingState = false;
        // The unpacker starts expecting a start byte, with empty buffers and a zero running LRC.
        curUnpackState = UnpackState.STX;
        rawDataList.clear();
        dataList.clear();
        calcLRC = 0;

        // The parameters come from an XML resource on the class path. The log statement below
        // reads from the result straight away, so the resource must load.
        mBluetoothCommParameter = (BluetoothCommParam) new CommParamLoader<BluetoothCommParam>(
                "bluetooth")
                .LoadFromResource("com/teltalor/het/api/BluetoothCommParams.xml");

        BluetoothLog.w("BluetoothCommManager_noAck", "phone model=" + Build.MODEL
                + ",rfCommMethod="
                + mBluetoothCommParameter.XCP_getRfCommMethod() + ",SleepTime="
                + mBluetoothCommParameter.XCP_getSleepTime() + ",needPair="
                + mBluetoothCommParameter.XCP_getNeedPair());

        // An exception from frame setup is only logged, so construction continues.
        try {
        	 //random init the framNum
            Random rand=new Random();
            // nextInt() % 256 lies in -255..255, and the byte cast keeps only the low eight bits.
            // Example: 200 becomes (byte) -56 and is passed on as (short) -56.
            byte framNum = (byte) ((rand.nextInt())%256);
            BluetoothLog.w("BluetoothCommManager_noAck","creator fun--framNum ="+framNum);
        	FrameUtil.init(2048, (short) framNum, (short) 0, (byte) 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Get the default Bluetooth adapter, on the main thread
        if(Looper.myLooper() == Looper.getMainLooper()){
	        mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        }else{
        	// Off the main thread, the adapter is fetched by posting message 1 to btaHandler,
        	// which runs on the main looper. The lock is taken before sending, so the handler
        	// cannot enter its synchronized block and call notify until wait() here has released
        	// the lock, and the notify cannot be lost. Running this branch on the main thread
        	// would block forever, so the main-thread case reads the adapter directly instead.
        	synchronized (btaObjectLock) {
				btaHandler.obtainMessage(1).sendToTarget();
				try {
					btaObjectLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
        }
    }

	/**
	 * The three test-mode getters return -1 until setTestBluetoothParameter picks a profile with a
	 * code from 1 to 12.
	 */
	public static short getRfCommMethodNum() {
		return TestMode_RfCommMethodNum;
	}

	public static short getNeedPair() {
		return TestMode_needPair;
	}

	public static short getSleepTime() {
		return TestMode_SleepTime;
	}

	private void setContext(Context context) {
		mContext = context;
	}

	private Context getContext() {
		return mContext;
	}

	public static String getLibVersion() {
		return libManagerVersion;
	}

	/**
	 * Keeps one shared instance. A later call with a different context moves the instance to that
	 * context instead of creating a new one.
	 */
	public synchronized static BluetoothManager_noAck getInstance(Context ctx) {
		BluetoothLog.w("BluetoothCommManager_noAck", "getInstance(Context ctx) begin!Context=" + ctx);
		Log.w("BluetoothCommManager_noAck", "BluetoothManager version=" + getLibVersion());
		if (mBtCommManager == null) {
			BluetoothLog.w("BluetoothCommManager_noAck", "mBtCommManager == null, creat a new mBtCommManager!");
			mBtCommManager = new BluetoothManager_noAck(ctx);
			
		} else {
			if (ctx != mBtCommManager.getContext()) {
				BluetoothLog.w("BluetoothCommManager_noAck", "context is not equal last, refresh it!");
				BluetoothLog.w("BluetoothCommManager_noAck", "getInstance()--ConnectStateReceiverRegistered="
						+ ConnectStateReceiverRegistered);
				// The connect-state receiver is registered on the old context, so it has to be
				// unregistered there before the context is replaced. Android throws
				// IllegalArgumentException when a receiver is unregistered from a context it was
				// never registered on.
				if (ConnectStateReceiverRegistered && bluetoothConnectStateRequest != null) {
					BluetoothLog.w("BluetoothCommManager_noAck", "unregister bluetoothConnectStateRequest Receiver");
					try {
						mContext.unregisterReceiver(bluetoothConnectStateRequest);
						ConnectStateReceiverRegistered = false;
					} catch (IllegalArgumentException e) {
						BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--1--");
					} catch (Exception e) {
						BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--1--");
					}
				}
				mBtCommManager.setContext(ctx);
			}
		}
		return mBtCommManager;
	}

	/**
	 * Returns null until getInstance(Context) has created the instance.
	 */
	public static BluetoothManager_noAck getInstance() {
		BluetoothLog.w("BluetoothCommManager_noAck", "getInstance() begin!");
		Log.w("BluetoothCommManager_noAck", "BluetoothManager version=" + getLibVersion());
		if (mBtCommManager == null) {
			return null;
		}
		return mBtCommManager;
	}

	public static void initOpenFailedBlockCounts(int openFailedBlockCounts) {
		BluetoothManager_noAck.mOpenFailedBlockCounts = openFailedBlockCounts;
	}

	public static int getOpenFailedBlockCounts() {
		return BluetoothManager_noAck.mOpenFailedBlockCounts;
	}

	public static boolean getTestMode() {
		return BluetoothManager_noAck.isTestMode;
	}

	/**
	 * Codes 1 to 12 cover every mix of needPair 0 or 1, RfComm method 3, 1 or 2, and sleep 3000 or
	 * 1000 ms. For example, 7 gives needPair=1, method 1 and 3000 ms. Code 13 turns test mode off
	 * and sets only the no-delay flag. Code 0, false, or any unknown code leaves the previous
	 * TestMode_ values in place. So does passing false, which also never clears the no-delay flag.
	 */
	public static void setTestBluetoothParameter(boolean isTestModeIn, short btParameterIn) {
		BluetoothLog.w("BluetoothCommManager_noAck", "setTestBluetoothParameter:" + "testMode=" + isTestModeIn
				+ ",para=" + btParameterIn);
		isTestMode = isTestModeIn;
		if (isTestMode) {
			switch (btParameterIn) {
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
				BluetoothLog.w("BluetoothCommManager_noAck", "setTestBluetoothParameter--user set no delay");
				break;
			default:
				isTestMode = false;
				break;
			}
			BluetoothLog.w("BluetoothCommManager_noAck", "user " + "set btParameter:" + "needPair="
					+ TestMode_needPair + ",RfCommMethodNum=" + TestMode_RfCommMethodNum + ",SleepTime="
					+ TestMode_SleepTime);
		}
	}

	public static void setCloseNoWaitAclDisconnectBroadcast(boolean enable) {
		BluetoothLog.w("BluetoothCommManager_noAck", "setCloseNoWaitAclDisconnectBroadcast--enable=" + enable);
		bNoWaitAclDisconnectBroadcast = enable;
	}

	private int getDeviceState() {
		return mDeviceState;
	}

	private void setDeviceState(int deviceState) {
		this.mDeviceState = deviceState;
	}

	/**
	 * Returns null if there is no context, if Bluetooth cannot be enabled within 10 s, or if the
	 * system returns no set. Returns an empty list when nothing is bonded. Every entry is marked
	 * as paired.
	 */
	@Override
	public synchronized ArrayList<DeviceInfo> getBondedDevices() {
		BluetoothLog.w("BluetoothCommManager_noAck", "getBondedDevices() begin!");
		if (mContext == null) {
			BluetoothLog.w("BluetoothCommManager_noAck", "ctx==null");
			return null;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");
			// The state receiver runs on its own HandlerThread, so its callback can open the
			// condition while this thread is blocked below.
			HandlerThread sBluezThread = new HandlerThread("getBondedDevices-BluetoothOPThread");
			sBluezThread.start();
			Handler handler = new Handler(sBluezThread.getLooper());

			try {
				Thread.sleep(200);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			// The receiver is registered before enable() so the state change cannot be missed.
			try {
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), null,
						handler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "getBondedDevices-IllegalStateException--4-1-");
				sBluezThread.quit();
				return null;
			} catch (Exception e1) {
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--1--");
				sBluezThread.quit();
				return null;
			}
			sOpenBluetoothSuccess = false;
			if (!mBluetoothAdapter.enable()) {
				BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is opening failed !");
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
				} catch (Exception e2) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--3--");
				}
				sBluezThread.quit();
				return null;
			}
			// Waits at most 10 s and then closes the condition, so the next open starts blocked.
			// Whether the adapter came up is read from sOpenBluetoothSuccess, not from the wait.
			sOpenBluetoothCondition.block(10000);
			sOpenBluetoothCondition.close();
			sBluezThread.quit();
			try {
				mContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e2) {
				BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
			} catch (Exception e2) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--4--");
			}
			if (!sOpenBluetoothSuccess) {
				return null;
			}
		}
		ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
		Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
		if(bondedDevices == null){
			BluetoothLog.w("BluetoothCommManager_noAck", "system method getBondedDevices() return is null");
			return null;
		}
		for (BluetoothDevice dev : bondedDevices) {
			BluetoothLog.w("BluetoothCommManager_noAck", "bondedDevice:name=" + dev.getName() + ",address=" + dev.getAddress());
			DeviceInfo devInfo = new DeviceInfo();
			devInfo.setName(dev.getName());
			devInfo.setIdentifier(dev.getAddress());
			devInfo.setBtPairedStatus(true);
			devInfo.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
			list.add(devInfo);
		}
		return list;
	}

	/**
	 * Return codes: -4 for a null context or listener, -1 for no adapter, -2 when Bluetooth could
	 * not be enabled, -3 when a receiver could not be registered or discovery did not start, and 0
	 * when the search has started. Results go to dsl through sReceiver.
	 */
	public synchronized int startDiscovery(DeviceSearchListener dsl, long timeout, Context ctx) {
		Log.d("BluetoothCommManager_noAck", "startDiscovery() begin");
		if ((ctx == null) || (dsl == null)) {
			Log.e("BluetoothCommManager_noAck", "startDiscovery--ctx==null||dsl==null");
			return -4;
		}
		// Ends a previous search first. Its receiver was registered on the old search context, so
		// it must be removed there before that context is overwritten.
		if (sSearchState != ProcessState.NOTSTART) {
			sSearchState = ProcessState.NOTSTART;
			if (sSearchDeviceContext == null) {
				BluetoothLog.e("BluetoothCommManager_noAck", "startDiscovery()-1-sSearchDeviceContext==null");
			} else {
				try {
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--2--");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--2--");
				}
			}
		}
		sSearchDeviceContext = ctx;
		sDeviceSearchListener = dsl;
		// Found devices are collected in a fresh map for each search.
		sBtDevMap = new HashMap<String, String>();
		isSearchComplete = false;
		if (mBluetoothAdapter == null) {
			return -1;
		}
		bondedDevices = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice dev : bondedDevices) {
			BluetoothLog.w("BluetoothCommManager_noAck", "bondedDevice:name=" + dev.getName() + ",address=" + dev.getAddress());
		}

		if (!mBluetoothAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");
			HandlerThread sBluezThread = new HandlerThread("BluetoothOPThread");
			sBluezThread.start();
			Handler handler = new Handler(sBluezThread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			try {
				// The receiver is registered on the search context, so every later unregister of
				// it must use that same context.
				sSearchDeviceContext.registerReceiver(sBluezStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), null,
						handler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "startDiscovery-IllegalStateException--4-1-");
				sBluezThread.quit();
				return -3;
			} catch (Exception e1) {
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--1--");
				sBluezThread.quit();
				return -3;
			}
			sOpenBluetoothSuccess = false;
			if (!mBluetoothAdapter.enable()) {
				BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is opening failed !");
				try {
					sSearchDeviceContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
				} catch (Exception e2) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--3--");
				}
				sBluezThread.quit();
				return -2;
			}
			// The same bounded 10 s wait as in getBondedDevices, followed by a reset of the
			// condition.
			sOpenBluetoothCondition.block(10000);
			sOpenBluetoothCondition.close();
			sBluezThread.quit();
			try {
				sSearchDeviceContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e2) {
				BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
			} catch (Exception e2) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--4--");
			}
			if (!sOpenBluetoothSuccess) {
				return -2;
			}

		}
		// Any running discovery is cancelled so the new one starts with its own timeout and
		// receivers.
		if (mBluetoothAdapter.isDiscovering()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "startDiscovery()--is discovering, cancelDisCovery");
			mBluetoothAdapter.cancelDiscovery();
		}
		// Removes every earlier registration of sReceiver, so the three filters below are the only
		// ones active.
		try {
			sSearchDeviceContext.unregisterReceiver(sReceiver);
		} catch (IllegalArgumentException e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--3--");
		} catch (Exception e1) {
			BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--5--");
		}

		try {
			sSearchDeviceContext.registerReceiver(sReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
			sSearchDeviceContext.registerReceiver(sReceiver, new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_STARTED"));
			sSearchDeviceContext.registerReceiver(sReceiver, new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED"));
		} catch (IllegalStateException e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "startDiscovery-IllegalStateException--4-2-");
			return -3;
		} catch (Exception e2) {
			BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--2--");
			return -3;
		}

		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		BluetoothLog.w("BluetoothCommManager_noAck", "Scanning timeout=" + timeout);
		// the scan runs for at least 2 seconds
		if (timeout < 2000L) {
			timeout = 2000L;
		}
		// The old timer is cancelled so its timeout cannot stop this new search early. Example: a
		// timeout of 500 ms was raised to 2000 ms above and is scheduled here.
		if (mScanTimeoutTimer != null) {
			BluetoothLog.w("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--1");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}
		mScanTimeoutTimer = new Timer();
		mScanTimeoutTimer.schedule(new ScanTimeoutTask(), timeout);

		// On failure the receivers registered above are removed again, so no half-started search
		// stays subscribed.
		if (!mBluetoothAdapter.startDiscovery()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "mBluetoothAdapter.startDiscovery() failed");
			if (sSearchDeviceContext == null) {
				BluetoothLog.e("BluetoothCommManager_noAck", "startDiscovery()-2-sSearchDeviceContext==null");
			} else {
				try {
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--4--");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--6--");
				}
			}
			return -3;
		}

		return 0;
	}

	/**
	 * Called both by callers and by ScanTimeoutTask on the timer thread. Being synchronized, it
	 * waits for a startDiscovery already in progress. It is safe to call when no search is active.
	 */
	public synchronized void stopDiscovery() {
		BluetoothLog.w("BluetoothCommManager_noAck", "stopDiscovery()--begin--");
		BluetoothLog.w("BluetoothCommManager_noAck", "sSearchState=" + sSearchState);
		if (sSearchState != ProcessState.NOTSTART) {
			if ((mBluetoothAdapter != null) && mBluetoothAdapter.isDiscovering()) {
				BluetoothLog.e("BluetoothCommManager_noAck", "stopDiscovery()--is discovering, cancelDisCovery");
				mBluetoothAdapter.cancelDiscovery();
			}
			sSearchState = ProcessState.NOTSTART;
			if (sSearchDeviceContext == null) {
				BluetoothLog.e("BluetoothCommManager_noAck", "stopDiscovery()--sSearchDeviceContext==null");
			} else {
				try {
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--5--");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--7--");
				}
			}
		}
		// Message 1 is posted on every call, even when no search was running.
		btSearchHandler.obtainMessage(1).sendToTarget();
	}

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
            sOpenBluetoothSuccess = false;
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
	 * Opens a connection to the device with the given MAC and waits for the result. It returns 0
	 * if the connection opened or was already open, -1 for an illegal address, -3 for an unknown
	 * mode or a setup wait of more than 59 s, and -2 for any other failure.
	 */
	public synchronized int tryOpenDevice(String mac, BluetoothCommParam bluetoothParam,
										  CommunicationCallBack callback, CommunicationMode mode){
		// The lock is taken and released by hand, with no finally block, so every return below
		// unlocks it first. Any new exit path must do the same, or later opens and sends will wait
		// for good.
		mSendingLock.lock();

		// An already open device returns 0 at once, and no state is reset.
		if (mOpenState) {
			mSendingLock.unlock();
			return 0;	//have opened
		}

		BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice(identifiers,bluetoothParam,cb,mode)");
		BluetoothLog.w("BluetoothCommManager_noAck", "mac=" + mac);

		// The mode is checked before any state is touched. Duplex maps to commMode 1, master/slave
		// to 0, and anything else returns -3.
		if (mode == CommunicationMode.MODE_DUPLEX) {
			commMode = 1;
			BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--CommunicationMode=MODE_DUPLEX");
		} else if (mode == CommunicationMode.MODE_MASTERSLAVE) {
			commMode = 0;
			BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--CommunicationMode=MODE_MASTERSLAVE");
		} else {
			BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--CommunicationMode error");
			mSendingLock.unlock();
			return -3;
		}

		isSearchComplete = true;
		stopSearchDevices();

		identifiers = mac;
		mCallback = callback;
		reconnected = false;
		reconnectSendRepeatCount = 0;
		mDeviceState_temp = -1;
		isreconnectOpen = false;

		// A fresh condition is created per open, because the previous one was set to null after
		// its bond wait.
		mSetupBondCondition = new ConditionVariable();//create
		creabBondCount = 0;
		isBreakOpenProcess = false;

		readBlockFlag = false;
		pairing = false;

		// A new socket lock is created per open.
		msocketLock = new ReentrantLock();
		closeDevice = false;

		openFailedReturned = false;
		lrcError = false;
		lastStateIsConnected = false;
		bondState = 0;
		needPair_adjust = -1;
		isOpenWithPara = true;

		// A pending scan timeout is cancelled so that ScanTimeoutTask cannot call stopDiscovery
		// while this open is in progress.
		if (mScanTimeoutTimer != null) {
			BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--cancel mScanTimeoutTimer--6");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}

		// reset the frame parser
		synchronized (unpackObjectLock_data) {
			curUnpackState = UnpackState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new CommFrame();
			calcLRC = 0x00;
		}

		// Android accepts only the upper-case colon form here, such as "00:11:22:AA:BB:CC". A
		// lower-case address returns -1.
		if(false == BluetoothAdapter.checkBluetoothAddress(mac)) {
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--bluetooth device is not legal," + mac);
			mSendingLock.unlock();
			return -1;
		}
		
		mBtAdapter = mBluetoothAdapter;
		BluetoothDevice device = mBtAdapter.getRemoteDevice(mac);
		btDevice = device;
		btDeviceCmp = device;
		
		// With the adapter off, the state receiver is registered on its own looper thread before
		// enable() is called, so the state-change broadcast cannot arrive before anyone listens.
		if (!mBtAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--Bluetooth is not open,opening now!");

			HandlerThread owThread = new HandlerThread("BluetoothOPThread");
			owThread.start();
			Handler owHandler = new Handler(owThread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e5) {
				e5.printStackTrace();
			}
			try {
				mContext.registerReceiver(sBluezStateReceiver,
						new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, owHandler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--IllegalStateException--1-5-");
				owThread.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--registerReceiver-unknow Exception catched--15--");
				owThread.quit();
				mSendingLock.unlock();
				return -2;
			}
			
			// If enable() refuses, the state receiver and its thread are released before returning
			// -2.
			sOpenBluetoothSuccess = false;
			if (!mBtAdapter.enable()) {
				BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--Bluetooth is opening failed !");
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--IllegalArgumentException");
				} catch (Exception e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--41--");
				}
				owThread.quit();
				mSendingLock.unlock();
				return -2 ;
			}
			
			// wait for the adapter state change
			sOpenBluetoothCondition.block(10000);
			// The wait ends either by signal or after 10 s. In both cases the result is read from
			// sOpenBluetoothSuccess.
			sOpenBluetoothCondition.close();

			try {
				mContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--IllegalArgumentException");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--42--");
			}
			owThread.quit();

			if (!sOpenBluetoothSuccess) {
				mSendingLock.unlock();
				return -2;
			}
		}
		
		// A running discovery slows down connecting, so it is cancelled first.
		if (mBtAdapter.isDiscovering()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}
		
		broadcastThread = new HandlerThread("acmesamplebluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Highest priority lets this receiver get the ordered pairing request broadcast ahead of
		// other receivers.
		filter.setPriority(Integer.MAX_VALUE);
		
		try {
			mContext.registerReceiver(bluetoothPairingRequest, filter, null, broadcastHandler);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--IllegalStateException--2-5-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}catch(Exception e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck","tryOpenDevice with callback--registerReceiver-unknow Exception catched--16--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}

		userCloseDevice = false;

		BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
		// The flag is static, so the registration is shared by all instances. The unregister
		// clears any stale registration first, and an IllegalArgumentException there only means
		// none was registered.
		if (!ConnectStateReceiverRegistered) {
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--Receiver not registered--8--");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--43--");
			}

			broadcastThreadConnect = new HandlerThread("acmebluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
			IntentFilter filter1 = new IntentFilter();
			filter1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filter1.setPriority(Integer.MAX_VALUE);

			try {
				mContext.registerReceiver(bluetoothConnectStateRequest, filter1, null, broadcastHandlerConnect);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--IllegalStateException--3-5-");
				// Failing here also undoes the pairing receiver registered just above.
				broadcastThread.quit();

				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e5) {
					BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
				} catch (Exception e5) {
					BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--44--");
				}

				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}catch(Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck","tryOpenDevice with callback--registerReceiver-unknow Exception catched--17--");
				broadcastThread.quit();

				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e5) {
					BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
				} catch (Exception e5) {
					BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--44--");
				}

				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}
			ConnectStateReceiverRegistered = true;
		}

		BluetoothLog.w("BluetoothCommManager_noAck", "user indicate para:RfCommMethod=" + (int) bluetoothParam.XCP_getRfCommMethod() + ","
				+"SleepTime=" + (int) bluetoothParam.XCP_getSleepTime() + ",NeedPair=" + (int) bluetoothParam.XCP_getNeedPair());
		BluetoothCommParam para = new BluetoothCommParam(bluetoothParam.XCP_getRfCommMethod(),
				bluetoothParam.XCP_getSleepTime(),bluetoothParam.XCP_getNeedPair());
		setTestBluetoothParameter(true, para.bluetoothParamNumber);

		mSetupConnectionSuccess = false;
		
		{
			mSetupConnectionThread = new SetupConnectionThread(device);
			BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback----cancelDiscovery");
			mBtAdapter.cancelDiscovery();
			
			BluetoothLog.w("BluetoothCommManager_noAck", "phone model=" + Build.MODEL);
			// With needPair 0, bonding is skipped and the setup thread connects directly.
			if (needPair == 0)
			{
				BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--par file indicate this phone can not pair here.");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				
				// Device state is set to 1 once the setup thread runs, to 2 on success and to 0 on
				// failure.
				setDeviceState(1);
			} else {
				if (device.getBondState() == BluetoothDevice.BOND_NONE) {
					bondedLastTime = false;
					
					try {
						if(ClsUtils.createBond(device.getClass(), device)) {
							BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--wait pair");
							// The wait is up to 40 s for mSetupBondCondition to be opened. The
							// condition is closed and set to null right after, so it exists only
							// during this wait.
							boolean result = mSetupBondCondition.block(40000);
							mSetupBondCondition.close();
							mSetupBondCondition = null;

							if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();

								setDeviceState(1);
							} else {
								BluetoothLog.d("BluetoothCommManager_noAck", "pairing=" + pairing + ",block ret=" + result + ",creabBondCount=" + creabBondCount);
								// The bond wait timed out and pairing never began, so the
								// connection is tried without pairing instead of failing.
								if (!pairing && !result) {
										needPair_adjust = 0;	
										mSetupConnectionThread.setDaemon(true);
										mSetupConnectionThread.start();
										setDeviceState(1);
								} else {

									// This case counts as a pairing failure, meaning a wrong PIN
									// or a pairing timeout: pairing began, or createBond was tried
									// fewer than 6 times. Everything registered so far is undone,
									// and the setup thread is dropped without being started.
									if(pairing || creabBondCount < 6) {
										broadcastThread.quit();

										try {
											mContext.unregisterReceiver(bluetoothPairingRequest);
										} catch (IllegalArgumentException e) {
											BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
										} catch (Exception e) {
											BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--45--");
										}

										if (broadcastThreadConnect != null) {
											broadcastThreadConnect.quit();
											broadcastThreadConnect = null;
										} else {
											BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--broadcastThreadConnect=null");
										}

										try {
											mContext.unregisterReceiver(bluetoothConnectStateRequest);
											ConnectStateReceiverRegistered = false;
										} catch (IllegalArgumentException e) {
											BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--Receiver not registered--133--");
										} catch (Exception e) {
											BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--46--");
										}

										setDeviceState(0);

										if (mSetupConnectionThread != null) {
											mSetupConnectionThread.cancel5();
											SetupConnectionThread thread_temp	= mSetupConnectionThread;
											mSetupConnectionThread				= null;
											try{thread_temp.interrupt();}catch(Exception e){BluetoothLog.w("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e);}
										}

										try {
											Thread.sleep(100);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									
										BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--pair timeout or pinCode wrong");
										mSendingLock.unlock();
										return -2;//pairing failed(pincode or pair timeout)
									} else {
										needPair_adjust = 0;
										mSetupConnectionThread.setDaemon(true);
										mSetupConnectionThread.start();

										setDeviceState(1);
									}
								}
							}
						} else {
							BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--ClsUtils.createBond fail.");

							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							
							setDeviceState(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--Exception e--ClsUtils.createBond fail.");

						if (mSetupConnectionThread == null) {
							BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--mSetupConnectionThread=null--5--");
							broadcastThread.quit();
							
							try {
								mContext.unregisterReceiver(bluetoothPairingRequest);
							} catch (IllegalArgumentException e5) {
								BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
							} catch (Exception e5) {
								BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--45--");
							}

							if (broadcastThreadConnect != null) {
								broadcastThreadConnect.quit();
								broadcastThreadConnect = null;
							} else {
								BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--broadcastThreadConnect=null");
							}

							try {
								mContext.unregisterReceiver(bluetoothConnectStateRequest);
								ConnectStateReceiverRegistered = false;
							} catch (IllegalArgumentException e5) {
								BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--Receiver not registered--133--");
							} catch (Exception e5) {
								BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--46--");
							}

							setDeviceState(0);

							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel5();
								SetupConnectionThread thread_temp	= mSetupConnectionThread;
								mSetupConnectionThread				= null;
								try{thread_temp.interrupt();}catch(Exception e1){BluetoothLog.w("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e1);}
							}

							try {
								Thread.sleep(100);
							} catch (InterruptedException e5) {
								e5.printStackTrace();
							}
						
							BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--mSetupConnectionThread=null,return -2");
							mSendingLock.unlock();
							return -2;//create bonding failed
						}
						
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1);
					}
				} else {
					// A device that is already bonded connects without a bond step.
					bondedLastTime = true;
					BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--bonded last time, connect directly");
					
					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();
					
					setDeviceState(1);
				}
			}
		}
		
		// wait for the setup thread to report the connection result
		long timeStart = System.currentTimeMillis();
		// The setup thread has up to 60 s to open this condition. close() resets it, so the next
		// open waits again.
		mSetupConnectionCondition.block(60000);
		mSetupConnectionCondition.close();
		long timeSpend = System.currentTimeMillis() - timeStart;
		
		// The pairing receiver is no longer needed once the setup wait ends, whatever the result.
		broadcastThread.quit();
		try {
			mContext.unregisterReceiver(bluetoothPairingRequest);
		} catch (IllegalArgumentException e) {
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
		} catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--47--");
		}

		if (mSetupConnectionSuccess) {
			// The connection came up, but the open was broken off meanwhile. It is torn down and
			// reported as a failure.
			if(isBreakOpenProcess == true) {
				BluetoothLog.e("BluetoothCommManager_noAck","tryOpenDevice with callback--connecting bluetooth failed,beacuse user BreakOpenProcess--5");
				closeResourceInner();
				mSendingLock.unlock();
				return -2;
			}
				
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--creat CtrlThread");
			mCtrlThread = new CtrlThread();
			mCtrlThread.start();
				
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--creat UnpackDataThread");
			mUnpackDataThread = new UnpackDataThread();
			mUnpackDataThread.start();
				
			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			
			// mOpenState becomes true only after both worker threads are started.
			mOpenState = true;
			mSendingState = false;
			setDeviceState(2);
			
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--connecting bluetooth success");
			mSendingLock.unlock();
 			return 0;
		} else {
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--mSetupConnectionSuccess=" + mSetupConnectionSuccess);
			// On failure the connect-state receiver and its thread are released as well, and the
			// static flag is cleared so the next open registers again.
			if (broadcastThreadConnect != null) {
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			} else {
				BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--broadcastThreadConnect=null");
			}

			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--Receiver not registered--133--");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--48--");
			}
				
			openFailedReturned = true;
			setDeviceState(0);

			// cancel the setup thread in the background, waiting at most 10s for it
			if (mSetupConnectionThread != null) {
					new Thread() {
						public void run() {
							mSetupConnectionThread.cancel5();
							mSetupThreadCancelCondition.open();
						}
					}.start();
					// cancel5 runs on a helper thread so this call waits at most 10 s for it. The
					// setup thread is then interrupted either way.
					mSetupThreadCancelCondition.block(10000);
					mSetupThreadCancelCondition.close();

					final SetupConnectionThread thread_temp	= mSetupConnectionThread;
					try{thread_temp.interrupt();}catch(Exception e){BluetoothLog.w("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e);}
					
					mSetupConnectionThread = null;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			
			BluetoothLog.e("BluetoothCommManager_noAck", "tryOpenDevice with callback--connecting bluetooth failed");
			mSendingLock.unlock();
			// Only the 60 s setup wait counts toward this limit, because the bond wait ends before
			// timeStart is taken. A wait that runs its full 60000 ms gives -3, while a failure
			// reported after, say, 12000 ms gives -2.
			if (timeSpend > 59000) return -3;//timeout
			return -2;//connect fail
		}
	}

	private enum TaskState {NOTSTART, START, FINISHED}

	/**
	 * Opens a link to the device whose address is given. Both the method monitor and mSendingLock
	 * are held for the whole call, and every return path unlocks mSendingLock first, so any new
	 * return must do the same. Returns 0 if already open or connected, -1 for a malformed address,
	 * -3 if the connection wait ran its full minute, and -2 for every other failure.
	 */
	@Override
	public synchronized int openDevice(String identifiers) {
		mSendingLock.lock();

		// A second open on an open link succeeds at once and skips every reset below.
		if(mOpenState){
			mSendingLock.unlock();
			return 0;
		}

		BluetoothLog.w("BluetoothCommManager_noAck","openDevice(String identifiers)");
    

		BluetoothLog.w("BluetoothCommManager_noAck", "mac=" + identifiers);

		BluetoothLog.w("BluetoothCommManager_noAck","commMode = MODE_MASTERSLAVE");
		
		// Any device search still running is stopped first, since Android discovery competes with
		// a connection attempt.
		isSearchComplete = true;
		CommunicationManagerBase.stopSearchDevices();
		
		this.identifiers = identifiers;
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

		msocketLock = new ReentrantLock();
		closeDevice = false;
		openFailedReturned = false;
		lrcError = false;

		
		lastStateIsConnected = false;
		bondState = 0;
		
		needPair_adjust = -1;
		
		
		isOpenWithPara = false;

		
		if(mScanTimeoutTimer != null){
			BluetoothLog.w("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--2");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}
		

		// Reset the frame unpacking state
		synchronized(unpackObjectLock_data){
			// Done under unpackObjectLock_data so the parser state is reset in one step for anyone
			// else holding that lock; the parser then waits for an STX byte.
			curUnpackState = UnpackState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new CommFrame();
			calcLRC = 0;
		}
		

		// Android only accepts an uppercase, colon-separated 17-character form, e.g.
		// "00:11:22:AA:BB:CC"; lowercase hex or null fails here with -1.
		if(!BluetoothAdapter.checkBluetoothAddress(identifiers)){
			BluetoothLog.e("BluetoothCommManager_noAck", "bluetooth device is not legal,"+identifiers);
			mSendingLock.unlock();
			return -1;
		}

		mBtAdapter = mBluetoothAdapter;

		BluetoothDevice remoteDevice = mBtAdapter.getRemoteDevice(identifiers);
		btDevice = remoteDevice;
		btDeviceCmp = btDevice;
		if(!mBtAdapter.isEnabled())
		{
			BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");

			// The state receiver is given its own looper because this method blocks its caller
			// below; a receiver on the caller's looper could not run until the wait ended.
			HandlerThread sBluetoothOPThread = new HandlerThread("BluetoothOPThread");
			sBluetoothOPThread.start();
			Handler handler = new Handler(sBluetoothOPThread.getLooper());

			try {
				Thread.sleep(200); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try{
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, handler);
			}catch(java.lang.IllegalStateException e)
			{
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--1-1-");
				
				sBluetoothOPThread.quit();
				mSendingLock.unlock();
				return -2;
			}catch(Exception e)
			{
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver" + "-unknow Exception catched--3--");
				sBluetoothOPThread.quit();
				mSendingLock.unlock();
				return -2;
			}

			sOpenBluetoothSuccess = false;
			// Attempt to start bluetooth
			if(!mBtAdapter.enable()) {
				BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is opening failed !");

				// The receiver is removed and its thread quit before returning, so a failed enable
				// leaves nothing registered.
				try{
					mContext.unregisterReceiver(sBluezStateReceiver);
				}catch(IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
				}catch(Exception e){
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--9--");
				}
				sBluetoothOPThread.quit();
				mSendingLock.unlock();
				return -2;
			}
			// Waits at most 10 s for the adapter to turn on; close() re-arms the condition for the
			// next open. The outcome is read from sOpenBluetoothSuccess, not from block().
			sOpenBluetoothCondition.block(10000);//10s
			sOpenBluetoothCondition.close();

			try{
				mContext.unregisterReceiver(sBluezStateReceiver);
			}catch(IllegalArgumentException e){
				BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
			}catch(Exception e){
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--10--");
			}
			sBluetoothOPThread.quit();

			if(!sOpenBluetoothSuccess){
				mSendingLock.unlock();
				return -2;
			}
		}
		if(mBtAdapter.isDiscovering()){
			BluetoothLog.e("BluetoothCommManager_noAck", "is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}

		// Pairing and bond broadcasts also get their own thread, because this method blocks on
		// mSetupBondCondition while a bond is pending.
		broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());

		IntentFilter filter;
		filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Highest priority, so this receiver comes first wherever the broadcast is delivered in
		// priority order.
		filter.setPriority(Integer.MAX_VALUE);
		try{
			mContext.registerReceiver(bluetoothPairingRequest, filter, null, broadcastHandler);
		}catch(java.lang.IllegalStateException e)
		{
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--2-1-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}catch(Exception e)
		{
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver" + "-unknow Exception catched--4--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}

		userCloseDevice = false;
		BluetoothLog.w("BluetoothCommManager_noAck", "opendevice()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
		// The flag is static, so the disconnect receiver is registered once across instances. A
		// leftover registration is removed first; IllegalArgumentException here just means none
		// existed.
		if(!ConnectStateReceiverRegistered)
		{
			try{
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			}catch (java.lang.IllegalArgumentException e)
			{
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--7--");
			}catch (Exception e)
			{
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--11--");
			}		
			
			//Register connect state broadcast
			broadcastThreadConnect = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
			IntentFilter filter1;
			filter1 = new IntentFilter();
			filter1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filter1.setPriority(Integer.MAX_VALUE);
			try{
				mContext.registerReceiver(bluetoothConnectStateRequest, filter1, null, broadcastHandlerConnect);
			}catch(java.lang.IllegalStateException e)
			{
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--3-1-");
				// Registration failed, so the pairing receiver from above is also removed and both
				// threads quit.
				broadcastThread.quit();

				try{
					mContext.unregisterReceiver(bluetoothPairingRequest);
				}catch(java.lang.IllegalArgumentException e2){
					BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				}catch(Exception e2){
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--12--");
				}

				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}catch(Exception e)
			{
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver" + "-unknow Exception catched--5--");
				broadcastThread.quit();

				try{
					mContext.unregisterReceiver(bluetoothPairingRequest);
				}catch(java.lang.IllegalArgumentException e2){
					BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				}catch(Exception e2){
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--12--");
				}

				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}
			ConnectStateReceiverRegistered = true;
		}

		mSetupConnectionSuccess = false;
		// Created here but only started once the bonding step below picks a path.
		mSetupConnectionThread = new SetupConnectionThread(remoteDevice);

		BluetoothLog.w("BluetoothCommManager_noAck", "opendevice()--cancelDiscovery");
		mBtAdapter.cancelDiscovery();

		String model = Build.MODEL;
		BluetoothLog.w("BluetoothCommManager_noAck", "phone model=" + model);

		// needPair == 0 means no bonding is tried; the connection is set up straight away.
		if(needPair == 0){
			BluetoothLog.w("BluetoothCommManager_noAck", "par file indicate this phone can not pair here.");
			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();
			setDeviceState(1);
		}
		else if(remoteDevice.getBondState() == remoteDevice.BOND_NONE)
		{
			bondedLastTime = false;
			try {
				// If no bond request could be issued, the connection is still tried without a
				// bond.
				if(!ClsUtils.createBond(remoteDevice.getClass(), remoteDevice)){
					BluetoothLog.e("BluetoothCommManager_noAck", "ClsUtils.createBond fail.");

							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);	
					
				}
				else {
					BluetoothLog.w("BluetoothCommManager_noAck", "opendevice()--wait pair");
					// Wait up to 40 s for the bond to complete
					boolean ret = mSetupBondCondition.block(40000);
					// A fresh condition is made on every open, so this one is dropped.
					mSetupBondCondition.close();
					mSetupBondCondition = null;
					if(remoteDevice.getBondState()==remoteDevice.BOND_BONDED){
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1);	
					}
					else{
						BluetoothLog.d("BluetoothCommManager_noAck", "pairing=" + pairing + 
								",block ret=" + ret + 
								",creabBondCount=" + creabBondCount);
						// No pairing seen and the 40 s wait timed out: treat the device as not
						// needing a bond and connect anyway.
						if(!pairing && !ret){
							needPair_adjust = 0;

							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);
						}
						else{
							// A pairing that started but did not finish, or a creabBondCount below
							// 6, ends the open with -2; at 6 or more, connecting goes ahead
							// without a bond.
							if(pairing || creabBondCount < 6){
								// Pairing failed: release the receivers and give up
								broadcastThread.quit();

								try{
									mContext.unregisterReceiver(bluetoothPairingRequest);
								}catch(java.lang.IllegalArgumentException e2){
									BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
								}catch(Exception e2){
									BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--13--");
								}

								if(broadcastThreadConnect != null){
									broadcastThreadConnect.quit();
									broadcastThreadConnect = null;
								}
								else{
									BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
								}

								try{
									mContext.unregisterReceiver(bluetoothConnectStateRequest);
									ConnectStateReceiverRegistered = false;
								}catch (java.lang.IllegalArgumentException e2)
								{
									BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
								}catch (Exception e2)
								{
									BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--14--");
								}

								// State is set back to 0 before the setup thread is cancelled and
								// dropped.
								setDeviceState(0);
								if(mSetupConnectionThread != null){
									mSetupConnectionThread.cancel5();
									Thread thread_temp = mSetupConnectionThread;
									try{
										thread_temp.interrupt();
									}catch(Exception e3){
										BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e3);
									}
									mSetupConnectionThread = null;
								}

								try {
									Thread.sleep(100);
								} catch (InterruptedException e3) {
									e3.printStackTrace();
								}
								BluetoothLog.e("BluetoothCommManager_noAck", "opendevice--pair timeout or pinCode wrong");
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

			} catch(Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "Exception e--ClsUtils.createBond fail.");
				// If bonding threw, the connection is still tried, unless no setup thread exists.
				if(mSetupConnectionThread == null){
					BluetoothLog.e("BluetoothCommManager_noAck", "mSetupConnectionThread=null--1--");
					broadcastThread.quit();

					try{
						mContext.unregisterReceiver(bluetoothPairingRequest);
					}catch(java.lang.IllegalArgumentException e2){
						BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
					}catch(Exception e2){
						BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--13--");
					}

					if(broadcastThreadConnect != null){
						broadcastThreadConnect.quit();
						broadcastThreadConnect = null;
					}
					else{
						BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
					}

					try{
						mContext.unregisterReceiver(bluetoothConnectStateRequest);
						ConnectStateReceiverRegistered = false;
					}catch (java.lang.IllegalArgumentException e2)
					{
						BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
					}catch (Exception e2)
					{
						BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--14--");
					}		

					setDeviceState(0);
					if(mSetupConnectionThread != null){
						mSetupConnectionThread.cancel5();
						Thread thread_temp = mSetupConnectionThread;
						try{
							thread_temp.interrupt();
						}catch(Exception e3){
							BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e3);
						}
						mSetupConnectionThread = null;
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e3) {
						e3.printStackTrace();
					}
					BluetoothLog.e("BluetoothCommManager_noAck", "opendevice--mSetupConnectionThread=null,return -2");
					mSendingLock.unlock();
					return -2;
				}

				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				setDeviceState(1);
			}
		}else{
			// Any state other than BOND_NONE, including BOND_BONDING, connects without a new bond
			// request.
			bondedLastTime = true;
			BluetoothLog.w("BluetoothCommManager_noAck", "bonded last time, connect directly");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				setDeviceState(1);
		}

		long m1 = System.currentTimeMillis();
		// Waits up to 60 s for the setup thread; the outcome is read from mSetupConnectionSuccess
		// afterwards.
		mSetupConnectionCondition.block(60000); //1 minute
		mSetupConnectionCondition.close();
		long m2 = System.currentTimeMillis();

		TestMode_notDelay = false;

		// The pairing receiver is removed on both outcomes; the disconnect receiver stays
		// registered only after a successful open.
		broadcastThread.quit();
		try{
			mContext.unregisterReceiver(bluetoothPairingRequest);
		}catch(java.lang.IllegalArgumentException e2){
			BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
		}catch(Exception e2){
			BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--15--");
		}

		if(mSetupConnectionSuccess)
		{
			// A break requested during the wait wins even over a successful connection: resources
			// are released and -2 returned.
			if(isBreakOpenProcess){
				BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth failed,beacuse user BreakOpenProcess--1");
				closeResourceInner();
				mSendingLock.unlock();
				return -2;
			}

			BluetoothLog.e("BluetoothCommManager_noAck", "creat CtrlThread");
			// Both worker threads are started, followed by a 100 ms pause, before mOpenState is
			// set.
			mCtrlThread = new CtrlThread();
			mCtrlThread.start();
            
			BluetoothLog.e("BluetoothCommManager_noAck", "creat UnpackDataThread");
			mUnpackDataThread = new UnpackDataThread();
			mUnpackDataThread.start();
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}

			mOpenState = true;
			mSendingState = false;

			setDeviceState(2);

			BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth success");
			mSendingLock.unlock();
			
			return 0;
		}
		else
		{
			BluetoothLog.e("BluetoothCommManager_noAck", "mSetupConnectionSuccess=" + mSetupConnectionSuccess);
			if(broadcastThreadConnect != null){
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			}
			else{
				BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
			}
			
			try{
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			}catch (java.lang.IllegalArgumentException e2)
			{
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
			}catch (Exception e2)
			{
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--16--");
			}			
			
			// Records that this open returned a failure rather than success.
			openFailedReturned = true;
			
			setDeviceState(0);
			if(mSetupConnectionThread != null){
				// Cancel the setup thread in the background, waiting at most 10 s
				new Thread(){
					@Override
					public void run(){
						mSetupConnectionThread.cancel5();
						mSetupThreadCancelCondition.open();
					}
				}.start();
				// Waits at most 10 s, so a cancel5 that hangs cannot hold up the return; the
				// helper thread may go on running after that.
				mSetupThreadCancelCondition.block(10000);
				mSetupThreadCancelCondition.close();

				Thread thread_temp = mSetupConnectionThread;
				try{
					thread_temp.interrupt();
				}catch(Exception e3){
					BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e3);
				}
				mSetupConnectionThread = null;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}

			BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth failed");

			mSendingLock.unlock();

			// A wait longer than 59 s means the 60 s connection wait expired, which is reported as
			// -3 so callers can tell a timeout from other failures.
			if(m2 - m1 > 59*1000){
				return -3;
			}
			else{
				return -2;
			}
		}
	}

	/**
	 * Holds mSendingLock from entry to every return, so each exit path must unlock it; any new
	 * early return needs the same unlock.
	 */
	@Override
	public synchronized int openDevice(String identifiers, CommunicationCallBack callback) {
		mSendingLock.lock();

		// A second open while already open changes nothing and reports success.
		if (mOpenState) {
			mSendingLock.unlock();
			return 0;
		}

		BluetoothLog.w("BluetoothCommManager_noAck", "openDevice(identifiers,cb)");
		BluetoothLog.w("BluetoothCommManager_noAck", "mac=" + identifiers);
		String ModeStr = null;
		ModeStr = "MODE_DUPLEX";
		BluetoothLog.w("BluetoothCommManager_noAck", "commMode = " + ModeStr);

		isSearchComplete = true;
		CommunicationManagerBase.stopSearchDevices();

		this.identifiers = identifiers;
		mCallback = callback;

		reconnected = false;
		reconnectSendRepeatCount = 0;
		commMode = 1; // MODE_DUPLEX
		mDeviceState_temp = -1;

		isreconnectOpen = false;

		mSetupBondCondition = new ConditionVariable();
		creabBondCount = 0;
		isBreakOpenProcess = false;
		readBlockFlag = false;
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
			BluetoothLog.w("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--3");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}

		// Parser state is reset under the same lock as the parser fields, so the first byte of the
		// new link is parsed starting from STX with a zero LRC.
		synchronized (unpackObjectLock_data) {
			curUnpackState = UnpackState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new CommFrame();
			calcLRC = 0;
		}

		// The address is checked before any adapter call; this is the only path that returns -1.
		if (!(BluetoothAdapter.checkBluetoothAddress(identifiers))) {
			BluetoothLog.e("BluetoothCommManager_noAck", "bluetooth device is not legal," + identifiers);
			mSendingLock.unlock();
			return -1;
		}

		mBtAdapter = mBluetoothAdapter;
		final BluetoothDevice device = mBtAdapter.getRemoteDevice(identifiers);
		btDevice = device;
		btDeviceCmp = device;

		// switch Bluetooth on and wait for the adapter to report STATE_ON
		if (!mBtAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");

			// The state receiver runs on its own looper because this thread blocks below;
			// delivered to a looper this thread serves, onReceive could never run.
			HandlerThread openThread = new HandlerThread("BluetoothOPThread");
			openThread.start();
			Handler openHandler = new Handler(openThread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			try {
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
						null, openHandler);
			} catch (IllegalStateException e2) {
				e2.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--1-2-");
				openThread.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e2) {
				e2.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--6--");
				openThread.quit();
				mSendingLock.unlock();
				return -2;
			}
			sOpenBluetoothSuccess = false;
			if (!mBtAdapter.enable()) {
				BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is opening failed !");
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e3) {
					BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
				} catch (Exception e3) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--17--");
				}
				openThread.quit();
				mSendingLock.unlock();
				return -2;
			}

			// Waits at most 10 s for the adapter to turn on. close() re-arms the condition so a
			// later open waits again, and sOpenBluetoothSuccess, not the wait, decides the
			// outcome.
			sOpenBluetoothCondition.block(10000);
			sOpenBluetoothCondition.close();

			try {
				mContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e2) {
				BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
			} catch (Exception e2) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--18--");
			}
			openThread.quit();
			if (!sOpenBluetoothSuccess) {
				mSendingLock.unlock();
				return -2;
			}
		}

		// Discovery is cancelled because an ongoing scan slows down or disrupts a new connection.
		if (mBtAdapter.isDiscovering()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}

		broadcastThread = new HandlerThread("acmedevbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		// Highest priority so this receiver sees PAIRING_REQUEST ahead of other receivers of the
		// ordered broadcast.
		intentFilter.setPriority(Integer.MAX_VALUE);

		try {
			mContext.registerReceiver(bluetoothPairingRequest, intentFilter, null, broadcastHandler);
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--2-2-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		} catch (Exception e1) {
			e1.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--7--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}

		userCloseDevice = false;

		BluetoothLog.w("BluetoothCommManager_noAck", "opendevice()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
		// Unregistering first clears a registration the flag no longer reflects;
		// IllegalArgumentException just means none existed.
		if (!ConnectStateReceiverRegistered) {
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e1) {
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--8--");
			} catch (Exception e1) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--19--");
			}

			broadcastThreadConnect = new HandlerThread("acmebluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
			IntentFilter intentFilterConnect = new IntentFilter();
			intentFilterConnect.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
			intentFilterConnect.setPriority(Integer.MAX_VALUE);

			try {
				mContext.registerReceiver(bluetoothConnectStateRequest, intentFilterConnect, null,
						broadcastHandlerConnect);
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--3-2-");
				// Undoes the pairing receiver and its thread registered above, so a failed open
				// leaves no receiver behind.
				broadcastThread.quit();
				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e3) {
					BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
				} catch (Exception e3) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--20--");
				}
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e1) {
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--8--");
				broadcastThread.quit();
				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e3) {
					BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
				} catch (Exception e3) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--20--");
				}
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}

			ConnectStateReceiverRegistered = true;
		}

		mSetupConnectionSuccess = false;
		mSetupConnectionThread = new SetupConnectionThread(device);
		BluetoothLog.w("BluetoothCommManager_noAck", "opendevice()--cancelDiscovery");
		mBtAdapter.cancelDiscovery();
		BluetoothLog.w("BluetoothCommManager_noAck", "phone model=" + Build.MODEL);
		boolean bondRet;

		// needPair == 0 skips bonding and connects straight away.
		if (needPair == 0) // par文件指定该手机不需要配对，直接连接
		{
			BluetoothLog.w("BluetoothCommManager_noAck", "par file indicate this phone can not pair here.");
			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();
			setDeviceState(1);
		} else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
			bondedLastTime = false;
			boolean block = false;
			try {
				bondRet = ClsUtils.createBond(device.getClass(), device);
				// A refused bond request is not fatal; connection is still attempted without
				// bonding.
				if (bondRet == false) {
					BluetoothLog.e("BluetoothCommManager_noAck", "ClsUtils.createBond fail.");
					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();
					setDeviceState(1);
				} else {
					BluetoothLog.w("BluetoothCommManager_noAck", "opendevice()--wait pair");
					// Waits up to 40 s for the bond result. The condition is nulled afterwards, so
					// it exists only for this open.
					block = mSetupBondCondition.block(40000);
					mSetupBondCondition.close();
					mSetupBondCondition = null;
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1);
					} else {
						BluetoothLog.d("BluetoothCommManager_noAck", "pairing=" + pairing + ",block ret=" + block + ",creabBondCount="
								+ creabBondCount);
						// A pairing in progress, or a signalled wait with fewer than 6 bond
						// attempts, counts as a pairing timeout or wrong PIN and fails with -2.
						// Otherwise the device is taken as one that needs no pairing:
						// needPair_adjust becomes 0 and the connect goes ahead.
						if (pairing || (block && creabBondCount < 6)) {
							broadcastThread.quit();
							try {
								mContext.unregisterReceiver(bluetoothPairingRequest);
							} catch (IllegalArgumentException e1) {
								BluetoothLog
										.e("BluetoothCommManager_noAck",
												"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
							} catch (Exception e1) {
								BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--21--");
							}

							if (broadcastThreadConnect != null) {
								broadcastThreadConnect.quit();
								broadcastThreadConnect = null;
							} else {
								BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
							}

							try {
								mContext.unregisterReceiver(bluetoothConnectStateRequest);
								ConnectStateReceiverRegistered = false;
							} catch (IllegalArgumentException e1) {
								BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
							} catch (Exception e1) {
								BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--22--");
							}
							setDeviceState(0);

							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel5();
								SetupConnectionThread thread_temp = mSetupConnectionThread;
								try {
									thread_temp.interrupt();
								} catch (Exception e1) {
									BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e1);
								}
								mSetupConnectionThread = null;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							BluetoothLog.e("BluetoothCommManager_noAck", "opendevice--pair timeout or pinCode wrong");

							mSendingLock.unlock();
							return -2;
						} else { // 没有配对
							needPair_adjust = 0;
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "Exception e--ClsUtils.createBond fail.");
				if (mSetupConnectionThread == null) {
					BluetoothLog.e("BluetoothCommManager_noAck", "mSetupConnectionThread=null--2--");

					broadcastThread.quit();
					try {
						mContext.unregisterReceiver(bluetoothPairingRequest);
					} catch (IllegalArgumentException e2) {
						BluetoothLog
								.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
					} catch (Exception e2) {
						BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--21--");
					}

					if (broadcastThreadConnect != null) {
						broadcastThreadConnect.quit();
						broadcastThreadConnect = null;
					} else {
						BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
					}

					try {
						mContext.unregisterReceiver(bluetoothConnectStateRequest);
						ConnectStateReceiverRegistered = false;
					} catch (IllegalArgumentException e2) {
						BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
					} catch (Exception e2) {
						BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--22--");
					}
					setDeviceState(0);

					if (mSetupConnectionThread != null) {
						mSetupConnectionThread.cancel5();
						SetupConnectionThread thread_temp = mSetupConnectionThread;
						try {
							thread_temp.interrupt();
						} catch (Exception e2) {
							BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e2);
						}
						mSetupConnectionThread = null;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					BluetoothLog.e("BluetoothCommManager_noAck", "opendevice--mSetupConnectionThread=null,return -2");

					mSendingLock.unlock();
					return -2;
				} else {
					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();
					setDeviceState(1);
				}
			}
		} else {
			bondedLastTime = true;
			BluetoothLog.w("BluetoothCommManager_noAck", "bonded last time, connect directly");
			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();
			setDeviceState(1);
		}

		// Waits at most 60 s for the setup thread to report; the elapsed time separates a timeout
		// from other failures.
		long current = System.currentTimeMillis();
		mSetupConnectionCondition.block(60000);
		mSetupConnectionCondition.close();

		long during = System.currentTimeMillis() - current;

		// 判断是否超过阻塞时间而返回

		TestMode_notDelay = false;
		// The pairing receiver is needed only during open and is removed on both success and
		// failure; the ACL_DISCONNECTED receiver stays registered only on success.
		broadcastThread.quit();
		try {
			mContext.unregisterReceiver(bluetoothPairingRequest);
		} catch (IllegalArgumentException e1) {
			BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--6");
		} catch (Exception e1) {
			BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--23--");
		}

		if (mSetupConnectionSuccess) {
			// A break requested while connecting wins over a successful connect; resources are
			// released and -2 returned.
			if (isBreakOpenProcess) {
				BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth failed,beacuse user BreakOpenProcess--2");
				closeResourceInner();
				mSendingLock.unlock();
				return -2;
			}

			BluetoothLog.e("BluetoothCommManager_noAck", "creat CtrlThread");
			// Both worker threads are started before mOpenState is set, so nothing sees the device
			// as open without them running.
			mCtrlThread = new CtrlThread();
			mCtrlThread.start();

			BluetoothLog.e("BluetoothCommManager_noAck", "creat UnpackDataThread");
			mUnpackDataThread = new UnpackDataThread();
			mUnpackDataThread.start();

			try {
				Thread.sleep(100);
			} catch (InterruptedException e3) {
				e3.printStackTrace();
			}

			mOpenState = true;
			mSendingState = false;
			// Device state moves 1 while connecting, 2 on success, 0 on any failure after the
			// attempt started.
			setDeviceState(2);
			BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth success");
			mSendingLock.unlock();
			return 0;
		} else {
			BluetoothLog.e("BluetoothCommManager_noAck", "mSetupConnectionSuccess=" + mSetupConnectionSuccess);

			if (broadcastThreadConnect != null) {
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			} else {
				BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
			}
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e2) {
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
			} catch (Exception e2) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--24--");
			}

			// Set before the setup thread is cancelled, so code running on that thread can tell
			// the open already returned a failure.
			openFailedReturned = true;
			setDeviceState(0);
			if (mSetupConnectionThread != null) {
				// cancel5 runs on a helper thread so that a hanging cancel holds openDevice for at
				// most 10 s; the setup thread is then interrupted regardless.
				new Thread() {
					@Override
					public void run() {
						mSetupConnectionThread.cancel5();
						mSetupThreadCancelCondition.open();
					}
				}.start();

				mSetupThreadCancelCondition.block(10000);
				mSetupThreadCancelCondition.close();

				SetupConnectionThread thread_temp = mSetupConnectionThread;
				try {
					thread_temp.interrupt();
				} catch (Exception e2) {
					BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e2);
				}
				mSetupConnectionThread = null;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth failed");

			mSendingLock.unlock();
			// The wait was 60000 ms, so anything past 59000 ms is treated as the wait running out,
			// e.g. 60012 ms gives -3 while a failure reported after 3000 ms gives -2.
			if (during > 59000L) {
				return -3;
			} else {
				return -2;
			}
		}
	}

    private enum StepState {
        NOTSTART,
        START,
        FINISHED
    }

    /**
     * Holds mSendingLock for the whole open, so every return path below must unlock it. Returns 0
     * when connected or already open, -1 for a malformed address, -2 for any other failure, and -3
     * when the connection wait ran to about its timeout.
     */
    @Override
    public synchronized int openDeviceWithSetpin(String identifiers,
                                                 String pinCode, CommunicationCallBack cb) {
    	mSendingLock.lock();
        // An open that is already up returns 0 without touching any of the state reset below.
        if (mOpenState == true)
        {
        	mSendingLock.unlock();
            return 0;
        }
        BluetoothLog.w("BluetoothCommManager_noAck", "openDeviceWithSetpin(identifiers,pinCode,cb)");
        BluetoothLog.w("BluetoothCommManager_noAck", "mac=" + identifiers);
        BluetoothLog.w("BluetoothCommManager_noAck", "commMode = MODE_DUPLEX");
        isSearchComplete = true;
    	CommunicationManagerBase.stopSearchDevices();
        needSetpin = true;
        this.pinCode = pinCode;
        this.identifiers = identifiers;
        mCallback = cb;
        reconnected = false;
        reconnectSendRepeatCount = 0;
        commMode = 1;
        mDeviceState_temp = -1;
        isreconnectOpen = false;
        // Made fresh on each open because a finished bond wait sets it to null.
        mSetupBondCondition = new ConditionVariable();
        creabBondCount = 0;
        isBreakOpenProcess = false;
        readBlockFlag = false;
        pairing = false;
        // A new socket lock per open, so no lock state carries over from an earlier connection.
        msocketLock = new ReentrantLock();
        closeDevice = false;
        openFailedReturned = false;
        lrcError = false;
        lastStateIsConnected = false;
        bondState = 0;
        needPair_adjust = -1;
        isOpenWithPara = false;
       //如果之前设置了定时器，要取消它
        if(mScanTimeoutTimer != null)
        {
        	BluetoothLog.w("BluetoothCommManager_noAck","cancel mScanTimeoutTimer--4");
        	mScanTimeoutTimer.cancel();
        	mScanTimeoutTimer = null;
        }
        
        // The parser state is reset under the same lock the unpack thread uses, so that thread
        // never sees a half-cleared frame.
        synchronized (unpackObjectLock_data) {
        	curUnpackState = UnpackState.STX;
        	rawDataList.clear();
        	dataList.clear();
            commFrame = new CommFrame();
    		calcLRC = (byte) 0x00;
		}

        // getRemoteDevice throws IllegalArgumentException on a malformed address, so the format is
        // checked first.
        if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
            BluetoothLog.e("BluetoothCommManager_noAck", "bluetooth device is not legal," + identifiers);
        	mSendingLock.unlock();
            return -1;
        }
        
        mBtAdapter = mBluetoothAdapter;
        
        final BluetoothDevice device = mBtAdapter.getRemoteDevice(identifiers);
        btDevice = device;
        btDeviceCmp = device;
        // The state receiver is registered before enable() so the ON transition cannot be missed.
        // Success is then judged by sOpenBluetoothSuccess, not by whether the 10 s wait timed out.
        if (!mBtAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");
			HandlerThread broadcastThread = new HandlerThread("BluetoothOPThread");
			broadcastThread.start();
			Handler broadcastHandler = new Handler(
					broadcastThread.getLooper());

			try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}
			try {
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(
						BluetoothAdapter.ACTION_STATE_CHANGED), null, broadcastHandler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--1-3-");
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--9--");
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			}
			sOpenBluetoothSuccess = false;
			boolean rst = mBtAdapter.enable();
			
			if (!rst) {
				BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is opening failed !");
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException ex) {
					BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
				} catch (Exception e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--25--");
				}
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			}
			sOpenBluetoothCondition.block(10000);
			// Closed again so that the next open blocks until the receiver opens it anew.
			sOpenBluetoothCondition.close();
			try {
				mContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException ex) {
			    BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
			} catch (Exception e) {
			    BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--26--");
			}
			broadcastThread.quit();
			if (!sOpenBluetoothSuccess) {
				mSendingLock.unlock();
				return -2;
			}
        } // end if (!mBtAdapter.isEnabled())
        
        
        // A discovery still in progress slows down connecting, so it is cancelled before pairing
        // starts.
        if (mBtAdapter.isDiscovering()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}
		
		// Pairing and bond callbacks run on this handler thread, so they can be delivered while
		// this method is blocked on the condition variables below.
		broadcastThread = new HandlerThread("examplebluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(
				broadcastThread.getLooper());
		IntentFilter intent = new IntentFilter();
		intent.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Maximum priority puts this receiver early in the ordered pairing-request broadcast.
		intent.setPriority(Integer.MAX_VALUE);
		try {
			mContext.registerReceiver(bluetoothPairingRequest,
					intent,null,broadcastHandler);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--2-3-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--10--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}
        userCloseDevice = false;
        BluetoothLog.w("BluetoothCommManager_noAck","opendeviceWithsetpin()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
        // The flag is static and shared by all instances, so the disconnect receiver is registered
        // only once. Any stale registration is dropped first.
        if (!ConnectStateReceiverRegistered) {
        	try{
        		mContext.unregisterReceiver(bluetoothConnectStateRequest);
             	ConnectStateReceiverRegistered = false;
	         }catch(IllegalArgumentException e){
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--9--");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--27--");
			}
        	broadcastThreadConnect = new HandlerThread("examplebluetoothmangerbroadcastthreadconnect");
    		broadcastThreadConnect.start();
    		broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());

        	final IntentFilter intentFilter = new IntentFilter();
    		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    		intentFilter.setPriority(Integer.MAX_VALUE);

    		try {
    			mContext.registerReceiver(bluetoothConnectStateRequest,
    					intentFilter,null,broadcastHandlerConnect);
    		} catch (IllegalStateException e) {
    			e.printStackTrace();
    			BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--3-3-");
    			// Undo the pairing receiver and both handler threads, so a failed open leaves
    			// nothing registered.
    			broadcastThread.quit();
    			try {
    				mContext.unregisterReceiver(bluetoothPairingRequest);
    			} catch (IllegalArgumentException ex) {
    			    BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
    			} catch (Exception e2) {
    			    BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--28--");
    			}
    			broadcastThreadConnect.quit();
    			mSendingLock.unlock();
    	        return -2;
    		} catch (Exception e) {
    			e.printStackTrace();
    			BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--11--");
    			broadcastThread.quit();
    			try {
    				mContext.unregisterReceiver(bluetoothPairingRequest);
    			} catch (IllegalArgumentException ex) {
    			    BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
    			} catch (Exception e2) {
    			    BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--28--");
    			}
    			broadcastThreadConnect.quit();
    			mSendingLock.unlock();
    	        return -2;
    		}
    		ConnectStateReceiverRegistered = true;
        }        
        
        mSetupConnectionSuccess = false;
        mSetupConnectionThread = new SetupConnectionThread(device);
        
        BluetoothLog.w("BluetoothCommManager_noAck", "opendevice()--cancelDiscovery");
        mBtAdapter.cancelDiscovery();
        //判断是不是没有蓝牙PIN手机，是的话，则不去配对
        BluetoothLog.w("BluetoothCommManager_noAck", "phone model=" + Build.MODEL);
        // needPair == 0 means this phone skips pairing and connects directly.
        if(needPair == 0)
        {
        	BluetoothLog.w("BluetoothCommManager_noAck", "par file indicate this phone can not pair here.");
            mSetupConnectionThread.setDaemon(true);
            mSetupConnectionThread.start();
            setDeviceState(1);
        }
        else
        {
        	if (device.getBondState() == BluetoothDevice.BOND_NONE) {
        		bondedLastTime =false;
				try {
					boolean ret = ClsUtils.createBond(device.getClass(), device);
					if (!ret) {
						BluetoothLog.e("BluetoothCommManager_noAck", "ClsUtils.createBond fail.");
		                mSetupConnectionThread.setDaemon(true);
		                mSetupConnectionThread.start();
		                setDeviceState(1);
					} else {
						BluetoothLog.w("BluetoothCommManager_noAck", "opendevice()--wait pair");
						// block returns false when the 40 s run out without the condition being
						// opened.
						boolean isBoned = mSetupBondCondition.block(40000);
						mSetupBondCondition.close();
						// Nulled once used, and a new one is made on the next open.
						mSetupBondCondition = null;
						if (device.getBondState() == BluetoothDevice.BOND_BONDED) {// has bonded, connect the device.
							mSetupConnectionThread.setDaemon(true);
			                mSetupConnectionThread.start();
			                setDeviceState(1);
						} else {
							BluetoothLog.d("BluetoothCommManager_noAck", "pairing=" + pairing + 
									",block ret=" + isBoned + ",creabBondCount=" + creabBondCount);
							// Bond still not BONDED after the wait. If no pairing was seen and the
							// 40 s wait timed out, connect anyway with needPair_adjust = 0. If
							// pairing is in progress or creabBondCount is below 6, give up with
							// -2. Otherwise still try to connect.
							if(!pairing&&!isBoned){
				                needPair_adjust = 0;
				                mSetupConnectionThread.setDaemon(true);
				                mSetupConnectionThread.start();
				                setDeviceState(1);
							} else if(pairing || creabBondCount < 6) {
								broadcastThread.quit();
								try {
									mContext.unregisterReceiver(bluetoothPairingRequest);
								} catch (IllegalArgumentException ex) {
								    BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
								} catch (Exception e) {
								    BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--29--");
								}
								
								if(broadcastThreadConnect != null){
									broadcastThreadConnect.quit();
									broadcastThreadConnect = null;
								}else{
									BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
								}
								try{
									mContext.unregisterReceiver(bluetoothConnectStateRequest);
									ConnectStateReceiverRegistered = false;
								}catch(IllegalArgumentException e){
									BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
								} catch (Exception e) {
									BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--30--");
								}
	        					setDeviceState(0);
	        					if(mSetupConnectionThread == null)
	        					{
	        						
	        					}
	        					else
	        					{
		        					// A local copy is kept because the field is cleared right
		        					// after the interrupt.
		        					mSetupConnectionThread.cancel5();
		        					SetupConnectionThread thread_temp = mSetupConnectionThread;
		        					try{
		        						thread_temp.interrupt();
		        					}catch(Exception e)
		        					{
		        						BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e);
		        					}
		        					mSetupConnectionThread = null;
	        					}
	        					try {
	        						Thread.sleep(100);
	        					} catch (InterruptedException e1) {
	        						e1.printStackTrace();
	        					}
	        					BluetoothLog.e("BluetoothCommManager_noAck", "opendevice--pair timeout or pinCode wrong");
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
					// A failed createBond call still falls through to a direct connection attempt.
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager_noAck", "Exception e--ClsUtils.createBond fail.");
					if(mSetupConnectionThread == null)
					{
						BluetoothLog.e("BluetoothCommManager_noAck", "mSetupConnectionThread=null--3--");
						broadcastThread.quit();
						try {
							mContext.unregisterReceiver(bluetoothPairingRequest);
						} catch (IllegalArgumentException ex) {
						    BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
						} catch (Exception ex) {
						    BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--29--");
						}
						
						if(broadcastThreadConnect != null){
							broadcastThreadConnect.quit();
							broadcastThreadConnect = null;
						}else{
							BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
						}
						try{
							mContext.unregisterReceiver(bluetoothConnectStateRequest);
							ConnectStateReceiverRegistered = false;
						}catch(IllegalArgumentException ex){
							BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
						} catch (Exception ex) {
							BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--30--");
						}
						
						setDeviceState(0);
						if(mSetupConnectionThread == null)
	        			{
    					
	        			}
	        			else
	        			{
		    					mSetupConnectionThread.cancel5();
		    					SetupConnectionThread thread_temp = mSetupConnectionThread;
			        			try{
			        				thread_temp.interrupt();
			        			}catch(Exception ex)
			        			{
			        				BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + ex);
			        			}
			        			mSetupConnectionThread = null;
	        			}
						
						try {
			                Thread.sleep(100);
			            } catch (InterruptedException e1) {
			                e1.printStackTrace();
			            }
						BluetoothLog.e("BluetoothCommManager_noAck", "opendevice--mSetupConnectionThread=null,return -2");
						mSendingLock.unlock();
						return -2;
					}
					
					mSetupConnectionThread.setDaemon(true);
	                mSetupConnectionThread.start();
	                setDeviceState(1);
				}
			} else {
				// Already bonded, so pairing is skipped.
				bondedLastTime =true;
				BluetoothLog.w("BluetoothCommManager_noAck", "bonded last time, connect directly");
                mSetupConnectionThread.setDaemon(true);
                mSetupConnectionThread.start();
                setDeviceState(1);
			}
        }
        
        
        // Waits up to 60 s for the connection thread. The elapsed time t decides between -2 and -3
        // on failure.
        long t1 = System.currentTimeMillis();
        mSetupConnectionCondition.block(60000);
        
        mSetupConnectionCondition.close();
        long t2 = System.currentTimeMillis();
        long t = t2 - t1;
        
        TestMode_notDelay = false;
        
        // The pairing receiver is dropped whatever the outcome. The disconnect receiver stays
        // registered only on success.
        broadcastThread.quit();
        try {
			mContext.unregisterReceiver(bluetoothPairingRequest);
		} catch (IllegalArgumentException ex) {
		    BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--9");
		} catch (Exception ex) {
		    BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--31--");
		}
        

        if (mSetupConnectionSuccess) {
        	//connect success.
        	if(isBreakOpenProcess)
	        {
	        	BluetoothLog.e("BluetoothCommManager_noAck","connecting bluetooth failed,beacuse user BreakOpenProcess--3");
	        	closeResourceInner();
	        	mSendingLock.unlock();
	        	return -2;
	        }
        		
			BluetoothLog.e("BluetoothCommManager_noAck", "creat CtrlThread");
        	mCtrlThread = new CtrlThread();
        	mCtrlThread.start();
        		
        	BluetoothLog.e("BluetoothCommManager_noAck", "creat UnpackDataThread");
        	mUnpackDataThread = new UnpackDataThread();
        	mUnpackDataThread.start();
        		
        	try {
        		Thread.sleep(100);
        	} catch (InterruptedException e1) {
        		e1.printStackTrace();
        	}
        	// mOpenState is set only after both worker threads have started, so a caller never
        	// sees the device open without them.
        	mOpenState = true;
        	mSendingState = false;
			setDeviceState(2);
			BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth success");
			mSendingLock.unlock();
			return 0;
        }
        //connect failed.
        BluetoothLog.e("BluetoothCommManager_noAck", "mSetupConnectionSuccess="+mSetupConnectionSuccess);
        		
        if(broadcastThreadConnect != null){
        	broadcastThreadConnect.quit();
    		broadcastThreadConnect = null;
        }else{
        	BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
        }
        try{
        	mContext.unregisterReceiver(bluetoothConnectStateRequest);
        	ConnectStateReceiverRegistered = false;
        }catch(IllegalArgumentException e){
        	BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
        } catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--32--");
		}
        // From here the open is reported as failed, and the disconnect receiver and setup thread
        // are torn down.
        openFailedReturned = true;
        setDeviceState(0);
        if(mSetupConnectionThread == null)
    	{
					
    	}
    	else
    	{
			// cancel5 runs on its own thread so that a cancel that blocks cannot hold this method,
			// and mSendingLock, for longer than the 10 s cap on mSetupThreadCancelCondition below.
			Thread thread = new Thread() {
				@Override
				public void run() {
		    		mSetupConnectionThread.cancel5();
		    		mSetupThreadCancelCondition.open();
				}
			};
			thread.start();
					
			mSetupThreadCancelCondition.block(10000) ;
			mSetupThreadCancelCondition.close() ;

    		SetupConnectionThread thread_temp = mSetupConnectionThread;
    		try{
    			thread_temp.interrupt();
    		}catch(Exception e)
    		{
    			BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e);
    		}
    		mSetupConnectionThread = null;
    	}
        		
        try {
		    Thread.sleep(100);
		} catch (InterruptedException e1) {
		    e1.printStackTrace();
		}
	    BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth failed");
	    mSendingLock.unlock();
	    // A wait that used up almost the whole 60 s window is reported as -3 rather than -2. For
	    // example, t = 59 500 gives -3, while t = 12 000 gives -2.
	    if(t > 60000 - 1000)
	    {
	        return -3;
	    }
		return -2;
    }
	

	@Override
	public synchronized int openDeviceWithSetpin(final String identifiers,
			final String pinCode, final CommunicationCallBack mCallback,
			CommunicationMode mode) {
		// Held for the whole open, so a concurrent send or second open waits; a second call while
		// already open returns 0 without touching any state.
		mSendingLock.lock();
		if (mOpenState) {
			mSendingLock.unlock();
			return 0;
		}
		BluetoothLog.w("BluetoothCommManager_noAck",
				"openDeviceWithSetpin(identifiers,pinCode,cb,mode)");
		BluetoothLog.w("BluetoothCommManager_noAck", "mac="
				+ identifiers);
		// Only MODE_DUPLEX (commMode 1) and MODE_MASTERSLAVE (commMode 0) are accepted; anything
		// else returns -3 before any field is reset.
		if(mode == CommunicationMode.MODE_DUPLEX){
			commMode = 1;// duplex
			BluetoothLog.w("BluetoothCommManager_noAck", "opening device--CommunicationMode=MODE_DUPLEX");
		} else {
			if(mode == CommunicationMode.MODE_MASTERSLAVE){
				commMode = 0;// master-slave
				BluetoothLog.w("BluetoothCommManager_noAck", "opening device--CommunicationMode=MODE_MASTERSLAVE");
			} else {
				BluetoothLog.w("BluetoothCommManager_noAck", "opening device--CommunicationMode error");
				mSendingLock.unlock();
				return -3;
			}
		}
		isSearchComplete = true;
		stopSearchDevices();
		needSetpin = true;
		this.pinCode = pinCode;
		this.identifiers = identifiers;
		this.mCallback = mCallback;
		reconnected = false;
		reconnectSendRepeatCount = 0;
		mDeviceState_temp = -1;
		isreconnectOpen = false;
		mSetupBondCondition = new ConditionVariable();
		creabBondCount = 0;
		isBreakOpenProcess = false;
		
		readBlockFlag = false;
		pairing = false;
		msocketLock = new ReentrantLock();
		closeDevice = false;
		openFailedReturned = false;
		lrcError = false;
		lastStateIsConnected = false;
		bondState = 0;
		needPair_adjust = -1;
		isOpenWithPara = false;
		if(mScanTimeoutTimer != null){
			BluetoothLog.w("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--5");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}
		
		// The parser state is reset under the same lock the unpack side uses, so a frame split
		// across two connections is never joined.
		synchronized (unpackObjectLock_data) {
			curUnpackState = UnpackState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new CommFrame();
			calcLRC = 0;
		}
		// getRemoteDevice throws IllegalArgumentException on a malformed address, so the address
		// is checked first and -1 is returned instead.
		if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
			BluetoothLog
					.e("BluetoothCommManager_noAck", "bluetooth device is not legal,"+identifiers);
			mSendingLock.unlock();
			return -1;
		}
		mBtAdapter = mBluetoothAdapter;
		final BluetoothDevice btDevice = mBtAdapter
				.getRemoteDevice(identifiers);
		BluetoothManager_noAck.this.btDevice = btDevice;
		btDeviceCmp = btDevice;
		
		if (!mBtAdapter.isEnabled()) {
			// 蓝牙未开启时，先开启蓝牙
			BluetoothLog.e("BluetoothCommManager_noAck",
					"Bluetooth is not open,opening now!");
			// The state receiver runs on its own looper because this thread is about to block on
			// sOpenBluetoothCondition. It must be registered before enable() so the state-change
			// broadcast is not missed.
			final HandlerThread thread = new HandlerThread("BluetoothOPThread");
			thread.start();
			Handler handler = new Handler(thread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try{
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(
						BluetoothAdapter.ACTION_STATE_CHANGED), null, handler);
			}catch(IllegalStateException illegalstate){
				illegalstate.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--1-4-");
				thread.quit();
				mSendingLock.unlock();
				return -2;
			}catch(Exception e1){
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--1"+"1--");
				thread.quit();
				mSendingLock.unlock();
				return -2;
			}
			sOpenBluetoothSuccess = false;
			if (!mBtAdapter.enable()) {
				BluetoothLog.e("BluetoothCommManager_noAck",
						"Bluetooth is opening failed !");
				try{
					mContext.unregisterReceiver(sBluezStateReceiver);
				}catch(IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
				}catch(Exception e){
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--33--");
				}
				thread.quit();
				mSendingLock.unlock();
				return -2;
			}

			// Waits at most 10 s; the outcome comes from sOpenBluetoothSuccess, not from the wait.
			// close() re-arms the condition so the next open blocks again.
			sOpenBluetoothCondition.block(10000);
			sOpenBluetoothCondition.close();
			
			try{
				mContext.unregisterReceiver(sBluezStateReceiver);
			}catch(IllegalArgumentException e){
				BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
			}catch(Exception e){
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--34--");
			}
			
			thread.quit();
			if (!sOpenBluetoothSuccess) {
				mSendingLock.unlock();
				return -2;
			}
		}

		// An active discovery is cancelled before bonding and connecting; it is cancelled again
		// just before the wait below.
		if (mBtAdapter.isDiscovering()) {
			BluetoothLog
					.e("BluetoothCommManager_noAck", "is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}
		
		broadcastThread = new HandlerThread("acmebluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Maximum priority means this receiver runs ahead of lower-priority receivers of the same
		// broadcast, so it sees pairing requests first.
		filter.setPriority(Integer.MAX_VALUE);
		try{
			mContext.registerReceiver(bluetoothPairingRequest, filter, null, broadcastHandler);
		}catch(IllegalStateException illegalstate){
			illegalstate.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--2-4-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}catch(Exception e1){
			e1.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--1"+"2--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}

		userCloseDevice = false;
		BluetoothLog
				.w("BluetoothCommManager_noAck", "opendeviceWithsetpin()--ConnectStateReceiverRegistered="
						+ ConnectStateReceiverRegistered);	    

		// The flag is static and shared across instances. Any leftover registration is dropped
		// first, and IllegalArgumentException is the expected result when none exists.
		if (!ConnectStateReceiverRegistered) {
			try{
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			}catch(IllegalArgumentException e){
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--9--");
			}catch(Exception e){
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--35--");
			}
			
			broadcastThreadConnect = new HandlerThread("acmebluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());

			IntentFilter filter1 = new IntentFilter();
			filter1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filter1.setPriority(Integer.MAX_VALUE);
			try{
				mContext.registerReceiver(bluetoothConnectStateRequest, filter1, null, broadcastHandlerConnect);
			}catch(IllegalStateException illegalstate){
				illegalstate.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--3-4-");
				broadcastThread.quit();
				try{
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException ef) {
					BluetoothLog.e("BluetoothCommManager_noAck",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
				} catch (Exception e){
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--36--");
				}
				
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}catch(Exception e1){
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--1"+"4--");
				broadcastThread.quit();
				try{
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException ef) {
					BluetoothLog.e("BluetoothCommManager_noAck",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
				} catch (Exception e){
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--36--");
				}
				
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}
			ConnectStateReceiverRegistered = true;
		}

		

		mSetupConnectionSuccess = false;
		mSetupConnectionThread = new SetupConnectionThread(btDevice);
		BluetoothLog.w("BluetoothCommManager_noAck",
				"opendevice()--cancelDiscovery");
		mBtAdapter.cancelDiscovery();

		BluetoothLog.w("BluetoothCommManager_noAck", "phone model="
				+ Build.MODEL);

		// needPair 0 skips bonding entirely and connects straight away.
		if (needPair == 0) {
			BluetoothLog.w("BluetoothCommManager_noAck",
					"par file indicate this phone can not pair here.");
			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();
			setDeviceState(1);	
		} else {
			// Only an unbonded device goes through createBond; a device that is already bonded
			// connects directly.
			if (btDevice.getBondState() == BluetoothDevice.BOND_NONE) {
				bondedLastTime = false;
				boolean result = false;
				try {
					
					
					result = ClsUtils
							.createBond(btDevice.getClass(), btDevice);
					if (result == false) {
						BluetoothLog.e("BluetoothCommManager_noAck",
								"ClsUtils.createBond fail.");
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1);	
					} else {
						BluetoothLog.w("BluetoothCommManager_noAck",
								"opendevice()--wait pair");
						// Waits up to 40 s for the bond outcome. The condition is set to null
						// afterwards, so anything signalling it later must check for null.
						boolean blockRet = mSetupBondCondition.block(40000); // max
																				// block
																				// time
						mSetupBondCondition.close();
						mSetupBondCondition = null;
						
						if (btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);	
						} else {
							BluetoothLog.d("BluetoothCommManager_noAck", "pairing="
									+ pairing + ",block ret="+blockRet+",creabBondCount="+creabBondCount);
							// The wait timed out and no pairing was seen, so the connection is
							// tried anyway with needPair_adjust 0.
							if(!pairing && !blockRet){
								// no pairing seen before timeout, try to connect anyway
								needPair_adjust = 0;
								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();
								setDeviceState(1);
							} else {
								// Reached when pairing was seen or the wait was signalled. It is
								// treated as failure unless pairing was never seen and
								// creabBondCount is at least 6. For example, a count of 6 with
								// pairing false falls through and connects.
								if(pairing || creabBondCount < 6){
									// we think pairing failed
									broadcastThread.quit();
									try{
										mContext.unregisterReceiver(bluetoothPairingRequest);
									}catch(IllegalArgumentException e){
										BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
									}catch(Exception e){
										BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--37--");
									}

									if (broadcastThreadConnect != null) {
										broadcastThreadConnect.quit();
										broadcastThreadConnect = null;
									} else {
										BluetoothLog
												.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
									}

									try{
										mContext.unregisterReceiver(bluetoothConnectStateRequest);
										ConnectStateReceiverRegistered = false;
									}catch(IllegalArgumentException e){
										BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
									}catch(Exception e){
										BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--38--");
									}

									setDeviceState(0);
									if (mSetupConnectionThread != null) {
										mSetupConnectionThread.cancel5();
										SetupConnectionThread thread_temp = mSetupConnectionThread;
										try{
											thread_temp.interrupt();
										} catch (Exception e2) {
											BluetoothLog
													.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:"
															+ e2);
										}

										mSetupConnectionThread = null;
									}
									try {
										Thread.sleep(100);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}

									BluetoothLog
											.e("BluetoothCommManager_noAck", "opendevice--pair timeout or pinCode wrong");
									mSendingLock.unlock();
									return -2;
								}
								// we think pair with setpin successdly
								needPair_adjust = 0;
								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();
								setDeviceState(1);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager_noAck",
							"Exception e--ClsUtils.createBond fail.");
					if (mSetupConnectionThread == null) {
						BluetoothLog.e("BluetoothCommManager_noAck", "mSetupConnectionThread=null--4--");

						broadcastThread.quit();
						try{
							mContext.unregisterReceiver(bluetoothPairingRequest);
						}catch(IllegalArgumentException e1){
							BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
						}catch(Exception e1){
							BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--37--");
						}

						if (broadcastThreadConnect != null) {
							broadcastThreadConnect.quit();
							broadcastThreadConnect = null;
						} else {
							BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
						}

						try{
							mContext.unregisterReceiver(bluetoothConnectStateRequest);
							ConnectStateReceiverRegistered = false;
						}catch(IllegalArgumentException e1){
							BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
						}catch(Exception e1){
							BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--38--");
						}

						setDeviceState(0);
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel5();
							SetupConnectionThread thread_temp = mSetupConnectionThread;
							try{
								thread_temp.interrupt();
							} catch (Exception e2) {
								BluetoothLog
										.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:"
												+ e2);
							}

							mSetupConnectionThread = null;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

						BluetoothLog
								.e("BluetoothCommManager_noAck", "opendevice--mSetupConnectionThread=null,return -2");

						mSendingLock.unlock();
						return -2;
					}
					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();
					setDeviceState(1);				

				}
			} else {
				bondedLastTime = true;
				BluetoothLog.w("BluetoothCommManager_noAck",
						"bonded last time, connect directly");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				setDeviceState(1);
			}
		}

		// Waits up to 60 s for the setup thread; the measured time picks the failure code below.
		long a1 = System.currentTimeMillis();
		mSetupConnectionCondition.block(60000);
		mSetupConnectionCondition.close();
		long a2 = System.currentTimeMillis();
		long cost = a2 - a1;

		TestMode_notDelay = false;
		
		
		// The pairing receiver is only needed while opening. The disconnect receiver stays
		// registered after a successful open.
		broadcastThread.quit();
		try{
			mContext.unregisterReceiver(bluetoothPairingRequest);
		}catch(IllegalArgumentException e1){
			BluetoothLog.e("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--12");
		}catch(Exception e1){
			BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--39--");
		}

		if (mSetupConnectionSuccess) {
			// The connection came up, but the open was interrupted while waiting, so resources are
			// released and -2 is returned.
			if(isBreakOpenProcess){
				BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth failed,beacuse user BreakOpenProcess--4");
				closeResourceInner();
				mSendingLock.unlock();
				return -2;
			} else {
				BluetoothLog.e("BluetoothCommManager_noAck", "creat CtrlThread");
				mCtrlThread = new CtrlThread();
				mCtrlThread.start();
				
				BluetoothLog.e("BluetoothCommManager_noAck", "creat UnpackDataThread");
				mUnpackDataThread = new UnpackDataThread();
				mUnpackDataThread.start();
				// The device is marked open and reported as state 2 only after both threads are
				// started and 100 ms have passed.
				try {
					Thread.sleep(100);//time delay
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				mOpenState = true;
				mSendingState = false;
				
				

				setDeviceState(2);
				BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth success");
				mSendingLock.unlock();
				return 0;
			}

		} else {
			BluetoothLog.e("BluetoothCommManager_noAck",
					"mSetupConnectionSuccess="+mSetupConnectionSuccess);
						
			if (broadcastThreadConnect != null) {
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			} else {
				BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
			}

			try{
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			}catch(IllegalArgumentException e){
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
			}catch(Exception e){
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--40--");
			}
			// Set before state 0 is reported, so handlers of that state can see that the open has
			// already failed.
			openFailedReturned = true;
			setDeviceState(0);
		
			if (mSetupConnectionThread != null) {
				// cancel5 runs on a helper thread so that, if it blocks, this method still waits
				// at most 10 s before interrupting the setup thread.
				new Thread(){  
		            @Override  
		            public void run() {  
		            	mSetupConnectionThread.cancel5();
		            	mSetupThreadCancelCondition.open();
		            }  
		        }.start();
				mSetupThreadCancelCondition.block(10000);
		        mSetupThreadCancelCondition.close();
				
				SetupConnectionThread thread_temp = mSetupConnectionThread;
				try{
					thread_temp.interrupt();
				} catch (Exception e2) {
					BluetoothLog
							.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:"
									+ e2);
				}

				mSetupConnectionThread = null;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth failed");

			mSendingLock.unlock();
			
			// A wait that ran to its 60 s limit returns -3; an earlier failure returns -2. For
			// example, 60003 ms elapsed gives -3, and a failure signalled at 8000 ms gives -2.
			if(cost > 59000){
				return -3;//after timeout
			} else {
				return -2;
			}			
		}

	}

	/**
	 * Opens the link to the device with the given address. Returns 0 if open, -1 for an invalid
	 * address, -3 for an unknown mode or when the connect wait ran about 60 s, and -2 for other
	 * failures. Every return releases mSendingLock.
	 */
	@Override
	public synchronized int openDevice(String identifiers,CommunicationCallBack callback,CommunicationMode mode) 
	{
		
		/**
		 * 加锁
		 */
		mSendingLock.lock();

		// An already open device returns 0 without taking the new identifiers, callback or mode.
		if (mOpenState)
		{
			mSendingLock.unlock();
			return 0;
		}
		BluetoothLog.w("BluetoothCommManager_noAck","openDevice(identifiers,cb,mode)");
		BluetoothLog.w("BluetoothCommManager_noAck","mac="+identifiers);
		if(mode == CommunicationManagerBase.CommunicationMode.MODE_DUPLEX){
			commMode = 1;
			BluetoothLog.w("BluetoothCommManager_noAck","opening device--CommunicationMode=MODE_DUPLEX");
		}else if(mode == CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE){
			commMode = 0;
			BluetoothLog.w("BluetoothCommManager_noAck","opening device--CommunicationMode=MODE_MASTERSLAVE");
		}else{
			BluetoothLog.w("BluetoothCommManager_noAck","opening device--CommunicationMode error");
			mSendingLock.unlock();
			return -3;
		}

		/**
		 * 开始连接，停止搜索
		 */
		isSearchComplete = true;
		// Discovery is stopped before connecting. isSearchComplete is set first so search handling
		// treats the search as finished.
		stopSearchDevices();

		this.identifiers = identifiers;
		this.mCallback = callback;
		reconnected = false;

		reconnectSendRepeatCount = 0;
		mDeviceState_temp = -1;
		
		/**
		 * 清除重连打开标识
		 */
		isreconnectOpen = false;

		/**
		 * 设置配对中条件变量
		 */
		mSetupBondCondition = new ConditionVariable();
		// Reset on every open; the pair-failure branch compares it against 6.
		creabBondCount = 0;
		isBreakOpenProcess = false;

		readBlockFlag = false;
		pairing = false;
		// A fresh socket lock for each open, so nothing held from an earlier attempt carries over.
		msocketLock = new ReentrantLock();
		closeDevice = false;
		openFailedReturned = false;
		lrcError = false;
		lastStateIsConnected = false;
		bondState = 0;
		/**
		 * 默认设置没有得到结果
		 */
		needPair_adjust = -1;

		isOpenWithPara = false;
		
		/**
		 * 清除搜索超时定时器
		 */

		if(mScanTimeoutTimer != null)
		{
			BluetoothLog.w("BluetoothCommManager_noAck","cancel mScanTimeoutTimer--6");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}

		// The unpack state is reset under the same lock the receive path uses, so the parser never
		// sees half-cleared lists or a stale LRC.
		synchronized (unpackObjectLock_data) {
			curUnpackState = UnpackState.STX;
			rawDataList.clear();

			/**
			 * 接收数据进行LRC运算的数据
			 */
			dataList.clear();

			commFrame = new CommFrame();
			/** 计算得到的LRC */
			calcLRC = 0;
		}

		// Checked before any receiver or thread exists, so -1 needs no cleanup beyond the lock.
		if(BluetoothAdapter.checkBluetoothAddress(identifiers) == false){
			BluetoothLog.e("BluetoothCommManager_noAck","bluetooth device is not legal,"+identifiers);
			mSendingLock.unlock();
			return -1;
		}
		mBtAdapter = mBluetoothAdapter;
		BluetoothDevice device = mBtAdapter.getRemoteDevice(identifiers);
		this.btDevice = device;
		btDeviceCmp  = device;

		if (!mBtAdapter.isEnabled())
		{
			BluetoothLog.e("BluetoothCommManager_noAck","Bluetooth is not open,opening now!");

			// A dedicated HandlerThread keeps sBluezStateReceiver callbacks off the caller's
			// thread, which is blocked waiting on the condition.
			HandlerThread thread = new HandlerThread("BluetoothOPThread");
			thread.start();
			Handler handler = new Handler(thread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			/**
			 * 注册蓝牙状态改变广播
			 */
			try
            {
                // The state receiver is registered before enable() so the state-change broadcast
                // from that call is not missed. It runs on BluetoothOPThread, not on the caller's
                // thread.
                mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(
                        BluetoothAdapter.ACTION_STATE_CHANGED), null, handler);/** 注册sBluezStateReceiver 到 BluetoothOPThread */
            }catch (IllegalStateException e)
            {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck","IllegalStateException--1-5-");
                thread.quit();
                /**
                 * 开锁
                 */
                mSendingLock.unlock();
                return -2;
            }catch (Exception e)
            {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck","registerReceiver-unknow Exception catched--15--");
                thread.quit();
                /**
                 * 开锁
                 */
                mSendingLock.unlock();
                return -2;
            }

			// If enable() fails at once, the receiver registered just above is removed and its
			// thread ended before returning -2.
			sOpenBluetoothSuccess = false;
			if (!mBtAdapter.enable())
			{
				BluetoothLog.e("BluetoothCommManager_noAck","Bluetooth is opening failed !");
				/**
				 * 取消注册蓝牙状态改变广播
				 */
				try{
					mContext.unregisterReceiver(sBluezStateReceiver);
				}catch(java.lang.IllegalArgumentException ex){
					BluetoothLog.w("BluetoothCommManager_noAck","IllegalArgumentException");
				}catch(Exception eu){
					BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--41--");
				}
				thread.quit();
				/**
				 * 开锁
				 */
				mSendingLock.unlock();
				return -2;
			}

			// Waits at most 10 s for the adapter to come up. The result is read from
			// sOpenBluetoothSuccess whether the wait ended early or timed out. close() re-arms the
			// condition so the next open blocks again.
			sOpenBluetoothCondition.block(10*1000);
			sOpenBluetoothCondition.close();
			/**
			 * 取消注册蓝牙状态改变广播
			 */
			try{
				mContext.unregisterReceiver(sBluezStateReceiver);
			}catch(java.lang.IllegalArgumentException ex){
				BluetoothLog.w("BluetoothCommManager_noAck","IllegalArgumentException");
			}catch(Exception eu){
				BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--42--");
			}
			thread.quit();
			
			if(sOpenBluetoothSuccess == false){
				/**
				 * 开锁
				 */
				mSendingLock.unlock();
				return -2;
			}
		}


		// An active discovery is cancelled before connecting.
		if (mBtAdapter.isDiscovering())
		{
			BluetoothLog.e("BluetoothCommManager_noAck","is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();

		}

		broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());
		/**
		 * 注册配对请求和配对状态改变广播
		 */
		IntentFilter it1 =new IntentFilter();
		it1.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		
		it1.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Highest priority so this receiver sees the pairing request and bond changes before
		// lower-priority receivers.
		it1.setPriority(Integer.MAX_VALUE);
		try
        {
            mContext.registerReceiver(bluetoothPairingRequest, it1 , null, broadcastHandler);
        }catch (IllegalStateException e)
        {
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager_noAck","IllegalStateException--2-5-");
            broadcastThread.quit();
            /**
             * 开锁
             */
            mSendingLock.unlock();
            return -2;
        }catch (Exception e)
        {
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager_noAck","registerReceiver-unknow Exception catched--16--");
            broadcastThread.quit();
            /**
             * 开锁
             */
            mSendingLock.unlock();
            return -2;
        }
		
		userCloseDevice = false;

		/**
		 * 注册连接状态改变广播
		 */
		BluetoothLog.w("BluetoothCommManager_noAck","opendevice()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
		// ConnectStateReceiverRegistered is static, so the disconnect receiver is registered once
		// for all instances and kept across opens. The unregister first clears any stale
		// registration; IllegalArgumentException only means none existed.
		if(ConnectStateReceiverRegistered ==false)
		{

			try{
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			}catch(java.lang.IllegalArgumentException ex){
				BluetoothLog.w("BluetoothCommManager_noAck","Receiver not registered--8--");
			}catch(Exception eu){
				BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--43--");
			}

			broadcastThreadConnect = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
			IntentFilter it2 =new IntentFilter();
			it2.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			it2.setPriority(Integer.MAX_VALUE);
			try
            {
                mContext.registerReceiver(bluetoothConnectStateRequest, it2 , null, broadcastHandlerConnect);
            }catch (IllegalStateException e)
            {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck","IllegalStateException--3-5-");
                // Registering the disconnect receiver failed, so the pairing receiver and both
                // handler threads from the steps above are released before returning -2.
                broadcastThread.quit();
                try{
                    mContext.unregisterReceiver(bluetoothPairingRequest);
                }catch(java.lang.IllegalArgumentException ex){
                    BluetoothLog.e("BluetoothCommManager_noAck","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                }catch(Exception eu){
                    BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--44--");
                }
                broadcastThreadConnect.quit();
                /**
                 * 开锁
                 */
                mSendingLock.unlock();
                return -2;
            }catch (Exception e)
            {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck","registerReceiver-unknow Exception catched--17--");
                broadcastThread.quit();
                try{
                    mContext.unregisterReceiver(bluetoothPairingRequest);
                }catch(java.lang.IllegalArgumentException ex){
                    BluetoothLog.e("BluetoothCommManager_noAck","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                }catch(Exception eu){
                    BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--44--");
                }
                broadcastThreadConnect.quit();
                /**
                 * 开锁
                 */
                mSendingLock.unlock();
                return -2;
            }
			ConnectStateReceiverRegistered = true;
		}

		// Cleared before the setup thread starts, so only a result from this attempt counts after
		// the wait.
		mSetupConnectionSuccess = false;

		/**
		 * 启动连接线程
		 */
		mSetupConnectionThread  = new SetupConnectionThread(device);

		BluetoothLog.w("BluetoothCommManager_noAck","opendevice()--cancelDiscovery");
		mBtAdapter.cancelDiscovery();
		BluetoothLog.w("BluetoothCommManager_noAck","phone model="+Build.MODEL);
		
		
		
		/**
		 * 如果par文件指示，则该手机不需要配对即可创建socket并成功连接
		 */
		if(needPair == 0)
		{
			BluetoothLog.w("BluetoothCommManager_noAck","par file indicate this phone can not pair here.");
			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();
			//		 等待连接的完成
			setDeviceState(1);
		}
		else
		{
			if (device.getBondState() == BluetoothDevice.BOND_NONE)
			{
				/**
				 * 未配对，先发起配对
				 */
				bondedLastTime = false;
				
				try {
					// A false createBond is not fatal; the connection is still tried.
					boolean ret = ClsUtils.createBond(device.getClass(), device);
					if(ret ==false){
						BluetoothLog.e("BluetoothCommManager_noAck","ClsUtils.createBond fail.");
						/**
						 * 启动连接线程
						 */
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						//		 等待连接的完成
						setDeviceState(1);
					}else{
						BluetoothLog.w("BluetoothCommManager_noAck","opendevice()--wait pair");
						// Waits at most 40 s for the bond to finish. The condition is dropped
						// afterwards; a new one is made on the next open.
						boolean condiRet_pair = mSetupBondCondition.block(40*1000);
						mSetupBondCondition.close();
						mSetupBondCondition = null;
						if(device.getBondState() == BluetoothDevice.BOND_BONDED){
							/**
							 * 启动连接线程
							 */
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							//		 等待连接的完成
							setDeviceState(1);
						}else{
							BluetoothLog.d("BluetoothCommManager_noAck","pairing="+pairing+",block ret="+condiRet_pair+",creabBondCount="+creabBondCount);
							// No pairing in progress and the 40 s wait timed out: this phone is
							// taken as not needing pairing, needPair_adjust becomes 0, and the
							// connection is tried without a bond.
							if((pairing == false && condiRet_pair == false) ){
								needPair_adjust = 0;
								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();
								//		 等待连接的完成
								setDeviceState(1);
							}else{
								// A pairing that started, or a creabBondCount under 6, counts as a
								// timeout or a wrong PIN and fails with -2. With 6 or more and no
								// pairing in progress, the connection is still tried and
								// needPair_adjust is set to 0.
								if(pairing || creabBondCount < 6){
									/**
									 * 配对超时或配对码错误
									 */
									broadcastThread.quit();
									try
                                    {
                                        mContext.unregisterReceiver(bluetoothPairingRequest);
                                    }catch (java.lang.IllegalArgumentException ex)
                                    {
                                        BluetoothLog.e("BluetoothCommManager_noAck","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                                    }catch (Exception eu)
                                    {
                                        BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--45--");
                                    }
									if(broadcastThreadConnect != null)
									{
										broadcastThreadConnect.quit();
										broadcastThreadConnect = null;
									}else
									{
										BluetoothLog.w("BluetoothCommManager_noAck","broadcastThreadConnect=null");
									}
									try
                                    {
                                        mContext.unregisterReceiver(bluetoothConnectStateRequest);
                                        ConnectStateReceiverRegistered = false;
                                    }catch (java.lang.IllegalArgumentException ex)
                                    {
                                        BluetoothLog.w("BluetoothCommManager_noAck","Receiver not registered--133--");
                                    }catch (Exception eu)
                                    {
                                        BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--46--");
                                    }
									setDeviceState(0);
									//执行解堵塞操作后丢弃这个对象
									if(this.mSetupConnectionThread != null)
									{
										mSetupConnectionThread.cancel5();
										/**
										 * 注意不能使用mSetupConnectionThread.join();
										 */
										Thread thread_temp = mSetupConnectionThread;
										try{
											thread_temp.interrupt();
										}catch(Exception e){
											BluetoothLog.w("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e);
										}
										mSetupConnectionThread = null;
									}
									
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									BluetoothLog.e("BluetoothCommManager_noAck","opendevice--pair timeout or pinCode wrong");
									mSendingLock.unlock();
									return -2;
								}else{
									needPair_adjust = 0;
									mSetupConnectionThread.setDaemon(true);
									mSetupConnectionThread.start();
									//		 等待连接的完成
									setDeviceState(1);
								}
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager_noAck","Exception e--ClsUtils.createBond fail.");
					/**
					 * 启动连接线程
					 */
					if(this.mSetupConnectionThread == null){
						BluetoothLog.e("BluetoothCommManager_noAck","mSetupConnectionThread=null--5--");
						broadcastThread.quit();
						try
                        {
                            mContext.unregisterReceiver(bluetoothPairingRequest);
                        }catch (java.lang.IllegalArgumentException ex)
                        {
                            BluetoothLog.e("BluetoothCommManager_noAck","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                        }catch (Exception eu)
                        {
                            BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--45--");
                        }
						if(broadcastThreadConnect != null)
						{
							broadcastThreadConnect.quit();
							broadcastThreadConnect = null;
						}else
						{
							BluetoothLog.w("BluetoothCommManager_noAck","broadcastThreadConnect=null");
						}
						try
                        {
                            mContext.unregisterReceiver(bluetoothConnectStateRequest);
                            ConnectStateReceiverRegistered = false;
                        }catch (java.lang.IllegalArgumentException ex)
                        {
                            BluetoothLog.w("BluetoothCommManager_noAck","Receiver not registered--133--");
                        }catch (Exception eu)
                        {
                            BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--46--");
                        }
						setDeviceState(0);
						//执行解堵塞操作后丢弃这个对象
						if(this.mSetupConnectionThread != null)
						{
							mSetupConnectionThread.cancel5();
							/**
							 * 注意不能使用mSetupConnectionThread.join();
							 */
							Thread thread_temp = mSetupConnectionThread;
							try{
								thread_temp.interrupt();
							}catch(Exception e1){
								BluetoothLog.w("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e1);
							}
							mSetupConnectionThread = null;
						}
						
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						BluetoothLog.e("BluetoothCommManager_noAck","opendevice--mSetupConnectionThread=null,return -2");
						mSendingLock.unlock();
						return -2;
					}
					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();
					//		 等待连接的完成
					setDeviceState(1);
				}
			}
			else
			{
				// Any state other than BOND_NONE, including a bond in progress, is treated as
				// bonded and connects directly.
				bondedLastTime = true;
				/**
				 * 已经配对，直接连接
				 */
				BluetoothLog.w("BluetoothCommManager_noAck","bonded last time, connect directly");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				//		 等待连接的完成
				setDeviceState(1);
			}
		}

		/**
		 * 等待连接的完成
		 */
		long mCondi_1 =System.currentTimeMillis();
		// Waits at most 60 s for the setup thread to report the connection result.
		mSetupConnectionCondition.block(60*1000);
		mSetupConnectionCondition.close();
		long mCondi_2 = System.currentTimeMillis();
		// Elapsed wait time tells a full timeout from an early failure: if block() gives up after
		// 60000 ms, mCondi is over 59000 and the method returns -3; a failure seen after 5000 ms
		// returns -2.
		long mCondi = mCondi_2-mCondi_1;

		TestMode_notDelay = false;
		// The pairing receiver is no longer needed once the connect wait ends, so it is removed on
		// both success and failure. The disconnect receiver stays registered only on success.
		broadcastThread.quit();
		try
        {
            mContext.unregisterReceiver(bluetoothPairingRequest);
        }catch (java.lang.IllegalArgumentException ex)
        {
            BluetoothLog.e("BluetoothCommManager_noAck","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
        }catch (Exception eu)
        {
            BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--47--");
        }
		
		if (mSetupConnectionSuccess)
		{
			// A connection that succeeds while an abort was requested is still torn down, and the
			// call returns -2.
			if(isBreakOpenProcess){
				/**
				 * 终止open
				 */
				BluetoothLog.e("BluetoothCommManager_noAck","connecting bluetooth failed,beacuse user BreakOpenProcess--5");
				closeResourceInner();
				mSendingLock.unlock();
				return -2;
			}

			/**
			 * 创建控制线程
			 */
			BluetoothLog.e("BluetoothCommManager_noAck","creat CtrlThread");
			this.mCtrlThread  = new CtrlThread();

			/**
			 * 启动控制线程
			 */
			this.mCtrlThread.start();

			/**
			 * 创建数据进入LRC收包的线程
			 */
			BluetoothLog.e("BluetoothCommManager_noAck","creat UnpackDataThread");
			mUnpackDataThread = new UnpackDataThread();
			/**
			 * 启动数据LRC收包的线程
			 */
			mUnpackDataThread.start();
			
			// The short pause comes after both worker threads are started and before mOpenState is
			// set, so callers see the open state only after the receive side has started.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mOpenState = true;
			mSendingState = false;
			setDeviceState(2);
			BluetoothLog.e("BluetoothCommManager_noAck","connecting bluetooth success");
			/**
			 * 开锁
			 */
			mSendingLock.unlock();
			return 0;
		}
		else
		{
			BluetoothLog.e("BluetoothCommManager_noAck","mSetupConnectionSuccess="+mSetupConnectionSuccess);

			if(broadcastThreadConnect != null)
			{
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			}else
			{
				BluetoothLog.w("BluetoothCommManager_noAck","broadcastThreadConnect=null");
			}
			try
            {
                mContext.unregisterReceiver(bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered = false;
            }catch (java.lang.IllegalArgumentException ex)
            {
                BluetoothLog.w("BluetoothCommManager_noAck","Receiver not registered--133--");
            }catch (Exception eu)
            {
                BluetoothLog.w("BluetoothCommManager_noAck","--unknown Exception catched--48--");
            }

			// Set before the state drops to 0, marking that this open already reported its
			// failure.
			openFailedReturned = true;
			setDeviceState(0);

			if(this.mSetupConnectionThread != null)
			{
				//执行解堵塞操作后丢弃这个对象
				new Thread(){
					@Override
					public void run() {
						mSetupConnectionThread.cancel5();
						/**
						 * 注意不能使用mSetupConnectionThread.join();
						 */
						mSetupThreadCancelCondition.open();
					}
				}.start();
				mSetupThreadCancelCondition.block(10000);
				/**
				 * 关闭条件变量
				 */
				mSetupThreadCancelCondition.close();
				Thread thread_temp = mSetupConnectionThread;
				try{
					thread_temp.interrupt();
				}catch(Exception e){
					BluetoothLog.w("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e);
				}
				mSetupConnectionThread = null;
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			BluetoothLog.e("BluetoothCommManager_noAck","connecting bluetooth failed");

			/**
			 * 开锁
			 */
			mSendingLock.unlock();
			
			/**
			 * 等待超过59秒时返回-3以区分错误类型
			 */
			if(mCondi > 59000){
				return -3;
			}

			return -2;
		}
	}

	private enum ProgressState {
		NOTSTART,
		START,
		FINISHED
	}

	/**
	 * Takes reconnectObjectLock and then mSendingLock, so the timeout message waits until any
	 * exchange or open holding the sending lock finishes. It posts arg1 = 14 to the control
	 * handler.
	 */
	private class DataTimeoutTask extends TimerTask {

        @Override
        public void run() {
            // Takes reconnectObjectLock before mSendingLock; other code holding both should keep
            // this order so neither waits on the other.
            synchronized (reconnectObjectLock) {
                mSendingLock.lock();
                if (mCtrlHandler != null) {
                    Message ctrlmsg = mCtrlHandler.obtainMessage();
                    ctrlmsg.arg1 = 14;
                    ctrlmsg.obj = null;
                    ctrlmsg.sendToTarget();
                }
                mSendingLock.unlock();
            }
        }}
	
	/**
	 * Returns 0 if already open or newly connected, -1 for a malformed address, -2 for adapter,
	 * receiver or connection failures, and -3 on setup timeout. mSendingLock is held for the whole
	 * call but the parser reset (mOpenState is still false then), and every return path releases it.
	 */
	private synchronized int openDeviceForReconnect(String mac) {
		mSendingLock.lock();
		if (mOpenState) {
			mSendingLock.unlock();
			return 0;
		}
		BluetoothLog.w("BluetoothCommManager_noAck", "openDeviceForReconnect(String identifiers)");
		BluetoothLog.w("BluetoothCommManager_noAck", "mac=" + mac);
		// The parser state is reset under the same lock the unpack side uses, so a reader never
		// sees a half-cleared frame. mSendingLock is let go meanwhile: the unpack side takes it
		// inside unpackObjectLock_data, so holding both here could deadlock.
		mSendingLock.unlock();
		synchronized (unpackObjectLock_data) {
			curUnpackState = UnpackState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new CommFrame();
			calcLRC = 0x00;
		}
		mSendingLock.lock();
		// Per-attempt flags are reset so state from a previous connection does not carry into this
		// one.
		mDeviceState_temp = -1;
		isreconnectOpen = true;
		readBlockFlag = false;
		// A fresh socket lock is created on every open.
		msocketLock = new ReentrantLock();
		closeDevice = false;
		openFailedReturned = false;
		lrcError = false;
		bondState = 0x00;
		needPair_adjust = -1;
		isOpenWithPara = false;

		if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
			BluetoothLog.e("BluetoothCommManager_noAck", "bluetooth device is not legal," + mac);
			mSendingLock.unlock();
			return -1;
		}

		mBtAdapter = mBluetoothAdapter;
		BluetoothDevice device = btDeviceCmp = mBtAdapter.getRemoteDevice(mac);
		if (!mBtAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");
			HandlerThread broadcastThreadOP = new HandlerThread(
					"BluetoothOPThread");
			broadcastThreadOP.start();
			Handler broadcastHandlerOP = new Handler(
					broadcastThreadOP.getLooper());

			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			try {
				// Registering the state receiver before enable() ensures the state-change
				// broadcast caused by enable() is not missed.
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(
						BluetoothAdapter.ACTION_STATE_CHANGED), null,
						broadcastHandlerOP);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--1-6-");
				broadcastThreadOP.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--18--");
				broadcastThreadOP.quit();
				mSendingLock.unlock();
				return -2;
			}

			sOpenBluetoothSuccess = false;
			if (!mBtAdapter.enable()) {
				BluetoothLog.e("BluetoothCommManager_noAck", "Bluetooth is opening failed !");
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
				} catch (Exception e) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--49--");
				}
				broadcastThreadOP.quit();
				mSendingLock.unlock();
				return -2;
			}
			// Wait for the adapter state receiver to report the result
			sOpenBluetoothCondition.block(10000);
			// block() also returns after 10 s with no broadcast, so sOpenBluetoothSuccess decides
			// the outcome. close() re-arms the condition for the next open.
			sOpenBluetoothCondition.close();
			try {
				mContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "IllegalArgumentException");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--50--");
			}
			broadcastThreadOP.quit();

			if (!sOpenBluetoothSuccess) {
				mSendingLock.unlock();
				return -2;
			}
		}

		if (mBtAdapter.isDiscovering()) {
			BluetoothLog.e("BluetoothCommManager_noAck", "is discovering, cancelDisCovery");
			// An ongoing discovery is cancelled first because discovery slows down connection
			// setup.
			mBtAdapter.cancelDiscovery();
		}

		broadcastThread = new HandlerThread(
				"landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());

		IntentFilter filters = new IntentFilter();
		filters.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		// Maximum priority lets this receiver get the ordered pairing-request broadcast before
		// lower-priority receivers.
		filters.setPriority(Integer.MAX_VALUE);
		try {
			// Callbacks run on broadcastThread's looper, so they can still be delivered while this
			// method blocks waiting for setup.
			mContext.registerReceiver(bluetoothPairingRequest, filters, null,
					broadcastHandler);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--2-6-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--19--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}

		userCloseDevice = false;
		BluetoothLog.w("BluetoothCommManager_noAck", "opendeviceForReconnect()--ConnectStateReceiverRegistered="
				+ ConnectStateReceiverRegistered);
		// The flag is static and shared across instances. Any earlier registration is removed
		// first, and IllegalArgumentException just means none existed.
		if (!ConnectStateReceiverRegistered) {
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--10--");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--51--");
			}

			broadcastThreadConnect = new HandlerThread(
					"landibluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
			IntentFilter filters1 = new IntentFilter();
			filters1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filters1.setPriority(Integer.MAX_VALUE);
			try {
				mContext.registerReceiver(bluetoothConnectStateRequest,
						filters1, null, broadcastHandlerConnect);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "IllegalStateException--3-6-");
				// On failure, the pairing receiver registered just above and both handler threads
				// are torn down before returning.
				broadcastThread.quit();
				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e1) {
					BluetoothLog.e(
							"BluetoothCommManager_noAck",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--52--");
				}
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--20--");
				broadcastThread.quit();
				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e1) {
					BluetoothLog.e(
							"BluetoothCommManager_noAck",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--52--");
				}
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}

			ConnectStateReceiverRegistered = true;
		}

		mSetupConnectionSuccess = false;

		mSetupConnectionThread = new SetupConnectionThread(device);
		mSetupConnectionThread.setDaemon(true);
		mSetupConnectionThread.start();
		

		setDeviceState(1);

		long t1 = System.currentTimeMillis();
		// Waits up to 60 s for SetupConnectionThread to open the condition.
		// mSetupConnectionSuccess is only meaningful after this returns.
		mSetupConnectionCondition.block(60000);
		mSetupConnectionCondition.close();
		long t2 = System.currentTimeMillis();

		long diff = t2 - t1;

		// The pairing receiver is needed only during setup, so it is removed whether or not the
		// connection succeeded.
		broadcastThread.quit();

		try {
			mContext.unregisterReceiver(bluetoothPairingRequest);
		} catch (IllegalArgumentException e) {
			BluetoothLog.e("BluetoothCommManager_noAck",
					"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--16");
		} catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--53--");
		}

		if (mSetupConnectionSuccess) {
			BluetoothLog.e("BluetoothCommManager_noAck", "creat CtrlThread");

			mCtrlThread = new CtrlThread();
			mCtrlThread.start();

			BluetoothLog.e("BluetoothCommManager_noAck", "creat UnpackDataThread");
			mUnpackDataThread = new UnpackDataThread();
			mUnpackDataThread.start();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}

			// mOpenState becomes true only after CtrlThread and UnpackDataThread are running, so
			// exchangeData rejects sends until then.
			mOpenState = true;
			mSendingState = false;

			BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth success");

			setDeviceState(2);
			mSendingLock.unlock();
			return 0;
		} else {
			BluetoothLog.e("BluetoothCommManager_noAck", "mSetupConnectionSuccess=" + mSetupConnectionSuccess);
			// On failure the disconnect receiver and its thread are released, and the static flag
			// is cleared so the next open registers again.
			if (broadcastThreadConnect != null) {
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			} else {
				BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
			}
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--133--");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--54--");
			}
			openFailedReturned = true;
			setDeviceState(0);
		}

		// Reached only on the failure path, because success has already returned.
		if (mSetupConnectionThread != null) {
			// Cancel the setup thread from a helper thread, waiting at most 10 s
			new Thread() {
				@Override
				public void run() {
					mSetupConnectionThread.cancel5();
					mSetupThreadCancelCondition.open();
				}
			}.start();

			// If cancel5() hangs, the wait still ends after 10 s and the thread is interrupted
			// anyway.
			mSetupThreadCancelCondition.block(10000);
			mSetupThreadCancelCondition.close();

			SetupConnectionThread thread_temp = mSetupConnectionThread;
			try {
				thread_temp.interrupt();
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e);
			}
			mSetupConnectionThread = null;
		}

		BluetoothLog.e("BluetoothCommManager_noAck", "connecting bluetooth failed");
		mSendingLock.unlock();
		// Nearly the whole wait elapsed: report a timeout
		if (diff > 59000) {
			return -3;
		} else {
			return -2;
		}
	}
	
	/**
	 * Returns -2 when not open, -3 while downloading, -1 when a send is in progress, and otherwise
	 * 0. onSendOK fires once the frame has been handed to the writer, not when a reply arrives.
	 */
	@Override
	public int exchangeData(List<Byte> data, long timeoutMs,
			CommunicationCallBack comm_callback) {
		mSendingLock.lock();
		BluetoothLog.e("BluetoothCommManager_noAck", "exchange timeout:"+timeoutMs);
		if (!mOpenState) {
			BluetoothLog.e("BluetoothCommManager_noAck", "exhangeData Device is not open");
			mSendingLock.unlock();
			return -2;
		}
		if (downloadFlag) {
			BluetoothLog.e("BluetoothCommManager_noAck",
					"exchangeData\ufffd?is downloading state,you cann't do anything ");
			mSendingLock.unlock();
			return -3;
		}
		if (mSendingState)
		{
			BluetoothLog.e("BluetoothCommManager_noAck", "exchanging data,can't enter exchanging data");
			mSendingLock.unlock();
			return -1;
		}

		isExchanging = true;
		mTransferTimeStart = System.currentTimeMillis();
		this.mCallback = comm_callback;
		BluetoothLog.w("BluetoothCommManager_noAck", "Enter Sending!");
		mSendingState = true;
		setDeviceState(3);
		byte[] buf = new byte[data.size()];
		for (int i = 0; i < data.size(); i++) {
			buf[i] = (data.get(i)).byteValue();
		}

		// Ack budget grows by 1000 ms per full 3072 bytes on top of a 1500 ms base, using integer
		// division. For example, 7000 bytes gives 1000*2+1500 = 3500 ms, and anything under 3072
		// bytes gives 1500 ms.
		mAckTimeout = (1000 * (data.size() / 3072)) + 1500;
		BluetoothLog.w("BluetoothCommManager_noAck", "mAckTimeout = " + mAckTimeout);
		
		// The data timeout is the larger of the caller's timeout and the ack budget. A 2000 ms
		// request with a 3500 ms budget waits 3500 ms.
		if(timeoutMs > mAckTimeout){
			mDataTimeout = timeoutMs;
		}else{
			mDataTimeout = mAckTimeout;
		}
		


		// A timeout timer runs only when needWaitDataTimeout is set and commMode is 0. Any earlier
		// timer is cancelled so at most one is pending.
		if (needWaitDataTimeout && (commMode == 0)) {
			if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}
			mWaitDataTimeoutTimer = new Timer();
			mWaitDataTimeoutTimer.schedule(new DataTimeoutTask(), mDataTimeout);
		}

		commdata = new CommData((byte) 0x44, data);

		exchangeData(commdata);
		if (mCallback != null) {
			mCallback.onSendOK();
		}
		
		setDeviceState(4);
		
		mSendingState = false;
		
		Log.d("BluetoothCommManager_noAck", "mSendingLock.unlock()");
		mSendingLock.unlock();
		return 0;
	}
	/**
	 * This overload leaves mCallback unchanged, so onSendOK goes to whichever callback the last
	 * callback-taking call stored, if any.
	 */
	@Override
	public int exchangeData(List<Byte> data, long timeoutMs) {
		mSendingLock.lock();
		BluetoothLog.e("BluetoothCommManager_noAck", "exchange timeout:"+timeoutMs);
		if (!mOpenState) {
			BluetoothLog.e("BluetoothCommManager_noAck", "exhangeData Device is not open");
			mSendingLock.unlock();
			return -2;
		}
		if (downloadFlag) {
			BluetoothLog.e("BluetoothCommManager_noAck",
					"exchangeData\ufffd?is downloading state,you cann't do anything ");
			mSendingLock.unlock();
			return -3;
		}
		if (mSendingState)
		{
			BluetoothLog.e("BluetoothCommManager_noAck", "exchanging data,can't enter exchanging data");
			mSendingLock.unlock();
			return -1;
		}

		isExchanging = true;
		mTransferTimeStart = System.currentTimeMillis();
		BluetoothLog.w("BluetoothCommManager_noAck", "Enter Sending!");
		mSendingState = true;
		setDeviceState(3);
		byte[] buf = new byte[data.size()];
		for (int i = 0; i < data.size(); i++) {
			buf[i] = (data.get(i)).byteValue();
		}
		mAckTimeout = (1000 * (data.size() / 3072)) + 1500;
		BluetoothLog.w("BluetoothCommManager_noAck", "mAckTimeout = " + mAckTimeout);
		
		if (timeoutMs >mAckTimeout) {
			mDataTimeout = timeoutMs;
		}else{
			mDataTimeout = mAckTimeout;
		}


		if (needWaitDataTimeout && (commMode == 0)) {
			if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}
			mWaitDataTimeoutTimer = new Timer();
			mWaitDataTimeoutTimer.schedule(new DataTimeoutTask(), mDataTimeout);
		}

		commdata = new CommData((byte) 0x44, data);

		exchangeData(commdata);
		
		if (mCallback != null) {
			mCallback.onSendOK();
		}
		setDeviceState(4);
		mSendingState = false;
		Log.d("BluetoothCommManager_noAck", "mSendingLock.unlock()");
		mSendingLock.unlock();
		return 0;

	}
	
	/**
	 * A NullPointerException while packing or writing is logged and swallowed. Callers get 0
	 * whether or not the frame was written.
	 */
	private int exchangeData(CommData commData) {

		CommFrame commFrame;
		try {
			commFrame = FrameUtil.PackBluetoothFrame(commData);
			mExchangeThread.write(commFrame.toByteArray());
		} catch (NullPointerException e) {
			BluetoothLog
					.e("BluetoothCommManager_noAck", "exchangeData(CommData commdata)--NullPointerException");
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
			return 0;
		}

		return 0;
	}
	
    @Override
	public int cancelExchange()
	{
		mSendingLock.lock();
		BluetoothLog.e("BluetoothCommManager_noAck", "cancelExchange");
		if (!mOpenState) {
			BluetoothLog.e("BluetoothCommManager_noAck", "exhangeData Device is not open");
			mSendingLock.unlock();
			return -2;
		}
		if(downloadFlag){
			BluetoothLog.e("BluetoothCommManager_noAck", "cancelExchange: is downloading state,you cann't do anything ");
			mSendingLock.unlock();
			return -4;
		}
		// State 5 is the value set below while a cancel is in progress, so a second cancel is
		// refused until the state changes.
		if (getDeviceState() == 5) {
			BluetoothLog.e("BluetoothCommManager_noAck", "canceling ,can't cancel exchange again");
			mSendingLock.unlock();
			return -3;
		}
		if (isExchanging) {
			isExchanging = false;
		}
		setDeviceState(5);
		mSendingState = true;
		// The cancel counter and ACK timeout are reset before the request goes out, so each cancel
		// starts from zero with a 1000 ms ACK wait.
		mCancelCount = 0;
		mAckTimeout = 1000;
		exchangeData(new CommData((byte)'C',null));
		mSendingLock.unlock();
		return 0;
	}

    private void resetOpenVar()
    {
		// Restores the default 1000 ms ACK and 5000 ms data timeouts, state 0 and the closed flag.
		// After this, every close variant returns early.
		mAckTimeout = 1000;
		mDataTimeout = 5000;
    	setDeviceState(0);
		mSendingState = false;
		mOpenState = false;
    }

    private void resetSendVar()
    {
    	// Same timeout defaults as resetOpenVar, but state 2 is set and mOpenState is left
    	// untouched.
    	mAckTimeout = 1000;
		mDataTimeout = 5000;
    	setDeviceState(2);
		mSendingState = false;
    }

    @Override
	public synchronized void closeDevice()
	{
	   	mSendingLock.lock();
		if (!mOpenState) {
			BluetoothLog.w("BluetoothCommManager_noAck", "closeDevice--not open");
			mSendingLock.unlock();
			return;
		}
		
	
	  BluetoothLog.w("BluetoothCommManager_noAck", "closing device");
		
      closeDevice=true;
      userCloseDevice=true;
      
	  try {
		Thread.sleep(20);
	} catch (InterruptedException e1) {
		e1.printStackTrace();
	}
	  reconnected=false;
	 
	// Download handling is ended before the worker threads are stopped.
	if(downloadFlag){
		
		if(het_download!=null)
			het_download.downloadEnd();
	}
		
		if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}

		if (mCtrlHandler != null) {
			mCtrlHandler.removeMessages(0);
			mCtrlHandler.getLooper().quit();
			mCtrlHandler = null;
			mCtrlThread = null;
		}
		
		if (mUnpackDataHandler != null) {
			mUnpackDataHandler.removeMessages(0);
			mUnpackDataHandler.getLooper().quit();
			mUnpackDataHandler = null;
			mUnpackDataThread = null;
		}
		
		if (mSetupConnectionThread != null) {
			mSetupConnectionThread.cancel5();
			// The thread is interrupted through a local copy. The field is cleared even if
			// interrupt throws.
			SetupConnectionThread    thread_temp = mSetupConnectionThread;
			try {
                 thread_temp.interrupt();
			} catch (Exception e) {
				 BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-"+"thread_temp.interrupt Exception:"+e);
			}
			mSetupConnectionThread = null;
		}
		
		if (mExchangeThread != null) {
			// Only signalled, not cleared, so mExchangeThread still refers to this thread after
			// close.
			mExchangeThread.cancel4();
		}
	
        long tempTime1=System.currentTimeMillis();
        
        BluetoothLog.w("BluetoothCommManager_noAck", "close--wait ACL disconnect broadcast");
        
        // A ConditionVariable opened elsewhere ends this wait early; otherwise it times out after
        // 500 ms when the flag is set, or 3000 ms when it is not.
        if(bNoWaitAclDisconnectBroadcast){
        	mCloseDeviceCondition.block(500);        	
        }else{
        	mCloseDeviceCondition.block(3000);
        }

		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// The condition stays open once opened, so it is closed here or the next close would not
		// wait at all.
		mCloseDeviceCondition.close();
        if(broadcastThreadConnect!=null){
        	broadcastThreadConnect.quit();
        	broadcastThreadConnect=null;
        }else{
            BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
        }
        BluetoothLog.w("BluetoothCommManager_noAck", "closeResource()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
		// The flag is cleared only when unregistering succeeds. A receiver that was never
		// registered throws IllegalArgumentException and leaves it set.
		if(ConnectStateReceiverRegistered)
		{
			try{
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered=false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--13--");
			}catch(Exception eInfo){
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--55--");
			}
		}
		
		needSetpin=false;
		resetOpenVar();
		// Runs after resetOpenVar; a download interrupted by close marks that the data timeout
		// must be waited for next time.
		if(downloadFlag){			
			BluetoothLog.e("BluetoothCommManager_noAck", "closeDevice:downloadFlag=true,reset it");
			downloadFlag=false;
			needWaitDataTimeout=true;
		}
		
		commMode=-1;
		
		isExchanging=false;
		mDeviceState_temp=-1;
		isreconnectOpen=false;
		
		btDeviceCmp=null;
		downloadFlag=false;
		if(mScanTimeoutTimer!=null){
		 BluetoothLog.w("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--7");
		 mScanTimeoutTimer.cancel();
		 mScanTimeoutTimer=null;
		}
		long tempTime2=System.currentTimeMillis();
		
        long tempTimeDetal=tempTime2-tempTime1;
        BluetoothLog.w("BluetoothCommManager_noAck", "tempTime2="+tempTime2+",tempTime1="+tempTime1+",tempTime2-tempTime1="+tempTimeDetal);
        
        // The extra second applies only on the long-wait path and only when teardown took under
        // 2000 ms. For example, an early open after 300 ms plus the 100 ms sleep gives about 400
        // ms, so 1000 ms more are slept. A full 3000 ms timeout gives at least 3100 ms, so none
        // are.
        if(!bNoWaitAclDisconnectBroadcast){
	        if(tempTimeDetal<2*1000){
	        	try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        	
	          }
        }
        // Clearing the flag means every later close uses the 3000 ms wait unless it is set again.
        bNoWaitAclDisconnectBroadcast=false;
        
        // Dropped here, so msocketLock is null until it is assigned again.
        msocketLock = null;
		
		mSendingLock.unlock();
		
		BluetoothLog.w("BluetoothCommManager_noAck", "closing device end");
	}
 	
   public synchronized void closeDevice(boolean needShutDown)
	{
		mSendingLock.lock();
		if (!mOpenState) {
			BluetoothLog.w("BluetoothCommManager_noAck", "closeDevice(boolean needShutDown)--not open");
			mSendingLock.unlock();
			return;
		}
		
		BluetoothLog.e("BluetoothCommManager_noAck", "closing device");
		
		  closeDevice=true;
		  userCloseDevice=true;
		  
		  try {
			Thread.sleep(20);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		  reconnected=false;
		 if(downloadFlag){
				
				if(het_download!=null)
					het_download.downloadEnd();
			}
            if(needShutDown){
				if (isExchanging) {
					isExchanging = false;
				}
				
			    // State 6 and mShutDownCount reset mark the shutdown exchange that is about to be
			    // sent.
			    setDeviceState(6);
				
				mSendingState = true;
				mShutDownCount = 0;
				
			   CommData shutDownReq = new CommData((byte)'S',null);

				mAckTimeout = 1000;
				
				exchangeData(shutDownReq);
				
				// release the lock while waiting for the shutdown to complete
				mSendingLock.unlock();
				
				// Waits until another thread opens mShutDownCondition or the data timeout passes;
				// mSendingLock is released first so that thread can take it while this one waits.
				mShutDownCondition.block(mDataTimeout);
					
				// Closing the condition again makes the next shutdown request block until it is
				// opened anew.
				mShutDownCondition.close();
				
				// Retaking the lock keeps the single unlock at the end of this method balanced in
				// both branches.
				mSendingLock.lock();
			}

			if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}

			if (mCtrlHandler != null) {
				mCtrlHandler.removeMessages(0);
				mCtrlHandler.getLooper().quit();
				mCtrlHandler = null;
				mCtrlThread = null;
			}
			
			if (mUnpackDataHandler != null) {
				mUnpackDataHandler.removeMessages(0);
				mUnpackDataHandler.getLooper().quit();
				mUnpackDataHandler = null;
				mUnpackDataThread = null;
			}
			
			if (mSetupConnectionThread != null) {
				mSetupConnectionThread.cancel5();
				SetupConnectionThread    thread_temp = mSetupConnectionThread;
				try {
	                 thread_temp.interrupt();
				} catch (Exception e) {
					 BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-"+"thread_temp.interrupt Exception:"+e);
				}
				mSetupConnectionThread = null;
			}
			
			if (mExchangeThread != null) {
				mExchangeThread.cancel4();
			}
		
	        long tempTime1=System.currentTimeMillis();
	        
	        BluetoothLog.w("BluetoothCommManager_noAck", "close--wait ACL disconnect broadcast");
	        
	        if(bNoWaitAclDisconnectBroadcast){
	        	mCloseDeviceCondition.block(500);        	
	        }else{
	        	mCloseDeviceCondition.block(3000);
	        }

			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			mCloseDeviceCondition.close();
	        if(broadcastThreadConnect!=null){
	        	broadcastThreadConnect.quit();
	        	broadcastThreadConnect=null;
	        }else{
	            BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
	        }
	        BluetoothLog.w("BluetoothCommManager_noAck", "closeResource()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
			if(ConnectStateReceiverRegistered)
			{
				try{
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered=false;
				} catch (IllegalArgumentException e2) {
					BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--13--");
				}catch(Exception eInfo){
					BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--56--");
				}
			}
			
			needSetpin=false;
			resetOpenVar();
			if(downloadFlag){			
				BluetoothLog.e("BluetoothCommManager_noAck", "closeDevice:downloadFlag=true,reset it");
				downloadFlag=false;
				needWaitDataTimeout=true;
			}
			
			commMode=-1;
			
			isExchanging=false;
			mDeviceState_temp=-1;
			isreconnectOpen=false;
			
			btDeviceCmp=null;
			downloadFlag=false;
			if(mScanTimeoutTimer!=null){
			 BluetoothLog.w("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--8");
			 mScanTimeoutTimer.cancel();
			 mScanTimeoutTimer=null;
			}
			long tempTime2=System.currentTimeMillis();
			
	        long tempTimeDetal=tempTime2-tempTime1;
	        BluetoothLog.w("BluetoothCommManager_noAck", "tempTime2="+tempTime2+",tempTime1="+tempTime1+",tempTime2-tempTime1="+tempTimeDetal);
	        
	        if(!bNoWaitAclDisconnectBroadcast){
		        if(tempTimeDetal<2*1000){
		        	try {
						Thread.sleep(1000);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
		        	
		          }
	        }
	        bNoWaitAclDisconnectBroadcast=false;
	        
	        msocketLock = null;
			
			mSendingLock.unlock();
			
			BluetoothLog.w("BluetoothCommManager_noAck", "closing device end");
	}
    @Override
	public synchronized void closeResource()
	{
	   	mSendingLock.lock();
		if (!mOpenState) {
			BluetoothLog.w("BluetoothCommManager_noAck", "closeResource--not open");
			mSendingLock.unlock();
			return;
		}
		
	
	  BluetoothLog.w("BluetoothCommManager_noAck", "closing Resource");
		
      closeDevice=true;
      userCloseDevice=true;
      
	  try {
		Thread.sleep(20);
	} catch (InterruptedException e1) {
		e1.printStackTrace();
	}
	  reconnected=false;
	 
	if(downloadFlag){
		
		if(het_download!=null)
			het_download.downloadEnd();
	}
		
		if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}

		if (mCtrlHandler != null) {
			mCtrlHandler.removeMessages(0);
			mCtrlHandler.getLooper().quit();
			mCtrlHandler = null;
			mCtrlThread = null;
		}
		
		if (mUnpackDataHandler != null) {
			mUnpackDataHandler.removeMessages(0);
			mUnpackDataHandler.getLooper().quit();
			mUnpackDataHandler = null;
			mUnpackDataThread = null;
		}
		
		if (mSetupConnectionThread != null) {
			mSetupConnectionThread.cancel5();
			SetupConnectionThread    thread_temp = mSetupConnectionThread;
			try {
                 thread_temp.interrupt();
			} catch (Exception e) {
				 BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-"+"thread_temp.interrupt Exception:"+e);
			}
			mSetupConnectionThread = null;
		}
		
		if (mExchangeThread != null) {
			mExchangeThread.cancel4();
		}
	
        long tempTime1=System.currentTimeMillis();
        
        BluetoothLog.w("BluetoothCommManager_noAck", "close--wait ACL disconnect broadcast");
        
        if(bNoWaitAclDisconnectBroadcast){
        	mCloseDeviceCondition.block(500);        	
        }else{
        	mCloseDeviceCondition.block(3000);
        }

		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		mCloseDeviceCondition.close();
        if(broadcastThreadConnect!=null){
        	broadcastThreadConnect.quit();
        	broadcastThreadConnect=null;
        }else{
            BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
        }
        BluetoothLog.w("BluetoothCommManager_noAck", "closeResource()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
		if(ConnectStateReceiverRegistered)
		{
			try{
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered=false;
			} catch (IllegalArgumentException e1) {
				BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--13--");
			}catch(Exception eInfo){
				BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--57--");
			}
		}
		
		resetOpenVar();
		
		needSetpin=false;
		
		
		if(downloadFlag){			
			BluetoothLog.e("BluetoothCommManager_noAck", "closeDevice:downloadFlag=true,reset it");
			downloadFlag=false;
			needWaitDataTimeout=true;
		}
		
		commMode=-1;
		isExchanging=false;
		mDeviceState_temp=-1;
		isreconnectOpen=false;	
		btDeviceCmp=null;
		
		downloadFlag=false;
		if(mScanTimeoutTimer!=null){
		 BluetoothLog.w("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--9");
		 mScanTimeoutTimer.cancel();
		 mScanTimeoutTimer=null;
		}
			
			long tempTime2=System.currentTimeMillis();
			
	        long tempTimeDetal=tempTime2-tempTime1;
	        BluetoothLog.w("BluetoothCommManager_noAck", "tempTime2="+tempTime2+",tempTime1="+tempTime1+",tempTime2-tempTime1="+tempTimeDetal);
	        
	        if(!bNoWaitAclDisconnectBroadcast){
		        if(tempTimeDetal<2*1000){
		        	try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
		        	
		          }
	        }
	        bNoWaitAclDisconnectBroadcast=false;
	        
	        msocketLock = null;
			
			mSendingLock.unlock();
			
			BluetoothLog.w("BluetoothCommManager_noAck", "closing Resource end");
	}

/**
 * Full close. It stops the handlers, the setup thread and the exchange thread, then waits for
 * mCloseDeviceCondition before resetting all open-state fields.
 */
private void closeResourceInner() {
	BluetoothLog.w("BluetoothCommManager_noAck", "closeResourceInner");
	closeDevice = true;
	userCloseDevice = true;
	try {
		Thread.sleep(20);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	reconnected = false;
	if(mWaitDataTimeoutTimer != null){
		mWaitDataTimeoutTimer.cancel();
		mWaitDataTimeoutTimer = null;
	}
	if (mCtrlHandler != null) {
		// clear the message queue before quitting the looper
		mCtrlHandler.removeMessages(0);
		mCtrlHandler.getLooper().quit();
		mCtrlHandler = null;
		mCtrlThread = null;
	}

	if (mUnpackDataHandler != null) {
		// clear the message queue before quitting the looper
		mUnpackDataHandler.removeMessages(0);
		mUnpackDataHandler.getLooper().quit();
		mUnpackDataHandler = null;
		mUnpackDataThread = null;
	}
	if (mSetupConnectionThread != null) {
		mSetupConnectionThread.cancel5();
		final SetupConnectionThread thread_temp = mSetupConnectionThread;
		try {
			// close open thread if user cancel open device
			thread_temp.interrupt();
		} catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e);
		}
		mSetupConnectionThread = null;
	}
	if (mExchangeThread != null) {
		mExchangeThread.cancel4();
		mExchangeThread = null;
	}
	long tempTime1=System.currentTimeMillis();
	BluetoothLog.w("BluetoothCommManager_noAck", "close--wait ACL disconnect broadcast");
	// Returns at once if the condition is already open, otherwise after at most 3000 ms. close()
	// below re-arms it so the next close waits again.
	mCloseDeviceCondition.block(3000);
	try {
		Thread.sleep(100);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	mCloseDeviceCondition.close();
	if(broadcastThreadConnect!=null){
		broadcastThreadConnect.quit();
		broadcastThreadConnect = null;
	}else{
		BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
	}
	
	BluetoothLog.w("BluetoothCommManager_noAck", "closeResource()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
	// The flag is cleared only when unregister succeeds; IllegalArgumentException means the
	// receiver was not registered.
	if (ConnectStateReceiverRegistered) {
		try {
			mContext.unregisterReceiver(bluetoothConnectStateRequest);
			ConnectStateReceiverRegistered = false;
		} catch (IllegalArgumentException e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--13--");
		} catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--58--");
		}
	}
	resetOpenVar();
	needSetpin = false;

	// needWaitDataTimeout is set only when a download was in progress at close.
	if (downloadFlag) {
		BluetoothLog.e("BluetoothCommManager_noAck", "closeResourceInner:downloadFlag=true,reset it");
		downloadFlag = false;
		needWaitDataTimeout = true;
	}
	commMode = -1;
	isExchanging = false;
	mDeviceState_temp = -1;
	isreconnectOpen = false;
	btDeviceCmp = null;
	downloadFlag = false;

	if (mScanTimeoutTimer != null) {
		BluetoothLog.w("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--9");
		mScanTimeoutTimer.cancel();
		mScanTimeoutTimer = null;
	}
	long tempTime2=System.currentTimeMillis();
	long tempTime3=tempTime2-tempTime1;
	BluetoothLog.w("BluetoothCommManager_noAck", "tempTime2="+tempTime2+",tempTime1="+tempTime1+",tempTime2-tempTime1="+tempTime3);
	// A close that finished in under 2000 ms gets 1000 ms more. If the condition opens after 300
	// ms, the total is about 1.4 s; a 3000 ms timeout skips the extra sleep.
	if(tempTime3<2000){
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	msocketLock = null;

	BluetoothLog.w("BluetoothCommManager_noAck", "closeResourceInner done"); 

}

/**
 * Runs only when the device is open. It holds both the object monitor and mSendingLock, and every
 * return must release mSendingLock, as the early return does.
 */
private synchronized void closeResourceForReconnect() {
	mSendingLock.lock();
	if (!mOpenState) {
		BluetoothLog.w("BluetoothCommManager_noAck", "closeResourceForReconnect--not open");
		mSendingLock.unlock();
		return;
	}
	BluetoothLog.w("BluetoothCommManager_noAck", "closeResourceForReconnect");

	// Unlike closeResourceInner, closeDevice is left unchanged and no ACL-disconnect wait happens;
	// a fixed 500 ms pause follows the thread shutdown instead.
	userCloseDevice = true;
	try {
		Thread.sleep(20);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	reconnected = false;

	if (mCtrlHandler != null) {
		// clear the message queue before quitting the looper
		mCtrlHandler.removeMessages(0);
		mCtrlHandler.getLooper().quit();
		mCtrlHandler = null;
		mCtrlThread = null;
	}

	if (mUnpackDataHandler != null) {
		// clear the message queue before quitting the looper
		mUnpackDataHandler.removeMessages(0);
		mUnpackDataHandler.getLooper().quit();
		mUnpackDataHandler = null;
		mUnpackDataThread = null;
	}
	if (mSetupConnectionThread != null) {
		mSetupConnectionThread.cancel5();
		final SetupConnectionThread thread_temp = mSetupConnectionThread;
		try {
			// close open thread if user cancel open device
			thread_temp.interrupt();
		} catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e);
		}
		mSetupConnectionThread = null;
	}
	if (mExchangeThread != null) {
		mExchangeThread.cancel4();
		mExchangeThread = null;
	}
	try {
		Thread.sleep(500);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	if(broadcastThreadConnect!=null){

		broadcastThreadConnect.quit();
		broadcastThreadConnect = null;
	}else{
		BluetoothLog.w("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
	}
	
	BluetoothLog.w("BluetoothCommManager_noAck", "closeResource()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
	if (ConnectStateReceiverRegistered) {
		try {
			mContext.unregisterReceiver(bluetoothConnectStateRequest);
			ConnectStateReceiverRegistered = false;
		} catch (IllegalArgumentException e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "Receiver not registered--13--");
		} catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager_noAck", "--unknown Exception catched--59--");
		}

	}
	resetOpenVar();
	needSetpin = false;
	mDeviceState_temp = -1;
	isreconnectOpen = false;
	msocketLock = null;
	btDeviceCmp = null;
	mSendingLock.unlock();
	BluetoothLog.w("BluetoothCommManager_noAck", "closeResourceForReconnect end"); 

}

private boolean saveBluetoothCommParameterToFileSystem(Context context, BluetoothCommParam param) {
	CommParameter parameter = new CommParameter(param);
	BluetoothLog.w("BluetoothCommManager_noAck", "save par to filesystem,BluetoothCommParam.rfCommMethod=" + param.XCP_getRfCommMethod()
			+ ",BluetoothCommParam.sleepTime=" + param.XCP_getSleepTime()
			+ ",BluetoothCommParam.needPair=" + param.XCP_getNeedPair());
	File filesDir = context.getFilesDir();
	File btComParDir = new File(filesDir.getPath() + File.separator + "btCommParam");
	File btComParFile = new File(filesDir.getPath() + File.separator + "btCommParam" + File.separator + "btHetParams.xml");
	// The directory and file are created only when the directory is missing, and a failed file
	// creation returns false before anything is saved.
	if (!btComParDir.exists()) {
		btComParDir.mkdirs();
		try {
			btComParFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			BluetoothLog.w("BluetoothCommManager_noAck", "save--btComParFile.createNewFile() failure!---IOException");
			return false;
		}
	}
	BluetoothLog.w("BluetoothCommManager_noAck", "save path = " + btComParFile.getAbsolutePath());
	if (parameter.save(btComParFile.getAbsolutePath())) {
		BluetoothLog.w("BluetoothCommManager_noAck", "save path success!");
		return true;
	}
	BluetoothLog.w("BluetoothCommManager_noAck", "save path failure!");
	return false;
}

/**
 * Returns null when the file is missing or cannot be loaded, so callers must handle null.
 */
private BluetoothCommParam loadBluetoothCommParameterFromFileSystem(Context context) {
	CommParameter parameter = new CommParameter();
	File filesDir = context.getFilesDir();
	File btComParDir = new File(filesDir.getPath() + File.separator + "btCommParam");
	File btComParFile = new File(filesDir.getPath() + File.separator + "btCommParam" + File.separator + "btHetParams.xml");
	if (!btComParFile.exists()) {
		BluetoothLog.w("BluetoothCommManager_noAck", "load-- " + btComParFile.toString() + ",not exist ");
		return null;
	}
	BluetoothLog.w("BluetoothCommManager_noAck", "Load path = " + btComParFile.getAbsolutePath());
	if (parameter.load(btComParFile.getAbsolutePath())) {
		BluetoothLog.w("BluetoothCommManager_noAck", "load path success!");
		BluetoothLog.w("BluetoothCommManager_noAck", "load--commparams = " + parameter.getBluetoothCommParam().toString());
		return parameter.getBluetoothCommParam();
	}
	BluetoothLog.w("BluetoothCommManager_noAck", "load--load path failure!");
	return null;
}

	/** This is for receiving data frame */
	public void UnPackBluetoothFrame(byte[] buf, int len)
			throws FrameParseException {
		// All parser fields, including rawDataList, dataList, commFrame and calcLRC, are touched
		// only under this lock.
		synchronized (unpackObjectLock_data) {
			for (int i = 0; i < len; i++) {
				rawDataList.add(buf[i]);
			}
			BluetoothLog.w("BluetoothCommManager_noAck", "UnPackBluetoothFrame, rawDataList.size=" + rawDataList.size()
							+ ",curUnpackState=" + curUnpackState);
			// Each state consumes at most one byte, and parse state persists across calls, so a
			// frame may arrive split over any number of calls.
			while (rawDataList.size() != 0) {
				switch (curUnpackState) {
				case STX:
					BluetoothLog.w("BluetoothCommManager_noAck", "STX");
					if (rawDataList.get(0) != 0x02) {
						BluetoothLog.w("BluetoothCommManager_noAck", "STX is wrong!");
						FrameParseException temp = new FrameParseException(
								"STX is wrong!");
						temp.setErrorType(-1);
						throw temp;
					}
					commFrame.setSTX(rawDataList.get(0));
					rawDataList.remove(0);
					curUnpackState = UnpackState.FRAMETYPE;
					break;
				case FRAMETYPE:
					BluetoothLog.w("BluetoothCommManager_noAck", "FRAMETYPE");
					BluetoothLog.w("BluetoothCommManager_noAck",
							"FRAMETYPE=" + rawDataList.get(0) + "");
					if (rawDataList.get(0) != 'P' && rawDataList.get(0) != 'S'
							&& rawDataList.get(0) != 'A'
							&& rawDataList.get(0) != 'N'
							&& rawDataList.get(0) != 'M'
							&& rawDataList.get(0) != 'D'
							&& rawDataList.get(0) != 'C') {
						BluetoothLog.w("BluetoothCommManager_noAck", "FrameType is wrong!");
						FrameParseException temp = new FrameParseException(
								"FrameType is wrong!");
						temp.setErrorType(-3);
						throw temp;
					}
					calcLRC ^= rawDataList.get(0);
					commFrame.setFrameType(rawDataList.get(0));
					rawDataList.remove(0);
					curUnpackState = UnpackState.FRAMENUMBER_HI;
					break;
				case FRAMENUMBER_HI:
					BluetoothLog.w("BluetoothCommManager_noAck",
							"FRAMENUMBER_HI,FRAMENUMBER_HI=" + (rawDataList.get(0) & 0xff) + "");
					calcLRC ^= rawDataList.get(0);
					frameNumber = 0x0000; 
					// Each Byte is sign-extended before the shift, so the mask keeps only the high
					// octet; a high byte of 0x81 gives 0x8100, not 0xFFFF8100.
					frameNumber = (rawDataList.get(0) << 8) & 0xff00;
					rawDataList.remove(0);
					curUnpackState=UnpackState.FRAMENUMBER_LO;
					break;
				case FRAMENUMBER_LO:
					BluetoothLog.w("BluetoothCommManager_noAck",
							"FRAMENUMBER_LO,FRAMENUMBER_LO=" + (rawDataList.get(0) & 0xff) + "");
					// Masking the low octet keeps a byte of 0x80 or above from setting every high
					// bit; 0x12 then 0x34 gives frame number 0x1234.
					frameNumber |= (rawDataList.get(0) & 0xff);
					BluetoothLog.w("BluetoothCommManager_noAck", "RcvFrameNumber=" + frameNumber);
					calcLRC ^= rawDataList.get(0);
					rawDataList.remove(0);
					commFrame.setFrameNumber(frameNumber);
					curUnpackState=UnpackState.FRAMELENGTH_HI;
					break;
				case FRAMELENGTH_HI:
					BluetoothLog.w("BluetoothCommManager_noAck", "FRAMELENGTH_HI");
					calcLRC ^= rawDataList.get(0);
					frameLength = 0;
					// A high octet of 0x80 or above makes this short negative, and the negative
					// check below rejects it, so the largest usable data length is 0x7FFF.
					frameLength = (short) (rawDataList.get(0) << 8);
					rawDataList.remove(0);
					curUnpackState = UnpackState.FRAMELENGTH_LO;
					break;
				case FRAMELENGTH_LO:
					BluetoothLog.w("BluetoothCommManager_noAck", "FRAMELENGTH_LO");
					// Without the mask a low octet such as 0x90 would sign-extend and overwrite
					// the high octet; 0x01 then 0x2C gives 300.
					frameLength |= (rawDataList.get(0)&0xff);
					BluetoothLog.w("BluetoothCommManager_noAck", "frameLength=" + frameLength);
					if (frameLength < 0 || frameLength > 0xfffe) {
						BluetoothLog.w("BluetoothCommManager_noAck", "FrameLength is wrong!");
						FrameParseException temp = new FrameParseException("FrameLength is wrong!");
						temp.setErrorType(-2);
						throw temp;
					}
					// The length octet joins the LRC only after the range check passes, and on
					// failure it is left in rawDataList.
					calcLRC ^= rawDataList.get(0);
					rawDataList.remove(0);
					commFrame.setFrameLength(frameLength);
					curUnpackState = UnpackState.FRAMEDATA;
					break;
				case FRAMEDATA:
					// One data byte is taken per loop pass. With a zero length nothing is consumed
					// and the state moves straight to FRAMELRC.
					if (dataList.size() < commFrame.getFrameLength()) {
						calcLRC ^= rawDataList.get(0);
						dataList.add(rawDataList.get(0));
						rawDataList.remove(0);
					}
					if (dataList.size() == commFrame.getFrameLength()) {
						BluetoothLog.w("BluetoothCommManager_noAck", "FRAMEDATA--read all data=" + dataList.size());
						commFrame.setFrameData(dataList);
						curUnpackState = UnpackState.FRAMELRC;
					}
					break;
				case FRAMELRC:
					BluetoothLog.w("BluetoothCommManager_noAck", "FRAMELRC");
					byte frameLRC = rawDataList.get(0);
					rawDataList.remove(0);
					// Example: type 'D' (0x44), number 0x00 0x01, length 0x00 0x01, data 0x10
					// gives 0x44^0x00^0x01^0x00^0x01^0x10 = 0x54. STX, LRC and ETX are not
					// included.
					int a=calcLRC&0xFF;
					int b=frameLRC&0xFF;
					BluetoothLog.w("BluetoothCommManager_noAck", " calcLRC:"+a+" compareLRC:"+b);
					if (calcLRC != frameLRC) {
						FrameParseException temp = new FrameParseException("FrameLRC is wrong! calcLRC:"
											+ (calcLRC&0xFF)+ " compareLRC:"
											+ (frameLRC&0xFF));
						// lrcError is written while holding mSendingLock, the lock that also
						// guards the handler hand-off and closeResourceForReconnect.
						mSendingLock.lock();
						lrcError = true;
						mSendingLock.unlock();
						temp.setErrorType(-4);
						throw temp;
					}
					commFrame.setFrameLRC(frameLRC);
					// Reset only after a match, so the next frame's XOR starts from zero.
					calcLRC = 0;
					curUnpackState = UnpackState.FRAMEETX;
					break;
				case FRAMEETX:
					BluetoothLog.w("BluetoothCommManager_noAck", "FRAMEETX");
					if (rawDataList.get(0) != 0x03) {
						BluetoothLog.w("BluetoothCommManager_noAck", "ETX is wrong!");
						FrameParseException temp = new FrameParseException(
								"ETX is wrong!");
						temp.setErrorType(-5);
						throw temp;
					}
					commFrame.setETX(rawDataList.get(0));
					rawDataList.remove(0);
					BluetoothLog.w("BluetoothCommManager_noAck", "rawDataList size="
							+ rawDataList.size());
					// Copied because dataList is cleared just below and reused for the next frame,
					// while this CommData goes to another thread.
					ArrayList<Byte> tempArrayList=new ArrayList<Byte>();
					for (int k = 0; k < dataList.size(); k++) {
						tempArrayList.add(dataList.get(k));
					}
					
					CommData data=new CommData(commFrame.getFrameType(), tempArrayList);
					data.setFrameNum(commFrame.getFrameNumber());

					//prepare for next recieve
					dataList.clear();
					curUnpackState = UnpackState.STX;
					commFrame=new CommFrame();//clear commFrame

					// closeResourceForReconnect nulls mCtrlHandler while holding this same lock,
					// so that path cannot clear the handler between the null check and the send.
					mSendingLock.lock();
					if (mCtrlHandler != null) 
					{
						// Only a change from state 2 to state 4 is made here; lastStateIsConnected
						// records that the device was in state 2 when the data arrived.
						if(getDeviceState() == 2){//recieve data ,and send to APP,set deviceState to busy
							setDeviceState(4);
							lastStateIsConnected = true;
						}
                      BluetoothLog.w("BluetoothCommManager_noAck", "UnPackBluetoothFrame-send data handle event");

						// obtainMessage() leaves what at 0, which is why removeMessages(0) at
						// close drops frames that are still queued.
						Message m = mCtrlHandler.obtainMessage();
						m.arg1 = 0;
						m.obj = data;
						m.sendToTarget();
					}

					mSendingLock.unlock();
					break;
				default:
					break;
				}
			}
		}
	}

    @Override
    public boolean isConnected() {
        return mOpenState;
    }

    @Override
    public void breakOpenProcess() {
        BluetoothLog.w("BluetoothCommManager_noAck", "breakOpenProcess");
        isBreakOpenProcess = true;
    }

    @Override
    public int openDevice(String identifier, com.teltalor.het.adapter.CommParameter param) {
        BluetoothLog.w("BluetoothCommManager_noAck", "openDevice(identifier, param) begin!");
        return tryOpenDevice(identifier, param.getBluetoothCommParam());
    }

    @Override
    public int openDevice(String identifier, com.teltalor.het.adapter.CommParameter param, CommunicationCallBack cb,
            CommunicationMode mode) {
        BluetoothLog.w("BluetoothCommManager_noAck", "openDevice(identifier,param, cb, mode) begin!");
        return tryOpenDevice(identifier, param.getBluetoothCommParam(), cb, mode);
    }

    @Override
    public void stopCalibrate() {
        BluetoothLog.w("BluetoothCommManager_noAck", "stopCalibrate()");
        isStopCalibrate = true;
    }

    @Override
    public boolean calibrateCommParameter(String identifier, CalibrateParamCallback cpcb) {
        BluetoothLog.w("BluetoothCommManager_noAck", "calibrateCommParameter begin!!");
        // This is stored before the guards, and the worker threads read this field rather than
        // cpcb. They report to whichever callback was stored last.
        mCpCallback = cpcb;

        if (identifier == null) {
            if (cpcb != null) {
                BluetoothLog.w("BluetoothCommManager_noAck", "calibrateCommParameter--identifiers==null");
                mCpCallbackInfo = "identifiers==null";
                // Copied into a local so the thread sends the message as it was when queued; later
                // iterations overwrite mCpCallbackInfo.
                String in = mCpCallbackInfo;
                new Thread() {
                    public void run() {
                        mCpCallback.onInformation(in);
                        mCpCallback.onComplete(-1, null);
                    }
                }.start();
            }
            isCalibrating = false;
            return false;
        }

        // Rejects a second run while isCalibrating is set. The running calibration keeps going.
        if (isCalibrating) {
            if (cpcb != null) {
                BluetoothLog.w("BluetoothCommManager_noAck", "calibrateCommParameter--is Calibrating now, can't calibrate again!");
                mCpCallbackInfo = "is Calibrating now, can't calibrate again!";
                String in = mCpCallbackInfo;
                new Thread() {
                    public void run() {
                        mCpCallback.onInformation(in);
                        mCpCallback.onComplete(-2, null);
                    }
                }.start();
            }
            return false;
        }

        isCalibrating = true;
        isStopCalibrate = false;

        // sum1: total weight of all parameter numbers, used to compute progress
        double sum1 = 0;
        // Sum of the numbers tried so far. Progress is sum2 × 100 / 78, so after trying 0 to 3 it
        // is 6 × 100 / 78 ≈ 7.7, and only number 12 reaches 100. Later numbers weigh more.
        double sum2 = 0;
        for (int n = 0; n <= 12; n++) {
            sum1 += n;
        }

        for (int i = 0; i <= 12; i++) {
            // The stop flag is checked only here, so a stop request takes effect after the current
            // attempt, including its sleep and open, has finished.
            if (isStopCalibrate) {
                BluetoothLog.w("BluetoothCommManager_noAck", "calibrateCommParameter--exit beacuse stopCalibrate()");
                if (cpcb != null) {
                    mCpCallbackInfo = "stopCalibrate successful";
                    String in = mCpCallbackInfo;
                    new Thread() {
                        public void run() {
                            mCpCallback.onInformation(in);
                            mCpCallback.onComplete(-4, null);
                        }
                    }.start();
                }
                isCalibrating = false;

                return false;
            }
            mBluetoothCommParam = new BluetoothCommParam((short) i);
            BluetoothLog.w("BluetoothCommManager_noAck", "calibrateCommParameter--try use PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber());
            sum2 += i;
            if (cpcb != null) {
                if (i == 0) {
                    mCpCallbackInfo = "try use PARAMETER_NUMBER_DEFAULT to open";
                } else {
                    mCpCallbackInfo = "try use PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " to open";
                }
                // These fields are read when the thread runs, not copied like the message. A
                // thread that starts late can report a later iteration's progress.
                mCpCallbackProgress = sum2;
                mCpCallbackSum = sum1;

                String in = mCpCallbackInfo;
                new Thread() {
                    public void run() {
                        mCpCallback.onInformation(in);
                        mCpCallback.onProgress((mCpCallbackProgress * 100) / mCpCallbackSum);
                    }
                }.start();
            }
            // Closes whatever the previous attempt opened before trying the next parameter.
            closeResource();
            BluetoothDevice device;
            try {
                device = mBluetoothAdapter.getRemoteDevice(identifier);
            } catch (IllegalArgumentException e) {
                isCalibrating = false;
                throw e;
            }

            // remove an existing bond before trying this parameter
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                // A failed or throwing removeBond is only logged; the attempt still goes ahead.
                try {
                    if (!ClsUtils.removeBond(device.getClass(), device)) {
                        BluetoothLog.w("BluetoothCommManager_noAck", "cancel pair failed");
                    } else {
                        BluetoothLog.w("BluetoothCommManager_noAck", "cancel pair Success");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BluetoothLog.w("BluetoothCommManager_noAck", "cancel pair Exception");
                }
            } else {
                BluetoothLog.w("BluetoothCommManager_noAck", "not paired");
            }
            try {
                // A 3 s pause before every open attempt, whether or not a bond was removed.
                Thread.sleep(3000l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Returns 0 on success.
            if (tryOpenDevice(identifier, mBluetoothCommParam) == 0) {
                BluetoothLog.w("BluetoothCommManager_noAck",
                        "calibrateCommParameter--PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " is ok");

                // Calibration only finds a working parameter; the device is left closed even on
                // success.
                closeResource();

                if (cpcb != null) {
                    if (i == 0) {
                        // When the default number 0 succeeds, the reported parameter is rebuilt
                        // from the test-mode statics instead of number 0. This happens only when a
                        // callback was given.
                        mBluetoothCommParam = new BluetoothCommParam(TestMode_RfCommMethodNum, TestMode_SleepTime, TestMode_needPair);
                        mCpCallbackInfo = "PARAMETER_NUMBER_DEFAULT is ok";
                    } else {
                        mCpCallbackInfo = "PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " is ok";
                    }
                    String in = mCpCallbackInfo;
                    new Thread() {
                        public void run() {
                            mCpCallback.onInformation(in);
                            mCpCallback.onProgress(100);
                            com.teltalor.het.adapter.CommParameter new_cp = new com.teltalor.het.adapter.CommParameter(mBluetoothCommParam,
                                    com.teltalor.het.adapter.CommParameter.CommParamType.TYPE_BLUETOOTH);
                            mCpCallback.onComplete(0, new_cp);
                        }
                    }.start();
                    isCalibrating = false;
                    return true;
                } else {
                    BluetoothLog.w("BluetoothCommManager_noAck", "calibrateCommParameter--cpcb=null,return directly");
                    isCalibrating = false;
                    return true;
                }
            } else {
                BluetoothLog.w("BluetoothCommManager_noAck",
                        "calibrateCommParameter--PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " is failed");
                if (cpcb != null) {
                    if (i == 0) {
                        mCpCallbackInfo = "PARAMETER_NUMBER_DEFAULT is failed";
                    } else {
                        mCpCallbackInfo = "PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " is failed";
                    }

                    String in = mCpCallbackInfo;
                    new Thread() {
                        public void run() {
                            mCpCallback.onInformation(in);
                        }
                    }.start();
                    // A failed number sends only an information message; there is no progress or
                    // completion until a later number succeeds or all fail.
                    continue;
                }
                continue;
            }
        }
        // Reached only after all 13 numbers have failed.
        BluetoothLog.w("BluetoothCommManager_noAck", "calibrateCommParameter--sorry...all para is failed,");
        if (cpcb != null) {
            mCpCallbackInfo = "all PARAMETER_NUMBER failed";
            String in = mCpCallbackInfo;
            new Thread() {
                public void run() {
                    mCpCallback.onInformation(in);
                    mCpCallback.onComplete(-3, null);
                }
            }.start();
        }
        isCalibrating = false;
        return false;
    }

    @Override
    public void newDownload(String type, DownloadCallback dl) {
    }

    /**
     * Blocks the caller for the whole transfer. Not-open (-6) and already-downloading (-7) go to
     * dl on a new thread. A non-zero result from het_download is only logged here.
     */
    @Override
    public void downLoad(String filePath, DownloadCallback dl, String type) {
        dlCallback_temp = dl;
        if (!mOpenState) {
            BluetoothLog.e("BluetoothCommManager_noAck", "downLoad-1-: Device is not open");
            new Thread() {
                public void run() {
                    if (dlCallback_temp != null) {
                        dlCallback_temp.onDownloadError(-6);
                    }
                }
            }.start();
            return;
        }
        if (downloadFlag) {
            BluetoothLog.e("BluetoothCommManager_noAck", "downLoad-2-: is downloading state,you cann't download again");
            new Thread() {
                public void run() {
                    if (dlCallback_temp != null) {
                        dlCallback_temp.onDownloadError(-7);
                    }
                }
            }.start();
            return;
        }
        // Set before the transfer starts and cleared at the end, so a second call in between gets
        // -7.
        downloadFlag = true;
        // Uses the socket from the last successful open.
        het_download = new L_hetDownload(mBluetoothSocket, filePath);
        int ret = het_download.downLoad(filePath, dl, type);
        if (ret != 0) {
            L_BluetoothLog.e("BluetoothCommManager_noAck", "het_download.downLoad failed,ret=" + ret);
            switch (ret) {
                // -8 and any unlisted code log the same message.
                case -8:
                    BluetoothLog.w("BluetoothCommManager_noAck", "unknown error");
                    break;
                case -7:
                    BluetoothLog.w("BluetoothCommManager_noAck", "it is downloading currently, it can not download now.");
                    break;
                case -5:
                    BluetoothLog.w("BluetoothCommManager_noAck", "file transmit error");
                    break;
                case -4:
                    BluetoothLog.w("BluetoothCommManager_noAck", "Failed to operate the file");
                    break;
                case -3:
                    BluetoothLog.w("BluetoothCommManager_noAck", "file path error");
                    break;
                case -2:
                    BluetoothLog.w("BluetoothCommManager_noAck", "handshark error");
                    break;
                case -1:
                    BluetoothLog.w("BluetoothCommManager_noAck", "unsurpported file error");
                    break;

                default:
                    BluetoothLog.w("BluetoothCommManager_noAck", "unknown error");
                    break;
            }
        } else {
            BluetoothLog.w("BluetoothCommManager_noAck", "tmsSend successful");
        }
        {
            // Set before closeResource so this close runs in that mode. The connection is closed
            // after every download, successful or not, so the device must be reopened before it is
            // used again.
            setCloseNoWaitAclDisconnectBroadcast(true);
            closeResource();
        }
        // Called after the socket has already been closed.
        het_download.downloadEnd();
        downloadFlag = false;
        het_download = null;
    }

    /**
     * Same flow as the overload above, without the type argument.
     */
    @Override
    public void downLoad(String filePath, DownloadCallback dl) {
        dlCallback_temp = dl;
        if (!mOpenState) {
            BluetoothLog.e("BluetoothCommManager_noAck", "downLoad-1-: Device is not open");
            new Thread() {
                public void run() {
                    if (dlCallback_temp != null) {
                        dlCallback_temp.onDownloadError(-6);
                    }
                }
            }.start();
            return;
        }
        if (downloadFlag) {
            BluetoothLog.e("BluetoothCommManager_noAck", "downLoad-2-: is downloading state,you cann't download again");
            new Thread() {
                public void run() {
                    if (dlCallback_temp != null) {
                        dlCallback_temp.onDownloadError(-7);
                    }
                }
            }.start();
            return;
        }
        downloadFlag = true;
        het_download = new L_hetDownload(mBluetoothSocket, filePath);
        int ret = het_download.downLoad(filePath, dl);
        if (ret != 0) {
            L_BluetoothLog.e("BluetoothCommManager_noAck", "het_download.downLoad failed,ret=" + ret);
            switch (ret) {
                case -8:
                    BluetoothLog.w("BluetoothCommManager_noAck", "unknown error");
                    break;
                case -7:
                    BluetoothLog.w("BluetoothCommManager_noAck", "it is downloading currently, it can not download now.");
                    break;
                case -5:
                    BluetoothLog.w("BluetoothCommManager_noAck", "file transmit error");
                    break;
                case -4:
                    BluetoothLog.w("BluetoothCommManager_noAck", "Failed to operate the file");
                    break;
                case -3:
                    BluetoothLog.w("BluetoothCommManager_noAck", "file path error");
                    break;
                case -2:
                    BluetoothLog.w("BluetoothCommManager_noAck", "handshark error");
                    break;
                case -1:
                    BluetoothLog.w("BluetoothCommManager_noAck", "unsurpported file error");
                    break;

                default:
                    BluetoothLog.w("BluetoothCommManager_noAck", "unknown error");
                    break;
            }
        } else {
            BluetoothLog.w("BluetoothCommManager_noAck", "tmsSend successful");
        }
        {
            setCloseNoWaitAclDisconnectBroadcast(true);
            closeResource();
        }
        het_download.downloadEnd();
        downloadFlag = false;
        het_download = null;
    }

    @Override
    public void cancelDownload() {
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH_WITH_PROTOCOL_NO_ACK;
    }

    @Override
    public int getCommunicationMode() {
        // Always returns 0 for this channel.
        return 0;
    }

	@Override
	public int openDevice(String identifier, CommunicationCallBack cb, CommunicationMode mode, int baudRate, int send_timeout) {
		return 0;
	}

	/**
	 * Runs a Looper and publishes its Handler in the static mCtrlHandler. Every message is handled
	 * on this one thread, in arrival order.
	 */
	private class CtrlThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			mCtrlHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					BluetoothLog.e("BluetoothCommManager_noAck", "CtrlThread handleMessage result:" + msg.arg1);
					// Each message takes mSendingLock here. Each branch below must release it once
					// before leaving, and before starting any callback thread.
					mSendingLock.lock();
					BluetoothLog.e("BluetoothCommManager_noAck", "CtrlThread  lock 1");
					// arg1 0 means a frame was unpacked, 20 means the channel dropped, and any
					// other value is an error code such as 7 (frame format) or 14 (wait data
					// timeout).
					if (msg.arg1 == 0) {

						//unpack complete
						CommData recvCommData =(CommData) msg.obj;

						if(recvCommData==null){
							BluetoothLog.e("BluetoothCommManager_noAck", "recvCommData==null");
						}
						BluetoothLog.e("BluetoothCommManager_noAck", "Device state:" + getDeviceState());
						switch (getDeviceState()) {
						case 0: // none
							mSendingLock.unlock();
							break;
						case 1: // initialize
							mSendingLock.unlock();
							break;
						case 2: // connected
							mSendingLock.unlock();
							break;
						case 3: // sending
							mSendingLock.unlock();
							break;
						case 4: // receiving

							if(recvCommData==null){
								BluetoothLog.w("BluetoothCommManager_noAck","recvCommData==null in ctrl thread");
							}

							if(recvCommData.getData()==null){
								BluetoothLog.w("BluetoothCommManager_noAck","recvCommData.getData()==null in ctrl thread");
							}

							BluetoothLog.w("BluetoothCommManager_noAck", "SUCCESS STATE_RECVING");
							// Recorded for every received frame, but copied to
							// mRcvDataFrameNumLast only when a type 68 frame is accepted.
							mRcvDataFrameNumNow = recvCommData.getFrameNum();
							BluetoothLog.w("BluetoothCommManager_noAck", "SUCCESS STATE_RECVING,FrameNum= "
									+ mRcvDataFrameNumNow);

							// command, NAK and parameter frames are dropped
							if (recvCommData.getType() == 65
									|| recvCommData.getType() == 78
									|| recvCommData.getType() == 80) {
								BluetoothLog.w("BluetoothCommManager_noAck", "COMMAND/NAK/PARAMATER ABANDON");
								// Dropping a frame while lastStateIsConnected is set returns the
								// device to state 2 (connected).
								if (lastStateIsConnected) {
									BluetoothLog.w("BluetoothCommManager_noAck", "lastStateIsConnected=true,set it false--1");
									lastStateIsConnected = false;

									setDeviceState(2);
								}
								mSendingLock.unlock();

							} else if (recvCommData.getType() == 68) {

								if (lastStateIsConnected) {
									BluetoothLog.w("BluetoothCommManager_noAck", "lastStateIsConnected=true,set it false--2");
									lastStateIsConnected = false;
								}

								// The payload is copied into a final array so the callback thread
								// never reads recvCommData after the lock is released.
								final byte[] payload =
										new byte[recvCommData.getData().size()];
								for (int i = 0;i< recvCommData.getData().size(); i++) {
									payload[i] = recvCommData.getData().get(i);
								}
								mRcvDataFrameNumLast = mRcvDataFrameNumNow;
								resetSendVar();
								if (mWaitDataTimeoutTimer != null) {
									mWaitDataTimeoutTimer.cancel();
									mWaitDataTimeoutTimer = null;
								}

								// The exchange is finished: the timer is cancelled and send state
								// reset before unlocking, and callbacks run after.
								mSendingLock.unlock();

								BluetoothLog.w("BluetoothCommManager_noAck", "downloadFlag=" + downloadFlag + ",commMode=" + commMode);
								if (!downloadFlag) {
									if (commMode == 0) {

										BluetoothLog.w("BluetoothCommManager_noAck", "CtrlThead:commMode=MODE_MASTERSLAVE,isExchanging=" + isExchanging);
										// In master-slave mode only one reply per exchange is
										// delivered. Clearing isExchanging makes later data frames
										// silent.
										if (isExchanging) {
											isExchanging = false;
											new Thread() {
												@Override
												public void run() {
													if (mCallback != null) {
														mCallback.onReceive(payload);
													}
												}
											}.start();
										}
									} else if (commMode == 1) {

										BluetoothLog.w("BluetoothCommManager_noAck", "CtrlThead:commMode=MODE_DUPLEX");
										// In duplex mode every data frame is delivered, whatever
										// isExchanging holds.
										new Thread() {
											@Override
											public void run() {
												if (mCallback != null) {
													mCallback.onReceive(payload);
												}
											}
										}.start();

									}
								}

							} else if (recvCommData.getType() == 77) {

								if (lastStateIsConnected) {
									BluetoothLog.w("BluetoothCommManager_noAck", "lastStateIsConnected=true,set it false--3");
									lastStateIsConnected = false;
								}

								final byte[] payload =
										new byte[recvCommData.getData().size()];
								for (int i = 0;i< recvCommData.getData().size(); i++) {
									payload[i] = recvCommData.getData().get(i);
								}

								// Type 77 reports progress without clearing isExchanging or the
								// timer, so the final type 68 frame of the same exchange is still
								// delivered.
								mSendingLock.unlock();
								if (!downloadFlag) {
									//for master slave  MODE
									if(commMode == 0){
										//callback when exchange kind data
										if(isExchanging) {
											new Thread() {
												@Override
												public void run() {
													if (mCallback != null) {

														mCallback.onProgress(payload);

													}
												}
											}.start();
										}
									}else if (commMode == 1) {
										new Thread() {
											@Override
											public void run() {
												if (mCallback != null) {

													mCallback.onProgress(payload);

												}
											}
										}.start();
									}
								}
							} else {
								if (lastStateIsConnected) {
									BluetoothLog.w("BluetoothCommManager_noAck", "lastStateIsConnected=true,set it false--4");
									lastStateIsConnected = false;
								}
								if (mWaitDataTimeoutTimer != null) {
									mWaitDataTimeoutTimer.cancel();// 关闭定时器
									mWaitDataTimeoutTimer = null;
								}
								resetSendVar();
								mSendingLock.unlock();

								// An unexpected frame type ends the exchange with error 11. This
								// happens in either mode, and only when not downloading.
								if (!downloadFlag) {
									if (isExchanging) {
										isExchanging = false;
									}

									new Thread() {
										@Override
										public void run() {
											if (mCallback != null) {
												mCallback.onError(
														11,
														"Recving StateExchage state error,prompt send command again."
												);
											}
										}
									}.start();
								}
							}
							break;
						case 5: // cancel
							// Only a type 67 reply confirms the cancel. Anything else counts as a
							// failed attempt.
							if (recvCommData.getType() == 67) {
								BluetoothLog.e("BluetoothCommManager_noAck", "cancel success!");
								resetSendVar();
								mSendingLock.unlock();

								if (!downloadFlag) {
									new Thread() {
										@Override
										public void run() {
											if (mCallback != null) {
												mCallback.onError(12,
														"Cancel success.");
											}
										}
									}.start();
								}
								break;
							} else {
								BluetoothLog.e("BluetoothCommManager_noAck", "cancell failed!");
								// A data frame that arrives during cancel is still delivered in
								// duplex mode, then counted as a failed cancel.
								if (recvCommData.getType() == 68) {
									final byte[] payload =
											new byte[recvCommData.getData().size()];
									for (int i = 0;i< recvCommData.getData().size();i++) {
										payload[i] = recvCommData.getData().get(i);
									}
									mRcvDataFrameNumNow = recvCommData.getFrameNum();

									mRcvDataFrameNumLast = mRcvDataFrameNumNow;

									BluetoothLog.w("BluetoothCommManager_noAck", "downloadFlag=" + downloadFlag + ",commMode=" + commMode);
									if (!downloadFlag) {
										if (commMode == 0) {
											BluetoothLog.w("BluetoothCommManager_noAck", "CtrlThead:commMode=MODE_MASTERSLAVE");
										} else if (commMode == 1) {
											BluetoothLog.w("BluetoothCommManager_noAck", "CtrlThead:commMode=MODE_DUPLEX");

											new Thread() {
												@Override
												public void run() {
													if (mCallback != null) {
														mCallback.onReceive(payload);
													}
												}
											}.start();
										}
									}

								}

							}
							// Failed cancels are counted across messages. Counts 1 and 2 resend
							// the cancel frame, and count 3 gives up with error 13.
							mCancelCount++;
							if (mCancelCount > 2) {
								resetSendVar();
								mSendingLock.unlock();

								if (!downloadFlag) {
									new Thread() {
										@Override
										public void run() {
											if (mCallback != null) {
												mCallback.onError(13,
														"Cancel failed.");
											}
										}
									}.start();
								}
							} else {
								mAckTimeout = 1000L;
								// 发送取消控制帧
								CommData commData = new CommData(
										(byte) 67, null);
								exchangeData(commData);
								mSendingLock.unlock();
							}
							break;
						case 6: // shutdown
							// Any reply other than type 83 is a failed shutdown attempt.
							if (recvCommData.getType() == 83) {
								BluetoothLog.e("BluetoothCommManager_noAck", "shutdown success!");
								mSendingLock.unlock();
								mShutDownCondition.open();
							} else {
								BluetoothLog.e("BluetoothCommManager_noAck", "shutdown failed!");

								mShutDownCount++;
								// After the third failure the waiter is released anyway, so a
								// shutdown never blocks forever on an unresponsive device.
								if (mShutDownCount > 2) {
									mSendingLock.unlock();
									mShutDownCondition.open();
								} else {
									// retry shutdown
									mAckTimeout = 1000L;
									CommData commData = new CommData(
											(byte) 83,
											null);
									exchangeData(commData);
									mSendingLock.unlock();
								}

							}
							break;
						default:
							break;
						}
					} else if (msg.arg1 == 20) {
						// The lock is released before the callback thread starts and before
						// closeResource, so nothing below runs while holding it.
						BluetoothLog.e(
								"BluetoothCommManager_noAck",
								"ctrl thread--disconnect,deviceState="
										+ getDeviceState());
						mSendingLock.unlock();
						if (downloadFlag) {
							BluetoothLog.e("BluetoothCommManager_noAck", "ctrl thread--disconnect,is download");
							new Thread() {
								@Override
								public void run() {
									if (dlCallback_temp != null) {
										dlCallback_temp
												.onDownloadError(-11);
									}
								}
							}.start();
						} else {
							BluetoothLog.e("BluetoothCommManager_noAck", "ctrl thread--disconnect,is not download");
							new Thread() {
								@Override
								public void run() {
									if (mCallback != null) {
										mCallback.onError(20,
												"Bluetooth channel disconnected"
										);
									}
								}
							}.start();
						}

						// Runs on the control thread after the user has been notified on a
						// separate thread.
						closeResource();
					} else {

						// Code 8 is only a default. setCode and autoDespriction replace it with
						// the code from arg1.
						final ResultCode result = new ResultCode(
								8,
								"Unknown Error, call closeResource and open device again."
						);

						result.setCode(msg.arg1);
						result.autoDespriction(msg.arg1);

						// frame format error
						if (msg.arg1 == 7) {
							BluetoothLog.e("BluetoothCommManager_noAck", "ctrlThead--FRAMEFORMAT ERROR,code=" + msg.arg1);

							// mSendingLock is released before unpackObjectLock_data is taken, so
							// this thread never holds both locks at once.
							mSendingLock.unlock();

							synchronized (unpackObjectLock_data) {
								// reset unpack state
								curUnpackState = UnpackState.STX;
								rawDataList.clear();
								dataList.clear();

								BluetoothLog.e("BluetoothCommManager_noAck", "ctrlThead--FRAMEFORMAT ERROR,frameNum ="+commFrame.getFrameNumber());

								commFrame = new CommFrame();

								calcLRC = 0;
							}

							// Taken again so the state switch below follows the same rule: every
							// case releases it once.
							mSendingLock.lock();
						}

						BluetoothLog.w("BluetoothCommManager_noAck", "DeviceState=" + getDeviceState());

						switch (getDeviceState()) {
						case 0: // none
							mSendingLock.unlock();
							break;
						case 1: // initialize
							mSendingLock.unlock();
							break;
						case 2: // connected
							if (msg.arg1 == 7) {

								BluetoothLog.w("BluetoothCommManager_noAck", "STATE_CONNECTED--lrcError=" + lrcError);
								if (lrcError) {
									BluetoothLog.w("BluetoothCommManager_noAck", "STATE_CONNECTED--LRC ERROR,send NAK");
									lrcError = false;
								}
								mSendingLock.unlock();
							} else {
								mSendingLock.unlock();
							}
							break;
						case 3: // sending
							// wait data timeout
							if(msg.arg1 == 14){
								// A timeout while still sending is reported only for a
								// master-slave exchange in progress. In every other case it is
								// silently ignored.
								BluetoothLog.w("BluetoothCommManager_noAck", "wait data timeout--state=STATE_SENDING");

								if(!downloadFlag && commMode == 0 && isExchanging){
									isExchanging = false;
									new Thread() {
										@Override
										public void run() {
											if (mCallback != null) {
												mCallback.onTimeout();
											}
										}
									}.start();
								}
							}
							mSendingLock.unlock();
							break;
						case 4: // receiving
							if (msg.arg1 == 7) {
								BluetoothLog.w("BluetoothCommManager_noAck", "STATE_RECVING--lrcError=" + lrcError);
								if (lrcError) {
									BluetoothLog.w("BluetoothCommManager_noAck", "STATE_RECVING--LRC ERROR,send NAK");
									lrcError = false;
								}
								mSendingLock.unlock();
							} else {
								// For any error other than 7, the pending exchange ends here. Code
								// 14 becomes onTimeout in master-slave mode only, and other codes
								// go to onError.
								resetSendVar();
								if (mWaitDataTimeoutTimer != null) {
									mWaitDataTimeoutTimer.cancel();
									mWaitDataTimeoutTimer = null;
								}

								mSendingLock.unlock();

								if(msg.arg1 == 14){
									BluetoothLog.w("BluetoothCommManager_noAck", "wait data timeout--state=STATE_RECVING");
									if (!downloadFlag) {
										BluetoothLog.w("BluetoothCommManager_noAck","ctrlThead:timeout,commMode="+commMode+",isExchanging="+isExchanging );
										if (commMode == 0) {
											if(isExchanging) {
												isExchanging = false;

												new Thread() {
													@Override
													public void run() {
														if (mCallback != null) {
															mCallback.onTimeout();
														}
													}
												}.start();
											}
										}
									}

								}
								else {
									if (!downloadFlag) {
										if (isExchanging) {
											isExchanging = false;
										}

										new Thread() {
											@Override
											public void run() {
												if (mCallback != null) {
													mCallback.onError(
															result.getCode(),
															result.getCodeDespriction()
													);
												}
											}
										}.start();
									}
								}

							}
							break;
						case 5: // cancel
							//record fail for cancel usage
							BluetoothLog.e("BluetoothCommManager_noAck", "cancel failed!");
							// This shares mCancelCount with the frame path above, so unpack errors
							// and wrong replies use up the same three attempts.
							mCancelCount++;
							if (mCancelCount > 2) {
								resetSendVar();
								if (mWaitDataTimeoutTimer != null) {
									mWaitDataTimeoutTimer.cancel();
									mWaitDataTimeoutTimer = null;
								}

								mSendingLock.unlock();

								if (!downloadFlag) {
									if (isExchanging) {
										isExchanging = false;
									}


									new Thread() {
										@Override
										public void run() {
											if (mCallback != null) {
												mCallback.onError(13,
														"Cancel failed.");
											}
										}
									}.start();
								}
							} else {
								//retry cancel
								mAckTimeout = 1000L;
								// 发送取消控制帧
								CommData commData = new CommData((byte) 67, null);
								exchangeData(commData);

								mSendingLock.unlock();
							}
							break;
						case 6: // shutdown
							BluetoothLog.e("BluetoothCommManager_noAck", "shutdown failed!");

							mShutDownCount++;
							if (mShutDownCount > 2) {
								if (mWaitDataTimeoutTimer != null) {
									mWaitDataTimeoutTimer.cancel();
									mWaitDataTimeoutTimer = null;
								}

								mSendingLock.unlock();

								// Opened after unlocking, so the thread waiting for shutdown does
								// not wake while this handler still holds the lock.
								mShutDownCondition.open();
								if (!downloadFlag && isExchanging) {
									isExchanging = false;
								}
							} else {
								// retry shutdown
								mAckTimeout = 1000L;
								CommData commData = new CommData((byte) 83, null);
								exchangeData(commData);
								mSendingLock.unlock();
							}

							break;
						default:
							break;
						}
					}
				}
			};
			Looper.loop();
		}}

	/**
	 * Tries the socket it was given, then other RFCOMM socket creators in turn, until one connects
	 * or an abort condition holds. Every exit except the openFailedReturned ones sets
	 * mSetupConnectionSuccess before opening the condition.
	 */
	private class SetupConnectionThread extends Thread
	{
        private final BluetoothDevice device;
        private BluetoothSocket socket;
        private int method1Used, method2Used, connectAttempts;

        @SuppressLint("NewApi")
		public SetupConnectionThread(BluetoothDevice btDevice) {
            device = btDevice;

            method1Used = 0;
            method2Used = 0;
            connectAttempts = 0;

            // 先从文件系统拿配置参数，如果没有，则从base表获取参数
            BluetoothCommParam tBluetoothCommParam = loadBluetoothCommParameterFromFileSystem(mContext);
            if (null == tBluetoothCommParam) {
                BluetoothLog.w("BluetoothCommManager_noAck", "load par from FileSystem failed, load it from base table");

                // Reached only when the file system gives nothing, so mBluetoothCommParameter must
                // be set by then.
                rfCommMethod = mBluetoothCommParameter.XCP_getRfCommMethod();
                sleepTime = mBluetoothCommParameter.XCP_getSleepTime();
                needPair = mBluetoothCommParameter.XCP_getNeedPair();

                BluetoothLog.w("BluetoothCommManager_noAck", "phone model=" + Build.MODEL + ",RfCommMethod=" + rfCommMethod + ",sleepTime=" + sleepTime
                        + ",needPair=" + needPair);

            } else {
                BluetoothLog.w("BluetoothCommManager_noAck", "load par from FileSystem successful");

                rfCommMethod = tBluetoothCommParam.XCP_getRfCommMethod();
                sleepTime = tBluetoothCommParam.XCP_getSleepTime();
                needPair = tBluetoothCommParam.XCP_getNeedPair();

                BluetoothLog.w("BluetoothCommManager_noAck", "phone model=" + Build.MODEL + ",RfCommMethod=" + rfCommMethod + ",sleepTime=" + sleepTime
                        + ",needPair=" + needPair);
            }

            // Test-mode values replace whatever was loaded above, including needPair.
            if (isTestMode) {
                BluetoothLog.w("BluetoothCommManager_noAck", "isTestMode-user parameter:needPair=" + TestMode_needPair + ",rfCommMethod=" + TestMode_RfCommMethodNum + ",sleepTime="
                        + TestMode_SleepTime);
                needPair = TestMode_needPair;
                rfCommMethod = TestMode_RfCommMethodNum;
                sleepTime = TestMode_SleepTime;
            } else {
                BluetoothLog.w("BluetoothCommManager_noAck", "is not in TestMode");
            }
            // Test-mode values apply to one connection only. The flag is cleared here, and the
            // TestMode_ fields are then overwritten with the values just used. They hold those
            // values before the API-level override below.
            isTestMode = false;
            TestMode_needPair = needPair;
            TestMode_SleepTime = sleepTime;
            TestMode_RfCommMethodNum = rfCommMethod;

            int androidSDKVersion = android.os.Build.VERSION.SDK_INT;
            BluetoothLog.w("BluetoothCommManager_noAck", "Build.VERSION.SDK_INT=" + android.os.Build.VERSION.SDK_INT);
            // Below API level 10 the method is forced to 3, whichever value came from the file,
            // the base table or test mode.
            if (androidSDKVersion < 10) {
                BluetoothLog.w("BluetoothCommManager_noAck", "Build.VERSION.SDK_INT<10,use RfCommMethod 3");
                rfCommMethod = 3;
            }

            BluetoothSocket tmp = null;

            try {
                if (rfCommMethod == 1) {
                    BluetoothLog.w("BluetoothCommManager_noAck", "RfCommMethod=1," + "phone model=" + Build.MODEL);
                    method1Used = 1;
                    tmp = ClsUtils.createInsecureRfcommSocketToServiceRecord(btDevice.getClass(), btDevice, SPP_UUID);
                } else if (rfCommMethod == 2) {
                    BluetoothLog.w("BluetoothCommManager_noAck", "RfCommMethod=2," + "phone model=" + Build.MODEL);

                    method2Used = 1;
                    tmp = ClsUtils.createInsecureRfcommSocket(btDevice.getClass(), btDevice, 6);
                } else if (rfCommMethod == 3) {
                    BluetoothLog.w("BluetoothCommManager_noAck", "RfCommMethod=3," + "phone model=" + Build.MODEL);

                    connectAttempts = 1;
                    tmp = btDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                } else {
                    BluetoothLog.w("BluetoothCommManager_noAck", "RfCommMethod is default," + "phone model=" + Build.MODEL);

                    connectAttempts = 1;
                    rfCommMethod = 3;
                    tmp = btDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                }

            } catch (IOException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "create() failed", e);
                tmp = null;
            } catch (IllegalArgumentException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "IllegalArgumentException-", e);
                e.printStackTrace();
                tmp = null;
            } catch (NoSuchMethodException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "NoSuchMethodException-", e);
                e.printStackTrace();
                tmp = null;
            } catch (IllegalAccessException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "IllegalAccessException-", e);
                e.printStackTrace();
                tmp = null;
            } catch (InvocationTargetException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "InvocationTargetException-", e);
                e.printStackTrace();
                tmp = null;
            }
            socket = tmp;
        }

		@Override
		@SuppressLint("NewApi")
		public void run()
		{
			boolean succ = false;

			BluetoothLog.w(TAG, "BEGIN ConnectThread ");
			
			// An abort requested before the thread started still releases the waiting opener, with
			// failure as the result.
			if (isBreakOpenProcess) {
				BluetoothLog.e(TAG, "user BreakOpenProcess--1");
				if (mSetupConnectionThread != null) {
					mSetupConnectionThread = null;
				}
				mSetupConnectionSuccess=false;
				// need notify
				mSetupConnectionCondition.open();
				return;
			}
			

			// With no socket given, the first attempt is skipped and only the fallbacks below run.
			if (socket != null) {
				// sleepTime comes from the saved parameters. 1000 means a short wait worked
				// before; any other value uses the 3 s path.
				if (sleepTime==1000) {
					
					try {
						BluetoothLog.w(TAG, "BEGIN mmSocket.connect()--0--sleep 1s--par file indicate sleep 1s");
						if (TestMode_notDelay) {
							BluetoothLog.w(TAG, "user set no delay,so no delay--1");
						}else {
							// Example: needPair 1 and not bonded last time gives a 3000 ms wait;
							// every other case here gives 1000 ms.
							if (needPair==1) {
								if (bondedLastTime) {
									BluetoothLog.w(TAG, "par file indicate need pair,bonded Last Time,so sleep 1s");
									Thread.sleep(1000);
								}else {
									BluetoothLog.w(TAG, "par file indicate need pair,not bonded Last Time,so sleep 3s");
									Thread.sleep(3000);
								}
							}else {
								BluetoothLog.w(TAG, "par file indicate need not pair,so sleep 1s");
								Thread.sleep(1000);
							}
						}
						
						// This is a blocking call and will only return on a
						// successful connection or an exception
						BluetoothLog.w(TAG, "BEGIN mmSocket.connect()");
						socket.connect();
						succ = true;
						// Records which creator produced the connected socket. With no flag set,
						// the given socket connected and the value is left unchanged.
						if (method1Used==1) {
							TestMode_RfCommMethodNum=1;
						}else if (method2Used==1) {
							TestMode_RfCommMethodNum=2;
						}else if (connectAttempts==1) {
							TestMode_RfCommMethodNum=3;
						}
						
						// Saving 1000 keeps the short wait for the next open.
						sleepTime=1000;
						// Only a 0 from needPair_adjust is carried into the saved parameters.
						if (needPair_adjust==0) {
							needPair=needPair_adjust;
						}

						BluetoothCommParam btCommPara = new BluetoothCommParam(rfCommMethod, sleepTime, needPair);
						if (!saveBluetoothCommParameterToFileSystem(mContext, btCommPara)) {
							BluetoothLog.e(TAG, "saveBluetoothCommParameterToFileSystem() failed");
						}
					}catch (IOException e) 
					{
						succ = false;
						BluetoothLog.e(TAG, "connect failed--1--IOException--message=" + e.getMessage());
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel5();
						} 
						// An unreachable host ends the whole setup at once. None of the fallbacks
						// below are tried.
						if (e.getMessage().contains("Host is down")) 
						{
							mSetupConnectionThread = null;
							mSetupConnectionSuccess=false;
							// need notify
							mSetupConnectionCondition.open();
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						succ = false;
						BluetoothLog.e(TAG, "connect failed--1--InterruptedException");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel5();
						}
					}catch (NullPointerException e) {
						e.printStackTrace();
						succ = false;
						BluetoothLog.e(TAG, "connect failed--1--NullPointerException");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel5();
						}
					}
					// The opener has already reported failure, so nobody waits on the condition
					// and it is not opened.
					if(openFailedReturned)
					{
						BluetoothLog.e(TAG, "openFailedReturned,setup thread now return--1");
						mOpenFailedBlockCounts++;
						return;
					}else {
						if (succ == false) 
						{
							// No-delay test mode skips this whole retry, not just its waits.
							if (TestMode_notDelay) {
								BluetoothLog.w(TAG, "user set no delay,so no try delay 3s--1");
							}else {
								try
								{
									// Pause, then re-check the abort flags before building a new
									// socket.
									Thread.sleep(1000);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
								// open failed need wait 3s then retry
								
								if (isBreakOpenProcess||isCalibrating||isOpenWithPara||pairing) 
								{
									BluetoothLog.e(TAG, "user BreakOpenProcess--2");
									BluetoothLog.e(TAG, "isBreakOpenProcess=" + isBreakOpenProcess + ",isCalibrating=" + isCalibrating + ",isOpenWithPara=" + isOpenWithPara + ",pairing=" + pairing);
									if (mSetupConnectionThread != null) {
										mSetupConnectionThread=null;
									}
									mSetupConnectionSuccess=false;
									// need notify
									mSetupConnectionCondition.open();
									return;
								}

								try
								{
									// Rebuild the socket with the saved creator, because the
									// failed socket is not reused.
									if (rfCommMethod==1) {
										BluetoothLog.w(TAG, "sleep 1s failed,try sleep 3s--RfCommMethod=1");
										method1Used=1;
										socket = ClsUtils.createInsecureRfcommSocketToServiceRecord(device.getClass(), device, SPP_UUID);
										
									}else if (rfCommMethod==2) {
										BluetoothLog.w(TAG, "sleep 1s failed,try sleep 3s--RfCommMethod=2");
										method2Used=1;
										socket = ClsUtils.createInsecureRfcommSocket(device.getClass(), device, 6);
									}else if (rfCommMethod==3) {
										BluetoothLog.w(TAG, "sleep 1s failed,try sleep 3s--RfCommMethod=3");
										connectAttempts=1;
										socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
									}else {
										BluetoothLog.w(TAG,"sleep 1s failed,try sleep 3s--RfCommMethod is default");
										method1Used=1;
										socket = ClsUtils.createInsecureRfcommSocketToServiceRecord(device.getClass(), device, SPP_UUID);
										
									}
									
									if (socket == null) {
										succ = false;
										BluetoothLog.e(TAG, "mmSocket == null--1--");
									} else {
										// This retry always waits 3 s before connecting.
										Thread.sleep(3000);
										BluetoothLog.w(TAG, "BEGIN mmSocket.connect()--0--sleep 1s failed,try sleep 3s-- ");
										// This is a blocking call and will
										// only return on a
										// successful connection or an
										// exception
										socket.connect();
										succ = true;
										if (method1Used==1) {
											TestMode_RfCommMethodNum=1;
										}else if (method2Used==1) {
											TestMode_RfCommMethodNum=2;
										}else if (connectAttempts==1) {
											TestMode_RfCommMethodNum=3;
										}
										
										// A connect after the longer wait saves 3000, so the next
										// open starts on the 3 s path.
										sleepTime=3000;
										if (needPair_adjust==0) {
											needPair=needPair_adjust;
										}

										BluetoothCommParam btCommPara = new BluetoothCommParam(rfCommMethod, sleepTime, needPair);
										if (!saveBluetoothCommParameterToFileSystem(mContext, btCommPara)) {
											BluetoothLog.e(TAG, "saveBluetoothCommParameterToFileSystem() failed");
										}
									}
								} catch (IOException e) {
									succ = false;
									BluetoothLog.e(TAG, "connect failed--1--IOException--message=" + e.getMessage());
									if (mSetupConnectionThread != null) {
										mSetupConnectionThread.cancel5();
									}
									if (e.getMessage().contains("Host is down")) {
										mSetupConnectionThread = null;
										mSetupConnectionSuccess=false;
										// need notify
										mSetupConnectionCondition.open();
										return;
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
									succ = false;
									BluetoothLog.e(TAG, "connect failed--1--InterruptedException");
									if (mSetupConnectionThread != null) {
										mSetupConnectionThread.cancel5();
									}
								}
								catch (IllegalArgumentException e)
								{
									succ = false;
									e.printStackTrace();
								}
								catch (NoSuchMethodException e)
								{
									succ = false;
									e.printStackTrace();
								}
								catch (IllegalAccessException e)
								{
									succ = false;
									e.printStackTrace();
								}
								catch (InvocationTargetException e)
								{
									succ = false;
									e.printStackTrace();
								}
								catch (NullPointerException e) {
									e.printStackTrace();
									succ = false;
									BluetoothLog.e(TAG, "connect failed--2--NullPointerException");
									if (mSetupConnectionThread != null) {
										mSetupConnectionThread.cancel5();
									}
								}
							}
							
						}
					}
					
					
				}else {
					// The saved wait was not 1000, so connect after 3 s unless no-delay test mode
					// is on.
					try {
						
						if (TestMode_notDelay) {
							BluetoothLog.w(TAG, "user set no delay,so no delay--2");
						}else {
							Thread.sleep(3000);
						}
						BluetoothLog.w(TAG, "BEGIN mmSocket.connect()--0--sleep 3s--par file indicate sleep 3s");
						// This is a blocking call and will only return on a
						// successful connection or an exception
						socket.connect();
						succ = true;
						
						if (method1Used==1) {
							TestMode_RfCommMethodNum=1;
						}else if (method2Used==1) {
							TestMode_RfCommMethodNum=2;
						}else if (connectAttempts==1) {
							TestMode_RfCommMethodNum=3;
						}
						
						sleepTime=3000;
						
						if (needPair_adjust==0) {
							needPair=needPair_adjust;
						}

						BluetoothCommParam btCommPara = new BluetoothCommParam(rfCommMethod, sleepTime, needPair);
						if (!saveBluetoothCommParameterToFileSystem(mContext, btCommPara)) {
							BluetoothLog.e(TAG, "saveBluetoothCommParameterToFileSystem() failed");
						}
					}catch (IOException e) 
					{
						succ = false;
						BluetoothLog.e(TAG, "connect failed--1--IOException--message=" + e.getMessage());
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel5();
						}
						if (e.getMessage().contains("Host is down")) 
						{
							mSetupConnectionThread = null;
							mSetupConnectionSuccess=false;
							// need notify
							mSetupConnectionCondition.open();
							return;
							
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						succ = false;
						BluetoothLog.e(TAG, "connect failed--1--InterruptedException");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel5();
						}
					}catch (NullPointerException e) {
						e.printStackTrace();
						succ = false;
						BluetoothLog.e(TAG, "connect failed--3--NullPointerException");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel5();
						}
					}
				}
			}else {
				succ = false;
				BluetoothLog.w(TAG, "mmSocket=null--0--");
			}
			// Checked after each stage because the opener may give up while a connect() is
			// blocking.
			if(openFailedReturned)
			{
				BluetoothLog.e(TAG, "openFailedReturned,setup thread now return--2");
				mOpenFailedBlockCounts++;
				return;
			}

			BluetoothLog.w(TAG, "phone model=" + android.os.Build.MODEL);
			if (succ == false) 
			{
				// open failed need wait 3s then retry
				if (!isreconnectOpen) 
				{
					// The method-1 fallback runs only on API 10 or later, and only when
					// isreconnectOpen is false. A reconnect open gets only the first attempt.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) 
					{
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						// The abort also applies on the MX4 model when no-delay test mode is on.
						if (isBreakOpenProcess||isCalibrating||isOpenWithPara||pairing||(android.os.Build.MODEL.equals("MX4")&&TestMode_notDelay)) 
						{
							BluetoothLog.e(TAG, "user BreakOpenProcess--4");
							BluetoothLog.e(TAG, "isBreakOpenProcess=" + isBreakOpenProcess + ",isCalibrating=" + isCalibrating + ",isOpenWithPara=" + isOpenWithPara + ",pairing=" + pairing);
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread=null;
							}
							mSetupConnectionSuccess=false;
							// need notify
							mSetupConnectionCondition.open();
							return;
						}
						
						// Skipped if the first retry already used method 1.
						if (method1Used==0) {
							BluetoothLog.w(TAG, "try connect--RfCommMethod=1--sleep 3s ");
							try
							{
								socket = ClsUtils.createInsecureRfcommSocketToServiceRecord(device.getClass(), device, SPP_UUID);
								method1Used=1;
								if (socket == null) {
									succ = false;
									BluetoothLog.e(TAG, "mmSocket == null--2--");
								} else {
									try {
										if (TestMode_notDelay) {
											BluetoothLog.w(TAG, "user set no delay,so no delay--3");
										}else {
											Thread.sleep(3000);
										}
										BluetoothLog.w(TAG, "BEGIN mmSocket.connect()---1 ");
										// This is a blocking call and will
										// only return on a
										// successful connection or an
										// exception
										socket.connect();
										succ = true;

										if (method1Used==1) {
											TestMode_RfCommMethodNum=1;
										}
										rfCommMethod=1;
										
										// Keep 3000 only if the parameter file asked for it;
										// otherwise save 1000. A null mBluetoothCommParameter
										// lands in the NullPointerException catch below, so the
										// attempt counts as failed after connect() returned.
										if (mBluetoothCommParameter.XCP_getSleepTime()==3000) 
										{
											BluetoothLog.w(TAG, "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---1 ");
											sleepTime=3000;
										}else {
											sleepTime=1000;
										}
										
										if (needPair_adjust==0) {
											needPair=needPair_adjust;
										}

										BluetoothCommParam btCommPara = new BluetoothCommParam(rfCommMethod, sleepTime, needPair);
										if (!saveBluetoothCommParameterToFileSystem(mContext, btCommPara)) {
											BluetoothLog.e(TAG, "saveBluetoothCommParameterToFileSystem() failed");
										}
									} catch (IOException e) {
										succ = false;
										BluetoothLog.e(TAG, "connect failed--2--IOException--message=" + e.getMessage());
										if (mSetupConnectionThread != null) {
											mSetupConnectionThread.cancel5();
										}
										if (e.getMessage().contains("Host is down")) {
											mSetupConnectionThread = null;
											mSetupConnectionSuccess=false;
											// need notify
											mSetupConnectionCondition.open();
											return;
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
										succ = false;
										BluetoothLog.e(TAG, "connect failed--2--InterruptedException");
										if (mSetupConnectionThread != null) {
											mSetupConnectionThread.cancel5();
										}
									}catch (NullPointerException e) {
										e.printStackTrace();
										succ = false;
										BluetoothLog.e(TAG, "connect failed--4--NullPointerException");
										if (mSetupConnectionThread != null) {
											mSetupConnectionThread.cancel5();
										}
									}
								}
							}
							catch (IOException e) {
								succ = false;
								e.printStackTrace();
							}catch (IllegalArgumentException e)
							{
								succ = false;
								BluetoothLog.e(TAG, "IllegalArgumentException-", e);
								e.printStackTrace();
							}
							catch (NoSuchMethodException e)
							{
								succ = false;
								BluetoothLog.e(TAG, "NoSuchMethodException-", e);
								e.printStackTrace();
							}
							catch (IllegalAccessException e)
							{
								succ = false;
								BluetoothLog.e(TAG, "IllegalAccessException-", e);
								e.printStackTrace();
							}
							catch (InvocationTargetException e)
							{
								succ = false;
								BluetoothLog.e(TAG, "InvocationTargetException-", e);
								e.printStackTrace();
							}
								
						}
						
					}
				}
				
			}
			
			
			if(openFailedReturned)
			{
				BluetoothLog.e(TAG, "openFailedReturned,setup thread now return--3");
				mOpenFailedBlockCounts++;
				return;
			}
			// Method-3 fallback: the service-record socket from the platform API. It runs only on
			// failure, and not for a reconnect open.
			if (succ == false && !isreconnectOpen) {
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					// open failed need wait 3s then retry
					if (isBreakOpenProcess||isCalibrating||isOpenWithPara||pairing||(android.os.Build.MODEL.equals("MX4")&&TestMode_notDelay)) 
					{
						BluetoothLog.e(TAG, "isBreakOpenProcess=" + isBreakOpenProcess + ",isCalibrating=" + isCalibrating + ",isOpenWithPara=" + isOpenWithPara + ",pairing=" + pairing);
						BluetoothLog.e(TAG, "user BreakOpenProcess--5");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread=null;
						}
						mSetupConnectionSuccess=false;
						// need notify
						mSetupConnectionCondition.open();
						return;
					}

				// Skipped if the first retry already used method 3.
				if (connectAttempts==0) {
					BluetoothLog.w(TAG, "try connect--RfCommMethod=3--sleep 3s ");
					try
					{
						BluetoothLog.w(TAG, "RfCommMethod=3 ");
						socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
						connectAttempts=1;

						if (socket == null) {
							succ = false;
							BluetoothLog.e(TAG, "mmSocket == null--3--");
						} else {
							try {
								if (TestMode_notDelay) {
									BluetoothLog.w(TAG, "user set no delay,so no delay--4");
								}else {
									Thread.sleep(3000);
								}
								BluetoothLog.w(TAG, "BEGIN mmSocket.connect()---3 ");
								// This is a blocking call and will
								// only return on a
								// successful connection or an
								// exception
								socket.connect();
								succ = true;
								if (connectAttempts==1) {
									TestMode_RfCommMethodNum=3;
								}
								rfCommMethod=3;
								
								if (mBluetoothCommParameter.XCP_getSleepTime()==3000) 
								{
									BluetoothLog.w(TAG, "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---2 ");
									sleepTime=3000;
								}else 
								{
									sleepTime=1000;
								}
								
								if (needPair_adjust==0) {
									needPair=needPair_adjust;
								}

								BluetoothCommParam btCommPara = new BluetoothCommParam(rfCommMethod, sleepTime, needPair);
								if (!saveBluetoothCommParameterToFileSystem(mContext, btCommPara)) {
									BluetoothLog.e(TAG, "saveBluetoothCommParameterToFileSystem() failed");
								}
							} catch (IOException e) {
								succ = false;
								BluetoothLog.e(TAG, "connect failed--4--IOException--message=" + e.getMessage());
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel5();
								}
								if (e.getMessage().contains("Host is down")) {
									mSetupConnectionThread = null;
									mSetupConnectionSuccess=false;
									// need notify
									mSetupConnectionCondition.open();
									return;
									
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								succ = false;
								BluetoothLog.e(TAG, "connect failed--1--InterruptedException");
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel5();
								}
							}catch (NullPointerException e) {
								e.printStackTrace();
								succ = false;
								BluetoothLog.e(TAG, "connect failed--6--NullPointerException");
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel5();
								}
							}
						}
					}
					catch (IOException e)
					{
						succ = false;
						e.printStackTrace();
					} 
					catch (IllegalArgumentException e)
					{
						succ = false;
						BluetoothLog.e(TAG, "IllegalArgumentException-", e);
						e.printStackTrace();
					}
						
				}
			}
				
			if(openFailedReturned)
			{
				BluetoothLog.e(TAG, "openFailedReturned,setup thread now return--4");
				mOpenFailedBlockCounts++;
				return;
			}
			// Method-2 fallback, the last stage: an insecure socket on a fixed channel, built
			// through ClsUtils.
			if (succ == false && !isreconnectOpen) {
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				// open failed need wait 3s then retry
				if (isBreakOpenProcess||isCalibrating||isOpenWithPara||pairing||(android.os.Build.MODEL.equals("MX4")&&TestMode_notDelay)) 
				{
					BluetoothLog.e(TAG, "user BreakOpenProcess--6");
					BluetoothLog.e(TAG, "isBreakOpenProcess=" + isBreakOpenProcess + ",isCalibrating=" + isCalibrating + ",isOpenWithPara=" + isOpenWithPara + ",pairing=" + pairing);
					if (mSetupConnectionThread != null) {
						mSetupConnectionThread=null;
					}
					mSetupConnectionSuccess=false;
					// need notify
					mSetupConnectionCondition.open();
					return;
				}
				
				// Skipped if the first retry already used method 2.
				if (method2Used==0) {
					BluetoothLog.w(TAG, "try connect--RfCommMethod=2--sleep 3s ");
					try
					{
						BluetoothLog.w(TAG, "RfCommMethod=2 ");
						socket = ClsUtils.createInsecureRfcommSocket(device.getClass(), device, 6);
						method2Used=1;

						if (socket == null) {
							succ = false;
							BluetoothLog.e(TAG, "mmSocket == null--4--");
						} else {
							try {
								if (TestMode_notDelay) {
									BluetoothLog.w(TAG, "user set no delay,so no delay--5");
								}else {
									Thread.sleep(3000);
								}
								BluetoothLog.w(TAG, "BEGIN mmSocket.connect()---2 ");
								// This is a blocking call and will
								// only return on a
								// successful connection or an
								// exception
								socket.connect();
								succ = true;
								
								if (method2Used==1) {
									TestMode_RfCommMethodNum=2;
								}
								
								if (needPair_adjust==0) {
									needPair=needPair_adjust;
								}
								rfCommMethod=2;
								{

									if (mBluetoothCommParameter.XCP_getSleepTime()==3000) 
									{
										BluetoothLog.w(TAG, "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---3 ");
										sleepTime=3000;
									}else {
										sleepTime=1000;
									}
									
									BluetoothCommParam btCommPara = new BluetoothCommParam(rfCommMethod, sleepTime, needPair);
									if (!saveBluetoothCommParameterToFileSystem(mContext, btCommPara)) {
										BluetoothLog.e(TAG, "saveBluetoothCommParameterToFileSystem() failed");
									}
								}
							} catch (IOException e) {
								succ = false;
								BluetoothLog.e(TAG, "connect failed--3--IOException--message=" + e.getMessage());
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel5();
								}
								if (e.getMessage().contains("Host is down")) {
									mSetupConnectionThread = null;
									mSetupConnectionSuccess=false;
									// need notify
									mSetupConnectionCondition.open();
									return;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								succ = false;
								BluetoothLog.e(TAG, "connect failed--3--InterruptedException");
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel5();
								}
							}catch (NullPointerException e) {
								e.printStackTrace();
								succ = false;
								BluetoothLog.e(TAG, "connect failed--7--NullPointerException");
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel5();
								}
							}
						}
					}
					catch (IOException e) {
						succ = false;
						e.printStackTrace();
					}
					catch (IllegalArgumentException e)
					{
						succ = false;
						e.printStackTrace();
					}
					catch (NoSuchMethodException e)
					{
						succ = false;
						e.printStackTrace();
					}
					catch (IllegalAccessException e)
					{
						succ = false;
						e.printStackTrace();
					}
					catch (InvocationTargetException e)
					{
						succ = false;
						e.printStackTrace();
					}
						
				}				
			}
			
			// All stages failed. Clear the thread reference and release the opener with failure as
			// the result.
			if (succ == false) {
				BluetoothLog.e(TAG, "connect failed");
				mSetupConnectionThread = null;
				mSetupConnectionSuccess=false;
				// need notify
				mSetupConnectionCondition.open();
				return;
			} else {
				BluetoothLog.w(TAG, "connect ok");
				// Publish the socket before the exchange thread starts, so the manager holds the
				// socket that thread uses.
				mBluetoothSocket = socket;
				mSetupConnectionThread = null;

				// Only one exchange thread may own a link, so any previous one is cancelled before
				// its replacement starts.
				if (mExchangeThread != null) {
					mExchangeThread.cancel4();
					mExchangeThread = null;
				}
				mExchangeThread = new ExchangeThread(socket);
				mExchangeThread.start();
			}
			
			// The opener is released only after the exchange thread has been started and 100 ms
			// have passed.
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			// The flag is set before open() so the released opener reads true.
			mSetupConnectionSuccess=true;
			// need notify
			mSetupConnectionCondition.open();

		}

        /*
         * Closes ongoing connection attempt.
         */
        public void cancel5() {
            try {
                BluetoothLog.w("BluetoothCommManager_noAck", "SetupConnectionThread--cancel()");
                // When readBlockFlag is set, the socket is closed without taking msocketLock.
                if (readBlockFlag == true) {
                    BluetoothLog.w("BluetoothCommManager_noAck", "SetupConnectionThread--cancel()--readBlockFlag="
                            + readBlockFlag);
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                } else {
                    boolean getSocketLock = false;
                    try {
                        // Waits at most one second; on timeout or interrupt getSocketLock stays
                        // false and the socket is still closed.
                        getSocketLock = msocketLock.tryLock(
                                1L, TimeUnit.SECONDS);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    BluetoothLog.w("BluetoothCommManager_noAck", "SetupConnectionThread--cancel()--get socketObjectLock");
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }

                    // Unlock only when tryLock succeeded, since releasing a lock this thread does
                    // not hold may throw.
                    if (getSocketLock) {
                        msocketLock.unlock();
                    }
                }
            } catch (IOException e) {
                BluetoothLog.e("BluetoothCommManager_noAck",
                        "unable to close socket,socket during connection failure", e);
            }
        }}

    private class ExchangeThread extends Thread {
        private BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;

        public ExchangeThread(BluetoothSocket tmpSocket) {
            BluetoothLog.w("BluetoothCommManager_noAck", "create ExchangeThread");

            socket = tmpSocket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = tmpSocket.getInputStream();
                tmpOut = tmpSocket.getOutputStream();
            } catch (IOException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "temp sockets not created", e);
            }

            // If getting either stream failed, the field stays null. run() then leaves through its
            // NullPointerException handler on the first available() call.
            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        @Override
		public void run() {
            int read = 0;
            byte[] tmpBuffer = new byte[1024 * 4];

            try {
                while (!userCloseDevice) {
                    // The lock is taken once per pass and must be released on every way out: both
                    // early returns, the end of the pass and each catch block.
                    msocketLock.lock();

                    // 检测蓝牙是否关闭，如果关闭，则上报错误
                    if (!mBluetoothAdapter.isEnabled()) {
                        BluetoothLog.w("BluetoothCommManager_noAck", "BluetoothAdapter is disabled");
                        if (msocketLock != null) {
                            try {
                                msocketLock.unlock();
                            } catch (IllegalMonitorStateException e) {
                                BluetoothLog.e("BluetoothCommManager_noAck", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                            }
                        }

                        // report the link error (arg1 = 20) to the control handler
                        if (!userCloseDevice && mCtrlHandler != null) {
                            Message msg = mCtrlHandler.obtainMessage();
                            msg.arg1 = 20;
                            msg.obj = null;
                            msg.sendToTarget();
                        }
                        return;// 退出线程
                    }
                    // 如果socket正在关闭，则不进行read操作
                    if (socket == null) {
                        msocketLock.unlock();
                        return;
                    }

                    // read() runs only when bytes are already waiting, so a normal pass never
                    // blocks while holding the lock.
                    if (inputStream.available() != 0) {
                        BluetoothLog.w("BluetoothCommManager_noAck", "begin read");

                        // readBlockFlag marks that this thread is inside read() while holding
                        // msocketLock. cancel4() uses it to close the socket without waiting for
                        // the lock, which is what makes a blocked read() return.
                        readBlockFlag = true;

                        BluetoothLog.w("BluetoothCommManager_noAck", "begin read------22222");
                        for (int j = 0; j < tmpBuffer.length; j++) {
                            tmpBuffer[j] = 0;
                        }

                        read = inputStream.read(tmpBuffer);

                        readBlockFlag = false;

                        // tmpBuffer is reused on the next pass, so each message gets its own copy
                        // of exactly the bytes read. For example, 37 bytes read give a 37-byte
                        // array, sent with what = 2 and arg1 = 37.
                        if (read > 0) {
                            byte[] buffer = new byte[read];
                            System.arraycopy(tmpBuffer, 0, buffer, 0, read);
                            BluetoothLog.e("BluetoothCommManager_noAck", "read thread readLen=" + read);

                            // while downloading, the data goes to the download unpacker
                            if (downloadFlag) {
                                if (het_download != null && het_download.mUnpackDataHandler != null) {
                                    het_download.mUnpackDataHandler.obtainMessage(2, read, -1, buffer).sendToTarget();
                                }
                            } else if (mUnpackDataHandler != null) {
                                mUnpackDataHandler.obtainMessage(2, read, -1, buffer).sendToTarget();
                            }
                        }
                    }

                    msocketLock.unlock();
                }

                BluetoothLog.w("BluetoothCommManager_noAck", "user close device, so exit ExchangeThread");
            } catch (IOException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "IOException in ExchangeThread run()");
                if (msocketLock != null) {
                    // The exception may come after this thread has already unlocked. Unlocking a
                    // lock it does not own throws IllegalMonitorStateException, which is caught
                    // here.
                    try {
                        msocketLock.unlock();
                    } catch (IllegalMonitorStateException e1) {
                        BluetoothLog.e("BluetoothCommManager_noAck", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                    }
                }

                if (!userCloseDevice && mCtrlHandler != null) {
                    Message msg = mCtrlHandler.obtainMessage();
                    msg.arg1 = 20;
                    msg.obj = null;
                    msg.sendToTarget();
                }
            } catch (java.lang.NullPointerException npe) {
                npe.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck", "NullPointerException in ExchangeThread run()");
                if (msocketLock != null) {
                    try {
                        msocketLock.unlock();
                    } catch (IllegalMonitorStateException e1) {
                        BluetoothLog.e("BluetoothCommManager_noAck", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck", "unknown Exception in ExchangeThread run()");
                if (msocketLock != null) {
                    try {
                        msocketLock.unlock();
                    } catch (IllegalMonitorStateException e1) {
                        BluetoothLog.e("BluetoothCommManager_noAck", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                    }
                }
            }
        }

        /**
         * Write to the connected OutStream.
         * 
         * @param buffer
         *            The bytes to write
         */
        public void write(byte[] buffer) {
            try {
                outputStream.write(buffer);
            } catch (IOException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "Exception during write", e);
                // A write failure is reported even when userCloseDevice is set, unlike the reports
                // in run().
                if (mCtrlHandler != null) {
                    Message msg = mCtrlHandler.obtainMessage();
                    msg.arg1 = 20;
                    msg.obj = null;
                    msg.sendToTarget();
                }
            }
        }

        public void cancel4() {
            boolean locked = false;

            try {
                BluetoothLog.w("BluetoothCommManager_noAck", "ExchangeThread--cancel()");

                // The reader holds the lock for the whole read, so taking the lock here could wait
                // until data arrives. Closing the socket directly ends the read instead.
                if (readBlockFlag == true) {
                    BluetoothLog.w("BluetoothCommManager_noAck", "ExchangeThread--cancel()" + "--readBlockFlag=" + readBlockFlag);
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }

                } else {
                    try {
                        BluetoothLog.w("BluetoothCommManager_noAck", "time0=" + System.currentTimeMillis());
                        // Waits at most one second for the reader to finish an iteration. The
                        // socket is closed even if the wait times out.
                        locked = msocketLock.tryLock(1, TimeUnit.SECONDS);
                        BluetoothLog.w("BluetoothCommManager_noAck", "time1=" + System.currentTimeMillis());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    BluetoothLog.w("BluetoothCommManager_noAck", "ExchangeThread--cancel()" + "--get socketObjectLock");
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }

                    // Unlock only when tryLock succeeded. Otherwise this thread does not own the
                    // lock.
                    if (locked) msocketLock.unlock();
                }

            } catch (IOException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "close() of connect socket failed", e);
            }

        }}
	private static final String		TAG									= "BluetoothCommManager_noAck";

	private enum StartState
	{
		NOTSTART,
		START,
		FINISHED
	}

	private enum FrameParseState
	{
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

    private class UnpackDataThread extends Thread {
        @Override
        public void run() {
            // Looper.prepare must come before the no-argument Handler, which binds to the current
            // thread's looper; mUnpackDataHandler stays null until this thread gets here.
            Looper.prepare();
            mUnpackDataHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    BluetoothLog.w("BluetoothCommManager_noAck", "UnpackDataThread handleMessage data len=:" + msg.arg1);
                    switch (msg.what) {
                        // Only what 2 carries a byte array in obj; a frame parse failure is
                        // reported to the control handler as arg1 7, and dropped if that handler
                        // is null.
                        case 2:
                            byte[] data = (byte[]) (msg.obj);
                            BluetoothLog.w("BluetoothCommManager_noAck", "data len=" + data.length);
                            try {
                                UnPackBluetoothFrame(data, data.length);
                            } catch (FrameParseException e1) {
                                BluetoothLog.e("BluetoothCommManager_noAck", e1.toString());
                                if (mCtrlHandler != null) {
                                    Message ctrlmsg = mCtrlHandler.obtainMessage();
                                    ctrlmsg.arg1 = 7;
                                    ctrlmsg.obj = null;
                                    ctrlmsg.sendToTarget();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            // Blocks for the life of the looper, so run does not return until the looper quits.
            Looper.loop();
        }}}
