package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.os.ConditionVariable;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.tool.unsUtil;
import com.teltalor.het.utils.Util;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * BluetoothManager使用的通信接口类，负责实现BluetoothManager的数据通信功能
 */
@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase{
	private boolean mOpenState = false;
	private DownloadCallback dlCallback_temp;
	private DownloadState mDownloadState;
	private static enum UnpackState {STX,FRAMETYPE,FRAMENUMBER_HI,FRAMENUMBER_LO,FRAMELENGTH_HI,FRAMELENGTH_LO,FRAMEDATA,FRAMELRC,FRAMEETX};
	
	private byte downloadRcvData[];
	private int  downloadRcvLen;
	private boolean downloadFlag;
	private boolean downloadSendFramFlag; //send download data flag
	private boolean needWaitDataTimeout = true;
	private List<Byte> dataArray;
	private DownloadCallback dlCallback;
	private ConditionVariable mDownLoadCondition;
	private boolean isUnsFileDownload;
	private int downloadVendor;
	private int AllFileTotalFrame;
	private int currentDownloadFrame;
	private byte downloadFinishData[];

	/**
	 * The download thread reads this state after each wait on mDownLoadCondition. Any value other
	 * than DOWNLOAD_SEND_OK ends the download.
	 */
	private enum DownloadState{
		DOWNLOAD_START,
		DOWNLOAD_END,
		DOWNLOAD_SEND_OK,
		DOWNLOAD_RECEIVE,
		DOWNLOAD_TIMEOUT,
		DOWNLOAD_ERROR
	}
	
	/**
	 * Ends a download: it clears the send buffer and flags, marks the state DOWNLOAD_END, and
	 * reports errorCode to dlCallback on a new thread.
	 */
	private void downloadFileError(final int errorCode) {
		dataArray.clear();
		downloadFlag = false;
		downloadSendFramFlag = false;
		downloadRcvLen = 0;
		needWaitDataTimeout = true;
		mDownloadState =DownloadState.DOWNLOAD_END;
		// State is reset before the thread starts, so the callback sees the download already
		// ended. Running it on its own thread keeps the caller from being blocked by the callback.
		new Thread(){
			@Override
			public void run() {
				if (dlCallback != null) {
					dlCallback.onDownloadError(errorCode);
				}
			}
		}.start();
	}

	/**
	 * Downloads a file, or each file inside a UNS image, to the device. The order is: start frame
	 * with CRC, then each file, then the finish frame, waiting for the device after each frame.
	 * Malformed headers or a CRC mismatch report -13, an unknown sub-file type -2, a failed start
	 * send -3, and a failed finish send -100.
	 */
	private void downLoad_old(byte[] data_Content,DownloadCallback downloadCallback) {
		byte[] rawFileData=data_Content;
		dlCallback_temp =downloadCallback;
		// The error callback is taken from dlCallback_temp because dlCallback is only assigned
		// after this check.
		if(!mOpenState){
			BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+" Device is not open");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState =DownloadState.DOWNLOAD_END;
			new Thread(){
				@Override
				public void run() {
					DownloadCallback downloadCallback = dlCallback_temp;
					if (downloadCallback != null) {
						downloadCallback.onDownloadError(-6);
					}
				}
			}.start();
			return ;
		}
		// From here on, all callbacks go through dlCallback.
		dlCallback = dlCallback_temp;
		downloadFlag = true;
		mDownloadState =DownloadState.DOWNLOAD_START;
		needWaitDataTimeout = false;
		downloadSendFramFlag = false;
		downloadRcvLen = 0;
		//clear download receive data buffer
		for(int i = 0;i<downloadRcvData.length;i++){
			downloadRcvData[i]=0x00;
		}

		int data_Len = rawFileData.length;
		int fileOffSet=0,fileLen=0;
		int fileNum = 1;

		byte fileType_Byte[]= new byte[16];
		int fileType = -1;
		 
		String fileTypeString = null;
		if(downloadVendor == 0){
			if(data_Len < 16){
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"file header too short");
				downloadFileError(-13);
				return ;
			}

			for(int k=0;k<16;k++){
				fileType_Byte[k] = rawFileData[fileOffSet+k];
			}

			try {
				fileTypeString = new String(fileType_Byte, new String("UTF-8"));
				
				BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"fileTypeString="+ fileTypeString);
				// The tests are substring matches on the first 16 bytes, so the first match wins.
				// Reordering them can change which type a tag is given.
				if (fileTypeString.contains("CTRL")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is CTRL file");
					fileType = 0;
				} else if (fileTypeString.contains("USER")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is USER file");
					fileType = 1;
				} else if (fileTypeString.contains("PAR")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is PARA file");
					fileType = 2;
				} else if (fileTypeString.contains("LANDI-UNS")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is UNS file");
					fileType = 3;
				}else if (fileTypeString.contains("WELLPAY-WPP")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is WPP file");
					fileType = 10;
				}else if (fileTypeString.contains("FONT")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is FONT file");
					fileType = 4;
				} else if (fileTypeString.contains("USCFG")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is USCFG file");
					fileType = 5;
				} else if (fileTypeString.contains("DBCFG")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is DBCFG file");
					fileType = 6;
				} else if (fileTypeString.contains("PMPT")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is PROMPT file");
					fileType = 7;
				} else if (fileTypeString.contains("BTFW")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is BTFW file");
					fileType = 8;
				} else if (fileTypeString.contains("GM")) {
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"file is GM file");
					fileType = 9;
				} else {
						// An unrecognised tag is not an error here. The file goes to the device
						// unchanged as type 51.
						fileType = 51;
						BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"no surport type, set type=NO_SUPPORT, then download it to mPOS directly");
									
				}
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
				// UTF-8 is supported on every Java platform, so this branch is not expected to
				// run. If it did, fileType -1 would send the data on the non-UNS path.
				fileType=-1;
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+ "download:UnsupportedEncodingException");
			}
			
		}else if(downloadVendor == 1){
			fileType = 50;
		}else if(downloadVendor == 2){
			fileType = 10;
		}else{
			fileType = -1;
		}

		// a WPP file is unpacked into an UNS image and then handled as one
		if(fileType ==  10){
			byte wpp_rawFileData[];
			byte wpp_fileLen[] = new byte[8];
			int  wpp_fileLenTotal;
			// The WPP header is 48 bytes, and its length field lies at bytes 18-25.
			if(data_Len < 48){
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"WPP header too short");
				downloadFileError(-13);
				return ;
			}
			for(int i = 18,j=0;i<18+8;i++,j++){
				wpp_fileLen[j] = rawFileData[i];
				BluetoothLog.w("BluetoothCommManager","rawData:"+Integer.toHexString(wpp_fileLen[j]&0xff));
			}
			wpp_fileLenTotal = 0;
			for(int i=0,j=0;i<8;i++){
				if(wpp_fileLen[i]!=0){
					wpp_fileLenTotal |= ((wpp_fileLen[i]&0xff)<<(j++ *8));
				}
			}
			BluetoothLog.w("BluetoothCommManager","size:"+data_Len+" fileSize:"+wpp_fileLenTotal);
			// The payload starts after a 48-byte header and must fit in the bytes that follow it.
			// A negative total is rejected as well.
			if(wpp_fileLenTotal < 0 || wpp_fileLenTotal > data_Len - 48){
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"WPP file size out of range");
				downloadFileError(-13);
				return ;
			}
			wpp_rawFileData = new byte[wpp_fileLenTotal];
			for(int i=48,j=0;i<48+wpp_fileLenTotal;i++,j++){
				wpp_rawFileData[j] = rawFileData[i];
			}

			Integer size = new Integer(0);
			unsUtil DePackTool = new unsUtil();
			byte []newData;
			// The unpack buffer is ten times the compressed size. An unpacked size larger than
			// this buffer is rejected below.
			newData = new byte[wpp_fileLenTotal*10];
			DePackTool.WppDecompress(wpp_rawFileData,wpp_fileLenTotal, newData, size);
			data_Len = size;
			BluetoothLog.w("BluetoothCommManager","newfileSize:"+size);
			// An unpacked image must hold at least the 16-byte tag and must fit the buffer it was
			// written into.
			if(data_Len < 16 || data_Len > newData.length){
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"WPP unpacked size out of range");
				downloadFileError(-13);
				return ;
			}
			rawFileData = new byte[data_Len];
			BluetoothLog.w("BluetoothCommManager","create new");
			byte p[] = "LANDI-UNS".getBytes();
			for(int i=0;i<"LANDI-UNS".length();i++){
				rawFileData[i]=p[i];
			}
			// Bytes 0-15 are not copied from the unpacked data. They become the "LANDI-UNS" tag
			// with zero padding from the new array. Everything from offset 16 keeps its position,
			// so the UNS header offsets below still apply.
			for(int i=16;i<data_Len;i++){
				rawFileData[i]=newData[i];
			}
			fileType = 3;
		}

		// number of files downloaded successfully
		int i = 0;
		CRC16 crc16 = new CRC16();
		short dataCrc_short;
		byte dataCrc[] = new byte[2];
		if (fileType == 3) {
			
			isUnsFileDownload = true;
			if(data_Len < 20){
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"uns header too short");
				downloadFileError(-13);
				return ;
			}
			dataCrc[0] = rawFileData[16];
			dataCrc[1] = rawFileData[17];
			// The file count is little-endian at bytes 18-19. For example, 0x02 then 0x01 gives
			// 0x0102 = 258. The 0xff00 mask drops the sign extension of a negative high byte.
			fileNum = (int) (rawFileData[18] & 0xff | (int) rawFileData[19] * 256 & 0xff00);
			
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"rawFileData[16]="+ rawFileData[16]
					+",rawFileData[17]="+rawFileData[17]
					+",rawFileData[18]="+ rawFileData[18]
					+",rawFileData[19]="+ rawFileData[19]);
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"((int)rawFileData[18])&0xff="+ ((int)rawFileData[18]&0xff));
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"fileNum="+fileNum);
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"uns_CRC16_hi="+dataCrc[1]+",uns_CRC16_low="+dataCrc[0]);

			// The stored CRC covers everything from byte 18 to the end: the file count, the table
			// and all file data. It does not cover the 16-byte tag or the CRC bytes themselves.
			byte rawDataCrc[]=new byte[data_Len-18];
			for(int m = 18,j=0;m<data_Len;m++,j++){
				rawDataCrc[j] = rawFileData[m];
			}

			dataCrc_short = crc16.getCrc(rawDataCrc);
			dataCrc[0] = (byte)(dataCrc_short & 0xff);
			dataCrc[1] = (byte)((dataCrc_short>>8)&0xff);
			
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"cac_uns_CRC16_hi="+(dataCrc[1]&0xff)+",cac_uns_CRC16_low="+(dataCrc[0]&0xff)+",cac_uns_CRC16="+(dataCrc_short&0xffff));
			// The stored CRC is low byte at 16 and high byte at 17. Any mismatch ends the download
			// with -13 before anything is sent to the device.
			if(dataCrc[0] != rawFileData[16] || dataCrc[1] != rawFileData[17]){
				
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"uns CRC wrong");
				dataArray.clear();
				downloadFlag = false;
				downloadSendFramFlag = false;
				downloadRcvLen = 0;
				needWaitDataTimeout = true;
				mDownloadState =DownloadState.DOWNLOAD_END;
				new Thread(){
					@Override
					public void run() {
						if (dlCallback != null) {
							dlCallback.onDownloadError(-13);
						}
					}
				}.start();
				return ;
			}
				
			// Each file needs a 32-byte entry after the 128-byte header. For example, 3 files need
			// at least 224 bytes. With at most 65535 files the product stays far below int
			// overflow.
			if(32 * fileNum + 128 > data_Len){
				BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"uns file table out of range");
				downloadFileError(-13);
				return ;
			}
			AllFileTotalFrame = 0;
			currentDownloadFrame = 0;
			// file table: 32 bytes per file, offset at 128, length at 132
			for (int k_1 = 128, l = 132; k_1 < (32 * fileNum + 128); k_1 = k_1 + 32, l = l + 32) {
				
				// Each table entry stores its offset and length least significant byte first. For
				// example, bytes 0x00 0x10 0x00 0x00 give 0x1000 = 4096. Each byte is masked into
				// its own lane, so a negative byte cannot spill into higher bits.
				fileOffSet = (int) (rawFileData[k_1 + 3]* 256 * 256 * 256 & 0xFF000000)
						   + (int) (rawFileData[k_1 + 2] * 256 * 256 & 0xFF0000)
						   + (int) (rawFileData[k_1+1] * 256 & 0xFF00)
						   + (int) (rawFileData[k_1] & 0xFF);

				fileLen = (int) (rawFileData[l + 3] * 256 * 256 * 256 & 0xFF000000)
						+ (int) (rawFileData[l + 2] * 256 * 256 & 0xFF0000)
						+ (int) (rawFileData[l + 1] * 256 & 0xFF00)
						+ (int) (rawFileData[l] & 0xFF);

				BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "k=" + ((k_1 - 128) / 32)
								+ ",fileOffSet="+ fileOffSet
								+ ",fileLen="+ fileLen);
							
				// Written as fileLen > data_Len - fileOffSet so the check cannot overflow int. An
				// offset past data_Len makes the right side negative, so the entry is rejected. At
				// least 16 bytes are required because the type tag read just below is 16 bytes
				// long.
				if (fileOffSet < 0 || fileLen < 16 || fileLen > data_Len - fileOffSet) {
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1-128)/32)+",file offset or length out of range");
					downloadFileError(-13);
					return ;
				}
				for (int k = 0; k < 16; k++) {
					
					fileType_Byte[k] = rawFileData[fileOffSet + k];
				}
				try {

					fileTypeString = new String(fileType_Byte, new String("UTF-8"));
					
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1-128)/32)+",fileTypeString="
							+ fileTypeString);
					if (fileTypeString.contains("CTRL")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1- 128)/ 32)+",file is CTRL file");
					} else if (fileTypeString.contains("USER")) {
											
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1- 128)/ 32)+",file is USER file");
					} else if (fileTypeString.contains("PAR")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1-128)/32)+",file is PARA file");
						// PARA files are cut to at most 8192 bytes. The frame total uses the cut
						// length, the same length that is downloaded below.
						if (fileLen > 8192) {
							
							BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1- 128)/ 32)+",PARA file--fileLen=" +fileLen+",set it to 8192");
							fileLen = 8192;
						}else{
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1-128)/32)+",PARA file--fileLen="+fileLen);
						}
					} else if (fileTypeString.contains("FONT")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1- 128)/ 32)+",file is FONT file");
					} else if (fileTypeString.contains("USCFG")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1-128)/ 32)+",file is USCFG file");
					} else if (fileTypeString.contains("DBCFG")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1- 128)/ 32)+",file is DBCFG file");
					} else if (fileTypeString.contains("PMPT")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1- 128)/ 32)+",file is PROMPT file");
					} else if (fileTypeString.contains("BTFW")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1- 128)/ 32)+",file is BTFW file");
					} else if (fileTypeString.contains("GM")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1-128)/ 32)+",file is GM file");
					} else {
						
						BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1-128)/ 32)+",no surport type--0");
						dataArray.clear();
						downloadFlag = false;
						downloadSendFramFlag = false;
						downloadRcvLen = 0;
						needWaitDataTimeout = true;
						mDownloadState =DownloadState.DOWNLOAD_END;
						new Thread(){
							@Override
							public void run() {
								if (dlCallback != null) {
									dlCallback.onDownloadError(-2);
								}
							}
						}.start();
						return ;
					}
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"i="+(0)+",UnsupportedEncodingException--11");
				}
				
				// Frames are 4096 bytes, rounded up. For example, 10000 bytes gives 3 frames. A
				// PARA file of 9000 bytes is capped to 8192 and gives 2 frames.
				int singleFileTotalFrame = (fileLen + 4096 -1)/ 4096;
				AllFileTotalFrame =AllFileTotalFrame + singleFileTotalFrame; 
				BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"k="+((k_1-128)/32)
							+ ",fileLen="+ fileLen
							+ ",singleFileTotalFrame="+ singleFileTotalFrame);
			}
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"AllFileTotalFrame="+AllFileTotalFrame);
					
			dataArray.clear();
			// The start command is 0x70 followed by the CRC, high byte first. For a UNS image this
			// is the stored CRC, which has just been proven equal to the computed one.
			dataArray.add((byte) 0x70);
			dataArray.add(dataCrc[1]);
			dataArray.add(dataCrc[0]);
			downloadSendFramFlag = true;
			needWaitDataTimeout = false;
			
			if(downloadSendData(dataArray,1000)<0){
				
				BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "downloadSendData failed");
				dataArray.clear();
				downloadFlag = false;
				downloadSendFramFlag=false;
				downloadRcvLen = 0;
				needWaitDataTimeout = true;
				mDownloadState =DownloadState.DOWNLOAD_END;
				new Thread(){
					@Override
					public void run() {
						if (dlCallback != null) {
							dlCallback.onDownloadError(-3);
						}
					}
				}.start();
				return;
			}
			BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownLoadCondition block");
		    // This waits at most 10 s for the device's answer. close() re-arms the condition so
		    // that the next block() waits again. Only DOWNLOAD_SEND_OK after the wait lets the
		    // download continue.
		    mDownLoadCondition.block(10000);
		    mDownLoadCondition.close();
		    BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownLoadCondition close");
		    
		    BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownloadState=" + mDownloadState);
		    if(mDownloadState != DownloadState.DOWNLOAD_SEND_OK){
		    	switch (mDownloadState) {
				case DOWNLOAD_TIMEOUT:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+ "DOWNLOAD_TIMEOUT");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				case DOWNLOAD_ERROR:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+ "DOWNLOAD_ERROR");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				default:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+ "default--DOWNLOAD_ERROR");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				}
		    }
		    
		    // This loop re-reads the table without checking bounds again. It depends on every
		    // entry having passed the range check in the loop above, so both loops must read the
		    // same entries.
		    for(;i<fileNum;i++){
				fileOffSet = ((int)rawFileData[128+0+i*32]&0xff) 
						  | ((int)rawFileData[128+1+i*32]*256&0xff00)
						  | ((int)rawFileData[128+2+i*32]*256*256&0xff0000)
						  | ((int)rawFileData[128+3+i*32]*256*256*256&0xff000000);
			 
			  fileLen = ((int)rawFileData[132+0+i*32]&0xff) 
					  | ((int)rawFileData[132+1+i*32]*256&0xff00)
					  | ((int)rawFileData[132+2+i*32]*256*256&0xff0000)
					  | ((int)rawFileData[132+3+i*32]*256*256*256&0xff000000);
			
			  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i 
					  		+ ",fileOffSet="+ fileOffSet
					  		+ ",fileLen=" + fileLen);

			  byte[] fileBytes = new byte[fileLen];
			  for (int m = fileOffSet, j = 0; m < fileOffSet + fileLen; m++, j++) {
				  
				  fileBytes[j] = rawFileData[m];
			  }
			  
			  for(int k = 0;k < 16; k++){
				  fileType_Byte[k] = fileBytes[k];
			  }
			  
			  // This reset keeps a type left from the previous file from carrying over if decoding
			  // throws.
			  fileType = -1;
			  
			  try {
				  fileTypeString = new String(fileType_Byte, new String("UTF-8"));
				  
				  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i
						  				+ ",fileTypeString=" + fileTypeString);
				  
				  if (fileTypeString.contains("CTRL")) {
					  
					  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is CTRL file");
					  fileType = 0;
				  } else if (fileTypeString.contains("USER")) {
					  
					  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is USER file");
					  fileType = 1;
				  } else if (fileTypeString.contains("PAR")) {
					  
					  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is PARA file");
					  fileType = 2;
					  if (fileLen > 8192) {
						  
						  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i
								  + ",PARA file--fileLen=" +fileLen
								  + ",set it to 8192");
						  	fileLen = 8192;
					  } else {
						  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i
								  + ",PARA file--fileLen=" +fileLen);
					  }
				  } else if (fileTypeString.contains("FONT")) {
					  
					  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is FONT file");
					  fileType = 4;
				  } else if (fileTypeString.contains("USCFG")) {
					  
					  BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is USCFG file");
					  fileType = 5;
					} else if (fileTypeString.contains("DBCFG")) {
					  
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is DBCFG file");
						fileType = 6;
					} else if (fileTypeString.contains("PMPT")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is PROMPT file");
						fileType = 7;
					} else if (fileTypeString.contains("BTFW")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is BTFW file");
						fileType = 8;
					} else if (fileTypeString.contains("GM")) {
						
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "i=" + i + ",file is GM file");
						fileType = 9;
					} else {
						
						BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "i=" + i + ",no surport type--0");
						dataArray.clear();
						downloadFlag = false;
						downloadSendFramFlag = false;
						downloadRcvLen = 0;
						needWaitDataTimeout = true;
						mDownloadState =DownloadState.DOWNLOAD_END;
						new Thread(){
							@Override
							public void run() {
								if (dlCallback != null) {
									dlCallback.onDownloadError(-2);
								}
							}
						}.start();
						return ;
					}
				  } catch ( UnsupportedEncodingException e) {
					  
					  e.printStackTrace();
					  BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+"i="+i+",UnsupportedEncodingException--11");
				  }
				 
			  // stop at the first file that fails; the count of downloaded files decides the result below
			  if (fileType == 2) {
				  // Only the first fileLen bytes are sent, so a PARA file cut to 8192 bytes drops
				  // its tail.
				  byte fileBytes_temp[] = new byte[fileLen];
				  
				  for (int j=0; j < fileLen; j++) {
					  fileBytes_temp[j] = fileBytes[j];
				  }
				  
				  if (downLoadSingleFile(fileBytes_temp, fileType,
						fileLen) != 0) {
					  break;
				}
			  } else {
				  
				  if (downLoadSingleFile(fileBytes, fileType, fileLen) != 0) {
					  break;
				}
			}
			// currentDownloadFrame counts the frames of files already completed, using the same
			// rounding as AllFileTotalFrame.
			currentDownloadFrame = currentDownloadFrame + (fileLen+4096-1)/4096;
		    }
		}else{
			   BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+" not uns file");
			   dataCrc_short = crc16.getCrc(rawFileData);
			   dataCrc[0] = (byte)(dataCrc_short & 0xff);
			   dataCrc[1] = (byte)((dataCrc_short>>8)&0xff);
			   BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"0x70+crc-- data_CRC16 = " + (dataCrc_short&0xffff)
				   										+ ",data_CRC16_hi="+(dataCrc[1]&0xff)
				   										+",data_CRC16_low="+(dataCrc[0]&0xff));
			   dataArray.clear();
			   dataArray.add((byte) 0x70);
			   dataArray.add(dataCrc[1]);
			   dataArray.add(dataCrc[0]);
			   downloadSendFramFlag = true;
			   needWaitDataTimeout = false;
			   if(downloadSendData(dataArray,1000)<0){
				   BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "downloadSendData failed-");
				   dataArray.clear();
				   downloadFlag = false;
				   downloadSendFramFlag=false;
				   downloadRcvLen = 0;
				   needWaitDataTimeout = true;
				   mDownloadState =DownloadState.DOWNLOAD_END;
				   new Thread(){
						@Override
						public void run() {
							if (dlCallback != null) {
								dlCallback.onDownloadError(-3);
							}
						}
					}.start();
				return ;
			}
			BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownLoadCondition block");
		    mDownLoadCondition.block(10000);
		    mDownLoadCondition.close();
		    BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownLoadCondition close");
		    
		    BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownloadState=" + mDownloadState);
		    if(mDownloadState != DownloadState.DOWNLOAD_SEND_OK){
				switch (mDownloadState) {
				case DOWNLOAD_TIMEOUT:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+ "DOWNLOAD_TIMEOUT");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				case DOWNLOAD_ERROR:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+ "DOWNLOAD_ERROR");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				default:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()+ "default--DOWNLOAD_ERROR");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				}
		    } 
			currentDownloadFrame = 0;
			isUnsFileDownload = false;
			// This is the same 8192-byte cap for a PARA file downloaded alone. The frame total and
			// the copied bytes both use the capped size.
			if(fileType == 2){
				int size;
				if (data_Len > 8192) {
				BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()
						+ "PARA file--size=" + data_Len
						+ ",set it to 8192");
				size = 8192;
				}else {
					size = data_Len;
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()
							+ "PARA file--fileLen=" + data_Len);
				}
				AllFileTotalFrame = (size + 4096-1)/4096; 
				BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"AllFileTotalFrame="+AllFileTotalFrame);
				byte data_Content_temp[]=new byte[size];
				for(int j=0;j<size;j++){
					data_Content_temp[j]=rawFileData[j];
				}
				if (downLoadSingleFile(data_Content_temp, fileType, size) == 0) {
					i = 1;
				} else {
					i = 0;
				}
			}else{
			AllFileTotalFrame = (data_Len + 4096-1)/4096; 
			BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"AllFileTotalFrame="+AllFileTotalFrame);
			if(downLoadSingleFile(rawFileData, fileType, data_Len) == 0){
				
				i = 1;
			}else{
				i = 0;
			}
			}
		}
		
		BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"fileNum="+fileNum+",i="+i);
		// For a UNS image, i counts the files sent before the first failure. For any other file,
		// fileNum stays 1 and i is 1 or 0. The finish frame is sent only when every file went
		// through.
		if(i == fileNum){
		
			dataArray.clear();

			// The finish frame is sent only after all files, and success is reported only if the
			// device accepts it.
			for(int k = 0;k<downloadFinishData.length;k++){
				dataArray.add(downloadFinishData[k]);
			}
			downloadSendFramFlag = true;
			needWaitDataTimeout = false;
			if(downloadSendData(dataArray,1000)<0){
				BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "downloadSendData failed");
				dataArray.clear();
				downloadFlag = false;
				downloadSendFramFlag=false;
				downloadRcvLen = 0;
				needWaitDataTimeout = true;
				mDownloadState =DownloadState.DOWNLOAD_END;
				new Thread(){
					@Override
					public void run() {
						if (dlCallback != null) {
							dlCallback.onDownloadError(-100);
						}
					}
				}.start();
				return ;
			}
			BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownLoadCondition block");
		    mDownLoadCondition.block(10000);
		    mDownLoadCondition.close();
		    BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownLoadCondition close");
		    
		    BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "mDownloadState=" + mDownloadState);
			if (mDownloadState != DownloadState.DOWNLOAD_SEND_OK) {
				switch (mDownloadState) {
				case DOWNLOAD_TIMEOUT:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()
							+ "DOWNLOAD_TIMEOUT");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				case DOWNLOAD_ERROR:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_ERROR");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				default:
					BluetoothLog.e("BluetoothCommManager", Util.getMethodLine()
							+ "default--DOWNLOAD_ERROR");
					dataArray.clear();
					downloadFlag = false;
					downloadSendFramFlag = false;
					downloadRcvLen = 0;
					needWaitDataTimeout = true;
					mDownloadState = DownloadState.DOWNLOAD_END;
					return;
				}
		    }
		
			BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "Download successful");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState = DownloadState.DOWNLOAD_END;
			new Thread(){
				@Override
				public void run() {
					if (dlCallback != null) {
						dlCallback.onDownloadComplete();
					}
				}
			}.start();
			// Resources are released only on the success path, after the completion callback has
			// been started.
			closeResource();
			return;
	
		}else{
			BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+ "Download failed--" + i+" files downloaded");
			dataArray.clear();
			downloadFlag = false;
			downloadSendFramFlag = false;
			downloadRcvLen = 0;
			needWaitDataTimeout = true;
			mDownloadState =DownloadState.DOWNLOAD_END;
			
			return;
		}
	}

}
