/*
 * Downloads a file to a device over a Bluetooth socket using a framed protocol in which the device
 * acknowledges each frame. A public downLoad reads the file and can filter an UNS bundle by
 * hardware config. It then sends a CRC command, sends each file or sub-file through
 * downLoadSingleFile in 2 KB packets grouped into 4 KB sectors, and finishes with a finish
 * command. Each download command goes through downloadSendData, which blocks until CtrlThread
 * reports an ACK, a retry limit or a failure. Received byte chunks posted to mUnpackDataHandler
 * are parsed by UnPackBluetoothFrame and passed to CtrlThread, which sets mDownloadState and opens
 * mDownLoadCondition. The constructor must run before downLoad, and downloadEnd tears the threads
 * down.
 */
package com.teltalor.het.tms_for_noack;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teltalor.het.api.BluetoothLog;
import com.teltalor.het.api.DownloadCallback;
import com.teltalor.het.utils.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class L_hetDownload
{
	/**
	 * File type codes chosen from the 16-byte header text of a file; downLoadSingleFile turns each
	 * one into the second byte of its type command.
	 */
	public static final int USER = 1; // 用户文件
	public static final int UNS = 3;
	public static final int USCFG = 5;
	public static final int DBCFG = 6;

	public static final int CTRL = 0; // 控制文件
	public static final int PARA = 2; // 参数文件

	public static final int FONT = 4; // 字库文件
	public static final int PROMPT = 7; // 提示音文件
	public static final int BTFW = 8; // 蓝牙固件
	public static final int GM = 9;

	/**
	 * The first code is used for paths ending in NLP or nlp, the second for HET headers with no
	 * known tag. downLoadSingleFile sends the same type byte for both, so a file with an unknown
	 * header is still passed to the device instead of being rejected.
	 */
	public static final int NEWLAND = 50;
	public static final int NO_SUPPORT = 51;

	private static final String DEBUG_TAG = "hetDownload"; // 调试用

	/**
	 * Limit shared by the NAK and timeout resend counter repeatCount and the wrong-ACK counter
	 * repeatCount_wrongACK; when a counter reaches it, CtrlThread abandons the send.
	 */
	private static final int REPEAT_TIMES_MAX = 3; // 重传次数

	/**
	 * STX must open and ETX must close every frame that UnPackBluetoothFrame accepts; any other
	 * byte in those positions throws a parse exception.
	 */
	private static final byte STX = 0x02; // 起始符
	private static final byte ETX = 0x03; // 结束符
	private static final byte ETB = 0x17; // 分包结束符

	/**
	 * Values kept in mDeviceState, which CtrlThread switches on to decide what a received frame or
	 * error code means. downloadSendData moves to SENDING, a matching ACK moves to RECVING, and
	 * resetSendVar returns to CONNECTED.
	 */
	private static final int STATE_DISCONNECT = 0; // 断开连接状态
	private static final int STATE_CONNECTING = 1; // 正在连接状态
	private static final int STATE_CONNECTED = 2; // 已经连接状态
	private static final int STATE_SENDING = 3; // 正在发送状态
	private static final int STATE_RECVING = 4; // 正在接收状态
	private static final int STATE_CANCEL = 5;
	private static final int STATE_CLOSING = 6; // 正在关闭状态

	private static final String VERSION = "1.1.5.0812"; // 版本号

	/**
	 * Parser states in wire order: STX, type, frame number high and low, data length high and low,
	 * data, LRC, ETX. UnPackBluetoothFrame consumes one byte per state, except that FRAMEDATA
	 * repeats until the declared length has been gathered.
	 */
	private enum FrameState
	{
		STX, // 起始符
		FRAMETYPE, // 帧类型
		FRAMENUMBER_HI, // 帧号高字节
		FRAMENUMBER_LO, // 帧号低字节
		FRAMELENGTH_HI, // 数据长度高字节
		FRAMELENGTH_LO, // 数据长度低字节
		FRAMEDATA, // 数据
		FRAMELRC, // LRC校验码
		FRAMEETX; // 结束符
	}

	/**
	 * Changed by the caller thread in downloadSendData, by CtrlThread and by the parser;
	 * CtrlThread and the parser hold mSendingLock while they change it.
	 */
	private int mDeviceState; // 设备状态

	/**
	 * 蓝牙连接线程
	 */
	private SetupConnectionThread mSetupConnectionThread = null;
	/**
	 * Written by SetupConnectionThread just before it opens mSetupConnectionCondition, and read by
	 * connectDevice once its wait ends.
	 */
	private boolean mSetupConnectionSuccess = false;
	private ConditionVariable mSetupConnectionCondition = null;

	/**
	 * Taken with a one-second tryLock in cancel9 around closing the connection socket.
	 */
	private Lock msocketLock = null;

	/**
	 * 收发线程
	 */
	private ExchangeThread mExchangeThread;

	/**
	 * 指令处理线程
	 */
	private CtrlThread mCtrlThread = null;
	/**
	 * Static, so every instance shares it. It is assigned when CtrlThread's looper starts and
	 * nulled by downloadEnd or after a write failure, and each poster checks it for null before
	 * sending a message.
	 */
	private static Handler mCtrlHandler = null;

	/**
	 * 数据解包处理线程
	 */
	private UnpackDataThread mUnpackDataThread = null;
	/**
	 * Entry point for received bytes: a message whose what is MESSAGE_READ and whose obj is a
	 * byte[] is parsed on UnpackDataThread. It stays null until that thread has prepared its
	 * looper.
	 */
	public Handler mUnpackDataHandler = null;

	/**
	 * Parser state kept between calls, so a frame may span several received chunks. It is guarded
	 * by unpackObjectLock_data and set back to STX after each frame or after a parse error.
	 */
	private FrameState curUnpackState = FrameState.STX;
	/**
	 * Bytes received but not yet consumed by the parser; dataList collects the payload of the
	 * frame being parsed.
	 */
	private ArrayList<Byte> rawDataList = new ArrayList<Byte>();
	private ArrayList<Byte> dataList = new ArrayList<Byte>();
	private L_CommFrame commFrame = null;
	/**
	 * Running XOR of the type, number, length and data bytes of the current frame (STX and ETX
	 * excluded). It is compared with the received LRC byte and zeroed after a match or a
	 * parse-error reset.
	 */
	private byte calcLRC = 0;
	private Object unpackObjectLock = new Object();
	private Object unpackObjectLock_data = new Object();
	private Object socketObjectLock = new Object();

	/**
	 * Set true only at the end of the constructor. downLoad and downloadSendData refuse to run
	 * while it is false, and resetOpenVar clears it.
	 */
	private boolean mOpenState = false; // 设备连接状态
	/**
	 * True from the moment downloadSendData starts a send until a matching ACK or resetSendVar; a
	 * second send attempted meanwhile is refused with -1.
	 */
	private boolean mSendingState = false; // 数据发送状态

	/**
	 * ReentrantLock guarding send state, device state and the watchdog timers across the caller
	 * thread, CtrlThread, the parser and the timer tasks. CtrlThread's handler takes it at the
	 * start of handleMessage.
	 */
	private Lock mSendingLock = null;

	/**
	 * Recomputed for every send in downloadSendData from the payload size; 1000 is also the value
	 * resetSendVar restores.
	 */
	private long mAckTimeout = 1000; // Ack等待时间(ms)
	/**
	 * Wait for a data reply; downloadSendData sets it to the larger of the caller's timeout and
	 * mAckTimeout.
	 */
	private long mDataTimeout = 5000; // 指令等待时间(ms)

	/**
	 * Selects whether a data frame arriving in STATE_SENDING is ACKed and recorded on its own path
	 * (MODE_DUPLEX) or handled by the ordinary sending-state checks.
	 */
	private final int MODE_MASTERSLAVE = 0;
	private final int MODE_DUPLEX = 1;
	private int commMode = MODE_MASTERSLAVE;

	/**
	 * Frame numbers of the current and the previous received data frame. A frame that repeats the
	 * previous number is ACKed again but not delivered twice, and starting at 75536, above any
	 * 16-bit frame number, keeps the first real frame from counting as a repeat.
	 */
	private int mRcvDataFrameNumNow = 75536;
	private int mRcvDataFrameNumLast = 75536;

	/**
	 * Resends made after a NAK or a timeout while in STATE_SENDING; cleared by a matching ACK.
	 */
	private int repeatCount = 0;

	/**
	 * ACK and data-reply watchdogs. Each one fires once and posts code 0x05 (ACK) or 0x0E (data)
	 * to CtrlThread, and a new Timer is created for every schedule after the old one is cancelled.
	 */
	private Timer mWaitAckTimeoutTimer = null;
	private Timer mWaitDataTimeoutTimer = null;

	/**
	 * Last frame content handed to exchangeData by downloadSendData, kept so CtrlThread can resend
	 * it after a NAK, a wrong ACK or a timeout.
	 */
	private L_CommData commdata = null;
	/**
	 * When true, downloadSendData also arms the data watchdog. The download flow sets it false for
	 * steps answered only by an ACK and true for steps that expect a data frame back.
	 */
	private boolean needWaitDataTimeout = true;
	/**
	 * Set by the parser on an LRC mismatch so that CtrlThread's parse-error path replies with a
	 * NAK; cleared once that NAK has been sent.
	 */
	private boolean lrcError = false;
	/**
	 * Set when the parser sees a frame while CONNECTED and switches to RECVING. CtrlThread clears
	 * it, and for ACK, NAK and parameter frames it also puts the state back to CONNECTED.
	 */
	private boolean lastStateIsConnected = false;

	/**
	 * Blocks downloadSendData after each send until it is opened by a matching ACK, a wrong-ACK,
	 * NAK or timeout limit, a write failure while sending, or exchangeData's error thread. The
	 * block has no timeout, so one of these must happen.
	 */
	private ConditionVariable mSendFrameBlockConditione = new ConditionVariable();

	private static boolean readBlockFlag = false;

	/**
	 * Resends made after an ACK whose number does not match the frame just sent; at
	 * REPEAT_TIMES_MAX the send is abandoned.
	 */
	private int repeatCount_wrongACK = 0;

	// 蓝牙下载功能增加
	private boolean downloadFlag = false;
	/**
	 * When true, a matching ACK also opens mDownLoadCondition. Steps that expect a data reply
	 * leave it false, so only the reply frame wakes them.
	 */
	private boolean downloadSendFramFlag = false;
	/**
	 * Created anew for each download. The flow blocks on it for up to 10 s after each send and
	 * closes it again, and CtrlThread opens it after writing mDownloadState.
	 */
	private ConditionVariable mDownLoadCondition = null;

	/**
	 * Copy of the first 512 bytes of the last data frame received while downloading. The type
	 * handshake reads bytes 0 to 4 of it and the header step reads byte 0.
	 */
	private byte[] downloadRcvData = new byte[512];

	/**
	 * Payload sent after every file has gone through; its ACK must arrive before
	 * onDownloadComplete is posted.
	 */
	private byte[] downloadFinishData = { 0x60, 0x55, 0x55, 0x55, 0x55 };
	/**
	 * Outcome that CtrlThread writes before opening mDownLoadCondition: SEND_OK for a matching
	 * ACK, RECEIVE for a data frame, TIMEOUT or ERROR otherwise. A wait that ends at its 10 s
	 * limit finds the value that was set before the send.
	 */
	private DownLoadState mDownloadState = DownLoadState.DOWNLOAD_START;
	/**
	 * Records which device state was current when CtrlThread handled a write failure.
	 */
	private int mDeviceState_temp = -1;

	/**
	 * Progress and the resume frame number count in 4 KB sectors, and each sector goes out as two
	 * BULK_SIZE packets. Example: a 10000-byte file is (10000+4095)/4096 = 3 sectors.
	 */
	private final int SECTOR_SIZE = 4 * 1024; // 每个文件分包时的sector大小
	private final int BULK_SIZE = 2 * 1024; // 文件每一包的发送大小，单位字节

	private final int DOWNLOAD_VENDOR_HET = 0;
	private final int DOWNLOAD_VENDOR_NEWLAND = 1;
	/**
	 * Chosen from the path suffix by the public downLoad methods; the alternate vendor skips
	 * header parsing and is sent with type NEWLAND.
	 */
	private int downloadVendor = DOWNLOAD_VENDOR_HET; // 厂家类型，默认为hetDownload

	/**
	 * Payload buffer reused by every command; each step clears it before filling it.
	 */
	private List<Byte> dataArray = new ArrayList<Byte>();

	/**
	 * Length of the last payload received during a download; every reset sets it back to 0.
	 */
	private int downloadRcvLen = 0;

	/**
	 * dlCallback_temp is set at the start of each call and used for errors found before a download
	 * is accepted. dlCallback is set only once a download is accepted and is used from then on,
	 * including by CtrlThread.
	 */
	private DownloadCallback dlCallback = null;
	private DownloadCallback dlCallback_temp = null;

	/**
	 * AllFileTotalFrame is the sector count of the whole download, and currentDownloadFrame is the
	 * number of sectors finished by earlier UNS sub-files. tempValue1 and tempValue2 pass the
	 * numbers to the progress thread.
	 */
	private int AllFileTotalFrame = 0;
	private int currentDownloadFrame = 0;
	private boolean isUnsFileDownload = false;
	private int tempValue1 = 0;
	private int tempValue2 = 0;

	/**
	 * Scratch values for the frame being parsed. frameLength is a signed short, so a length whose
	 * top bit is set reads as negative and is rejected at FRAMELENGTH_LO.
	 */
	private short frameLength = 0; // 解包时的帧数据长度
	private int frameNumber = 0; // 解包时的帧号

	/**
	 * The what value UnpackDataThread accepts for a received byte chunk.
	 */
	public static final int MESSAGE_READ = 2;

	/**
	 * Error types the parser attaches to L_FrameParseException. Whatever the type,
	 * UnpackDataThread reports the failure to CtrlThread as code 0x07.
	 */
	public static final int FRAME_NOT_OVER = 1;
	public static final int FRAME_STX_ERROR = -1;
	public static final int FRAME_LENGTH_ERROR = -2;
	public static final int FRAME_TYPE_ERROR = -3;
	public static final int FRAME_LRC_ERROR = -4;
	public static final int FRAME_ETX_ERROR = -5;
	public static final int FRAME_DATA_ERROR = -14;
	public static final int FRAME_NUMBER_ERROR = -12;
	public static final int FRAME_PROTOCOL_ERROR = -13;
	public static final int FRAME_REPEAT = 11;
	public static final int FRAME_SUB = 12;

	public static final int FRAME_IGNORE_ERROR = -11;

	/**
	 * Codes reported through DownloadCallback.onDownloadError. The download methods choose their
	 * return values separately, so a return value can differ from the code reported for the same
	 * failure.
	 */
	public static final int DOWNLOAD_ERROR_HANDSHARK_FAILED = -3; // 握手失败
	public static final int DOWNLOAD_ERROR_WRONG_FRAM = -9;
	public static final int DOWNLOAD_ERROR_NO_RESPOND_ACK = -8;
	public static final int DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE_IN_UNS = -2;
	public static final int DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE = -1;
	public static final int DOWNLOAD_ERROR_FILEPATH_WRONG = -4; // 文件路径错误
	public static final int DOWNLOAD_ERROR_FILE_OPERATE_FAILED = -5;
	public static final int DOWNLOAD_ERROR_DEVICE_NOT_OPEN = -6;
	public static final int DOWNLOAD_ERROR_IS_DOWNLOADING_STATE = -7;
	public static final int DOWNLOAD_ERROR_UNS_FILE_CRC_ERROR = -13;

	public static final int DOWNLOAD_ERROR_COM_MODE_NOT_DUPLEX = -17;
	public static final int DOWNLOAD_ERROR_EXCHANGE_ERROR_STATE = -10;
	public static final int DOWNLOAD_ERROR_BLUETOOTH_DISCONNECTED = -11;
	public static final int DOWNLOAD_ERROR_HANDSHARK_TIMEOUT = -12;
	public static final int DOWNLOAD_ERROR_UNKNOWN_ERROR = -100;

	public static final int DOWNLOAD_ERROR_NOT_FIND_MATCH_FILE = -18;

	/**
	 * DOWNLOAD_START is set when a step begins and DOWNLOAD_END by every reset; CtrlThread sets
	 * the other values.
	 */
	private enum DownLoadState
	{
		DOWNLOAD_START, // 下载启动状态
		DOWNLOAD_END, // 下载结束状态
		DOWNLOAD_SEND_OK, // 下载发送数据后的的状态（接收到ack）
		DOWNLOAD_RECEIVE, // 下载接收数据后的状态
		DOWNLOAD_TIMEOUT, // 下载超时
		DOWNLOAD_ERROR;
	}

	/**
	 * Entry point for UNS bundles that must be narrowed to one hardware configuration. It reads
	 * the file and rejects a missing file, an unreadable file or one under 16 bytes with an
	 * asynchronous error callback and a return code. It then filters the sub-files with
	 * unsFileFilter and passes the result to the private downLoad, which blocks the caller until
	 * the download ends.
	 */
	public int downLoad(String filePath, DownloadCallback dlCB, String hardCfg)
	{
		L_BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "downLoad(path, dlCB, hardcfg) begin");
		L_BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "filePath=" + filePath + ",hardcfg=" + hardCfg);
		downloadVendor = DOWNLOAD_VENDOR_HET;

		// Stored before any check so that the error threads below can reach the callback.
		dlCallback_temp = dlCB;

		// Only these two spellings select the alternate vendor; a path ending in Nlp, for example,
		// is handled as a HET file.
		if (filePath.endsWith("NLP") || filePath.endsWith("nlp"))
		{
			L_BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "newLand download--0");
			downloadVendor = DOWNLOAD_VENDOR_NEWLAND;
		}

		byte[] rawFileData = null;
		final String path = filePath;
		rawFileData = file2Bytes(path);

		int fileLen = rawFileData.length;
		// file2Bytes reports failure with a one-byte array: 1 for a file that cannot be opened and
		// 2 for a read failure. A real one-byte file also lands here, and a byte other than 1 or 2
		// returns DOWNLOAD_ERROR_FILEPATH_WRONG with no callback.
		if (fileLen == 1)
		{
			L_BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "downLoad FileNotFoundException");
			// 文件不存在或读取失败
			switch (rawFileData[0])
			{
				case 1:
				{
					// The callback runs on a new thread, so this method returns its code without
					// waiting for the callback to finish.
					new Thread()
					{
						public void run()
						{
							if (dlCallback_temp != null)
							{
								dlCallback_temp.onDownloadError(DOWNLOAD_ERROR_FILEPATH_WRONG);
							}
						}
					}.start();

					return DOWNLOAD_ERROR_FILEPATH_WRONG;
				}
				case 2:
				{
					new Thread()
					{
						public void run()
						{
							if (dlCallback_temp != null)
							{
								dlCallback_temp.onDownloadError(DOWNLOAD_ERROR_FILE_OPERATE_FAILED);
							}
						}
					}.start();

					return DOWNLOAD_ERROR_FILE_OPERATE_FAILED;
				}
				default:
				{
					return DOWNLOAD_ERROR_FILEPATH_WRONG;
				}
			}
		}

		// 文件长度判断
		if (fileLen < 16)
		{
			// Sixteen bytes is the size of the type header that the private downLoad reads.
			L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "fileLen<16, no surport this file");
			new Thread()
			{
				public void run()
				{
					if (dlCallback_temp != null)
					{
						dlCallback_temp.onDownloadError(DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE);
					}
				}
			}.start();
			return DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE;
		}

		// 按硬件配置过滤uns文件
		byte[] tmpFileData = unsFileFilter(rawFileData, hardCfg);
		// 没有找到匹配的文件
		if (tmpFileData.length == 1 && tmpFileData[0] == 0x01)
		{
			// unsFileFilter returns the single byte 0x01 when nothing matches. A filtered bundle
			// always holds at least the 128-byte header plus one 32-byte sub-file header, so this
			// check cannot mistake a real result for the marker.
			L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "NOT_FIND_MATCH_FILE");
			new Thread()
			{
				public void run()
				{
					if (dlCallback_temp != null)
					{
						dlCallback_temp.onDownloadError(DOWNLOAD_ERROR_NOT_FIND_MATCH_FILE);
					}
				}
			}.start();

			return DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE;
		}

		// The private overload repeats the open and busy checks and runs the whole protocol on
		// this thread.
		return downLoad(tmpFileData, dlCB);
	}

	/**
	 * Same checks as the three-argument form but with no hardware filtering, so an UNS file is
	 * sent with all of its sub-files.
	 */
	public int downLoad(String filePath, DownloadCallback dlCB)
	{
		L_BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "downLoad(path, dlCB");
		downloadVendor = DOWNLOAD_VENDOR_HET;

		dlCallback_temp = dlCB;

		if (filePath.endsWith("NLP") || filePath.endsWith("nlp"))
		{
			L_BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "newLand download--0");
			downloadVendor = DOWNLOAD_VENDOR_NEWLAND;
		}

		byte[] rawFileData = null;
		final String path = filePath;
		rawFileData = file2Bytes(path);

		int fileLen = rawFileData.length;

		if (fileLen == 1)
		{
			L_BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "downLoad FileNotFoundException");
			// 文件不存在或读取失败
			switch (rawFileData[0])
			{
				case 1:
				{
					new Thread()
					{
						public void run()
						{
							if (dlCallback_temp != null)
							{
								dlCallback_temp.onDownloadError(DOWNLOAD_ERROR_FILEPATH_WRONG);
							}
						}
					}.start();

					return DOWNLOAD_ERROR_FILEPATH_WRONG;
				}
				case 2:
				{
					new Thread()
					{
						public void run()
						{
							if (dlCallback_temp != null)
							{
								dlCallback_temp.onDownloadError(DOWNLOAD_ERROR_FILE_OPERATE_FAILED);
							}
						}
					}.start();

					return DOWNLOAD_ERROR_FILE_OPERATE_FAILED;
				}
				default:
				{
					return DOWNLOAD_ERROR_FILEPATH_WRONG;
				}
			}
		}

		if (fileLen < 16)
		{
			L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "fileLen<16, no surport this file");
			new Thread()
			{
				public void run()
				{
					if (dlCallback_temp != null)
					{
						dlCallback_temp.onDownloadError(DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE);
					}
				}
			}.start();
			return DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE;
		}

		return downLoad(rawFileData, dlCB);
	}

	/**
	 * Runs the whole download on the caller's thread and picks a type from the first 16 bytes. An
	 * UNS bundle gets a CRC check over bytes 18 onward, a sector total, the 0x70 command with its
	 * stored CRC, then each sub-file through downLoadSingleFile. Any other file gets the 0x70
	 * command with its computed CRC and a single downLoadSingleFile call. After all files succeed
	 * it sends downloadFinishData, and each failure path resets the download fields before
	 * returning a negative code.
	 */
	private int downLoad(byte[] rawFileData, DownloadCallback dlCB)
	{
		int fileLen = rawFileData.length;

		dlCallback_temp = dlCB;

		/** 判断是否有设备 **/
		if (mOpenState == false)
		{
			L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "Device is not open");
			// The download fields are cleared even though nothing started, so they are in their
			// idle state for the next call.
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;

			new Thread()
			{
				public void run()
				{
					if (dlCallback_temp != null)
					{
						dlCallback_temp.onDownloadError(DOWNLOAD_ERROR_DEVICE_NOT_OPEN);
					}
				}
			}.start();

			return DOWNLOAD_ERROR_DEVICE_NOT_OPEN;
		}

		// downloadFlag stays true from the line below until a failure path, downloadEnd or success
		// clears it, and a second download is rejected meanwhile.
		if (downloadFlag == true)
		{
			L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "is downloading state,you cann't download again");
			new Thread()
			{
				public void run()
				{
					if (dlCallback_temp != null)
					{
						dlCallback_temp.onDownloadError(DOWNLOAD_ERROR_IS_DOWNLOADING_STATE);
					}
				}
			}.start();

			return DOWNLOAD_ERROR_IS_DOWNLOADING_STATE;
		}

		// A new condition for each download, so an open() left from an earlier run cannot release
		// this run's first wait.
		mDownLoadCondition = new ConditionVariable();

		dlCallback = dlCB; // 记录下载回调

		/** 配置下载条件变量 **/
		downloadFlag = true;
		mDownloadState = DownLoadState.DOWNLOAD_START;
		needWaitDataTimeout = false;
		downloadSendFramFlag = false;

		downloadRcvLen = 0;
		// Clearing the reply buffer keeps stale bytes from an earlier exchange from satisfying the
		// byte-0 checks in downLoadSingleFile.
		for (int i = 0; i < downloadRcvData.length; i++)
		{
			downloadRcvData[i] = 0;
		}

		/** 从bin文件的文件头中读取第一个文件的文件类型，前16位整个文件的文件类型 **/
		byte[] btmp = new byte[16];
		int type = -1;

		// The type comes from a substring search of the 16 header bytes in this order. A header
		// containing both USER and PAR, for example, counts as USER.
		if (downloadVendor == DOWNLOAD_VENDOR_HET)
		{
			for (int i = 0; i < 16; i++)
			{
				btmp[i] = rawFileData[i];
			}
			try
			{
				// A charset name is passed, so the checked exception must be caught; UTF-8 is a
				// charset every Java platform must support.
				String ftype = new String(btmp, new String("UTF-8"));
				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "fileTypeString=" + ftype);
				if (ftype.contains("CTRL"))
				{
					L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "file is CTRL file");
					type = CTRL;
				}
				else if (ftype.contains("USER"))
				{
					L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "file is USER file");
					type = USER;
				}
				else if (ftype.contains("PAR"))
				{
					L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "file is PARA file");
					type = PARA;
				}
				else if (ftype.contains("LANDI-UNS"))
				{
					L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "file is UNS file");
					type = UNS;
				}
				else if (ftype.contains("FONT"))
				{
					L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "file is FONT file");
					type = FONT;
				}
				else if (ftype.contains("USCFG"))
				{
					L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "file is USCFG file");
					type = USCFG;
				}
				else if (ftype.contains("DBCFG"))
				{
					L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "file is DBCFG file");
					type = DBCFG;
				}
				else if (ftype.contains("PMPT"))
				{
					L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "file is PROMPT file");
					type = PROMPT;
				}
				else if (ftype.contains("BTFW"))
				{
					L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "file is BTFW file");
					type = BTFW;
				}
				else if (ftype.contains("GM"))
				{
					L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "file is GM file");
					type = GM;
				}
				else
				{
					// 不支持的类型
					BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()
							+ "no surport type, set type=NO_SUPPORT, then download it to mPOS directly");
					type = NO_SUPPORT;
				}
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				type = -1;
				L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "UnsupportedEncodingException");
			}
		}
		else if (downloadVendor == DOWNLOAD_VENDOR_NEWLAND)
		{
			type = NEWLAND;
		}

		// i ends equal to fileNum only when every file succeeded, and the final check depends on
		// that.
		int sendLen = 0; // 单个文件下载的结果
		int fileNum = 0;
		int i = 0; // 已成功下载的文件个数

		// 针对UNS文件需要特别处理
		if (type == UNS)
		{
			// Makes downLoadSingleFile report progress against the sector total of the whole
			// bundle instead of a single file.
			isUnsFileDownload = true;
			// UNS layout used below: the CRC16 low and high bytes at offsets 16 and 17, a
			// little-endian sub-file count at 18 and 19, and 32-byte sub-file headers from offset
			// 128, each starting with a little-endian data offset and then a length.
			byte uns_CRC16_low = rawFileData[16];
			byte uns_CRC16_hi = rawFileData[17];

			// Example: byte 18 = 0x03 and byte 19 = 0x01 give 3 + 256 = 259 sub-files.
			int tmp1 = rawFileData[18] & 0xff; // 文件个数第1字节
			int tmp2 = (rawFileData[19] & 0xff) * 256;
			tmp2 = tmp2 & 0xff00;
			fileNum = tmp2 + tmp1; // 文件个数=第1字节+第2字节*256

			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "rawFileData[16]=" + rawFileData[16] + ",rawFileData[17]="
					+ rawFileData[17] + ",rawFileData[18]=" + rawFileData[18] + ",rawFileData[19]=" + rawFileData[19]);
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "((int)rawFileData[18])&0xff=" + (rawFileData[18] & 0xff));
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "fileNum=" + fileNum);
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "uns_CRC16_hi=" + uns_CRC16_hi + ",uns_CRC16_low="
					+ uns_CRC16_low);
			// The CRC covers everything from the count field at byte 18 to the end of the file,
			// the same range unsFileFilter uses when it recomputes the CRC.
			byte[] insData = new byte[fileLen - 18];
			for (int j = 18; j < fileLen; j++)
			{
				insData[j - 18] = rawFileData[j];
			}

			L_CRC16 tmpCrc16 = new L_CRC16();
			int cac_uns_CRC16 = tmpCrc16.getCrc(insData);
			byte cac_uns_CRC16_low = (byte) (cac_uns_CRC16 & 0xff);
			byte cac_uns_CRC16_hi = (byte) ((cac_uns_CRC16 >> 8) & 0xff);

			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "cac_uns_CRC16_hi=" + (cac_uns_CRC16_hi & 0xff)
					+ ",cac_uns_CRC16_low=" + (cac_uns_CRC16_low & 0xff) + ",cac_uns_CRC16=" + (cac_uns_CRC16 & 0xffff));

			// CRC16校验
			if (cac_uns_CRC16_low != uns_CRC16_low || cac_uns_CRC16_hi != uns_CRC16_hi)
			{
				// A bundle whose stored CRC does not match is rejected before anything is sent to
				// the device.
				L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "uns CRC wrong");
				dataArray.clear();
				downloadFlag = false;
				downloadSendFramFlag = false;
				downloadRcvLen = 0;
				needWaitDataTimeout = true;
				mDownloadState = DownLoadState.DOWNLOAD_END;
				new Thread()
				{
					public void run()
					{
						if (dlCallback != null)
						{
							dlCallback.onDownloadError(DOWNLOAD_ERROR_UNS_FILE_CRC_ERROR);
						}
					}
				}.start();
				return DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE;
			}

			// The first pass only checks the sub-file types and adds up their sector counts so
			// that progress can be reported against the whole bundle; nothing is sent yet.
			AllFileTotalFrame = 0;
			currentDownloadFrame = 0;
			for (int fi = 0; fi < fileNum; fi++)
			{
				// Example: sub-file 2's header starts at 2*32+128 = 192. Bytes 192 to 195 give its
				// offset and bytes 196 to 199 its length, least significant byte first.
				int subFileHead = fi * 32 + 128;
				int fileOffSet = 0;
				fileOffSet |= rawFileData[(subFileHead + 3)] & 0xFF;
				fileOffSet <<= 8;
				fileOffSet |= rawFileData[(subFileHead + 2)] & 0xFF;
				fileOffSet <<= 8;
				fileOffSet |= rawFileData[(subFileHead + 1)] & 0xFF;
				fileOffSet <<= 8;
				fileOffSet |= rawFileData[(subFileHead)] & 0xFF;

				int fileLen_uns = 0;
				fileLen_uns |= rawFileData[(subFileHead + 7)] & 0xFF;
				fileLen_uns <<= 8;
				fileLen_uns |= rawFileData[(subFileHead + 6)] & 0xFF;
				fileLen_uns <<= 8;
				fileLen_uns |= rawFileData[(subFileHead + 5)] & 0xFF;
				fileLen_uns <<= 8;
				fileLen_uns |= rawFileData[(subFileHead + 4)] & 0xFF;

				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "k=" + fi + ",fileOffSet=" + fileOffSet
						+ ",fileLen=" + fileLen_uns);
				for (int j = 0; j < 16; j++)
				{
					// The sub-file's own first 16 bytes hold its type tag, matched in the same
					// order as for a single file.
					btmp[j] = rawFileData[j + fileOffSet];
				}

				try
				{
					String ftype = new String(btmp, new String("UTF-8"));
					L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "k=" + fi + ",fileTypeString=" + ftype);
					if (ftype.contains("CTRL"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "k=" + fi + ",file is CTRL file");
						type = CTRL;
					}
					else if (ftype.contains("USER"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "k=" + fi + ",file is USER file");
						type = USER;
					}
					else if (ftype.contains("PAR"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "k=" + fi + ",file is PARA file");
						type = PARA;
						// Parameter sub-files are capped at 8192 bytes. Only that many count
						// toward progress here, and in the second pass only that many are sent.
						if (fileLen_uns > 8192)
						{
							L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "k=" + fi + ",PARA file--fileLen="
									+ fileLen_uns + ",set it to 8192");
							fileLen_uns = 8192;
						}
						else
						{
							L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "k=" + fi + ",PARA file--fileLen="
									+ fileLen_uns);
						}
					}
					else if (ftype.contains("FONT"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "k=" + fi + ",file is FONT file");
						type = FONT;
					}
					else if (ftype.contains("USCFG"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "k=" + fi + ",file is USCFG file");
						type = USCFG;
					}
					else if (ftype.contains("DBCFG"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "k=" + fi + ",file is DBCFG file");
						type = DBCFG;
					}
					else if (ftype.contains("PMPT"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "k=" + fi + ",file is PROMPT file");
						type = PROMPT;
					}
					else if (ftype.contains("BTFW"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "k=" + fi + ",file is BTFW file");
						type = BTFW;
					}
					else if (ftype.contains("GM"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "k=" + fi + ",file is GM file");
						type = GM;
					}
					else
					{
						// 不支持的类型
						L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "k=" + fi + ",no surport type--0");

						// Unlike a single file, an unknown tag inside a bundle aborts the download
						// instead of being sent as NO_SUPPORT.
						dataArray.clear();
						downloadFlag = false;
						downloadSendFramFlag = false;
						downloadRcvLen = 0;
						needWaitDataTimeout = true;
						mDownloadState = DownLoadState.DOWNLOAD_END;
						new Thread()
						{
							public void run()
							{
								if (dlCallback != null)
								{
									dlCallback.onDownloadError(DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE_IN_UNS);
								}
							}
						}.start();
						return DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE;
					}
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "i=" + 0
							+ ",UnsupportedEncodingException--11");
				}

				// 获取文件的总帧数，单个文件的总帧数，4K为单位
				int singleFileTotalFrame = (fileLen_uns + SECTOR_SIZE - 1) / SECTOR_SIZE;
				// Ceiling division: a 5000-byte sub-file counts as (5000+4095)/4096 = 2 sectors,
				// and an empty one as 0.
				AllFileTotalFrame += singleFileTotalFrame;

				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "k=" + fi + ",fileLen=" + fileLen_uns
						+ ",singleFileTotalFrame=" + singleFileTotalFrame);
			}

			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "AllFileTotalFrame=" + AllFileTotalFrame);

			// The bundle command sends the stored CRC high byte first, while the file itself
			// stores the low byte first.
			dataArray.clear();
			/** 下载UNS文件，发送0x70和uns的crc共3个字节 **/
			dataArray.add((byte) 0x70);
			dataArray.add((byte) uns_CRC16_hi);
			dataArray.add((byte) uns_CRC16_low);

			// This step expects only an ACK, so a matching ACK opens mDownLoadCondition with
			// DOWNLOAD_SEND_OK.
			downloadSendFramFlag = true;
			needWaitDataTimeout = false;
			int ret = downloadSendData(dataArray, 1000); // 发送下载指令
			if (ret < 0)
			{
				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "downloadSendData failed--222222");

				dataArray.clear();
				downloadFlag = false;
				downloadSendFramFlag = false;
				downloadRcvLen = 0;
				needWaitDataTimeout = true;
				mDownloadState = DownLoadState.DOWNLOAD_END;
				new Thread()
				{
					public void run()
					{
						if (dlCallback != null)
						{
							dlCallback.onDownloadError(DOWNLOAD_ERROR_HANDSHARK_FAILED);
						}
					}
				}.start();
				return -2; // 发送失败
			}

			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownLoadCondition block--3333333"); // 等待异步响应
			// Returns as soon as CtrlThread opens the condition. If 10 s pass first, the state is
			// still DOWNLOAD_START and the default branch below fails the download. close()
			// re-arms the condition for the next wait.
			mDownLoadCondition.block(10 * 1000);
			mDownLoadCondition.close();
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownLoadCondition close--333333333");

			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownloadState=" + mDownloadState);
			// These failure paths return -2 and post no callback of their own; any callback comes
			// from the CtrlThread path that set the state.
			if (mDownloadState != DownLoadState.DOWNLOAD_SEND_OK) // 收到ACK后才会修改为发送OK状态
			{
				switch (mDownloadState)
				{
					case DOWNLOAD_TIMEOUT:
					{
						L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "DOWNLOAD_TIMEOUT--3");
						dataArray.clear();
						downloadFlag = false;
						downloadSendFramFlag = false;
						downloadRcvLen = 0;
						needWaitDataTimeout = true;
						mDownloadState = DownLoadState.DOWNLOAD_END;
						return -2;
					}
					case DOWNLOAD_ERROR:
					{
						L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "DOWNLOAD_ERROR--3");
						dataArray.clear();
						downloadFlag = false;
						downloadSendFramFlag = false;
						downloadRcvLen = 0;
						needWaitDataTimeout = true;
						mDownloadState = DownLoadState.DOWNLOAD_END;
						return -2;
					}
					default:
					{
						L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "default--DOWNLOAD_ERROR--3");

						dataArray.clear();
						downloadFlag = false;
						downloadSendFramFlag = false;
						downloadRcvLen = 0;
						needWaitDataTimeout = true;
						mDownloadState = DownLoadState.DOWNLOAD_END;
						return -2;
					}
				}
			}

			// 逐个下载子文件到终端
			for (i = 0; i < fileNum; i++)
			{
				// The second pass reads each sub-file's offset and length again and sends it. The
				// loop uses the method's own i, so a break leaves i at the count of sub-files that
				// finished.
				int subFileHead = i * 32 + 128;
				int fileOffSet = 0;
				fileOffSet |= rawFileData[(subFileHead + 3)] & 0xFF;
				fileOffSet <<= 8;
				fileOffSet |= rawFileData[(subFileHead + 2)] & 0xFF;
				fileOffSet <<= 8;
				fileOffSet |= rawFileData[(subFileHead + 1)] & 0xFF;
				fileOffSet <<= 8;
				fileOffSet |= rawFileData[(subFileHead)] & 0xFF;

				int fileLen_uns = 0;
				fileLen_uns |= rawFileData[(subFileHead + 7)] & 0xFF;
				fileLen_uns <<= 8;
				fileLen_uns |= rawFileData[(subFileHead + 6)] & 0xFF;
				fileLen_uns <<= 8;
				fileLen_uns |= rawFileData[(subFileHead + 5)] & 0xFF;
				fileLen_uns <<= 8;
				fileLen_uns |= rawFileData[(subFileHead + 4)] & 0xFF;

				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "i=" + i + ",fileOffSet=" + fileOffSet
						+ ",fileLen=" + fileLen_uns);
				// tmpData holds the full stored length even for a parameter sub-file; only the
				// first fileLen_uns bytes, capped at 8192, are copied out below.
				byte[] tmpData = new byte[fileLen_uns];
				for (int i1 = fileOffSet; i1 < fileOffSet + fileLen_uns; i1++)
				{
					tmpData[i1 - fileOffSet] = rawFileData[i1];
				}

				for (int i1 = 0; i1 < 16; i1++)
				{
					btmp[i1] = tmpData[i1];
				}

				// Reset so that a decoding exception leaves -1, which downLoadSingleFile rejects
				// as an unsupported type.
				type = -1;

				try
				{
					String ftype = new String(btmp, new String("UTF-8"));
					L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "i=" + i + ",fileTypeString=" + ftype);
					if (ftype.contains("CTRL"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "i=" + i + ",file is CTRL file");
						type = CTRL;
					}
					else if (ftype.contains("USER"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "i=" + i + ",file is USER file");
						type = USER;
					}
					else if (ftype.contains("PAR"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "i=" + i + ",file is PARA file");
						type = PARA;
						if (fileLen_uns > 8192)
						{
							L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "i=" + i + ",PARA file--fileLen="
									+ fileLen_uns + ",set it to 8192");
							fileLen_uns = 8192;
						}
						else
						{
							L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "i=" + i + ",PARA file--fileLen="
									+ fileLen_uns);
						}
					}
					else if (ftype.contains("FONT"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "i=" + i + ",file is FONT file");
						type = FONT;
					}
					else if (ftype.contains("USCFG"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "i=" + i + ",file is USCFG file");
						type = USCFG;
					}
					else if (ftype.contains("DBCFG"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "i=" + i + ",file is DBCFG file");
						type = DBCFG;
					}
					else if (ftype.contains("PMPT"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "i=" + i + ",file is PROMPT file");
						type = PROMPT;
					}
					else if (ftype.contains("BTFW"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "i=" + i + ",file is BTFW file");
						type = BTFW;
					}
					else if (ftype.contains("GM"))
					{
						L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "i=" + i + ",file is GM file");
						type = GM;
					}
					else
					{
						// 不支持的类型
						L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "i=" + i + ",no surport type--0");
						dataArray.clear();
						downloadFlag = false;
						downloadSendFramFlag = false;
						downloadRcvLen = 0;
						needWaitDataTimeout = true;
						mDownloadState = DownLoadState.DOWNLOAD_END;
						new Thread()
						{
							public void run()
							{
								if (dlCallback != null)
								{
									dlCallback.onDownloadError(DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE_IN_UNS);
								}
							}
						}.start();
						return DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE;
					}
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "i=" + i + ",UnsupportedEncodingException--11");
				}

				// Parameter sub-files are sent from a copy cut to fileLen_uns, which is already
				// capped at 8192.
				if (type == PARA)
				{
					byte[] parameterData = new byte[fileLen_uns];

					for (int j = 0; j < fileLen_uns; j++)
					{
						parameterData[j] = tmpData[j];
					}

					// downLoadSingleFile returns 0 on success, and any other value stops the
					// bundle at this sub-file.
					sendLen = downLoadSingleFile(parameterData, type, fileLen_uns);

					if (sendLen != 0)
					{
						break; // 有文件下载失败就停止
					}
				}
				else
				{
					sendLen = downLoadSingleFile(tmpData, type, fileLen_uns);

					if (sendLen != 0)
					{
						break; // 有文件下载失败就停止
					}
				}

				// Adds this sub-file's sectors so that the next sub-file's progress continues from
				// the running bundle total.
				currentDownloadFrame += (fileLen_uns + SECTOR_SIZE - 1) / SECTOR_SIZE;
			}
		}
		else
		{
			// Single-file path: the CRC of the whole file is announced in the 0x70 command, high
			// byte first, before the file itself is sent.
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "not uns file");

			/** 计算整个文件的CRC16校验码 **/
			L_CRC16 tmpCrc16 = new L_CRC16();
			int data_CRC16 = tmpCrc16.getCrc(rawFileData);
			int data_CRC16_low = data_CRC16 & 0xff;
			int data_CRC16_hi = (data_CRC16 >> 8) & 0xff;

			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "0x70+crc-- data_CRC16 = " + (data_CRC16 & 0xffff)
					+ ",data_CRC16_hi=" + data_CRC16_hi + ",data_CRC16_low=" + data_CRC16_low);

			/** 下载整个文件，获取响应 **/
			dataArray.clear();
			dataArray.add((byte) 0x70);
			dataArray.add((byte) data_CRC16_hi);
			dataArray.add((byte) data_CRC16_low);

			downloadSendFramFlag = true;
			needWaitDataTimeout = false;
			int ret = downloadSendData(dataArray, 1000); // 发送下载指令
			if (ret < 0)
			{
				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "downloadSendData failed--3333333");
				dataArray.clear();
				downloadFlag = false;
				downloadSendFramFlag = false;
				downloadRcvLen = 0;
				needWaitDataTimeout = true;
				mDownloadState = DownLoadState.DOWNLOAD_END;
				new Thread()
				{
					public void run()
					{
						if (dlCallback != null)
						{
							dlCallback.onDownloadError(DOWNLOAD_ERROR_HANDSHARK_FAILED);
						}
					}
				}.start();
				return -2; // 发送失败
			}

			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownLoadCondition block--44444444"); // 等待异步响应
			mDownLoadCondition.block(10 * 1000);
			mDownLoadCondition.close();
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownLoadCondition close--44444444444");

			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownloadState=" + mDownloadState);
			if (mDownloadState != DownLoadState.DOWNLOAD_SEND_OK) // 收到ACK后才会修改为发送OK状态
			{
				switch (mDownloadState)
				{
					case DOWNLOAD_TIMEOUT:
					{
						L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "DOWNLOAD_TIMEOUT--3");
						dataArray.clear();
						downloadFlag = false;
						downloadSendFramFlag = false;
						downloadRcvLen = 0;
						needWaitDataTimeout = true;
						mDownloadState = DownLoadState.DOWNLOAD_END;
						return -2;
					}
					case DOWNLOAD_ERROR:
					{
						L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "DOWNLOAD_ERROR--3");
						dataArray.clear();
						downloadFlag = false;
						downloadSendFramFlag = false;
						downloadRcvLen = 0;
						needWaitDataTimeout = true;
						mDownloadState = DownLoadState.DOWNLOAD_END;
						return -2;
					}
					default:
					{
						L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "default--DOWNLOAD_ERROR--3");

						dataArray.clear();
						downloadFlag = false;
						downloadSendFramFlag = false;
						downloadRcvLen = 0;
						needWaitDataTimeout = true;
						mDownloadState = DownLoadState.DOWNLOAD_END;
						return -2;
					}
				}
			}

			// currentDownloadFrame stays 0 and isUnsFileDownload is false, so progress is reported
			// per sector of this one file.
			currentDownloadFrame = 0;
			isUnsFileDownload = false;
			if (type == PARA) // Parameter文件最多下载8K
			{
				int realFileLen = 0;
				// Example: a 10000-byte parameter file is cut to 8192 bytes, giving
				// (8192+4095)/4096 = 2 sectors.
				if (fileLen > 8 * 1024)
				{
					L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "PARA file--size=" + fileLen + ",set it to 8192");
					realFileLen = 8 * 1024;
				}
				else
				{
					L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "PARA file--fileLen=" + fileLen);
					realFileLen = fileLen;
				}
				AllFileTotalFrame = (realFileLen + SECTOR_SIZE - 1) / SECTOR_SIZE; // 计算总包数
				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "AllFileTotalFrame=" + AllFileTotalFrame);
				byte[] parameterData = new byte[realFileLen];
				for (int j = 0; j < realFileLen; j++)
				{
					parameterData[j] = rawFileData[j];
				}
				sendLen = downLoadSingleFile(parameterData, type, realFileLen);
				// fileNum is set to 1 and i is raised to it only on success, so the finish command
				// below is sent only in that case.
				fileNum = 1;
				if (sendLen == 0)
				{
					i = fileNum;
				}
			}
			else
			{
				AllFileTotalFrame = (fileLen + SECTOR_SIZE - 1) / SECTOR_SIZE; // 计算总包数
				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "AllFileTotalFrame=" + AllFileTotalFrame);
				sendLen = downLoadSingleFile(rawFileData, type, fileLen);
				fileNum = 1;
				if (sendLen == 0)
				{
					i = fileNum;
				}
			}
		}

		L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "fileNum=" + fileNum + ",i="
				+ i);
		/** 如果成功下载完所有文件 **/
		if (i == fileNum)
		{
			// Also reached with fileNum 0: an UNS bundle that declares no sub-files goes straight
			// to the finish command.
			dataArray.clear();
			for (int k = 0; k < downloadFinishData.length; k++)
			{
				dataArray.add(downloadFinishData[k]);
			}

			downloadSendFramFlag = true;
			needWaitDataTimeout = false;
			// The finish command expects only an ACK; with needWaitDataTimeout false no data
			// watchdog is armed for it.
			int ret = downloadSendData(dataArray, 1000); // 发送下载结束指令
			if (ret < 0)
			{
				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "downloadSendData failed--5");
				dataArray.clear();
				downloadFlag = false;
				downloadSendFramFlag = false;
				downloadRcvLen = 0;
				needWaitDataTimeout = true;
				mDownloadState = DownLoadState.DOWNLOAD_END;

				new Thread()
				{
					public void run()
					{
						if (dlCallback != null)
						{
							dlCallback.onDownloadError(DOWNLOAD_ERROR_UNKNOWN_ERROR);
						}
					}
				}.start();

				return DOWNLOAD_ERROR_NO_RESPOND_ACK; // 发送失败
			}

			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownLoadCondition block--5"); // 等待异步响应
			mDownLoadCondition.block(10 * 1000);
			mDownLoadCondition.close();
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownLoadCondition close--5");

			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownloadState=" + mDownloadState);
			if (mDownloadState != DownLoadState.DOWNLOAD_SEND_OK) // 收到ACK后才会修改为发送OK状态
			{
				switch (mDownloadState)
				{
					case DOWNLOAD_TIMEOUT:
					{
						L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "DOWNLOAD_TIMEOUT--5");
						dataArray.clear();
						downloadFlag = false;
						downloadSendFramFlag = false;
						downloadRcvLen = 0;
						needWaitDataTimeout = true;
						mDownloadState = DownLoadState.DOWNLOAD_END;

						return DOWNLOAD_ERROR_NO_RESPOND_ACK;
					}
					case DOWNLOAD_ERROR:
					{
						L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "DOWNLOAD_ERROR--5");
						dataArray.clear();
						downloadFlag = false;
						downloadSendFramFlag = false;
						downloadRcvLen = 0;
						needWaitDataTimeout = true;
						mDownloadState = DownLoadState.DOWNLOAD_END;

						return DOWNLOAD_ERROR_NO_RESPOND_ACK;
					}
					default:
					{
						L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "default--DOWNLOAD_ERROR--5");

						dataArray.clear();
						downloadFlag = false;
						downloadSendFramFlag = false;
						downloadRcvLen = 0;
						needWaitDataTimeout = true;
						mDownloadState = DownLoadState.DOWNLOAD_END;
						return DOWNLOAD_ERROR_NO_RESPOND_ACK;
					}
				}
			}

			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "Download successful");
			// Only downloadFlag is cleared on success; the other download fields keep their values
			// until the next download resets them.
			downloadFlag = false;

			new Thread()
			{
				public void run()
				{
					if (dlCallback != null)
					{
						dlCallback.onDownloadComplete();
					}
				}
			}.start();
			return 0;
		}
		else
		{
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "Download failed--" + i + " files downloaded");

			// sendLen holds the failing file's code; for an UNS bundle the sub-files before it
			// have already been sent.
			return sendLen;
		}

	}

	/**
	 * Sends one file in three stages. First a type command (0x50 and a type byte) answered by a
	 * data frame, then a header (0x06, CRC high and low, big-endian length) answered by another
	 * data frame, then the data sectors, each packet acknowledged. The first reply carries the
	 * device's stored CRC and frame number, which decide whether to resume. Returns 0 after the
	 * sector loop completes and a negative code after a failure.
	 */
	private int downLoadSingleFile(byte[] singleFileData, int fileType, int singleFileLenUns)
	{
		L_BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "begin,type=" + fileType);
		// 清除前面的数据
		mDownloadState = DownLoadState.DOWNLOAD_START;
		needWaitDataTimeout = false;
		downloadSendFramFlag = false;

		downloadRcvLen = 0;
		for (int i = 0; i < downloadRcvData.length; i++)
		{
			downloadRcvData[i] = 0;
		}

		/** 发送文件类型，获取终端响应 **/
		dataArray.clear();
		// The command is 0x50 followed by one type byte from the table below; NEWLAND and
		// NO_SUPPORT share the same byte.
		dataArray.add((byte) 0x50);
		if (fileType == CTRL)
		{ // 控制文件
			dataArray.add((byte) 0x43);
		}
		else if (fileType == USER)
		{// 用户文件
			dataArray.add((byte) 0x55);
		}
		else if (fileType == PARA)
		{ // 参数文件
			dataArray.add((byte) 0x50);
		}
		else if (fileType == FONT)
		{// 字库文件
			dataArray.add((byte) 0x44);
		}
		else if (fileType == USCFG)
		{// 用户配置文件
			dataArray.add((byte) 0x47);
		}
		else if (fileType == DBCFG)
		{// 数据库文件
			dataArray.add((byte) 0x48);
		}
		else if (fileType == PROMPT)
		{// 提示音文件
			dataArray.add((byte) 0x4f);
		}
		else if (fileType == BTFW)
		{// 蓝牙固件文件
			dataArray.add((byte) 0x51);
		}
		else if (fileType == GM)
		{// 国密设备
			dataArray.add((byte) 0x49);
		}
		else if (fileType == NEWLAND)
		{// 新大陆的POS
			dataArray.add((byte) 0x4E);
		}
		else if (fileType == NO_SUPPORT)
		{// 不支持的文件类型
			dataArray.add((byte) 0x4E);
		}
		else
		{
			// Reached for -1, a header that could not be decoded, and for any other code without a
			// byte in this table.
			L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "no surport type--2");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			// 不支持的类型
			new Thread()
			{
				public void run()
				{
					if (dlCallback != null)
					{
						dlCallback.onDownloadError(DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE);
					}
				}
			}.start();
			return DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE;
		}

		// mDataTimeout becomes 5000 ms for this send, so a reply still missing after 5 s produces
		// code 0x0E and DOWNLOAD_TIMEOUT in CtrlThread rather than just running out the 10 s wait.
		needWaitDataTimeout = true;
		int ret = downloadSendData(dataArray, 5000); // 发送下载指令
		if (ret < 0)
		{
			L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "downloadSendData failed--1");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			new Thread()
			{
				public void run()
				{
					if (dlCallback != null)
					{
						dlCallback.onDownloadError(DOWNLOAD_ERROR_HANDSHARK_FAILED);
					}
				}
			}.start();
			return -2; // 发送失败
		}

		L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownLoadCondition block--1"); // 等待异步响应
		// The type command's ACK does not open this condition because downloadSendFramFlag is
		// false; the wait ends on the reply frame, a failure or the 10 s limit.
		mDownLoadCondition.block(10 * 1000);
		mDownLoadCondition.close();
		L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownLoadCondition close--1");

		L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownloadState=" + mDownloadState);
		// DOWNLOAD_RECEIVE means CtrlThread has copied the reply payload into downloadRcvData.
		if (mDownloadState != DownLoadState.DOWNLOAD_RECEIVE) // 接收操作已完成
		{
			switch (mDownloadState)
			{
				case DOWNLOAD_TIMEOUT:
				{
					L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "DOWNLOAD_TIMEOUT--1");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownLoadState.DOWNLOAD_END;
					new Thread()
					{
						public void run()
						{
							if (dlCallback != null)
							{
								dlCallback.onDownloadError(DOWNLOAD_ERROR_HANDSHARK_FAILED);
							}
						}
					}.start();
					return -2;
				}
				case DOWNLOAD_ERROR:
				{
					L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "DOWNLOAD_ERROR--1");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownLoadState.DOWNLOAD_END;
					new Thread()
					{
						public void run()
						{
							if (dlCallback != null)
							{
								dlCallback.onDownloadError(DOWNLOAD_ERROR_HANDSHARK_FAILED);
							}
						}
					}.start();
					return -2;
				}
				default:
				{
					L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "default--DOWNLOAD_ERROR--1");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownLoadState.DOWNLOAD_END;
					// 握手失败
					new Thread()
					{
						public void run()
						{
							if (dlCallback != null)
							{
								dlCallback.onDownloadError(DOWNLOAD_ERROR_HANDSHARK_FAILED);
							}
						}
					}.start();
					return -2;
				}
			}
		}

		// First reply layout: byte 0 echoes 0x50, bytes 1 and 2 are the device's CRC high and low,
		// and bytes 3 and 4 are its frame number high and low.
		int tmprcv = (downloadRcvData[0]);

		/** 接收的数据是否正确 **/
		if (tmprcv != 0x50)
		{ // 期望收到0x50响应
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "hand shake failed,tmprcv!=0x50");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			new Thread()
			{
				public void run()
				{
					if (dlCallback != null)
					{
						dlCallback.onDownloadError(DOWNLOAD_ERROR_HANDSHARK_FAILED);
					}
				}
			}.start();
			return -2;
		}

		/** 通过响应中的文件CRC和帧号来判断从哪一帧开始下载 **/
		byte rcv_CRC16_hi = downloadRcvData[1];
		byte rcv_CRC16_low = downloadRcvData[2];
		// Example: bytes 3 = 0x00 and 4 = 0x02 give 2, so with matching CRCs sectors 0 and 1 are
		// skipped. Bytes 0xFF 0xFF give 65280 + 255 = 65535, which the next check maps to 0.
		int tmp1 = downloadRcvData[4] & 0xff;
		int tmp2 = downloadRcvData[3];
		tmp2 = ((int) tmp2) * 256;
		tmp2 = tmp2 & 0xff00;
		int rcv_FrameNum = tmp1 + tmp2; // 帧号
		if (rcv_FrameNum == 65535)
		{
			rcv_FrameNum = 0;
		}

		L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "rcv_CRC16_hi = " + rcv_CRC16_hi + ",rcv_CRC16_low="
				+ rcv_CRC16_low + ",rcvFrameno=" + rcv_FrameNum);

		dataArray.clear();

		// Header sent back to the device: the ACK byte, this file's CRC high and low, then its
		// length big-endian. The loop below sends the first 7 bytes of the array.
		byte[] d_head = new byte[20];
		d_head[0] = 0x06; // ACK

		L_CRC16 tmpCrc16 = new L_CRC16();
		// The CRC is computed over the bytes actually sent, which are capped for parameter files,
		// and is compared with the CRC the device reported.
		int data_CRC16 = tmpCrc16.getCrc(singleFileData);
		byte data_CRC16_low = (byte) (data_CRC16 & 0xff);
		byte data_CRC16_hi = (byte) ((data_CRC16 >> 8) & 0xff);

		L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "data_CRC16 = " + (data_CRC16 & 0xffff) + ",data_CRC16_hi="
				+ (data_CRC16_hi & 0xff) + ",data_CRC16_low=" + (data_CRC16_low & 0xff));

		// CRC不一致时整个文件都要重新下载
		boolean resend = true;
		// Resume happens only when both CRC bytes match; otherwise every sector is sent again
		// starting from 0.
		if (data_CRC16_hi == rcv_CRC16_hi && data_CRC16_low == rcv_CRC16_low)
		{
			resend = false;
		}

		// 帧头信息
		d_head[1] = data_CRC16_hi;
		d_head[2] = data_CRC16_low;

		int totalFrame = ((singleFileLenUns) + SECTOR_SIZE - 1) / SECTOR_SIZE; // 计算总包数

		L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "size = " + singleFileLenUns + ",totalframe=" + totalFrame
				+ ",rcvFrameno=" + rcv_FrameNum);

		// Example: a length of 10000 = 0x00002710 is sent as 00 00 27 10.
		d_head[3] = (byte) ((singleFileLenUns >> 24) & 0xff);
		d_head[4] = (byte) ((singleFileLenUns >> 16) & 0xff);
		d_head[5] = (byte) ((singleFileLenUns >> 8) & 0xff);
		d_head[6] = (byte) ((singleFileLenUns) & 0xff);
		for (int idx = 0; idx < 7; idx++)
		{
			dataArray.add(d_head[idx]);
		}

		needWaitDataTimeout = true;
		ret = downloadSendData(dataArray, 5000); // 发送下载指令
		if (ret < 0)
		{
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			new Thread()
			{
				public void run()
				{
					if (dlCallback != null)
					{
						dlCallback.onDownloadError(DOWNLOAD_ERROR_HANDSHARK_FAILED);
					}
				}
			}.start();
			return -2; // 发送失败
		}

		L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownLoadCondition block--2"); // 等待异步响应
		mDownLoadCondition.block(10 * 1000);
		mDownLoadCondition.close();
		L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownLoadCondition close--2");

		L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownloadState=" + mDownloadState);
		if (mDownloadState != DownLoadState.DOWNLOAD_RECEIVE) // 接收操作已完成
		{
			switch (mDownloadState)
			{
				case DOWNLOAD_TIMEOUT:
				{
					L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "DOWNLOAD_TIMEOUT--1");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownLoadState.DOWNLOAD_END;
					new Thread()
					{
						public void run()
						{
							if (dlCallback != null)
							{
								dlCallback.onDownloadError(DOWNLOAD_ERROR_HANDSHARK_FAILED);
							}
						}
					}.start();
					return -2;
				}
				case DOWNLOAD_ERROR:
				{
					L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "DOWNLOAD_ERROR--1");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownLoadState.DOWNLOAD_END;
					new Thread()
					{
						public void run()
						{
							if (dlCallback != null)
							{
								dlCallback.onDownloadError(DOWNLOAD_ERROR_HANDSHARK_FAILED);
							}
						}
					}.start();
					return -2;
				}
				default:
				{
					L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "default--DOWNLOAD_ERROR--1");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownLoadState.DOWNLOAD_END;
					// 握手失败
					new Thread()
					{
						public void run()
						{
							if (dlCallback != null)
							{
								dlCallback.onDownloadError(DOWNLOAD_ERROR_HANDSHARK_FAILED);
							}
						}
					}.start();
					return -2;
				}
			}
		}

		// The second reply must start with 0x06 before any data is sent.
		if (downloadRcvData[0] != 0x06)
		{
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "hand shake failed,tmprcv!=0x06");

			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			// 握手失败
			new Thread()
			{
				public void run()
				{
					if (dlCallback != null)
					{
						dlCallback.onDownloadError(DOWNLOAD_ERROR_HANDSHARK_FAILED);
					}
				}
			}.start();
			return -2;
		}

		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			// An interrupt during the pause fails the download and returns
			// DOWNLOAD_ERROR_NO_RESPOND_ACK.
			e.printStackTrace();
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "downLoad IOException--2");

			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			new Thread()
			{
				public void run()
				{
					if (dlCallback != null)
					{
						dlCallback.onDownloadError(DOWNLOAD_ERROR_UNKNOWN_ERROR);
					}
				}
			}.start();
			// 没有回应
			return DOWNLOAD_ERROR_NO_RESPOND_ACK;
		}

		int sendLen = 0;
		int sendLeft = singleFileLenUns;

		// tmpSendData holds one raw packet; sendData adds a 4-byte prefix of sector number high
		// and low, a last-packet flag, and a zero byte.
		byte[] tmpSendData = new byte[2 * 1024];
		byte[] sendData = new byte[2 * 1024 + 4];
		int i = 0;
		/** 开始分包下载数据 **/
		for (; i < totalFrame; i++)
		{ // 有几个sector就要分几次下载
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "totalFrame=" + totalFrame + ",rcvFrameno="
					+ rcv_FrameNum + ",i=" + i);
			// Two passes per sector, at h = 0 and h = 2048. The file offset advances even for
			// sectors that are skipped, so a resumed transfer still sends the bytes that belong to
			// each sector.
			for (int h = 0; h < SECTOR_SIZE; h += 2 * 1024)
			{ // 一个sector分多次下载
				downloadSendFramFlag = true; // 设置了后就要等待sendOK操作再收发响应

				int realsize = 0;
				// Example: a 5000-byte file sends 2048 and 2048 bytes for sector 0, then 904 and 0
				// bytes for sector 1, and the empty packet is skipped.
				if (sendLeft > BULK_SIZE)
				{
					realsize = BULK_SIZE;
				}
				else
				{
					realsize = sendLeft;
				}
				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + " h=" + 0 + ",sendLen=" + sendLen + ",sendLeft="
						+ sendLeft);

				for (int j = 0; j < realsize; j++)
				{
					tmpSendData[j] = singleFileData[j + sendLen];
				}

				// sendLen and sendLeft are updated before the skip checks below, which keeps the
				// file offset in step with the sector index.
				sendLen += realsize;
				sendLeft = singleFileLenUns - sendLen;

				// 文件CRC一致时，终端已收到的帧不用再发送，直接下一包
				if (!resend && i < rcv_FrameNum)
				{
					continue;
				}

				// A file that ends in the first half of a sector leaves a second half with no
				// bytes, which is not sent.
				if (realsize <= 0)
				{
					continue; // 此包没有数据
				}

				// The sector index goes in the prefix, not a packet count, so both halves of a
				// sector carry the same number.
				sendData[0] = (byte) (i / 256); // 该数据属于第几帧
				sendData[1] = (byte) (i % 256);

				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "sendData[0]=" + sendData[0] + ",sendData[1]="
						+ sendData[1] + ",realsize=" + realsize);

				// 包结束标志
				// 如果是sector的最后一包数据，或者数据不足2K，或者文件已发送完，则认为该次发送结束
				if ((h == BULK_SIZE) || (realsize < BULK_SIZE)
						|| (sendLeft < 1))
				{
					// Example: in the 5000-byte file the second half of sector 0 is flagged
					// because h == 2048, the 904-byte packet is flagged because it is short, and
					// the first half of sector 0 gets 0x00.
					sendData[2] = 0x01;
				}
				else
				{
					sendData[2] = 0x00;

				}
				sendData[3] = 0x00;

				System.arraycopy(tmpSendData, 0, sendData, 4, realsize);

				dataArray.clear();
				for (int j = 0; j < realsize + 4; j++)
				{
					dataArray.add(sendData[j]);
				}

				// Data packets expect only an ACK. For a full 2052-byte packet the ACK timeout is
				// 2052/3072*1000 + 1500 = 1500 ms.
				needWaitDataTimeout = false;
				ret = downloadSendData(dataArray, 1000); // 发送下载数据
				if (ret < 0)
				{
					L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "downloadSendData failed--2");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownLoadState.DOWNLOAD_END;
					new Thread()
					{
						public void run()
						{
							if (dlCallback != null)
							{
								dlCallback.onDownloadError(DOWNLOAD_ERROR_UNKNOWN_ERROR);
							}
						}
					}.start();
					return -5; // 没有回应
				}

				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownLoadCondition block--3"); // 等待异步响应,检查最新的状态
				// Each packet waits here for its ACK; no data reply is expected at this step.
				mDownLoadCondition.block(10 * 1000);
				mDownLoadCondition.close();
				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownLoadCondition close--3");
				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "mDownloadState=" + mDownloadState);
				if (mDownloadState != DownLoadState.DOWNLOAD_SEND_OK) // 收到ACK后才会修改为发送OK状态
				{
					switch (mDownloadState)
					{
						case DOWNLOAD_TIMEOUT:
						{
							L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "DOWNLOAD_TIMEOUT--3");
							dataArray.clear();
							downloadFlag = false;
							downloadSendFramFlag = false;
							downloadRcvLen = 0;
							needWaitDataTimeout = true;
							mDownloadState = DownLoadState.DOWNLOAD_END;

							return -5;
						}
						case DOWNLOAD_ERROR:
						{
							L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "DOWNLOAD_ERROR--3");
							dataArray.clear();
							downloadFlag = false;
							downloadSendFramFlag = false;
							downloadRcvLen = 0;
							needWaitDataTimeout = true;
							mDownloadState = DownLoadState.DOWNLOAD_END;

							return -5;
						}
						default:
						{
							L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "default--DOWNLOAD_ERROR--3");

							dataArray.clear();
							downloadFlag = false;
							downloadSendFramFlag = false;
							downloadRcvLen = 0;
							needWaitDataTimeout = true;
							mDownloadState = DownLoadState.DOWNLOAD_END;
							return -5;
						}
					}
				}

			}

			// Progress is posted only for sectors that were actually sent; sectors skipped on
			// resume report nothing.
			if (resend || i >= rcv_FrameNum)
			{
				// Example: with 3 sectors finished by earlier sub-files and sector 1 of this
				// sub-file just sent, progress is 1+1+3 = 5 out of AllFileTotalFrame.
				if (isUnsFileDownload)
				{
					tempValue1 = i; // 此文件当前下载到哪一个sector
					tempValue2 = currentDownloadFrame;
					new Thread()
					{
						public void run()
						{
							if (dlCallback != null)
							{
								dlCallback.onDownloadProgress(tempValue1 + 1 + tempValue2, AllFileTotalFrame);
							}
						}
					}.start();
				}
				else
				{
					tempValue1 = i; // 此文件当前下载到哪一个sector
					tempValue2 = totalFrame;
					new Thread()
					{
						public void run()
						{
							if (dlCallback != null)
							{
								dlCallback.onDownloadProgress(tempValue1 + 1, tempValue2);
							}
						}
					}.start();
				}
			}

		}

		if (i == totalFrame)
		{
			return 0;
		}
		else
		{
			return -8;
		}

	}

	/**
	 * Reads a whole file into memory, sizing the buffer with available() and filling it with a
	 * single read(). Returns the marker {1} when the file cannot be opened, and {2} when
	 * available(), read() or close() throws or when read() returns fewer bytes than available()
	 * reported.
	 */
	private byte[] file2Bytes(String path)
	{
		L_BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "filePath=" + path);
		FileInputStream is = null;
		byte[] buf = null;

		int len = 0;
		try
		{
			is = new FileInputStream(path);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			buf = new byte[1];
			buf[0] = 0x01;
			L_BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "downLoad FileNotFoundException--1");
			return buf;
		}
		try
		{
			len = is.available();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			L_BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "downLoad IOException--1");
			try
			{
				is.close();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			buf = new byte[1];
			buf[0] = 0x02;
			return buf;
		}

		buf = new byte[len];
		int readLen = 0;
		try
		{
			readLen = is.read(buf);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "is.read failed--IOException--");
			try
			{
				is.close();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			buf = new byte[1];
			buf[0] = 0x02;
			return buf;
		}

		// A single read() may legally return fewer bytes than requested; any such short read is
		// treated as a failure rather than read again.
		if (readLen != len)
		{
			L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "file size!=readLen,size=" + len + ",readLen="
					+ readLen);
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			buf = new byte[1];
			buf[0] = 0x02;
			return buf;
		}

		try
		{
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + " is.close() failed--IOException--");
			buf = new byte[1];
			buf[0] = 0x02;
			return buf;
		}

		return buf;
	}

	/**
	 * Builds a smaller UNS bundle holding only the sub-files whose name field equals the chosen
	 * hardware string. It copies the 128-byte main header, appends the matching sub-file headers
	 * with offsets made relative, appends their data, then rewrites the count and the CRC. Returns
	 * {0x01} when the input is under 128 bytes, the config is not recognised, or nothing matches.
	 */
	private byte[] unsFileFilter(byte[] rawFileData, String hardConfig)
	{
		L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "config=" + hardConfig);
		String strcfg = null; // 正式使用的硬件名称
		int strLen = 0;
		int readLen = rawFileData.length;
		if (readLen < 128)
		{
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "readLen<128, not find bin files");
			return new byte[] { 0x01 };
		}
		// 获取文件个数
		int tmp1 = rawFileData[18] & 0xff;
		int tmp2 = rawFileData[19] & 0xff;
		int fileNum2 = (tmp2 & 0xff) << 8 | tmp1;

		L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "readLen=" + readLen + ",fileNum2=" + fileNum2);
		byte[] newFileData = new byte[readLen];
		byte[] newSubFileData = new byte[readLen];

		for (int i1 = 0; i1 < 128; i1++)
		{
			newFileData[i1] = rawFileData[i1];
		}

		// H1S1 and H2S2 compare a 4-character name. H3S3 compares 3 bytes against the config text
		// after its first 5 characters; for example 'H3S3-AB' gives 'AB', padded to 'AB '.
		if (hardConfig.contains("H1S1"))
		{
			strLen = "H1S1".length();
			strcfg = new String("H1S1");
		}
		else if (hardConfig.contains("H2S2"))
		{
			strLen = "H2S2".length();
			strcfg = new String("H2S2");
		}
		else if (hardConfig.contains("H3S3"))
		{
			// A config shorter than 7 characters would leave fewer than two characters after index
			// 5, so it is rejected.
			if (hardConfig.length() < 7)
			{
				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "the parameter config is illegal--config.length()<7");
				return new byte[] { 0x01 };
			}

			strcfg = hardConfig.substring(5);
			// 获取字符串长度
			strLen = 3;
			if (strcfg.length() < 3)
			{
				strcfg += " ";
			}
		}
		else
		{
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "the parameter config is illegal");
			return new byte[] { 0x01 };
		}
		L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "strcfg=" + strcfg);

		byte[] ch = new byte[strLen];
		int subFileNum = 0;
		// Running offset of the next matching sub-file within the new data area; it becomes that
		// sub-file's relative address.
		int tmpAddr = 0;
		int newFileHead = 128; // 新文件中下一个子文件头的写入位置
		for (int i1 = 0; i1 < fileNum2; i1++)
		{
			int subFileHead = i1 * 32 + 128;
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "subFileHead=" + subFileHead);
			int addr = 0;
			addr |= rawFileData[(subFileHead + 3)] & 0xFF;
			addr <<= 8;
			addr |= rawFileData[(subFileHead + 2)] & 0xFF;
			addr <<= 8;
			addr |= rawFileData[(subFileHead + 1)] & 0xFF;
			addr <<= 8;
			addr |= rawFileData[(subFileHead)] & 0xFF;
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "addr=" + addr);

			int subfileLen = 0;
			subfileLen |= rawFileData[(subFileHead + 7)] & 0xFF;
			subfileLen <<= 8;
			subfileLen |= rawFileData[(subFileHead + 6)] & 0xFF;
			subfileLen <<= 8;
			subfileLen |= rawFileData[(subFileHead + 5)] & 0xFF;
			subfileLen <<= 8;
			subfileLen |= rawFileData[(subFileHead + 4)] & 0xFF;
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "singleFileLen=" + subfileLen);

			if (strcfg.compareTo("H1S1") == 0 || strcfg.compareTo("H2S2") == 0)
			{
				// The name field lies inside the sub-file's own data: at offset 5 for H1S1 and
				// H2S2, and at offset 48 for H3S3.
				System.arraycopy(rawFileData, addr + 5, ch, 0, strLen);
			}
			else
			{
				System.arraycopy(rawFileData, addr + 48, ch, 0, strLen);
			}
			try
			{
				String strFileName = new String(ch, new String("UTF-8"));
				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "strFileName=" + strFileName + ".");
				if (strFileName.compareTo(strcfg) == 0)
				{
					// 32个字节的文件头
					System.arraycopy(rawFileData, subFileHead, newFileData, newFileHead, 32);
					// 文件头前4个字节改为子文件数据的相对地址
					for (int k = 0; k < 4; k++)
					{
						// Writes tmpAddr least significant byte first over the first 4 header
						// bytes; newFileHead then moves 4 plus 28 bytes to the next 32-byte slot.
						newFileData[newFileHead] = (byte) ((tmpAddr >> (k * 8)) & 0xff);
						newFileHead++;
					}
					newFileHead += 28;

					// 子文件数据先放到临时缓冲区
					System.arraycopy(rawFileData, addr, newSubFileData, tmpAddr, subfileLen);

					subFileNum++;
					tmpAddr += subfileLen;
				}
			}
			catch (UnsupportedEncodingException e)
			{
				L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "get hardconfig UnsupportedEncodingException");
				e.printStackTrace();
			}
		}

		if (subFileNum < 1)
		{
			// 没有找到bin文件
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "not find bin files");
			return new byte[] { 0x01 };
		}

		// 再设置subFileNum的值
		newFileData[18] = (byte) (subFileNum & 0xff);
		newFileData[19] = (byte) ((subFileNum >> 8) & 0xff);

		L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "subFileNum=" + subFileNum + ",newFileData[18]="
				+ newFileData[18] + ",newFileData[19]=" + newFileData[19]);

		// The data area starts right after the last header that was kept.
		System.arraycopy(newSubFileData, 0, newFileData, newFileHead, tmpAddr);
		int newLen = newFileHead + tmpAddr;

		L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "subFilesLen=" + tmpAddr);

		// 将subfile的地址加上文件头长度后重新设置
		for (int i1 = 0; i1 < subFileNum; i1++)
		{
			// The second pass adds the size of the header area to each relative address. Example:
			// with two kept sub-files, relative addresses 0 and 1000 become 128+64 = 192 and 1192.
			int z = 128 + i1 * 32;
			int addr = 0;
			addr |= (newFileData[(z + 3)] & 0xFF);
			addr <<= 8;
			addr |= newFileData[(z + 2)] & 0xFF;
			addr <<= 8;
			addr |= (newFileData[(z + 1)] & 0xFF);
			addr <<= 8;
			addr |= newFileData[z] & 0xFF;

			int subfileLen = 0;
			subfileLen |= (newFileData[(z + 7)] & 0xFF);
			subfileLen <<= 8;
			subfileLen |= newFileData[(z + 6)] & 0xFF;
			subfileLen <<= 8;
			subfileLen |= (newFileData[(z + 5)] & 0xFF);
			subfileLen <<= 8;
			subfileLen |= newFileData[(z + 4)] & 0xFF;

			int newAddr = addr + (128 + subFileNum * 32);
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "addr=" + newAddr + ",subfileLen=" + subfileLen);

			newFileData[z + 3] = (byte) ((newAddr >> 24) & 0xff);
			newFileData[z + 2] = (byte) ((newAddr >> 16) & 0xff);
			newFileData[z + 1] = (byte) ((newAddr >> 8) & 0xff);
			newFileData[z + 0] = (byte) ((newAddr) & 0xff);
		}

		// 重新计算CRC16，限制CRC高字节和低字节的顺序
		int calLen = newLen - 18;
		// The CRC covers bytes 18 to the end and is stored low byte at 16 and high byte at 17,
		// matching the check in the private downLoad.
		byte[] insData1 = new byte[calLen];
		System.arraycopy(newFileData, 18, insData1, 0, calLen);
		L_CRC16 tmpCrc16 = new L_CRC16();
		int uns_CRC16 = tmpCrc16.getCrc(insData1);
		int uns_CRC16_low = uns_CRC16 & 0xff;
		int uns_CRC16_hi = (uns_CRC16 >> 8) & 0xff;

		newFileData[16] = (byte) uns_CRC16_low;
		newFileData[17] = (byte) uns_CRC16_hi;

		byte[] dstBytes = new byte[newLen];
		System.arraycopy(newFileData, 0, dstBytes, 0, newLen);
		return dstBytes;
	}

	/**
	 * Sends one command frame and blocks the caller until mSendFrameBlockConditione opens. Under
	 * mSendingLock it refuses a closed device with -2 and an unfinished send with -1. It then
	 * enters STATE_SENDING, arms the ACK watchdog and, if needWaitDataTimeout is set, the data
	 * watchdog, and writes the frame. It returns 0 once released, whatever the outcome, so callers
	 * read mDownloadState for the result.
	 */
	private int downloadSendData(List<Byte> list, long transTimeOut)
	{
		// Held for the checks, the state change and the write, then released before the wait so
		// CtrlThread can process the ACK.
		mSendingLock.lock(); // 上锁

		L_BluetoothLog.e(DEBUG_TAG, "exchange timeout:" + transTimeOut);

		if (mOpenState == false)
		{
			L_BluetoothLog.e(DEBUG_TAG, "exhangeData Device is not open");
			mSendingLock.unlock();
			return -2;
		}
		if (mSendingState == true)
		{
			L_BluetoothLog.e(DEBUG_TAG, "exchanging data,can't enter exchanging data");
			mSendingLock.unlock();
			return -1;
		}
		L_BluetoothLog.d(DEBUG_TAG, "Enter Sending!");
		mSendingState = true; // 设置发送状态为真
		setDeviceState(STATE_SENDING); // 记录当前设备状态为发送状态

		byte[] d = new byte[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			d[i] = list.get(i);
		}
		// Example: a 3-byte command gives 1500 ms; a 6144-byte payload gives 2*1000 + 1500 = 3500
		// ms.
		mAckTimeout = (list.size() / 3072) * 1000 + 1500; // Ack等待时间(ms)--超时时间

		L_BluetoothLog.d(DEBUG_TAG, "mAckTimeout = " + mAckTimeout);
		if (mWaitAckTimeoutTimer != null) // 取消之前的计数器
		{
			mWaitAckTimeoutTimer.cancel();
			mWaitAckTimeoutTimer = null;
		}

		mWaitAckTimeoutTimer = new Timer(); // new一个新的计数器
		mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); // 启动ACK超时计数器

		// 当ackTimeOut小于transTimeOut时使用交易的超时时值
		if (transTimeOut > mAckTimeout)
		{
			// 接收消息的超时时间
			mDataTimeout = transTimeOut;
		}
		else
		{
			mDataTimeout = mAckTimeout;
		}

		// The data watchdog is replaced only when this send wants one; otherwise an earlier one
		// keeps its schedule.
		if ((needWaitDataTimeout == true) && mWaitDataTimeoutTimer != null)
		{ // 取消之前的计数器
			mWaitDataTimeoutTimer.cancel();
			mWaitDataTimeoutTimer = null;
		}

		if (needWaitDataTimeout == true)
		{
			mWaitDataTimeoutTimer = new Timer(); // new一个新的计数器
			mWaitDataTimeoutTimer.schedule(new WaitDataTimeoutTask(), mDataTimeout); // 启动计数器，返回数据消息
		}

		commdata = new L_CommData((byte) 68, list);
		// 发送报文
		exchangeData(commdata);

		// 收发期间设备不能响应用户指令
		mSendFrameBlockConditione.close(); // 关闭Condiction 等待ACK

		// The write and the close() both happen under mSendingLock, which CtrlThread also takes,
		// so an ACK cannot be processed before the close and its open() is not undone.
		mSendingLock.unlock();

		L_BluetoothLog.w(DEBUG_TAG, "mSendFrameBlockConditione block");
		// No timeout is given here, so release depends on an ACK, a retry limit, a write failure
		// or exchangeData's error thread.
		mSendFrameBlockConditione.block();
		L_BluetoothLog.e(DEBUG_TAG, "mSendFrameBlockConditione block and close...");
		return 0;
	}

	private int getDeviceState()
	{ // 获取状态
		return this.mDeviceState;
	}

	private void setDeviceState(int state)
	{ // 设置状态
		this.mDeviceState = state;
	}

	/**
	 * 重置发送接收缓冲区状态
	 */
	private void resetSendVar()
	{
		// Returns the send bookkeeping to idle after a completed or abandoned exchange; timers and
		// download state are left as they are.
		mAckTimeout = 1000;
		mDataTimeout = 5000;

		setDeviceState(STATE_CONNECTED); // 连接已建立，尚未发送之前
		mSendingState = false; // 发送标志为假
	}

	/**
	 * 重置发送接收缓冲区状态及设备打开状态
	 */
	private void resetOpenVar()
	{
		// Like resetSendVar but also marks the device closed, so later downloads fail with
		// DOWNLOAD_ERROR_DEVICE_NOT_OPEN.
		mAckTimeout = 1000;
		mDataTimeout = 5000;

		setDeviceState(STATE_DISCONNECT); // 设备连接状态为断开状态
		mSendingState = false; // 发送标志为假

		mOpenState = false;
	}

	/**
	 * 建立蓝牙连接，最多等待60秒
	 */
	private int connectDevice(BluetoothSocket socket)
	{
		// Starts SetupConnectionThread and waits up to 60 s for its result. A write failure in
		// STATE_CONNECTING opens the condition early with failure. On failure the socket is closed
		// through cancel9 and -2 is returned.
		mSetupConnectionSuccess = false;
		mSetupConnectionCondition = new ConditionVariable();
		mSetupConnectionThread = new SetupConnectionThread(socket);
		mSetupConnectionThread.start();
		mSetupConnectionCondition.block(60000);
		mSetupConnectionCondition.close();
		mSetupConnectionCondition = null;
		if (mSetupConnectionSuccess)
		{
			L_BluetoothLog.e(DEBUG_TAG, "connecting bluetooth success");
			return 0;
		}

		setDeviceState(STATE_DISCONNECT);
		if (mSetupConnectionThread != null)
		{
			mSetupConnectionThread.cancel9();
			mSetupConnectionThread = null;
		}

		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		L_BluetoothLog.e(DEBUG_TAG, "connecting bluetooth failed");
		return -2;
	}

	/**
	 * 组帧并通过收发线程发送
	 */
	private int exchangeData(L_CommData data)
	{
		// Packs the data into a frame with L_FrameUtil and writes it on the calling thread. A
		// NullPointerException, for example when mExchangeThread was nulled after a write failure,
		// becomes an UNKNOWN error callback and a delayed open() of the send condition. The 200 ms
		// delay lets downloadSendData reach its close() first, since an open() before that close
		// would be undone. The method returns 0 either way.
		try
		{
			L_CommFrame frame = L_FrameUtil.PackBluetoothFrame(data);
			mExchangeThread.write(frame.toByteArray());
			return 0;
		}
		catch (NullPointerException e)
		{
			L_BluetoothLog.e(DEBUG_TAG, "exchangeData(CommData commdata)--NullPointerException");
			new Thread()
			{
				public void run()
				{
					try
					{
						Thread.sleep(200);
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
					mSendFrameBlockConditione.open();
					if (dlCallback != null)
					{
						dlCallback.onDownloadError(DOWNLOAD_ERROR_UNKNOWN_ERROR);
					}
				}
			}.start();
			return 0;
		}
	}

	/**
	 * 构造方法
	 */
	public L_hetDownload(BluetoothSocket socket, String mac_address)
	{
		// Resets the fields and seeds L_FrameUtil with a random starting frame number. It starts
		// ExchangeThread, then CtrlThread and UnpackDataThread, and sleeps 100 ms so that both
		// handlers exist before mOpenState becomes true.
		L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "hetDownload version=" + VERSION);
		mCtrlThread = null;
		mUnpackDataThread = null;
		commFrame = null;
		calcLRC = 0;
		mOpenState = false;
		mSendingState = false;

		lrcError = false;
		mCtrlHandler = null;
		lastStateIsConnected = false;
		mUnpackDataHandler = null;

		repeatCount = 0;
		mWaitAckTimeoutTimer = null;
		mWaitDataTimeoutTimer = null;
		commdata = null;
		needWaitDataTimeout = true;

		mSendFrameBlockConditione = new ConditionVariable();
		readBlockFlag = false;
		repeatCount_wrongACK = 0;

		downloadFlag = false;
		downloadSendFramFlag = false;

		curUnpackState = FrameState.STX;
		mSendingLock = new ReentrantLock();
		msocketLock = new ReentrantLock();

		rawDataList.clear();
		dataList.clear();
		commFrame = new L_CommFrame();

		try
		{
			// nextInt() % 256 lies in -255..255 and is cast to byte. For example, -3 stays -3 and
			// is passed on as the short -3.
			byte randomFrameNumber = (byte) (new Random().nextInt() % 256);
			L_BluetoothLog.d(DEBUG_TAG, Util.getMethodLine() + "creator fun--framNum =" + randomFrameNumber);
			L_FrameUtil.init(2048, (short) randomFrameNumber, (short) 0, (byte) 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		synchronized (unpackObjectLock_data)
		{
			curUnpackState = FrameState.STX;
			rawDataList.clear();
			dataList.clear();
			commFrame = new L_CommFrame();
			calcLRC = 0;
		}
		// 在数据报文解析前只有一种STX状态

		mExchangeThread = new ExchangeThread(socket);

		mExchangeThread.start();

		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		// 先创建线程，使指令可以进入等待应答状态
		L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "creat CtrlThread");
		mCtrlThread = new CtrlThread();
		mCtrlThread.start();

		L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "creat UnpackDataThread");
		mUnpackDataThread = new UnpackDataThread(); // 专门用于数据报文的解析
		mUnpackDataThread.start();

		try
		{
			Thread.sleep(100); // 等待CtrlThread初始化成功,保证CtrlHandler被初始化
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		mOpenState = true;
		mSendingState = false;

		// STATE_CONNECTED is the state in which the parser switches to STATE_RECVING when a frame
		// arrives.
		setDeviceState(STATE_CONNECTED); // 该方法必须放在最后面
	}

	/**
	 * Tears everything down: cancels both watchdogs, quits the two handler loopers, cancels the
	 * exchange thread and clears the download fields. It does not open mDownLoadCondition or
	 * mSendFrameBlockConditione, so it should be called when no download is waiting on them.
	 */
	public void downloadEnd()
	{
		L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "downloadEnd begin");
		if (mWaitDataTimeoutTimer != null) // 取消之前的计数器
		{
			mWaitDataTimeoutTimer.cancel();
			mWaitDataTimeoutTimer = null;
		}

		if (mWaitAckTimeoutTimer != null) // 取消之前的计数器
		{
			mWaitAckTimeoutTimer.cancel();
			mWaitAckTimeoutTimer = null;
		}

		// Quitting the loopers ends CtrlThread and UnpackDataThread, and nulling the handlers
		// makes the timers and the parser skip their posts.
		if (mCtrlHandler != null)
		{
			mCtrlHandler.removeMessages(0);
			mCtrlHandler.getLooper().quit();
			mCtrlHandler = null;
			mCtrlThread = null;
		}

		if (mUnpackDataHandler != null)
		{
			mUnpackDataHandler.removeMessages(0);
			mUnpackDataHandler.getLooper().quit(); // 如果不停止可能溢出出现error
			mUnpackDataHandler = null;
			mUnpackDataThread = null;
		}

		if (mExchangeThread != null)
		{
			mExchangeThread.cancel8();
			mExchangeThread = null;
		}

		dataArray.clear();
		downloadFlag = false;
		downloadSendFramFlag = false;
		downloadRcvLen = 0;
		needWaitDataTimeout = true;

		mDownloadState = DownLoadState.DOWNLOAD_END;
		L_BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + "downloadEnd end");
	}

	/**
	 * Runs a looper whose handler makes the protocol's decisions. arg1 0 carries a parsed frame,
	 * 0x14 a write failure, and other codes (0x05 ACK timeout, 0x0E data timeout, 0x07 parse
	 * error) carry errors. Each branch depends on the current device state, updates send state,
	 * timers and mDownloadState, and opens the conditions the sender and the download flow wait
	 * on.
	 */
	private class CtrlThread extends Thread
	{
		public void run()
		{
			Looper.prepare();
			// mCtrlHandler is assigned on this thread; the constructor's 100 ms sleep is what
			// allows it to be set before the first frame or timer needs it.
			mCtrlHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					L_BluetoothLog.e(DEBUG_TAG, "CtrlThread handleMessage result:" + msg.arg1);

					mSendingLock.lock();
					L_BluetoothLog.e(DEBUG_TAG, "CtrlThread  lock 1");
					// 根据msg中的结果码处理
					if (msg.arg1 == 0x00)
					{

						L_CommData recvCommData = (L_CommData) msg.obj;
						if (recvCommData == null)
						{
							L_BluetoothLog.e(DEBUG_TAG, "recvCommData==null");
						}

						L_BluetoothLog.e(DEBUG_TAG, "Device state:" + getDeviceState());
						// In DISCONNECT, CONNECTING or CONNECTED a frame is dropped. Frames are
						// acted on only in RECVING, for the reply to a command, and in SENDING,
						// for its ACK.
						switch (getDeviceState())
						{
							case STATE_DISCONNECT:
							{
								// 错误: 设备未连接
								mSendingLock.unlock();
								break;
							}
							case STATE_CONNECTING:
							{
								// 错误:设备正在连接中
								mSendingLock.unlock();
								break;
							}
							case STATE_CONNECTED:
							{
								mSendingLock.unlock();
								break;
							}
							case STATE_RECVING:
							{
								if (recvCommData == null)
								{
									L_BluetoothLog.d(DEBUG_TAG, "recvCommData==null in ctrl thread");
								}
								if (recvCommData.getData() == null)
								{
									L_BluetoothLog.d(DEBUG_TAG, "recvCommData.getData()==null in ctrl thread");
								}

								byte[] receivedData = null;

								L_BluetoothLog.d(DEBUG_TAG, "SUCCESS STATE_RECVING");

								// 先保存该数据帧的帧号
								mRcvDataFrameNumNow = recvCommData.getFrameNum();
								L_BluetoothLog.d(DEBUG_TAG, "SUCCESS STATE_RECVING,FrameNum= " + mRcvDataFrameNumNow);

								// ACK, NAK and parameter frames carry nothing the download needs
								// here; if the parser had switched from CONNECTED, the state goes
								// back to CONNECTED.
								if ((recvCommData.getType() == 'A') || (recvCommData.getType() == 'N')
										|| (recvCommData.getType() == 'P'))
								{
									L_BluetoothLog.d(DEBUG_TAG, "COMMAND/NAK/PARAMATER ABANDON");
									if (lastStateIsConnected == true)
									{
										L_BluetoothLog.d(DEBUG_TAG, "lastStateIsConnected=true,set it false--1");
										lastStateIsConnected = false;
										setDeviceState(STATE_CONNECTED); // 重新将状态修整为连接后状态
									}
									mSendingLock.unlock();
								}
								else if (recvCommData.getType() == 'D')
								{

									if (lastStateIsConnected == true)
									{
										L_BluetoothLog.d(DEBUG_TAG, "lastStateIsConnected=true,set it false--2");
										lastStateIsConnected = false;
									}

									// Data frame: during a download the first 512 payload bytes go
									// into downloadRcvData. The frame is then ACKed and delivered
									// once per frame number.
									receivedData = new byte[recvCommData.getData().size()];

									for (int i = 0; i < recvCommData.getData().size(); i++)
									{
										receivedData[i] = (Byte) recvCommData.getData().get(i);

										if (downloadFlag == true && i < downloadRcvData.length)
										{ // 如果是下载状态
											downloadRcvData[i] = (Byte) recvCommData.getData().get(i);
										}
									}

									// 收到数据都回复一个ACK
									L_CommData sendCommData = new L_CommData((byte) 65, null);
									// The ACK is sent with the received number plus 1 by saving
									// L_FrameUtil's send counter, overriding it and then restoring
									// it, so the outgoing sequence is unchanged. Example: data
									// frame 41 is answered with ACK 42.
									int tmpSendFramNum = L_FrameUtil.getSendFrameNumber(); // 先保存之前的send frameNumber
									L_FrameUtil.setSendFrameNumber((short) (mRcvDataFrameNumNow + 1));

									exchangeData(sendCommData);
									L_FrameUtil.setSendFrameNumber((short) tmpSendFramNum); // 再恢复回去
									// 如果收到的数据帧与之前收到的完全一样,不重复处理数据
									if (mRcvDataFrameNumNow == mRcvDataFrameNumLast)
									{
										// A frame that repeats the last number is ACKed again but
										// does not wake the download a second time.
										L_BluetoothLog.d(DEBUG_TAG,
												"received same fram,but we have received it last time,abandon it now");
										resetSendVar();
										mSendingLock.unlock();
										break;
									}
									mRcvDataFrameNumLast = mRcvDataFrameNumNow;

									resetSendVar(); // 一次异步传输完成且已经收到了响应
									// The reply has arrived, so the data watchdog must not fire a
									// timeout later.
									if (mWaitDataTimeoutTimer != null)
									{
										mWaitDataTimeoutTimer.cancel();
										mWaitDataTimeoutTimer = null;
									}

									mSendingLock.unlock();

									L_BluetoothLog.d(DEBUG_TAG, "downloadFlag=" + downloadFlag + ",commMode="
											+ commMode);
									if (downloadFlag == true)
									{ // 如果是下载，需要将收到的数据保存，然后通知下载流程
										// The state is written before open(), so the woken
										// download thread reads DOWNLOAD_RECEIVE.
										downloadRcvLen = receivedData.length;
										mDownloadState = DownLoadState.DOWNLOAD_RECEIVE;
										mDownLoadCondition.open();
										L_BluetoothLog.d(DEBUG_TAG, "mDownLoadCondition open--3");
									}
								}
								else if (recvCommData.getType() == 'M')
								{
									if (lastStateIsConnected == true)
									{
										L_BluetoothLog.d(DEBUG_TAG, "lastStateIsConnected=true,set it false--3");
										lastStateIsConnected = false;
									}

									receivedData = new byte[recvCommData.getData().size()];

									for (int i = 0; i < recvCommData.getData().size(); i++)
									{
										receivedData[i] = (Byte) recvCommData.getData().get(i);
									}

									// An 'M' frame during a download ends it: both watchdogs are
									// stopped and the flow wakes with DOWNLOAD_ERROR and
									// DOWNLOAD_ERROR_WRONG_FRAM.
									if (downloadFlag == true)
									{ // 如果是下载状态
										if (mWaitAckTimeoutTimer != null)
										{ // 之前的ACK计时要取消
											mWaitAckTimeoutTimer.cancel();
											mWaitAckTimeoutTimer = null;
										}
										if (mWaitDataTimeoutTimer != null)
										{ // 之前的等待数据的计时要取消
											mWaitDataTimeoutTimer.cancel();
											mWaitDataTimeoutTimer = null;
										}

										// 重置发送接收
										resetSendVar();
										mSendingLock.unlock();

										mDownloadState = DownLoadState.DOWNLOAD_ERROR;
										mDownLoadCondition.open(); // 让下载流程收到这个异常
										L_BluetoothLog.d(DEBUG_TAG, "mDownLoadCondition open--333");
										new Thread()
										{
											public void run()
											{
												if (dlCallback != null)
												{
													dlCallback.onDownloadError(DOWNLOAD_ERROR_WRONG_FRAM);
												}
											}
										}.start();

									}
									else
									{
										mSendingLock.unlock();
									}
								}
								else
								{
									// 其它任何类型都没有交互意义，统一忽略

									if (lastStateIsConnected == true)
									{
										L_BluetoothLog.d(DEBUG_TAG, "lastStateIsConnected=true,set it false--4");
										lastStateIsConnected = false;
									}

									// Any other frame type also stops both watchdogs and, during a
									// download, ends it with DOWNLOAD_ERROR_WRONG_FRAM.
									if (mWaitAckTimeoutTimer != null)
									{
										mWaitAckTimeoutTimer.cancel();
										mWaitAckTimeoutTimer = null;
									}
									if (mWaitDataTimeoutTimer != null)
									{
										mWaitDataTimeoutTimer.cancel();
										mWaitDataTimeoutTimer = null;
									}

									// 重置发送接收
									resetSendVar();
									mSendingLock.unlock();

									// 重置下载循环
									if (downloadFlag == true)
									{
										mDownloadState = DownLoadState.DOWNLOAD_ERROR;
										mDownLoadCondition.open();
										L_BluetoothLog.d(DEBUG_TAG, "mDownLoadCondition open--4");
										new Thread()
										{
											public void run()
											{
												if (dlCallback != null)
												{
													dlCallback.onDownloadError(DOWNLOAD_ERROR_WRONG_FRAM);
												}
											}
										}.start();

									}
								}

								break;
							} // end of RECEIVING
							case STATE_SENDING:
							{
								// Duplex mode: a data frame that arrives while a send is pending
								// is ACKed and its number recorded, but it is not passed to the
								// download.
								if ((commMode == MODE_DUPLEX) && (recvCommData.getType() == 'D'))
								{
									L_BluetoothLog.d(DEBUG_TAG, "in state_sending--MODE_DUPLEX--receive data");
									mRcvDataFrameNumNow = recvCommData.getFrameNum();
									L_BluetoothLog.d(DEBUG_TAG, "recvData framNum=" + mRcvDataFrameNumNow);

									byte[] receivedData_tmp = new byte[recvCommData.getData().size()];

									for (int i = 0; i < recvCommData.getData().size(); i++)
									{
										receivedData_tmp[i] = (Byte) recvCommData.getData().get(i);
									}

									// 回复一个ACK
									L_CommData sendCommData = new L_CommData((byte) 65, null);
									int tmpSendFramNum = L_FrameUtil.getSendFrameNumber();
									L_FrameUtil.setSendFrameNumber((short) (mRcvDataFrameNumNow + 1)); // 下一个要发送的帧号

									exchangeData(sendCommData);

									L_FrameUtil.setSendFrameNumber((short) tmpSendFramNum);
									// 如果收到的数据帧与之前收到的完全一样,不重复处理数据
									if (mRcvDataFrameNumNow == mRcvDataFrameNumLast)
									{
										L_BluetoothLog
												.d(DEBUG_TAG,
														"in state_sending--MODE_DUPLEX-received same fram,but we have received it last time,abandon it now");
										mSendingLock.unlock();
									}
									else
									{
										mRcvDataFrameNumLast = mRcvDataFrameNumNow;
										mSendingLock.unlock();
									}
									break;
								}

								if (recvCommData.getType() == 'A')
								{

									// 接收到ACK存在三种情况，没有ACK，有ACK，ACK错误，根据各种情况应该作出相应的操作
									L_BluetoothLog.w(DEBUG_TAG,
											"received ACK:FrameNum=" + recvCommData.getFrameNum() + ","
													+ "last send data framNUM="
													+ (L_FrameUtil.getSendFrameNumber() - 8));

									boolean frameNumRight = false;

									// The code treats the frame just sent as the send counter
									// minus 8 and expects the ACK to carry that number plus 1;
									// counters 0 to 7 mean the number wrapped past 65535. Example:
									// counter 10 means frame 2 was sent and ACK 3 is expected.
									// Counter 3 means frame 65531 was sent and ACK 65532 expected,
									// and counter 7 expects ACK 0.
									if ((L_FrameUtil.getSendFrameNumber() >= 0)
											&& (L_FrameUtil.getSendFrameNumber() <= 7))
									{
										// 帧号回绕的情况
										int frameNumForACK = L_FrameUtil.getSendFrameNumber() + 65536 - 8;
										if ((recvCommData.getFrameNum() == 0) && (frameNumForACK == 0xFFFF))
										{
											frameNumRight = true;
										}
										else if (recvCommData.getFrameNum() != (frameNumForACK + 1))
										{
											frameNumRight = false;
										}
										else
										{
											frameNumRight = true;
										}
									}
									else
									{
										if (recvCommData.getFrameNum() != (L_FrameUtil.getSendFrameNumber()
												- 8 + 1))
										{
											frameNumRight = false;
										}
										else
										{
											frameNumRight = true;
										}
									}

									// On a match the send is finished, the state moves to RECVING
									// for a possible data reply, and the blocked sender is
									// released.
									if (frameNumRight)
									{// 接收到的帧号与发送的帧号匹配
										repeatCount = 0;
										repeatCount_wrongACK = 0;
										mSendingState = false;
										setDeviceState(STATE_RECVING);
										if (mWaitAckTimeoutTimer != null)
										{
											mWaitAckTimeoutTimer.cancel();
											mWaitAckTimeoutTimer = null;
										}
										L_BluetoothLog.w(DEBUG_TAG, "send open 2");
										mSendFrameBlockConditione.open();
										repeatCount = 0;

										// Only ACK-only steps, with downloadSendFramFlag true,
										// wake the download here; steps expecting data wait for
										// the 'D' frame instead.
										if (downloadFlag == true)
										{
											mDownloadState = DownLoadState.DOWNLOAD_SEND_OK;
											if (downloadSendFramFlag == true)
											{
												mDownLoadCondition.open();
												L_BluetoothLog.d(DEBUG_TAG, "mDownLoadCondition open--0");
											}
										}
									}
									else
									{
										// On a wrong ACK the saved commdata is resent with its
										// original number up to REPEAT_TIMES_MAX times; after that
										// the sender is released and a running download gets
										// DOWNLOAD_ERROR.
										if (repeatCount_wrongACK >= REPEAT_TIMES_MAX)
										{
											repeatCount_wrongACK = 0;
											resetSendVar();
											// 不需要重复了，取消当前任务
											L_BluetoothLog.w(DEBUG_TAG,
													"STATE_SEND - Recv wrong ACK SendData Times too many!- stopResolve");

											L_BluetoothLog.w(DEBUG_TAG, "send open 9");
											mSendFrameBlockConditione.open();

											if (mWaitAckTimeoutTimer != null)
											{
												mWaitAckTimeoutTimer.cancel();
												mWaitAckTimeoutTimer = null;
											}

											if (downloadFlag == true)
											{ // 如果是下载状态，接收没有应答
												mDownloadState = DownLoadState.DOWNLOAD_ERROR;
												mDownLoadCondition.open(); // 让下载流程收到没有应答
												L_BluetoothLog.d(DEBUG_TAG, "mDownLoadCondition open--1");
												new Thread()
												{
													public void run()
													{
														if (dlCallback != null)
														{
															dlCallback.onDownloadError(DOWNLOAD_ERROR_NO_RESPOND_ACK);
														}
													}
												}.start();

											}
										}
										else
										{ // 回复了ACK，但ACK是错误的
											// Rewinding the counter by 8 makes the resent frame
											// carry its original number; restoring the counter
											// afterwards keeps the outgoing sequence where it was.
											L_BluetoothLog.e(DEBUG_TAG, "received wrong ACK, resend data");
											// 重发数据
											int tmpSendFramNum = L_FrameUtil.getSendFrameNumber();

											// 重新setSendFramNum
											L_FrameUtil.setSendFrameNumber((short) (tmpSendFramNum - 8));
											L_BluetoothLog.e(DEBUG_TAG,
													"resend data framNumber=" + L_FrameUtil.getSendFrameNumber());

											if (mWaitAckTimeoutTimer != null)
											{
												mWaitAckTimeoutTimer.cancel();
												mWaitAckTimeoutTimer = null;
											}

											mWaitAckTimeoutTimer = new Timer(); // 重新启动超时等待
											mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout);
											exchangeData(commdata);

											L_FrameUtil.setSendFrameNumber((short) tmpSendFramNum);
											repeatCount_wrongACK++;
										}
									}
								}
								else if (recvCommData.getType() == 'N')
								{

									// A NAK uses the same resend scheme as a wrong ACK, but with
									// repeatCount; at the limit both watchdogs stop and the sender
									// is released.
									if (repeatCount >= REPEAT_TIMES_MAX)
									{
										repeatCount = 0;
										resetSendVar();
										// 不需要重复了，取消当前任务
										L_BluetoothLog.w(DEBUG_TAG,
												"STATE_SEND - Recv NAK SendData Times too many!- stopResolve");

										L_BluetoothLog.w(DEBUG_TAG, "send open 3");
										mSendFrameBlockConditione.open();

										if (mWaitAckTimeoutTimer != null)
										{
											mWaitAckTimeoutTimer.cancel();
											mWaitAckTimeoutTimer = null;
										}
										if (mWaitDataTimeoutTimer != null)
										{
											mWaitDataTimeoutTimer.cancel();
											mWaitDataTimeoutTimer = null;
										}

										if (downloadFlag == true)
										{ // 如果是下载状态，接收没有应答
											mDownloadState = DownLoadState.DOWNLOAD_ERROR;
											mDownLoadCondition.open(); // 让下载流程收到没有应答
											L_BluetoothLog.d(DEBUG_TAG, "mDownLoadCondition open--2");
											new Thread()
											{
												public void run()
												{
													if (dlCallback != null)
													{
														dlCallback.onDownloadError(DOWNLOAD_ERROR_NO_RESPOND_ACK);
													}
												}
											}.start();

										}

									}
									else
									{

										L_BluetoothLog.e(DEBUG_TAG, "received NAK, resend data");
										// 重发数据
										int tmpSendFramNum = L_FrameUtil.getSendFrameNumber();

										// 重新setSendFramNum
										L_FrameUtil.setSendFrameNumber((short) (tmpSendFramNum - 8));
										L_BluetoothLog.e(DEBUG_TAG,
												"resend data framNumber=" + L_FrameUtil.getSendFrameNumber());

										if (mWaitAckTimeoutTimer != null)
										{
											mWaitAckTimeoutTimer.cancel();
											mWaitAckTimeoutTimer = null;
										}

										mWaitAckTimeoutTimer = new Timer(); // 重新启动超时等待
										mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout);
										exchangeData(commdata);

										L_FrameUtil.setSendFrameNumber((short) tmpSendFramNum);
										repeatCount++;
									}
								}
								else if ((recvCommData.getType() == 'D') || (recvCommData.getType() == 'M'))
								{
									L_BluetoothLog.d(DEBUG_TAG, "received data or message in sending state");
									// During a send, a data frame that repeats the last received
									// number is ACKed again; other data and 'M' frames are ignored
									// here.
									if ((recvCommData.getType() == 'D') && (mRcvDataFrameNumLast == recvCommData
											.getFrameNum()))
									{
										L_CommData sendCommData = new L_CommData((byte) 65, null);
										int tmpSendFramNum = L_FrameUtil.getSendFrameNumber(); // 先保存之前的send frameNumber
										L_FrameUtil.setSendFrameNumber((short) (mRcvDataFrameNumNow + 1));
										exchangeData(sendCommData);
										L_FrameUtil.setSendFrameNumber((short) tmpSendFramNum); // 再恢复回去
									}
								}
								else if (recvCommData.getType() == 'P')
								{ // 收到Paramater在发送状态，抛弃此消息
									L_BluetoothLog.d(DEBUG_TAG, "receive paramater fram in sending state,abandon");
								}
								else
								{ // 收到未知命令，抛弃此消息
									L_BluetoothLog.d(DEBUG_TAG, "unknoe commond,abandon...");
								}

								mSendingLock.unlock();

								break;
							} // end of case STATE_SEND
							default:
							{
								break;
							}

						}
					}
					else if (msg.arg1 == 0x14)
					{ // 写数据失败，连接断开
						// In CONNECTING a write failure fails the pending connect. In CONNECTED,
						// SENDING or RECVING with the device open, it stops ExchangeThread and
						// UnpackDataThread, cancels the ACK watchdog and quits this looper, which
						// ends CtrlThread. SENDING also releases the blocked sender.
						L_BluetoothLog.e(DEBUG_TAG, "ctrl thread--disconnect,deviceState=" + getDeviceState());
						switch (getDeviceState())
						{
							case STATE_DISCONNECT:
							{
								mDeviceState_temp = STATE_DISCONNECT;
								mSendingLock.unlock();
								break;
							}
							case STATE_CONNECTING:
							{
								// 表明正在连接状态，结果是取消连接过程
								mSetupConnectionSuccess = false;
								mSendingLock.unlock();
								// Wakes connectDevice early with mSetupConnectionSuccess false.
								mSetupConnectionCondition.open();
								mDeviceState_temp = STATE_CONNECTING;
								break;
							}
							case STATE_CONNECTED:
							{
								// 表明已经建立连接还未获取应答
								if (mOpenState == false)
								{
									// 已经执行关闭操作
									L_BluetoothLog.e(DEBUG_TAG, "already closed device");
									mSendingLock.unlock();
									break;
								}

								if (mSetupConnectionThread != null)
								{
									mSetupConnectionThread.cancel9();
									mSetupConnectionThread = null;
								}

								if (mExchangeThread != null)
								{
									mExchangeThread.cancel8();
									mExchangeThread = null;
								}

								mCtrlHandler = null;
								mCtrlThread = null;

								if (mUnpackDataHandler != null)
								{
									mUnpackDataHandler.removeMessages(0);
									mUnpackDataHandler.getLooper().quit(); // 如果不停止可能溢出出现error
									mUnpackDataHandler = null;
									mUnpackDataThread = null;
								}

								if (mWaitAckTimeoutTimer != null)
								{
									mWaitAckTimeoutTimer.cancel();
									mWaitAckTimeoutTimer = null;
								}
								// Quits this looper after the current message; mCtrlHandler is
								// already null, so later posts from the timers and the parser are
								// skipped.
								getLooper().quit();

								mDeviceState_temp = STATE_CONNECTED;
								mSendingLock.unlock();
								break;
							}
							case STATE_SENDING:
							{
								// 表明已经发送还未得到响应

								// 如果设备执行了关闭操作后直接返回.
								if (mOpenState == false)
								{
									L_BluetoothLog.e(DEBUG_TAG, "already closed device");
									mSendingLock.unlock();
									break;
								}

								if (mSetupConnectionThread != null)
								{
									mSetupConnectionThread.cancel9();
									mSetupConnectionThread = null;
								}

								if (mExchangeThread != null)
								{
									mExchangeThread.cancel8();
									mExchangeThread = null;
								}

								mCtrlHandler = null;
								mCtrlThread = null;

								if (mUnpackDataHandler != null)
								{
									mUnpackDataHandler.removeMessages(0);
									mUnpackDataHandler.getLooper().quit(); // 如果不停止可能溢出出现error
									mUnpackDataHandler = null;
									mUnpackDataThread = null;
								}

								if (mWaitAckTimeoutTimer != null)
								{
									mWaitAckTimeoutTimer.cancel();
									mWaitAckTimeoutTimer = null;
								}

								L_BluetoothLog.d(DEBUG_TAG, "send open 7");
								mSendFrameBlockConditione.open(); // 解除发送函数一直等待ACK的困境
								getLooper().quit();

								mSendingLock.unlock();
								mDeviceState_temp = STATE_SENDING;
								break;
							}
							case STATE_RECVING:
							{
								// 表明已经收到响应
								if (mOpenState == false)
								{
									// 设备已经关闭，不需要执行任何操作
									L_BluetoothLog.e(DEBUG_TAG, "already closed device");
									mSendingLock.unlock();
									break;
								}

								if (mSetupConnectionThread != null)
								{
									mSetupConnectionThread.cancel9();
									mSetupConnectionThread = null;
								}

								if (mExchangeThread != null)
								{
									mExchangeThread.cancel8();
									mExchangeThread = null;
								}

								mCtrlHandler = null;
								mCtrlThread = null;

								if (mUnpackDataHandler != null)
								{
									mUnpackDataHandler.removeMessages(0);
									mUnpackDataHandler.getLooper().quit(); // 如果不停止可能溢出出现error
									mUnpackDataHandler = null;
									mUnpackDataThread = null;
								}

								if (mWaitAckTimeoutTimer != null)
								{
									mWaitAckTimeoutTimer.cancel();
									mWaitAckTimeoutTimer = null;
								}

								getLooper().quit();

								mSendingLock.unlock();
								mDeviceState_temp = STATE_RECVING;
								break;
							}
							default:
							{
								break;
							}
						}
					} // end of msg.arg1==0x14
					else
					{ // 其它错误代码
						// Codes handled here are 0x07 (parse error), 0x05 (ACK timeout) and 0x0E
						// (data timeout).
						L_ResultCode result = new L_ResultCode(8, "Unknown Error, call closeResource and open device again.");
						result.setCode(msg.arg1); // 传递错误码
						int frameNum = 0; // 记录帧号
						result.autoDespriction(msg.arg1);

						// On a parse error the parser waits for a new STX, and the broken frame's
						// number is kept for a NAK. mSendingLock is released around this block
						// because the parser takes that lock while holding unpackObjectLock_data,
						// so taking both here in the other order could deadlock.
						if (msg.arg1 == 0x07)
						{ // 帧解析出错，要重新开始接收
							L_BluetoothLog.e(DEBUG_TAG, "ctrlThead--FRAMEFORMAT ERROR,code=" + msg.arg1);
							mSendingLock.unlock();
							synchronized (unpackObjectLock_data)
							{
								curUnpackState = FrameState.STX;
								rawDataList.clear();
								dataList.clear();
								frameNum = commFrame.getFrameNumber(); // 保存当前帧号
								L_BluetoothLog.e(DEBUG_TAG, "ctrlThead--FRAMEFORMAT ERROR,frameNum =" + frameNum);
								commFrame = new L_CommFrame();
								calcLRC = 0;
							}

							mSendingLock.lock();
						}

						L_BluetoothLog.w(DEBUG_TAG, "DeviceState=" + getDeviceState());
						switch (getDeviceState())
						{ // 先取状态，然后使用状态操作前先上锁
							case STATE_DISCONNECT:
							{
								mSendingLock.unlock();
								break;
							}
							case STATE_CONNECTING:
							{
								mSendingLock.unlock();
								break;
							}
							case STATE_CONNECTED:
							{
								// In CONNECTED and in RECVING, a parse error caused by a bad LRC
								// is answered with a NAK numbered one past the broken frame; other
								// parse errors (STX, type, length, ETX) send nothing.
								if (msg.arg1 == 0x07)
								{ // 帧解析出错
									L_BluetoothLog.d(DEBUG_TAG, "STATE_CONNECTED--lrcError=" + lrcError);
									if (lrcError)
									{ // LRC错误时回复NAK
										L_BluetoothLog.d(DEBUG_TAG, "STATE_CONNECTED--LRC ERROR,send NAK");
										L_CommData sendCommData = new L_CommData((byte) 78, null);

										int tmpSendFramNum = L_FrameUtil.getSendFrameNumber(); // 先保存之前的send frameNumber
										L_FrameUtil.setSendFrameNumber((short) (frameNum + 1));

										exchangeData(sendCommData);
										L_FrameUtil.setSendFrameNumber((short) tmpSendFramNum); // 再恢复回去

										lrcError = false;
									}

									mSendingLock.unlock();
								}
								else
								{

									// In CONNECTED a timeout wakes a running download with
									// DOWNLOAD_ERROR but posts no callback.
									if (mWaitAckTimeoutTimer != null)
									{
										mWaitAckTimeoutTimer.cancel();
										mWaitAckTimeoutTimer = null;
									}

									mSendingLock.unlock();

									if (downloadFlag == true)
									{ // 如果是下载状态，发送应答异常
										mDownloadState = DownLoadState.DOWNLOAD_ERROR;
										mDownLoadCondition.open(); // 解除下载流程的异步等待
										L_BluetoothLog.d(DEBUG_TAG, "mDownLoadCondition open--9");
									}

								}
								break;
							}
							case STATE_SENDING:
							{
								// 错误sending状态 重传次数到达
								if (msg.arg1 == 14)
								{ // 超时没有响应
									L_BluetoothLog.d(DEBUG_TAG, "wait data timeout--state=STATE_SENDING");
								}

								// While sending, an ACK or data timeout resends commdata up to
								// REPEAT_TIMES_MAX times, sharing repeatCount with NAKs. After
								// that the sender is released and a download ends with
								// DOWNLOAD_ERROR_BLUETOOTH_DISCONNECTED. Example: with only a 1500
								// ms ACK watchdog running, the fourth timeout, about 6 s after the
								// first send, gives up.
								if (repeatCount >= REPEAT_TIMES_MAX) // 重传超过一定次数后停止
								{
									// 重置发送接收
									resetSendVar();

									L_BluetoothLog.d(DEBUG_TAG,
											"STATE_SEND-reconnect--send reach max 2");

									mSendFrameBlockConditione.open();

									if (mWaitAckTimeoutTimer != null)
									{
										mWaitAckTimeoutTimer.cancel();
										mWaitAckTimeoutTimer = null;
									}
									if (mWaitDataTimeoutTimer != null)
									{
										mWaitDataTimeoutTimer.cancel();
										mWaitDataTimeoutTimer = null;
									}

									L_BluetoothLog.e(DEBUG_TAG,
											"reconnect--send reach max 2, set STATE_DISCONNECT");

									if (downloadFlag == true)
									{ // 如果是下载状态，发送应答异常
										mDownloadState = DownLoadState.DOWNLOAD_ERROR;
										mDownLoadCondition.open(); // 解除下载流程的异步等待
										L_BluetoothLog.d(DEBUG_TAG, "mDownLoadCondition open--11");
										new Thread()
										{
											public void run()
											{
												if (dlCallback != null)
												{
													dlCallback.onDownloadError(DOWNLOAD_ERROR_BLUETOOTH_DISCONNECTED);
												}
											}
										}.start();
									}
								}
								else
								{

									L_BluetoothLog.e(DEBUG_TAG, "timeout, resend data");
									// 重发数据
									int tmpSendFramNum = L_FrameUtil.getSendFrameNumber();

									// 重新setSendFramNum
									L_FrameUtil.setSendFrameNumber((short) (tmpSendFramNum - 8));
									L_BluetoothLog.e(DEBUG_TAG,
											"resend data framNumber=" + L_FrameUtil.getSendFrameNumber());

									if (mWaitAckTimeoutTimer != null)
									{
										mWaitAckTimeoutTimer.cancel();
										mWaitAckTimeoutTimer = null;
									}

									mWaitAckTimeoutTimer = new Timer(); // 重新启动超时等待
									mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout);
									exchangeData(commdata);

									L_FrameUtil.setSendFrameNumber((short) tmpSendFramNum);
									repeatCount++;
								}

								mSendingLock.unlock();
								break;
							}
							case STATE_RECVING:
							{
								if (msg.arg1 == 0x07)
								{ // 帧解析出错
									L_BluetoothLog.d(DEBUG_TAG, "STATE_RECVING--lrcError=" + lrcError);
									if (lrcError)
									{ // LRC错误时回复NAK
										L_BluetoothLog.d(DEBUG_TAG, "STATE_RECVING--LRC ERROR,send NAK");
										L_CommData sendCommData = new L_CommData((byte) 78, null);

										int tmpSendFramNum = L_FrameUtil.getSendFrameNumber(); // 先保存之前的send frameNumber
										L_FrameUtil.setSendFrameNumber((short) (frameNum + 1));

										exchangeData(sendCommData);
										L_FrameUtil.setSendFrameNumber((short) tmpSendFramNum); // 再恢复回去

										lrcError = false;
									}

									mSendingLock.unlock();
								}
								else
								{
									// 先复位，然后再处理
									resetSendVar();
									// In RECVING a data timeout (0x0E) sets DOWNLOAD_TIMEOUT and
									// reports DOWNLOAD_ERROR_HANDSHARK_TIMEOUT, while an ACK
									// timeout sets DOWNLOAD_ERROR and reports
									// DOWNLOAD_ERROR_UNKNOWN_ERROR.
									if (mWaitAckTimeoutTimer != null)
									{
										mWaitAckTimeoutTimer.cancel();
										mWaitAckTimeoutTimer = null;
									}
									if (mWaitDataTimeoutTimer != null)
									{
										mWaitDataTimeoutTimer.cancel();
										mWaitDataTimeoutTimer = null;
									}

									mSendingLock.unlock();

									if (msg.arg1 == 14)
									{ // 超时没有收到数据
										L_BluetoothLog.d(DEBUG_TAG, "wait data timeout--state=STATE_RECVING");

										if (downloadFlag == true)
										{ // 如果是下载状态，接收应答异常
											mDownloadState = DownLoadState.DOWNLOAD_TIMEOUT;
											mDownLoadCondition.open(); // 解除下载流程的异步等待
											L_BluetoothLog.d(DEBUG_TAG, "mDownLoadCondition open--12");
											new Thread()
											{
												public void run()
												{
													if (dlCallback != null)
													{
														L_BluetoothLog.d(DEBUG_TAG,
																"call download callback--DOWNLOAD_ERROR_HANDSHARK_TIMEOUT");
														dlCallback.onDownloadError(DOWNLOAD_ERROR_HANDSHARK_TIMEOUT);
													}
													else
													{
														L_BluetoothLog.d(DEBUG_TAG, "dlCallback==null");
													}
												}
											}.start();
										}
									}
									else if (downloadFlag == true)
									{ // 如果是下载状态，接收应答异常
										mDownloadState = DownLoadState.DOWNLOAD_ERROR;
										mDownLoadCondition.open(); // 解除下载流程的异步等待
										L_BluetoothLog.d(DEBUG_TAG, "mDownLoadCondition open--13");
										new Thread()
										{
											public void run()
											{
												if (dlCallback != null)
												{
													dlCallback.onDownloadError(DOWNLOAD_ERROR_UNKNOWN_ERROR);
												}
											}
										}.start();
									}
								}

								break;
							}
							default:
							{
								break;
							}
						}
					}

				} // end of handleMessage
			};// end of handler

			Looper.loop();
		}
	}

	/**
	 * Holds the socket's streams. Writes run on the calling thread through write(), and a failed
	 * write posts code 0x14 to CtrlThread.
	 */
	private class ExchangeThread extends Thread
	{
		private BluetoothSocket socket;
		private final InputStream inputStream;
		private final OutputStream outputStream;

		public ExchangeThread(BluetoothSocket socket)
		{
			L_BluetoothLog.d(DEBUG_TAG, "create ExchangeThread");
			this.socket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			// If getting the streams fails they stay null, and the first write then throws a
			// NullPointerException, which exchangeData turns into an error callback.
			try
			{
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			}
			catch (IOException e1)
			{
				L_BluetoothLog.e(DEBUG_TAG, "temp sockets not created", e1);
			}

			this.inputStream = tmpIn;
			this.outputStream = tmpOut;
		}

		@Override
		public void run()
		{
		}

		public void write(byte[] buffer)
		{
			try
			{
				this.outputStream.write(buffer);
			}
			catch (IOException e)
			{
				L_BluetoothLog.e(DEBUG_TAG, "Exception during write", e);

				if (mCtrlHandler != null)
				{
					Message msg = mCtrlHandler.obtainMessage();
					msg.arg1 = 0x14;
					msg.obj = null;
					msg.sendToTarget();
				}
			}
		}

		public void cancel8()
		{
		}
	}

	/**
	 * Connects the socket off the caller's thread after a 3 s delay and reports the result through
	 * mSetupConnectionSuccess and mSetupConnectionCondition.
	 */
	private class SetupConnectionThread extends Thread
	{
		private BluetoothSocket mmSocket;

		@SuppressLint("NewApi")
		public SetupConnectionThread(BluetoothSocket socket)
		{
			this.mmSocket = socket;
		}

		@SuppressLint("NewApi")
		public void run()
		{
			L_BluetoothLog.i(DEBUG_TAG, "BEGIN ConnectThread ");
			boolean connectSuccess = false;

			try
			{
				if (mmSocket == null)
				{
					L_BluetoothLog.e(DEBUG_TAG, "mmSocket == null--1--");
					connectSuccess = false;
				}
				else
				{
					Thread.sleep(3000);

					L_BluetoothLog.d(DEBUG_TAG, "BEGIN mmSocket.connect()");

					mmSocket.connect();

					connectSuccess = true;
				}
			}
			catch (IOException connectException)
			{
				L_BluetoothLog.e(DEBUG_TAG, "connect failed--1--IOException--" + "message="
						+ connectException.getMessage());
				connectSuccess = false;
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();

				L_BluetoothLog.e(DEBUG_TAG, "connect failed--1--InterruptedException");
				connectSuccess = false;
			}
			catch (IllegalArgumentException e1)
			{
				e1.printStackTrace();
				connectSuccess = false;
			}
			catch (NullPointerException e1)
			{
				e1.printStackTrace();
				L_BluetoothLog.e(DEBUG_TAG, "connect failed--2--NullPointerException");
				connectSuccess = false;
			}

			if (connectSuccess == false)
			{
				L_BluetoothLog.e(DEBUG_TAG, "connect failed");
				// 连接线程释放条件变量
				if (mSetupConnectionThread != null)
				{
					mSetupConnectionThread.cancel9();
				}
				mSetupConnectionThread = null;

				mSetupConnectionSuccess = false;
				mSetupConnectionCondition.open();
				return;
			}
			else
			{
				L_BluetoothLog.e(DEBUG_TAG, "connect ok");
				mSetupConnectionSuccess = true; // 连接成功（已连接）
				mSetupConnectionCondition.open();
				return;
			}

		}// end of run

		/**
		 * Closes the socket after trying for up to 1 s to take msocketLock. The close happens even
		 * if the lock was not obtained, and the lock is released only if it was.
		 */
		public void cancel9()
		{
			try
			{
				L_BluetoothLog.d(DEBUG_TAG, "SetupConnectionThread--cancel()");
				boolean gotLock = false;
				try
				{
					gotLock = msocketLock.tryLock(1, TimeUnit.SECONDS);// 获得锁
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}

				L_BluetoothLog.d(DEBUG_TAG, "SetupConnectionThread--cancel()--get socketObjectLock");

				if (mmSocket != null)
				{
					mmSocket.close();
					mmSocket = null;
				}

				if (gotLock)
				{
					msocketLock.unlock();// 解除锁
				}
			}
			catch (IOException e)
			{
				L_BluetoothLog.e(DEBUG_TAG, "unable to close socket,socket during connection failure", e);
			}
		}
	}

	/**
	 * 解析接收到的蓝牙报文
	 */
	public void UnPackBluetoothFrame(byte[] data, int len) throws L_FrameParseException
	{

		// Appends the chunk to rawDataList and consumes bytes through the FrameState machine until
		// the list is empty, so a frame may be split across calls or several frames may arrive in
		// one. A complete frame with a valid LRC and ETX becomes an L_CommData posted to
		// CtrlThread with arg1 0. A format error throws and leaves the remaining bytes and the
		// state for CtrlThread's 0x07 handler to reset.
		synchronized (unpackObjectLock_data)
		{
			for (int i = 0; i < len; i++)
			{
				rawDataList.add(data[i]); // 解析报文--数据分包在此处理
			}

			L_BluetoothLog.d(DEBUG_TAG, "UnPackBluetoothFrame, " + "rawDataList.size=" + rawDataList.size()
					+ ",curUnpackState=" + curUnpackState);

			while (true)
			{

				if (rawDataList.size() == 0)
				{
					break; // 没有数据被处理
				}
				switch (curUnpackState)
				{
					case STX:
					{
						L_BluetoothLog.d(DEBUG_TAG, "STX");
						if (rawDataList.get(0) == STX)
						{
							commFrame.setSTX(rawDataList.get(0));
							rawDataList.remove(0);
							curUnpackState = FrameState.FRAMETYPE;
						}
						else
						{

							L_BluetoothLog.d(DEBUG_TAG, "STX is wrong!");
							L_FrameParseException fe = new L_FrameParseException("STX is wrong!");
							fe.setErrorType(FRAME_STX_ERROR);
							throw fe;
						}
						break;
					}
					case FRAMETYPE:
					{

						L_BluetoothLog.d(DEBUG_TAG, "FRAMETYPE");
						L_BluetoothLog.d(DEBUG_TAG, "FRAMETYPE=" + rawDataList.get(0));

						if ((rawDataList.get(0) == 'P')
								|| (rawDataList.get(0) == 'S')
								|| (rawDataList.get(0) == 'A')
								|| (rawDataList.get(0) == 'N')
								|| (rawDataList.get(0) == 'M')
								|| (rawDataList.get(0) == 'D')
								|| (rawDataList.get(0) == 'C'))
						{

							calcLRC ^= rawDataList.get(0);
							commFrame.setFrameType(rawDataList.get(0));

							rawDataList.remove(0);
							curUnpackState = FrameState.FRAMENUMBER_HI;
						}
						else
						{
							// invalid
							L_BluetoothLog.d(DEBUG_TAG, "FrameType is wrong!");
							L_FrameParseException fe = new L_FrameParseException("FrameType is wrong!");
							fe.setErrorType(FRAME_TYPE_ERROR);
							throw fe;
						}
						break;
					}

					case FRAMENUMBER_HI:
					{
						L_BluetoothLog.d(DEBUG_TAG, "FRAMENUMBER_HI,FRAMENUMBER_HI="
								+ (rawDataList.get(0) & 0xFF));
						calcLRC ^= rawDataList.get(0);
						frameNumber = 0;
						// Example: number bytes 0x01 and 0x2C give (0x01<<8 & 0xFF00) | 0x2C =
						// 300.
						frameNumber = rawDataList.get(0) << 8;
						frameNumber = frameNumber & 0xFF00;

						rawDataList.remove(0);
						curUnpackState = FrameState.FRAMENUMBER_LO;
						break;
					}
					case FRAMENUMBER_LO:
					{
						L_BluetoothLog.d(DEBUG_TAG, "FRAMENUMBER_LO,FRAMENUMBER_LO="
								+ (rawDataList.get(0) & 0xFF));
						frameNumber |= ((int) rawDataList.get(0)) & 0xFF;
						L_BluetoothLog.d(DEBUG_TAG, "RcvFrameNumber=" + frameNumber);
						calcLRC ^= rawDataList.get(0);
						rawDataList.remove(0);
						commFrame.setFrameNumber(frameNumber);
						curUnpackState = FrameState.FRAMELENGTH_HI;
						break;
					}
					case FRAMELENGTH_HI:
					{

						L_BluetoothLog.d(DEBUG_TAG, "FRAMELENGTH_HI");
						calcLRC ^= rawDataList.get(0);
						frameLength = 0;
						// The high byte is shifted as a signed byte, so 0x80 or more gives a
						// negative short that FRAMELENGTH_LO rejects. Example: bytes 0x01 and 0x00
						// give 256.
						frameLength = (short) (rawDataList.get(0) << 8);
						rawDataList.remove(0);
						curUnpackState = FrameState.FRAMELENGTH_LO;
						break;
					}
					case FRAMELENGTH_LO:
					{

						L_BluetoothLog.d(DEBUG_TAG, "FRAMELENGTH_LO");
						frameLength = (short) (frameLength | (int) (rawDataList.get(0)) & 0xFF);

						L_BluetoothLog.d(DEBUG_TAG, "frameLength=" + frameLength);

						if ((frameLength < 0) || (frameLength > 65534))
						{
							L_BluetoothLog.d(DEBUG_TAG, "FrameLength is wrong!");
							L_FrameParseException fe = new L_FrameParseException("FrameLength is wrong!");
							fe.setErrorType(FRAME_LENGTH_ERROR);
							throw fe;

						}

						calcLRC ^= rawDataList.get(0);

						rawDataList.remove(0);
						commFrame.setFrameLength(frameLength);
						curUnpackState = FrameState.FRAMEDATA;
						break;
					}
					case FRAMEDATA:
					{
						// Takes at most one byte per loop pass; a frame with zero length moves
						// straight to FRAMELRC.
						if (dataList.size() < commFrame.getFrameLength())
						{
							calcLRC ^= rawDataList.get(0);
							dataList.add(rawDataList.get(0));
							rawDataList.remove(0);
						}
						if (dataList.size() == commFrame.getFrameLength())
						{
							L_BluetoothLog.d(DEBUG_TAG, "FRAMEDATA--read all data=" + dataList.size());
							commFrame.setFrameData(dataList);
							curUnpackState = FrameState.FRAMELRC; // 进入检验字阶段
						}

						break;
					}
					case FRAMELRC:
					{

						L_BluetoothLog.d(DEBUG_TAG, "FRAMELRC");
						byte cmpLRC = (byte) rawDataList.get(0).byteValue();
						rawDataList.remove(0);
						int calLRCString = calcLRC & 0xff;
						int comLRCString = cmpLRC & 0xff;

						L_BluetoothLog.d(DEBUG_TAG, " " + "calcLRC:" + calLRCString + " " + "compareLRC:"
								+ comLRCString);

						// Example: type 0x44, number 0x00 0x05, length 0x00 0x01 and data 0x70
						// give 0x44^0x05^0x01^0x70 = 0x30, which must equal the received LRC byte.
						if (calcLRC == cmpLRC)
						{
							commFrame.setFrameLRC(cmpLRC);
							calcLRC = 0;
							curUnpackState = FrameState.FRAMEETX;
						}
						else
						{
							L_FrameParseException fe = new L_FrameParseException("FrameLRC is wrong! " + "calcLRC:"
									+ ((calcLRC) & 0xff) + " " + "compareLRC:" + comLRCString);
							mSendingLock.lock();
							lrcError = true;
							mSendingLock.unlock();
							fe.setErrorType(FRAME_LRC_ERROR);
							throw fe;
						}
						break;
					}
					case FRAMEETX:
					{
						L_BluetoothLog.d(DEBUG_TAG, "FRAMEETX");

						// A correct ETX completes the frame; its payload is copied to a new list
						// because dataList is cleared and reused for the next frame.
						if (rawDataList.get(0) == ETX)
						{
							commFrame.setETX(rawDataList.get(0));
							rawDataList.remove(0);

							L_BluetoothLog.d(DEBUG_TAG, "rawDataList size=" + rawDataList.size());

							ArrayList<Byte> d = new ArrayList<Byte>();
							for (int i = 0; i < dataList.size(); i++)
							{
								d.add(dataList.get(i));
							}

							L_CommData commData = new L_CommData(commFrame.getFrameType(), d);
							commData.setFrameNum(commFrame.getFrameNumber()); // 保存最新的帧号
							dataList.clear();

							curUnpackState = FrameState.STX;

							commFrame = new L_CommFrame();

							// Under mSendingLock, a frame that arrives in CONNECTED switches the
							// state to RECVING before CtrlThread sees it; if mCtrlHandler is null
							// the frame is dropped.
							mSendingLock.lock();

							if (mCtrlHandler != null)
							{
								if (getDeviceState() == STATE_CONNECTED)
								{
									setDeviceState(STATE_RECVING);
									lastStateIsConnected = true;
								}

								L_BluetoothLog.d(DEBUG_TAG, "UnPackBluetoothFrame-send data handle event");
								Message msg = mCtrlHandler.obtainMessage();
								msg.arg1 = 0;
								msg.obj = commData;
								msg.sendToTarget();// 不用锁
							}

							mSendingLock.unlock();
						}
						else
						{
							L_BluetoothLog.d(DEBUG_TAG, "ETX is wrong!");
							L_FrameParseException fe = new L_FrameParseException("ETX is wrong!");
							fe.setErrorType(FRAME_ETX_ERROR);
							throw fe;
						}

						break;
					}

					default:
						break;
				}
			} // end of while
		}

		return;
	}

	/**
	 * Looper thread that turns MESSAGE_READ byte arrays into UnPackBluetoothFrame calls, so
	 * parsing runs apart from the thread that supplies the bytes; a parse exception becomes code
	 * 0x07 for CtrlThread.
	 */
	private class UnpackDataThread extends Thread
	{
		@Override
		public void run()
		{
			Looper.prepare();
			mUnpackDataHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					L_BluetoothLog.d(DEBUG_TAG, "UnpackDataThread handleMessage data len=:" + msg.arg1);
					if (msg.what == MESSAGE_READ)
					{
						byte[] readBuf = (byte[]) msg.obj;
						L_BluetoothLog.d(DEBUG_TAG, "data len=" + readBuf.length);
						try
						{
							UnPackBluetoothFrame(readBuf, readBuf.length);
						}
						catch (L_FrameParseException e)
						{
							// 解析错误
							L_BluetoothLog.e(DEBUG_TAG, e.toString());
							if (mCtrlHandler != null)
							{
								Message msg1 = mCtrlHandler.obtainMessage();
								msg1.arg1 = 0x07;
								msg1.obj = null;
								msg1.sendToTarget();// 不用锁
							}
						}
					}
				}
			};
			Looper.loop();
		}
	}

	/**
	 * Runs once on the Timer thread and posts code 0x05 to CtrlThread, holding mSendingLock so the
	 * post does not interleave with a state change under that lock.
	 */
	private class WaitAckTimeoutTask extends TimerTask
	{
		@Override
		public void run()
		{
			mSendingLock.lock();
			if (mCtrlHandler != null)
			{
				L_BluetoothLog.d(DEBUG_TAG, "WaitAckTimeoutTask-send ack timeout error handle event");
				Message msg = mCtrlHandler.obtainMessage();
				msg.arg1 = 0x05;
				msg.obj = null;
				msg.sendToTarget();
			}
			mSendingLock.unlock();
		}
	}

	/**
	 * Same as the ACK task but posts code 0x0E, which CtrlThread treats as a missing data reply in
	 * RECVING and as a resend trigger in SENDING.
	 */
	private class WaitDataTimeoutTask extends TimerTask
	{
		public void run()
		{
			mSendingLock.lock();
			if (mCtrlHandler != null)
			{
				Message msg = mCtrlHandler.obtainMessage();
				msg.arg1 = 0x0E; // WAIT DATA TIME OUT____14
				msg.obj = null;
				msg.sendToTarget();
			}
			mSendingLock.unlock();
		}
	}
}
