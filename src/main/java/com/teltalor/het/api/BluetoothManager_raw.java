/*
 * Manages one raw Bluetooth link from an Android phone to a remote device: it searches for
 * devices, switches the adapter on when needed, bonds, opens an RFCOMM socket and then exchanges
 * bytes or runs a file download over it. An open call resets shared flags, registers pairing and
 * ACL-disconnect receivers, bonds if the loaded parameters ask for it, and blocks up to 60 s on
 * mSetupConnectionCondition. Meanwhile SetupConnectionThread tries socket methods, saves the
 * working parameters to a file and starts ExchangeThread. Received bytes flow ExchangeThread →
 * CtrlThread → CallbackThread → the caller's callback, with mSendingLock, msocketLock and many
 * static flags ordering sends, reads and teardown. A device must be opened before exchangeData or
 * downLoad, and a close method undoes the open.
 */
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
import android.util.Log;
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
import com.teltalor.het.comm.api.DeviceInfo;
import java.util.concurrent.locks.ReentrantLock;
import android.content.IntentFilter;
import java.util.HashMap;
import java.io.File;
import java.io.IOException;
import java.util.List;
import com.teltalor.het.tms_for_noack.L_BluetoothLog;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;


/**
 * Singleton: the constructor is private and getInstance hands out one shared object, and much of
 * the state (context, control handler, close flags, test values, the ACL receiver) is static
 * besides. Open, close and discovery methods are synchronized. Open and close also take
 * mSendingLock, the same lock CtrlThread, ExchangeThread and DataTimeoutTask take, so one long
 * open holds up every other use of the link until it returns.
 */
public class BluetoothManager_raw extends CommunicationManagerBase {

    //状态变量定义
    private enum SearchState {
        /**
         * Search progress kept in sSearchState. START is entered only through the
         * DISCOVERY_STARTED broadcast, and sReceiver reports found devices only while in START.
         * The finished broadcast, stopDiscovery and a new startDiscovery put it back to NOTSTART.
         */
        NOTSTART,
        START,
        FINISHED,
    }

	private static final String TAG_BLUETOOTH_STRING = "bluetooth";
	/**
	 * Resource path of the default parameter table; the constructor passes this same path, and the
	 * "bluetooth" tag of the line above, to CommParamLoader as literals.
	 */
	private static final String PATH_RESOURCE_STRING = "com/teltalor/het/api/BluetoothCommParams.xml";

	/**
	 * Public what code for received data; CallbackThread's handler acts only on what == 1, the
	 * code CtrlThread posts frames with.
	 */
	public static final int ON_RECEIVE	= 1;

	/**
	 * Both equal 1. AdapterHandler and SearchCompleteHandler each test msg.what against 1 on their
	 * own handler object, so the shared value causes no mix-up.
	 */
	private static final int MSGWHAT_BLUETOOTHADAPTER = 1;
	private static final int MSGWHAT_SEARCH_COMPLETE = 1;

	private static final String DEBUG_TAG                           = "BluetoothCommManager_raw";
	/**
	 * Device-state codes kept in mDeviceState. The open and close paths pass bare numbers to
	 * setDeviceState: 0 after a close or failed open, 1 while SetupConnectionThread runs, 2 once
	 * connected and idle, and 4 after a frame was written or data arrived while idle. CtrlThread
	 * forwards received data only in state 4.
	 */
	private static final int STATE_DISCONNECT                       = 0;
	private static final int STATE_CONNECTING                       = 1;
	private static final int STATE_CONNECTED                        = 2;
	private static final int STATE_SENDING                          = 3;
	private static final int STATE_RECVING                          = 4;
	private static final int STATE_CANCEL                           = 5;
	private static final int STATE_CLOSING                           = 6;

    /**
     * PIN or passkey given to the remote side while needSetpin is true. openDeviceWithSetpin
     * stores the caller's value here, and the close methods leave it in place while they clear
     * needSetpin.
     */
    private String pinCode = "0000";//Common pair password
	/**
	 * Set by openDeviceWithSetpin and cleared by every close path; while it is true the pairing
	 * receiver answers requests of variants 0, 1 and 5 with pinCode.
	 */
	private boolean needSetpin = false;//true:the Specified device need setpin
	/**
	 * When needSetpin is false and this is true, the pairing receiver uses the last four
	 * characters of the device name as the PIN and also confirms variant 2 and 3 requests itself.
	 */
	private boolean defaultNeedSetpin = false; // 取消SetupConnectionThread线程

	/**
	 * Loop condition of ExchangeThread.run and guard against reporting a disconnect. The close
	 * paths set it true before they close the socket, and each open sets it false before threads
	 * start.
	 */
	private boolean userCloseDevice = false;

	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	private static final String PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
    private static String libManagerVersion = "btRaw_1.1.4.0804";
  /**
   * Context used for receiver registration and for the parameter file. It is static, so a
   * getInstance call with another context replaces it for every caller.
   */
  private static Context mContext = null;

    /**
     * The single instance handed out by getInstance; null until the first getInstance(Context)
     * call.
     */
    private static BluetoothManager_raw mBtCommManager = null;
	/**
	 * Released by bluetoothConnectStateRequest when an ACL disconnect arrives while closeDevice is
	 * set. The close methods block on it so that the link is down before they finish, then close()
	 * it to re-arm it for the next close.
	 */
	private static ConditionVariable mCloseDeviceCondition = new ConditionVariable();
	/**
	 * Service UUID passed to both service-record socket methods (1 and 3); method 2 connects to
	 * RFCOMM channel 6 instead and does not use it.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String CONNECT_STATE_REQUEST = "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED";
    /**
     * Tracks whether bluetoothConnectStateRequest is registered on mContext. Like the receiver it
     * is static; it is set after a successful registration during an open and cleared wherever the
     * receiver is unregistered: failed opens, the close paths and a context switch in getInstance.
     */
    private static boolean ConnectStateReceiverRegistered = false;
	/**
	 * True while ExchangeThread is inside its blocking read. That read runs with msocketLock held,
	 * so cancel6 and cancel7 close the socket straight away in this case instead of trying the
	 * lock; closing the socket is what ends the read.
	 */
	private static boolean readBlockFlag = false;

    /**
     * Handler of CtrlThread, created inside its run. It is static and read from several threads:
     * ExchangeThread, DataTimeoutTask and the ACL receiver post to it only when it is non-null,
     * and the close paths set it to null after quitting its looper.
     */
    private static Handler mCtrlHandler = null;


    /**
     * Marks a close in progress; set true by the close paths and back to false by each open. Only
     * while it is true does the ACL receiver open mCloseDeviceCondition.
     */
    private static boolean closeDevice = false;

    /**
     * Remote device of the current open; both device receivers drop broadcasts for any other
     * device. It has to be set before those receivers are registered, since they compare against
     * it, and the close paths set it back to null.
     */
    private static BluetoothDevice btDeviceCmp = null;

    /**
     * One-shot switch for the preset chosen through setTestBluetoothParameter. The next
     * SetupConnectionThread constructor applies the TestMode_ values when it is true and then sets
     * it false.
     */
    private static boolean isTestMode = false;
	/**
	 * rfComm method of the last open: the preset value first, then overwritten by the
	 * SetupConnectionThread constructor with the method it chose and again with the method that
	 * actually connected. -1 means no value yet.
	 */
	private static short TestMode_RfCommMethodNum=-1;
    // 此蓝牙设备连接是否需要配对
    private static short TestMode_needPair = -1;

    // 测试模式下设置的延迟时间
    private static short TestMode_SleepTime = -1;
    /**
     * Set by preset 13. While true, SetupConnectionThread skips its pre-connect delays and the
     * second attempt with the same method. Most open methods clear it once their connect wait is
     * over.
     */
    private static boolean TestMode_notDelay = false;
	/**
	 * Counts setup threads that found openFailedReturned set and quit, that is, threads that
	 * outlived the open call that started them.
	 */
	private static int mOpenFailedBlockCounts=0;

    /**
     * When true, the next close waits 500 ms instead of 3 s for the ACL disconnect broadcast and
     * skips the extra 1 s pause; closeDevice and closeResource reset it to false afterwards.
     */
    private static boolean bNoWaitAclDisconnectBroadcast = false;

	/**
	 * Static receiver for ACL disconnect broadcasts, run on broadcastThreadConnect. For the
	 * current device it turns a disconnect into an arg1 = 20 message for CtrlThread, which reports
	 * the loss and closes the resource; during a close it releases the waiting close method
	 * instead.
	 */
	private static BroadcastReceiver bluetoothConnectStateRequest = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			BluetoothLog.e(DEBUG_TAG, "receive disconnect state change broadcast:" + intent.getAction());
			// Broadcasts without a device extra are ignored.
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (device == null) {
				BluetoothLog.w(DEBUG_TAG, "device is null");
				return;
			}

			BluetoothLog.e(DEBUG_TAG, "BluetoothDevice=" + device);
			BluetoothLog.e(DEBUG_TAG, "btDeviceCmp=" + btDeviceCmp);

			// 过滤本次连接要连接的设备，需在btDeviceCmp赋值后才能打开广播
			if (!btDeviceCmp.equals(device)) {
				BluetoothLog.e(DEBUG_TAG, "BluetoothDevice is not equal last,exit");
				return;
			}

			BluetoothLog.w(DEBUG_TAG, "BluetoothDevice equal last,coutinue...");

			//连接状态改变
			if (intent.getAction().equals(CONNECT_STATE_REQUEST)) {
				// The default Integer.MIN_VALUE matches none of the cases, so a missing state
				// extra changes nothing.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, Integer.MIN_VALUE);
				BluetoothLog.w(DEBUG_TAG, "ACTION_CONNECTION_STATE_CHANGED state =" + state);
				switch (state) {
					case BluetoothAdapter.STATE_DISCONNECTING:
						BluetoothLog.e(DEBUG_TAG, "STATE_DISCONNECTING");
						break;
					case BluetoothAdapter.STATE_CONNECTED:
						BluetoothLog.e(DEBUG_TAG, "STATE_CONNECTED");
						break;
					case BluetoothAdapter.STATE_CONNECTING:
						BluetoothLog.e(DEBUG_TAG, "STATE_CONNECTING");
						break;
					case BluetoothAdapter.STATE_DISCONNECTED:
						BluetoothLog.e(DEBUG_TAG, "disconnect state change--STATE_DISCONNECTED");

						// Same report as the ACL path below; the null check skips it once a close
						// has quit CtrlThread and set mCtrlHandler to null.
						if (mCtrlHandler != null) {
							Message msg = mCtrlHandler.obtainMessage();
							msg.arg1 = 20;
							msg.obj = null;
							msg.sendToTarget();
						}
						break;
					default:
				}
			}

			if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				BluetoothLog.w(DEBUG_TAG, "receive disconnect state change broadcast:" + BluetoothDevice.ACTION_ACL_DISCONNECTED);

				// Reports the lost link to CtrlThread as arg1 = 20, which leads to onError(20) (or
				// download error -11) and then closeResource. During a close mCtrlHandler is
				// already null, so nothing is posted.
				if (mCtrlHandler != null) {
					Message msg = mCtrlHandler.obtainMessage();
					msg.arg1 = 20;
					msg.obj = null;
					msg.sendToTarget();
				}

				// Wakes a close method that waits for the ACL broadcast. The close paths set
				// closeDevice before closing the socket, so a disconnect that is not part of a
				// close never opens the condition.
				if (closeDevice && mCloseDeviceCondition != null) {
					BluetoothLog.w(DEBUG_TAG, "ACTION_ACL_DISCONNECTED--closeDevice,open mCloseDeviceCondition block");
					mCloseDeviceCondition.open();
				}
			}
		}
	};

	/**
	 * Socket that SetupConnectionThread connected; it is kept after a close and handed to
	 * L_hetDownload by downLoad.
	 */
	private BluetoothSocket mBluetoothSocket;

    /**
     * Adapter used by the open paths; each open copies mBluetoothAdapter into it.
     */
    private BluetoothAdapter mBtAdapter = null;
    /**
     * Current device-state code; see the STATE_ constants for the numbers in use.
     */
    private int mDeviceState;
	
	/**
	 * Reader and writer for the connected socket, started by SetupConnectionThread on success.
	 * closeDevice and closeResource cancel it but keep the reference; the next successful connect
	 * cancels and replaces it.
	 */
	private ExchangeThread mExchangeThread;

    /**
     * Connect attempt of the current open. The thread sets this field to null itself when it
     * finishes, and the open and close paths cancel and clear it.
     */
    private SetupConnectionThread mSetupConnectionThread;
	/**
	 * Lock that serialises open, close, exchangeData, CtrlThread message handling, the data
	 * timeout and ExchangeThread's handoff of received data. The open methods call
	 * closeResourceInner while they hold it, which is why that method takes no lock.
	 */
	private Lock mSendingLock = null;

    /**
     * Socket lock: ExchangeThread holds it for each poll-and-read pass, and cancel6/cancel7 try it
     * for up to 1 s before closing the socket. Each open makes a new one and the close paths set
     * it to null.
     */
    private Lock msocketLock = null;
	//状态判断变量
	private boolean mOpenState = false;
    /**
     * True only while exchangeData is between its checks and its unlock.
     */
    private boolean mSendingState = false;

    /**
     * Result slot of SetupConnectionThread: written before it opens mSetupConnectionCondition and
     * read by the open method after the wait. Each open sets it false first, so a timed-out wait
     * reads false.
     */
    private boolean mSetupConnectionSuccess = false;

    // 建立SPP通道的同步变量
    private ConditionVariable mSetupConnectionCondition = null;

    // 配对蓝牙设备的同步变量
    private ConditionVariable mSetupBondCondition = null;
	/**
	 * Exchange timeout in ms; exchangeData replaces it per call and resetSendVar and resetOpenVar
	 * put 5000 back.
	 */
	private long mDataTimeout = 5000;

    /**
     * Callback for data, send and error reports; replaced by the open methods that take a callback
     * and by exchangeData(list, timeout, callback).
     */
    private CommunicationCallBack mCallback = null;

    /**
     * HandlerThread that runs bluetoothPairingRequest during an open; it is quit once the connect
     * wait is over.
     */
    private HandlerThread broadcastThread = null;

    private Handler broadcastHandler = null;// 专门留出一个用于处理配对广播的handler

    /**
     * HandlerThread that runs bluetoothConnectStateRequest; created when that receiver is
     * registered and quit by failed opens and by the close paths.
     */
    private HandlerThread broadcastThreadConnect = null;

    private Handler broadcastHandlerConnect = null;

    /**
     * Set by an open that gave up, so a SetupConnectionThread that is still running stops at its
     * next check without signalling; reset by each open.
     */
    private boolean openFailedReturned = false;

    /**
     * True when the device was already bonded at open time; with needPair 1 and sleep time 1000 it
     * shortens the pre-connect delay from 3 s to 1 s.
     */
    private boolean bondedLastTime = false;        //搜索蓝牙设备handler
    /**
     * Guards discoverComplete so that a search reports completion once; the open methods set it
     * true so a search that ends during an open does not report.
     */
    private boolean isSearchComplete = false;
	
	/**
	 * Socket method of the current connect attempt (1, 2 or 3), chosen by the
	 * SetupConnectionThread constructor and rewritten by the fallback that connects; it is saved
	 * with the parameters.
	 */
	private short rfCommMethod = -1;
	/**
	 * Delay class: 1000 selects the short path in run, any other value the 3 s path. It is saved
	 * as 1000 or 3000 after a connect.
	 */
	private short sleepTime = -1;

    /**
     * 0 makes the open methods skip bonding. The SetupConnectionThread constructor loads it, so
     * the open methods read it only after building that thread.
     */
    private short needPair = -1;

    /**
     * Set to 0 when an open gives up bonding and connects anyway; when such a connect succeeds,
     * needPair is saved as 0, so later opens skip bonding. -1 otherwise.
     */
    private short needPair_adjust = -1;

    /**
     * Control thread of the current connection; started after a successful connect.
     */
    private CtrlThread mCtrlThread = null;

    /**
     * Thread that runs mCallback.onReceive; its handler mCallbackHandler is created inside run.
     */
    private CallbackThread mCallbackThread = null;
	private Handler mCallbackHandler = null;

    /**
     * Lets a failed open wait at most 10 s for the helper thread that cancels
     * SetupConnectionThread.
     */
    private ConditionVariable mSetupThreadCancelCondition = null; //通知建立连接的线程取消；
	/**
	 * Default parameter set loaded from the resource table by the constructor; used when no saved
	 * file exists and for the sleep time that the fallback connects save.
	 */
	private  BluetoothCommParam mBluetoothCommParameter = null;
	/**
	 * Opened by the close paths and, 200 ms after a write that hit a NullPointerException, by
	 * exchangeData.
	 */
	private  ConditionVariable mSendFrameBlockConditione = null;
	/**
	 * Exchange timeout timer; cancelled by a reply in state 4, by a timeout message, or by a
	 * close.
	 */
	private Timer mWaitDataTimeoutTimer = null;

    /**
     * Communication mode: 0 master-slave, 1 duplex, -1 after a close. Only mode 0 turns a missing
     * reply into onTimeout.
     */
    private int commMode = -1;//true:the pin is the last four characters of the device name
	private final int MODE_MASTERSLAVE = 0;
	private final int MODE_DUPLEX = 1;

	/**
	 * Set by exchangeData and cleared when its timeout or error is reported, so each exchange
	 * produces at most one onTimeout.
	 */
	private boolean isExchanging = false;
	/**
	 * SetupConnectionThread runs its fallback methods only while this is false; every open and
	 * close sets it false.
	 */
	private boolean isreconnectOpen = false; //cmp device.
	/**
	 * Target device of the current open; the pairing receiver retries createBond on it.
	 */
	private BluetoothDevice btDevice = null;
	
	/**
	 * createBond retries made by the pairing receiver during one open; at 6 it stops retrying and
	 * releases the bond wait.
	 */
	private int creabBondCount = 0;
	
	/**
	 * True for tryOpenDevice opens; SetupConnectionThread then stops after the preset's own method
	 * instead of trying the others.
	 */
	private boolean isOpenWithPara = false;
	
	/**
	 * Timer that ends a search; cancelled by a new search, by every open and by the close paths.
	 */
	private Timer mScanTimeoutTimer = null; //使用扫描超时定时器
	/**
	 * Bonded devices at the start of the current search, used to set the paired flag of each found
	 * device.
	 */
	private Set<BluetoothDevice> bondedDevices = null;
	/**
	 * Byte lists that each open clears under unpackObjectLock_data.
	 */
	private  ArrayList<Byte> rawDataList=new ArrayList<Byte>();
	/** the data list from machine */
	private  ArrayList<Byte> dataList=new ArrayList<Byte>();
	private Object unpackObjectLock_data=new Object();
	
	/**
	 * Serialises DataTimeoutTask runs with one another.
	 */
	private Object reconnectObjectLock=new Object();
	/**
	 * 一次数据交换最长时间，到时发送超时消息
	 */
	private boolean needWaitDataTimeout = true;

	/**
	 * Set by breakOpenProcess and reset by each open.
	 */
	private boolean isBreakOpenProcess = false;
	/**
	 * True once a PAIRING_REQUEST for the target device arrived during this open; reset per open.
	 */
	private boolean pairing = false;
	
	/**
	 * Download session; non-null only while downLoad runs.
	 */
	private L_hetDownload het_download = null;
	private DownloadCallback dlCallback_temp = null;
	
	/**
	 * True while downLoad runs: exchangeData refuses with -3, ExchangeThread routes bytes to the
	 * download, and a disconnect is reported as download error -11.
	 */
	private boolean downloadFlag=false;

	/**
	 * Listener of the current search; replaced by each startDiscovery.
	 */
	private DeviceSearchListener sDeviceSearchListener = null;
	/**
	 * Addresses already reported in the current search, mapped to the names they were reported
	 * with.
	 */
	private Map<String, String> sBtDevMap = null; 

    /**
     * Set by sBluezStateReceiver on STATE_ON and cleared before each enable() call, so an earlier
     * success is not counted.
     */
    private boolean sOpenBluetoothSuccess = false;
	/**
	 * Opened on STATE_ON; callers wait on it up to 10 s after enable() and close it again
	 * afterwards.
	 */
	private ConditionVariable sOpenBluetoothCondition = null;
	/**
	 * Context sReceiver was registered on; every unregister call for the search goes through it.
	 */
	private Context sSearchDeviceContext = null;

	/**
	 * Search state; see SearchState.
	 */
	private SearchState sSearchState = SearchState.NOTSTART;
	
	/** 蓝牙默认的适配器 */
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Handler on the main looper that fetches the default adapter for a constructor running on
	 * another thread.
	 */
	private AdapterHandler btaHandler = new AdapterHandler(Looper.getMainLooper());
	private Object btaObjectLock = new Object();
	
	/**
	 * Main-looper handler that reports search completion for stopDiscovery. sReceiver is
	 * registered without a scheduler, so it runs on the same main thread, and the two read and set
	 * isSearchComplete without racing.
	 */
	private SearchCompleteHandler btSearchHandler = new SearchCompleteHandler(Looper.getMainLooper());
	private Object btSearchObjectLock = new Object();
	/**
	 * Discovery receiver registered by startDiscovery on sSearchDeviceContext, once per action.
	 * Found devices are reported only while sSearchState is START and each address at most once
	 * per search; the finished broadcast reports completion (once, guarded by isSearchComplete)
	 * and unregisters this receiver.
	 */
	private final BroadcastReceiver sReceiver = new BroadcastReceiver(){
		
		@SuppressLint("NewApi")
		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            // ACTION_FOUND is ignored until ACTION_DISCOVERY_STARTED has moved the state to START,
            // so a found broadcast delivered before the start broadcast, or after a stop, is
            // dropped.
            if ((sSearchState == SearchState.START) 
            		&& BluetoothDevice.ACTION_FOUND.equals(action)) {
        		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        		BluetoothLog.w(TAG,"find Device:"+device.getName()+",address:"+device.getAddress());
        		
        		// getType exists from API 18. Below that every found device is reported; from 18
        		// on, the device type decides.
        		if(Build.VERSION.SDK_INT>=18) {
        			BluetoothLog.w(TAG," api level>=18,level=:"+Build.VERSION.SDK_INT);
        			int btype = device.getType();
        			BluetoothLog.w(TAG," device type:"+btype);
        			// Classic, dual-mode and unknown types are listed under their own names; pure
        			// LE devices fall to the else branch.
        			if(btype==BluetoothDevice.DEVICE_TYPE_CLASSIC || btype==BluetoothDevice.DEVICE_TYPE_DUAL || btype==BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
            			// sBtDevMap keys on the address, so a device seen twice in one search is
            			// reported once; startDiscovery replaces the map for each search.
            			if(!sBtDevMap.containsKey(device.getAddress())) {
            				if(sDeviceSearchListener != null) {
                				DeviceInfo deviceInfo = new DeviceInfo();
                    			deviceInfo.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
                    			deviceInfo.setName(device.getName());
                    			deviceInfo.setIdentifier(device.getAddress());
                    			// bondedDevices is the snapshot taken by startDiscovery; without
                    			// it the paired flag is not set at all.
                    			if(bondedDevices != null) {
                    				if(bondedDevices.contains(device)) {
                    					deviceInfo.setBtPairedStatus(true);
                    					BluetoothLog.d(TAG,"this device paired");
                    				} else {
                    					deviceInfo.setBtPairedStatus(false);
                    					BluetoothLog.d(TAG,"this device not paired");
                    				}
                    			} else {
                    				BluetoothLog.d(TAG,"bondedDevices=null");
                    			}
                    			// The listener gets one DeviceInfo per new address, tagged with
                    			// the BLUETOOTH channel, before the address is recorded.
                    			sDeviceSearchListener.discoverOneDevice(deviceInfo);
                				sBtDevMap.put(device.getAddress(), device.getName());
                			}
                		} else {
                			BluetoothLog.e(TAG,"Repeat find Device:"+device.getName());
                		}
        			} else {
        				BluetoothLog.w(TAG,"isTestMode="+isTestMode);
        				if(isTestMode) { //BLE devices are only listed in test mode, with "-LE-4.0" appended to the name
	            			String tempNameBLE = "";
	            			tempNameBLE +=device.getName()+"-LE-4.0";
	            			BluetoothLog.w(TAG,"find Device:"+tempNameBLE+",address:"+device.getAddress());
	                		// For LE devices the map stores the suffixed name.
	                		if(!sBtDevMap.containsKey(device.getAddress())) {
	                			if(sDeviceSearchListener != null) {
	                				DeviceInfo deviceInfo = new DeviceInfo();
	                    			deviceInfo.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
	                    			deviceInfo.setName(tempNameBLE);
	                    			deviceInfo.setIdentifier(device.getAddress());
	                    			if(bondedDevices != null) {
	                    				if(bondedDevices.contains(device)) {
	                    					deviceInfo.setBtPairedStatus(true);
	                    					BluetoothLog.d(TAG,"this device paired");
	                    				} else {
	                    					deviceInfo.setBtPairedStatus(false);
	                    					BluetoothLog.d(TAG,"this device not paired");
	                    				}
	                    			} else {
	                    				BluetoothLog.d(TAG,"bondedDevices=null");
	                    			}
	                    			sDeviceSearchListener.discoverOneDevice(deviceInfo);
	                    			sBtDevMap.put(device.getAddress(), tempNameBLE);
	                			}
	                		} else {
	                			BluetoothLog.e(TAG,"Repeat find Device:"+tempNameBLE);
	                		}	
        				}
            		}
        		} else {
        			// Below API 18 there is no type check, so every found device goes through the
        			// same duplicate filter.
        			BluetoothLog.w(TAG," api level<18,level=:"+Build.VERSION.SDK_INT);
            		if(!sBtDevMap.containsKey(device.getAddress())) {
            			if(sDeviceSearchListener != null) {
            				DeviceInfo deviceInfo = new DeviceInfo();
                			deviceInfo.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
                			deviceInfo.setName(device.getName());
                			deviceInfo.setIdentifier(device.getAddress());
                			if(bondedDevices != null) {
                				if(bondedDevices.contains(device)) {
                					deviceInfo.setBtPairedStatus(true);
                					BluetoothLog.d(TAG,"this device paired");
                				} else {
                					deviceInfo.setBtPairedStatus(false);
                					BluetoothLog.d(TAG,"this device not paired");
                				}
                			} else {
                				BluetoothLog.d(TAG,"bondedDevices=null");
                			}
                			sDeviceSearchListener.discoverOneDevice(deviceInfo);
            				sBtDevMap.put(device.getAddress(), device.getName());
            			}
            		} else {
            			BluetoothLog.e(TAG,"Repeat find Device:"+device.getName());
            		}
        		}
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            	BluetoothLog.e(TAG,"start search!");
            	// Entering START is what lets ACTION_FOUND results through.
            	sSearchState = SearchState.START;
            } else if ((sSearchState == SearchState.START) && BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            	BluetoothLog.e(TAG,"BluetoothAdapter.ACTION_DISCOVERY_FINISHED!");
            	// Back to NOTSTART before reporting, so later found broadcasts are ignored.
            	sSearchState = SearchState.NOTSTART;
    			if(sDeviceSearchListener != null) {
    				// discoverComplete is skipped when the scan timer's stopDiscovery or an open
    				// has already set isSearchComplete.
    				if(!isSearchComplete) {
    					BluetoothLog.e(TAG,"complete search!");
    					sDeviceSearchListener.discoverComplete();
    					isSearchComplete = true;
    				}
    			}
    			// The receiver unregisters itself here; a later stopDiscovery then finds NOTSTART
    			// and does not unregister it again.
    			if(sSearchDeviceContext == null) {
    				BluetoothLog.e(TAG, "BroadcastReceiver sReceiver()--sSearchDeviceContext==null");
    			} else {
	    			try {
	    				sSearchDeviceContext.unregisterReceiver(sReceiver);
	    			} catch (IllegalArgumentException e) {
	    				BluetoothLog.w(TAG, "Receiver not registered--6--");
	    			} catch (Exception e) {
	    				BluetoothLog.w(TAG, "--unknown Exception catched--8--");
	    			}
    			}
            }
		}
    	
	};
	
	/**
	 * Adapter-state receiver registered only while an enable() call is awaited. STATE_ON is the
	 * only state acted on; off and turning states just log, so a failed enable reaches the waiter
	 * as its 10 s timeout with sOpenBluetoothSuccess still false.
	 */
	private final BroadcastReceiver sBluezStateReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
			if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				//bluez service state
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);//默认值为BluetoothAdapter.ERROR 
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					BluetoothLog.e(TAG,"STATE_OFF");
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					BluetoothLog.e(TAG,"STATE_TURNING_ON");
					break;
				case BluetoothAdapter.STATE_ON:
					BluetoothLog.e(TAG,"STATE_ON");
					// The flag is written before the condition opens, so the woken caller reads
					// true.
					sOpenBluetoothSuccess = true;
					sOpenBluetoothCondition.open();
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					BluetoothLog.e(TAG,"STATE_TURNING_OFF");
					break;
				}
            }
        }
	};
	
	/**
	 * Pairing and bond-state receiver for the device being opened, registered by each open method
	 * on broadcastThread, so its 1 s sleep and createBond retries run there while the opener waits
	 * on mSetupBondCondition. It answers pairing requests when a PIN source is set and releases
	 * the bond wait when bonding ends, is abandoned or runs out of retries.
	 */
	private BroadcastReceiver bluetoothPairingRequest = new BroadcastReceiver() {  
        @Override
        public void onReceive(Context context, Intent intent) {  
        	BluetoothLog.e(TAG, "receive PairingRequest Broadcast:"+intent.getAction());
        	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);  

        	// Broadcasts without a device extra are ignored; the next check drops other devices.
        	if(device == null) {
        		BluetoothLog.w(TAG,"device is null");
        		return;
        	}
        	BluetoothLog.e(TAG, "BluetoothDevice="+device);
        	BluetoothLog.e(TAG, "btDeviceCmp="+String.valueOf(btDeviceCmp));
        	if(!btDeviceCmp.equals(device)) {
        		BluetoothLog.e(TAG, "BluetoothDevice is not equal last,exit");
        		return;
        	}
        	BluetoothLog.w(TAG, "BluetoothDevice equal last,coutinue...");
        	
            // Both actions come from the filter set up in the open methods.
            if (intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")) {  
            	BluetoothLog.w(TAG,"PairingRequest");
            	// Marks that the remote side really started pairing. After this a failed bond
            	// makes the open give up instead of connecting unpaired, and SetupConnectionThread
            	// stops its retries.
            	pairing = true;
                // The extra name is EXTRA_PAIRING_VARIANT; with no extra the default
                // Integer.MIN_VALUE falls through to the "Incorrect pairing type" log.
                int type = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT",Integer.MIN_VALUE);  
                BluetoothLog.w(TAG,"Pair type="+type);
                
                try {
                	String pin="";
                	// A caller-supplied PIN from openDeviceWithSetpin takes precedence over the
                	// name-derived PIN.
                	if(needSetpin) {
                    	pin = pinCode;//Common pair password
                    	BluetoothLog.w(TAG,"needSetpin=true--user ready setpin");
                    	// Variant 0 receives the PIN as text through setPin, 1 as a passkey, 5 as
                    	// out-of-band data. The ClsUtils helpers return false when the call did
                    	// not succeed, which is only logged.
                    	if(type == 0) {  
                            if(!ClsUtils.setPin(device.getClass(), device, pin)) {
                            	BluetoothLog.e(TAG,"setPin fail");
                            }
                        }else if (type == 1) {
                            if(!ClsUtils.setPasskey(device.getClass(), device, pin)) {
                            	BluetoothLog.e(TAG,"setPasskey fail");
                            }
                        }else if (type == 2)
                        {
                        	//the PIN is no answer here: the user compares the passkey in the system's pairing dialog
                        }else if (type == 3)
                        {
                        	//the PIN is no answer here: the user consents in the system's pairing dialog
                        }
                        else if (type == 4)
                        {
                        	//nothing
                        }
                        else if (type == 5)
                        {
                            if(!ClsUtils.setRemoteOutOfBandData(device.getClass(), device, pin)) {
                            	BluetoothLog.e(TAG,"setRemoteOutOfBandData fail");
                            }
                        }else {
                        	BluetoothLog.e(TAG,"Incorrect pairing type received");
                        }    
                	} else if(defaultNeedSetpin) {
                		// The PIN is the last four characters of the device name: a name ending in
                		// "A1B2" gives "A1B2". A name shorter than four characters makes substring
                		// throw, and the catch below logs that as a failed pairing.
                		pin = device.getName().substring(device.getName().length()-4);//设备蓝牙名称后4位作为配对码
                		BluetoothLog.w(TAG,"defaultNeedSetpin=true--ready setpin");
                		if(type == 0) {  
                            if(!ClsUtils.setPin(device.getClass(), device, pin)) {
                            	BluetoothLog.e(TAG,"setPin fail");
                            }
                        }else if (type == 1) {
                            if(!ClsUtils.setPasskey(device.getClass(), device, pin)) {
                            	BluetoothLog.e(TAG,"setPasskey fail");
                            }
                        }else if (type == 2)
                        {
                            // In this branch variants 2 and 3 are confirmed with true, without
                            // user input.
                            if(!ClsUtils.setPairingConfirmation(device.getClass(), device, true)) {
                            	BluetoothLog.e(TAG,"setPairingConfirmation fail");
                            }
                        }else if (type == 3)
                        {
                            if(!ClsUtils.setPairingConfirmation(device.getClass(), device, true)) {
                            	BluetoothLog.e(TAG,"setPairingConfirmation fail");
                            }
                        }
                        else if (type == 4)
                        {
                        	//nothing
                        }
                        else if (type == 5)
                        {
                            if(!ClsUtils.setRemoteOutOfBandData(device.getClass(), device, pin)) {
                            	BluetoothLog.e(TAG,"setRemoteOutOfBandData fail");
                            }
                        }else {
                        	BluetoothLog.e(TAG,"Incorrect pairing type received");
                        }
                	} else {
                		// Without a PIN source the request is not answered here.
                		BluetoothLog.w(TAG,"defaultNeedSetpin=false--not setpin");
                	}
                } catch (Exception e) {
                	BluetoothLog.w(TAG, "PAIRING failed");
                    e.printStackTrace();
                } 
            }else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                	// Bond-state changes of the target decide when the opener's 40 s bond wait
                	// ends.
                	BluetoothLog.w(TAG,"ACTION_BOND_STATE_CHANGED--device.getBondState()="+device.getBondState());
                	switch (device.getBondState()) {
            		case BluetoothDevice.BOND_NONE:
            			BluetoothLog.w(TAG,"BOND_NONE--no bonded");
            			// A break request releases the bond wait at once, without a retry.
            			if(isBreakOpenProcess) {
            				BluetoothLog.w(TAG,"BOND_NONE--no bonded--isBreakOpenProcess="+isBreakOpenProcess);
		                	if(mSetupBondCondition != null) {
		                		mSetupBondCondition.open();
		                		BluetoothLog.w(TAG,"BOND_NONE--mSetupBondCondition.open");
		                	}
            			} else {
            				BluetoothLog.w(TAG,"BOND_NONE--no bonded--isBreakOpenProcess="+isBreakOpenProcess);
                			try {
                				// The 1 s sleep runs on broadcastThread, so it delays later
                				// broadcasts to this receiver but not the opener.
                				Thread.sleep(1000);
                			} catch (InterruptedException e2) {
                				e2.printStackTrace();
                			}
                			BluetoothLog.w(TAG,"BOND_NONE--no bonded--pairing="+pairing);
                			// Retry rule: creabBondCount starts at 0 in every open, and each
                			// BOND_NONE without a pairing request retries once and adds one. After
                			// six retries (count 6) the next BOND_NONE releases the wait instead.
                			if(!pairing) {
                				BluetoothLog.w(TAG,"BOND_NONE--no bonded--creatBondCount="+creabBondCount);
                        		if(creabBondCount<6) {
                        			try {
                        				BluetoothLog.w(TAG,"BOND_NONE--no bonded--createBond again...");
                        				creabBondCount++;
                        				// The retry uses btDevice, the same device as the
                        				// broadcast after the btDeviceCmp filter.
                        				if(!ClsUtils.createBond(btDevice.getClass(), btDevice)) {
                        					BluetoothLog.e(TAG, "ClsUtils.createBond fail in bluetoothPairingRequest BroadcastReceiver()");
                        				}
                        			} catch (Exception e) {
                        				e.printStackTrace();
                        				BluetoothLog.e(TAG,"BOND_NONE--no bonded--ClsUtils.createBond Exception e");
                        			} 			
                        		} else {
                                	// Retries used up: the wait is released, and the opener then
                                	// continues without pairing.
                                	if(mSetupBondCondition != null) {
                                		mSetupBondCondition.open();
                                		BluetoothLog.w(TAG,"BOND_NONE--mSetupBondCondition.open");
                                	}
                        		}
                			} else {
                				// A pairing request was seen and still the device is unbonded
                				// (wrong PIN or refusal): the wait is released without a retry,
                				// and the opener gives up.
                				BluetoothLog.w(TAG,"BOND_NONE--no bonded--pairing, no createBond again");
                				if(mSetupBondCondition != null) {
	                        		mSetupBondCondition.open();
	                        		BluetoothLog.w(TAG,"BOND_NONE--mSetupBondCondition.open");
	                        	}
                			}
            			}
            			break;
            		case BluetoothDevice.BOND_BONDING:
            			BluetoothLog.w(TAG,"BOND_BONDING--is bonding......");
            			break;
            		case BluetoothDevice.BOND_BONDED:
            			BluetoothLog.w(TAG,"BOND_BONDED--finish bonding");
                    	// The null check covers a bond that completes after the opener has stopped
                    	// waiting and set the condition to null.
                    	if(mSetupBondCondition != null) {
                    		mSetupBondCondition.open();
                    		BluetoothLog.w(TAG,"BOND_BONDED--mSetupBondCondition.open");
                    	}
            			break;
            		default:
            			break;
            		}
        	}
        }  
    };  
	
	/**
	 * Calibration callback and the values its helper threads report; onProgress reads
	 * mCpCallbackProgress and mCpCallbackSum when the helper thread runs.
	 */
	private CalibrateParamCallback mCpCallback = null;
	private String mCpCallbackInfo = null;
	private double mCpCallbackProgress = 0.0;
	private double mCpCallbackSum = 0.0;
	/**
	 * Preset currently tried by calibrateCommParameter; after a success it holds the reported
	 * parameters.
	 */
	private BluetoothCommParam mBluetoothCommParam = null;
	/**
	 * True while calibrateCommParameter runs; it also stops SetupConnectionThread's fallback
	 * attempts.
	 */
	private  boolean isCalibrating = false;
	/**
	 * Set by stopCalibrate and cleared when a calibration starts.
	 */
	private  boolean isStopCalibrate = false;
	
	/**
	 * Runs on the main looper and fetches the default adapter for a constructor called off the
	 * main thread. It assigns mBluetoothAdapter and notifies under btaObjectLock, which the
	 * waiting constructor holds until wait() releases it, so the notify cannot come before the
	 * wait.
	 */
	private class AdapterHandler extends Handler {
		
		public AdapterHandler (Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			synchronized (btaObjectLock) {
				// Only what == 1 is handled; the constructor sends exactly that.
				if (msg.what == MSGWHAT_BLUETOOTHADAPTER) {
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					btaObjectLock.notify();
				}
			}
		}}

    /**
     * Scheduled by startDiscovery for the search time (at least 2000 ms). On expiry it stops
     * discovery, and stopDiscovery then reports completion through SearchCompleteHandler unless
     * the finished broadcast already did.
     */
    private class ScanTimeoutTask extends TimerTask
    {
        @Override
        public void run() {
            BluetoothLog.e("BluetoothCommManager_raw", "ScanTimeoutTask--run()");
            stopDiscovery();
        }}

    /**
     * Main-looper handler that delivers discoverComplete on behalf of stopDiscovery.
     */
    private class SearchCompleteHandler extends Handler {
        @SuppressLint("HandlerLeak")
        public SearchCompleteHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Reached from every stopDiscovery call, including the timer's; isSearchComplete lets
            // discoverComplete fire at most once per search, whichever of this path and the
            // finished broadcast comes first.
            synchronized (btSearchObjectLock){
                //搜索完成
                if (msg.what == 1){
                    if (sDeviceSearchListener!= null){
                        BluetoothLog.w("BluetoothCommManager_raw","complete search because stopDiscovery or timeout");
                        if (!isSearchComplete){
                            sDeviceSearchListener.discoverComplete();
                            isSearchComplete = true;
                        }
                    }
                }
            }

        }}

	/**
	 * Looper thread that hands received frames to mCallback.onReceive, so user code runs here and
	 * not on CtrlThread, which holds mSendingLock while it processes a frame. mCallbackHandler is
	 * created inside run, so it is still null for a short time after start; the open methods sleep
	 * 50 ms after starting this thread before marking the device open.
	 */
	private class CallbackThread extends Thread {
        @Override
        public void run()
        {
            // Looper.prepare must come before the Handler is created so the handler binds to this
            // thread's looper.
            Looper.prepare();
            mCallbackHandler = new Handler()
            {
                @Override
                public void handleMessage(Message message)
                {
                    Log.d(TAG, "CallbackThread handleMessage msg.what=:" + message.what);
                    // Frames arrive as what 1 with the bytes in obj and their length in arg1.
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
            // loop runs until a close path quits this looper.
            Looper.loop();
        }}
    private static final String TAG = "BluetoothCommManager_raw";
	
	
	
	/**
	 * 根据提供的上下文创建通信管理器
	 * @param context 上下文
	 */
	private BluetoothManager_raw(Context context) {

		// Private constructor used by getInstance. It creates the locks and condition variables
		// every later open and close reuses, loads the default parameter table from the class-path
		// resource, and obtains mBluetoothAdapter before returning.
		Log.w(TAG, "BluetoothManager_raw version="+libManagerVersion);
		mContext = context;
		// These lock and condition objects are created once and shared by every open and close of
		// the singleton.
		mSendingLock = new ReentrantLock(); 
		sOpenBluetoothCondition = new ConditionVariable();
		mSetupConnectionCondition = new ConditionVariable();
		mSetupThreadCancelCondition = new ConditionVariable();
		
		sOpenBluetoothSuccess = false;
		mOpenState = false;
		mSendingState = false;
		rawDataList.clear();
		dataList.clear();
		
		// Default rfComm method, sleep time and needPair from the resource table;
		// SetupConnectionThread falls back to these when no saved file exists, and the fallback
		// connects read its sleep time.
		mBluetoothCommParameter = (BluetoothCommParam)new CommParamLoader<BluetoothCommParam>("bluetooth").LoadFromResource("com/teltalor/het/api/BluetoothCommParams.xml");
		BluetoothLog.w(TAG,"phone model="+Build.MODEL+",rfCommMethod="+mBluetoothCommParameter.XCP_getRfCommMethod()+",SleepTime="+mBluetoothCommParameter.XCP_getSleepTime()
				+",needPair="+mBluetoothCommParameter.XCP_getNeedPair());
		
		mSendFrameBlockConditione = new ConditionVariable();
		
		// On the main thread the adapter is read directly; waiting on btaObjectLock there would
		// block the very looper AdapterHandler needs.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		else {
			// the adapter has to be obtained on the main thread; wait for the handler to fetch it
			synchronized (btaObjectLock) {
				// Sent while btaObjectLock is held, so AdapterHandler cannot notify before the
				// wait() below releases the lock. If the wait is interrupted, the constructor goes
				// on and mBluetoothAdapter may still be null.
				btaHandler.obtainMessage(1).sendToTarget();
				try {
					// wait() releases btaObjectLock so AdapterHandler can enter, and returns after
					// its notify.
					btaObjectLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Writes the static field, so it changes the context for every user; getInstance calls it only
     * after unregistering the connect receiver from the old context.
     */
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
     * Creates the singleton on the first call. A later call with a different context object
     * (compared by reference) first unregisters bluetoothConnectStateRequest from the old context,
     * since later unregister calls go through the new one, then switches every user to the new
     * context.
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
                    // mContext is still the old context here; setContext below replaces it.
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
     * Returns the existing instance or null; it never creates one, since creating needs a context.
     */
    public static BluetoothManager_raw getInstance() {
        BluetoothLog.w("BluetoothCommManager_raw", "getInstance() begin!");
        Log.w("BluetoothCommManager_raw", "BluetoothManager_raw version=" + BluetoothManager_raw.getLibVersion());
        if (mBtCommManager == null) {
            return null;
        }
        return mBtCommManager;
    }

    /**
     * These getters return the static test-mode values, which the SetupConnectionThread
     * constructor overwrites with the parameters chosen for each open and the connect paths update
     * with the method that worked; they stay -1 until the first open or a numbered preset.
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


    /**
     * Presets or resets the counter of setup threads that quit after their open call had already
     * given up.
     */
    public static void initOpenFailedBlockCounts(int counts) {
        mOpenFailedBlockCounts = counts;
    }

    public static int getOpenFailedBlockCounts() {
        return mOpenFailedBlockCounts;
    }

    public static boolean getTestMode() {
        return isTestMode;
    }


    // testMode is true, means this test is user set otherwise use system set
    public static void setTestBluetoothParameter(boolean testMode, short para) {
        // Maps a preset number to one-shot values: 1–4 use rfComm method 3, 5–8 method 1, 9–12
        // method 2; within each group of four, needPair is 0 for the first two and 1 for the last
        // two, and the sleep time alternates 3000 then 1000 ms. Example: 7 gives needPair 1,
        // method 1 and 3000 ms. Numbers 0, 13 and any other value turn test mode off, 13 also
        // setting TestMode_notDelay.
        BluetoothLog.w("BluetoothCommManager_raw", "setTestBluetoothParameter:testMode=" + testMode + ",para=" + para);
        // With testMode false nothing else changes: the previous TestMode_ values stay, but the
        // next SetupConnectionThread ignores them.
        isTestMode = testMode;
        if (isTestMode)        // if Test Mode
        {
            switch (para) {
                // Preset 0 means no preset: test mode is off, so the saved or default parameters
                // are used.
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
                // Preset 13 keeps the loaded parameters but removes the pre-connect delays for the
                // next open.
                case 13:
                    isTestMode = false;
                    TestMode_notDelay = true;
                    BluetoothLog.w("BluetoothCommManager_raw", "setTestBluetoothParameter--user set no delay");
                    break;
                // An unknown number behaves like 0.
                default:
                    isTestMode = false;
                    break;
            }
            BluetoothLog.w("BluetoothCommManager_raw", "user set btParameter:needPair=" + TestMode_needPair + ",RfCommMethodNum=" + TestMode_RfCommMethodNum + ",SleepTime=" + TestMode_SleepTime);
        }
    }

    /**
     * Affects only the next close: closeDevice and closeResource wait 500 ms instead of 3 s for
     * the ACL disconnect broadcast, skip the extra 1 s pause, then clear the flag. downLoad sets
     * it before its own closeResource.
     */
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
     * Lists bonded devices as DeviceInfo entries marked paired on the BLUETOOTH channel, switching
     * the adapter on first if it is off. Returns null with no context, when the adapter does not
     * report STATE_ON within 10 s, or when the system returns no set; an empty list means nothing
     * is bonded.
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
            // A helper HandlerThread receives the state broadcast, so sBluezStateReceiver can open
            // sOpenBluetoothCondition while this thread is blocked below.
            mHandlerThread.start();
            Handler mHandler = new Handler(mHandlerThread.getLooper());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                // The scheduler argument makes onReceive run on the helper thread instead of the
                // main thread.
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
            // Cleared before enable() so a STATE_ON from an earlier wait cannot count as success.
            sOpenBluetoothSuccess = false;
            // enable() returning false means the request was not accepted, so there is nothing to
            // wait for.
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
            // Waits up to 10 s for STATE_ON; close() right after re-arms the condition so the next
            // enable wait starts shut.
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
            // Timeout without STATE_ON: the adapter is treated as unavailable.
            if (sOpenBluetoothSuccess == false) {
                return null;
            }
        }
        // 返回的已绑定设备列表
        ArrayList<DeviceInfo> bondedDevices = new ArrayList<DeviceInfo>();
        // A null set from the system is passed on as null rather than an empty list.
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
            newDevice.setBtPairedStatus(true);
            newDevice.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
            bondedDevices.add(newDevice);
        }
        return bondedDevices;
    }

    /**
     * 开始设备搜索
     */
    synchronized
    public int startDiscovery(CommunicationManagerBase.DeviceSearchListener deviceSearchListener, long overtime, Context context) {
        // Starts a device search whose results reach the listener through sReceiver. Returns -4
        // for a null context or listener, -1 without an adapter, -2 if the adapter cannot be
        // switched on, -3 if receiver registration or the system start fails, and 0 once discovery
        // was requested. Completion comes from the finished broadcast or the scan timer, whichever
        // is first.
        Log.d("BluetoothCommManager_raw", "startDiscovery() begin");

        if (context == null || deviceSearchListener == null) {
            Log.e("BluetoothCommManager_raw", "startDiscovery--ctx==null||dsl==null");
            return -4; //参数错误
        }

        // A search still marked active is torn down first: its receiver is unregistered from the
        // context it was registered on, which is why sSearchDeviceContext is replaced only after
        // this block.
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
        // Set before any early return, so even a -1 return leaves the new listener and an empty
        // map in place.
        sSearchDeviceContext = context;
        sDeviceSearchListener = deviceSearchListener;
        sBtDevMap = new HashMap<String, String>();
        // Cleared for the new search so that its completion is reported.
        isSearchComplete = false;

        // 得到本机支持蓝牙模块
        if (null == mBluetoothAdapter) {
            return -1;
        }

        // Bonded devices as of now, used by sReceiver for the paired flag; a bond made during the
        // search does not change it.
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
                // Same enable-and-wait sequence as getBondedDevices, registered on the search
                // context; failures map to -3 and -2 instead of null.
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
            sOpenBluetoothSuccess = false;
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
            // Up to 10 s for STATE_ON before giving up with -2.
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
            // A discovery already running is cancelled so the new one can be started.
            mBluetoothAdapter.cancelDiscovery();
        }

        try {
            // Unregistering first keeps sReceiver from being registered twice on this context; the
            // IllegalArgumentException for a receiver that was not registered is expected and only
            // logged.
            sSearchDeviceContext.unregisterReceiver(sReceiver);
        } catch (IllegalArgumentException e) {
            BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--3--");
        } catch (Exception e2) {
            BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--5--");
        }
        try {
            // One registration per action; together they deliver found, started and finished
            // broadcasts to sReceiver on the main thread.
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
        // The search time is clamped to at least 2000 ms: 500 becomes 2000, 12000 stays 12000.
        if (overtime < 2000) {
            overtime = 2000;
        }
        // Any earlier timer is cancelled so only one timer can end the search.
        if (mScanTimeoutTimer != null) {
            BluetoothLog.w("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--1");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer = null;
        }
        mScanTimeoutTimer = new Timer();
        // The timer is scheduled before the system call; it still fires if startDiscovery fails
        // below.
        mScanTimeoutTimer.schedule(new ScanTimeoutTask(), overtime);

        // On a failed start the receiver is removed and -3 returned; the timer scheduled above is
        // left running, so after the search time the listener still gets discoverComplete through
        // stopDiscovery.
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
        // 0 means discovery was requested; devices arrive only after the DISCOVERY_STARTED
        // broadcast.
        return 0;
    }

    /**
     * 停止设备搜索
     */
    synchronized
    public void stopDiscovery() {
        // Ends a search: cancels discovery and unregisters sReceiver when a search is marked
        // active, then always posts message 1 to SearchCompleteHandler, so completion is reported
        // even for a search that never reached START.
        BluetoothLog.w("BluetoothCommManager_raw", "stopDiscovery()--begin--");
        BluetoothLog.w("BluetoothCommManager_raw", "sSearchState=" + sSearchState);
        // A search already back at NOTSTART, through its finished broadcast or an earlier stop,
        // skips the cancel and unregister.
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
        // Posted to the main looper; if the finished broadcast already called discoverComplete,
        // isSearchComplete prevents a second report.
        btSearchHandler.obtainMessage(1).sendToTarget();
    }
    
    /**
     * 打开与设备连接 ---注意：此方法以阻塞方式实现，在子线程中调用
     * 
     * @param mac
     * @param param
     * @return -1：非法mac地址；0:成功;-2:connecting bluetooth failed;-3:connecting bluetooth timed out
     */
    public synchronized int tryOpenDevice(String mac, BluetoothCommParam param)
    {
    	// Opens with an explicit parameter preset in master-slave mode without replacing
    	// mCallback. mSendingLock is taken first and unlocked before every return below, so
    	// exchanges, closes and CtrlThread wait for the whole open, up to 40 s of bonding plus 60
    	// s of connecting. An already open device returns 0 at once.
    	mSendingLock.lock();    
    	if(mOpenState)
    	{
    		mSendingLock.unlock();
			return 0;
		}

		BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice(String identifiers,BluetoothCommParam bluetoothParam)");
		
		BluetoothLog.w("BluetoothCommManager_raw", "mac="+mac);
		BluetoothLog.w("BluetoothCommManager_raw", "commMode = MODE_MASTERSLAVE");
    	
		// Marks the search complete so a search that finishes or times out during the connection
		// attempt no longer calls discoverComplete.
		isSearchComplete = true;

		// Stops any discovery through the base class, since discovery and connecting compete for
		// the adapter.
		CommunicationManagerBase.stopSearchDevices();

		// Master-slave: a missing reply is reported through onTimeout.
		commMode = 0; // MODE_MASTERSLAVE
		isreconnectOpen = false;
		// A new bond condition per open; the pairing receiver opens this instance, and it is set
		// to null after the wait.
		mSetupBondCondition = new ConditionVariable();

    	// creabBondCount restarts so the pairing receiver again allows six createBond retries.
    	creabBondCount = 0;
		//每次打开应该关闭上一次可能的打开中断标志。
		isBreakOpenProcess = false;
		// Per-open resets: the read flag, the pairing marker, a fresh socket lock (the close paths
		// set it to null), the close marker read by the ACL receiver, and the flag that tells a
		// stray setup thread to quit.
		readBlockFlag = false;
		pairing  = false;
		msocketLock = new ReentrantLock();
		closeDevice = false;
        openFailedReturned = false;
    	
		// No unpaired fallback decided yet.
		needPair_adjust = -1;
        // Makes SetupConnectionThread try only the preset's socket method: its fallback paths quit
        // as soon as they see this flag.
        isOpenWithPara = true;

        // A pending scan timer is cancelled so it cannot call stopDiscovery during the connection
        // attempt.
        if(mScanTimeoutTimer != null)
        {
        	BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--cancel mScanTimeoutTimer--2");
        	mScanTimeoutTimer.cancel();
        	mScanTimeoutTimer = null;
        }

		// Byte lists are cleared under their lock before any thread of the new connection exists.
		synchronized(unpackObjectLock_data)
		{
			rawDataList.clear();
			dataList.clear();
		}
		
		// checkBluetoothAddress accepts only the colon form with upper-case hex, such as
		// "00:11:22:AA:BB:CC"; anything else returns -1 before any receiver is registered.
		if(BluetoothAdapter.checkBluetoothAddress(mac))
		{
			mBtAdapter = mBluetoothAdapter;
		}
		else
		{
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--bluetooth device is not legal,"+mac);
			//当蓝牙设备地址不合法,减1
			mSendingLock.unlock();
			return -1;
		}
		
		// getRemoteDevice returns a device object for any valid address, whether or not the device
		// is in range.
		final BluetoothDevice btDevice = mBtAdapter.getRemoteDevice(mac);
		this.btDevice = btDevice;
		
		// btDeviceCmp is set before either device receiver is registered, as both compare against
		// it.
		btDeviceCmp = btDevice;
		// With the adapter off it is switched on and awaited as in getBondedDevices; any failure
		// returns -2.
		if (!mBtAdapter.isEnabled())
		{
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--Bluetooth is not open,opening now!");
			
			HandlerThread thread = new HandlerThread("BluetoothOPThread");
			thread.start();
			Handler mBluezStateWaitHandler  = new Handler(thread.getLooper());
			
			try {
				Thread.sleep(200);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			try {
				// The state receiver runs on the helper thread so it can wake this thread while it
				// waits.
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, mBluezStateWaitHandler);
			} catch (IllegalStateException e2) {
				e2.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--IllegalStateException--1-1-");
				thread.quit();
				mSendingLock.unlock();	
				return -2;
			}catch (Exception e2) {
				e2.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--registerReceiver-unknow Exception catched--3--");
				
				thread.quit();
				mSendingLock.unlock();	
				return -2;
			}
			
			// Cleared before enable() so an old STATE_ON cannot count.
			sOpenBluetoothSuccess = false;
			if (!mBtAdapter.enable())
			{
				BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--Bluetooth is opening failed !");
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--IllegalArgumentException");
				} catch (Exception e) {
					BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--9--");
				}
				thread.quit();
				mSendingLock.unlock();	
				return -2;
			}
			else
			{
				// Up to 10 s for STATE_ON; close() re-arms the condition.
				sOpenBluetoothCondition.block(10000);
				sOpenBluetoothCondition.close();
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--IllegalArgumentException");
				} catch (Exception e) {
					BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--10--");
				}
				thread.quit();
				if(!sOpenBluetoothSuccess)
				{
					mSendingLock.unlock();	
					return -2;
				}
			}
		}

		// Discovery is cancelled before bonding and connecting, since a running discovery slows
		// RFCOMM connection setup.
		if(mBtAdapter.isDiscovering())
		{
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--is discovering, cancelDisCovery");
			mBtAdapter.cancelDiscovery();
		}
	
		// Thread that runs bluetoothPairingRequest, so its sleeps and createBond retries run while
		// this opener blocks on mSetupBondCondition.
		broadcastThread = new HandlerThread("examplecodevbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());
		
		// 注册广播
		IntentFilter broadcastIntentFilter = new IntentFilter();
		// Pairing requests let the receiver answer with a PIN; bond-state changes end the bond
		// wait.
		broadcastIntentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		broadcastIntentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		// Asks for the highest receiver priority for these actions.
		broadcastIntentFilter.setPriority(Integer.MAX_VALUE);
		try {
			mContext.registerReceiver(bluetoothPairingRequest, broadcastIntentFilter, null, broadcastHandler);
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--IllegalStateException--2-1-");
			broadcastThread.quit();
			mSendingLock.unlock();	
			return -2;
			}
		catch (Exception e1) {
			e1.printStackTrace();
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--registerReceiver-unknow Exception catched--4--");
			
			broadcastThread.quit();
			mSendingLock.unlock();	
			return -2;
		}
		
		// Cleared before the threads of this connection start, so ExchangeThread's loop can run
		// and its disconnects are reported.
		userCloseDevice = false;

		BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
        // The ACL receiver is registered only if it is not registered yet. A stale registration is
        // removed first, and the IllegalArgumentException when there was none is only logged.
        // After a successful open it stays registered until a close path removes it.
        if(!ConnectStateReceiverRegistered)
        {
        	try {
        		mContext.unregisterReceiver(bluetoothConnectStateRequest);
        		ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--Receiver not registered--7--");
			}
			catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--11--");
			}

			// Thread that runs bluetoothConnectStateRequest, so disconnects are handled off the
			// main thread.
			broadcastThreadConnect = new HandlerThread("examplecobluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
			
			IntentFilter broadcastIntentFilterConnect = new IntentFilter();
			// Only ACL_DISCONNECTED is subscribed here.
			broadcastIntentFilterConnect.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			broadcastIntentFilterConnect.setPriority(Integer.MAX_VALUE);
			try {
				mContext.registerReceiver(bluetoothConnectStateRequest, broadcastIntentFilterConnect, null, broadcastHandlerConnect);
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--IllegalStateException--3-1-");
				
				broadcastThread.quit();

				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e3) {
					BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				} catch (Exception e3) {
					BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--12--");
				}

				broadcastThreadConnect.quit();
				mSendingLock.unlock();	
				return -2;
			}
			catch (Exception e1) {
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--registerReceiver-unknow Exception catched--5--");
		
				broadcastThread.quit();

				try {
					mContext.unregisterReceiver(bluetoothPairingRequest);
				} catch (IllegalArgumentException e3) {
					BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				} catch (Exception e3) {
					BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--12--");
				}

				broadcastThreadConnect.quit();
				mSendingLock.unlock();	
				return -2;
			}
	
			// Set only after registration succeeded, so a failed registration is retried by the
			// next open.
			ConnectStateReceiverRegistered = true;
        }
		
		// Turns the preset into one-shot test values. They must be set before the
		// SetupConnectionThread constructor below, which reads and then clears isTestMode; preset
		// 0 switches test mode off, so the saved or default parameters are used.
		setTestBluetoothParameter(true,param.bluetoothParamNumber);

		// Cleared before the setup thread exists, so a wait that times out reads false.
		mSetupConnectionSuccess = false;

		// Building the thread loads rfCommMethod, sleepTime and needPair and creates the socket;
		// the needPair check below depends on that, so construction has to come first.
		mSetupConnectionThread = new SetupConnectionThread(btDevice);
		
		BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----cancelDiscovery");
		// Discovery could have restarted since the earlier check, so it is cancelled again right
		// before connecting.
		mBtAdapter.cancelDiscovery();
		
		BluetoothLog.w("BluetoothCommManager_raw", "phone model="+android.os.Build.MODEL);
		
		// needPair 0: connect without bonding, whatever the bond state.
		if(needPair == 0)
		{
			BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--par file indicate this phone can not pair here.");
			mSetupConnectionThread.setDaemon(true);
			mSetupConnectionThread.start();
			setDeviceState(1); // connecting
		}else
		{
			// An unbonded device is bonded first; an already bonded one connects straight away.
			if(btDevice.getBondState() == BluetoothDevice.BOND_NONE)
			{
			    // Not bonded before: with needPair 1 and sleep 1000 the setup thread waits 3 s
			    // before connecting.
			    bondedLastTime = false;
				boolean result = true;
				try {
					// A false return from createBond means bonding did not start; the connect is
					// then tried without waiting for a bond.
					result = ClsUtils.createBond(btDevice.getClass(), btDevice);
					if(!result)
					{
						BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--ClsUtils.createBond fail.");
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1); // connecting
					}
					else
					{
						BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----wait pair");
						// Waits for bluetoothPairingRequest to release the bond wait (bonded,
						// retries used up, abandoned) or for 40 s.
						mSetupBondCondition.block(40000);
						
						mSetupBondCondition.close();	
						// Setting the field to null makes the pairing receiver's later releases
						// no-ops.
						mSetupBondCondition = null;
						
						// In this method any bond state other than BONDED after the wait ends the
						// open with -2; no unpaired connect is tried.
						if(btDevice.getBondState()!=BluetoothDevice.BOND_BONDED)
						{
							broadcastThread.quit();
							try {
								mContext.unregisterReceiver(bluetoothPairingRequest);
							} catch (IllegalArgumentException e1) {
								BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
							} catch (Exception e1) {
								BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--13--");
							}
							if(broadcastThreadConnect!=null)
							{
								broadcastThreadConnect.quit();
								broadcastThreadConnect = null;
							}
							else
							{
								BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--broadcastThreadConnect=null");
							}
							try {
								mContext.unregisterReceiver(bluetoothConnectStateRequest);
								ConnectStateReceiverRegistered = false;
							} catch (IllegalArgumentException e1) {
								BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--Receiver not registered--133--");
							}
							catch (Exception e1) {
								BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--14--");
							}

							// The setup thread was never started, so only its socket needs
							// closing.
							setDeviceState(0); // disconnected
							
							if(mSetupConnectionThread!=null)
							{
								// cancel7 closes the socket the constructor created; interrupting
								// a thread that was never started has no effect.
								mSetupConnectionThread.cancel7();
								SetupConnectionThread thread_temp = mSetupConnectionThread;
								try {
									thread_temp.interrupt();
								} catch (Exception e1) {
									BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"+e1);
								}
								mSetupConnectionThread = null;
							}

							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							
							BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice----pair timeout or pinCode wrong");
							mSendingLock.unlock();
							return -2;
						}

						//直接在绑定后连接
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1); // connecting
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--Exception e--ClsUtils.createBond fail.");
					if(mSetupConnectionThread!=null)
					{
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1); // connecting
					}else
					{
						BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--mSetupConnectionThread=null--1--");
						broadcastThread.quit();
						try {
							mContext.unregisterReceiver(bluetoothPairingRequest);
						} catch (IllegalArgumentException e4) {
							BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
						} catch (Exception e4) {
							BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--13--");
						}

						if(broadcastThreadConnect!=null)
						{
							broadcastThreadConnect.quit();
							broadcastThreadConnect = null;
						}
						else
						{
							BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--broadcastThreadConnect=null");
						}
						try {
							mContext.unregisterReceiver(bluetoothConnectStateRequest);
							ConnectStateReceiverRegistered = false;
						} catch (IllegalArgumentException e4) {
							BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--Receiver not registered--133--");
						}
						catch (Exception e4) {
							BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--14--");
						}

						setDeviceState(0); // disconnected
						
						if(mSetupConnectionThread!=null)
						{
							mSetupConnectionThread.cancel7();
							SetupConnectionThread thread_temp = mSetupConnectionThread;
							try {
								thread_temp.interrupt();
							} catch (Exception e4) {
								BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"+e4);
							}
							mSetupConnectionThread = null;
						}

						
						try {
							Thread.sleep(100);
						} catch (InterruptedException e4) {
							e4.printStackTrace();
						}
					    BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice----mSetupConnectionThread=null,return -2");
						mSendingLock.unlock();
						return -2;
					}
				}
			}else
			{
				// Already bonded: with needPair 1 and sleep 1000 the setup thread waits only 1 s.
				bondedLastTime = true;
				BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--bonded last time, connect directly");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				setDeviceState(1); // connecting
			}
		}

		// Blocks until SetupConnectionThread opens mSetupConnectionCondition or 60 s pass. A
		// ConditionVariable stays open once opened, so a result signalled before this call is not
		// missed; close() re-arms it for the next open.
		long lastTime = System.currentTimeMillis();
		mSetupConnectionCondition.block(60000);
		mSetupConnectionCondition.close();
		// The measured wait decides between -3 and -2 on failure.
		long costTime = System.currentTimeMillis()-lastTime;

		// Pairing broadcasts matter only during an open, so their thread and receiver are removed
		// whatever the outcome.
		broadcastThread.quit();
		try {
			mContext.unregisterReceiver(bluetoothPairingRequest);
		} catch (IllegalArgumentException e1) {
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
		} catch (Exception e1) {
			BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--15--");
		}
		
		if(mSetupConnectionSuccess)
		{
			// breakOpenProcess can arrive after the socket connected. The new link is then torn
			// down with closeResourceInner, which needs no mOpenState (the device is not marked
			// open yet) and takes no lock (this method holds it), and -2 is returned.
			if(isBreakOpenProcess)
			{
				BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--connecting bluetooth failed,beacuse user BreakOpenProcess--1");
                closeResourceInner();
				mSendingLock.unlock();	
				return -2;
			}
			
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--creat CtrlThread");
			// Control thread that owns mCtrlHandler; ExchangeThread, DataTimeoutTask and the ACL
			// receiver report to it. ExchangeThread is already running, and bytes it reads before
			// mCtrlHandler exists are not forwarded, because it checks for null.
			mCtrlThread = new CtrlThread();
			mCtrlThread.start();

			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--creat UnpackDataThread");
			// Starts the thread that will run onReceive.
			mCallbackThread = new CallbackThread();
			mCallbackThread.start();

			try{
				// Gives CtrlThread and CallbackThread time to create their handlers before the
				// device counts as open.
				Thread.sleep(50);
			} catch (InterruptedException e3) {
				e3.printStackTrace();
			}
			
			// mOpenState is set only after the worker threads run, so exchangeData before this
			// point returns -2.
			mOpenState = true;
			mSendingState = false;
			setDeviceState(2); // connected
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--connecting bluetooth success");
			mSendingLock.unlock();	
			return 0;
		}else
		{	
			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--mSetupConnectionSuccess="+mSetupConnectionSuccess);
			// A failed open removes the ACL receiver and its thread, so the next open registers
			// them again.
			if(broadcastThreadConnect!=null)
			{
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			}
			else
			{
				BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--broadcastThreadConnect=null");
			}
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e1) {
				BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice--Receiver not registered--133--");
			}
			catch (Exception e1) {
				BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--16--");
			}

			// Tells a setup thread that may still be running (for example after the 60 s limit) to
			// quit at its next check and count itself in mOpenFailedBlockCounts instead of
			// signalling a result nobody waits for.
			openFailedReturned = true;
            setDeviceState(0); // disconnected
			
			if(mSetupConnectionThread!=null)
			{
				// cancel7 may wait up to 1 s for the socket lock and then close the socket; it
				// runs on a helper thread so this opener can bound its wait.
				new Thread()
				{
					@Override
					public void run()
					{
						mSetupConnectionThread.cancel7();
						mSetupThreadCancelCondition.open();
					}
				}.start();
				// At most 10 s for the helper to finish; the open returns either way.
				mSetupThreadCancelCondition.block(10000);
				mSetupThreadCancelCondition.close();
				SetupConnectionThread thread_temp = mSetupConnectionThread;
				try {
					// The interrupt wakes the setup thread from any of its sleeps so it reaches
					// its openFailedReturned check sooner.
					thread_temp.interrupt();
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"+e1);
				}
				mSetupConnectionThread = null;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice--connecting bluetooth failed");
			mSendingLock.unlock();	
			
			// 等待连接接近超时上限时返回超时
			if(costTime>59000)
			{
				// Example: a wait that ended after 60002 ms gives costTime above 59000 and returns
				// -3 (timed out); a failure signalled after 8000 ms returns -2.
				return -3;
			}
			
			return -2;
		}
    }

    public synchronized int tryOpenDevice(String identifiers, BluetoothCommParam bluetoothParam, CommunicationCallBack cb, CommunicationManagerBase.CommunicationMode mode)
    {
        // Same open sequence as tryOpenDevice(mac, param) with a callback and a chosen mode:
        // MODE_DUPLEX sets commMode 1, MODE_MASTERSLAVE 0, and any other mode returns -3 before
        // anything else changes. A failed bond may fall back to an unpaired connect.
        mSendingLock.lock();

        if (mOpenState) {
            mSendingLock.unlock();
            return 0;
        }

        BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice(identifiers,bluetoothParam,cb,mode)");

        String mac;
        mac = identifiers;
        BluetoothLog.w("BluetoothCommManager_raw", "mac=" + mac);

        // The mode is checked first, so an invalid mode returns before the search is stopped or
        // the callback replaced.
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

        // The callback is replaced before the address check, so it is kept even when the open
        // later fails.
        this.mCallback = cb;

        isreconnectOpen = false;
        mSetupBondCondition = new ConditionVariable();
        creabBondCount = 0;

        isBreakOpenProcess = false;
        readBlockFlag = false;
        this.pairing = false;

        msocketLock = new ReentrantLock();

        BluetoothManager_raw.closeDevice = false;

        openFailedReturned = false;
        needPair_adjust = -1;

        isOpenWithPara = true;

        if (mScanTimeoutTimer != null) {
            BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--cancel mScanTimeoutTimer--6");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer = null;
        }

        synchronized (this.unpackObjectLock_data) {
            this.rawDataList.clear();
            this.dataList.clear();
        }

        boolean macLegal = BluetoothAdapter.checkBluetoothAddress(mac);

        if (macLegal == false) {
            BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--bluetooth device is not legal," + mac);
            mSendingLock.unlock();
            return -1;
        }

        // The adapter and target device are set only after the address has passed the check.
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
            sOpenBluetoothSuccess = false;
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
            sOpenBluetoothCondition.block(10000);
            sOpenBluetoothCondition.close();
            try {
                mContext.unregisterReceiver(this.sBluezStateReceiver);
            } catch (IllegalArgumentException e) {
                BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--IllegalArgumentException");
            } catch (Exception e) {
                BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--42--");
            }

            temp.quit();
            if (sOpenBluetoothSuccess == false) {
                mSendingLock.unlock();
                return -2;
            }
        }

        if (mBtAdapter.isDiscovering()) {
            BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--is discovering, cancelDisCovery");
            mBtAdapter.cancelDiscovery();
        }

        // Pairing receiver thread for this open; quit after the connect wait or on an early
        // failure.
        broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
        broadcastThread.start();
        broadcastHandler = new Handler(broadcastThread.getLooper());

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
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
        // The preset number is derived by building a BluetoothCommParam from the caller's method,
        // sleep time and needPair, then applied as one-shot test values before the setup thread is
        // constructed.
        BluetoothManager_raw.setTestBluetoothParameter(true, new BluetoothCommParam(bluetoothParam.XCP_getRfCommMethod(), bluetoothParam.XCP_getSleepTime(), bluetoothParam.XCP_getNeedPair()).bluetoothParamNumber);

        // Cleared before the setup thread exists, so a timed-out wait reads false.
        mSetupConnectionSuccess = false;
        mSetupConnectionThread = new SetupConnectionThread(device);

        BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback----cancelDiscovery");
        mBtAdapter.cancelDiscovery();

        BluetoothLog.w("BluetoothCommManager_raw", "phone model=" + Build.MODEL);

        if (needPair == 0)//do not need pair
        {
            BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--par file indicate this phone can not pair here.");
            mSetupConnectionThread.setDaemon(true);
            mSetupConnectionThread.start();
            setDeviceState(1);
        } else//need pair
        {
            // An unbonded device goes through createBond; any other bond state connects directly.
            int bondState = device.getBondState();
            if (bondState == BluetoothDevice.BOND_NONE)//has not paired
            {
                bondedLastTime = false;

                boolean returnValue;
                try {
                    returnValue = ClsUtils.createBond(device.getClass(), device);
                    if (!returnValue) {
                        BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--ClsUtils.createBond fail.");
                        mSetupConnectionThread.setDaemon(true);
                        mSetupConnectionThread.start();
                        setDeviceState(1);
                    } else {
                        BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--wait pair");
                        // block_ret is true when the pairing receiver released the wait and false
                        // when the 40 s ran out.
                        boolean block_ret = mSetupBondCondition.block(40000);
                        mSetupBondCondition.close();
                        mSetupBondCondition = null;

                        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                            BluetoothLog.d("BluetoothCommManager_raw", "pairing=" + pairing + ",block ret=" + block_ret + ",creabBondCount=" + creabBondCount);
                            // Gives up only when a pairing request was seen (wrong PIN or refusal)
                            // or the wait was released while fewer than six bond retries had been
                            // made. It goes on unpaired when the 40 s wait timed out without a
                            // request, or after all six retries. Example: no request and a
                            // timed-out wait gives pairing false, block_ret false, so the connect
                            // proceeds.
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
                                // If this unpaired connect succeeds, needPair is saved as 0, so
                                // later opens skip bonding.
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
        // Up to 60 s for the setup thread's result; close() re-arms the condition.
        mSetupConnectionCondition.block(60000);
        mSetupConnectionCondition.close();
        timeStop = System.currentTimeMillis();

        broadcastThread.quit();
        try {
            mContext.unregisterReceiver(this.bluetoothPairingRequest);
        } catch (IllegalArgumentException e1) {
            BluetoothLog.e("BluetoothCommManager_raw", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
        } catch (Exception e1) {
            BluetoothLog.w("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--47--");
        }

        // On success the worker threads start and the device is marked open, unless a break
        // request came in meanwhile.
        if (mSetupConnectionSuccess == true) {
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

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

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

            // Any setup thread still running quits at its next openFailedReturned check.
            openFailedReturned = true;
            setDeviceState(0);

            if (mSetupConnectionThread != null) {
                new Thread() {
                    public void run() {
                        mSetupConnectionThread.cancel7();
                        mSetupThreadCancelCondition.open();
                    }
                }.start();

                // Bounded wait for the helper thread that runs cancel7.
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

            long timeCal = 0L;
            // Example: 59500 ms measured gives -3 (timed out); 20000 ms gives -2.
            timeCal = timeStop - timeStart;
            // close to the 60 s wait above counts as a timeout
            if (timeCal > 59000L) {
                return -3;
            } else {
                return -2;
            }
        }
    }
    private static final String LOG_TAG = "BluetoothCommManager_raw";

    private static final int MSG_NEW_DATA = 1;

    @Override
    public synchronized int openDevice(String identifiers) {
        // Opens in master-slave mode with the saved or default parameters and no new callback.
        // isOpenWithPara false lets SetupConnectionThread fall back to the other socket methods
        // when the first fails. Returns 0 if open or connected, -1 for a bad address, -3 when the
        // 60 s connect wait ran out, -2 for other failures.
        mSendingLock.lock();
        if (mOpenState) {
            mSendingLock.unlock();
            return 0;
        }
        BluetoothLog.w(LOG_TAG, "openDevice(String identifiers)");
        BluetoothLog.w(LOG_TAG, "mac=" + identifiers);
        BluetoothLog.w(LOG_TAG, "commMode = MODE_MASTERSLAVE");


        // Marks the search complete so discoverComplete is not reported during the open.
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

        // False lets the setup thread try the other socket methods after the loaded one fails.
        isOpenWithPara = false;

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

        // Only the upper-case colon address form passes; otherwise -1 with nothing registered.
        if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
            BluetoothLog.e(LOG_TAG, "bluetooth device is not legal," + identifiers);
            mSendingLock.unlock();
            return -1;
        }

        mBtAdapter = mBluetoothAdapter;
        BluetoothDevice btDevice = mBtAdapter.getRemoteDevice(identifiers);
        this.btDevice = btDevice;

        btDeviceCmp = btDevice;

        // With the adapter off, it is switched on and awaited up to 10 s; failure returns -2.
        if (!mBtAdapter.isEnabled()) {
            BluetoothLog.e(LOG_TAG, "Bluetooth is not open,opening now!");

            HandlerThread handleropenBluetoothThread = new HandlerThread("BluetoothOPThread");
            handleropenBluetoothThread.start();
            Handler broadcastHandler = new Handler(handleropenBluetoothThread.getLooper());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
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

            sOpenBluetoothSuccess = false;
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

        if (mBtAdapter.isDiscovering()) {// 这个会取消查找周边蓝牙设备的动作，防止连接spp的时候耽搁，因为设备要忙于查找蓝牙了
            BluetoothLog.e(LOG_TAG, "is discovering, cancelDisCovery");
            mBtAdapter.cancelDiscovery();
        }

        // Pairing receiver thread for this open.
        broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
        broadcastThread.start();
        broadcastHandler = new Handler(broadcastThread.getLooper());
        IntentFilter mintent = new IntentFilter();
        mintent.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        mintent.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        mintent.setPriority(Integer.MAX_VALUE);
        try {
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

        // Cleared before the connection's threads start.
        userCloseDevice = false;

        BluetoothLog.w(LOG_TAG, "opendevice()--ConnectStateReceiverRegistered="
                + ConnectStateReceiverRegistered);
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

        // Cleared before the setup thread exists.
        mSetupConnectionSuccess = false;

        // The constructor loads needPair, which the next branch reads, so it must run first.
        mSetupConnectionThread = new SetupConnectionThread(btDevice);

        BluetoothLog.w(LOG_TAG, "opendevice()--cancelDiscovery");
        mBtAdapter.cancelDiscovery();

        String phoneModel = Build.MODEL;
        BluetoothLog.w(LOG_TAG, "phone model=" + phoneModel);

        if (needPair == 0) {// 特殊手机，不用配对
            BluetoothLog.w(LOG_TAG, "par file indicate this phone can not pair here.");
            mSetupConnectionThread.setDaemon(true);
            mSetupConnectionThread.start();
            setDeviceState(1);

        } else if (btDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            bondedLastTime = false;

            try {

                if (!ClsUtils.createBond(btDevice.getClass(), btDevice)) {
                    BluetoothLog.e(LOG_TAG, "ClsUtils.createBond fail.");
                    mSetupConnectionThread.setDaemon(true);
                    mSetupConnectionThread.start();
                    setDeviceState(1);
                } else {
                    BluetoothLog.w(LOG_TAG, "opendevice()--wait pair");

                    // Up to 40 s for the pairing receiver to release the wait; ret false means the
                    // time ran out.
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
                        // Same give-up rule as in the callback form of tryOpenDevice: a seen
                        // pairing request, or a release before six retries, ends the open with -2;
                        // otherwise the connect goes ahead unpaired.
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
                            // A successful unpaired connect saves needPair 0 for later opens.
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

        // Measures the connect wait to tell a timeout (-3) from other failures (-2).
        long wt_time = System.currentTimeMillis();

        mSetupConnectionCondition.block(60000);
        mSetupConnectionCondition.close();

        wt_time = System.currentTimeMillis() - wt_time;

        // The no-delay option of preset 13 lasts for one open; it is cleared once the connect wait
        // is over.
        TestMode_notDelay = false;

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

            // A break request after a successful connect closes the link again and returns -2.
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
            // A setup thread still running quits at its next openFailedReturned check.
            openFailedReturned = true;
            setDeviceState(0);
            if (mSetupConnectionThread != null) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        mSetupConnectionThread.cancel7();
                        mSetupThreadCancelCondition.open();
                    }
                };
                thread.start();
                mSetupThreadCancelCondition.block(10000);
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

    @Override
    public synchronized int openDevice(String paramString, CommunicationCallBack paramCommunicationCallBack) {
        // Duplex open with the saved or default parameters and a callback. In duplex mode a
        // missing reply is not turned into onTimeout; CtrlThread does that only for commMode 0.
        mSendingLock.lock();
        
        if (mOpenState)
        {       
            mSendingLock.unlock();
            
            return 0;
        }
        BluetoothLog.w("BluetoothCommManager_raw", "openDevice(identifiers,cb)");
        BluetoothLog.w("BluetoothCommManager_raw", "mac="+paramString);  
       
        BluetoothLog.w("BluetoothCommManager_raw", "commMode = MODE_DUPLEX");
        this.isSearchComplete = true;
        this.stopSearchDevices();
        this.mCallback = paramCommunicationCallBack;
        // Duplex: received data is delivered whenever it arrives, and timeouts are not reported
        // through onTimeout.
        this.commMode = 1;
        this.isreconnectOpen = false;
        
        this.mSetupBondCondition = new ConditionVariable();
        this.creabBondCount = 0;
        this.isBreakOpenProcess = false;
        
        BluetoothManager_raw.readBlockFlag = false;
        this.pairing = false;
        this.msocketLock  = new ReentrantLock();
        BluetoothManager_raw.closeDevice = false;
        this.openFailedReturned = false;
        this.needPair_adjust = -1;
        this.isOpenWithPara = false;
        
        if (this.mScanTimeoutTimer != null) {
            BluetoothLog.w("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--3");
            this.mScanTimeoutTimer.cancel();
            this.mScanTimeoutTimer = null;
        }
        
        synchronized(unpackObjectLock_data){
            rawDataList.clear();
            dataList.clear();
        }
        
        if(!BluetoothAdapter.checkBluetoothAddress(paramString))
        {
            BluetoothLog.e("BluetoothCommManager_raw", "bluetooth device is not legal,"+paramString);
            mSendingLock.unlock();
            return -1;
        }

        this.mBtAdapter = this.mBluetoothAdapter;
        BluetoothDevice localBluetoothDevice = this.mBtAdapter.getRemoteDevice(paramString);
        this.btDevice = localBluetoothDevice;
        // Both device receivers compare against this device from now on.
        BluetoothManager_raw.btDeviceCmp = this.btDevice;

        if (!this.mBtAdapter.isEnabled()) {
            BluetoothLog.e("BluetoothCommManager_raw", "Bluetooth is not open,opening now!");

            HandlerThread ht = new HandlerThread("BluetoothOPThread");
            ht.start();
            Handler h = new Handler(ht.getLooper());
            try {
                Thread .sleep(200);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }

            try
            {
                mContext.registerReceiver(sBluezStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), 
                        null, h);
            } catch(IllegalStateException e){
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--1-2-"); 
                ht.quit();
                mSendingLock.unlock();
                return -2;
            }catch(Exception e){
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--6--");
                ht.quit();
                mSendingLock.unlock();
                return -2;
            }
            
            sOpenBluetoothSuccess = false;
            // false from enable() means the request was not accepted; -2 without waiting.
            boolean ret_bt_enable = this.mBtAdapter.enable();
            if(ret_bt_enable==false)
            {
                BluetoothLog.e("BluetoothCommManager_raw", "Bluetooth is opening failed !");
                
                try
                {         
                	mContext.unregisterReceiver(sBluezStateReceiver);
                }catch(IllegalArgumentException e){
                    BluetoothLog.w("BluetoothCommManager_raw", "IllegalArgumentException");
                }catch(Exception e){
                    BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--17--");
                }
                ht.quit();
                mSendingLock.unlock();
                return -2;        
            }
            
            // Wait for the adapter state broadcast
            this.sOpenBluetoothCondition.block(10000L);
            this.sOpenBluetoothCondition.close();
            
            try
            {         
            	mContext.unregisterReceiver(sBluezStateReceiver);
            }catch(IllegalArgumentException e){
                BluetoothLog.w("BluetoothCommManager_raw", "IllegalArgumentException");
            }catch(Exception e){
                BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--18--");
            }
            ht.quit();
            
            if (!this.sOpenBluetoothSuccess)
            {
                mSendingLock.unlock();
                return -2;
            }
        }
        
        if (this.mBtAdapter.isDiscovering())
        {
            BluetoothLog.e("BluetoothCommManager_raw", "is discovering, cancelDisCovery");
            this.mBtAdapter.cancelDiscovery();
        }
        // Pairing receiver thread for this open.
        this.broadcastThread = new HandlerThread("acmealexbluetoothmangerbroadcastthread");
        this.broadcastThread.start();
        this.broadcastHandler = new Handler(this.broadcastThread.getLooper());

        IntentFilter localObject = new IntentFilter();
        ((IntentFilter) localObject).addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        ((IntentFilter) localObject).addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        // 设置优先级
        ((IntentFilter) localObject).setPriority(Integer.MAX_VALUE);
        try
        {
            mContext.registerReceiver(bluetoothPairingRequest, (IntentFilter) localObject, null, this.broadcastHandler);
        } catch(IllegalStateException e){
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--2-2-");
            this.broadcastThread.quit();
            mSendingLock.unlock();
            return -2;
        }catch(Exception e){
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--7--");
            this.broadcastThread.quit();
            mSendingLock.unlock();
            return -2;
        }
   

        this.userCloseDevice = false;
        BluetoothLog.w("BluetoothCommManager_raw", "opendevice()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
        if(!ConnectStateReceiverRegistered)
        {
            try
            {
                mContext.unregisterReceiver(bluetoothConnectStateRequest);
                ConnectStateReceiverRegistered = false;
            }catch(IllegalArgumentException e){
                BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--8--");
            }catch(Exception e){
                BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--19--");
            }
            // 注册广播监听
            // 断开连接广播监听
            this.broadcastThreadConnect = new HandlerThread("acmebluetoothmangerbroadcastthreadconnect");
            this.broadcastThreadConnect.start();
            this.broadcastHandlerConnect = new Handler(this.broadcastThreadConnect.getLooper());
            IntentFilter localObject1 = new IntentFilter();
            localObject1.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            ((IntentFilter) localObject1).setPriority(Integer.MAX_VALUE);
            try
            {
                mContext.registerReceiver(bluetoothConnectStateRequest, (IntentFilter) localObject1, null,
                        this.broadcastHandlerConnect);
            } catch(IllegalStateException e){
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--3-2-");
                this.broadcastThread.quit();
                try
                {
                    mContext.unregisterReceiver(bluetoothPairingRequest);
                }catch(IllegalArgumentException e2){
                    BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                }catch(Exception e2){
                    BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--20--");
                }
                this.broadcastThreadConnect.quit();
                mSendingLock.unlock();
                return -2;
            }catch(Exception e){
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--8--");
                this.broadcastThread.quit();
                try
                {
                    mContext.unregisterReceiver(bluetoothPairingRequest);
                }catch(IllegalArgumentException e2){
                    BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                }catch(Exception e2){
                    BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--20--");
                }
                this.broadcastThreadConnect.quit();
                mSendingLock.unlock();
                return -2;
            }
              
            ConnectStateReceiverRegistered = true;
        }
                
        this.mSetupConnectionSuccess = false;
        // The constructor loads needPair, which is read next.
        this.mSetupConnectionThread = new SetupConnectionThread(localBluetoothDevice);
      
        BluetoothLog.w("BluetoothCommManager_raw", "opendevice()--cancelDiscovery");

        this.mBtAdapter.cancelDiscovery();
        BluetoothLog.w("BluetoothCommManager_raw", "phone model="+Build.MODEL);  
        // needPair 0 connects without bonding.
        if (this.needPair == 0)
        {   
            BluetoothLog.w("BluetoothCommManager_raw", "par file indicate this phone can not pair here.");
            this.mSetupConnectionThread.setDaemon(true);
            this.mSetupConnectionThread.start(); 
            setDeviceState(1);
        } 
        else if (localBluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE)
        {   
            this.bondedLastTime = false;
            try {
				if(ClsUtils.createBond(localBluetoothDevice.getClass(), localBluetoothDevice)==false){
					BluetoothLog.e("BluetoothCommManager_raw", "ClsUtils.createBond fail.");
	                this.mSetupConnectionThread.setDaemon(true);
	                this.mSetupConnectionThread.start(); 
	                setDeviceState(1);
				}
				else{
					BluetoothLog.w("BluetoothCommManager_raw", "opendevice()--wait pair");
					// isconnect is true when the pairing receiver released the wait and false
					// after 40 s without a release.
					boolean isconnect=this.mSetupBondCondition.block(40000L);
					this.mSetupBondCondition.close();
					this.mSetupBondCondition=null;
					int bondstateofcurrenttime=localBluetoothDevice.getBondState();
					if(bondstateofcurrenttime == BluetoothDevice.BOND_BONDED){
						this.mSetupConnectionThread.setDaemon(true);
		                this.mSetupConnectionThread.start(); 
		                setDeviceState(1);
					}
					else{
						BluetoothLog.d("BluetoothCommManager_raw", "pairing="+this.pairing+",block ret="+isconnect+",creabBondCount="+this.creabBondCount);
						// Three outcomes: no pairing request and a timed-out wait → connect
						// unpaired; a pairing request seen, or a release before six retries → give
						// up with -2; a release after six retries → connect unpaired. Each
						// unpaired connect sets needPair_adjust to 0.
						if(this.pairing!=true && isconnect==false){
							this.needPair_adjust = 0;
							this.mSetupConnectionThread.setDaemon(true);
			                this.mSetupConnectionThread.start(); 
			                setDeviceState(1);
						}else{	
							// Reached only when the wait was released or a request was seen; a
							// request or a count below six means bonding really failed.
							if(this.pairing==true || this.creabBondCount<6)
							{      
                                this.broadcastThread.quit();

                                try
    				            {
    				                mContext.unregisterReceiver(bluetoothPairingRequest);
    						    }catch(IllegalArgumentException e){
    						        BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
    						    }catch(Exception e){
    						        BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--21--");
    						    }
    				            
    				            if(this.broadcastThreadConnect != null)
    				            {
    				                this.broadcastThreadConnect.quit();
                                    this.broadcastThreadConnect = null;
    				            }
    				            else
    				            {
    				                BluetoothLog.w("BluetoothCommManager_raw", "broadcastThreadConnect=null");
    				            }   
    				            
    		                     try
    		                     {
    		                         mContext.unregisterReceiver(bluetoothConnectStateRequest); 
                                     ConnectStateReceiverRegistered = false;
    		                     }catch(IllegalArgumentException e){
    		                         BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--133--");
    		                     }catch(Exception e){
    		                         BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--22--");
    		                     }
    		                     
    		                     setDeviceState(0);
                                SetupConnectionThread thread_temp = this.mSetupConnectionThread;
                                if(thread_temp != null){
                                    thread_temp.cancel7();
                                    try
                                    {
                                        thread_temp.interrupt();
                                    }catch(Exception e){
                                        BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"+e);
                                    }
                                    this.mSetupConnectionThread = null;
                                }
                                try
                                {
                                    Thread.sleep(100L);
                                } catch(InterruptedException localInterruptedException) { localInterruptedException.printStackTrace(); }
                                BluetoothLog.e("BluetoothCommManager_raw", "opendevice--pair timeout or pinCode wrong");

                                mSendingLock.unlock(); 
							    return -2;    
							}				
							// Six retries used up without a pairing request: the connect is tried
							// unpaired.
							this.needPair_adjust = 0;
							this.mSetupConnectionThread.setDaemon(true);
			                this.mSetupConnectionThread.start(); 
			                setDeviceState(1);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "Exception e--ClsUtils.createBond fail.");
				if(this.mSetupConnectionThread != null){
				    this.mSetupConnectionThread.setDaemon(true);
	                this.mSetupConnectionThread.start(); 
	                setDeviceState(1);
				}
				else{
				    BluetoothLog.e("BluetoothCommManager_raw", "mSetupConnectionThread=null--2--");                     
                    this.broadcastThread.quit();

                    try
		            {
		                mContext.unregisterReceiver(bluetoothPairingRequest);
				    }catch(IllegalArgumentException e1){
				        BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
				    }catch(Exception e1){
				        BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--21--");
				    }
		            
		            if(this.broadcastThreadConnect != null)
		            {
		                this.broadcastThreadConnect.quit();
                        this.broadcastThreadConnect = null;
		            }
		            else
		            {
		                BluetoothLog.w("BluetoothCommManager_raw", "broadcastThreadConnect=null");
		            }   
		            
                     try
                     {
                         mContext.unregisterReceiver(bluetoothConnectStateRequest); 
                         ConnectStateReceiverRegistered = false;
                     }catch(IllegalArgumentException e1){
                         BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--133--");
                     }catch(Exception e1){
                         BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--22--");
                     }
                     
                     setDeviceState(0);
                     
                     SetupConnectionThread thread_temp = this.mSetupConnectionThread;
                     if(thread_temp != null){
                         thread_temp.cancel7();
                         try
                         {
                             thread_temp.interrupt();
                         }catch(Exception e1){
                             BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"+e1);
                         }
                         this.mSetupConnectionThread = null;
                     }
                     try
                     {
                         Thread.sleep(100L);
                     } catch(InterruptedException localInterruptedException) { localInterruptedException.printStackTrace(); }
                     BluetoothLog.e("BluetoothCommManager_raw", "opendevice--mSetupConnectionThread=null,return -2");

                    mSendingLock.unlock(); 
				    return -2;   
				}
				
			}
        } 
        else 
        {
            this.bondedLastTime = true;
            BluetoothLog.w("BluetoothCommManager_raw", "bonded last time, connect directly");
            this.mSetupConnectionThread.setDaemon(true);
            this.mSetupConnectionThread.start();  
            setDeviceState(1);
        }
        
        long startCt=System.currentTimeMillis();
        this.mSetupConnectionCondition.block(60000L);
        this.mSetupConnectionCondition.close();
        long endCt=System.currentTimeMillis();
        long diffCt = endCt-startCt;
        
        // The preset 13 no-delay option ends with this open.
        BluetoothManager_raw.TestMode_notDelay = false;
        this.broadcastThread.quit();

        try
        {
            mContext.unregisterReceiver(bluetoothPairingRequest);
        }catch(IllegalArgumentException e){
            BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--6");
        }catch(Exception e){
            BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--23--");
        }

        if (this.mSetupConnectionSuccess)
        {
            // A break request that came during the connect closes the new link and returns -2.
            if (this.isBreakOpenProcess==true)
            {
                BluetoothLog.e("BluetoothCommManager_raw", "connecting bluetooth failed,beacuse user BreakOpenProcess--2");
                closeResourceInner();
                mSendingLock.unlock();
                return -2;
            }

            BluetoothLog.e("BluetoothCommManager_raw", "creat CtrlThread");
            this.mCtrlThread = new CtrlThread();
            this.mCtrlThread.start();
            
            BluetoothLog.e("BluetoothCommManager_raw", "creat UnpackDataThread");
            this.mCallbackThread = new CallbackThread();
            this.mCallbackThread.start(); 
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e3) {
                e3.printStackTrace();
            }

            this.mOpenState = true;
            this.mSendingState = false;
            setDeviceState(2);
            BluetoothLog.e("BluetoothCommManager_raw", "connecting bluetooth success");
            mSendingLock.unlock();
            return 0;

        }

        BluetoothLog.e("BluetoothCommManager_raw", "mSetupConnectionSuccess=" + this.mSetupConnectionSuccess);

        if(this.broadcastThreadConnect != null)
        {
            this.broadcastThreadConnect.quit();
            this.broadcastThreadConnect = null;
        }
        else
        {
            BluetoothLog.w("BluetoothCommManager_raw", "broadcastThreadConnect=null");
        }   

        try
        {
            mContext.unregisterReceiver(bluetoothConnectStateRequest);
            ConnectStateReceiverRegistered = false;
        }catch(IllegalArgumentException e){
            BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--133--");
        }catch(Exception e){
            BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--24--");
        }
        
        // Any setup thread still running quits at its next openFailedReturned check.
        this.openFailedReturned = true;
        setDeviceState(0);
        final SetupConnectionThread  thread_temp = this.mSetupConnectionThread;
        if(thread_temp != null){
            // Cancel in a separate thread so a hanging cancel cannot block for more than 10s
            Thread tmp = new Thread(){

                @Override
                public void run() {
                    thread_temp.cancel7();
                    mSetupThreadCancelCondition.open();
                }               
            };
            tmp.start();
            this.mSetupThreadCancelCondition.block(10000);
            this.mSetupThreadCancelCondition.close();
            try
            {
                thread_temp.interrupt();
            }catch(Exception e){
                BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"+e);
            }
            this.mSetupConnectionThread = null;
        }
        try
        {
            Thread.sleep(100L);
        } catch(InterruptedException localInterruptedException1) { localInterruptedException1.printStackTrace(); }

        BluetoothLog.e("BluetoothCommManager_raw", "connecting bluetooth failed");
        mSendingLock.unlock();
        // Example: 60001 ms gives -3, 15000 ms gives -2.
        if(diffCt>59000){
            return -3;
        }
        else{
            return -2;
        }
    }

    private enum ProcessState
    {
        NOTSTART,
        START,
        FINISHED
    }

    @Override
    public synchronized int openDeviceWithSetpin(String identifiers,String pinCode, CommunicationCallBack cb)
    {
        // Duplex open that answers pairing requests with the caller's PIN: needSetpin and pinCode
        // are set before the pairing receiver is registered, and the close paths clear needSetpin
        // again.
        mSendingLock.lock();
        if (mOpenState){
            mSendingLock.unlock();
            return 0;
        }
        BluetoothLog.w(TAG, "openDeviceWithSetpin(identifiers,pinCode,cb)");
        BluetoothLog.w(TAG, "mac=" + identifiers);
        BluetoothLog.w(TAG, "commMode = MODE_DUPLEX");
        this.isSearchComplete = true;
        CommunicationManagerBase.stopSearchDevices();
        // From here on the pairing receiver answers variant 0, 1 and 5 requests with this PIN.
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
        synchronized (unpackObjectLock_data)
        {
            rawDataList.clear();
            dataList.clear();
        }

    	if(!BluetoothAdapter.checkBluetoothAddress(identifiers)){
    		BluetoothLog.e(TAG, "bluetooth device is not legal,"+identifiers);
            mSendingLock.unlock();
            return -1;
    	}
        mBtAdapter = mBluetoothAdapter;
        BluetoothDevice device = mBtAdapter.getRemoteDevice(identifiers);
        btDevice = device;
        btDeviceCmp = device;
    	
    	// ret carries the enable outcome, so both failure branches end in one unlock-and-return.
    	int ret = 0;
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
    		sOpenBluetoothSuccess = false;
    		if(mBtAdapter.enable()){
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
    		// Reached after either enable branch; a non-zero ret returns -2 with the lock
    		// released.
    		if (ret != 0) {
    		    mSendingLock.unlock();
    		    return ret;
            }
    	}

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
        // The constructor loads needPair, which the next branch reads.
        mSetupConnectionThread = new SetupConnectionThread(device);

        BluetoothLog.w(TAG, "opendevice()--cancelDiscovery");
        // 确保不在设备搜索态
        mBtAdapter.cancelDiscovery();

        BluetoothLog.w(TAG, "phone model=" + Build.MODEL);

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

                        // waitPairResult is false when the 40 s ran out without a release.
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
                            
                            // No pairing request and no release within 40 s: the connect goes
                            // ahead unpaired.
                            if(!pairing && !waitPairResult){
                                needPair_adjust = 0;
                                // 连接
                                mSetupConnectionThread.setDaemon(true);
                                mSetupConnectionThread.start();
                                setDeviceState(1);
                            }else{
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
        mSetupConnectionCondition.block(60000);// 最多阻塞60s
        mSetupConnectionCondition.close();
        long condition_blockTime_2 = System.currentTimeMillis() - bgTime_2;//某些情况下需要区分是否阻塞达到60s，是的话返回-3特殊处理

        // The preset 13 no-delay option ends with this open.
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
            // A break request that came during the connect closes the new link and returns -2.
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

            try
            {
                Thread.sleep(50L);
            } catch (InterruptedException e2)
            {
                e2.printStackTrace();
            }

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
        // A setup thread still running quits at its next openFailedReturned check.
        openFailedReturned = true;// 开始清理资源

        setDeviceState(0);// 设置设备状态

        if (mSetupConnectionThread != null)
        {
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
        if(condition_blockTime_2 > 59000L){//判断是否因为连接时候等待超时60s导致失败的这种情况下返回-3
            return -3;
        }
        return -2;
    }
	
	@Override
	public synchronized int openDeviceWithSetpin(String identifiers,
			String setpin, CommunicationCallBack cb,
			CommunicationMode commMode) {
		// Same as the three-argument form with a chosen mode; an unknown mode returns -3 before
		// the PIN is stored or the search stopped.
		mSendingLock.lock();
		if (mOpenState) {
			mSendingLock.unlock();
			return 0;
		} else {
			BluetoothLog.w("BluetoothCommManager_raw", "openDeviceWithSetpin(identifiers,pinCode,cb,mode)");
			BluetoothLog.w("BluetoothCommManager_raw", "mac="+identifiers);
			// MODE_DUPLEX delivers data whenever it arrives; MODE_MASTERSLAVE also reports missing
			// replies through onTimeout.
			if(commMode == CommunicationMode.MODE_DUPLEX)
			{
				this.commMode = 1;
				BluetoothLog.w("BluetoothCommManager_raw", "opening device--CommunicationMode=MODE_DUPLEX");
			}
			else if(commMode == CommunicationMode.MODE_MASTERSLAVE)
			{
				this.commMode = 0;
				BluetoothLog.w("BluetoothCommManager_raw", "opening device--CommunicationMode=MODE_MASTERSLAVE");
				
			}else
			{
				BluetoothLog.w("BluetoothCommManager_raw", "opening device--CommunicationMode error");
				mSendingLock.unlock();
				return -3;
			}	
			
			isSearchComplete = true;
			CommunicationManagerBase.stopSearchDevices();
			// The PIN is stored before the pairing receiver is registered below.
			needSetpin = true;
			this.pinCode = setpin;
			this.mCallback = cb;
			isreconnectOpen = false;
			mSetupBondCondition = new ConditionVariable();
			creabBondCount = 0;
			isBreakOpenProcess = false;
			readBlockFlag = false;
			pairing = false;
			msocketLock = new ReentrantLock();
			closeDevice = false;
			openFailedReturned = false;
			needPair_adjust = -1;
			isOpenWithPara = false;
			
			if(mScanTimeoutTimer!=null)
			{
				BluetoothLog.w("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--5");
				mScanTimeoutTimer.cancel();
				mScanTimeoutTimer = null;
			}
			
			synchronized(unpackObjectLock_data) {		
				rawDataList.clear();
				dataList.clear();
			}
			if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
				BluetoothLog.e("BluetoothCommManager_raw", "bluetooth device is not legal,"+ identifiers);
				mSendingLock.unlock();
				return -1;
			}

			mBtAdapter = mBluetoothAdapter;
			BluetoothDevice device = mBtAdapter.getRemoteDevice(identifiers);
			this.btDevice = device;
			btDeviceCmp = device;
			if (!mBtAdapter.isEnabled()) {
				BluetoothLog.e("BluetoothCommManager_raw", "Bluetooth is not open,opening now!");
				HandlerThread temp_BTOPThread = new HandlerThread("BluetoothOPThread");				
				temp_BTOPThread.start();
				Handler temp_BTOPThreadProtector = new Handler(temp_BTOPThread.getLooper());
				try {
					Thread.sleep(200);
				} catch (InterruptedException e4) {
					e4.printStackTrace();
				}

				try {
					mContext.registerReceiver(sBluezStateReceiver, new IntentFilter(
							BluetoothAdapter.ACTION_STATE_CHANGED), null, temp_BTOPThreadProtector);
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
					BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--1-4-");
					temp_BTOPThread.quit();
					mSendingLock.unlock();
					return -2;
				} catch (Exception e1) {
					e1.printStackTrace();
					BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--11--");
					temp_BTOPThread.quit();
					mSendingLock.unlock();
					return -2;
				}				
				
				sOpenBluetoothSuccess = false;
				if (!mBtAdapter.enable()) {
					BluetoothLog.e("BluetoothCommManager_raw", "Bluetooth is opening failed !");
					try {
						mContext.unregisterReceiver(sBluezStateReceiver);
					} catch (IllegalArgumentException ex) {
						BluetoothLog.w("BluetoothCommManager_raw", "IllegalArgumentException");
					} catch (Exception e1) {
						BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--33--");
					}
					temp_BTOPThread.quit();
					mSendingLock.unlock();
					return -2;
				}
				sOpenBluetoothCondition.block(10000);
				sOpenBluetoothCondition.close();
				try {
					mContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException ex) {
					BluetoothLog.w("BluetoothCommManager_raw", "IllegalArgumentException");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--34--");
				}
				temp_BTOPThread.quit();
				if(!sOpenBluetoothSuccess)
				{					
					mSendingLock.unlock();
					return -2;
				}
			}

			if (mBtAdapter.isDiscovering()) {
				BluetoothLog.e("BluetoothCommManager_raw", "is discovering, cancelDisCovery");
				mBtAdapter.cancelDiscovery();
			}
			
			broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
			broadcastThread.start();
			broadcastHandler = new Handler(broadcastThread.getLooper());			
			IntentFilter filter = new IntentFilter();			
			filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			filter.setPriority(Integer.MAX_VALUE);
			try {
			mContext.registerReceiver(bluetoothPairingRequest, filter,null, broadcastHandler );
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--2-4-");
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			} catch (Exception e1) {
				e1.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--12--");
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			}
			
			userCloseDevice = false;
			BluetoothLog.w("BluetoothCommManager_raw", "opendeviceWithsetpin()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
			if (!ConnectStateReceiverRegistered) {						
				try {
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered = false;
				} catch (IllegalArgumentException ex) {
					BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--9--");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--35--");
				}			
				
				broadcastThreadConnect = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
				broadcastThreadConnect.start();
				broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());			

				IntentFilter intentFilter = new IntentFilter();			
				intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
				intentFilter.setPriority(Integer.MAX_VALUE);
				try {
					mContext.registerReceiver(bluetoothConnectStateRequest, intentFilter,null,broadcastHandlerConnect);
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
					BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--3-4-");
					broadcastThread.quit();
					try {
						mContext.unregisterReceiver(bluetoothPairingRequest);
					} catch (IllegalArgumentException ex) {
						BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
					} catch (Exception e3) {
						BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--36--");
					}				
					broadcastThreadConnect.quit();
					mSendingLock.unlock();
					return -2;
				} catch (Exception e1) {
					e1.printStackTrace();
					BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--14--");
					broadcastThread.quit();
					try {
						mContext.unregisterReceiver(bluetoothPairingRequest);
					} catch (IllegalArgumentException ex) {
						BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
					} catch (Exception e3) {
						BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--36--");
					}				
					broadcastThreadConnect.quit();
					mSendingLock.unlock();
					return -2;
				}			
				ConnectStateReceiverRegistered = true;
			}

			mSetupConnectionSuccess = false;
			// The constructor loads needPair, which the next branch reads.
			this.mSetupConnectionThread = new SetupConnectionThread(device);

			BluetoothLog.w("BluetoothCommManager_raw", "opendevice()--cancelDiscovery");
			mBtAdapter.cancelDiscovery();
			

			BluetoothLog.w("BluetoothCommManager_raw", "phone model="+Build.MODEL);
			if(needPair==(short)0)
			{
				BluetoothLog.w("BluetoothCommManager_raw", "par file indicate this phone can not pair here.");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				setDeviceState(1);

			}else{
				if (device.getBondState() == BluetoothDevice.BOND_NONE) {
					bondedLastTime = false;
					try {
						boolean ret = ClsUtils.createBond(device.getClass(), device);
						if (!ret) {
							BluetoothLog.e("BluetoothCommManager_raw", "ClsUtils.createBond fail.");
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setDeviceState(1);
						}else
						{						
							BluetoothLog.w("BluetoothCommManager_raw", "opendevice()--wait pair");						
							// ret_CV is false when the 40 s ran out without a release.
							boolean ret_CV = mSetupBondCondition.block(40000);
							mSetupBondCondition.close();
							mSetupBondCondition = null;						

							if(device.getBondState() == BluetoothDevice.BOND_BONDED)
							{
								mSetupConnectionThread.setDaemon(true);
								mSetupConnectionThread.start();
								setDeviceState(1);
							}else
							{
								BluetoothLog.d("BluetoothCommManager_raw", "pairing="+pairing+",block ret="+ret_CV+",creabBondCount="+creabBondCount);
								// Give up while pairing is still running, or when the bond wait ended before 6 bond attempts
								if((pairing)||(ret_CV&&(creabBondCount<6)))
								{
									broadcastThread.quit();
									try {
										mContext.unregisterReceiver(bluetoothPairingRequest);
									} catch (IllegalArgumentException ex) {
										BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
									} catch (Exception e1) {
										BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--37--");
									}				
									if(broadcastThreadConnect!=null)
									{
										broadcastThreadConnect.quit();
										broadcastThreadConnect = null;
									}else
									{
										BluetoothLog.w("BluetoothCommManager_raw", "broadcastThreadConnect=null");
									}
									try {
										mContext.unregisterReceiver(bluetoothConnectStateRequest);
										ConnectStateReceiverRegistered = false;
									} catch (IllegalArgumentException ex) {
										BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--133--");
									} catch (Exception e1) {
										BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--38--");
									}		
									setDeviceState(0);
									if(mSetupConnectionThread!=null)
									{
										mSetupConnectionThread.cancel7();
										SetupConnectionThread thread_temp = mSetupConnectionThread;
										try {															
											thread_temp.interrupt();
										} catch (Exception e1) {
											BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"+e1);
										}
										mSetupConnectionThread = null;
									}
									try {
										Thread.sleep(100);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									BluetoothLog.e("BluetoothCommManager_raw", "opendevice--pair timeout or pinCode wrong");
									mSendingLock.unlock();
									return -2;
								}else
								{
									
									needPair_adjust = 0;
									mSetupConnectionThread.setDaemon(true);
									mSetupConnectionThread.start();
									setDeviceState(1);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						BluetoothLog.e("BluetoothCommManager_raw", "Exception e--ClsUtils.createBond fail.");
						if(mSetupConnectionThread==null)
						{
							BluetoothLog.e("BluetoothCommManager_raw", "mSetupConnectionThread=null--4--");
							broadcastThread.quit();
							try {
								mContext.unregisterReceiver(bluetoothPairingRequest);
							} catch (IllegalArgumentException ex) {
								BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
							} catch (Exception e1) {
								BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--37--");
							}				
							if(broadcastThreadConnect!=null)
							{
								broadcastThreadConnect.quit();
								broadcastThreadConnect = null;
							}else
							{
								BluetoothLog.w("BluetoothCommManager_raw", "broadcastThreadConnect=null");
							}
							try {
								mContext.unregisterReceiver(bluetoothConnectStateRequest);
								ConnectStateReceiverRegistered = false;
							} catch (IllegalArgumentException ex) {
								BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--133--");
							} catch (Exception e1) {
								BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--38--");
							}		
							setDeviceState(0);
							if(mSetupConnectionThread!=null)
							{
								mSetupConnectionThread.cancel7();
								SetupConnectionThread thread_temp = mSetupConnectionThread;
								try {															
									thread_temp.interrupt();
								} catch (Exception e1) {
									BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"+e1);
								}
								mSetupConnectionThread = null;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							BluetoothLog.e("BluetoothCommManager_raw", "opendevice--mSetupConnectionThread=null,return -2");
							mSendingLock.unlock();
							return -2;
						}
						mSetupConnectionThread.setDaemon(true);
						mSetupConnectionThread.start();
						setDeviceState(1);
					}
				}else
				{
					bondedLastTime = true;
					
					BluetoothLog.w("BluetoothCommManager_raw", "bonded last time, connect directly");
					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();
					setDeviceState(1);
				}
			}

			
				long currentTimeMillis = System.currentTimeMillis();		
				mSetupConnectionCondition.block(60000);
				mSetupConnectionCondition.close();
				long costTime = System.currentTimeMillis() - currentTimeMillis;
								

			// The preset 13 no-delay option ends with this open.
			TestMode_notDelay = false;

			broadcastThread.quit();
			try {
				mContext.unregisterReceiver(bluetoothPairingRequest);
			} catch (IllegalArgumentException ex) {
				BluetoothLog.e("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--12");
			}catch(Exception ex)
			{
				BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--39--");
			}
			// On success the worker threads start, unless a break request came in meanwhile.
			if (mSetupConnectionSuccess) {
				if(isBreakOpenProcess)
				{
					BluetoothLog.e("BluetoothCommManager_raw", "connecting bluetooth failed,beacuse user BreakOpenProcess--4");
					closeResourceInner();				
					mSendingLock.unlock();
					return -2;
				}
				BluetoothLog.e("BluetoothCommManager_raw", "creat CtrlThread");
				this.mCtrlThread = new CtrlThread();
				this.mCtrlThread.start();
				BluetoothLog.e("BluetoothCommManager_raw", "creat UnpackDataThread");

				mCallbackThread = new CallbackThread();
				this.mCallbackThread.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				mOpenState = true;
				mSendingState = false;
				setDeviceState(2);
				BluetoothLog.e("BluetoothCommManager_raw", "connecting bluetooth success");
				mSendingLock.unlock();
				return 0;
			} else {
				BluetoothLog.e("BluetoothCommManager_raw", "mSetupConnectionSuccess="+mSetupConnectionSuccess);
				
				if(broadcastThreadConnect!=null)
				{
					broadcastThreadConnect.quit();
					broadcastThreadConnect = null;
				}else
				{
					BluetoothLog.w("BluetoothCommManager_raw", "broadcastThreadConnect=null");
				}
				try {
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered = false;
				} catch (IllegalArgumentException ex) {
					BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--133--");
				} catch (Exception e1) {
					BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--40--");
				}						
				openFailedReturned = true;
				setDeviceState(0);
				if(mSetupConnectionThread!=null)
				{
					new Thread()
					{
						public void run()
						{
							mSetupConnectionThread.cancel7();							
							mSetupThreadCancelCondition.open();
						}
					}.start();
					mSetupThreadCancelCondition.block(10000);
					mSetupThreadCancelCondition.close();
					SetupConnectionThread thread_temp = mSetupConnectionThread;
					try {															
						thread_temp.interrupt();
					} catch (Exception e1) {
						BluetoothLog.w("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"+e1);
					}
					mSetupConnectionThread = null;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				BluetoothLog.e("BluetoothCommManager_raw", "connecting bluetooth failed");
				mSendingLock.unlock();
				// Example: 59800 ms gives -3, 30000 ms gives -2.
				if(costTime>59000)
				{
					return -3;
				}else
				{
					return -2;
				}
			}
		}
	}

  @Override
  public synchronized int openDevice(String mac, final CommunicationCallBack cb,final CommunicationMode mode)
  {

    // Open with a callback and a chosen mode, using the saved or default parameters and fallbacks.
    // Return codes: 0 open or connected, -1 bad address, -3 invalid mode or a 60 s wait that ran
    // out, -2 otherwise.
    mSendingLock.lock();
    if (mOpenState)
    {
      mSendingLock.unlock();
      return 0;
    }
    BluetoothLog.w("BluetoothCommManager_raw",
            "openDevice(identifiers,cb,mode)");

    BluetoothLog.w("BluetoothCommManager_raw", "mac=" + mac);

    /*convert mode to inner mode values*/
    if (mode == CommunicationMode.MODE_MASTERSLAVE)
    {
      commMode = 0;
      BluetoothLog.w("BluetoothCommManager_raw", "opening device--CommunicationMode=MODE_MASTERSLAVE");
    } else if (mode == CommunicationMode.MODE_DUPLEX)
    {
      commMode = 1;
      BluetoothLog.w("BluetoothCommManager_raw", "opening device--CommunicationMode=MODE_DUPLEX");
    } else
    {
      BluetoothLog.w("BluetoothCommManager_raw", "opening device--CommunicationMode error");
      mSendingLock.unlock();
      return -3;
    }
    // Marks the search complete before stopping it, so no completion is reported during the open.
    isSearchComplete = true;
    CommunicationManagerBase.stopSearchDevices();

    mCallback = cb;

    isreconnectOpen = false;
    mSetupBondCondition = new ConditionVariable();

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
    {
      BluetoothLog.w("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--6");
      mScanTimeoutTimer.cancel();
      mScanTimeoutTimer = null;
    }

    synchronized (unpackObjectLock_data)
    {
      rawDataList.clear();
      dataList.clear();
    }

    if (!BluetoothAdapter.checkBluetoothAddress(mac))
    {
      BluetoothLog.e("BluetoothCommManager_raw",
              "bluetooth device is not legal," + mac);
      mSendingLock.unlock();
      return -1;
    }

    mBtAdapter = mBluetoothAdapter;

    BluetoothDevice remoteDevice = mBtAdapter.getRemoteDevice(mac);
    btDevice = remoteDevice;

    btDeviceCmp = remoteDevice;



    // With the adapter off, it is switched on and awaited up to 10 s; failure returns -2.
    if (!mBtAdapter.isEnabled())
    {
      BluetoothLog.e("BluetoothCommManager_raw",
              "Bluetooth is not open,opening now!");


      // Create a new thread and a associated Handler
      HandlerThread thread = new HandlerThread("BluetoothOPThread");
      thread.start();
      Handler handler = new Handler(thread.getLooper());
      try
      {
        Thread.sleep(200);
      }
      catch (InterruptedException e1)
      {
        e1.printStackTrace();
      }
      IntentFilter intentFilter=new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
      try
      {
        mContext.registerReceiver(sBluezStateReceiver,intentFilter , null , handler);
      }
      catch(IllegalStateException e)
      {
        e.printStackTrace();
        BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--1-5-");
        thread.quit();
        mSendingLock.unlock();
        return -2;
      }
      catch(Exception e)
      {
        e.printStackTrace();
        BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--15--");
        thread.quit();
        mSendingLock.unlock();
        return -2;
      }


      sOpenBluetoothSuccess = false;
      if (!mBtAdapter.enable())
      {
        BluetoothLog.e("BluetoothCommManager_raw",
                "Bluetooth is opening failed !");
        try
        {
          mContext.unregisterReceiver(sBluezStateReceiver);
        }
        catch(IllegalArgumentException e)
        {
          BluetoothLog.w("BluetoothCommManager_raw", "IllegalArgumentException");
        }
        catch(Exception e)
        {
          BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--41--");
        }
        thread.quit();

        mSendingLock.unlock();
        return -2;
      }

      sOpenBluetoothCondition.block(10000);
      sOpenBluetoothCondition.close();
      try
      {
        mContext.unregisterReceiver(sBluezStateReceiver);
      }
      catch(IllegalArgumentException e)
      {
        BluetoothLog.w("BluetoothCommManager_raw", "IllegalArgumentException");
      }
      catch(Exception e)
      {
        BluetoothLog.w("BluetoothCommManager_raw", "--unknown Exception catched--42--");
      }
      thread.quit();
      if (!sOpenBluetoothSuccess)
      {
        mSendingLock.unlock();
        return -2;
      }
    }

    if (mBtAdapter.isDiscovering())
    {
      BluetoothLog.e("BluetoothCommManager_raw",
              "is discovering, cancelDisCovery");
      mBtAdapter.cancelDiscovery();
    }

    // Create a new thread and a associated Handler
    broadcastThread = new HandlerThread(
            "landirobertbluetoothmangerbroadcastthread");
    broadcastThread.start();
    broadcastHandler = new Handler(broadcastThread.getLooper());

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
    intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
    intentFilter.setPriority(Integer.MAX_VALUE);

    try
    {
      mContext.registerReceiver(bluetoothPairingRequest,  intentFilter , null , broadcastHandler);
    }
    catch(IllegalStateException e)
    {
      e.printStackTrace();
      BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--2-5-");
      broadcastThread.quit();
      mSendingLock.unlock();
      return -2;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--16--");
      broadcastThread.quit();
      mSendingLock.unlock();
      return -2;
    }

    userCloseDevice = false;

    BluetoothLog.w("BluetoothCommManager_raw",  "opendevice()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);
    if(!ConnectStateReceiverRegistered)
    {
      try
      {
        mContext.unregisterReceiver(bluetoothConnectStateRequest);
        ConnectStateReceiverRegistered = false;
      }
      catch (IllegalArgumentException localIllegalArgumentException_1)
      {
        BluetoothLog.w("BluetoothCommManager_raw",  "Receiver not registered--8--");
      }
      catch (Exception localExceptionx)
      {
        BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--43--");
      }
      // Create a new thread and a associated Handler
      broadcastThreadConnect = new HandlerThread(
              "landibluetoothmangerbroadcastthreadconnect");
      broadcastThreadConnect.start();
      broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());

      IntentFilter intentFilter1 = new IntentFilter();
      intentFilter1.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
      intentFilter1.setPriority(Integer.MAX_VALUE);
      try
      {
        mContext.registerReceiver(bluetoothConnectStateRequest, intentFilter1, null,broadcastHandlerConnect);
      }
      catch(IllegalStateException e)
      {
        e.printStackTrace();
        BluetoothLog.e("BluetoothCommManager_raw", "IllegalStateException--3-5-");
        broadcastThread.quit();
        try
        {
          mContext.unregisterReceiver(bluetoothPairingRequest);
        }
        catch (IllegalArgumentException localIllegalArgumentException_13)
        {
          BluetoothLog.e("BluetoothCommManager_raw",  "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
        }
        catch (Exception localExceptionx)
        {
          BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--44--");
        }
        broadcastThreadConnect.quit();
        mSendingLock.unlock();
        return -2;
      }
      catch(Exception e)
      {
        e.printStackTrace();
        BluetoothLog.e("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--17--");
        broadcastThread.quit();
        try
        {
          mContext.unregisterReceiver(bluetoothPairingRequest);
        }
        catch (IllegalArgumentException localIllegalArgumentException_13)
        {
          BluetoothLog.e("BluetoothCommManager_raw",  "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
        }
        catch (Exception localExceptionx)
        {
          BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--44--");
        }
        broadcastThreadConnect.quit();
        mSendingLock.unlock();
        return -2;
      }
      ConnectStateReceiverRegistered = true;
    }

    mSetupConnectionSuccess = false;
    // The constructor loads needPair, which the next branch reads.
    this.mSetupConnectionThread = new SetupConnectionThread(remoteDevice);
    BluetoothLog.w("BluetoothCommManager_raw", "opendevice()--cancelDiscovery");
    mBtAdapter.cancelDiscovery();

    BluetoothLog.w("BluetoothCommManager_raw",  "phone model=" + Build.MODEL);


    // needPair 0 connects without bonding.
    if (needPair == 0)
    {
      BluetoothLog.w("BluetoothCommManager_raw",
              "par file indicate this phone can not pair here.");
      this.mSetupConnectionThread.setDaemon(true);
      this.mSetupConnectionThread.start();
      setDeviceState(1);
    }
    else
    {

      if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE)
      {
        bondedLastTime = false;
        try
        {
          boolean creatbond = ClsUtils.createBond(remoteDevice.getClass(),
                  remoteDevice);

          if (!creatbond)
          {
            BluetoothLog.e("BluetoothCommManager_raw",
                    "ClsUtils.createBond fail.");
            this.mSetupConnectionThread.setDaemon(true);
            this.mSetupConnectionThread.start();
            setDeviceState(1);
          }
          else
          {
            BluetoothLog.w("BluetoothCommManager_raw",
                    "opendevice()--wait pair");
            // bondRet is false when the 40 s ran out without a release.
            boolean bondRet = mSetupBondCondition.block(40 * 1000);
            mSetupBondCondition.close();
            mSetupBondCondition = null;

            if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED)
            {
              this.mSetupConnectionThread.setDaemon(true);
              this.mSetupConnectionThread.start();
              setDeviceState(1);
            }
            else
            {
              BluetoothLog.d("BluetoothCommManager_raw", "pairing=" + pairing
                      + ",block ret=" + bondRet + ",creabBondCount="
                      + creabBondCount);

              // no pairing dialog seen and the wait timed out: try to connect without pairing
              if ((!pairing) && (!bondRet))
              {
                needPair_adjust = 0;
                this.mSetupConnectionThread.setDaemon(true);
                this.mSetupConnectionThread.start();
                setDeviceState(1);
              }
              else if ((pairing) || (creabBondCount < 6))
              {
                broadcastThread.quit();
                try
                {
                  mContext.unregisterReceiver(bluetoothPairingRequest);
                }
                catch (IllegalArgumentException localIllegalArgumentException_13)
                {
                  BluetoothLog.e("BluetoothCommManager_raw",  "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                }
                catch (Exception localExceptionx)
                {
                  BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--45--");
                }

                if (broadcastThreadConnect != null)
                {
                  broadcastThreadConnect.quit();
                  broadcastThreadConnect = null;
                }
                else
                  BluetoothLog.w("BluetoothCommManager_raw",
                          "broadcastThreadConnect=null");

                try
                {
                  mContext.unregisterReceiver(bluetoothConnectStateRequest);
                  ConnectStateReceiverRegistered = false;
                }
                catch (IllegalArgumentException localIllegalArgumentException_1)
                {
                  BluetoothLog.w("BluetoothCommManager_raw",  "Receiver not registered--133--");
                }
                catch (Exception localExceptionx)
                {
                  BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--46--");
                }

                setDeviceState(0);

                if (mSetupConnectionThread != null)
                {
                  mSetupConnectionThread.cancel7();
                  final SetupConnectionThread thread_temp = mSetupConnectionThread;
                  try
                  {
                    thread_temp.interrupt();
                  }
                  catch(Exception e)
                  {
                    BluetoothLog.w("BluetoothCommManager_raw",
                            "Exception-1-thread_temp.interrupt Exception:"+e);
                  }
                  mSetupConnectionThread = null;
                }
                try
                {
                  Thread.sleep(100);
                }
                catch (InterruptedException e1)
                {
                  e1.printStackTrace();
                }
                BluetoothLog.e("BluetoothCommManager_raw",
                        "opendevice--pair timeout or pinCode wrong");
                mSendingLock.unlock();
                return -2;
              }
              else
              {
                // Six retries used up without a pairing request: the connect is tried unpaired.
                needPair_adjust = 0;
                this.mSetupConnectionThread.setDaemon(true);
                this.mSetupConnectionThread.start();
                setDeviceState(1);

              }

            }

          }

        }
        catch (Exception e)
        {
          e.printStackTrace();
          BluetoothLog.e("BluetoothCommManager_raw",
                  "Exception e--ClsUtils.createBond fail.");

          if (mSetupConnectionThread == null)
          {
            BluetoothLog.e("BluetoothCommManager_raw",
                    "mSetupConnectionThread=null--5--");
            broadcastThread.quit();
            try
            {
              mContext.unregisterReceiver(bluetoothPairingRequest);
            }
            catch (IllegalArgumentException localIllegalArgumentException_13)
            {
              BluetoothLog.e("BluetoothCommManager_raw",  "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
            }
            catch (Exception localExceptionx)
            {
              BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--45--");
            }

            if (broadcastThreadConnect != null)
            {
              broadcastThreadConnect.quit();
              broadcastThreadConnect = null;
            }
            else
              BluetoothLog.w("BluetoothCommManager_raw",
                      "broadcastThreadConnect=null");

            try
            {
              mContext.unregisterReceiver(bluetoothConnectStateRequest);
              ConnectStateReceiverRegistered = false;
            }
            catch (IllegalArgumentException localIllegalArgumentException_1)
            {
              BluetoothLog.w("BluetoothCommManager_raw",  "Receiver not registered--133--");
            }
            catch (Exception localExceptionx)
            {
              BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--46--");
            }

            setDeviceState(0);

            if (mSetupConnectionThread != null)
            {
              mSetupConnectionThread.cancel7();
              final SetupConnectionThread thread_temp = mSetupConnectionThread;
              try
              {
                thread_temp.interrupt();
              }
              catch(Exception e_100)
              {
                BluetoothLog.w("BluetoothCommManager_raw",
                        "Exception-1-thread_temp.interrupt Exception:"+e_100);
              }
              mSetupConnectionThread = null;
            }
            try
            {
              Thread.sleep(100);
            }
            catch (InterruptedException e1)
            {
              e1.printStackTrace();
            }
            BluetoothLog.e("BluetoothCommManager_raw",
                    "opendevice--mSetupConnectionThread=null,return -2");

            mSendingLock.unlock();
            return -2;
          }
          this.mSetupConnectionThread.setDaemon(true);
          this.mSetupConnectionThread.start();
          setDeviceState(1);

        }

      }
      else
      {
        bondedLastTime = true;
        BluetoothLog.w("BluetoothCommManager_raw",
                "bonded last time, connect directly");
        this.mSetupConnectionThread.setDaemon(true);
        this.mSetupConnectionThread.start();
        setDeviceState(1);
      }

    }

    // Up to 60 s for the setup thread's result.
    long currentTime = System.currentTimeMillis();
    mSetupConnectionCondition.block(60 * 1000);
    mSetupConnectionCondition.close();
    long time_connect = System.currentTimeMillis() - currentTime;

    // The preset 13 no-delay option ends with this open.
    TestMode_notDelay = false;

    broadcastThread.quit();
    try
    {
      mContext.unregisterReceiver(bluetoothPairingRequest);
    }
    catch (IllegalArgumentException localIllegalArgumentException_15)
    {
      BluetoothLog.e("BluetoothCommManager_raw",  "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
    }
    catch (Exception localExceptionx)
    {
      BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--47--");
    }

    // On success the worker threads start, unless a break request came in meanwhile.
    if ((mSetupConnectionSuccess))
    {
      if (isBreakOpenProcess)
      {
        BluetoothLog.e("BluetoothCommManager_raw",  "connecting bluetooth failed,beacuse user BreakOpenProcess--5");

        closeResourceInner();


        mSendingLock.unlock();
        return -2;
      }
      else
      {
        BluetoothLog.e("BluetoothCommManager_raw",  "creat CtrlThread");

        mCtrlThread = new CtrlThread();
        mCtrlThread.start();

        BluetoothLog.e("BluetoothCommManager_raw",  "creat UnpackDataThread");
        mCallbackThread = new CallbackThread();
        mCallbackThread.start();

        try
        {
          Thread.sleep(50);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }

        mOpenState = true;
        mSendingState = false;
        setDeviceState(2);
        BluetoothLog.e("BluetoothCommManager_raw",  "connecting bluetooth success");

        mSendingLock.unlock();
        return 0;
      }

    }
    else
    {
      BluetoothLog.e("BluetoothCommManager_raw",
              "mSetupConnectionSuccess=" + mSetupConnectionSuccess);
      if (broadcastThreadConnect != null)
      {
        broadcastThreadConnect.quit();
        broadcastThreadConnect = null;
      }
      else
      {
        BluetoothLog.w("BluetoothCommManager_raw",
                "broadcastThreadConnect=null");
      }

      try
      {
        mContext.unregisterReceiver(bluetoothConnectStateRequest);
        ConnectStateReceiverRegistered = false;
      }
      catch (IllegalArgumentException localIllegalArgumentException_1)
      {
        BluetoothLog.w("BluetoothCommManager_raw",  "Receiver not registered--133--");
      }
      catch (Exception localExceptionx)
      {
        BluetoothLog.w("BluetoothCommManager_raw",  "--unknown Exception catched--48--");
      }

      // A setup thread still running quits at its next openFailedReturned check.
      openFailedReturned = true;
      setDeviceState(0);

      if (mSetupConnectionThread != null)
      {
        new Thread()
        {

          @Override
          public void run()
          {
            mSetupConnectionThread.cancel7();

            mSetupThreadCancelCondition.open();
          }

        }.start();
        // At most 10 s for the helper that runs cancel7.
        mSetupThreadCancelCondition.block(10000);
        mSetupThreadCancelCondition.close();
        try
        {
          mSetupConnectionThread.interrupt();
        }
        catch(Exception e)
        {
          BluetoothLog.w("BluetoothCommManager_raw",
                  "Exception-1-thread_temp.interrupt Exception:"+e);
        }
        mSetupConnectionThread = null;
      }
      try
      {
        Thread.sleep(100);
      }
      catch (InterruptedException e1)
      {
        e1.printStackTrace();
      }

      BluetoothLog.e("BluetoothCommManager_raw",  "connecting bluetooth failed");

      mSendingLock.unlock();
      // Example: 59001 ms or more gives -3; anything up to 59000 ms gives -2.
      if(time_connect > 59 * 1000)
        return -3;
      else
        return -2;
    }
  }

	/**
	 * Timer task for the exchange timeout. It sends arg1 = 14 to CtrlThread, which reports
	 * onTimeout in master-slave mode if the exchange is still open. Taking mSendingLock keeps the
	 * message from being posted while an exchange or close on another thread holds the lock.
	 */
	private class DataTimeoutTask extends TimerTask
	{
        @Override
        public void run() {
            synchronized (reconnectObjectLock) {
                mSendingLock.lock();
                // After a close mCtrlHandler is null and the timeout is dropped.
                if (null != mCtrlHandler) {
                    Message ctrlMsg = mCtrlHandler.obtainMessage();
                    ctrlMsg.arg1 = 14;
                    ctrlMsg.obj = null;
                    ctrlMsg.sendToTarget();
                }
                mSendingLock.unlock();
            }
        }}


	/**
	 * Exchange data
	 * 
	 * @param dataList
	 *            the data list to be sent
	 * @param timeout
	 *            the data timeout
	 * @param callback
	 *            the callback of this exchange
	 */
	@Override
	public int exchangeData(List<Byte> dataList, long timeout,
			CommunicationCallBack callback) {
		// Sends one frame and returns 0 without waiting for the answer, which arrives later
		// through the callback. Returns -2 when not open, -3 during a download and -1 if an
		// exchange is marked in progress. The callback given here replaces mCallback for all later
		// reports, including disconnects.
		mSendingLock.lock();// 同步锁，加到发送函数内
		Log.e("BluetoothCommManager_raw", "exchange timeout:" + timeout);
		if (!mOpenState) {
			Log.e("BluetoothCommManager_raw", "exhangeData Device is not open");
			mSendingLock.unlock();
			return -2;
		}
		// During downLoad the socket belongs to the download, so exchanges are refused.
		if(downloadFlag)
		{
			BluetoothLog.e("BluetoothCommManager_raw", "exchangeData\ufffd?is downloading state,you cann't do anything ");
			mSendingLock.unlock();
			return -3;
		}
		if (mSendingState) {
			Log.e("BluetoothCommManager_raw", "exchanging data,can't enter exchanging data");
			mSendingLock.unlock();
			return -1;
		}
		// Marks an exchange whose timeout or error is still to be reported.
		isExchanging = true;
		mCallback = callback;
		Log.d("BluetoothCommManager_raw", "Enter Sending!");
		mSendingState = true;
		mDataTimeout = timeout;
		// The timer starts before the write, so the timeout counts from just before sending; 0 or
		// a negative value disables it. Example: timeout 3000 → arg1 = 14 reaches CtrlThread 3 s
		// later unless a reply cancelled the timer first.
		if (needWaitDataTimeout && mDataTimeout > 0) {
			if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}
			mWaitDataTimeoutTimer = new Timer();
			mWaitDataTimeoutTimer.schedule(new DataTimeoutTask(), mDataTimeout);
		}
		// Write errors do not surface here: ExchangeThread.write reports them to CtrlThread as a
		// disconnect, so 0 is returned either way.
		exchangeData(dataList);
		// onSendOK runs on the caller's thread while mSendingLock is held.
		if (mCallback != null)
			mCallback.onSendOK();
		// State 4 lets CtrlThread accept the reply; with no reply, the timeout message in state 4
		// leads to onTimeout in master-slave mode.
		setDeviceState(4);
		mSendingState = false;
		Log.d("BluetoothCommManager_raw", "mSendingLock.unlock()");
		mSendingLock.unlock();

		return 0;
	}

	@Override
	public int exchangeData(List<Byte> dataList, long timeout) {
		// Same as the callback form, but keeps the current mCallback.
		mSendingLock.lock();// 同步锁，加到发送函数内
		Log.e("BluetoothCommManager_raw", "exchange timeout:" + timeout);
		if (!mOpenState) {
			Log.e("BluetoothCommManager_raw", "exhangeData Device is not open");
			mSendingLock.unlock();
			return -2;
		}
		if(downloadFlag)
		{
			BluetoothLog.e("BluetoothCommManager_raw", "exchangeData\ufffd?is downloading state,you cann't do anything ");
			mSendingLock.unlock();
			return -3;
		}
		if (mSendingState) {
			Log.e("BluetoothCommManager_raw", "exchanging data,can't enter exchanging data");
			mSendingLock.unlock();
			return -1;
		}

		isExchanging = true;
		Log.d("BluetoothCommManager_raw", "Enter Sending!");
		mSendingState = true;
		mDataTimeout = timeout;
		if (needWaitDataTimeout && mDataTimeout > 0) {
			if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}
			mWaitDataTimeoutTimer = new Timer();
			mWaitDataTimeoutTimer.schedule(new DataTimeoutTask(), mDataTimeout);
		}
		exchangeData(dataList);
		if (mCallback != null)
			mCallback.onSendOK();
		setDeviceState(4);
		mSendingState = false;
		Log.d("BluetoothCommManager_raw", "mSendingLock.unlock()");
		mSendingLock.unlock();

		return 0;
	}

	/**
	 * Copies the list into a byte array and writes it through ExchangeThread. A missing
	 * ExchangeThread or a null element surfaces as a NullPointerException, handled by opening
	 * mSendFrameBlockConditione 200 ms later on a helper thread.
	 */
	private int exchangeData(List<Byte> dataList) {
		try {
			// Example: a list of 0x02, 0x10, 0x03 becomes a three-byte array written in one call.
			byte[] data = new byte[dataList.size()];
			for (int i = 0; i < dataList.size(); i++) {
				data[i] = dataList.get(i).byteValue();
			}
			mExchangeThread.write(data);
		} catch (NullPointerException e) {
			BluetoothLog
					.e("BluetoothCommManager_raw",
							"exchangeData(CommData commdata)--NullPointerException");
			// 等待200ms后释放发送阻塞
			new Thread() {
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Opened from a helper thread after 200 ms, so exchangeData itself returns
					// without that delay.
					mSendFrameBlockConditione.open();
				}
			}.start();
		}

		return 0;
	}
	
	/**
	 * Cancel the current exchange data process.<br>
	 * 
	 */
	@Override
	public int cancelExchange() {
		// Reports error 13 with "Cancel failed." to the current callback on a new thread and
		// returns -5; the exchange timer and device state are left as they are.
		mSendingLock.lock();// lock,add to send func
		new Thread() {
			public void run() {
				if (mCallback != null)
					mCallback.onError(13, "Cancel failed.");
			}
		}.start();
		mSendingLock.unlock();
		return -5;
	}

	/**
	 * Close the device.
	 * 
	 * 
	 */
	@Override
	public synchronized void closeDevice() {
		// Tears down an open connection: stops the reader loop, both looper threads, any setup
		// thread and the socket, then waits for the ACL disconnect broadcast and clears the open
		// state. Returns at once when not open. It holds mSendingLock throughout; with the default
		// wait it takes at least about 1.1 s.
		mSendingLock.lock();// 同步锁，加到发送函数内
		if (!mOpenState) {
			BluetoothLog.w("BluetoothCommManager_raw", "closeDevice--not open");
			mSendingLock.unlock();
			return;
		}
		BluetoothLog.w("BluetoothCommManager_raw", "closing device");
		// closeDevice lets the ACL receiver open mCloseDeviceCondition; userCloseDevice ends
		// ExchangeThread's loop and keeps it from reporting the coming disconnect as an error.
		closeDevice = true;
		userCloseDevice = true;
		try {
			Thread.sleep(20);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// A running download is ended before its socket is closed.
		if (downloadFlag) {
			if (het_download != null) {
				het_download.downloadEnd();
			}
		}
		// Releases anything blocked on the send-frame condition.
		mSendFrameBlockConditione.open();
		if (mWaitDataTimeoutTimer != null) {
			mWaitDataTimeoutTimer.cancel();
			mWaitDataTimeoutTimer = null;
		}
		// removeMessages(0) only removes what = 0; quitting the looper drops the rest of the
		// queue, so frames not yet delivered to onReceive are lost.
		if (mCallbackHandler != null) {
			mCallbackHandler.removeMessages(0);
			mCallbackHandler.getLooper().quit();
			mCallbackHandler = null;
			mCallbackThread = null;
			
		}
		// Clearing mCtrlHandler before the wait below means the disconnect caused by this close is
		// not turned into an error report.
		if (mCtrlHandler != null) {
			mCtrlHandler.removeMessages(0);
			mCtrlHandler.getLooper().quit();
			mCtrlHandler = null;
			mCtrlThread = null;
		}
		// A setup thread still connecting has its socket closed and is interrupted out of its
		// sleeps.
		if (mSetupConnectionThread != null) {
			mSetupConnectionThread.cancel7();
			SetupConnectionThread thread_temp = mSetupConnectionThread;
			try {
				thread_temp.interrupt();
			} catch (Exception e) {
				BluetoothLog.w(
						"BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"
								+ e);
			}
			mSetupConnectionThread = null;
		}

		// cancel6 closes the socket, which drops the link and ends a blocked read.
		if (mExchangeThread != null) {
			mExchangeThread.cancel6();
		}

		// Start of the disconnect wait, used for the extra pause decision below.
		long tempTime1 = System.currentTimeMillis();
		BluetoothLog.w("BluetoothCommManager_raw",
				"close--wait ACL disconnect broadcast");
		// Default: up to 3 s for the ACL broadcast; after
		// setCloseNoWaitAclDisconnectBroadcast(true), 500 ms.
		if (!bNoWaitAclDisconnectBroadcast)
			mCloseDeviceCondition.block(3000);// 等待ACL断开广播
		else
			mCloseDeviceCondition.block(500);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// close() re-arms the condition for the next close.
		mCloseDeviceCondition.close();
		if (broadcastThreadConnect != null) {
			broadcastThreadConnect.quit();
			broadcastThreadConnect = null;
		} else {
			BluetoothLog.w("BluetoothCommManager_raw",
					"broadcastThreadConnect=null");
		}
		BluetoothLog.w("BluetoothCommManager_raw",
				"closeResource()--ConnectStateReceiverRegistered="
						+ ConnectStateReceiverRegistered);
		// The ACL receiver is removed, so the next open registers it again.
		if (ConnectStateReceiverRegistered) {
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w(
						"BluetoothCommManager_raw", "Receiver not registered--13--");
			} catch (Exception e) {
				BluetoothLog.w(
						"BluetoothCommManager_raw", "--unknown Exception catched--55--");
			}

		}

		needSetpin = false;
		// Clears the open state, so exchanges now return -2 and a later close returns at once.
		resetOpenVar();
		commMode = -1;
		isExchanging = false;
		isreconnectOpen = false;
		// Both device receivers are unregistered or drop every device from now on.
		btDeviceCmp = null;
		downloadFlag = false;
		if (mScanTimeoutTimer != null) {
			BluetoothLog.w("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--7");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}
		long tempTime2 = System.currentTimeMillis();
		BluetoothLog.w("BluetoothCommManager_raw", "tempTime2=" + tempTime2
				+ ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1="
				+ (tempTime2 - tempTime1));
		// Extra 1 s pause when the disconnect came fast: a broadcast after 300 ms gives about 400
		// ms elapsed, below 2000, so 1000 ms are added; with no broadcast the 3000 ms wait alone
		// exceeds 2000 and no pause follows.
		if (!bNoWaitAclDisconnectBroadcast && (tempTime2 - tempTime1) < 2000)
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The short-wait request applies to this close only.
		bNoWaitAclDisconnectBroadcast = false;
		// The next open creates a new socket lock.
		msocketLock = null;
		mSendingLock.unlock();
		BluetoothLog.w("BluetoothCommManager_raw", "closing device end");
	}

	public synchronized void closeDevice(boolean waitBroadcast) {
		closeDevice();
	}

	/**
	 * Back to idle after a reply was handled: state 2, so ExchangeThread moves to 4 on the next
	 * data, the default 5000 ms timeout, and not sending.
	 */
	private void resetSendVar() {
		mDataTimeout = 5000;
		setDeviceState(2);
		mSendingState = false;
	}

	/**
	 * Marks the device closed: state 0 and mOpenState false, so exchangeData returns -2 and the
	 * close methods return at once until the next open.
	 */
	private void resetOpenVar() {
		mDataTimeout = 5000;
		setDeviceState(0);
		mSendingState = false;
		mOpenState = false;
	}

	/**
	 * Close resource.
	 * 
	 * @see #closeResource()
	 */
	@Override
	public synchronized void closeResource() {
		// Same teardown as closeDevice. It is also called by CtrlThread after a disconnect, by
		// calibrateCommParameter between presets and by downLoad at the end; on CtrlThread,
		// quitting that thread's own looper takes effect once the current message returns.
		mSendingLock.lock();// 同步锁，加到发送函数内
		if (!mOpenState) {
			BluetoothLog.w("BluetoothCommManager_raw", "closeResource--not open");
			mSendingLock.unlock();
			return;
		}
		{
			BluetoothLog.w("BluetoothCommManager_raw", "closing Resource");
			closeDevice = true;
			userCloseDevice = true;

			try {
				Thread.sleep(20);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			if (downloadFlag) {
				if (het_download != null) {
					het_download.downloadEnd();
				}
			}
			// Releases anything blocked on the send-frame condition.
			mSendFrameBlockConditione.open();
			if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}
			if (mCallbackHandler != null) {
				mCallbackHandler.removeMessages(0);
				mCallbackHandler.getLooper().quit();
				mCallbackHandler = null;
				mCallbackThread = null;
			}

			// Clearing mCtrlHandler before the wait keeps the disconnect caused by this close from
			// being reported.
			if (mCtrlHandler != null) {
				mCtrlHandler.removeMessages(0);
				mCtrlHandler.getLooper().quit();
				mCtrlHandler = null;
				mCtrlThread = null;
			}
			if (mSetupConnectionThread != null) {
				mSetupConnectionThread.cancel7();
				SetupConnectionThread thread_temp = mSetupConnectionThread;
				try {
					thread_temp.interrupt();
				} catch (Exception e) {
					BluetoothLog.w(
							"BluetoothCommManager_raw",
							"Exception-1-thread_temp.interrupt Exception:" + e);
				}
				mSetupConnectionThread = null;
			}

			if (mExchangeThread != null) {
				mExchangeThread.cancel6();
			}

			long tempTime1 = System.currentTimeMillis();
			BluetoothLog.w("BluetoothCommManager_raw",
					"close--wait ACL disconnect broadcast");
			// Default 3 s wait for the ACL broadcast, 500 ms after
			// setCloseNoWaitAclDisconnectBroadcast(true).
			if (!bNoWaitAclDisconnectBroadcast)
				mCloseDeviceCondition.block(3000);// 等待ACL断开广播
			else
				mCloseDeviceCondition.block(500);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mCloseDeviceCondition.close();
			if (broadcastThreadConnect != null) {
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			} else {
				BluetoothLog.w(
						"BluetoothCommManager_raw", "broadcastThreadConnect=null");
			}
			BluetoothLog
					.w("BluetoothCommManager_raw",
							"closeResource()--ConnectStateReceiverRegistered="
									+ ConnectStateReceiverRegistered);
			if (ConnectStateReceiverRegistered) {
				try {
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered = false;
				} catch (IllegalArgumentException e) {
					BluetoothLog.w(
							"BluetoothCommManager_raw",
							"Receiver not registered--13--");
				} catch (Exception e) {
					BluetoothLog.w(
							"BluetoothCommManager_raw", "--unknown Exception catched--57--");
				}

			}

			// Clears the open state first, then the per-open flags.
			resetOpenVar();
			needSetpin = false;
			commMode = -1;
			isExchanging = false;
			isreconnectOpen = false;
			btDeviceCmp = null;
			downloadFlag = false;

			if (mScanTimeoutTimer != null) {
				BluetoothLog.w("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--9");
				mScanTimeoutTimer.cancel();
				mScanTimeoutTimer = null;
			}
			long tempTime2 = System.currentTimeMillis();
			BluetoothLog.w("BluetoothCommManager_raw", "tempTime2=" + tempTime2
					+ ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1="
					+ (tempTime2 - tempTime1));
			// Adds 1 s when the disconnect wait ended within 2 s, unless the short wait was
			// requested.
			if (!bNoWaitAclDisconnectBroadcast && (tempTime2 - tempTime1) < 2000) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			bNoWaitAclDisconnectBroadcast = false;
			msocketLock = null;
			
			mSendingLock.unlock();
			BluetoothLog.w("BluetoothCommManager_raw", "closing Resource end");
		}
	}

	/**
	 * Teardown for an open that connected but was cancelled. It takes no lock and checks no
	 * mOpenState, since the device is not yet open and the calling open already holds
	 * mSendingLock. Unlike the public close methods it also clears mExchangeThread and always
	 * waits up to the full 3 s for the ACL broadcast.
	 */
	private void closeResourceInner() {
		BluetoothLog.w("BluetoothCommManager_raw", "closeResourceInner");
		closeDevice = true;
		userCloseDevice = true;

		try {
			Thread.sleep(20);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		mSendFrameBlockConditione.open();
		if (mWaitDataTimeoutTimer != null) {
			mWaitDataTimeoutTimer.cancel();
			mWaitDataTimeoutTimer = null;
		}
		if (mCallbackHandler != null) {
			mCallbackHandler.removeMessages(0);
			mCallbackHandler.getLooper().quit();
			mCallbackHandler = null;
			mCallbackThread = null;
		}

		if (mCtrlHandler != null) {
			mCtrlHandler.removeMessages(0);
			mCtrlHandler.getLooper().quit();
			mCtrlHandler = null;
			mCtrlThread = null;
		}
		if (mSetupConnectionThread != null) {
			mSetupConnectionThread.cancel7();
			SetupConnectionThread thread_temp = mSetupConnectionThread;
			try {
				thread_temp.interrupt();
			} catch (Exception e) {
				BluetoothLog.w(
						"BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:"
								+ e);
			}
			mSetupConnectionThread = null;
		}

		// The exchange thread started by the setup thread is cancelled and dropped, so no reader
		// outlives the failed open.
		if (mExchangeThread != null) {
			mExchangeThread.cancel6();
			mExchangeThread = null;
		}

		long tempTime1 = System.currentTimeMillis();

		BluetoothLog.w("BluetoothCommManager_raw",
				"close--wait ACL disconnect broadcast");
		// Up to 3 s for the ACL broadcast, whatever bNoWaitAclDisconnectBroadcast says.
		mCloseDeviceCondition.block(3000);// 等待ACL断开广播
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mCloseDeviceCondition.close();
		if (broadcastThreadConnect != null) {
			broadcastThreadConnect.quit();
			broadcastThreadConnect = null;
		} else {
			BluetoothLog.w("BluetoothCommManager_raw", "broadcastThreadConnect=null");
		}
		BluetoothLog.w("BluetoothCommManager_raw",
				"closeResource()--ConnectStateReceiverRegistered="
						+ ConnectStateReceiverRegistered);
		if (ConnectStateReceiverRegistered) {
			try {
				mContext.unregisterReceiver(bluetoothConnectStateRequest);
				ConnectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				BluetoothLog.w("BluetoothCommManager_raw", "Receiver not registered--13--");
			} catch (Exception e) {
				BluetoothLog.w("BluetoothCommManager_raw",
						"--unknown Exception catched--58--");
			}

		}

		resetOpenVar();
		needSetpin = false;
		commMode = -1;
		isExchanging = false;
		isreconnectOpen = false;
		btDeviceCmp = null;
		downloadFlag = false;

		if (mScanTimeoutTimer != null) {
			BluetoothLog.w(
					"BluetoothCommManager_raw", "cancel mScanTimeoutTimer--9");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}
		long tempTime2 = System.currentTimeMillis();
		BluetoothLog.w("BluetoothCommManager_raw", "tempTime2=" + tempTime2
				+ ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1="
				+ (tempTime2 - tempTime1));

		// Example: a broadcast after 500 ms gives about 600 ms elapsed, so 1 s is added.
		if ((tempTime2 - tempTime1) < 2000) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		msocketLock = null;		
		BluetoothLog.w("BluetoothCommManager_raw", "closeResourceInner done");
	}

	/**
	   保存蓝牙参数文件
	  */
	private boolean saveBluetoothCommParameterToFileSystem(Context context,BluetoothCommParam bParam)
	{
			// Writes the three connection parameters to btCommParam/btHetParams.xml under the
			// app's files directory, which the SetupConnectionThread constructor reads back in
			// preference to the resource defaults. Returns CommParameter.save's result, or false
			// if the file cannot be created.
			CommParameter commParameter = new CommParameter(bParam);
			BluetoothLog.w(
					"BluetoothCommManager_raw",
					"save par to filesystem,BluetoothCommParam.rfCommMethod="
							+ (int)bParam.XCP_getRfCommMethod()
							+ ",BluetoothCommParam.sleepTime="
							+ (int)bParam.XCP_getSleepTime()
							+ ",BluetoothCommParam.needPair="
							+ (int)bParam.XCP_getNeedPair());
			// Same path as loadBluetoothCommParameterFromFileSystem, so a saved set is found by
			// the next open.
			File fileDir = context.getFilesDir();
			File btComParDir = new File(fileDir.getPath() + File.separator + "btCommParam");
			File btComParFile = new File(fileDir.getPath() + File.separator + "btCommParam" + File.separator + "btHetParams.xml");
			// The directory and an empty file are created only when the directory is missing; if
			// the directory exists, save writes to the path as it is.
			if (!btComParDir.exists()) {
				btComParDir.mkdirs();
				try {
					btComParFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					BluetoothLog.w("BluetoothCommManager_raw",
							"save--btComParFile.createNewFile() failure!---IOException");
					return false;
				}
			}
			BluetoothLog.w("BluetoothCommManager_raw", "save path = " + btComParFile.getAbsolutePath());
			if (commParameter.save(btComParFile.getAbsolutePath())) {
				BluetoothLog.w("BluetoothCommManager_raw", "save path success!");
				return true;
			} else {
				BluetoothLog.w("BluetoothCommManager_raw", "save path failure!");
				return false;
			}
	}
	
	/*
	   获取蓝牙参数文件
	*/
	private BluetoothCommParam loadBluetoothCommParameterFromFileSystem(Context mContext)
	{
		// Returns the saved parameter set, or null when the file is missing or cannot be loaded,
		// which makes the caller use the resource table.
		CommParameter commParameter = new CommParameter();
		// 还原通讯参数
		File fileDir = mContext.getFilesDir();								
		File btComParDir = new File(fileDir.getPath() + File.separator
				+ "btCommParam");
		File btComParFile = new File(fileDir.getPath() + File.separator
				+ "btCommParam" + File.separator + "btHetParams.xml");
		// A missing file, as on the first open after install, means no connection has been saved
		// yet.
		if (!btComParFile.exists()) {
			BluetoothLog.w("BluetoothCommManager_raw",
					"load-- " + btComParFile.toString()
							+ ",not exist ");
			return null;
		}
		BluetoothLog.w("BluetoothCommManager_raw",
				"Load path = " + btComParFile.getAbsolutePath());
		if (commParameter.load(btComParFile.getAbsolutePath())) {
			BluetoothLog.w("BluetoothCommManager_raw", "load path success!");
			BluetoothLog.w("BluetoothCommManager_raw",
					"load--commparams = " + commParameter.getBluetoothCommParam().toString());
			return commParameter.getBluetoothCommParam();
		} else {
			BluetoothLog.w("BluetoothCommManager_raw", "load--load path failure!");
			return null;
		}

	}

	@Override
	public void stopCalibrate() {
		// Only sets a flag; calibrateCommParameter checks it before each preset, so the attempt in
		// progress runs to its end first.
		BluetoothLog.w("BluetoothCommManager_raw", "stopCalibrate()");
		isStopCalibrate = true;
	}

	@Override
	public boolean isConnected() {
		// True from a successful open until a close or a disconnect handled by CtrlThread.
		return mOpenState;
	}

	@Override
	public void breakOpenProcess() {
		// Asks a running open to stop: SetupConnectionThread checks the flag at start and before
		// each retry, the pairing receiver releases the bond wait on BOND_NONE, and an open that
		// connected anyway closes again and returns -2. The next open resets the flag.
		BluetoothLog.w("BluetoothCommManager_raw","breakOpenProcess");
		isBreakOpenProcess = true;
	}
	@Override
	public boolean calibrateCommParameter(final String identifiers, CalibrateParamCallback cpcb) {
		// Finds a working preset by trying numbers 0 to 12 in turn: for each it closes any
		// connection, removes an existing bond, waits 3 s and calls tryOpenDevice with that
		// preset. The first success is closed again and reported with onComplete(0, parameters).
		// The call blocks through all tries and returns true only on success; failure codes are -1
		// bad address, -2 already calibrating, -3 all failed, -4 stopped.
		BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter begin!!");
		
		mCpCallback = cpcb;
		// Without a callback, a null or malformed identifier just returns false.
		if (identifiers == null || !BluetoothAdapter.checkBluetoothAddress(identifiers)) {
			if (cpcb != null) {
				BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter--identifiers==null");

				mCpCallbackInfo = "identifiers==null";
				final String info = mCpCallbackInfo;
				new Thread() {
					@Override
					public void run() {
						mCpCallback.onInformation(info);
						mCpCallback.onComplete(-1, null);
					}

				}.start();

			}

			// isCalibrating is cleared on this path too, before returning false.
			isCalibrating = false;
			return false;
		} else {
			// A second calibration while one runs is refused with -2 and leaves the running one
			// untouched.
			if (isCalibrating) {
				if (cpcb != null) {
					BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter--is Calibrating now, can't calibrate again!");
					mCpCallbackInfo = "is Calibrating now, can't calibrate again!";
					final String info = mCpCallbackInfo;
					new Thread() {
						@Override
						public void run() {
							mCpCallback.onInformation(info);
							mCpCallback.onComplete(-2, null);
						}

					}.start();

				}
				return false;
			}
			// Also stops SetupConnectionThread's fallback attempts, so each preset is tested with
			// its own socket method only.
			isCalibrating = true;
			isStopCalibrate = false;
		}
		
		// 进度条总量：所有参数编号之和
		double progress_MAX = 0;
		// Progress total is 0+1+…+12 = 78.
		for (int k = 0; k <= 12; k++) {
			progress_MAX += k;
		}
		
		double progress = 0;

		// 依次尝试每一组预设参数
		for (short para_num = 0; para_num <= 12; para_num++) {// 0=default
			// Checked before each preset, so stopCalibrate takes effect only between attempts.
			if (isStopCalibrate) {
				BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter--exit beacuse stopCalibrate()");

				if (cpcb != null) {
					mCpCallbackInfo = "stopCalibrate successful";
					final String info = mCpCallbackInfo;
					new Thread() {
						@Override
						public void run() {
							mCpCallback.onInformation(info);
							mCpCallback.onComplete(-4, null);
						}

					}.start();
				}
				isCalibrating = false;
				return false;
			}
			

			// Preset 0 switches test mode off inside tryOpenDevice, so the first try uses the
			// saved or default parameters.
			mBluetoothCommParam = new BluetoothCommParam((short) (0 + para_num));
			BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter--try use PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber());

			// progress is the running sum of preset numbers, so later presets count for more:
			// after preset 3 it is 0+1+2+3 = 6, i.e. 100*6/78 ≈ 7.7 %; after preset 12 it is 78,
			// i.e. 100 %.
			progress += para_num;
			if (cpcb != null) {
				if (para_num == 0) {
					mCpCallbackInfo = "try use PARAMETER_NUMBER_DEFAULT to open";	
				} else {
					mCpCallbackInfo = "try use PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " to open";
				}
				mCpCallbackProgress = progress;
				mCpCallbackSum = progress_MAX;
				final String info = mCpCallbackInfo;
				// Each report runs on its own new thread, so reports from successive presets can
				// arrive out of order.
				new Thread() {
					@Override
					public void run() {
						mCpCallback.onInformation(info);
						mCpCallback.onProgress(100 * mCpCallbackProgress / mCpCallbackSum);
					}

				}.start();
			}

			// Returns at once when nothing is open; otherwise it closes the link from the previous
			// try.
			closeResource();

			// 先取消已有配对，再用当前参数重新连接
			BluetoothDevice testDevice = mBluetoothAdapter.getRemoteDevice(identifiers);
			// Removing the bond makes every preset start from an unpaired device, so presets with
			// needPair 1 go through createBond and the pairing receiver.
			if (testDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
				try {
					if (ClsUtils.removeBond(testDevice.getClass(), testDevice)) {
						BluetoothLog.w("BluetoothCommManager_raw","cancel pair Success");
					}else{
						BluetoothLog.w("BluetoothCommManager_raw","cancel pair failed");
					}
				} catch (Exception e) {
					e.printStackTrace();
					BluetoothLog.w("BluetoothCommManager_raw","cancel pair Exception");
				}
			}else{
				BluetoothLog.w("BluetoothCommManager_raw","not paired");
			}
			
			try {
				// Waits 3 s after removing the bond before the next open.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			
			// A successful connect also saves the working parameters to the file through
			// SetupConnectionThread.
			if (tryOpenDevice(identifiers,mBluetoothCommParam) == 0) {
				BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter--PARAMETER_NUMBER_"
						+ mBluetoothCommParam.getBluetoothParamNumber() + " is ok");

				// The test connection is closed; the caller opens again with the reported
				// parameters.
				closeResource();
				if (cpcb != null) {
					// Preset 0 has no table entry, so the parameters actually used are reported
					// from the TestMode_ fields, which the setup thread filled with the loaded
					// values and the method that connected.
					if (para_num == 0) {
						mBluetoothCommParam = new BluetoothCommParam(
								TestMode_RfCommMethodNum,
								TestMode_SleepTime, 
								TestMode_needPair);
						mCpCallbackInfo = "PARAMETER_NUMBER_DEFAULT is ok";
					} else {
						mCpCallbackInfo = "PARAMETER_NUMBER_"
								+ mBluetoothCommParam.getBluetoothParamNumber()
								+ " is ok";
					}

					final String info = mCpCallbackInfo;
					new Thread() {
						@Override
						public void run() {
							mCpCallback.onInformation(info);
							mCpCallback.onProgress(100);
							// The result is wrapped as a Bluetooth CommParameter for the caller.
							com.teltalor.het.adapter.CommParameter mCommParameter = new com.teltalor.het.adapter.CommParameter(
									mBluetoothCommParam,
									com.teltalor.het.adapter.CommParameter.CommParamType.TYPE_BLUETOOTH);
							mCpCallback.onComplete(0,mCommParameter);
						}
					}.start();

				} else {
					BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter--cpcb=null,return directly");
				}
				isCalibrating = false;
				return true;							
			} else {
				BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter--PARAMETER_NUMBER_"
						+ mBluetoothCommParam.getBluetoothParamNumber() + " is failed");
				// Failures are reported as information only; the loop moves on to the next preset.
				if (cpcb != null) {
					if (para_num == 0) {
						mCpCallbackInfo = "PARAMETER_NUMBER_DEFAULT is failed";
					} else {
						mCpCallbackInfo = "PARAMETER_NUMBER_"
								+ mBluetoothCommParam.getBluetoothParamNumber()
								+ " is failed";
					}

					final String info = mCpCallbackInfo;
					new Thread() {
						@Override
						public void run() {
							mCpCallback.onInformation(info);
						}
					}.start();

				}
			}
		}

		BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter--sorry...all para is failed,");

		// Every preset from 0 to 12 failed to connect.
		if (cpcb != null) {
			mCpCallbackInfo = "all PARAMETER_NUMBER failed";
			final String info = mCpCallbackInfo;
			new Thread() {
				@Override
				public void run() {
					mCpCallback.onInformation(info);
					mCpCallback.onComplete(-3, null);
				}

			}.start();

		}
		
		isCalibrating = false;
		return false;
	}

	
	@Override
	public int openDevice(final String identifiers, com.teltalor.het.adapter.CommParameter param) {
		// Delegates to tryOpenDevice with the Bluetooth part of the parameter set: master-slave
		// mode, only that socket method, and mCallback left as it is.
		BluetoothLog.w("BluetoothCommManager_raw","openDevice(identifier, param) begin!");
		return tryOpenDevice(identifiers, param.getBluetoothCommParam());
	}
	

	@Override
	public int openDevice(String identifiers, CommunicationCallBack cb,
			CommunicationMode mode, int communicationMode,
			int deviceCommunicationChannel) {
		return 0;
	}

	@Override
	public int getCommunicationMode() {
		return 0;
	}

	@Override
	public DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return DeviceCommunicationChannel.BLUETOOTH_RAW;
	}
	
	
	@Override
	public int openDevice(String identifiers, com.teltalor.het.adapter.CommParameter param, CommunicationCallBack cb,
			CommunicationMode mode) {
		// Delegates to the callback form of tryOpenDevice with the Bluetooth part of the parameter
		// set.
		BluetoothLog.w("BluetoothCommManager_raw","openDevice(identifier,param, cb, mode) begin!");
		return tryOpenDevice(identifiers, param.getBluetoothCommParam(), cb, mode);
	}
	
	
	@Override
	public void cancelDownload() {
	}

	@Override
	public void newDownload(final String filePath,
			final DownloadCallback downloadCallback) {
	}

	
	@Override
	public void downLoad(String device_id, DownloadCallback downloadCallback, String uuid) {
		// Runs a file download over the open socket on the caller's thread and always closes the
		// connection afterwards. Not open → onDownloadError(-6), already downloading → -7, both on
		// new threads. While downloadFlag is set, ExchangeThread sends incoming bytes to the
		// download's handler and exchangeData returns -3.
		dlCallback_temp = downloadCallback;
		// Kept in a field so the helper threads and CtrlThread's disconnect report (-11) can reach
		// it.
		if (!mOpenState) {
			BluetoothLog.e("BluetoothCommManager_raw", "downLoad-1-: Device is not open");
			// 线程启动，实现
			new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(-6);
					}
				};
			}.start();
			return;
		}

		if (downloadFlag) {
			BluetoothLog.e("BluetoothCommManager_raw", "downLoad-2-: is downloading state,you cann't download again");
			// 线程启动，实现
			new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(-7);
					}
				};
			}.start();
			return;
		}
		// Set before the download starts, so ExchangeThread routes incoming bytes to it from the
		// first read.
		downloadFlag = true;
		
		// L_hetDownload writes to the socket SetupConnectionThread connected.
		het_download=new L_hetDownload(mBluetoothSocket,device_id);
		// Runs the whole download on the caller's thread and returns its result code, 0 for
		// success.
		int downLoad = het_download.downLoad(device_id, downloadCallback, uuid);

		if (downLoad != 0) {
			L_BluetoothLog.e("BluetoothCommManager_raw", "het_download.downLoad failed,ret=" + downLoad);
			// Only logs the failure code; the switch does not change what happens next.
			switch (downLoad) {
			case -1:
				BluetoothLog.w("BluetoothCommManager_raw", "unsurpported file error");
				break;
			case -2:
				BluetoothLog.w("BluetoothCommManager_raw", "handshark error");
				break;
			case -3:

				BluetoothLog.w("BluetoothCommManager_raw", "file path error");
				break;
			case -4:

				BluetoothLog.w("BluetoothCommManager_raw", "Failed to operate the file");
				break;
			case -5:

				BluetoothLog.w("BluetoothCommManager_raw", "file transmit error");
				break;
			case -7:

				BluetoothLog.w("BluetoothCommManager_raw", "it is downloading currently, it can not download now.");
				break;
			default:

				BluetoothLog.w("BluetoothCommManager_raw", "unknown error");
				break;
			}
		} else {

			BluetoothLog.w("BluetoothCommManager_raw", "tmsSend successful");
		}

		// The connection is closed after every download, successful or not; the short 500 ms
		// disconnect wait is requested first.
		setCloseNoWaitAclDisconnectBroadcast(true);
		closeResource();
		// closeResource already called downloadEnd while downloadFlag was set; it is called again
		// here before the session is dropped.
		het_download.downloadEnd();
		downloadFlag = false;
		het_download = null;
	}
	@Override
	public void downLoad(String device_id, DownloadCallback downloadCallback) {
		// Same as the uuid form, without a uuid passed to the download.
		dlCallback_temp = downloadCallback;
		if (!mOpenState) {
			BluetoothLog.e("BluetoothCommManager_raw", "downLoad-1-: Device is not open");
			// 线程启动，实现
			new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(-6);
					}
				};
			}.start();
			return;
		}

		if (downloadFlag) {
			BluetoothLog.e("BluetoothCommManager_raw", "downLoad-2-: is downloading state,you cann't download again");
			// 线程启动，实现
			new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(-7);
					}
				};
			}.start();
			return;
		}
		downloadFlag = true;
		
		het_download=new L_hetDownload(mBluetoothSocket,device_id);
		int downLoad = het_download.downLoad(device_id, downloadCallback);

		if (downLoad != 0) {
			L_BluetoothLog.e("BluetoothCommManager_raw", "het_download.downLoad failed,ret=" + downLoad);
			switch (downLoad) {
			case -1:
				BluetoothLog.w("BluetoothCommManager_raw", "unsurpported file error");
				break;
			case -2:
				BluetoothLog.w("BluetoothCommManager_raw", "handshark error");
				break;
			case -3:

				BluetoothLog.w("BluetoothCommManager_raw", "file path error");
				break;
			case -4:

				BluetoothLog.w("BluetoothCommManager_raw", "Failed to operate the file");
				break;
			case -5:

				BluetoothLog.w("BluetoothCommManager_raw", "file transmit error");
				break;
			case -7:

				BluetoothLog.w("BluetoothCommManager_raw", "it is downloading currently, it can not download now.");
				break;
			default:

				BluetoothLog.w("BluetoothCommManager_raw", "unknown error");
				break;
			}
		} else {

			BluetoothLog.w("BluetoothCommManager_raw", "tmsSend successful");
		}

		setCloseNoWaitAclDisconnectBroadcast(true);
		closeResource();
		het_download.downloadEnd();
		downloadFlag = false;
		het_download = null;
	}

	private enum ProcessStatus {
		NOTSTART,
		START,
		FINISHED
	}
	
	/**
	 * Looper thread that serialises everything reported about the link: data (arg1 0), disconnects
	 * (arg1 20) and other codes such as the timeout (arg1 14). Each message is handled under
	 * mSendingLock, and user callbacks start on fresh threads or go through CallbackThread, so no
	 * callback runs while this thread holds the lock.
	 */
	private class CtrlThread extends Thread {
		@Override
		public void run() {
			// Prepares the looper before the handler is created, so mCtrlHandler belongs to this
			// thread.
			Looper.prepare();

			mCtrlHandler = new Handler() {
				public void handleMessage(Message msg) {
					BluetoothLog.e("BluetoothCommManager_raw", "CtrlThread handleMessage result:" + msg.arg1);
					// Every branch below releases the lock itself, in some cases before starting a
					// callback thread.
					mSendingLock.lock();
					BluetoothLog.e("BluetoothCommManager_raw", "CtrlThread  lock 1");

					// arg1 0 carries a received chunk from ExchangeThread in obj.
					if (msg.arg1 == 0) {// 接收数据
						byte[] recvCommData = (byte[]) msg.obj;
						if (recvCommData == null) {
							BluetoothLog.e("BluetoothCommManager_raw", "recvCommData==null");
						}
						
						BluetoothLog.e("BluetoothCommManager_raw", "Device state:" + getDeviceState());
						// Only state 4 delivers data; in the other states the chunk is dropped
						// after unlocking. ExchangeThread moves state 2 to 4 before posting, so
						// data arriving while idle is still delivered.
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
						case 3:
							mSendingLock.unlock();
							break;
						case 4:
							if (recvCommData == null) {
								BluetoothLog.w("BluetoothCommManager_raw","recvCommData==null in ctrl thread");
							}

							// 接收正确
							Log.d("BluetoothCommManager_raw", "SUCCESS STATE_RECVING");
							// A private copy goes to CallbackThread.
							byte[] commResp = new byte[recvCommData.length];
							for (int i = 0; i < recvCommData.length; i++) {
								commResp[i] = recvCommData[i];
							}
							// Back to state 2: the next chunk moves it to 4 again, so a reply
							// split over several reads reaches onReceive as several calls.
							resetSendVar();
							// The reply ends the exchange timeout; later chunks do not restart it.
							if (mWaitDataTimeoutTimer != null) {
								mWaitDataTimeoutTimer.cancel();
								mWaitDataTimeoutTimer = null;
							}
							if (mCallbackHandler != null) {
								// Hands the copy to CallbackThread as what 1 with the length in
								// arg1; skipped when CallbackThread's handler does not exist yet.
								mCallbackHandler.obtainMessage(1,recvCommData.length, -1, commResp).sendToTarget();
							}
							mSendingLock.unlock();
							break;
						case 5:
							mSendingLock.unlock();
							break;
						case 6:
							mSendingLock.unlock();
							break;
						default:
							break;
						}
					} else if (msg.arg1 == 20) {
						// Releases its hold first; closeResource below takes and releases
						// mSendingLock itself, so no hold is left when this looper quits.
						Log.e("BluetoothCommManager_raw", "ctrl thread--disconnect");
						mSendingLock.unlock();
						// A disconnect during a download is reported to the download callback as
						// -11, otherwise to mCallback as error 20.
						if (downloadFlag) {
							BluetoothLog.e("BluetoothCommManager_raw", "ctrl thread--disconnect,is download");
							new Thread() {
								@Override
								public void run() {
									if (dlCallback_temp != null) {
										dlCallback_temp.onDownloadError(-11);
									}
								}
							}.start();
						} else {
							BluetoothLog.e("BluetoothCommManager_raw", "ctrl thread--disconnect,is not download");
							new Thread() {
								@Override
								public void run() {
									if (mCallback != null) {
										mCallback.onError(20,"Bluetooth channel disconnected");
									}
								}
							}.start();
						}
						// closeResource returns at once when the device is not marked open, for
						// example when a failed open already cleaned up.
						closeResource();
					} else {// 其他错误类型
						// The reported code is the message's arg1; autoDespriction supplies its
						// text in place of the default.
						final ResultCode rc = new ResultCode(8,"Unknown Error, call closeResource and open device again.");
						rc.setCode(msg.arg1);
						rc.autoDespriction(msg.arg1);

						Log.w("BluetoothCommManager_raw", "DeviceState=" + getDeviceState());
						// Only states 3 and 4 produce a report; the others just release the lock.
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
						case 3:
							// A timeout while still sending is reported only in master-slave mode
							// and only once per exchange.
							if (msg.arg1 == 14) {// 接收超时
								Log.d("BluetoothCommManager_raw", "wait data timeout--state=STATE_SENDING");
								if (commMode == 0) {
									if (isExchanging) {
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
							mSendingLock.unlock();
							break;
						case 4:
							// The exchange ends: state back to 2 and the timer cancelled, before
							// any report.
							resetSendVar();
							if (mWaitDataTimeoutTimer != null) {
								mWaitDataTimeoutTimer.cancel();
								mWaitDataTimeoutTimer = null;
							}
							mSendingLock.unlock();

							// arg1 14 in master-slave mode becomes onTimeout once per exchange; in
							// duplex mode the timeout is silent.
							if (msg.arg1 == 14) {// 接收超时
								Log.d("BluetoothCommManager_raw", "wait data timeout--state=STATE_RECVING");
								Log.d("BluetoothCommManager_raw", "ctrlThead:timeout,commMode=" + commMode + ",isExchanging="+ isExchanging);
								if (commMode == 0) {
									if (isExchanging) {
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
								break;
							}
							// Any code other than 14 ends the exchange and is reported through
							// onError.
							if (isExchanging) {
								isExchanging = false;
							}

							// The error report runs on its own thread, after the lock was
							// released.
							new Thread() {
								@Override
								public void run() {
									if (mCallback != null) {
										mCallback.onError(rc.getCode(),rc.getCodeDespriction());
									}
								}
							}.start();
							break;
						case 5:
							Log.e("BluetoothCommManager_raw", "cancel failed!");
							mSendingLock.unlock();
							break;
						case 6:
							Log.e("BluetoothCommManager_raw", "shutdown failed!");
							mSendingLock.unlock();
							break;
						default:
							break;
						}
					}
				}
			};

			// Runs until a close path quits this looper.
			Looper.loop();
		}}
	
	/**
	 * Reader and writer for the connected socket. run polls available() and reads only when bytes
	 * are waiting, holding msocketLock for each pass, so cancel6 and cancel7 can take the lock
	 * between passes; data goes to CtrlThread, or to the download handler while downloading. It
	 * ends when a close sets userCloseDevice, the adapter turns off, or the socket fails.
	 */
	private class ExchangeThread extends Thread {
		private final InputStream inputStream;
		private final OutputStream outputStream;

		/**
		 * Set to null by cancel6 once closed; run then quits on its next pass.
		 */
		private BluetoothSocket socket;

		public ExchangeThread(BluetoothSocket socket) {
			BluetoothLog.w("BluetoothCommManager_raw", "create ExchangeThread");
			this.socket = socket;

			// If the streams cannot be obtained they stay null, and run ends in its
			// NullPointerException handler without reporting a disconnect.
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			// Get the BluetoothSocket input and output streams
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				BluetoothLog.e("BluetoothCommManager_raw", "temp sockets not created", e);
			}

			inputStream = tmpIn;
			outputStream = tmpOut;
		}

		@Override
		public void run() {
			// A single read returns at most 4096 bytes, so a longer frame arrives as several
			// chunks.
			byte[] buffer = new byte[4096];
			int bytes;

			try {
				// With no bytes waiting, a pass just locks, checks and unlocks, then the next pass
				// starts.
				while(userCloseDevice == false) {
					// Held for the whole pass, including a blocking read.
					msocketLock.lock();


					// Adapter switched off: unlock, report a disconnect unless the user is
					// closing, and end the thread.
					if(mBluetoothAdapter.isEnabled() == false){
						BluetoothLog.w("BluetoothCommManager_raw", "BluetoothAdapter is disabled");
						if(msocketLock != null) {
							try {
								msocketLock.unlock();
							} catch (IllegalMonitorStateException e) {
								BluetoothLog.e("BluetoothCommManager_raw", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
							}
						}
						if (userCloseDevice == false) {
							if (mCtrlHandler != null) {
								Message msg = mCtrlHandler.obtainMessage();
								msg.arg1 = 20;// 连接中断消息
								msg.obj = null;
								msg.sendToTarget();
							}
						}
						return;
					}

					// The socket was closed by cancel6; the thread ends quietly.
					if(socket == null) {
						msocketLock.unlock();
						return;
					}

					// available() does not block, so the read below starts only once bytes are
					// waiting and returns what is buffered, up to 4096 bytes.
					if (inputStream.available() != 0) {
						BluetoothLog.w("BluetoothCommManager_raw", "begin read");
						// Tells cancel6 and cancel7 that this thread holds msocketLock inside
						// read, so they close the socket without waiting for the lock.
						readBlockFlag = true;
						BluetoothLog.w("BluetoothCommManager_raw", "begin read------22222");
						for(int i= 0;i<buffer.length;i++){
							buffer[i] = 0;
						}
						bytes = inputStream.read(buffer);// 此行代码阻塞线程

						// Cleared right after read returns, before the bytes are handed on.
						readBlockFlag = false;
						if (bytes > 0) {
							byte[] tmpbuffer;
							tmpbuffer = new byte[bytes];
							// Only the bytes read are copied; example: a read of 7 bytes yields a
							// 7-byte array.
							System.arraycopy(buffer, 0, tmpbuffer, 0, bytes);

							BluetoothLog.e("BluetoothCommManager_raw", "read thread readLen=" + bytes);
							// During a download, chunks go to the download's handler as what 2
							// with the length in arg1 and bypass CtrlThread.
							if(downloadFlag){
								if(het_download != null && het_download.mUnpackDataHandler!= null){
									Message msg = het_download.mUnpackDataHandler.obtainMessage(2, bytes, -1,tmpbuffer);
									msg.sendToTarget();
								}
										
							}else{
								// Send the obtained bytes to the control thread
								mSendingLock.lock();
								if (mCtrlHandler != null) {
									// Idle (2) becomes receiving (4), which lets CtrlThread
									// deliver data that arrives without an exchange, as in duplex
									// use.
									if(getDeviceState() == 2){
										setDeviceState(4);
									}
									
									Message msg = mCtrlHandler.obtainMessage();
									msg.arg1 = 0;// 接收到数据
									msg.obj = tmpbuffer;
									msg.sendToTarget();
								}
								mSendingLock.unlock();
							}
						}
					}
					// Released after each pass so cancel6 and cancel7 can get the lock between
					// passes.
					msocketLock.unlock();
				}
				BluetoothLog.w("BluetoothCommManager_raw", "user close device, so exit ExchangeThread");
			} catch (IOException e) {
				// Usually the socket was closed or the link dropped; the lock is released if this
				// thread still holds it.
				BluetoothLog.e("BluetoothCommManager_raw", "IOException in ExchangeThread run()");

				if(msocketLock != null) {
					try {
						msocketLock.unlock();
					} catch (IllegalMonitorStateException e1) {
						BluetoothLog.e("BluetoothCommManager_raw", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
					}
				}

				// A close in progress closes the socket itself after setting userCloseDevice, so
				// that IOException is not reported as a disconnect.
				if (userCloseDevice == false) {
					if (mCtrlHandler != null) {
						Message msg = mCtrlHandler.obtainMessage();
						msg.arg1 = 20;// 连接中断消息
						msg.obj = null;
						msg.sendToTarget();
					}
				}
			} catch (NullPointerException e) {
				// Also reached when the streams or msocketLock are null; ends the thread without a
				// disconnect report.
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "NullPointerException in ExchangeThread run()");

				if(msocketLock != null) {
					try {
						msocketLock.unlock();
					} catch (IllegalMonitorStateException e1) {
						BluetoothLog.e("BluetoothCommManager_raw", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "unknown Exception in ExchangeThread run()");

				if(msocketLock != null) {
					try {
						msocketLock.unlock();
					} catch (IllegalMonitorStateException e1) {
						BluetoothLog.e("BluetoothCommManager_raw", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
					}
				}
			}
		} // end of run()

		/**
		 * Blocking write on the caller's thread, where exchangeData holds mSendingLock; an
		 * IOException is reported to CtrlThread as a disconnect (arg1 20), which closes the
		 * resource.
		 */
		public void write(byte[] buffer) {
			try {
				outputStream.write(buffer);
			} catch (IOException e) {
				BluetoothLog.e("BluetoothCommManager_raw", "Exception during write", e);

				// CtrlThread handles this after exchangeData releases mSendingLock, since its
				// handler needs the same lock.
				if (mCtrlHandler != null) {
					Message msg = mCtrlHandler.obtainMessage();
					msg.arg1 = 20;// 连接中断消息
					msg.obj = null;
					msg.sendToTarget();
				}
			}
		}

		/**
		 * Closes this thread's socket. When run is blocked in read it closes straight away;
		 * otherwise it waits up to 1 s for msocketLock so no pass is mid-way, and closes even if
		 * the lock was not obtained.
		 */
		public void cancel6() {
			try {
				BluetoothLog.w("BluetoothCommManager_raw", "ExchangeThread--cancel()");
				// readBlockFlag is static, so it reflects whichever ExchangeThread is reading.
				if (readBlockFlag) {
					BluetoothLog.w("BluetoothCommManager_raw", "ExchangeThread--cancel()--readBlockFlag=" + readBlockFlag);
					if (socket != null) {
						socket.close();
						socket = null;
					}
				} else {
					boolean i_flag = false;
					try {
						// tryLock bounds the wait to 1 s; the socket is closed whether or not the
						// lock was obtained.
						i_flag = msocketLock.tryLock(1,TimeUnit.SECONDS);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					BluetoothLog.w("BluetoothCommManager_raw", "ExchangeThread--cancel()--get socketObjectLock");
					if (socket != null) {
						socket.close();
						socket = null;
					}
					// Unlocks only if the lock was actually obtained.
					if(i_flag){
						msocketLock.unlock();
					}

				}
			} catch (IOException e) {
				BluetoothLog.e("BluetoothCommManager_raw", "close() of connect socket failed", e);
			}
		}}

	/**
	 * This thread runs while setup connection with a remote
	 * device.It runs straight through; the connection either
	 * succeeds or fails.
	 */
	private class SetupConnectionThread extends Thread {
		/**
		 * Target device; the fallback methods create their sockets for it.
		 */
		private final BluetoothDevice device;
        private BluetoothSocket socket;
		/**
		 * Marks that a socket for method 1 has been created in this thread so the fallback chain
		 * does not try it again; connectState and connectResult do the same for methods 2 and 3.
		 * After a connect the first marker set, in the order 1, 2, 3, decides which method number
		 * is recorded.
		 */
		private int method1Attempted;
        private int connectState;
        private int connectResult;

		/**
		 * Chooses the connection parameters and creates the first socket. Sources in order: the
		 * saved file, else the resource table, and then one-shot test values override both; the
		 * result is copied into the TestMode_ fields that the getters and calibration read. A
		 * socket creation error leaves socket null, and run then goes straight to the fallbacks.
		 */
		@SuppressLint("NewApi")
		public SetupConnectionThread(BluetoothDevice device) {
			this.device = device;
			this.method1Attempted = 0;
			this.connectState = 0;
			this.connectResult = 0;

			//加载存储在文件系统的配对参数
			BluetoothCommParam FSBluetoothCommParam = loadBluetoothCommParameterFromFileSystem(mContext);
			if(FSBluetoothCommParam == null){// 保存在文件系统的参数为空
				BluetoothLog.w("BluetoothCommManager_raw", "load par from FileSystem failed, load it from base table");

				// 从基础匹配表中获取相应的参数
				rfCommMethod = mBluetoothCommParameter.XCP_getRfCommMethod();
				sleepTime = mBluetoothCommParameter.XCP_getSleepTime();
				needPair = mBluetoothCommParameter.XCP_getNeedPair();

				BluetoothLog.w("BluetoothCommManager_raw", "phone model=" + Build.MODEL+ ",RfCommMethod=" + rfCommMethod + ",sleepTime=" + sleepTime+ ",needPair=" + needPair);
			} else {
				BluetoothLog.w("BluetoothCommManager_raw", "load par from FileSystem successful");

				rfCommMethod = FSBluetoothCommParam.XCP_getRfCommMethod();
				sleepTime = FSBluetoothCommParam.XCP_getSleepTime();
				needPair = FSBluetoothCommParam.XCP_getNeedPair();

				BluetoothLog.w("BluetoothCommManager_raw", "phone model=" + Build.MODEL+ ",RfCommMethod=" + rfCommMethod + ",sleepTime=" + sleepTime + ",needPair=" + needPair);
			}

			// A pending preset replaces the loaded values for this attempt only.
			if(isTestMode){
				BluetoothLog.w("BluetoothCommManager_raw", "isTestMode-user parameter:needPair=" + TestMode_needPair
						+ ",rfCommMethod=" +TestMode_RfCommMethodNum + ",sleepTime=" + TestMode_SleepTime);

				needPair = TestMode_needPair;
				rfCommMethod = TestMode_RfCommMethodNum;
				sleepTime = TestMode_SleepTime;

			} else {
				BluetoothLog.w("BluetoothCommManager_raw", "is not in TestMode");
			}
			
			isTestMode = false;// 只调试一次

			// The chosen values become visible through getNeedPair, getSleepTime and
			// getRfCommMethodNum.
			TestMode_needPair = needPair;
			TestMode_SleepTime = sleepTime;
			TestMode_RfCommMethodNum = rfCommMethod;

			BluetoothLog.w("BluetoothCommManager_raw", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
			// Below API 10 only method 3 is used.
			if (Build.VERSION.SDK_INT < 10) {
				BluetoothLog.w("BluetoothCommManager_raw", "Build.VERSION.SDK_INT<10,use RfCommMethod 3");
				rfCommMethod = 3;
			}
		
			BluetoothSocket tmp = null;

			try {
				// Method 1: insecure RFCOMM socket to the SPP_UUID service record, created through
				// ClsUtils.
				if (rfCommMethod == 1) {
					BluetoothLog.w("BluetoothCommManager_raw", "RfCommMethod=1,phone model=" + Build.MODEL);

					method1Attempted = 1;
					tmp = ClsUtils.createInsecureRfcommSocketToServiceRecord(
							device.getClass(), device, BluetoothManager_raw.SPP_UUID);
				} else if (rfCommMethod == 2) {
					BluetoothLog.w("BluetoothCommManager_raw", "RfCommMethod=2,phone model=" + Build.MODEL);

					connectState = 1;

					// Method 2: insecure RFCOMM socket on channel 6, created through ClsUtils.
					tmp = ClsUtils.createInsecureRfcommSocket(
							device.getClass(), device, 6);
				} else if (rfCommMethod == 3) {
					BluetoothLog.w("BluetoothCommManager_raw", "RfCommMethod=3,phone model=" + Build.MODEL);
					connectResult = 1;

					// Method 3: the standard createRfcommSocketToServiceRecord with SPP_UUID.
					tmp = device.createRfcommSocketToServiceRecord(BluetoothManager_raw.SPP_UUID);
				} else {
					// Any other value, such as -1, is treated as method 3, and rfCommMethod is set
					// to 3 so that 3 is saved.
					BluetoothLog.w("BluetoothCommManager_raw", "RfCommMethod is default,phone model="+ Build.MODEL);

					connectResult = 1;
					rfCommMethod = 3;

					tmp = device.createRfcommSocketToServiceRecord(BluetoothManager_raw.SPP_UUID);
				}
			} catch (IOException e) {
				// Creation failures are only logged and leave socket null.
				BluetoothLog.e("BluetoothCommManager_raw", "create() failed", e);
			} catch (IllegalArgumentException e) {
				BluetoothLog.e("BluetoothCommManager_raw", "IllegalArgumentException-", e);
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				BluetoothLog.e("BluetoothCommManager_raw", "NoSuchMethodException-", e);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				BluetoothLog.e("BluetoothCommManager_raw", "IllegalAccessException-", e);
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				BluetoothLog.e("BluetoothCommManager_raw", "InvocationTargetException-", e);
				e.printStackTrace();
			}
			// socket is null when every creation attempt above failed.
			socket = tmp;
		}
		
		public SetupConnectionThread(BluetoothDevice device, BluetoothSocket socket) {
			this.device = device;
			this.socket = socket;
		}

		/**
		 * Connect sequence: first the chosen method after its delay (1 s or 3 s, and after a
		 * failed 1 s try, once more with a new socket after 3 s unless no-delay is on); then,
		 * unless a flag stops retries, method 1, method 3 and method 2 in turn for whichever was
		 * not yet tried, each after a 1 s pause and a 3 s delay. Every success saves the
		 * parameters and starts ExchangeThread before signalling; an IOException saying "Host is
		 * down" ends the attempts at once.
		 */
		@SuppressLint("NewApi")
		public void run() {
			boolean success = false;
			BluetoothLog.w("BluetoothCommManager_raw","BEGIN ConnectThread ");
			
			//check if lib user break setup connection, so we can stop setup connection immediately 
			if(isBreakOpenProcess)
			{
    			// A break request before any attempt signals failure at once, so the opener does
    			// not wait.
    			BluetoothLog.e("BluetoothCommManager_raw","user BreakOpenProcess--1");
    			if(mSetupConnectionThread!=null){
    				mSetupConnectionThread=null;
    			}
    			mSetupConnectionSuccess=false;
    			mSetupConnectionCondition.open();
    			//connection setup kill myself
    			return ;
			}
			
			//according args to setup connection
			if (socket != null){

				// sleepTime 1000: short delay first, with one slower retry.
				if(sleepTime==1000){
					try {
						BluetoothLog.w("BluetoothCommManager_raw","BEGIN mmSocket.connect()--0"+"--sleep 1s--par file indicate sleep 1s");


						// Preset 13 skips the delay entirely.
						if(TestMode_notDelay)
			    		{
			    			BluetoothLog.w("BluetoothCommManager_raw","user set no delay,so no delay--1");
			    		}else{
			    			// Delay before the first connect: 1 s for an already bonded device or
			    			// a phone that skips pairing, 3 s right after a new bond. Example:
			    			// needPair 1 and bondedLastTime false → 3000 ms.
			    			if(needPair==1){
			    				if(bondedLastTime){
			    					BluetoothLog.w("BluetoothCommManager_raw","par file indicate need pair,bonded Last Time,so sleep 1s" );
				    				Thread.sleep(1000);	
				    				}
			    				else{ 
			    					BluetoothLog.w("BluetoothCommManager_raw","par file indicate need pair,not bonded Last Time,so sleep 3s" );
			    					Thread.sleep(3000);	
			    				}
			    			}
			    			else{
			    				BluetoothLog.w("BluetoothCommManager_raw","par file indicate need not pair,so sleep 1s" );
			    				Thread.sleep(1000);	
			    				}
			    		}
						
						BluetoothLog.w("BluetoothCommManager_raw","BEGIN mmSocket.connect()");
						// connect blocks until the link is up or fails with an IOException.
						socket.connect();
						// Records the method that worked, checked in the order 1, 2, 3.
						if(method1Attempted==1)
						{
							//record setup connection method
							TestMode_RfCommMethodNum = 1;
						}else if(connectState==1){
							//record setup connection method
							TestMode_RfCommMethodNum = 2;
						}else if(connectResult==1){
							//record setup connection method
							TestMode_RfCommMethodNum = 3;
						}

						// 1000 is saved because the short delay was enough.
						sleepTime=1000;

						// An unpaired connect after a failed bond saves needPair 0.
						if(needPair_adjust==0)
			    		{
			    			needPair=needPair_adjust;
			    		}
						
						// The saved set is loaded by the next open's constructor; a failed save is
						// only logged.
						BluetoothCommParam paralChange = new BluetoothCommParam(rfCommMethod,sleepTime,needPair);
						boolean isAllSaved = saveBluetoothCommParameterToFileSystem(mContext,paralChange);
						if(!isAllSaved){
							BluetoothLog.e("BluetoothCommManager_raw","saveBluetoothCommParameterToFileSystem() failed");
						}
						success = true;	
					} catch (IOException e1) {
						BluetoothLog.e("BluetoothCommManager_raw","connect failed--1--IOException--message="+e1.getMessage());
						// Closes this thread's own socket; mSetupConnectionThread still points at
						// this thread while the open waits.
						if (mSetupConnectionThread != null){
							mSetupConnectionThread.cancel7();
						}
						// "Host is down" ends all attempts, so the opener gets a failure at once.
						if (e1.getMessage().contains("Host is down")){
							mSetupConnectionThread=null;
							mSetupConnectionSuccess=false;
							mSetupConnectionCondition.open();

							//connection setup kill myself
							return ;
						}
					}catch (InterruptedException e1) {
						e1.printStackTrace();
						BluetoothLog.e("BluetoothCommManager_raw","connect failed--1--InterruptedException");
						if (mSetupConnectionThread != null){
							mSetupConnectionThread.cancel7();
						}
					}catch (NullPointerException e1) {
						e1.printStackTrace();
						BluetoothLog.e("BluetoothCommManager_raw","connect failed--1--NullPointerException");
						if (mSetupConnectionThread != null){
							mSetupConnectionThread.cancel7();
						}
					} 
					
					//check if caller return,so we can exit this thread soon
		    		if(openFailedReturned) {
		    			BluetoothLog.e("BluetoothCommManager_raw","openFailedReturned,setup thread now return--1");
		    			// Counted so callers can read how many setup threads outlived their open.
		    			mOpenFailedBlockCounts++;
		    			return;
		    		}
					
					// The slower retry runs only when no-delay is off.
					if(!success){
						if(TestMode_notDelay)
			    		{
			    			BluetoothLog.w("BluetoothCommManager_raw","user set no delay,so no try delay 3s--1");
			    		}else{
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							
							//check if lib user break, so we can stop setup connection immediately 
				    		if(isBreakOpenProcess||isCalibrating||isOpenWithPara||pairing)
				    		{
				    			BluetoothLog.e("BluetoothCommManager_raw","user BreakOpenProcess--2");
								BluetoothLog.e("BluetoothCommManager_raw","isBreakOpenProcess="+isBreakOpenProcess+",isCalibrating="+isCalibrating+",isOpenWithPara="+isOpenWithPara+",pairing="+pairing);
				    			if(mSetupConnectionThread!=null){
				    				mSetupConnectionThread=null;
				    			}
				    			mSetupConnectionSuccess=false;
				    			mSetupConnectionCondition.open();
				    			//connection setup kill myself
				    			return ;
				    		}
				    		
			    			try {
								// A new socket of the same method, since the failed one was
								// closed; an unknown method uses method 1.
								if (rfCommMethod == 1){
									BluetoothLog.w("BluetoothCommManager_raw","sleep 1s failed,try sleep 3s"+"--RfCommMethod=1");
									method1Attempted = 1;
									socket = ClsUtils.createInsecureRfcommSocketToServiceRecord(device.getClass(),device, SPP_UUID);										
								}								
								else if (rfCommMethod == 2){
									BluetoothLog.w("BluetoothCommManager_raw","sleep 1s failed,try sleep 3s"+"--RfCommMethod=2");
									connectState = 1;
									socket =(BluetoothSocket) ClsUtils.createInsecureRfcommSocket(device.getClass(),device,6);
								}else if (rfCommMethod == 3){
									BluetoothLog.w("BluetoothCommManager_raw","sleep 1s failed,try sleep 3s"+"--RfCommMethod=3");
									connectResult = 1;
									socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
								}else{
									BluetoothLog.w("BluetoothCommManager_raw","sleep 1s failed,try sleep 3s"+"--RfCommMethod is default");
									method1Attempted = 1;
									socket = ClsUtils.createInsecureRfcommSocketToServiceRecord(device.getClass(),device, SPP_UUID);
								}
								if (socket == null){
									BluetoothLog.e("BluetoothCommManager_raw","mmSocket == null--1--");
								}else{
									// 3 s delay before the retry.
									Thread.sleep(3000);
									BluetoothLog.w("BluetoothCommManager_raw","BEGIN mmSocket.connect()--0"+"--sleep 1s failed,try sleep 3s-- ");
									socket.connect();	
									if(method1Attempted==1)
									{
										//record setup connection method
										TestMode_RfCommMethodNum = 1;
									}else if(connectState==1){
										//record setup connection method
										TestMode_RfCommMethodNum = 2;
									}else if(connectResult==1){
										//record setup connection method
										TestMode_RfCommMethodNum = 3;
									}
									
							    	// 3000 is saved because only the slower retry worked.
							    	sleepTime=3000;
							    	
									//saving args to files
							    	if(needPair_adjust==0)
						    		{
						    			needPair=needPair_adjust;
						    		}
						    		
									BluetoothCommParam paralChange = new BluetoothCommParam(rfCommMethod,sleepTime,needPair);
									boolean isAllSaved = saveBluetoothCommParameterToFileSystem(mContext,paralChange);
									if(!isAllSaved){
										BluetoothLog.e("BluetoothCommManager_raw","saveBluetoothCommParameterToFileSystem() failed");
									}
									success = true;
								}
							}catch (IOException e1) {
								BluetoothLog.e("BluetoothCommManager_raw","connect failed--1--IOException--message="+e1.getMessage());
								if (mSetupConnectionThread != null){
									mSetupConnectionThread.cancel7();
								}
				
								// As above, "Host is down" ends all attempts.
								if (e1.getMessage().contains("Host is down")){
									mSetupConnectionThread=null;
									mSetupConnectionSuccess=false;
									mSetupConnectionCondition.open();
	
									//connection setup kill myself
									return ;
								}
							}catch (InterruptedException e1) {
								e1.printStackTrace();
								BluetoothLog.e("BluetoothCommManager_raw","connect failed--1--InterruptedException");
								if (mSetupConnectionThread != null){
									mSetupConnectionThread.cancel7();
								}
							}catch (IllegalArgumentException e1) {
								// Creation errors from ClsUtils leave success false, and the
								// fallbacks below continue.
								e1.printStackTrace();
							} catch (NoSuchMethodException e1) {
								e1.printStackTrace();
							} catch (IllegalAccessException e1) {
								e1.printStackTrace();
							} catch (InvocationTargetException e1) {
								e1.printStackTrace();
							}catch (NullPointerException e1) {
								e1.printStackTrace();
								BluetoothLog.e("BluetoothCommManager_raw","connect failed--2--NullPointerException");
								if (mSetupConnectionThread != null){
									mSetupConnectionThread.cancel7();
								}
							} 
			    		}

					}
					
				}else{
					// Any sleepTime other than 1000 uses the 3 s path with no retry.
					try {
						
						if(TestMode_notDelay)
			    		{
			    			BluetoothLog.w("BluetoothCommManager_raw","user set no delay,so no delay--2");
			    		}else{
			    			Thread.sleep(3000);
			    		}
						BluetoothLog.w("BluetoothCommManager_raw","BEGIN mmSocket.connect()--0"+"--sleep 3s--par file indicate sleep 3s");
						// Same recording and saving as the short path, with 3000 saved.
						socket.connect();
						if(method1Attempted==1)
						{
							//record setup connection method
							TestMode_RfCommMethodNum = 1;
						}else if(connectState==1){
							//record setup connection method
							TestMode_RfCommMethodNum = 2;
						}else if(connectResult==1){
							//record setup connection method
							TestMode_RfCommMethodNum = 3;
						}
						
					
						// 3000 is saved for this path.
						sleepTime=3000;
					
						//saving args to files
				    	if(needPair_adjust==0)
			    		{
			    			needPair=needPair_adjust;
			    		}
			    		
						BluetoothCommParam paralChange = new BluetoothCommParam(rfCommMethod,sleepTime,needPair);
						boolean isAllSaved = saveBluetoothCommParameterToFileSystem(mContext,paralChange);
						if(!isAllSaved){
							BluetoothLog.e("BluetoothCommManager_raw","saveBluetoothCommParameterToFileSystem() failed");
						}
						success = true;
					} catch (IOException e1) {
						BluetoothLog.e("BluetoothCommManager_raw","connect failed--1--IOException--message="+e1.getMessage());
						if (mSetupConnectionThread != null){
							mSetupConnectionThread.cancel7();
						}
						
						// "Host is down" ends all attempts.
						if (e1.getMessage().contains("Host is down")){
							mSetupConnectionThread=null;
							mSetupConnectionSuccess=false;
							mSetupConnectionCondition.open();
		
							//connection setup kill myself
							return ;
						}
					}catch (InterruptedException e1) {
						e1.printStackTrace();
						BluetoothLog.e("BluetoothCommManager_raw","connect failed--1--InterruptedException");
						if (mSetupConnectionThread != null){
							mSetupConnectionThread.cancel7();
						}
					} catch (NullPointerException e1) {
						e1.printStackTrace();
						BluetoothLog.e("BluetoothCommManager_raw","connect failed--3--NullPointerException");
						if (mSetupConnectionThread != null){
							mSetupConnectionThread.cancel7();
						}
					} 
				}
			}else{
				BluetoothLog.w("BluetoothCommManager_raw","mmSocket=null--0--");
			}
			
			
			//check if caller return,so we can exit this thread soon
    		if(openFailedReturned) {
    			BluetoothLog.e("BluetoothCommManager_raw","openFailedReturned,setup thread now return--2");
    			mOpenFailedBlockCounts++;
    			return;
    		}
    		
    		BluetoothLog.w("BluetoothCommManager_raw", "phone model=" + Build.MODEL);
    		
    		// Fallbacks run only while isreconnectOpen is false and, for method 1, only from API
    		// 10 on.
    		if (!success && isreconnectOpen == false){
    			// Each fallback pauses 1 s first and rechecks the stop flags; those also include
    			// the no-delay option on one specific Build.MODEL.
    			if(Build.VERSION.SDK_INT >= 10){
					try 
	    			{
	    				Thread.sleep(1000);
	    			}
	    			catch (InterruptedException e1) {
	    				e1.printStackTrace();
	    			}
					
					//check if lib user break, so we can stop setup connection immediately 
		    		if(isBreakOpenProcess||isCalibrating||isOpenWithPara||pairing||(Build.MODEL.equals("MX4")&&TestMode_notDelay))
		    		{
		    			BluetoothLog.e("BluetoothCommManager_raw","user BreakOpenProcess--4");
		    			BluetoothLog.e("BluetoothCommManager_raw","isBreakOpenProcess="+isBreakOpenProcess+",isCalibrating="+isCalibrating+",isOpenWithPara="+isOpenWithPara+",pairing="+pairing);
		    			if(mSetupConnectionThread!=null){
		    				mSetupConnectionThread=null;
		    			}
		    			mSetupConnectionSuccess=false;
		    			mSetupConnectionCondition.open();
		    			//connection setup kill myself
		    			return ;
		    		}
					
					// Method 1 is tried only if no method 1 socket was made yet in this thread.
					if (method1Attempted == 0){
						BluetoothLog.w("BluetoothCommManager_raw","try connect--RfCommMethod=1--sleep 3s ");
						try {
							socket = ClsUtils.createInsecureRfcommSocketToServiceRecord(device.getClass(),
									device, SPP_UUID);
							// Marked before connecting, so a failure here still keeps it from
							// being tried again.
							method1Attempted = 1;
							try {
								if (socket == null){
									BluetoothLog.e("BluetoothCommManager_raw","mmSocket == null--2--");
								}else{
									if(TestMode_notDelay)
						    		{
						    			BluetoothLog.w("BluetoothCommManager_raw","user set no delay,so no delay--3");
						    		}else{
						    			Thread.sleep(3000);
						    		}
									
									BluetoothLog.w("BluetoothCommManager_raw","BEGIN mmSocket.connect()---1 ");
									// A fallback connect also waits 3 s first unless no-delay is
									// on.
									socket.connect();
									if(method1Attempted==1)
									{
										//record setup connection method
										TestMode_RfCommMethodNum = 1;
									}
			
									// rfCommMethod becomes 1, so the next open starts with method
									// 1 directly.
									rfCommMethod = 1;
									// The saved delay follows the resource table: 3000 if it says
									// 3000, otherwise 1000.
									if(mBluetoothCommParameter.XCP_getSleepTime()==3000){
										BluetoothLog.w("BluetoothCommManager_raw", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---1 ");
										sleepTime = 3000;
									}else{
										sleepTime = 1000;
									}
									
									//saving args to files
							    	if(needPair_adjust==0)
						    		{
						    			needPair=needPair_adjust;
						    		}
						    		
									BluetoothCommParam paralChange = new BluetoothCommParam(rfCommMethod,sleepTime,needPair);
									boolean isAllSaved = saveBluetoothCommParameterToFileSystem(mContext,paralChange);
									if(!isAllSaved){
										BluetoothLog.e("BluetoothCommManager_raw","saveBluetoothCommParameterToFileSystem() failed");
									}
									success = true;
								}
							}catch (IOException e1) {
								BluetoothLog.e("BluetoothCommManager_raw","connect failed--2--IOException--message="+e1.getMessage());
								if (mSetupConnectionThread != null){
									mSetupConnectionThread.cancel7();
								}
								
								// "Host is down" ends all attempts.
								if (e1.getMessage().contains("Host is down")){
									mSetupConnectionThread=null;
									mSetupConnectionSuccess=false;
									mSetupConnectionCondition.open();
				
									//connection setup kill myself
									return ;
								}
							}catch (InterruptedException e1) {
								e1.printStackTrace();
								BluetoothLog.e("BluetoothCommManager_raw","connect failed--2--InterruptedException");
								if (mSetupConnectionThread != null){
									mSetupConnectionThread.cancel7();
								}
							}catch (NullPointerException e1) {
								e1.printStackTrace();
								BluetoothLog.e("BluetoothCommManager_raw","connect failed--4--NullPointerException");
								if (mSetupConnectionThread != null){
									mSetupConnectionThread.cancel7();
								}
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (IllegalArgumentException e1) {
							BluetoothLog.e("BluetoothCommManager_raw", "IllegalArgumentException-", e1);
							e1.printStackTrace();
						} catch (NoSuchMethodException e1) {
							BluetoothLog.e("BluetoothCommManager_raw", "NoSuchMethodException-", e1);
							e1.printStackTrace();
						} catch (IllegalAccessException e1) {
							BluetoothLog.e("BluetoothCommManager_raw", "IllegalAccessException-", e1);
							e1.printStackTrace();
						} catch (InvocationTargetException e1) {
							BluetoothLog.e("BluetoothCommManager_raw", "InvocationTargetException-", e1);
							e1.printStackTrace();
						}
					}
				}
    		}
    		
    		//check if caller return,so we can exit this thread soon
    		if(openFailedReturned) {
    			BluetoothLog.e("BluetoothCommManager_raw","openFailedReturned,setup thread now return--3");
    			mOpenFailedBlockCounts++;
    			return;
    		}
    		
    		// Second fallback, method 3, again only while no connect succeeded.
    		if (!success && isreconnectOpen == false){
    			try 
    			{
    				Thread.sleep(1000);
    			}
    			catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}
    			
    			//check if lib user break, so we can stop setup connection immediately 
	    		if(isBreakOpenProcess||isCalibrating||isOpenWithPara||pairing||(Build.MODEL.equals("MX4")&&TestMode_notDelay))
	    		{
					BluetoothLog.e("BluetoothCommManager_raw", "isBreakOpenProcess=" + isBreakOpenProcess + ",isCalibrating=" + isCalibrating + ",isOpenWithPara="
							+ isOpenWithPara+",pairing="+pairing);
	    			BluetoothLog.e("BluetoothCommManager_raw","user BreakOpenProcess--5");
	    			if(mSetupConnectionThread!=null){
	    				mSetupConnectionThread=null;
	    			}
	    			mSetupConnectionSuccess=false;
	    			mSetupConnectionCondition.open();
	    			//connection setup kill myself
	    			return ;
	    		}
    			
    			// Method 3 is tried only if no method 3 socket was made yet.
    			if (connectResult == 0){
    				BluetoothLog.w("BluetoothCommManager_raw","try connect--RfCommMethod=3--sleep 3s ");
					try {
						BluetoothLog.w("BluetoothCommManager_raw","RfCommMethod=3 ");
						// Standard service-record socket, as in the constructor's method 3.
						socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
						connectResult = 1;
						try {
							if (socket == null){
								BluetoothLog.e("BluetoothCommManager_raw","mmSocket == null--3--");
							}else{
								if(TestMode_notDelay)
					    		{
					    			BluetoothLog.w("BluetoothCommManager_raw","user set no delay,so no delay--4");
					    		}else{
					    			Thread.sleep(3000);
					    		}
								BluetoothLog.w("BluetoothCommManager_raw","BEGIN mmSocket.connect()---3 ");
								socket.connect();
								if(connectResult==1)
								{
									//record setup connection method
									TestMode_RfCommMethodNum = 3;
								}
								// rfCommMethod becomes 3 for the saved set.
								rfCommMethod = 3;
								// Saved delay again follows the resource table.
								if(mBluetoothCommParameter.XCP_getSleepTime()==3000){
									BluetoothLog.w("BluetoothCommManager_raw", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---2 ");
									sleepTime = 3000;
								}else{
									sleepTime = 1000;
								}
								
								//saving args to files
						    	if(needPair_adjust==0)
					    		{
					    			needPair=needPair_adjust;
					    		}
					    		
								BluetoothCommParam paralChange = new BluetoothCommParam(rfCommMethod,sleepTime,needPair);
								boolean isAllSaved = saveBluetoothCommParameterToFileSystem(mContext,paralChange);
								if(!isAllSaved){
									BluetoothLog.e("BluetoothCommManager_raw","saveBluetoothCommParameterToFileSystem() failed");
								}
								success = true;
							}
						}catch (IOException e1) {
							BluetoothLog.e("BluetoothCommManager_raw","connect failed--4--IOException--message="+e1.getMessage());
							if (mSetupConnectionThread != null){
								mSetupConnectionThread.cancel7();
							}

							if (e1.getMessage().contains("Host is down")){
								mSetupConnectionThread=null;
								mSetupConnectionSuccess=false;
								mSetupConnectionCondition.open();
								
								//connection setup kill myself
								return ;
							}
						}catch (InterruptedException e1) {
							e1.printStackTrace();
							BluetoothLog.e("BluetoothCommManager_raw","connect failed--1--InterruptedException");
							if (mSetupConnectionThread != null){
								mSetupConnectionThread.cancel7();
							}
						}
						catch (NullPointerException e1) {
							e1.printStackTrace();
							BluetoothLog.e("BluetoothCommManager_raw","connect failed--6--NullPointerException");
							if (mSetupConnectionThread != null){
								mSetupConnectionThread.cancel7();
							}
						}
					}
					catch (IOException e1) {
						e1.printStackTrace();
					}
					catch (IllegalArgumentException e1) {
						BluetoothLog.e("BluetoothCommManager_raw", "IllegalArgumentException-", e1);
						e1.printStackTrace();
					}
    			}
    		}
    		
    		//check if caller return,so we can exit this thread soon
    		if(openFailedReturned) {
    			BluetoothLog.e("BluetoothCommManager_raw","openFailedReturned,setup thread now return--4");
    			mOpenFailedBlockCounts++;
    			return;
    		}
    		
    		// Last fallback, method 2.
    		if (!success && isreconnectOpen == false){
				try 
    			{
    				Thread.sleep(1000);
    			}
    			catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}
				
				//check if lib user break, so we can stop setup connection immediately 
	    		if(isBreakOpenProcess||isCalibrating||isOpenWithPara||pairing||(Build.MODEL.equals("MX4")&&TestMode_notDelay))
	    		{
	    			BluetoothLog.e("BluetoothCommManager_raw","user BreakOpenProcess--6");
					BluetoothLog.e("BluetoothCommManager_raw", "isBreakOpenProcess=" + isBreakOpenProcess + ",isCalibrating=" + isCalibrating + ",isOpenWithPara="
							+ isOpenWithPara+",pairing="+pairing);
	    			if(mSetupConnectionThread!=null){
	    				mSetupConnectionThread=null;
	    			}
	    			mSetupConnectionSuccess=false;
	    			mSetupConnectionCondition.open();
	    			//connection setup kill myself
	    			return ;
	    		}
    			// Method 2 is tried only if no method 2 socket was made yet.
    			if (connectState == 0){
    				BluetoothLog.w("BluetoothCommManager_raw","try connect--RfCommMethod=2--sleep 3s ");
    				try {
    					BluetoothLog.w("BluetoothCommManager_raw","RfCommMethod=2 ");
    					// Channel 6 socket, as in the constructor's method 2.
    					socket =(BluetoothSocket) ClsUtils.createInsecureRfcommSocket(device.getClass(),device,6);
    					connectState = 1;
    					try {
	    					if (socket == null){
	    						BluetoothLog.e("BluetoothCommManager_raw","mmSocket == null--4--");
	    					}else{
	    						if(TestMode_notDelay)
	    			    		{
	    			    			BluetoothLog.w("BluetoothCommManager_raw","user set no delay,so no delay--5");
	    			    		}else{
	    			    			Thread.sleep(3000);
	    			    		}
	    						BluetoothLog.w("BluetoothCommManager_raw","BEGIN mmSocket.connect()---2 ");
	    						socket.connect();
	    						if(connectState==1)
	    						{
	    							//record setup connection method
	    							TestMode_RfCommMethodNum = 2;
	    						}
	    						// After a method 2 connect, parameters are saved with method 2; needPair
	    						// takes needPair_adjust only when that is 0.
	    						if(needPair_adjust==0)
	    						{
	    							needPair=needPair_adjust;
	    						}
	    						// rfCommMethod becomes 2 for the saved set.
	    						rfCommMethod = 2;
	    						
	    						if(mBluetoothCommParameter.XCP_getSleepTime()==3000){
	    							BluetoothLog.w("BluetoothCommManager_raw", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---3 ");
	    							sleepTime = 3000;
	    						}else{
	    							sleepTime = 1000;
	    						}
	    						
	    						//saving args to files
	    						BluetoothCommParam paralChange = new BluetoothCommParam(rfCommMethod,sleepTime,needPair);
	    						boolean isAllSaved = saveBluetoothCommParameterToFileSystem(mContext,paralChange);
	    						if(!isAllSaved){
	    							BluetoothLog.e("BluetoothCommManager_raw","saveBluetoothCommParameterToFileSystem() failed");
	    						}
	    						success = true;
	    					}
    					}catch (IOException e1) {
    						BluetoothLog.e("BluetoothCommManager_raw","connect failed--3--IOException--message="+e1.getMessage());
    						if (mSetupConnectionThread != null){
    							mSetupConnectionThread.cancel7();
    						}
    						
    						if (e1.getMessage().contains("Host is down")){
    							mSetupConnectionThread=null;
    							mSetupConnectionSuccess=false;
    							mSetupConnectionCondition.open();
    	
    							//connection setup kill myself
    							return ;
    						}
    					}catch (InterruptedException e1) {
    						e1.printStackTrace();
    						BluetoothLog.e("BluetoothCommManager_raw","connect failed--3--InterruptedException");
    						if (mSetupConnectionThread != null){
    							mSetupConnectionThread.cancel7();
    						}
						}
	    				catch (NullPointerException e1) {
							e1.printStackTrace();
							BluetoothLog.e("BluetoothCommManager_raw","connect failed--7--NullPointerException");
							if (mSetupConnectionThread != null){
								mSetupConnectionThread.cancel7();
							}
						} 
    				}
    				catch (IOException e1) {
    					e1.printStackTrace();
    				}
    				catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					} catch (NoSuchMethodException e1) {
						e1.printStackTrace();
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
					} catch (InvocationTargetException e1) {
						e1.printStackTrace();
					}
    			}
    		}
    		
    		// All attempts failed: the thread clears its field and signals failure.
    		if(success==false)
    		{
    			BluetoothLog.e("BluetoothCommManager_raw","connect failed");	
				// The thread clears its own reference before signalling, so the opener's cleanup
				// skips cancelling it.
				mSetupConnectionThread=null;
				mSetupConnectionSuccess=false;
				mSetupConnectionCondition.open();
				return;
    		}
    		else
    		{
    			BluetoothLog.w("BluetoothCommManager_raw","connect ok");
    			
    			//setup connect is done, then we can start exchange thread
    			mBluetoothSocket = socket;
    			mSetupConnectionThread=null;
    	        // An ExchangeThread left from an earlier connection (the public close methods only
    	        // cancel it) is stopped before the new one starts.
    	        if (mExchangeThread != null){
    	        	mExchangeThread.cancel6(); 
    	        	mExchangeThread = null;
    	        }
    	        // The reader starts before the opener is released, so it is already running when
    	        // CtrlThread is created.
    	        mExchangeThread = new ExchangeThread(socket);
    	        mExchangeThread.start();
    	        
    	        try {
					// ExchangeThread gets 50 ms to enter its loop before the opener is released.
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Written before the condition opens, so the woken opener reads true.
				mSetupConnectionSuccess=true;
				mSetupConnectionCondition.open();
			}

		}
        /**
         * Closes this thread's socket, used by the opener and by the thread itself after a failed
         * connect. When an ExchangeThread is blocked in read it closes at once; otherwise it waits
         * up to 1 s for msocketLock and closes either way.
         */
        public void cancel7() {

            try {
                BluetoothLog.w("BluetoothCommManager_raw", "SetupConnectionThread--cancel()");
                // readBlockFlag is static and refers to the ExchangeThread's read, not to this
                // thread.
                if (readBlockFlag) {
                    BluetoothLog.w("BluetoothCommManager_raw", "SetupConnectionThread--cancel()--readBlockFlag=" + readBlockFlag);
                    if(socket != null){
                        socket.close();
                        this.socket = null;
                    }
                } else {
                    boolean locked = false;
                    try {
                        // tryLock bounds the wait to 1 s.
                        locked = msocketLock.tryLock(1, TimeUnit.SECONDS);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    BluetoothLog.w("BluetoothCommManager_raw", "SetupConnectionThread--cancel()--get socketObjectLock");
                    // Setting socket to null lets a second cancel7 call do nothing.
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                    if (locked) {
                        msocketLock.unlock();
                    }
                }

            } catch (IOException e) {
                BluetoothLog.e("BluetoothCommManager_raw", "unable to close socket,socket during connection failure", e);
            }
        }}

    private enum TaskState {
        NOTSTART,
        START,
        FINISHED
    }}
