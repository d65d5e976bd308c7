package com.teltalor.het.comm.api;

import com.teltalor.het.adapter.CommParameter;

/**
 * Used by calibrateCommParameter for progress, the final parameters and text notes.
 */
public interface CalibrateParamCallback {
	/**
	 * 进度回调
	 * @param percent
	 */
	void onProgress(double percent);
	
	/**
	 * 完成回调
	 * @param resultCode
	 * @param params
	 */
	void onComplete(int resultCode, CommParameter params);
	
	void onInformation(String information);
	
}
