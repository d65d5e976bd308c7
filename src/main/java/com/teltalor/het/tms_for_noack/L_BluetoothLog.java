package com.teltalor.het.tms_for_noack;

import com.teltalor.het.api.BluetoothLog;

/**
 * The download library's name for api.BluetoothLog (the same class).
 */
public class L_BluetoothLog extends BluetoothLog {

    public static void i(String tag, String msg) {
        d(tag, msg);
    }
}
