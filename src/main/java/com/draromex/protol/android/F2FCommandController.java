/*
 * Drives a card reader that sits on the phone's headset jack. Each public command connects, builds
 * a request frame, writes it through the shared CommandControl, waits for a reply frame and
 * unpacks it into a CommandReturn. Most commands also keep that result in comret; the IC-card,
 * home-screen and terminal-type commands use a local object instead. Parse_Preliminary splits the
 * fixed reply header and, when check_key is set, verifies a four-byte trailer; a command-specific
 * parser then fills named fields. Handshaked commands go through waitACK before the real result is
 * read. A headset-plug receiver sets DeviceDetectState, which isDevicePresent polls, and the one
 * instance lives until ReleaseDevice clears it.
 */
package com.draromex.protol.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.draromex.android.b.g;
import com.draromex.android.db.DBManager;
import com.draromex.android.db.DBParameter;
import com.draromex.android.db.PhoneParameter;
import com.draromex.android.ftf.Util;
import com.draromex.android.lib.Logger;
import com.draromex.android.lib.SharedPreferencesUtils;
import com.draromex.android.lib.TypeConversion;
import com.draromex.cswiper4.CommandControl;
import com.draromex.protol.android.ICommandConstant.Trans_cmd;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 刷卡器命令控制类
 *
 */
@SuppressWarnings("deprecation")
public class F2FCommandController {
	/**
	 * Values for DeviceDetectState. In the shown code the receiver writes only DEVICE_NODEVICE or
	 * WAITCONDETECT, and ReleaseDevice writes 0, which means no plug event has been seen since the
	 * controller was created or released.
	 */
	static int DEVICE_NODEVICE = 1;
	private static int DEVICE_ERROR = 2;
	private static int DEVICE_NORMAL = 3;
	static int WAITCONDETECT = 4;

	// 正常情况下的超时时间
	private static int NORMAL_TIMEOUT = 5000;
	// 结果超时
	private static byte RESULT_TIMEOUT = 1;
	// CRC错误
	private static byte RESULT_CRCERR = -1;
	// 命令过程中按了取消键
	private static byte RESULT_EXIT = 10;
	// 打印数据长度错误
	private static byte RESULT_DATALENERR = -9;
	// 应答失败
	static int check_false = 2;
	// 应答成功
	private static int check_success = 1;
	// 用户退出
	private static int check_exit = 3;
	// 应答超时
	private static int check_timeout = 4;

	// 主机状态变量
	// 1：设备不存在，2：设备故障，3：设备正常，4：等待检测验证
	int DeviceDetectState = 0;

	// 变量
	CommandControl command = CommandControl.getInstance();
	/**
	 * Holds the last frame returned by command.read. Every com_recv overwrites it, acknowledgement
	 * reads included, so it only reflects the most recent read.
	 */
	private byte[] recv = null;
	private boolean WaitDecodeFlag = false;
	// SDK版本号
	private String CurVersion = "sdk ver 3.11";
	/**
	 * Request-frame builder for the builder methods called through an instance; the exit, battery,
	 * KSN, MAC, key-renewal, home-screen and terminal-type commands use static ICommandConstant
	 * members instead.
	 */
	private ICommandConstant CMD = new ICommandConstant();
	// 声音管理
	private AudioManager audioManager;
	/**
	 * Context from the first GetInstance call; the database lookup, the headset receiver,
	 * AudioManager and the shared-preferences store all use it.
	 */
	private Context context;
	DBManager dboperator;

	/**
	 * Configuration row matched for this phone model, or null when none matched. setAudioVolume
	 * reads the stream volume and its flags from this object, not from phoneParameter.
	 */
	private DBParameter dbParameter;
	/**
	 * Working parameters handed to CommandControl on every connect; the fallback branch in the
	 * constructor makes sure it is set. A Lastreading value of "0" adds the extra command.in calls
	 * around connects, sends and reads.
	 */
	private PhoneParameter phoneParameter;

	/**
	 * Equals the offset that Parse_ReturnResult and parseTerminalType read the result byte from.
	 */
	private static final int ACK_RESULT_INDEX = 5;
	/**
	 * Print segments built by EncodeData and sent by the public Set_PtrData. They are static, so
	 * they stay in place between print jobs. Each one starts with a line-count byte, followed by
	 * the encoded lines.
	 */
	private static byte[] printdata1 = null;
	private static byte[] printdata2 = null;
	/**
	 * prtamount keeps the flag passed to the public Set_PtrData. prtdatasum keeps the 400-byte
	 * block index of the last line (0 or 1 when encoding succeeds), and Set_PtrData uses it to
	 * choose between one segment and two.
	 */
	private static int prtamount = 0;
	private static int prtdatasum = 0;

	/**
	 * Private so that creation goes through GetInstance. The order matters: the receiver is
	 * registered and the database queried first, then phoneParameter is settled, and only then
	 * does setAudioVolume run, because it checks phoneParameter and dbParameter.
	 */
	private F2FCommandController(Context context,
			CommandStateChangedListener listener) {
		this.context = context;
		this.listener = listener;

		logger.debug("SDK ver: " + CurVersion);
		// Registering here means headset events start updating DeviceDetectState as soon as the
		// controller exists, before any command is sent.
		registerServiceReceiver();

		dboperator = DBManager.GetInstance(context);

		// Looks up settings by the device name reported by CommandControl. A matching row is
		// copied field by field into a new PhoneParameter, so later changes to phoneParameter do
		// not touch dbParameter.
		dbParameter = getphoneParameter(CommandControl.getDeviceName());
		if (dbParameter != null) {

			phoneParameter = new PhoneParameter();
			phoneParameter.setHeadlength(dbParameter.getHeadlength());
			phoneParameter.setInSampleF(dbParameter.getInSampleF());
			phoneParameter.setIsSoundeffect(dbParameter.getIsSoundeffect());
			phoneParameter.setLastreading(dbParameter.getLastreading());
			phoneParameter.setModelnumber(dbParameter.getModelnumber());
			phoneParameter.setOSname(dbParameter.getOSname());
			phoneParameter.setOutSampleF(dbParameter.getOutSampleF());
			phoneParameter.setPausestype(dbParameter.getPausestype());
			phoneParameter.setSendspeed(dbParameter.getSendspeed());
			phoneParameter.setDecodeprm(dbParameter.getDecodeprm());
			phoneParameter.setPlaytime(dbParameter.getPlaytime());
			phoneParameter.setStreamVolumeflags(dbParameter
					.getStreamVolumeflags());
		}
		// 本地软件数据库中没找到手机的配置参数
		if (phoneParameter == null) {
			// Defaults used when no row matched. Both sample rates are 8000, Lastreading is "0"
			// (which turns on the command.in calls) and StreamVolumeflags is "4". setAudioVolume
			// takes its flags from dbParameter, which stays null in this case, so that call sees
			// flag 0.
			phoneParameter = new PhoneParameter();
			logger.debug("null");
			phoneParameter.setHeadlength("500");
			phoneParameter.setInSampleF("8000");
			phoneParameter.setIsSoundeffect("0");
			phoneParameter.setLastreading("0");
			phoneParameter.setModelnumber("unknow");
			phoneParameter.setOSname("unknow");
			phoneParameter.setOutSampleF("8000");
			phoneParameter.setPausestype("1");
			phoneParameter.setSendspeed("1");
			phoneParameter.setDecodeprm("1");
			phoneParameter.setPlaytime("0");
			phoneParameter.setStreamVolumeflags("4");
		}

		// Must come after phoneParameter is assigned, because setAudioVolume reads the volume
		// percentage only when phoneParameter is non-null.
		setAudioVolume();

		// commandAnalyze parses frames only for statEmvSwiper, secondIssuanceRe and
		// updateTerminalParameters; every other command uses this class's own Parse_ methods.
		commandAnalyze = new CommandAnalyze(null);

	}

	/**
	 * Creates the instance on the first call only. Later calls ignore their context and listener
	 * and return the original object with its original listener. After ReleaseDevice sets
	 * m_Instance to null, the next call builds a fresh controller, which registers a new receiver
	 * and reloads parameters.
	 */
	public static F2FCommandController GetInstance(Context context,
			CommandStateChangedListener listener) {
		// info only feeds the log line showing whether this call created the instance.
		String info = "未再次初始化";
		if (m_Instance == null) {
			m_Instance = new F2FCommandController(context, listener);
			info = "次初始化了。。。。。。。。。。。。。";

		}
		Log.i("Temp", info);
		return m_Instance;
	}

	/**
	 * Returns the fixed version string that the constructor also logs.
	 */
	public String Current_Ver() {
		return CurVersion;
	}

	/**
	 * Packs the encoded lines into at most two segments, each under 400 bytes of line data, and
	 * stores them in printdata1 and printdata2. Returns false as soon as the running total reaches
	 * 800 bytes, leaving the earlier segments in place. Example: lines of 150, 200 and 100 bytes
	 * give running totals 150, 350 and 450. The first two lines go to printdata1 (351 bytes, count
	 * byte 2) and the third to printdata2 (101 bytes, count byte 1), with prtdatasum 1.
	 */
	private static boolean EncodeData(int prtamount, String[] str) {
		// 打印文本行数
		F2FCommandController.prtamount = prtamount;
		byte[][] byteStr = new byte[str.length][];

		// 各行数据转换成Byte型数组存放
		for (int j = 0; j < str.length; j++) {
			// The array is replaced at once by SetFlagData's result, whose length is the GB2312
			// byte count rather than the character count.
			byteStr[j] = new byte[str[j].length()];
			byteStr[j] = SetFlagData(str[j]);
		}

		// 分段
		int linesum = 0;
		int prtdatasum0 = 0;
		int prtlinesum0 = 0;
		int prtdatasum1 = 0;
		int prtlinesum1 = 0;
		for (int i = 0; i < str.length; i++) {
			linesum += byteStr[i].length;
			// prtdatasum is the 400-byte block the running total falls in. A line whose running
			// total crosses 400 goes wholly into the second segment, so the first segment always
			// holds fewer than 400 bytes.
			prtdatasum = linesum / 400;
			if (prtdatasum == 0) {
				prtdatasum0 += byteStr[i].length;
				// Ends as the index of the last line in the first segment, so that segment holds
				// prtlinesum0 + 1 lines.
				prtlinesum0 = i;
			} else if (prtdatasum == 1) {
				// Recomputed for each second-segment line: the byte total is everything past the
				// first segment, and prtlinesum1 counts the lines after index prtlinesum0.
				prtdatasum1 = linesum - prtdatasum0;
				prtlinesum1 = i - prtlinesum0;
			} else {
				return false;

			}
		}

		int l1 = 1, l2 = 1;
		// Builds one segment when prtdatasum is 0 and two when it is 1. The write positions l1 and
		// l2 start at 1, leaving index 0 of each segment for its count byte.
		for (int i = 0; i <= prtdatasum; i++) {
			if (i == 0) {
				printdata1 = new byte[prtdatasum0 + 1];
				printdata1[0] = (byte) (prtlinesum0 + 1); // 打印行数
				
				for (int k = 0; k <= prtlinesum0; k++) {

			
					System.arraycopy(byteStr[k], 0, printdata1, l1,
							byteStr[k].length);
					l1 += byteStr[k].length;
				}

			} else {
				printdata2 = new byte[prtdatasum1 + 1];
				printdata2[0] = (byte) (prtlinesum1); // 打印行数
				for (int k = prtlinesum0 + 1; k <= prtlinesum1 + prtlinesum0; k++) {

				
					System.arraycopy(byteStr[k], 0, printdata2, l2,
							byteStr[k].length);
					l2 += byteStr[k].length;
				}
			}
		}
		// 总长度不超过800Byte时返回true
		if (prtdatasum1 + 1 <= 400) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Encodes one print line in GB2312 and rewrites its first two bytes. The first becomes the low
	 * four bits of the first two encoded bytes packed into one; the second becomes the count of
	 * bytes that follow. Example: "12ABC" encodes as 0x31 0x32 'A' 'B' 'C' and comes out as 0x12
	 * 0x03 'A' 'B' 'C'. The text must encode to at least two bytes.
	 */
	public static byte[] SetFlagData(String temp) {// 前两个字符合并为标志字节，第二字节为后续数据长度
		byte headFlag = 0;
		byte rightFlag = 0;
		byte[] data1 = null;
		try {
			data1 = temp.getBytes("GB2312");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] data = new byte[data1.length];
		headFlag = (byte) (data1[0] << 4 | (data1[1] & 0x0f));
		// data has the same length as the encoded text, so this byte counts only the payload after
		// the two header bytes; a 10-byte line stores 8.
		rightFlag = (byte) (data.length - 2);
		data[0] = headFlag;
		data[1] = rightFlag;
		System.arraycopy(data1, 2, data, 2, data1.length - 2);
		return data;
	}

	/**
	 * The instance returned by GetInstance; ReleaseDevice sets it back to null.
	 */
	private static F2FCommandController m_Instance = null;
	/**
	 * 命令解析类
	 */
	CommandAnalyze commandAnalyze;
	/**
	 * 日志工具
	 */
	Logger logger = Logger.getInstance(F2FCommandController.class);
	/**
	 * 接口对象
	 */
	CommandStateChangedListener listener;

	/**
	 * 通信校验密钥，为空时不做校验
	 */
	public byte[] check_key = null;// 涉及密码

	/**
	 * 命令返回类
	 */
	public CommandReturn comret;

	/**
	 * Sets the key that comm_sendcmd passes to DESede.calmac before writing and that
	 * Parse_VerifyResult passes to DESede.Checkmac. Null makes both paths skip the key step, and
	 * Parse_ReturnCheck then leaves Return_CheckValue null.
	 */
	public void Init(byte[] inkey) {
		check_key = inkey;
	}

	/**
	 * 按手机型号查询本地数据库中的配置参数
	 * 
	 * @param modelnumber
	 *            手机型号
	 * @return 配置参数，未找到时为null
	 */
	@SuppressWarnings("rawtypes")
	private DBParameter getphoneParameter(String modelnumber) {
		// The map key includes its own "=" and is passed as the filter to queryDBParameterList;
		// only the first returned row is used.
		Map map = new HashMap();
		map.put("modelnumber=", modelnumber);
		logger.debug("手机型号:" + modelnumber);
		dboperator = DBManager.GetInstance(context);
		// An unfiltered query runs first. If it returns no rows, init is called on the manager
		// before the filtered lookup runs.
		List list = dboperator.queryDBParameterList(null);
		logger.debug("数据库总记录数" + list.size());
		if (list.size() == 0) {
			dboperator.init();
		}
		List result = dboperator.queryDBParameterList(map);
		if (result != null && result.size() > 0) {
			return (DBParameter) result.get(0);
		}
		return null;
	}

	/*********************** 用户交互命令*********************************************************************/

	/**
	 * 显示命令
	 * 
	 * @param content
	 *            显示内容
	 * @param timeout
	 *            超时时间（单位为秒）
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Cmd_Display(byte[] content, int timeout) {
		// 连接设备
		comm_connect();
		// 构造返回类
		comret = new CommandReturn();
		// waitACK sends the frame and waits for the handshake. The branches map its outcome: a
		// timeout gives RESULT_TIMEOUT plus OnNoAck, a g gives RESULT_EXIT, and a rejected
		// acknowledgement is parsed for its own result byte. A null acknowledgement frame gives
		// RESULT_CRCERR plus OnCheckCRCErr.
		AckData ackdd = waitACK(CMD.RQUEST_DISPLAY(content, timeout));
		if (ackdd.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else if (ackdd.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("USER EXIT");
		} else if (ackdd.AckOK == check_false) {
			if (ackdd.Ack_Recv != null) {
				Parse_Preliminary(ackdd.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
			} else {
				comret.Return_Result = RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
			}
		} else {
			logger.debug("收到了应答");
			// 初始化接收的通信数据帧
			byte[] resultdata;
			// 设置读头返回数据最长时间为数据请求帧中超时值增加3秒钟
			int maxtime = (timeout + 3) * 1000;
			try {
				// The seconds timeout becomes milliseconds with the three-second margin, so
				// timeout 30 waits up to 33000 ms. A null frame is reported through CRC_error, a g
				// through Exit_error and any other IOException through Timeout_error.
				resultdata = com_recv(maxtime);
				if (resultdata != null) {
					// 解析通信返回的数据帧
					Parse_Preliminary(resultdata, comret);
					logger.debug("回显结果" + Util.toHex(comret.Return_Result));
				} else {
					// CRC错
					CRC_error(comret);
				}
			} catch (g e) {
				Exit_error(comret);
			} catch (IOException e) {
				Timeout_error(comret);
			}
		}

		return comret;
	}

	/**
	 * 发送指定命令帧，需等待应答
	 * 
	 * @param sndframe
	 *            命令帧
	 * @param timeout
	 *            超时时间（单位为秒）
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Cmd_Transfer_WithACK(byte[] sndframe, int timeout) {
		// 连接设备
		comm_connect();
		// 构造返回类
		comret = new CommandReturn();
		// Same handshake flow as Cmd_Display, but with a frame the caller built. The frame is
		// written as given, apart from the check_key step inside comm_sendcmd. The same frame is
		// sent again if the first acknowledgement is rejected.
		AckData ackdd = waitACK(sndframe);
		if (ackdd.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else if (ackdd.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
		} else if (ackdd.AckOK == check_false) {
			if (ackdd.Ack_Recv != null) {
				Parse_Preliminary(ackdd.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
			} else {
				comret.Return_Result = RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
			}
		} else {
			// OnWaitingOper fires only after a good acknowledgement, just before the long wait for
			// the device's result.
			listener.OnWaitingOper();
			// 初始化接收的通信数据帧
			byte[] resultdata;
			// 设置读头返回数据最长时间为数据请求帧中超时值增加3秒钟
			int maxtime = (timeout + 3) * 1000;
			try {
				resultdata = com_recv(maxtime);
				if (resultdata != null) {
					// 解析通信返回的数据帧
					Parse_Preliminary(resultdata, comret);
				} else {
					// CRC错
					CRC_error(comret);
				}
			} catch (g e) {
				Exit_error(comret);
			} catch (IOException e) {
				Timeout_error(comret);
			}
		}

		return comret;
	}

	/**
	 * 发送指定命令帧，不等待应答
	 * 
	 * @param sndframe
	 *            命令帧
	 * @param timeout
	 *            超时时间（单位为秒）
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Cmd_Transfer_WithoutACK(byte[] sndframe, int timeout) {
		// Sends once and waits straight for the result, with no handshake or resend, so a lost
		// frame shows up only as a timeout after timeout + 3 seconds.
		comm_connect();
		// 发送请求帧
		comm_sendcmd(sndframe);
		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		// 设置读头返回数据最长时间为数据请求帧中超时值增加3秒钟
		int maxtime = (timeout + 3) * 1000;
		try {
			resultdata = com_recv(maxtime);
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
			} else {
				// CRC错
				CRC_error(comret);
			}
		} catch (g e) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * 提请客户选择服务项及金额
	 * 
	 * @param ServiceType
	 *            操作标志
	 * @param Amount
	 *            金额
	 * @param MenuType
	 *            选择模式字节数组
	 * @param timeout
	 *            超时时间（单位为秒）
	 * @return CreadReslt 命令返回类
	 */
	public CommandReturn Get_UserInput(int ServiceType, int Amount,
			int Weights, int Menus, byte[] MenuType, byte[] Title,
			int timeout) {
		// 连接设备
		comm_connect();
		// 构造返回类
		comret = new CommandReturn();
		// Handshaked like Cmd_Display. The menu and title bytes are placed in the request frame,
		// and the reply's data field becomes the user's choice.
		AckData ackdd = waitACK(CMD.RQUEST_USERINPUT(ServiceType, Amount,
				Weights, Menus, MenuType, Title, timeout));
		if (ackdd.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else if (ackdd.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
		} else if (ackdd.AckOK == check_false) {
			if (ackdd.Ack_Recv != null) {
				Parse_Preliminary(ackdd.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
			} else {
				comret.Return_Result = RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
			}
		} else {
			logger.error("收到了应答");
			listener.OnWaitingOper();
			// 初始化接收的通信数据帧
			byte[] resultdata;
			// 设置读头返回数据最长时间为数据请求帧中超时值增加3秒钟
			int maxtime = (timeout + 3) * 1000;
			try {
				resultdata = com_recv(maxtime);
				if (resultdata != null) {
					// 解析通信返回的数据帧
					Parse_Preliminary(resultdata, comret);
					// Parse_UserInput runs only when the reply carried data and its result byte is
					// 0. Otherwise Return_Userinput stays unset, and the caller must rely on
					// Return_Result.
					if (comret.Return_RecvData != null) {
						if (comret.Return_Result == 0) {
							// 解析用户输入
							Parse_UserInput(comret);
						}
					}

				} else {
					// CRC错
					CRC_error(comret);
				}
			} catch (g e) {
				Exit_error(comret);
			} catch (IOException e) {
				Timeout_error(comret);
			}
		}

		return comret;
	}

	/**
	 * 获取客户输入金额
	 * 
	 * @param timeout
	 *            超时时间（单位为秒）
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Get_Cash(int timeout) {
		// 连接设备
		comm_connect();
		// 构造返回类
		comret = new CommandReturn();
		// Handshaked amount entry; only the timeout goes into the request, and the same value,
		// plus three seconds, bounds the wait.
		AckData ackdd = waitACK(CMD.RQUEST_GETCASH(timeout));
		if (ackdd.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else if (ackdd.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("USER EXIT");
		} else if (ackdd.AckOK == check_false) {
			if (ackdd.Ack_Recv != null) {
				Parse_Preliminary(ackdd.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
			} else {
				comret.Return_Result = RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
			}
		} else {
			logger.error("收到了应答");
			listener.OnWaitingOper();
			// 初始化接收的通信数据帧
			byte[] resultdata;
			// 设置读头返回数据最长时间为数据请求帧中超时值增加3秒钟
			int maxtime = (timeout + 3) * 1000;
			try {
				resultdata = com_recv(maxtime);
				if (resultdata != null) {
					// 解析通信返回的数据帧
					Parse_Preliminary(resultdata, comret);
					// On result 0 the whole data field is copied into Return_Cash, with no length
					// check.
					if (comret.Return_RecvData != null) {
						if (comret.Return_Result == 0) {
							// 解析金额
							Parse_Cash(comret);
						}
					}
				} else {
					// CRC错
					CRC_error(comret);
				}
			} catch (g e) {
				Exit_error(comret);
			} catch (IOException e) {
				Timeout_error(comret);
			}
		}

		return comret;
	}

	/**
	 * 获取卡号
	 * 
	 * @param timeout
	 *            超时时间（单位为秒）
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Get_CardNo(int timeout) {
		// Card commands skip the handshake: the request is written directly, and the listener is
		// told to prompt for a card before the wait of up to timeout + 3 seconds.
		comm_connect();
		// 发送请求帧
		comm_sendcmd(CMD.RQUEST_GETCARDNO(timeout));
		listener.OnWaitingcard();
		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		// 设置读头返回数据最长时间为数据请求帧中超时值增加3秒钟
		int maxtime = (timeout + 3) * 1000;
		try {
			resultdata = com_recv(maxtime);
			// For the Lastreading "0" configuration, command.in.a(false) runs after the read
			// returns; both catch blocks repeat it, so every exit from this read makes that call.
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				command.in.a(false);
			}
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == 0) {
						// 解析卡号
						Parse_Cardno(comret);
					}
				}
			} else {
				CRC_error(comret);
			}
		} catch (g e) {
			command.in.a(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.a(false);
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * 提示请用户再刷卡
	 * 
	 * @param timeout
	 *            超时时间（单位为秒）
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Get_CardTrack(int timeout) {
		// Same flow as Get_CardNo, but the reply's data field holds track data and a trailing PAN
		// instead of a card number.
		comm_connect();
		// 发送请求帧
		comm_sendcmd(CMD.RQUEST_CARD(timeout));
		listener.OnWaitingcard();
		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		// 设置读头返回数据最长时间为数据请求帧中超时值增加3秒钟
		int maxtime = (timeout + 3) * 1000;
		try {
			resultdata = com_recv(maxtime);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				command.in.a(false);
			}
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				// Parse_Track gets the whole data field and needs at least 8 bytes, because the
				// last 8 are taken as the PAN.
				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == 0) {
						// 解析磁道数据
						Parse_Track(comret.Return_RecvData, comret);
					}
				}
			} else {
				CRC_error(comret);
			}
		} catch (g e) {
			command.in.a(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.a(false);
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * 提示请客户输入PIN
	 * 
	 * @param ServiceType
	 *            操作标志
	 * @param MaxPINLen
	 *            密码长度
	 * @param Amount
	 *            金额
	 * @param Pan
	 *            账号
	 * @param WorkKey
	 *            工作密钥
	 * @param timeout
	 *            超时时间（单位为秒）
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Get_PIN(int ServiceType, int MaxPINLen,
			byte[] Amount, byte[] Pan, byte[] WorkKey, int timeout) {
		// Written without a handshake. OnWaitingPin fires right after sending, and the Amount, Pan
		// and WorkKey bytes go into the request frame.
		comm_connect();
		// 发送请求帧
		comm_sendcmd(CMD.RQUEST_GETPIN(ServiceType, MaxPINLen,
				Amount, Pan, WorkKey, timeout));
		listener.OnWaitingPin();
		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		// 设置读头返回数据最长时间为数据请求帧中超时值增加3秒钟
		int maxtime = (timeout + 3) * 1000;
		try {
			resultdata = com_recv(maxtime);
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				if (comret.Return_RecvData != null) {
					// Parse_PIN copies the data field as is into Return_PSAMPIN, with no length
					// check against MaxPINLen.
					if (comret.Return_Result == 0) {
						// 解析密码
						Parse_PIN(comret.Return_RecvData, comret);
					}
				}
			} else {
				// CRC错
				CRC_error(comret);
			}
		} catch (g e) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}

		return comret;
	}

	/**
	 * 提示请客户输入PIN(有驱动控制)
	 * 
	 * @param ServiceType
	 *            操作标志
	 * @param Amount
	 *            金额
	 * @param Pan
	 *            帐号
	 * @param WorkKey
	 *            工作密钥
	 * @param timeout
	 *            超时
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Get_ExtConOperator(int ServiceType, byte[] Amount,
			byte[] Pan, byte[] WorkKey, int timeout) {
		// Handshaked. The reply's data field is laid out the way Parse_ConOper expects: optional
		// card number, track block, inferred PIN, then fixed PSAM number, terminal serial and MAC.
		comm_connect();
		// 发送请求帧
		byte[] sndframe = CMD.RQUEST_ExtConOper(ServiceType, Amount, Pan,
				WorkKey, timeout);// send command
		// 构造返回类
		comret = new CommandReturn();
		AckData ackdd = waitACK(sndframe);
		if (ackdd.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else if (ackdd.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
		} else if (ackdd.AckOK == check_false) {
			if (ackdd.Ack_Recv != null) {
				Parse_Preliminary(ackdd.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
			} else {
				comret.Return_Result = RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
			}
		} else {
			logger.error("收到了应答");
			listener.OnWaitingOper();
			// 初始化接收的通信数据帧
			byte[] resultdata;
			// 设置读头返回数据最长时间为数据请求帧中超时值增加3秒钟
			int maxtime = (timeout + 3) * 1000;
			try {

				resultdata = com_recv(maxtime);
				if (resultdata != null) {
					// 解析通信返回的数据帧
					Parse_Preliminary(resultdata, comret);
					if (comret.Return_RecvData != null) {
						if (comret.Return_Result == 0) {
							// 解析磁道密文，帐号，密码，MAC等
							Parse_ConOper(ServiceType, comret.Return_RecvData,
									comret);
						}
					}
				} else {
					CRC_error(comret);
					command.in.a(false);
				}
			} catch (g e) {
				Exit_error(comret);
				command.in.a(false);
			} catch (IOException e) {
				Timeout_error(comret);
				command.in.a(false);
			}
			// Leaves after the result wait. The CRC, exit and timeout branches have already made
			// the command.in.a(false) call; the successful-frame branch does not.
			return comret;
		}
		// Reached only after a timed-out, exited or rejected handshake, so those paths make the
		// command.in.a(false) call here.
		command.in.a(false);
		return comret;
	}

	/**
	 * 提示请客户输入PIN(有驱动控制)
	 * 
	 * @param ServiceType
	 *            操作标志
	 * @param MaxPINLen
	 *            密码最大长度
	 * @param MinPINLen
	 *            密码最小长度
	 * @param Ctrl
	 *            控制
	 * @param Amount
	 *            金额
	 * @param Pan
	 *            帐号
	 * @param timeout
	 *            超时
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Get_ExtCtrlConOperator(int ServiceType,
			int MaxPINLen, int MinPINLen, int Ctrl, byte DataEnceType,
			byte[] Amount, byte[] Pan, byte[] WorkKey, int timeout) {
		comm_connect();
		// 发送请求帧
		byte[] sndframe = CMD.RQUEST_ExtCtrlConOper(ServiceType, MaxPINLen,
				MinPINLen, Ctrl, DataEnceType, Amount, Pan, WorkKey, timeout);// send
		// 构造返回类
		comret = new CommandReturn();
		// Handshaked like Get_ExtConOperator, but the extra PIN-length, control and
		// encryption-type arguments go into the frame, and the reply is read by the flag-driven
		// parse_ExtCtrlOper.
		AckData ackdd = waitACK(sndframe);
		if (ackdd.AckOK == check_timeout) {
			listener.OnNoAck();
			comret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else if (ackdd.AckOK == check_exit) {
			comret.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
		} else if (ackdd.AckOK == check_false) {
			if (ackdd.Ack_Recv != null) {
				Parse_Preliminary(ackdd.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"
						+ Util.toHex(comret.Return_Result));
			} else {
				comret.Return_Result = RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
			}
		} else {
			listener.OnWaitingOper();
			// 初始化接收的通信数据帧
			byte[] resultdata;
			// 设置读头返回数据最长时间为数据请求帧中超时值增加3秒钟
			int maxtime = (timeout + 3) * 1000;
			try {

				resultdata = com_recv(maxtime);
				if (resultdata != null) {
					// 解析通信返回的数据帧
					Parse_Preliminary(resultdata, comret);
					if (comret.Return_RecvData != null) {
						if (comret.Return_Result == 0) {
							// 解析磁道密文，帐号，密码，MAC等
							parse_ExtCtrlOper(ServiceType,
									comret.Return_RecvData, comret);
						}
					}
				} else {
					CRC_error(comret);
				}
			} catch (g e) {
				Exit_error(comret);
			} catch (IOException e) {
				Timeout_error(comret);
			}
		}
		// Runs once after every outcome, failed handshakes and successful parses alike.
		command.in.a(false);
		return comret;
	}

	/*********************** 计算命令*********************************************************************/

	/**
	 * 取数据加密命令
	 * 
	 * @param ServiceType
	 *            业务类型
	 * @param encflag
	 *            加密标志
	 * @param Data
	 *            数据
	 * @param WorkKey
	 *            工作密钥
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Get_DataEnc(int ServiceType, int encflag, byte[] Data,
			byte[] WorkKey) {
		// No handshake: the data and work key are written, and the encrypted result comes back in
		// the data field.
		comm_connect();
		comm_sendcmd(CMD.RQUEST_GETDATAENC(ServiceType, encflag, Data, WorkKey));
		// 构造返回类
		comret = new CommandReturn();

		// 初始化接收的通信数据帧
		byte[] resultdata;
		try {
			// NORMAL_TIMEOUT (5000 ms) is used because this request takes no timeout argument.
			resultdata = com_recv(NORMAL_TIMEOUT);
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == 0) {
						Parse_GetDataEnc(comret);
					}
				}
			} else {
				// CRC错
				CRC_error(comret);
			}
		} catch (g e) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * 刷卡取加密磁道命令
	 * 
	 * @param ServiceType
	 *            业务类型
	 * @param encflag
	 *            加密标志
	 * @param WorkKey
	 *            工作密钥
	 * @param timeout
	 *            等待时间
	 * @return PSAMData 命令返回类
	 */
	public CommandReturn Get_EncTrack(int ServiceType, int encflag,
			byte[] WorkKey, int timeout) {
		// Forces the ringer mode and music volume again before each swipe request, undoing volume
		// changes made since the controller was created.
		setAudioVolume();
		comm_connect();
		comm_sendcmd(CMD.RQUEST_GETDES(ServiceType, encflag, WorkKey, timeout));
		listener.OnWaitingcard();
		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		// 设置读头返回数据最长时间为数据请求帧中超时值增加3秒钟
		int maxtime = (timeout + 3) * 1000;
		try {
			resultdata = com_recv(maxtime);
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == 0) {
						// Parse_DES splits the data field: everything but the last 8 bytes goes to
						// Return_PSAMTrack, and the last 8 go to Return_PAN.
						Parse_DES(comret.Return_RecvData, comret);
					}
				}
			} else {
				// CRC错
				CRC_error(comret);
			}
		} catch (g e) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * 获取MAC命令
	 * 
	 * @param ServiceType
	 *            业务类型
	 * @param MACLen
	 *            MAC运算数据长度
	 * @param MessageWithMacOffset
	 *            MAC运算数据偏移
	 * @param MessageWithMac
	 *            MAC运算数据
	 * @return ReturnData 命令返回类
	 */
	public CommandReturn Get_MAC(int ServiceType, int MACLen,
			byte[] MessageWithMacOffset, byte[] MessageWithMac) {
		// setAudioVolume runs before the connect, as in Get_EncTrack. The MAC request is built by
		// a static builder and waited on for 5000 ms.
		logger.debug("getMAC()");
		setAudioVolume();
		comm_connect();
		comm_sendcmd(ICommandConstant.RQUEST_GETMAC(ServiceType, MACLen,
				MessageWithMacOffset, MessageWithMac));

		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		try {
			resultdata = com_recv(NORMAL_TIMEOUT);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				command.in.a(false);
			}
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == 0) {

						// 解析MAC
						Parse_GetMAC(comret);
					}
				}
			} else {
				// CRC错
				CRC_error(comret);
			}
		} catch (g e) {
			command.in.a(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.a(false);
			Timeout_error(comret);
		}

		return comret;
	}

	/**
	 * MAC校验命令
	 * 
	 * @param ServiceType
	 *            业务类型
	 * @param MACLen
	 *            MAC运算数据长度
	 * @param MessageWithMacOffset
	 *            MAC运算数据偏移
	 * @param MessageWithMac
	 *            MAC运算数据
	 * @return PSAMData 命令返回类
	 */
	public CommandReturn Get_CheckMAC(int ServiceType, int MACLen,
			byte[] MessageWithMacOffset, byte[] MessageWithMac) {
		// Only the result byte carries the verdict of this check; the data field is never parsed.
		logger.debug("CheckMAC()");
		setAudioVolume();
		comm_connect();
		comm_sendcmd(CMD.RQUEST_CHECKMAC(ServiceType, MACLen,
				MessageWithMacOffset, MessageWithMac));

		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		try {
			resultdata = com_recv(NORMAL_TIMEOUT);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				command.in.a(false);
			}
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				logger.debug("返回的结果：" + comret.Return_Result);
			} else {
				// CRC错
				CRC_error(comret);
			}
		} catch (g e) {
			command.in.a(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.a(false);
			Timeout_error(comret);
		}

		return comret;
	}

	/**
	 * 获取密钥更新
	 * 
	 * @param TKey
	 *            主密钥
	 * @param WorkKey
	 *            工作密钥
	 * @param CheckValues
	 *            校验值
	 * @return comret 命令返回类
	 */
	public CommandReturn Get_RenewKey(byte[] TKey, byte[] WorkKey,
			byte[] CheckValues) {
		// Delegates with ServiceType 0.
		return Get_RenewKey(0, TKey, WorkKey, CheckValues);
	}

	/**
	 * 获取密钥更新
	 * 
	 * @param ServiceType
	 *            操作标志
	 * @param TKey
	 *            主密钥
	 * @param WorkKey
	 *            工作密钥
	 * @param CheckValues
	 *            校验值
	 * @return comret 命令返回类
	 */
	public CommandReturn Get_RenewKey(int ServiceType, byte[] TKey,
			byte[] WorkKey, byte[] CheckValues) {
		// Not handshaked. The result byte alone reports whether the device accepted the keys and
		// check values.
		comm_connect();
		comm_sendcmd(ICommandConstant.RQUEST_RENEWKEY(ServiceType, TKey,
				WorkKey, CheckValues));
		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		try {
			resultdata = com_recv(NORMAL_TIMEOUT);
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);

			} else {
				// CRC错
				CRC_error(comret);
			}
		} catch (g e) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}

		return comret;
	}

	/**
	 * 终端设备更新厂商与设备ID
	 * 
	 * @param VendorID
	 *            厂商ID
	 * @param TerID
	 *            设备ID
	 * @return comret 命令返回类
	 */
	public CommandReturn Get_RenewVendorTerID(byte[] VendorID, byte[] TerID) {
		// 连接设备
		comm_connect();
		// The vendor and terminal IDs are written into the request; only the result byte of the
		// reply is read.
		comm_sendcmd(CMD.RQUEST_RENEWVT(VendorID, TerID));
		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		try {
			resultdata = com_recv(NORMAL_TIMEOUT);
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
			} else {
				// CRC错
				CRC_error(comret);
			}
		} catch (g e) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * 取随机数命令
	 * 
	 * @param Len
	 *            随机数长度
	 * @return RandomData 命令返回类
	 */
	public CommandReturn Get_PsamRandom(int Len) {
		//连接设备
		comm_connect();
		// 发送请求帧
		comm_sendcmd(CMD.RQUEST_GETRANDOM(Len));
		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		// On result 0 the data field becomes Return_PSAMRandom; its length is not compared with
		// Len.
		try {
			resultdata = com_recv(NORMAL_TIMEOUT);
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == 0) {
						// 解析随机数
						Parse_Random(comret.Return_RecvData, comret);
					}
				}
			} else {
				// CRC错
				CRC_error(comret);
			}
		} catch (g e) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/***************************************/

	/*********************** 通用命令部分****************************************/
	/**
	 * 复位命令
	 * 
	 * @return
	 */
	public CommandReturn Get_CommExit() {
		// 复位读头
		comm_reset();
		// 连接设备
		comm_connect();
		// 发送请求帧
		comm_sendcmd(ICommandConstant.RQUEST_EXIT);
		// 构造返回数据类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		// comm_reset runs before connecting, and the exit frame is then waited on for 5000 ms.
		// command.in.a(false) follows every outcome. isDevicePresent uses this command as its test
		// of a freshly plugged reader.
		try {
			resultdata = com_recv(NORMAL_TIMEOUT);
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
			} else {
				// CRC错
				CRC_error(comret);
			}
			command.in.a(false);
		} catch (g e) {
			Exit_error(comret);
			command.in.a(false);
		} catch (IOException e) {
			Timeout_error(comret);
			logger.error("time out ");
			command.in.a(false);
		}
		return comret;
	}
	/**
	 * 读出电池电量
	 * 
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Get_CommBattery() {
		// 连接设备
		comm_connect();
		// 发送请求帧
		comm_sendcmd(ICommandConstant.RQUEST_BATLEVEL);
		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		try {
			resultdata = com_recv(NORMAL_TIMEOUT);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				command.in.a(false);
			}
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				// The battery data and check value are only logged here; callers read them from
				// Return_RecvData and Return_CheckValue.
				if (comret.Return_Result == 0
						&& comret.Return_RecvData != null
						&& comret.Return_CheckValue != null) {
					// 输出电量数据与校验值
					logger.debug("get data="
							+ Util.BinToHex(comret.Return_RecvData, 0,
									comret.Return_RecvData.length)
							+ "   get checkvalue="
							+ Util.BinToHex(comret.Return_CheckValue, 0,
									comret.Return_CheckValue.length));
				}
			} else {
				// CRC错
				CRC_error(comret);
			}
		} catch (g e) {
			command.in.a(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.a(false);
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * 终端设备获取PSAM卡号
	 * 
	 * @return PSAMData 命令返回类
	 */
	public CommandReturn Get_PsamNo() {
		// setAudioVolume runs first, then the KSN request is written with no handshake.
		logger.debug("Get_PsamNo");
		setAudioVolume();
		// 连接设备
		comm_connect();
		// 发送请求帧
		comm_sendcmd(ICommandConstant.RQUEST_GETKSN);
		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		try {
			int i = NORMAL_TIMEOUT;
			resultdata = com_recv(i);
			if (phoneParameter.getLastreading().equals("0")) {
				command.in.a(false);
			}
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				// Parse_PSAMNo runs whenever data is present, whatever the result byte says.
				if (comret.Return_RecvData != null) {
					// 解析PSAM卡号
					Parse_PSAMNo(comret);
				}
			} else {
				// CRC错
				CRC_error(comret);
			}

		} catch (g e) {
			command.in.a(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.a(false);
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * 终端设备获取PSAM卡号(支持多品牌)
	 * 
	 * @return PSAMData 命令返回类
	 */
	public CommandReturn Get_ExtPsamNo() {
		// 连接设备
		comm_connect();
		// 发送请求帧
		comm_sendcmd(ICommandConstant.RQUEST_GEEXTTKSN);
		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		try {
			resultdata = com_recv(NORMAL_TIMEOUT);
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				// As in Get_PsamNo, the parser runs on any result byte as long as data came back.
				if (comret.Return_RecvData != null) {
					// 解析PSAM卡号
					Parse_PSAMExtNo(comret);
				}
			} else {
				// CRC错
				CRC_error(comret);
			}
		} catch (g e) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}

		return comret;
	}

	/**
	 * 取厂商与终端ID
	 * 
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Get_VendorTerID() {
		// 连接设备
		comm_connect();
		// 发送请求帧
		comm_sendcmd(ICommandConstant.RQUEST_VT);
		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		try {
			resultdata = com_recv(NORMAL_TIMEOUT);
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				if (comret.Return_RecvData != null) {
					// Parse_VT reads two length-prefixed fields, the vendor and then the terminal
					// ID.
					if (comret.Return_Result == 0) {
						// 解析厂商与终端ID
						Parse_VT(comret.Return_RecvData, comret);
					}
				}
			} else {
				// 校验和错
				CRC_error(comret);
			}
		} catch (g e) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * 状态保持
	 * 
	 * @param ServiceType
	 *            命令运行方式
	 * @param StandbyInfo
	 *            内容
	 * @param timeout
	 *            等待时间（单位为秒）
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Get_UpdataStandby(int ServiceType, byte[] StandbyInfo,
			int timeout) {
		// 连接设备
		comm_connect();
		// 发送请求帧
		comm_sendcmd(CMD.RQUEST_Standby(ServiceType, StandbyInfo, timeout));
		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		try {

			// Waits NORMAL_TIMEOUT; the timeout argument only goes into the request frame.
			resultdata = com_recv(NORMAL_TIMEOUT);
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
			} else {
				// CRC错
				CRC_error(comret);
			}
		} catch (g e) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * 未实现，返回上次命令的返回类
	 * 
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Set_InfoRenew(int WaitFlag, byte[] data) {
		// Ignores its arguments and returns whatever the previous command stored in comret, which
		// is null if no command has run yet.
		return comret;
	}

	/**
	 * 未实现，返回上次命令的返回类
	 * 
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Set_CloseTimeReset(int Timer) {
		// Same behaviour as Set_InfoRenew: Timer is ignored and the previous comret is returned.
		return comret;
	}

	/**
	 * 通信频率的配置，未实现，返回上次命令的返回类
	 * 
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Set_FSKParameter(boolean Enlevle, boolean phonemode) {
		// Both flags are ignored; the previous comret is returned unchanged.
		return comret;
	}

	/**
	 * 透传指令
	 * 
	 * @param ServiceType
	 *            命令使用方式
	 * @param Order
	 *            指令
	 * @param Content
	 *            数据内容
	 * @param timeout
	 *            超时时间（单位为秒）
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Get_ThroughOrders(int ServiceType, int Order,
			byte[] Content, int timeout) {
		logger.debug("透传指令");
		comm_connect();
		comm_sendcmd(CMD.RQUEST_ThroughOrders(ServiceType, Order, Content,
				timeout));
		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		// Unlike the other commands, there is no three-second margin here: timeout 10 waits 10000
		// ms. Only IOException is caught around the read.
		int maxtime = timeout * 1000;
		try {
			resultdata = com_recv(maxtime);
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				logger.debug("返回结果：" + comret.Return_Result);
				// A result of -2, which Parse_Preliminary sets when verification fails, is still
				// parsed, so callers can see data alongside -2. Any other non-zero result leaves
				// Return_Order unset.
				if (comret.Return_Result != 0 && comret.Return_Result != -2) {
					logger.debug("返回错误");
				} else {
					Parse_ThroughOrders(comret.Return_RecvData, comret);
				}
			} else {
				// CRC错
				CRC_error(comret);
			}
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/******************************************************************/

	/********************* 其他命令 通用 *************************************************/
	/**
	 * 从键盘输入卡号
	 * 
	 * @param ServiceType
	 *            0：不需要用户确认，1：需要用户确认输入正确才返回
	 * @param MaxLen
	 *            最大长度
	 * @param MinLen
	 *            最小长度
	 * @param EndFlag
	 *            用户可结束输入的条件标志，0：无，1：退出键，2：# 号键
	 * @param timeout
	 *            超时时间（单位为秒）
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Get_ConOperator(int ServiceType, byte[] MaxLen,
			byte[] MinLen, byte[] EndFlag, int timeout) {
		// 连接设备
		comm_connect();
		// 发送请求帧
		comm_sendcmd(CMD.RQUEST_ConOper(ServiceType, MaxLen, MinLen, EndFlag,
				timeout));
		// 提示客户等待操作
		listener.OnWaitingOper();
		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		// 设置读头返回数据最长时间为数据请求帧中超时值增加3秒钟
		int maxtime = (timeout + 3) * 1000;
		// Keypad card-number entry without a handshake. The reply goes through Parse_ConOper only
		// on result 0, with ServiceType deciding whether a card number and PIN are read.
		try {
			resultdata = com_recv(maxtime);
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				if (comret.Return_RecvData != null) {
					if (comret.Return_Result == 0) {
						// 解析磁道密文，帐号，密码，MAC等
						Parse_ConOper(ServiceType, comret.Return_RecvData,
								comret);
					}
				}
			} else {
				// CRC错
				CRC_error(comret);
			}
		} catch (g e) {
			Exit_error(comret);
		} catch (IOException e) {
			Timeout_error(comret);
		}
		return comret;
	}

	/**
	 * 重传上次返回数据，可用于调试。
	 * 
	 * @param ServiceType
	 *            指定服务类别代码.
	 * @return CommandReturn 命令返回类
	 */
	public CommandReturn Get_CommReTrans(int ServiceType) {
		// 连接设备
		comm_connect();
		// 发送请求帧
		comm_sendcmd(ICommandConstant.RQUEST_RETRANS);
		// 构造返回类
		comret = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		try {
			// Asks the device to resend its previous reply, waits 5000 ms and calls
			// command.in.a(false) on every path.
			resultdata = com_recv(NORMAL_TIMEOUT);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				command.in.a(false);
			}
			
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, comret);
				if (comret.Return_RecvData != null) {
					// Parse_ReTrans chooses the parser from the command bytes of the resent frame.
					// ServiceType only feeds the parsers that need it.
					Parse_ReTrans(ServiceType, comret);
				}
			} else {
				// CRC错
				CRC_error(comret);
			}
		} catch (g e) {
			command.in.a(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.a(false);
			Timeout_error(comret);
		}
		return comret;
	}
	
	/*********************** 相关操作命令方法 *************************************************/
	/**
	 * 命令提交后判断是否握手成功
	 * 
	 * @return AckData 应答结果
	 */
	private AckData isAcceptSuccess() {
		// Reads one frame within 5000 ms and classifies it. A result byte of -128 is
		// check_success; any other byte or a null frame is check_false; g is check_exit; any other
		// IOException is check_timeout. Ack_Recv keeps the raw frame so callers can parse a
		// rejection.
		AckData cg = new AckData(this);
		byte[] ACK_Datarecv;
		try {
			ACK_Datarecv = com_recv(NORMAL_TIMEOUT);
			cg.Ack_Recv = ACK_Datarecv;
			if (ACK_Datarecv != null) {
				// The byte at offset 5 is read directly, so acknowledgements are not verified
				// against check_key.
				if (Parse_ReturnResult(ACK_Datarecv) == -128) {
					logger.error("recv ack ok");
					cg.AckOK = check_success;
					return cg;
				} else {
					logger.error("recv ack false");
					cg.AckOK = check_false;
					return cg;

				}
			} else {
				logger.error("recv ack null");
				cg.AckOK = check_false;
				return cg;

			}
		} catch (g e) {
			cg.AckOK = check_exit;
			return cg;
		} catch (IOException e) {
			cg.AckOK = check_timeout;
			return cg;
		}

	}

	/**
	 * 等待确认
	 * 
	 * @param sndframe
	 *            发送的数据
	 * @return AckData 对象
	 */
	private AckData waitACK(byte[] sndframe) {
		// Sends at most twice. A check_false after the first send triggers one resend and a second
		// wait; timeouts and exits are returned without a retry.
		AckData cg = new AckData(this);
		comm_sendcmd(sndframe);
		cg = isAcceptSuccess();
		if (cg.AckOK == check_false) {
			logger.error("send again");
			comm_sendcmd(sndframe);
			cg = isAcceptSuccess();
		}
		return cg;
	}

	/**
	 * 通信连接
	 */
	private void comm_connect() {
		// Applies phoneParameter through setf2fFrequency and connects with a 5000 ms limit before
		// every command. A failed connect only raises OnConnectErr, and the calling command still
		// goes on to send and wait.
		try {
			logger.debug("phoneParameter is" + phoneParameter);
			command.setf2fFrequency(phoneParameter);
			command.connect(5000, true, phoneParameter);
			if (phoneParameter.getLastreading().equals("0")) {
				command.in.a(true);
			}

		} catch (IOException e) {
			listener.OnConnectErr();
			e.printStackTrace();

		}

	}

	/**
	 * 通信数据发送
	 * 
	 * @param snddata
	 *            发送的数据
	 */
	private void comm_sendcmd(byte[] snddata) {
		// The null check on command.in is done only on this path and in com_recv; the other
		// command.in calls in this class assume it is set.
		if (phoneParameter.getLastreading().equals("0")) {
			logger.debug("command: " + command);
			logger.debug("command.in: " + command.in);
			if (command.in != null) {
				command.in.a(true);
			}
		}
		// With a key set, command.write receives the array returned by DESede.calmac. If that call
		// throws, nothing is written and only OnKeyError is raised.
		if (check_key != null) {
			try {
				byte[] snddata1;
				snddata1 = DESede.calmac(snddata, check_key);
				command.write(snddata1);
			} catch (Exception e) {
				listener.OnKeyError();
				logger.error("input key error");
			}
		} else {
			command.write(snddata);
		}
	}

	/**
	 * 手机端数据接收
	 * 
	 * @param overtime
	 *            超时时间（单位为毫秒）
	 * @return resultdata 返回的数据帧
	 */
	private byte[] com_recv(int overtime) throws g, IOException {
		// Wraps the blocking read in command.in.a(true) and command.in.a(false) for Lastreading
		// "0". Exceptions from read propagate to the caller and skip the closing call, so callers
		// that need it repeat that call in their catch blocks.
		if (phoneParameter.getLastreading().equals("0") && command.in != null) {
			command.in.a(true);
		}
		recv = command.read(overtime);
		if (phoneParameter.getLastreading().equals("0") && command.in != null) {
			command.in.a(false);
		}
		return recv;
	}

	/**
	 * 检测是否退出
	 * 
	 * @param resultdata
	 *            数据
	 * @return boolean 是否退出
	 */
	private boolean check_exit(byte[] resultdata) {
		// Compares the command pair and the result byte, offsets 3 to 5, against fixed values; the
		// frame needs at least 6 bytes.
		if (resultdata[3] == 0x09 && resultdata[4] == 0x07
				&& resultdata[5] == 0x0A) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 连接后，发送命令后，设备无响应，超出最长等待时间
	 * 
	 * @param cr
	 *            命令返回类
	 */
	private void Timeout_error(CommandReturn cr) {
		// All three result helpers ignore a null CommandReturn. Timeout_error and CRC_error also
		// notify the listener, while Exit_error only logs.
		if (cr != null) {
			cr.Return_Result = RESULT_TIMEOUT;
			listener.OnTimeout();
			logger.debug("返回结果" + Util.toHex(cr.Return_Result));
			logger.error("命令处理超时");
		}
	}

	/**
	 * 发送命令后，读头发来的返回帧校验和错，CRC错
	 * 
	 * @param cr
	 *            命令返回类
	 */
	private void CRC_error(CommandReturn cr) {
		if (cr != null) {
			cr.Return_Result = RESULT_CRCERR;
			listener.OnCheckCRCErr();
			logger.debug("返回结果" + Util.toHex(cr.Return_Result));
			logger.error("校验和错误");
		}
	}

	/**
	 * 用户退出错误
	 * 
	 * @param cr
	 *            命令返回类
	 */
	private void Exit_error(CommandReturn cr) {
		if (cr != null) {
			cr.Return_Result = RESULT_EXIT;
			logger.debug("返回结果" + Util.toHex(cr.Return_Result));
			logger.error("用户退出");
		}
	}

	/**
	 * 解析通信返回数据帧业务命令相同部分，公共部分
	 * 
	 * @param recvdata
	 *            接受数据
	 * @param cr
	 *            命令返回类
	 */
	private void Parse_Preliminary(byte[] recvdata, CommandReturn cr) {
		// Splits the reply header: byte 2 is the version, bytes 3-4 the command, byte 5 the result
		// and bytes 6-7 the data length, with data starting at byte 8. A frame shorter than 6
		// bytes throws ArrayIndexOutOfBoundsException here.
		cr.Return_Version = Parse_ReturnVersion(recvdata);
		cr.Return_Cmd = Parse_ReturnCmd(recvdata);
		cr.Return_Result = Parse_ReturnResult(recvdata);
		cr.Return_RecvData = Parse_ReturnData(recvdata);
		cr.Return_CheckValue = Parse_ReturnCheck(recvdata);
		String temp = TypeConversion.byte2hex(cr.Return_Cmd);
		// When verification fails, the result byte is replaced by -2. Frames whose command bytes
		// render as "0200" keep their own result byte even if the check fails.
		if (Parse_VerifyResult(recvdata, check_key) || temp.equals("0200")) {
		} else {
			logger.debug("校验不对返回 FE");
			cr.Return_Result = -2;
		}

	}

	/**
	 * 重传解析帧业务数据内容
	 * 
	 * @param ServiceType
	 *            操作标志
	 * @param cr
	 *            命令返回类
	 */
	private void Parse_ReTrans(int ServiceType, CommandReturn cr) {
		// Dispatches on the command bytes. CMD_CONOPER and CMD_EXTCONOPER share Parse_ConOper. A
		// command missing from this chain leaves only the header fields filled.
		byte[] CMDslist = cr.Return_Cmd;
		if (cr.Return_RecvData != null) {
			if (Arrays.equals(CMDslist, Trans_cmd.CMD_PSAMNO)) {
				Parse_PSAMNo(cr);
			} else if (Arrays.equals(CMDslist, Trans_cmd.CMD_PSAMRANDOM)) {
				Parse_Random(cr.Return_RecvData, cr);
			} else if (Arrays.equals(CMDslist, Trans_cmd.CMD_PIN)) {
				Parse_PIN(cr.Return_RecvData, cr);
			} else if (Arrays.equals(CMDslist, Trans_cmd.CMD_MAC)) {
				Parse_GetMAC(cr);
			} else if (Arrays.equals(CMDslist, Trans_cmd.CMD_DES)) {
				Parse_DES(cr.Return_RecvData, cr);
			} else if (Arrays.equals(CMDslist, Trans_cmd.CMD_CONOPER)) {
				Parse_ConOper(ServiceType, cr.Return_RecvData, cr);
			} else if (Arrays.equals(CMDslist, Trans_cmd.CMD_EXTPSAMNO)) {
				Parse_PSAMExtNo(cr);
			} else if (Arrays.equals(CMDslist, Trans_cmd.CMD_EXTCONOPER)) {
				Parse_ConOper(ServiceType, cr.Return_RecvData, cr);
			} else if (Arrays.equals(CMDslist, Trans_cmd.CMD_GETVT)) {
				Parse_VT(cr.Return_RecvData, cr);
			} else if (Arrays.equals(CMDslist, Trans_cmd.CMD_EXTCTRLCONOPER)) {
				parse_ExtCtrlOper(ServiceType, cr.Return_RecvData, cr);
			} else if (Arrays.equals(CMDslist, Trans_cmd.CMD_CARDNO)) {
				Parse_Cardno(cr);
			} else if (Arrays.equals(CMDslist, Trans_cmd.CMD_CARD)) {
				Parse_Track(cr.Return_RecvData, cr);
			}
		}

	}

	/**
	 * 获取数据帧版本信息
	 * 
	 * @param databuf
	 *            返回的数据帧
	 * @return 返回版本信息
	 */
	private byte Parse_ReturnVersion(byte[] databuf) {

		return databuf[2];
	}

	/**
	 * 获取数据帧命令码
	 * 
	 * @param databuf
	 *            返回的数据帧
	 * @return 返回命令码
	 */
	private byte[] Parse_ReturnCmd(byte[] databuf) {
		byte[] retdata = new byte[2];
		// Copies the two command bytes at offsets 3-4 into a new array, which is why Arrays.equals
		// is used to compare them.
		System.arraycopy(databuf, 3, retdata, 0, 2);
		return retdata;
	}

	/**
	 * 获取数据帧应答结果
	 * 
	 * @param databuf
	 *            返回的数据帧
	 * @return 返回应答结果
	 */
	private byte Parse_ReturnResult(byte[] databuf) {

		return databuf[5];
	}

	/**
	 * 获取数据帧数据
	 * 
	 * @param databuf
	 *            返回的数据帧
	 * @return 返回数据
	 */
	private byte[] Parse_ReturnData(byte[] databuf) {

		if (databuf.length < 8) {
			return null;
		}
		// The length is big-endian and unsigned: bytes 0x01 0x2C give 300, so the frame must hold
		// at least 308 bytes. A zero length or a frame that is too short returns null, and the
		// command methods treat that as no data.
		int len = Util.UnB(databuf[6]) * 256 + Util.UnB(databuf[7]);
		if (len != 0 && 8 + len <= databuf.length) {
			byte[] retdata = new byte[len];
			System.arraycopy(databuf, 8, retdata, 0, len);
			return retdata;
		} else {
			return null;
		}
	}

	/**
	 * 获取数据帧校验和
	 * 
	 * @param databuf
	 *            返回的数据帧
	 * @return 返回校验和
	 */
	private byte[] Parse_ReturnCheck(byte[] databuf) {
		if (check_key != null) {// 包含key

			byte[] retdata = new byte[4];
			// If bytes 0-1 hold the frame length minus two, this copies the frame's last four
			// bytes. Example: recallen 20 means a frame of at least 22 bytes, and bytes 18-21 are
			// taken.
			int recallen = Util.UnB(databuf[0]) * 256 + Util.UnB(databuf[1]);
			if (recallen < 2 || recallen + 2 > databuf.length) {
				return null;
			}
			System.arraycopy(databuf, recallen - 2, retdata, 0, 4);
			return retdata;
		} else {// 不涉及key
			byte[] retdata = null;
			return retdata;
		}
	}

	/**
	 * 手机端校验数据
	 * 
	 * @param databuf
	 *            数据帧
	 * @param check_key
	 *            校验密钥
	 * @return true:校验通过，false校验不通过
	 */
	private boolean Parse_VerifyResult(byte[] databuf, byte[] check_key) {
		if (check_key != null) {// 包含key
			if (databuf.length < 6) {
				return false;
			}
			byte[] receivedMac = new byte[4];
			// The check covers everything after the two length bytes up to the last four. A
			// 30-byte frame checks bytes 2-25 (24 bytes) against bytes 26-29. Any exception from
			// Checkmac raises OnKeyError and counts as a failure.
			byte[] parcalc = new byte[databuf.length - 6];
			System.arraycopy(databuf, databuf.length - 4, receivedMac, 0, 4);
			System.arraycopy(databuf, 2, parcalc, 0, databuf.length - 6);
			try {
				return Arrays.equals(receivedMac,
						DESede.Checkmac(parcalc, check_key));
			} catch (Exception e) {
				this.listener.OnKeyError();
				e.printStackTrace();
				return false;
			}
		} else {// 不包含key
			return true;
		}
	}

	/**
	 * 解析获取磁道数据
	 * 
	 * @param ext
	 *            磁道数据
	 * @param cr
	 *            命令返回类
	 */
	private void Parse_Track(byte[] ext, CommandReturn cr) {
		// Expected layout: one or two track segments separated by one or more 0xFF bytes, followed
		// by an 8-byte PAN.
		if (ext == null || ext.length < 8) {
			return;
		}

		cr.Return_PAN = new byte[8];
		System.arraycopy(ext, ext.length - 8, cr.Return_PAN, 0, 8);
		logger.debug("PAN：" + Util.BinToHex(cr.Return_PAN, 0, cr.Return_PAN.length));

		int recallen = ext.length - 8;
		int predata_pointer = 0;
		int track12data_len = 0;
		int track12data_pointer = 0;
		int track13data_len = 0;
		int track13data_pointer = 0;

		// The first segment runs from index 0 up to the first 0xFF. If no 0xFF occurs before the
		// PAN, it takes everything and there is no second segment.
		while (predata_pointer < recallen && ext[predata_pointer] != (byte) 0xFF) {
			predata_pointer++;
		}
		track12data_len = predata_pointer;
		track12data_pointer = 0;

		byte[] trackdata1 = new byte[track12data_len];
		System.arraycopy(ext, track12data_pointer, trackdata1, 0,
				track12data_len);

		// 跳过分隔的0xFF
		while (predata_pointer < recallen && ext[predata_pointer] == (byte) 0xFF) {
			predata_pointer++;
		}
		track13data_pointer = predata_pointer;

		// The second segment starts after the run of 0xFF bytes and ends at the next 0xFF or at
		// the PAN.
		while (predata_pointer < recallen && ext[predata_pointer] != (byte) 0xFF) {
			predata_pointer++;
		}

		track13data_len = predata_pointer - track13data_pointer;

		byte[] trackdata2 = null;
		if (track13data_len != 0) {
			trackdata2 = new byte[track13data_len];
			System.arraycopy(ext, track13data_pointer, trackdata2, 0,
					track13data_len);
		}

		// 按长度区分二磁道与三磁道
		if (trackdata1.length >= 21) {// 三磁道

			// A first segment of 21 bytes or more is stored as track 3, a shorter one as track 2.
			// A second segment always overwrites Return_Track3. Example: 19 bytes, 0xFF, 40 bytes
			// and an 8-byte PAN give a 19-byte track 2 and a 40-byte track 3.
			cr.Return_Track3 = trackdata1;
			logger.debug("三磁道数据：" + Util.BinToHex(cr.Return_Track3, 0,
					cr.Return_Track3.length));
		} else {// 二磁道
			cr.Return_Track2 = trackdata1;
			logger.debug("二磁道数据：" + Util.BinToHex(cr.Return_Track2, 0,
					cr.Return_Track2.length));
		}
		if (trackdata2 != null) {
			cr.Return_Track3 = trackdata2;
			logger.debug("三磁道数据：" + Util.BinToHex(cr.Return_Track3, 0,
					cr.Return_Track3.length));
		}
	}

	/**
	 * 解析获取磁道数据（不带用户PAN）
	 * 
	 * @param ext
	 *            磁道数据
	 * @param cr
	 *            命令返回类
	 */
	private void Parse_TrackNoPan(byte[] ext, CommandReturn cr) {
		if (ext == null) {
			return;
		}

		// Same split as Parse_Track, but over the whole array, because no PAN trailer is expected;
		// parse_ExtCtrlOper calls it for plain track blocks.
		int recallen = ext.length;
		int predata_pointer = 0;
		int track12data_len = 0;
		int track12data_pointer = 0;
		int track13data_len = 0;
		int track13data_pointer = 0;

		while (predata_pointer < recallen && ext[predata_pointer] != (byte) 0xFF) {
			predata_pointer++;
		}
		track12data_len = predata_pointer;
		track12data_pointer = 0;

		byte[] trackdata1 = new byte[track12data_len];
		System.arraycopy(ext, track12data_pointer, trackdata1, 0,
				track12data_len);

		// 跳过分隔的0xFF
		while (predata_pointer < recallen && ext[predata_pointer] == (byte) 0xFF) {
			predata_pointer++;
		}
		track13data_pointer = predata_pointer;

		while (predata_pointer < recallen && ext[predata_pointer] != (byte) 0xFF) {
			predata_pointer++;
		}

		track13data_len = predata_pointer - track13data_pointer;

		byte[] trackdata2 = null;
		if (track13data_len != 0) {
			trackdata2 = new byte[track13data_len];
			System.arraycopy(ext, track13data_pointer, trackdata2, 0,
					track13data_len);
		}

		// 按长度区分二磁道与三磁道
		if (trackdata1.length >= 21) {// 三磁道

			cr.Return_Track3 = trackdata1;
			logger.debug("三磁道数据：" + Util.BinToHex(cr.Return_Track3, 0,
					cr.Return_Track3.length));
		} else {// 二磁道
			cr.Return_Track2 = trackdata1;
			logger.debug("二磁道数据：" + Util.BinToHex(cr.Return_Track2, 0,
					cr.Return_Track2.length));
		}
		if (trackdata2 != null) {
			cr.Return_Track3 = trackdata2;
			logger.debug("三磁道数据：" + Util.BinToHex(cr.Return_Track3, 0,
					cr.Return_Track3.length));
		}
	}

	/**
	 * 解析随机数
	 * 
	 * @param data
	 *            随机数
	 * @param cr
	 *            命令返回类
	 */
	private void Parse_Random(byte[] data, CommandReturn cr) {
		if (data == null) {
			return;
		} else {
			// Stores the data field as is; no length or content check is made.
			cr.Return_PSAMRandom = data;
			logger.debug("返回随机数：" + Util.BinToHex(comret.Return_PSAMRandom, 0,
					comret.Return_PSAMRandom.length));
		}
	}

	/**
	 * 解析密码
	 * 
	 * @param data
	 *            密码
	 * @param cr
	 *            命令返回类
	 */
	private void Parse_PIN(byte[] data, CommandReturn cr) {
		if (data == null) {
			return;
		} else {
			// Stores the data field as is.
			cr.Return_PSAMPIN = data;
			logger.debug("返回的PIN:" + Util.BinToHex(comret.Return_PSAMPIN, 0,
					comret.Return_PSAMPIN.length));
		}
	}

	/**
	 * 解析帐号
	 * 
	 * @param cr
	 *            命令返回类
	 */
	private void Parse_Cardno(CommandReturn cr) {
		if (cr.Return_RecvData == null) {
			return;
		} else {
			// The card number is the whole data field, with no length check.
			cr.Return_CardNo = cr.Return_RecvData;
			logger.debug("card no="
					+ Util.BinToHex(cr.Return_CardNo, 0, cr.Return_CardNo.length));
		}
	}

	/**
	 * 解析用户输入金额
	 * 
	 * @param cr
	 *            命令返回类
	 */
	private void Parse_Cash(CommandReturn cr) {
		if (cr.Return_RecvData == null) {
			return;
		} else {
			cr.Return_Cash = cr.Return_RecvData;
			logger.debug("用户输入金额"
					+ Util.BinToHex(cr.Return_Cash, 0, cr.Return_Cash.length));
		}
	}

	/**
	 * 解析用户输入
	 * 
	 * @param cr
	 *            命令返回类
	 */
	private void Parse_UserInput(CommandReturn cr) {
		if (cr.Return_RecvData == null) {
			return;
		} else {
			cr.Return_Userinput = cr.Return_RecvData;
			logger.debug("用户输入" + Util.BinToHex(cr.Return_Userinput, 0,
					cr.Return_Userinput.length));
		}
	}

	/**
	 * 解析PSAM卡号与终端号
	 * 
	 * @param cr
	 *            命令返回类
	 */
	private void Parse_PSAMNo(CommandReturn cr) {
		// Fixed layout: bytes 0-7 are the PSAM number and bytes 8-17 the terminal serial. Fewer
		// than 18 bytes keeps only the PSAM number, fewer than 8 clears both, and bytes past 17
		// are ignored.
		if (cr.Return_RecvData != null && cr.Return_RecvData.length >= 8) {
			byte[] psamno = new byte[8];
			System.arraycopy(cr.Return_RecvData, 0, psamno, 0, 8);
			cr.Return_PSAMNo = psamno;
			logger.debug("返回卡号：" + Util.BinToHex(cr.Return_PSAMNo, 0,
					cr.Return_PSAMNo.length));
			if (cr.Return_RecvData.length < 18) {
				cr.Return_TerSerialNo = null;
				return;
			}
			byte[] terno = new byte[10];
			System.arraycopy(cr.Return_RecvData, 8, terno, 0, 10);
			cr.Return_TerSerialNo = terno;
			logger.debug("返回终端号：" + Util.BinToHex(cr.Return_TerSerialNo, 0,
					cr.Return_TerSerialNo.length));
			return;
		}
		cr.Return_PSAMNo = null;
		cr.Return_TerSerialNo = null;
	}

	/**
	 * 解析PSAM卡号、终端ID与版本信息(支持多品牌)
	 * 
	 * @param cr
	 *            命令返回类
	 */
	private void Parse_PSAMExtNo(CommandReturn cr) {
		// Unlike Parse_PSAMNo, null data leaves any existing fields untouched.
		if (cr.Return_RecvData == null) {
			return;
		}
		if (cr.Return_RecvData.length < 8) {
			cr.Return_PSAMNo = null;
			cr.Return_TerSerialNo = null;
			cr.Return_TerVersion = null;
			return;
		}
		cr.Return_PSAMNo = new byte[8];
		System.arraycopy(cr.Return_RecvData, 0, cr.Return_PSAMNo, 0, 8);
		logger.debug("PSAM卡号=" + Util.BinToHex(cr.Return_PSAMNo, 0, 8));
		if (cr.Return_RecvData.length < 18) {
			cr.Return_TerSerialNo = null;
			cr.Return_TerVersion = null;
			return;
		}
		cr.Return_TerSerialNo = new byte[10];
		System.arraycopy(cr.Return_RecvData, 8, cr.Return_TerSerialNo, 0, 10);
		logger.debug("   终端ID=" + Util.BinToHex(cr.Return_TerSerialNo, 0, 10));
		if (cr.Return_RecvData.length > 18) {
			// 第18字节为版本信息长度
			int verlen = Util.UnB(cr.Return_RecvData[18]);
			// Byte 18 gives the version length. With 25 bytes of data and byte 18 = 6, the version
			// is bytes 19-24; a length of 7 would need 26 bytes, so the version is cleared
			// instead. A zero length leaves Return_TerVersion as it was.
			if (19 + verlen > cr.Return_RecvData.length) {
				cr.Return_TerVersion = null;
				return;
			}
			if (verlen != 0) {
				cr.Return_TerVersion = new byte[verlen];
				System.arraycopy(cr.Return_RecvData, 19, cr.Return_TerVersion,
						0, verlen);
				logger.debug("    版本信息=" + Util.BytesToString(
						cr.Return_TerVersion, 0, cr.Return_TerVersion.length));
			}
			return;
		}
		cr.Return_TerVersion = null;
	}

	/**
	 * 解析MAC
	 * 
	 * @param cr
	 *            命令返回类
	 */
	private void Parse_GetMAC(CommandReturn cr) {
		if (cr.Return_RecvData == null) {
			return;
		} else {
			cr.Return_PSAMMAC = cr.Return_RecvData;
			logger.debug("返回的MAC:" + Util.BinToHex(cr.Return_PSAMMAC, 0,
					cr.Return_PSAMMAC.length));
		}
	}

	/**
	 * 解析数据加密返回数据
	 * 
	 * @param cr
	 *            命令返回类
	 */
	private void Parse_GetDataEnc(CommandReturn cr) {
		if (cr.Return_RecvData == null) {
			return;
		} else {
			cr.Return_DataEnc = cr.Return_RecvData;
			logger.debug("返回的DataEnc:" + Util.BinToHex(cr.Return_DataEnc, 0,
					cr.Return_DataEnc.length));
		}
	}

	/**
	 * 解析终端序列号与厂商
	 * 
	 * @param data
	 *            厂商与终端ID
	 * @param bt
	 *            命令返回类
	 */
	private void Parse_VT(byte[] data, CommandReturn bt) {
		if (data == null || data.length == 0) {
			bt.Return_Vendor = null;
			bt.Return_TerID = null;
			return;
		}
		// Two length-prefixed fields, vendor then terminal ID. For example 03 'A' 'B' 'C' 02 'X'
		// 'Y' gives a 3-byte vendor and a 2-byte ID. A length that runs past the end stops
		// parsing, and a zero length skips the field.
		int posnow = 0;
		int currentlen = 0;
		currentlen = Util.UnB(data[posnow]);
		posnow += 1;
		if (posnow + currentlen > data.length) {
			return;
		}
		if (currentlen != 0) {
			bt.Return_Vendor = new byte[currentlen];
			System.arraycopy(data, posnow, bt.Return_Vendor, 0, currentlen);
			logger.debug("return vendor="
					+ Util.BinToHex(bt.Return_Vendor, 0, bt.Return_Vendor.length));
			posnow += currentlen;
		}

		if (posnow >= data.length) {
			return;
		}
		currentlen = Util.UnB(data[posnow]);
		posnow += 1;
		if (posnow + currentlen > data.length) {
			return;
		}
		if (currentlen != 0) {
			bt.Return_TerID = new byte[currentlen];
			System.arraycopy(data, posnow, bt.Return_TerID, 0, currentlen);
			logger.debug("ter id="
					+ Util.BinToHex(bt.Return_TerID, 0, bt.Return_TerID.length));
		}

	}

	/**
	 * 解析密钥更新清密码连接命令数据
	 * 
	 * @param ServiceType
	 *            操作标志
	 * @param data
	 *            数据
	 * @param cr
	 *            命令返回类
	 */
	private void Parse_ConOper(int ServiceType, byte[] data, CommandReturn cr) {
		if (data == null) {
			return;
		}
		// Reads in order: a length-prefixed card number (only for ServiceType 2 or 3), a
		// length-prefixed track block, a PIN whose length is inferred, then a fixed 8-byte PSAM
		// number, 10-byte terminal serial and 8-byte MAC. Any step that would run past the end
		// stops parsing and keeps the fields already set.
		int posnow = 0;
		int currentlen = 0;

		if (ServiceType == 0) {

		} else if (ServiceType == 2 || ServiceType == 3) {// 选择用户卡号标志

			currentlen = Util.UnB(data[posnow]);
			posnow++;
			if (posnow + currentlen > data.length) {
				return;
			}
			if (currentlen != 0) {
				cr.Return_CardNo = new byte[currentlen];
				System.arraycopy(data, posnow, cr.Return_CardNo, 0, currentlen);
				logger.debug("输入卡号："
						+ Util.BinToHex(cr.Return_CardNo, 0, currentlen));
				posnow += currentlen;
			}
		}
		currentlen = Util.UnB(data[posnow]);
		posnow++;
		if (posnow + currentlen > data.length) {
			return;
		}
		if (currentlen != 0) {
			cr.Return_PSAMTrack = new byte[currentlen];
			System.arraycopy(data, posnow, cr.Return_PSAMTrack, 0, currentlen);
			logger.debug("磁道密文："
					+ Util.BinToHex(cr.Return_PSAMTrack, 0, currentlen));

			posnow += currentlen;
		}

		if (ServiceType != 0) {
			// 剩余长度去掉PSAM卡号(8)、终端序列号(10)、MAC(8)后为密码长度
			int temp = data.length - posnow - 11 - 15;
			// The PIN has no length byte. With 40 bytes left after the track block it gets 40 - 26
			// = 14 bytes. With ServiceType 0 no PIN is read, and the PSAM number follows the track
			// block directly.
			currentlen = temp;
			if (posnow + currentlen > data.length) {
				return;
			}
			if (currentlen > 0) {
				cr.Return_PSAMPIN = new byte[currentlen];
				System.arraycopy(data, posnow, cr.Return_PSAMPIN, 0, currentlen);
				logger.debug("密码：" + Util.BinToHex(cr.Return_PSAMPIN, 0, currentlen));

				posnow += currentlen;
			}

		}

		currentlen = 8; // psam卡号长度为8
		if (posnow + currentlen > data.length) {
			return;
		}
		cr.Return_PSAMNo = new byte[currentlen];
		System.arraycopy(data, posnow, cr.Return_PSAMNo, 0, currentlen);
		logger.debug("PSAM卡号：" + Util.BinToHex(cr.Return_PSAMNo, 0, currentlen));
		posnow += currentlen;

		currentlen = 10;// 终端编号的长度为10
		if (posnow + currentlen > data.length) {
			return;
		}
		cr.Return_TerSerialNo = new byte[currentlen];
		System.arraycopy(data, posnow, cr.Return_TerSerialNo, 0, currentlen);
		logger.debug("终端序列号："
				+ Util.BinToHex(cr.Return_TerSerialNo, 0, currentlen));
		posnow += currentlen;

		currentlen = 8;// mac长度为8
		if (posnow + currentlen > data.length) {
			return;
		}
		cr.Return_PSAMMAC = new byte[currentlen];
		System.arraycopy(data, posnow, cr.Return_PSAMMAC, 0, currentlen);
		logger.debug("MAC：" + Util.BinToHex(cr.Return_PSAMMAC, 0, currentlen));

	}

	/**
	 * 密钥更新清密码连接新扩展指令
	 * 
	 * @param ServiceType
	 *            操作标志
	 * @param data
	 *            解析数据
	 * @param cr
	 *            命令返回类
	 */
	private void parse_ExtCtrlOper(int ServiceType, byte[] data,
			CommandReturn cr) {
		if (data == null) {
			return;
		}
		int posnow = 0;
		int currentlen = 0;

		currentlen = data.length;
		// The first byte is a flag set that decides which fields follow; every later field carries
		// a one-byte length prefix. Example: flags 0x28 with ServiceType 1 reads an encrypted card
		// number, a plain track block and then a PIN.
		int flageOper = 0xff & data[0];
		posnow += 1;

		// 选择用户卡号标志
		if (ServiceType == 2 || ServiceType == 3) {
			currentlen = Util.UnB(data[posnow]);
			posnow++;
			if (posnow + currentlen > data.length) {
				return;
			}
			if (currentlen != 0) {
				cr.Return_CardNo = new byte[currentlen];
				System.arraycopy(data, posnow, cr.Return_CardNo, 0, currentlen);
				logger.debug("输入卡号："
						+ Util.BinToHex(cr.Return_CardNo, 0, currentlen));
				posnow += currentlen;
			}
		}

		// Bit 0x08 marks an encrypted card number stored in Return_ENCCardNo.
		if ((flageOper & 0x08) == 0x08) {
			// 帐号密文
			currentlen = Util.UnB(data[posnow]);
			posnow++;
			if (posnow + currentlen > data.length) {
				return;
			}
			if (currentlen != 0) {
				cr.Return_ENCCardNo = new byte[currentlen];
				System.arraycopy(data, posnow, cr.Return_ENCCardNo, 0,
						currentlen);
				logger.debug("卡号密文："
						+ Util.BinToHex(cr.Return_ENCCardNo, 0, currentlen));
				posnow += currentlen;
			}
		}

		// Bit 0x20 selects a plain track block, which Parse_TrackNoPan splits into Return_Track2
		// and Return_Track3. Without it, the block is stored whole as Return_PSAMTrack.
		if ((flageOper & 0x20) == 0x20) {
			// 明文磁道数据
			currentlen = Util.UnB(data[posnow]);
			posnow++;
			if (posnow + currentlen > data.length) {
				return;
			}
			if (currentlen != 0) {
				byte trackTemp[] = new byte[currentlen];
				System.arraycopy(data, posnow, trackTemp, 0, currentlen);
				Parse_TrackNoPan(trackTemp, cr);
				posnow += currentlen;
			}
		} else {
			// 磁道密文
			currentlen = Util.UnB(data[posnow]);
			posnow++;
			if (posnow + currentlen > data.length) {
				return;
			}
			if (currentlen != 0) {
				cr.Return_PSAMTrack = new byte[currentlen];
				System.arraycopy(data, posnow, cr.Return_PSAMTrack, 0,
						currentlen);
				logger.debug("磁道密文："
						+ Util.BinToHex(cr.Return_PSAMTrack, 0, currentlen));

				posnow += currentlen;
			}
		}

		// 服务类型不为0,用户需要输入密码
		if (ServiceType != 0) {
			// 密码
			int temp = Util.UnB(data[posnow]);
			currentlen = temp;
			posnow++;
			if (posnow + currentlen > data.length) {
				return;
			}
			if (currentlen > 0) {
				cr.Return_PSAMPIN = new byte[currentlen];
				System.arraycopy(data, posnow, cr.Return_PSAMPIN, 0,
						currentlen);
				logger.debug("密码：" + Util.BinToHex(cr.Return_PSAMPIN,
						0, currentlen));
				posnow += currentlen;
			}
		}

		// The PSAM number, terminal serial and MAC are each read only while bytes remain, so a
		// reply may end after any of them.
		if (data.length > posnow) {
			// PSAM卡号
			int temp = Util.UnB(data[posnow]);
			currentlen = temp;
			posnow++;
			if (posnow + currentlen > data.length) {
				return;
			}
			if (currentlen != 0) {
				cr.Return_PSAMNo = new byte[currentlen];
				System.arraycopy(data, posnow, cr.Return_PSAMNo, 0, currentlen);
				logger.debug("PSAM卡号：" + Util.BinToHex(cr.Return_PSAMNo, 0,
						currentlen));
				posnow += currentlen;
			}
		}

		if (data.length > posnow) {
			// 终端序列号
			int temp = Util.UnB(data[posnow]);
			currentlen = temp;
			posnow++;
			if (posnow + currentlen > data.length) {
				return;
			}
			if (currentlen != 0) {
				cr.Return_TerSerialNo = new byte[currentlen];
				System.arraycopy(data, posnow, cr.Return_TerSerialNo, 0,
						currentlen);

				logger.debug("终端序列号：" + Util.BinToHex(cr.Return_TerSerialNo, 0,
						currentlen));
				posnow += currentlen;
			}
		}

		if (data.length > posnow) {
			// MAC，须正好到数据末尾
			int temp = Util.UnB(data[posnow]);
			currentlen = temp;
			posnow++;
			// The MAC field must end exactly at the end of the data; any other length drops it.
			if (posnow + currentlen != data.length) {
				return;
			}
			if (currentlen != 0) {
				cr.Return_PSAMMAC = new byte[currentlen];
				System.arraycopy(data, posnow, cr.Return_PSAMMAC, 0, currentlen);

				logger.debug("MAC：" + Util.BinToHex(cr.Return_PSAMMAC, 0,
						currentlen));
			}
		}

	}

	/**
	 * 计算数据加密解析
	 * 
	 * @param data
	 *            返回数据
	 * @param cr
	 *            命令返回类
	 */
	private void Parse_DES(byte[] data, CommandReturn cr) {
		if (data == null || data.length < 8) {
			return;
		} else {
			// A data field of exactly 8 bytes gives an empty track array and only the PAN.
			cr.Return_PSAMTrack = new byte[data.length - 8];
			System.arraycopy(data, 0, cr.Return_PSAMTrack, 0, data.length - 8);
			logger.debug("磁道密文="
					+ Util.BinToHex(cr.Return_PSAMTrack, 0, cr.Return_PSAMTrack.length));
			cr.Return_PAN = new byte[8];
			System.arraycopy(data, data.length - 8, cr.Return_PAN, 0, 8);
			logger.debug("PAN="
					+ Util.BinToHex(cr.Return_PAN, 0, cr.Return_PAN.length));
		}
	}

	/**
	 * 解析透传指令返回数据
	 * 
	 * @param data
	 *            返回数据，首字节为指令
	 * @param cr
	 *            命令返回类
	 */
	private void Parse_ThroughOrders(byte[] data, CommandReturn cr) {
		if (data == null || data.length == 0) {
			return;
		}
		logger.debug("data" + Util.BinToHex(data, 0, data.length));
		// The first data byte is the order echoed back; Return_ThroughDate gets the rest, which is
		// empty when the data has one byte.
		cr.Return_Order = data[0];
		cr.Return_ThroughDate = new byte[data.length - 1];
		System.arraycopy(data, 1, cr.Return_ThroughDate, 0, data.length - 1);
	}

	/**
	 * 发送一段打印数据
	 * 
	 * @param flag
	 *            当前段序号
	 * @param prtlinesum
	 *            总段数
	 * @param prtdatasum
	 *            打印份数
	 * @param printdata
	 *            打印数据
	 * @param timeout
	 *            超时时间（单位为秒）
	 * @return CommandReturn 返回数据
	 */
	private CommandReturn Set_PtrData(int flag, int prtlinesum,
			int prtdatasum, byte[] printdata, int timeout) {
		// Sends one segment and waits timeout + 3 seconds. The first two arguments go into the
		// frame as the segment number and the segment count, for example (1, 2) for the first of
		// two.
		comm_connect();
		comm_sendcmd(CMD.RQUEST_PRTDATA(flag, prtlinesum, prtdatasum,
				printdata));
		comret = new CommandReturn();
		int maxtime = (timeout + 3) * 1000;
		try {
			byte[] resultdata = com_recv(maxtime);
			if (phoneParameter.getLastreading().equals("0")) {
				logger.debug("非5800");
				command.in.a(false);
			}
			if (resultdata != null) {
				Parse_Preliminary(resultdata, comret);
			} else {
				CRC_error(comret);
			}

		} catch (g e) {
			command.in.a(false);
			Exit_error(comret);
		} catch (IOException e) {
			command.in.a(false);
			Timeout_error(comret);
		}

		return comret;
	}

	// 打印流程（最多分两段发送）
	public CommandReturn Set_PtrData(int flag, String[] str, int timeout) {
		// EncodeData stores flag in prtamount, which is sent with every segment. A false result,
		// meaning too much data, becomes RESULT_DATALENERR without contacting the device.
		CommandReturn cr = new CommandReturn();
		boolean check = EncodeData(flag, str);
		if (check) {
			// count is EncodeData's prtdatasum. With 0, printdata1 goes as segment 1 of 1. With 1,
			// segment 1 of 2 goes first, and segment 2 of 2 follows only if that returned 0; the
			// last response is returned.
			int count = prtdatasum;
			if (count == 0) {
				cr = Set_PtrData(1, 1, prtamount, printdata1, timeout);

			} else if (count == 1) {
				cr = Set_PtrData(1, 2, prtamount, printdata1, timeout);
				if (cr.Return_Result == 0) {
					cr = Set_PtrData(2, 2, prtamount, printdata2, timeout);
				}
			}
		} else {
			cr.Return_Result = RESULT_DATALENERR;
		}
		return cr;
	}

	/**
	 * 获取交易授权信息
	 * 
	 * @param cmdBusi
	 *            1字节， 0：IC卡，1：磁条卡，2：重置交易参数（交易金额置0，随机数和交易时间不变）
	 * @param transCard
	 *            1字节，交易卡类型(IC卡使用)
	 * @param item
	 *            0x01:pbocauth 0x02:aaresult 0x03:art52result 0x04:reqacceptonly
	 *            0x05:arpc01
	 * @param number
	 *            交易流水号
	 * @param arpc
	 *            （item为0x05时使用）
	 * @param arc
	 *            （item为0x05时使用）
	 * @param transInfo
	 *            交易信息
	 * @param timeout
	 *            超时时间（单位为秒）
	 * @return
	 */
	public CommandReturn statEmvSwiper(int cmdBusi, int transCard, int item,
			int number, byte[] arpc, byte[] arc, String unit,
			byte[] randnumber, int timeout, TransactionInfo transInfo) {
		// The IC-card commands build local CommandReturn objects, so comret keeps the previous
		// command's result. Errors here use the listener's onError and onWaitingOper methods, and
		// a handshake timeout does not call OnNoAck.
		logger.debug("IC卡交易命令");
		// 连接设备
		comm_connect();
		// 构造返回类
		CommandReturn cr = new CommandReturn();

		// Handshaked. A timeout, exit or rejection returns early; a rejected acknowledgement is
		// parsed by commandAnalyze instead of this class's Parse_Preliminary.
		AckData ackdd = waitACK(CMD.getStatEmvSwiperCommand((byte) cmdBusi,
				transCard, item, number, arpc, arc, unit, randnumber,
				transInfo, timeout));// 发送命令

		if (ackdd.AckOK == check_timeout) {
			cr.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			return cr;
		}

		if (ackdd.AckOK == check_exit) {
			cr.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
			return cr;
		}

		if (ackdd.AckOK == check_false) {
			if (ackdd.Ack_Recv != null) {
				cr = commandAnalyze.Parse_Preliminary(ackdd.Ack_Recv);
				logger.debug("应答信息错误，应答结果为" + Util.toHex(cr.Return_Result));
				return cr;
			} else {
				cr.Return_Result = RESULT_CRCERR;
				listener.onError(-1, "应答信息校验和错误");
				logger.error("应答信息校验和错误");
				return cr;
			}
		} else {
			listener.onWaitingOper();
			// 初始化接收的通信数据帧
			byte[] resultdata = null;
			// 设置读头返回数据最长时间为数据请求帧中超时值增加3秒钟
			int maxtime = (timeout + 3) * 1000;
			// A read failure leaves resultdata null, and the final else then reports it through
			// Timeout_error.
			try {
				// 获取读头返回值
				resultdata = com_recv(maxtime);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (resultdata != null) {
				// 解析通信返回信息
				cr = commandAnalyze.Parse_Preliminary(resultdata);
				// After the 0x84 case, the second frame is parsed again below. For any other
				// result except 0x86, the first frame is simply parsed a second time.
				if (cr.Return_Result == (byte) 0x84) { // 等待IC卡操作，再接收一次返回
					listener.onICWaitingOper();
					try {
						resultdata = com_recv(maxtime);
					} catch (IOException e) {
						Timeout_error(cr);
						return cr;
					}
				} else if (cr.Return_Result == (byte) 0x86) {
					logger.debug("IC卡操作失败");
					return cr;
				}
				// 解析通信返回的数据帧
				cr = commandAnalyze.Parse_Preliminary(resultdata);
				// parse_EmvSwiper receives cmdBusi with the data field, only when the result byte
				// is 0.
				if (cr.Return_RecvData != null) {
					if (cr.Return_Result == 0) {
						// 解析交易授权信息
						cr = commandAnalyze.parse_EmvSwiper(cmdBusi,
								cr.Return_RecvData, cr);
					}
				}
			} else {
				// 超时
				Timeout_error(cr);
			}

		}
		return cr;
	}

	/**
	 * IC回写处理结果
	 * 
	 * @param item
	 *            0x01,仅仅执行更新结果,0x02更新结果并重新终端验证，0x82 重试IC卡操作
	 * @param info
	 *            标签
	 * @return
	 */
	public CommandReturn secondIssuanceRe(String item, byte[] info) {
		logger.debug("IC卡回写命令");
		// 连接设备
		comm_connect();

		CommandReturn cr = new CommandReturn();
		// 发送请求帧
		comm_sendcmd(CMD.getSecondIssuanceCommand(item, info));

		byte[] resultdata = null;
		// Not handshaked; waits 5000 ms. A read failure is printed, leaves resultdata null and is
		// reported as a timeout.
		try {
			// 接收通信数据
			resultdata = com_recv(NORMAL_TIMEOUT);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (resultdata != null) {
			cr = commandAnalyze.Parse_Preliminary(resultdata);
			if (cr.Return_Result == 0) {
				logger.debug("解析返回数据");
				// Parse_resuiltScriptIC receives the full frame, not just the data field.
				cr = commandAnalyze.Parse_resuiltScriptIC(resultdata, cr);
			}
		} else {
			Timeout_error(cr);
		}

		return cr;
	}

	/**
	 * 下载内核参数
	 * 
	 * @param paramNumber
	 *            内核参数标识，1：公钥证书更新，2：CAPK参数更新，3：AID参数更新
	 * @param operType
	 *            操作类型 0x00 删除所有模式 0x01 从最初状态开始更新 0x02 在原有的基础上更新
	 * @param IcParameter
	 *            参数信息
	 * @return
	 */
	public CommandReturn updateTerminalParameters(int paramNumber,
			int operType, byte[] IcParameter) {
		logger.debug("IC卡参数下载命令");
		// 连接设备
		comm_connect();

		CommandReturn cr = new CommandReturn();
		// 发送请求帧
		comm_sendcmd(CMD.getUpdateTerminalParametersCommand(paramNumber,
				operType, IcParameter));

		byte[] resultdata = null;
		try {
			// 接收通信数据
			resultdata = com_recv(NORMAL_TIMEOUT);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (resultdata != null) {
			// Only the header is parsed; the result byte alone reports whether the device accepted
			// the parameters.
			cr = commandAnalyze.Parse_Preliminary(resultdata);

		} else {
			Timeout_error(cr);
		}

		return cr;
	}

	/**
	 * 更新主界面显示
	 * 
	 * @param item
	 *            0x00-0xFE，表示不同等级，0：完全不显示
	 * @param info
	 *            待显示内容
	 * @return
	 */
	public CommandReturn updateHomeScreen(String item, String info) {
		// 连接设备
		comm_connect();
		// 发送请求帧
		comm_sendcmd(ICommandConstant.updateHomeScreenCommand(item, info));
		// 构造返回类
		CommandReturn cr = new CommandReturn();
		// 初始化接收的通信数据帧
		byte[] resultdata;
		try {
			resultdata = com_recv(NORMAL_TIMEOUT);
			// A null frame is reported through Timeout_error rather than CRC_error. The result
			// goes into a local object, leaving comret as it was.
			if (resultdata != null) {
				// 解析通信返回的数据帧
				Parse_Preliminary(resultdata, cr);
				logger.debug("返回结果：" + cr.Return_Result);
			} else {
				// 超时
				Timeout_error(cr);
			}
		} catch (IOException e) {
			Timeout_error(cr);
		}
		return cr;

	}

	public void comm_reset()

	{
		// Any exception, including one from a null command.in, is swallowed, so callers get no
		// signal from this method.
		try {
			logger.error("撤销上次命令");
			command.in.c();
		} catch (Exception e) {

		}
	}
     

	/******************************************************************/

	public void unregisterServiceReceiver() {
		// The null check makes repeated calls harmless, and clearing the field lets
		// registerServiceReceiver register again later.
		if (serviceReceiver != null) {

			context.unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
			logger.debug("unregister ServiceReceiver");
		}
	}

	public void registerServiceReceiver() {
		// Only ACTION_HEADSET_PLUG is filtered. A new receiver is created only when none is
		// registered, so repeated calls do not stack receivers.
		if (serviceReceiver == null) {
			serviceReceiver = new ServiceReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			context.registerReceiver(serviceReceiver, filter);
			logger.debug("register ServiceReceiver");
		}

	}


	
	/**
	 * Null whenever no receiver is registered; the register and unregister methods rely on this.
	 */
	private ServiceReceiver serviceReceiver;
	
	/**
	 * 释放资源
	 */
	public void ReleaseDevice() {
		// A close error is printed and teardown goes on. DeviceDetectState returns to 0, so
		// isDevicePresent waits for a new plug event. m_Instance is cleared, so the next
		// GetInstance call builds a new controller and check_key must be set again.
		try {
			logger.error("RELEASE DEVICE");
			command.closeConnect();
		} catch (IOException e) {
			e.printStackTrace();

		}

		unregisterServiceReceiver();

		DeviceDetectState = 0;
		if (m_Instance != null) {
			m_Instance = null;
		}

	}

	/**
	 * 获取终端类型
	 */
	public int getTerminalType() {
		logger.debug("获取终端类型");
		// Connects here and again inside getTerminalTypeRe. A result byte of 0 returns the first
		// data byte as a signed int; any other result gives -1.
		comm_connect();
		ReturnData re = getTerminalTypeRe();
		byte ackResult = re.getAckResult();
		logger.debug("ackResult: " + ackResult);
		if (ackResult == 0x00) {
			byte[] dara = re.getData();
			logger.debug("成功：" + ackResult);
			return (int) dara[0];

		} else {
			logger.debug("应答结果:" + ackResult);
			return -1;
		}

	}

	private ReturnData getTerminalTypeRe() {
		logger.debug("getTerminalTypeRe");
		ReturnData re= new ReturnData();
		// 连接设备
		comm_connect();

		// 发送请求帧
		comm_sendcmd(ICommandConstant.GET_TERMINAL_TYPE);

		byte[] receiveData = null;
		// A read failure is printed and leaves the empty ReturnData created above.
		try {
			// 接收通信数据
			receiveData = com_recv(NORMAL_TIMEOUT);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (receiveData != null) {
			logger.debug("receiveData: " + Util.BinToHex(receiveData, 0, receiveData.length));

			re = parseTerminalType(receiveData);

		} else {

			logger.debug("获取数据异常");
		}

		return re;

	}

	/**
	 * 解析终端类型应答：第5字节为应答结果，成功且长度足够时取数据域前4字节
	 */
	private ReturnData parseTerminalType(byte[] data) {
		ReturnData retData = new ReturnData();
		retData.setReceiveData(data);
		byte[] returnData = new byte[4];
		int index = 5;
		// Reads byte 5 directly, without Parse_Preliminary's check. Data is set only when the
		// result is 0 and the frame has at least 12 bytes, and it takes bytes 8-11.
		retData.setAckResult(data[index]);
		if (data[index] == 0x00 && data.length >= 12) {
			System.arraycopy(data, 8, returnData, 0, returnData.length);
			retData.setData(returnData);

		}
		return retData;
	}

	public CommandStateChangedListener getlistener() {
		return listener;
	}

	/**
	 * 设置声音大小
	 */
	private void setAudioVolume() {
		// Saves the current ringer mode and music volume under "Config" before forcing normal
		// ringer mode, so getAudioVolume can put them back later. This runs on each call, so a
		// later call saves the values this method set.
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		logger.error("getRingerMode" + audioManager.getRingerMode());
		SharedPreferencesUtils s = new SharedPreferencesUtils(context);

		s.setConfigString("Config", "AudioMode", audioManager.getRingerMode()
				+ "");
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL); // 可以调整铃音的

		// 3 is the value of AudioManager.STREAM_MUSIC, the stream that is adjusted below.
		logger.error("getStreamVolume" + audioManager.getStreamVolume(3));
		s.setConfigString("Config", "AudioVolume",
				audioManager.getStreamVolume(3) + "");

		// Starts at 85 and is replaced by the stored StreamVolume only if it reads and parses. Any
		// exception, a null dbParameter included, keeps 85.
		int percent = 85;

		if (phoneParameter != null) {
			try {
				percent = Integer.valueOf(dbParameter.getStreamVolume());
			} catch (Exception e) {

			}

		}

		int flag = 0;

		if (dbParameter != null) {
			try {
				flag = Integer.valueOf(dbParameter.getStreamVolumeflags());
				logger.debug("getStreamVolumeflags:" + flag);
			} catch (Exception e) {

			}

		}
		// Integer arithmetic: a maximum of 15 at 85 percent gives 15 * 85 / 100 = 12. flag is
		// passed as the AudioManager flags argument.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
						* percent / 100, flag);

	}

	/**
	 * 还原声音大小
	 */

	@SuppressWarnings("unused")
	private void getAudioVolume() {
		// Restores the values saved by setAudioVolume. Integer.valueOf throws if they were never
		// saved, and audioManager must already have been set by setAudioVolume.
		SharedPreferencesUtils s = new SharedPreferencesUtils(context);
		int AudioMode = Integer.valueOf(s.getConfigString("Config",
				"AudioMode"));
		audioManager.setRingerMode(AudioMode);
		int AudioVolume = Integer.valueOf(s.getConfigString("Config",
				"AudioVolume"));
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, AudioVolume, 0);
	}

	/**
	 * 判断是否检测到终端插入，最多等待约2秒钟
	 * 
	 * @return 是否有终端插入
	 */
	public boolean isDevicePresent() {

		// 有设备存在
		boolean istrue = false;

		String errorString = null;

		logger.error("into device detect , device state=" + DeviceDetectState);
		// Polls every 50 ms while DeviceDetectState is still 0, for up to 41 sleeps (about 2 s). A
		// plug event arriving meanwhile ends the wait early.
		int i = 0;
		while (DeviceDetectState == 0 && i <= 40) {
			i++;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// 没有设备
		if (DeviceDetectState == DEVICE_NODEVICE) {
			errorString = "未检测到终端插入";
			logger.error(errorString);
		}
		// 等待检测验证
		else if (DeviceDetectState == WAITCONDETECT) {
			// 测试命令
			logger.debug("begin to test command");
			// A reader in WAITCONDETECT is tested with Get_CommExit, retried once on timeout, and
			// counts as present only on result 0. Any other state, including 0 after the wait,
			// reports it absent.
			CommandReturn cret = Get_CommExit();
			if (cret.Return_Result == RESULT_TIMEOUT) {
				cret = Get_CommExit();
			}
			if (cret.Return_Result == 0) {
				logger.error("终端正常");
				istrue = true;
			} else {
				errorString = "终端不可用";
				logger.error(errorString);
			}
		}

		// Exactly one of the two listener callbacks fires, matching the returned value.
		if (istrue) {
			listener.OnDevicePresent();
		} else {
			listener.OnDeviceUnPresent();
		}
		return istrue;
	}

	/**
	 * Follows the headset jack for this controller as the package's ServiceReceiver does for
	 * CommandController: a reader plugged in with a microphone line is one to detect.
	 */
	class ServiceReceiver extends android.content.BroadcastReceiver {
		/**
		 * The argument is unused; as an inner class, the receiver writes the enclosing
		 * controller's DeviceDetectState and uses its listener and logger.
		 */
		ServiceReceiver(F2FCommandController controller) {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				// Android's plug extras: state 1 with microphone 1 is a plugged headset with a
				// microphone, and sets WAITCONDETECT. Any other combination, unplugging included,
				// sets DEVICE_NODEVICE.
				int state = intent.getExtras().getInt("state");
				int microphone = intent.getExtras().getInt("microphone");
				logger.error("----state:" + state + "microphone" + microphone);
				if (state == 1 && microphone == 1) {
					DeviceDetectState = WAITCONDETECT;
					listener.OnDevicePlug();
				} else {
					DeviceDetectState = DEVICE_NODEVICE;
					listener.OnDeviceUnPlug();
				}
			}
		}
	}
}
