package com.teltalor.het.api;

import android.annotation.SuppressLint;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.utils.Util;

@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase {

	private static final String TAG = "BluetoothCommManager";

	private DownloadCallback dlCallback;
	private DownloadCallback dlCallback_temp;

	private static enum UnpackState {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX,
	};

	private int downloadVendor;
	private void downLoad_cfg(String filePath, DownloadCallback dlCallback_temp, String hardcfg) {
		BluetoothLog.w(TAG, Util.getMethodLine() + "filePath="+filePath+","+"hardcfg="+hardcfg);
		// Reset on every call so a previous call's vendor never carries over.
		downloadVendor = 0;
		this.dlCallback_temp = dlCallback_temp;
		this.dlCallback = dlCallback_temp;

		// Only all-upper or all-lower suffixes match; mixed case keeps vendor 0.
		if(filePath.endsWith("NLP") || filePath.endsWith("nlp") )
		{
			BluetoothLog.w(TAG, Util.getMethodLine() + "newLand download--1");
			downloadVendor = 1;
		}else if(filePath.endsWith("WPP") || filePath.endsWith("wpp"))
		{
			BluetoothLog.w(TAG, Util.getMethodLine() + "wellpay download--1");
			downloadVendor = 2;
		}

		byte[] fileHeadData = file2Bytes(filePath);
		int fileLen = fileHeadData.length;

		// a single byte signals a read error code instead of file data
		if (fileLen == 1) {
			BluetoothLog.w(TAG, Util.getMethodLine() + "downLoad FileNotFoundException");
			byte b = fileHeadData[0];
			// Read error codes other than 1 or 2 return without any callback.
			switch (b) {
			case 1:
				// Errors are reported on a new thread, so the callback runs after this method has
				// already returned.
				new Thread() {
					@Override
					public void run() {
						if (dlCallback != null)
							dlCallback.onDownloadError(-4);
					}
				}.start();
				break;
			case 2:
				new Thread() {
					@Override
					public void run() {
						if (dlCallback != null)
							dlCallback.onDownloadError(-5);
					}
				}.start();
			}
			return;

		}
		// Files of 2 to 15 bytes are rejected with error -1.
		if (fileLen < 16) {
			BluetoothLog.e(TAG, Util.getMethodLine() + "fileLen<16, no surport this file");
			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null)
						dlCallback.onDownloadError(-1);
				}
			}.start();
			return;
		}

		/*** firstpkg */
		byte[] firstpkg = unsFileFilter(fileHeadData,hardcfg);

		// A one-byte result of 1 means no entry matched hardcfg.
		if (firstpkg.length == 1 && firstpkg[0] == 1) {
			BluetoothLog.e(TAG, Util.getMethodLine() + "NOT_FIND_MATCH_FILE");

			new Thread() {
				@Override
				public void run() {
					if (dlCallback != null)
						dlCallback.onDownloadError(-18);
				}
			}.start();
			return;
		}

		downLoad_old(firstpkg, dlCallback_temp);
	}

	
}
