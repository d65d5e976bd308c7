package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.os.ConditionVariable;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.utils.Util;
import java.util.List;

@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase {

	private DownLoadState mDownloadState;

	private boolean needWaitDataTimeout = true;
	private List<Byte> dataArray = null;
	private ConditionVariable mDownLoadCondition;
	private DownloadCallback dlCallback;
	private int AllFileTotalFrame;
	private int currentDownloadFrame;
	private boolean isUnsFileDownload;
	private int tempValue1;
	private int tempValue2;

	private boolean downloadSendFramFlag = false;
	private boolean downloadFlag = false;
	private byte[] downloadRcvData;
	private int downloadRcvLen = 0;

	private enum DownLoadState {
		DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
	};

	private static enum UnpackState {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
	}

	/*
	 * Downloads one file to the device: handshake, CRC/size exchange, then the data frames.
	 */
	private int downLoadSingleFile(byte[] data, int type, int checksum) {
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "begin,type=" + type);

		// DOWNLOAD_START is none of the states the first wait accepts. So if the handshake wait
		// ends with no state change, it falls into the default error branch.
		mDownloadState = DownLoadState.DOWNLOAD_START;

		needWaitDataTimeout = false;

		downloadSendFramFlag = false;
		downloadRcvLen = 0;
		// Zero the receive buffer so bytes left from an earlier file cannot pass as this
		// handshake's reply. The buffer must already be allocated and hold at least 5 bytes.
		for (int i = 0; i < downloadRcvData.length; i++) {
			downloadRcvData[i] = 0;
		}

		/* Handshake request: 0x50 followed by the file type code */
		dataArray.clear();
		dataArray.add((byte) 0x50);
		// Types 3, 10 to 49 and anything outside the listed codes are refused before anything is
		// sent. Types 50 and 51 send the same code.
		if (type == 0) {
			dataArray.add((byte) 0x43);
		} else if (type == 1) {
			dataArray.add((byte) 0x55);
		} else if (type == 2) {
			dataArray.add((byte) 0x50);
		} else if (type == 4) {
			dataArray.add((byte) 0x44);
		} else if (type == 5) {
			dataArray.add((byte) 0x47);
		} else if (type == 6) {
			dataArray.add((byte) 0x48);
		} else if (type == 7) {
			dataArray.add((byte) 0x4F);
		} else if (type == 8) {
			dataArray.add((byte) 0x51);
		} else if (type == 9) {
			dataArray.add((byte) 0x49);
		} else if (type == 50) {
			dataArray.add((byte) 0x4E);
		} else if (type == 51) {
			dataArray.add((byte) 0x4E);
		} else {
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "no surport type");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;

			// Callbacks run on a new thread, so this method returns -1 without waiting for the
			// listener.
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-1);
					}
				}
			}.start();

			return -1;
		}

		// This is true while waiting on handshake replies and false while data packets go out.
		// Every exit path sets it back to true.
		needWaitDataTimeout = true;

		if (downloadSendData(dataArray, 5000) < 0) {
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "downloadSendData failed");

			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;
		}
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition block");
		// block() returns after 10 s even if the condition is never opened. close() re-arms it so
		// the next wait really blocks.
		mDownLoadCondition.block(10000);
		mDownLoadCondition.close();
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition close");
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownloadState=" + mDownloadState);

		switch (mDownloadState) {
		case DOWNLOAD_RECEIVE:
			break;

		case DOWNLOAD_TIMEOUT:
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_TIMEOUT");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;

		case DOWNLOAD_ERROR:
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_ERROR");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;

		default:

			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "default--DOWNLOAD_ERROR");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;

		}

		/*
		 * Handshake reply: 0x50, CRC16 hi/lo held by the device, last received frame number
		 */
		byte tmprcv = downloadRcvData[0];
		if (tmprcv != 0x50) {
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "hand shake failed,tmprcv!=0x50");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;
		}
		byte rcv_CRC16_hi = downloadRcvData[1];
		byte rcv_CRC16_low = downloadRcvData[2];

		int rcvFrameno = 0;
		// Big-endian frame number. The mask drops sign extension: byte 0x81 (-127) * 256 =
		// 0xFFFF8100, which masks to 0x8100.
		rcvFrameno = rcvFrameno + (((downloadRcvData[3] * 256) & 0x0000ff00));
		rcvFrameno = rcvFrameno + (downloadRcvData[4] & 0x000000ff);

		// 0xFFFF means the device holds no frames, so sending starts from frame 0.
		if (rcvFrameno == 0xffff) {
			rcvFrameno = 0;
		}


		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "rcv_CRC16_hi = " + rcv_CRC16_hi
				+ ",rcv_CRC16_low=" + rcv_CRC16_low + ",rcvFrameno=" + rcvFrameno);

		dataArray.clear();

		/*
		 * Second request: 0x06, CRC16 of the data, 4-byte data size
		 */
		byte[] val = new byte[20];
		val[0] = 0x06;

		CRC16 mCRC16 = new CRC16();
		short data_CRC16 = mCRC16.getCrc(data);
		byte data_CRC16_low = (byte) (data_CRC16 & 0xff);
		byte data_CRC16_hi = (byte) ((data_CRC16 >> 8) & 0xff);
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "data_CRC16 = " + (data_CRC16 & 0xffff)
				+ ",data_CRC16_hi=" + (data_CRC16_hi & 0xff) + ",data_CRC16_low=" + (data_CRC16_low & 0xff));

		// a different CRC means the device's partial data can't be resumed
		int isDifferent = 0;
		// Partial data is resumed only when both CRC bytes match. Any mismatch resends every
		// frame.
		if ((data_CRC16_hi != rcv_CRC16_hi) || (data_CRC16_low != rcv_CRC16_low)) {
			isDifferent = 1;
		} else {
			isDifferent = 0;
		}

		val[1] = data_CRC16_hi;
		val[2] = data_CRC16_low;

		// checksum is the byte size here. Ceiling division gives 4096-byte frames, e.g. 10000
		// bytes -> (10000 + 4095) / 4096 = 3 frames. A size of 0 gives no frames and the method
		// returns 0.
		int totalFrame = (checksum + 4096 - 1) / 4096;


		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "size = " + checksum + ",totalframe="
				+ totalFrame + ",rcvFrameno=" + rcvFrameno);

		// Size is sent big-endian in 4 bytes. Only val[0..6] go out.
		val[3] = (byte) ((checksum >> 24) & 0xff);
		val[4] = (byte) ((checksum >> 16) & 0xff);
		val[5] = (byte) ((checksum >> 8) & 0xff);
		val[6] = (byte) (checksum & 0xff);

		for (int i = 0; i < 7; i++) {
			dataArray.add(val[i]);
		}

		needWaitDataTimeout = true;
		if (downloadSendData(dataArray, 5000) < 0) {
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;
		}
		
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition block");
		mDownLoadCondition.block(10000);
		mDownLoadCondition.close();
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition close");
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownloadState=" + mDownloadState);

		switch (mDownloadState) {
		case DOWNLOAD_RECEIVE:
			break;

		case DOWNLOAD_TIMEOUT:
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_TIMEOUT");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;

		case DOWNLOAD_ERROR:
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_ERROR");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;

		default:

			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "default--DOWNLOAD_ERROR");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;

		}

		tmprcv = downloadRcvData[0];
		if (tmprcv != 0x06) {
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "hand shake failed,tmprcv!=0x06");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;
		}

		// An interrupt during this pause aborts the download with callback code -100.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "downLoad IOException");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownLoadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadError(-100);
					}
				}
			}.start();
			return -1;
		}
		/*
		 * Each 4096-byte frame is sent in 2048-byte packets with a 4-byte header
		 */
		byte[] frameBuf = new byte[2048 + 4];
		byte[] bytefile = new byte[2048];


		int sendToalLen = checksum;
		int sendLen = 0;

		int h;
		int frameNumber = 0;
		for (frameNumber = 0; frameNumber < totalFrame; frameNumber++) {
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "totalFrame=" + totalFrame + ",rcvFrameno="
					+ rcvFrameno + ",i=" + frameNumber);
			// Two 2048-byte packets per frame, each carried in a 4-byte header plus data.
			for (h = 0; h < 4096; h = h + 2048) {

				downloadSendFramFlag = true;

				int rightbytelen = 2048;

				// On the last frame the second packet can have 0 bytes. For example, 5000 bytes
				// gives frame 1 a 904-byte first packet and an empty second one, which is not
				// sent.
				if (sendToalLen > 2048) {
					rightbytelen = 2048;
				} else {
					rightbytelen = sendToalLen;
				}

				BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "h=" + 0 + ",sendLen=" + sendLen
						+ ",sendLeft=" + sendToalLen);

				// Bytes are copied and the offsets advanced even for frames skipped below. This
				// keeps sendLen in step with frameNumber when resuming.
				for (int j = 0; j < rightbytelen; j++) {
					bytefile[j] = data[j + sendLen];
				}

				sendLen = sendLen + rightbytelen;
				sendToalLen = checksum - sendLen;

				/*
				 * Frames the device already holds are skipped when the CRC matches
				 */
				if (isDifferent == 1 || frameNumber >= rcvFrameno) {

					if (rightbytelen > 0) {
						// The frame number goes out big-endian in bytes 0 and 1.
						frameBuf[0] = (byte) (frameNumber / 256);
						frameBuf[1] = (byte) (frameNumber % 256);
						/*
						 * 0x01 marks the last packet of a frame
						 */
						if (h == 2048) {
							frameBuf[2] = 0x01;
						} else {
							// The first packet also ends the frame when it is short, or when it
							// uses up the data exactly. For example, 6144 bytes leaves sendToalLen
							// at 0 after frame 1's first packet.
							if (rightbytelen < 2048) {
								frameBuf[2] = 0x01;
							} else {
								if (sendToalLen < 1) {
									frameBuf[2] = 0x01;
								} else {
									frameBuf[2] = 0x00;
								}
							}
						}

						frameBuf[3] = 0x00;
						System.arraycopy(bytefile, 0, frameBuf, 4, rightbytelen);

						dataArray.clear();
						// Only rightbytelen + 4 bytes are sent, so a short final packet is not
						// padded.
						for (int j = 0; j < rightbytelen + 4; j++) {
							dataArray.add(frameBuf[j]);
						}

						needWaitDataTimeout = false;

						// Data packets wait 1 s for the send, against 5 s for the handshake sends.
						if (downloadSendData(dataArray, 1000) < 0) {
							BluetoothLog.w("BluetoothCommManager",
									Util.getMethodLine() + "downloadSendData failed");
							dataArray.clear();
							downloadFlag = false;
							downloadSendFramFlag = false;
							downloadRcvLen = 0;
							needWaitDataTimeout = true;
							mDownloadState = DownLoadState.DOWNLOAD_END;
							new Thread() {
								@Override
								public void run() {
									if (dlCallback != null) {
										dlCallback.onDownloadError(-100);
									}
								}
							}.start();
							return -1;
						}
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition block");
						mDownLoadCondition.block(10000);
						mDownLoadCondition.close();
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition close");
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine() + "mDownloadState=" + mDownloadState);

						// Packet waits accept only DOWNLOAD_SEND_OK, not DOWNLOAD_RECEIVE. These
						// exits return -1 without calling onDownloadError.
						switch (mDownloadState) {
						case DOWNLOAD_SEND_OK:
							break;

						case DOWNLOAD_TIMEOUT:
							BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_TIMEOUT");
							dataArray.clear();
							downloadFlag = false;
							downloadSendFramFlag = false;
							downloadRcvLen = 0;
							needWaitDataTimeout = true;
							mDownloadState = DownLoadState.DOWNLOAD_END;

							return -1;

						case DOWNLOAD_ERROR:

							BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_ERROR");
							dataArray.clear();
							downloadFlag = false;
							downloadSendFramFlag = false;
							downloadRcvLen = 0;
							needWaitDataTimeout = true;
							mDownloadState = DownLoadState.DOWNLOAD_END;

							return -1;

						default:

							BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "default--DOWNLOAD_ERROR");
							dataArray.clear();
							downloadFlag = false;
							downloadSendFramFlag = false;
							downloadRcvLen = 0;
							needWaitDataTimeout = true;
							mDownloadState = DownLoadState.DOWNLOAD_END;

							return -1;

						}
					}
				}
			}

			// Progress is reported only for frames actually sent, so a resumed download starts
			// reporting from rcvFrameno.
			if (isDifferent == 1 || frameNumber >= rcvFrameno) {
				// For a multi-file download, progress counts across files. For example,
				// currentDownloadFrame 10 and frame 2 report 13 of AllFileTotalFrame.
				if (isUnsFileDownload) {
					tempValue1 = frameNumber;
					tempValue2 = currentDownloadFrame;
					new Thread() {
						@Override
						public void run() {
							if (dlCallback != null) {
								dlCallback.onDownloadProgress(tempValue1 + 1 + tempValue2, AllFileTotalFrame);
							}
						}
					}.start();

				} else {
					tempValue1 = frameNumber;
					tempValue2 = totalFrame;
					new Thread() {
						@Override
						public void run() {
							if (dlCallback != null) {
								dlCallback.onDownloadProgress(tempValue1 + 1, tempValue2);
							}
						}
					}.start();
				}

			}
		}

		// Returns 0 only after every frame has been sent or skipped. All failures return -1.
		if (frameNumber == totalFrame) {
			return 0;
		} else {
			return -1;
		}
	}
}
