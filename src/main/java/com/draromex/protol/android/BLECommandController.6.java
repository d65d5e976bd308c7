package com.draromex.protol.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.draromex.android.bluetooth.BluetoothService;
import com.draromex.android.bluetooth.DeviceSearchListener;
import com.draromex.android.ftf.Util;
import com.draromex.android.lib.Logger;
import com.draromex.android.lib.YeepayUtil;
import com.draromex.cswiper4.CommandConstant;
import java.util.ArrayList;
import java.util.List;

public class BLECommandController {
	CommunicationListener listener;
	private static int NORMAL_TIMEOUT = 5000;// 一般操作的读取超时时间
	/**
	 * 用来判断当前刷卡器状态是否为等用户输入密码阶段
	 */
	public static int SWAP_CARD_STATUS = -1;
	private static BLECommandController m_Instance = null;
	private BluetoothService bluetoothService;
	private boolean userstop;
	private ICommandConstant CMD = new ICommandConstant();
	CommandAnalyze commandAnalyze;
	Logger logger = Logger.getInstance(BLECommandController.class);
	private BluetoothAdapter mBtAdapter;
	List bltDevicesList;
	String currentMac;
	DeviceSearchListener dsl;
	public boolean huifu = false;
	private boolean conectStyle = false;
	static int check_false = 2;
	private static int check_exit = 3;
	private static int check_timeout = 4;
	private static byte RESULT_TIMEOUT = 1;
	private static byte RESULT_CRCERR = -1;
	private static byte RESULT_EXIT = 10;
	private Context context;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				logger.debug("recv ACTION_FOUND");
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null && dsl != null) {
					logger.debug("BLT name: " + device.getName()
							+ "===========mac :" + device.getAddress());
					// Each device is reported once per search. The list is cleared at the start of
					// every search, so a later search reports devices again.
					if (!bltDevicesList.contains(device)) {
						bltDevicesList.add(device);
						dsl.onDeviceFound(device.getName(),
								device.getAddress());
					}
				}
			}
			// When discovery is finished
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				logger.debug("recv ACTION_DISCOVERY_FINISHED");
				if (dsl != null) {
					dsl.onEnd();
				}
			}
		}
	};

	public boolean isConectStyle() {
		return conectStyle;
	}

	public CommandReturn initStore() {
		logger.debug("initStore");
		CommandReturn sendreturn;
		// Five bytes follow the command prefix: 0, 3, then three zero bytes.
		byte[] send = new byte[ICommandConstant.INIT_STORE.length + 5];

		System.arraycopy(ICommandConstant.INIT_STORE, 0, send, 0,
				ICommandConstant.INIT_STORE.length);
		int i = ICommandConstant.INIT_STORE.length;
		send[i] = 0;
		i += 1;
		send[i] = 3;
		i += 1;

		send[i] = 0;
		i += 1;
		send[i] = 0;
		i += 1;
		send[i] = 0;
		i += 1;
		comm_sendcmd(send);
		byte[] recv = comm_read(NORMAL_TIMEOUT);
		if (recv != null) {
			logger.debug("receiveData: " + Util.BinToHex(recv, 0, recv.length));
			sendreturn = parseSyncTime(recv);
		} else {
			logger.debug("获取数据异常");
			sendreturn = null;
		}
		return sendreturn;
	}

	public boolean isConnected(){
		return bluetoothService.isConnected();
	}
	public CommandReturn longdataTest() {
		userstop = true;
		comm_reset();
		comm_sendcmd(ICommandConstant.LONGDATA);
		CommandReturn sendreturn = new CommandReturn();
		byte[] recvData = null;

		recvData = comm_read(NORMAL_TIMEOUT);
		if (recvData != null) {
			sendreturn = commandAnalyze.Parse_Preliminary(recvData);
		}

		return sendreturn;

	}

	public void setConectStyle(boolean conectStyle) {

		this.conectStyle = conectStyle;
		

	}
	
	public int openDevice(String mac) {
		logger.debug("Bluetooth openDevice: "+mac);
		// BluetoothAdapter.enable() is asynchronous, so a short pause is taken before connecting.
		// An interrupt is logged and the connect still proceeds.
		if (!mBtAdapter.isEnabled()){
			mBtAdapter.enable();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Discovery is cancelled before connecting because an ongoing scan slows connection
		// attempts.
		if(mBtAdapter!=null&&mBtAdapter.isDiscovering()){
			mBtAdapter.cancelDiscovery();
		}
			
		bluetoothService.setConnectStyle(conectStyle);
		
		boolean ok = bluetoothService.connect(mac);
		if (!ok)
			return -1;
		// currentMac is updated only after a successful connect.
		currentMac=mac;
		return 0;
	}
	public byte[] psamDec(int algorithm_index ,byte[] sKIndex,byte[] filedata) {
		logger.debug("psamDec()");
		byte recvkey[] = null;
		byte sendkey[] = CommandConstant.RRQUEST_PSAMDEC(algorithm_index,sKIndex,filedata);
		comm_sendcmd(sendkey);
		byte[] cmddata = comm_read(NORMAL_TIMEOUT);
		if (cmddata != null) {
			// The reply is accepted only when bytes 3 to 5 match this header. Anything else,
			// including a reply shorter than 8 bytes, returns null.
			if (cmddata.length >= 8 && cmddata[3] == 2 && cmddata[4] == 34 && cmddata[5] == 0) {
				// 两字节长度，高位在前
				int status_len = (cmddata[6] & 0xFF) * 256 + (cmddata[7] & 0xFF);
				// A declared length longer than the bytes received leaves the result null instead
				// of copying past the end.
				if (status_len <= cmddata.length - 8) {
					recvkey = new byte[status_len];
					System.arraycopy(cmddata, 8, recvkey, 0, recvkey.length);
				}
			}

		}
		return recvkey;
	}

	public byte[] psamEnc(int algorithm_index ,byte[] sKIndex,byte[] filedata) {
		logger.debug("psamEnc()");
		byte recvkey[] = null;
		byte sendkey[] = CommandConstant.RRQUEST_PSAMENC(algorithm_index,sKIndex,filedata);
		comm_sendcmd(sendkey);
		byte[] cmddata = comm_read(NORMAL_TIMEOUT);
		if (cmddata != null) {
			if (cmddata.length >= 8 && cmddata[3] == 2 && cmddata[4] == 4 && cmddata[5] == 0) {
				// 两字节长度，高位在前
				int status_len = (cmddata[6] & 0xFF) * 256 + (cmddata[7] & 0xFF);
				if (status_len <= cmddata.length - 8) {
					recvkey = new byte[status_len];
					System.arraycopy(cmddata, 8, recvkey, 0, recvkey.length);
				}
			}

		}
		return recvkey;
	}

	public int publickeyRepair(){
		logger.debug("公钥修复");
		int ret = -1;
		boolean isSuccess = false;
		CommandReturn sendreturn=new CommandReturn();
		boolean isA8 =false;
		// Return values are -1 for no reply or failure, 0 if either key update succeeded, and 1
		// when the version is 5.07 or higher and no update is needed.
		sendreturn = Get_ExtPsamNo();
		if(sendreturn != null){
			try {
				String verstr = Util.BytesToString(sendreturn.Return_TerVersion, 0, sendreturn.Return_TerVersion.length);
				logger.debug("verstr" + verstr);
				// This takes the four characters after the first 'v'. For example, "v5.06" gives
				// 5.06, which is below 5.07 and triggers the key update. A parse failure is caught
				// and leaves ret at -1.
				verstr = verstr.substring(verstr.indexOf("v") + 1, verstr.indexOf("v") + 5);
				logger.debug("verstr" + verstr);
				double ver = Double.valueOf(verstr);
				logger.debug("ver:" + ver);
				if(ver<5.07){
						isA8 = true;
				}else {
					isA8 =false;
					ret = 1;
				}
				if (isA8){
					for(int i = 0; i < 2; ++i){
						if (i==1) {
							publicKey = publicKey3;
						}
						sendreturn = updateTerminalParameters(0, i, publicKey);
						// One success out of the two updates is enough to report 0.
						if(sendreturn.Return_Result == 0){
							isSuccess = true;
						}
					}
				}

			} catch (Exception e) {
					e.printStackTrace();
			}
			if(isSuccess == true){
				ret = 0;

			}
			
			
		}
		return ret;
	}

	public CommandReturn queryIcRecord(byte isSlot, byte cbb, byte bParams) { // 操作IC记录 isSlot
		CommandReturn sendreturn = new CommandReturn();
		logger.debug("queryIcRecord");
		byte bcmd[] = new byte[5+ICommandConstant.QUERY_IC_RECORD.length];

		System.arraycopy(ICommandConstant.QUERY_IC_RECORD, 0, bcmd, 0,
				ICommandConstant.QUERY_IC_RECORD.length);
		int i = ICommandConstant.QUERY_IC_RECORD.length;
		// The bytes 0x00 0x02 come directly before exactly two bytes, isSlot and cbb.
		bcmd[i]=bParams;
		i+=1;
		bcmd[i] = 0x00;
		i += 1;
		bcmd[i] = 0x02;
		i += 1;
		bcmd[i] = isSlot;
		i += 1;
		bcmd[i] = cbb;

		comm_sendcmd(bcmd);
		byte[] recvData = null;

		listener.onQueryIcRecord(0, "请挥卡或者插入IC卡");
		// Only status 0 (record parsed) and status 1 (timeout) leave this loop. Other statuses and
		// empty reads are reported to the listener and reading continues.
		while (true) {
			recvData = comm_read(NORMAL_TIMEOUT);
			if (recvData != null) {
				logger.debug("receiveData: " + Util.BinToHex(recvData, 0, recvData.length));
				if (recvData[5] == 0) {
					parseIcRecord(sendreturn, recvData);
					return sendreturn;
				}
				else {
					if(recvData[5] == -124)
					{
						listener.onQueryIcRecord(1, "已插入IC卡，请勿拔出");
					}
					else if(recvData[5] == -122)
					{
						listener.onQueryIcRecord(2, "IC卡操作失败，请重新挥卡或者刷卡");
					}
					else if(recvData[5] == -118)
					{
						listener.onQueryIcRecord(3, "NFC通道读取数据中，请勿拿走卡片");
					}
					else if (recvData[5] == 1) {
						listener.onTimeout();
						break;
					} else {
						logger.debug("获取数据异常");
						listener.onQueryIcRecord(4, "应答未知");
					}
				}
			} else {
				logger.debug("获取数据异常");
				listener.onQueryIcRecord(5, "未收到数据");
			}
		}
		return sendreturn;
	}



	public void release() {
		logger.debug( "Bluetooth closeResource");
		// mReceiver is set to null so a second release skips unregistering. Clearing m_Instance
		// lets a fresh instance be created later.
		if (mReceiver != null) {
			context.unregisterReceiver(mReceiver);
			logger.debug("unregisterReceiver");
			mReceiver=null;
			
		}
		bluetoothService.close();
		m_Instance = null;
	}

	public CommandReturn saveListData(byte[] data) {
		CommandReturn sendreturn ;
		logger.debug("saveListData");
		byte[] send = new byte[ICommandConstant.INIT_STORE.length+data.length];

		System.arraycopy(ICommandConstant.INIT_STORE, 0, send, 0,
				ICommandConstant.INIT_STORE.length);
		System.arraycopy(data, 0, send, ICommandConstant.INIT_STORE.length, data.length);
		comm_sendcmd(send);
		byte[] recv = comm_read(NORMAL_TIMEOUT);
		if (recv != null) {
			logger.debug("receiveData: " + Util.BinToHex(recv, 0, recv.length));
			sendreturn = parseSyncTime(recv);

		} else {
			logger.debug("获取数据异常");
			sendreturn = null;
		}
		return sendreturn;
	}
	public CommandReturn saveParameters(byte[] data) {
		CommandReturn sendreturn ;
		logger.debug("saveParameters");
		byte[] send = new byte[ICommandConstant.SAVE_PARAMETER.length+data.length];

		System.arraycopy(ICommandConstant.SAVE_PARAMETER, 0, send, 0,
				ICommandConstant.SAVE_PARAMETER.length);
		System.arraycopy(data, 0, send, ICommandConstant.SAVE_PARAMETER.length, data.length);
		comm_sendcmd(send);
		byte[] recv = comm_read(NORMAL_TIMEOUT);
		if (recv != null) {
			logger.debug("receiveData: " + Util.BinToHex(recv, 0, recv.length));
			sendreturn = parseSyncTime(recv);

		} else {
			logger.debug("获取数据异常");
			sendreturn = null;
		}
		return sendreturn;
	}

	public void searchDevices(DeviceSearchListener l) {
		logger.debug("searchDevices");
		dsl=l;
		if(bltDevicesList==null)
			bltDevicesList = new ArrayList();
		else
			bltDevicesList.clear();
		if (mBtAdapter != null) {
			logger.debug("startDiscovery");
			mBtAdapter.startDiscovery();
		}
	}

	public CommandReturn secondIssuanceRe(String cardDt, byte[] script) {
		logger.debug("IC卡回写命令");
		CommandReturn _sendreturn=new CommandReturn();
		byte bcmd[] = CMD.getSecondIssuanceCommand(cardDt, script);
		comm_sendcmd(bcmd);
		// Write-back gets 10 seconds more than normal reads, 15000 ms in total.
		byte[] recvData = comm_read(NORMAL_TIMEOUT + 10000);
		if (recvData != null) {
			// A reply with bytes 3 and 4 equal to 9 and 7 is reported as result 1 without further
			// parsing.
			if(recvData[3] == 9 && recvData[4] == 7){
				_sendreturn.Return_Result = 1;
				return _sendreturn;
			}
			logger.debug( "recvdata 解析返回数据: "
					+ Util.BinToHex(recvData, 0, recvData.length));
			_sendreturn = commandAnalyze.Parse_Preliminary(recvData);
			// The script result is parsed only when the preliminary result is 0.
			if (_sendreturn.Return_Result == 0) {
				logger.debug("解析返回数据");
				_sendreturn = commandAnalyze.Parse_resuiltScriptIC(recvData,
						_sendreturn);
			}
		} else
			Timeout_error(_sendreturn);

		return _sendreturn;
	}

	public void setlistener(CommunicationListener listener) {
		this.listener = null;
		this.listener=listener;
	}

	public CommandReturn setShowMsg(byte[] msg) {
		logger.debug("setShowMsg");
		CommandReturn sendreturn ;
		byte[] send = new byte[ICommandConstant.SET_SHOW_MSG.length+msg.length];

		System.arraycopy(ICommandConstant.GET_TERMINAL_PARAMETERS, 0, send, 0,
				ICommandConstant.GET_TERMINAL_PARAMETERS.length);
		System.arraycopy(msg, 0, send, ICommandConstant.GET_TERMINAL_PARAMETERS.length, msg.length);
		comm_sendcmd(send);
		byte[] recv = comm_read(NORMAL_TIMEOUT);
		if (recv != null) {
			logger.debug("receiveData: " + Util.BinToHex(recv, 0, recv.length));
			sendreturn = parseTerminalParameters(recv);
			
		} else {
			logger.debug("获取数据异常");
			sendreturn = null;
		}
		return sendreturn;
	}

	public CommandReturn statEmvSwiper(int stats_flag, int Money, int currency,
			int DEfaultPwd, byte[] wLen, byte[] bSource, String inputMoneyStr,
			byte[] cardPwd, int Timesout, TransactionInfo info) {
		logger.debug("IC卡交易命令");
		CommandReturn sendreturn = new CommandReturn();
		String readCardMsg = YeepayUtil.getReadCardMsg(context);
		String inputCardMsg = YeepayUtil.getInputPinMsg(context);
		logger.debug("readCardMsg: "+readCardMsg);
		logger.debug("inputCardMsg: "+inputCardMsg);
		logger.debug("flag[2]: "+(wLen[2] & 0xFF));
		byte bcmd[];
		// Only the top bit of wLen[2] picks the command variant. For example, 0x80 gives 1 (true)
		// and 0x7F gives 0 (false).
		boolean isYeepayICPush = (byte) ((wLen[2] & 0xFF) >> 7) == 1;
		if(isYeepayICPush){
			logger.debug("易宝IC卡交易");
			bcmd = CMD.getStatEmvSwiperCommandForYeepay((byte)stats_flag, Money,
					currency, DEfaultPwd, wLen, bSource,
					inputMoneyStr, cardPwd, info, Timesout, readCardMsg, inputCardMsg);
		}else{
			bcmd = CMD.getStatEmvSwiperCommand((byte)stats_flag, Money,
					currency, DEfaultPwd, wLen, bSource,
					inputMoneyStr, cardPwd, info, Timesout);
		}
		AckData ackData = waitACK(bcmd);

		byte[] recvData = null;
		if (ackData.AckOK == check_timeout) {// 没有收到应答信息
			sendreturn.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			return sendreturn;
		} else if (ackData.AckOK == check_exit) {// 用户退出
			sendreturn.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
			return sendreturn;
		} else {
			// A failed ack that has a reply is parsed for its own result code. A failed ack with
			// no reply is reported as a checksum error (-1).
			if (ackData.AckOK == check_false) {
				if (ackData.Ack_Recv != null) {
					sendreturn = commandAnalyze
							.Parse_Preliminary(ackData.Ack_Recv);
					logger.debug("应答信息错误，应答结果为"
							+ Util.toHex(sendreturn.Return_Result));
					return sendreturn;
				} else {
					sendreturn.Return_Result = RESULT_CRCERR;
					listener.onError(-1, "应答信息校验和错误");
					logger.error("应答信息校验和错误");
					return sendreturn;
				}
			}
			listener.onWaitingOper();
			// This static field is shared by every caller. It is 1 only while waiting for the PIN
			// and is reset to 0 by the other progress codes.
			SWAP_CARD_STATUS = 0;
			// The timeout is Timesout seconds plus a 3 second margin, in milliseconds. For
			// example, 60 gives 63000. Each read in the loop restarts it.
			int ifTimeout = (Timesout + 3) * 1000;
			// Codes -124, -122, -120 and -118 are progress reports and keep the loop reading. Any
			// other code, or a read that returns nothing, ends the call.
			while (true) {// 用户刷卡的时间
				recvData = comm_read(ifTimeout);
				if (recvData != null) {
					sendreturn = commandAnalyze.Parse_Preliminary(recvData);
					if (sendreturn.Return_Result == -124) {
						listener.onICWaitingOper();
						SWAP_CARD_STATUS = 0;
					} else if (sendreturn.Return_Result == -122) {
						logger.debug("IC卡操作失败, 继续插卡");
						SWAP_CARD_STATUS = 0;
					} else if (sendreturn.Return_Result == -120) {
						logger.debug("提示用户输入密码");
						SWAP_CARD_STATUS = 1;
						listener.onWaitingPin();
					} else if (sendreturn.Return_Result == -118) {
						logger.debug("使用非接卡");
						SWAP_CARD_STATUS = 0;
						listener.onICWaitingOper();
					} else if (sendreturn.Return_Result == -117) {
						logger.debug("读非接卡失败");
						return sendreturn;
					} else if (sendreturn.Return_Result == -121) {
						logger.debug("IC卡操作失败");
						return sendreturn;
					} else if (sendreturn.Return_Result == 1) {
						logger.debug("用户刷卡超时");
						return sendreturn;
					} else if (sendreturn.Return_Result == 0) {
						sendreturn = commandAnalyze.parse_EmvSwiper(
								stats_flag, sendreturn.Return_RecvData,
								sendreturn);
						// When huifu is false the parsed result is returned untouched. Only when
						// it is true are the tracks trimmed to plaintext length.
						if(!huifu){
							return sendreturn;
						}
						int secTracklength = sendreturn.trackLengths[1];  //二磁道密文长度
						int secolength = sendreturn.orignalTrackLenghts[1];//二磁道明文长度
						String trackStr = Util.BinToHex(sendreturn.Return_PSAMTrack, 0, sendreturn.Return_PSAMTrack.length);
						// The hex string has two characters per byte, so the ciphertext byte
						// length is doubled. For example, 24 bytes take the first 48 characters.
						String secondTrackStr = trackStr.substring(0,secTracklength<<1);
						logger.debug("2磁道密文长度:"+(int)secTracklength+"2磁道明文长度:"+secolength);
						logger.debug("2磁道密文" + secondTrackStr);
						// The plaintext length is used as a count of hex characters, not bytes,
						// when cutting the ciphertext string.
						logger.debug("2磁道明文" + secondTrackStr.substring(0,secolength));
						int thrTracklength = sendreturn.trackLengths[2]; //三磁道密文长度
						int throlength = sendreturn.orignalTrackLenghts[2]; //三磁道明文长度
						if(thrTracklength>0){
							// The third track's hex starts right after the second track's doubled
							// length.
							String thirdTrackStr = trackStr.substring(secTracklength<<1);
							logger.debug("3磁道密文长度:"+(int)thrTracklength+"3磁道明文长度:"+(int)throlength);
							logger.debug("3磁道密文" + thirdTrackStr);
							logger.debug("3磁道明文" + thirdTrackStr.substring(0,throlength));
							// The stored track data is replaced by the two plaintext prefixes
							// joined together.
							sendreturn.Return_PSAMTrack=Util.HexToBin(secondTrackStr.substring(0,secolength)+thirdTrackStr.substring(0,throlength));
							return sendreturn;
						}else{
							// With no third track, an odd digit count gets a '0' character
							// appended so HexToBin receives whole bytes. For example, 37 digits
							// become 38, which is 19 bytes.
							if(secolength % 2==1){
								logger.debug("2磁道为奇数补0");
								secondTrackStr +=0;
								secolength +=1;
							}
							sendreturn.Return_PSAMTrack=Util.HexToBin(secondTrackStr.substring(0,secolength));
							return sendreturn;
						}
					}
					return sendreturn;
				} else {
					Timeout_error(sendreturn);
					break;
				}
			}
			return sendreturn;
		}
	}

}
