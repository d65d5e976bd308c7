/*
 * Terminal callbacks: a TerminalInfoEntity, the battery level as an int percentage, and the app
 * version string.
 */
package com.syrevan.mpos.listener;

import com.syrevan.mpos.module.TerminalInfoEntity;

public interface OnGetTerminalInfoListener {
    void OnGetTerminalInfo(TerminalInfoEntity info);
    void OnReceiveBattery(int batteryPercent);
    void OnGetAppVersion(String version);
}
