/*
 * Wraps a card-reader terminal behind one method per operation. Most methods build a command
 * object, copy their arguments into its fields and pass it to the CommandMachine held by this
 * instance. Results never come back as return values: each command gets the caller's listener as
 * onErrorListener for failures, and a listener in its own result slot, usually the same object.
 * The device is found with startSearchDev and connected with openDevice, which runs on a worker
 * thread and posts its outcome to the main looper. It is then driven by commands and released with
 * closeDevice or disconnectLink. No state lives here beyond the machine reference, so the order of
 * commands is left to callers.
 */
package com.fennevia.xms.mpos.reader.basic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltalor.het.api.DownloadCallback;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.comm.api.DeviceInfo;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.*;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.CreateQrcodeImg;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.DisplayTexts;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.EnterUpdateMode;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.GetDataTime;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.GetDeviceInfo;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.GetRandomNum;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.GetTerminalParam;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.MPosPrintLine;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.MPosTerminalInfo;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.PrintSlip;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.ReadAmount;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.SetDataTime;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.SetTerminalParam;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.StartSignPad;
import com.fennevia.xms.mpos.reader.basic.command.cardcommand.GetPanOperation;
import com.fennevia.xms.mpos.reader.basic.command.cardcommand.GetTrackData;
import com.fennevia.xms.mpos.reader.basic.command.cardcommand.MPosTrackParameter;
import com.fennevia.xms.mpos.reader.basic.command.cardcommand.WaitingCard;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.parammanage.AddAid;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.parammanage.AddPuk;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.parammanage.ClearAids;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.parammanage.ClearPuks;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.parammanage.SetAidVersion;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.parammanage.SetPukVersion;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.EmvComplete;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.EmvContinue;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.EmvProcess;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.EmvStart;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.EmvStop;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.MPosCardHolderValidResult;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.MPosEMVStartParameter;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.MPosPBOCOnlineData;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.MPosQPBOCStartTradeParameter;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.StartQpbocTrade;
import com.fennevia.xms.mpos.reader.basic.command.iso7816command.PowerDownCard;
import com.fennevia.xms.mpos.reader.basic.command.iso7816command.PowerUpCard;
import com.fennevia.xms.mpos.reader.basic.command.iso7816command.SendApdu2Card;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.M1CardActive;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.M1CardAuth;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.M1CardAuthModel;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.M1CopyBlock;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.M1Decrement;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.M1Increment;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.M1PowerDown;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.M1ReadBlock;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.M1WriteBlock;
import com.fennevia.xms.mpos.reader.basic.command.pinpadcommand.CalculateMac;
import com.fennevia.xms.mpos.reader.basic.command.pinpadcommand.EncryptPin;
import com.fennevia.xms.mpos.reader.basic.command.pinpadcommand.EncryptPinData;
import com.fennevia.xms.mpos.reader.basic.command.pinpadcommand.GetTusnInfo;
import com.fennevia.xms.mpos.reader.basic.command.pinpadcommand.InputPin;
import com.fennevia.xms.mpos.reader.basic.command.pinpadcommand.LoadKeyOperation;
import com.fennevia.xms.mpos.reader.basic.command.pinpadcommand.LoadKeyParameter;
import com.fennevia.xms.mpos.reader.basic.command.pinpadcommand.MPocCalculateMacDataIn;
import com.fennevia.xms.mpos.reader.basic.command.pinpadcommand.MPosInputPinDataIn;
import com.fennevia.xms.mpos.reader.basic.command.pinpadcommand.QuerryMkeyInfo;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no connection state of its own; every call, synchronized or not, forwards to
 * mCommandMachine, so the lock on this object only orders how commands are built and handed off,
 * not how the device answers them.
 */
public class BasicReader {

	/**
	 * Fixed version label, returned by getLibVersion and logged each time openDevice is called;
	 * being a constant, it does not change with the connected device.
	 */
	public static final String DEF_LIB_VERSION = "Kernel_V2.0.1_20160712";
	
	/**
	 * Set once in the constructor and never reassigned, so every method below talks to the same
	 * machine; the null initializer is overwritten before any method can run.
	 */
	private CommandMachine mCommandMachine = null;

	public BasicReader(Context context) {
		// The Context is passed on only to CommandMachine.shareInstance and is not kept by this
		// class.
		mCommandMachine = CommandMachine.shareInstance(context);
	}

	/**
	 * 开始搜索设备。
	 */
	public synchronized void startSearchDev(
			CommunicationManagerBase.DeviceSearchListener deviceSearchListener, boolean searchAllUartDevice,
			boolean pairedOnly, long searchTimeout) {
		
		// Pure pass-through: the listener and the three search options go to the machine
		// unchanged, and found devices are reported through deviceSearchListener rather than
		// returned.
		mCommandMachine.startSearchDev(deviceSearchListener,
				searchAllUartDevice, pairedOnly, searchTimeout);
	}

	/**
	 * 设置是否需要把交互报文记入log
	 * @param isNeedWriteLog
	 */
	public void setLogCtrl(boolean isNeedWriteLog){
		// Not synchronized, unlike the link-control methods around it, so the logging flag can be
		// changed while another thread is inside one of them.
		mCommandMachine.setLogCtrl(isNeedWriteLog);
	}
	/**
	 * 结束查找发卡器设备。
	 */
	public synchronized void stopSearchDev() {
		mCommandMachine.stopSearchDev();
	}

	/**
	 * 取消当前的命令交互。
	 */
	public synchronized void cancelExchange() {
		// Takes no command argument; it acts on whatever command the machine currently has in
		// progress, and any outcome belongs to that command's listeners.
		mCommandMachine.cancelCommand();
	}

	/**
	 * 关闭设备连接。
	 */
	public synchronized void closeDevice() {
		// closeDevice and disconnectLink are separate calls into the machine; this class never
		// calls one from the other.
		mCommandMachine.closeDevice();
	}
	
	/**
	 * 断开链路。
	 */
	public synchronized void disconnectLink(){
		mCommandMachine.disconnectLink();
	}
	
	/**
	 * 判断链路是否连接。
	 */
	public boolean isConnected() {
		// Answered directly by the machine without building a command, and not synchronized, so it
		// can be polled while another thread holds the lock.
		return mCommandMachine.isConnected();
	}

	public static String getLibVersion() {
		return DEF_LIB_VERSION;
	}

	/**
	 * 在后台线程连接设备，结果在主线程回调
	 * 
	 * @param devInfo
	 * @param listener
	 */
	public synchronized void openDevice(final DeviceInfo devInfo,
			final OpenDeviceListener listener) {
		// Logged at error priority on every open attempt, before the worker thread starts, so the
		// version appears even when the open later fails.
		Log.e(getClass().getSimpleName(), "lib ver = " + getLibVersion());
		// openDeviceSync blocks until the link is up or has failed, so it runs on a new thread;
		// this method returns at once and its synchronized lock is released before the connect
		// finishes.
		new Thread() {
			@Override
			public void run() {
				// Both outcomes are posted to a Handler on the main looper, so openSucc or
				// openFail always runs on the UI thread after openDeviceSync has returned; exactly
				// one of the two is posted per openDevice call, and listener must not be null.
				if (mCommandMachine.openDeviceSync(devInfo)) {
					new Handler(Looper.getMainLooper())
							.post(new Runnable() {

								@Override
								public void run() {
									listener.openSucc();
								}
							});
				} else {
					new Handler(Looper.getMainLooper())
							.post(new Runnable() {

								@Override
								public void run() {
									listener.openFail();
								}
							});
				}
			}
		}.start();
	}

	/**
	 * 执行命令
	 * 
	 * @param basicCommand
	 */
	public void execCommand(BaseCommandCell basicCommand) {
		// Runs a command built by the caller; nothing here fills its listener fields, so the
		// caller must set onErrorListener and the result listener before this call, as the helpers
		// below do.
		mCommandMachine.execCommand(basicCommand);
	}

	/**
	 * 获得基本信息
	 * 
	 * @param mPosDeviceInfoListener
	 */
	public void getDeviceInfo(GetDeviceInfoListener mPosDeviceInfoListener) {
		GetDeviceInfo getDeviceInfo = new GetDeviceInfo();
		getDeviceInfo.onErrorListener = mPosDeviceInfoListener;
		// The same object fills both slots: failures reach it through onErrorListener and the
		// result through onGetDeviceInfoListener. Each helper below repeats this pattern with its
		// own listener type.
		getDeviceInfo.onGetDeviceInfoListener = mPosDeviceInfoListener;

		mCommandMachine.execCommand(getDeviceInfo);
	}
	
	/**
	 * 获取pos机设备的本地时间
	 * 
	 * @param getDateTimeListener
	 */
	public void getDateTime(GetDateTimeListener getDateTimeListener){
		GetDataTime getDataTime = new GetDataTime();
		getDataTime.onErrorListener = getDateTimeListener;
		getDataTime.onGetDateTimeListener = getDateTimeListener;
		
		mCommandMachine.execCommand(getDataTime);
	}
	
	/**
	 * 设置pos机设备的本地时间
	 * 
	 * @param dateTime
	 */
	public void setDateTime(String dateTime,SetDateTimeListener setDateTimeListener){
		SetDataTime setDataTime = new SetDataTime();
		// The date-time string is stored as given; its format is not checked in this class.
		setDataTime.dateTime = dateTime;
		setDataTime.onErrorListener = setDateTimeListener;
		setDataTime.onSetDateTimeListener = setDateTimeListener;
		
		mCommandMachine.execCommand(setDataTime);
	}
	
	/**
	 * 设置终端参数
	 * 
	 * @param mPosTerminalInfo
	 * @param setTerminalInfoListener
	 */
	public void setTerminalInfo(MPosTerminalInfo mPosTerminalInfo,
			SetTerminalInfoListener setTerminalInfoListener) {
		SetTerminalParam setTerminalParam = new SetTerminalParam();
		setTerminalParam.mPosTerminalInfo = mPosTerminalInfo;
		setTerminalParam.onErrorListener = setTerminalInfoListener;
		setTerminalParam.setTerminalInfoListener = setTerminalInfoListener;

		mCommandMachine.execCommand(setTerminalParam);
	}

	/**
	 * 获取终端参数
	 * 
	 * @param getTerminalInfoListener
	 */
	public void getTerminalInfo(GetTerminalInfoListener getTerminalInfoListener) {
		GetTerminalParam getTerminalParam = new GetTerminalParam();
		getTerminalParam.onErrorListener = getTerminalInfoListener;
		getTerminalParam.getTerminalInfoListener = getTerminalInfoListener;

		mCommandMachine.execCommand(getTerminalParam);
	}

	/**
	 * 接触式IC 卡上电
	 * 
	 * @param slot
	 * @param powerUpICCardListener
	 */
	public void powerUpICCard(byte slot, PowerUpICCardListener powerUpICCardListener) {
		PowerUpCard pc = new PowerUpCard();
		// The slot byte is passed through with no range check; the same holds for powerDownICCard
		// and sendAPDU.
		pc.cardSlot = slot;
		pc.onErrorListener = powerUpICCardListener;
		pc.powerUpICCardListener = powerUpICCardListener;

		mCommandMachine.execCommand(pc);
	}

	/**
	 * 接触式ic 卡下电
	 * 
	 * @param slot
	 * @param powerDownICCardListener
	 */
	public void powerDownICCard(byte slot, PowerDownICCardListener powerDownICCardListener) {
		
		PowerDownCard pc = new PowerDownCard();
		pc.cardSlot = slot;
		pc.onErrorListener = powerDownICCardListener;
		pc.powerDownICCardListener = powerDownICCardListener;

		mCommandMachine.execCommand(pc);
	}

	/**
	 * 发送指令到iccard，获取响应数据
	 * @param slot
	 * @param apdu
	 * @param sendAPDUListener
	 */
 	public void sendAPDU(byte slot, byte[] apdu,
			SendAPDUListener sendAPDUListener) {

		SendApdu2Card sendApdu2Card = new SendApdu2Card();
		sendApdu2Card.cardSlot = slot;
		// The APDU array is assigned by reference, so if the caller changes it before the command
		// is sent, the changed bytes are what the command carries.
		sendApdu2Card.apdu = apdu;
		sendApdu2Card.onErrorListener = sendAPDUListener;
		sendApdu2Card.sendAPDUListener = sendAPDUListener;

		mCommandMachine.execCommand(sendApdu2Card);

	}

	/**
	 * 发送展示文本（用于设备的显示区显示）
	 * @param row
	 * @param col
	 * @param text
	 * @param clearScreenFlag
	 * @param timeout
	 * @param displayLinesListener
	 */
	public void displayLines(int row, int col, String text,
			boolean clearScreenFlag, int timeout,
			DisplayLinesListener displayLinesListener) {

		DisplayTexts displayTexts = new DisplayTexts();
		// Each argument maps one-to-one onto a DisplayTexts field; timeout is stored as
		// displayTimeout and clearScreenFlag as isClearScreen.
		displayTexts.isClearScreen = clearScreenFlag;
		displayTexts.row = row;
		displayTexts.col = col;
		displayTexts.text = text;
		displayTexts.displayTimeout = timeout;
		displayTexts.onErrorListener = displayLinesListener;
		displayTexts.displayLinesListener = displayLinesListener;
		mCommandMachine.execCommand(displayTexts);
	}

	/**
	 * 等待读卡
	 * @param waitCardType
	 * @param amount
	 * @param displayData
	 * @param timeout
	 * @param waitingCardListener
	 */
	public void waitingCard(WaitCardType waitCardType, String amount,
			String displayData, int timeout,
			WaitingCardListener waitingCardListener) {
		WaitingCard waitingCard = new WaitingCard();
		// timeout is stored as readcardTimeout; amount and displayData are strings passed
		// unparsed, so an empty or malformed amount is not caught here.
		waitingCard.readcardTimeout = timeout;
		waitingCard.displayData = displayData;
		waitingCard.amount = amount;
		waitingCard.type = waitCardType;
		waitingCard.onErrorListener = waitingCardListener;
		waitingCard.waitingCardListener = waitingCardListener;
		mCommandMachine.execCommand(waitingCard);
	}

	/**
	 * 查询已下载的密钥信息
	 * @param querryKeyInfoListener
	 */
	public void querryKeyInfo(QuerryKeyInfoListener querryKeyInfoListener) {
		QuerryMkeyInfo querryMkeyInfo = new QuerryMkeyInfo();
		querryMkeyInfo.onErrorListener = querryKeyInfoListener;
		querryMkeyInfo.querryKeyInfoListener = querryKeyInfoListener;

		mCommandMachine.execCommand(querryMkeyInfo);
	}

	/**
	 * 下载密钥
	 * @param keyType
	 * @param masterKeyID
	 * @param workKeyID
	 * @param keyData
	 * @param loadKeyListener
	 */
	public void loadKey(KeyType keyType, Byte masterKeyID, Byte workKeyID,
			byte[] keyData, LoadKeyListener loadKeyListener) {
	
		// General key loader, also used by loadMasterKey; the IDs are boxed Byte values stored as
		// given, so a null ID is not rejected here.
		LoadKeyOperation loadKeysOperation = new LoadKeyOperation();
		loadKeysOperation.keyData = keyData;
		loadKeysOperation.masterKeyID = masterKeyID;
		loadKeysOperation.workKeyID = workKeyID;
		loadKeysOperation.keyType = keyType;
		loadKeysOperation.onErrorListener = loadKeyListener;
		loadKeysOperation.loadKeyListener = loadKeyListener;

		mCommandMachine.execCommand(loadKeysOperation);
	}

	/**
	 * 下载磁道密钥
	 * 
	 * @param loadKeyParameter
	 * @param loadTrackKeyListener
	 */
	public void loadTrackKey(LoadKeyParameter loadKeyParameter,
			final LoadTrackKeyListener loadTrackKeyListener) {
		LoadKeyOperation loadKeysOperation = new LoadKeyOperation();
		loadKeysOperation.keyData = loadKeyParameter.getKey();
		loadKeysOperation.masterKeyID = loadKeyParameter.getMasterKeyIndex();
		loadKeysOperation.workKeyID = loadKeyParameter.getKeyID();
		// Same LoadKeyOperation as loadKey with the type fixed to TDK_KEY; the key bytes and both
		// indexes come from loadKeyParameter, which must not be null or the getter calls throw
		// NullPointerException.
		loadKeysOperation.keyType = KeyType.TDK_KEY;
		loadKeysOperation.onErrorListener = loadTrackKeyListener;
		// LoadKeyOperation only knows onLoadKeySucc, so this adapter turns it into
		// onLoadTrackKeySucc; errors can reach loadTrackKeyListener directly through
		// onErrorListener or through the adapter's onError, which forwards code and msg unchanged.
		loadKeysOperation.loadKeyListener = new LoadKeyListener() {

			@Override
			public void onError(int code, String msg) {
				loadTrackKeyListener.onError(code, msg);
			}

			@Override
			public void onLoadKeySucc() {
				loadTrackKeyListener.onLoadTrackKeySucc();
			}
		};

		mCommandMachine.execCommand(loadKeysOperation);
	}

	/**
	 * 下载pin.
	 * 
	 * @param loadKeyParameter
	 * @param loadPinKeyListener
	 */
	public void loadPinKey(LoadKeyParameter loadKeyParameter,
			final LoadPinKeyListener loadPinKeyListener) {

		LoadKeyOperation loadKeysOperation = new LoadKeyOperation();
		loadKeysOperation.keyData = loadKeyParameter.getKey();
		loadKeysOperation.masterKeyID = loadKeyParameter.getMasterKeyIndex();
		loadKeysOperation.workKeyID = loadKeyParameter.getKeyID();
		// Same as loadTrackKey except that the type is PIN_KEY and success is reported as
		// onLoadPinKeySucc.
		loadKeysOperation.keyType = KeyType.PIN_KEY;
		loadKeysOperation.onErrorListener = loadPinKeyListener;
		loadKeysOperation.loadKeyListener = new LoadKeyListener() {

			@Override
			public void onError(int code, String msg) {
				loadPinKeyListener.onError(code, msg);
			}

			@Override
			public void onLoadKeySucc() {
				loadPinKeyListener.onLoadPinKeySucc();
			}
		};

		mCommandMachine.execCommand(loadKeysOperation);
	}

	/**
	 * 下载mac
	 * 
	 * @param loadKeyParameter
	 * @param loadMacKeyListener
	 */
	public synchronized void loadMacKey(LoadKeyParameter loadKeyParameter,
			final LoadMacKeyListener loadMacKeyListener) {
		LoadKeyOperation loadKeysOperation = new LoadKeyOperation();
		loadKeysOperation.keyData = loadKeyParameter.getKey();
		loadKeysOperation.masterKeyID = loadKeyParameter.getMasterKeyIndex();
		loadKeysOperation.workKeyID = loadKeyParameter.getKeyID();
		// Same as loadTrackKey except that the type is MAC_KEY and success is reported as
		// onLoadMacKeySucc.
		loadKeysOperation.keyType = KeyType.MAC_KEY;
		loadKeysOperation.onErrorListener = loadMacKeyListener;
		loadKeysOperation.loadKeyListener = new LoadKeyListener() {

			@Override
			public void onError(int code, String msg) {
				loadMacKeyListener.onError(code, msg);
			}

			@Override
			public void onLoadKeySucc() {
				loadMacKeyListener.onLoadMacKeySucc();
			}
		};

		mCommandMachine.execCommand(loadKeysOperation);
	}

	/**
	 * 下载会话密钥
	 * @param loadKeyParameter
	 * @param loadSessionKeyListener
	 */
	public void loadSessionKey(LoadKeyParameter loadKeyParameter,
			final LoadSessionKeyListener loadSessionKeyListener) {
		LoadKeyOperation loadKeysOperation = new LoadKeyOperation();
		loadKeysOperation.keyData = loadKeyParameter.getKey();
		loadKeysOperation.masterKeyID = loadKeyParameter.getMasterKeyIndex();
		loadKeysOperation.workKeyID = loadKeyParameter.getKeyID();
		// Same as loadTrackKey except that the type is Session_KEY and success is reported as
		// onLoadSessionKeySucc.
		loadKeysOperation.keyType = KeyType.Session_KEY;
		loadKeysOperation.onErrorListener = loadSessionKeyListener;
		loadKeysOperation.loadKeyListener = new LoadKeyListener() {

			@Override
			public void onError(int code, String msg) {
				loadSessionKeyListener.onError(code, msg);
			}

			@Override
			public void onLoadKeySucc() {
				loadSessionKeyListener.onLoadSessionKeySucc();
			}
		};

		mCommandMachine.execCommand(loadKeysOperation);
	}

	/**
	 * 下载主密钥
	 * @param masterKeyID
	 * @param keyData
	 * @param loadMasterKeyListener
	 */
	public void loadMasterKey(Byte masterKeyID, byte[] keyData,
			final LoadMasterKeyListener loadMasterKeyListener) {
		// Delegates to loadKey with MASTER_KEY and a work key ID of 0, so a call with masterKeyID
		// 3 sends type MASTER_KEY, masterKeyID 3, workKeyID 0. Because loadKey puts one listener
		// in both slots, the adapter is also the onErrorListener here, and errors always pass
		// through its onError.
		loadKey(KeyType.MASTER_KEY, masterKeyID, (byte) 0, keyData,
				new LoadKeyListener() {

					@Override
					public void onError(int code, String msg) {
						loadMasterKeyListener.onError(code, msg);
					}

					@Override
					public void onLoadKeySucc() {
						loadMasterKeyListener.onLoadMasterKeySucc();
					}
				});
	}

	/**
	 * 获取密文轨道
	 * @param mPosTrackParameter
	 * @param getTrackDataCipherListener
	 */
	public void getTrackDataCipher(MPosTrackParameter mPosTrackParameter,
			GetTrackDataCipherListener getTrackDataCipherListener) {
		GetTrackData getTrackData = new GetTrackData();
		// needEncTrack is true for the cipher variant, and only getTrackDataCipherListener is
		// filled; the plain listener field stays unset.
		getTrackData.needEncTrack = true;
		getTrackData.mPosTrackParameter = mPosTrackParameter;
		getTrackData.onErrorListener = getTrackDataCipherListener;
		getTrackData.getTrackDataCipherListener = getTrackDataCipherListener;

		mCommandMachine.execCommand(getTrackData);
	}

	/**
	 * 获取明文轨道
	 * @param mPosTrackParameter
	 * @param getTrackDataPlainListener
	 */
	public void getTrackDataPlain(MPosTrackParameter mPosTrackParameter, GetTrackDataPlainListener getTrackDataPlainListener) {
		GetTrackData getTrackData = new GetTrackData();
		// Same GetTrackData command with needEncTrack false; the flag and the listener field that
		// gets set change together between the two methods.
		getTrackData.needEncTrack = false;
		getTrackData.mPosTrackParameter = mPosTrackParameter;
		getTrackData.onErrorListener = getTrackDataPlainListener;
		getTrackData.getTrackDataPlainListener = getTrackDataPlainListener;

		mCommandMachine.execCommand(getTrackData);
	}

	/**
	 * 获取明文PAN
	 * @param getPANListener
	 */
	public void getPANPlain(GetPANListener getPANListener) {
		// Takes no input: the command carries only its listeners.
		GetPanOperation getPanOperation = new GetPanOperation();
		getPanOperation.onErrorListener = getPANListener;
		getPanOperation.getPANListener = getPANListener;

		mCommandMachine.execCommand(getPanOperation);
	}
	
	/**
	 * 计算MAC
	 * @param mPocCalculateMacDataIn
	 * @param calculateMacListener
	 */
	public void calculateMac(MPocCalculateMacDataIn mPocCalculateMacDataIn,CalcMacListener calculateMacListener){
		CalculateMac calculateMac = new CalculateMac();
		calculateMac.mPocCalculateMacDataIn = mPocCalculateMacDataIn;
		calculateMac.onErrorListener = calculateMacListener;
		calculateMac.calMacListener = calculateMacListener;
		
		mCommandMachine.execCommand(calculateMac);
	}
	
	/**
	 * 让设备进入固件升级模式
	 * @param enterFirmwareUpdateModeListener
	 */
	public void enterFirmwareUpdateMode(EnterFirmwareUpdateModeListener enterFirmwareUpdateModeListener){
		EnterUpdateMode enterUpdateMode = new EnterUpdateMode();
		enterUpdateMode.onErrorListener = enterFirmwareUpdateModeListener;
		enterUpdateMode.enterFirmwareUpdateModeListener = enterFirmwareUpdateModeListener;
		
		mCommandMachine.execCommand(enterUpdateMode);
	}

	/**
	 * Builds no command: the file name and DownloadCallback go straight to the machine, so results
	 * arrive on downloadCallback rather than on a BasicReaderListeners type.
	 */
	public void updateFirmware(String fileName,
			DownloadCallback downloadCallback) {
		mCommandMachine.updateFirmware(fileName, downloadCallback);
	}

	/**
	 * 加密pin
	 * @param encryptPinData
	 * @param encryptPinDataListener
	 */
	public void encryptPin(EncryptPinData encryptPinData,
			EncryptPinDataListener encryptPinDataListener) {
		EncryptPin encryptPin = new EncryptPin();
		encryptPin.encryptPinData = encryptPinData;
		encryptPin.onErrorListener = encryptPinDataListener;
		encryptPin.encryptPinDataListener = encryptPinDataListener;

		mCommandMachine.execCommand(encryptPin);
	}

	/**
	 * 输入pin
	 * @param mPosInputPinDataIn
	 * @param inputPinListener
	 */
	public void inputPin(MPosInputPinDataIn mPosInputPinDataIn, InputPinListener inputPinListener) {
		InputPin inputPin = new InputPin();
		inputPin.mPosInputPinDataIn = mPosInputPinDataIn;
		inputPin.onErrorListener = inputPinListener;
		inputPin.inputPinListener = inputPinListener;

		mCommandMachine.execCommand(inputPin);
	}

	/**
	 * 生成二维码图片
	 * @param qrCode
	 * @param timeOut
	 * @param createQrCodeImageListener
	 */
	public void craeteQrcodImage(String qrCode, byte timeOut,
			CreateQrCodeImageListener createQrCodeImageListener) {
		CreateQrcodeImg createQrcodeImg = new CreateQrcodeImg();
		createQrcodeImg.qrCode = qrCode;
		// timeOut is a byte, so values above 127 need an explicit cast by the caller and are
		// stored as negative bytes.
		createQrcodeImg.timeOut = timeOut;
		createQrcodeImg.onErrorListener = createQrCodeImageListener;
		createQrcodeImg.createQrCodeImageListener = createQrCodeImageListener;

		mCommandMachine.execCommand(createQrcodeImg);
	}

	/**
	 * 获取签名图片
	 * @param attributeCode
	 * @param timeOut
	 * @param getSignImageListener
	 */
	public void getSignImage(byte[] attributeCode, byte timeOut,
			GetSignImageListener getSignImageListener) {
		StartSignPad startSignPad = new StartSignPad();
		// The attributeCode array and the byte timeOut are stored as given, with no length or
		// range check.
		startSignPad.timeOut = timeOut;
		startSignPad.attributeCode = attributeCode;
		startSignPad.onErrorListener = getSignImageListener;
		startSignPad.getSignImageListener = getSignImageListener;

		mCommandMachine.execCommand(startSignPad);
	}

	/**
	 * 打印小票内容
	 * @param pageCount
	 * @param printData
	 * @param timeOut
	 * @param printListener
	 */
	public void print(int pageCount, ArrayList<MPosPrintLine> printData, int timeOut, PrintListener printListener) {
		PrintSlip printSlip = new PrintSlip();
		printSlip.pageCount = pageCount;
		// printData is the caller's list itself, not a copy, and pageCount is passed unchecked.
		printSlip.printData = printData;
		printSlip.onErrorListener = printListener;
		printSlip.printListener = printListener;

		mCommandMachine.execCommand(printSlip);
	}

	/**
	 * 生成随机数
	 * @param inputData
	 * @param getRandomCodeListener
	 */
	public void getRandomCode(byte[] inputData, GetRandomCodeListener getRandomCodeListener) {
		GetRandomNum getRandomNum = new GetRandomNum();
		getRandomNum.inputParam = inputData;
		getRandomNum.onErrorListener = getRandomCodeListener;
		getRandomNum.getRandomCodeListener = getRandomCodeListener;

		mCommandMachine.execCommand(getRandomNum);
	}

	/**
	 * 添加AID，单个添加
	 * @param aid
	 * @param addAidListener
	 */
	public void AddAid(byte[] aid, AddAidListener addAidListener) {
		AddAid addAid = new AddAid();
		// Adds one AID per call, so loading several means one command and one callback per entry.
		addAid.aid = aid;
		addAid.onErrorListener = addAidListener;
		addAid.addAidListener = addAidListener;

		mCommandMachine.execCommand(addAid);
	}

	/**
	 * 清空AID
	 * @param clearAidsListener
	 */
	public void clearAids(ClearAidsListener clearAidsListener) {
		// Takes no data; the two listener fields are plain writes made before execCommand, so
		// their order here does not matter.
		ClearAids clearAids = new ClearAids();
		clearAids.clearAidsListener = clearAidsListener;
		clearAids.onErrorListener = clearAidsListener;

		mCommandMachine.execCommand(clearAids);
	}

	/**
	 * 单条添加公钥
	 * @param puk
	 * @param addPubKeyListener
	 */
	public void addPubKey(byte[] puk, AddPubKeyListener addPubKeyListener) {
		AddPuk addPuk = new AddPuk();
		// Like AddAid, one public key per call, stored as the given byte array.
		addPuk.puk = puk;
		addPuk.onErrorListener = addPubKeyListener;
		addPuk.addPubKeyListener = addPubKeyListener;

		mCommandMachine.execCommand(addPuk);
	}

	/**
	 * 清空公钥
	 * @param pubKeyIndex
	 * @param clearPubKeysListener
	 */
	public void clearPubKey(byte pubKeyIndex,
			ClearPubKeysListener clearPubKeysListener) {
		ClearPuks clearPuks = new ClearPuks();
		clearPuks.onErrorListener = clearPubKeysListener;
		clearPuks.clearPubKeysListener = clearPubKeysListener;

		mCommandMachine.execCommand(clearPuks);
	}

	/**
	 * 设置AID版本号
	 * @param aidVersion
	 * @param setAidVersionListener
	 */
	public void setAidVersion(byte[] aidVersion, SetAidVersionListener setAidVersionListener) {
		SetAidVersion setAidVersion = new SetAidVersion();
		setAidVersion.onErrorListener = setAidVersionListener;
		// Sends only the version bytes; this helper touches no AID list itself.
		setAidVersion.aidVersion = aidVersion;
		setAidVersion.setAidVersionListener = setAidVersionListener;

		mCommandMachine.execCommand(setAidVersion);
	}

	/**
	 * 设置公钥版本号
	 * @param pubKeyVersion
	 * @param setPubKeyVersionListener
	 */
	public void setPubkeyVersion(byte[] pubKeyVersion,SetPubKeyVersionListener setPubKeyVersionListener) {

		SetPukVersion setPukVersion = new SetPukVersion();
		setPukVersion.onErrorListener = setPubKeyVersionListener;
		setPukVersion.pubKeyVersion = pubKeyVersion;
		setPukVersion.setPubKeyVersionListener = setPubKeyVersionListener;

		mCommandMachine.execCommand(setPukVersion);
	}
	
	/**
	 * 开始EMV交易
	 * @param startEMVParameter
	 * @param startEmvTradeListener
	 */
	public void startEMVTrade(MPosEMVStartParameter startEMVParameter, StartEmvTradeListener startEmvTradeListener){
		// Each EMV helper sends one independent command; this class keeps no transaction state
		// between startEMVTrade, EMVProcess, EMVContinueTrade, EMVComplete and EMVStop, so the
		// caller drives the sequence from the listener results.
		EmvStart emvStart = new EmvStart();
		emvStart.startEMVParameter = startEMVParameter;
		emvStart.onErrorListener = startEmvTradeListener;
		emvStart.startEmvTradeListener = startEmvTradeListener;
		
		mCommandMachine.execCommand(emvStart);
	}
	
	/**
	 * 进行EMV交易
	 * @param tlvDataList
	 * @param emvProcessListener
	 */
	public void EMVProcess(List<TlvEntryWrapper> tlvDataList, EMVProcessListener emvProcessListener){
		EmvProcess emvProcess = new EmvProcess();
		// The TLV list is handed over as the same List object, not a copy.
		emvProcess.tlvDataList = tlvDataList;
		emvProcess.onErrorListener = emvProcessListener;
		emvProcess.eMVProcessListener = emvProcessListener;
		
		mCommandMachine.execCommand(emvProcess);
	}
	
	/**
	 * 继续EMV交易
	 * @param mPosCardHolderValidResult
	 * @param emvContinueTradeListener
	 */
	public void EMVContinueTrade(MPosCardHolderValidResult mPosCardHolderValidResult,EMVContinueTradeListener emvContinueTradeListener){
		EmvContinue emvContinue = new EmvContinue();
		emvContinue.mPosCardHolderValidResult = mPosCardHolderValidResult;
		emvContinue.onErrorListener = emvContinueTradeListener;
		emvContinue.emvContinueTradeListener = emvContinueTradeListener;
		
		mCommandMachine.execCommand(emvContinue);
	}
	
	/**
	 * 结束EMV交易
	 * 
	 * @param emvCompleteParam
	 * @param emvCompleteListener
	 */
	public void EMVComplete(MPosPBOCOnlineData emvCompleteParam,
			EMVCompleteListener emvCompleteListener) {
		EmvComplete emvComplete = new EmvComplete();

		emvComplete.emvCompleteParam = emvCompleteParam;
		emvComplete.onErrorListener = emvCompleteListener;
		emvComplete.eMVCompleteListener = emvCompleteListener;

		mCommandMachine.execCommand(emvComplete);
	}
	
	/**
	 * 停止EMV交易
	 * @param emvStopListener
	 */
	public void EMVStop(EMVStopListener emvStopListener){
		// Carries no data: only the listeners are set.
		EmvStop emvStop = new EmvStop();
		emvStop.onErrorListener = emvStopListener;
		emvStop.emvStopListener = emvStopListener;
		
		mCommandMachine.execCommand(emvStop);
	}
	
	/**
	 * 开始qpboc交易
	 * @param mPosQPBOCStartTradeParameter
	 * @param qpbocStartListener
	 */
	public void qpbocStartTrade(MPosQPBOCStartTradeParameter mPosQPBOCStartTradeParameter,QpbocStartListener qpbocStartListener){
		StartQpbocTrade startQpbocTrade = new StartQpbocTrade();
		// The qPBOC start uses its own command and parameter type; it does not go through
		// startEMVTrade.
		startQpbocTrade.mPosQPBOCStartTradeParameter = mPosQPBOCStartTradeParameter;
		startQpbocTrade.onErrorListener = qpbocStartListener;
		startQpbocTrade.qpbocStartListener = qpbocStartListener;
		
		mCommandMachine.execCommand(startQpbocTrade);
	}
	
	/**
	 * 激活M1卡
	 * @param activeM1Listener
	 */
	public synchronized void activeM1Card(ActiveM1CardListener activeM1Listener){
		// The M1 helpers are synchronized, so two threads cannot build and hand off M1 commands at
		// the same time through one BasicReader; the lock lasts only for the body of each method.
		M1CardActive m1CardActive = new M1CardActive();
		m1CardActive.onErrorListener = activeM1Listener;
		m1CardActive.activeM1Listener = activeM1Listener;
		
		mCommandMachine.execCommand(m1CardActive);
	}
	
	/**
	 * 验证M1卡
	 * @param m1CardAuthModel
	 * @param authM1CardListener
	 */
	public synchronized void authM1Card(M1CardAuthModel m1CardAuthModel,AuthM1CardListener authM1CardListener){
		M1CardAuth m1CardAuth = new M1CardAuth();
		m1CardAuth.authM1CardListener = authM1CardListener;
		m1CardAuth.onErrorListener = authM1CardListener;
		m1CardAuth.authModel = m1CardAuthModel;
		
		mCommandMachine.execCommand(m1CardAuth);
	}
	
	/**
	 * 读取m1卡数据
	 * @param blockNO
	 * @param readM1CardDataListener
	 */
	public synchronized void readDataFormM1Card(int blockNO,ReadM1CardDataListener readM1CardDataListener){
		M1ReadBlock m1ReadBlock = new M1ReadBlock();
		m1ReadBlock.readM1CardDataListener = readM1CardDataListener;
		m1ReadBlock.onErrorListener = readM1CardDataListener;
		// blockNO is copied into blockNo with no range check.
		m1ReadBlock.blockNo = blockNO;
		
		mCommandMachine.execCommand(m1ReadBlock);
	}
	
	/**
	 * 写M1卡数据
	 * @param blockNO
	 * @param data
	 * @param writeM1CardDataListener
	 */
	public synchronized void writeDataToM1Card(int blockNO,byte[] data,WriteM1CardDataListener writeM1CardDataListener){
		M1WriteBlock m1WriteBlock = new M1WriteBlock();
		m1WriteBlock.writeM1CardDataListener = writeM1CardDataListener;
		m1WriteBlock.onErrorListener = writeM1CardDataListener;
		m1WriteBlock.blockNo = blockNO;
		// data is stored as the caller's array; its length is not checked here.
		m1WriteBlock.blockData = data;
		
		mCommandMachine.execCommand(m1WriteBlock);
	}
	
	/**
	 * M1卡增值
	 * @param blockNO
	 * @param data
	 * @param addDataM1CardListener
	 */
	public synchronized void addDataToM1Card(int blockNO,int data,AddDataToM1CardListener addDataM1CardListener){
		M1Increment m1Increment = new M1Increment();
		m1Increment.addDataM1CardListener = addDataM1CardListener;
		m1Increment.onErrorListener = addDataM1CardListener;
		m1Increment.blockNo = blockNO;
		// The increment amount is an int stored as given, with no check for zero or negative
		// values; subDataFromM1Card does the same for the decrement.
		m1Increment.data = data;
		
		mCommandMachine.execCommand(m1Increment);
	}
	
	/**
	 * M1卡减值
	 * @param blockNO
	 * @param data
	 * @param subDataM1CardListener
	 */
	public synchronized void subDataFromM1Card(int blockNO,int data,SubDataFromM1CardListener subDataM1CardListener){		
		M1Decrement m1Decrement = new M1Decrement();
		m1Decrement.subDataM1CardListener = subDataM1CardListener;
		m1Decrement.onErrorListener = subDataM1CardListener;
		m1Decrement.blockNo = blockNO;
		m1Decrement.data = data;
		
		mCommandMachine.execCommand(m1Decrement);
	}
	
	/**
	 * 复制M1卡块数据
	 * @param sourceBlockNO
	 * @param destBlockNO
	 * @param copyDataFromM1CardListener
	 */
	public synchronized void copyDataFromM1Card(int sourceBlockNO,int destBlockNO,CopyDataFromM1CardListener copyDataFromM1CardListener){
		M1CopyBlock m1CopyBlock = new M1CopyBlock();
		m1CopyBlock.copyDataFromM1CardListener = copyDataFromM1CardListener;
		m1CopyBlock.onErrorListener = copyDataFromM1CardListener;
		m1CopyBlock.fromBlockNo = sourceBlockNO;
		// fromBlockNo receives sourceBlockNO and toBlockNO receives destBlockNO; swapping the
		// arguments would copy in the opposite direction.
		m1CopyBlock.toBlockNO = destBlockNO;
		
		mCommandMachine.execCommand(m1CopyBlock);
	}
	
	/**
	 * M1卡下电
	 * @param powerOffW1CardListener
	 */
	public synchronized void powerDownM1Card(PowerOffW1CardListener powerOffW1CardListener){
		M1PowerDown m1PowerDown = new M1PowerDown();
		m1PowerDown.powerOffW1CardListener = powerOffW1CardListener;
		m1PowerDown.onErrorListener = powerOffW1CardListener;
		
		mCommandMachine.execCommand(m1PowerDown);
	}
	
	/**
	 * 获取设备TUSN等安全信息
	 * 
	 * @param randomNum
	 * @param getTusnInfoListener
	 */
	public synchronized void getTusnInfo(String randomNum,GetTusnInfoListener getTusnInfoListener){
		GetTusnInfo getTusnInfo = new GetTusnInfo();
		// randomNum is a String stored as given; the result listener goes into a field named
		// listener rather than a type-specific name.
		getTusnInfo.randomNum = randomNum;
		getTusnInfo.listener = getTusnInfoListener;
		getTusnInfo.onErrorListener = getTusnInfoListener;
		
		mCommandMachine.execCommand(getTusnInfo);
	}
	
	/**
	 * 
	 * 获取金额
	 * 
	 * @param timeOut
	 * @param readAmountListener
	 */
	public synchronized void getInputAmount(int timeOut,ReadAmountListener readAmountListener){
		ReadAmount readAmount = new ReadAmount();
		// timeOut & 0xFF keeps the low eight bits before the byte cast, so 30 stays 30, 200
		// becomes the byte -56 (bits 0xC8), and 300 wraps to 44; no value raises an error.
		readAmount.setTimeout((byte) (timeOut&0xFF));
		// The result listener is set through a setter here, while onErrorListener is still
		// assigned directly as a field.
		readAmount.setReadAmountListener(readAmountListener);
		readAmount.onErrorListener = readAmountListener;
		
		mCommandMachine.execCommand(readAmount);
	}
	
	/**
	 * 安全读M1卡数据（空实现）
	 * @param keyValue
	 * @param blockNo
	 * @param m1KeySide
	 * @param readM1CardDataListener
	 */
	public synchronized void secureReadM1CardData(String keyValue,int blockNo,byte m1KeySide,SecureReadM1CardDataListener readM1CardDataListener){
		
	}
	
	
	
	/**
	 * 安全写M1卡数据（空实现）
	 * @param keyValue
	 * @param blockNo
	 * @param m1KeySide
	 * @param blockData
	 * @param writeM1CardDataListener
	 */
	public synchronized void secureWriteM1CardData(String keyValue,
			int blockNo, byte m1KeySide,String blockData, SecureWriteM1CardDataListener writeM1CardDataListener) {
		
	}

}
