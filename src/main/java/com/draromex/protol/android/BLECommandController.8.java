package com.draromex.protol.android;

import android.bluetooth.BluetoothAdapter;
import com.draromex.android.ftf.Util;
import com.draromex.android.lib.Logger;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds device commands, sends each one and waits for the reply, then maps the reply's result
 * code into a CommandReturn and listener callbacks. The check_* values are compared with
 * AckData.AckOK, and the RESULT_* values are stored in Return_Result.
 */
public class BLECommandController {
	CommunicationListener listener;
	/**
	 * Static, so it is shared by every instance. It is set to 0 when a contactless card is
	 * reported and is not reset anywhere in this class.
	 */
	public static int SWAP_CARD_STATUS = -1;
	private static int NORMAL_TIMEOUT = 5000;
	static int check_false = 2;
	private static int check_exit = 3;
	private static int check_timeout = 4;
	private static byte RESULT_TIMEOUT = 1;
	private static byte RESULT_CRCERR = -1;
	private static byte RESULT_EXIT = 10;

	Logger logger = Logger.getInstance(BLECommandController.class);
	private ICommandConstant CMD = new ICommandConstant(); // 命令格式

	private int randomlength = 0;
	private BluetoothAdapter mBtAdapter;
	CommandAnalyze commandAnalyze;

	/**************************************************************************
	 * *********************************************************************
	 * 功能描述：主要通讯接口函数，处理通讯指令收发并分析返回结果。 如在超时时间内没有收到设备回复指令则认为是超时错误
	 * 返回值：每次调用都必须包含一个CommandReturn (它包函了刷卡器的返回结果，
	 * 该结果可能是对接口所下达的命令响应或者是操作错误）
	 */
	public CommandReturn statEmvSwiperI21(byte transactiontype,
			byte[] EMVFLAGS, byte[] ICUseIndex, String terminalTime,
			byte[] atm_0x9F0206pl, int _overtime_in_second,
			TransactionInfo transactioninfo, ProtocolType mprotocoltype) {

		logger.debug("IC卡交易命令");
		CommandReturn command_return = new CommandReturn();
		// Cleared at the start so a stop flag left over from an earlier call cannot hide a real
		// timeout in this one.
		userstop = false;
		// ====================================
		char[] EMVFLAGS_BIT = Util.byteToBinaryStr(EMVFLAGS[0]).toCharArray();
		// AF[7 - i] reverses the character order, so AF[0] comes from the last character of the
		// bit string, which the comment below treats as the lowest bit.
		boolean[] AF = new boolean[8];
		for (int i = 7; i >= 0; i--) {
			if (EMVFLAGS_BIT[i] == '1') {
				AF[7 - i] = true;
			} else {
				AF[7 - i] = false;
			}
		}

		// 最低位决定随机数长度以及是否下发ICUseIndex
		if (!AF[0]) {
			randomlength = 8;
			// The command is built with a null index when the lowest flag bit is 0.
			ICUseIndex = null;
		} else {
			randomlength = 4;
		}

		byte[] command = CMD.getStatEmvSwiperCommandI21(_overtime_in_second,
				transactiontype, EMVFLAGS, ICUseIndex, terminalTime,
				atm_0x9F0206pl, transactioninfo);

		AckData ack_data = waitACK(command);
		// //////判断回复
		if (ack_data.AckOK == check_timeout) {
			command_return.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");

		} else if (ack_data.AckOK == check_exit) {
			command_return.Return_Result = RESULT_EXIT;
			logger.error("用户退出");

		}

		else if (ack_data.AckOK == check_false) {
			// A check_false reply without received bytes counts as a checksum failure. The method
			// returns before parsing because there is nothing to parse.
			if (ack_data.Ack_Recv == null) {
				command_return.Return_Result = RESULT_CRCERR;
				listener.onError(-1, "应答信息校验和错误");
				logger.error("应答信息校验和错误");
				return command_return;
			}
			command_return = commandAnalyze.Parse_Preliminary(ack_data.Ack_Recv);
			logger.debug("应答信息错误，应答结果为"
					+ Util.toHex(command_return.Return_Result));

		} else {
			listener.onWaitingOper();
			// ////检查特殊应答
			byte[] temparray = null;
			while (true) {
				// This is recomputed on every pass, so each status frame restarts the full wait.
				// For example, 30 s gives 33000 ms per read.
				int timeout = (_overtime_in_second + 3) * 1000;
				temparray = comm_read(timeout);
				// ///判断超时
				if (temparray == null) {
					// A null read while userstop is set means the user stopped the operation. The
					// flag is cleared and no timeout is reported.
					if (userstop)
						userstop = false;
					else
						Timeout_error(command_return);
					break;

					// ///检查特殊回应
				} else if ((command_return = commandAnalyze
						.Parse_Preliminary(temparray)).Return_Result == -124) {
					listener.onICWaitingOper();
					// Progress codes keep the loop reading without sending anything new.
					continue;
				} else if (command_return.Return_Result == -122) {
					logger.debug("IC卡操作失败, 继续插卡");
					listener.onError(-2001,
							"IC卡操作失败, 继续插卡");
					continue;
				} else if (command_return.Return_Result == -127) {
					logger.debug("磁条卡操作失败, 继续插卡");
					listener.onError(-2001,
							"磁条卡操作失败, 继续刷卡");
					continue;
				} else if (command_return.Return_Result == -117) {
					logger.debug("使用非接卡");
					SWAP_CARD_STATUS = 0;
					listener.onICWaitingOper();
					continue;
				} else if (command_return.Return_Result == -116) {
					logger.debug("读非接卡失败");
					// Unlike the other failure codes, this one returns at once with the parsed
					// frame.
					return command_return;
				} else if (command_return.Return_Result == -119) {
					logger.debug("请移除卡片");
					listener.onRemoveCard(0, "请移除卡片");
					continue;
				} else if (command_return.Return_Result == -120) {
					logger.debug("提示用户输入密码");
					listener.onWaitingPin();
					continue;
				} else if (command_return.Return_Result == -121) {
					logger.debug("IC卡操作失败");
					break;
				} else if (command_return.Return_Result == 1) {
					logger.debug("用户刷卡超时");
					listener.onTimeout();
					break;
				} else if (temparray[3] == 9 && temparray[3] == 7) {
					command_return.Return_Result = 1;
				} else if (command_return.Return_Result == 0) {
					logger.debug("cardbyte data: " + Util.BinToHex(temparray, 0, temparray.length));
					// Return_Result is overwritten with the result from the second-stage parse.
					ReturnData returndata = parseStatEmvSwiperSecondEx(
							temparray, _overtime_in_second, mprotocoltype, null);
					command_return.Return_Result = returndata.getAckResult();
					command_return.orignalTrack = returndata.getData();
					command_return.Return_PSAMNo = returndata.getKsn();
					command_return.encTrack = returndata.getCardData();
					command_return.Return_PSAMTrack = returndata.getCardData();
					command_return.trackLengths = returndata.getCardTrackEncypedLength();

					command_return.orignalTrackLengths = returndata.getCardTrackLength();
					StringBuffer buf = new StringBuffer();
					// Lengths are logged only when exactly three are present, one per track.
					if (null == command_return.trackLengths || command_return.trackLengths.length != 3) {
						buf.append("comret.trackLengths is null");
					} else {
						buf.append("track1Length1:" + (int)(command_return.trackLengths[0]));
						buf.append("\n");
						buf.append("track1Length2:" + (int)(command_return.trackLengths[1]));
						buf.append("\n");
						buf.append("track1Length3:" + (int)(command_return.trackLengths[2]));
						buf.append("\n");
					}
					if (null == command_return.orignalTrackLengths || command_return.orignalTrackLengths.length != 3) {
						buf.append("comret.orignalTrackLengths is null");
					} else {
						buf.append("orignalTrack1Length1:" + (int)(command_return.orignalTrackLengths[0]));
						buf.append("\n");
						buf.append("orignalTrack1Length2:" + (int)(command_return.orignalTrackLengths[1]));
						buf.append("\n");
						buf.append("orignalTrack1Length3:" + (int)(command_return.orignalTrackLengths[2]));
						buf.append("\n");
					}

					logger.error("statEmvSwiperI21 ProtocolType buf.toString()" + buf.toString());

					command_return.Return_PSAMRandom = returndata
							.getRandomData();
					command_return.Return_CardNo = returndata.getCardNoData();
					command_return.Return_ENCCardNo = returndata.getCardNoData();
					command_return.Return_PAN = returndata.getPan();
					command_return.cardexpiryDate = returndata
							.getCardValidDate();
					command_return.Return_PSAMMAC = returndata.getMac();
					command_return.CardType = returndata.getCardType();
					command_return.Return_PSAMRandom = returndata.getRandomData();
					command_return.CardSerial = returndata.getCardSeriNo();
					command_return.emvDataInfo = returndata.getIc55Data();
				}
				// Any result code not handled above also ends the loop, and command_return is
				// returned as parsed.
				break;
			}
		}
		return command_return;
	}

	public CommandReturn statEmvSwiperI21ForHanxin(byte transactiontype,
			byte[] EMVFLAGS, byte[] ICUseIndex, String terminalTime,
			byte[] atm_0x9F0206pl, int _overtime_in_second, TransactionInfo transactioninfo) {

		logger.debug("IC卡交易命令");
		logger.debug("statEmvSwiperI21ForHanxin");
		CommandReturn command_return = new CommandReturn();
		userstop = false;
		// ====================================
		char[] EMVFLAGS_BIT = Util.byteToBinaryStr(EMVFLAGS[0]).toCharArray();
		boolean[] AF = new boolean[8];
		for (int i = 7; i >= 0; i--) {
			if (EMVFLAGS_BIT[i] == '1') {
				AF[7 - i] = true;
			} else {
				AF[7 - i] = false;
			}
		}

		// 最低位决定随机数长度以及是否下发ICUseIndex
		if (!AF[0]) {
			randomlength = 8;
			ICUseIndex = null;
		} else {
			randomlength = 4;
		}

		byte[] command = CMD.getStatEmvSwiperCommandI21ForHanxin(
				_overtime_in_second, transactiontype, EMVFLAGS, ICUseIndex,
				terminalTime, atm_0x9F0206pl, transactioninfo);

		AckData ack_data = waitACK(command);
		// //////判断回复
		if (ack_data.AckOK == check_timeout) {
			command_return.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");

		} else if (ack_data.AckOK == check_exit) {
			command_return.Return_Result = RESULT_EXIT;
			logger.error("用户退出");

		}

		else if (ack_data.AckOK == check_false) {
			if (ack_data.Ack_Recv == null) {
				command_return.Return_Result = RESULT_CRCERR;
				listener.onError(-1, "应答信息校验和错误");
				logger.error("应答信息校验和错误");
				return command_return;
			}
			command_return = commandAnalyze
					.Parse_Preliminary(ack_data.Ack_Recv);
			logger.debug("应答信息错误，应答结果为"
					+ Util.toHex(command_return.Return_Result));

		} else {
			listener.onWaitingOper();
			// ////检查特殊应答
			byte[] temparray = null;
			while (true) {
				int timeout = (_overtime_in_second + 3) * 1000;
				temparray = comm_read(timeout);
				// ///判断超时
				if (temparray == null) {
					if (userstop)
						userstop = false;
					else
						Timeout_error(command_return);
					break;

					// ///检查特殊回应
				} else if ((command_return = commandAnalyze
						.Parse_Preliminary(temparray)).Return_Result == -124) {
					listener.onICWaitingOper();
					continue;
				} else if (command_return.Return_Result == -122) {
					logger.debug("IC卡操作失败, 继续插卡");
					listener.onError(-2001, "IC卡操作失败, 继续插卡");
					continue;
				} else if (command_return.Return_Result == -127) {
					logger.debug("磁条卡操作失败, 继续插卡");
					listener.onError(-2001, "磁条卡操作失败, 继续刷卡");
					continue;
				} else if (command_return.Return_Result == -120) {
					logger.debug("提示用户输入密码");
					listener.onWaitingPin();
					continue;
				} else if (command_return.Return_Result == -121) {
					logger.debug("IC卡操作失败");
					break;
				} else if (command_return.Return_Result == 1) {
					logger.debug("用户刷卡超时");
					listener.onTimeout();
					break;
				} else if (command_return.Return_Result == 0) {
					logger.debug("cardbyte data: " + Util.BinToHex(temparray, 0, temparray.length));
					ReturnData returndata = parseStatEmvSwiperSecondEx(
							temparray, _overtime_in_second, null,
							Customer.HAN_XIN);
					command_return.Return_Result = returndata.getAckResult();
					command_return.orignalTrack = returndata.getData();
					command_return.Return_PSAMNo = returndata.getKsn();
					command_return.encTrack = returndata.getCardData();
					command_return.Return_PSAMTrack = returndata.getCardData();
					command_return.trackLengths = returndata
							.getCardTrackEncypedLength();
					command_return.trackLengths = returndata
							.getCardTrackEncypedLength();
					command_return.orignalTrackLengths = returndata
							.getCardTrackLength();
					command_return.Return_PSAMRandom = returndata
							.getRandomData();
					command_return.Return_CardNo = returndata.getCardNoData();
					command_return.Return_ENCCardNo = returndata.getCardNoData();
					command_return.Return_PAN = returndata.getPan();
					command_return.cardexpiryDate = returndata
							.getCardValidDate();
					command_return.Return_PSAMMAC = returndata.getMac();
					command_return.CardType = returndata.getCardType();
					command_return.Return_PSAMRandom = returndata.getRandomData();
					// 若设备单独返回了随机数则优先使用
					if (returndata.getRandom() != null) {
						command_return.Return_PSAMRandom = returndata.getRandom();
					}
					command_return.CardSerial = returndata.getCardSeriNo();
					command_return.emvDataInfo = returndata.getIc55Data();
				}
				break;
			}
		}

		return command_return;
	}

	private boolean userstop;

	/**************************************************************************
	 * *********************************************************************
	 * 功能描述：停止搜索蓝牙设备
	 */
	public void stopSearchDevices() {
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
	}

	/**************************************************************************
	 * *********************************************************************
	 * 功能描述：主要是处理同步时间的协议接口函数，如在超时时间内没有收到设备回复指令则返回null
	 * 参数说明：date:当前时间
	 */
	public CommandReturn syncTime(Date date) {
		logger.debug("syncTime");
		// The pattern yields 14 digits, which packed two per byte as BCD fill the 7 bytes added
		// after the header.
		byte[] timebyte = new byte[ICommandConstant.SYNC_TIME.length + 7];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timestring = sdf.format(date);
		byte[] time = Util.StringToBcd(timestring);// Bcd的时间
		System.arraycopy(ICommandConstant.SYNC_TIME, 0, timebyte, 0, ICommandConstant.SYNC_TIME.length);
		System.arraycopy(time, 0, timebyte, ICommandConstant.SYNC_TIME.length,
				time.length);

		// Stays null if nothing arrives within NORMAL_TIMEOUT, so callers must handle a null
		// return.
		CommandReturn command_return = null;
		comm_sendcmd(timebyte);
		byte[] receiveData = comm_read(NORMAL_TIMEOUT);
		if (receiveData != null) {
			logger.debug("receiveData: " + Util.BinToHex(receiveData, 0, receiveData.length));
			command_return = parseSyncTime(receiveData);
		} else {
			logger.debug("获取数据异常");
		}
		return command_return;
	}

	public CommandReturn transPin(byte[] sm4key, byte[] pinData) {
		// Layout is two length bytes, a key length byte, the key, a PIN length byte, then the PIN.
		// The declared length leaves out the two length bytes. For example, a 16-byte key and an
		// 8-byte PIN give a 28-byte buffer with a declared length of 26.
		byte[] pinbuffer = new byte[3 + 1 + sm4key.length + pinData.length];
		pinbuffer[0] = (byte) ((1 + 1 + sm4key.length + pinData.length) / 0xff);
		pinbuffer[1] = (byte) ((1 + 1 + sm4key.length + pinData.length) % 0xff);
		// Each length goes into a single byte, so a key or PIN longer than 255 bytes would not
		// fit.
		pinbuffer[2] = (byte) (sm4key.length);
		System.arraycopy(sm4key, 0, pinbuffer, 3, sm4key.length);
		pinbuffer[3 + sm4key.length] = (byte) ((pinData.length));
		System.arraycopy(pinData, 0, pinbuffer, 3 + 1 + sm4key.length,
				pinData.length);
		logger.debug("transPin");
		byte[] timebyte = new byte[ICommandConstant.TRANS_PIN.length + pinbuffer.length];

		System.arraycopy(ICommandConstant.TRANS_PIN, 0, timebyte, 0, ICommandConstant.TRANS_PIN.length);
		System.arraycopy(pinbuffer, 0, timebyte, ICommandConstant.TRANS_PIN.length,
				pinbuffer.length);

		// Returns null when no reply arrives, instead of a timeout result.
		CommandReturn command_return = null;
		comm_sendcmd(timebyte);
		byte[] receiveData = comm_read(NORMAL_TIMEOUT);
		if (receiveData != null) {
			logger.debug("receiveData: " + Util.BinToHex(receiveData, 0, receiveData.length));
			command_return = parseTransPin(receiveData);
		} else {
			logger.debug("获取数据异常");
		}
		return command_return;
	}

	public CommandReturn updateHomeScreen(String title, String text) {

		// Milliseconds, passed to comm_read.
		int overtime = NORMAL_TIMEOUT;

		byte[] command = ICommandConstant.updateHomeScreenCommand(title, text);

		comm_sendcmd(command);
		CommandReturn command_return = new CommandReturn();
		byte[] temparray = null;
		temparray = comm_read(overtime);
		if (temparray == null) {
			Timeout_error(command_return);
		} else {
			command_return = commandAnalyze.Parse_Preliminary(temparray);
			logger.debug("返回结果：" + command_return.Return_Result);
		}
		return command_return;

	}

	/**************************************************************************
	 * *********************************************************************
	 * 功能描述：主要是IC卡终端参数下载的协议接口函数，如在超时时间内没有收到设备回复指令则认为是超时错误
	 */
	public CommandReturn updateTerminalParameters(int interface_value,
			int unionPaySMKIndex, byte[] szOrderValidity) {
		logger.debug("IC卡参数下载命令");
		CommandReturn command_return = new CommandReturn();
		byte[] command = CMD.getUpdateTerminalParametersCommand(
				interface_value, unionPaySMKIndex, szOrderValidity);
		comm_sendcmd(command);

		byte[] receiveData = comm_read(NORMAL_TIMEOUT);

		if (receiveData != null) {
			command_return = commandAnalyze.Parse_Preliminary(receiveData);
		} else {
			Timeout_error(command_return);
		}
		return command_return;
	}

	public CommandReturn uploadOfflineTradeRecord(byte index) {
		logger.debug("uploadOfflineTradeRecord");
		CommandReturn command_return = new CommandReturn();
		// One extra byte holds the record index after the fixed command header.
		byte[] uploadOfflineByte = new byte[ICommandConstant.UPLOAD_OFFLINE_TRADE_RECORD.length + 1];
		System.arraycopy(ICommandConstant.UPLOAD_OFFLINE_TRADE_RECORD, 0, uploadOfflineByte, 0,
				ICommandConstant.UPLOAD_OFFLINE_TRADE_RECORD.length);
		uploadOfflineByte[ICommandConstant.UPLOAD_OFFLINE_TRADE_RECORD.length] = index;

		comm_sendcmd(uploadOfflineByte);

		byte[] receiveData = comm_read(NORMAL_TIMEOUT);
		if (receiveData != null) {
			logger.debug("receiveData: " + Util.BinToHex(receiveData, 0, receiveData.length));
			// Byte 5 of the reply is the status code, so the reply must be at least 6 bytes long.
			// Only status 0x00 fills command_return. Every other outcome goes to the listener, and
			// the returned object keeps its defaults.
			if (receiveData[5] == 0x00) {
				parseUploadOfflineTradeRecord(command_return, receiveData);
			} else if (receiveData[5] == -124) {
				listener.onUploadOfflineTradeRecord(1, "已插入IC卡，请勿拔出");
			} else if (receiveData[5] == -122) {
				listener.onUploadOfflineTradeRecord(2, "IC卡操作失败，请重新挥卡或者刷卡");
			} else if (receiveData[5] == -118) {
				listener.onUploadOfflineTradeRecord(3, "NFC通道读取数据中，请勿拿走卡片");
			} else if (receiveData[5] == (byte) 0x96) {
				listener.onUploadOfflineTradeRecord(6, "脱机交易记录为空");
			} else if (receiveData[5] == 1) {
				listener.onTimeout();
			} else {
				logger.debug("获取数据异常");
				listener.onUploadOfflineTradeRecord(4, "应答未知");
			}
		} else {
			logger.debug("获取数据异常");
			listener.onUploadOfflineTradeRecord(5, "未收到数据");
		}

		return command_return;
	}
}
