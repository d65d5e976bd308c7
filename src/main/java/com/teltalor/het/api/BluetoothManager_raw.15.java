package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.io.IOException;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

public class BluetoothManager_raw extends CommunicationManagerBase {
	private BluetoothAdapter mBluetoothAdapter;

    private Object btSearchObjectLock;
    private Object reconnectObjectLock;
    private Object btaObjectLock;/*bluetooth Adapter*/

    private Lock mSendingLock = null;
    private Lock msocketLock = null;
    private boolean isSearchComplete = false;
    private static boolean readBlockFlag = false;

    private static Handler mCtrlHandler = null;//用做重连的

    private CommunicationManagerBase.DeviceSearchListener sDeviceSearchListener;

    private enum TaskState {
        NOTSTART,
        START,
        FINISHED
    }

	private class AdapterHandler extends Handler {

		public AdapterHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			synchronized (btaObjectLock) {
				if (msg.what == 1) {
					// Fetches the adapter on this handler's Looper thread, then wakes one thread
					// waiting on btaObjectLock.
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					btaObjectLock.notify();
				}
			}
		}
	}

    private class SearchCompleteHandler extends Handler {
        @SuppressLint("HandlerLeak")
        public SearchCompleteHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (btSearchObjectLock){
                //搜索完成
                if (msg.what == 1){
                    if (sDeviceSearchListener!= null){
                        BluetoothLog.w("BluetoothCommManager_raw","complete search because stopDiscovery or timeout");
                        // The flag makes discoverComplete fire at most once while it stays true,
                        // even if several completion messages arrive.
                        if (!isSearchComplete){
                            sDeviceSearchListener.discoverComplete();
                            isSearchComplete = true;
                        }
                    }
                }
            }

        }
    }


    private class CallbackThread extends Thread{
        @Override
        public void run() {
            // The Looper must be prepared before the Handler is created, since new Handler() binds
            // to this thread's Looper; mCallbackHandler stays null until this runs.
            Looper.prepare();
            mCallbackHandler = new Handler(){
                @Override
                public void handleMessage(Message msg){
                    Log.d("BluetoothCommManager_raw","CallbackThread handleMessage msg.what=:"+msg.what);
                    if(msg.what == 1){
                        // Messages with what 1 must carry a byte array in obj.
                        byte[] e = (byte[]) msg.obj;
                        Log.d("BluetoothCommManager_raw","Callback data len="+e.length);
                        if (mCallback != null) {
                            mCallback.onReceive(e);
                        }
                    }
                }
            };
            // Blocks here, delivering callbacks on this thread until the Looper quits.
            Looper.loop();
        }
    }

    private class ScanTimeoutTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread, not the caller's.
            BluetoothLog.e("BluetoothCommManager_raw", "ScanTimeoutTask--run()");
            stopDiscovery();
        }
    }

    private class SetupConnectionThread extends Thread{
        private BluetoothSocket socket;
        private int connectResult;
        private int connectState;
        public void cancel7() {

            try {
                BluetoothLog.w("BluetoothCommManager_raw", "SetupConnectionThread--cancel()");
                // While readBlockFlag is set, the socket is closed without taking msocketLock.
                if (readBlockFlag) {
                    BluetoothLog.w("BluetoothCommManager_raw", "SetupConnectionThread--cancel()--readBlockFlag=" + readBlockFlag);
                    if(socket != null){
                        socket.close();
                        this.socket = null;
                    }
                } else {
                    boolean locked = false;
                    try {
                        // Waits at most one second for msocketLock, then closes the socket whether
                        // or not the lock was obtained.
                        locked = msocketLock.tryLock(1, TimeUnit.SECONDS);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    BluetoothLog.w("BluetoothCommManager_raw", "SetupConnectionThread--cancel()--get socketObjectLock");
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                    // Unlocks only if tryLock succeeded, so a timed-out or interrupted wait never
                    // releases a lock this thread does not hold.
                    if (locked) {
                        msocketLock.unlock();
                    }
                }

            } catch (IOException e) {
                BluetoothLog.e("BluetoothCommManager_raw", "unable to close socket,socket during connection failure", e);
            }
        }

    }

    private class DataTimeoutTask extends TimerTask {
        @Override
        public void run() {
            // Takes reconnectObjectLock before mSendingLock; code that holds both should keep this
            // order.
            synchronized (reconnectObjectLock) {
                mSendingLock.lock();
                // With no control handler set, the timeout sends nothing.
                if (null != mCtrlHandler) {
                    Message ctrlMsg = mCtrlHandler.obtainMessage();
                    ctrlMsg.arg1 = 14;
                    ctrlMsg.obj = null;
                    ctrlMsg.sendToTarget();
                }
                mSendingLock.unlock();
            }
        }
    }
}
