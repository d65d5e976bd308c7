/*
 * Carries the outcome of one device command as public mutable fields that callers read directly;
 * AudioAndBluetoothProcess passes these objects through from its controllers without touching
 * them. Several fields start with sentinels rather than zeros: deviceType, resultIC and CardType
 * start at -1 and Return_Result at 1. Fields without an initializer start at null, false or 0, and
 * most array fields are explicitly null.
 */
package com.draromex.protol.android;

import com.draromex.protol.android.emv.EmvDataInfo;

import java.util.List;

public class CommandReturn {
	// 设备类型
	public int deviceType = -1;
	// 公用数据--
	// 指令执行后的返回状态
	public byte Return_Result = 1;
	// 指令接收到的数据
	public byte[] Return_RecvData = null;
	// 检查参数
	public byte[] Return_CheckValue = null;
	// PSAM卡的卡号
	public byte[] Return_PSAMNo = null;
	// PSAM卡的随机数
	public byte[] Return_PSAMRandom = null;
	// 返回密码数据
	public byte[] Return_PSAMPIN = null;
	// 返回产生MAC结果
	public byte[] Return_PSAMMAC = null;
	// 磁道数据
	public byte[] Return_PSAMTrack = null;
	// 商户号
	public byte[] Return_Vendor = null;
	// 终端号
	public byte[] Return_TerID = null;
	// 密文卡号
	public byte[] Return_ENCCardNo = null;
	// 解密的卡号(ENCCardNo解密数据)
	public byte[] Return_DecCardNo = null;
	// 卡号
	public byte[] Return_CardNo = null;
	// 二磁道明文号
	public byte[] Return_Track2 = null;
	// 三磁道明文号
	public byte[] Return_Track3 = null;
	// 设备序列号
	public byte[] Return_TerSerialNo = null;
	public byte[] Return_PAN = null;
	// 终端返回的控制命令
	public byte[] Return_Cmd = null;
	// 终端版本号
	public byte[] Return_TerVersion = null;
	// 用户输入数据
	public byte[] Return_Userinput = null;
	// 金额数据
	public byte[] Return_Cash = null;
	// 读卡操作结果
	public int Return_Order = 0;
	// 终端当前系统日期
	public byte[] Return_ThroughDate = null;
	// 软件进行加解密后的数据
	public byte[] Return_DataEnc = null;
	/**
	 * versionNum and versionDate have no initializer, so they are null until set.
	 */
	public byte[] versionNum;
	public byte[] versionDate;

	// 主密钥下载结果
	public boolean TMK;
	// PIN密钥下载结果
	public boolean PINkey;
	// DES密钥下载结果
	public boolean DESkey;
	// MAC密钥下载结果
	public boolean MACkey;
	// 解密的磁道数据
	public byte[] orignalTrack;
	// 离线交易失败原因
	public byte offlineTradeFailExcuse;

	// 版本号
	public byte[] btVersion;

	// 终端参数设置
	public byte[] terminalParameters;

	public byte nfcResult;
	// 终端信道加密Session
	public byte[] transPin;

	public byte[] ksn;

	// 终端时间
	public byte[] terminalTime;

	// IC卡交易细节
	public List ICDetail = null;

	public byte[] btMac;

	public byte[] btName;

	public String name;

	public boolean isLastPackage;
	// 卡片有效期
	public byte[] cardexpiryDate = null;
	// 查询IC卡记录的数据
	public List icRecordContent;
	/**
	 * Not created here; stays null until a caller assigns it.
	 */
	public IcRecordAttribute icRecordAttribute;
	public byte Return_Version;
	// IC卡脚本
	public byte[] resuiltScriptIC = null;
	// IC卡数据
	public byte[] resuiltDataIC = null;
	// IC交易结果
	public int resultIC = -1;
	// 卡类型
	public int CardType = -1;
	// 卡序列号
	public byte[] CardSerial = null;
	// CVM
	public byte[] CVM = null;
	/**
	 * Raw bytes, kept apart from emvinfo below, which holds an EmvDataInfo object; filling one
	 * does not fill the other.
	 */
	public byte[] emvDataInfo = null;
	// 交易类型
	public TradeType tradeTye;

	// 检查参数
	public byte[] Terminalcheck = null;

	public EmvDataInfo emvinfo = null;

	// 卡序列号长度
	public int CardSerialLen;

	// 卡片PAN序列号
	public byte[] csn;

	// 电子现金余额
	public byte[] electronicCashBalances;
	
	//原磁道长度
	public byte[] orignalTrackLenghts;
	
	/**
	 * A separate field from orignalTrackLenghts above; writing one leaves the other as it was.
	 */
	public byte[] orignalTrackLengths;
	
	public byte[] trackLengths;
	
	//Flag_I21位图
	public byte[] flagI21;
	
	//终端编号
	public byte[] terminalNum;
	
	public byte[] encTrack;

	public byte[] yeepayKey;
	public byte[] yeepayValue;

}
