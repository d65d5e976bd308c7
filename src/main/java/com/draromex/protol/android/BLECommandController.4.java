package com.draromex.protol.android;

import com.draromex.android.bluetooth.f;
import com.draromex.android.ftf.Util;
import com.draromex.android.lib.Logger;

public class BLECommandController {
	private static int NORMAL_TIMEOUT = 5000;
	/**
	 * 返回结果标识
	 */
	static int check_false = 2;

	/**
	 * These are values of AckData.AckOK that waitACK callers handle. Any other value means the
	 * command was acknowledged.
	 */
	private static int check_exit = 3;
	private static int check_timeout = 4;

	// 返回结果
	private static byte RESULT_TIMEOUT = 1;
	private static byte RESULT_CRCERR = -1;
	private static byte RESULT_EXIT = 10;

	private f bluetoothService;

	private boolean userstop;

	Logger logger = Logger.getInstance(BLECommandController.class);

	private ICommandConstant CMD = new ICommandConstant();

	CommandAnalyze commandAnalyze;

	// 通信回调
	CommunicationListener listener;

    public void BLEunregisterReceiver() {
        this.bluetoothService.d();
    }
	/**
	 * 外部调用接口，主动断开连接
	 * 
	 * @return
	 */
	public CommandReturn Get_CommExit() {
		// userstop is set before the reset and the exit command are sent.
		userstop = true;
		comm_reset();
		comm_sendcmd(this.CMD.RQUEST_EXIT);
		CommandReturn ret = new CommandReturn();
		byte echoData[] = comm_read(NORMAL_TIMEOUT);
		if (echoData != null) {
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
		}
		return ret;
	}

	/**
	 * 外部调用接口，读取磁道信息
	 * 
	 * @param timeOutSec
	 * @return
	 */
	public CommandReturn Get_CardTrack(int timeOutSec) {
		comm_sendcmd(this.CMD.RQUEST_CARD(timeOutSec));
		listener.onWaitingcard();
		CommandReturn ret = new CommandReturn();
		// The read waits 3 seconds longer than the timeout sent to the device, so the device's own
		// timeout reply can still arrive. For example, 30 s gives 33000 ms.
		byte echoData[] = comm_read((timeOutSec + 3) * 1000);
		if (echoData != null) {
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
			// The track data is parsed only when the preliminary parse succeeded and returned a
			// payload. Otherwise the preliminary result is returned as is.
			if (ret.Return_RecvData != null && ret.Return_Result == 0x00) {
				ret = this.commandAnalyze.Parse_Track(ret.Return_RecvData, ret);
			}
		} else {
			Timeout_error(ret);
		}
		return ret;
	}

	/**
	 * 外部调用接口，读取加密磁道信息
	 * 
	 * @param mode
	 * @param keyIndex
	 * @param randomData
	 * @param timeOutSec
	 * @return
	 */
	public CommandReturn Get_EncTrack(int mode, int keyIndex, byte[] randomData,
			int timeOutSec) {
		comm_sendcmd(this.CMD.RQUEST_GETDES(mode, keyIndex, randomData,
				timeOutSec));
		listener.onWaitingcard();
		CommandReturn ret = new CommandReturn();
		byte[] echoData = comm_read((timeOutSec + 3) * 1000);
		if (echoData != null) {
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
			if (ret.Return_RecvData != null && ret.Return_Result == 0x00) {
				ret = this.commandAnalyze.Parse_DES(ret.Return_RecvData, ret);
			}
		} else {
			Timeout_error(ret);
		}
		return ret;
	}

	/**
	 * 外部调用接口，读取卡号
	 * 
	 * @param timeOutSec
	 * @return
	 */
	public CommandReturn Get_CardNo(int timeOutSec) {
		CommandReturn ret = new CommandReturn();
		// The command always carries 30. The timeOutSec argument only sets how long each read
		// waits.
		comm_sendcmd(this.CMD.RQUEST_GETCARDNO(30));
		listener.onWaitingOper();
		// Each read waits the full timeout again. The loop runs until a reply with result 0 and a
		// payload arrives, or until a read returns null. Replies with other results, including
		// -128, keep the loop waiting. Timeout_error is then applied to the last parsed reply, if
		// there was one.
		while (true) {
			byte[] echoData = comm_read((timeOutSec + 3) * 1000);
			if (echoData == null) {
				break;
			}
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
			int errCode = this.commandAnalyze.Parse_ReturnResult(echoData);
			if (errCode == -128) {
				listener.onWaitingOper();
			}
			if (ret.Return_RecvData != null && ret.Return_Result == 0x00) {
				this.commandAnalyze.Parse_Cardno(ret);
				return ret;
			}
		}
		Timeout_error(ret);
		return ret;
	}

	/**
	 * 外部调用接口，校验MAC
	 * 
	 * @param mode
	 *            读取方式
	 * @param posSeq
	 *            终端流水号
	 * @param workKey
	 *            pos-主机工作密钥
	 * @param mac
	 *            mac值
	 * @return
	 */
	public CommandReturn Get_CheckMAC(int mode, int posSeq, byte[] workKey,
			byte[] mac) {
		logger.debug("CheckMAC()");
		comm_sendcmd(this.CMD.RQUEST_CHECKMAC(mode, posSeq, workKey, mac));
		CommandReturn ret = new CommandReturn();
		// MAC checking waits a fixed NORMAL_TIMEOUT (5000 ms), and the reply carries no payload to
		// parse.
		byte[] echoData = comm_read(NORMAL_TIMEOUT);
		if (echoData != null) {
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
			logger.debug("返回的结果：" + ret.Return_Result);
		} else {
			Timeout_error(ret);
		}
		return ret;
	}

	/**
	 * 外部调用接口，读取PIN
	 * 
	 * @param mode
	 *            模式
	 * @param posSeq
	 *            终端流水号
	 * @param mainKey
	 *            pos-主机主密钥
	 * @param workKey
	 *            pos-主机工作密钥
	 * @param cardNo
	 *            cardNo
	 * @param timeOutSec
	 *            超时
	 * @return
	 */
	public CommandReturn Get_PIN(int mode, int posSeq, byte[] mainKey,
			byte[] workKey, byte[] cardNo, int timeOutSec) {
		comm_sendcmd(this.CMD.RQUEST_GETPIN(mode, posSeq, mainKey, workKey,
				cardNo, timeOutSec));
		listener.onWaitingPin();
		CommandReturn ret = new CommandReturn();
		byte[] echoData = comm_read((timeOutSec + 3) * 1000);
		if (echoData != null) {
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
			logger.debug("返回结果：" + ret.Return_Result);
			if (ret.Return_RecvData != null && ret.Return_Result == 0x00) {
				ret = this.commandAnalyze.Parse_PIN(ret.Return_RecvData, ret);
			}
		} else {
			Timeout_error(ret);
		}
		return ret;
	}
	/**
	 * 外部调用接口，读取MAC
	 * 
	 * @param mode
	 * @param posSeq
	 *            终端流水号
	 * @param mainKey
	 *            POS-主机主密钥
	 * @param workKey
	 *            POS-主机工作密钥
	 * @return
	 */
	public CommandReturn Get_MAC(int mode, int posSeq, byte[] mainKey,
			byte[] workKey) {
		logger.debug("getMAC()");
		comm_sendcmd(this.CMD.RQUEST_GETMAC(mode, posSeq, mainKey, workKey));
		CommandReturn ret = new CommandReturn();
		byte[] echoData = comm_read(NORMAL_TIMEOUT);
		if (echoData != null) {
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
			logger.debug("返回结果：" + ret.Return_Result);
			if (ret.Return_RecvData != null && ret.Return_Result == 0x00) {
				ret = this.commandAnalyze.Parse_GetMAC(ret);
			}
		} else {
			Timeout_error(ret);
		}
		return ret;
	}

	/**
	 * 外部调用接口，IC卡校验及读取其它扩展操作命令
	 * 
	 * @param mode
	 * @param bSlot
	 * @param OPType
	 * @param modeofKeyInfo
	 * @param keyIndex
	 * @param keySerialNo
	 * @param KeyInfo
	 * @param OPTypeData
	 * @param timeOutSec
	 * @return
	 */
	public CommandReturn Get_ExtCtrlConOperator(int mode, int bSlot, int OPType,
			int modeofKeyInfo, byte keyIndex, byte[] keySerialNo,
			byte[] KeyInfo, byte[] OPTypeData, int timeOutSec) {
		byte cmdBuffer[] = this.CMD.RQUEST_ExtCtrlConOper(mode, bSlot, OPType,
				modeofKeyInfo, keyIndex, keySerialNo, KeyInfo, OPTypeData,
				timeOutSec);
		CommandReturn ret = new CommandReturn();
		// This call has two stages. First the device acknowledges the command, then the result
		// arrives in a separate reply. The result is read only after a good acknowledgement.
		AckData ackdata = waitACK(cmdBuffer);
		if (ackdata.AckOK == check_timeout) {
			ret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else {
			if (ackdata.AckOK == check_exit) {
				ret.Return_Result = RESULT_EXIT;
				logger.error("用户退出");
			} else {
				// A bad acknowledgement with a readable frame is parsed for its result code. One
				// with no frame is reported as a checksum error with RESULT_CRCERR.
				if (ackdata.AckOK == check_false) {
					if (ackdata.Ack_Recv != null) {
						ret = this.commandAnalyze
								.Parse_Preliminary(ackdata.Ack_Recv);
						logger.debug("应答信息错误，应答结果为"
								+ Util.toHex(ret.Return_Result));
					} else {
						ret.Return_Result = RESULT_CRCERR;
						listener.onError(-1, "应答信息校验和错误");
						logger.error("应答信息校验和错误");
					}
				} else {
					listener.onWaitingOper();
					byte[] echoData = comm_read((timeOutSec + 3) * 1000);
					if (echoData != null) {
						ret = this.commandAnalyze.Parse_Preliminary(echoData);
						if (ret.Return_RecvData != null
								&& ret.Return_Result == 0x00) {
							ret = this.commandAnalyze.parse_ExtCtrlOper(mode,
									ret.Return_RecvData, ret);
						}
					} else {
						Timeout_error(ret);
					}
				}
			}
		}
		return ret;
	}

	/***
	 * 外部调用接口，数据加密
	 * 
	 * @param mode
	 * @param timeOutSec
	 * @return
	 */
	public CommandReturn Get_DataEnc(int mode, int timeOutSec, byte[] data,
	                                 byte[] isVerifyPin) {
		comm_sendcmd(this.CMD.RQUEST_GETDATAENC(mode, timeOutSec, data,
				isVerifyPin));
		CommandReturn ret = new CommandReturn();
		// Encryption uses the fixed 5000 ms wait, even though timeOutSec is sent to the device.
		byte[] echoData = comm_read(NORMAL_TIMEOUT);
		if (echoData != null) {
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
			logger.debug("返回结果：" + ret.Return_Result);
			if (ret.Return_RecvData != null && ret.Return_Result == 0x00) {
				ret = this.commandAnalyze.Parse_GetDataEnc(ret);
			}
		} else {
			Timeout_error(ret);
		}
		return ret;
	}
	/**
	 * psam卡随机数获取
	 * 
	 * @param length
	 *            长度
	 * @return
	 */
	public CommandReturn Get_PsamRandom(int length) {
		comm_sendcmd(this.CMD.RQUEST_GETRANDOM(length));
		CommandReturn ret = new CommandReturn();
		byte[] echoData = comm_read(NORMAL_TIMEOUT);
		if (echoData != null) {
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
			logger.debug("返回结果：" + ret.Return_Result);
			if (ret.Return_RecvData != null && ret.Return_Result == 0x00) {
				ret = this.commandAnalyze.Parse_Random(ret, ret.Return_RecvData);
			}
		} else {
			Timeout_error(ret);
		}
		return ret;
	}

	/**
	 * 获取外置PSAM卡KSN
	 */
	public CommandReturn Get_ExtPsamNo() {
		CommandReturn ret = new CommandReturn();
		// This uses exchangeData with a 3000 ms limit rather than the usual send-then-read pair.
		byte[] echoData = exchangeData(this.CMD.RQUEST_GEEXTTKSN, 3000L);
		if (echoData != null) {
			logger.debug("recvdata data " +  Util.BinToHex(echoData, 0, echoData.length));
			CommandReturn temp= this.commandAnalyze.Parse_Preliminary(echoData);
			logger.debug("返回结果：" + temp.Return_Result);
			if (temp.Return_RecvData != null) {
				ret = this.commandAnalyze.Parse_PSAMExtNo(temp);
			}else {
				logger.debug("ksn命令取消后");
				ret=getTerminalTypeReI21();
			}
		} else {
			Timeout_error(ret);
		}
		return ret;
	}

	/**
	 * 发送命令并等待应答
	 */
	private AckData waitACK(byte[] cmdBuffer) {
		AckData ackdata = new AckData(this);
		comm_sendcmd(cmdBuffer);
		ackdata = isAcceptSuccess();
		int ackOK = ackdata.AckOK;
		return ackdata;
	}

	public CommandReturn Cmd_Display(byte[] displayData, int timeoutSec) {
		CommandReturn ret = new CommandReturn();
		byte cmdBuffer[] = this.CMD.RQUEST_DISPLAY(displayData, timeoutSec);
		AckData ackdata = waitACK(cmdBuffer);
		if (ackdata.AckOK == check_timeout) {
			// Unlike Get_ExtCtrlConOperator, a missing acknowledgement is also reported to the
			// listener here.
			listener.onError(-1, "没有收到应答信息");
			ret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else {
			if (ackdata.AckOK == check_exit) {
				ret.Return_Result = RESULT_EXIT;
				logger.error("USER EXIT");
			} else {
				if (ackdata.AckOK == check_false) {
					if (ackdata.Ack_Recv != null) {
						logger.debug("recvackdata.Ack_Recv: "
								+ ackdata.Ack_Recv);
						Parse_Preliminary(ackdata.Ack_Recv, ret);
						logger.debug("应答信息错误，应答结果为"
								+ Util.toHex(ret.Return_Result));
					} else {
						ret.Return_Result = RESULT_CRCERR;
						listener.onError(-1, "应答信息校验和错误");
						logger.error("应答信息校验和错误");
					}
				} else {
					logger.debug("收到了应答");
					// For display, a good acknowledgement completes the call, and Return_Result
					// keeps the default of a new CommandReturn.
					return ret;
				}
			}
		}
		return ret;
	}

	/**
	 * 解析获取终端类型返回I21
	 *
	 * @param ret
	 * @param data
	 */
	private void parseTerminalTypeI21(CommandReturn ret, byte[] data) {
		ret.Return_Result = data[5];
		// Whenever a check fails, the method returns early. Every field after that point stays
		// null, but Return_Result is already set.
		if (!hasBytes(data, 8, 4)) {
			return;
		}
		ret.flagI21 = new byte[4];
		System.arraycopy(data, 8, ret.flagI21, 0, ret.flagI21.length);
		ret.deviceType = ret.flagI21[0];
		// Entries 7 down to 2 of this array each enable one optional field. The fields are read in
		// a fixed order: ksn, TerSerialNo, btName, btVersion, btMac, versionDate. Each field
		// starts where the previous present one ended.
		char[] array = Util.byteTo8char(ret.flagI21[2]);

		int index = 12;
		if (array[7] == '1') {
			// The ksn length byte is at 12. For example, data[12] = 8 gives ksn bytes 13 to 20,
			// and the next index is 21.
			if (!hasBytes(data, 12, 1)
					|| !hasBytes(data, 13, data[12] & 0xFF)) {
				return;
			}
			ret.ksn = new byte[data[12] & 0xFF];
			System.arraycopy(data, 13, ret.ksn, 0, ret.ksn.length);
			index = 13 + ret.ksn.length;
			logger.debug("上送终端ksn: "
					+ Util.BinToHex(ret.ksn, 0, ret.ksn.length));
			// Return_PSAMNo gets its own copy of the ksn, so changing one array does not affect
			// the other.
			ret.Return_PSAMNo = new byte[ret.ksn.length];
			System.arraycopy(ret.ksn, 0, ret.Return_PSAMNo, 0, ret.ksn.length);
		} else {
			logger.debug("不上终端ksn");
		}

		if (array[6] == '1') {
			if (!hasLengthPrefixed(data, index)) {
				return;
			}
			ret.Return_TerSerialNo = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, ret.Return_TerSerialNo, 0,
					ret.Return_TerSerialNo.length);
			index += ret.Return_TerSerialNo.length;
			logger.debug("上送终端版本号: " + new String(ret.Return_TerSerialNo));
		} else {
			logger.debug("不上送终端版本号");
		}

		if (array[5] == '1') {
			if (!hasLengthPrefixed(data, index)) {
				return;
			}
			ret.btName = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, ret.btName, 0, ret.btName.length);
			index += ret.btName.length;
			logger.debug("上送蓝牙名称: " + new String(ret.btName));
		} else {
			logger.debug("不上送蓝牙名称");
		}

		if (array[4] == '1') {
			if (!hasLengthPrefixed(data, index)) {
				return;
			}
			ret.btVersion = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, ret.btVersion, 0, ret.btVersion.length);
			index += ret.btVersion.length;
			logger.debug("上送蓝牙版本号: " + new String(ret.btVersion));
		} else {
			logger.debug("不上送蓝牙版本号");
		}

		if (array[3] == '1') {
			if (!hasLengthPrefixed(data, index)) {
				return;
			}
			ret.btMac = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, ret.btMac, 0, ret.btMac.length);
			index += ret.btMac.length;
			logger.debug("上送蓝牙MAC地址: " + new String(ret.btMac));
		} else {
			logger.debug("不上送蓝牙MAC地址");
		}

		if (array[2] == '1') {
			if (!hasLengthPrefixed(data, index)) {
				return;
			}
			// versionDate is the last field, so index is not advanced after it.
			ret.versionDate = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, ret.versionDate, 0,
					ret.versionDate.length);
			byte[] dataByteDate = ret.versionDate;
			logger.debug("上送版本日期: " + new String(ret.versionDate));
		} else {
			logger.debug("不上送版本日期");
		}

	}

	/**
	 * 解析终端类型返回
	 *
	 * @param data
	 * @return
	 */
	private ReturnData parseTerminalType(byte[] data) {
		ReturnData ret = new ReturnData();
		ret.setReceiveData(data);
		byte[] Return_TerSerialNo = new byte[4];
		ret.setAckResult(data[5]);
		// The 4 bytes copied from offset 8 need a successful result and at least 12 bytes in
		// total.
		if (data[5] == 0 && data.length >= 12) {
			System.arraycopy(data, 8, Return_TerSerialNo, 0,
					Return_TerSerialNo.length);
			ret.setData(Return_TerSerialNo);
		}
		return ret;
	}

	/**
	 * 解析终端类型返回
	 *
	 * @param data
	 * @return
	 */
	private ReturnData parseTerminalTypeNew(byte[] data) {
		ReturnData ret = new ReturnData();
		ret.setReceiveData(data);
		ret.setAckResult(data[5]);
		// Needs bytes 8 to 10: the terminal type, one byte that is skipped, and the flag byte at
		// 10. Each set flag bit adds a field in bit order 0 to 7. A field's offset depends on
		// every earlier field that is present, so the order of the blocks below must not change.
		if (!hasBytes(data, 8, 3)) {
			return ret;
		}
		ret.setTerminalType(data[8]);
		int index = 10;
		byte flag = data[index];
		// Bit 0 has a 3-byte header with the length in its last byte. For example, index 10 and
		// data[12] = 8 give bytes 13 to 20, and the next index is 21.
		if ((flag & 0x01) == 0x01) {
			if (!hasBytes(data, index, 3)
					|| !hasBytes(data, index + 3, data[index + 2] & 0xFF)) {
				return ret;
			}
			byte[] terminalNum = new byte[data[index + 2] & 0xFF];
			System.arraycopy(data, index + 3, terminalNum, 0,
					terminalNum.length);
			ret.setTerminalNum(terminalNum);
			logger.debug("终端号: "
					+ Util.BinToHex(terminalNum, 0, terminalNum.length));
			index = 3 + index + terminalNum.length;
		}

		if (((flag & 0x02) >> 1) == 0x01) {
			if (!hasLengthPrefixed(data, index)) {
				return ret;
			}
			byte[] versionNum = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, versionNum, 0, versionNum.length);
			ret.setVersionNum(versionNum);
			logger.debug("版本号: " + new String(versionNum, 0, versionNum.length));
			index += versionNum.length;
		}

		if (((flag & 0x04) >> 2) == 0x01) {
			if (!hasLengthPrefixed(data, index)) {
				return ret;
			}
			byte[] btName = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, btName, 0, btName.length);
			ret.setBtName(btName);
			logger.debug("蓝牙名称: " + new String(btName, 0, btName.length));
			index += btName.length;
		}

		if (((flag & 0x08) >> 3) == 0x01) {
			if (!hasLengthPrefixed(data, index)) {
				return ret;
			}
			byte[] btVersion = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, btVersion, 0, btVersion.length);
			ret.setBtVersion(btVersion);
			logger.debug("蓝牙版本: " + new String(btVersion, 0, btVersion.length));
			index += btVersion.length;
		}

		if (((flag & 0x10) >> 4) == 0x01) {
			if (!hasLengthPrefixed(data, index)) {
				return ret;
			}
			byte[] macAddress = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, macAddress, 0, macAddress.length);
			ret.setMacAddress(macAddress);
			logger.debug("mac地址: " + new String(macAddress, 0, macAddress.length));
			index += macAddress.length;
		}

		if (((flag & 0x20) >> 5) == 0x01) {
			if (!hasLengthPrefixed(data, index)) {
				return ret;
			}
			byte[] VersionDate = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, VersionDate, 0, VersionDate.length);
			ret.setVersionDate(VersionDate);
			logger.debug("版本日期: " + new String(VersionDate, 0, VersionDate.length));
			index += VersionDate.length;
		}

		// The length byte counts the two status bytes that follow it, so the payload is length -
		// 2. For example, a length of 10 means 3 header bytes and then 8 card-number bytes. A
		// length below 2 gives a negative size, which hasBytes rejects before any allocation.
		if (((flag & 0x40) >> 6) == 0x01) {
			if (!hasBytes(data, index, 3)
					|| !hasBytes(data, index + 3, (data[index] & 0xFF) - 2)) {
				return ret;
			}
			byte[] psamNum = new byte[(data[index] & 0xFF) - 2];
			if (data[index + 1] == (byte) 0x90
					&& data[index + 2] == (byte) 0x90) {
				logger.debug("psam卡卡号:ok");
			}
			index += 3;
			System.arraycopy(data, index, psamNum, 0, psamNum.length);
			ret.setPsamNum(psamNum);
			logger.debug("psam卡卡号: " + new String(psamNum, 0, psamNum.length));
			index += psamNum.length;
		}

		// Bit 7 is a single byte whose low four bits mark which keys are present. A missing byte
		// leaves all four flags unset.
		if (((flag & 0x80) >> 7) == 0x01) {
			logger.debug("有密钥");
			if (!hasBytes(data, index, 1)) {
				return ret;
			}
			if ((data[index] & 0x01) == 0x01) {
				ret.setTMK(true);
			}
			if ((data[index] & 0x02) == 0x02) {
				ret.setPINkey(true);
			}
			if ((data[index] & 0x04) == 0x04) {
				ret.setMACkey(true);
			}
			if ((data[index] & 0x08) == 0x08) {
				ret.setDESkey(true);
			}
		}

		return ret;
	}

	/**
	 * 解析同步时间返回
	 *
	 * @param data
	 * @return
	 */
	private CommandReturn parseSyncTime(byte[] data) {
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = data[5];
		return ret;
	}

	/**
	 * 解析终端参数返回
	 *
	 * @param data
	 * @return
	 */
	private CommandReturn parseTerminalParameters(byte[] data) {
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = data[5];
		// The reply has the result at byte 5, a big-endian length at bytes 6 and 7, and the body
		// from byte 8. For example, 0x01 0x02 gives 258 bytes.
		int length = ((data[6] & 0xFF) * 256) + (data[7] & 0xFF);
		if (!hasBytes(data, 8, length)) {
			return ret;
		}
		ret.terminalParameters = new byte[length];
		System.arraycopy(data, 8, ret.terminalParameters, 0,
				ret.terminalParameters.length);
		return ret;
	}

	/**
	 * 解析终端时间返回
	 *
	 * @param data
	 * @return
	 */
	private CommandReturn parseTerminalTime(byte[] data) {
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = data[5];
		// The time is a fixed 7 bytes at offset 8. A shorter reply leaves terminalTime null.
		if (!hasBytes(data, 8, 7)) {
			return ret;
		}
		ret.terminalTime = new byte[7];
		System.arraycopy(data, 8, ret.terminalTime, 0, ret.terminalTime.length);
		return ret;
	}

	/**
	 * 解析transPin返回
	 *
	 * @param data
	 * @return
	 */
	private CommandReturn parseTransPin(byte[] data) {
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = data[5];
		// The PIN block is read only on success; otherwise only Return_Result is set.
		if (ret.Return_Result == 0) {
			int dataLen = ((data[6] & 0xFF) * 256) + (data[7] & 0xFF);
			if (!hasBytes(data, 8, dataLen)) {
				return ret;
			}
			ret.transPin = new byte[dataLen];
			System.arraycopy(data, 8, ret.transPin, 0, dataLen);
		}
		return ret;
	}

	private CommandReturn parseUploadOfflineTradeRecord(CommandReturn ret,
			byte[] data) {
		ret.Return_Result = data[5];
		// Nothing past the result byte is read unless the result is 0.
		if (ret.Return_Result != 0) {
			return ret;
		}
		if (!hasBytes(data, 8, 1)) {
			return ret;
		}
		ret.CardSerialLen = (int) data[8] & 0xff;
		// This one check covers the serial number, the 3-byte CVM and the 2-byte big-endian
		// length. For example, CardSerialLen = 4 needs 9 bytes from offset 9: CVM at 13 to 15,
		// length at 16 and 17, and data from 18.
		if (!hasBytes(data, 9, ret.CardSerialLen + 3 + 2)) {
			return ret;
		}
		ret.CardSerial = new byte[ret.CardSerialLen];
		System.arraycopy(data, 9, ret.CardSerial, 0, ret.CardSerialLen);
		int index = 9 + ret.CardSerialLen;
		ret.CVM = new byte[3];
		System.arraycopy(data, index, ret.CVM, 0, 3);
		index += 3;
		int rsaKeyLen = ((int) data[index] & 0xff) * 256
				+ ((int) data[index + 1] & 0xff);
		if (!hasBytes(data, index + 2, rsaKeyLen)) {
			return ret;
		}
		ret.emvDataInfo = new byte[rsaKeyLen];
		System.arraycopy(data, index + 2, ret.emvDataInfo, 0, rsaKeyLen);
		return ret;
	}

	/**
	 * Checks that data holds length bytes starting at offset. It is false for null data, a
	 * negative offset or length, or an offset past the end. Writing the test as length <=
	 * data.length - offset avoids the int overflow that offset + length could hit. A zero length
	 * at offset == data.length is true.
	 */
	private static boolean hasBytes(byte[] data, int offset, int length) {
		return data != null && offset >= 0 && length >= 0
				&& offset <= data.length && length <= data.length - offset;
	}

	/**
	 * A field is one unsigned length byte (0 to 255) at index, followed by that many bytes. Both
	 * the length byte and the whole body must be present.
	 */
	private static boolean hasLengthPrefixed(byte[] data, int index) {
		return hasBytes(data, index, 1)
				&& hasBytes(data, index + 1, data[index] & 0xFF);
	}
}
