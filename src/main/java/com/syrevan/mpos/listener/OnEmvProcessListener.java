/*
 * Reports an EMV process either as an EmvCardInfoEntity on success or as an Event.EmvResEnum on
 * failure.
 */
package com.syrevan.mpos.listener;

import com.syrevan.mpos.module.EmvCardInfoEntity;
import com.syrevan.mpos.utils.Event;

public interface OnEmvProcessListener {
	void OnEmvProcessSuccess(EmvCardInfoEntity info);
	void OnEmvProcessFail(Event.EmvResEnum result);
}
