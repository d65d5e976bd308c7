/*
 * Delivers raw bytes through onReceiveTwentyOneInfo, or signals an error with no detail.
 */
package com.syrevan.mpos.listener;

public interface OnGetDeviceKSNListener {
    void onReceiveTwentyOneInfo(byte[] data);
    void onReceiveError();
}
