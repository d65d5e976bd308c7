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
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.teltalor.het.comm.api.CalibrateParamCallback;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.comm.api.DeviceInfo;
import com.teltalor.het.tms_for_noack.L_hetDownload;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothManager_noAck extends CommunicationManagerBase {

	private static Context mContext = null;
    private static String libManagerVersion = "btNoACK_1.1.4.0804";

    private static boolean isTestMode = false;
    
    private Lock mSendingLock = null;

    private boolean mOpenState = false;

    private boolean mSendingState = false;

    private ConditionVariable mSetupConnectionCondition = null;

    /**
     * Opened by the pairing receiver on BOND_BONDED, or on BOND_NONE when the open process is
     * abandoned, a pairing request was seen, or the retries run out.
     */
    private ConditionVariable mSetupBondCondition = null;

    private ConditionVariable mShutDownCondition = null;

    private boolean isSearchComplete = false;

    private ConditionVariable mSetupThreadCancelCondition = null;

    private BluetoothCommParam mBluetoothCommParameter = null;

    private String pinCode = "0000";

    private boolean defaultNeedSetpin = false;

	private static final byte STX = (byte) 0x02;
    
    /**
     * Runs on the Timer's own thread, not the main thread, when the scan time limit passes.
     */
    private class ScanTimeoutTask extends TimerTask {

        @Override
        public void run() {
        	BluetoothLog.e("BluetoothCommManager_noAck", "ScanTimeoutTask--run()");
        	stopDiscovery();
        }
    }
      
    private class BluetoothAdapterHandler extends Handler {
    	
        public BluetoothAdapterHandler(Looper looper) {
            super(looper);
        }

		@Override
		public void handleMessage(Message msg) {
			// Holds the same lock the constructor waits on. Only message 1 sets the adapter and
			// wakes the waiting constructor.
			synchronized (btaObjectLock) {
				if(msg.what == 1){
					mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
					btaObjectLock.notify();
				}
			}
		}        
    }
    
    private class SearchHandler extends Handler{
    	@SuppressLint("HandlerLeak")
		public SearchHandler(Looper looper) {
            super(looper);
        }

		@Override
		public void handleMessage(Message msg) {
			synchronized (btSearchObjectLock) {
				if(msg.what == 1){
					if(sDeviceSearchListener != null){
						BluetoothLog.w("BluetoothCommManager_noAck", "complete search because stopDiscovery or timeout");
						// The DISCOVERY_FINISHED branch of sReceiver also checks and sets
						// isSearchComplete. The listener therefore gets discoverComplete at most
						// once, from whichever of this message or the finish broadcast comes
						// first.
						if (!isSearchComplete) {
							sDeviceSearchListener.discoverComplete();
							isSearchComplete = true;
						}
					}
				}
				
			}
		}
    }
    
    private final int MODE_MASTERSLAVE = 0;

    private final int MODE_DUPLEX = 1;
    
    private boolean isExchanging = false;
    
    private boolean isreconnectOpen = false;
    
    private BluetoothDevice btDevice = null;
    
    /**
     * Number of createBond retries the pairing receiver has made after BOND_NONE; capped at six.
     */
    private int creabBondCount = 0;
    
    private int bondState = 0;
    
    private boolean isOpenWithPara = false;

    /**
     * Static target of the pairing receiver; broadcasts for any other device are ignored.
     */
    private static BluetoothDevice btDeviceCmp = null;
    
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
        
    private enum UnpackState {
        STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX,
    }
    
    private UnpackState curUnpackState = UnpackState.STX;

    // data pool
    private ArrayList<Byte> rawDataList = new ArrayList<Byte>();

    private ArrayList<Byte> dataList = new ArrayList<Byte>();

    private CommFrame commFrame = null;
    private byte calcLRC = 0;
    
    private Object unpackObjectLock_data = new Object();

    private Object reconnectObjectLock = new Object();
    
    private boolean needWaitDataTimeout = true;
        
    private boolean isBreakOpenProcess = false;

    /**
     * Set when a pairing request arrives for the target device; it stops further createBond
     * retries after BOND_NONE.
     */
    private boolean pairing = false;

    private int mDeviceState_temp = -1;
    
    private enum ProcessState {
        NOTSTART, START, FINISHED,
    }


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
                                // Variant 4 is accepted without any reply.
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
                                    if (ClsUtils.setPairingConfirmation(
                                            device.getClass(), device, true) == false) {
                                        BluetoothLog.e("BluetoothCommManager_noAck",
                                                "setPairingConfirmation fail");
                                    }
                                } else if (type == 3) {
                                    if (ClsUtils.setPairingConfirmation(
                                            device.getClass(), device, true) == false) {
                                        BluetoothLog.e("BluetoothCommManager_noAck",
                                                "setPairingConfirmation fail");
                                    }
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

    private short frameLength = 0;
    private int frameNumber = 0;

    private boolean needSetpin = false;

    private CalibrateParamCallback mCpCallback = null;

    private String mCpCallbackInfo = null;

    private double mCpCallbackProgress = 0;

    private double mCpCallbackSum = 0;

    private BluetoothCommParam mBluetoothCommParam = null;

    private boolean isCalibrating = false;

    private boolean isStopCalibrate = false;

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
            Random rand=new Random(256);  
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
}
