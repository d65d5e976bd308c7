/*
 * Single callback, onGetSn, that delivers one String value.
 */
package com.syrevan.mpos.listener;

public interface OnGetSnListener {
    void onGetSn(String sn);
}
