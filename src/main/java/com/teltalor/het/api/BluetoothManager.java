package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.adapter.CommParameter;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.comm.api.DeviceInfo;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import android.util.Log;
import com.teltalor.het.comm.api.CalibrateParamCallback;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;
import android.content.IntentFilter;
import com.teltalor.het.utils.Util;
import java.util.HashMap;
import java.util.TimerTask;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import com.teltalor.het.tool.unsUtil;
import java.io.File;
import android.bluetooth.BluetoothSocket;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;


/**
 * Bluetooth link manager. Outgoing frames go through exchangeData, and incoming frames, link loss
 * and timeouts arrive as messages on one control thread. That thread runs a state machine keyed on
 * the device state: 0 disconnected, 1 setting up the connection, 2 connected, 3 sending, 4
 * receiving, 5 cancelling, 6 shutting down.
 */
@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase {
	private static final String DEBUG_TAG = "BluetoothCommManager";
	public static final int MESSAGE_READ = 2;
	    private String pinCode = "0000";
    
    private boolean needSetpin = false;
	private boolean defaultNeedSetpin = false;
	    private String identifiers = null;//重连时使用的设备标识
    private boolean reconnected = false;

	// PASSKEY---配对密码
	public static PasskeyCallBack passkeyCb = null;
	public static int mPassKey = 0;//标示通信方式（0：主从，1：双工）

    /**
     * Resends after a reconnect. At 1, the next timeout gives up and drops the link.
     */
    private int reconnectSendRepeatCount = 0;
	// 是否由用户关闭了设备
	private boolean		userCloseDevice = false;//广播接收所在的线程
    private Timer mWaitAckTimeoutTimer = null;// /< Ack计时器
	private Timer mWaitDataTimeoutTimer = null;// /< 数据定时器
	private long mTransferTimeStart = 0;

	/*
	 * the value is set according to the type of the parameter that user
	 * called @function "tryOpenDevice".
	 */
	private int commMode = -1;//重连后重发的次数
    /**
     * True while a master-slave request waits for its reply. Data and progress are delivered only
     * then, and data delivery clears it.
     */
    private boolean isExchanging = false; /*当reconnect过程中，用户调用了closeDevice*/
	    
	    private boolean isreconnectOpen = false;
	    
	    private BluetoothDevice btDevice = null;

    private int creabBondCount = 0;

	// 设备蓝牙配对状态
	private int bondState = 0;

	// device is re_open by open_With_Para
	private boolean isOpenWithPara = false;
	    
	    private Timer mScanTimeoutTimer = null; 
	private Set<BluetoothDevice> bondedDevices = null;

	public interface PasskeyCallBack {
		public void onPasskey(int passkey);}
    /**
     * Declared but not read in openDevice.
     */
    private enum ProgressState {
        NOTSTART,
        START,
        FINISHED
    }
  
  /**
   * States of the frame parser, in the order the fields arrive: start byte, frame type, frame
   * number high then low byte, length high then low byte, data, LRC check byte, end byte.
   */
  private enum UnpackState
  {
        /**
         * Parser states in the order the frame fields arrive. Frame number and length take two
         * bytes each, high byte first, which gives the 16-bit frame numbers that wrap at 65536
         * below.
         */
        STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
    }
	    

	    /**
	     * Frame parser state, advanced one byte at a time in this order: STX, type, frame number
	     * high then low byte, length high then low byte, data, LRC, ETX.
	     */
	    private UnpackState curUnpackState = UnpackState.STX;//当前解包状态

    private ArrayList<Byte> rawDataList = new ArrayList<Byte>();//收到的完整数据
    private ArrayList<Byte> dataList = new ArrayList<Byte>();//收到的一帧的有效数据
    private CommFrame commFrame = null;

    /**
     * Running XOR over the type, number, length and data bytes; STX and ETX are not included. It
     * is reset to 0 only after a matching LRC.
     */
    private byte calcLRC = 0;
    /**
     * Guards the frame parser fields; the format-error reset takes it around curUnpackState, the
     * lists, commFrame and calcLRC.
     */
    private Object unpackObjectLock_data = new Object();//用于判断现在的设备状态因为reconnect动作而改变的问题
    /**
     * Held by both the disconnect handling and the timeout reconnect so that only one
     * close-and-reopen runs at a time.
     */
    private Object reconnectObjectLock = new Object(); //send download data flag
	private boolean needWaitDataTimeout = true;

    /**
     * 用于中断打开设备的过程
     */
    private boolean isBreakOpenProcess = false;// 等于0时不进行配对，直接连接
	
	// 是否处于普通配对的过程中
	private boolean pairing = false;

    // Member fields
    private BluetoothAdapter mBtAdapter;

	/* 保存连接蓝牙的线程变量*/
	private SetupConnectionThread mSetupConnectionThread;
    
    private ExchangeThread mExchangeThread;
    /**
     * false sends downLoad to downLoad_cfg.
     */
    private boolean bAbroadVersion = false;

	// 广播进程的Handler
	private HandlerThread broadcastThread = null;
	    private Handler broadcastHandler = null;
    
    private HandlerThread broadcastThreadConnect = null;
	    private Handler broadcastHandlerConnect = null;
	    
	    private boolean openFailedReturned = false;
	// 上次连接时，蓝牙设备还是否是已绑定状态
	private boolean bondedLastTime = false;
	    private boolean lrcError = false;
	// 是否已经完成了搜索
	private boolean		isSearchComplete = false;
    /**
     * Set while a connected device starts sending on its own; the first frame received afterwards
     * clears it.
     */
    private boolean lastStateIsConnected = false;
		
	/**
	 * -1 until SetupConnectionThread loads the parameters.
	 */
	private short rfCommMethod = -1;//1 createInsecureRfcommSocketToServiceRecord method; 2 createInsecureRfcommSocket method; 3 createRfcommSocketToServiceRecord method
	
	private short sleepTime = -1;
	/**
	 * A value of 0 makes openDevice skip bonding. needPair_adjust is reset to -1 on each open and
	 * set to 0 when bonding is abandoned.
	 */
	private short needPair = -1;
	    /**
	     * Reset to -1 on every open; set to 0 when the connection goes ahead without a completed
	     * bond.
	     */
	    private short needPair_adjust = (short)-1;//控制线程的handler
    private CtrlThread mCtrlThread = null;//控制线程
    private UnpackDataThread mUnpackDataThread = null;//解包线程
    private Handler mUnpackDataHandler = null;
	
	
	private ConditionVariable mSetupThreadCancelCondition = null;

	// 当前通信方式
	private BluetoothCommParam mBluetoothCommParameter = null;// 配合needPair使用
	
	private int repeatCount = 0;//标示重复发送次数，发送失败了重复3次
    private int repeatCount_wrongACK = 0;//ConnectThread使用
    private ConditionVariable mSendFrameBlockConditione = null;//等待ACK的超时时间（毫秒）
    private CommData commdata = null;//最近发送的数据，用于重发
    /**
     * Both start above 65535, outside the 16-bit frame number range used by the wrap logic. The
     * first data frame received therefore can never equal mRcvDataFrameNumLast and be dropped as a
     * repeat.
     */
    private int mRcvDataFrameNumNow = 75536;
    private int mRcvDataFrameNumLast = 75536;
	private static final int MSGWHAT_BLUETOOTHADAPTER = 1;

    /******
     * AdapterHandler
     *******/
    private class AdapterHandler extends Handler {
        public AdapterHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (btaObjectLock) {
                switch (msg.what) {
                    case 1:
                        //get default BluetoothAdapter
                        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                        // The waiter must wait on btaObjectLock. notify wakes only one waiter, and
                        // only a message with what 1 wakes it.
                        btaObjectLock.notify();// tell the waiting thread mBluetoothAdapter is initialized
                        break;

                    default:
                        break;
                }
            }
        }}	
	
	// 本地蓝牙设备
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * btaObjectLock is declared after this handler, but handleMessage can only run after
	 * construction, so the lock is set by then.
	 */
	private AdapterHandler btaHandler = new AdapterHandler(Looper.getMainLooper());

    private Object btaObjectLock = new Object();

	/**
	 * Same value as MSGWHAT_BLUETOOTHADAPTER, which is harmless because each goes to a different
	 * handler.
	 */
	private static final int MSGWHAT_SEARCH_COMPLETE = 1;


    /******
     * SearchCompleteHandler
     *******/
    private class SearchCompleteHandler extends Handler {
        @SuppressLint("HandlerLeak")
        public SearchCompleteHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (btSearchObjectLock) {
                switch (msg.what) {
                    case 1: //complete because stopDiscovery or timeout
                        if (sDeviceSearchListener != null) {
                            BluetoothLog.w("BluetoothCommManager", "complete search because stopDiscovery or timeout! isSearchComplete:" + isSearchComplete);
                            // The flag makes discoverComplete fire at most once while
                            // isSearchComplete stays true, whether stopDiscovery or the timeout
                            // arrives first.
                            if (!isSearchComplete) {
                                isSearchComplete = true;
                                sDeviceSearchListener.discoverComplete();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }}
	
	private SearchCompleteHandler btSearchHandler = new SearchCompleteHandler(Looper.getMainLooper());

    private Object btSearchObjectLock = new Object();

	public static final int DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE = -1;// 文件路径不支持的文件类型
	public static final int DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE_IN_UNS = -2;// UNS文件中不支持的文件路径
	public static final int DOWNLOAD_ERROR_HANDSHARK_FAILED = -3; // 握手失败
	public static final int DOWNLOAD_ERROR_FILEPATH_WRONG = -4; // 文件路径错误
	public static final int DOWNLOAD_ERROR_FILE_OPERATE_FAILED = -5;// 打开文件失败
	public static final int DOWNLOAD_ERROR_DEVICE_NOT_OPEN = -6;// 未打开设备
	public static final int DOWNLOAD_ERROR_IS_DOWNLOADING_STATE = -7; // 当前正在下载
	public static final int DOWNLOAD_ERROR_NO_RESPOND_ACK = -8;// 未响应ACK
	public static final int DOWNLOAD_ERROR_WRONG_FRAM = -9;// 数据帧错误
	public static final int DOWNLOAD_ERROR_EXCHANGE_ERROR_STATE = -10;// 设备错误状态
	public static final int DOWNLOAD_ERROR_BLUETOOTH_DISCONNECTED = -11;//下载过程中，蓝牙断开
	public static final int DOWNLOAD_ERROR_HANDSHARK_TIMEOUT = -12;//下载过程中，握手超时
	public static final int DOWNLOAD_ERROR_UNS_FILE_CRC_ERROR = -13;//下载UNS总　CRC校验失败

	public static final int DOWNLOAD_ERROR_SUSPEND_OK = -14;//下载文件中，操作者取消下载操作成功
	public static final int DOWNLOAD_ERROR_SUSPEND_FAILED = -15;//下载文件中，操作者取消下载操作失败
	public static final int DOWNLOAD_ERROR_CLEAR_DEVICE_BUFFER_FAILED = -16;//下载文件中，清Device端数据通信buffer失败
	public static final int DOWNLOAD_ERROR_COM_MODE_NOT_DUPLEX = -17;//下载文件中，通信模式非双工模式
	public static final int DOWNLOAD_ERROR_NOT_FIND_MATCH_FILE = -18;// 在同一目录下没找到匹配文件
	public static final int DOWNLOAD_ERROR_UNKNOWN_ERROR = -100;// 未知错误问题

	// cmp type
	public static final int USER = 0x01; // 用户
	public static final int PARA = 0x02; // 参数
	public static final int UNS = 0x03; // UNS
	public static final int FONT = 0x04; // 字库
	public static final int USCFG = 0x05; // 参数
	public static final int DBCFG = 0x06; // 参数
	public static final int PROMPT = 0x07; // prompt
	public static final int BTFW = 0x08;// BT FW
	public static final int GM = 0x09; // GM
	public static final int WPP = 0x0A;// wpp
	public static final int NEWLAND = 50; // newland cmp
	public static final int CTRL = 0;
	/*
	 * Communication mode.MODE_MASTERSLAVE means communicating with other
	 * communication devices in the way of "One can only be master and the other
	 * can be slave".MODE_DUPLEX means communicating with other communication
	 * devices in the way of "Each other is master".
	 */
	public static final int MODE_MASTERSLAVE = 0;// 非双工
	public static final int MODE_DUPLEX = 0x01;// 双工
	public static final int NO_SUPPORT = 51;

	public static final int FRAME_NOT_OVER = 1;
	public static final int FRAME_REPEAT = 11;
	public static final int FRAME_SUB = 12;
	public static final int FRAME_STX_ERROR = -1;
	public static final int FRAME_LENGTH_ERROR = -2;
	public static final int FRAME_TYPE_ERROR = -3;
	public static final int FRAME_LRC_ERROR = -4;
	public static final int FRAME_ETX_ERROR = -5;
	public static final int FRAME_IGNORE_ERROR = -11;
	public static final int FRAME_NUMBER_ERROR = -12;
	public static final int FRAME_PROTOCOL_ERROR = -13;
	public static final int FRAME_DATA_ERROR = -14;

    /**
     * ASCII start-of-text byte. It is the value a frame begins with when parsing is in the STX
     * state.
     */
    private static final byte STX = 0x02;//类似于协议帧头
	private static final byte ETB = 0x17;
	private static final byte ETX = 0x03;//类似于协议帧尾
	
	
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	
	/* 是否已打开(已连上蓝牙设备)  */
	private boolean mOpenState = false;
	//接收数据状态
	private static final int STATE_RECVING = 4;
	/** no send cmd operation state */
	private boolean mSendingState = false;
	// 是否创建成功
	private boolean mSetupConnectionSuccess = false;//ConnectThread连接中间结果
    private ConditionVariable mSetupConnectionCondition = null;
	    private ConditionVariable mSetupBondCondition = null;
	// 蓝牙关闭阻塞成功标志
	private ConditionVariable mShutDownCondition = null;//ACK的帧号不对时的重发次数
    /**
     * Counts failed cancels across the frame and timeout branches; the third failure gives up.
     */
    private int mCancelCount = 0;
    /**
     * Counts failed shutdowns; the third failure releases the shutdown waiter.
     */
    private int mShutDownCount = 0;//用于在shutdown命令当中处理块发送的时候

    private long mAckTimeout = 1000L;// /< 超时时间
	private long mDataTimeout = 5000;

    private CommunicationCallBack mCallback = null;
	
	private int mDeviceState;
	private static final int STATE_CONNECTING = 1;
	/** connection is setup and can exchange data */
	private static final int STATE_CONNECTED = 2;
	private static final int STATE_SENDING = 3;

	private static final int STATE_DISCONNECT = 0;//判断上一个状态是否是STATE_CONNECTED
    /**
     * State recorded when the link dropped, used afterwards to choose between reconnecting and
     * closing.
     */
    private int mDeviceState_temp = -1;
	private static final int STATE_CANCEL = 5;
    private static final int STATE_CLOSING = 6;

    /****************************************
     * Private variable
     ***************************************/

    private Lock mSendingLock = null;

    /**
     * 操作bluetoothsocket的锁
     */
    private Lock msocketLock = null;
	private static final String CONNECT_STATE_REQUEST = "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED";
	private static final String PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";

	private static final int REPEAT_TIMES_MAX = 3;
	private static BluetoothManager mBtCommManager=null;
	private static Context  mContext = null;

	private static String libManagerVersion = "1.5.28.0608";
    private static ConditionVariable mCloseDeviceCondition = new ConditionVariable();
	
	/**
	 * The standard Serial Port Profile service UUID, used by methods 1 and 3.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Static so the ACL-disconnect receiver is tracked across instances. It is set true only after
     * registration succeeds and false only after a successful unregister.
     */
    private static boolean ConnectStateReceiverRegistered = false;

    /**
     * Static, so it is shared by every instance. cancel3 reads it to choose how to close the
     * socket.
     */
    private static boolean readBlockFlag = false;

    /**
     * Static, so every instance delivers its parsed frames to this one handler.
     */
    private static Handler mCtrlHandler = null;
	
	// 是否有用户或系统关闭了蓝牙
	private static boolean closeDevice = false;
	
	// 最近一次连接的蓝牙设备，用于别的函数判断
	private static BluetoothDevice btDeviceCmp = null;
    
	
	// internal test mode flag; when set, the TestMode_* parameters override the loaded ones
    private static boolean isTestMode = false;

    /**
     * These start at -1. When parameter 0 succeeds in calibration, they are what gets reported.
     */
    private static short TestMode_RfCommMethodNum = -1;// default -1
	private static short TestMode_needPair=-1;// default -1  (0:not need pair,1:need pair)
	private static short TestMode_SleepTime=-1;

	// use this varable to make a judgment,it means user's mobilephone has not delay 3s issue
	private static boolean TestMode_notDelay = false;
	private static int mOpenFailedBlockCounts = 0;

        
        private static boolean bNoWaitAclDisconnectBroadcast=false;
	private static final String PATH_RESOURCE_STRING="com/teltalor/het/api/BluetoothCommParams.xml";
	private static final String TAG_BLUETOOTH_STRING="bluetooth";

	// 监听当前设备的蓝牙断开广播，通知控制线程处理断线
	private static BroadcastReceiver bluetoothConnectStateRequest = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothLog.e(DEBUG_TAG, "receive disconnect state change broadcast:" + intent.getAction());
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device == null) {
				BluetoothLog.w(DEBUG_TAG, "device is null");
				return;
			}
			BluetoothLog.e(DEBUG_TAG, "BluetoothDevice=" + device);
			BluetoothLog.e(DEBUG_TAG, "btDeviceCmp=" + String.valueOf(btDeviceCmp));
			if (btDeviceCmp == null) {
				BluetoothLog.e(DEBUG_TAG, "btDeviceCmp==null,user close, so exit");
				return;
			}
			if (!btDeviceCmp.equals(device)) {
				BluetoothLog.e(DEBUG_TAG, "BluetoothDevice is not equal last,exit");
				return;
			}
			BluetoothLog.w(DEBUG_TAG, "BluetoothDevice equal last,coutinue...");
			if (intent.getAction().equals(CONNECT_STATE_REQUEST)) {
				// Integer.MIN_VALUE matches none of the adapter states, so a missing extra is
				// ignored.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, Integer.MIN_VALUE);
				BluetoothLog.w(DEBUG_TAG, "ACTION_CONNECTION_STATE_CHANGED state =" + state);
				if (state == BluetoothAdapter.STATE_DISCONNECTED) {
					BluetoothLog.e(DEBUG_TAG, "disconnect state change--STATE_DISCONNECTED");
					// arg1 = 20 is the disconnect message for the control handler.
					// ACL_DISCONNECTED below sends it too, so one link drop can post it twice.
					if (mCtrlHandler != null) {
						Message msg = mCtrlHandler.obtainMessage();
						msg.arg1 = 20;
						msg.obj = null;
						msg.sendToTarget();
					}
				} else if (state == BluetoothAdapter.STATE_CONNECTING) {
					BluetoothLog.e(DEBUG_TAG, "STATE_CONNECTING");
				} else if (state == BluetoothAdapter.STATE_CONNECTED) {
					BluetoothLog.e(DEBUG_TAG, "STATE_CONNECTED");
				} else if (state == BluetoothAdapter.STATE_DISCONNECTING) {
					BluetoothLog.e(DEBUG_TAG, "STATE_DISCONNECTING");
				}
			}
			if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				BluetoothLog.w(DEBUG_TAG, "receive disconnect state change broadcast:android.bluetooth.device.action.ACL_DISCONNECTED");
				if (mCtrlHandler != null) {
					Message msg = mCtrlHandler.obtainMessage();
					msg.arg1 = 20;
					msg.obj = null;
					msg.sendToTarget();
				}
				// A close that waits on mCloseDeviceCondition is released only by the ACL drop,
				// and only while closeDevice is set.
				if (closeDevice && mCloseDeviceCondition != null) {
					BluetoothLog.w(DEBUG_TAG, "ACTION_ACL_DISCONNECTED--closeDevice,open mCloseDeviceCondition block");
					mCloseDeviceCondition.open();
				}
			}
		}
	};
	
	private CommunicationManagerBase.DeviceSearchListener sDeviceSearchListener = null;
	private Map<String, String> sBtDevMap = null;
	    
	    /**
	     * Read after the adapter-enable wait in openDeviceWithSetpin; open fails with -2 when it
	     * is false.
	     */
	    private boolean sOpenBluetoothSuccess = false;
	// 打开蓝牙成功标志
	private ConditionVariable sOpenBluetoothCondition = null;
	private Context sSearchDeviceContext = null;
	
    private  ProgressState sSearchState = ProgressState.NOTSTART;
	/**
	 * Found devices are handled only between ACTION_DISCOVERY_STARTED and
	 * ACTION_DISCOVERY_FINISHED. sBtDevMap must be non-null during that window, or the lookups
	 * below throw.
	 */
	private final BroadcastReceiver sReceiver = new BroadcastReceiver() {
		@Override
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if ((sSearchState == ProgressState.START) && BluetoothDevice.ACTION_FOUND.equals(action)) {

				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				BluetoothLog.w(DEBUG_TAG, "find Device:"+device.getName()+",address:"+device.getAddress());
				// getType() exists only from API 18. Below that every device goes down the classic
				// path.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					BluetoothLog.w(DEBUG_TAG, " api level>=18,level=:"+Build.VERSION.SDK_INT);
					int type= device.getType();
					BluetoothLog.w(DEBUG_TAG, " device type:"+type);
					// Types 0 (unknown), 1 (classic) and 3 (dual) go down the normal path, so this
					// branch handles LE-only devices. They are listed only in test mode.
					if((type!=1 )&&( type!=0 )&&(type!=3))
					{
						// 仅测试模式下列出BLE设备
						BluetoothLog.w(DEBUG_TAG, "isTestMode="+isTestMode);
						if(!isTestMode) return;
						String name = "";
						String extraBtPostFix = "";
						// A null device name concatenates as "null", giving "null-LE-4.0".
						name += device.getName();
						extraBtPostFix = "-LE-4.0";
						name += extraBtPostFix;
						BluetoothLog.w(DEBUG_TAG, "find Device:"+name+",address:"+device.getAddress());
						// Duplicates are detected by address among the map values. The map is
						// keyed by name.
						if (!sBtDevMap.containsValue(device.getAddress())) {
							if (sDeviceSearchListener != null) {
								DeviceInfo dev = new DeviceInfo();
								dev.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
								dev.setName(name);
								dev.setIdentifier(device.getAddress());
								// With bondedDevices null the paired status is never set on the
								// DeviceInfo.
								if( bondedDevices!=null)
								{
									if(bondedDevices.contains(device))
									{
										dev.setBtPairedStatus(true);
										BluetoothLog.d(DEBUG_TAG, "this device paired");
									}else
									{
										dev.setBtPairedStatus(false);
										BluetoothLog.d(DEBUG_TAG, "this device not paired");
									}
								}
								else
								{
									BluetoothLog.d(DEBUG_TAG, "bondedDevices=null");
								}
								
								// The device is recorded only after the listener is notified. With
								// no listener it is not recorded, so a later ACTION_FOUND for it
								// is not treated as a repeat.
								sDeviceSearchListener.discoverOneDevice(dev);
								sBtDevMap.put(name, device.getAddress());
							}
						} else {
							BluetoothLog.e(DEBUG_TAG, "Repeat find Device:"+name);
						}
					}
					else
					{
						//normal case
						if (!sBtDevMap.containsValue(device.getAddress())) {
							if (sDeviceSearchListener != null) {
								DeviceInfo dev = new DeviceInfo();
								dev.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
								dev.setName(device.getName());
								dev.setIdentifier(device.getAddress());
								if( bondedDevices!=null)
								{
									if(bondedDevices.contains(device))
									{
										dev.setBtPairedStatus(true);
										BluetoothLog.d(DEBUG_TAG, "this device paired");
									}else
									{
										dev.setBtPairedStatus(false);
										BluetoothLog.d(DEBUG_TAG, "this device not paired");
									}
								}
								else
								{
									BluetoothLog.d(DEBUG_TAG, "bondedDevices=null");
								}
								
								sDeviceSearchListener.discoverOneDevice(dev);
								sBtDevMap.put(device.getName(), device.getAddress());
							}
						} else {
							BluetoothLog.e(DEBUG_TAG, "Repeat find Device:"+device.getName());
						}
					}
				}else {
					BluetoothLog.w(DEBUG_TAG, " api level<18,level=:"+Build.VERSION.SDK_INT);
					//normal case
					if (!sBtDevMap.containsValue(device.getAddress())) {
						if (sDeviceSearchListener != null) {
							DeviceInfo dev = new DeviceInfo();
							dev.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
							dev.setName(device.getName());
							dev.setIdentifier(device.getAddress());
							if( bondedDevices!=null)
							{
								if(bondedDevices.contains(device))
								{
									dev.setBtPairedStatus(true);
									BluetoothLog.d(DEBUG_TAG, "this device paired");
								}else
								{
									dev.setBtPairedStatus(false);
									BluetoothLog.d(DEBUG_TAG, "this device not paired");
								}
							}
							else
							{
								BluetoothLog.d(DEBUG_TAG, "bondedDevices=null");
							}
							
							sDeviceSearchListener.discoverOneDevice(dev);
							sBtDevMap.put(device.getName(), device.getAddress());
						}
					} else {
						BluetoothLog.e(DEBUG_TAG, "Repeat find Device:"+device.getName());
					}
				}
				
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				BluetoothLog.e(DEBUG_TAG, "start search!");
				sSearchState = ProgressState.START;
			} else if ((sSearchState == ProgressState.START) && BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// stop ScanTimeOut timer
				if (mScanTimeoutTimer != null) {
					BluetoothLog.w(DEBUG_TAG, "cancel mScanTimeoutTimer--11");
					mScanTimeoutTimer.cancel();
					mScanTimeoutTimer = null;
				}
				if (sSearchDeviceContext == null) {
					BluetoothLog.e(DEBUG_TAG, "BroadcastReceiver sReceiver()--sSearchDeviceContext==null");
				} else {
					try {
						// Unregistering stops further search broadcasts. IllegalArgumentException
						// means the receiver was already unregistered.
						sSearchDeviceContext.unregisterReceiver(sReceiver);
					} catch (IllegalArgumentException illegalArgumentExcept) {
						BluetoothLog.w(DEBUG_TAG, "Receiver not registered--6--");
					} catch (Exception e) {
						BluetoothLog.w(DEBUG_TAG, "--unknown Exception catched--8--");
					}
				}
				// Back to NOTSTART so late ACTION_FOUND broadcasts are ignored.
				sSearchState = ProgressState.NOTSTART;
				BluetoothLog.w(DEBUG_TAG, "BluetoothAdapter.ACTION_DISCOVERY_FINISHED! isSearchComplete:" + isSearchComplete);
				// make sure discoverComplete of deviceSearchListener
				// can be called only once.
				if ((sDeviceSearchListener != null) && !isSearchComplete) {
					BluetoothLog.w(DEBUG_TAG, "complete search!");
					isSearchComplete = true;
					sDeviceSearchListener.discoverComplete();
				}
			}
		}
	};//false=old protocal
    private int downloadVendor;

	/**
	 * Function: 监听蓝牙打开的广播，若已打开继续接下来的操作配对操作，若未打开，则等待
	 * 
	 */
	private final BroadcastReceiver sBluezStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR);
				switch (state) {
				case BluetoothAdapter.STATE_TURNING_ON:
					BluetoothLog.e("BluetoothCommManager",
							"STATE_TURNING_ON");
					break;
				case BluetoothAdapter.STATE_ON:
					BluetoothLog.e("BluetoothCommManager", "STATE_ON");
					// 连接打开成功
					sOpenBluetoothSuccess = true;
					sOpenBluetoothCondition.open();
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					BluetoothLog.e("BluetoothCommManager",
							"STATE_TURNING_OFF");
					break;
				case BluetoothAdapter.STATE_OFF:
					BluetoothLog.e("BluetoothCommManager", "STATE_OFF");
					break;
				default:
					break;
				}
			}
		}
	};

	/*
	 * 广播接收设备的配对请求
	 */
	@SuppressLint("DefaultLocale")
	private BroadcastReceiver bluetoothPairingRequest = new BroadcastReceiver() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothLog.e("BluetoothCommManager",
					"receive PairingRequest Broadcast:" + intent.getAction());
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (null == device) {
				BluetoothLog.w("BluetoothCommManager", "device is null");
				return;
			}

			BluetoothLog.e("BluetoothCommManager", "BluetoothDevice=" + device);
			BluetoothLog.e("BluetoothCommManager", "btDeviceCmp=" + btDeviceCmp);

			if (null == btDeviceCmp) {
				BluetoothLog
						.e("BluetoothCommManager",
								"btDeviceCmp==null,user close, so exit");
				return;
			}
			// 如果 不是上一个请求信息的设备则丢弃
			if (!btDeviceCmp.equals(device)) {
				BluetoothLog.e("BluetoothCommManager",
						"BluetoothDevice is not equal last,exit");
				return;
			} else {
				BluetoothLog.w("BluetoothCommManager",
						"BluetoothDevice equal last,coutinue...");
			}

			if (intent.getAction().equals(
					BluetoothDevice.ACTION_PAIRING_REQUEST)) {
				BluetoothLog.w("BluetoothCommManager", "PairingRequest");
				pairing = true;
				int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);
				BluetoothLog.w("BluetoothCommManager", "Pair type=" + type);
				if (type == 2 || type == 4) {
					int strPasskey = intent.getIntExtra(
							BluetoothDevice.EXTRA_PAIRING_KEY, Integer.MIN_VALUE);
					if (strPasskey == Integer.MIN_VALUE) {
						BluetoothLog
								.w("BluetoothCommManager",
										"android.bluetooth.device.extra.PASSKEY--Invalid ConfirmationPasskey received");
						int strPasskey_pairingKey = intent.getIntExtra(
								BluetoothDevice.EXTRA_PAIRING_KEY,
								Integer.MIN_VALUE);
						if (strPasskey_pairingKey == Integer.MIN_VALUE) {
							BluetoothLog
									.w("BluetoothCommManager",
											"android.bluetooth.device.extra.PAIRING_KEY--Invalid ConfirmationPasskey received");
						} else {
							BluetoothLog.w("BluetoothCommManager",
									"strPasskey=" + String.format("%06d", strPasskey_pairingKey));
							if (null != passkeyCb) {
								mPassKey = strPasskey_pairingKey;
								new Thread() {
									public void run() {
										passkeyCb.onPasskey(mPassKey);
									}
								}.start();
							} else {
								BluetoothLog.w("BluetoothCommManager",
										"passkeyCb=null");
							}
						}
					} else {
						BluetoothLog.w("BluetoothCommManager",
								"strPasskey=" + String.format("%06d", strPasskey));
						if (null != passkeyCb) {
							mPassKey = strPasskey;
							new Thread() {
								public void run() {
									passkeyCb.onPasskey(mPassKey);
								}
							}.start();
						} else {
							BluetoothLog.w("BluetoothCommManager",
									"passkeyCb=null");
						}
					}
				}
				try {
					if (needSetpin) {
						String pinCodeTmp = pinCode;
						BluetoothLog
								.w("BluetoothCommManager",
										"needSetpin=true--user ready setpin");
						if (type == 0) {
							if (!ClsUtils.setPin(device.getClass(), device,
									pinCodeTmp))
								BluetoothLog.e("BluetoothCommManager",
										"setPin fail");
						} else if (type == 1) {
							if (!ClsUtils.setPasskey(device.getClass(), device,
									pinCodeTmp))
								BluetoothLog
										.e("BluetoothCommManager",
												"setPasskey fail");
						} else if (type == 2) {
							// 设置的PIN不是此方式的应答：由用户在系统配对对话框中比对配对码
						} else if (type == 3) {
							// 设置的PIN不是此方式的应答：由用户在系统配对对话框中确认
						} else if (type == 4) {
							// 此配对方式无需处理
						} else if (type == 5) {
							if (!ClsUtils.setRemoteOutOfBandData(
									device.getClass(), device, pinCodeTmp))
								BluetoothLog
										.e("BluetoothCommManager",
												"setRemoteOutOfBandData fail");
						} else {
							BluetoothLog.e("BluetoothCommManager",
									"Incorrect pairing type received");
						}

					} else {
						if (defaultNeedSetpin) {
							String pinCode1 = device.getName().substring(
									device.getName().length() - 4);
							BluetoothLog
									.w("BluetoothCommManager",
											"defaultNeedSetpin=true--ready setpin");
							if (type == 0) {
								if (!ClsUtils.setPin(device.getClass(), device,
										pinCode1))
									BluetoothLog.e("BluetoothCommManager",
											"setPin fail");
							} else if (type == 1) {
								if (!ClsUtils.setPasskey(device.getClass(),
										device, pinCode1))
									BluetoothLog.e("BluetoothCommManager",
											"setPasskey fail");
							} else if (type == 2) {
								if (!ClsUtils.setPairingConfirmation(
										device.getClass(), device, true))
									BluetoothLog
											.e("BluetoothCommManager",
													"setPairingConfirmation fail");
							} else if (type == 3) {
								if (!ClsUtils.setPairingConfirmation(
										device.getClass(), device, true))
									BluetoothLog
											.e("BluetoothCommManager",
													"setPairingConfirmation fail");
							} else if (type == 4) {
								// 此配对方式无需处理
							} else if (type == 5) {
								if (!ClsUtils.setRemoteOutOfBandData(
										device.getClass(), device, pinCode1))
									BluetoothLog
											.e("BluetoothCommManager",
													"setRemoteOutOfBandData fail");
							} else {
								BluetoothLog.e("BluetoothCommManager",
										"Incorrect pairing type received");
							}
						} else {
							BluetoothLog
									.w("BluetoothCommManager",
											"defaultNeedSetpin=false--not setpin");
						}

					}
				} catch (Exception e) {
					BluetoothLog.w("BluetoothCommManager", "PAIRING failed");
					e.printStackTrace();
				}
			} else if (intent.getAction().equals(
					BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				BluetoothLog.w("BluetoothCommManager",
						"ACTION_BOND_STATE_CHANGED--device.getBondState()="
								+ device.getBondState());
				switch (device.getBondState()) {
				case BluetoothDevice.BOND_NONE:
					BluetoothLog.w("BluetoothCommManager",
							"BOND_NONE--no bonded");
					bondState = BluetoothDevice.BOND_NONE;
					if (isBreakOpenProcess == true) {
						BluetoothLog.w("BluetoothCommManager",
								"BOND_NONE--no bonded--isBreakOpenProcess="
										+ isBreakOpenProcess);
						if (null != mSetupBondCondition) {
							mSetupBondCondition.open();
							BluetoothLog.w("BluetoothCommManager",
									"BOND_NONE--mSetupBondCondition.open");
						}
					} else {
						BluetoothLog
								.w("BluetoothCommManager",
										"BOND_NONE--no bonded--isBreakOpenProcess="
												+ isBreakOpenProcess);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						BluetoothLog.w("BluetoothCommManager",
								"BOND_NONE--no bonded--pairing=" + pairing);
						if (pairing == false) {
							BluetoothLog.w("BluetoothCommManager",
									"BOND_NONE--no bonded--creatBondCount="
											+ creabBondCount);
							if (creabBondCount < 6) {
								try {
									BluetoothLog
											.w("BluetoothCommManager",
													"BOND_NONE--no bonded--createBond again...");
									creabBondCount++;
									if (!ClsUtils.createBond(
											btDevice.getClass(), btDevice)) {
										BluetoothLog
												.e("BluetoothCommManager",
														"ClsUtils.createBond fail in bluetoothPairingRequest BroadcastReceiver()");
									}
								} catch (Exception e) {
									e.printStackTrace();
									BluetoothLog
											.e("BluetoothCommManager",
													"BOND_NONE--no bonded--ClsUtils.createBond Exception e");
								}
							} else {
								if (null != mSetupBondCondition) {
									mSetupBondCondition.open();
									BluetoothLog
											.w("BluetoothCommManager",
													"BOND_NONE--mSetupBondCondition.open");
								}
							}
						} else {
							BluetoothLog
									.w("BluetoothCommManager",
											"BOND_NONE--no bonded--pairing, no createBond again");
							if (null != mSetupBondCondition) {
								mSetupBondCondition.open();
								BluetoothLog.w("BluetoothCommManager",
										"BOND_NONE--mSetupBondCondition.open");
							}
						}
					}
					break;
				case BluetoothDevice.BOND_BONDING:
					BluetoothLog.w("BluetoothCommManager",
							"BOND_BONDING--is bonding......");
					bondState = BluetoothDevice.BOND_BONDING;
					break;
				case BluetoothDevice.BOND_BONDED:
					BluetoothLog.w("BluetoothCommManager",
							"BOND_BONDED--finish bonding");
					bondState = BluetoothDevice.BOND_BONDED;
					if (null != mSetupBondCondition) {
						mSetupBondCondition.open();
						BluetoothLog.w("BluetoothCommManager",
								"BOND_BONDED--mSetupBondCondition.open");
					}
					break;
				default:
					break;
				}
			}
		}
	};

	// Download
	/*—— 移远定义 ——*/
	// 扇区大小
	private final int SECTOR_SIZE = 4096;
	private final int BULK_SIZE = SECTOR_SIZE / 2;

	private final int DOWNLOAD_VENDOR_HET = 0; // het
	private final int DOWNLOAD_VENDOR_NEWLAND = 1;// newland
	private final int DOWNLOAD_VENDOR_WELLPAY = 2;// wellpay

	private List<Byte> dataArray = new ArrayList<Byte>();

	private ConditionVariable mDownLoadCondition = null;
	private byte[] downloadRcvData = new byte[512]; // 接受数据缓存
	private int downloadRcvLen = 0; // 接受数据长度

	// 下载标识
	private boolean downloadFlag = false;
	// 数据已发送
	private boolean downloadSendFramFlag = false;
	private DownloadCallback dlCallback = null;
	private DownloadCallback dlCallback_temp = null;
	// 所有文件总帧数
	private int AllFileTotalFrame = 0;
	// 当前下载帧
	private int currentDownloadFrame = 0;
	// 移远参数下载标志
	private boolean isUnsFileDownload = false;
	private int tempValue1 = 0;
	private int tempValue2 = 0;
	// 下载暂停
	private boolean bDownloadSuspend = false;
	private boolean bDownloadClear = false;

	// Newland固件包下载固件结束标志
	private byte downloadFinishData[] = new byte[] { 0x60, 0x55, 0x55, 0x55,
			0x55 };
    /**
     * Set by the receive side after each send. Each wait treats only DOWNLOAD_RECEIVE, or
     * DOWNLOAD_SEND_OK for data blocks, as success; any other value ends the download.
     */
    private enum DownloadState
    {
        DOWNLOAD_START,      
        DOWNLOAD_END,
        DOWNLOAD_SEND_OK,
        DOWNLOAD_RECEIVE,
        DOWNLOAD_TIMEOUT,
        DOWNLOAD_ERROR,
    }

	private DownloadState mDownloadState = DownloadState.DOWNLOAD_START;

	// Download

	// unpack
	private short frameLength = 0;
	private int frameNumber = 0;

	// calibrateParam
	private CalibrateParamCallback mCpCallback = null;
	private String mCpCallbackInfo = null;
	private double mCpCallbackProgress = 0;
	private double mCpCallbackSum = 0;

	private BluetoothCommParam mBluetoothCommParam = null;
	
	private boolean isCalibrating = false;
	private boolean isStopCalibrate = false;

	/**
	 * 蓝牙主构造函数
	 * 
	 * @param context
	 */
	private BluetoothManager(Context context) {

		Log.w("BluetoothCommManager", "BluetoothManager version="
				+ libManagerVersion);

		mContext = context;
		mSendingLock = new ReentrantLock();
		sOpenBluetoothCondition = new ConditionVariable();
		mSetupConnectionCondition = new ConditionVariable();
		mSetupThreadCancelCondition = new ConditionVariable();
		mShutDownCondition = new ConditionVariable();
		sOpenBluetoothSuccess = false;
		mOpenState = false;
		mSendingState = false;
		// unpack
		curUnpackState = UnpackState.STX;
		rawDataList.clear();
		dataList.clear();
		calcLRC = 0;
		mBluetoothCommParameter = (BluetoothCommParam) new CommParamLoader<>(
				"bluetooth")
				.LoadFromResource("com/teltalor/het/api/BluetoothCommParams.xml");
		BluetoothLog.w("BluetoothCommManager", "phone model=" + Build.MODEL
				+ ",rfCommMethod="
				+ mBluetoothCommParameter.XCP_getRfCommMethod()
				+ ",SleepTime=" + mBluetoothCommParameter.XCP_getSleepTime()
				+ ",needPair=" + mBluetoothCommParameter.XCP_getNeedPair());

		mSendFrameBlockConditione = new ConditionVariable();
		// unpack
		try {
			Random random = new Random();
			int gnFramNum = random.nextInt() % 256;
			byte framNum = (byte) gnFramNum;
			BluetoothLog.w("BluetoothCommManager", "creator fun--framNum ="
					+ framNum);
			FrameUtil.init(BULK_SIZE, framNum, (short) 0, (byte) 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 获取BluetoothAdapter，非主线程时交由主线程获取并等待
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		} else {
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
	 * Runs on the Timer's thread. Because stopDiscovery is synchronized, it waits for any
	 * startDiscovery call still in progress.
	 */
	private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run(){
			// Runs on the timer thread, not the main thread.
			BluetoothLog.e("BluetoothCommManager", "ScanTimeoutTask--run()");
			stopDiscovery();
		}}
	
	private void setContext(Context ctx){
		BluetoothManager.mContext = ctx;
	}
	private  Context getContext (){
		return mContext;
	}
	
	public static String getLibVersion(){
		return libManagerVersion;
	}
	
	/**
	 * Synchronized so that two first callers cannot create two instances. A later call with a
	 * different context replaces the shared static context for every user of the instance.
	 */
	public synchronized static BluetoothManager getInstance(Context ctx){
		BluetoothLog.w("BluetoothCommManager","getInstance(Context ctx) begin!"+"Context="+ctx);
		Log.w("BluetoothCommManager","BluetoothManager version="+libManagerVersion);
		if(mBtCommManager==null){
			BluetoothLog.w("BluetoothCommManager","mBtCommManager == null, creat a new mBtCommManager!");
			mBtCommManager=new BluetoothManager(ctx);
		}
		else if(ctx!=mBtCommManager.getContext()){
			BluetoothLog.w("BluetoothCommManager","context is not equal last, refresh it!");
			BluetoothLog.w("BluetoothCommManager","getInstance()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
			if(ConnectStateReceiverRegistered && bluetoothConnectStateRequest !=null){
				BluetoothLog.w("BluetoothCommManager", "unregister bluetoothConnectStateRequest Receiver");
				try{
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered=false;
				}catch(IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager", "Receiver not registered--1--");
				}catch(Exception e){	
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--1--");
				}
			}
			mBtCommManager.setContext(ctx);
		}
		return mBtCommManager;
	}
	
	/**
	 * Returns null until getInstance(Context) has created the instance.
	 */
	public static BluetoothManager getInstance(){
		BluetoothLog.w("BluetoothCommManager","getInstance() begin!");
		Log.w("BluetoothCommManager","BluetoothManager version="+libManagerVersion);
		if(BluetoothManager.mBtCommManager==null){
			return null;
		}
		return BluetoothManager.mBtCommManager;
	}	

	public static short getRfCommMethodNum(){
		return TestMode_RfCommMethodNum;
	}
	public static short getNeedPair(){
		return TestMode_needPair;
	}
	public static short getSleepTime(){
		return TestMode_SleepTime;
	}
	public static void initOpenFailedBlockCounts(int failedBlockCount){
		mOpenFailedBlockCounts=failedBlockCount;
	}
	public static int getOpenFailedBlockCounts(){
		return mOpenFailedBlockCounts;
	}
	
	public static boolean getTestMode(){
		return isTestMode;
	}

	/**
	 * Codes 1-12 choose a fixed combination. Codes 1-4 use method 3, 5-8 use method 1 and 9-12 use
	 * method 2. In each group the first two codes leave needPair at 0 and the last two set it to
	 * 1, and odd codes sleep 3000 ms while even codes sleep 1000 ms. For example, code 7 gives
	 * needPair=1, method 1 and 3000 ms. Codes 0, 13 and anything else switch test mode off, and 13
	 * also sets TestMode_notDelay.
	 */
	public static void setTestBluetoothParameter(boolean testMode,short btParameter){
		BluetoothLog.w("BluetoothCommManager","setTestBluetoothParameter:testMode="+testMode+",para="+btParameter);
		isTestMode=testMode;
		// When test mode is off, or switched off by the code, the three TestMode values keep
		// whatever they held before.
		if (isTestMode) {
			switch (btParameter) {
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
				TestMode_notDelay=true;
				BluetoothLog.w("BluetoothCommManager","setTestBluetoothParameter--user set no delay");
				break;
			default:
				isTestMode = false;
				break;
			}	
			BluetoothLog.w("BluetoothCommManager","user set btParameter:needPair="+TestMode_needPair+",RfCommMethodNum="+TestMode_RfCommMethodNum+",SleepTime="+TestMode_SleepTime);
		}	
	}
		public static void setCloseNoWaitAclDisconnectBroadcast(boolean enable){
			BluetoothLog.w("BluetoothCommManager","setCloseNoWaitAclDisconnectBroadcast--enable="+enable);
			bNoWaitAclDisconnectBroadcast=enable;
		}
	/**
	 * Only one callback is held, and each call replaces the previous one, including with null.
	 */
	public static void setPasskeyCallback(PasskeyCallBack cb){
		BluetoothLog.w("BluetoothCommManager","setPasskeyCallback--CallBack="+cb);
		passkeyCb=cb;
	}

	private int getDeviceState() {
		return mDeviceState;
	}

	private void setDeviceState(int deviceState) {
		this.mDeviceState = deviceState;
	}

	
	/** only for Bluetooth Device who have bond before
	 * @return ArrayList[DeviceInfo] of paired devices,null or size==0 not have paired devices 
	 */
	@Override
	public synchronized ArrayList<DeviceInfo> getBondedDevices(){
		BluetoothLog.w("BluetoothCommManager","getBondedDevices() begin!");
		if(mContext==null){
			BluetoothLog.w("BluetoothCommManager","ctx==null");
			return null;
		}
		if(!mBluetoothAdapter.isEnabled()){
			BluetoothLog.e("BluetoothCommManager","Bluetooth is not open,opening now!");
			Handler sBluezStateHandler=null;
			// The state receiver runs on its own HandlerThread because the calling thread is about
			// to block on sOpenBluetoothCondition. Every exit path below quits this thread.
			HandlerThread sBluezStateThread = new HandlerThread("getBondedDevices-BluetoothOPThread");
			sBluezStateThread.start();
			sBluezStateHandler=new Handler(sBluezStateThread.getLooper());
			
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), null, sBluezStateHandler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager", "getBondedDevices-IllegalStateException--4-1-");
				sBluezStateThread.quit();
				return null;
			}catch (Exception e) {
				BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--1--");
				sBluezStateThread.quit();
				return null;
			}

			// The state receiver is registered before enable() is called, so a state change that
			// arrives quickly cannot be missed. The outcome is read from sOpenBluetoothSuccess
			// afterwards, not from block(), which returns after at most 10 seconds either way.
			sOpenBluetoothSuccess = false;
			if(mBluetoothAdapter.enable()){
				// wait up to 10 seconds for the adapter to turn on
				sOpenBluetoothCondition.block(10000);
				// close() re-arms the condition so that the next enable attempt blocks again
				// instead of passing straight through.
				sOpenBluetoothCondition.close();
				sBluezStateThread.quit();
			}
			else{
				BluetoothLog.e("BluetoothCommManager","Bluetooth is opening failed !");
				try{
					mContext.unregisterReceiver(sBluezStateReceiver);
				}catch(IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
				}catch(Exception e){
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--3--");
				}
				sBluezStateThread.quit();
				return null;
			}

			try{
				mContext.unregisterReceiver(sBluezStateReceiver);
			}catch(IllegalArgumentException e){
				BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
			}catch(Exception e){
				BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--4--");
			}
			if(!sOpenBluetoothSuccess)//打开蓝牙失败 直接返回null
				return null;
		}
		ArrayList<DeviceInfo> BondedDevices = new ArrayList<DeviceInfo>();
		Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
		if(bondedDevices==null){
			BluetoothLog.w("BluetoothCommManager","system method getBondedDevices() return is null");
			return null;
		}
		for (BluetoothDevice bondedDevice : bondedDevices) {
			BluetoothLog.w("BluetoothCommManager", "bondedDevice:name=" + bondedDevice.getName()
					+ ",address=" + bondedDevice.getAddress());
			
			DeviceInfo dev =new DeviceInfo();
			dev.setName(bondedDevice.getName());
			dev.setIdentifier(bondedDevice.getAddress());
			dev.setBtPairedStatus(true);
			dev.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
			
			BondedDevices.add(dev);
		}
		return BondedDevices;
	}
	
	/**
	 * Returns 0 when discovery has started, -4 for a null listener or context, -1 with no adapter,
	 * -2 when Bluetooth could not be turned on, and -3 when a receiver could not be registered or
	 * the adapter refused to start discovery.
	 */
	public  synchronized int startDiscovery(final DeviceSearchListener dsl,long timeout,Context ctx) {
		Log.d("BluetoothCommManager",String.valueOf(Util.getMethodLine())+"begin");
		if(ctx==null||dsl==null){
			Log.e("BluetoothCommManager","startDiscovery--ctx==null||dsl==null");
			return -4;
		}		
		// A search still in progress is torn down against its own context before
		// sSearchDeviceContext is overwritten. Otherwise its receiver could no longer be
		// unregistered.
		if(sSearchState!=ProgressState.NOTSTART){//发现一次搜索仍在继续 先停止
			sSearchState=ProgressState.NOTSTART;
			if(sSearchDeviceContext==null){
				BluetoothLog.e("BluetoothCommManager","startDiscovery()-1-sSearchDeviceContext==null");
			}
			else{
				try{
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				}catch(IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager", "Receiver not registered--2--");
				}catch(Exception e){
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--2--");
				}
			}
		}
		// Context, listener and device map are replaced before the adapter check, so even a -1
		// return discards the previous search's listener.
		sSearchDeviceContext=ctx;
		sDeviceSearchListener=dsl;
		sBtDevMap=new HashMap<String, String>();
		isSearchComplete=false;
		Handler sBluezStateHandler=null;
		if(mBluetoothAdapter==null)
			return -1;
		if(!mBluetoothAdapter.isEnabled()){
			BluetoothLog.e("BluetoothCommManager","Bluetooth is not open,opening now!");			
			HandlerThread sBluezStateThread = new HandlerThread("BluetoothOPThread");
			sBluezStateThread.start();
			sBluezStateHandler=new Handler(sBluezStateThread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				
					sSearchDeviceContext.registerReceiver(sBluezStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), null, sBluezStateHandler);
				}catch (IllegalStateException e) {
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager", "startDiscovery-IllegalStateException--4-1-");
					sBluezStateThread.quit();
					return -3;
				}catch (Exception e) {
					BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--1--");
					sBluezStateThread.quit();
					return -3;
				}
			
			sOpenBluetoothSuccess = false;
			if(mBluetoothAdapter.enable()){
				// wait up to 10 seconds for the adapter to turn on
				sOpenBluetoothCondition.block(10000);
				sOpenBluetoothCondition.close();
				sBluezStateThread.quit();
			}
			else{
				BluetoothLog.e("BluetoothCommManager","Bluetooth is opening failed !");
				try{
					sSearchDeviceContext.unregisterReceiver(sBluezStateReceiver);
				}catch(IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
				}catch(Exception e){
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--3--");
				}
				sBluezStateThread.quit();
				return -2;
			}
			try{
					sSearchDeviceContext.unregisterReceiver(sBluezStateReceiver);
			}catch(IllegalArgumentException e){
				BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
			}catch(Exception e){
				BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--4--");
			}
			if(!sOpenBluetoothSuccess)//打开蓝牙失败 直接返回-2
				return -2;
		}
		
		bondedDevices=mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice bondedDevice : bondedDevices) {
			BluetoothLog.w("BluetoothCommManager", "bondedDevice:name=" + bondedDevice.getName()
					+ ",address=" + bondedDevice.getAddress());
		}
		
		// A discovery already running is cancelled so that the new one starts a fresh scan.
		if(mBluetoothAdapter.isDiscovering()){
			BluetoothLog.e("BluetoothCommManager", "startDiscovery()--is discovering, cancelDisCovery");
			mBluetoothAdapter.cancelDiscovery();// Cancel discover operations
		}
		
		// Unregistering first keeps sReceiver from being registered twice. The exception thrown
		// when it was not registered is expected and ignored.
		try{
			sSearchDeviceContext.unregisterReceiver(sReceiver);
		}catch(IllegalArgumentException e){
			BluetoothLog.w("BluetoothCommManager", "Receiver not registered--3--");
		}catch(Exception e){
			BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--5--");
		}
		try {
			// The same receiver is registered with three filters, and one unregisterReceiver call
			// removes all of them.
			sSearchDeviceContext.registerReceiver(sReceiver,  new IntentFilter("android.bluetooth.device.action.FOUND"));
			sSearchDeviceContext.registerReceiver(sReceiver,  new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_STARTED"));
			sSearchDeviceContext.registerReceiver(sReceiver,  new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED"));
		}catch (IllegalStateException e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager", "startDiscovery-IllegalStateException--4-2-");
			return -3;
		}catch (Exception e) {
			BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--2--");
			return -3;
		}
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		
		BluetoothLog.w("BluetoothCommManager","Scanning timeout="+timeout);
		// The scan always lasts at least 2000 ms. For example, a timeout of 500 becomes 2000.
		if(timeout<2000)
			timeout=2000;
		
		// Any earlier timer is cancelled so that only one ScanTimeoutTask is pending at a time.
		if(mScanTimeoutTimer!=null){
			BluetoothLog.w("BluetoothCommManager","cancel mScanTimeoutTimer--1");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer=null;
		}
		mScanTimeoutTimer=new Timer();
		mScanTimeoutTimer.schedule(new ScanTimeoutTask(),timeout);
		
		// start discovery
		boolean result = mBluetoothAdapter.startDiscovery();
		if (!result) {
			BluetoothLog.e("BluetoothCommManager", "mBluetoothAdapter.startDiscovery() failed");
			if(sSearchDeviceContext==null){
				BluetoothLog.e("BluetoothCommManager","startDiscovery()-2-sSearchDeviceContext==null");
			}
			else{
				try{
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				}catch(IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager", "Receiver not registered--4--");
				}catch(Exception e){
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--6--");
				}
			}
			return -3;
		}
		return 0;
	}

	/**
	 * Stop the discovery (if present)
	 */
	public synchronized void stopDiscovery() {
		BluetoothLog.w("BluetoothCommManager", "stopDiscovery()--begin--");
		BluetoothLog.w("BluetoothCommManager", "sSearchState="+sSearchState);
		// Does nothing when no search is recorded. A second call after the state has been reset
		// therefore sends no further message.
		if(sSearchState!=ProgressState.NOTSTART){
			if(mBluetoothAdapter!=null&&mBluetoothAdapter.isDiscovering()){
				BluetoothLog.e("BluetoothCommManager", "stopDiscovery()--is discovering, cancelDisCovery");
				mBluetoothAdapter.cancelDiscovery();// Cancel discover operations
			}
			sSearchState=ProgressState.NOTSTART;
			if(sSearchDeviceContext==null){
				BluetoothLog.e("BluetoothCommManager","stopDiscovery()--sSearchDeviceContext==null");
			}
			else{
				try{
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				}catch(IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager", "Receiver not registered--5--");
				}catch(Exception e){
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--7--");
				}
			}
			// The message goes to a handler on the main looper, so it is handled there and not on
			// the Timer or caller thread.
			btSearchHandler.obtainMessage(1).sendToTarget();
		}
	}

	/**
	 * 打开连接蓝牙设备的函数<br>
	 * 返回 0 为连接成功<br>
	 * -1 为输入的mac不合法<br>
	 * -2 为连接失败<br>
	 * -3 为用时超过59秒连接失败
	 * 
	 * @param identifiers
	 *            设备的MAC地址
	 * @param bluetoothParam
	 *            蓝牙通讯参数
	 * 
	 * @return 值见说明
	 */
	public synchronized int tryOpenDevice(String identifiers,
			BluetoothCommParam bluetoothParam) {
		// mSendingLock is held for the whole open; every return path below unlocks it first, so a
		// new early return must do the same.
		mSendingLock.lock();
		
		// An open connection returns 0 at once, without resetting any of the state below.
		if (this.mOpenState) {
			mSendingLock.unlock();
			return 0;
		}
		BluetoothLog.w("BluetoothCommManager", "tryOpenDevice(String identifiers,BluetoothCommParam bluetoothParam)");	
		BluetoothLog.w("BluetoothCommManager", "mac=" + identifiers);
		BluetoothLog.w("BluetoothCommManager", "commMode = MODE_MASTERSLAVE");
		
		//把无用的回调先停了
		isSearchComplete = true;
		stopSearchDevices();

		this.identifiers = identifiers;
		
		reconnected = false;
		this.repeatCount = 0;
		this.reconnectSendRepeatCount = 0;
		this.commMode = 0;
		
		mDeviceState_temp = -1; 
		
		this.isreconnectOpen = false;
		// New per open, because a finished pairing wait sets it to null.
		this.mSetupBondCondition = new ConditionVariable();
		this.creabBondCount = 0;
		this.isBreakOpenProcess = false;
		BluetoothManager.readBlockFlag = false;
		this.pairing = false;
		
		// A fresh socket lock is created on every open attempt.
		this.msocketLock = new ReentrantLock();

		BluetoothManager.closeDevice = false;
		this.openFailedReturned = false;
		
		this.lrcError = false;
		this.lastStateIsConnected = false;		
		this.bondState = 0;
		this.needPair_adjust = -1;
		
		this.isOpenWithPara = true;
		
		if (this.mScanTimeoutTimer != null) {
			BluetoothLog.w("BluetoothCommManager", "tryOpenDevice--cancel mScanTimeoutTimer--2");
			this.mScanTimeoutTimer.cancel();
			this.mScanTimeoutTimer = null;
		}
		
	
		// 初始化解帧状态机
		synchronized (this.unpackObjectLock_data) {
			this.curUnpackState = UnpackState.STX;
			this.rawDataList.clear();
			this.dataList.clear();
			this.commFrame = new CommFrame();
			this.calcLRC = 0;
		}
		
		// Checked before any adapter call, since getRemoteDevice throws on an invalid address.
		if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
			BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--bluetooth device is not legal,"
					+ identifiers);
			mSendingLock.unlock();
			return -1;
		}

		// 获取蓝牙适配器
		mBtAdapter = mBluetoothAdapter;
		// 查找蓝牙设备
		BluetoothDevice remoteDevice = mBtAdapter.getRemoteDevice(identifiers);
		btDevice = remoteDevice;

		// Static, so it holds the last device asked for across instances, even when the open
		// fails.
		btDeviceCmp = remoteDevice;


		if (!mBtAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--Bluetooth is not open,opening now!");
			HandlerThread thread = new HandlerThread("BluetoothOPThread");
			thread.start();
			// The state receiver runs on its own looper so the broadcast is handled while the
			// calling thread is blocked in sOpenBluetoothCondition.block below.
			Handler mHandler = new Handler(thread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			try{
				// The receiver is registered before enable() is called, so the state-change
				// broadcast cannot arrive before anyone is listening.
				BluetoothManager.mContext.registerReceiver(
						sBluezStateReceiver,
						new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), 
						null, mHandler);
			}catch(IllegalStateException e2)
			{
				e2.printStackTrace();
				BluetoothLog.e("BluetoothCommManager",
								"tryOpenDevice--IllegalStateException--1-1-");
				thread.quit();
				mSendingLock.unlock();
				return -2;
			}catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager",
						"tryOpenDevice--registerReceiver-unknow Exception catched--3--");
				thread.quit();
				mSendingLock.unlock();
				return -2;
			}
			sOpenBluetoothSuccess = false;
			if(!mBtAdapter.enable())
			{
				BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--Bluetooth is opening failed !");	
				try{
					BluetoothManager.mContext.unregisterReceiver(sBluezStateReceiver);
				}catch(IllegalArgumentException e)
				{
					BluetoothLog.w("BluetoothCommManager",
							"tryOpenDevice--IllegalArgumentException");
				}catch (Exception e) {
					BluetoothLog.w("BluetoothCommManager",
							"tryOpenDevice----unknown Exception catched--9--");
				}
				thread.quit();
				mSendingLock.unlock();
				return -2;
			}
			// 等待蓝牙打开的广播，最长10秒
			sOpenBluetoothCondition.block(10000);
			// close() rearms the condition so the next block() waits again instead of returning at
			// once.
			sOpenBluetoothCondition.close();
			try{
				BluetoothManager.mContext.unregisterReceiver(sBluezStateReceiver);
			}catch(IllegalArgumentException e)
			{
				BluetoothLog.w("BluetoothCommManager",
						"tryOpenDevice--IllegalArgumentException");
			}catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager",
						"tryOpenDevice----unknown Exception catched--10--");
			}
			thread.quit();
			if(!sOpenBluetoothSuccess)
			{
				mSendingLock.unlock();
				return -2;
			}
		}
		
		// Discovery is cancelled because it slows down connecting.
		if (mBtAdapter.isDiscovering()) {
			BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}
		// 注册配对广播

		broadcastThread = new HandlerThread("acmedemobluetoothmangerbroadcastthread");
		broadcastThread.start();
		// The pairing receiver also gets its own looper, because this thread blocks up to 40 s for
		// bonding and up to 60 s for the connection.
		broadcastHandler = new Handler(broadcastThread.getLooper());

		
		IntentFilter filter = new IntentFilter();
		// 监听配对请求及绑定状态变化
		filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		
		// Integer.MAX_VALUE is the highest priority, so this receiver sees ordered pairing
		// broadcasts before lower-priority ones.
		filter.setPriority(2147483647);
		try{
			mContext.registerReceiver(bluetoothPairingRequest, filter, null, broadcastHandler);
		}catch(IllegalStateException e1)
		{
			e1.printStackTrace();
			BluetoothLog.e("BluetoothCommManager",
							"tryOpenDevice--IllegalStateException--2-1-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}catch (Exception e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager",
					"tryOpenDevice--registerReceiver-unknow Exception catched--4--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}

		this.userCloseDevice = false;

		BluetoothLog.w("BluetoothCommManager", "tryOpenDevice----ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
		// The disconnect receiver is registered once across all instances, tracked by a static
		// flag. The unregister first clears any leftover registration, and
		// IllegalArgumentException there just means none existed.
		if(!ConnectStateReceiverRegistered)
		{
			//断开连接反馈
		try{
			BluetoothManager.mContext.unregisterReceiver(bluetoothConnectStateRequest);
			ConnectStateReceiverRegistered = false;
		}catch (IllegalArgumentException e) {
			BluetoothLog.w("BluetoothCommManager",
					"tryOpenDevice--Receiver not registered--7--");
		}catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager",
					"tryOpenDevice----unknown Exception catched--11--");
		}
		broadcastThreadConnect = new HandlerThread("acmebluetoothmangerbroadcastthreadconnect");
		broadcastThreadConnect.start();
		broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
		IntentFilter filterConnect = new IntentFilter();
		filterConnect.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
		filterConnect.setPriority(2147483647);
		try{
		mContext.registerReceiver(bluetoothConnectStateRequest, filterConnect, null, broadcastHandlerConnect);
		} catch(IllegalStateException e1)
		{
			e1.printStackTrace();
			BluetoothLog.e("BluetoothCommManager",
							"tryOpenDevice--IllegalStateException--3-1-");
			// On failure both the pairing handler thread and its receiver are torn down, leaving
			// nothing registered.
			broadcastThread.quit();
			try{
				mContext.unregisterReceiver(bluetoothPairingRequest);
			} catch (IllegalArgumentException e3) {
				BluetoothLog.e("BluetoothCommManager", 
						"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
			} catch (Exception e5) {
				BluetoothLog.w("BluetoothCommManager",
						"tryOpenDevice----unknown Exception catched--12--");
			}
			broadcastThreadConnect.quit();
			mSendingLock.unlock();
			return -2;
		}catch (Exception e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager",
					"tryOpenDevice--registerReceiver-unknow Exception catched--5--");
			broadcastThread.quit();
			try{
				mContext.unregisterReceiver(bluetoothPairingRequest);
			} catch (IllegalArgumentException e3) {
				BluetoothLog.e("BluetoothCommManager", 
						"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
			} catch (Exception e5) {
				BluetoothLog.w("BluetoothCommManager",
						"tryOpenDevice----unknown Exception catched--12--");
			}
			broadcastThreadConnect.quit();
			mSendingLock.unlock();
			return -2;
		}
		// The flag is set only after registration succeeded.
		ConnectStateReceiverRegistered = true;
		}
		
		// bluetoothParam is dereferenced here, so it must not be null.
		setTestBluetoothParameter(true, bluetoothParam.bluetoothParamNumber);// 写入蓝牙参数

		this.mSetupConnectionSuccess = false;
		// The thread is created before branching. Every path below either starts it or cancels it
		// and clears the reference.
		this.mSetupConnectionThread = new SetupConnectionThread(remoteDevice);
		
		BluetoothLog.w("BluetoothCommManager", "tryOpenDevice----cancelDiscovery");
		// 取消蓝牙搜索
		mBtAdapter.cancelDiscovery();

		BluetoothLog.w("BluetoothCommManager", "phone model=" + Build.MODEL);
		// needPair equal to 0 skips bonding and connects directly.
		if (this.needPair == 0) {
			BluetoothLog.w("BluetoothCommManager", "tryOpenDevice--par file indicate this phone can not pair here.");
			// Daemon, so a stuck connection thread does not keep the process alive.
			this.mSetupConnectionThread.setDaemon(true);
			this.mSetupConnectionThread.start();
			setDeviceState(1);
		} else {
			// Only BOND_NONE starts bonding. Any other state, including BOND_BONDING, is treated
			// as bonded and connects directly.
			if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
				bondedLastTime = false;				
				try	{
	                // 分析出对方蓝牙设备的具体类型
					Class<? extends BluetoothDevice> cl = remoteDevice.getClass();
	                // 创建蓝牙配对
					if (!ClsUtils.createBond(cl, remoteDevice)) {
						BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--ClsUtils.createBond fail.");
						this.mSetupConnectionThread.setDaemon(true);
						this.mSetupConnectionThread.start();
						setDeviceState(1);
					} else {
						BluetoothLog.w("BluetoothCommManager", "tryOpenDevice----wait pair");
						// The outcome is read from the real bond state after the wait, so a 40 s
						// timeout and a rejected PIN both land in the failure branch.
						mSetupBondCondition.block(40000);// 等待配对完成，最长40秒
						mSetupBondCondition.close();
						// The condition is dropped after one use; each open creates a new one.
						mSetupBondCondition = null;						
						if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
							this.mSetupConnectionThread.setDaemon(true);
							this.mSetupConnectionThread.start();
							setDeviceState(1);
						} else {
							broadcastThread.quit();
							try{
								BluetoothManager.mContext.unregisterReceiver(bluetoothPairingRequest);
							} catch (IllegalArgumentException e1) {
								BluetoothLog.e("BluetoothCommManager",
										"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
							} catch (Exception e) {
								BluetoothLog.w("BluetoothCommManager",
										"tryOpenDevice----unknown Exception catched--13--");
							}
							if(broadcastThreadConnect != null)
							{
								broadcastThreadConnect.quit();
								broadcastThreadConnect = null;
							}
							else
							{
								BluetoothLog.w("BluetoothCommManager", "tryOpenDevice--broadcastThreadConnect=null");
							}
							try{
								BluetoothManager.mContext.unregisterReceiver(bluetoothConnectStateRequest);
								ConnectStateReceiverRegistered = false;
							}catch (IllegalArgumentException e) {
								BluetoothLog.w("BluetoothCommManager",
										"tryOpenDevice--Receiver not registered--133--");
							}catch (Exception e) {
								BluetoothLog.w("BluetoothCommManager",
										"tryOpenDevice----unknown Exception catched--14--");
							}
							setDeviceState(0);						
							if(this.mSetupConnectionThread != null)
							{
								this.mSetupConnectionThread.cancel3();
								SetupConnectionThread thread_temp = mSetupConnectionThread;
								try
								{
									thread_temp.interrupt();
								}
								catch(Exception e)
								{
									BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e);
								}
								mSetupConnectionThread = null;
							}
							
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							BluetoothLog.e("BluetoothCommManager", "tryOpenDevice----pair timeout or pinCode wrong");
							
							mSendingLock.unlock();
							return -2;
						}
					}
				}			
				catch (Exception e) {
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--Exception e--ClsUtils.createBond fail.");
					if(this.mSetupConnectionThread == null)
					{
						BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--mSetupConnectionThread=null--1--");
						broadcastThread.quit();
						try{
							BluetoothManager.mContext.unregisterReceiver(bluetoothPairingRequest);
						} catch (IllegalArgumentException e1) {
							BluetoothLog.e("BluetoothCommManager",
									"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
						} catch (Exception e2) {
							BluetoothLog.w("BluetoothCommManager",
									"tryOpenDevice----unknown Exception catched--13--");
						}
						if(broadcastThreadConnect != null)
						{
							broadcastThreadConnect.quit();
							broadcastThreadConnect = null;
						}
						else
						{
							BluetoothLog.w("BluetoothCommManager", "tryOpenDevice--broadcastThreadConnect=null");
						}
						try{
							BluetoothManager.mContext.unregisterReceiver(bluetoothConnectStateRequest);
							ConnectStateReceiverRegistered = false;
						}catch (IllegalArgumentException e1) {
							BluetoothLog.w("BluetoothCommManager",
									"tryOpenDevice--Receiver not registered--133--");
						}catch (Exception e1) {
							BluetoothLog.w("BluetoothCommManager",
									"tryOpenDevice----unknown Exception catched--14--");
						}	
						setDeviceState(0);					
						if(this.mSetupConnectionThread != null)
						{
							this.mSetupConnectionThread.cancel3();
							SetupConnectionThread thread_temp = mSetupConnectionThread;
							try
							{
								thread_temp.interrupt();
							}
							catch(Exception e2)
							{
								BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e2);
							}
							mSetupConnectionThread = null;
						}
						
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						BluetoothLog.e("BluetoothCommManager", "tryOpenDevice----mSetupConnectionThread=null,return -2");
						mSendingLock.unlock();
						return -2;
					}
					// An exception while bonding does not abort either; connecting is still tried.
					this.mSetupConnectionThread.setDaemon(true);
					this.mSetupConnectionThread.start();
					setDeviceState(1);
				}
			} else {
				bondedLastTime = true;
				BluetoothLog.w("BluetoothCommManager", "tryOpenDevice--bonded last time, connect directly");
				this.mSetupConnectionThread.setDaemon(true);
				this.mSetupConnectionThread.start();
				setDeviceState(1);
			}
		}

		// 等待连接蓝牙子线程的返回
		long timestart = System.currentTimeMillis();
		
		// Waits up to 60 s for the connection thread; mSetupConnectionSuccess then tells success
		// from failure.
		mSetupConnectionCondition.block(60000);
		mSetupConnectionCondition.close();

		long timeuse = System.currentTimeMillis() - timestart;
		// The pairing receiver is removed whatever the outcome. On success the disconnect receiver
		// stays registered.
		broadcastThread.quit();
		try{
			mContext.unregisterReceiver(bluetoothPairingRequest);
		} catch (IllegalArgumentException e2) {
			BluetoothLog.e("BluetoothCommManager",
					"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
		} catch (Exception e2) {
			BluetoothLog.w("BluetoothCommManager",
					"tryOpenDevice----unknown Exception catched--15--");
		}


		// 连接失败，需要退出的情况
		if (!mSetupConnectionSuccess) {
			BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--mSetupConnectionSuccess=" + mSetupConnectionSuccess);			
			if(	broadcastThreadConnect != null)
			{
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			}
			else
			{
				BluetoothLog.w("BluetoothCommManager", "tryOpenDevice--broadcastThreadConnect=null");
			}
			try{
				BluetoothManager.mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			}catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager",
						"tryOpenDevice--Receiver not registered--133--");
			}catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager",
						"tryOpenDevice----unknown Exception catched--16--");
			}
			openFailedReturned = true;
			
			setDeviceState(0);
				if(this.mSetupConnectionThread != null)
				{
					// 在另一线程中取消连接线程，最多等待10秒
					new Thread()
					{
						@Override
						public void run(){
							BluetoothManager.this.mSetupConnectionThread.cancel3();
							BluetoothManager.this.mSetupThreadCancelCondition.open();
						}
					}.start();
					BluetoothManager.this.mSetupThreadCancelCondition.block(10000);
					BluetoothManager.this.mSetupThreadCancelCondition.close();
		
					SetupConnectionThread thread_temp = this.mSetupConnectionThread;
					try
					{
						thread_temp.interrupt();
					}
					catch(Exception e)
					{
						BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e);
					}
					this.mSetupConnectionThread = null;
				}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--connecting bluetooth failed");

			mSendingLock.unlock();
			// A result after more than 59 s means the 60 s wait ran out. For example, block()
			// returning at about 60000 ms gives -3, while a failure reported at 5000 ms gives -2.
			if(timeuse > 59000)
			{
				return -3;
			}
			else
			{
				return -2;
			}
		}

		// 用户中断了打开流程
		if (isBreakOpenProcess) {
			BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--connecting bluetooth failed,beacuse user BreakOpenProcess--1");
			closeResourceInner();
			mSendingLock.unlock();
			return -2;
		}

		
		// create ctrlThread
		BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--creat CtrlThread");
			// Both worker threads are started before mOpenState is set, so the early check at the
			// top only sees an open state once they are running.
			mCtrlThread = new CtrlThread();
		this.mCtrlThread.start();

		// create unpackDataThread
		BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--creat UnpackDataThread");
			mUnpackDataThread = new UnpackDataThread();
		this.mUnpackDataThread.start();
		
		// A short pause lets the worker threads start before the open is reported.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 连接成功
		this.mOpenState = true;
		this.mSendingState = false;
		// On success the connection thread reference is dropped and not cancelled.
		this.mSetupConnectionThread = null;
		setDeviceState(2);
		BluetoothLog.e("BluetoothCommManager", "tryOpenDevice--connecting bluetooth success");
		mSendingLock.unlock();
		return 0;
	}

	/*
	 * Connect to other device. Make a connection to the other device by using
	 * the MAC address to connect.
	 * 
	 * @param identifiers
	 * The MAC address of the remote device that will be connected.
	 * 
	 * @return 0-success , -1-the bluetooth address is not legal, -2- open failed
	 *, -3- communication mode error or connecting timed out
	 */
	synchronized public int tryOpenDevice(String identifiers,
			BluetoothCommParam bluetoothParam, CommunicationCallBack cb,
			CommunicationMode mode) {

		// 加锁,如果连接不成功,那么此函数将在这里阻塞,直到连接有结果才释放
		mSendingLock.lock();
		// A second call on an open connection returns 0 at once and changes no state.
		if (mOpenState) {
			mSendingLock.unlock();
			return 0;
		}	

		BluetoothLog.w("BluetoothCommManager",
				"tryOpenDevice(identifiers,bluetoothParam,cb,mode)");

		BluetoothLog.w("BluetoothCommManager", "mac=" + identifiers);

		// The mode is checked before the address, so a bad mode returns -3 even when the address
		// is also invalid.
		if (mode == CommunicationMode.MODE_DUPLEX) {
			commMode = MODE_DUPLEX;
			BluetoothLog
					.w("BluetoothCommManager",
							"tryOpenDevice with callback--CommunicationMode=MODE_DUPLEX");
		} else if (mode == CommunicationMode.MODE_MASTERSLAVE) {
			commMode = MODE_MASTERSLAVE;
			BluetoothLog.w("BluetoothCommManager",
					"tryOpenDevice with callback--CommunicationMode=MODE_MASTERSLAVE");
		} else {
			BluetoothLog.w("BluetoothCommManager",
					"tryOpenDevice with callback--CommunicationMode error");
			mSendingLock.unlock();
			return -3;
		}

		// Per-attempt state is reset here, before the address check, so a -1 return still leaves
		// identifiers and mCallback replaced.
		isSearchComplete = true;

		// 停止搜索,以便进行连接操作
		{
			CommunicationManagerBase.stopSearchDevices();
		}
		this.identifiers = identifiers;
		mCallback = cb;
		reconnected = false;
		repeatCount = 0;
		reconnectSendRepeatCount = 0;

		mDeviceState_temp = -1;

		isreconnectOpen = false;

		mSetupBondCondition = new ConditionVariable();

		// -------------------------- function necessary begin ------------------
		creabBondCount = 0;

		isBreakOpenProcess = false;

		readBlockFlag = false;
		pairing = false;

		msocketLock = new ReentrantLock();

		closeDevice = false;
		openFailedReturned = false;
		lrcError = false;
		// --------------------------- function necessary end -------------------

		// 上次连接是否为连接上状态
		lastStateIsConnected = false;

		bondState = 0;

		needPair_adjust = -1;

		{
			isOpenWithPara = true;
		}

		// Cancelled so a pending scan timeout cannot fire while this attempt connects.
		if (mScanTimeoutTimer != null) {
			BluetoothLog
					.w("BluetoothCommManager",
							"tryOpenDevice with callback--cancel mScanTimeoutTimer--6");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}

		// Reset under the same lock as the unpack data, so the frame parser never sees a
		// half-cleared buffer, a stale frame or a stale XOR value.
		synchronized (unpackObjectLock_data) {
			// -------------------------- function necessary2 begin ------------------
			curUnpackState = UnpackState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new CommFrame();

			calcLRC = 0;
			// --------------------------- function necessary2 end -------------------
		}
		
		if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
			// Bluetooth MAC address must be upper case

			BluetoothLog.e("BluetoothCommManager",
					"tryOpenDevice with callback--bluetooth device is not legal,"
							+ identifiers);
			mSendingLock.unlock();
			return -1;
		}

		mBtAdapter = mBluetoothAdapter;
		BluetoothDevice remoteDevice = mBtAdapter.getRemoteDevice(identifiers);
		btDevice = remoteDevice;
		btDeviceCmp = remoteDevice;

		if (!mBtAdapter.isEnabled()) {

			BluetoothLog
					.e("BluetoothCommManager",
							"tryOpenDevice with callback--Bluetooth is not open,opening now!");

			// enable the adapter and wait for the state change broadcast
			HandlerThread handlerThread = new HandlerThread("BluetoothOPThread");
			handlerThread.start();
			Handler broadcastHandlerTemp = new Handler(
					handlerThread.getLooper());

			try {
				Thread.sleep(200);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}

			try {
				// The state receiver is registered before enable(), so the state-change broadcast
				// cannot be missed. It runs on its own looper because this thread blocks below.
				mContext.registerReceiver(sBluezStateReceiver,
						new IntentFilter(
								BluetoothAdapter.ACTION_STATE_CHANGED), null,
						broadcastHandlerTemp);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog
						.e("BluetoothCommManager",
								"tryOpenDevice with callback--IllegalStateException--1-5-");
				handlerThread.quit();

				mSendingLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				BluetoothLog
						.e("BluetoothCommManager",
								"tryOpenDevice with callback--registerReceiver-unknow Exception catched--15--");
				handlerThread.quit();

				mSendingLock.unlock();
				return -2;
			}

			// If enable() is refused, the state receiver is removed at once and the call returns
			// -2 without waiting.
			sOpenBluetoothSuccess = false;
			if (!mBtAdapter.enable()) {

				BluetoothLog
						.e("BluetoothCommManager",
								"tryOpenDevice with callback--Bluetooth is opening failed !");

				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog
							.w("BluetoothCommManager",
									"tryOpenDevice with callback--IllegalArgumentException");
				} catch (Exception e) {
					BluetoothLog
							.w("BluetoothCommManager",
									"tryOpenDevice with callback--unknown Exception catched--41--");
				}

				handlerThread.quit();

				mSendingLock.unlock();
				return -2;
			}

			// Waits at most 10 s. block() returns early only when the condition is opened, and
			// close() re-arms it for the next attempt. Success is judged by sOpenBluetoothSuccess,
			// not by the block result.
			sOpenBluetoothCondition.block(10000);
			sOpenBluetoothCondition.close();
			try {
				mContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e) {
				BluetoothLog
						.w("BluetoothCommManager",
								"tryOpenDevice with callback--IllegalArgumentException");
			} catch (Exception e) {
				BluetoothLog
						.w("BluetoothCommManager",
								"tryOpenDevice with callback--unknown Exception catched--42--");
			}
			handlerThread.quit();
			if (!sOpenBluetoothSuccess) {
				mSendingLock.unlock();
				return -2;
			}
		}

		// Android discovery slows or breaks RFCOMM connects, so any discovery is cancelled before
		// pairing or connecting.
		if (mBtAdapter.isDiscovering()) {
			BluetoothLog
					.e("BluetoothCommManager",
							"tryOpenDevice with callback--is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}

		// the thread for pairing actively
		broadcastThread = new HandlerThread(
				"landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		// Pairing broadcasts are handled on this separate looper because this thread blocks on the
		// bond and connect conditions.
		broadcastHandler = new Handler(broadcastThread.getLooper());

		IntentFilter filterBond = new IntentFilter();// 注册蓝牙操作的各个广播信息

		filterBond.addAction("android.bluetooth.device.action.PAIRING_REQUEST");

		filterBond
				.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		// Highest receiver priority, so this receiver gets ordered broadcasts such as the pairing
		// request before lower-priority receivers.
		filterBond.setPriority(Integer.MAX_VALUE);
		try {
			mContext.registerReceiver(bluetoothPairingRequest, filterBond,
					null, broadcastHandler);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			BluetoothLog
					.e("BluetoothCommManager",
							"tryOpenDevice with callback--IllegalStateException--2-5-");
			broadcastThread.quit();

			mSendingLock.unlock();
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			BluetoothLog
					.e("BluetoothCommManager",
							"tryOpenDevice with callback--registerReceiver-unknow Exception catched--16--");
			broadcastThread.quit();

			mSendingLock.unlock();
			return -2;
		}

		{

			userCloseDevice = false;

			BluetoothLog
					.w("BluetoothCommManager",
							"tryOpenDevice with callback--ConnectStateReceiverRegistered="
									+ ConnectStateReceiverRegistered);

			// The static flag keeps one disconnect receiver across instances. A stale registration
			// is removed first, and IllegalArgumentException only means none existed.
			if (false == ConnectStateReceiverRegistered) {

				try {
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered = false;
				} catch (IllegalArgumentException e1) {
					BluetoothLog
							.w("BluetoothCommManager",
									"tryOpenDevice with callback--Receiver not registered--8--");
				} catch (Exception e1) {
					BluetoothLog
							.w("BluetoothCommManager",
									"tryOpenDevice with callback--unknown Exception catched--43--");
				}
				// 广播线程
				broadcastThreadConnect = new HandlerThread(
						"landibluetoothmangerbroadcastthreadconnect");
				broadcastThreadConnect.start();
				broadcastHandlerConnect = new Handler(
						broadcastThreadConnect.getLooper());

				// 注册蓝牙操作的各个广播信息
				IntentFilter filterConnSucc = new IntentFilter();
				filterConnSucc
						.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

				filterConnSucc.setPriority(Integer.MAX_VALUE);
				try {
					mContext.registerReceiver(bluetoothConnectStateRequest,
							filterConnSucc, null, broadcastHandlerConnect);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					BluetoothLog
							.e("BluetoothCommManager",
									"tryOpenDevice with callback--IllegalStateException--3-5-");
					// Registration failed, so the pairing receiver and both broadcast threads from
					// this call are torn down before returning -2.
					broadcastThread.quit();

					try {
						mContext.unregisterReceiver(bluetoothPairingRequest);
					} catch (IllegalArgumentException e3) {
						BluetoothLog
								.e("BluetoothCommManager",
										"tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
					} catch (Exception e3) {
						BluetoothLog
								.w("BluetoothCommManager",
										"tryOpenDevice with callback--unknown Exception catched--44--");
					}

					broadcastThreadConnect.quit();

					mSendingLock.unlock();
					return -2;
				} catch (Exception e) {
					e.printStackTrace();
					BluetoothLog
							.e("BluetoothCommManager",
									"tryOpenDevice with callback--registerReceiver-unknow Exception catched--17--");
					broadcastThread.quit();

					try {
						mContext.unregisterReceiver(bluetoothPairingRequest);
					} catch (IllegalArgumentException e3) {
						BluetoothLog
								.e("BluetoothCommManager",
										"tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
					} catch (Exception e3) {
						BluetoothLog
								.w("BluetoothCommManager",
										"tryOpenDevice with callback--unknown Exception catched--44--");
					}
					broadcastThreadConnect.quit();

					mSendingLock.unlock();
					return -2;
				}
				// This receiver stays registered after a successful open. It is removed only on
				// the failure paths of this method.
				ConnectStateReceiverRegistered = true;
			}
		}

		/*
		 * 对于用户输入的参数,直接更改此类的成员值
		 */
		BluetoothLog.w("BluetoothCommManager",
				"user indicate para:RfCommMethod="
						+ (int) bluetoothParam.XCP_getRfCommMethod() + ",SleepTime="
						+ (int) bluetoothParam.XCP_getSleepTime() + ",NeedPair="
						+ (int) bluetoothParam.XCP_getNeedPair());

		// 设置BluetoothCommParam的参数值
		BluetoothCommParam tempParam = new BluetoothCommParam(
				bluetoothParam.XCP_getRfCommMethod(),
				bluetoothParam.XCP_getSleepTime(),
				bluetoothParam.XCP_getNeedPair());

		// 应用用户输入的参数
		setTestBluetoothParameter(true, tempParam.bluetoothParamNumber);

		mSetupConnectionSuccess = false;
		mSetupConnectionThread = new SetupConnectionThread(remoteDevice);

		BluetoothLog.w("BluetoothCommManager", "tryOpenDevice with callback----cancelDiscovery");
		mBtAdapter.cancelDiscovery();
		BluetoothLog.w("BluetoothCommManager", "phone model="+Build.MODEL);
		// When needPair is 0, bonding is skipped and the connect thread starts at once.
		if (needPair == 0) {
			BluetoothLog
					.w("BluetoothCommManager",
							"tryOpenDevice with callback--par file indicate this phone can not pair here.");

			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();

			setDeviceState(1);
		} else {
			// 配对
			if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) // 此处为调用系统创建配对的方法
			{
				bondedLastTime = false;
				boolean flag = false;

				try {
					flag = ClsUtils.createBond(remoteDevice.getClass(),
							remoteDevice);
					// If createBond reports false, the code still tries to connect without a bond
					// instead of failing.
					if (flag == false) {
						BluetoothLog
								.e("BluetoothCommManager",
										"tryOpenDevice with callback--ClsUtils.createBond fail.");
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();

						setDeviceState(1);
					} else {
						BluetoothLog.w("BluetoothCommManager",
								"tryOpenDevice with callback--wait pair");
						
						// 等待配对结束
						boolean ret = mSetupBondCondition.block(40000);
						mSetupBondCondition.close();
						mSetupBondCondition = null;

						if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
							// androi手机只要配对了,就立刻开始连接
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();

							setDeviceState(1);
						} else {
							BluetoothLog.d("BluetoothCommManager",
									"pairing=" + pairing + ",block ret=" + ret + ",creabBondCount=" + creabBondCount);
							// No pairing in progress and the wait timed out, so pairing is dropped
							// for this attempt (needPair_adjust = 0) and a connect without a bond
							// is tried.
							if (!pairing && (ret == false)) {
								needPair_adjust = 0;

								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();

								setDeviceState(1);
							} else {
								// Same fallback once creabBondCount reaches 6 with no pairing in
								// progress. Otherwise, the pairing failed or timed out and
								// everything is torn down with -2.
								if (!pairing && creabBondCount >= 6) {
									needPair_adjust = 0;

									mSetupConnectionThread.setDaemon(true);
									mSetupConnectionThread.start();

									setDeviceState(1);
								} else {
									broadcastThread.quit();
									try {
										mContext.unregisterReceiver(bluetoothPairingRequest);
									} catch (IllegalArgumentException e1) {
										BluetoothLog
												.e("BluetoothCommManager",
														"tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
									} catch (Exception e1) {
										BluetoothLog
												.w("BluetoothCommManager",
														"tryOpenDevice with callback--unknown Exception catched--45--");
									}

									// 如果broadcastThreadConnect不为null,那么就退出
									if (null != broadcastThreadConnect) {
										broadcastThreadConnect.quit();
										broadcastThreadConnect = null;
									} else {
										BluetoothLog
												.w("BluetoothCommManager",
														"tryOpenDevice with callback--broadcastThreadConnect=null");
									}
									try {
										mContext.unregisterReceiver(bluetoothConnectStateRequest);
										ConnectStateReceiverRegistered = false;
									} catch (IllegalArgumentException e1) {
										BluetoothLog
												.w("BluetoothCommManager",
														"tryOpenDevice with callback--Receiver not registered--133--");
									} catch (Exception e1) {
										BluetoothLog
												.w("BluetoothCommManager",
														"tryOpenDevice with callback--unknown Exception catched--46--");
									}
									setDeviceState(0);

									// 取消建立连接的线程
									if (null != mSetupConnectionThread) {
										// cancel3() runs before the interrupt, so the thread is
										// stopped by both routes before the reference is dropped.
										mSetupConnectionThread.cancel3();

												/*
												 * 杀死现有的线程
												 */
												SetupConnectionThread thread_temp = mSetupConnectionThread;
												try {
													thread_temp.interrupt();
												} catch (Exception error) {
													BluetoothLog
															.w("BluetoothCommManager",
																	"Exception-1-thread_temp.interrupt Exception:"
																			+ error);
												}
												mSetupConnectionThread = null;

									}

									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									BluetoothLog
											.e("BluetoothCommManager",
													"tryOpenDevice with callback--pair timeout or pinCode wrong");

									mSendingLock.unlock();
									return -2;
								}
							}
						}
					}

				} catch (Exception e) {
					// An exception while bonding also falls back to a direct connect. Teardown
					// happens only if no setup thread exists.
					e.printStackTrace();
					BluetoothLog
							.e("BluetoothCommManager",
									"tryOpenDevice with callback--Exception e--ClsUtils.createBond fail.");
					if (null == mSetupConnectionThread) {
						BluetoothLog
								.e("BluetoothCommManager",
										"tryOpenDevice with callback--mSetupConnectionThread=null--5--");
						broadcastThread.quit();
						try {
							mContext.unregisterReceiver(bluetoothPairingRequest);
						} catch (IllegalArgumentException e1) {
							BluetoothLog
									.e("BluetoothCommManager",
											"tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
						} catch (Exception e1) {
							BluetoothLog
									.w("BluetoothCommManager",
											"tryOpenDevice with callback--unknown Exception catched--45--");
						}

						// 如果broadcastThreadConnect不为null,那么就退出
						if (null != broadcastThreadConnect) {
							broadcastThreadConnect.quit();
							broadcastThreadConnect = null;
						} else {
							BluetoothLog
									.w("BluetoothCommManager",
											"tryOpenDevice with callback--broadcastThreadConnect=null");
						}
						try {
							mContext.unregisterReceiver(bluetoothConnectStateRequest);
							ConnectStateReceiverRegistered = false;
						} catch (IllegalArgumentException e1) {
							BluetoothLog
									.w("BluetoothCommManager",
											"tryOpenDevice with callback--Receiver not registered--133--");
						} catch (Exception e1) {
							BluetoothLog
									.w("BluetoothCommManager",
											"tryOpenDevice with callback--unknown Exception catched--46--");
						}
						setDeviceState(0);

						// 取消建立连接的线程
						if (null != mSetupConnectionThread) {
							mSetupConnectionThread.cancel3();

									/*
									 * 杀死现有的线程
									 */
									SetupConnectionThread thread_temp = mSetupConnectionThread;
									try {
										thread_temp.interrupt();
									} catch (Exception error) {
										BluetoothLog
												.w("BluetoothCommManager",
														"Exception-1-thread_temp.interrupt Exception:"
																+ error);
									}
									mSetupConnectionThread = null;

						}

						try {
							Thread.sleep(100);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
						BluetoothLog
								.e("BluetoothCommManager",
										"tryOpenDevice with callback--mSetupConnectionThread=null,return -2");
						mSendingLock.unlock();
						return -2;
					}
					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();

					setDeviceState(1);
				}
			} else {
				bondedLastTime = true;

				BluetoothLog.w("BluetoothCommManager",
						"tryOpenDevice with callback--bonded last time, connect directly");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();

				setDeviceState(1);
			}
		}

		// 等待建立连接的线程给出结果,最多60s
		long startTime_connect = System.currentTimeMillis();
		// Waits up to 60 s for the setup thread. The elapsed time is kept because block() alone
		// cannot tell a timeout apart from an early failure.
		mSetupConnectionCondition.block(60000);
		mSetupConnectionCondition.close();
		long endTime_connect = System.currentTimeMillis();
		long timeCost_connect = endTime_connect - startTime_connect;
		// The pairing receiver is only needed while connecting, so it is removed on both outcomes.
		broadcastThread.quit();
		try {
			mContext.unregisterReceiver(bluetoothPairingRequest);
		} catch (IllegalArgumentException e1) {
			BluetoothLog
					.e("BluetoothCommManager",
							"tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
		} catch (Exception e1) {
			BluetoothLog.w("BluetoothCommManager",
					"tryOpenDevice with callback--unknown Exception catched--47--");
		}

		if (mSetupConnectionSuccess) {

			// 判断此时是否被用户中断了,如果是,那么解锁锁并且关闭资源返回
			if (isBreakOpenProcess) {

				BluetoothLog
						.e("BluetoothCommManager",
								"tryOpenDevice with callback--connecting bluetooth failed,beacuse user BreakOpenProcess--5");

				closeResourceInner();

				mSendingLock.unlock();
				return -2;
			}

			BluetoothLog.e("BluetoothCommManager",
					"tryOpenDevice with callback--creat CtrlThread");
			// The worker threads start before mOpenState is set. The 100 ms sleep gives them time
			// to run before callers are told the link is open.
			mCtrlThread = new CtrlThread();
			mCtrlThread.start();

			BluetoothLog.e("BluetoothCommManager",
					"tryOpenDevice with callback--creat UnpackDataThread");
			mUnpackDataThread = new UnpackDataThread();
			mUnpackDataThread.start();

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mOpenState = true;

			mSendingState = false;
			
			// The device state goes 1 while connecting, 2 once open, and 0 after any failure.
			setDeviceState(2);

			mSetupConnectionThread = null;

			BluetoothLog.e("BluetoothCommManager",
					"tryOpenDevice with callback--connecting bluetooth success");

			mSendingLock.unlock();
			return 0;
		} else {

			BluetoothLog
					.e("BluetoothCommManager",
							"tryOpenDevice with callback--mSetupConnectionSuccess="
									+ mSetupConnectionSuccess);

			// 如果broadcastThreadConnect不为null,那么就退出
			if (null != broadcastThreadConnect) {
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			} else {
				BluetoothLog
						.w("BluetoothCommManager",
								"tryOpenDevice with callback--broadcastThreadConnect=null");
			}

			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e1) {
				BluetoothLog
						.w("BluetoothCommManager",
								"tryOpenDevice with callback--Receiver not registered--133--");
			} catch (Exception e1) {
				BluetoothLog
						.w("BluetoothCommManager",
								"tryOpenDevice with callback--unknown Exception catched--48--");
			}

			// Marks that this call already returned a failure, for code that reacts after the
			// attempt is over.
			openFailedReturned = true;

			setDeviceState(0);

			// 取消建立连接的线程,最多等待10s
			if (null != mSetupConnectionThread) {

					// cancel3() runs on a helper thread, so a hung cancel can cost this call at
					// most 10 s. The setup thread is interrupted whether or not cancel finished.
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
					} catch (Exception error) {
						BluetoothLog
								.w("BluetoothCommManager",
										"Exception-1-thread_temp.interrupt Exception:"
												+ error);
					}
					mSetupConnectionThread = null;

			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			BluetoothLog
					.e("BluetoothCommManager",
							"tryOpenDevice with callback--connecting bluetooth failed");
			mSendingLock.unlock();

			// Example: if setup never reports, block(60000) returns after about 60000 ms, which is
			// over 59000, so -3 is returned. A failure reported after 5000 ms returns -2.
			if (timeCost_connect > 59000) {
				return -3;
			} else {
				return -2;
			}
		}
	}

	/**
	 * Opens a connection to the device whose MAC address is given. It holds mSendingLock for the
	 * whole call, and every return path unlocks it first. It returns 0 on success or if already
	 * open, -1 for a malformed address, -3 if the 60 s connection wait ran out, and -2 for any
	 * other failure.
	 */
	@Override
	public synchronized int openDevice(String identifiers)
	{
		mSendingLock.lock();

		// When already open nothing is reset, and 0 is returned.
		if (!mOpenState)
		{
			BluetoothLog.w("BluetoothCommManager", "openDevice(String identifiers)");
			BluetoothLog.w("BluetoothCommManager", "mac=" + identifiers);

			BluetoothLog.w("BluetoothCommManager",
					"commMode = MODE_MASTERSLAVE");

			// Any device search is stopped before connecting, and isSearchComplete marks it
			// finished.
			isSearchComplete = true;
			CommunicationManagerBase.stopSearchDevices();

			BluetoothDevice thisDevice = null;
			this.identifiers = identifiers;
			reconnected = false;
			repeatCount = 0;
			reconnectSendRepeatCount = 0;
			commMode = 0;
			
			mDeviceState_temp = -1;
			isreconnectOpen = false;
			
			// A fresh condition for each open. It is dropped to null right after the bond wait.
			mSetupBondCondition = new ConditionVariable();
			creabBondCount = 0;
			isBreakOpenProcess=false;
			
			readBlockFlag=false;
			pairing=false;
			msocketLock = new ReentrantLock();	
			// closeDevice and readBlockFlag are static, so resetting them here affects every
			// instance.
			closeDevice=false;
			openFailedReturned = false;
			lrcError = false;
			lastStateIsConnected = false;
			bondState = 0;
			needPair_adjust = -1;
			isOpenWithPara = false;
			if(mScanTimeoutTimer != null) {
				BluetoothLog.w ("BluetoothCommManager", "cancel mScanTimeoutTimer--2");
				mScanTimeoutTimer.cancel ();
				mScanTimeoutTimer = null;
			}

			// The parser state is reset under the same lock object as the received-data buffers,
			// and a new open always starts parsing from STX with empty lists and an LRC of 0.
			synchronized (unpackObjectLock_data) {
				curUnpackState = UnpackState.STX;
				rawDataList.clear();
				dataList.clear();
				commFrame = new CommFrame();
				calcLRC = 0;
 			}

          
			// checkBluetoothAddress accepts only the form "00:11:22:AA:BB:CC" with upper-case hex
			// digits. Lower-case input or null is rejected here and returns -1.
			if (BluetoothAdapter.checkBluetoothAddress(identifiers)) {

				mBtAdapter = mBluetoothAdapter;
				thisDevice = mBtAdapter.getRemoteDevice(identifiers);
				btDevice = thisDevice;
				btDeviceCmp = thisDevice;

			} else {
				BluetoothLog.e("BluetoothCommManager",
						"bluetooth device is not legal," + identifiers);
				mSendingLock.unlock();
				return -1;
			}


			if (!mBtAdapter.isEnabled()) {
				BluetoothLog.e("BluetoothCommManager",
						"Bluetooth is not open,opening now!");

				HandlerThread sOpenThread = new HandlerThread(
						"BluetoothOPThread");
				sOpenThread.start();
				Handler sOpenHandler = new Handler(sOpenThread.getLooper());
				
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				try {
					// The state receiver is registered before enable() is called, so the adapter's
					// state change cannot be broadcast before anyone is listening.
					mContext.registerReceiver(sBluezStateReceiver,
							new IntentFilter(
									BluetoothAdapter.ACTION_STATE_CHANGED),null,
							sOpenHandler);
				} catch (IllegalStateException e)
				{
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager","IllegalStateException--1-1-");
					sOpenThread.quit();
					mSendingLock.unlock();
					return -2;
				}catch (Exception e)
				{
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager","registerReceiver-unknow Exception catched--3--");
					sOpenThread.quit();
					mSendingLock.unlock();
					return -2;
				}

				sOpenBluetoothSuccess = false;
				if (!mBtAdapter.enable()) {

					BluetoothLog.e("BluetoothCommManager",
							"Bluetooth is opening failed !");
					try {
						mContext.unregisterReceiver(sBluezStateReceiver);
					} catch (IllegalArgumentException e){
						BluetoothLog.w ("BluetoothCommManager", "IllegalArgumentException");
					} catch (Exception e){
						BluetoothLog.w ("BluetoothCommManager", "--unknown Exception catched--9--");
					}
					sOpenThread.quit();
					mSendingLock.unlock();
					return -2;
				}

				// Waits at most 10 s for the adapter to come up. The outcome is then read from
				// sOpenBluetoothSuccess, not from the return value of block().
				sOpenBluetoothCondition.block(10000);
				// Closing re-arms the condition, so a later open waits again instead of passing
				// straight through.
				sOpenBluetoothCondition.close();
				
				
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e){
					BluetoothLog.w ("BluetoothCommManager", "IllegalArgumentException");
				} catch (Exception e){
					BluetoothLog.w ("BluetoothCommManager", "--unknown Exception catched--10--");
				}
				sOpenThread.quit();

				if (!sOpenBluetoothSuccess) {
					mSendingLock.unlock();
					return -2;
				}
			}

			// A running discovery slows connection setup, so it is cancelled before connecting.
			if (mBtAdapter.isDiscovering()) {
				BluetoothLog.e("BluetoothCommManager",
						"is discovering, cancelDisCovery");
				mBtAdapter.cancelDiscovery();
			}

			broadcastThread = new HandlerThread(
					"landirobertbluetoothmangerbroadcastthread");
			broadcastThread.start();
			broadcastHandler = new Handler(broadcastThread.getLooper());

			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			// The highest priority places this receiver first among ordered receivers of the
			// pairing request.
			filter.setPriority(Integer.MAX_VALUE);
			try {
				mContext.registerReceiver(bluetoothPairingRequest, filter,
						null, broadcastHandler);
			} catch (IllegalStateException e)
			{
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager", "IllegalStateException--2-1-");
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			}catch (Exception e)
			{
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--4--");
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			}
			userCloseDevice = false;
            BluetoothLog.w ("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
			// The flag is static, so a receiver registered by an earlier open is reused. An old
			// registration is dropped first, and the IllegalArgumentException thrown when none
			// exists is expected and ignored.
			if (ConnectStateReceiverRegistered == false)
			{
				
				try{
					mContext.unregisterReceiver(bluetoothConnectStateRequest);  
					ConnectStateReceiverRegistered = false;         
				} catch (IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager", "Receiver not registered--7--");
				} catch (Exception e){
					BluetoothLog.w ("BluetoothCommManager", "--unknown Exception catched--11--");
				}
				
				broadcastThreadConnect = new HandlerThread(
						"landibluetoothmangerbroadcastthreadconnect");
				broadcastThreadConnect.start();

				broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
				IntentFilter filter1 = new IntentFilter();
				filter1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
				filter1.setPriority(Integer.MAX_VALUE);
				try {
					mContext.registerReceiver(bluetoothConnectStateRequest,
							filter1, null, broadcastHandlerConnect);
				} catch (IllegalStateException e)
				{
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager", "IllegalStateException--3-1-");
					broadcastThread.quit();
					try {
						mContext.unregisterReceiver(bluetoothPairingRequest);
						
					} catch (IllegalArgumentException e1)
					{
						BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
					} catch (Exception e1)
					{
						BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--12--");
					}

					broadcastThreadConnect.quit();

					mSendingLock.unlock();
					return -2;
				}catch (Exception e)
				{
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--5--");
					broadcastThread.quit();
					try {
						mContext.unregisterReceiver(bluetoothPairingRequest);
						
					} catch (IllegalArgumentException e1)
					{
						BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
					} catch (Exception e1)
					{
						BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--12--");
					}

					broadcastThreadConnect.quit();

					mSendingLock.unlock();
					return -2;
				}

				// The flag is set only once registration has succeeded, so both failure paths
				// above leave it false.
				ConnectStateReceiverRegistered = true;
			}

			mSetupConnectionSuccess = false;
			mSetupConnectionThread = new SetupConnectionThread(thisDevice);

			BluetoothLog.w("BluetoothCommManager", "opendevice()--cancelDiscovery");

			mBtAdapter.cancelDiscovery();

			BluetoothLog.w("BluetoothCommManager", "phone model=" + Build.MODEL);
			
			
			// needPair == 0 skips bonding entirely and connects straight away.
			if(needPair == 0) {
				BluetoothLog.w("BluetoothCommManager", "par file indicate this phone can not pair here.");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				setDeviceState(1);
			}
			else {
				if (thisDevice.getBondState() == BluetoothDevice.BOND_NONE) {
					bondedLastTime = false;

					try {
						boolean returnValue = ClsUtils.createBond(
								thisDevice.getClass(), thisDevice);

						if (returnValue == false) {
							BluetoothLog.e("BluetoothCommManager",
									"ClsUtils.createBond fail.");
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);
						} else {
							 BluetoothLog.w("BluetoothCommManager", "opendevice()--wait pair");
							 // Waits at most 40 s for the bond to finish. The bond state is read
							 // again afterwards rather than trusting blockRet alone.
							 boolean blockRet = mSetupBondCondition.block(40000);
							 mSetupBondCondition.close();
							 mSetupBondCondition = null;

							if (thisDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();
								setDeviceState(1);
							} else {
								BluetoothLog.d("BluetoothCommManager",
										"pairing="+pairing+",block ret="+blockRet+",creabBondCount="+creabBondCount);
								// If no pairing was seen and the 40 s wait timed out, or no
								// pairing was seen and createBond was tried 6 or more times,
								// bonding is abandoned. needPair_adjust is set to 0 and the
								// connection is attempted unbonded. Any other outcome counts as a
								// pairing failure.
								if ((pairing==false && blockRet==false)) {
									needPair_adjust = 0;
									mSetupConnectionThread.setDaemon(true);
									mSetupConnectionThread.start();
									setDeviceState(1);
								} else if (pairing==false && creabBondCount>=6) {
									needPair_adjust = 0;
									mSetupConnectionThread.setDaemon(true);
									mSetupConnectionThread.start();
									setDeviceState(1);
								} else {
									// pair fail
									broadcastThread.quit();

									try {
										mContext.unregisterReceiver(bluetoothPairingRequest);
										
									} catch (IllegalArgumentException e1)
									{
										BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
									} catch (Exception e1)
									{
										BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--13--");
									}

									if(broadcastThreadConnect != null){
										broadcastThreadConnect.quit();
										broadcastThreadConnect = null;
										
									}else{
										BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
									}

									try{
										mContext.unregisterReceiver(bluetoothConnectStateRequest);
										ConnectStateReceiverRegistered = false;
										
									} catch (IllegalArgumentException e1){
										BluetoothLog.w("BluetoothCommManager", "Receiver not registered--133--");
									} catch (Exception e1){
										BluetoothLog.w ("BluetoothCommManager", "--unknown Exception catched--14--");
									}
									
									// Device state goes to 1 when a setup thread starts, to 2 on
									// success, and to 0 on every failure path.
									setDeviceState(0);
									if (mSetupConnectionThread != null) {
										mSetupConnectionThread.cancel3();
										SetupConnectionThread thread_temp = mSetupConnectionThread; 

										try {
											thread_temp.interrupt();
											
										} catch (Exception e1)
										{
											BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e1);
										}
										mSetupConnectionThread = null;
									}

									try {
										Thread.sleep(100);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}

									BluetoothLog.e("BluetoothCommManager","opendevice--pair timeout or pinCode wrong");
									mSendingLock.unlock();
									return -2;
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						BluetoothLog.e("BluetoothCommManager","Exception e--ClsUtils.createBond fail.");
						
						// If createBond threw and no setup thread exists, everything registered so
						// far is torn down and -2 is returned. Otherwise the connection is
						// attempted without bonding.
						if(mSetupConnectionThread == null)
						{
							BluetoothLog.e("BluetoothCommManager","mSetupConnectionThread=null--1--");

							broadcastThread.quit();

							try {
								mContext.unregisterReceiver(bluetoothPairingRequest);
								
							} catch (IllegalArgumentException e1)
							{
								BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
							} catch (Exception e1)
							{
								BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--13--");
							}

							if(broadcastThreadConnect != null){
								broadcastThreadConnect.quit();
								broadcastThreadConnect = null;
								
							}else{
								BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
							}

							try{
								mContext.unregisterReceiver(bluetoothConnectStateRequest);
								ConnectStateReceiverRegistered = false;
								
							} catch (IllegalArgumentException e1){
								BluetoothLog.w("BluetoothCommManager", "Receiver not registered--133--");
							} catch (Exception e1){
								BluetoothLog.w ("BluetoothCommManager", "--unknown Exception catched--14--");
							}
							
							setDeviceState(0);
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
								SetupConnectionThread thread_temp = mSetupConnectionThread; 

								try {
									thread_temp.interrupt();
								} catch (Exception e1)
								{
									BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e1);
								}
								mSetupConnectionThread = null;
							}

							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}

							BluetoothLog.e("BluetoothCommManager","opendevice--mSetupConnectionThread=null,return -2");
							mSendingLock.unlock();
							return -2;
							
						}
						else
						{
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);
						}
					}
				} else {
					bondedLastTime = true;
					BluetoothLog.w("BluetoothCommManager",
							"bonded last time, connect directly");

					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();
					setDeviceState(1);
				}
			}

			// Waits at most 60 s for the setup thread. The start time is kept so that a timeout
			// can be told apart from an early failure.
			long tempBlockStartTime = System.currentTimeMillis(); 
			mSetupConnectionCondition.block(60000);
			mSetupConnectionCondition.close();

			long tempBlockTime = System.currentTimeMillis() - tempBlockStartTime; 
			
			TestMode_notDelay = false;

			// The pairing receiver and its thread are released on both the success and failure
			// paths. The disconnect receiver stays registered after a successful open.
			broadcastThread.quit();
			try {
				mContext.unregisterReceiver(bluetoothPairingRequest);
				
			} catch (IllegalArgumentException e)
			{
				BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
			} catch (Exception e)
			{
				BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--15--");
			}

			if (mSetupConnectionSuccess) {
				// The connection came up, but the open was broken off meanwhile, so the resources
				// are closed and the open reports failure.
				if (isBreakOpenProcess == true) {

					BluetoothLog
							.e("BluetoothCommManager",
									"connecting bluetooth failed,beacuse user BreakOpenProcess--1");
					closeResourceInner();
					mSendingLock.unlock();
					return -2;
				}

				BluetoothLog.e("BluetoothCommManager", "creat CtrlThread");
				mCtrlThread = new CtrlThread();
				mCtrlThread.start();
				BluetoothLog.e("BluetoothCommManager", "creat UnpackDataThread");
				mUnpackDataThread = new UnpackDataThread();
				mUnpackDataThread.start();
				// A 100 ms pause lets the two new threads start before mOpenState is set.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mOpenState = true;
				mSendingState = false;
				mSetupConnectionThread = null;
				setDeviceState(2);
				BluetoothLog.e("BluetoothCommManager", "connecting bluetooth success");
				mSendingLock.unlock();
				return 0;
			} else {
				BluetoothLog.e("BluetoothCommManager", "mSetupConnectionSuccess="+mSetupConnectionSuccess);

				if(broadcastThreadConnect != null){
					broadcastThreadConnect.quit();
					broadcastThreadConnect = null;
					
				}else{
					BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
				}
				try{
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered = false;
					
				} catch (IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager", "Receiver not registered--133--");
				} catch (Exception e){
					BluetoothLog.w ("BluetoothCommManager", "--unknown Exception catched--16--");
				}
				
				// Set only on the failed-connect path, just before cleanup.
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

					// Waits at most 10 s for cancel3() and then interrupts the thread whether or
					// not the cancel finished.
					mSetupThreadCancelCondition.block(10000);
					mSetupThreadCancelCondition.close();
					SetupConnectionThread thread_temp = mSetupConnectionThread; 

					try {
						thread_temp.interrupt(); 
					} catch (Exception e)
					{
						BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e);
					}
					mSetupConnectionThread = null;
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				BluetoothLog.e("BluetoothCommManager", "connecting bluetooth failed");
				mSendingLock.unlock();
				// The wait above is capped at 60000 ms, so more than 59 s elapsed means the setup
				// never signalled and it timed out. A quicker failure returns -2 instead.
				if (tempBlockTime > 59000) {
					return -3;
				}

				return -2;
			}

		}
		mSendingLock.unlock();
		return 0;
	}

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
            sOpenBluetoothSuccess = false;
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

	private enum TaskState {
		NOTSTART, START, FINISHED
	}
	
	/**
	 * Holds mSendingLock for the whole open, and every return path releases it. Returns 0 on
	 * success or if already open, -1 for an invalid address, -2 for any other failure, and -3 when
	 * the connection wait used up its timeout.
	 */
	@Override
	public synchronized int openDeviceWithSetpin(String identifiers,String pinCode,CommunicationCallBack cb) {
		mSendingLock.lock();
		// A second open on an open device returns 0 and leaves the current connection and its
		// state untouched.
		if(mOpenState)
		{
			mSendingLock.unlock();
			return 0;
		}
		BluetoothLog.w("BluetoothCommManager","openDeviceWithSetpin(identifiers,pinCode,cb)");
		BluetoothLog.w("BluetoothCommManager","mac=" + identifiers);
		BluetoothLog.w("BluetoothCommManager","commMode = MODE_DUPLEX");
		// Per-attempt state is reset before the address check, so a rejected call still clears
		// flags left by an earlier attempt.
		isSearchComplete = true;
		stopSearchDevices();
		needSetpin = true;
		this.pinCode = pinCode;
		this.identifiers = identifiers;
		mCallback = cb;
		reconnected = false;
		repeatCount = 0;
		reconnectSendRepeatCount = 0;
		commMode = 1;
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
		if(mScanTimeoutTimer != null)
		{
			BluetoothLog.w("BluetoothCommManager","cancel mScanTimeoutTimer--4");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}
		
		// The frame parser restarts at STX with empty buffers and a zero LRC, under the same lock
		// the parser state is held by.
		synchronized(unpackObjectLock_data){
			curUnpackState = UnpackState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new CommFrame();
			calcLRC = 0x00;
		}
		
		// getRemoteDevice throws on a malformed address, so the address is checked first and -1 is
		// returned instead.
		if(!BluetoothAdapter.checkBluetoothAddress(identifiers)){
			BluetoothLog.e("BluetoothCommManager","bluetooth device is not legal," +identifiers);
			mSendingLock.unlock();
			return -1;
		}
		
        // get bluetooth device
		mBtAdapter = mBluetoothAdapter;
		BluetoothDevice btDevice = mBtAdapter.getRemoteDevice(identifiers);
		this.btDevice = btDevice;
		btDeviceCmp = btDevice;
		if(!mBtAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager","Bluetooth is not open,opening now!");
			HandlerThread threadBluetoothOPBroadcast = new HandlerThread("BluetoothOPThread");
			threadBluetoothOPBroadcast.start();
			Handler handler = new Handler(threadBluetoothOPBroadcast.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				// The state receiver is registered before enable() so the state change cannot be
				// missed between the two calls.
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),null, handler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager","IllegalStateException--1-3-");
				threadBluetoothOPBroadcast.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception ee) {
				ee.printStackTrace();
				BluetoothLog.e("BluetoothCommManager","registerReceiver-unknow Exception catched--9--");
				threadBluetoothOPBroadcast.quit();
				mSendingLock.unlock();
				return -2;
			}
			sOpenBluetoothSuccess = false;
			if(!mBtAdapter.enable())
			{
				BluetoothLog.e("BluetoothCommManager","Bluetooth is opening failed !");
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager","IllegalArgumentException");
				} catch (Exception e2) {
					BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--25--");
				}
				threadBluetoothOPBroadcast.quit();
				mSendingLock.unlock();
				return -2;
			}
			// Waits at most 10 s; sOpenBluetoothSuccess, not the wait result, decides whether
			// opening continues. close() rearms the condition for the next open.
			sOpenBluetoothCondition.block(10*1000);
			sOpenBluetoothCondition.close();
			try {
				mContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager","IllegalArgumentException");
			} catch (Exception e2) {
				BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--26--");
			}
			threadBluetoothOPBroadcast.quit();
			if(!sOpenBluetoothSuccess) {
				mSendingLock.unlock();
				return -2;
			}
		}

		// An active scan competes with connection setup, so discovery is cancelled before
		// connecting.
		if(mBtAdapter.isDiscovering()) {
			BluetoothLog.e("BluetoothCommManager","is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}
		
		broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread"); 
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Maximum priority lets this receiver see the ordered pairing-request broadcast ahead of
		// lower-priority receivers.
		filter.setPriority(Integer.MAX_VALUE);
		
		try {
			mContext.registerReceiver(bluetoothPairingRequest, filter, null, broadcastHandler); 
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			BluetoothLog.e("BluetoothCommManager","IllegalStateException--2-3-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		} catch (Exception ee) {
			ee.printStackTrace();
			BluetoothLog.e("BluetoothCommManager","registerReceiver-unknow Exception catched--10--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}
		userCloseDevice = false;
		BluetoothLog.w("BluetoothCommManager","opendeviceWithsetpin()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
		// The flag is static, so it is shared by all instances. A stale registration is removed
		// first, and the exception when none exists is ignored.
		if(!ConnectStateReceiverRegistered)
		{
			try {
				
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager","Receiver not registered--9--");
			} catch (Exception e2) {
				BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--27--");
			}
			
			// watch for disconnection of the remote device
			broadcastThreadConnect = new HandlerThread("landibluetoothmangerbroadcastthreadconnect"); 
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
			IntentFilter filterConnect = new IntentFilter();
			filterConnect.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filterConnect.setPriority(Integer.MAX_VALUE);
		
			try {
				mContext.registerReceiver(bluetoothConnectStateRequest, filterConnect, null, broadcastHandlerConnect); 
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager","IllegalStateException--3-3-");
				// Unwinds what was set up so far: the pairing thread and receiver, then the
				// connect-state thread.
				broadcastThread.quit();
				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				}catch(IllegalArgumentException e){
					BluetoothLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
				}catch(Exception e2){
					BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--28--");
				}
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception ee) {
				ee.printStackTrace();
				BluetoothLog.e("BluetoothCommManager","registerReceiver-unknow Exception catched--11--");
				broadcastThread.quit();
				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				}catch(IllegalArgumentException e){
					BluetoothLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
				}catch(Exception e2){
					BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--28--");
				}
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}
			ConnectStateReceiverRegistered = true;
		}
		
		mSetupConnectionSuccess = false;
		mSetupConnectionThread = new SetupConnectionThread(btDevice);
		BluetoothLog.w("BluetoothCommManager","opendevice()--cancelDiscovery");	
		mBtAdapter.cancelDiscovery();
		BluetoothLog.w("BluetoothCommManager","phone model="+ Build.MODEL);
		// With needPair 0 the device is connected without creating a bond.
		if(needPair== 0){
			BluetoothLog.w("BluetoothCommManager","par file indicate this phone can not pair here.");
			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();
			setDeviceState(1);
		}  else {
			// pair
			if (btDevice.getBondState() == BluetoothDevice.BOND_NONE) {
				bondedLastTime = false;
				
				try 
				  {
					if (!ClsUtils.createBond(btDevice.getClass(), btDevice)) {
						BluetoothLog.e("BluetoothCommManager","ClsUtils.createBond fail.");
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1);
					} else {
						BluetoothLog.w("BluetoothCommManager","opendevice()--wait pair");
						// ret is false when the 40 s wait ends without the condition being opened.
						boolean ret = mSetupBondCondition.block(40000);
						mSetupBondCondition.close();
						mSetupBondCondition = null;
						if(btDevice.getBondState() == BluetoothDevice.BOND_BONDED)
						{
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);
						}	
						else
						{
							BluetoothLog.d("BluetoothCommManager", "pairing="+pairing + ",block ret=" + ret + ",creabBondCount=" + creabBondCount);
							// No pairing seen and no signal: the connection is tried anyway, with
							// needPair_adjust set to 0.
							if(!pairing && !ret)
							{
								needPair_adjust = 0;
								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();
								setDeviceState(1);
							}
							else
							{
								// If pairing was seen, or fewer than 6 bond attempts were counted,
								// the open fails with -2. With 6 or more attempts, the connection
								// is still tried.
								if(pairing || creabBondCount < 6)
								{
									broadcastThread.quit();
									try {
										mContext.unregisterReceiver(bluetoothPairingRequest);
									}catch(IllegalArgumentException e){
										BluetoothLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
									}catch(Exception e2){
										BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--29--");
									}
									
									if(broadcastThreadConnect != null)
									{
										broadcastThreadConnect.quit();
										broadcastThreadConnect = null;
									}
									else
									{
										BluetoothLog.w("BluetoothCommManager","broadcastThreadConnect=null");
									}
									
									try {
										mContext.unregisterReceiver(bluetoothConnectStateRequest);
										ConnectStateReceiverRegistered = false;
									} catch (IllegalArgumentException e) {
										BluetoothLog.w("BluetoothCommManager","Receiver not registered--133--");
									} catch (Exception e2) {
										BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--30--");
									}
						
									// Receivers and threads are released before state 0 is
									// reported and the setup thread is cancelled.
									setDeviceState(0);
									if(mSetupConnectionThread != null)
									{
										mSetupConnectionThread.cancel3();
										SetupConnectionThread thread_temp = mSetupConnectionThread;
										try {
								    		thread_temp.interrupt();
								    	}
								    	catch (Exception e) {
								    		BluetoothLog.w("BluetoothCommManager","Exception-1-thread_temp.interrupt Exception:" + e);
								    	}
										mSetupConnectionThread = null;
									}
									try {
										Thread.sleep(100);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									BluetoothLog.e("BluetoothCommManager","opendevice--pair timeout or pinCode wrong");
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
				  }
				  catch (Exception e1) {
					 e1.printStackTrace();
					 BluetoothLog.e("BluetoothCommManager","Exception e--ClsUtils.createBond fail.");
					 if(mSetupConnectionThread == null)
					 {
						 BluetoothLog.e("BluetoothCommManager","mSetupConnectionThread=null--3--");
						 broadcastThread.quit();
							try {
								mContext.unregisterReceiver(bluetoothPairingRequest);
							}catch(IllegalArgumentException e){
								BluetoothLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
							}catch(Exception e2){
								BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--29--");
							}
							
							if(broadcastThreadConnect != null)
							{
								broadcastThreadConnect.quit();
								broadcastThreadConnect = null;
							}
							else
							{
								BluetoothLog.w("BluetoothCommManager","broadcastThreadConnect=null");
							}
							
							try {
								mContext.unregisterReceiver(bluetoothConnectStateRequest);
								ConnectStateReceiverRegistered = false;
							} catch (IllegalArgumentException e2) {
								BluetoothLog.w("BluetoothCommManager","Receiver not registered--133--");
							} catch (Exception e3) {
								BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--30--");
							}
				
							setDeviceState(0);
							if(mSetupConnectionThread != null)
							{
								mSetupConnectionThread.cancel3();
								SetupConnectionThread thread_temp = mSetupConnectionThread;
								try {
						    		thread_temp.interrupt();
						    	}
						    	catch (Exception e2) {
						    		BluetoothLog.w("BluetoothCommManager","Exception-1-thread_temp.interrupt Exception:" + e2);
						    	}
								mSetupConnectionThread = null;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e2) {
								e2.printStackTrace();
							}
							BluetoothLog.e("BluetoothCommManager","opendevice--mSetupConnectionThread=null,return -2");
							mSendingLock.unlock();
							return -2;
				  }
					 mSetupConnectionThread.setDaemon(true);
					 mSetupConnectionThread.start();
					 setDeviceState(1);
				  }
			} else {
				bondedLastTime = true;
				BluetoothLog.w("BluetoothCommManager","bonded last time, connect directly");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				setDeviceState(1);
			}				
		}
		
		long startTestModeTimeCost = System.currentTimeMillis();
		// Waits at most 60 s for the setup thread. The elapsed time is measured to tell a timeout
		// from an early failure.
		mSetupConnectionCondition.block(60*1000);
		mSetupConnectionCondition.close();
		long timecostTestMode = System.currentTimeMillis() - startTestModeTimeCost;

		TestMode_notDelay = false;
		// The pairing receiver is removed whatever the outcome. The connect-state receiver stays
		// registered on success to watch for disconnection.
		broadcastThread.quit();
		try {
			mContext.unregisterReceiver(bluetoothPairingRequest);
		}catch(IllegalArgumentException e){
			BluetoothLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--9");
		}catch(Exception e2){
			BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--31--");
		}
		
		if(!mSetupConnectionSuccess) {
			BluetoothLog.e("BluetoothCommManager","mSetupConnectionSuccess="+mSetupConnectionSuccess);
			if(broadcastThreadConnect != null)
			{
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			}
			else
			{
				BluetoothLog.w("BluetoothCommManager","broadcastThreadConnect=null");
			}
			
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager","Receiver not registered--133--");
			} catch (Exception e2) {
				BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--32--");
			}
			
			// Marks that this open already reported failure before the setup thread is torn down.
			openFailedReturned = true;
			setDeviceState(0);
			if(mSetupConnectionThread != null)
			{
				// cancel the setup thread on its own thread, waiting at most 10 s
				Thread timeout = new Thread()
				{
				  @Override
				  public void run()
				  {
				    // cancel3 runs on its own thread so a blocking cancel cannot hold this call
				    // beyond the 10 s wait.
				    mSetupConnectionThread.cancel3();
				    mSetupThreadCancelCondition.open();
				  }
				};
				timeout.start();
				mSetupThreadCancelCondition.block(10*1000);
				mSetupThreadCancelCondition.close();
				SetupConnectionThread thread_temp = mSetupConnectionThread;
				try {
		    		thread_temp.interrupt();
		    	}
		    	catch (Exception e) {
		    		BluetoothLog.w("BluetoothCommManager","Exception-1-thread_temp.interrupt Exception:" + e);
		    	}
				mSetupConnectionThread = null;
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			BluetoothLog.e("BluetoothCommManager","connecting bluetooth failed");
			mSendingLock.unlock();
			// -3 when the wait for the connection ran into its timeout
			if(timecostTestMode > 59*1000)
			{
				return -3;
			}
			else
			{
				return -2;
			}
        }

		// A break requested during setup is honoured even after the connection succeeded, and
		// resources are released through closeResourceInner.
		if(isBreakOpenProcess)
		{
			BluetoothLog.e("BluetoothCommManager","connecting bluetooth failed,beacuse user BreakOpenProcess--3");
			closeResourceInner();
			mSendingLock.unlock();
			return -2;
		}

        BluetoothLog.e("BluetoothCommManager","creat CtrlThread");
        // The control and unpack threads start before mOpenState is set, so they are running by
        // the time the device is reported open.
        mCtrlThread = new CtrlThread();
        mCtrlThread.start();
        
        BluetoothLog.e("BluetoothCommManager","creat UnpackDataThread");
        mUnpackDataThread = new UnpackDataThread();
        mUnpackDataThread.start();

        // Gives the two new threads 100 ms to start before state 2 is reported.
        try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        mOpenState = true;
        mSendingState = false;
        setDeviceState(2);
        // Only the reference to the finished setup thread is dropped; the connection it made stays
        // in use.
        mSetupConnectionThread = null;
        
        BluetoothLog.e("BluetoothCommManager","connecting bluetooth success");
        mSendingLock.unlock();
        return 0;
	}


		/**
		 * Opens a Bluetooth link to the device at the given address, optionally pairing first with
		 * pinCode, and blocks until the link is set up or a timeout expires. Returns 0 when open
		 * (or already open), -1 for an invalid address, -2 for any setup failure, and -3 for an
		 * unsupported mode or when the 60 s connection wait ran out. mSendingLock is held for the
		 * whole call, so every return path must unlock it first.
		 */
		@Override
    	public synchronized int openDeviceWithSetpin(String identifiers ,String pinCode,CommunicationCallBack mCallback,CommunicationMode mode) {
    		mSendingLock.lock();
    		// An already open link is kept as is; none of the state below is reset.
    		if(mOpenState) {
    			mSendingLock.unlock();
    			return 0;
    		}
    		
    		BluetoothLog.w("BluetoothCommManager", "openDeviceWithSetpin(identifiers,pinCode,cb,mode)");
    		BluetoothLog.w("BluetoothCommManager", "mac="+identifiers);
    		if(mode == CommunicationMode.MODE_DUPLEX){
    			commMode =  MODE_DUPLEX;
    			BluetoothLog.w("BluetoothCommManager", "opening device--CommunicationMode=MODE_DUPLEX");
    		}
    		else if(mode == CommunicationMode.MODE_MASTERSLAVE){
    			commMode =  MODE_MASTERSLAVE;
    			BluetoothLog.w("BluetoothCommManager", "opening device--CommunicationMode=MODE_MASTERSLAVE");
    		}
    		else{
    			BluetoothLog.w("BluetoothCommManager", "opening device--CommunicationMode error");
    			mSendingLock.unlock();
    			return -3;
    		}
    		isSearchComplete = true;
    		
    		stopSearchDevices();  
    		
    		needSetpin = true;
    		this.pinCode = pinCode;
    		
    		this.identifiers = identifiers;
    		this.mCallback = mCallback;
    		reconnected = false;
    		repeatCount = 0;
    		reconnectSendRepeatCount = 0;
    		mDeviceState_temp = -1;
    		
    		isreconnectOpen = false;
    		
    		// A fresh condition for each open, so a signal left over from an earlier bond attempt
    		// cannot end this wait early.
    		mSetupBondCondition = new ConditionVariable();
    		creabBondCount = 0;

    		isBreakOpenProcess = false;
    		readBlockFlag = false;
    		
    		pairing = false;
    		
    		// A new socket lock for each open, so nothing still holding the previous one affects
    		// this session.
    		msocketLock = new ReentrantLock();
    		
    		closeDevice = false;
    		
    		openFailedReturned = false;
    		lrcError = false;
    		lastStateIsConnected = false;
    		
    		bondState = 0;
    		
    		needPair_adjust = -1;
    		
    		isOpenWithPara = false;
    		
    		if(mScanTimeoutTimer != null){
    			BluetoothLog.w("BluetoothCommManager", "cancel mScanTimeoutTimer--5");
    			mScanTimeoutTimer.cancel();
    			mScanTimeoutTimer = null;
    		}
 
    		// The unpacker state is reset under the same lock the unpack thread uses, so it never
    		// sees a half reset frame from the previous session.
    		synchronized (unpackObjectLock_data) {
				curUnpackState = UnpackState.STX;
				
				rawDataList.clear();
				dataList.clear();
				commFrame = new CommFrame();
				calcLRC = 0;
			}
    		
    		// The address is validated only after the per-open state is reset, so a rejected call
    		// still leaves that state cleared.
    		if(!BluetoothAdapter.checkBluetoothAddress(identifiers)){
    			BluetoothLog.e("BluetoothCommManager", "bluetooth device is not legal,"+identifiers);
    			mSendingLock.unlock();
    			return -1;
    		}

    		mBtAdapter = mBluetoothAdapter;
    		BluetoothDevice device = mBtAdapter.getRemoteDevice(identifiers);
    		
    		btDevice = device;
    		btDeviceCmp = device;
    		
    		if(!mBtAdapter.isEnabled()) {
    			
    			BluetoothLog.e("BluetoothCommManager", "Bluetooth is not open,opening now!");

    			// The state-change receiver is registered on its own handler thread before
    			// enable() is called, so the ON broadcast cannot be missed.
    			HandlerThread openBtThread = new HandlerThread("BluetoothOPThread");
    			openBtThread.start();
    			Handler openBtThreadHandler = new Handler(openBtThread.getLooper());
    			
    			
    			try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
    			
    			try{
    				mContext.registerReceiver(sBluezStateReceiver,
    						new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),null,openBtThreadHandler);
    			}catch(IllegalStateException e){
    				e.printStackTrace();
    				BluetoothLog.e("BluetoothCommManager", "IllegalStateException--1-4-");
    				
    				openBtThread.quit();
    				mSendingLock.unlock();
    				return -2;
    			}catch(Exception e1){
    				e1.printStackTrace();
    				
    				BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--11--");
    				
    				openBtThread.quit();
    				mSendingLock.unlock();
    				return -2;
    			}
    			sOpenBluetoothSuccess = false;
    			if(!mBtAdapter.enable()) {
    				BluetoothLog.e("BluetoothCommManager", "Bluetooth is opening failed !");
    				
					try{
						mContext.unregisterReceiver(sBluezStateReceiver);
					}catch (IllegalArgumentException e) {
						BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
					}
					catch(Exception e1){
						BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--33--");
					}
    				
    				openBtThread.quit();
    				mSendingLock.unlock();
    				return -2;
    			}
    			
    			// Waits at most 10 s for the adapter to come on; close() re-arms the condition so
    			// the next wait blocks again.
    			sOpenBluetoothCondition.block(10000);
    			sOpenBluetoothCondition.close();
    			
					try{
						mContext.unregisterReceiver(sBluezStateReceiver);
					}catch (IllegalArgumentException e) {
						BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
					}
					catch(Exception e1){
						BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--34--");
					}
    			
    			openBtThread.quit();
    			// The adapter state flag is read only after the receiver has been removed, whether
    			// the wait ended early or timed out.
    			if(!sOpenBluetoothSuccess) {
    				mSendingLock.unlock();
    				return -2;
    			}
    		}
    		
    		// An ongoing discovery is cancelled because it slows down RFCOMM connections on
    		// Android.
    		if(mBtAdapter.isDiscovering()) {
    			BluetoothLog.e("BluetoothCommManager", "is discovering, cancelDisCovery");
    			mBtAdapter.cancelDiscovery();
    		}
    		
    		
    		
    		broadcastThread = new HandlerThread("acmealexbluetoothmangerbroadcastthread");
    		broadcastThread.start();
    		broadcastHandler = new Handler(broadcastThread.getLooper());
    		
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			// Maximum priority lets this receiver handle the ordered pairing-request broadcast
			// before lower-priority receivers.
			filter.setPriority(Integer.MAX_VALUE);
			
			try{
				mContext.registerReceiver(bluetoothPairingRequest, filter, null, broadcastHandler);
			}catch(IllegalStateException e){
				e.printStackTrace();
				
				BluetoothLog.e("BluetoothCommManager", "IllegalStateException--2-4-");
				
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			}catch(Exception e1){
				e1.printStackTrace();
				
				BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--12--");
				
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			}
			
			userCloseDevice = false;
			
			BluetoothLog.w("BluetoothCommManager", "opendeviceWithsetpin()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
			// The connect-state receiver is tracked by a static flag shared across instances.
			// Unregistering first clears a stale registration; IllegalArgumentException just means
			// none existed.
			if(ConnectStateReceiverRegistered == false){
				
				try{
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered = false;
				}catch (IllegalArgumentException e) {
					  BluetoothLog.w("BluetoothCommManager", "Receiver not registered--9--");
				}
				catch(Exception e1){
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--35--");
				}
					
				broadcastThreadConnect = new HandlerThread("acmebluetoothmangerbroadcastthreadconnect");
				broadcastThreadConnect.start();
				broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
				
				IntentFilter filter_temp = new IntentFilter();
				filter_temp.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
				filter_temp.setPriority(Integer.MAX_VALUE);
					
				try{
					mContext.registerReceiver(bluetoothConnectStateRequest, filter_temp, null, broadcastHandlerConnect);
				}catch(IllegalStateException e){
					e.printStackTrace();
					
					BluetoothLog.e("BluetoothCommManager", "IllegalStateException--3-4-");
					
					// The pairing receiver registered just above is undone too, so a failed open
					// leaves no receivers or handler threads behind.
					broadcastThread.quit();
						
					try{
						mContext.unregisterReceiver(bluetoothPairingRequest);
					}catch (IllegalArgumentException e1) {
						BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
					}
					catch(Exception e1){
						BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--36--");
					}
						
					broadcastThreadConnect.quit();
					mSendingLock.unlock();
					return -2;
				}catch(Exception e1){
					e1.printStackTrace();
					
					BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--14--");
					
					broadcastThread.quit();
						
					try{
						mContext.unregisterReceiver(bluetoothPairingRequest);
					}catch (IllegalArgumentException e) {
						BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
					}
					catch(Exception e2){
						BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--36--");
					}
						
					broadcastThreadConnect.quit();
					mSendingLock.unlock();
					return -2;
				}
					
				ConnectStateReceiverRegistered = true;
			}
    		
    		mSetupConnectionSuccess = false;
    		mSetupConnectionThread = new SetupConnectionThread(device);
    		
    		BluetoothLog.w("BluetoothCommManager", "opendevice()--cancelDiscovery");
			mBtAdapter.cancelDiscovery();  			
    		
    		
    		BluetoothLog.w("BluetoothCommManager", "phone model="+Build.MODEL); 
    		
    		// needPair of 0 skips bonding entirely and connects at once; the default -1 takes the
    		// bonding path.
    		if(needPair == 0x00){ 
    			BluetoothLog.w("BluetoothCommManager", "par file indicate this phone can not pair here.");
    			
    			mSetupConnectionThread.setDaemon(true);
    			mSetupConnectionThread.start();
    			
    			setDeviceState(1);
    			
    		}
    		else if(device.getBondState() == BluetoothDevice.BOND_NONE){
        				
        				bondedLastTime = false;
        				
        		    	try {
        					// A createBond call that reports failure does not abort the open; the
        					// connection is attempted without a bond.
        					if( !ClsUtils.createBond(device.getClass(), device) ){
        						BluetoothLog.e("BluetoothCommManager", "ClsUtils.createBond fail.");
        						mSetupConnectionThread.setDaemon(true);
	    						mSetupConnectionThread.start();
	    						
	    						setDeviceState(1);
        					}
        					else{
        						BluetoothLog.w("BluetoothCommManager", "opendevice()--wait pair");
        						// Waits up to 40 s for the bond-state receiver; block is true only
        						// if the condition was opened before the timeout.
        						boolean block = mSetupBondCondition.block(40000);
        						mSetupBondCondition.close();
        						
        						mSetupBondCondition = null;
        						
        						if(device.getBondState() == BluetoothDevice.BOND_BONDED){
        							mSetupConnectionThread.setDaemon(true);
            						mSetupConnectionThread.start();
            						
            						setDeviceState(1);
        						}
        						else{
        						
	        						BluetoothLog.d("BluetoothCommManager", "pairing="+ pairing+",block ret="+block+",creabBondCount="+creabBondCount);
	        						// A finished wait or an active pairing without a bond means
	        						// pairing failed or the PIN was wrong. This aborts, unless
	        						// createBond has been attempted 6 or more times and no pairing
	        						// is active. In that case, and also when the wait simply timed
	        						// out, the connection goes ahead with needPair_adjust set to
	        						// 0.
	        						if( pairing == true || block == true){
	    	    						if( pairing == true || creabBondCount < 6 ){
	    									
	    									//finish Thread
	    									broadcastThread.quit();
	    	    							
	    	    							try{
	    	    								mContext.unregisterReceiver(bluetoothPairingRequest);
	    	    							}catch (IllegalArgumentException e) {
	    	    								BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
	    	    							}
	    	    							catch(Exception e1){
	    	    								BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--37--");
	    	    							}
	    	    							
	    	        						if( broadcastThreadConnect != null){
	    								    	broadcastThreadConnect.quit();
	    								    	broadcastThreadConnect= null;
	    	        						}else
	    								    	BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
	    	    							
	    	    							try{
	    	    								mContext.unregisterReceiver(bluetoothConnectStateRequest);
	    	    								ConnectStateReceiverRegistered = false;
	    	    							}catch (IllegalArgumentException e) {
	    	    								  BluetoothLog.w("BluetoothCommManager", "Receiver not registered--133--");
	    	    							}
	    	    							catch(Exception e1){
	    	    								BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--38--");
	    	    							}
	    									
	    									setDeviceState(0);

	    						        	// The setup thread may not have been started yet.
	    						        	// cancel3 runs before interrupt so its connection work
	    						        	// is stopped before the thread is woken.
	    						        	if(mSetupConnectionThread != null){
	    						        		mSetupConnectionThread.cancel3();

	    						        		{
	    						        			SetupConnectionThread thread_temp = mSetupConnectionThread;
	    						        			String tag = "BluetoothCommManager";
	    						        			try{
	    						        				thread_temp.interrupt();
	    						        			}
	    						        			catch(Exception e1){
	    						        				BluetoothLog.w(tag, "Exception-1-"+ "thread_temp.interrupt Exception:"+e1);
	    						        			}
	    						        		}

	    						        		mSetupConnectionThread = null;
	    						        	}
	    						        	
	    						        	try {
	    										Thread.sleep(100);
	    									} catch (InterruptedException e) {
	    										e.printStackTrace();
	    									}
	    							    	
	    						        	BluetoothLog.e("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");
	    						    		mSendingLock.unlock();
	    	    							return -2;
	    								}
	    								else{
	    									needPair_adjust = 0;
	    									mSetupConnectionThread.setDaemon(true);
		            						mSetupConnectionThread.start();

		            						setDeviceState(1);
	    								}
	        						}
	        						else{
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
    					
    					if(mSetupConnectionThread != null)	{
    						mSetupConnectionThread.setDaemon(true);
    						mSetupConnectionThread.start();
    						
    						setDeviceState(1);
    					}
    					else{
    						BluetoothLog.e("BluetoothCommManager", "mSetupConnectionThread=null--4--");
    						
							//finish Thread
							broadcastThread.quit();
							
							try{
								mContext.unregisterReceiver(bluetoothPairingRequest);
							}catch (IllegalArgumentException e1) {
								BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
							}
							catch(Exception e2){
								BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--37--");
							}
							
							if( broadcastThreadConnect != null){
						    	broadcastThreadConnect.quit();
						    	broadcastThreadConnect= null;
							}else
						    	BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
							
							try{
								mContext.unregisterReceiver(bluetoothConnectStateRequest);
								ConnectStateReceiverRegistered = false;
							}catch (IllegalArgumentException e1) {
								  BluetoothLog.w("BluetoothCommManager", "Receiver not registered--133--");
							}
							catch(Exception e2){
								BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--38--");
							}
							
							setDeviceState(0);
							
				        	if(mSetupConnectionThread != null){
				        		mSetupConnectionThread.cancel3();

				        		{
				        			SetupConnectionThread thread_temp = mSetupConnectionThread;
				        			String tag = "BluetoothCommManager";
				        			try{
				        				thread_temp.interrupt();
				        			}
				        			catch(Exception e1){
				        				BluetoothLog.w(tag, "Exception-1-"+ "thread_temp.interrupt Exception:"+e1);
				        			}
				        		}

				        		mSetupConnectionThread = null;
				        	}
				        	
				        	try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							
							BluetoothLog.e("BluetoothCommManager", "opendevice--mSetupConnectionThread=null,return -2");
	    					mSendingLock.unlock();
							return -2;
    					}	
    				}   		
    		}
    		else{
    			

    			bondedLastTime = true;
    			
    			BluetoothLog.w("BluetoothCommManager", "bonded last time, connect directly");
    			
    			mSetupConnectionThread.setDaemon(true);
    			mSetupConnectionThread.start();
    			
    			setDeviceState(1);
    		}
    		
    		long currentTime = System.currentTimeMillis();
    		
    		// Waits up to 60 s for the setup thread to report; timeSpan is kept to tell a timeout
    		// from an early failure.
    		mSetupConnectionCondition.block(60000);
    		long timeSpan = System.currentTimeMillis() - currentTime;
    		mSetupConnectionCondition.close();
    		TestMode_notDelay = false;
    		//finish Thread
    		broadcastThread.quit();
    		
    		try{
    			mContext.unregisterReceiver(bluetoothPairingRequest);
    		}catch (IllegalArgumentException e) {
				BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--12");
			}
			catch(Exception e1){
				BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--39--");
			}
    		
    		if(mSetupConnectionSuccess) {
    			// A connection that succeeded after the user broke off the open is closed again
    			// and reported as a failure.
    			if(isBreakOpenProcess == true){
    				BluetoothLog.e("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--4");
    				
    				closeResourceInner();
    				
    				mSendingLock.unlock();
    				return -2;
    				
    			}
    			BluetoothLog.e("BluetoothCommManager", "creat CtrlThread");
    			// Both worker threads are started and given 100 ms before mOpenState turns true,
    			// so callers that see the link as open have threads ready to serve it.
    			mCtrlThread = new CtrlThread();
    			mCtrlThread.start();
    			BluetoothLog.e("BluetoothCommManager", "creat UnpackDataThread");
    			mUnpackDataThread = new UnpackDataThread();
    			mUnpackDataThread.start();
    			try {
					Thread.sleep((long)100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    			mOpenState = true;
    			mSendingState = false;
    			
    			setDeviceState(2);
    			
    			mSetupConnectionThread = null;
    			
    			BluetoothLog.e("BluetoothCommManager", "connecting bluetooth success");
    			mSendingLock.unlock();
    			return 0;	
    		}
    		else{
    			
    			BluetoothLog.e("BluetoothCommManager", "mSetupConnectionSuccess="+mSetupConnectionSuccess);
    			
    			if( broadcastThreadConnect != null){
			    	broadcastThreadConnect.quit();
			    	broadcastThreadConnect= null;
    			}else
			    	BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
    			
    			try{
    				mContext.unregisterReceiver(bluetoothConnectStateRequest);
    				ConnectStateReceiverRegistered = false;
    			}catch (IllegalArgumentException e) {
    				  BluetoothLog.w("BluetoothCommManager", "Receiver not registered--133--");
    			}
    			catch(Exception e1){
    				BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--40--");
    			}
    			openFailedReturned = true;
    			
    			setDeviceState(0);
    			
    			if(mSetupConnectionThread != null){

    				// cancel the setup thread on a helper thread and wait up to 10 s for it
    				new Thread(){
						@Override
						public void run() {
							mSetupConnectionThread.cancel3();
							
							mSetupThreadCancelCondition.open();
						}
    				}.start();
    				
    				mSetupThreadCancelCondition.block(10000);
    				mSetupThreadCancelCondition.close();
    				
    				
		    		{

		    			SetupConnectionThread thread_temp = mSetupConnectionThread;
		    			String tag = "BluetoothCommManager";
		    			try{
		    				thread_temp.interrupt();
		    			}
		    			catch(Exception e){
		    				BluetoothLog.w(tag, "Exception-1-"+ "thread_temp.interrupt Exception:"+e);
		    			}

		    		}

    				
    				mSetupConnectionThread = null;    				
    			}
    			
    			
    			
    			try {
					Thread.sleep((long)100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

    			BluetoothLog.e("BluetoothCommManager", "connecting bluetooth failed");
    			mSendingLock.unlock();
    			
    			// The 60 s wait above, measured with 1 s of slack, marks the attempt as a timeout
    			// (-3); anything shorter is a plain failure (-2).
    			if(timeSpan > 59000){
    				return -3;
    			}
    			else{
    				return -2;
    			}
    		}
       }

	@Override
	public synchronized int openDevice(String path, CommunicationCallBack mCallBack, CommunicationMode mode) {
		mSendingLock.lock();
		if (mOpenState) {
			mSendingLock.unlock();
			return 0;
		}
		BluetoothLog.w("BluetoothCommManager", "openDevice(identifiers,cb,mode)");
		BluetoothLog.w("BluetoothCommManager", "mac=" + path);
		if (mode == CommunicationMode.MODE_DUPLEX) {
			commMode = 1;
			BluetoothLog.w("BluetoothCommManager", "opening device--CommunicationMode=MODE_DUPLEX");
		} else if (mode == CommunicationMode.MODE_MASTERSLAVE) {
			commMode = 0;
			BluetoothLog.w("BluetoothCommManager", "opening device--CommunicationMode=MODE_MASTERSLAVE");
		} else {
			BluetoothLog.w("BluetoothCommManager", "opening device--CommunicationMode error");
			mSendingLock.unlock();
			return -3;
		}
		isSearchComplete = true;
		stopSearchDevices();

		/***
		 * 初始化各种标志，开始连接蓝牙
		 */
		identifiers = path;
		mCallback = mCallBack;
		reconnected = false;
		repeatCount = 0;
		reconnectSendRepeatCount = 0;
		mDeviceState_temp = -1;
		isreconnectOpen = false;
		mSetupBondCondition = new ConditionVariable();
		creabBondCount = 0;
		isBreakOpenProcess = false;
		readBlockFlag = false;
		pairing = false;
		// A new socket lock is created on every open.
		msocketLock = new ReentrantLock();
		closeDevice = false;
		openFailedReturned = false;
		lrcError = false;
		lastStateIsConnected = false;
		bondState = 0;
		needPair_adjust = -1;
		isOpenWithPara = false;

		// A pending scan timeout is cancelled so it cannot fire while the open is in progress.
		if (mScanTimeoutTimer != null) {
			BluetoothLog.w("BluetoothCommManager", "cancel mScanTimeoutTimer--6");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}

		// The frame parser is reset under the same lock used for its buffers. Parsing then
		// restarts at STX with empty lists, a new frame and an LRC of 0.
		synchronized (unpackObjectLock_data) {
			curUnpackState = UnpackState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new CommFrame();
			calcLRC = 0;
		}

		BluetoothDevice remoteDevice;
		// The address must be uppercase and colon-separated, e.g. "00:11:22:AA:BB:CC". Lowercase
		// hex fails this check and returns -1.
		boolean isLegal = BluetoothAdapter.checkBluetoothAddress(path);
		if (isLegal) {
			mBtAdapter = mBluetoothAdapter;

			remoteDevice = mBtAdapter.getRemoteDevice(path);
			btDevice = remoteDevice;
			btDeviceCmp = remoteDevice;
		} else {
			BluetoothLog.e("BluetoothCommManager", "bluetooth device is not legal," + path);
			mSendingLock.unlock();
			return -1;
		}

		/**
		 * 如果发现蓝牙没打开，则主动打开蓝牙
		 */
		if (!mBtAdapter.isEnabled()) {
			BluetoothLog.e("BluetoothCommManager", "Bluetooth is not open,opening now!");
			HandlerThread threadHandler = new HandlerThread("BluetoothOPThread");
			threadHandler.start();
			Handler broadcastHandler = new Handler(threadHandler.getLooper());

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				// The state receiver runs on its own HandlerThread rather than the caller's
				// looper. The block() below can then be released even when openDevice was called
				// from the main thread.
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, broadcastHandler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager", "IllegalStateException--1-5-");
				threadHandler.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--15--");
				threadHandler.quit();
				mSendingLock.unlock();
				return -2;
			}
			// If enable() is refused, the state receiver registered just above is removed again
			// before returning -2.
			sOpenBluetoothSuccess = false;
			if (!mBtAdapter.enable()) {
				BluetoothLog.e("BluetoothCommManager", "Bluetooth is opening failed !");
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
				} catch (Exception e) {
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--41--");
				}
				threadHandler.quit();
				mSendingLock.unlock();
				return -2;
			}
			// Waits up to 10 s for the adapter to report its new state. close() re-arms the
			// condition for the next open, and sOpenBluetoothSuccess alone decides the result, so
			// a timeout counts as failure.
			sOpenBluetoothCondition.block(10000);
			sOpenBluetoothCondition.close();
			try {
				mContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--42--");
			}
			threadHandler.quit();
			if (!sOpenBluetoothSuccess) {
				mSendingLock.unlock();
				return -2;
			}
		}
		/**
		 * 连接之前先取消蓝牙的搜索
		 */
		if (mBtAdapter.isDiscovering()) {
			BluetoothLog.e("BluetoothCommManager", "is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}

		/**
		 * 开启监听配对请求和配对状态的广播，并设置其处于所有广播中最高优先级
		 */
		broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Maximum priority places these receivers first for ordered broadcasts such as pairing
		// requests.
		intentFilter.setPriority(Integer.MAX_VALUE);
		try {
			mContext.registerReceiver(bluetoothPairingRequest, intentFilter, null, broadcastHandler);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager", "IllegalStateException--2-5-");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--16--");
			broadcastThread.quit();
			mSendingLock.unlock();
			return -2;
		}

		userCloseDevice = false;
		BluetoothLog.w("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);

		// The flag is static and shared by all instances. Any stale registration is removed first,
		// and IllegalArgumentException is the expected case when none exists.
		if (!ConnectStateReceiverRegistered) {
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager", "Receiver not registered--8--");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--43--");
			}
			broadcastThreadConnect = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());

			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			mIntentFilter.setPriority(Integer.MAX_VALUE);
			try {
				mContext.registerReceiver(bluetoothConnectStateRequest, mIntentFilter, null, broadcastHandlerConnect);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager", "IllegalStateException--3-5-");
				broadcastThread.quit();
				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e1) {
					BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--44--");
				}
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--17--");
				broadcastThread.quit();			
				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e1) {
					BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--44--");
				}
				broadcastThreadConnect.quit();
				mSendingLock.unlock();
				return -2;
			}
			ConnectStateReceiverRegistered = true;
		}
		mSetupConnectionSuccess = false;
		mSetupConnectionThread = new SetupConnectionThread(remoteDevice);
		BluetoothLog.w("BluetoothCommManager", "opendevice()--cancelDiscovery");
		mBtAdapter.cancelDiscovery();
		BluetoothLog.w("BluetoothCommManager", "phone model=" + Build.MODEL);
		// needPair equal to 0 skips bonding and connects directly.
		if (needPair == 0) {
			BluetoothLog.w("BluetoothCommManager", "par file indicate this phone can not pair here.");
			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();
			// Device state 1 is set once the connection thread starts, 2 on success and 0 on any
			// failure after that point.
			setDeviceState(1);
		} else {
			int connectionState = remoteDevice.getBondState();
			if (connectionState == BluetoothDevice.BOND_NONE) {
				bondedLastTime = false;
				try {
					// A false result from the bonding call does not fail the open: the connection
					// thread is started unbonded.
					boolean ret = ClsUtils.createBond(remoteDevice.getClass(), remoteDevice);
					if (ret == false) {
						BluetoothLog.e("BluetoothCommManager", "ClsUtils.createBond fail.");
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1);
					} else {
						BluetoothLog.w("BluetoothCommManager", "opendevice()--wait pair");
						// Waits up to 40 s for the bond outcome. The condition is then dropped, so
						// each open creates a fresh one at the top of this method.
						boolean blockRet = mSetupBondCondition.block(40000);
						mSetupBondCondition.close();
						mSetupBondCondition = null;
						if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);
						} else {
							BluetoothLog.d("BluetoothCommManager", "pairing=" + pairing + ",block ret=" + blockRet + ",creabBondCount=" + creabBondCount);
							// Not bonded after the 40 s wait. If the condition was signalled or
							// pairing is still flagged, the open fails, unless pairing is false
							// and creabBondCount has reached 6. In that case, and when the wait
							// simply timed out without pairing, needPair_adjust is set to 0 and
							// the connection thread runs without a bond.
							if (pairing || blockRet) {
								if (pairing || creabBondCount < 6) {
									{
										broadcastThread.quit();
										try {
											mContext.unregisterReceiver(bluetoothPairingRequest);

										} catch (IllegalArgumentException e) {
											BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
										} catch (Exception e) {
											BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--45--");
										}
										// 去掉所有广播
										if (broadcastThreadConnect != null) {
											broadcastThreadConnect.quit();
											broadcastThreadConnect = null;
										} else {
											BluetoothLog.w("BluetoothCommManager",
													"broadcastThreadConnect=null");
										}
										try {
											mContext.unregisterReceiver(bluetoothConnectStateRequest);
											ConnectStateReceiverRegistered = false;
										} catch (IllegalArgumentException e) {
											BluetoothLog.w("BluetoothCommManager",
													"Receiver not registered--133--");
										} catch (Exception e) {
											BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--46--");
										}
										setDeviceState(0);

										// cancel3 runs before interrupt(), and the field is
										// cleared afterwards, so the next open builds a new
										// thread.
										if (mSetupConnectionThread != null) {
											mSetupConnectionThread.cancel3();
											SetupConnectionThread thread_temp = mSetupConnectionThread;
											try{
												thread_temp.interrupt();
											}catch(Exception e){
												BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e);
											}

											mSetupConnectionThread = null;
										}

										try {
											Thread.sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										BluetoothLog.e("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");
										mSendingLock.unlock();
										return -2;
									}
								} else {
									needPair_adjust = 0;
									mSetupConnectionThread.setDaemon(true);
									mSetupConnectionThread.start();
									setDeviceState(1);
								}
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
					BluetoothLog.e("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");
					// The bonding call threw. The connection thread is still tried unless the
					// field has already been cleared, in which case every receiver is torn down
					// and -2 is returned.
					if( mSetupConnectionThread == null) {
						BluetoothLog.e("BluetoothCommManager", "mSetupConnectionThread=null--5--");
						broadcastThread.quit();
						try {
							mContext.unregisterReceiver(bluetoothPairingRequest);

						} catch (IllegalArgumentException e1) {
							BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
						} catch (Exception e1) {
							BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--45--");
						}
						// 去掉所有广播
						if (broadcastThreadConnect != null) {
							broadcastThreadConnect.quit();
							broadcastThreadConnect = null;
						} else {
							BluetoothLog.w("BluetoothCommManager",
									"broadcastThreadConnect=null");
						}
						try {
							mContext.unregisterReceiver(bluetoothConnectStateRequest);
							ConnectStateReceiverRegistered = false;
						} catch (IllegalArgumentException e1) {
							BluetoothLog.w("BluetoothCommManager",
									"Receiver not registered--133--");
						} catch (Exception e1) {
							BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--46--");
						}
						setDeviceState(0);

						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel3();
							SetupConnectionThread thread_temp = mSetupConnectionThread;
							try{
								thread_temp.interrupt();
							}catch(Exception e1){
								BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e1);
							}

							mSetupConnectionThread = null;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						BluetoothLog.e("BluetoothCommManager", "opendevice--mSetupConnectionThread=null,return -2");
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
				BluetoothLog.w("BluetoothCommManager", "bonded last time, connect directly");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				setDeviceState(1);
			}
		}


		long before = System.currentTimeMillis();
		// Blocks up to 60 s until the connection thread signals. mSetupConnectionSuccess carries
		// the outcome, and close() re-arms the condition for the next open.
		mSetupConnectionCondition.block(1000 * 60);
		mSetupConnectionCondition.close();

		long delta = System.currentTimeMillis() - before;

		TestMode_notDelay = false;

		// The pairing receiver is removed whatever the outcome, because pairing can no longer
		// change the result past this point.
		broadcastThread.quit();
		try {
			mContext.unregisterReceiver(bluetoothPairingRequest);

		} catch (IllegalArgumentException e) {
			BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
		} catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--47--");
		}

		if (mSetupConnectionSuccess) {
			// A break requested during the wait wins over a successful connection: everything is
			// closed and -2 is returned.
			if (isBreakOpenProcess) {
				BluetoothLog.e("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--5");
				closeResourceInner();		
				mSendingLock.unlock();
				return -2;
			}
			// 启动控制线程和解包线程
			BluetoothLog.e("BluetoothCommManager", "creat CtrlThread");
			// Both worker threads start before mOpenState is set, so nothing is sent before they
			// run. The 100 ms pause comes before the state flips.
			mCtrlThread = new CtrlThread();
			mCtrlThread.start();
			BluetoothLog.e("BluetoothCommManager", "creat UnpackDataThread");
			mUnpackDataThread = new UnpackDataThread();
			mUnpackDataThread.start();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mOpenState = true;
			mSendingState = false;
			setDeviceState(2);

			mSetupConnectionThread = null;
			BluetoothLog.e("BluetoothCommManager", "connecting bluetooth success");
			mSendingLock.unlock();
			return 0;
		}
		BluetoothLog.e("BluetoothCommManager", "mSetupConnectionSuccess=" + mSetupConnectionSuccess);

		// 去掉所有广播
		if (broadcastThreadConnect != null) {
			broadcastThreadConnect.quit();
			broadcastThreadConnect = null;
		} else {
			BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
		}
		try {
			mContext.unregisterReceiver(bluetoothConnectStateRequest);
			ConnectStateReceiverRegistered = false;
		} catch (IllegalArgumentException e) {
			BluetoothLog.w("BluetoothCommManager",
					"Receiver not registered--133--");
		} catch (Exception e) {
			BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--48--");
		}
		// Set only on this failed-return path, after the connection receiver is gone.
		openFailedReturned = true;

		setDeviceState(0);

		if (mSetupConnectionThread != null) {
			// 在单独的线程中取消连接线程，最多等待10秒
			new Thread() {
				@Override
				public void run() {
					mSetupConnectionThread.cancel3();
					mSetupThreadCancelCondition.open();
				}
			}.start();
    		
    		// Waits at most 10 s for cancel3 on the helper thread. interrupt() follows regardless,
    		// so a stuck cancel cannot hold openDevice longer than that.
    		mSetupThreadCancelCondition.block(1000 * 10);
    		mSetupThreadCancelCondition.close();
    		
    		SetupConnectionThread thread_temp = mSetupConnectionThread;
			try{
				thread_temp.interrupt();
			}catch(Exception e){
				BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e);
			}
			
			mSetupConnectionThread = null;
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		BluetoothLog.e("BluetoothCommManager", "connecting bluetooth failed");
		mSendingLock.unlock();

		// A delta over 59000 ms means the 60-second wait at the connection step ran out, so -3
		// reports a connection timeout, while other failures return -2. The same -3 is also
		// returned for an unknown mode.
		if (delta > 1000 * 60 - 1000) {
			return -3;
		}
		return -2;
	}

    private static final String TAG = "BluetoothCommManager";
	private enum RunState{
		NOTSTART,
		START,
		FINISHED
	}

	/**
	 * Reopens the connection to the device with the given address.
	 * @return 0 on success, -1 for an invalid address, -2 on failure, -3 when connecting timed out
	 */
		private synchronized int openDeviceForReconnect(String phystr){
			// Held for the whole open but the unpacker reset below (mOpenState is still false
			// then), so no data can be sent while the link is set up. Every return path below must
			// unlock it first.
			mSendingLock.lock();
			if (mOpenState) {
				mSendingLock.unlock();
				return 0;
			}
			BluetoothLog.w(TAG, "openDeviceForReconnect(String identifiers)");
			BluetoothLog.w(TAG, "mac="+phystr);
			// The unpacker is reset in one block under its lock, so no half-parsed frame from the
			// last link is carried into the new one. mSendingLock is let go meanwhile: the unpack
			// thread takes it inside unpackObjectLock_data, so holding both here could deadlock.
			mSendingLock.unlock();
			synchronized (unpackObjectLock_data) {
				curUnpackState=UnpackState.STX;
				rawDataList.clear();
				dataList.clear();
				commFrame=new CommFrame();
				calcLRC=0;
			}
			mSendingLock.lock();
			mDeviceState_temp=-1;
			isreconnectOpen=true;
			readBlockFlag=false;
			msocketLock=new ReentrantLock();
			closeDevice=false;//刷新closedevice 状态
			openFailedReturned=false;
			lrcError=false;
			bondState=0;
			needPair_adjust=-1;
			isOpenWithPara=false;
			
			// Checked first because getRemoteDevice throws IllegalArgumentException on a malformed
			// address.
			if (!BluetoothAdapter.checkBluetoothAddress(phystr)) {
				BluetoothLog.e(TAG, "bluetooth device is not legal,"+phystr);
				mSendingLock.unlock();
				return -1;
			} else{
				mBtAdapter = mBluetoothAdapter;
				btDeviceCmp = mBtAdapter.getRemoteDevice(phystr);
		
				if(!mBtAdapter.isEnabled()){
					BluetoothLog.e(TAG, "Bluetooth is not open,opening now!");
					HandlerThread Ht = new HandlerThread("BluetoothOPThread");
					Ht.start();
			        Handler threadHandler=new Handler(Ht.getLooper());
			        try {
						Thread.sleep(200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					try{
						// The state receiver must be registered before enable(), or the state
						// change could arrive before anyone is listening.
						mContext.registerReceiver(sBluezStateReceiver,
							      new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),null,threadHandler);
					}catch(IllegalStateException e){
						e.printStackTrace();
						BluetoothLog.e(TAG, "IllegalStateException--1-6-");
						Ht.quit();
						mSendingLock.unlock();
						return -2;
					}catch(Exception e){
						e.printStackTrace();
						BluetoothLog.e(TAG, "registerReceiver-unknow Exception catched--18--");
						Ht.quit();
						mSendingLock.unlock();
						return -2;
					}
					
					sOpenBluetoothSuccess = false;
					boolean enableOK=mBtAdapter.enable();
					if(!enableOK){
						BluetoothLog.e(TAG, "Bluetooth is opening failed !");
						try{
							mContext.unregisterReceiver(sBluezStateReceiver);
						}catch(java.lang.IllegalArgumentException e){
							BluetoothLog.w(TAG, "IllegalArgumentException");
						}catch(Exception e){
							BluetoothLog.w(TAG, "--unknown Exception catched--49--");
						}
						Ht.quit();
						mSendingLock.unlock();
						return -2;
						
					}
					// Waits at most 10 s for the adapter to report its new state. Success is
					// judged only by sOpenBluetoothSuccess, not by whether the wait timed out.
					sOpenBluetoothCondition.block(10000);
					// A ConditionVariable stays open once opened, so it is closed again here for
					// the next open to block.
					sOpenBluetoothCondition.close();
					try{
						mContext.unregisterReceiver(sBluezStateReceiver);
					}catch(IllegalArgumentException e){
						BluetoothLog.w(TAG, "IllegalArgumentException");
					}catch(Exception e){
						BluetoothLog.w(TAG, "--unknown Exception catched--50--");
					}
					Ht.quit();

					if(!sOpenBluetoothSuccess){
						mSendingLock.unlock();
						return -2;
					}
					
				}
				
				// Discovery is cancelled because a running scan slows down or breaks connection
				// setup.
				if(mBtAdapter.isDiscovering()){
					BluetoothLog.e(TAG, "is discovering, cancelDisCovery");
					mBtAdapter.cancelDiscovery();
				}
				
				broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
				broadcastThread.start();
		        broadcastHandler=new Handler(broadcastThread.getLooper());
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
				// Highest priority, so this receiver sees the pairing request before lower
				// priority receivers.
				intentFilter.setPriority(Integer.MAX_VALUE);
				
				try{
					mContext.registerReceiver(bluetoothPairingRequest, intentFilter,null,broadcastHandler);
				}catch(IllegalStateException e){
					e.printStackTrace();
					BluetoothLog.e(TAG, "IllegalStateException--2-6-");
					broadcastThread.quit();
					mSendingLock.unlock();
					return -2;
				}catch(Exception e){
					e.printStackTrace();
					BluetoothLog.e(TAG, "registerReceiver-unknow Exception catched--19--");
					broadcastThread.quit();
					mSendingLock.unlock();
					return -2;
				}
				userCloseDevice=false;//刷新closedevice 状态
			}
			
			BluetoothLog.w(TAG, "opendeviceForReconnect()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
			// Any stale registration is removed first. An IllegalArgumentException here only means
			// none was registered.
			if(!ConnectStateReceiverRegistered){
				try{
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered=false;
				}catch(java.lang.IllegalArgumentException e){
					BluetoothLog.w(TAG, "Receiver not registered--10--");
				}catch(Exception e){
					BluetoothLog.w(TAG, "--unknown Exception catched--51--");
				}
				broadcastThreadConnect = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
				broadcastThreadConnect.start();
		        broadcastHandlerConnect=new Handler(broadcastThreadConnect.getLooper());
				IntentFilter intentFilterConnect = new IntentFilter();
				intentFilterConnect.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
				intentFilterConnect.setPriority(Integer.MAX_VALUE);
				
				try{
					mContext.registerReceiver(bluetoothConnectStateRequest, intentFilterConnect,null,broadcastHandlerConnect);
				}catch(IllegalStateException e){
					// If the disconnect receiver fails, the pairing receiver and both threads are
					// undone too, so a failed open leaves no receivers behind.
					e.printStackTrace();
					BluetoothLog.e(TAG, "IllegalStateException--3-6-");
					broadcastThread.quit();
					
					try{
						mContext.unregisterReceiver(bluetoothPairingRequest);
					}catch(IllegalArgumentException ee){
						BluetoothLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
					}catch(Exception ee){
						BluetoothLog.w(TAG, "--unknown Exception catched--52--");
					}
					
					broadcastThreadConnect.quit();
					mSendingLock.unlock();
					return -2;
				}catch(Exception e){
					e.printStackTrace();
					BluetoothLog.e(TAG, "registerReceiver-unknow Exception catched--20--");
					broadcastThread.quit();
					
					try{
						mContext.unregisterReceiver(bluetoothPairingRequest);
					}catch(IllegalArgumentException ee){
						BluetoothLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
					}catch(Exception ee){
						BluetoothLog.w(TAG, "--unknown Exception catched--52--");
					}
					
					broadcastThreadConnect.quit();
					mSendingLock.unlock();
					return -2;
				}
				ConnectStateReceiverRegistered=true;
			}
	//进行连接，单次连接超时60 秒
			mSetupConnectionSuccess=false;
			this.mSetupConnectionThread=new SetupConnectionThread(btDeviceCmp);
			this.mSetupConnectionThread.setDaemon(true);
			this.mSetupConnectionThread.start();
			// Device state 1 means connecting. It becomes 2 on success and 0 on failure.
			setDeviceState(1);
			long start=System.currentTimeMillis();
			// The setup thread gets at most 60 s. The condition is closed right after so the next
			// open blocks again.
			mSetupConnectionCondition.block(60*1000);
	        mSetupConnectionCondition.close();
	        long end=System.currentTimeMillis();
	        // The pairing receiver is only needed while the link is being set up, so it is removed
	        // whatever the outcome. The disconnect receiver stays only on success.
	        broadcastThread.quit();
	        try{
	        	mContext.unregisterReceiver(bluetoothPairingRequest);
	        }catch(IllegalArgumentException ee){
	        	BluetoothLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--16");
			}catch(Exception ee){
				BluetoothLog.w(TAG, "--unknown Exception catched--53--");
			}
			
	        
	        if(mSetupConnectionSuccess){//连接成功
				BluetoothLog.e(TAG, "creat CtrlThread");
				mCtrlThread=new CtrlThread();
				mCtrlThread.start();
				
				BluetoothLog.e(TAG, "creat UnpackDataThread");
				mUnpackDataThread=new UnpackDataThread();
				mUnpackDataThread.start();
				
				// The control and unpack threads get a short start before mOpenState allows data
				// to be sent.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				mOpenState=true;//connect success,the mOpenState is true,can send data
				mSendingState=false;// the status of send data is false,can send data now 
				this.mSetupConnectionThread=null;
				
				BluetoothLog.e(TAG, "connecting bluetooth success");
				setDeviceState(2);
				mSendingLock.unlock();
				return 0;
			}
			else{
				BluetoothLog.e(TAG, "mSetupConnectionSuccess="+mSetupConnectionSuccess);
				
				if(broadcastThreadConnect!=null){
					broadcastThreadConnect.quit();
					broadcastThreadConnect=null;
				}else
					BluetoothLog.w(TAG, "broadcastThreadConnect=null");
				
				
				try{
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered=false;
				}catch(java.lang.IllegalArgumentException e){
					BluetoothLog.w(TAG, "Receiver not registered--133--");
				}catch(Exception e){
					BluetoothLog.w(TAG, "--unknown Exception catched--54--");
				}
				
				openFailedReturned=true;
				setDeviceState(0);
				if(mSetupConnectionThread!=null){
					// cancel3 runs on a helper thread, so a cancel that hangs holds this method
					// for at most the 10 s wait below.
					new Thread(){
						@Override
						public void run() {
							mSetupConnectionThread.cancel3();
							mSetupThreadCancelCondition.open();
						}
					}.start();
					mSetupThreadCancelCondition.block(10000);
					mSetupThreadCancelCondition.close();
					
					try{
						mSetupConnectionThread.interrupt();
					}catch(Exception e){
						BluetoothLog.w(TAG, "Exception-1-thread_temp.interrupt Exception:"+e);
					}
					mSetupConnectionThread=null;
				}
				BluetoothLog.e(TAG, "connecting bluetooth failed");
				mSendingLock.unlock();
				// A wait close to the full 60 s counts as a timeout. The 1 s margin allows for
				// timer slack. Example: 60002 ms gives -3, while a refusal after 5000 ms gives -2.
				if((end-start)>59000){
					return -3;
				}
				else return -2;
			}
			
		}

	/**
	 * Errors are reported through the callback on a new thread, never by return value. -6 means
	 * the device is not open, -7 means a download is already running, -3 means the handshake
	 * failed.
	 */
	@Override	public void downLoad(final String filePath, final DownloadCallback dlCallback_temp) {
		BluetoothLog.w(TAG, Util.getMethodLine()+"downLoad(path, dlCB) begin");
		this.dlCallback_temp=dlCallback_temp;
		bDownloadSuspend=false;//刷新标志，特指suspend情况下的刷新
	
		// This branch reports through the field dlCallback_temp. Later failures report through
		// dlCallback, which is set only once a download is accepted.
		if(!mOpenState){
			BluetoothLog.e(TAG, Util.getMethodLine()+"Device is not open");
			dataArray.clear();
			downloadFlag=false;
			downloadSendFramFlag=false;
			downloadRcvLen=0;
			needWaitDataTimeout=true;
			mDownloadState=DownloadState.DOWNLOAD_END;
			new Thread(){
				@Override
				public void run() {
					if(BluetoothManager.this.dlCallback_temp!=null)
						BluetoothManager.this.dlCallback_temp.onDownloadError(-6);
				}
			}.start();
			return;
		}else if(downloadFlag){
			BluetoothLog.e(TAG, Util.getMethodLine()+"is downloading state,you cann't download again");
			new Thread(){
				@Override
				public void run() {
					if(BluetoothManager.this.dlCallback_temp!=null)
						BluetoothManager.this.dlCallback_temp.onDownloadError(-7);
				}
			}.start();
			return;
		}else{
		
		mDownLoadCondition=new ConditionVariable();
		dlCallback=dlCallback_temp;
		
		// Set before either protocol path runs, so a second call is refused with -7 from here on.
		downloadFlag=true;
		mDownloadState=DownloadState.DOWNLOAD_START;
		needWaitDataTimeout=false;
		downloadSendFramFlag=false;
		downloadRcvLen=0;
		// The reply buffer is zeroed so bytes from an earlier reply cannot be read as the answer
		// to this one.
		for(int i=0;i<downloadRcvData.length;i++)
			downloadRcvData[i]=0x00;
		
		BluetoothLog.w(TAG, Util.getMethodLine()+"filePath="+filePath);
		
		// Without bAbroadVersion no handshake is tried, and the old protocol is used straight
		// away.
		if(!bAbroadVersion){
			BluetoothLog.w(TAG, Util.getMethodLine()+"bAbroadVersion=false,old protocal");
			downLoad_old(filePath,dlCallback_temp);
			return;
		}
		
		dataArray.clear();
		// One-byte request. The device's answer decides between the abroad protocol and the old
		// one.
		dataArray.add((byte)0x80);//抛出请求
		
		downloadSendFramFlag=false;
		needWaitDataTimeout=true;
		downloadRcvLen=0;
		for(int i=0;i<downloadRcvData.length;i++)
			downloadRcvData[i]=0x00;
		
		int i;
		// Allows 2000 for the send. A negative result means the request never went out, so the
		// download ends with -3.
		i=downloadSendData(dataArray,2000);
	    if(i<0)
	    {
	    	BluetoothLog.w(TAG, Util.getMethodLine()+"downloadSendData failed");
	    	dataArray.clear();
			downloadFlag=false;
			downloadSendFramFlag=false;
			downloadRcvLen=0;
			needWaitDataTimeout=true;
			mDownloadState=DownloadState.DOWNLOAD_END;
			new Thread(){
				@Override
				public void run() {
					if(dlCallback!=null)
						dlCallback.onDownloadError(-3);
				}
			}.start();
	    	return;
	    	
	    }else {
	    	BluetoothLog.w(TAG, Util.getMethodLine()+"mDownLoadCondition block");
	    	// The receiving side sets mDownloadState and opens the condition. After 10 s without
	    	// that, the state is whatever was last set.
	    	mDownLoadCondition.block(10000);
	    	mDownLoadCondition.close();
	    	BluetoothLog.w(TAG, Util.getMethodLine()+"mDownLoadCondition close");
	    	BluetoothLog.w(TAG, Util.getMethodLine()+"mDownloadState="+mDownloadState);
	    	// no answer to the request: the device only speaks the old protocol
	    	switch (mDownloadState) {
			case DOWNLOAD_RECEIVE:break;
			case DOWNLOAD_TIMEOUT:
				BluetoothLog.e(TAG, Util.getMethodLine()+"old protocal");
				downLoad_old(filePath,dlCallback_temp);
				return;
			case DOWNLOAD_ERROR:
				BluetoothLog.e(TAG, Util.getMethodLine()+"DOWNLOAD_ERROR");
				dataArray.clear();
				downloadFlag=false;
				downloadSendFramFlag=false;
				downloadRcvLen=0;
				needWaitDataTimeout=true;
				mDownloadState=DownloadState.DOWNLOAD_END;
				new Thread(){
					@Override
					public void run() {
						if(dlCallback!=null)
							dlCallback.onDownloadError(-3);
					}
				}.start();
				return;
				
			// Any state other than RECEIVE, TIMEOUT or ERROR here, START included, is treated as a
			// failed handshake.
			default:
				BluetoothLog.e(TAG, Util.getMethodLine()+"default--DOWNLOAD_ERROR");
				dataArray.clear();
				downloadFlag=false;
				downloadSendFramFlag=false;
				downloadRcvLen=0;
				needWaitDataTimeout=true;
				mDownloadState=DownloadState.DOWNLOAD_END;
				new Thread(){
					@Override
					public void run() {
						if(dlCallback!=null)
							dlCallback.onDownloadError(-3);
					}
				}.start();
				return;
			}

	    	// The answer must hold at least two bytes before its first two bytes are checked.
	    	if(downloadRcvLen<2)
	    	{
	    		BluetoothLog.e(TAG, Util.getMethodLine()+"downloadRcvLen==0");
	    		dataArray.clear();
				downloadFlag=false;
				downloadSendFramFlag=false;
				downloadRcvLen=0;
				needWaitDataTimeout=true;
				mDownloadState=DownloadState.DOWNLOAD_END;
				new Thread(){
					@Override
					public void run() {
						if(dlCallback!=null)
							dlCallback.onDownloadError(-3);
					}
				}.start();
				return;
	    	}else{	    		
	    		byte tmprcv1=downloadRcvData[0];
	    		byte tmprcv2=downloadRcvData[1];
	    		// The answer is refused only when the first byte is not 0x80 and the second is not
	    		// 0x01. One matching byte is enough to go on.
	    		if((tmprcv1!=(byte)0x80)&&(tmprcv2!=0x01)){
	    			BluetoothLog.e(TAG, Util.getMethodLine()+"(tmprcv1!=0x80)&&(tmprcv2!=0x01)");
		    		dataArray.clear();
					downloadFlag=false;
					downloadSendFramFlag=false;
					downloadRcvLen=0;
					needWaitDataTimeout=true;
					mDownloadState=DownloadState.DOWNLOAD_END;
					new Thread(){
						@Override
						public void run() {
							if(dlCallback!=null)
								dlCallback.onDownloadError(-3);
						}
					}.start();
					return;
	    		}
		
	    	}	
	    }
//[abroad protocal] 
		downLoad_Abroad(filePath,dlCallback_temp);
		return;
		}
		
	}

    @Override
    public void downLoad(final String filePath, DownloadCallback dlCallback_temp,String hardcfg) {
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downLoad(path, dlCB, hardcfg) begin");
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"filePath="+filePath+",hardcfg="+hardcfg);
        
        // Stored before any check, so the early error threads below have a callback to report
        // through.
        this.dlCallback_temp = dlCallback_temp;
        // A suspend request left over from an earlier run is dropped before the new download
        // starts.
        bDownloadSuspend = false;
        if (!mOpenState) {
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"Device is not open");
            // Every exit restores this same idle set. Above all, downloadFlag must go back to
            // false, or every later downLoad call stops at the busy check with -7.
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            // Callbacks run on a new thread, so the caller gets the error after downLoad has
            // returned rather than from inside it.
            new Thread(){
                public void run() {
                    if (BluetoothManager.this.dlCallback_temp != null) {
                        BluetoothManager.this.dlCallback_temp.onDownloadError(-6);
                    }
                }
            }.start();
            return;
        }
        // Only one download at a time. downloadFlag stays true until one of the exit paths resets
        // it.
        if (this.downloadFlag) {
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"is downloading state,you cann't download again");
            new Thread(){
                public void run() {
                    if (BluetoothManager.this.dlCallback_temp != null) {
                        BluetoothManager.this.dlCallback_temp.onDownloadError(-7);
                    }
                }
            }.start();
            return;
        }
        
        // A fresh ConditionVariable starts closed, so the first block() really waits for a reply.
        mDownLoadCondition = new ConditionVariable();
        
        this.dlCallback = dlCallback_temp;
        this.downloadFlag = true;
        // Only the false setting starts a transfer, through downLoad_cfg.
        if(bAbroadVersion==false){
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"bAbroadVersion=false,old protocal");
            downLoad_cfg(filePath, dlCallback_temp,hardcfg);
        }else{
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"no support");
        }
    }

    /**
     * The whole transfer runs on the calling thread and blocks it through every wait. Error codes:
     * -6 not open, -4 no file, -5 read or close failure, -1 unsupported file, -16 clear step, -3
     * header or handshake, -12 block timeout, -100 later failures.
     */
    private void downLoad_Abroad(final String filePath, DownloadCallback dlCallback_temp) {
        this.dlCallback_temp = dlCallback_temp;
        if (!mOpenState) {
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"Device is not open");
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            new Thread(){
                public void run() {
                    if (BluetoothManager.this.dlCallback_temp != null) {
                        BluetoothManager.this.dlCallback_temp.onDownloadError(-6);
                    }
                }
            }.start();
            return;
        }
        
        this.dlCallback = dlCallback_temp;
        this.downloadFlag = true;
        // DOWNLOAD_START is not a success state for any wait below. If a wait runs out before the
        // receive side updates the state, the switch falls into default and fails the download.
        this.mDownloadState = DownloadState.DOWNLOAD_START;
        this.needWaitDataTimeout = false;
        this.downloadSendFramFlag = false;
        this.downloadRcvLen = 0;
        // Zeroed so bytes from an earlier reply cannot pass the first-byte checks made after the
        // next wait.
        for(int j1=0;j1<downloadRcvData.length;j1++){
            downloadRcvData[j1] = 0;
        }
        
        String fileTypeString = "";
        
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"filePath="+filePath);
        FileInputStream is = null;
        try {
            is = new FileInputStream(filePath);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downLoad FileNotFoundException--1");
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-4);
                    }
                }
            }.start();
            return;
        }
        int size=0;
        try {
            // available() is taken as the whole file size. The whole file is held in memory for
            // the CRC and for the frames.
            size = is.available();
        } catch (IOException e1) {
            e1.printStackTrace();
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downLoad IOException--1");
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-5);
                    }
                }
            }.start();
            return;
        }
        byte[] buffer = new byte[size];
        int readLen=0;
        try {
            readLen = is.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"is.read failed--IOException--");
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-5);
                    }
                }
            }.start();
            return;
        }
        // A short read is treated as an I/O failure (-5), not retried.
        if(readLen!=size){
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"file size!=readLen,size="+size+",readLen="+readLen);
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-5);
                    }
                }
            }.start();
            return;
        }
        // The type check below copies the first 16 bytes, so a shorter file is refused with -1.
        if(readLen<16){
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"fileLen<16, no surport this file");
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-1);
                    }
                }
            }.start();
            return;
        }
        // Even after a full read, a failure to close aborts with -5.
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"is.close() failed--IOException--11--");
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-5);
                    }
                }
            }.start();
            return;
        }
        
        byte array_tmp[] = new byte[16];
        for (int i = 0; i < 16; i++)
        {
            array_tmp[i] = buffer[i];
        }
        try
        {
            // The first 16 bytes are decoded as UTF-8 and must contain the expected type marker.
            // Otherwise the download fails with -1.
            fileTypeString = new String(array_tmp,new String("UTF-8"));
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"fileTypeString="+fileTypeString);
            if(fileTypeString.contains("LANDI-UNS")){
                BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"file is UNS file");
            }else{
                BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"no surport type");
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-1);
                        }
                    }
                }.start();
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"UnsupportedEncodingException");
        }
        
/*-------------is clear devices----------------------------------------------------------*/
        if(this.bDownloadClear){
            BluetoothLog.d("BluetoothCommManager",Util.getMethodLine()+"clear device buffer");
            this.dataArray.clear();
            this.dataArray.add((byte)0x30);
            this.dataArray.add((byte)0x43);
            this.downloadRcvLen = 0;
            for(int j1=0;j1<downloadRcvData.length;j1++){
                downloadRcvData[j1] = 0;
            }
            this.downloadSendFramFlag = false;
            this.needWaitDataTimeout = true;
            if (downloadSendData(this.dataArray,10000) < 0)
            {
                BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downloadSendData failed");
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                this.bDownloadClear = false;
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-16);
                        }
                    }
                }.start();
                return;
            }
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownLoadCondition block");
            // Waits up to 10 s for the receive side to open the condition and set mDownloadState.
            // close() re-arms it for the next wait. If nothing arrives, the state stays as it was
            // and the default branch reports the error.
            mDownLoadCondition.block(10000);
            mDownLoadCondition.close();
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownLoadCondition close");
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownloadState="+mDownloadState);
            switch (mDownloadState) {
                case DOWNLOAD_RECEIVE:
                    break;
                case DOWNLOAD_TIMEOUT:
                    BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
                    this.dataArray.clear();
                    this.downloadFlag = false;
                    this.downloadSendFramFlag = false;
                    this.downloadRcvLen = 0;
                    this.needWaitDataTimeout = true;
                    this.mDownloadState = DownloadState.DOWNLOAD_END;
                    this.bDownloadClear = false;
                    new Thread(){
                        public void run() {
                            if (dlCallback != null) {
                                dlCallback.onDownloadError(-16);
                            }
                        }
                    }.start();
                    return;
                case DOWNLOAD_ERROR:
                    BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"DOWNLOAD_ERROR");
                    this.dataArray.clear();
                    this.downloadFlag = false;
                    this.downloadSendFramFlag = false;
                    this.downloadRcvLen = 0;
                    this.needWaitDataTimeout = true;
                    this.mDownloadState = DownloadState.DOWNLOAD_END;
                    this.bDownloadClear = false;
                    new Thread(){
                        public void run() {
                            if (dlCallback != null) {
                                dlCallback.onDownloadError(-16);
                            }
                        }
                    }.start();
                    return;
                default:
                    BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"default--DOWNLOAD_ERROR");
                    this.dataArray.clear();
                    this.downloadFlag = false;
                    this.downloadSendFramFlag = false;
                    this.downloadRcvLen = 0;
                    this.needWaitDataTimeout = true;
                    this.mDownloadState = DownloadState.DOWNLOAD_END;
                    this.bDownloadClear = false;
                    new Thread(){
                        public void run() {
                            if (dlCallback != null) {
                                dlCallback.onDownloadError(-16);
                            }
                        }
                    }.start();
                    return;
            }
            if(this.downloadRcvData[0]==0x30&&this.downloadRcvData[1]==0x05){
                BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"clear device buf successful");
            }else{
                BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"clear device buf failed");
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                this.bDownloadClear = false;
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-16);
                        }
                    }
                }.start();
                return;
            }
        }
        
/*-------------end of clear devices-------------------------------------------------------*/
        short cac_uns_CRC16 = new CRC16().getCrc(buffer);
        // Split for the header, high byte first, e.g. CRC 0x1A2B gives hi 0x1A and lo 0x2B.
        byte cac_uns_CRC16_low = (byte) (cac_uns_CRC16 & 0xFF);
        byte cac_uns_CRC16_hi = (byte) ((cac_uns_CRC16>>8) & 0xFF);
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"cac_uns_CRC16_hi="+(cac_uns_CRC16_hi&0xff)+",cac_uns_CRC16_low="+(cac_uns_CRC16_low&0XFF)+",cac_uns_CRC16="+(cac_uns_CRC16&0XFFFF));
        /*------deal uns file---------*/
        int PKG_LEN = 1024*4;    //Package length (bytes) 
        int totalFrame;        
        // This rounds up to whole frames, e.g. size 10000 gives (10000+4095)/4096 = 3 frames. The
        // last frame holds 10000-8192 = 1808 bytes.
        totalFrame = (size + PKG_LEN - 1)/PKG_LEN;  //how many packes
        // The header frame is 0x70, then CRC high and low, then the size big-endian. Only the
        // first 7 of the 20 bytes are sent, e.g. size 10000 = 0x00002710 gives 00 00 27 10.
        byte[] data = new byte[20];
        data[0] = 0x70;                  //frametype
        data[1] = cac_uns_CRC16_hi;                   //crc16
        data[2] = cac_uns_CRC16_low;
        data[3] = (byte) (((size)>>24)&0xFF);                   
        data[4] = (byte) (((size)>>16)&0xFF);
        data[5] = (byte) (((size)>>8)&0xFF);
        data[6] = (byte) ((size)&0xFF);
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"size="+size+",data[3]="+(data[3]&0xFF)+",data[4]="+(data[4]&0xFF)+",data[5]="+(data[5]&0xFF)+",data[6]="+(data[6]&0xFF));
        this.dataArray.clear();
        for(int j1=0;j1<7;j1++){
            this.dataArray.add(data[j1]);
        }
        
        this.downloadRcvLen = 0;
        for(int j1=0;j1<downloadRcvData.length;j1++){
            downloadRcvData[j1] = 0;
        }
        this.downloadSendFramFlag = false;
        this.needWaitDataTimeout = true;
        if (downloadSendData(this.dataArray,10000) < 0)
        {
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downloadSendData failed");
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-3);
                    }
                }
            }.start();
            return;
        }
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownLoadCondition block");
        mDownLoadCondition.block(10000);
        mDownLoadCondition.close();
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownLoadCondition close");
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownloadState="+mDownloadState);
        switch (mDownloadState) {
            case DOWNLOAD_RECEIVE:
                break;
            case DOWNLOAD_TIMEOUT:
                BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-3);
                        }
                    }
                }.start();
                return;
            case DOWNLOAD_ERROR:
                BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"DOWNLOAD_ERROR");
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-3);
                        }
                    }
                }.start();
                return;
            default:
                BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"default--DOWNLOAD_ERROR");
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-3);
                        }
                    }
                }.start();
                return;
        }
        byte tmprcv = this.downloadRcvData[0];
        byte rcv_CRC16_hi = this.downloadRcvData[1];
        byte rcv_CRC16_low = this.downloadRcvData[2];
        // The reply's frame number is big-endian in bytes 3 and 4. The mask keeps the sign of byte
        // 3 from leaking, e.g. bytes 0x00 0x05 give 5 and 0xFF 0xFF give 65535, which is then read
        // as 0, so everything is sent from frame 0.
        int rcvFrameno = (this.downloadRcvData[3]*256&0xFF00)+(this.downloadRcvData[4]&0xFF);
        rcvFrameno = rcvFrameno==65535?0:rcvFrameno;
        // If the device reports the same CRC the file already sent, the download resumes: frames
        // numbered below rcvFrameno are skipped, and only frames from rcvFrameno on are sent. A
        // CRC mismatch sends every frame from 0.
        boolean needReset = true;
        if(tmprcv==0x70){
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"rcv_CRC16_hi = "+rcv_CRC16_hi+",rcv_CRC16_low="+rcv_CRC16_low+",rcvFrameno="+rcvFrameno);
            // Both sides are signed bytes, so the compare matches bit patterns without masking.
            if(cac_uns_CRC16_hi==rcv_CRC16_hi&&cac_uns_CRC16_low==rcv_CRC16_low){
                BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"receive crc==send crc");
                needReset = false;
            }else{
                BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"receive crc!=send crc");
                needReset = true;
            }
            this.dataArray.clear();
            // The handshake 0x06 0x42 is sent whatever the CRC result. Frames are sent only if the
            // reply echoes these two bytes. Otherwise -3.
            this.dataArray.add((byte)0x06);
            this.dataArray.add((byte)0x42);
            this.downloadRcvLen = 0;
            for(int j1=0;j1<downloadRcvData.length;j1++){
                downloadRcvData[j1] = 0;
            }
            this.downloadSendFramFlag = false;
            this.needWaitDataTimeout = true;
            if (downloadSendData(this.dataArray,10000) < 0)
            {
                BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downloadSendData failed");
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-3);
                        }
                    }
                }.start();
                return;
            }
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownLoadCondition block");
            mDownLoadCondition.block(10000);
            mDownLoadCondition.close();
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownLoadCondition close");
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownloadState="+mDownloadState);
            switch (mDownloadState) {
                case DOWNLOAD_RECEIVE:
                    break;
                case DOWNLOAD_TIMEOUT:
                    BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
                    this.dataArray.clear();
                    this.downloadFlag = false;
                    this.downloadSendFramFlag = false;
                    this.downloadRcvLen = 0;
                    this.needWaitDataTimeout = true;
                    this.mDownloadState = DownloadState.DOWNLOAD_END;
                    new Thread(){
                        public void run() {
                            if (dlCallback != null) {
                                dlCallback.onDownloadError(-3);
                            }
                        }
                    }.start();
                    return;
                case DOWNLOAD_ERROR:
                    BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"DOWNLOAD_ERROR");
                    this.dataArray.clear();
                    this.downloadFlag = false;
                    this.downloadSendFramFlag = false;
                    this.downloadRcvLen = 0;
                    this.needWaitDataTimeout = true;
                    this.mDownloadState = DownloadState.DOWNLOAD_END;
                    new Thread(){
                        public void run() {
                            if (dlCallback != null) {
                                dlCallback.onDownloadError(-3);
                            }
                        }
                    }.start();
                    return;
                default:
                    BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"default--DOWNLOAD_ERROR");
                    this.dataArray.clear();
                    this.downloadFlag = false;
                    this.downloadSendFramFlag = false;
                    this.downloadRcvLen = 0;
                    this.needWaitDataTimeout = true;
                    this.mDownloadState = DownloadState.DOWNLOAD_END;
                    new Thread(){
                        public void run() {
                            if (dlCallback != null) {
                                dlCallback.onDownloadError(-3);
                            }
                        }
                    }.start();
                    return;
            }
            if(this.downloadRcvData[0]==0x06&&this.downloadRcvData[1]==0x42){
                try {
                    // 100 ms pause between the handshake reply and the first data block.
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downLoad IOException");
                    this.dataArray.clear();
                    this.downloadFlag = false;
                    this.downloadSendFramFlag = false;
                    this.downloadRcvLen = 0;
                    this.needWaitDataTimeout = true;
                    this.mDownloadState = DownloadState.DOWNLOAD_END;
                    new Thread(){
                        public void run() {
                            if (dlCallback != null) {
                                dlCallback.onDownloadError(-100);
                            }
                        }
                    }.start();
                    return;
                }
                // Each 4096-byte frame goes out as two blocks of up to 2048 bytes. Each block
                // carries a 4-byte header: frame number high, frame number low, the last-block
                // flag, and block type 0x00.
                byte[] sendData = new byte[2048];
                byte[] data1 = new byte[2048+4];
                int sendLen = 0;
                int sendLeft = size;
                int realsize = 0;
                int h = 0;
                int i = 0;
                int j = 0;
                // The loop always walks every frame. Skipped frames only advance the offsets.
                for(i=0;i<totalFrame;i++)
                {
                    BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"totalFrame="+totalFrame+",rcvFrameno="+rcvFrameno+",i="+i);
                    // h takes 0 and 2048: two blocks per 4096-byte frame.
                    for (h = 0;h<PKG_LEN;h+=2048) {
                        // The suspend flag is checked before every block, so a suspend takes
                        // effect at a block boundary. downloadSuspend_internal returning 0 reports
                        // -14, anything else -15, and either way the download ends.
                        if(!bDownloadSuspend)
                        {      
                            realsize = (sendLeft>2048)?2048:sendLeft;
                            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"h="+0+",sendLen="+sendLen+",sendLeft="+sendLeft);
                            // The copy runs even for frames that are skipped, so sendLen and
                            // sendLeft keep tracking file offsets. Without it, a resumed download
                            // would send the wrong bytes under the right frame numbers.
                            for (j = 0; j < realsize; j++) {
                            	sendData[j]= buffer[j + sendLen];
                            }
                            sendLen += j;
                            sendLeft = size-sendLen;           
                            if(needReset==true||i>=rcvFrameno){
								// The frame number is i as a big-endian 16-bit value, e.g. i=300
								// gives 0x01 0x2C. Beyond 65535 frames it wraps.
								data1[0] = (byte) (i / 256);
								data1[1] = (byte) (i % 256);
								// A block is marked last (0x80) when it is the second half of a
								// frame or shorter than 2048 bytes. If the file ends exactly on
								// the first half of a frame, the second pass has realsize 0 and
								// sends a 4-byte header-only block marked last.
								if (h == 2048 || realsize<2048) {
									data1[2] = (byte) (0x80);//last block
								} else {
									data1[2] = (byte) (0x00);// not last block
								}
								data1[3] = (byte) (0x00);// BLOCKTYPE_BINARY
								BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"sendData[2]="+data1[2]+",sendData[3]="+data1[3]+",realsize="+realsize);
								System.arraycopy(sendData, 0, data1, 4, realsize);
								try {
									// send data
									this.dataArray.clear();
									for (int j1=0;j1<realsize+4;j1++) {
										this.dataArray.add(data1[j1]);
									}
									// Data blocks set downloadSendFramFlag and clear
									// needWaitDataTimeout. For them the expected state is
									// DOWNLOAD_SEND_OK, not DOWNLOAD_RECEIVE as after the command
									// frames.
									this.downloadSendFramFlag = true;
									this.needWaitDataTimeout = false;
									// Data blocks use a 1 s send timeout, command frames 10 s.
									if (downloadSendData(this.dataArray,1000) < 0) {
										BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
										this.dataArray.clear();
										this.downloadFlag = false;
										this.downloadSendFramFlag = false;
										this.downloadRcvLen = 0;
										this.needWaitDataTimeout = true;
										this.mDownloadState = DownloadState.DOWNLOAD_END;
										new Thread(){
											public void run() {
												if (dlCallback != null) {
													dlCallback.onDownloadError(-100);
												}
											}
										}.start();
										return;
									}
									BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
									mDownLoadCondition.block(10000);
									mDownLoadCondition.close();
									BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
									BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"mDownloadState=" + mDownloadState);
									// A timed-out block reports -12. Other block failures report
									// -100.
									switch (mDownloadState) {
									case DOWNLOAD_SEND_OK:
										break;
									case DOWNLOAD_TIMEOUT:
										BluetoothLog.e("BluetoothCommManager",Util.getMethodLine() + "DOWNLOAD_TIMEOUT");
										this.dataArray.clear();
										this.downloadFlag = false;
										this.downloadSendFramFlag = false;
										this.downloadRcvLen = 0;
										this.needWaitDataTimeout = true;
										this.mDownloadState = DownloadState.DOWNLOAD_END;
										new Thread() {
											public void run() {
												if (dlCallback != null) {
													dlCallback.onDownloadError(-12);
												}
											}
										}.start();
										return;
									case DOWNLOAD_ERROR:
										BluetoothLog.e("BluetoothCommManager",Util.getMethodLine() + "DOWNLOAD_ERROR");
										this.dataArray.clear();
										this.downloadFlag = false;
										this.downloadSendFramFlag = false;
										this.downloadRcvLen = 0;
										this.needWaitDataTimeout = true;
										this.mDownloadState = DownloadState.DOWNLOAD_END;
										new Thread() {
											public void run() {
												if (dlCallback != null) {
													dlCallback.onDownloadError(-100);
												}
											}
										}.start();
										return;
									default:
										BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+ "default--DOWNLOAD_ERROR");
										this.dataArray.clear();
										this.downloadFlag = false;
										this.downloadSendFramFlag = false;
										this.downloadRcvLen = 0;
										this.needWaitDataTimeout = true;
										this.mDownloadState = DownloadState.DOWNLOAD_END;
										new Thread() {
											public void run() {
												if (dlCallback != null) {
													dlCallback.onDownloadError(-100);
												}
											}
										}.start();
										return;
									}
									// 30 ms pause between blocks.
									Thread.sleep(30);
								} catch (InterruptedException e) {
									e.printStackTrace();
									BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downLoad IOException");
									this.dataArray.clear();
									this.downloadFlag = false;
									this.downloadSendFramFlag = false;
									this.downloadRcvLen = 0;
									this.needWaitDataTimeout = true;
									this.mDownloadState = DownloadState.DOWNLOAD_END;
									new Thread() {
										public void run() {
											if (dlCallback != null) {
												dlCallback.onDownloadError(-100);
											}
										}
									}.start();
									return;
								}
							}
                        }else{
                            if(0 == downloadSuspend_internal()){
                                BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downLoadSuspend ok");
                                new Thread(){
                                    public void run() {
                                        if (dlCallback != null) {
                                            dlCallback.onDownloadError(-14);
                                        }
                                    }
                                }.start();
                            }else{
                                BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"downLoadSuspend failed");
                                new Thread(){
                                    public void run() {
                                        if (dlCallback != null) {
                                            dlCallback.onDownloadError(-15);
                                        }
                                    }
                                }.start();
                            }
                            this.dataArray.clear();
                            this.downloadFlag = false;
                            this.downloadSendFramFlag = false;
                            this.downloadRcvLen = 0;
                            this.needWaitDataTimeout = true;
                            this.mDownloadState = DownloadState.DOWNLOAD_END;
                            // The suspend request is consumed here, so the next download does not
                            // stop at once.
                            this.bDownloadSuspend = false;
                            return;
                        }

                    }  
                    // Progress is reported only for frames actually sent, as 1-based frame of
                    // total. With a resume from frame 2 of 3, only 3/3 is reported.
                    if(needReset==true||i>=rcvFrameno){
		                tempValue1 =i;
		                tempValue2 =totalFrame;
		                new Thread(){
		                    public void run() {
		                        if (dlCallback != null) {
		                            dlCallback.onDownloadProgress(tempValue1+1, tempValue2);
		                        }
		                    }
		                }.start();
		            }
                }
                // download finish ends
				if (i == totalFrame) {
					// send command
					this.dataArray.clear();
					// The finish command is sent once all frames are done. Success needs a reply
					// starting 0x60 0x05.
					for (int k = 0; k < downloadFinishData.length; k++) {
						this.dataArray.add(downloadFinishData[k]);
					}
					this.downloadRcvLen = 0;
					for (int j1 = 0; j1 < downloadRcvData.length; j1++) {
						downloadRcvData[j1] = 0;
					}
					this.downloadSendFramFlag = false;
					this.needWaitDataTimeout = true;
					// The finish timeout grows with file size, e.g. 100000 bytes gives
					// 100000*0.04+6000 = 10000 ms. The wait below allows 5 ms more than the send
					// timeout.
					long timeDelay = (long)(size*0.04+6000);  
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"size=" + size + ",timeout=" + timeDelay);
					if (downloadSendData(this.dataArray, timeDelay) < 0) {
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "downloadSendData failed");
						this.dataArray.clear();
						this.downloadFlag = false;
						this.downloadSendFramFlag = false;
						this.downloadRcvLen = 0;
						this.needWaitDataTimeout = true;
						this.mDownloadState = DownloadState.DOWNLOAD_END;
						new Thread() {
							public void run() {
								if (dlCallback != null) {
									dlCallback.onDownloadError(-100);
								}
							}
						}.start();
						return;
					}
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "mDownLoadCondition block");
					mDownLoadCondition.block(timeDelay+5);
					mDownLoadCondition.close();
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "mDownLoadCondition close");
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+mDownloadState);
					switch (mDownloadState) {
					case DOWNLOAD_RECEIVE:
						break;
					case DOWNLOAD_TIMEOUT:
						BluetoothLog.e("BluetoothCommManager",Util.getMethodLine() + "DOWNLOAD_TIMEOUT");
						this.dataArray.clear();
						this.downloadFlag = false;
						this.downloadSendFramFlag = false;
						this.downloadRcvLen = 0;
						this.needWaitDataTimeout = true;
						this.mDownloadState = DownloadState.DOWNLOAD_END;
						new Thread() {
							public void run() {
								if (dlCallback != null) {
									dlCallback.onDownloadError(-100);
								}
							}
						}.start();
						return;
					case DOWNLOAD_ERROR:
						BluetoothLog.e("BluetoothCommManager",Util.getMethodLine() + "DOWNLOAD_ERROR");
						this.dataArray.clear();
						this.downloadFlag = false;
						this.downloadSendFramFlag = false;
						this.downloadRcvLen = 0;
						this.needWaitDataTimeout = true;
						this.mDownloadState = DownloadState.DOWNLOAD_END;
						new Thread() {
							public void run() {
								if (dlCallback != null) {
									dlCallback.onDownloadError(-100);
								}
							}
						}.start();
						return;
					default:
						BluetoothLog.e("BluetoothCommManager",Util.getMethodLine() + "default--DOWNLOAD_ERROR");
						this.dataArray.clear();
						this.downloadFlag = false;
						this.downloadSendFramFlag = false;
						this.downloadRcvLen = 0;
						this.needWaitDataTimeout = true;
						this.mDownloadState = DownloadState.DOWNLOAD_END;
						new Thread() {
							public void run() {
								if (dlCallback != null) {
									dlCallback.onDownloadError(-100);
								}
							}
						}.start();
						return;
					}
					if (downloadRcvData[0] == (byte) 0x60
							&& downloadRcvData[1] == (byte) 0x05) {
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "Download successful");
						this.dataArray.clear();
						this.downloadFlag = false;
						this.downloadSendFramFlag = false;
						this.downloadRcvLen = 0;
						this.needWaitDataTimeout = true;
						this.mDownloadState = DownloadState.DOWNLOAD_END;
						new Thread() {
							public void run() {
								if (dlCallback != null) {
									dlCallback.onDownloadComplete();
								}
							}
						}.start();
						// closeResource runs only after a successful download.
						closeResource();
						return;
					} else {
						BluetoothLog.w("BluetoothCommManager",Util.getMethodLine() + "download failed,downloadRcvData[0]!=0x60||downloadRcvData[1]!=0x05");
						this.dataArray.clear();
						this.downloadFlag = false;
						this.downloadSendFramFlag = false;
						this.downloadRcvLen = 0;
						this.needWaitDataTimeout = true;
						this.mDownloadState = DownloadState.DOWNLOAD_END;
						new Thread() {
							public void run() {
								if (dlCallback != null) {
									dlCallback.onDownloadError(-100);
								}
							}
						}.start();
						return;
					}
				}
				BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"Download failed--"+i+" files downloaded");
				this.dataArray.clear();
				this.downloadFlag = false;
				this.downloadSendFramFlag = false;
				this.downloadRcvLen = 0;
				this.needWaitDataTimeout = true;
				this.mDownloadState = DownloadState.DOWNLOAD_END;
				new Thread(){
				    public void run() {
				        if (dlCallback != null) {
				            dlCallback.onDownloadError(-100);
				        }
				    }
				}.start();
				return;
            }else{
                BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"hand shake failed,downloadRcvData[0]!=0x06||downloadRcvData[1]!=B");
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-3);
                        }
                    }
                }.start();
                return;
            }
        }else{
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"hand shake failed,tmprcv!=0x70");
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-3);
                    }
                }
            }.start();
            return;
        }
    }

    /**
     * filePath must be non-null, since endsWith is called on it. The NLP or nlp suffix selects
     * vendor 1, WPP or wpp vendor 2, anything else 0. Mixed-case suffixes fall to 0.
     */
    private void downLoad_old(final String filePath, DownloadCallback dlCallback_temp) {
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"filePath="+filePath);
        downloadVendor = 0;
        this.dlCallback_temp = dlCallback_temp;
        this.dlCallback = dlCallback_temp;
        if (filePath.endsWith("NLP")||filePath.endsWith("nlp")) {
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"newLand download--0");
            downloadVendor = 1;
        }else if(filePath.endsWith("WPP")||filePath.endsWith("wpp")){
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"wellpay download--0");
            downloadVendor = 2;
        }
        
        byte[] tmpBytes = file2Bytes(filePath);
        
        // A one-byte result is read as an error marker: 0x01 reports -4 and 0x02 reports -5. Any
        // other single byte reports nothing.
        if (tmpBytes.length == 1) {
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downLoad FileNotFoundException");
            if (tmpBytes[0] == (byte) 0x01) {
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-4);
                        }
                    }
                }.start();
            } else if (tmpBytes[0] == (byte) 0x02) {
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-5);
                        }
                    }
                }.start();
            }
        } else if (tmpBytes.length < 16) {
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"fileLen<16, no surport this file");
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-1);
                    }
                }
            }.start();
        } else {
            this.downLoad_old(tmpBytes, dlCallback_temp);
        }
    }
	
	/**
	 * Ends a download: it clears the send buffer and flags, marks the state DOWNLOAD_END, and
	 * reports errorCode to dlCallback on a new thread.
	 */
	private void downloadFileError(final int errorCode) {
		dataArray.clear();
		downloadFlag = false;
		downloadSendFramFlag = false;
		downloadRcvLen = 0;
		needWaitDataTimeout = true;
		mDownloadState =DownloadState.DOWNLOAD_END;
		// State is reset before the thread starts, so the callback sees the download already
		// ended. Running it on its own thread keeps the caller from being blocked by the callback.
		new Thread(){
			@Override
			public void run() {
				if (dlCallback != null) {
					dlCallback.onDownloadError(errorCode);
				}
			}
		}.start();
	}

	/**
	 * Downloads a file, or each file inside a UNS image, to the device. The order is: start frame
	 * with CRC, then each file, then the finish frame, waiting for the device after each frame.
	 * Malformed headers or a CRC mismatch report -13, an unknown sub-file type -2, a failed start
	 * send -3, and a failed finish send -100.
	 */
	private void downLoad_old(byte[] data_Content,DownloadCallback downloadCallback) {
		byte[] rawFileData=data_Content;
		dlCallback_temp =downloadCallback;
		// The error callback is taken from dlCallback_temp because dlCallback is only assigned
		// after this check.
		if(!mOpenState){
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+" Device is not open");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState =DownloadState.DOWNLOAD_END;
			new Thread(){
				@Override
				public void run() {
					DownloadCallback downloadCallback = dlCallback_temp;
					if (downloadCallback != null) {
						downloadCallback.onDownloadError(-6);
					}
				}
			}.start();
			return ;
		}
		// From here on, all callbacks go through dlCallback.
		dlCallback = dlCallback_temp;
		downloadFlag = true;
		mDownloadState =DownloadState.DOWNLOAD_START;
		needWaitDataTimeout = false;
		downloadSendFramFlag = false;
		downloadRcvLen = 0;
		//clear download receive data buffer
		for(int i = 0;i<downloadRcvData.length;i++){
			downloadRcvData[i]=0x00;
		}

		int data_Len = rawFileData.length;
		int fileOffSet=0,fileLen=0;
		int fileNum = 1;

		byte fileType_Byte[]= new byte[16];
		int fileType = -1;
		 
		String fileTypeString = null;
		if(downloadVendor == 0){
			if(data_Len < 16){
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"file header too short");
				downloadFileError(-13);
				return ;
			}

			for(int k=0;k<16;k++){
				fileType_Byte[k] = rawFileData[fileOffSet+k];
			}

			try {
				fileTypeString = new String(fileType_Byte, new String("UTF-8"));
				
				BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"fileTypeString="+ fileTypeString);
				// The tests are substring matches on the first 16 bytes, so the first match wins.
				// Reordering them can change which type a tag is given.
				if (fileTypeString.contains("CTRL")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is CTRL file");
					fileType = 0;
				} else if (fileTypeString.contains("USER")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is USER file");
					fileType = 1;
				} else if (fileTypeString.contains("PAR")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is PARA file");
					fileType = 2;
				} else if (fileTypeString.contains("LANDI-UNS")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is UNS file");
					fileType = 3;
				}else if (fileTypeString.contains("WELLPAY-WPP")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is WPP file");
					fileType = 10;
				}else if (fileTypeString.contains("FONT")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is FONT file");
					fileType = 4;
				} else if (fileTypeString.contains("USCFG")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is USCFG file");
					fileType = 5;
				} else if (fileTypeString.contains("DBCFG")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is DBCFG file");
					fileType = 6;
				} else if (fileTypeString.contains("PMPT")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is PROMPT file");
					fileType = 7;
				} else if (fileTypeString.contains("BTFW")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is BTFW file");
					fileType = 8;
				} else if (fileTypeString.contains("GM")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is GM file");
					fileType = 9;
				} else {
						// An unrecognised tag is not an error here. The file goes to the device
						// unchanged as type 51.
						fileType = 51;
						BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"no surport type, set type=NO_SUPPORT, then download it to mPOS directly");
									
				}
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
				// UTF-8 is supported on every Java platform, so this branch is not expected to
				// run. If it did, fileType -1 would send the data on the non-UNS path.
				fileType=-1;
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+ "download:UnsupportedEncodingException");
			}
			
		}else if(downloadVendor == 1){
			fileType = 50;
		}else if(downloadVendor == 2){
			fileType = 10;
		}else{
			fileType = -1;
		}

		// a WPP file is unpacked into an UNS image and then handled as one
		if(fileType ==  10){
			byte wpp_rawFileData[];
			byte wpp_fileLen[] = new byte[8];
			int  wpp_fileLenTotal;
			// The WPP header is 48 bytes, and its length field lies at bytes 18-25.
			if(data_Len < 48){
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"WPP header too short");
				downloadFileError(-13);
				return ;
			}
			for(int i = 18,j=0;i<18+8;i++,j++){
				wpp_fileLen[j] = rawFileData[i];
				BluetoothLog.w("BluetoothCommManager","rawData:"+Integer.toHexString(wpp_fileLen[j]&0xff));
			}
			wpp_fileLenTotal = 0;
			for(int i=0;i<8;i++){
				if(wpp_fileLen[i]!=0){
					wpp_fileLenTotal |= ((wpp_fileLen[i]&0xff)<<(i*8));
				}
			}
			BluetoothLog.w("BluetoothCommManager","size:"+data_Len+" fileSize:"+wpp_fileLenTotal);
			// The payload starts after a 48-byte header and must fit in the bytes that follow it.
			// A negative total is rejected as well.
			if(wpp_fileLenTotal < 0 || wpp_fileLenTotal > data_Len - 48){
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"WPP file size out of range");
				downloadFileError(-13);
				return ;
			}
			wpp_rawFileData = new byte[wpp_fileLenTotal];
			for(int i=48,j=0;i<48+wpp_fileLenTotal;i++,j++){
				wpp_rawFileData[j] = rawFileData[i];
			}

			Integer size = new Integer(0);
			unsUtil DePackTool = new unsUtil();
			byte []newData;
			// The unpack buffer is ten times the compressed size. An unpacked size larger than
			// this buffer is rejected below.
			newData = new byte[wpp_fileLenTotal*10];
			DePackTool.WppDecompress(wpp_rawFileData,wpp_fileLenTotal, newData, size);
			data_Len = size;
			BluetoothLog.w("BluetoothCommManager","newfileSize:"+size);
			// An unpacked image must hold at least the 16-byte tag and must fit the buffer it was
			// written into.
			if(data_Len < 16 || data_Len > newData.length){
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"WPP unpacked size out of range");
				downloadFileError(-13);
				return ;
			}
			rawFileData = new byte[data_Len];
			BluetoothLog.w("BluetoothCommManager","create new");
			byte p[] = "LANDI-UNS".getBytes();
			for(int i=0;i<"LANDI-UNS".length();i++){
				rawFileData[i]=p[i];
			}
			// Bytes 0-15 are not copied from the unpacked data. They become the "LANDI-UNS" tag
			// with zero padding from the new array. Everything from offset 16 keeps its position,
			// so the UNS header offsets below still apply.
			for(int i=16;i<data_Len;i++){
				rawFileData[i]=newData[i];
			}
			fileType = 3;
		}

		// number of files downloaded successfully
		int i = 0;
		CRC16 crc16 = new CRC16();
		short dataCrc_short;
		byte dataCrc[] = new byte[2];
		if (fileType == 3) {
			
			isUnsFileDownload = true;
			if(data_Len < 20){
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"uns header too short");
				downloadFileError(-13);
				return ;
			}
			dataCrc[0] = rawFileData[16];
			dataCrc[1] = rawFileData[17];
			// The file count is little-endian at bytes 18-19. For example, 0x02 then 0x01 gives
			// 0x0102 = 258. The 0xff00 mask drops the sign extension of a negative high byte.
			fileNum = (int) (rawFileData[18] & 0xff | (int) rawFileData[19] * 256 & 0xff00);
			
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"rawFileData[16]="+ rawFileData[16]
					+",rawFileData[17]="+rawFileData[17]
					+",rawFileData[18]="+ rawFileData[18]
					+",rawFileData[19]="+ rawFileData[19]);
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"((int)rawFileData[18])&0xff="+ ((int)rawFileData[18]&0xff));
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"fileNum="+fileNum);
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"uns_CRC16_hi="+dataCrc[1]+",uns_CRC16_low="+dataCrc[0]);

			// The stored CRC covers everything from byte 18 to the end: the file count, the table
			// and all file data. It does not cover the 16-byte tag or the CRC bytes themselves.
			byte rawDataCrc[]=new byte[data_Len-18];
			for(int m = 18,j=0;m<data_Len;m++,j++){
				rawDataCrc[j] = rawFileData[m];
			}

			dataCrc_short = crc16.getCrc(rawDataCrc);
			dataCrc[0] = (byte)(dataCrc_short & 0xff);
			dataCrc[1] = (byte)((dataCrc_short>>8)&0xff);
			
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"cac_uns_CRC16_hi="+(dataCrc[1]&0xff)+",cac_uns_CRC16_low="+(dataCrc[0]&0xff)+",cac_uns_CRC16="+(dataCrc_short&0xffff));
			// The stored CRC is low byte at 16 and high byte at 17. Any mismatch ends the download
			// with -13 before anything is sent to the device.
			if(dataCrc[0] != rawFileData[16] || dataCrc[1] != rawFileData[17]){
				
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"uns CRC wrong");
				dataArray.clear();
				downloadFlag = false;
				downloadSendFramFlag = false;
				downloadRcvLen = 0;
				needWaitDataTimeout = true;
				mDownloadState =DownloadState.DOWNLOAD_END;
				new Thread(){
					@Override
					public void run() {
						if (dlCallback != null) {
							dlCallback.onDownloadError(-13);
						}
					}
				}.start();
				return ;
			}
				
			// Each file needs a 32-byte entry after the 128-byte header. For example, 3 files need
			// at least 224 bytes. With at most 65535 files the product stays far below int
			// overflow.
			if(32 * fileNum + 128 > data_Len){
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"uns file table out of range");
				downloadFileError(-13);
				return ;
			}
			AllFileTotalFrame = 0;
			currentDownloadFrame = 0;
			// file table: 32 bytes per file, offset at 128, length at 132
			for (int k_1 = 128, l = 132; k_1 < (32 * fileNum + 128); k_1 = k_1 + 32, l = l + 32) {
				
				// Each table entry stores its offset and length least significant byte first. For
				// example, bytes 0x00 0x10 0x00 0x00 give 0x1000 = 4096. Each byte is masked into
				// its own lane, so a negative byte cannot spill into higher bits.
				fileOffSet = (int) (rawFileData[k_1 + 3]* 256 * 256 * 256 & 0xFF000000)
						   + (int) (rawFileData[k_1 + 2] * 256 * 256 & 0xFF0000)
						   + (int) (rawFileData[k_1+1] * 256 & 0xFF00)
						   + (int) (rawFileData[k_1] & 0xFF);

				fileLen = (int) (rawFileData[l + 3] * 256 * 256 * 256 & 0xFF000000)
						+ (int) (rawFileData[l + 2] * 256 * 256 & 0xFF0000)
						+ (int) (rawFileData[l + 1] * 256 & 0xFF00)
						+ (int) (rawFileData[l] & 0xFF);

				BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "k=" + ((k_1 - 128) / 32)
								+ ",fileOffSet="+ fileOffSet
								+ ",fileLen="+ fileLen);
							
				// Written as fileLen > data_Len - fileOffSet so the check cannot overflow int. An
				// offset past data_Len makes the right side negative, so the entry is rejected. At
				// least 16 bytes are required because the type tag read just below is 16 bytes
				// long.
				if (fileOffSet < 0 || fileLen < 16 || fileLen > data_Len - fileOffSet) {
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1-128)/32)+",file offset or length out of range");
					downloadFileError(-13);
					return ;
				}
				for (int k = 0; k < 16; k++) {
					
					fileType_Byte[k] = rawFileData[fileOffSet + k];
				}
				try {

					fileTypeString = new String(fileType_Byte, new String("UTF-8"));
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1-128)/32)+",fileTypeString="
							+ fileTypeString);
					if (fileTypeString.contains("CTRL")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1- 128)/ 32)+",file is CTRL file");
					} else if (fileTypeString.contains("USER")) {
											
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1- 128)/ 32)+",file is USER file");
					} else if (fileTypeString.contains("PAR")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1-128)/32)+",file is PARA file");
						// PARA files are cut to at most 8192 bytes. The frame total uses the cut
						// length, the same length that is downloaded below.
						if (fileLen > 8192) {
							
							BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1- 128)/ 32)+",PARA file--fileLen=" +fileLen+",set it to 8192");
							fileLen = 8192;
						}else{
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1-128)/32)+",PARA file--fileLen="+fileLen);
						}
					} else if (fileTypeString.contains("FONT")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1- 128)/ 32)+",file is FONT file");
					} else if (fileTypeString.contains("USCFG")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1-128)/ 32)+",file is USCFG file");
					} else if (fileTypeString.contains("DBCFG")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1- 128)/ 32)+",file is DBCFG file");
					} else if (fileTypeString.contains("PMPT")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1- 128)/ 32)+",file is PROMPT file");
					} else if (fileTypeString.contains("BTFW")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1- 128)/ 32)+",file is BTFW file");
					} else if (fileTypeString.contains("GM")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1-128)/ 32)+",file is GM file");
					} else {
						
						BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1-128)/ 32)+",no surport type--0");
						dataArray.clear();
						downloadFlag = false;
						downloadSendFramFlag = false;
						downloadRcvLen = 0;
						needWaitDataTimeout = true;
						mDownloadState =DownloadState.DOWNLOAD_END;
						new Thread(){
							@Override
							public void run() {
								if (dlCallback != null) {
									dlCallback.onDownloadError(-2);
								}
							}
						}.start();
						return ;
					}
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"i="+(0)+",UnsupportedEncodingException--11");
				}
				
				// Frames are 4096 bytes, rounded up. For example, 10000 bytes gives 3 frames. A
				// PARA file of 9000 bytes is capped to 8192 and gives 2 frames.
				int singleFileTotalFrame = (fileLen + 4096 -1)/ 4096;
				AllFileTotalFrame =AllFileTotalFrame + singleFileTotalFrame; 
				BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1-128)/32)
							+ ",fileLen="+ fileLen
							+ ",singleFileTotalFrame="+ singleFileTotalFrame);
			}
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"AllFileTotalFrame="+AllFileTotalFrame);
					
			dataArray.clear();
			// The start command is 0x70 followed by the CRC, high byte first. For a UNS image this
			// is the stored CRC, which has just been proven equal to the computed one.
			dataArray.add((byte) 0x70);
			dataArray.add(dataCrc[1]);
			dataArray.add(dataCrc[0]);
			downloadSendFramFlag = true;
			needWaitDataTimeout = false;
			
			if(downloadSendData(dataArray,1000)<0){
				
				BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "downloadSendData failed");
				dataArray.clear();
				downloadFlag = false;
				downloadSendFramFlag=false;
				downloadRcvLen = 0;
				needWaitDataTimeout = true;
				mDownloadState =DownloadState.DOWNLOAD_END;
				new Thread(){
					@Override
					public void run() {
						if (dlCallback != null) {
							dlCallback.onDownloadError(-3);
						}
					}
				}.start();
				return;
			}
			BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownLoadCondition block");
		    // This waits at most 10 s for the device's answer. close() re-arms the condition so
		    // that the next block() waits again. Only DOWNLOAD_SEND_OK after the wait lets the
		    // download continue.
		    mDownLoadCondition.block(10000);
		    mDownLoadCondition.close();
		    BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownLoadCondition close");
		    
		    BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownloadState=" + mDownloadState);
		    if(mDownloadState != DownloadState.DOWNLOAD_SEND_OK){
		    	switch (mDownloadState) {
				case DOWNLOAD_TIMEOUT:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+ "DOWNLOAD_TIMEOUT");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				case DOWNLOAD_ERROR:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+ "DOWNLOAD_ERROR");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				default:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+ "default--DOWNLOAD_ERROR");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				}
		    }
		    
		    // This loop re-reads the table without checking bounds again. It depends on every
		    // entry having passed the range check in the loop above, so both loops must read the
		    // same entries.
		    for(;i<fileNum;i++){
				fileOffSet = ((int)rawFileData[128+0+i*32]&0xff) 
						  | ((int)rawFileData[128+1+i*32]*256&0xff00)
						  | ((int)rawFileData[128+2+i*32]*256*256&0xff0000)
						  | ((int)rawFileData[128+3+i*32]*256*256*256&0xff000000);
			 
			  fileLen = ((int)rawFileData[132+0+i*32]&0xff) 
					  | ((int)rawFileData[132+1+i*32]*256&0xff00)
					  | ((int)rawFileData[132+2+i*32]*256*256&0xff0000)
					  | ((int)rawFileData[132+3+i*32]*256*256*256&0xff000000);
			
			  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i 
					  		+ ",fileOffSet="+ fileOffSet
					  		+ ",fileLen=" + fileLen);

			  byte[] fileBytes = new byte[fileLen];
			  for (int m = fileOffSet, j = 0; m < fileOffSet + fileLen; m++, j++) {
				  
				  fileBytes[j] = rawFileData[m];
			  }
			  
			  for(int k = 0;k < 16; k++){
				  fileType_Byte[k] = fileBytes[k];
			  }
			  
			  // This reset keeps a type left from the previous file from carrying over if decoding
			  // throws.
			  fileType = -1;
			  
			  try {
				  fileTypeString = new String(fileType_Byte, new String("UTF-8"));
				  
				  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i
						  				+ ",fileTypeString=" + fileTypeString);
				  
				  if (fileTypeString.contains("CTRL")) {
					  
					  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is CTRL file");
					  fileType = 0;
				  } else if (fileTypeString.contains("USER")) {
					  
					  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is USER file");
					  fileType = 1;
				  } else if (fileTypeString.contains("PAR")) {
					  
					  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is PARA file");
					  fileType = 2;
					  if (fileLen > 8192) {
						  
						  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i
								  + ",PARA file--fileLen=" +fileLen
								  + ",set it to 8192");
						  	fileLen = 8192;
					  } else {
						  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i
								  + ",PARA file--fileLen=" +fileLen);
					  }
				  } else if (fileTypeString.contains("FONT")) {
					  
					  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is FONT file");
					  fileType = 4;
				  } else if (fileTypeString.contains("USCFG")) {
					  
					  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is USCFG file");
					  fileType = 5;
					} else if (fileTypeString.contains("DBCFG")) {
					  
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is DBCFG file");
						fileType = 6;
					} else if (fileTypeString.contains("PMPT")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is PROMPT file");
						fileType = 7;
					} else if (fileTypeString.contains("BTFW")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is BTFW file");
						fileType = 8;
					} else if (fileTypeString.contains("GM")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is GM file");
						fileType = 9;
					} else {
						
						BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "i=" + i + ",no surport type--0");
						dataArray.clear();
						downloadFlag = false;
						downloadSendFramFlag = false;
						downloadRcvLen = 0;
						needWaitDataTimeout = true;
						mDownloadState =DownloadState.DOWNLOAD_END;
						new Thread(){
							@Override
							public void run() {
								if (dlCallback != null) {
									dlCallback.onDownloadError(-2);
								}
							}
						}.start();
						return ;
					}
				  } catch ( UnsupportedEncodingException e) {
					  
					  e.printStackTrace();
					  BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"i="+i+",UnsupportedEncodingException--11");
				  }
				 
			  // stop at the first file that fails; the count of downloaded files decides the result below
			  if (fileType == 2) {
				  // Only the first fileLen bytes are sent, so a PARA file cut to 8192 bytes drops
				  // its tail.
				  byte fileBytes_temp[] = new byte[fileLen];
				  
				  for (int j=0; j < fileLen; j++) {
					  fileBytes_temp[j] = fileBytes[j];
				  }
				  
				  if (downLoadSingleFile(fileBytes_temp, fileType,
						fileLen) != 0) {
					  break;
				}
			  } else {
				  
				  if (downLoadSingleFile(fileBytes, fileType, fileLen) != 0) {
					  break;
				}
			}
			// currentDownloadFrame counts the frames of files already completed, using the same
			// rounding as AllFileTotalFrame.
			currentDownloadFrame = currentDownloadFrame + (fileLen+4096-1)/4096;
		    }
		}else{
			   BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+" not uns file");
			   dataCrc_short = crc16.getCrc(rawFileData);
			   dataCrc[0] = (byte)(dataCrc_short & 0xff);
			   dataCrc[1] = (byte)((dataCrc_short>>8)&0xff);
			   BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"0x70+crc-- data_CRC16 = " + (dataCrc_short&0xffff)
				   										+ ",data_CRC16_hi="+(dataCrc[1]&0xff)
				   										+",data_CRC16_low="+(dataCrc[0]&0xff));
			   dataArray.clear();
			   dataArray.add((byte) 0x70);
			   dataArray.add(dataCrc[1]);
			   dataArray.add(dataCrc[0]);
			   downloadSendFramFlag = true;
			   needWaitDataTimeout = false;
			   if(downloadSendData(dataArray,1000)<0){
				   BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "downloadSendData failed-");
				   dataArray.clear();
				   downloadFlag = false;
				   downloadSendFramFlag=false;
				   downloadRcvLen = 0;
				   needWaitDataTimeout = true;
				   mDownloadState =DownloadState.DOWNLOAD_END;
				   new Thread(){
						@Override
						public void run() {
							if (dlCallback != null) {
								dlCallback.onDownloadError(-3);
							}
						}
					}.start();
				return ;
			}
			BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownLoadCondition block");
		    mDownLoadCondition.block(10000);
		    mDownLoadCondition.close();
		    BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownLoadCondition close");
		    
		    BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownloadState=" + mDownloadState);
		    if(mDownloadState != DownloadState.DOWNLOAD_SEND_OK){
				switch (mDownloadState) {
				case DOWNLOAD_TIMEOUT:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+ "DOWNLOAD_TIMEOUT");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				case DOWNLOAD_ERROR:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+ "DOWNLOAD_ERROR");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				default:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+ "default--DOWNLOAD_ERROR");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				}
		    } 
			currentDownloadFrame = 0;
			isUnsFileDownload = false;
			// This is the same 8192-byte cap for a PARA file downloaded alone. The frame total and
			// the copied bytes both use the capped size.
			if(fileType == 2){
				int size;
				if (data_Len > 8192) {
				BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()
						+ "PARA file--size=" + data_Len
						+ ",set it to 8192");
				size = 8192;
				}else {
					size = data_Len;
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()
							+ "PARA file--fileLen=" + data_Len);
				}
				AllFileTotalFrame = (size + 4096-1)/4096; 
				BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"AllFileTotalFrame="+AllFileTotalFrame);
				byte data_Content_temp[]=new byte[size];
				for(int j=0;j<size;j++){
					data_Content_temp[j]=rawFileData[j];
				}
				if (downLoadSingleFile(data_Content_temp, fileType, size) == 0) {
					i = 1;
				} else {
					i = 0;
				}
			}else{
			AllFileTotalFrame = (data_Len + 4096-1)/4096; 
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"AllFileTotalFrame="+AllFileTotalFrame);
			if(downLoadSingleFile(rawFileData, fileType, data_Len) == 0){
				
				i = 1;
			}else{
				i = 0;
			}
			}
		}
		
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"fileNum="+fileNum+",i="+i);
		// For a UNS image, i counts the files sent before the first failure. For any other file,
		// fileNum stays 1 and i is 1 or 0. The finish frame is sent only when every file went
		// through.
		if(i == fileNum){
		
			dataArray.clear();

			// The finish frame is sent only after all files, and success is reported only if the
			// device accepts it.
			for(int k = 0;k<downloadFinishData.length;k++){
				dataArray.add(downloadFinishData[k]);
			}
			downloadSendFramFlag = true;
			needWaitDataTimeout = false;
			if(downloadSendData(dataArray,1000)<0){
				BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "downloadSendData failed");
				dataArray.clear();
				downloadFlag = false;
				downloadSendFramFlag=false;
				downloadRcvLen = 0;
				needWaitDataTimeout = true;
				mDownloadState =DownloadState.DOWNLOAD_END;
				new Thread(){
					@Override
					public void run() {
						if (dlCallback != null) {
							dlCallback.onDownloadError(-100);
						}
					}
				}.start();
				return ;
			}
			BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownLoadCondition block");
		    mDownLoadCondition.block(10000);
		    mDownLoadCondition.close();
		    BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownLoadCondition close");
		    
		    BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownloadState=" + mDownloadState);
			if (mDownloadState != DownloadState.DOWNLOAD_SEND_OK) {
				switch (mDownloadState) {
				case DOWNLOAD_TIMEOUT:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()
							+ "DOWNLOAD_TIMEOUT");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				case DOWNLOAD_ERROR:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_ERROR");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				default:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()
							+ "default--DOWNLOAD_ERROR");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				}
		    }
		
			BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "Download successful");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownloadState.DOWNLOAD_END;
			new Thread(){
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadComplete();
					}
				}
			}.start();
			// Resources are released only on the success path, after the completion callback has
			// been started.
			closeResource();
			return;
	
		}else{
			BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "Download failed--" + i+" files downloaded");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState =DownloadState.DOWNLOAD_END;
			
			return;
		}
	}
	private void downLoad_cfg(String filePath, DownloadCallback dlCallback_temp, String hardcfg) {
		BluetoothLog.w(TAG, Util.getMethodLine() + "filePath="+filePath+","+"hardcfg="+hardcfg);
		// Reset on every call so a previous call's vendor never carries over.
		downloadVendor = 0;
		this.dlCallback_temp = dlCallback_temp;
		this.dlCallback = dlCallback_temp;

		// Only all-upper or all-lower suffixes match; mixed case keeps vendor 0.
		if(filePath.endsWith("NLP") || filePath.endsWith("nlp") )
		{
			BluetoothLog.w(TAG, Util.getMethodLine() + "newLand download--1");
			downloadVendor = 1;
		}else if(filePath.endsWith("WPP") || filePath.endsWith("wpp"))
		{
			BluetoothLog.w(TAG, Util.getMethodLine() + "wellpay download--1");
			downloadVendor = 2;
		}

		byte[] fileHeadData = file2Bytes(filePath);
		int fileLen = fileHeadData.length;

		// a single byte signals a read error code instead of file data
		if (fileLen == 1) {
			BluetoothLog.w(TAG, Util.getMethodLine() + "downLoad FileNotFoundException");
			byte b = fileHeadData[0];
			// Read error codes other than 1 or 2 return without any callback.
			switch (b) {
			case 1:
				// Errors are reported on a new thread, so the callback runs after this method has
				// already returned.
				new Thread() {
					@Override
					public void run() {
						if (dlCallback != null)
							dlCallback.onDownloadError(-4);
					}
				}.start();
				break;
			case 2:
				new Thread() {
					@Override
					public void run() {
						if (dlCallback != null)
							dlCallback.onDownloadError(-5);
					}
				}.start();
			}
			return;

		}
		// Files of 2 to 15 bytes are rejected with error -1.
		if (fileLen < 16) {
			BluetoothLog.e(TAG, Util.getMethodLine() + "fileLen<16, no surport this file");
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null)
						dlCallback.onDownloadError(-1);
				}
			}.start();
			return;
		}

		/*** firstpkg */
		byte[] firstpkg = unsFileFilter(fileHeadData,hardcfg);

		// A one-byte result of 1 means no entry matched hardcfg.
		if (firstpkg.length == 1 && firstpkg[0] == 1) {
			BluetoothLog.e(TAG, Util.getMethodLine() + "NOT_FIND_MATCH_FILE");

			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null)
						dlCallback.onDownloadError(-18);
				}
			}.start();
			return;
		}

		downLoad_old(firstpkg, dlCallback_temp);
	}


	/*
	 * Downloads one file to the device: handshake, CRC/size exchange, then the data frames.
	 */
	private int downLoadSingleFile(byte[] data, int type, int checksum) {
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "begin,type=" + type);

		// DOWNLOAD_START is none of the states the first wait accepts. So if the handshake wait
		// ends with no state change, it falls into the default error branch.
		mDownloadState = DownloadState.DOWNLOAD_START;

		needWaitDataTimeout = false;

		downloadSendFramFlag = false;
		downloadRcvLen = 0;
		// Zero the receive buffer so bytes left from an earlier file cannot pass as this
		// handshake's reply. The buffer must already be allocated and hold at least 5 bytes.
		for (int i = 0; i < downloadRcvData.length; i++) {
			downloadRcvData[i] = 0;
		}

		/* Handshake request: 0x50 followed by the file type code */
		dataArray.clear();
		dataArray.add((byte) 0x50);
		// Types 3, 10 to 49 and anything outside the listed codes are refused before anything is
		// sent. Types 50 and 51 send the same code.
		if (type == 0) {
			dataArray.add((byte) 0x43);
		} else if (type == 1) {
			dataArray.add((byte) 0x55);
		} else if (type == 2) {
			dataArray.add((byte) 0x50);
		} else if (type == 4) {
			dataArray.add((byte) 0x44);
		} else if (type == 5) {
			dataArray.add((byte) 0x47);
		} else if (type == 6) {
			dataArray.add((byte) 0x48);
		} else if (type == 7) {
			dataArray.add((byte) 0x4F);
		} else if (type == 8) {
			dataArray.add((byte) 0x51);
		} else if (type == 9) {
			dataArray.add((byte) 0x49);
		} else if (type == 50) {
			dataArray.add((byte) 0x4E);
		} else if (type == 51) {
			dataArray.add((byte) 0x4E);
		} else {
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "no surport type");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownloadState.DOWNLOAD_END;

			// Callbacks run on a new thread, so this method returns -1 without waiting for the
			// listener.
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-1);
					}
				}
			}.start();

			return -1;
		}

		// This is true while waiting on handshake replies and false while data packets go out.
		// Every exit path sets it back to true.
		needWaitDataTimeout = true;

		if (downloadSendData(dataArray, 5000) < 0) {
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "downloadSendData failed");

			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;
		}
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition block");
		// block() returns after 10 s even if the condition is never opened. close() re-arms it so
		// the next wait really blocks.
		mDownLoadCondition.block(10000);
		mDownLoadCondition.close();
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition close");
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownloadState=" + mDownloadState);

		switch (mDownloadState) {
		case DOWNLOAD_RECEIVE:
			break;

		case DOWNLOAD_TIMEOUT:
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_TIMEOUT");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;

		case DOWNLOAD_ERROR:
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_ERROR");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;

		default:

			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "default--DOWNLOAD_ERROR");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;

		}

		/*
		 * Handshake reply: 0x50, CRC16 hi/lo held by the device, last received frame number
		 */
		byte tmprcv = downloadRcvData[0];
		if (tmprcv != 0x50) {
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "hand shake failed,tmprcv!=0x50");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;
		}
		byte rcv_CRC16_hi = downloadRcvData[1];
		byte rcv_CRC16_low = downloadRcvData[2];

		int rcvFrameno = 0;
		// Big-endian frame number. The mask drops sign extension: byte 0x81 (-127) * 256 =
		// 0xFFFF8100, which masks to 0x8100.
		rcvFrameno = rcvFrameno + (((downloadRcvData[3] * 256) & 0x0000ff00));
		rcvFrameno = rcvFrameno + (downloadRcvData[4] & 0x000000ff);

		// 0xFFFF means the device holds no frames, so sending starts from frame 0.
		if (rcvFrameno == 0xffff) {
			rcvFrameno = 0;
		}


		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "rcv_CRC16_hi = " + rcv_CRC16_hi
				+ ",rcv_CRC16_low=" + rcv_CRC16_low + ",rcvFrameno=" + rcvFrameno);

		dataArray.clear();

		/*
		 * Second request: 0x06, CRC16 of the data, 4-byte data size
		 */
		byte[] val = new byte[20];
		val[0] = 0x06;

		CRC16 mCRC16 = new CRC16();
		short data_CRC16 = mCRC16.getCrc(data);
		byte data_CRC16_low = (byte) (data_CRC16 & 0xff);
		byte data_CRC16_hi = (byte) ((data_CRC16 >> 8) & 0xff);
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "data_CRC16 = " + (data_CRC16 & 0xffff)
				+ ",data_CRC16_hi=" + (data_CRC16_hi & 0xff) + ",data_CRC16_low=" + (data_CRC16_low & 0xff));

		// a different CRC means the device's partial data can't be resumed
		int isDifferent = 0;
		// Partial data is resumed only when both CRC bytes match. Any mismatch resends every
		// frame.
		if ((data_CRC16_hi != rcv_CRC16_hi) || (data_CRC16_low != rcv_CRC16_low)) {
			isDifferent = 1;
		} else {
			isDifferent = 0;
		}

		val[1] = data_CRC16_hi;
		val[2] = data_CRC16_low;

		// checksum is the byte size here. Ceiling division gives 4096-byte frames, e.g. 10000
		// bytes -> (10000 + 4095) / 4096 = 3 frames. A size of 0 gives no frames and the method
		// returns 0.
		int totalFrame = (checksum + 4096 - 1) / 4096;


		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "size = " + checksum + ",totalframe="
				+ totalFrame + ",rcvFrameno=" + rcvFrameno);

		// Size is sent big-endian in 4 bytes. Only val[0..6] go out.
		val[3] = (byte) ((checksum >> 24) & 0xff);
		val[4] = (byte) ((checksum >> 16) & 0xff);
		val[5] = (byte) ((checksum >> 8) & 0xff);
		val[6] = (byte) (checksum & 0xff);

		for (int i = 0; i < 7; i++) {
			dataArray.add(val[i]);
		}

		needWaitDataTimeout = true;
		if (downloadSendData(dataArray, 5000) < 0) {
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;
		}
		
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition block");
		mDownLoadCondition.block(10000);
		mDownLoadCondition.close();
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition close");
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownloadState=" + mDownloadState);

		switch (mDownloadState) {
		case DOWNLOAD_RECEIVE:
			break;

		case DOWNLOAD_TIMEOUT:
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_TIMEOUT");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;

		case DOWNLOAD_ERROR:
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_ERROR");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;

		default:

			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "default--DOWNLOAD_ERROR");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;

		}

		tmprcv = downloadRcvData[0];
		if (tmprcv != 0x06) {
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "hand shake failed,tmprcv!=0x06");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;
		}

		// An interrupt during this pause aborts the download with callback code -100.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "downLoad IOException");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-100);
					}
				}
			}.start();
			return -1;
		}
		/*
		 * Each 4096-byte frame is sent in 2048-byte packets with a 4-byte header
		 */
		byte[] frameBuf = new byte[2048 + 4];
		byte[] bytefile = new byte[2048];


		int sendToalLen = checksum;
		int sendLen = 0;

		int h;
		int frameNumber = 0;
		for (frameNumber = 0; frameNumber < totalFrame; frameNumber++) {
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "totalFrame=" + totalFrame + ",rcvFrameno="
					+ rcvFrameno + ",i=" + frameNumber);
			// Two 2048-byte packets per frame, each carried in a 4-byte header plus data.
			for (h = 0; h < 4096; h = h + 2048) {

				downloadSendFramFlag = true;

				int rightbytelen = 2048;

				// On the last frame the second packet can have 0 bytes. For example, 5000 bytes
				// gives frame 1 a 904-byte first packet and an empty second one, which is not
				// sent.
				if (sendToalLen > 2048) {
					rightbytelen = 2048;
				} else {
					rightbytelen = sendToalLen;
				}

				BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "h=" + 0 + ",sendLen=" + sendLen
						+ ",sendLeft=" + sendToalLen);

				// Bytes are copied and the offsets advanced even for frames skipped below. This
				// keeps sendLen in step with frameNumber when resuming.
				for (int j = 0; j < rightbytelen; j++) {
					bytefile[j] = data[j + sendLen];
				}

				sendLen = sendLen + rightbytelen;
				sendToalLen = checksum - sendLen;

				/*
				 * Frames the device already holds are skipped when the CRC matches
				 */
				if (isDifferent == 1 || frameNumber >= rcvFrameno) {

					if (rightbytelen > 0) {
						// The frame number goes out big-endian in bytes 0 and 1.
						frameBuf[0] = (byte) (frameNumber / 256);
						frameBuf[1] = (byte) (frameNumber % 256);
						/*
						 * 0x01 marks the last packet of a frame
						 */
						if (h == 2048) {
							frameBuf[2] = 0x01;
						} else {
							// The first packet also ends the frame when it is short, or when it
							// uses up the data exactly. For example, 6144 bytes leaves sendToalLen
							// at 0 after frame 1's first packet.
							if (rightbytelen < 2048) {
								frameBuf[2] = 0x01;
							} else {
								if (sendToalLen < 1) {
									frameBuf[2] = 0x01;
								} else {
									frameBuf[2] = 0x00;
								}
							}
						}

						frameBuf[3] = 0x00;
						System.arraycopy(bytefile, 0, frameBuf, 4, rightbytelen);

						dataArray.clear();
						// Only rightbytelen + 4 bytes are sent, so a short final packet is not
						// padded.
						for (int j = 0; j < rightbytelen + 4; j++) {
							dataArray.add(frameBuf[j]);
						}

						needWaitDataTimeout = false;

						// Data packets wait 1 s for the send, against 5 s for the handshake sends.
						if (downloadSendData(dataArray, 1000) < 0) {
							BluetoothLog.w("BluetoothCommManager",
									Util.getMethodLine() + "downloadSendData failed");
							dataArray.clear();
							downloadFlag = false;
							downloadSendFramFlag = false;
							downloadRcvLen = 0;
							needWaitDataTimeout = true;
							mDownloadState = DownloadState.DOWNLOAD_END;
							new Thread() {
								@Override
								public void run() {
									if (dlCallback != null) {
										dlCallback.onDownloadError(-100);
									}
								}
							}.start();
							return -1;
						}
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition block");
						mDownLoadCondition.block(10000);
						mDownLoadCondition.close();
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition close");
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownloadState=" + mDownloadState);

						// Packet waits accept only DOWNLOAD_SEND_OK, not DOWNLOAD_RECEIVE. These
						// exits return -1 without calling onDownloadError.
						switch (mDownloadState) {
						case DOWNLOAD_SEND_OK:
							break;

						case DOWNLOAD_TIMEOUT:
							BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_TIMEOUT");
							dataArray.clear();
							downloadFlag = false;
							downloadSendFramFlag = false;
							downloadRcvLen = 0;
							needWaitDataTimeout = true;
							mDownloadState = DownloadState.DOWNLOAD_END;

							return -1;

						case DOWNLOAD_ERROR:

							BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_ERROR");
							dataArray.clear();
							downloadFlag = false;
							downloadSendFramFlag = false;
							downloadRcvLen = 0;
							needWaitDataTimeout = true;
							mDownloadState = DownloadState.DOWNLOAD_END;

							return -1;

						default:

							BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "default--DOWNLOAD_ERROR");
							dataArray.clear();
							downloadFlag = false;
							downloadSendFramFlag = false;
							downloadRcvLen = 0;
							needWaitDataTimeout = true;
							mDownloadState = DownloadState.DOWNLOAD_END;

							return -1;

						}
					}
				}
			}

			// Progress is reported only for frames actually sent, so a resumed download starts
			// reporting from rcvFrameno.
			if (isDifferent == 1 || frameNumber >= rcvFrameno) {
				// For a multi-file download, progress counts across files. For example,
				// currentDownloadFrame 10 and frame 2 report 13 of AllFileTotalFrame.
				if (isUnsFileDownload) {
					tempValue1 = frameNumber;
					tempValue2 = currentDownloadFrame;
					new Thread() {
						@Override
						public void run() {
							if (dlCallback != null) {
								dlCallback.onDownloadProgress(tempValue1 + 1 + tempValue2, AllFileTotalFrame);
							}
						}
					}.start();

				} else {
					tempValue1 = frameNumber;
					tempValue2 = totalFrame;
					new Thread() {
						@Override
						public void run() {
							if (dlCallback != null) {
								dlCallback.onDownloadProgress(tempValue1 + 1, tempValue2);
							}
						}
					}.start();
				}

			}
		}

		// Returns 0 only after every frame has been sent or skipped. All failures return -1.
		if (frameNumber == totalFrame) {
			return 0;
		} else {
			return -1;
		}
	}    
   
    /**
     * Takes mSendingLock, so a timeout that fires while a sender or closeDevice holds it waits
     * until that lock is released. It posts event 5 only in state 3 or 5 and only while
     * mCtrlHandler is non-null. Other states post nothing.
     */
    private class WaitAckTimeoutTask extends TimerTask {

        /**
         * Timer-thread task that turns a missing ACK into an error message for the control thread.
         * It is rescheduled with a new Timer for every send or resend.
         */
        @Override
        public void run() {
            // The state check and the post happen under mSendingLock. The control thread therefore
            // cannot change the device state between the check and the post.
            mSendingLock.lock();
            BluetoothLog.w(TAG, "WaitAckTimeoutTask--DeviceState=" + getDeviceState());

            // The timer thread only raises the ack timeout (code 5) while sending or cancelling.
            // In any other state the wait has already ended and the tick is ignored. The null
            // check covers the window after a disconnect has cleared the handler.
            if ((getDeviceState() == 3) || (getDeviceState() == 5)) {
                if (mCtrlHandler != null) {
                    BluetoothLog.w(TAG, "WaitAckTimeoutTask-send ack timeout error handle event");

                    Message msg = mCtrlHandler.obtainMessage();
                    msg.arg1 = 5;
                    msg.obj = null;
                    msg.sendToTarget();
                }
            }

            mSendingLock.unlock();
        }}

    /**
     * Takes reconnectObjectLock before mSendingLock. Code that needs both must use the same order,
     * or the two can deadlock. Event 14 is posted in any device state while mCtrlHandler exists.
     */
    private class WaitDataTimeoutTask extends TimerTask {

        @Override
        public void run() {
            Message send_msg = null;

            // Takes reconnectObjectLock before mSendingLock. Any other code that holds both must
            // take them in the same order, or the two threads can deadlock.
            synchronized (reconnectObjectLock) {
                mSendingLock.lock();//Don't allow interruption

                if (mCtrlHandler != null) {

                    BluetoothLog.w("BluetoothCommManager",
                            "WaitDataTimeoutTask-send data timeout error handle event");

                    send_msg = mCtrlHandler.obtainMessage();
                    send_msg.arg1 = 14;
                    send_msg.obj = null;
                    send_msg.sendToTarget();

                }
                mSendingLock.unlock();
            }
        }}
	
	/**
	 * Sends the 5-byte suspend command (four 0xFF bytes then 'S') and waits up to 10 s for the
	 * reply. Returns 0 only when the reply starts with 0x06 followed by 'S'.
	 */
	private int downloadSuspend_internal() {// suspend device
		BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"download suspend");
		int ret = 0;
		byte[] cmd = new byte[20];
		cmd[0] = -1;
		cmd[1] = -1;
		cmd[2] = -1;
		cmd[3] = -1;
		cmd[4] = 'S';
		dataArray.clear();
		for (int i = 0; i < 5; i++) {
			dataArray.add(Byte.valueOf(cmd[i]));
		}
		// The receive buffer is cleared before sending so that the 0x06/'S' check only sees bytes
		// from this reply.
		this.downloadRcvLen = 0;
		for (int i = 0; i < this.downloadRcvData.length; i++) {// /< 遍历设置为零
			this.downloadRcvData[i] = 0;
		}
		this.downloadSendFramFlag = false;
		this.needWaitDataTimeout = true;
		ret = downloadSendData(this.dataArray, 10000L);
		if (ret < 0) {// /< 下载发送失败
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "downloadSendData failed");
			this.dataArray.clear();
			this.downloadFlag = false;
			this.downloadSendFramFlag = false;
			this.downloadRcvLen = 0;
			this.needWaitDataTimeout = true;
			this.mDownloadState = DownloadState.DOWNLOAD_END;
			return -1;
		}
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition block");
		// block() also returns when 10 s pass without an open(), so the outcome rests only on
		// mDownloadState. close() re-arms the condition for the next wait.
		this.mDownLoadCondition.block(10 * 1000);// /< 等待命令
		this.mDownLoadCondition.close();
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition close");

		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownloadState=" + this.mDownloadState);
		// Every state except a matching DOWNLOAD_RECEIVE returns -1. The timeout, error and
		// default branches also clear the download fields and set DOWNLOAD_END.
		switch (this.mDownloadState) {
		case DOWNLOAD_RECEIVE:
			if ((this.downloadRcvData[0] == 6) && (this.downloadRcvData[1] == 83)) {// /< 收到设备正确回复
				ret = 0;
			} else {
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "downloadRcvData[0]!=0x06||downloadRcvData[1]!='S'");
				ret = -1;
			}
			break;
		case DOWNLOAD_TIMEOUT:
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_TIMEOUT");
			this.dataArray.clear();
			this.downloadFlag = false;
			this.downloadSendFramFlag = false;
			this.downloadRcvLen = 0;
			this.needWaitDataTimeout = true;
			this.mDownloadState = DownloadState.DOWNLOAD_END;
			ret = -1;
			break;
		case DOWNLOAD_ERROR:
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_ERROR");
			this.dataArray.clear();
			this.downloadFlag = false;
			this.downloadSendFramFlag = false;
			this.downloadRcvLen = 0;
			this.needWaitDataTimeout = true;
			this.mDownloadState = DownloadState.DOWNLOAD_END;
			ret = -1;
			break;
		default:
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "default--DOWNLOAD_ERROR");
			this.dataArray.clear();
			this.downloadFlag = false;
			this.downloadSendFramFlag = false;
			this.downloadRcvLen = 0;
			this.needWaitDataTimeout = true;
			this.mDownloadState = DownloadState.DOWNLOAD_END;
			ret = -1;
			break;
		}
		return ret;
	}

	/**
	 * Reads the whole file in one read. Returns {1} if the file is missing, and {2} on any I/O
	 * error or a short read.
	 */
	private byte[] file2Bytes(String filePath) {
		byte[] tmpBytes = null;
		int size = 0;
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "filePath=" + filePath);
		FileInputStream is;
		try {
			is = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "downLoad FileNotFoundException--1");
			return new byte[] { 1 };
		}
		try {
			size = is.available();
		} catch (IOException e) {
			e.printStackTrace();
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "downLoad IOException--1");
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return new byte[] { 2 };
		}
		tmpBytes = new byte[size];
		int i;
		try {
			i = is.read(tmpBytes);
		} catch (IOException e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "is.read failed--IOException--");
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return new byte[] { 2 };
		}
		// A read shorter than available() is treated as a failure, not retried.
		if (size != i) {
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "file size!=readLen,size=" + size
					+ ",readLen=" + i);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return new byte[] { 2 };
		}
		try {
			is.close();
			return tmpBytes;
		} catch (IOException e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "is.close() failed--IOException--");
			return new byte[] { 2 };
		}
	}

	/**
	 * Returns the filtered image, or the single byte {1} when config is not recognised or no entry
	 * name matches.
	 */
	private byte[] unsFileFilter(byte[] srcBits, String config) {
		String strcfg = null;
		BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "config=" + config);

		int readLen = srcBits.length;
		// The file count is a little-endian 16-bit value at bytes 18-19. For example, byte 18 =
		// 0x03 and byte 19 = 0x01 give 259 entries.
		int fileAllNum = (0xFF & srcBits[18] & 0xFF) | ((0xFF & srcBits[19] & 0xFF) << 8);
		BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "readLen=" + readLen + ",fileNum2=" + fileAllNum);
		byte[] destFile = new byte[readLen];

		byte[] subSubFiles = new byte[readLen];
		// The first 128 bytes are copied unchanged; the count, CRC and entry table are rewritten
		// further down.
		System.arraycopy(srcBits, 0, destFile, 0, 128);
		byte[] subFile = null;
		if (config.contains("H1S1")) {
			strcfg = "H1S1";
			subFile = new byte[strcfg.length()];
		} else if (config.contains("H2S2")) {
			strcfg = "H2S2";
			subFile = new byte[strcfg.length()];
		} else if (config.contains("H3S3")) {
			// The check guarantees that substring(5) leaves at least two characters. A
			// two-character name is padded with a space to match the 3-byte name read from the
			// file.
			if (config.length() < 7) {
				BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "the parameter config is illegal--config.length()<7");
				return new byte[] { 1 };
			}
			strcfg = config.substring(5);
			if (strcfg.length() < 3) {
				strcfg += " ";
				subFile = new byte[3];
			} else {
				subFile = new byte[3];
			}
		} else {
			BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "the parameter config is illegal");
			return new byte[] { 1 };
		}
		BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "strcfg=" + strcfg);
		int subFileNum = 0;
		int subFileHead = 0;
		int subFileIndDat = 128;
		int subFilesLen = 0;
		for (int i = 0; i < fileAllNum; i++) {
			// The entry table starts at byte 128 with 32 bytes per entry. Bytes 0-3 of an entry
			// hold the data offset and bytes 4-7 hold the length, both little-endian.
			subFileHead = 32 * i + 128;
			BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "subFileHead=" + subFileHead);

			int addr = ((((0xFF & srcBits[subFileHead + 3] & 0xFF) << 8 | (0xFF & srcBits[(subFileHead + 2)] & 0xFF)) << 8 | (0xFF & srcBits[(subFileHead + 1)] & 0xFF)) << 8)
					| (0xFF & srcBits[subFileHead] & 0xFF);
			BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "addr=" + addr);

			int singleFileLen = ((((0xFF & srcBits[subFileHead + 7] & 0xFF) << 8 | (0xFF & srcBits[(subFileHead + 6)] & 0xFF)) << 8 | (0xFF & srcBits[(subFileHead + 5)] & 0xFF)) << 8)
					| (0xFF & srcBits[(subFileHead + 4)] & 0xFF);
			BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "singleFileLen=" + singleFileLen);

			// the sub file name sits at a different offset depending on the config
			if ((config.compareTo("H1S1") == 0) || (config.compareTo("H2S2") == 0)) {
				System.arraycopy(srcBits, (addr + 5), subFile, 0, subFile.length);
			} else {
				System.arraycopy(srcBits, (addr + 48), subFile, 0, subFile.length);
			}
			try {
				String strFileName = new String(subFile, new String("UTF-8"));
				BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "strFileName=" + strFileName + ".");
				if ((strFileName.compareTo(strcfg) == 0)) {
					// The matching entry is copied whole, then its first 4 bytes are replaced with
					// the entry's offset inside the packed data. The remaining 28 bytes stay as
					// copied.
					System.arraycopy(srcBits, subFileHead, destFile, subFileIndDat, 32);

					for (int j = 0; j < 4; j++) {
						destFile[subFileIndDat] = (byte) (subFilesLen >> j * 8 & 0xFF);
						subFileIndDat++;
					}
					subFileIndDat += 28;
					System.arraycopy(srcBits, addr, subSubFiles, subFilesLen, singleFileLen);

					subFileNum++;
					subFilesLen += singleFileLen;
				}
			} catch (UnsupportedEncodingException e) {
				BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "get hardconfig UnsupportedEncodingException");
				e.printStackTrace();
			}
		}
		if (subFileNum < 1) {
			BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "not find bin files");
			return new byte[] { 1 };
		}
		destFile[18] = (byte) (subFileNum & 0xFF);
		destFile[19] = (byte) (subFileNum >> 8 & 0xFF);

		BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "subFileNum=" + subFileNum + ",newFileData[18]=" + destFile[18]
				+ ",newFileData[19]=" + destFile[19]);
		System.arraycopy(subSubFiles, 0, destFile, subFileIndDat, subFilesLen);
		subFileIndDat += subFilesLen;
		BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "subFilesLen=" + subFilesLen);
		// Every offset is shifted past the new, shorter table. For example, with 2 kept entries
		// the data starts at 32*2+128 = 192, so offsets 0 and len1 become 192 and 192+len1.
		for (int i = 0; i < subFileNum; i++) {
			subFileHead = 32 * i + 128;
			int addr = ((((0xFF & destFile[subFileHead + 3] & 0xFF) << 8 | (0xFF & destFile[(subFileHead + 2)] & 0xFF)) << 8 | (0xFF & destFile[(subFileHead + 1)] & 0xFF)) << 8)
					| 0xFF & destFile[subFileHead];
			int singleFileLen = ((((0xFF & destFile[subFileHead + 7] & 0xFF) << 8 | (0xFF & destFile[(subFileHead + 6)] & 0xFF)) << 8 | (0xFF & destFile[(subFileHead + 5)] & 0xFF)) << 8)
					| 0xFF & destFile[subFileHead + 4];
			addr += (32 * subFileNum + 128);
			BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "addr=" + addr + ",subfileLen=" + singleFileLen);

			destFile[subFileHead + 3] = (byte) (addr >> 24 & 0xFF);
			destFile[(subFileHead + 2)] = (byte) (addr >> 16 & 0xFF);
			destFile[(subFileHead + 1)] = (byte) (addr >> 8 & 0xFF);
			destFile[subFileHead] = (byte) (addr & 0xFF);
		}

		// The CRC16 covers everything from byte 18 to the end, so it must be computed after the
		// count and offsets are rewritten. It is stored little-endian at bytes 16-17.
		int crcLen = subFileIndDat - 18;
		byte[] crc = new byte[crcLen];
		System.arraycopy(destFile, 18, crc, 0, crcLen);
		CRC16 crc16 = new CRC16();
		short crcnum = crc16.getCrc(crc);
		destFile[16] = (byte) (crcnum & 0xFF);
		destFile[17] = (byte) (crcnum >> 8 & 0xFF);
		byte[] cmdBody = new byte[subFileIndDat];
		System.arraycopy(destFile, 0, cmdBody, 0, subFileIndDat);
		return cmdBody;
	}

	@Override
	public int exchangeData(List<Byte> sendData, long timeoutMSec,
			CommunicationCallBack callback) {
		// Returns -2 if not open, -3 while downloading, -1 if an exchange is already in progress,
		// and 0 once the wait ends.
		mSendingLock.lock();
		BluetoothLog.e("BluetoothCommManager", "exchange timeout:" + timeoutMSec);

		if (!mOpenState) {// /< 判断是否打开
			BluetoothLog.e("BluetoothCommManager", "exhangeData Device is not open");
			mSendingLock.unlock();
			return -2;
		}
		if (downloadFlag) {// /< 正在下载
			BluetoothLog.e("BluetoothCommManager", "exchangeData\ufffd?is downloading state,you cann't do anything ");
			mSendingLock.unlock();
			return -3;
		}
		if (mSendingState) {
			BluetoothLog.e("BluetoothCommManager", "exchanging data,can't enter exchanging data");
			mSendingLock.unlock();
			return -1;
		}
		isExchanging = true;
		mTransferTimeStart = System.currentTimeMillis();
		mCallback = callback;
		BluetoothLog.w("BluetoothCommManager", "Enter Sending!");
		mSendingState = true;
		setDeviceState(3);

		byte[] sendBuffer = new byte[sendData.size()];
		for (int i = 0; i < sendData.size(); i++) {
			sendBuffer[i] = sendData.get(i);
		}
		// One second is allowed per full 3 KiB plus 2 s. For example, 7000 bytes gives 7000/3072 =
		// 2, so 2*1000+2000 = 4000 ms.
		mAckTimeout = (sendData.size() / (3 * 1024)) * 1000 + 2000;
		BluetoothLog.w("BluetoothCommManager", "mAckTimeout = " + mAckTimeout);
		if (mWaitAckTimeoutTimer != null) {// /< 存在定时器
			mWaitAckTimeoutTimer.cancel();// /< 取消定时器
			mWaitAckTimeoutTimer = null;
		}
		mWaitAckTimeoutTimer = new Timer();
		mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout);// /< 开启定时器
		// The data timeout is never shorter than the ack timeout.
		if (timeoutMSec > mAckTimeout) {
			mDataTimeout = timeoutMSec;
		} else {
			mDataTimeout = mAckTimeout;
		}
		// The data timer is armed only in commMode 0 and only while needWaitDataTimeout is set.
		if ((this.commMode == 0) && (this.needWaitDataTimeout)) {
			if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}
			mWaitDataTimeoutTimer = new Timer();

			mWaitDataTimeoutTimer.schedule(new WaitDataTimeoutTask(), mDataTimeout);
		}
		commdata = new CommData((byte) 68, sendData);
		exchangeData(commdata);
		// The lock is released before the untimed block() so that the timeout tasks, which take
		// mSendingLock, can run while the caller waits. Only an open() on the condition ends the
		// wait.
		mSendFrameBlockConditione.close();
		mSendingLock.unlock();
		BluetoothLog.w("BluetoothCommManager", "mSendFrameBlockConditione block");
		mSendFrameBlockConditione.block();

		BluetoothLog.e("BluetoothCommManager", "mSendFrameBlockConditione block and close...");
		return 0;
	}

	@Override
	public int exchangeData(List<Byte> sendData, long timeoutMSec) {
		mSendingLock.lock();
		BluetoothLog.e("BluetoothCommManager", "exchange timeout:" + timeoutMSec);
		// /< 数据进入交换状态

		if (!mOpenState) {// /< 判断是否打开
			BluetoothLog.e("BluetoothCommManager", "exhangeData Device is not open");
			mSendingLock.unlock();
			return -2;
		}
		if (downloadFlag) {// /< 数据下载
			BluetoothLog.e("BluetoothCommManager", "exchangeData\ufffd?is downloading state,you cann't do anything ");
			mSendingLock.unlock();
			return -3;
		}
		if (mSendingState) {// /< 数据交换未完成
			BluetoothLog.e("BluetoothCommManager", "exchanging data,can't enter exchanging data");
			mSendingLock.unlock();
			return -1;
		}
		isExchanging = true;
		mTransferTimeStart = System.currentTimeMillis();// /< 获取当前时间
		BluetoothLog.w("BluetoothCommManager", "Enter Sending!");
		mSendingState = true;
		setDeviceState(3);
		byte[] sendBuffer = new byte[sendData.size()];
		for (int i = 0; i < sendData.size(); i++) {
			sendBuffer[i] = sendData.get(i);
		}
		mAckTimeout = (sendData.size() / (3 * 1024)) * 1000 + 2000;
		BluetoothLog.w("BluetoothCommManager", "mAckTimeout = " + mAckTimeout);

		if (mWaitAckTimeoutTimer != null) {// /< 存在定时器
			mWaitAckTimeoutTimer.cancel();// /< 则取消定时器
			mWaitAckTimeoutTimer = null;
		}
		mWaitAckTimeoutTimer = new Timer();
		mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout);// /< 开启定时器
		if (timeoutMSec > mAckTimeout) {
			mDataTimeout = timeoutMSec;
		} else {
			mDataTimeout = mAckTimeout;
		}

		if ((this.commMode == 0) && (this.needWaitDataTimeout)) {
			if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}
			mWaitDataTimeoutTimer = new Timer();

			mWaitDataTimeoutTimer.schedule(new WaitDataTimeoutTask(), mDataTimeout);
		}
		commdata = new CommData((byte) 68, sendData);
		exchangeData(commdata);
		mSendFrameBlockConditione.close();
		mSendingLock.unlock();
		BluetoothLog.w("BluetoothCommManager", "mSendFrameBlockConditione block");
		mSendFrameBlockConditione.block();
		BluetoothLog.e("BluetoothCommManager", "mSendFrameBlockConditione block and close...");
		return 0;
	}
    
    /**
     * Sends one download frame (type 68) and blocks until mSendFrameBlockConditione is opened.
     * Returns -2 when not open, -1 while another send or a cancel holds mSendingState, and 0 once
     * released, which does not by itself mean the data got through. data must not be null.
     */
    private int downloadSendData(List<Byte> data, long timeout){
        mSendingLock.lock();
        BluetoothLog.e("BluetoothCommManager", "exchange timeout:"+timeout);
        if (!mOpenState) {
            BluetoothLog.e("BluetoothCommManager", "exhangeData Device is not open");
            mSendingLock.unlock();
            return -2;
        } else if (mSendingState) {
            BluetoothLog.e("BluetoothCommManager", "exchanging data,can't enter exchanging data");
            mSendingLock.unlock();
            return -1;
        }         
        mTransferTimeStart = System.currentTimeMillis();
        BluetoothLog.w("BluetoothCommManager", "Enter Sending!");
        mSendingState = true;
        setDeviceState(3);
        byte []sendData = new byte[data.size()]; 
        for(int i = 0; i < data.size(); i ++){
            sendData[i] =data.get(i);
        }
        // one extra second of ack wait per 3072 bytes
        mAckTimeout = data.size()/3072*1000+2000;
        BluetoothLog.w("BluetoothCommManager", "mAckTimeout = "+mAckTimeout);
        if(mWaitAckTimeoutTimer != null) {
            mWaitAckTimeoutTimer.cancel();
            mWaitAckTimeoutTimer = null;
        }
                
        mWaitAckTimeoutTimer = new Timer();
        mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout);
        // The data timeout is never shorter than the ack timeout. For 5000 bytes the ack wait is
        // 5000/3072*1000+2000 = 3000 ms with integer division, so a caller timeout of 2000 becomes
        // 3000 and one of 8000 stays 8000.
        if (timeout > mAckTimeout) {
            mDataTimeout = timeout;
        } else {
            mDataTimeout = mAckTimeout;
        }
        // When needWaitDataTimeout is false no data timer is started. closeDevice sets it back to
        // true when it resets a download.
        if (needWaitDataTimeout == true) {
            if(mWaitDataTimeoutTimer!=null){
                mWaitDataTimeoutTimer.cancel();
                mWaitDataTimeoutTimer=null;
            }
            mWaitDataTimeoutTimer = new Timer();
            mWaitDataTimeoutTimer.schedule(new WaitDataTimeoutTask(),mDataTimeout);   
        }
        commdata = new CommData((byte) 68, data);   
        exchangeData(commdata);
        // Closed while the lock is still held, so the block below waits for a later open, such as
        // the one from closeDevice or the null-pointer path in exchangeData.
        mSendFrameBlockConditione.close();
        // The lock must be released before blocking. The timeout tasks, cancelExchange and
        // closeDevice all take mSendingLock, and they could not run while the sender waits.
        mSendingLock.unlock();
        BluetoothLog.w("BluetoothCommManager", "mSendFrameBlockConditione block");
        mSendFrameBlockConditione.block();
        BluetoothLog.e("BluetoothCommManager", "mSendFrameBlockConditione block and close...");
        return 0;
    }

    /**
     * Always returns 0. A failed write reported by NullPointerException, for example with no
     * exchange thread, comes back only through dlCallback as -100.
     */
    private int exchangeData(CommData commdata) {
        try {
            CommFrame frame=FrameUtil.PackBluetoothFrame(commdata);
            mExchangeThread.write(frame.toByteArray());
        } catch (NullPointerException e) {
            BluetoothLog.e("BluetoothCommManager", "exchangeData(CommData commdata)--NullPointerException");
            // release the blocked sender and report the error asynchronously
            Thread thread_temp = new Thread() {
                @Override
                public void run() {
                    try {
                        // The delay lets the caller reach its close() of the condition first. An
                        // open that came before that close would be undone, and the sender would
                        // stay blocked.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mSendFrameBlockConditione.open();
                    if(dlCallback!=null){
                        dlCallback.onDownloadError(-100);
                    }
                }
            };
            thread_temp.start();
        }
        return 0;       
    }
   
    /**
     * Returns -2 when not open, -4 while a download is running and -3 if a cancel is already in
     * progress. Otherwise it sends frame 67 with a fixed 1000 ms ack wait.
     */
    @Override
    public int cancelExchange() {
        BluetoothLog.w("BluetoothCommManager", "cancelExchange -- begin");
        mSendingLock.lock();
        if (!mOpenState) {
            BluetoothLog.e("BluetoothCommManager", "exhangeData Device is not open");
            mSendingLock.unlock();
            return -2;
        }else if(downloadFlag == true){
            BluetoothLog.e("BluetoothCommManager", "cancelExchange: is downloading state,you cann't do anything ");
            mSendingLock.unlock();
            return -4;
        }else if (this.getDeviceState() == 5){
            BluetoothLog.e("BluetoothCommManager", "canceling ,can't cancel exchange again");
            mSendingLock.unlock();
            return -3;
        }
        
        if (isExchanging) {
            isExchanging= false;
        }
        BluetoothLog.w("BluetoothCommManager", "cancelExchange -- set deviceState to STATE_CANCEL");
        this.setDeviceState(5);
        // Marking a send as in progress makes downloadSendData return -1 until resetSendVar or
        // resetOpenVar clears it.
        mSendingState = true;
        mCancelCount = 0;
        mAckTimeout = 1000;
        if(mWaitAckTimeoutTimer != null) {
            mWaitAckTimeoutTimer.cancel();
            mWaitAckTimeoutTimer = null;
        }  
      
        mWaitAckTimeoutTimer = new Timer();
        mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout);
        this.exchangeData(new CommData((byte) 67, null));
        mSendingLock.unlock();
        BluetoothLog.w("BluetoothCommManager", "cancelExchange -- return");
        return 0;
    }    

    @Override
    public synchronized void closeDevice() {
        mSendingLock.lock();
        if (!mOpenState) {
            BluetoothLog.w("BluetoothCommManager", "closeDevice--not open");
            mSendingLock.unlock();
            return;
        }
        BluetoothLog.w("BluetoothCommManager", "closing device");
        closeDevice=true;
        userCloseDevice = true;
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        reconnected=false;
        // Wakes a downloadSendData caller that is blocked waiting for a reply.
        mSendFrameBlockConditione.open();
        if (mWaitDataTimeoutTimer != null) {
            mWaitDataTimeoutTimer.cancel();
            mWaitDataTimeoutTimer = null;
        }
        if (mWaitAckTimeoutTimer != null) {
            mWaitAckTimeoutTimer.cancel();
            mWaitAckTimeoutTimer = null;
        }
        
        if(mCtrlHandler!= null){
            mCtrlHandler.removeMessages(0);
            mCtrlHandler.getLooper().quit();
            mCtrlHandler=null;
            mCtrlThread=null;            
        }
        if(mUnpackDataHandler!=null){
        	mUnpackDataHandler.removeMessages(0);
        	mUnpackDataHandler.getLooper().quit();
        	mUnpackDataHandler=null;
        	mUnpackDataThread=null;
        }
        if (mSetupConnectionThread != null) {
            mSetupConnectionThread.cancel3();
            SetupConnectionThread thread_temp = mSetupConnectionThread;
            try {
                thread_temp.interrupt();
            } catch (Exception e) {
                BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e);
            }
            mSetupConnectionThread = null;
        }
        if (mExchangeThread != null){
            mExchangeThread.cancel2();
        }
        long tempTime1 = System.currentTimeMillis();        
        BluetoothLog.w("BluetoothCommManager", "close--wait ACL disconnect broadcast");
        // mCloseDeviceCondition is static and shared by all instances. It waits up to 3000 ms for
        // the disconnect broadcast, or 500 ms when bNoWaitAclDisconnectBroadcast is set.
        if (bNoWaitAclDisconnectBroadcast==false){
            mCloseDeviceCondition.block(3000);
        }else{
            mCloseDeviceCondition.block(500);
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Closed again so the next close waits for a fresh open.
        mCloseDeviceCondition.close();
        
        if(broadcastThreadConnect !=null){
            broadcastThreadConnect.quit();
            broadcastThreadConnect=null;
        }else{
        	BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
        }	
        BluetoothLog.w("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
        if (ConnectStateReceiverRegistered) {
            try { 
                mContext.unregisterReceiver(bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered=false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.w("BluetoothCommManager", "Receiver not registered--13--");
            } catch (Exception e){
            	BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--55--");          
            }  	    
        }
        needSetpin=false;
        resetOpenVar();     
        if(downloadFlag == true){
            BluetoothLog.e("BluetoothCommManager", "closeDevice:downloadFlag=true,reset it");
            dataArray.clear();
            downloadFlag = false;
            downloadSendFramFlag = false;
            downloadRcvLen = 0;
            needWaitDataTimeout = true;
            mDownloadState = DownloadState.DOWNLOAD_END;
            // Wakes the waiting download with DOWNLOAD_END set first, so it sees the end rather
            // than an older state. dataArray must be non-null whenever downloadFlag is true.
            mDownLoadCondition.open();
        }
        commMode=-1;
        isExchanging=false;
        mDeviceState_temp=-1;
        isreconnectOpen=false;
        btDeviceCmp=null;
        if(mScanTimeoutTimer !=null){
            BluetoothLog.w("BluetoothCommManager", "cancel mScanTimeoutTimer--7");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer=null;
        }
        long tempTime2 = System.currentTimeMillis();
        long tempTimed=tempTime2-tempTime1;
        BluetoothLog.w("BluetoothCommManager", "tempTime2="+tempTime2+",tempTime1="+tempTime1+",tempTime2-tempTime1="+tempTimed);
        // The close is padded to at least about 1 s after the wait. For example, a broadcast after
        // 300 ms gives an elapsed time of about 400 ms, below 2000, so another 1000 ms is slept.
        // This is skipped when the no-wait flag was set.
        if ((bNoWaitAclDisconnectBroadcast==false)&&(tempTimed<2000)){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The no-wait flag applies to a single close only.
        bNoWaitAclDisconnectBroadcast=false;
        msocketLock = null;
        mSendingLock.unlock();
        BluetoothLog.w("BluetoothCommManager", "closing device end");
    }
    
    /**
     * Same teardown as closeDevice(). When needShutDown is set, it first sends frame 83 in state 6
     * and waits for mShutDownCondition.
     */
    public synchronized void closeDevice(boolean needShutDown) {
        mSendingLock.lock();
        if (!mOpenState) {
            BluetoothLog.w("BluetoothCommManager", "closeDevice(boolean needShutDown)--not open");
            mSendingLock.unlock();
            return;
        }
        BluetoothLog.e("BluetoothCommManager", "closing device"); 
        closeDevice=true;
        userCloseDevice = true;

        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        reconnected = false;
        mSendFrameBlockConditione.open();
        if(needShutDown){
            if (isExchanging) {
                isExchanging = false;
            }
          
            this.setDeviceState(6);
            mSendingState = true;
            mShutDownCount = 0;
            CommData commdata_tmp = new CommData((byte) 83, null);
            mAckTimeout = 1000;
            if(mWaitAckTimeoutTimer != null) {
                mWaitAckTimeoutTimer.cancel();
                mWaitAckTimeoutTimer = null;
            }
            mWaitAckTimeoutTimer = new Timer();
            mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout);
            this.exchangeData(commdata_tmp);            
            // release the lock while waiting for the shutdown to be acknowledged
            mSendingLock.unlock();
            mShutDownCondition.block();
            // Re-closed so that a later shutdown waits again.
            mShutDownCondition.close();
            mSendingLock.lock();
        }    
        if (mWaitDataTimeoutTimer != null) {
            mWaitDataTimeoutTimer.cancel();
            mWaitDataTimeoutTimer = null;
        }
        if (mWaitAckTimeoutTimer != null) {
            mWaitAckTimeoutTimer.cancel();
            mWaitAckTimeoutTimer = null;
        }    
        if(mCtrlHandler!= null){
            mCtrlHandler.removeMessages(0);
            mCtrlHandler.getLooper().quit();
            mCtrlHandler=null;
            mCtrlThread=null;
        }
        if(mUnpackDataHandler!=null){
        	mUnpackDataHandler.removeMessages(0);
        	mUnpackDataHandler.getLooper().quit();
        	mUnpackDataHandler=null;
        	mUnpackDataThread=null;
        }
        if (mSetupConnectionThread != null) {
            mSetupConnectionThread.cancel3();
            SetupConnectionThread thread_temp = mSetupConnectionThread;
            try {
                thread_temp.interrupt();
            } catch (Exception e) {
                BluetoothLog.w("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+e);
            }
            mSetupConnectionThread = null;
        }
        if (mExchangeThread != null){
            mExchangeThread.cancel2();
        }
        long tempTime1 = System.currentTimeMillis();
        
        BluetoothLog.w("BluetoothCommManager", "close--wait ACL disconnect broadcast");
        if (bNoWaitAclDisconnectBroadcast==false){
            mCloseDeviceCondition.block(3000);
        }else{
            mCloseDeviceCondition.block(500);
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mCloseDeviceCondition.close();
        
        if(broadcastThreadConnect !=null){
            broadcastThreadConnect.quit();
            broadcastThreadConnect=null;
        }else{
        	BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
        }	
        BluetoothLog.w("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
        if (ConnectStateReceiverRegistered) {
            try { 
                mContext.unregisterReceiver(bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered=false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.w("BluetoothCommManager", "Receiver not registered--13--");
            } catch (Exception e){
            	BluetoothLog.w("BluetoothCommManager","--unknown Exception catched--56--");          
            }  	    
        }
        needSetpin=false;
        resetOpenVar();   
        if(downloadFlag == true){
            BluetoothLog.e("BluetoothCommManager", "closeDevice:downloadFlag=true,reset it");
            dataArray.clear();
            downloadFlag = false;
            downloadSendFramFlag = false;
            downloadRcvLen = 0;
            needWaitDataTimeout = true;
            mDownloadState = DownloadState.DOWNLOAD_END;
            mDownLoadCondition.open();
        }
        commMode=-1;
        isExchanging=false;
        mDeviceState_temp=-1;
        isreconnectOpen=false;
        btDeviceCmp=null;
        if(mScanTimeoutTimer !=null){
            BluetoothLog.w("BluetoothCommManager", "cancel mScanTimeoutTimer--8");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer=null;
        }
        long tempTime2 = System.currentTimeMillis();
        long tempTimed=tempTime2-tempTime1;
        BluetoothLog.w("BluetoothCommManager", "tempTime2="+tempTime2+",tempTime1="+tempTime1+",tempTime2-tempTime1="+tempTimed);
        if ((bNoWaitAclDisconnectBroadcast==false)&&(tempTimed<2000)){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        bNoWaitAclDisconnectBroadcast=false;
        msocketLock = null;
        mSendingLock.unlock();
        BluetoothLog.w("BluetoothCommManager", "closing device end");
    }

    /**
     * Back to state 2 with the default 1000/5000 ms timeouts. This allows the next send.
     */
    private void resetSendVar() {
        mAckTimeout = 1000;
        mDataTimeout = 5000;
        setDeviceState(2);
        mSendingState = false;
        
    }

    /**
     * State 0 and mOpenState false. After this, every send, cancel and close returns early as not
     * open.
     */
    private void resetOpenVar() {
        mAckTimeout = 1000;
        mDataTimeout = 5000;
        setDeviceState(0);
        mSendingState = false;
        mOpenState = false;
        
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

    /**
     * Appends the first len bytes of data, then parses as far as the buffered bytes allow. Error
     * types: -1 bad STX, -3 unknown frame type, -2 bad length, -4 LRC mismatch, -5 bad ETX. For
     * every error except the LRC one, the rejected byte stays at the head of rawDataList.
     */
    public void UnPackBluetoothFrame(byte[] data, int len) throws FrameParseException {
        // Serializes callers so bytes from concurrent reads are appended and consumed in a single
        // order.
        synchronized (unpackObjectLock_data) {
            for (int i = 0; i < len; i++)
                rawDataList.add(data[i]);

            BluetoothLog.w("BluetoothCommManager", "UnPackBluetoothFrame, rawDataList.size=" + rawDataList.size() + ",curUnpackState=" + curUnpackState);

            //取出第一个数据，判断标识，依次去除 进行解析
            while (rawDataList.size() != 0) {
                switch (curUnpackState) {
                    case STX:
                    {
                        BluetoothLog.w("BluetoothCommManager", "STX");
                        if (rawDataList.get(0) != 0x02) {
                            BluetoothLog.w("BluetoothCommManager", "STX is wrong!");
                            FrameParseException e = new FrameParseException("STX is wrong!");
                            e.setErrorType(-1);
                            throw e;
                        } else {
                            commFrame.setSTX(rawDataList.get(0));
                            rawDataList.remove(0);
                            curUnpackState = UnpackState.FRAMETYPE;
                        }
                    }
                    break;
                    case FRAMETYPE: {
                        BluetoothLog.w("BluetoothCommManager", "FRAMETYPE");
                        BluetoothLog.w("BluetoothCommManager", "FRAMETYPE=" + rawDataList.get(0));
                        // Only these seven type bytes are accepted.
                        if (rawDataList.get(0) != 0x50 && rawDataList.get(0) != 0x53
                                && rawDataList.get(0) != 0x41 && rawDataList.get(0) != 0x4e
                                && rawDataList.get(0) != 0x4d && rawDataList.get(0) != 0x44
                                && rawDataList.get(0) != 0x43)
                        {
                            BluetoothLog.w("BluetoothCommManager", "FrameType is wrong!");
                            FrameParseException e = new FrameParseException("FrameType is wrong!");
                            e.setErrorType(-3);
                            throw e;
                        } else//合法的Frame Type,继续下一步..
                        {
                            calcLRC ^= rawDataList.get(0);
                            commFrame.setFrameType(rawDataList.get(0));
                            rawDataList.remove(0);
                            curUnpackState = UnpackState.FRAMENUMBER_HI;
                        }
                    }
                    break;
                    case FRAMENUMBER_HI: {
                        BluetoothLog.w("BluetoothCommManager", "FRAMENUMBER_HI,FRAMENUMBER_HI=" + (rawDataList.get(0) & 0xff));

                        calcLRC ^= rawDataList.get(0);
                        frameNumber = 0;
                        // The high byte moves into bits 8-15, and the mask drops sign extension.
                        // For example, 0x81 gives 0x8100, not a negative number.
                        frameNumber = (((int) rawDataList.get(0) << 8) & 0xff00);
                        rawDataList.remove(0);
                        curUnpackState = UnpackState.FRAMENUMBER_LO;
                    }
                    break;
                    case FRAMENUMBER_LO: {
                        BluetoothLog.w("BluetoothCommManager", "FRAMENUMBER_LO,FRAMENUMBER_LO=" + (rawDataList.get(0) & 0xff));

                        // For example, bytes 0x01 then 0x2C give frame number 300.
                        frameNumber |= (rawDataList.get(0) & 0xff);//0x00ff
                        BluetoothLog.w("BluetoothCommManager", "RcvFrameNumber=" + frameNumber);

                        calcLRC ^= rawDataList.get(0);
                        rawDataList.remove(0);
                        commFrame.setFrameNumber(frameNumber);
                        curUnpackState = UnpackState.FRAMELENGTH_HI;
                    }
                    break;
                    case FRAMELENGTH_HI: {
                        BluetoothLog.w("BluetoothCommManager", "FRAMELENGTH_HI");
                        calcLRC ^= rawDataList.get(0);
                        frameLength = 0;
                        // There is no mask here, so the short keeps the sign. A high byte of 0x80
                        // or more makes frameLength negative, and the check below rejects it.
                        // Accepted lengths are 0 to 32767.
                        frameLength = (short) (rawDataList.get(0) << 8);
                        rawDataList.remove(0);
                        curUnpackState = UnpackState.FRAMELENGTH_LO;
                    }
                    break;
                    case FRAMELENGTH_LO: {
                        BluetoothLog.w("BluetoothCommManager", "FRAMELENGTH_LO");
                        // For example, bytes 0x01 then 0x00 give a length of 256.
                        frameLength |= (rawDataList.get(0) & 0xff);
                        BluetoothLog.w("BluetoothCommManager", "frameLength=" + frameLength);

                        if (frameLength < 0 || frameLength > 65534) {
                            BluetoothLog.w("BluetoothCommManager", "FrameLength is wrong!");
                            FrameParseException e = new FrameParseException("FrameLength is wrong!");
                            e.setErrorType(-2);
                            throw e;
                        } else {
                            calcLRC ^= rawDataList.get(0);
                            rawDataList.remove(0);
                            commFrame.setFrameLength(frameLength);
                            curUnpackState = UnpackState.FRAMEDATA;
                        }
                    }
                    break;
                    case FRAMEDATA: {
                        // At most one data byte is taken per loop pass, and never more than the
                        // declared length.
                        if (dataList.size() < commFrame.getFrameLength()) {
                            calcLRC ^= rawDataList.get(0);
                            dataList.add(rawDataList.get(0));
                            rawDataList.remove(0);
                        }

                        // With a length of 0 this is already true on the first pass, so the state
                        // moves to FRAMELRC without consuming a byte.
                        if (dataList.size() == commFrame.getFrameLength())//读完数据区
                        {
                            BluetoothLog.w("BluetoothCommManager", "FRAMEDATA--read all data=" + dataList.size());
                            commFrame.setFrameData(dataList);
                            curUnpackState = UnpackState.FRAMELRC;
                        }
                    }
                    break;
                    case FRAMELRC: {
                        BluetoothLog.w("BluetoothCommManager", "FRAMELRC");
                        // The LRC byte is removed before the comparison, so on a mismatch it is no
                        // longer in the buffer.
                        byte framelrc = rawDataList.get(0);
                        rawDataList.remove(0);

                        int calcLrcValue = (calcLRC & 0xff);
                        int compareLrcValue = (framelrc & 0xff);
                        BluetoothLog.w("BluetoothCommManager", " calcLRC:" + calcLrcValue + " compareLRC:" + compareLrcValue);
                        // Both values are signed bytes, so equality here matches the unsigned
                        // values logged above.
                        if (calcLRC == framelrc) {
                            commFrame.setFrameLRC(framelrc);
                            calcLRC = 0;


                            curUnpackState = UnpackState.FRAMEETX;
                        } else {
                            FrameParseException e = new FrameParseException("FrameLRC is wrong! calcLRC:" + (calcLRC & 0xff) + " compareLRC:" + compareLrcValue);
                            // lrcError is written under mSendingLock, the same lock held while a
                            // frame is dispatched.
                            mSendingLock.lock();
                            lrcError = true;
                            mSendingLock.unlock();
                            e.setErrorType(-4);
                            throw e;
                        }
                    }
                    break;
                    case FRAMEETX: {

                        BluetoothLog.w("BluetoothCommManager", "FRAMEETX");

                        if (rawDataList.get(0) != 0x03) {
                            BluetoothLog.w("BluetoothCommManager", "ETX is wrong!");
                            FrameParseException e = new FrameParseException("ETX is wrong!");
                            e.setErrorType(-5);
                            throw e;
                        } else {
                            commFrame.setETX(rawDataList.get(0));
                            rawDataList.remove(0);
                            BluetoothLog.w("BluetoothCommManager", "rawDataList size=" + rawDataList.size());
                            // The payload is copied because dataList is cleared below and refilled
                            // by the next frame.
                            ArrayList<Byte> tempDataList = new ArrayList<Byte>();
                            for (int i = 0; i < dataList.size(); i++)
                                tempDataList.add(dataList.get(i));
                            CommData cd = new CommData(commFrame.getFrameType(), tempDataList);
                            cd.setFrameNum(commFrame.getFrameNumber());
                            dataList.clear();
                            // The parser is reset before dispatch, so the next buffered byte is
                            // read as the STX of a new frame.
                            curUnpackState = UnpackState.STX;
                            commFrame = new CommFrame();

                            mSendingLock.lock();
                            // With no handler set, the frame is still parsed and consumed but goes
                            // nowhere.
                            if (mCtrlHandler != null) {
                                // A complete frame received in device state 2 moves the state to 4
                                // and records that the link was connected.
                                if (getDeviceState() == 2) {
                                    setDeviceState(4);
                                    lastStateIsConnected = true;
                                }

                                BluetoothLog.w("BluetoothCommManager", "UnPackBluetoothFrame-send data handle event");
                                Message m = mCtrlHandler.obtainMessage();
                                // arg1 is 0 and obj carries the CommData.
                                m.arg1 = 0;
                                m.obj = cd;
                                m.sendToTarget();
                            }
                            mSendingLock.unlock();
                        }
                    }
                    break;
                    default:
                        break;
                }//switch
            }//while
        }
    }

    @Override
    public void stopCalibrate() {
        BluetoothLog.w("BluetoothCommManager", "stopCalibrate()");
        isStopCalibrate = true;
    }

    /**
     * Tries parameter numbers 0 to 12 in order until one opens the device. This blocks the caller
     * at least 3 s per try. Results go to cpcb on new threads: onComplete -1 for a null
     * identifier, -2 if already running, -4 if stopped, -3 if all fail, and 0 with the working
     * parameter. Returns true only on success.
     */
    @Override
    public boolean calibrateCommParameter(String identifier, CalibrateParamCallback cpcb) {
        BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter begin!!");

        this.mCpCallback = cpcb;

        //1 判断identifier是否符合条件
        if (identifier == null) {
            if (cpcb != null) {
                BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter--identifiers==null");
                mCpCallbackInfo = "identifiers==null";
                final String info = mCpCallbackInfo;
                new Thread() {
                    public void run() {
                        mCpCallback.onInformation(info);
                        mCpCallback.onComplete(-1, null);
                    }
                }.start();
            }
            isCalibrating = false;
            return false;
        }

        //2 判断是否正在调试
        if (isCalibrating) {
            if (cpcb != null) {
                BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter--is Calibrating now, can't calibrate again!");
                mCpCallbackInfo = "is Calibrating now, can't calibrate again!";
                final String info = mCpCallbackInfo;
                new Thread() {
                    public void run() {
                        mCpCallback.onInformation(info);
                        mCpCallback.onComplete(-2, null);
                    }
                }.start();

            }
            return false;
        }

        //3 开始正式执行
        isCalibrating = true;
        isStopCalibrate = false;
        // i0 = 0+1+...+12 = 78, the denominator for progress.
        double i0 = 0;
        for (int parampID = 0; parampID <= 12; parampID++)//i0为全部参数号之和,用作进度计算的分母
        {
            i0 += parampID;
        }
        double j0 = 0;
        // Stop is checked only at the start of each try, so a try already under way runs to the
        // end first.
        for (int parampIDinner = 0; parampIDinner <= 12; parampIDinner++) {
            //如果调用了停止操作
            if (isStopCalibrate) {
                BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter--exit beacuse stopCalibrate()");
                if (cpcb != null) {
                    mCpCallbackInfo = "stopCalibrate successful";
                    final String info = mCpCallbackInfo;
                    new Thread() {
                        public void run() {
                            mCpCallback.onInformation(info);
                            mCpCallback.onComplete(-4, null);
                        }
                    }.start();
                }
                isCalibrating = false;
                return false;
            }
            BluetoothCommParam bluetoothCommParam = new BluetoothCommParam((short) (parampIDinner));
            mBluetoothCommParam = bluetoothCommParam;
            BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter--try use PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber());

            // After parameter 3, j0 is 0+1+2+3 = 6, reported as 6*100/78, about 7.7%. Parameter 0
            // reports 0%.
            j0 += parampIDinner;//每次尝试依次累加,用作进度计算的分子
            if (cpcb != null) {
                if (parampIDinner == 0)
                    mCpCallbackInfo = "try use PARAMETER_NUMBER_DEFAULT to open";
                else
                    mCpCallbackInfo = "try use PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " to open";

                mCpCallbackProgress = j0;
                mCpCallbackSum = i0;
                final String info = mCpCallbackInfo;
                new Thread() {
                    public void run() {
                        mCpCallback.onInformation(info);
                        mCpCallback.onProgress(mCpCallbackProgress * 100 / mCpCallbackSum);
                    }
                }.start();
            }

            // Each try starts from a closed connection.
            this.closeResource();

            // Android's getRemoteDevice throws IllegalArgumentException for a malformed address,
            // and nothing here catches it.
            BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(identifier);
            // Any existing bond is removed before each try. A failed removal is only logged, and
            // the try goes ahead.
            if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                try {
                    if (ClsUtils.removeBond(remoteDevice.getClass(), remoteDevice) == false)
                        BluetoothLog.w("BluetoothCommManager", "cancel pair failed");
                    else BluetoothLog.w("BluetoothCommManager", "cancel pair Success");
                } catch (Exception e) {
                    e.printStackTrace();
                    BluetoothLog.w("BluetoothCommManager", "cancel pair Exception");
                }
            } else BluetoothLog.w("BluetoothCommManager", "not paired");

            try {
                // Waits 3 s between unpairing and opening. An interrupt only cuts the wait short.
                Thread.sleep(3000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            int errorCode = tryOpenDevice(identifier, mBluetoothCommParam);
            if (errorCode == 0) {
                // Even a successful try ends with the connection closed.
                BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter--PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " is ok");
                //成功后先关闭相关资源
                this.closeResource();
                if (cpcb != null) {
                    if (parampIDinner == 0) {
                        // For parameter 0, the reported parameter is built from the static
                        // test-mode values instead.
                        mBluetoothCommParam = new BluetoothCommParam(TestMode_RfCommMethodNum, TestMode_SleepTime, TestMode_needPair);//默认参数时改用测试模式参数
                        mCpCallbackInfo = "PARAMETER_NUMBER_DEFAULT is ok";
                    } else
                        mCpCallbackInfo = "PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " is ok";

                    final String info = mCpCallbackInfo;
                    new Thread() {
                        public void run() {
                            mCpCallback.onInformation(info);
                            mCpCallback.onProgress(100);
                            com.teltalor.het.adapter.CommParameter commParam = new com.teltalor.het.adapter.CommParameter(mBluetoothCommParam, com.teltalor.het.adapter.CommParameter.CommParamType.TYPE_BLUETOOTH);
                            mCpCallback.onComplete(0, commParam);
                        }
                    }.start();
                    // isCalibrating is cleared as soon as the callback thread is started, without
                    // waiting for it to run.
                    isCalibrating = false;
                    return true;
                } else {
                    BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter--cpcb=null,return directly");
                    isCalibrating = false;
                    return true;
                }
            } else {//失败
                BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter--PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " is failed");
                if (cpcb != null) {
                    if (parampIDinner == 0) {
                        mCpCallbackInfo = "PARAMETER_NUMBER_DEFAULT is failed";
                    } else
                        mCpCallbackInfo = "PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " is failed";

                    final String info = mCpCallbackInfo;
                    new Thread() {
                        public void run() {
                            mCpCallback.onInformation(info);
                        }
                    }.start();
                }

            }

        }
        // Reached only after all 13 parameter numbers have failed.
        BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter--sorry...all para is failed,");

        //还是线程方式
        if (cpcb != null) {
            mCpCallbackInfo = "all PARAMETER_NUMBER failed";
            final String info = mCpCallbackInfo;
            new Thread() {
                public void run() {
                    mCpCallback.onInformation(info);
                    mCpCallback.onComplete(-3, null);
                }
            }.start();

        }
        isCalibrating = false;
        return false;
    }

    /**
     * 用于判断是否连接成功
     *
     * @return true是连接成功
     */
    @Override
    public boolean isConnected() {
        return mOpenState;
    }

    @Override
    public void breakOpenProcess() {
        BluetoothLog.w("BluetoothCommManager", "breakOpenProcess");
        isBreakOpenProcess = true;
    }

    @Override
    public int openDevice(String identifier, com.teltalor.het.adapter.CommParameter param) {
        BluetoothLog.w("BluetoothCommManager", "openDevice(identifier, param) begin!");
        return tryOpenDevice(identifier, param.getBluetoothCommParam());
    }

    @Override
    public int openDevice(String identifier, com.teltalor.het.adapter.CommParameter param, CommunicationCallBack mCallback, CommunicationMode mode) {
        BluetoothLog.w("BluetoothCommManager", "openDevice(identifier,param, cb, mode) begin!");
        return tryOpenDevice(identifier, param.getBluetoothCommParam(), mCallback, mode);
    }

    @Override
    public int openDevice(String identifier, CommunicationCallBack mCallback, CommunicationMode mode, int timeForEachOpen, int WaitCount) {
        return 0;
    }

    /**
     * 暂停历史数据下载，把 bDownloadSuspend 设为 true
     */
    @Override
    public void cancelDownload() {
        BluetoothLog.w("BluetoothCommManager", "downloadSuspend,set bDownloadSuspend = true");
        bDownloadSuspend = true;// 设置下载暂停标志
    }

    /**
     * 从头开始下载：下载期间 bDownloadClear 为 true。
     */
    @Override
    public void newDownload(String downloadPath, DownloadCallback dlcb) {
        BluetoothLog.w("BluetoothCommManager", "newDownload,set bDownloadClear = true");
        bDownloadClear = true;
        downLoad(downloadPath, dlcb);
        bDownloadClear = false;
    }

    @Override
    public int getCommunicationMode() {
        BluetoothLog.w("BluetoothCommManager", "getCommunicationMode--commMode=" + commMode);
        return commMode;
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH;
    }

    private enum ProcessState {
        NOTSTART,
        START,
        FINISHED
    }

    /**********************************start of ctrl thread******************************************************************************/
    private class CtrlThread extends Thread {
        /**
         * Control thread. It owns the static mCtrlHandler, and every reaction to frames, timeouts
         * and link loss happens on it, one message at a time.
         */
        @Override
        public void run() {

            // Looper.prepare must come before the Handler is built, because the no-argument
            // constructor binds to the current thread's looper.
            Looper.prepare();
            mCtrlHandler = new Handler() {

                // arg1 selects the event. 0 is a complete frame with its CommData in obj, and 20
                // is a lost Bluetooth link. Any other value is an error or timeout code: 5 ack
                // timeout, 7 frame format error, 14 wait-for-data timeout.
                @Override
                public void handleMessage(Message msg) {
                    //消息进入队列后设备状态可能已经改变，因此处理消息前先判断设备的状态
                    BluetoothLog.e(TAG, "CtrlThread handleMessage result:" + msg.arg1);
                    // Every path through this handler must release mSendingLock exactly once.
                    // Several paths release it early so that condition variables are opened and
                    // callbacks are started outside the lock.
                    mSendingLock.lock();
                    BluetoothLog.e(TAG, "CtrlThread  lock 1");

                    if (msg.arg1 == 0) {//收到一帧完整数据
                        CommData recvCommData = (CommData) msg.obj;

                        if (recvCommData == null) {
                            BluetoothLog.e(TAG, "recvCommData==null");
                        }

                        BluetoothLog.e(TAG, "Device state:" + getDeviceState());
                        // Frame types seen here: 65 ACK, 78 NAK, 68 data, 77 progress message, 80
                        // parameter, 67 cancel, 83 shutdown. States 0 to 2 do not handle frames,
                        // except the LRC NAK sent from the error branch in state 2.
                        switch (getDeviceState()) {
                            case 0:
                                mSendingLock.unlock();
                                break;
                            case 1:
                                mSendingLock.unlock();
                                break;
                            case 2:
                                mSendingLock.unlock();
                                break;
                            case 3: {// 发送中：判定接收到的数据类型：ACK，NAK，DATA
                                // In duplex mode the peer may send data while our own frame is
                                // still unacknowledged. The data is ACKed and delivered, and the
                                // state stays at sending. In master-slave mode data in this state
                                // falls to the branch below and is not delivered.
                                if (commMode == 1 && recvCommData.getType() == 68) {
                                    BluetoothLog.w(TAG, "in state_sending--MODE_DUPLEX--receive data");
                                    mRcvDataFrameNumNow = recvCommData.getFrameNum();
                                    BluetoothLog.w(TAG, "recvData framNum=" + mRcvDataFrameNumNow);

                                    //先响应对方，再提交对方数据
                                    final byte[] rawbytes = new byte[recvCommData.getData().size()];
                                    for (int i = 0; i < recvCommData.getData().size(); i++) {
                                        rawbytes[i] = recvCommData.getData().get(i);
                                    }

                                    // ACK and NAK frames carry no payload, only a type and a frame
                                    // number.
                                    CommData ackData = new CommData((byte) 65, null);
                                    final int orignNum = FrameUtil.getSendFrameNumber();
                                    // Our ACK carries the received frame number plus 1, the same
                                    // rule used to match the peer's ACKs. The send counter is
                                    // borrowed for this one frame and restored right after, so the
                                    // counter-minus-8 arithmetic for our own pending data frame
                                    // still holds.
                                    FrameUtil.setSendFrameNumber((short) (mRcvDataFrameNumNow + 1));//设置发送帧号为rcvFrameNum+1
                                    exchangeData(ackData);
                                    //将发送号恢复到原值
                                    FrameUtil.setSendFrameNumber((short) (orignNum));
                                    // A repeated frame number means the peer resent a frame we
                                    // already delivered. It was ACKed again above so the peer can
                                    // stop resending, but it is not handed to the callback a
                                    // second time.
                                    if (mRcvDataFrameNumNow == mRcvDataFrameNumLast) {
                                        BluetoothLog.w(TAG, "in state_sending--MODE_DUPLEX-received same fram,but we have received it last time,abandon it now");
                                    } else {
                                        mRcvDataFrameNumLast = mRcvDataFrameNumNow;

                                        // Callbacks run on a new thread each time, so slow or
                                        // blocking user code cannot stall the control looper or
                                        // run under mSendingLock.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (mCallback != null) {
                                                    mCallback.onReceive(rawbytes);
                                                }
                                            }
                                        }.start();
                                    }

                                    mSendingLock.unlock();
                                    break;
                                }

                                if (recvCommData.getType() == 65) {//收到的是ACK

                                    BluetoothLog.w(TAG, "received ACK:FrameNum=" + recvCommData.getFrameNum() + ",last send data framNUM=" + (FrameUtil.getSendFrameNumber() - 8));

                                    boolean ackMatched;
                                    // The send counter sits 8 past the number of the data frame
                                    // still waiting for its ACK, and that ACK must carry the
                                    // frame's number plus 1. When the counter is 0 to 7 the
                                    // subtraction wraps through 65536. A counter of 3 means the
                                    // last data frame was 65531, so the ACK must be 65532. A
                                    // counter of 7 means the last frame was 65535, and its ACK
                                    // wraps to 0.
                                    if (FrameUtil.getSendFrameNumber() >= 0 && FrameUtil.getSendFrameNumber() <= 7) {//发送号在一轮回的最前边
                                        int lastSendDataNUM = FrameUtil.getSendFrameNumber() + 65536 - 8;
                                        if ((recvCommData.getFrameNum() == 0) && (lastSendDataNUM == 65535)) {
                                            ackMatched = true;
                                        } else if (recvCommData.getFrameNum() == lastSendDataNUM + 1) {
                                            ackMatched = true;//ACK的帧号是最后发送帧号加1
                                        } else {
                                            ackMatched = false;
                                        }
                                    } else if (recvCommData.getFrameNum() == FrameUtil.getSendFrameNumber() - 8 + 1) {
                                        ackMatched = true;
                                    } else {
                                        ackMatched = false;
                                    }

                                    if (ackMatched) {//响应帧符合预期

                                        repeatCount = 0;
                                        repeatCount_wrongACK = 0;
                                        mSendingState = false;

                                        // An ACK moves the state to receiving: the frame is
                                        // delivered and the peer's reply data is now expected.
                                        setDeviceState(4);//收到对方设备的响应，可认为发送成功了

                                        BluetoothLog.w(TAG, "time of from send to received ack =" + (System.currentTimeMillis() - mTransferTimeStart));

                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }

                                        BluetoothLog.w(TAG, "send open 2");
                                        // Releases the sender that waits for each frame to be
                                        // acknowledged before sending the next one.
                                        mSendFrameBlockConditione.open();
                                        reconnected = false;
                                        repeatCount = 0;
                                        reconnectSendRepeatCount = 0;

                                        if (downloadFlag == true) {
                                            mDownloadState = DownloadState.DOWNLOAD_SEND_OK;
                                            // In a download, the loop is woken here only when
                                            // downloadSendFramFlag is set. Otherwise it keeps
                                            // waiting until the reply data frame opens the
                                            // condition with DOWNLOAD_RECEIVE.
                                            if (downloadSendFramFlag) {
                                                mDownLoadCondition.open();
                                                BluetoothLog.w(TAG, "mDownLoadCondition open--0");
                                            }
                                        } else {
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (mCallback != null) {
                                                        mCallback.onSendOK();
                                                    }
                                                }
                                            }.start();
                                        }

                                    } else {//响应帧不符合预期

                                        // A wrongly numbered ACK gets its own budget of 3 resends,
                                        // counted in repeatCount_wrongACK and kept apart from the
                                        // NAK and timeout counter. After that the send fails with
                                        // error 8, or download error -8.
                                        if (repeatCount_wrongACK < 3) {
                                            BluetoothLog.e(TAG, "received wrong ACK, resend data");
                                            final int savedframeN = FrameUtil.getSendFrameNumber();
                                            // Rewinding the counter by 8 sends the stored frame
                                            // again under the number it first went out with, so
                                            // the next ACK is still checked against it. The saved
                                            // counter is restored right after the send.
                                            FrameUtil.setSendFrameNumber((short) (savedframeN - 8));
                                            BluetoothLog.e(TAG, "resend data framNumber=" + FrameUtil.getSendFrameNumber());
                                            if (mWaitAckTimeoutTimer != null) {
                                                mWaitAckTimeoutTimer.cancel();
                                                mWaitAckTimeoutTimer = null;
                                            }
                                            // A cancelled Timer cannot schedule again, so each
                                            // resend gets a new one. The timer is armed before the
                                            // send so the resend itself is covered by the ack
                                            // wait.
                                            mWaitAckTimeoutTimer = new Timer();
                                            mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发
                                            exchangeData(commdata);
                                            FrameUtil.setSendFrameNumber((short) savedframeN);
                                            repeatCount_wrongACK++;
                                        } else {
                                            repeatCount_wrongACK = 0;
                                            resetSendVar();
                                            BluetoothLog.w(TAG, "STATE_SEND - Recv wrong ACK SendData Times too many!- stopResolve");
                                            BluetoothLog.w(TAG, "send open 9");
                                            mSendFrameBlockConditione.open();
                                            if (mWaitAckTimeoutTimer != null) {
                                                mWaitAckTimeoutTimer.cancel();
                                                mWaitAckTimeoutTimer = null;
                                            }

                                            if (downloadFlag == true) {
                                                mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                                mDownLoadCondition.open();
                                                BluetoothLog.w(TAG, "mDownLoadCondition open--1");
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        if (dlCallback != null) {
                                                            dlCallback.onDownloadError(-8);
                                                        }
                                                    }
                                                }.start();
                                            } else {
                                                if (isExchanging) {
                                                    isExchanging = false;
                                                }

                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        if (mCallback != null) {
                                                            mCallback.onError(8, "Sending StateUnknown Error, call closeResource and open device again.");
                                                        }
                                                    }
                                                }.start();

                                            }
                                        }
                                    }
                                } else if (recvCommData.getType() == 78) {//收到的是NAK
                                    // Allows up to 3 resends after a NAK: counts 0, 1 and 2
                                    // resend, and the fourth NAK gives up with error 8 or download
                                    // error -8. The timeout path below uses the same repeatCount,
                                    // so NAKs and ack timeouts draw on one shared budget.
                                    if (repeatCount < 3) {
                                        BluetoothLog.e(TAG, "received NAK, resend data");
                                        int savedframeN = FrameUtil.getSendFrameNumber();
                                        FrameUtil.setSendFrameNumber((short) (savedframeN - 8));
                                        BluetoothLog.e(TAG, "resend data framNumber=" + FrameUtil.getSendFrameNumber());
                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }
                                        mWaitAckTimeoutTimer = new Timer();
                                        mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发
                                        exchangeData(commdata);
                                        FrameUtil.setSendFrameNumber((short) savedframeN);
                                        repeatCount++;
                                    } else {
                                        repeatCount = 0;
                                        resetSendVar();
                                        BluetoothLog.w(TAG, "STATE_SEND - Recv NAK SendData Times too many!- stopResolve");

                                        BluetoothLog.w(TAG, "send open 3");
                                        mSendFrameBlockConditione.open();
                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }
                                        if (mWaitDataTimeoutTimer != null) {
                                            mWaitDataTimeoutTimer.cancel();
                                            mWaitDataTimeoutTimer = null;
                                        }

                                        if (downloadFlag == true) {
                                            mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                            mDownLoadCondition.open();
                                            BluetoothLog.w(TAG, "mDownLoadCondition open--2");
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (dlCallback != null) {
                                                        dlCallback.onDownloadError(-8);
                                                    }
                                                }
                                            }.start();

                                        } else {
                                            if (isExchanging) {
                                                isExchanging = false;
                                            }

                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (mCallback != null) {
                                                        mCallback.onError(8, "Sending StateUnknown Error, call closeResource and open device again.");
                                                    }
                                                }
                                            }.start();
                                        }

                                    }
                                } else if (recvCommData.getType() == 68 || recvCommData.getType() == 77) { //发送状态下收到数据或消息，不处理
                                    BluetoothLog.w(TAG, "received data or message in sending state");
                                    // A repeat of the last data frame received gets its ACK again,
                                    // because the peer is evidently still waiting for one. Other
                                    // data and message frames are ignored while our frame is
                                    // unacknowledged.
                                    if (recvCommData.getType() == 68 && mRcvDataFrameNumLast == recvCommData.getFrameNum()) {
                                        CommData ackData = new CommData((byte) 65, null);
                                        int orignNum = FrameUtil.getSendFrameNumber();
                                        FrameUtil.setSendFrameNumber((short) (mRcvDataFrameNumNow + 1));//设置发送帧号为rcvFrameNum+1
                                        exchangeData(ackData);
                                        FrameUtil.setSendFrameNumber((short) orignNum);
                                    }

                                } else if (recvCommData.getType() == 80) {
                                    BluetoothLog.w(TAG, "receive paramater fram in sending state,abandon");
                                } else {
                                    BluetoothLog.w(TAG, "unknoe commond,abandon...");
                                }

                                mSendingLock.unlock();
                                break;
                            }
                            case 4: {//接收中

                                if (recvCommData == null) {
                                    BluetoothLog.w(TAG, "recvCommData==null in ctrl thread");
                                }
                                if (recvCommData.getData() == null) {
                                    BluetoothLog.w(TAG, "recvCommData.getData()==null in ctrl thread");
                                }

                                BluetoothLog.w(TAG, "SUCCESS STATE_RECVING");

                                mRcvDataFrameNumNow = recvCommData.getFrameNum();

                                BluetoothLog.w(TAG, "SUCCESS STATE_RECVING,FrameNum= " + mRcvDataFrameNumNow);

                                if (recvCommData.getType() != 65 && recvCommData.getType() != 78 && recvCommData.getType() != 80) {
                                    if (recvCommData.getType() == 68) {
                                        if (lastStateIsConnected) {
                                            BluetoothLog.w(TAG, "lastStateIsConnected=true,set it false--2");
                                            lastStateIsConnected = false;
                                        }
                                        final byte[] rawbytes = new byte[recvCommData.getData().size()];
                                        for (int i = 0; i < recvCommData.getData().size(); i++) {
                                            rawbytes[i] = recvCommData.getData().get(i);
                                            if (downloadFlag) {
                                                // downloadRcvData must be at least as long as the
                                                // frame payload. A shorter buffer throws inside this
                                                // handler.
                                                downloadRcvData[i] = (byte) recvCommData.getData().get(i);
                                            }
                                        }

                                        //设备主动向手机发数据，在这里发ACK帧
                                        CommData ackData = new CommData((byte) 65, null);
                                        int orignNum = FrameUtil.getSendFrameNumber();
                                        FrameUtil.setSendFrameNumber((short) (mRcvDataFrameNumNow + 1));//设置发送帧号为rcvFrameNum+1
                                        exchangeData(ackData);
                                        //将发送号恢复到原值
                                        FrameUtil.setSendFrameNumber((short) orignNum);
                                        //发完ACK再进行下一步接收处理

                                        if (mRcvDataFrameNumNow == mRcvDataFrameNumLast) {
                                            BluetoothLog.w(TAG, "received same fram,but we have received it last time,abandon it now");
                                            resetSendVar();
                                            mSendingLock.unlock();
                                            break;
                                        }

                                        mRcvDataFrameNumLast = mRcvDataFrameNumNow;
                                        // A new data frame ends the exchange: send variables are
                                        // reset and the wait-for-data timer is stopped.
                                        resetSendVar();

                                        if (mWaitDataTimeoutTimer != null) {
                                            mWaitDataTimeoutTimer.cancel();
                                            mWaitDataTimeoutTimer = null;
                                        }

                                        // Released before the download is woken or a callback is
                                        // started, so neither runs under the lock.
                                        mSendingLock.unlock();

                                        BluetoothLog.w(TAG, "downloadFlag=" + downloadFlag + ",commMode=" + commMode);

                                        if (downloadFlag == true) {
                                            downloadRcvLen = rawbytes.length;
                                            mDownloadState = DownloadState.DOWNLOAD_RECEIVE;
                                            mDownLoadCondition.open();
                                            BluetoothLog.w(TAG, "mDownLoadCondition open--3");

                                        } else {
                                            if (commMode == 0) {
                                                BluetoothLog.w(TAG, "CtrlThead:commMode=MODE_MASTERSLAVE,isExchanging=" + isExchanging);

                                                // In master-slave mode data is delivered only while
                                                // a request is outstanding. Clearing isExchanging
                                                // limits delivery to one reply per request; later
                                                // data frames are ACKed but dropped.
                                                if (isExchanging) {
                                                    isExchanging = false;

                                                    new Thread() {
                                                        @Override
                                                        public void run() {
                                                            if (mCallback != null) {
                                                                mCallback.onReceive(rawbytes);
                                                            }
                                                        }
                                                    }.start();

                                                }
                                            } else if (commMode == 1) {

                                                BluetoothLog.w(TAG, "CtrlThead:commMode=MODE_DUPLEX");

                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        if (mCallback != null) {
                                                            mCallback.onReceive(rawbytes);
                                                        }
                                                    }
                                                }.start();

                                            }
                                        }

                                    } else if (recvCommData.getType() == 77) {//进度消息

                                        if (lastStateIsConnected) {
                                            BluetoothLog.w(TAG, "lastStateIsConnected=true,set it false--3");
                                            lastStateIsConnected = false;
                                        }

                                        final byte[] rawbuyedata = new byte[recvCommData.getData().size()];
                                        for (int i = 0; i < recvCommData.getData().size(); i++) {
                                            rawbuyedata[i] = recvCommData.getData().get(i);
                                        }

                                        // A progress message in the middle of a download aborts it
                                        // with download error -9.
                                        if (downloadFlag == true) {
                                            if (mWaitAckTimeoutTimer != null) {
                                                mWaitAckTimeoutTimer.cancel();
                                                mWaitAckTimeoutTimer = null;
                                            }

                                            if (mWaitDataTimeoutTimer != null) {
                                                mWaitDataTimeoutTimer.cancel();
                                                mWaitDataTimeoutTimer = null;
                                            }

                                            resetSendVar();

                                            mSendingLock.unlock();
                                            mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                            mDownLoadCondition.open();
                                            BluetoothLog.w(TAG, "mDownLoadCondition open--333");
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (dlCallback != null) {
                                                        dlCallback.onDownloadError(-9);
                                                    }
                                                }
                                            }.start();
                                            break;
                                        } else {
                                            mSendingLock.unlock();
                                        }

                                        // Progress does not clear isExchanging and does not reset
                                        // the send variables, because the final data frame is
                                        // still expected.
                                        if (commMode == 0) {
                                            if (isExchanging) {
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        if (mCallback != null) {
                                                            mCallback.onProgress(rawbuyedata);
                                                        }
                                                    }
                                                }.start();
                                            }

                                        } else if (commMode == 1) {

                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (mCallback != null) {
                                                        mCallback.onProgress(rawbuyedata);
                                                    }
                                                }
                                            }.start();

                                        }

                                    } else {
                                        // Any other frame type while receiving ends the exchange,
                                        // as error 11 or download error -9.
                                        if (lastStateIsConnected) {
                                            BluetoothLog.w(TAG, "lastStateIsConnected=true,set it false--4");
                                            lastStateIsConnected = false;
                                        }

                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }

                                        if (mWaitDataTimeoutTimer != null) {
                                            mWaitDataTimeoutTimer.cancel();
                                            mWaitDataTimeoutTimer = null;
                                        }

                                        resetSendVar();

                                        mSendingLock.unlock();

                                        if (downloadFlag) {
                                            mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                            mDownLoadCondition.open();
                                            BluetoothLog.w(TAG, "mDownLoadCondition open--4");

                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (dlCallback != null) {
                                                        dlCallback.onDownloadError(-9);
                                                    }
                                                }
                                            }.start();
                                        } else {
                                            if (isExchanging) {
                                                isExchanging = false;
                                            }

                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (mCallback != null) {
                                                        mCallback.onError(11, "Recving StateExchage state error,prompt send command again.");
                                                    }
                                                }
                                            }.start();
                                        }

                                    }

                                } else {

                                    BluetoothLog.w(TAG, "COMMAND/NAK/PARAMATER ABANDON");

                                    // ACK, NAK and parameter frames carry nothing to deliver while
                                    // receiving. If the previous state was connected, the state
                                    // drops back to connected (2).
                                    if (lastStateIsConnected) {
                                        BluetoothLog.w(TAG, "lastStateIsConnected=true,set it false--1");
                                        lastStateIsConnected = false;
                                        setDeviceState(2);
                                    }

                                    mSendingLock.unlock();
                                }
                                break;
                            }
                            case 5: {//取消中
                                // The peer echoing the cancel frame means the cancel succeeded.
                                // This is reported as error 12, or download error -10, because the
                                // pending exchange did not complete.
                                if (recvCommData.getType() == 67) {
                                    BluetoothLog.e(TAG, "cancel success!");
                                    resetSendVar();

                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }

                                    mSendingLock.unlock();

                                    if (downloadFlag) {
                                        mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                        mDownLoadCondition.open();
                                        BluetoothLog.w(TAG, "mDownLoadCondition open--5");

                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (dlCallback != null) {
                                                    dlCallback.onDownloadError(-10);
                                                }
                                            }
                                        }.start();
                                    } else {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (mCallback != null) {
                                                    mCallback.onError(12, "Cancel success.");
                                                }
                                            }
                                        }.start();
                                    }
                                } else {
                                    BluetoothLog.e(TAG, "1--cancell failed!");
                                    BluetoothLog.e(TAG, "1--mCancelCount=" + mCancelCount);
                                    // Any other frame counts as a failed cancel. mCancelCount goes
                                    // 1, 2, 3: the first two failures resend the cancel and the
                                    // third gives up with error 13. The timeout path below
                                    // increments the same counter.
                                    mCancelCount++;
                                    if (mCancelCount > 2) {
                                        resetSendVar();

                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }

                                        mSendingLock.unlock();

                                        BluetoothLog.e(TAG, "1--Cancel repeat>2, return failed");
                                        if (downloadFlag) {
                                            mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                            mDownLoadCondition.open();
                                            BluetoothLog.w(TAG, "mDownLoadCondition open--6");
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (dlCallback != null) {
                                                        dlCallback.onDownloadError(-10);
                                                    }
                                                }
                                            }.start();

                                        } else {
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (mCallback != null) {
                                                        mCallback.onError(13, "Cancel failed.");
                                                    }
                                                }
                                            }.start();
                                        }
                                    } else {
                                        BluetoothLog.e(TAG, "1--repeat send Cancel ");
                                        // The retry always waits 1000 ms, whatever ack timeout was
                                        // in effect before.
                                        mAckTimeout = 1000L;
                                        CommData cancelData = new CommData((byte) 67, null);
                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }
                                        mWaitAckTimeoutTimer = new Timer();
                                        mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发
                                        exchangeData(cancelData);

                                        mSendingLock.unlock();
                                    }
                                }

                                break;
                            }
                            case 6: {//关闭通信中
                                if (recvCommData.getType() == 83) {
                                    BluetoothLog.e(TAG, "shutdown success!");
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    mSendingLock.unlock();
                                    // Releases the caller waiting on the shutdown; mShutDownCount
                                    // allows two resends of the shutdown frame before it is
                                    // released anyway.
                                    mShutDownCondition.open();
                                } else {// 关闭通信失败
                                    BluetoothLog.e(TAG, "shutdown failed!");
                                    mShutDownCount++;
                                    if (mShutDownCount > 2) {
                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }
                                        mSendingLock.unlock();
                                        mShutDownCondition.open();
                                    } else {
                                        mAckTimeout = 1000L;
                                        CommData shutdownData = new CommData((byte) 83, null);
                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }
                                        mWaitAckTimeoutTimer = new Timer();
                                        mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发
                                        exchangeData(shutdownData);
                                        mSendingLock.unlock();
                                    }
                                }
                                // Any frame arriving during shutdown fails a pending download,
                                // whether or not the shutdown itself succeeded or is being
                                // retried.
                                if (downloadFlag) {
                                    mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                    mDownLoadCondition.open();
                                    BluetoothLog.w(TAG, "mDownLoadCondition open--7");
                                }
                                break;
                            }
                            default:
                                break;
                        }

                    } else if (msg.arg1 == 20) {//蓝牙连接断开
                        BluetoothLog.e(TAG, "ctrl thread--disconnect,deviceState=" + getDeviceState());
                        // reconnectObjectLock serialises this disconnect handling with the
                        // timeout-driven reconnect in the error branch, so the two never close and
                        // reopen the link at the same time. mSendingLock is let go and taken again
                        // inside it, in the order WaitDataTimeoutTask takes the two.
                        mSendingLock.unlock();
                        synchronized (reconnectObjectLock) {
                            mSendingLock.lock();
                            switch (getDeviceState()) {
                                case 0:
                                    mDeviceState_temp = 0;
                                    mSendingLock.unlock();
                                    break;
                                case 1:
                                    mSetupConnectionSuccess = false;
                                    mSendingLock.unlock();
                                    // The connect attempt waiting on mSetupConnectionCondition is
                                    // woken with a failed result.
                                    mSetupConnectionCondition.open();
                                    mDeviceState_temp = 1;
                                    break;
                                case 2:
                                    // When the device has already been closed, the teardown is
                                    // skipped and mDeviceState_temp keeps its earlier value.
                                    if (!mOpenState) {
                                        BluetoothLog.e(TAG, "already closed device");
                                        mSendingLock.unlock();
                                        break;
                                    }
                                    if (mSetupConnectionThread != null) {
                                        mSetupConnectionThread.cancel3();
                                        mSetupConnectionThread = null;
                                    }
                                    if (mExchangeThread != null) {
                                        mExchangeThread.cancel2();
                                        mExchangeThread = null;
                                    }
                                    // Clearing the static handler stops WaitAckTimeoutTask from
                                    // posting to this thread after the link is gone.
                                    mCtrlHandler = null;
                                    mCtrlThread = null;
                                    if (mUnpackDataHandler != null) {
                                        mUnpackDataHandler.removeMessages(0);
                                        mUnpackDataHandler.getLooper().quit();
                                        mUnpackDataHandler = null;
                                        mUnpackDataThread = null;
                                    }
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    // quit() ends this control thread's loop once this message
                                    // returns and discards messages still queued. The rest of
                                    // handleMessage, including the reconnect below, still runs.
                                    getLooper().quit();
                                    mDeviceState_temp = 2;
                                    mSendingLock.unlock();
                                    break;
                                case 3:
                                    if (!mOpenState) {
                                        BluetoothLog.e(TAG, "already closed device");
                                        mSendingLock.unlock();
                                        break;
                                    }
                                    if (mSetupConnectionThread != null) {
                                        mSetupConnectionThread.cancel3();
                                        mSetupConnectionThread = null;
                                    }
                                    if (mExchangeThread != null) {
                                        mExchangeThread.cancel2();
                                        mExchangeThread = null;
                                    }
                                    mCtrlHandler = null;
                                    mCtrlThread = null;
                                    if (mUnpackDataHandler != null) {
                                        mUnpackDataHandler.removeMessages(0);
                                        mUnpackDataHandler.getLooper().quit();
                                        mUnpackDataHandler = null;
                                        mUnpackDataThread = null;
                                    }
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    BluetoothLog.w(TAG, "send open 7");
                                    // A sender blocked waiting for this frame's ACK is released
                                    // here; otherwise it would wait on a link that no longer
                                    // exists.
                                    mSendFrameBlockConditione.open();
                                    getLooper().quit();
                                    mSendingLock.unlock();
                                    mDeviceState_temp = 3;
                                    break;
                                case 4:
                                    if (!mOpenState) {
                                        BluetoothLog.e(TAG, "already closed device");
                                        mSendingLock.unlock();
                                        break;
                                    }
                                    if (mSetupConnectionThread != null) {
                                        mSetupConnectionThread.cancel3();
                                        mSetupConnectionThread = null;
                                    }
                                    if (mExchangeThread != null) {
                                        mExchangeThread.cancel2();
                                        mExchangeThread = null;
                                    }
                                    mCtrlHandler = null;
                                    mCtrlThread = null;
                                    if (mUnpackDataHandler != null) {
                                        mUnpackDataHandler.removeMessages(0);
                                        mUnpackDataHandler.getLooper().quit();
                                        mUnpackDataHandler = null;
                                        mUnpackDataThread = null;
                                    }
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    getLooper().quit();
                                    mSendingLock.unlock();
                                    mDeviceState_temp = 4;
                                    break;
                                case 5:
                                    if (!mOpenState) {
                                        BluetoothLog.e(TAG, "already closed device");
                                        mSendingLock.unlock();
                                        break;
                                    }
                                    if (mSetupConnectionThread != null) {
                                        mSetupConnectionThread.cancel3();
                                        mSetupConnectionThread = null;
                                    }
                                    if (mExchangeThread != null) {
                                        mExchangeThread.cancel2();
                                        mExchangeThread = null;
                                    }
                                    mCtrlHandler = null;
                                    mCtrlThread = null;
                                    if (mUnpackDataHandler != null) {
                                        mUnpackDataHandler.removeMessages(0);
                                        mUnpackDataHandler.getLooper().quit();
                                        mUnpackDataHandler = null;
                                        mUnpackDataThread = null;
                                    }
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    getLooper().quit();
                                    mSendingLock.unlock();
                                    mDeviceState_temp = 5;
                                    break;
                                case 6:
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    mSendingLock.unlock();
                                    mShutDownCondition.open();
                                    mDeviceState_temp = 6;
                                    break;
                                default:
                                    break;
                            }

                            if (commMode == 0) {
                                BluetoothLog.w(TAG, "MODE_MASTERSLAVE--mDeviceState_temp =" + mDeviceState_temp);
                                // In master-slave mode only a link lost mid-exchange (sending 3 or
                                // receiving 4) is reconnected. In any other state the loss is
                                // reported as error 20 and all resources are closed.
                                if (mDeviceState_temp != 3 && mDeviceState_temp != 4) {
                                    //不在收发过程中，直接提交断开
                                    if (commMode == 0) {
                                        if (isExchanging) {
                                            isExchanging = false;
                                        }
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                BluetoothLog.e(TAG, "--ctrlThread--MODE_MASTERSLAVE--disconnect--");
                                                if (mCallback != null) {
                                                    mCallback.onError(20, "Bluetooth channel disconnected");
                                                }
                                            }
                                        }.start();
                                    } else if (commMode == 1) {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                BluetoothLog.e(TAG, "--ctrlThread--disconnect--MODE_DUPLEX--commMode=MODE_DUPLEX");
                                                if (mCallback != null) {
                                                    mCallback.onError(20, "Bluetooth channel disconnected");
                                                }
                                            }
                                        }.start();
                                    }
                                    closeResource();
                                } else {
                                    //收发过程中断开，执行重连
                                    int stateBeforeReconnect = mDeviceState_temp;
                                    // stateBeforeReconnect holds the state from before the link
                                    // loss. After a successful reopen the state is restored to it,
                                    // and a frame still waiting for its ACK is resent under its
                                    // old number.
                                    closeResourceForReconnect();
                                    if (openDeviceForReconnect(identifiers) < 0) {
                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }
                                        if (mWaitDataTimeoutTimer != null) {
                                            mWaitDataTimeoutTimer.cancel();
                                            mWaitDataTimeoutTimer = null;
                                        }
                                        if (downloadFlag) {
                                            mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                            mDownLoadCondition.open();
                                            BluetoothLog.w(TAG, "MODE_MASTERSLAVE--mDownLoadCondition open--8");
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (dlCallback != null) {
                                                        dlCallback.onDownloadError(-11);
                                                    }
                                                }
                                            }.start();
                                        } else if (commMode == 0) {
                                            if (isExchanging) {
                                                isExchanging = false;
                                            }
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    BluetoothLog.e(TAG, "MODE_MASTERSLAVE--openDeviceForReconnect failed--");
                                                    if (mCallback != null) {
                                                        mCallback.onError(20, "Bluetooth channel disconnected");
                                                    }
                                                }
                                            }.start();
                                        } else if (commMode == 1) {
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    BluetoothLog.e(TAG, "MODE_DUPLEX--openDeviceForReconnect failed--");
                                                    if (mCallback != null) {
                                                        mCallback.onError(20, "Bluetooth channel disconnected");
                                                    }
                                                }
                                            }.start();
                                        }
                                    } else {
                                        BluetoothLog.w(TAG, "MODE_MASTERSLAVE--reconnect successful--not send data again--");
                                        BluetoothLog.w(TAG, "MODE_MASTERSLAVE--reconnect successful-set DeviceState to before reconnect,DeviceState=" + stateBeforeReconnect);
                                        setDeviceState(stateBeforeReconnect);
                                        if (stateBeforeReconnect == 3) {
                                            if (commdata == null) {
                                                BluetoothLog.e(TAG, "MODE_MASTERSLAVE--reconnect successful--commdata==null--1");
                                            } else {
                                                try {
                                                    commdata.getFrameNum();
                                                    setDeviceState(3);
                                                    BluetoothLog.e(TAG, "MODE_MASTERSLAVE--reconnect successful--timeout, resend data");
                                                    int orignNum = FrameUtil.getSendFrameNumber();
                                                    FrameUtil.setSendFrameNumber((short) (orignNum - 8));
                                                    BluetoothLog.e(TAG, "MODE_MASTERSLAVE--reconnect successful--resend data framNumber=" + FrameUtil.getSendFrameNumber());
                                                    if (mWaitAckTimeoutTimer != null) {
                                                        mWaitAckTimeoutTimer.cancel();
                                                        mWaitAckTimeoutTimer = null;
                                                    }
                                                    mWaitAckTimeoutTimer = new Timer();
                                                    mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发
                                                    exchangeData(commdata);
                                                    FrameUtil.setSendFrameNumber((short) orignNum);
                                                    reconnected = true;
                                                } catch (NullPointerException e) {
                                                    BluetoothLog.e(TAG, "MODE_MASTERSLAVE--reconnect successful--commdata==null--2");
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (commMode == 1) {
                                BluetoothLog.w(TAG, "MODE_DUPLEX--mDeviceState_temp=" + mDeviceState_temp);
                                // In duplex mode only a link lost while sending is reconnected;
                                // every other state reports error 20 and closes.
                                if (mDeviceState_temp == 3) {
                                    //发送过程中断开，执行重连
                                    int stateBeforeReconnect = mDeviceState_temp;
                                    closeResourceForReconnect();
                                    if (openDeviceForReconnect(identifiers) < 0) {
                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }
                                        if (mWaitDataTimeoutTimer != null) {
                                            mWaitDataTimeoutTimer.cancel();
                                            mWaitDataTimeoutTimer = null;
                                        }
                                        if (downloadFlag) {
                                            mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                            mDownLoadCondition.open();
                                            BluetoothLog.w(TAG, "MODE_DUPLEX--mDownLoadCondition open--8");
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (dlCallback != null) {
                                                        dlCallback.onDownloadError(-11);
                                                    }
                                                }
                                            }.start();
                                        } else if (commMode == 0) {
                                            if (isExchanging) {
                                                isExchanging = false;
                                            }
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    BluetoothLog.e(TAG, "MODE_MASTERSLAVE--openDeviceForReconnect failed--");
                                                    if (mCallback != null) {
                                                        mCallback.onError(20, "Bluetooth channel disconnected");
                                                    }
                                                }
                                            }.start();
                                        } else if (commMode == 1) {
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    BluetoothLog.e(TAG, "MODE_DUPLEX--openDeviceForReconnect failed--");
                                                    if (mCallback != null) {
                                                        mCallback.onError(20, "Bluetooth channel disconnected");
                                                    }
                                                }
                                            }.start();
                                        }
                                    } else {
                                        BluetoothLog.w(TAG, "MODE_DUPLEX--reconnect successful--not send data again--");
                                        BluetoothLog.w(TAG, "MODE_DUPLEX--reconnect successful-set DeviceState to before reconnect,DeviceState=" + stateBeforeReconnect);
                                        setDeviceState(stateBeforeReconnect);
                                        if (stateBeforeReconnect == 3) {
                                            if (commdata == null) {
                                                BluetoothLog.e(TAG, "MODE_DUPLEX--reconnect successful--commdata==null--1");
                                            } else {
                                                try {
                                                    commdata.getFrameNum();
                                                    setDeviceState(3);
                                                    BluetoothLog.e(TAG, "MODE_DUPLEX--reconnect successful--timeout, resend data");
                                                    int orignNum = FrameUtil.getSendFrameNumber();
                                                    FrameUtil.setSendFrameNumber((short) (orignNum - 8));
                                                    BluetoothLog.e(TAG, "MODE_DUPLEX--reconnect successful--resend data framNumber=" + FrameUtil.getSendFrameNumber());
                                                    if (mWaitAckTimeoutTimer != null) {
                                                        mWaitAckTimeoutTimer.cancel();
                                                        mWaitAckTimeoutTimer = null;
                                                    }
                                                    mWaitAckTimeoutTimer = new Timer();
                                                    mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发
                                                    exchangeData(commdata);
                                                    FrameUtil.setSendFrameNumber((short) orignNum);
                                                    reconnected = true;
                                                } catch (NullPointerException e) {
                                                    BluetoothLog.e(TAG, "MODE_DUPLEX--reconnect successful--commdata==null--2");
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (commMode == 0) {
                                        if (isExchanging) {
                                            isExchanging = false;
                                        }
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                BluetoothLog.e(TAG, "--ctrlThread--MODE_MASTERSLAVE--disconnect--");
                                                if (mCallback != null) {
                                                    mCallback.onError(20, "Bluetooth channel disconnected");
                                                }
                                            }
                                        }.start();
                                    } else if (commMode == 1) {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                BluetoothLog.e(TAG, "--ctrlThread--MODE_DUPLEX--disconnect--");
                                                if (mCallback != null) {
                                                    mCallback.onError(20, "Bluetooth channel disconnected");
                                                }
                                            }
                                        }.start();
                                    }
                                    closeResource();
                                }
                            }
                        }

                    } else {//错误或超时

                        // The message code becomes the result code, and its text is derived from
                        // the code. That text is what gets reported at the end of the receiving
                        // case.
                        final ResultCode returnCode = new ResultCode(8, "Unknown Error, call closeResource and open device again.");

                        returnCode.setCode(msg.arg1);
                        returnCode.autoDespriction(msg.arg1);

                        int frameNum;
                        // Code 7 is a frame format error. The parser is put back to waiting for
                        // STX with its buffers and LRC cleared, so the next frame is read from its
                        // start.
                        if (msg.arg1 == 7) {// 帧格式错误，重置解包状态
                            BluetoothLog.e(TAG, "ctrlThead--FRAMEFORMAT ERROR,code=" + msg.arg1);

                            // mSendingLock is dropped while the parser fields are reset under
                            // unpackObjectLock_data, so this handler never holds both locks at
                            // once. It is taken again below so that every case of the following
                            // switch starts with it held, like the frame branch does.
                            mSendingLock.unlock();
                            synchronized (unpackObjectLock_data) {
                                curUnpackState = UnpackState.STX;
                                rawDataList.clear();
                                dataList.clear();
                                // The broken frame's number must be read before the parser record
                                // is replaced; the NAK below answers with this number plus 1.
                                frameNum = commFrame.getFrameNumber();
                                BluetoothLog.e(TAG, "ctrlThead--FRAMEFORMAT ERROR,frameNum =" + frameNum);
                                commFrame = new CommFrame();
                                calcLRC = 0;
                            }

                            mSendingLock.lock();
                        } else {
                            frameNum = 0;
                        }

                        BluetoothLog.w(TAG, "DeviceState=" + getDeviceState());

                        switch (getDeviceState()) {
                            case 0:
                                mSendingLock.unlock();
                                break;
                            case 1:
                                mSendingLock.unlock();
                                break;
                            case 2: {
                                if (msg.arg1 == 7) {
                                    BluetoothLog.w(TAG, "STATE_CONNECTED--lrcError=" + lrcError);
                                    // A NAK goes back only when the format error was an LRC
                                    // mismatch. Any other malformed frame is dropped without reply
                                    // and the peer's own timeout covers it.
                                    if (lrcError) {
                                        BluetoothLog.w(TAG, "STATE_CONNECTED--LRC ERROR,send NAK");
                                        CommData mCommData = new CommData((byte) 78, null);

                                        int saveOriginNumber = FrameUtil.getSendFrameNumber();
                                        // The NAK is numbered from the broken frame, as frame
                                        // number plus 1, the same rule as for ACKs.
                                        FrameUtil.setSendFrameNumber((short) (frameNum + 1));
                                        exchangeData(mCommData);
                                        FrameUtil.setSendFrameNumber((short) saveOriginNumber);
                                        lrcError = false;
                                    }
                                    mSendingLock.unlock();
                                    break;
                                }
                                if (mWaitAckTimeoutTimer != null) {
                                    mWaitAckTimeoutTimer.cancel();
                                    mWaitAckTimeoutTimer = null;
                                }
                                mSendingLock.unlock();
                                if (downloadFlag) {
                                    mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                    mDownLoadCondition.open();
                                    BluetoothLog.w(TAG, "mDownLoadCondition open--9");
                                }
                                break;
                            }
                            case 3: {// 没有收到ACK或者NAK，重发或重连
                                // A wait-for-data timeout while still sending tells a master-slave
                                // caller its request timed out. It then continues into the resend
                                // logic below like an ack timeout.
                                if (msg.arg1 == 14) {
                                    BluetoothLog.w(TAG, "wait data timeout--state=STATE_SENDING");
                                    if (!downloadFlag && commMode == 0 && isExchanging) {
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

                                // repeatCount is shared with the NAK path. Once 3 resends from
                                // either cause are used up, the next timeout reconnects instead of
                                // resending. While reconnected is true, neither of these first two
                                // branches runs.
                                if (repeatCount < 3 && !reconnected) {
                                    BluetoothLog.e(TAG, "timeout, resend data");
                                    int orignNum = FrameUtil.getSendFrameNumber();
                                    FrameUtil.setSendFrameNumber((short) (orignNum - 8));
                                    BluetoothLog.e(TAG, "resend data framNumber=" + FrameUtil.getSendFrameNumber());

                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    mWaitAckTimeoutTimer = new Timer();
                                    mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发

                                    exchangeData(commdata);
                                    FrameUtil.setSendFrameNumber((short) orignNum);
                                    repeatCount++;
                                } else if (!reconnected) {//重发次数用完，认为蓝牙链路异常，执行重连

                                    // All resends are used and no reconnect has been tried yet for
                                    // this frame. The link is taken as broken and reconnected
                                    // once.
                                    repeatCount = 0;
                                    resetSendVar();

                                    BluetoothLog.w(TAG, "STATE_SEND - Recv timeout SendData Times too many!- stopResolve");
                                    BluetoothLog.w(TAG, "send open 7");
                                    mSendFrameBlockConditione.open();

                                    // The lock is released for the whole reconnect so
                                    // WaitAckTimeoutTask, which takes mSendingLock, is not held up
                                    // by it. reconnectObjectLock keeps this reconnect from
                                    // overlapping the one run by the disconnect branch.
                                    mSendingLock.unlock();

                                    //执行重连
                                    int reconnectResult;
                                    synchronized (reconnectObjectLock) {
                                        closeResourceForReconnect();
                                        reconnectResult = openDeviceForReconnect(identifiers);
                                    }
                                    if (reconnectResult < 0) {
                                        // The lock is taken again on both outcomes so the single
                                        // unlock after this if-chain stays balanced.
                                        mSendingLock.lock();
                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }
                                        if (mWaitDataTimeoutTimer != null) {
                                            mWaitDataTimeoutTimer.cancel();
                                            mWaitDataTimeoutTimer = null;
                                        }
                                        if (downloadFlag == true) {
                                            mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                            mDownLoadCondition.open();
                                            BluetoothLog.w(TAG, "mDownLoadCondition open--10");

                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (dlCallback != null) {
                                                        dlCallback.onDownloadError(-11);
                                                    }
                                                }
                                            }.start();
                                        } else {
                                            if (isExchanging) {
                                                isExchanging = false;
                                            }

                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (mCallback != null) {
                                                        mCallback.onError(20, "Bluetooth channel disconnected");
                                                    }
                                                }
                                            }.start();
                                        }
                                    } else {
                                        mSendingLock.lock();
                                        // The device may have been closed while the lock was free;
                                        // in that case nothing is resent. Otherwise the state goes
                                        // back to sending and the stored frame is sent once more
                                        // under its old number. Setting reconnected then routes
                                        // later timeouts for this frame to the two branches below.
                                        if (mOpenState) {
                                            //重连成功，恢复发送状态并重发之前保存的数据
                                            setDeviceState(3);
                                            BluetoothLog.e(TAG, "reconnect successful--timeout, resend data");
                                            int orignNum = FrameUtil.getSendFrameNumber();
                                            FrameUtil.setSendFrameNumber((short) (orignNum - 8));
                                            BluetoothLog.e(TAG, "reconnect successful--resend data framNumber=" + FrameUtil.getSendFrameNumber());

                                            if (mWaitAckTimeoutTimer != null) {
                                                mWaitAckTimeoutTimer.cancel();
                                                mWaitAckTimeoutTimer = null;
                                            }
                                            mWaitAckTimeoutTimer = new Timer();
                                            mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发

                                            exchangeData(commdata);
                                            FrameUtil.setSendFrameNumber((short) orignNum);

                                            BluetoothLog.w(TAG, "set reconnected=true--1");

                                            reconnected = true;
                                        }
                                    }

                                } else if (reconnectSendRepeatCount >= 1) {// 重连后再次发送仍失败，提交断开

                                    // After a reconnect, the first timeout resends once and raises
                                    // reconnectSendRepeatCount to 1. The second timeout ends here:
                                    // state 0, timers stopped, the connect-state receiver dropped,
                                    // and the link reported as lost.
                                    reconnectSendRepeatCount = 0;
                                    resetSendVar();

                                    BluetoothLog.w(TAG, "STATE_SEND-reconnect--send reach max 2");
                                    mSendFrameBlockConditione.open();

                                    // State 0 is disconnected; closeResource below clears the rest
                                    // of this connection.
                                    setDeviceState(0);
                                    reconnected = false;
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }

                                    if (mWaitDataTimeoutTimer != null) {
                                        mWaitDataTimeoutTimer.cancel();
                                        mWaitDataTimeoutTimer = null;
                                    }
                                    // Quitting the broadcast thread here stops the connect-state
                                    // receiver's thread once the link is given up.
                                    if (broadcastThreadConnect != null) {
                                        broadcastThreadConnect.quit();
                                        broadcastThreadConnect = null;
                                    } else {
                                        BluetoothLog.w(TAG, "broadcastThreadConnect=null");
                                    }

                                    BluetoothLog.w(TAG, "ctrlThread()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);

                                    // The flag is static and shared by all instances. It is
                                    // cleared only when unregistering succeeds; an unregister that
                                    // throws leaves it set.
                                    if (ConnectStateReceiverRegistered) {
                                        try {
                                            mContext.unregisterReceiver(bluetoothConnectStateRequest);
                                            ConnectStateReceiverRegistered = false;
                                        } catch (IllegalArgumentException e) {
                                            BluetoothLog.w(TAG, "Receiver not registered--14--");
                                        } catch (Exception e) {
                                            BluetoothLog.w(TAG, "--unknown Exception catched--60--");
                                        }

                                    }

                                    BluetoothLog.e(TAG, "reconnect--send reach max 2, set STATE_DISCONNECT");

                                    if (downloadFlag == true) {
                                        mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                        mDownLoadCondition.open();
                                        BluetoothLog.w(TAG, "mDownLoadCondition open--11");

                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (dlCallback != null) {
                                                    dlCallback.onDownloadError(-11);
                                                }
                                            }
                                        }.start();
                                    } else {
                                        if (isExchanging) {
                                            isExchanging = false;
                                        }
                                        //最终提交失败
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (mCallback != null) {
                                                    mCallback.onError(20, "Bluetooth channel disconnected");
                                                }
                                            }
                                        }.start();
                                    }

                                    //清除此次连接
                                    mSendingLock.unlock();
                                    // The lock is released around closeResource and taken back
                                    // afterwards, only so the unlock after this if-chain stays
                                    // balanced.
                                    closeResource();
                                    mSendingLock.lock();
                                } else {
                                    BluetoothLog.e(TAG, "reconnect successful--timeout, resend data");
                                    int orignNum = FrameUtil.getSendFrameNumber();
                                    FrameUtil.setSendFrameNumber((short) (orignNum - 8));
                                    BluetoothLog.e(TAG, "reconnect successful--resend data framNumber=" + FrameUtil.getSendFrameNumber());

                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    mWaitAckTimeoutTimer = new Timer();
                                    mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发

                                    exchangeData(commdata);
                                    FrameUtil.setSendFrameNumber((short) orignNum);
                                    reconnectSendRepeatCount++;
                                }
                                mSendingLock.unlock();
                                break;
                            }
                            case 4: {
                                if (msg.arg1 == 7) {
                                    BluetoothLog.w(TAG, "STATE_RECVING--lrcError=" + lrcError);

                                    if (lrcError) {
                                        BluetoothLog.w(TAG, "STATE_RECVING--LRC ERROR,send NAK");
                                        CommData mCommData = new CommData((byte) 78, null);

                                        final int saveOriginNumber = FrameUtil.getSendFrameNumber();
                                        FrameUtil.setSendFrameNumber((short) (frameNum + 1));
                                        exchangeData(mCommData);
                                        FrameUtil.setSendFrameNumber((short) saveOriginNumber);
                                        lrcError = false;
                                    }
                                    mSendingLock.unlock();
                                    break;
                                }

                                resetSendVar();

                                if (mWaitAckTimeoutTimer != null) {
                                    mWaitAckTimeoutTimer.cancel();
                                    mWaitAckTimeoutTimer = null;
                                }

                                if (mWaitDataTimeoutTimer != null) {
                                    mWaitDataTimeoutTimer.cancel();
                                    mWaitDataTimeoutTimer = null;
                                }

                                mSendingLock.unlock();

                                // A data timeout in a download is reported as DOWNLOAD_TIMEOUT,
                                // not as an error. The download loop decides what to do next.
                                if (msg.arg1 == 14) {
                                    BluetoothLog.w(TAG, "wait data timeout--state=STATE_RECVING");
                                    if (downloadFlag) {
                                        mDownloadState = DownloadState.DOWNLOAD_TIMEOUT;
                                        mDownLoadCondition.open();
                                        BluetoothLog.w(TAG, "mDownLoadCondition open--12");
                                        break;
                                    }
                                    BluetoothLog.w(TAG, "ctrlThead:timeout,commMode=" + commMode + ",isExchanging=" + isExchanging);
                                    if (commMode == 0 && isExchanging) {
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
                                    break;
                                }

                                // Any other error while receiving fails a download with -100.
                                // Outside a download it ends the exchange and is reported with its
                                // own code.
                                if (downloadFlag) {
                                    mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                    mDownLoadCondition.open();
                                    BluetoothLog.w(TAG, "mDownLoadCondition open--13");
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            if (dlCallback != null) {
                                                dlCallback.onDownloadError(-100);
                                            }
                                        }
                                    }.start();
                                    break;
                                }

                                if (isExchanging) {
                                    isExchanging = false;
                                }
                                // Code 5 is the ack timeout. WaitAckTimeoutTask only posts it in
                                // state 3 or 5, so in state 4 it was queued before the state
                                // changed and is dropped without a report.
                                if (returnCode.getCode() == 5) {
                                    break;
                                }
                                new Thread() {
                                    @Override
                                    public void run() {
                                        if (mCallback != null) {
                                            mCallback.onError(returnCode.getCode(), returnCode.getCodeDespriction());
                                        }
                                    }
                                }.start();
                                break;
                            }
                            case 5: {//取消中未收到回应
                                BluetoothLog.e(TAG, "2--cancel failed!");
                                BluetoothLog.e(TAG, "2--mCancelCount=" + mCancelCount);
                                mCancelCount++;
                                // mCancelCount is shared with the frame branch, so missing replies
                                // and wrong replies together allow two cancel resends before error
                                // 13.
                                if (mCancelCount > 2) {

                                    resetSendVar();

                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }

                                    if (mWaitDataTimeoutTimer != null) {
                                        mWaitDataTimeoutTimer.cancel();
                                        mWaitDataTimeoutTimer = null;
                                    }

                                    mSendingLock.unlock();

                                    BluetoothLog.e(TAG, "2--Cancel repeat>2, return failed");
                                    if (downloadFlag) {
                                        mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                        mDownLoadCondition.open();
                                        BluetoothLog.w(TAG, "mDownLoadCondition open--14");
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (dlCallback != null) {
                                                    dlCallback.onDownloadError(-10);
                                                }
                                            }
                                        }.start();
                                    } else {
                                        if (isExchanging) {
                                            isExchanging = false;
                                        }
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (mCallback != null) {
                                                    mCallback.onError(13, "Cancel failed.");//cancel超时本身也是一个错误就得提交
                                                }
                                            }
                                        }.start();
                                    }

                                } else {
                                    BluetoothLog.e(TAG, "2--repeat send Cancel ");
                                    mAckTimeout = 1000L;
                                    CommData cancelData = new CommData((byte) 67, null);
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    mWaitAckTimeoutTimer = new Timer();
                                    mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发
                                    exchangeData(cancelData);

                                    mSendingLock.unlock();
                                }

                                break;
                            }
                            case 6: {//关闭通信中未收到回应
                                BluetoothLog.e(TAG, "shutdown failed!");
                                mShutDownCount++;
                                // Two resends of the shutdown frame are allowed. The third missing
                                // reply releases the waiting caller anyway, so shutdown never
                                // blocks for good.
                                if (mShutDownCount > 2) {

                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }

                                    if (mWaitDataTimeoutTimer != null) {
                                        mWaitDataTimeoutTimer.cancel();
                                        mWaitDataTimeoutTimer = null;
                                    }
                                    mSendingLock.unlock();

                                    mShutDownCondition.open();

                                    if (downloadFlag) {
                                        mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                        mDownLoadCondition.open();
                                        BluetoothLog.w(TAG, "mDownLoadCondition open--15");
                                    } else {
                                        if (isExchanging) {
                                            isExchanging = false;
                                        }
                                    }

                                } else {
                                    mAckTimeout = 1000L;
                                    CommData shutdownData = new CommData((byte) 83, null);
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    mWaitAckTimeoutTimer = new Timer();
                                    mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发
                                    exchangeData(shutdownData);

                                    mSendingLock.unlock();
                                    //继续等关闭结果
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }

            };

            // Blocks until a disconnect in states 2 to 5 quits this looper; the thread ends after
            // that.
            Looper.loop();
        }}
	
	///////////////////////////////////
	////////// ExchangeThread //////////////
	//////////////////////////////////
	private class ExchangeThread extends Thread 
	{
		
		private BluetoothSocket socket;
		private final InputStream inputStream;
		
		private final OutputStream outputStream;
		
		public ExchangeThread(BluetoothSocket sock) 
		{	
			
			BluetoothLog.w("BluetoothCommManager", "create ExchangeThread");
			socket = sock;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
	    
			// Get the BluetoothSocket input and output streams
			try 
			{
				// If either getter fails, that stream stays null and run() ends through its
				// NullPointerException handler.
				tmpIn = sock.getInputStream();
				tmpOut = sock.getOutputStream();
			} catch (IOException e) 
			{
				BluetoothLog.e("BluetoothCommManager", "temp sockets not created", e);
			} catch (NullPointerException e) {
				BluetoothLog.e("BluetoothCommManager", "ExchangeThread--socket=null,return now", e);
			}
				
			inputStream = tmpIn;
			outputStream = tmpOut;
		}
		
		@Override
		public void run() 
		{
			int readLen = 0;
			byte[] buffer = new byte[4 * 1024];
			
			try 
			{			
				while (true) 
				{
					// Checked once per poll, so a user close stops the loop within about 10 ms
					// plus any read in progress.
					if(userCloseDevice){
						BluetoothLog.w("BluetoothCommManager", "user close device, so exit ExchangeThread");
						break;
					}
					
					// The lock is held across the adapter check, the available() test and the
					// read, so cancel() cannot close the socket in the middle of them.
					msocketLock.lock();
					
					// bluetooth was disabled: stop communication and report the lost link
					if(!mBluetoothAdapter.isEnabled()){
					   BluetoothLog.w("BluetoothCommManager", "BluetoothAdapter is disabled");
					   if (msocketLock != null) {
							try {
								msocketLock.unlock();
							} catch (java.lang.IllegalMonitorStateException e) {
								BluetoothLog.e("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
							} 
						}
					   // Code 20 goes to the control handler on every lost-link path here and in
					   // write(). It is skipped when the user closed the device, because that
					   // close is expected.
					   if(!userCloseDevice && mCtrlHandler != null){
							Message message = mCtrlHandler.obtainMessage();
							message.arg1 = 20;
							message.obj = null;
							message.sendToTarget();
						}
					   break;
					}
					
					if(socket==null){
						msocketLock.unlock();
						break;
					}
					else{
					
						// Reads only when bytes are already waiting, so read() normally returns at
						// once instead of blocking while the lock is held.
						if(inputStream.available() != 0){
							BluetoothLog.w("BluetoothCommManager", "begin read");
							// Static and unsynchronized; cancel() checks it to decide whether to
							// wait for the lock or close the socket at once.
							readBlockFlag = true;
							BluetoothLog.w("BluetoothCommManager", "begin read------22222");
							
							for (int i=0; i < buffer.length; i++){
								buffer[i] = 0;
							}
							
							readLen = inputStream.read(buffer);
							readBlockFlag = false;
							
							if (readLen > 0){
								// Copied into a new array because the 4 KB buffer is reused on the
								// next pass; for example, 37 bytes read give a 37-byte array with
								// arg1 = 37.
								byte realBuff[] = new byte[readLen];
								System.arraycopy(buffer, 0, realBuff, 0, readLen);
								BluetoothLog.e("BluetoothCommManager", "read thread readLen=" +  readLen);
								
								if(mUnpackDataHandler != null)
									mUnpackDataHandler.obtainMessage(2, readLen, -1, realBuff).sendToTarget();
							}
						}
						
						// Released before sleeping so cancel() and other lock users can get in
						// between polls.
						msocketLock.unlock();
						
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
						
				}
			} 
			catch (IOException e) 
			{
				BluetoothLog.e("BluetoothCommManager", "IOException in ExchangeThread run()");
				
				// The exception may be thrown before lock() or after unlock(), so this unlock may
				// find the lock not held; that case is caught and logged.
				if (msocketLock != null) {
					try {
						msocketLock.unlock();
					} catch (java.lang.IllegalMonitorStateException e1) {
						BluetoothLog.e("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
					} 
				}
					
				if(!userCloseDevice && mCtrlHandler != null){
					Message message = mCtrlHandler.obtainMessage();
					message.arg1 = 20;
					message.obj = null;
					message.sendToTarget();
				}				
			}
			catch (NullPointerException e) 
			{
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager", "NullPointerException in ExchangeThread run()");
				
				if (msocketLock != null) {
					try {
						msocketLock.unlock();
					} catch (java.lang.IllegalMonitorStateException e1) {
						BluetoothLog.e("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
					} 
				}
			}
		    catch(Exception e){
		    	e.printStackTrace();
		    	BluetoothLog.e("BluetoothCommManager", "unknown Exception in ExchangeThread run()");
		    	
		    	if (msocketLock != null) {
					try {
						msocketLock.unlock();
					} catch (java.lang.IllegalMonitorStateException e1) {
						BluetoothLog.e("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
					} 
				}
		    }		
		}
		
		public void write(byte[] buffer) 
		{
			try 
			{
				outputStream.write(buffer);
			} catch (IOException e) 
			{
				BluetoothLog.e("BluetoothCommManager", "Exception during write", e);
				if (mCtrlHandler != null) {
					Message message = mCtrlHandler.obtainMessage();
				   	  message.arg1 = 20; 
				   	  message.obj = null;
				   	  message.sendToTarget();
				}
			}
		
		}
		
		public void cancel2() {
			try {
				BluetoothLog.w("BluetoothCommManager", "ExchangeThread--cancel()");
				
				// A read in progress holds the lock, so waiting for it would stall; closing the
				// socket is what ends the blocked read.
				if(readBlockFlag == true){// latency read, close socket directly
					BluetoothLog.w("BluetoothCommManager", "ExchangeThread--cancel()--readBlockFlag=" + readBlockFlag);
					
					if(socket != null){
						socket.close();
						socket = null;
					}
				}
				else{
					boolean bLock = false;
					try {
						// Waits up to 1 second; the socket is closed even if the lock was not
						// taken, and it is unlocked only if it was.
						bLock = msocketLock.tryLock(1L, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					BluetoothLog.w("BluetoothCommManager", "ExchangeThread--cancel()--get socketObjectLock");
					
					if(socket != null){
						socket.close();
						socket = null;
					}
				
					if(bLock){
						msocketLock.unlock();
					}
				}
				
			} catch (IOException e) {
				BluetoothLog.e("BluetoothCommManager", "close() of connect socket failed", e);
			}
		}}

	/**
	 * Opens the RFCOMM link to the device. It first tries the socket it was given, with the
	 * recorded delay, then falls back to method 1, method 3 and method 2 in that order. Every exit
	 * except the openFailedReturned ones writes mSetupConnectionSuccess and then opens
	 * mSetupConnectionCondition, so the waiter always reads a settled result.
	 */
	private class SetupConnectionThread extends Thread {
		private final BluetoothDevice device;

        private BluetoothSocket socket;

		// bluetooth connection parameter
		private int method1Flag = 0;
		private int connectAttempts = 0;
		private int method3Flag = 0;

		@SuppressLint("NewApi")
		public SetupConnectionThread(BluetoothDevice dev) 
		{
			BluetoothSocket tmpSocket = null;
			device = dev;

			method1Flag = 0;
			connectAttempts = 0;
			method3Flag = 0;
			// Priority: saved file parameters, then mBluetoothCommParameter, which must be
			// non-null when the file load returns null, then test-mode values over both.
			BluetoothCommParam par = loadBluetoothCommParameterFromFileSystem(mContext);

			if (par == null) {
				BluetoothLog.w("BluetoothCommManager","load par from FileSystem failed, load it from base table");
				
				// default
				rfCommMethod = mBluetoothCommParameter.XCP_getRfCommMethod();
				sleepTime = mBluetoothCommParameter.XCP_getSleepTime();
				needPair = mBluetoothCommParameter.XCP_getNeedPair();
				
				String phonemodel = Build.MODEL;
				
				BluetoothLog.w("BluetoothCommManager","phone model=" + phonemodel + ",RfCommMethod="+rfCommMethod+",sleepTime="+sleepTime+",needPair="+needPair);
			} 
			else {
				BluetoothLog.w("BluetoothCommManager", "load par from FileSystem successful");
				
				rfCommMethod = par.XCP_getRfCommMethod();
				sleepTime = par.XCP_getSleepTime();
				needPair = par.XCP_getNeedPair();
				
				BluetoothLog.w("BluetoothCommManager", "phone model=" + Build.MODEL + ",RfCommMethod=" + rfCommMethod+",sleepTime="+sleepTime+",needPair="+needPair);
			}
			///////////////
			if(isTestMode){
				BluetoothLog.w("BluetoothCommManager","isTestMode-user parameter:needPair="+TestMode_needPair+",rfCommMethod="+TestMode_RfCommMethodNum+",sleepTime="+TestMode_SleepTime);
				needPair = TestMode_needPair;
				rfCommMethod = TestMode_RfCommMethodNum;
				sleepTime = TestMode_SleepTime;
			}
			else{
				BluetoothLog.w("BluetoothCommManager", "is not in TestMode");
			}
			
			// The test-mode override applies to one connection setup only.
			isTestMode = false;//immediately set testmode=false
					
			// TestMode_* now mirror the effective values, so they show what the last setup used.
			TestMode_needPair = needPair;
			TestMode_SleepTime = sleepTime;
			TestMode_RfCommMethodNum = rfCommMethod;
			
			//////////////

			BluetoothLog.w("BluetoothCommManager", "Build.VERSION.SDK_INT="+Build.VERSION.SDK_INT);
			
			// Applied after the TestMode_* copy, so TestMode_RfCommMethodNum keeps the value from
			// before this override.
			if(Build.VERSION.SDK_INT < 10){//if system version lower that 2.3.3,should use createRfcommSocketToServiceRecord method
				BluetoothLog.w("BluetoothCommManager", "Build.VERSION.SDK_INT<10,use RfCommMethod 3");
				rfCommMethod = 3;
			}
			// ///////
			try {
			
				// /
				if (rfCommMethod == 1) {
					BluetoothLog.w("BluetoothCommManager",("RfCommMethod=" + rfCommMethod + "," + "phone model=" + Build.MODEL));
					method1Flag = 1;
					tmpSocket = ClsUtils.createInsecureRfcommSocketToServiceRecord(dev.getClass(), dev,SPP_UUID);
					

				}

				// //
				else if (rfCommMethod == 2) {
					BluetoothLog.w("BluetoothCommManager",
							("RfCommMethod=" + rfCommMethod + "," + "phone model=" + Build.MODEL));
					connectAttempts = 1;
					tmpSocket = ClsUtils.createInsecureRfcommSocket(dev.getClass(), dev, 6);
					
				} 
				// ///////////////
				else if (rfCommMethod == 3) {
					BluetoothLog.w("BluetoothCommManager",("RfCommMethod=" + rfCommMethod + "," + "phone model=" + Build.MODEL));
					method3Flag = 1;
					tmpSocket = dev.createRfcommSocketToServiceRecord(SPP_UUID);
					
				} 
				// //////////
				else {
					// Any value other than 1, 2 or 3, including the unset -1, falls back to method
					// 3 and is stored as 3.
					BluetoothLog.w("BluetoothCommManager", "RfCommMethod is default,phone model=" + Build.MODEL);
					method3Flag = 1;
					rfCommMethod = 3;
					tmpSocket = dev.createRfcommSocketToServiceRecord(SPP_UUID);
					
				}

				// ////////
			} catch (IOException e) {
				BluetoothLog.e("BluetoothCommManager", "create() failed", e);
			} catch (IllegalArgumentException e) {
				BluetoothLog.e("BluetoothCommManager", "IllegalArgumentException-", e);
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				BluetoothLog.e("BluetoothCommManager", "NoSuchMethodException-", e);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				BluetoothLog.e("BluetoothCommManager", "IllegalAccessException-", e);
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				BluetoothLog.e("BluetoothCommManager", "InvocationTargetException-", e);
				e.printStackTrace();
			}
			socket = tmpSocket;
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			BluetoothLog.w("BluetoothCommManager", "BEGIN ConnectThread ");
			boolean success = false;

			// An abort requested before the thread ran ends the open at once, without touching the
			// socket.
			if (isBreakOpenProcess) {
				BluetoothLog.e("BluetoothCommManager", "user BreakOpenProcess--1");
				if (mSetupConnectionThread != null) {
					mSetupConnectionThread = null;
				}
				mSetupConnectionSuccess = false;
				mSetupConnectionCondition.open();
				return;
			}

			// With no initial socket, the thread goes straight to the fallback methods.
			if (socket != null) {
				if (sleepTime == 1000) {
					try {
						BluetoothLog
								.w("BluetoothCommManager",
										"BEGIN mmSocket.connect()--0--sleep 1s--par file indicate sleep 1s");
						// In no-delay mode connect() is called at once. Otherwise a device that
						// needs pairing waits 1s if it was bonded last time and 3s if not; all
						// others wait 1s.
						if (TestMode_notDelay) {
							BluetoothLog.w("BluetoothCommManager",
									"user set no delay,so no delay--1");
						} else if (needPair == 1) {
							// if need pair,check bondedLastTime
							if (bondedLastTime) {
								BluetoothLog
										.w("BluetoothCommManager",
												"par file indicate need pair,bonded Last Time,so sleep 1s");
								Thread.sleep(1000);
							} else {
								BluetoothLog
										.w("BluetoothCommManager",
												"par file indicate need pair,not bonded Last Time,so sleep 3s");
								Thread.sleep(3000);
							}
						} else {
							// not need pair,sleep 1s
							BluetoothLog
									.w("BluetoothCommManager",
											"par file indicate need not pair,so sleep 1s");
							Thread.sleep(1000);
						}
						BluetoothLog.w("BluetoothCommManager",
								"BEGIN mmSocket.connect()");
						socket.connect();
						// The first flag set wins, so method 1 is reported ahead of 2 and 3 when
						// several are set.
						if (method1Flag == 1) {
							TestMode_RfCommMethodNum = 1;
						} else if (connectAttempts == 1) {
							TestMode_RfCommMethodNum = 2;
						} else if (method3Flag == 1) {
							TestMode_RfCommMethodNum = 3;
						}
						// save record
						sleepTime = 1000;
						// when pair success and connect failed, need set need
						// pair to 0
						if (needPair_adjust == 0) {
							needPair = needPair_adjust;
						}
						// The record is written only after connect() succeeds, so a failed attempt
						// never overwrites the stored method, delay or pair setting.
						BluetoothCommParam param = new BluetoothCommParam(
								rfCommMethod, sleepTime, needPair);
						if (!saveBluetoothCommParameterToFileSystem(mContext,
								param)) {
							BluetoothLog.e("BluetoothCommManager",
									"saveBluetoothCommParameterToFileSystem() failed");
						}

						success = true;
					} catch (IOException ce) {
						BluetoothLog.e("BluetoothCommManager",
								"connect failed--1--IOException--message="
										+ ce.getMessage());
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel3();
						}
						// "Host is down" ends the whole open with failure; none of the remaining
						// methods are tried.
						if (ce.getMessage().contains("Host is down")) {
							mSetupConnectionThread = null;
							mSetupConnectionSuccess = false;
							mSetupConnectionCondition.open();
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						BluetoothLog.e("BluetoothCommManager",
								"connect failed--1--InterruptedException");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel3();
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
						BluetoothLog.e("BluetoothCommManager",
								"connect failed--1--NullPointerException");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel3();
						}
					}

					// stop here if the open has already been reported as failed
					if (openFailedReturned) {
						BluetoothLog
								.e("BluetoothCommManager",
										"openFailedReturned,setup thread now return--1");
						// This path returns without opening the condition, because the open has
						// already been reported as failed; it only counts the blocked thread.
						mOpenFailedBlockCounts++;
						return;
					}

					// retry with the recorded connect method and a 3s delay
					if (!success) {
						// The retry of the recorded method is skipped entirely in no-delay mode.
						if (TestMode_notDelay) {
							BluetoothLog.w("BluetoothCommManager",
									"user set no delay,so no try delay 3s--1");
						} else {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// The retry is abandoned when the open is cancelled, a calibration is
							// running or the device is being reopened with parameters.
							if (isBreakOpenProcess || isCalibrating || isOpenWithPara) {
								BluetoothLog.e("BluetoothCommManager", "user BreakOpenProcess--2");
								BluetoothLog.e("BluetoothCommManager", "isBreakOpenProcess="
										+ isBreakOpenProcess + ",isCalibrating="
										+ isCalibrating + ",isOpenWithPara="
										+ isOpenWithPara + ",pairing=" + pairing);

								if (mSetupConnectionThread != null) {
									mSetupConnectionThread = null;
								}
								mSetupConnectionSuccess = false;
								mSetupConnectionCondition.open();
								return;
							}

							try {
								BluetoothSocket retrySocket;
								// The retry rebuilds the socket for the recorded method and waits
								// 3s. Any rfCommMethod other than 1, 2 or 3 uses the method 1
								// construction, and a success here records sleepTime as 3000.
								if (rfCommMethod == 1) {
									BluetoothLog.w("BluetoothCommManager",
											"sleep 1s failed,try sleep 3s--RfCommMethod=1");
									method1Flag = 1;
									retrySocket = ClsUtils
											.createInsecureRfcommSocketToServiceRecord(
													device.getClass(), device, SPP_UUID);
								} else if (rfCommMethod == 2) {
									BluetoothLog.w("BluetoothCommManager",
											"sleep 1s failed,try sleep 3s--RfCommMethod=2");
									connectAttempts = 1;
									retrySocket = ClsUtils.createInsecureRfcommSocket(
											device.getClass(), device, 6);
								} else if (rfCommMethod == 3) {
									BluetoothLog.w("BluetoothCommManager",
											"sleep 1s failed,try sleep 3s--RfCommMethod=3");
									method3Flag = 1;
									retrySocket = device
											.createRfcommSocketToServiceRecord(SPP_UUID);
								} else {
									BluetoothLog.w("BluetoothCommManager",
											"sleep 1s failed,try sleep 3s--RfCommMethod is default");
									method1Flag = 1;
									retrySocket = ClsUtils
											.createInsecureRfcommSocketToServiceRecord(
													device.getClass(), device, SPP_UUID);
								}
								socket = retrySocket;
								if (socket == null) {
									BluetoothLog.e("BluetoothCommManager",
											"mmSocket == null--1--");
								} else {
									Thread.sleep(3000);
									BluetoothLog
											.w("BluetoothCommManager",
													"BEGIN mmSocket.connect()--0--sleep 1s failed,try sleep 3s-- ");
									socket.connect();
									if (method1Flag == 1) {
										TestMode_RfCommMethodNum = 1;
									} else if (connectAttempts == 1) {
										TestMode_RfCommMethodNum = 2;
									} else if (method3Flag == 1) {
										TestMode_RfCommMethodNum = 3;
									}
									// save record
									sleepTime = 3000;
									if (needPair_adjust == 0) {
										needPair = needPair_adjust;
									}
									BluetoothCommParam param = new BluetoothCommParam(
											rfCommMethod, sleepTime, needPair);
									if (!saveBluetoothCommParameterToFileSystem(
											mContext, param)) {
										BluetoothLog
												.e("BluetoothCommManager",
														"saveBluetoothCommParameterToFileSystem() failed");
									}
									success = true;
								}
							} catch (IOException ce) {
								BluetoothLog.e("BluetoothCommManager",
										"connect failed--1--IOException--message="
												+ ce.getMessage());
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel3();
								}

								if (ce.getMessage().contains("Host is down")) {
									mSetupConnectionThread = null;
									mSetupConnectionSuccess = false;
									mSetupConnectionCondition.open();
									return;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								BluetoothLog.e("BluetoothCommManager",
										"connect failed--1--InterruptedException");
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel3();
								}
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
								BluetoothLog.e("BluetoothCommManager",
										"connect failed--2--NullPointerException");
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel3();
								}
							}
						}
					}
				} else {
					try {
						// if no delay for test mode
						if (TestMode_notDelay) {
							BluetoothLog.w("BluetoothCommManager",
									"user set no delay,so no delay--2");
						} else {
							Thread.sleep(3000);
						}
						BluetoothLog
								.w("BluetoothCommManager",
										"BEGIN mmSocket.connect()--0--sleep 3s--par file indicate sleep 3s");
						socket.connect();
						if (method1Flag == 1) {
							TestMode_RfCommMethodNum = 1;
						} else if (connectAttempts == 1) {
							TestMode_RfCommMethodNum = 2;
						} else if (method3Flag == 1) {
							TestMode_RfCommMethodNum = 3;
						}
						// save record
						sleepTime = 3000;
						// when pair success and connect failed, need set need
						// pair to 0
						if (needPair_adjust == 0) {
							needPair = needPair_adjust;
						}
						BluetoothCommParam param = new BluetoothCommParam(
								rfCommMethod, sleepTime, needPair);
						if (!saveBluetoothCommParameterToFileSystem(mContext,
								param)) {
							BluetoothLog.e("BluetoothCommManager",
									"saveBluetoothCommParameterToFileSystem() failed");
						}
						success = true;
					} catch (IOException ce) {
						BluetoothLog.e("BluetoothCommManager",
								"connect failed--1--IOException--message="
										+ ce.getMessage());
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel3();
						}

						if (ce.getMessage().contains("Host is down")) {
							mSetupConnectionThread = null;
							mSetupConnectionSuccess = false;
							mSetupConnectionCondition.open();
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						BluetoothLog.e("BluetoothCommManager",
								"connect failed--1--InterruptedException");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel3();
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
						BluetoothLog.e("BluetoothCommManager",
								"connect failed--3--NullPointerException");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel3();
						}
					}
				}
			} else {
				BluetoothLog.w("BluetoothCommManager", "mmSocket=null--0--");
			}

			// stop here if the open has already been reported as failed
			if (openFailedReturned) {
				BluetoothLog.e("BluetoothCommManager",
						"openFailedReturned,setup thread now return--2");
				mOpenFailedBlockCounts++;
				return;
			}

			BluetoothLog.w("BluetoothCommManager", "phone model=" + Build.MODEL);
			// Fallback method 1 needs API 10 or later, the level where insecure RFCOMM sockets
			// exist. All fallbacks are skipped when isreconnectOpen is set.
			if (!success && !isreconnectOpen
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {

				// connect by first method
				try {
					// After a 1s pause, the abort check below groups as (break || calibrating ||
					// openWithPara || (model "MX4" && no-delay)), since && binds tighter than ||.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 通过end task的方式不运行下边的try to connect，操作失败
				if (isBreakOpenProcess || isCalibrating || isOpenWithPara
						|| Build.MODEL.equals("MX4") && TestMode_notDelay) {
					BluetoothLog.e("BluetoothCommManager", "user BreakOpenProcess--4");
					BluetoothLog.e("BluetoothCommManager", "isBreakOpenProcess="
							+ isBreakOpenProcess + ",isCalibrating="
							+ isCalibrating + ",isOpenWithPara="
							+ isOpenWithPara + ",pairing=" + pairing);

					if (mSetupConnectionThread != null) {
						mSetupConnectionThread = null;
					}
					mSetupConnectionSuccess = false;
					mSetupConnectionCondition.open();
					return;
				}

				if (method1Flag == 0) {

					BluetoothLog.w("BluetoothCommManager",
							"try connect--RfCommMethod=1--sleep 3s ");
					// 反射得到BluetoothSocket对象
					try {
						// insecure mode
						socket = ClsUtils
								.createInsecureRfcommSocketToServiceRecord(
										device.getClass(), device, SPP_UUID);
						// The flag is set before connect(), so a failed connect still marks method
						// 1 as tried.
						method1Flag = 1;
						try {
							if (socket == null) {
								BluetoothLog.e("BluetoothCommManager",
										"mmSocket == null--2--");
							} else {
								// if no delay for test mode
								if (TestMode_notDelay) {
									BluetoothLog.w("BluetoothCommManager",
											"user set no delay,so no delay--3");
								} else {
									Thread.sleep(3000);
								}

								BluetoothLog
										.w("BluetoothCommManager",
												"BEGIN mmSocket.connect()---1 ");
								socket.connect();
								if (method1Flag == 1) {
									TestMode_RfCommMethodNum = 1;
								}

								// save record
								rfCommMethod = 1;
								// The saved delay follows the parameter file (3000 stays 3000,
								// anything else becomes 1000), not the 3s actually waited.
								// mBluetoothCommParameter must be non-null here.
								if (mBluetoothCommParameter.XCP_getSleepTime() == 3000) {
									BluetoothLog
											.w("BluetoothCommManager",
													"para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---1 ");
									sleepTime = 3000;
								} else {
									sleepTime = 1000;
								}
								// when pair success and connect failed, need set
								// need pair to 0
								if (needPair_adjust == 0) {
									needPair = needPair_adjust;
								}
								BluetoothCommParam param = new BluetoothCommParam(
										rfCommMethod, sleepTime, needPair);
								if (!saveBluetoothCommParameterToFileSystem(
										mContext, param)) {
									BluetoothLog
											.e("BluetoothCommManager",
													"saveBluetoothCommParameterToFileSystem() failed");
								}

								success = true;
							}
						} catch (IOException ce) {
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--2--IOException--message="
											+ ce.getMessage());
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}

							if (ce.getMessage().contains("Host is down")) {
								mSetupConnectionThread = null;
								mSetupConnectionSuccess = false;
								mSetupConnectionCondition.open();
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--2--InterruptedException");
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--4--NullPointerException");
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						BluetoothLog.e("BluetoothCommManager", "IllegalArgumentException-", e);
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						BluetoothLog.e("BluetoothCommManager", "NoSuchMethodException-", e);
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						BluetoothLog.e("BluetoothCommManager", "IllegalAccessException-", e);
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						BluetoothLog.e("BluetoothCommManager", "InvocationTargetException-", e);
						e.printStackTrace();
					}
				}
			}

			// stop here if the open has already been reported as failed
			if (openFailedReturned) {
				BluetoothLog.e("BluetoothCommManager",
						"openFailedReturned,setup thread now return--3");
				mOpenFailedBlockCounts++;
				return;
			}

			// connect by second method
			if (!success && !isreconnectOpen) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 通过end task的方式不运行下边的try to connect，操作失败
				if (isBreakOpenProcess || isCalibrating || isOpenWithPara
						|| Build.MODEL.equals("MX4") && TestMode_notDelay) {
					BluetoothLog
							.e("BluetoothCommManager", "isBreakOpenProcess="
									+ isBreakOpenProcess + ",isCalibrating="
									+ isCalibrating + ",isOpenWithPara="
									+ isOpenWithPara + ",pairing=" + pairing);
					BluetoothLog.e("BluetoothCommManager", "user BreakOpenProcess--5");

					if (mSetupConnectionThread != null) {
						mSetupConnectionThread = null;
					}
					mSetupConnectionSuccess = false;
					mSetupConnectionCondition.open();
					return;
				}

				// Method 3 uses the platform's secure socket for SPP_UUID, with no reflection.
				if (method3Flag == 0) {
					BluetoothLog.w("BluetoothCommManager",
							"try connect--RfCommMethod=3--sleep 3s ");
					try {
						BluetoothLog.w("BluetoothCommManager", "RfCommMethod=3 ");
						socket = device
								.createRfcommSocketToServiceRecord(SPP_UUID);
						method3Flag = 1;
						try {
							if (socket == null) {
								BluetoothLog.e("BluetoothCommManager",
										"mmSocket == null--3--");
							} else {
								// if no delay for test mode
								if (TestMode_notDelay) {
									BluetoothLog.w("BluetoothCommManager",
											"user set no delay,so no delay--4");
								} else {
									Thread.sleep(3000);
								}

								BluetoothLog
										.w("BluetoothCommManager",
												"BEGIN mmSocket.connect()---3 ");
								socket.connect();
								if (method3Flag == 1) {
									TestMode_RfCommMethodNum = 3;
								}

								// save record
								rfCommMethod = 3;
								if (mBluetoothCommParameter.XCP_getSleepTime() == 3000) {
									BluetoothLog
											.w("BluetoothCommManager",
													"para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---2 ");
									sleepTime = 3000;
								} else {
									sleepTime = 1000;
								}
								// when pair success and connect failed, need set
								// need pair to 0
								if (needPair_adjust == 0) {
									needPair = needPair_adjust;
								}
								BluetoothCommParam param = new BluetoothCommParam(
										rfCommMethod, sleepTime, needPair);
								if (!saveBluetoothCommParameterToFileSystem(
										mContext, param)) {
									BluetoothLog
											.e("BluetoothCommManager",
													"saveBluetoothCommParameterToFileSystem() failed");
								}

								success = true;
							}
						} catch (IOException ce) {
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--4--IOException--message="
											+ ce.getMessage());
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}

							if (ce.getMessage().contains("Host is down")) {
								mSetupConnectionThread = null;
								mSetupConnectionSuccess = false;
								mSetupConnectionCondition.open();
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--1--InterruptedException");
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--6--NullPointerException");
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						BluetoothLog.e("BluetoothCommManager", "IllegalArgumentException-", e);
						e.printStackTrace();
					}
				}
			}

			// stop here if the open has already been reported as failed
			if (openFailedReturned) {
				BluetoothLog.e("BluetoothCommManager",
						"openFailedReturned,setup thread now return--4");
				mOpenFailedBlockCounts++;
				return;
			}

			// connect by third method
			if (!success && !isreconnectOpen) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 通过end task的方式不运行下边的try to connect，操作失败
				if (isBreakOpenProcess || isCalibrating || isOpenWithPara
						|| Build.MODEL.equals("MX4") && TestMode_notDelay) {
					BluetoothLog.e("BluetoothCommManager", "user BreakOpenProcess--6");
					BluetoothLog.e("BluetoothCommManager", "isBreakOpenProcess="
							+ isBreakOpenProcess + ",isCalibrating="
							+ isCalibrating + ",isOpenWithPara="
							+ isOpenWithPara + ",pairing=" + pairing);

					if (mSetupConnectionThread != null) {
						mSetupConnectionThread = null;
					}
					mSetupConnectionSuccess = false;
					mSetupConnectionCondition.open();
					return;
				}

				// Method 2 is tried last. connectAttempts serves as its tried flag, not as a
				// counter.
				if (connectAttempts == 0) {
					BluetoothLog.w("BluetoothCommManager",
							"try connect--RfCommMethod=2--sleep 3s ");

					// reflective bluetooth socket object
					try {
						BluetoothLog.w("BluetoothCommManager", "RfCommMethod=2 ");
						socket = ClsUtils.createInsecureRfcommSocket(
								device.getClass(), device, 6);
						connectAttempts = 1;
						try {
							if (socket == null) {
								BluetoothLog.e("BluetoothCommManager",
										"mmSocket == null--4--");
							} else {
								// if no delay for test mode
								if (TestMode_notDelay) {
									BluetoothLog.w("BluetoothCommManager",
											"user set no delay,so no delay--5");
								} else {
									Thread.sleep(3000);
								}

								BluetoothLog
										.w("BluetoothCommManager",
												"BEGIN mmSocket.connect()---2 ");
								socket.connect();
								if (connectAttempts == 1) {
									TestMode_RfCommMethodNum = 2;
								}

								// save record
								rfCommMethod = 2;
								if (mBluetoothCommParameter.XCP_getSleepTime() == 3000) {
									BluetoothLog
											.w("BluetoothCommManager",
													"para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---2 ");
									sleepTime = 3000;
								} else {
									sleepTime = 1000;
								}
								// when pair success and connect failed, need set
								// need pair to 0
								if (needPair_adjust == 0) {
									needPair = needPair_adjust;
								}
								BluetoothCommParam param = new BluetoothCommParam(
										rfCommMethod, sleepTime, needPair);
								if (!saveBluetoothCommParameterToFileSystem(
										mContext, param)) {
									BluetoothLog
											.e("BluetoothCommManager",
													"saveBluetoothCommParameterToFileSystem() failed");
								}

								success = true;
							}
						} catch (IOException ce) {
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--3--IOException--message="
											+ ce.getMessage());
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}

							if (ce.getMessage().contains("Host is down")) {
								mSetupConnectionThread = null;
								mSetupConnectionSuccess = false;
								mSetupConnectionCondition.open();
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--3--InterruptedException");
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--7--NullPointerException");
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}

			// Reached when every allowed method failed or was skipped, including when there was no
			// socket and isreconnectOpen was set.
			if (!success) {
				BluetoothLog.e("BluetoothCommManager", "connect failed");
				mSetupConnectionThread = null;
				mSetupConnectionSuccess = false;
				mSetupConnectionCondition.open();
				return;
			}
			BluetoothLog.w("BluetoothCommManager", "connect ok");
			// Start the thread to manage the connection and perform
			// transmissions
			if (mExchangeThread != null) {
				mExchangeThread.cancel2();
				mExchangeThread = null;
			}
			mExchangeThread = new ExchangeThread(socket);
			mExchangeThread.start();
			try {
				// Short pause between starting the exchange thread and sending the first frame
				// through it.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// On a fresh open the chosen settings are sent to the device. The payload is the
			// method byte, the sleep time high byte, the sleep time low byte, then the model name
			// bytes.
			if (!isreconnectOpen) {
				BluetoothLog.w("BluetoothCommManager", "send PARAMATER");
				CommData data = null;
				List<Byte> ds = new ArrayList<Byte>();
				// The cast keeps only the low 8 bits, so an rfCommMethod of -1 is sent as 0xFF.
				byte rfCommMethodTemp = (byte) rfCommMethod;
				// Big-endian split, for example 3000 = 0x0BB8 gives hi 0x0B (11) and lo 0xB8
				// (184), and 1000 = 0x03E8 gives 3 and 232.
				byte sleepTemeTempHi = (byte) ((sleepTime >> 8) & 0x00ff);
				byte sleepTemeTempLow = (byte) (sleepTime & 0x00ff);
				String phoneModel = Build.MODEL;

				BluetoothLog.w("BluetoothCommManager", "phoneModel =" + phoneModel
						+ ",rfCommMethod = " + (int) rfCommMethodTemp
						+ ",sleepTemeHi=" + (sleepTemeTempHi & 0x00ff)
						+ ",sleepTemeLow=" + (sleepTemeTempLow & 0x00ff));
				ds.add(rfCommMethodTemp);
				ds.add(sleepTemeTempHi);
				ds.add(sleepTemeTempLow);

				// The model is encoded with the platform default charset, and its byte count is
				// not sent, so it simply fills the rest of the payload.
				for (int i = 0; i < phoneModel.getBytes().length; i++) {
					ds.add(phoneModel.getBytes()[i]);
				}

				data = new CommData((byte) 80, ds);

				exchangeData(data);
			}
			// The result must be written before open() so the thread waiting on the condition sees
			// true.
			mSetupConnectionSuccess = true;
			mSetupConnectionCondition.open();
		}

        /**
         * Closes the socket that is still being set up. If a read is blocked, the socket is closed
         * without taking msocketLock, which would not be free. Otherwise the method waits up to
         * one second for the lock and closes the socket even if it never gets it.
         */
        public void cancel3() {
            try {
                BluetoothLog.w("BluetoothCommManager",
                        "SetupConnectionThread--cancel()");

                if (readBlockFlag == true) {
                    BluetoothLog
                            .w("BluetoothCommManager",
                                    "SetupConnectionThread--cancel()--readBlockFlag="
                                            + readBlockFlag);
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }

                } else {
                    boolean superlock = false;
                    try {
                        superlock = msocketLock.tryLock(1,
                                TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BluetoothLog.w("BluetoothCommManager",
                            "SetupConnectionThread--cancel()--get socketObjectLock");

                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }

                    // Unlock only when tryLock succeeded; unlocking a lock this thread does not
                    // hold throws IllegalMonitorStateException.
                    if (superlock) {
                        msocketLock.unlock();
                    }
                }
            } catch (IOException e) {
                BluetoothLog.e("BluetoothCommManager",
                        "unable to close socket,socket during connection failure", e);
            }
        }}

    /******
     * UnpackDataThread
     ******/
    private class UnpackDataThread extends Thread {
        @Override
        public void run() {

            // Looper.prepare must come before the no-argument Handler, which binds to this
            // thread's looper. Without it the Handler constructor throws.
            Looper.prepare();

            mUnpackDataHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    Message send_msg = null;

                    BluetoothLog.w("BluetoothCommManager",
                            "UnpackDataThread handleMessage data len=:"
                                    + msg.arg1);
                    switch (msg.what) {

                        case 2:
                            byte[] rxData = (byte[]) msg.obj;

                            BluetoothLog.w("BluetoothCommManager", "data len=" + rxData.length);
                            try {
                                UnPackBluetoothFrame(rxData, rxData.length);
                            } catch (FrameParseException e) {
                                BluetoothLog.e("BluetoothCommManager", e.toString());
                                // Parse errors go to the control handler as arg1 7; msg.what is
                                // left at its default. The report is dropped when no control
                                // handler is set.
                                if (mCtrlHandler != null) {

                                    send_msg = mCtrlHandler.obtainMessage();
                                    send_msg.arg1 = 7;
                                    send_msg.obj = null;
                                    send_msg.sendToTarget();
                                }
                            }

                            break;

                        default:
                            break;
                    }
                }

            };

            // Blocks here and processes messages until the looper quits, so frame parsing runs on
            // this thread only.
            Looper.loop();

        }}}
