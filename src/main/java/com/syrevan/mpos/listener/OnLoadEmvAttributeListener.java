/*
 * TLV callbacks: a set reports only an Event.SetTLVResEnum, while a get also returns the TLV
 * bytes.
 */
package com.syrevan.mpos.listener;

import com.syrevan.mpos.utils.Event;

public interface OnLoadEmvAttributeListener {
    void OnSetTLV(Event.SetTLVResEnum result);
    void OnGetTLV(byte[] tlv,Event.SetTLVResEnum result);
}
