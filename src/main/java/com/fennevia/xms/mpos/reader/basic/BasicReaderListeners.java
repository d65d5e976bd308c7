/*
 * Declares the callback interfaces that the reader layer uses to hand back the result of device
 * operations, plus the enums that these callbacks and requests carry. Each interface declares the
 * success method for one operation, typed with that operation's result. Nearly all of them extend
 * OnErrorListener, which adds whatever else an implementer must provide. The open, close, destroy,
 * send and CilpRetrun listeners are the exceptions. CilpRetrun pairs success and failure, each
 * carrying a JSONObject. Nothing here holds state.
 */
package com.fennevia.xms.mpos.reader.basic;

import com.fennevia.xms.mpos.reader.basic.command.basecommand.MPosCapability;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.MPosDeviceInfo;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.MPosKeyBoardData;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.MPosTerminalInfo;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.UserData;
import com.fennevia.xms.mpos.reader.basic.command.cardcommand.MposTrackData;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.MPosEMVCompleteResult;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.MPosEMVContinueTradeResult;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.MPosEMVProcessResult;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.MPosQpbocReadFlowResult;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.MPosSelectApplicationResult;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.QpbocResultData;
import com.fennevia.xms.mpos.reader.basic.command.pinpadcommand.MPosTusnInfo;

import org.json.JSONObject;

public interface BasicReaderListeners {
	/**
	 * 打开设备结果回调
	 *
	 */
	interface OpenDeviceListener {
		/**
		 * 打开设备成功 <br>
		 */
		void openSucc();

		/**
		 * 打开设备失败<br>
		 */
		void openFail();
	}

	/**
	 * 关闭设备结果回调
	 *
	 */
	interface CloseDeviceListener {
		/**
		 * 关闭设备成功 <br>
		 */
		void closeSucc();
	}

	/**
	 * 销毁设备结果回调
	 *
	 */
	interface DestroyDeviceListener {
		/**
		 * 销毁成功 <br>
		 */
		void destroySucc();
	}

	/**
	 * 重置设备结果回调
	 *
	 */
	interface ResetDeviceListener extends OnErrorListener {
		/**
		 * 重置设备成功 <br>
		 */
		void onResetDeviceSucc();

	}

	/**
	 * 发送指令时返回结果
	 *
	 */
	interface SendListener {
		/**
		 * 发送指令成功<br>
		 */
		void sendSucc();

		/**
		 * 发送指令失败<br>
		 * 
		 * @param reason
		 *            失败原因码
		 */
		void sendFail(int reason);
	}

	/**
	 * The capability result arrives already wrapped as an MPosCapability from the basecommand
	 * package.
	 */
	interface GetDeviceCapabilityListener extends OnErrorListener {
		/**
		 * 获取设备能力成功
		 */
		void onGetDeviceCapabilitySucc(MPosCapability capability);
	}

	/**
	 * The device time arrives as a String. This interface fixes no format, so parsing is up to the
	 * caller.
	 */
	interface GetDateTimeListener extends OnErrorListener {
		/**
		 * 获取设备时间成功
		 */
		void onGetDateTimeSucc(String dateTime);
	}

	/**
	 * Success carries no value, so a caller that needs the device time afterwards must read it
	 * through GetDateTimeListener.
	 */
	interface SetDateTimeListener extends OnErrorListener {
		/**
		 * 设置设备时间成功
		 */
		void onSetDateTimeSucc();
	}

	/**
	 * MPosDeviceInfo from the basecommand package is a separate type from the public
	 * MposDeviceInfo bean. The names differ only in letter case, so check imports when using
	 * either one.
	 */
	interface GetDeviceInfoListener extends OnErrorListener {
		/**
		 * 获取设备信息成功
		 */
		void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo);
	}

	/**
	 * Success carries no value. The stored terminal information is read back through
	 * GetTerminalInfoListener as an MPosTerminalInfo.
	 */
	interface SetTerminalInfoListener extends OnErrorListener {
		/**
		 * 设置终端信息成功
		 */
		void onSetTerminalInfoSucc();
	}

	interface GetTerminalInfoListener extends OnErrorListener {
		/**
		 * 获取终端信息成功
		 */
		void onGetTerminalInfoSucc(MPosTerminalInfo terminalInfo);
	}

	/**
	 * Success carries no data, so reaching this callback is the whole result of the link test.
	 */
	interface TestCommunicationLinkListener extends OnErrorListener {
		/**
		 * 通信链路测试成功
		 */
		void onTestCommunicationLinkSucc();
	}

	/**
	 * 成功或失败时返回结果
	 *
	 */
	interface CilpRetrunListener {
		/**
		 * 
		 * 成功，返回数据<br>
		 */
		void onSuccess(JSONObject data);
		

		/**
		 * 
		 * 失败，返回数据<br>
		 */
		void onFailure(JSONObject data);

		

	}

	/**
	 * WaitingCard时返回结果
	 *
	 */
	interface WaitingCardListener extends OnErrorListener {
		/**
		 * 等待刷卡成功，返回卡类型<br>
		 */
		void onWaitingCardSucc(CardType cardType);

		/**
		 * 等待刷卡状态提醒
		 * 
		 */
		void onProgressMsg(String msg);
	}

	/**
	 * 检测IC卡是否插入
	 *
	 */
	interface CheckICCardOnListener extends OnErrorListener {
		/**
		 * 
		 * 返回IC卡是否在位<br>
		 */
		void onCheckICCardOnSucc(boolean isOn);
	}

	/**
	 * 等待拔卡时返回结果
	 *
	 */
	interface WaitingCardUnplugListener extends OnErrorListener {
		/**
		 * 等待拔卡成功<br>
		 * 
		 * 
		 */
		void onWaitingCardUnplugSucc();
	}

	/**
	 * PowerUpICCard时返回结果
	 *
	 */
	interface PowerUpICCardListener extends OnErrorListener {
		/**
		 * IC卡上电成功，返回ATR <br>
		 */
		void onPowerUpICCardSucc(String atr);
	}

	/**
	 * The full response arrives as raw bytes in APDUrsp and is left for the caller to interpret.
	 */
	interface SendAPDUListener extends OnErrorListener {
		/**
		 * 发送APDU成功，返回响应 <br>
		 * 
		 * 
		 */
		void onSendAPDUSucc(byte[] APDUrsp);
	}

	/**
	 * Counterpart of PowerUpICCardListener, which returns the ATR string. Success here carries no
	 * value.
	 */
	interface PowerDownICCardListener extends OnErrorListener {
		/**
		 * IC卡下电成功 <br>
		 * 
		 * 
		 */
		void onPowerDownICCardSucc();
	}

	/**
	 * ClearScreenAndBackLightOffListener时返回结果
	 *
	 */
	interface ClearScreenAndBackLightOffListener extends OnErrorListener {
		/**
		 * 关闭背光并清屏 <br>
		 * 
		 * 
		 */
		void onClearScreenAndBackLightOffSucc();
	}

	/**
	 * SetBackLightLevelListener时返回结果
	 *
	 */
	interface SetBackLightLevelListener extends OnErrorListener {
		/**
		 * 设置背光等级 <br>
		 * 
		 * 
		 */
		void onSetBackLightLevelSucc();
	}

	/**
	 * BackLightOffListener时返回结果
	 *
	 */
	interface BackLightOffListener extends OnErrorListener {
		/**
		 * 关闭背光 <br>
		 * 
		 * 
		 */
		void onBackLightOffSucc();
	}

	/**
	 * BackLightOnListener时返回结果
	 *
	 */
	interface BackLightOnListener extends OnErrorListener {
		/**
		 * 打开背光 <br>
		 * 
		 * 
		 */
		void onBackLightOnSucc();
	}

	/**
	 * ClearScreenListener时返回结果
	 *
	 */
	interface ClearScreenListener extends OnErrorListener {
		/**
		 * 清屏 <br>
		 * 
		 * 
		 */
		void onClearScreenSucc();
	}

	/**
	 * Success carries no value; the display listeners around it likewise only acknowledge.
	 */
	interface DisplayLinesListener extends OnErrorListener {
		/**
		 * 显示消息 <br>
		 * 
		 * 
		 */
		void onDisplayLinesSucc();
	}

	/**
	 * Beep时返回结果
	 *
	 */
	interface BeepListener extends OnErrorListener {
		/**
		 * 蜂鸣器 <br>
		 * 
		 * 
		 */
		void onBeepSucc();
	}

	/**
	 * LightOn时返回结果
	 *
	 */
	interface LightOnListener extends OnErrorListener {
		/**
		 * LightOn <br>
		 * 
		 * 
		 */
		void onLightOnSucc();
	}

	/**
	 * LightOff时返回结果
	 *
	 */
	interface LightOffListener extends OnErrorListener {
		/**
		 * LightOff <br>
		 * 
		 * 
		 */
		void onLightOffSucc();
	}

	/**
	 * 获取设备电池等信息时返回
	 *
	 */
	interface GetDeviceElectricityListener extends OnErrorListener {
		/**
		 * 
		 * 获取设备电池等信息成功
		 */
		void onGetDeviceElectricitySucc(DeviceElectricity deviceElectricity);
	}

	/**
	 * 获取打印状态时返回
	 */
	interface GetPrintStateListener extends OnErrorListener {
		/**
		 * 返回打印状态
		 */
		void onGetPrintStateSucc(PrintState printReturn);
	}

	/**
	 * 打印结果
	 *
	 */
	interface PrintListener extends OnErrorListener {
		/**
		 * 打印成功<br>
		 */
		void onPrintSucc();

	}

	/**
	 * 
	 * 写冲正
	 *
	 */
	interface WriteReversalListener extends OnErrorListener {
		/**
		 * 写冲正数据成功<br>
		 */
		void onWriteReversalSucc();
	}

	/**
	 * 读冲正
	 *
	 */
	interface ReadReversalListener extends OnErrorListener {
		/**
		 * 
		 * 读取冲正数据<br>
		 * 
		 */
		void onReadReversalSucc(byte[] patBin);
	}

	/**
	 * 清除冲正
	 *
	 */
	interface ClearReversalListener extends OnErrorListener {
		/**
		 * 
		 * 清除冲正数据成功<br>
		 * 
		 */
		void onClearReversalSucc();
	}

	/**
	 * 添加AID
	 *
	 */
	interface AddAidListener extends OnErrorListener {
		/**
		 * 添加AID成功<br>
		 */
		void onAddAidSucc();
	}

	/**
	 * The AID version, clear-all and delete-one operations each have their own listener, and none
	 * of their success callbacks carries data.
	 */
	interface SetAidVersionListener extends OnErrorListener {
		/**
		 * 设置AID版本成功<br>
		 */
		void onSetAidVersionSucc();
	}

	interface ClearAidsListener extends OnErrorListener {
		/**
		 * 清除所有AID成功<br>
		 * 
		 */
		void onClearAidsSucc();
	}

	interface DeleteAidListener extends OnErrorListener {
		/**
		 * 删除AID成功<br>
		 */
		void onDeleteAidSucc();
	}

	/**
	 * The PIN length arrives separately from the ciphertext, so it does not have to be derived
	 * from pinCipher.length.
	 */
	interface RequestRSAPinListener extends OnErrorListener {
		/**
		 * 获取RSA加密PIN成功，返回PIN密文及长度<br>
		 * 
		 */
		void onRequestRSAPinSucc(byte[] pinCipher, int pinLen);
	}

	/**
	 * Loading and reading the X509 certificate use separate listeners. Only the read returns the
	 * certificate, as raw bytes.
	 */
	interface LoadX509CrtListener extends OnErrorListener {
		/**
		 * 加载X509证书成功 <br>
		 */
		void onLoadX509CrtSucc();
	}
	
	interface ReadX509CrtListener extends OnErrorListener {
		/**
		 * 读取X509证书成功 <br>
		 */
		void onReadX509CrtSucc(byte[] x509Crt);
	}

	interface AddPubKeyListener extends OnErrorListener {
		/**
		 * 添加公钥成功 <br>
		 */
		void onAddPubKeySucc();

	}

	/**
	 * Unlike AddPubKeyListener, this cipher variant returns a byte array named dol on success.
	 */
	interface AddPubKeyCipherListener extends OnErrorListener {
		/**
		 * 添加公钥密文成功 <br>
		 */
		void onAddPubKeyCipherSucc(byte[] dol);

	}

	/**
	 * The public-key version, clear-all and delete-one listeners mirror the AID ones and carry no
	 * data.
	 */
	interface SetPubKeyVersionListener extends OnErrorListener {
		/**
		 * 设置公钥版本成功<br>
		 * 
		 */
		void onSetPubKeyVersionSucc();
	}

	interface ClearPubKeysListener extends OnErrorListener {
		/**
		 * 清除所有公钥成功<br>
		 * 
		 */
		void onClearPubKeysSucc();
	}

	interface DeletePubKeyListener extends OnErrorListener {
		/**
		 * 删除公钥成功<br>
		 * 
		 */
		void onDeletePubKeySucc();
	}

	// ==========EMV==========EMV========
	// ==========EMV==========EMV========
	// ==========EMV==========EMV========
	// ==========EMV==========EMV========
	// ==========EMV==========EMV========

	interface SetTLVListener extends OnErrorListener {
		/**
		 * 设置TLV成功<br>
		 * 
		 */
		void onSetTLVSucc();
	}

	/**
	 * This listener only acknowledges. The DOL data itself comes back through GetDolDataListener
	 * as raw bytes.
	 */
	interface ConfigDolListener extends OnErrorListener {
		/**
		 * 配置DOL成功<br>
		 * 
		 */
		void onConfigDolSucc();
	}

	interface GetDolDataListener extends OnErrorListener {
		/**
		 * 获取DOL数据成功<br>
		 * 
		 */
		void onGetDolDataSucc(byte[] dolData);
	}

	/**
	 * Starting an EMV trade and the final selection below both report an
	 * MPosSelectApplicationResult, so one handler can process either step.
	 */
	interface StartEmvTradeListener extends OnErrorListener {

		/**
		 * 开始EMV交易成功<br>
		 * 
		 */
		void onStartEmvTradeSucc(MPosSelectApplicationResult applicationResult);

	}

	interface FinalSelectListener extends OnErrorListener {
		/**
		 * 最终选择应用成功<br>
		 * 
		 */
		void onFinalSelectSucc(MPosSelectApplicationResult applicationResult);

	}

	/**
	 * 
	 * 执行EMV相应的处理<br>
	 * 
	 *
	 */
	interface EMVProcessListener extends OnErrorListener {
		/**
		 * EMV处理成功<br>
		 * 
		 */
		void onEMVProcessSucc(MPosEMVProcessResult mPosEMVProcessResult);

	}

	/**
	 * 
	 * 执行EMV相应的处理<br>
	 * 
	 *
	 */
	interface EMVContinueTradeListener extends OnErrorListener {
		/**
		 * EMV继续交易成功<br>
		 * 
		 */
		void onEMVContinueTradeSucc(MPosEMVContinueTradeResult continueTradeResult);

	}

	/**
	 * 
	 * 执行EMV相应的处理<br>
	 * 
	 *
	 */
	interface EMVCompleteListener extends OnErrorListener {
		/**
		 * EMV交易完成<br>
		 * 
		 */
		void onEMVCompleteSucc(MPosEMVCompleteResult completeResult);

	}

	/**
	 * 
	 * 执行EMV相应的处理<br>
	 * 
	 *
	 */
	interface EMVStopListener extends OnErrorListener {
		/**
		 * EMV停止成功<br>
		 * 
		 */
		void onEMVStopSucc();

	}

	/**
	 * 
	 * 执行QPBOC相应的处理<br>
	 * 
	 *
	 */
	interface QpbocStartListener extends OnErrorListener {
		/**
		 * QPBOC处理成功<br>
		 * 
		 */
		void onQpbocStartSucc(QpbocResultData resultData);

	}

	// ==========EMV==========EMV========
	// ==========EMV==========EMV========
	// ==========EMV==========EMV========
	// ==========EMV==========EMV========
	// ==========EMV==========EMV========

	/**
	 * 脱机账户交易时 <br>
	 * 即卡片上有账户的电子钱包
	 *
	 */
	interface ReadOfflineFlowListener extends OnErrorListener {
		/**
		 * 获取脱机交易流水 <br>
		 * 
		 */
		void onReadOfflineFlowSucc(MPosQpbocReadFlowResult posQpbocReadFlowResult);
	}

	/**
	 * 脱机账户交易时 <br>
	 * 即卡片上有账户的电子钱包
	 *
	 */
	interface DeleteOfflineFlowListener extends OnErrorListener {
		/**
		 * 删除单笔交易流水 <br>
		 * 
		 */
		void onDeleteOfflineFlow();
	}


	/**
	 * 脱机账户交易时 <br>
	 * 即卡片上有账户的电子钱包
	 *
	 */
	interface DeleteAllOfflineFlowListener extends OnErrorListener {
		/**
		 * 删除所有脱机交易流水 <br>
		 * 
		 */
		void onDeleteAllOfflineFlow();
	}
	
	/**
	 * 脱机账户交易时 <br>
	 * 即卡片上有账户的电子钱包
	 *
	 */
	interface GetOfflineFlowNumListener extends OnErrorListener {
		/**
		 * 获取脱机交易流水数量 <br>
		 * 
		 */
		void onGetOfflineFlowNum(int offlineFlowNum);
	}
	

	/**
	 * 载入密钥
	 *
	 */
	interface LoadKeyListener extends OnErrorListener {
		/**
		 * 载入密钥成功时，返回结果
		 */
		void onLoadKeySucc();
	}

	/**
	 * 载入PIN密钥
	 *
	 */
	interface LoadPinKeyListener extends OnErrorListener {
		/**
		 * 载入PIN密钥成功时，返回结果
		 */
		void onLoadPinKeySucc();
	}

	/**
	 * 载入MAC密钥
	 *
	 */
	interface LoadMacKeyListener extends OnErrorListener {
		/**
		 * 载入MAC密钥成功时，返回结果
		 */
		void onLoadMacKeySucc();
	}

	/**
	 * 载入磁道密钥
	 *
	 */
	interface LoadTrackKeyListener extends OnErrorListener {
		/**
		 * 载入磁道密钥成功时，返回结果
		 */
		void onLoadTrackKeySucc();
	}

	/**
	 * 载入会话密钥
	 *
	 */
	interface LoadSessionKeyListener extends OnErrorListener {
		/**
		 * 载入会话密钥成功时，返回结果
		 * 
		 */
		void onLoadSessionKeySucc();
	}

	/**
	 * 计算MAC
	 *
	 */
	interface CalcMacListener extends OnErrorListener {
		/**
		 * 计算输入数据的MAC成功时，返回结果
		 */
		void onCalcMacSucc(byte[] mac);
	}

	/**
	 * InputPinListener
	 *
	 */
	interface InputPinListener extends OnErrorListener {
		/**
		 * 用户输入密码成功
		 */
		void onInputPinSucc(byte[] pinBlock);
	}

	/**
	 * InputPinLengthListener
	 *
	 */
	interface InputPinLengthListener extends OnErrorListener {
		/**
		 * 用户输入密码成功
		 */
		void onInputPinSucc(byte[] pinBlock, int uselesslength);
	}

	/**
	 * Variant of InputPinListener that also hands back ksn bytes alongside the PIN block.
	 */
	interface YJ_InputPinListener extends OnErrorListener {

		void onInputPinSucc(byte[] pinBlock, byte[] ksn);

	}

	/**
	 * Delivers the three tracks and ksn as Strings. The plain variant below has the same tracks
	 * without ksn.
	 */
	interface GetTrackDataCipherListener extends OnErrorListener {

		void onGetTrackDataCipherSucc(String track1, String track2, String track3, String ksn);

	}


	interface GetTrackDataPlainListener extends OnErrorListener {

		void onGetTrackDataPlainSucc(String track1, String track2, String track3);

	}

	/**
	 * GetTrackDataListener
	 *
	 */
	interface GetTrackDataListener extends OnErrorListener {
		/**
		 * 成功时，调用
		 */
		void onGetTrackDataSucc(MposTrackData mposTrackData);
	}

	/**
	 * Both PAN listeners pass a single String named pan, so only the interface the caller chose
	 * tells the cipher result apart from the plain one.
	 */
	interface GetPANCipherListener extends OnErrorListener {
		/**
		 * 成功时，调用
		 */
		void onGetPANCipherSucc(String pan);
	}

	interface GetPANListener extends OnErrorListener {
		/**
		 * 成功时，调用
		 */
		void onGetPANSucc(String pan);
	}

	interface QuerryKeyInfoListener extends OnErrorListener {
		/**
		 * failreason is a boxed Byte rather than a byte, so it can be null and must be checked
		 * before unboxing.
		 */
		void onQuerryKeyInfoSucc(QuerryMasterKeyResult result, Byte failreason);
	}

	/**
	 * Acquire returns the terminal authentication data as bytes, while the Dispatch listener below
	 * only acknowledges, with no value.
	 */
	interface AcquireTerminalAuthenDataListener extends OnErrorListener {
		/**
		 * 成功时，调用
		 */
		void onAcquireTerminalAuthenDataSucc(byte[] terminalAuthenData);
	}

	interface DispatchServerAuthenDataListener extends OnErrorListener {
		/**
		 * 成功时，调用
		 */
		void onDispatchServerAuthenDataSucc();
	}

	/**
	 * 获取密钥下载请求数据
	 */
	interface AcquireKeyLoadRequestDataListener extends OnErrorListener {

		void onAcquireKeyLoadRequestDataSucc(byte[] requestData);

	}

	/**
	 * Distinct from UpdateMasterKeyListener further down. Its callback is onUpdateMasterKey rather
	 * than onUpdateMasterKeySucc, so a class implementing both must define both methods.
	 */
	interface UpdateMasterKey extends OnErrorListener {

		void onUpdateMasterKey();

	}

	interface LoadMasterKeyListener extends OnErrorListener {

		void onLoadMasterKeySucc();

	}

	/**
	 * 进入固件升级模式
	 */
	interface EnterFirmwareUpdateModeListener extends OnErrorListener {
		/**
		 * 进入成功
		 * 
		 *
		 */
		void onEnterFirmwareUpdateModeSucc();
	}

	interface UpdateMasterKeyListener extends OnErrorListener {
		/**
		 * 更新成功
		 * 
		 *
		 */
		void onUpdateMasterKeySucc();
	}

	/**
	 * A key press arrives as an MPosKeyBoardData object rather than a raw code.
	 */
	interface GetDeviceKeyBoardListener extends OnErrorListener {

		/**
		 * 获取到按键
		 * 
		 */
		void onGetDeviceKeyBoardSucc(MPosKeyBoardData data);
	}

	/**
	 * User data writes are acknowledged without a value. GetUserDataListener returns the data as a
	 * String, while GetTaximeterDataListener returns a UserData object.
	 */
	interface SetUserDataListener extends OnErrorListener {
		/**
		 * 写UserData成功
		 * 
		 */
		void onSetUserDataSucc();

	}

	interface GetUserDataListener extends OnErrorListener {
		/**
		 * 获取UserData成功
		 * 
		 */
		void onGetUserDataSucc(String userData);

	}

	interface GetTaximeterDataListener extends OnErrorListener {

		void onGetTaximeterDataSucc(UserData userData);

	}

	interface CreateKeyPairListtener extends OnErrorListener {

		/**
		 * keyPair arrives as one String, and this interface does not split it into parts.
		 */
		void onCreateKeyPairListtener(String keyPair);

	}

	/**
	 * This listener and PackAndEncDataListener both return cipherData bytes; they differ only in
	 * which operation they answer.
	 */
	interface GetCipherDataListener extends OnErrorListener {

		void onGetCipherData(byte[] cipherData);

	}

	interface PackAndEncDataListener extends OnErrorListener {

		void onPackAndEncData(byte[] cipherData);

	}

	interface WaitForInputDataListener extends OnErrorListener {

		/**
		 * The awaited input arrives as a String parameter named qrcode.
		 */
		void onWaitForInputDataSucc(String qrcode);

	}

	interface CancelTradeListener extends OnErrorListener {

		void onCancelTradeSucc();

	}

	interface SendCommandListnener extends OnErrorListener {

		/**
		 * The reply to a generic command is handed back as a single String.
		 */
		void onSendCommandSucc(String data);

	}

	/**
	 * Loading the QR code public key and creating the QR code image each only acknowledge, with no
	 * value.
	 */
	interface LoadQrCodePublicKeyListener extends OnErrorListener {

		void onLoadQrCodePublicKeySucc();

	}

	interface CreateQrCodeImageListener extends OnErrorListener {

		void onCreateQrCodeImageSucc();

	}

	/**
	 * A separate type from PublicInterface.UpdateFirmwareListener. This one reports byte counts
	 * instead of a percent. A caller converting to a percent computes completeBytes * 100 /
	 * totalBytes, for example 512 of 2048 gives 25, and must guard against totalBytes being 0.
	 */
	interface UpdateFirmwareListener extends OnErrorListener {

		void onDownloadProgress(int totalBytes, int completeBytes);

		void onDownloadComplete();

	}

	/**
	 * The signature arrives as image bytes here, or as a String through GetSignatureDataListener.
	 */
	interface GetSignImageListener extends OnErrorListener {

		void onGetSignImageSucc(byte[] b);

	}

	interface GetSignatureDataListener extends OnErrorListener {

		void onGetSignatureData(String signatureData);

	}

	/**
	 * The random code and the encrypted PIN data are both returned as Strings.
	 */
	interface GetRandomCodeListener extends OnErrorListener {

		void onGetRandomCodeSucc(String data);

	}

	interface EncryptPinDataListener extends OnErrorListener {

		void onEncryptPinSucc(String data);

	}

	interface ActiveM1CardListener extends OnErrorListener {

		/**
		 * Activation returns key_a, key_b and data, all three as Strings.
		 */
		void onActiveM1CardSucc(String key_a, String key_b, String data);

	}

	/**
	 * The M1 authenticate, write, add, subtract and copy listeners that follow only acknowledge.
	 * Among them, only ReadM1CardDataListener returns data, as a String.
	 */
	interface AuthM1CardListener extends OnErrorListener {

		void onAuthM1CardSucc();

	}

	interface ReadM1CardDataListener extends OnErrorListener {

		void onReadM1CardDataSucc(String data);

	}

	interface WriteM1CardDataListener extends OnErrorListener {

		void onWriteM1CardDataSucc();

	}

	interface AddDataToM1CardListener extends OnErrorListener {

		void onAddDataToM1CardSucc();

	}

	interface SubDataFromM1CardListener extends OnErrorListener {

		void onSubDataFromM1CardSucc();

	}

	interface CopyDataFromM1CardListener extends OnErrorListener {

		void onCopyDataFromM1CardSucc();

	}

	interface PowerOffW1CardListener extends OnErrorListener {

		void onPowerOffW1CardSucc();

	}

	/**
	 * Returns cipherData bytes. DecryptDataByMposListener below returns origData bytes.
	 */
	interface EnctyprDataByMposListener extends OnErrorListener {

		void onEncryptDataByMposSucc(byte[] cipherData);

	}

	/**
	 * The secure M1 read returns bytes, unlike the String from ReadM1CardDataListener; the secure
	 * write only acknowledges.
	 */
	interface SecureReadM1CardDataListener extends OnErrorListener {

		void onSecureReadM1CardDataSucc(byte[] data);

	}

	interface SecureWriteM1CardDataListener extends OnErrorListener {

		void onSecureWriteM1CardDataSucc();

	}

	interface DecryptDataByMposListener extends OnErrorListener {

		void onDecryptDataByMposSucc(byte[] origData);

	}

	/**
	 * Besides the success callback, this listener reports progress text through
	 * onAudioAdapterProgress.
	 */
	interface AudioAdapterListener extends OnErrorListener {

		void onAduioAdapterSucc();

		void onAudioAdapterProgress(String data);

	}

	/**
	 * Delivers MPosTusnInfo from the pinpadcommand package.
	 */
	interface GetTusnInfoListener extends OnErrorListener {

		void onGetTusnInfoSucc(MPosTusnInfo tusnInfo);

	}

	interface ReadAmountListener extends OnErrorListener {

		/**
		 * The amount arrives as a String, so its format and units are for the caller to parse.
		 */
		void onReadAmount(String amount);

	}

	enum CryptType {
		CRYPT_A, CRYPT_B
	}

	/**
	 * Not interchangeable with PublicInterface.KeyType: this enum adds Session_KEY, so the two
	 * have different constant counts.
	 */
	enum KeyType {
		MASTER_KEY, PIN_KEY, MAC_KEY, TDK_KEY, Session_KEY
	}

	enum WaitCardType {
		/**
		 * The combined constants are values in their own right, so a switch on this enum must
		 * handle MAGNETIC_IC_CARD and MAGNETIC_IC_CARD_RFCARD explicitly.
		 */
		MAGNETIC_CARD, IC_CARD, MAGNETIC_IC_CARD, RF_CARD, MAGNETIC_IC_CARD_RFCARD
	}

	/**
	 * The constants carry no explicit codes, so reordering them changes their ordinal() values.
	 */
	enum QpbocStartTrade {
		OFFLINE_APPROVE, OFFLINE_REFUSE, TURN_ONLINE, TURN_PAYOFF, FAILURE
	}

	enum CardType {
		/**
		 * Used by WaitingCardListener and MposCardInfo. With only three constants, even a combined
		 * wait reports a single kind.
		 */
		MAGNETIC_CARD, IC_CARD, RF_CARD
	}

	enum DeviceElectricity {
		/**
		 * The constants run from BAD_BATTERY to FULL_BATTERY, and any code comparing ordinal()
		 * values depends on that order.
		 */
		BAD_BATTERY, NEED_CHARGE, LOW_BATTERY, NORMAL_BATTERY, HIGH_BATTERY, FULL_BATTERY
	}

	enum QuerryMasterKeyResult {
		/**
		 * The two-valued result handed to QuerryKeyInfoListener together with failreason.
		 */
		HAS_MATERKEY, NO_MASTERKEY
	}

	enum PrintState {
		/**
		 * This LOW_BATTERY is a PrintState constant, separate from DeviceElectricity.LOW_BATTERY,
		 * and the two cannot be compared.
		 */
		PRINT_NORMAL, OUT_OF_PAPER, PRINT_BUSY, NOT_RESPONSE, PRINT_ERROR, LOW_BATTERY, NO_BATTERY
	}
}
