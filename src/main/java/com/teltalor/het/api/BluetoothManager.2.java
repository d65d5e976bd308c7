package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Looper;
import android.util.Log;

import com.teltalor.het.comm.api.CalibrateParamCallback;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("deprecation")
@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase {
	/** 帧起始符 */
	private static final byte STX = 0x02;
	private static Context mContext;

	// 厂商
	private int downloadVendor;

	// 设备蓝牙配对状态
	private int bondState = 0;
	private ConditionVariable mSetupBondCondition = null;
	// 蓝牙交易阻塞完成标志
	private boolean mOpenState = false;
	// 蓝牙是否交易中标志
	private boolean mSendingState = false;
	// 蓝牙交易锁
	private Lock mSendingLock = null;
	// 蓝牙连接成功标志
	private ConditionVariable mSetupConnectionCondition = null;
	// 打开蓝牙成功标志
	private boolean sOpenBluetoothSuccess = false;
	// 打开蓝牙成功标志
	private ConditionVariable sOpenBluetoothCondition = null;
	// 蓝牙关闭阻塞成功标志
	private ConditionVariable mShutDownCondition = null;
	private ConditionVariable mSetupThreadCancelCondition = null;

	// 当前通信方式
	private BluetoothCommParam mBluetoothCommParameter = null;
	// 小包发送的时候阻塞和唤醒事件
	private ConditionVariable mSendFrameBlockConditione = null;

	private String pinCode = "0000";
	private boolean needSetpin = false;
	private boolean defaultNeedSetpin = false;
	private BluetoothDevice btDevice = null;

	private int creabBondCount = 0;

	private UnpackState curUnpackState = UnpackState.STX;
	private ArrayList<Byte> rawDataList = new ArrayList<Byte>();
	private ArrayList<Byte> dataList = new ArrayList<Byte>();
	private byte calcLRC = 0;

	private boolean isBreakOpenProcess = false;
	private boolean pairing = false;

	// 帧状态
	private enum UnpackState {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX,
	}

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
							BluetoothDevice.EXTRA_PASSKEY, Integer.MIN_VALUE);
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
	private static String libManagerVersion = "1.5.28.0608";
	private static BluetoothDevice btDeviceCmp = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private AdapterHandler btaHandler = new AdapterHandler(
			Looper.getMainLooper());
	private Object btaObjectLock = new Object();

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

	private enum DownloadState {// 定义一个枚举类型
		DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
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

	// PASSKEY---配对密码
	public static PasskeyCallBack passkeyCb = null;
	public static int mPassKey = 0;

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
			Random random = new Random(256);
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
}
