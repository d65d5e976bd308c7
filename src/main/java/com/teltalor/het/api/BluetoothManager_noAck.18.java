package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.io.IOException;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

public class BluetoothManager_noAck extends CommunicationManagerBase {

    private Object reconnectObjectLock;
    /**
     * bluetooth adapter request lock
     */
    private Object btaObjectLock;
    private Object btSearchObjectLock;

    private boolean isSearchComplete = false;

    private Lock mSendingLock = null;
    private Lock msocketLock = null;

    private BluetoothAdapter mBluetoothAdapter;

    private DeviceSearchListener sDeviceSearchListener;

    private static Handler mCtrlHandler = null;

    private static boolean readBlockFlag = false;

    private Handler mUnpackDataHandler = null;

    private enum ProcessState {
        NOTSTART, START, FINISHED
    }

    /**
     * Messages with what 1 report completion at most once; isSearchComplete stays set, so a later
     * stopDiscovery or timeout message after the first adds no second discoverComplete call.
     */
    private class SearchHandler extends Handler {
        @SuppressLint("HandlerLeak")
        public SearchHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (btSearchObjectLock) {
                if (msg.what == 1) {
                    if (sDeviceSearchListener != null) {
                        BluetoothLog.w("BluetoothCommManager_noAck", "complete search because stopDiscovery or timeout");
                        if (!isSearchComplete) {
                            sDeviceSearchListener.discoverComplete();
                            isSearchComplete = true;
                        }
                    }
                }
            }

        }
    }

    private class BluetoothAdapterHandler extends Handler {
        public BluetoothAdapterHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            // The adapter is fetched on this handler's looper thread, and notify wakes one thread
            // waiting on btaObjectLock; notify must run while holding that monitor.
            synchronized (btaObjectLock) {
                if (msg.what == 1) {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    btaObjectLock.notify();
                }
            }

        }
    }

    private class UnpackDataThread extends Thread {
        @Override
        public void run() {
            // Looper.prepare must come before the no-argument Handler, which binds to the current
            // thread's looper; mUnpackDataHandler stays null until this thread gets here.
            Looper.prepare();
            mUnpackDataHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    BluetoothLog.w("BluetoothCommManager_noAck", "UnpackDataThread handleMessage data len=:" + msg.arg1);
                    switch (msg.what) {
                        // Only what 2 carries a byte array in obj; a frame parse failure is
                        // reported to the control handler as arg1 7, and dropped if that handler
                        // is null.
                        case 2:
                            byte[] data = (byte[]) (msg.obj);
                            BluetoothLog.w("BluetoothCommManager_noAck", "data len=" + data.length);
                            try {
                                UnPackBluetoothFrame(data, data.length);
                            } catch (FrameParseException e1) {
                                BluetoothLog.e("BluetoothCommManager_noAck", e1.toString());
                                if (mCtrlHandler != null) {
                                    Message ctrlmsg = mCtrlHandler.obtainMessage();
                                    ctrlmsg.arg1 = 7;
                                    ctrlmsg.obj = null;
                                    ctrlmsg.sendToTarget();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            // Blocks for the life of the looper, so run does not return until the looper quits.
            Looper.loop();
        }
    }

    private class SetupConnectionThread extends Thread {

        private int connectAttempts;
        private int method2Used;
        private BluetoothSocket socket;

        /*
         * Closes ongoing connection attempt.
         */
        public void cancel() {
            try {
                BluetoothLog.w("BluetoothCommManager_noAck", "SetupConnectionThread--cancel()");
                // When readBlockFlag is set, the socket is closed without taking msocketLock.
                if (readBlockFlag == true) {
                    BluetoothLog.w("BluetoothCommManager_noAck", "SetupConnectionThread--cancel()--readBlockFlag="
                            + readBlockFlag);
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                } else {
                    boolean getSocketLock = false;
                    try {
                        // Waits at most one second; on timeout or interrupt getSocketLock stays
                        // false and the socket is still closed.
                        getSocketLock = msocketLock.tryLock(
                                1L, TimeUnit.SECONDS);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    BluetoothLog.w("BluetoothCommManager_noAck", "SetupConnectionThread--cancel()--get socketObjectLock");
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }

                    // Unlock only when tryLock succeeded, since releasing a lock this thread does
                    // not hold may throw.
                    if (getSocketLock) {
                        msocketLock.unlock();
                    }
                }
            } catch (IOException e) {
                BluetoothLog.e("BluetoothCommManager_noAck",
                        "unable to close socket,socket during connection failure", e);
            }
        }

    }

    private class DataTimeoutTask extends TimerTask {

        @Override
        public void run() {
            // Takes reconnectObjectLock before mSendingLock; other code holding both should keep
            // this order so neither waits on the other.
            synchronized (reconnectObjectLock) {
                mSendingLock.lock();
                if (mCtrlHandler != null) {
                    Message ctrlmsg = mCtrlHandler.obtainMessage();
                    ctrlmsg.arg1 = 14;
                    ctrlmsg.obj = null;
                    ctrlmsg.sendToTarget();
                }
                mSendingLock.unlock();
            }
        }
    }

    private class ScanTimeoutTask extends TimerTask {

        @Override
        public void run() {
            BluetoothLog.e("BluetoothCommManager_noAck", "ScanTimeoutTask--run()");
            // Runs on the timer thread, not the caller's.
            stopDiscovery();
        }

    }

}
