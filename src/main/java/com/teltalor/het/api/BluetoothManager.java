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
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.comm.api.DeviceInfo;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.locks.Lock;

/**
 * Bluetooth (RFCOMM) communication manager. Device discovery results and link-drop broadcasts are
 * turned into listener calls and control-thread messages here.
 */
@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase

{
	private static final String DEBUG_TAG = "BluetoothCommManager";
	public static final int MESSAGE_READ = 2;
	private String pinCode = "0000";
	private boolean needSetpin = false;
	private boolean defaultNeedSetpin = false;
	private String identifiers = null;// 配对指定蓝牙设备信息
	private boolean reconnected = false;
	public static PasskeyCallBack passkeyCb = null;
	public static int mPassKey = 0;

	private int reconnectSendRepeatCount = 0;
	private boolean userCloseDevice = false;
	private Timer mWaitAckTimeoutTimer = null;
	private Timer mWaitDataTimeoutTimer = null;
	private long mTransferTimeStart = 0;
	private int commMode = -1;
	private boolean isExchanging = false;
	private boolean isreconnectOpen = false;
	private BluetoothDevice btDevice = null;
	private int creabBondCount = 0;
	private int bondState = 0;
	
	private boolean isOpenWithPara = false;
	private Timer mScanTimeoutTimer = null; 
	private Set<BluetoothDevice> bondedDevices = null;

	public interface PasskeyCallBack {
		void onPasskey(int passkey);
	}

	private enum ProgressState {
		NOTSTART, START, FINISHED
	}

	/**
	 * Receive states follow the frame layout in order: STX, type byte, two-byte frame number (high
	 * first), two-byte length (high first), data, LRC, ETX.
	 */
	private enum UnpackState {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
	}

	private UnpackState curUnpackState = UnpackState.STX;
	private ArrayList<Byte> rawDataList = new ArrayList<Byte>();
	private ArrayList<Byte> dataList = new ArrayList<Byte>();
	private CommFrame commFrame = null;
	private byte calcLRC;
	private Object unpackObjectLock_data = new Object();
	private Object reconnectObjectLock = new Object();
	private boolean needWaitDataTimeout = true;

	private boolean isBreakOpenProcess = false;
	private boolean pairing = false;

	private BluetoothAdapter mBtAdapter;
	private SetupConnectionThread mSetupConnectionThread;
	private ExchangeThread mExchangeThread;
	private boolean bAbroadVersion = false;

	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	private HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;
	private boolean openFailedReturned = false;
	private boolean bondedLastTime = false;
	private boolean lrcError = false;
	private boolean isSearchComplete = false;
	private boolean lastStateIsConnected = false;

	private short rfCommMethod=-1;
	private short sleepTime=-1;	
	private short needPair=-1;	
	private short needPair_adjust=-1;		

	private ControlThread mCtrlThread = null;
	private UnpackDataThread mUnpackDataThread = null;
	private Handler mUnpackDataHandler = null;
	private ConditionVariable mSetupThreadCancelCondition = null;
	private BluetoothCommParam mBluetoothCommParameter = null;

	private int repeatCount = 0;
	private int repeatCount_wrongACK = 0;
	private ConditionVariable mSendFrameBlockConditione = null;
	private CommData commdata = null;
	/**
	 * Starts above 65535, the most two frame-number bytes can carry, so no received frame number
	 * can equal the initial value.
	 */
	private int mRcvDataFrameNumNow = 75536;
	private int mRcvDataFrameNumLast = 75536;
	private static final int MSGWHAT_BLUETOOTHADAPTER = 1;

	// 在主线程中获取默认蓝牙适配器
	private class AdapterHandler extends Handler {

		public AdapterHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			synchronized (btaObjectLock) {
				if (msg.what == MSGWHAT_BLUETOOTHADAPTER) {
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					btaObjectLock.notify();
				}
			}
		}

	};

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

	private class SearchCompleteHandler extends Handler {
		@SuppressLint("HandlerLeak")
		public SearchCompleteHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			synchronized (btSearchObjectLock) {
				if (msg.what == MSGWHAT_SEARCH_COMPLETE) {
					if ((sDeviceSearchListener != null)) {
						BluetoothLog.w(DEBUG_TAG, "complete search because stopDiscovery or timeout! isSearchComplete:" + isSearchComplete);
						// isSearchComplete is shared with the ACTION_DISCOVERY_FINISHED branch of
						// sReceiver, so discoverComplete fires once, whichever path runs first.
						if (!isSearchComplete) {
							isSearchComplete = true;
							sDeviceSearchListener.discoverComplete();
						}
					}
				}
			}
		}
	};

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

	public static final int MODE_MASTERSLAVE = 0x00;// 非双工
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
	private static final byte STX = 0x02;//类似于协议帧头
	private static final byte ETB = 0x17;
	private static final byte ETX = 0x03;//类似于协议帧尾
	
	
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	private boolean mOpenState = false;
	//接收数据状态
	private static final int STATE_RECVING = 4;
	/** no send cmd operation state */
	private boolean mSendingState = false;
	private boolean mSetupConnectionSuccess = false;
	private ConditionVariable mSetupConnectionCondition = null;
	private ConditionVariable mSetupBondCondition = null;
	private ConditionVariable mShutDownCondition = null;
	private int mCancelCount = 0;
	private int mShutDownCount = 0;
	private long mAckTimeout = 1000L;
	private long mDataTimeout = 5000L;
	private CommunicationCallBack mCallback = null;
	private int mDeviceState;
	private static final int STATE_CONNECTING = 1;
	/** connection is setup and can exchange data */
	private static final int STATE_CONNECTED = 2;
	private static final int STATE_SENDING = 3;

	private static final int STATE_DISCONNECT = 0;
	// mask mDeviceState
	private int mDeviceState_temp = -1;
	private static final int STATE_CANCEL = 5;
    private static final int STATE_CLOSING = 6;
	
	private Lock mSendingLock = null;
	private Lock msocketLock = null;
	private static final String CONNECT_STATE_REQUEST = "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED";
	private static final String PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";

	private static final int REPEAT_TIMES_MAX = 3;

	private static BluetoothManager mBtCommManager;
	private static Context mContext;
	private static String libManagerVersion = "1.5.28.0608";
	private static ConditionVariable mCloseDeviceCondition = new ConditionVariable();
	/**
	 * Standard Serial Port Profile UUID used for RFCOMM sockets.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static boolean ConnectStateReceiverRegistered = false;
	private static boolean readBlockFlag = false;
	private static Handler mCtrlHandler = null;
	private static boolean closeDevice = false;
	private static BluetoothDevice btDeviceCmp = null;
	private static boolean isTestMode = false;
	private static short TestMode_RfCommMethodNum=-1;
	private static short TestMode_needPair=-1;
	private static short TestMode_SleepTime=-1;
	private static boolean TestMode_notDelay=false;
	private static int mOpenFailedBlockCounts = 0;
	private static boolean bNoWaitAclDisconnectBroadcast = false;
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
	private boolean sOpenBluetoothSuccess = false;
	private ConditionVariable sOpenBluetoothCondition = null;
	private Context sSearchDeviceContext = null;
	private ProgressState sSearchState = ProgressState.NOTSTART;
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
	};
}
