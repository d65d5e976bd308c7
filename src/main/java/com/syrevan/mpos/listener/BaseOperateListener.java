/*
 * Declares success and failure callbacks, each in a form with a message string and a form without
 * one.
 */
package com.syrevan.mpos.listener;

public interface BaseOperateListener {
	void OnOperateSuccess(String msg);
	void OnOperateSuccess();
	void OnOperateFail(String msg);
	void OnOperateFail();
}
