package com.fennevia.xms.mpos.reader.basic;

/**
 * errorMessage may be null when the status word has no mapped text.
 */
public interface OnErrorListener {
	/**
	 * 错误回调
	 * @param errorCode 错误码
	 * @param errorMessage 错误信息
	 */
	public void onError(int errorCode, String errorMessage);
}
