/*
 * Reports PIN input as an InputPinEntEntity on success or an Event.InputPinFailEnum on failure.
 */
package com.syrevan.mpos.listener;

import com.syrevan.mpos.module.InputPinEntEntity;
import com.syrevan.mpos.utils.Event;

public interface OnInputPinListener {
    void OnInputPinSuccess(InputPinEntEntity info);
    void OnInputPinFail(Event.InputPinFailEnum failEnum);
}
