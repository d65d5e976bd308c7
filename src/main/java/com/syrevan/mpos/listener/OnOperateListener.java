/*
 * Success and failure callback pair with no payload.
 */
package com.syrevan.mpos.listener;

public interface OnOperateListener {
	void OnOperateSuccess();
	void OnOperateFail();
}
