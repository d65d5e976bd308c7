/*
 * Lazily creates one shared BluetoothClient and returns that same instance on every later call.
 */
package com.talnevel.poslib.bluetooth;

import android.content.Context;

import com.inuker.bluetooth.library.BluetoothClient;

public class BtClientManager {

    private static volatile BluetoothClient mClient;

    public static BluetoothClient getClient(Context context) {

        if (mClient == null) {
            synchronized (BtClientManager.class) {
                // Rechecked under the lock so that racing first callers build only one client.
                if (mClient == null) {
                    mClient = new BluetoothClient(context);
                }
            }
        }
        return mClient;
    }
}
