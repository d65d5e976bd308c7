package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.tms_for_noack.L_hetDownload;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

public class BluetoothManager_noAck extends CommunicationManagerBase {
    /**
     * Static, so every instance reports to the same handler.
     */
    private static Handler mCtrlHandler = null;

    /**
     * Standard Serial Port Profile UUID, used by methods 1 and 3 and the fallback.
     */
    private static final UUID SPP_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private enum UnpackState {
        STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX;
    }

    private enum ProcessState {
        NOTSTART, START, FINISHED;
    }

    private boolean userCloseDevice = false;
    private static Context mContext;
    private static boolean readBlockFlag = false;
    private static boolean isTestMode = false;
    private static short TestMode_RfCommMethodNum = -1;
    private static short TestMode_needPair = -1;
    private static short TestMode_SleepTime = -1;
    private Lock msocketLock = null;
    private Handler mUnpackDataHandler = null;
    private BluetoothCommParam mBluetoothCommParameter = null;
    private L_hetDownload het_download;
    private boolean downloadFlag;
    private BluetoothAdapter mBluetoothAdapter;

    private short rfCommMethod = -1;
    private short sleepTime = -1;
    private short needPair = -1;
    private class SetupConnectionThread extends Thread {
        private final BluetoothDevice device;
        private BluetoothSocket socket;
        private int method1Used, method2Used, connectAttempts;

        @SuppressLint("NewApi")
		public SetupConnectionThread(BluetoothDevice btDevice) {
            device = btDevice;

            method1Used = 0;
            method2Used = 0;
            connectAttempts = 0;

            // 先从文件系统拿配置参数，如果没有，则从base表获取参数
            BluetoothCommParam tBluetoothCommParam = loadBluetoothCommParameterFromFileSystem(mContext);
            if (null == tBluetoothCommParam) {
                BluetoothLog.w("BluetoothCommManager_noAck", "load par from FileSystem failed, load it from base table");

                // Reached only when the file system gives nothing, so mBluetoothCommParameter must
                // be set by then.
                rfCommMethod = mBluetoothCommParameter.XCP_getRfCommMethod();
                sleepTime = mBluetoothCommParameter.XCP_getSleepTime();
                needPair = mBluetoothCommParameter.XCP_getNeedPair();

                BluetoothLog.w("BluetoothCommManager_noAck", "phone model=" + Build.MODEL + ",RfCommMethod=" + rfCommMethod + ",sleepTime=" + sleepTime
                        + ",needPair=" + needPair);

            } else {
                BluetoothLog.w("BluetoothCommManager_noAck", "load par from FileSystem successful");

                rfCommMethod = tBluetoothCommParam.XCP_getRfCommMethod();
                sleepTime = tBluetoothCommParam.XCP_getSleepTime();
                needPair = tBluetoothCommParam.XCP_getNeedPair();

                BluetoothLog.w("BluetoothCommManager_noAck", "phone model=" + Build.MODEL + ",RfCommMethod=" + rfCommMethod + ",sleepTime=" + sleepTime
                        + ",needPair=" + needPair);
            }

            // Test-mode values replace whatever was loaded above, including needPair.
            if (isTestMode) {
                BluetoothLog.w("BluetoothCommManager_noAck", "isTestMode-user parameter:needPair=" + TestMode_needPair + ",rfCommMethod=" + TestMode_RfCommMethodNum + ",sleepTime="
                        + TestMode_SleepTime);
                needPair = TestMode_needPair;
                rfCommMethod = TestMode_RfCommMethodNum;
                sleepTime = TestMode_SleepTime;
            } else {
                BluetoothLog.w("BluetoothCommManager_noAck", "is not in TestMode");
            }
            // Test-mode values apply to one connection only. The flag is cleared here, and the
            // TestMode_ fields are then overwritten with the values just used. They hold those
            // values before the API-level override below.
            isTestMode = false;
            TestMode_needPair = needPair;
            TestMode_SleepTime = sleepTime;
            TestMode_RfCommMethodNum = rfCommMethod;

            int androidSDKVersion = android.os.Build.VERSION.SDK_INT;
            BluetoothLog.w("BluetoothCommManager_noAck", "Build.VERSION.SDK_INT=" + android.os.Build.VERSION.SDK_INT);
            // Below API level 10 the method is forced to 3, whichever value came from the file,
            // the base table or test mode.
            if (androidSDKVersion < 10) {
                BluetoothLog.w("BluetoothCommManager_noAck", "Build.VERSION.SDK_INT<10,use RfCommMethod 3");
                rfCommMethod = 3;
            }

            BluetoothSocket tmp = null;

            try {
                if (rfCommMethod == 1) {
                    BluetoothLog.w("BluetoothCommManager_noAck", "RfCommMethod=1," + "phone model=" + Build.MODEL);
                    method1Used = 1;
                    tmp = ClsUtils.createInsecureRfcommSocketToServiceRecord(btDevice.getClass(), btDevice, SPP_UUID);
                } else if (rfCommMethod == 2) {
                    BluetoothLog.w("BluetoothCommManager_noAck", "RfCommMethod=2," + "phone model=" + Build.MODEL);

                    method2Used = 1;
                    tmp = ClsUtils.createInsecureRfcommSocket(btDevice.getClass(), btDevice, 6);
                } else if (rfCommMethod == 3) {
                    BluetoothLog.w("BluetoothCommManager_noAck", "RfCommMethod=3," + "phone model=" + Build.MODEL);

                    connectAttempts = 1;
                    tmp = btDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                } else {
                    BluetoothLog.w("BluetoothCommManager_noAck", "RfCommMethod is default," + "phone model=" + Build.MODEL);

                    connectAttempts = 1;
                    rfCommMethod = 3;
                    tmp = btDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                }

            } catch (IOException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "create() failed", e);
                tmp = null;
            } catch (IllegalArgumentException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "IllegalArgumentException-", e);
                e.printStackTrace();
                tmp = null;
            } catch (NoSuchMethodException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "NoSuchMethodException-", e);
                e.printStackTrace();
                tmp = null;
            } catch (IllegalAccessException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "IllegalAccessException-", e);
                e.printStackTrace();
                tmp = null;
            } catch (InvocationTargetException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "InvocationTargetException-", e);
                e.printStackTrace();
                tmp = null;
            }
            socket = tmp;
        }

    }

	/**
	 * Stops discovery when its timer fires, so a scan cannot run unbounded.
	 */
	private class ScanTimeoutTask extends TimerTask {
        @Override
        public void run() {
            BluetoothLog.e("BluetoothCommManager_noAck", "ScanTimeoutTask--run()");
            stopDiscovery();
        }
    }

    private class ExchangeThread extends Thread {
        private BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;

        public ExchangeThread(BluetoothSocket tmpSocket) {
            BluetoothLog.w("BluetoothCommManager_noAck", "create ExchangeThread");

            socket = tmpSocket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = tmpSocket.getInputStream();
                tmpOut = tmpSocket.getOutputStream();
            } catch (IOException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "temp sockets not created", e);
            }

            // If getting either stream failed, the field stays null. run() then leaves through its
            // NullPointerException handler on the first available() call.
            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        @Override
		public void run() {
            int read = 0;
            byte[] tmpBuffer = new byte[1024 * 4];

            try {
                while (!userCloseDevice) {
                    // The lock is taken once per pass and must be released on every way out: both
                    // early returns, the end of the pass and each catch block.
                    msocketLock.lock();

                    // 检测蓝牙是否关闭，如果关闭，则上报错误
                    if (!mBluetoothAdapter.isEnabled()) {
                        BluetoothLog.w("BluetoothCommManager_noAck", "BluetoothAdapter is disabled");
                        if (msocketLock != null) {
                            try {
                                msocketLock.unlock();
                            } catch (IllegalMonitorStateException e) {
                                BluetoothLog.e("BluetoothCommManager_noAck", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                            }
                        }

                        // report the link error (arg1 = 20) to the control handler
                        if (!userCloseDevice && mCtrlHandler != null) {
                            Message msg = mCtrlHandler.obtainMessage();
                            msg.arg1 = 20;
                            msg.obj = null;
                            msg.sendToTarget();
                        }
                        return;// 退出线程
                    }
                    // 如果socket正在关闭，则不进行read操作
                    if (socket == null) {
                        msocketLock.unlock();
                        return;
                    }

                    // read() runs only when bytes are already waiting, so a normal pass never
                    // blocks while holding the lock.
                    if (inputStream.available() != 0) {
                        BluetoothLog.w("BluetoothCommManager_noAck", "begin read");

                        // readBlockFlag marks that this thread is inside read() while holding
                        // msocketLock. cancel4() uses it to close the socket without waiting for
                        // the lock, which is what makes a blocked read() return.
                        readBlockFlag = true;

                        BluetoothLog.w("BluetoothCommManager_noAck", "begin read------22222");
                        for (int j = 0; j < tmpBuffer.length; j++) {
                            tmpBuffer[j] = 0;
                        }

                        read = inputStream.read(tmpBuffer);

                        readBlockFlag = false;

                        // tmpBuffer is reused on the next pass, so each message gets its own copy
                        // of exactly the bytes read. For example, 37 bytes read give a 37-byte
                        // array, sent with what = 2 and arg1 = 37.
                        if (read > 0) {
                            byte[] buffer = new byte[read];
                            System.arraycopy(tmpBuffer, 0, buffer, 0, read);
                            BluetoothLog.e("BluetoothCommManager_noAck", "read thread readLen=" + read);

                            // while downloading, the data goes to the download unpacker
                            if (downloadFlag) {
                                if (het_download != null && het_download.mUnpackDataHandler != null) {
                                    het_download.mUnpackDataHandler.obtainMessage(2, read, -1, buffer).sendToTarget();
                                }
                            } else if (mUnpackDataHandler != null) {
                                mUnpackDataHandler.obtainMessage(2, read, -1, buffer).sendToTarget();
                            }
                        }
                    }

                    msocketLock.unlock();
                }

                BluetoothLog.w("BluetoothCommManager_noAck", "user close device, so exit ExchangeThread");
            } catch (IOException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "IOException in ExchangeThread run()");
                if (msocketLock != null) {
                    // The exception may come after this thread has already unlocked. Unlocking a
                    // lock it does not own throws IllegalMonitorStateException, which is caught
                    // here.
                    try {
                        msocketLock.unlock();
                    } catch (IllegalMonitorStateException e1) {
                        BluetoothLog.e("BluetoothCommManager_noAck", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                    }
                }

                if (!userCloseDevice && mCtrlHandler != null) {
                    Message msg = mCtrlHandler.obtainMessage();
                    msg.arg1 = 20;
                    msg.obj = null;
                    msg.sendToTarget();
                }
            } catch (java.lang.NullPointerException npe) {
                npe.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck", "NullPointerException in ExchangeThread run()");
                if (msocketLock != null) {
                    try {
                        msocketLock.unlock();
                    } catch (IllegalMonitorStateException e1) {
                        BluetoothLog.e("BluetoothCommManager_noAck", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.e("BluetoothCommManager_noAck", "unknown Exception in ExchangeThread run()");
                if (msocketLock != null) {
                    try {
                        msocketLock.unlock();
                    } catch (IllegalMonitorStateException e1) {
                        BluetoothLog.e("BluetoothCommManager_noAck", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                    }
                }
            }
        }

        /**
         * Write to the connected OutStream.
         * 
         * @param buffer
         *            The bytes to write
         */
        public void write(byte[] buffer) {
            try {
                outputStream.write(buffer);
            } catch (IOException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "Exception during write", e);
                // A write failure is reported even when userCloseDevice is set, unlike the reports
                // in run().
                if (mCtrlHandler != null) {
                    Message msg = mCtrlHandler.obtainMessage();
                    msg.arg1 = 20;
                    msg.obj = null;
                    msg.sendToTarget();
                }
            }
        }

        public void cancel4() {
            boolean locked = false;

            try {
                BluetoothLog.w("BluetoothCommManager_noAck", "ExchangeThread--cancel()");

                // The reader holds the lock for the whole read, so taking the lock here could wait
                // until data arrives. Closing the socket directly ends the read instead.
                if (readBlockFlag == true) {
                    BluetoothLog.w("BluetoothCommManager_noAck", "ExchangeThread--cancel()" + "--readBlockFlag=" + readBlockFlag);
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }

                } else {
                    try {
                        BluetoothLog.w("BluetoothCommManager_noAck", "time0=" + System.currentTimeMillis());
                        // Waits at most one second for the reader to finish an iteration. The
                        // socket is closed even if the wait times out.
                        locked = msocketLock.tryLock(1, TimeUnit.SECONDS);
                        BluetoothLog.w("BluetoothCommManager_noAck", "time1=" + System.currentTimeMillis());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    BluetoothLog.w("BluetoothCommManager_noAck", "ExchangeThread--cancel()" + "--get socketObjectLock");
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }

                    // Unlock only when tryLock succeeded. Otherwise this thread does not own the
                    // lock.
                    if (locked) msocketLock.unlock();
                }

            } catch (IOException e) {
                BluetoothLog.e("BluetoothCommManager_noAck", "close() of connect socket failed", e);
            }

        }
    }
}
