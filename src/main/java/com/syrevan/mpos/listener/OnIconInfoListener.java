/*
 * Icon callbacks: a read returns an info string and an int confirmIcon, while a write reports only
 * success or failure.
 */
package com.syrevan.mpos.listener;

public interface OnIconInfoListener {
    void onGetResult(String iconInfo,int confirmIcon);
    void onWriteSuccess();
    void onWriteFailed();
}
