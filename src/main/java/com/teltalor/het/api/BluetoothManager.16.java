package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.os.ConditionVariable;
import android.os.Message;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.utils.Util;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase {
	private Lock mSendingLock = null;// /< 发送锁
	private boolean mOpenState = false;// /< 开放式状态

	private boolean mSendingState = false;// /< 发送状态
	private long mAckTimeout = 1000;// /< 超时时间
	private long mDataTimeout = 5000;


	private CommunicationCallBack mCallback = null;// /< 通信回调
	private ConditionVariable mSendFrameBlockConditione = null;// /< 附加区块状态
	private CommData commdata = null;// /< 通信数据
	private Timer mWaitAckTimeoutTimer = null;// /< Ack计时器
	private Timer mWaitDataTimeoutTimer = null;// /< 数据定时器
	private long mTransferTimeStart = 0;


	private int commMode = -1;
	private boolean isExchanging = false;
	private DownloadState mDownloadState;

	private boolean needWaitDataTimeout = true;

	private List<Byte> dataArray;
	private ConditionVariable mDownLoadCondition;
	private boolean downloadSendFramFlag;
	private int downloadRcvLen;
	private byte[] downloadRcvData;
	private boolean downloadFlag;

	private enum DownloadState {
		DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
	};

	private class WaitAckTimeoutTask extends TimerTask {// /< 等待Ack超时任务
		@Override
		public void run() {// /< 重写任务
			// The task holds mSendingLock so its check cannot interleave with exchangeData arming
			// the timers. The event is posted only while the device state is 3, which exchangeData
			// sets, or 5.
			mSendingLock.lock();
			BluetoothLog.w("BluetoothCommManager","WaitAckTimeoutTask--DeviceState="
					+ getDeviceState());
			if ((getDeviceState() == 3)
					|| (getDeviceState() == 5)) {
				if (mCtrlHandler != null) {
					BluetoothLog.w("BluetoothCommManager","WaitAckTimeoutTask-send ack timeout error handle event");
					Message message = mCtrlHandler.obtainMessage();
					message.arg1 = 5;
					message.obj = null;
					message.sendToTarget();
				}
			}
			mSendingLock.unlock();
		}
	}

	private class WaitDataTimeoutTask extends TimerTask {// /< 数据超时任务
		@Override
		public void run() {// /< 重写任务
			// Lock order is reconnectObjectLock, then mSendingLock. Unlike the ack task, this
			// event is posted whatever the device state.
			synchronized (reconnectObjectLock) {
				mSendingLock.lock();
				if (mCtrlHandler != null) {
					BluetoothLog.w("BluetoothCommManager","WaitDataTimeoutTask-send data timeout error handle event");
					Message message = mCtrlHandler.obtainMessage();
					message.arg1 = 14;
					message.obj = null;
					message.sendToTarget();
				}
				mSendingLock.unlock();
			}

		}
	}
	
	/**
	 * Sends the 5-byte suspend command (four 0xFF bytes then 'S') and waits up to 10 s for the
	 * reply. Returns 0 only when the reply starts with 0x06 followed by 'S'.
	 */
	private int downloadSuspend_internal() {// suspend device
		BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"download suspend");
		int ret = 0;
		byte[] cmd = new byte[20];
		cmd[0] = -1;
		cmd[1] = -1;
		cmd[2] = -1;
		cmd[3] = -1;
		cmd[4] = 'S';
		dataArray.clear();
		for (int i = 0; i < 5; i++) {
			dataArray.add(Byte.valueOf(cmd[i]));
		}
		// The receive buffer is cleared before sending so that the 0x06/'S' check only sees bytes
		// from this reply.
		this.downloadRcvLen = 0;
		for (int i = 0; i < this.downloadRcvData.length; i++) {// /< 遍历设置为零
			this.downloadRcvData[i] = 0;
		}
		this.downloadSendFramFlag = false;
		this.needWaitDataTimeout = true;
		ret = downloadSendData(this.dataArray, 10000L);
		if (ret < 0) {// /< 下载发送失败
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "downloadSendData failed");
			this.dataArray.clear();
			this.downloadFlag = false;
			this.downloadSendFramFlag = false;
			this.downloadRcvLen = 0;
			this.needWaitDataTimeout = true;
			this.mDownloadState = DownloadState.DOWNLOAD_END;
			return -1;
		}
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition block");
		// block() also returns when 10 s pass without an open(), so the outcome rests only on
		// mDownloadState. close() re-arms the condition for the next wait.
		this.mDownLoadCondition.block(10 * 1000);// /< 等待命令
		this.mDownLoadCondition.close();
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition close");

		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownloadState=" + this.mDownloadState);
		// Every state except a matching DOWNLOAD_RECEIVE returns -1. The timeout, error and
		// default branches also clear the download fields and set DOWNLOAD_END.
		switch (this.mDownloadState) {
		case DOWNLOAD_RECEIVE:
			if ((this.downloadRcvData[0] == 6) && (this.downloadRcvData[1] == 83)) {// /< 收到设备正确回复
				ret = 0;
			} else {
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "downloadRcvData[0]!=0x06||downloadRcvData[1]!='S'");
				ret = -1;
			}
			break;
		case DOWNLOAD_TIMEOUT:
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_TIMEOUT");
			this.dataArray.clear();
			this.downloadFlag = false;
			this.downloadSendFramFlag = false;
			this.downloadRcvLen = 0;
			this.needWaitDataTimeout = true;
			this.mDownloadState = DownloadState.DOWNLOAD_END;
			ret = -1;
			break;
		case DOWNLOAD_ERROR:
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_ERROR");
			this.dataArray.clear();
			this.downloadFlag = false;
			this.downloadSendFramFlag = false;
			this.downloadRcvLen = 0;
			this.needWaitDataTimeout = true;
			this.mDownloadState = DownloadState.DOWNLOAD_END;
			ret = -1;
			break;
		default:
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "default--DOWNLOAD_ERROR");
			this.dataArray.clear();
			this.downloadFlag = false;
			this.downloadSendFramFlag = false;
			this.downloadRcvLen = 0;
			this.needWaitDataTimeout = true;
			this.mDownloadState = DownloadState.DOWNLOAD_END;
			ret = -1;
			break;
		}
		return ret;
	}

	/**
	 * Reads the whole file in one read. Returns {1} if the file is missing, and {2} on any I/O
	 * error or a short read.
	 */
	private byte[] file2Bytes(String filePath) {
		byte[] tmpBytes = null;
		int size = 0;
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "filePath=" + filePath);
		FileInputStream is;
		try {
			is = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "downLoad FileNotFoundException--1");
			return new byte[] { 1 };
		}
		try {
			size = is.available();
		} catch (IOException e) {
			e.printStackTrace();
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "downLoad IOException--1");
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return new byte[] { 2 };
		}
		tmpBytes = new byte[size];
		int i;
		try {
			i = is.read(tmpBytes);
		} catch (IOException e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "is.read failed--IOException--");
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return new byte[] { 2 };
		}
		// A read shorter than available() is treated as a failure, not retried.
		if (size != i) {
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "file size!=readLen,size=" + size
					+ ",readLen=" + i);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return new byte[] { 2 };
		}
		try {
			is.close();
			return tmpBytes;
		} catch (IOException e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "is.close() failed--IOException--");
			return new byte[] { 2 };
		}
	}

	/**
	 * Returns the filtered image, or the single byte {1} when config is not recognised or no entry
	 * name matches.
	 */
	private byte[] unsFileFilter(byte[] srcBits, String config) {
		String strcfg = null;
		BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "config=" + config);

		int readLen = srcBits.length;
		// The file count is a little-endian 16-bit value at bytes 18-19. For example, byte 18 =
		// 0x03 and byte 19 = 0x01 give 259 entries.
		int fileAllNum = (0xFF & srcBits[18] & 0xFF) | ((0xFF & srcBits[19] & 0xFF) << 8);
		BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "readLen=" + readLen + ",fileNum2=" + fileAllNum);
		byte[] destFile = new byte[readLen];

		byte[] subSubFiles = new byte[readLen];
		// The first 128 bytes are copied unchanged; the count, CRC and entry table are rewritten
		// further down.
		System.arraycopy(srcBits, 0, destFile, 0, 128);
		byte[] subFile = null;
		if (config.contains("H1S1")) {
			strcfg = "H1S1";
			subFile = new byte[strcfg.length()];
		} else if (config.contains("H2S2")) {
			strcfg = "H2S2";
			subFile = new byte[strcfg.length()];
		} else if (config.contains("H3S3")) {
			// The check guarantees that substring(5) leaves at least two characters. A
			// two-character name is padded with a space to match the 3-byte name read from the
			// file.
			if (config.length() < 7) {
				BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "the parameter config is illegal--config.length()<7");
				return new byte[] { 1 };
			}
			strcfg = config.substring(5);
			if (strcfg.length() < 3) {
				strcfg += " ";
				subFile = new byte[3];
			} else {
				subFile = new byte[3];
			}
		} else {
			BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "the parameter config is illegal");
			return new byte[] { 1 };
		}
		BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "strcfg=" + strcfg);
		int subFileNum = 0;
		int subFileHead = 0;
		int subFileIndDat = 128;
		int subFilesLen = 0;
		for (int i = 0; i < fileAllNum; i++) {
			// The entry table starts at byte 128 with 32 bytes per entry. Bytes 0-3 of an entry
			// hold the data offset and bytes 4-7 hold the length, both little-endian.
			subFileHead = 32 * i + 128;
			BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "subFileHead=" + subFileHead);

			int addr = ((((0xFF & srcBits[subFileHead + 3] & 0xFF) << 8 | (0xFF & srcBits[(subFileHead + 2)] & 0xFF)) << 8 | (0xFF & srcBits[(subFileHead + 1)] & 0xFF)) << 8)
					| (0xFF & srcBits[subFileHead] & 0xFF);
			BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "addr=" + addr);

			int singleFileLen = ((((0xFF & srcBits[subFileHead + 7] & 0xFF) << 8 | (0xFF & srcBits[(subFileHead + 6)] & 0xFF)) << 8 | (0xFF & srcBits[(subFileHead + 5)] & 0xFF)) << 8)
					| (0xFF & srcBits[(subFileHead + 4)] & 0xFF);
			BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "singleFileLen=" + singleFileLen);

			// the sub file name sits at a different offset depending on the config
			if ((config.compareTo("H1S1") == 0) || (config.compareTo("H2S2") == 0)) {
				System.arraycopy(srcBits, (addr + 5), subFile, 0, subFile.length);
			} else {
				System.arraycopy(srcBits, (addr + 48), subFile, 0, subFile.length);
			}
			try {
				String strFileName = new String(subFile, new String("UTF-8"));
				BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "strFileName=" + strFileName + ".");
				if ((strFileName.compareTo(strcfg) == 0)) {
					// The matching entry is copied whole, then its first 4 bytes are replaced with
					// the entry's offset inside the packed data. The remaining 28 bytes stay as
					// copied.
					System.arraycopy(srcBits, subFileHead, destFile, subFileIndDat, 32);

					for (int j = 0; j < 4; j++) {
						destFile[subFileIndDat] = (byte) (subFilesLen >> j * 8 & 0xFF);
						subFileIndDat++;
					}
					subFileIndDat += 28;
					System.arraycopy(srcBits, addr, subSubFiles, subFilesLen, singleFileLen);

					subFileNum++;
					subFilesLen += singleFileLen;
				}
			} catch (UnsupportedEncodingException e) {
				BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "get hardconfig UnsupportedEncodingException");
				e.printStackTrace();
			}
		}
		if (subFileNum < 1) {
			BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "not find bin files");
			return new byte[] { 1 };
		}
		destFile[18] = (byte) (subFileNum & 0xFF);
		destFile[19] = (byte) (subFileNum >> 8 & 0xFF);

		BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "subFileNum=" + subFileNum + ",newFileData[18]=" + destFile[18]
				+ ",newFileData[19]=" + destFile[19]);
		System.arraycopy(subSubFiles, 0, destFile, subFileIndDat, subFilesLen);
		subFileIndDat += subFilesLen;
		BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "subFilesLen=" + subFilesLen);
		// Every offset is shifted past the new, shorter table. For example, with 2 kept entries
		// the data starts at 32*2+128 = 192, so offsets 0 and len1 become 192 and 192+len1.
		for (int i = 0; i < subFileNum; i++) {
			subFileHead = 32 * i + 128;
			int addr = ((((0xFF & destFile[subFileHead + 3] & 0xFF) << 8 | (0xFF & destFile[(subFileHead + 2)] & 0xFF)) << 8 | (0xFF & destFile[(subFileHead + 1)] & 0xFF)) << 8)
					| 0xFF & destFile[subFileHead];
			int singleFileLen = ((((0xFF & destFile[subFileHead + 7] & 0xFF) << 8 | (0xFF & destFile[(subFileHead + 6)] & 0xFF)) << 8 | (0xFF & destFile[(subFileHead + 5)] & 0xFF)) << 8)
					| 0xFF & destFile[subFileHead + 4];
			addr += (32 * subFileNum + 128);
			BluetoothLog.d("BluetoothCommManager", Util.getMethodLine() + "addr=" + addr + ",subfileLen=" + singleFileLen);

			destFile[subFileHead + 3] = (byte) (addr >> 24 & 0xFF);
			destFile[(subFileHead + 2)] = (byte) (addr >> 16 & 0xFF);
			destFile[(subFileHead + 1)] = (byte) (addr >> 8 & 0xFF);
			destFile[subFileHead] = (byte) (addr & 0xFF);
		}

		// The CRC16 covers everything from byte 18 to the end, so it must be computed after the
		// count and offsets are rewritten. It is stored little-endian at bytes 16-17.
		int crcLen = subFileIndDat - 18;
		byte[] crc = new byte[crcLen];
		System.arraycopy(destFile, 18, crc, 0, crcLen);
		CRC16 crc16 = new CRC16();
		short crcnum = crc16.getCrc(crc);
		destFile[16] = (byte) (crcnum & 0xFF);
		destFile[17] = (byte) (crcnum >> 8 & 0xFF);
		byte[] cmdBody = new byte[subFileIndDat];
		System.arraycopy(destFile, 0, cmdBody, 0, subFileIndDat);
		return cmdBody;
	}

	@Override
	public int exchangeData(List<Byte> sendData, long timeoutMSec,
			CommunicationCallBack callback) {
		// Returns -2 if not open, -3 while downloading, -1 if an exchange is already in progress,
		// and 0 once the wait ends.
		mSendingLock.lock();
		BluetoothLog.e("BluetoothCommManager", "exchange timeout:" + timeoutMSec);

		if (!mOpenState) {// /< 判断是否打开
			BluetoothLog.e("BluetoothCommManager", "exhangeData Device is not open");
			mSendingLock.unlock();
			return -2;
		}
		if (downloadFlag) {// /< 正在下载
			BluetoothLog.e("BluetoothCommManager", "exchangeData\ufffd?is downloading state,you cann't do anything ");
			mSendingLock.unlock();
			return -3;
		}
		if (mSendingState) {
			BluetoothLog.e("BluetoothCommManager", "exchanging data,can't enter exchanging data");
			mSendingLock.unlock();
			return -1;
		}
		isExchanging = true;
		mTransferTimeStart = System.currentTimeMillis();
		mCallback = callback;
		BluetoothLog.w("BluetoothCommManager", "Enter Sending!");
		mSendingState = true;
		setDeviceState(3);

		byte[] sendBuffer = new byte[sendData.size()];
		for (int i = 0; i < sendData.size(); i++) {
			sendBuffer[i] = sendData.get(i);
		}
		// One second is allowed per full 3 KiB plus 2 s. For example, 7000 bytes gives 7000/3072 =
		// 2, so 2*1000+2000 = 4000 ms.
		mAckTimeout = (sendData.size() / (3 * 1024)) * 1000 + 2000;
		BluetoothLog.w("BluetoothCommManager", "mAckTimeout = " + mAckTimeout);
		if (mWaitAckTimeoutTimer != null) {// /< 存在定时器
			mWaitAckTimeoutTimer.cancel();// /< 取消定时器
			mWaitAckTimeoutTimer = null;
		}
		mWaitAckTimeoutTimer = new Timer();
		mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout);// /< 开启定时器
		// The data timeout is never shorter than the ack timeout.
		if (timeoutMSec > mAckTimeout) {
			mDataTimeout = timeoutMSec;
		} else {
			mDataTimeout = mAckTimeout;
		}
		// The data timer is armed only in commMode 0 and only while needWaitDataTimeout is set.
		if ((this.commMode == 0) && (this.needWaitDataTimeout)) {
			if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}
			mWaitDataTimeoutTimer = new Timer();

			mWaitDataTimeoutTimer.schedule(new WaitDataTimeoutTask(), mDataTimeout);
		}
		commdata = new CommData((byte) 68, sendData);
		exchangeData(commdata);
		// The lock is released before the untimed block() so that the timeout tasks, which take
		// mSendingLock, can run while the caller waits. Only an open() on the condition ends the
		// wait.
		mSendFrameBlockConditione.close();
		mSendingLock.unlock();
		BluetoothLog.w("BluetoothCommManager", "mSendFrameBlockConditione block");
		mSendFrameBlockConditione.block();

		BluetoothLog.e("BluetoothCommManager", "mSendFrameBlockConditione block and close...");
		return 0;
	}

	@Override
	public int exchangeData(List<Byte> sendData, long timeoutMSec) {
		mSendingLock.lock();
		BluetoothLog.e("BluetoothCommManager", "exchange timeout:" + timeoutMSec);
		// /< 数据进入交换状态

		if (!mOpenState) {// /< 判断是否打开
			BluetoothLog.e("BluetoothCommManager", "exhangeData Device is not open");
			mSendingLock.unlock();
			return -2;
		}
		if (downloadFlag) {// /< 数据下载
			BluetoothLog.e("BluetoothCommManager", "exchangeData\ufffd?is downloading state,you cann't do anything ");
			mSendingLock.unlock();
			return -3;
		}
		if (mSendingState) {// /< 数据交换未完成
			BluetoothLog.e("BluetoothCommManager", "exchanging data,can't enter exchanging data");
			mSendingLock.unlock();
			return -1;
		}
		isExchanging = true;
		mTransferTimeStart = System.currentTimeMillis();// /< 获取当前时间
		BluetoothLog.w("BluetoothCommManager", "Enter Sending!");
		mSendingState = true;
		setDeviceState(3);
		byte[] sendBuffer = new byte[sendData.size()];
		for (int i = 0; i < sendData.size(); i++) {
			sendBuffer[i] = sendData.get(i);
		}
		mAckTimeout = (sendData.size() / (3 * 1024)) * 1000 + 2000;
		BluetoothLog.w("BluetoothCommManager", "mAckTimeout = " + mAckTimeout);

		if (mWaitAckTimeoutTimer != null) {// /< 存在定时器
			mWaitAckTimeoutTimer.cancel();// /< 则取消定时器
			mWaitAckTimeoutTimer = null;
		}
		mWaitAckTimeoutTimer = new Timer();
		mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout);// /< 开启定时器
		if (timeoutMSec > mAckTimeout) {
			mDataTimeout = timeoutMSec;
		} else {
			mDataTimeout = mAckTimeout;
		}

		if ((this.commMode == 0) && (this.needWaitDataTimeout)) {
			if (mWaitDataTimeoutTimer != null) {
				mWaitDataTimeoutTimer.cancel();
				mWaitDataTimeoutTimer = null;
			}
			mWaitDataTimeoutTimer = new Timer();

			mWaitDataTimeoutTimer.schedule(new WaitDataTimeoutTask(), mDataTimeout);
		}
		commdata = new CommData((byte) 68, sendData);
		exchangeData(commdata);
		mSendFrameBlockConditione.close();
		mSendingLock.unlock();
		BluetoothLog.w("BluetoothCommManager", "mSendFrameBlockConditione block");
		mSendFrameBlockConditione.block();
		BluetoothLog.e("BluetoothCommManager", "mSendFrameBlockConditione block and close...");
		return 0;
	}

}
