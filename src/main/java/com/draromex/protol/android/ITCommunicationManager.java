/*
 * Drives a card terminal over Bluetooth or the audio jack, picked by commMode, through one shared
 * instance. Each request builds a frame with ICommandConstant, sends it with comm_sendcmd and
 * waits in comm_read. It runs the reply through CommandAnalyze.Parse_Preliminary and, on success,
 * through a parser for that request, then returns a CommandReturn whose Return_Result holds the
 * status. Bluetooth replies, and audio replies from exchangeData, get a two-byte length prefix so
 * the parser sees the same layout from both transports. setCommMode comes before openDevice, and
 * in audio mode openDevice creates the controller that every later audio call uses.
 */
package com.draromex.protol.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.draromex.android.bluetooth.DeviceSearchListener;
import com.draromex.android.bluetooth.BluetoothService;
import com.draromex.android.ftf.Util;
import com.draromex.android.lib.Logger;
import com.draromex.cswiper4.CSwiper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ITCommunicationManager {
	public static final int BLUETOOTH = 0;
	public static final int AUDIO = 1;
	public static final String VER = "IT_SDK_2.5.0.00_20140326";
	private static final int IT_SUCCESS = 0;
	private static final int IT_FAIL = -1;

	private static ITCommunicationManager m_Instance = null;
	CommandAnalyze commandAnalyze;
	/**
	 * Read window in milliseconds for commands that need no card, PIN or operator action.
	 */
	private static int NORMAL_TIMEOUT = 5 * 1000;
	/**
	 * Values for AckData.AckOK; a new AckData starts at check_false, and isAcceptSuccess sets
	 * either check_success or check_false.
	 */
	static int check_false = 2;
	private static int check_success = 1;
	private static int check_exit = 3;
	private static int check_timeout = 4;

	/**
	 * Written into Return_Result by Get_ExtCtrlConOperator and the public Set_PtrData.
	 */
	private static byte RESULT_TIMEOUT = 1;
	private static byte RESULT_CRCERR = -1;
	private static byte RESULT_EXIT = 10;
	private static byte RESULT_DATALENERR = -9;
	Logger logger =Logger.getInstance( ITCommunicationManager.class);
	/**
	 * Bluetooth until setCommMode changes it.
	 */
	private int commMode = ITCommunicationManager.BLUETOOTH;
	private CommunicationListener listener;
	private CSwiper cSwiperController;
	private BluetoothService bluetoothService;
	private BluetoothAdapter mBtAdapter;
	private ICommandConstant CMD = new ICommandConstant();
	private CSwiperListener cSwiperListener;
	DeviceSearchListener dsl;
	/**
	 * Raw list of addresses that DiscoveryReceiver checks before reporting a device.
	 */
	List bltDevicesList = new ArrayList();
	private Context context;
	/**
	 * Created with the manager and registered in the constructor under two filters.
	 */
	private final BroadcastReceiver mReceiver = new DiscoveryReceiver(this);

	/**
	 * Turns Bluetooth on if it is off. It registers mReceiver, which stays registered until
	 * release() is called.
	 */
	private ITCommunicationManager(Context context,
			CommunicationListener listener) {

		this.context = context;
		this.listener = listener;
		// Get local Bluetooth adapter
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// BluetoothAdapter.enable only starts the switch-on, so the adapter may still be off when
		// the constructor returns.
		if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
			mBtAdapter.enable();
		}
		cSwiperListener = new CSwiperListener(this);
		bluetoothService = BluetoothService.getInstance(this.context,
				new BluetoothListener(this));
		// The filter also carries bond-state, scan-mode and adapter-state actions, which
		// DiscoveryReceiver receives but does not act on.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		
		this.context.registerReceiver(mReceiver, filter);
		// A second registration of the same receiver adds the discovery-finished action.
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.context.registerReceiver(mReceiver, filter);
		commandAnalyze=new CommandAnalyze(null);
	}

	/**
	 * Every request calls this when a read returns null, so a missing reply is reported as
	 * RESULT_CRCERR with listener error code 2.
	 */
	private void CRC_error(CommandReturn CR) {
		if(CR!=null){
			CR.Return_Result = CommandAnalyze.RESULT_CRCERR;
			this.listener.onError(2, "数据校验和错误");
			logger.debug("返回结果" + Util.toHex(CR.Return_Result));
			logger.error("校验和错误");
		}
	}

	/**
	 * Static output of EncodeData, read by the public Set_PtrData; each print call overwrites
	 * these values.
	 */
	private static byte[] printdata1, printdata2;
	private static int prtdatasum = 0;
	private static int prtamount = 0;

	/**
	 * Splits the print lines into at most two packages of under 400 bytes, each starting with its
	 * line count, and returns false when they do not fit. Example: encoded lines of 150, 200 and
	 * 100 bytes give printdata1 of 351 bytes with count 2, printdata2 of 101 bytes with count 1,
	 * and prtdatasum 1. linenum is only stored in prtamount.
	 */
	private static boolean EncodeData(int linenum, String[] textdata) {
		int datalen, datalen2, linenum1 = -1, linenum2 = 0, datalen1 = 0, datalen3 = 0;
		int datalensum = 0;

		prtamount = linenum;
		byte[][] zipdata = new byte[textdata.length][];

		for (int i = 0; i < textdata.length; i++) {
			zipdata[i] = new byte[textdata[i].length()];
			zipdata[i] = SetFlagData(textdata[i]);
		}
		// lines fitting into the first 400-byte package go to printdata1, the rest to printdata2
		for (int i = 0; i < textdata.length; i++) {
			datalensum += zipdata[i].length;
			// Integer division by 400 gives the package the running total has reached: 0 below 400
			// bytes, 1 from 400 to 799, and anything higher makes the text too long.
			prtdatasum = datalensum / 400;
			if (prtdatasum == 0) {
				linenum1 = i;
				datalen1 = datalensum;
			} else if (prtdatasum == 1) {
				// Because the total only grows, every line after the first overflow goes into the
				// second package, even a line that would have fit in the first.
				linenum2 = i - linenum1;
				datalen3 = datalensum - datalen1;
			} else {
				return false;
			}
		}
		datalen = 1;
		datalen2 = 1;
		for (int j = 0; j <= prtdatasum; j++) {

			if (j == 0) {
				printdata1 = new byte[datalen1 + 1];
				printdata1[0] = (byte) (linenum1 + 1);
				for (int i = 0; i <= linenum1; i++) {
					System.arraycopy(zipdata[i], 0, printdata1, datalen,
							zipdata[i].length);
					datalen += zipdata[i].length;
				}
			} else {
				printdata2 = new byte[datalen3 + 1];
				printdata2[0] = (byte) linenum2;
				for (int i = linenum1 + 1; i <= linenum2 + linenum1; i++) {
					System.arraycopy(zipdata[i], 0, printdata2, datalen2,
							zipdata[i].length);
					datalen2 += zipdata[i].length;
				}
			}
		}
		// The second package must also stay under 400 bytes. Example: lines of 100 and 600 bytes
		// give datalen3 = 600, so this returns false.
		if (datalen3 + 1 > 400)
			return false;
		else
			return true;
	}

	/**
	 * Sets RESULT_EXIT and reports it to the listener through onTimeout.
	 */
	private void Exit_error(CommandReturn CR) {
		if(CR!=null){
			CR.Return_Result = CommandAnalyze.RESULT_EXIT;
			this.listener.onTimeout();
			logger.debug("返回结果" + Util.toHex(CR.Return_Result));
			logger.error("用户退出");
		}
	}

	/**
	 * Encodes the line in GB2312 and packs its first two bytes into one flag byte: the low nibble
	 * of byte 0 becomes the high nibble and the low nibble of byte 1 becomes the low nibble. Byte
	 * 1 is then replaced by the count of remaining bytes. Example: "12AB" (0x31 0x32 0x41 0x42)
	 * becomes 0x12 0x02 0x41 0x42. The encoded text needs at least two bytes. If the encoding
	 * throws, bdata stays null and the flag step fails.
	 */
	public static byte[] SetFlagData(String strdata) {
		byte flag;
		byte[] bdata = null;
		try {
			bdata = strdata.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		flag = (byte) (bdata[0] << 4 | (bdata[1] & 0x0f));
		byte[] zipdata = new byte[bdata.length];
		zipdata[0] = flag;

		zipdata[1] = (byte) (bdata.length - 2);
		System.arraycopy(bdata, 2, zipdata, 2, zipdata.length - 2);
		return zipdata;
	}

	/**
	 * Sends one print package and waits the given seconds plus 3 s, so timerout 10 reads for 13000
	 * ms. The reply gets only the preliminary parse.
	 */
	private CommandReturn Set_PtrData(int pageno, int bag_num, int linesum,
			byte[] data, int timerout) {
		comm_sendcmd(CMD.RQUEST_PRTDATA(pageno, bag_num, linesum, data));
		byte[] data_recv = null;
		CommandReturn CR = new CommandReturn();
		data_recv = comm_read(timerout * 1000 + 3 * 1000);
		if (data_recv != null) {
			CR = commandAnalyze.Parse_Preliminary(data_recv);
		} else
			CRC_error(CR);
		return CR;
	}

	private void Timeout_error(CommandReturn CR) {
		if(CR!=null){
			CR.Return_Result = CommandAnalyze.RESULT_TIMEOUT;
			this.listener.onTimeout();
			logger.debug("返回结果" + Util.toHex(CR.Return_Result));
			logger.error("命令处理超时");
		}
	}

	/**
	 * Bluetooth replies gain a big-endian length prefix, so a 300-byte reply starts 0x01 0x2C.
	 * Audio replies are returned as CSwiper gives them. Any other mode returns null, which callers
	 * report as a checksum error.
	 */
	private synchronized byte[] comm_read(long timerout) {
		byte[] recv = null;
		byte[] data_recv = null;
		if (commMode == ITCommunicationManager.AUDIO) {
			data_recv = cSwiperController.read(timerout);
		} else if (commMode == ITCommunicationManager.BLUETOOTH) {
			logger.debug("Bluetooth comm_sendcmd");
			recv = bluetoothService.read((int) timerout);
			if (recv != null) {
				data_recv = new byte[recv.length + 2];
				data_recv[0] = (byte) (recv.length / 256);
				data_recv[1] = (byte) (recv.length % 256);
				System.arraycopy(recv, 0, data_recv, 2, recv.length);
			}
		}
		return data_recv;
	}

	/**
	 * Writes the frame as given and does not wait for a reply; the caller reads separately.
	 */
	private synchronized void comm_sendcmd(byte[] cmd) {
		if (commMode == ITCommunicationManager.AUDIO) {
			cSwiperController.write(cmd);
		} else if (commMode == ITCommunicationManager.BLUETOOTH) {
			logger.debug("Bluetooth comm_sendcmd");
			bluetoothService.write(cmd);
		}
	}

	/**
	 * Sends and receives in one transport call after a 100 ms pause, and in both modes adds the
	 * same two-byte length prefix that comm_read adds for Bluetooth.
	 */
	private synchronized byte[] exchangeData(byte[] value, long timerout) {
		byte[] data = null;
		byte[] data_recv = null;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		logger.debug("------itron send: " + value.length + " bytes");
		if (commMode == ITCommunicationManager.AUDIO) {
			logger.debug("Audio exchangeData");
			data_recv = cSwiperController.sendData(value, timerout);
			if (data_recv != null) {
				data = new byte[data_recv.length + 2];
				data[0] = (byte) (data_recv.length / 256);
				data[1] = (byte) (data_recv.length % 256);
				System.arraycopy(data_recv, 0, data, 2, data_recv.length);
			}
		} else if (commMode == ITCommunicationManager.BLUETOOTH) {
			logger.debug("Bluetooth exchangeData");
			data_recv = bluetoothService.exchange(value, (int) timerout);
			if (data_recv != null) {
				data = new byte[data_recv.length + 2];
				data[0] = (byte) (data_recv.length / 256);
				data[1] = (byte) (data_recv.length % 256);
				System.arraycopy(data_recv, 0, data, 2, data_recv.length);
			}
		}
		return data;
	}

	/**
	 * Reads for 5 s and accepts only status byte 0x80 from Parse_ReturnResult. No reply and any
	 * other status both give check_false, but Ack_Recv keeps the raw reply (null or not) so the
	 * caller can tell silence from refusal.
	 */
	private AckData isAcceptSuccess() {
		AckData ACK = new AckData(this);
		byte[] data_recv = null;
		data_recv = comm_read(NORMAL_TIMEOUT);
		ACK.Ack_Recv = data_recv;
		if (data_recv == null) {
			logger.error("recv ack null");
			ACK.AckOK = check_false;
		} else {
			byte sw = commandAnalyze.Parse_ReturnResult(data_recv);
			if (sw == (byte) 0x80) {
				logger.error("recv ack ok");
				ACK.AckOK = check_success;
			} else {
				logger.error("recv ack false");
				ACK.AckOK = check_false;
			}
		}
		return ACK;
	}

	/**
	 * The context and listener are used only when the instance is first created; later calls get
	 * the existing instance until release clears it.
	 */
	public static ITCommunicationManager sharedInstance(Context context,
			CommunicationListener listener) {
		if (m_Instance == null) {
			m_Instance = new ITCommunicationManager(context, listener);
		}
		return m_Instance;
	}

	private AckData waitACK(byte[] cmd) {
		AckData ack = new AckData(this);
		comm_sendcmd(cmd);
		ack = isAcceptSuccess();
		int check_result = ack.AckOK;

		return ack;
	}

	/**
	 * The read window is the device timeout plus 3 s. Parse_Track runs only when the preliminary
	 * result is 0 and data came back; otherwise the preliminary result is returned.
	 */
	public CommandReturn Get_CardTrack(int timerout) {
		comm_sendcmd(CMD.RQUEST_CARD(timerout));
		this.listener.onWaitingcard();
		byte[] data_recv = null;
		CommandReturn CR = new CommandReturn();
		data_recv = comm_read(timerout * 1000 + 3 * 1000);
		if (data_recv != null) {
			CR = commandAnalyze.Parse_Preliminary(data_recv);
			if (CR.Return_RecvData != null&&CR.Return_Result == 0) {
				CR = commandAnalyze.Parse_Track(CR.Return_RecvData, CR);
			}
		} else
			CRC_error(CR);
		return CR;
	}

	/**
	 * Returns only the device status; no payload is parsed.
	 */
	public CommandReturn Get_CheckMAC(int flag, int length, byte[] key,
			byte[] MacIn) {
		logger.debug("CheckMAC()");
		comm_sendcmd(CMD.RQUEST_CHECKMAC(flag, length, key, MacIn));
		byte[] data_recv = null;
		CommandReturn CR = new CommandReturn();
		data_recv = comm_read(NORMAL_TIMEOUT);
		if (data_recv != null) {
			CR = commandAnalyze.Parse_Preliminary(data_recv);
			logger.debug("返回的结果：" + CR.Return_Result);
		} else
			CRC_error(CR);
		return CR;
	}

	/**
	 * In audio mode the controller is resumed with pausesAudio(false) whether or not a reply
	 * arrived.
	 */
	public CommandReturn Get_CommExit() {
		comm_sendcmd(ICommandConstant.RQUEST_EXIT);
		byte[] data_recv = null;
		CommandReturn CR = new CommandReturn();
		data_recv = comm_read(NORMAL_TIMEOUT);
		if (data_recv != null) {
			CR = commandAnalyze.Parse_Preliminary(data_recv);
		} else
			CRC_error(CR);
		if (commMode == ITCommunicationManager.AUDIO) {
			cSwiperController.pausesAudio(false);
		}
		return CR;
	}

	public CommandReturn Get_DataEnc(int flag, int length, byte[] key,
			byte[] data_enc) {
		comm_sendcmd(CMD.RQUEST_GETDATAENC(flag, length, key, data_enc));
		byte[] data_recv = null;
		CommandReturn CR = new CommandReturn();
		data_recv = comm_read(NORMAL_TIMEOUT);
		if (data_recv != null) {
			CR = commandAnalyze.Parse_Preliminary(data_recv);
			logger.debug("返回结果：" + CR.Return_Result);
			if (CR.Return_RecvData != null&&CR.Return_Result == 0) {
				CR = commandAnalyze.Parse_GetDataEnc(CR);
			}
		} else
			CRC_error(CR);

		return CR;
	}

	/**
	 * Same flow as Get_CardTrack, but a successful payload goes to Parse_DES.
	 */
	public CommandReturn Get_EncTrack(int flag, int length, byte[] key,
			int timerout) {
		comm_sendcmd(CMD.RQUEST_GETDES(flag, length, key, timerout));
		this.listener.onWaitingcard();
		byte[] data_recv = null;
		CommandReturn CR = new CommandReturn();
		data_recv = comm_read(timerout * 1000 + 3 * 1000);
		if (data_recv != null) {
			CR = commandAnalyze.Parse_Preliminary(data_recv);
			if (CR.Return_RecvData != null&&CR.Return_Result == 0) {
				CR = commandAnalyze.Parse_DES(CR.Return_RecvData, CR);
			}
		} else
			CRC_error(CR);

		return CR;
	}

	/**
	 * Runs in two phases: the device first acknowledges the command within 5 s, and only then does
	 * the manager wait for the operator's result. Each return path resumes audio in audio mode.
	 */
	public CommandReturn Get_ExtCtrlConOperator(int mode, int key_num,
			int algthm, int tracklen, byte trackflag, byte[] hkey,
			byte[] pinkey, byte[] datakey, int timeout) {
		byte[] cmd = CMD.RQUEST_ExtCtrlConOper(mode, key_num, algthm, tracklen,
				trackflag, hkey, pinkey, datakey, timeout);
		byte[] data_recv = null;
		AckData ack;
		CommandReturn CR = new CommandReturn();

		ack = waitACK(cmd);
		if (ack.AckOK == check_timeout) {
			CR.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			if (commMode == ITCommunicationManager.AUDIO) {
				cSwiperController.pausesAudio(false);
			}
			return CR;
		} else if (ack.AckOK == check_exit) {
			CR.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
			if (commMode == ITCommunicationManager.AUDIO) {
				cSwiperController.pausesAudio(false);
			}
			return CR;
		} else if (ack.AckOK == check_false) {
			if (ack.Ack_Recv == null) {
				CR.Return_Result = RESULT_CRCERR;
				this.listener.onError(IT_FAIL, "应答信息校验和错误");
				logger.error("应答信息校验和错误");
				if (commMode == ITCommunicationManager.AUDIO) {
					cSwiperController.pausesAudio(false);
				}
				return CR;
			} else {
				CR = commandAnalyze.Parse_Preliminary(ack.Ack_Recv);
				logger.debug("应答信息错误，应答结果为" + Util.toHex(CR.Return_Result));
			}
			if (commMode == ITCommunicationManager.AUDIO) {
				cSwiperController.pausesAudio(false);
			}
			return CR;
		} else {
			// Reached only on check_success; the result read allows the operator timeout plus 3 s.
			this.listener.onWaitingOper();
			data_recv = comm_read(timeout * 1000 + 3 * 1000);
		}
		if (data_recv != null) {
			CR = commandAnalyze.Parse_Preliminary(data_recv);
			if (CR.Return_RecvData != null&&CR.Return_Result == 0) {
				CR = commandAnalyze.parse_ExtCtrlOper(mode,
						CR.Return_RecvData, CR);
			}
		}

		else
			CRC_error(CR);
		if (commMode == ITCommunicationManager.AUDIO) {
			cSwiperController.pausesAudio(false);
		}
		return CR;
	}

	/**
	 * Uses a single exchange with a 5000 ms limit instead of a separate send and read. Unlike the
	 * other requests, Parse_PSAMExtNo runs whenever a payload is present, even when Return_Result
	 * is non-zero.
	 */
	public CommandReturn Get_ExtPsamNo() {
		byte[] value = ICommandConstant.RQUEST_GEEXTTKSN;
		byte[] data_recv = null;
		CommandReturn CR = new CommandReturn();
		data_recv = exchangeData(value, 5000);
		if (data_recv != null) {
			logger.debug("read data " + data_recv.length + " bytes");
			CR = commandAnalyze.Parse_Preliminary(data_recv);
			logger.debug("返回结果：" + CR.Return_Result);
			if (CR.Return_RecvData != null) {
				CR = commandAnalyze.Parse_PSAMExtNo(CR);
			}
		} else {
			CRC_error(CR);
		}
		return CR;
	}

	public CommandReturn Get_MAC(int flag, int length, byte[] key, byte[] macIn) {
		logger.debug("getMAC()");
		comm_sendcmd(ICommandConstant.RQUEST_GETMAC(flag, length, key, macIn));
		byte[] data_recv = null;
		CommandReturn CR = new CommandReturn();
		data_recv = comm_read(NORMAL_TIMEOUT);
		if (data_recv != null) {
			CR = commandAnalyze.Parse_Preliminary(data_recv);
			logger.debug("返回结果：" + CR.Return_Result);
			if (CR.Return_RecvData != null&&CR.Return_Result == 0) {
				CR = commandAnalyze.Parse_GetMAC(CR);
			}
		} else
			CRC_error(CR);

		return CR;
	}

	/**
	 * The listener is told to expect PIN entry right after the command is sent and before the read
	 * starts.
	 */
	public CommandReturn Get_PIN(int flag, int length, byte[] key,
			byte[] cardnum, byte[] message, int timerout) {
		comm_sendcmd(CMD.RQUEST_GETPIN(flag, length, key, cardnum, message,
				timerout));
		this.listener.onWaitingPin();
		byte[] data_recv = null;
		CommandReturn CR = new CommandReturn();
		data_recv = comm_read(timerout * 1000 + 3 * 1000);
		if (data_recv != null) {
			CR = commandAnalyze.Parse_Preliminary(data_recv);
			logger.debug("返回结果：" + CR.Return_Result);
			if (CR.Return_RecvData != null&&CR.Return_Result == 0) {
				CR = commandAnalyze.Parse_PIN(CR.Return_RecvData, CR);
			}
		} else
			CRC_error(CR);

		return CR;
	}

	/**
	 * Returns only the device status for the key update.
	 */
	public CommandReturn Get_RenewKey(int keynumber, byte[] oldkey,
			byte[] newkey, byte[] message) {
		comm_sendcmd(ICommandConstant.RQUEST_RENEWKEY(keynumber, oldkey,
				newkey, message));
		byte[] data_recv = null;
		CommandReturn CR = new CommandReturn();
		data_recv = comm_read(NORMAL_TIMEOUT);
		if (data_recv != null) {
			CR = commandAnalyze.Parse_Preliminary(data_recv);
			logger.debug("返回结果：" + CR.Return_Result);
		} else
			CRC_error(CR);

		return CR;
	}

	/**
	 * Updates key number 0.
	 */
	public CommandReturn Get_RenewKey(byte[] oldkey, byte[] newkey,
			byte[] message) {
		return Get_RenewKey(0, oldkey, newkey, message);
	}

	/**
	 * Pages are numbered 1 and 2, and both carry the total page count. With two pages the second
	 * is sent only when the first succeeds, and the last reply is returned. The result is
	 * RESULT_DATALENERR (-9) when the text does not fit.
	 */
	public CommandReturn Set_PtrData(int linesum, String[] data, int timerout) {
		CommandReturn CR = new CommandReturn();
		if (EncodeData(linesum, data)) {
			// prtdatasum, set by EncodeData, chooses between one and two packages.
			switch (prtdatasum) {
			case 0:
				CR = Set_PtrData(1, 1, prtamount, printdata1, timerout);
				break;
			case 1:
				CR = Set_PtrData(1, 2, prtamount, printdata1, timerout);
				if (CR.Return_Result == 0)
					CR = Set_PtrData(2, 2, prtamount, printdata2, timerout);
				break;
			default:
				break;
			}
		} else
			CR.Return_Result = RESULT_DATALENERR;
		return CR;
	}

	public void closeDevice() {
		if (commMode == ITCommunicationManager.AUDIO) {
			logger.debug("Audio CloseDevice");
			cSwiperController.stopCSwiper();
		} else if (commMode == ITCommunicationManager.BLUETOOTH) {
			logger.debug("Bluetooth CloseDevice");
			bluetoothService.close();
		}
	}

	/**
	 * Only writes a log entry; nothing is sent to the device.
	 */
	public void comm_reset() {
		try {
			logger.error("撤销上次命令");
		} catch (Exception e) {
		}
	}

	public int getCommMode() {
		return commMode;
	}

	public String getLibVersion() {
		return VER;
	}

	public CommunicationListener getlistener() {
		return listener;
	}

	/**
	 * Returns false for a mode other than AUDIO or BLUETOOTH.
	 */
	public boolean isConnected() {
		boolean connected = false;
		
		if (commMode == ITCommunicationManager.AUDIO){
			connected=cSwiperController.isDevicePresent();
		}else if (commMode == ITCommunicationManager.BLUETOOTH){
			connected=bluetoothService.isConnected();
		}
		return connected;
	}

	/**
	 * Returns 0 on success and -1 on failure, except in audio mode, which returns CSwiper.open()'s
	 * value. deviceInfo is used only for Bluetooth.
	 */
	public int openDevice(String deviceInfo) {
		if (commMode == ITCommunicationManager.AUDIO) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Must run before any other audio call, since each of them goes through
			// cSwiperController.
			cSwiperController = CSwiper.GetInstance(context, cSwiperListener);
			logger.debug("Audio openDevice");
			cSwiperController.registerServiceReceiver();
			return cSwiperController.open();
		} else if (commMode == ITCommunicationManager.BLUETOOTH) {
			logger.debug("Bluetooth openDevice" + deviceInfo);
			// The 200 ms pause gives the asynchronous enable time to take effect before
			// connecting.
			if (!mBtAdapter.isEnabled()) {
				mBtAdapter.enable();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				}
			}

			// Discovery is cancelled so it is not running during the connect.
			if ((mBtAdapter != null) && (mBtAdapter.isDiscovering())) {
				mBtAdapter.cancelDiscovery();
			}
			if (bluetoothService.connect(deviceInfo)) {
				return IT_SUCCESS;
			}
		}
		return IT_FAIL;
	}

	/**
	 * Clears the singleton so that the next sharedInstance builds a new one. The receiver is
	 * unregistered in both modes.
	 */
	public void release() {
		if (commMode == ITCommunicationManager.AUDIO) {
			logger.debug("Audio closeResource");
			cSwiperController.deleteCSwiper();
			cSwiperController.unregisterServiceReceiver();
			if (mReceiver != null) {
				context.unregisterReceiver(mReceiver);
			}
		} else if (commMode == ITCommunicationManager.BLUETOOTH) {
			logger.debug("Bluetooth closeResource");
			if (mReceiver != null) {
				context.unregisterReceiver(mReceiver);
			}
			// Releases only the transport of the current commMode.
			bluetoothService.release();
		}
		m_Instance = null;
	}

	/**
	 * Does nothing in audio mode. Found devices arrive later through DiscoveryReceiver, which
	 * calls the stored listener.
	 */
	public void searchDevices( DeviceSearchListener dsl ) {
		if (commMode == BLUETOOTH) {
			this.dsl = dsl;
			bltDevicesList = new ArrayList();
			if ( mBtAdapter!= null ) mBtAdapter.startDiscovery();
		}
	}

	/**
	 * The value is not checked. A mode other than 0 or 1 makes sends do nothing and reads return
	 * null.
	 */
	public void setCommMode(int commType) {
		this.commMode = commType;
	}

	public void stopSearchDevices() {
		if (commMode == BLUETOOTH) {
			if ( mBtAdapter!= null ) mBtAdapter.cancelDiscovery();
		}
	}

	/**
	 * Result of an acknowledgement wait: the check code and the raw reply bytes, which are null
	 * when nothing arrived.
	 */
	public class AckData {
		public AckData(ITCommunicationManager aThis) {
			manager=aThis;
			AckOK = ITCommunicationManager.check_false;
		}

		int AckOK;
		byte[] Ack_Recv;
		final ITCommunicationManager manager;
	}

	/**
	 * Given to BluetoothService in the constructor; its callbacks only log or do nothing.
	 */
	class BluetoothListener implements BluetoothReceiveListener {
		BluetoothListener(ITCommunicationManager manager) {
			super();
			this.manager = manager;
		}

		public void onError(int i, String s) {
		}

		public void onReceiveData(byte[] data) {
			manager.logger.debug("------itron Bluetooth onReceive :"
					+ data.length + " bytes");
		}

		public void onTimeOut() {
			manager.logger.debug("Bluetooth send timeout");
		}

		final ITCommunicationManager manager;
	}
}
