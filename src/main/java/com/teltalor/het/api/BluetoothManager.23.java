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

@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase {

    /**
     * The receive parser's states, in the order fields appear in a frame: STX, type, number high
     * and low byte, length high and low byte, data, LRC, ETX.
     */
    private enum UnpackState {
        STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
    }

    private enum ProgressState {
        NOTSTART, START, FINISHED
    }

    /****************************************
     * Private variable
     ***************************************/

    private Lock mSendingLock = null;

    /**
     * Static, so it is shared by every instance. cancel3 reads it to choose how to close the
     * socket.
     */
    private static boolean readBlockFlag = false;

    private Lock msocketLock = null;

    private static Handler mCtrlHandler = null;

    private boolean isSearchComplete = false;

    private Handler mUnpackDataHandler = null;

    private Object reconnectObjectLock = new Object();

    private DeviceSearchListener sDeviceSearchListener = null;

    private BluetoothAdapter mBluetoothAdapter = null;

    private Object btaObjectLock = new Object();

    private Object btSearchObjectLock = new Object();

    /***************************************
     * Private thread
     ****************************************/

    /******
     * SetupConnectionThread
     ******/

    private class SetupConnectionThread extends Thread {

        private BluetoothSocket socket;
        private int connectAttempts;

        /**
         * Closes the socket that is still being set up. If a read is blocked, the socket is closed
         * without taking msocketLock, which would not be free. Otherwise the method waits up to
         * one second for the lock and closes the socket even if it never gets it.
         */
        public void cancel3() {
            try {
                BluetoothLog.w("BluetoothCommManager",
                        "SetupConnectionThread--cancel()");

                if (readBlockFlag == true) {
                    BluetoothLog
                            .w("BluetoothCommManager",
                                    "SetupConnectionThread--cancel()--readBlockFlag="
                                            + readBlockFlag);
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }

                } else {
                    boolean superlock = false;
                    try {
                        superlock = msocketLock.tryLock(1,
                                TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BluetoothLog.w("BluetoothCommManager",
                            "SetupConnectionThread--cancel()--get socketObjectLock");

                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }

                    // Unlock only when tryLock succeeded; unlocking a lock this thread does not
                    // hold throws IllegalMonitorStateException.
                    if (superlock) {
                        msocketLock.unlock();
                    }
                }
            } catch (IOException e) {
                BluetoothLog.e("BluetoothCommManager",
                        "unable to close socket,socket during connection failure", e);
            }
        }

    }

    /******
     * UnpackDataThread
     ******/
    private class UnpackDataThread extends Thread {
        @Override
        public void run() {

            // Looper.prepare must come before the no-argument Handler, which binds to this
            // thread's looper. Without it the Handler constructor throws.
            Looper.prepare();

            mUnpackDataHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    Message send_msg = null;

                    BluetoothLog.w("BluetoothCommManager",
                            "UnpackDataThread handleMessage data len=:"
                                    + msg.arg1);
                    switch (msg.what) {

                        case 2:
                            byte[] rxData = (byte[]) msg.obj;

                            BluetoothLog.w("BluetoothCommManager", "data len=" + rxData.length);
                            try {
                                UnPackBluetoothFrame(rxData, rxData.length);
                            } catch (FrameParseException e) {
                                BluetoothLog.e("BluetoothCommManager", e.toString());
                                // Parse errors go to the control handler as arg1 7; msg.what is
                                // left at its default. The report is dropped when no control
                                // handler is set.
                                if (mCtrlHandler != null) {

                                    send_msg = mCtrlHandler.obtainMessage();
                                    send_msg.arg1 = 7;
                                    send_msg.obj = null;
                                    send_msg.sendToTarget();
                                }
                            }

                            break;

                        default:
                            break;
                    }
                }

            };

            // Blocks here and processes messages until the looper quits, so frame parsing runs on
            // this thread only.
            Looper.loop();

        }

    }

    /******
     * WaitAckTimeoutTask
     *******/
    private class WaitAckTimeoutTask extends TimerTask {

        @Override
        public void run() {
            Message send_msg = null;
            // Holding mSendingLock keeps the timeout report from interleaving with a send in
            // progress.
            mSendingLock.lock();//Don't allow interruption

            BluetoothLog.w("BluetoothCommManager",
                    "WaitAckTimeoutTask--DeviceState=" + getDeviceState());

            // The ack timeout is reported only in device states 3 and 5. In any other state it is
            // dropped.
            if (getDeviceState() == 3 || getDeviceState() == 5) {
                if (mCtrlHandler != null) {
                    BluetoothLog.w("BluetoothCommManager",
                            "WaitAckTimeoutTask-send ack timeout error handle event");

                    send_msg = mCtrlHandler.obtainMessage();
                    send_msg.arg1 = 5;
                    send_msg.obj = null;
                    send_msg.sendToTarget();

                }
            }

            mSendingLock.unlock();
        }

    }

    /******
     * WaitDataTimeoutTask
     *******/
    private class WaitDataTimeoutTask extends TimerTask {

        @Override
        public void run() {
            Message send_msg = null;

            // Takes reconnectObjectLock before mSendingLock. Any other code that holds both must
            // take them in the same order, or the two threads can deadlock.
            synchronized (reconnectObjectLock) {
                mSendingLock.lock();//Don't allow interruption

                if (mCtrlHandler != null) {

                    BluetoothLog.w("BluetoothCommManager",
                            "WaitDataTimeoutTask-send data timeout error handle event");

                    send_msg = mCtrlHandler.obtainMessage();
                    send_msg.arg1 = 14;
                    send_msg.obj = null;
                    send_msg.sendToTarget();

                }
                mSendingLock.unlock();
            }
        }

    }

    /******
     * AdapterHandler
     *******/
    private class AdapterHandler extends Handler {
        public AdapterHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (btaObjectLock) {
                switch (msg.what) {
                    case 1:
                        //get default BluetoothAdapter
                        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                        // The waiter must wait on btaObjectLock. notify wakes only one waiter, and
                        // only a message with what 1 wakes it.
                        btaObjectLock.notify();// tell the waiting thread mBluetoothAdapter is initialized
                        break;

                    default:
                        break;
                }
            }
        }
    }


    /******
     * SearchCompleteHandler
     *******/
    private class SearchCompleteHandler extends Handler {
        @SuppressLint("HandlerLeak")
        public SearchCompleteHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (btSearchObjectLock) {
                switch (msg.what) {
                    case 1: //complete because stopDiscovery or timeout
                        if (sDeviceSearchListener != null) {
                            BluetoothLog.w("BluetoothCommManager", "complete search because stopDiscovery or timeout! isSearchComplete:" + isSearchComplete);
                            // The flag makes discoverComplete fire at most once while
                            // isSearchComplete stays true, whether stopDiscovery or the timeout
                            // arrives first.
                            if (!isSearchComplete) {
                                isSearchComplete = true;
                                sDeviceSearchListener.discoverComplete();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
