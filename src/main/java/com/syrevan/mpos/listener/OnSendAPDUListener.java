/*
 * APDU callbacks: the response bytes on success, or an Event.SetTLVResEnum on failure.
 */
package com.syrevan.mpos.listener;

import com.syrevan.mpos.utils.Event;

public interface OnSendAPDUListener {
    void onSendApduResultSuccess(byte[] apduRes);
    void onSendApduResultFail(Event.SetTLVResEnum result);
}
