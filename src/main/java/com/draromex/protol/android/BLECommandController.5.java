package com.draromex.protol.android;
import com.draromex.android.bluetooth.f;
import com.draromex.android.ftf.Util;
import com.draromex.android.lib.Logger;
import java.util.ArrayList;

public class BLECommandController {

	Logger logger = Logger.getInstance(BLECommandController.class);
	/**
	 * This and the other static print fields are shared by every controller instance, so
	 * concurrent print calls see each other's data.
	 */
	private static int prtamount;// 打印份数
	private ICommandConstant CMD = new ICommandConstant(); // 命令
	CommandAnalyze commandAnalyze;
	CommunicationListener listener;
	private static byte[] printdata1;// 第一页打印数据
	private static byte[] printdata2;// 第二页打印数据
	private boolean userstop;

	private static int NORMAL_TIMEOUT = 5000;//正常取数通信超时5

	private static int prtdatasum; // 数据包数

	private static byte RESULT_DATALENERR = -9;// 数据长度错误

	private f bluetoothService;

	public CommandReturn Get_RenewKey(int keyIndex, byte[] key1, byte[] key2,
			byte[] key3) {
		comm_sendcmd(ICommandConstant.RQUEST_RENEWKEY(keyIndex, key1, key2, key3));
		CommandReturn cr = new CommandReturn();
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			cr =commandAnalyze.Parse_Preliminary(recvbuff);
			logger.debug("返回结果：" + cr.Return_Result);
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	public CommandReturn Get_RenewKey(byte[] key1, byte[] key2, byte[] key3) {
		return Get_RenewKey(0, key1, key2, key3);
	}

	public CommandReturn Get_RenewVendorTerID(byte[] key1, byte[] key2) {
		comm_sendcmd(CMD.RQUEST_RENEWVT(key1, key2));
		CommandReturn cr = new CommandReturn();
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			logger.debug("返回结果：" + cr.Return_Result);
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	public CommandReturn Get_TMK(int tmkindex, byte[] tmkData) {
		ArrayList list = new ArrayList();
		TMK tmk = new TMK(this);
		tmk.setIndex(tmkindex);
		tmk.setTmk(tmkData);
		list.add(tmk);
		return Get_TMK(list);
	}

	public CommandReturn Get_TMK(ArrayList tmks) {
		CommandReturn cr = new CommandReturn();
		// A null or empty list returns a default result without sending anything.
		if (tmks == null || tmks.size() <= 0)
			return cr;
		String data = "";
		for (int i = 0; i < tmks.size(); i++) {
			TMK tmk = (TMK) tmks.get(i);
			// The "0" prefix keeps the index to one hex byte only for indexes 0 to 9. Index 10
			// would become "010" and shift every later pair.
			data += "0" + tmk.getIndex();
			data += Util.toHexString(tmk.getTmk().length);
			data += Util.BinToHex(tmk.getTmk(), 0, tmk.getTmk().length);
		}
		logger.debug("TMKS String :" + data);
		byte[] bytes = Util.HexToBin(data);
		comm_sendcmd(CMD.RQUEST_UPDATETMK(tmks.size(), bytes));
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			logger.debug("返回结果：" + cr.Return_Result);
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	public CommandReturn Get_TMK(byte[] tmkData) {
		ArrayList list = new ArrayList();
		TMK tmk = new TMK(this);
		tmk.setIndex(0);
		tmk.setTmk(tmkData);
		list.add(tmk);
		return Get_TMK(list);
	}

	public CommandReturn Get_TMK2(byte[] PSAMRandom) {
		CommandReturn cr = new CommandReturn();
		comm_sendcmd(CMD.RQUEST_UPDATETMK2(PSAMRandom));
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			logger.debug("返回结果：" + cr.Return_Result);
			if (cr.Return_Result == 0) {
				logger.debug("recvdata:"
					+ Util.BinToHex(recvbuff, 0, recvbuff.length));
				// Bytes 6 and 7 hold the key length, high byte first: 0x00,0x10 gives 16. Replies
				// shorter than 8 bytes give -1, which hasRange rejects.
				int key_len = recvbuff.length >= 8 ? ((recvbuff[6] << 8) + recvbuff[7]) : -1;
				if (hasRange(recvbuff, 8, key_len)) {
					byte[] TerminalRandom = new byte[key_len];
					System.arraycopy(recvbuff, 8, TerminalRandom, 0, key_len);
					cr.Return_PSAMRandom = TerminalRandom;
				} else {
					cr.Return_Result = RESULT_DATALENERR;
				}
			}
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	public CommandReturn Get_ThroughOrders(int Length, int timeout,
		byte[] content, int ackLength) {
		logger.debug("透传指令");
		CommandReturn cr = new CommandReturn();
		byte[] recvbuff = exchangeData(CMD.RQUEST_ThroughOrders(Length,
			timeout, content, ackLength), ackLength * 1000);
		if (recvbuff != null) {
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			logger.debug("返回结果：" + cr.Return_Result);
			// Result -2 is parsed the same way as success.
			if (cr.Return_Result == 0 || cr.Return_Result == -2) {
				cr = commandAnalyze.Parse_ThroughOrders(
						cr.Return_RecvData, cr);
			} else {
				logger.debug("返回错误");
			}

		} else {
			// No reply is reported through CRC_error here, not Timeout_error.
			CRC_error(cr);
		}
		return cr;
	}

	public CommandReturn Get_UpdataStandby(int updateMode, byte[] datas,
										   int dataLength) {
		comm_sendcmd(CMD.RQUEST_Standby(updateMode, datas, dataLength));
		CommandReturn cr = new CommandReturn();
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			logger.debug("返回结果：" + cr.Return_Result);
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	public CommandReturn Get_VendorTerID() {
		comm_sendcmd(ICommandConstant.RQUEST_VT);
		CommandReturn cr = new CommandReturn();
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			logger.debug("返回结果：" + cr.Return_Result);
			if (cr.Return_RecvData != null && cr.Return_Result == 0)
				commandAnalyze.Parse_VT(cr.Return_RecvData, cr);
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	public CommandReturn Set_PtrData(int ptrAmout, String[] data,
			int timeoutSec) {
		CommandReturn cr = new CommandReturn();
		if (EncodeData(ptrAmout, data)) {
			// prtdatasum 0 means one page and 1 means two pages. Any other value returns a fresh
			// result with nothing sent.
			if (prtdatasum == 0)
				cr = Set_PtrData(0x01, 0x01, prtamount, printdata1,
						timeoutSec);
			else if (prtdatasum == 1) {
				// Only the second page's result is returned. A failure on the first page is not
				// reported.
				Set_PtrData(0x01, 0x02, prtamount, printdata1,
						timeoutSec);
				cr = Set_PtrData(0x02, 0x02, prtamount, printdata2,
						timeoutSec);
			}
		} else {
			cr.Return_Result = RESULT_DATALENERR;
		}
		return cr;
	}

	public CommandReturn bigDataTest(byte[] data) {
		// Sends the raw bytes after cancelling the previous command. No reply leaves a default
		// result with no timeout error set.
		userstop = true;
		this.comm_reset();
		this.comm_sendcmd(data);
		CommandReturn cr = new CommandReturn();
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null)
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
		return cr;
	}

	public CommandReturn calculateMac(int macMode, int datasLength,
			int macPointer, byte[] vector, byte[] data, byte[] block) {
		logger.debug("getMAC()");
		comm_sendcmd(CMD.GET_MAC_ForAndpay(macMode, datasLength, macPointer,
				vector, data, block));
		CommandReturn cr = new CommandReturn();
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			logger.debug("返回结果：" + cr.Return_Result);
			if (cr.Return_RecvData != null && cr.Return_Result == 0)
				cr = commandAnalyze.Parse_GetMAC(cr);
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	public void closeDevice() {
		logger.debug("Bluetooth CloseDevice");
		bluetoothService.b();
	}

	public void comm_reset() {
		try {
			logger.error("撤销上次命令");
			bluetoothService.a(-2000L);
		} catch (Exception e) {
			// 撤销失败时忽略
		}
	}

	public void disconnectDevice(String mac) {
		bluetoothService.c();
	}

	public CommandReturn getKsnI21() {
		byte[] recvbuff = null;
		CommandReturn cr = new CommandReturn();
		cr = getTerminalTypeReI21();
		// Returns early when the terminal-type reply already carries a KSN, which saves the second
		// exchange.
		if (cr.Return_Result == 0 && cr.ksn != null) {
			return cr;
		}
		recvbuff = exchangeData(ICommandConstant.I21_RRQUEST_GETKSN, 50000000L);
		if (recvbuff != null) {
			logger.debug("recvdata data " + Util.BinToHex(recvbuff, 0, recvbuff.length));
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			if (cr.Return_Result == 0) {
				parseKsn(recvbuff, cr);

			}
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	public CommandReturn getKsnI21(Customer customer) {
		byte[] recvbuff = null;
		CommandReturn cr = new CommandReturn();
		recvbuff = exchangeData(ICommandConstant.I21_RRQUEST_GETKSN, 50000000L);
		if (recvbuff != null) {
			logger.debug("recvdata data " + Util.BinToHex(recvbuff, 0, recvbuff.length));
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			if (cr.Return_Result == 0) {
				// A customer-specific KSN layout is parsed only for this customer. A null customer
				// uses the default layout.
				if (customer != null && customer == Customer.HAN_YIN) {
					parseKsnForHanyin(recvbuff, cr);
				} else {
					parseKsn(recvbuff, cr);
				}
			}
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	public String getLibVersion() {
		return "IT_SDK_2.5.0.00_20140326";
	}

	public CommandReturn getListData(byte[] datas) {
		// Stays null when no reply arrives. getTerminalParameters and getTerminalTime behave the
		// same way.
		CommandReturn cr = null;
		logger.debug("getListData");
		// The request is INIT_STORE followed by datas. datas must not be null.
		byte[] buff = new byte[ICommandConstant.INIT_STORE.length + datas.length];
		System.arraycopy(ICommandConstant.INIT_STORE, 0, buff, 0,
				ICommandConstant.INIT_STORE.length);
		System.arraycopy(datas, 0, buff, ICommandConstant.INIT_STORE.length,
				datas.length);
		comm_sendcmd(buff);
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			logger.debug("receiveData: "
				+ Util.BinToHex(recvbuff, 0, recvbuff.length));
			cr = parseListData(recvbuff);
		} else {
			logger.debug("获取数据异常");
		}
		return cr;
	}

	public CommandReturn getOrignalTrackData(int timeoutSec) {
		// 命令
		comm_sendcmd(CMD.RQUEST_CARD(timeoutSec));
		// Called after the command is sent and before the wait. The listener must already be set.
		listener.onWaitingcard();
		CommandReturn cr = new CommandReturn();
		// 读取响应
		byte[] recvbuff = comm_read((timeoutSec + 3) * 1000);
		// 数据解析
		if (recvbuff != null) {
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			if (cr.Return_RecvData != null && cr.Return_Result == 0) {
				cr = commandAnalyze.Parse_Track(cr.Return_RecvData, cr);
			}
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	public CommandReturn getReadICDetail() {
		logger.debug("getReadICDetail");
		CommandReturn cr = new CommandReturn();
		cr.ICDetail = new ArrayList();
		comm_sendcmd(ICommandConstant.GET_ICDETAIL);
		// -128 表示还有后续数据包，0 表示最后一包
		while (true) {
			byte[] recvbuff = comm_read(10000L);
			if (recvbuff != null && recvbuff.length >= 8) {
				// Payload length is the length field minus 2. With bytes 6 and 7 equal to 0 and
				// 12, 10 bytes are copied from offset 10.
				int dataLen = (recvbuff[6] * 255 + recvbuff[7]) - 2;
				if (recvbuff[5] == -128) {
					if (!hasRange(recvbuff, 10, dataLen)) {
						logger.debug("获取数据异常");
						return cr;
					}
					byte[] data = new byte[dataLen];
					System.arraycopy(recvbuff, 10, data, 0, data.length);
					cr.ICDetail.add(data);
				} else {
					// A status other than -128 or 0 returns without Parse_Preliminary, so
					// Return_Result keeps its default.
					if (recvbuff[5] == 0) {
						Parse_Preliminary(recvbuff, cr);
						if (hasRange(recvbuff, 10, dataLen)) {
							byte[] data = new byte[dataLen];
							System.arraycopy(recvbuff, 10, data, 0, data.length);
							cr.ICDetail.add(data);
						}
					}
					return cr;
				}
			} else {
				logger.debug("获取数据异常");
				return cr;
			}
		}
	}

	public CommandReturn getTerminalCheckSum() {
		logger.debug("getTerminalCheckSum");
		CommandReturn cr = new CommandReturn();
		comm_sendcmd(ICommandConstant.GET_CHECKSUM);
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			Parse_Preliminary(recvbuff, cr);
			if (cr.Return_Result == 0) {
				// Assumes Return_RecvData is non-null whenever the result is 0.
				logger.debug("receiveData: " + Util.BinToHex(cr.Return_RecvData, 0, cr.Return_RecvData.length));
				cr.Terminalcheck = new byte[cr.Return_RecvData.length];
				System.arraycopy(cr.Return_RecvData, 0, cr.Terminalcheck, 0, cr.Terminalcheck.length);
				return cr;
			}
		}
		logger.debug("获取数据异常");
		return cr;
	}

	public CommandReturn getTerminalParameters(byte[] datas) {
		logger.debug("getTerminalParameters");
		CommandReturn cr = null;
		byte[] buff = new byte[
				ICommandConstant.GET_TERMINAL_PARAMETERS.length
						+ datas.length];
		System.arraycopy(ICommandConstant.GET_TERMINAL_PARAMETERS, 0, buff, 0,
				ICommandConstant.GET_TERMINAL_PARAMETERS.length);
		System.arraycopy(datas, 0, buff,
				ICommandConstant.GET_TERMINAL_PARAMETERS.length, datas.length);
		comm_sendcmd(buff);
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			logger.debug("receiveData: "
				+ Util.BinToHex(recvbuff, 0, recvbuff.length));
			// A reply with bytes 3 and 4 equal to 9 and 7 is reported as result 10 without further
			// parsing.
			if (recvbuff[3] == 9 && recvbuff[4] == 7) {
				cr = new CommandReturn();
				cr.Return_Result = 10;
				return cr;
			}
			cr = parseTerminalParameters(recvbuff);
		} else {
			logger.debug("获取数据异常");
		}
		return cr;
	}

	public CommandReturn getTerminalTime() {
		logger.debug("getTerminalTime");
		CommandReturn cr = null;
		comm_sendcmd(ICommandConstant.GET_TERMINAL_TIME);
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			logger.debug("receiveData: "
				+ Util.BinToHex(recvbuff, 0, recvbuff.length));
			cr = parseTerminalTime(recvbuff);
		} else {
			logger.debug("获取数据异常");
		}
		Thread t = Thread.currentThread();
		logger.debug("getTerminalTime thread.getId(): " + t.getId());
		logger.debug("getTerminalTime thread.getName(): " + t.getName());
		return cr;
	}

	public int getTerminalType() {
		logger.debug("获取终端类型");
		ReturnData rd = getTerminalTypeRe();
		byte ackResult = rd.getAckResult();
		logger.debug("ackResult: " + ackResult);
		if (ackResult == 0) {
			// 获取属于的设备类型
			byte[] data = rd.getData();
			// Assumes the data is non-empty when the acknowledgement is 0. The first byte is the
			// device type.
			byte type = data[0];
			logger.debug("成功：" + ackResult);
			return type;
		} else {
			logger.debug("应答结果:" + ackResult);
			return -1;
		}

	}

	public int getTerminalTypeI21() {
		logger.debug("获取终端类型");
		CommandReturn cr = getTerminalTypeReI21();
		byte ackResult = cr.Return_Result;
		logger.debug("ackResult: " + ackResult);
		if (ackResult == 0) {
			logger.debug("成功：" + ackResult);
			return 0;
		} else {
			logger.debug("应答结果:" + ackResult);
			return -1;
		}

	}

	public CommandReturn getTerminalTypeReI21() {
		logger.debug("getTerminalTypeRe");
		CommandReturn cr = new CommandReturn();
		comm_sendcmd(ICommandConstant.GET_TERMINAL_TYPE);
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			logger.debug("res[5] = " + recvbuff[5]);
			logger.debug("res[3] = " + recvbuff[3]);
			// Status -103 is passed through as the result. Any status other than -103 or 0 falls
			// through to the default result.
			if (recvbuff[5] == -103) {
				cr.Return_Result = -103;
				return cr;
			}
			if (recvbuff[3] == 9 && recvbuff[4] == 7) {
				cr.Return_Result = 10;
				return cr;
			}
			if (recvbuff[5] == 0) {
				logger.debug("receiveData: "
						+ Util.BinToHex(recvbuff, 0, recvbuff.length));
				parseTerminalTypeI21(cr, recvbuff);
				return cr;
			}
		}
		logger.debug("获取数据异常");
		return cr;
	}

	public CommandReturn getTerminalTypeReNew() {
		logger.debug("getTerminalTypeRe");
		CommandReturn cr = null;
		comm_sendcmd(ICommandConstant.GET_TERMINAL_TYPE);
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			logger.debug("receiveData: "
					+ Util.BinToHex(recvbuff, 0, recvbuff.length));
			ReturnData rd = parseTerminalTypeNew(recvbuff);
			// When the terminal number is missing, the reply is replaced wholesale by the
			// Get_ExtPsamNo result.
			if(rd.getTerminalNum() == null){
				logger.debug("设备类型命令获取数据信息太少，改用ksn命令");
				cr = Get_ExtPsamNo();
			}else{
				cr = new CommandReturn();
				cr.Return_Result = rd.getAckResult();
				cr.deviceType = rd.getTerminalType();
				cr.btMac = rd.getMacAddress();
				cr.versionDate = rd.getVersionDate();
				cr.btVersion = rd.getBtVersion();
				cr.btName = rd.getBtName();
				cr.terminalNum = rd.getTerminalNum();
				cr.versionNum = rd.getVersionNum();
				cr.Return_PSAMNo = rd.getPsamNum();
				cr.TMK = rd.isTMK();
				cr.PINkey = rd.isPINkey();
				cr.MACkey = rd.isMACkey();
				cr.DESkey = rd.isDESkey();

				// Without a PSAM number, the terminal number serves as both PSAM number and KSN.
				if (cr.Return_PSAMNo == null) {
					cr.Return_PSAMNo = rd.getTerminalNum();
					cr.ksn = rd.getTerminalNum();
				}

				if (cr.Return_TerSerialNo == null && rd.getTerminalNum() != null) {
					// Copied into a new array so the serial number does not share the
					// terminal-number array.
					cr.Return_TerSerialNo = new byte[rd.getTerminalNum().length];
					System.arraycopy(rd.getTerminalNum(), 0,
							cr.Return_TerSerialNo, 0,
							rd.getTerminalNum().length);
				}

			}

			return cr;
		} else {
			logger.debug("获取数据异常");
			// Returns null on no reply, unlike the I21 variants. Callers must check for null.
			return null;
		}
	}


	public CommandReturn getTerminalTypeReI21(String mac) {
		logger.debug("getTerminalTypeRe");
		CommandReturn cr = new CommandReturn();
		comm_sendcmd(ICommandConstant.GET_TERMINAL_TYPE, mac);
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			logger.debug("res[5] = " + recvbuff[5]);
			logger.debug("res[3] = " + recvbuff[3]);
			if (recvbuff[5] == -103) {
				cr.Return_Result = -103;
				return cr;
			}
			if (recvbuff[3] == 9 && recvbuff[4] == 7) {
				cr.Return_Result = 10;
				return cr;
			}
			if (recvbuff[5] == 0) {
				logger.debug("receiveData: "
						+ Util.BinToHex(recvbuff, 0, recvbuff.length));
				parseTerminalTypeI21(cr, recvbuff);
				return cr;
			}
		}
		logger.debug("获取数据异常");
		return cr;
	}

	public CommunicationListener getlistener() {
		return listener;
	}

	/**
	 * Uses len <= buff.length - offset rather than offset + len <= buff.length, so a large len
	 * cannot overflow int. With a 20-byte buffer and offset 8, len 12 passes, while len 13 or -1
	 * fails.
	 */
	private static boolean hasRange(byte[] buff, int offset, int len) {
		return len >= 0 && offset >= 0 && offset <= buff.length
				&& len <= buff.length - offset;
	}
}
