/*
 * Abstract front for the device channels: audio jack, classic Bluetooth and several Bluetooth Low
 * Energy variants. The static getInstance overloads map a DeviceCommunicationChannel to the
 * matching manager singleton. The static searchDevices overloads turn a SearchMode into audio-jack
 * and Bluetooth searches that report found devices and completion through a DeviceSearchListener,
 * keeping the last context and listener in shared static fields. Subclasses implement opening,
 * data exchange, calibration, download and closing, while the concrete printer method opens its
 * own RFCOMM socket to a classic device and writes one newline-terminated message with retries.
 */
package com.teltalor.het.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.teltalor.het.adapter.CommParameter;
import com.teltalor.het.api.BluetoothManager;
import com.teltalor.het.api.BluetoothManager_noAck;
import com.teltalor.het.api.BluetoothManager_raw;
import com.teltalor.het.api.DownloadCallback;
import com.teltalor.het.api.LEBluetoothManager;
import com.teltalor.het.api.LEBluetoothManager_Raw;
import com.teltalor.het.api.LEBluetoothManager_Reliable;
import com.teltalor.het.api.LEBluetoothManager_Vendor;
import com.teltalor.het.api.LEBluetoothManager_VendorRaw;
import com.teltalor.het.control.ICommDebug;
import com.teltalor.het.control.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class CommunicationManagerBase {

    /**
     * Combined modes run both searches on the same listener; see the mode overload of
     * searchDevices.
     */
    public enum SearchMode {
        AUDIOJACK, BLUETOOTH, LEBLUETOOTH, AUDIOJACK_BLUETOOTH, AUDIOJACK_LEBLUETOOTH,
    }

    // 文件下载
    public abstract void downLoad(String deviceID, DownloadCallback downloadCallBack, String fileDir);

    // 新的文件下载模式
    public abstract void newDownload(String deviceID, DownloadCallback downloadCallback);

    // 取消数据下载
    public abstract void cancelDownload();

    public abstract void downLoad(String deviceID,
                                  DownloadCallback downloadCallBack);

    /**
     * discoverOneDevice is called for each found device and discoverComplete ends the search; for
     * searches without classic Bluetooth it is called right after the headset check.
     */
    public interface DeviceSearchListener {
        public void discoverOneDevice(DeviceInfo deviceInfo);

        public void discoverComplete();
    }

    /**
     * Each of the nine channel values has a branch, so null is returned only for a null channel;
     * the context is passed on to the chosen manager's getInstance.
     */
    public static CommunicationManagerBase getInstance(DeviceCommunicationChannel channel, Context context) {
        Log.i("CommunicationManagerBase", "het android SDK version=" + CommunicationManagerBase.getLibVersion());
        if (channel == DeviceCommunicationChannel.AUDIOJACK) {
            return AudioJackManager.getInstance(context);
        } else if (channel == DeviceCommunicationChannel.BLUETOOTH) {
            return BluetoothManager.getInstance(context);
        } else if (channel == DeviceCommunicationChannel.BLUETOOTH_WITH_PROTOCOL_NO_ACK) {
            return BluetoothManager_noAck.getInstance(context);
        } else if (channel == DeviceCommunicationChannel.BLUETOOTH_RAW) {
            return BluetoothManager_raw.getInstance(context);
        } else if (channel == DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY) {
            return LEBluetoothManager.getInstance(context);
        } else if (channel == DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_RAW) {
            return LEBluetoothManager_Raw.getInstance(context);
        } else if (channel == DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_RELIABLE) {
            return LEBluetoothManager_Reliable.getInstance(context);
        } else if (channel == DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR) {
            return LEBluetoothManager_Vendor.getInstance(context);
        } else if (channel == DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW) {
            return LEBluetoothManager_VendorRaw.getInstance(context);
        }
        return null;
    }

    /**
     * Same mapping as the overload above but without a context; what each manager returns when it
     * was never created with one is decided by that manager.
     */
    public static CommunicationManagerBase getInstance(DeviceCommunicationChannel channel) {
        Log.i("CommunicationManagerBase", "het android SDK version=" + CommunicationManagerBase.getLibVersion());
        if (channel == DeviceCommunicationChannel.AUDIOJACK) {
            return AudioJackManager.getInstance();
        } else if (channel == DeviceCommunicationChannel.BLUETOOTH) {
            return BluetoothManager.getInstance();
        } else if (channel == DeviceCommunicationChannel.BLUETOOTH_WITH_PROTOCOL_NO_ACK) {
            return BluetoothManager_noAck.getInstance();
        } else if (channel == DeviceCommunicationChannel.BLUETOOTH_RAW) {
            return BluetoothManager_raw.getInstance();
        } else if (channel == DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY) {
            return LEBluetoothManager.getInstance();
        } else if (channel == DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_RAW) {
            return LEBluetoothManager_Raw.getInstance();
        } else if (channel == DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_RELIABLE) {
            return LEBluetoothManager_Reliable.getInstance();
        } else if (channel == DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR) {
            return LEBluetoothManager_Vendor.getInstance();
        } else if (channel == DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW) {
            return LEBluetoothManager_VendorRaw.getInstance();
        }
        return null;
    }

    private static final String DEBUG_TAG = "CommunicationManagerBase";
    /**
     * Returned by getLibVersion and logged on every getInstance call.
     */
    private static final String libVersion = "V2.5.3.0915";
    /**
     * Overwritten by every searchDevices call, so these fields hold the most recent caller's
     * context and listener.
     */
    private static Context sSearchDeviceContext = null;
    private static DeviceSearchListener sDeviceSearchListener = null;

    /**
     * Returns -4 if the context or listener is null, and the nonzero manager result if a Low
     * Energy search fails to start. Otherwise it returns 0, including for a null mode, which
     * matches no branch.
     */
    public static synchronized int searchDevices(
            final DeviceSearchListener dsl, SearchMode searchMode, Context context, long timeout) {

        Log.d(DEBUG_TAG, "search Devices... mode:" + searchMode);

        if (context == null || dsl == null) {
            Log.e(DEBUG_TAG, "search Devices--ctx==null||dsl==null");
            return -4;
        }


        sSearchDeviceContext = context;
        sDeviceSearchListener = dsl;
        // Low Energy searching goes through LEBluetoothManager, while the classic BLUETOOTH mode
        // goes through the flag overload below, which uses BluetoothManager.
        if (searchMode == SearchMode.LEBLUETOOTH) {
            LEBluetoothManager manager = LEBluetoothManager.getInstance(sSearchDeviceContext);
            Log.e(DEBUG_TAG, "search LEBLUETOOTH...");
            int result = manager.searchDevices(dsl, timeout, sSearchDeviceContext);
            if (result != 0) {
                return result;
            }
        } else if (searchMode == SearchMode.AUDIOJACK) {
            searchDevices(dsl, true, false, timeout, sSearchDeviceContext);
        } else if (searchMode == SearchMode.BLUETOOTH) {
            searchDevices(dsl, false, true, timeout, sSearchDeviceContext);
        } else if (searchMode == SearchMode.AUDIOJACK_BLUETOOTH) {
            searchDevices(dsl, true, true, timeout, sSearchDeviceContext);
        } else if (searchMode == SearchMode.AUDIOJACK_LEBLUETOOTH) {
            LEBluetoothManager manager = LEBluetoothManager.getInstance(sSearchDeviceContext);
            Log.e(DEBUG_TAG, "search AUDIOJACK_LEBLUETOOTH...");
            int result = manager.searchDevices(dsl, timeout, sSearchDeviceContext);
            if (result != 0) {
                return result;
            }
            // Runs only after the Low Energy search returned 0; with bBT false, the audio search
            // calls discoverComplete on the listener as soon as the headset check is done.
            searchDevices(dsl, true, false, timeout, sSearchDeviceContext);
        }
        return 0;
    }

    /**
     * The mode overload can call this one because static synchronized locks the class and Java
     * monitors are reentrant. Returns -4 on a null context or listener, the discovery result if it
     * is nonzero, and 0 otherwise.
     */
    public static synchronized int searchDevices(
            final DeviceSearchListener dsl, boolean bAudio, boolean bBT,
            long timeout, Context context) {

        Log.w(DEBUG_TAG, "searchDevices...");

        if (context == null || dsl == null) {
            Log.e(DEBUG_TAG, "searchDevices--ctx==null||dsl==null");
            return -4;
        }

        sSearchDeviceContext = context;
        sDeviceSearchListener = dsl;

        if (bAudio) {

            Log.e(DEBUG_TAG, "search audioDevices...");

            AudioManager mAudioManager = (AudioManager) sSearchDeviceContext
                    .getSystemService(Context.AUDIO_SERVICE);

            // 通过该方法取得耳机插入状态(true表示插入耳机)
            Log.e(DEBUG_TAG, "isWiredHeadsetOn:" + mAudioManager.isWiredHeadsetOn());

            // A wired headset is the only test; the reported device has the AUDIOJACK channel with
            // null name and identifier, so one jack device cannot be told from another.
            if (mAudioManager.isWiredHeadsetOn()) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setDevChannel(DeviceCommunicationChannel.AUDIOJACK);
                deviceInfo.setName(null);
                deviceInfo.setIdentifier(null);
                sDeviceSearchListener.discoverOneDevice(deviceInfo);
            }


        }

        // With bBT true, discoverComplete is left to the classic discovery; with it false, it is
        // called here at once, so an AUDIOJACK search reports at most one device followed by
        // completion.
        if (bBT) {

            Log.e(DEBUG_TAG, "search bluetoothDevices...");

            BluetoothManager manager = BluetoothManager
                    .getInstance(sSearchDeviceContext);
            int result = manager.startDiscovery(sDeviceSearchListener,
                    timeout, sSearchDeviceContext);
            if (result != 0) {
                return result;
            }
        } else {
            sDeviceSearchListener.discoverComplete();
        }
        return 0;

    }

    /**
     * Stops at most one kind of search: classic discovery when the no-argument
     * BluetoothManager.getInstance returns a manager, and Low Energy searching only when it
     * returns null.
     */
    public static synchronized void stopSearchDevices() {

        BluetoothManager manager_Bluetooth = BluetoothManager.getInstance();

        LEBluetoothManager manager_LEBluetooth = LEBluetoothManager.getInstance();

        if (manager_Bluetooth == null) {
            if (manager_LEBluetooth != null) {
                manager_LEBluetooth.stopSearching();
            }
        } else {
            manager_Bluetooth.stopDiscovery();
        }
    }

    /** 获取库版本号 */
    public static String getLibVersion() {
        return libVersion;
    }

    public abstract boolean isConnected();

    public abstract DeviceCommunicationChannel getDeviceCommunicationChannel();

    public abstract void breakOpenProcess();

    // 通信模式：主从、双工
    public enum CommunicationMode {
        MODE_MASTERSLAVE, MODE_DUPLEX
    }

    public enum DeviceCommunicationChannel {
        AUDIOJACK, BLUETOOTH, BLUETOOTH_WITH_PROTOCOL_NO_ACK, BLUETOOTH_RAW, BLUETOOTH_LOW_ENERGY, BLUETOOTH_LOW_ENERGY_RAW, BLUETOOTH_LOW_ENERGY_RELIABLE, BLUETOOTH_LOW_ENERGY_VENDOR_RAW, BLUETOOTH_LOW_ENERGY_VENDOR
    }

    // 当前的通信方式
    public abstract int getCommunicationMode();

    public abstract int openDevice(String address);

    public abstract int openDevice(String address,
                                   CommunicationCallBack communicationCallBack);

    public abstract int openDevice(String address, CommParameter communicationParameter,
                                   CommunicationCallBack communicationCallBack, CommunicationMode communicationMode);

    public abstract int openDevice(String address,
                                   CommunicationCallBack communicationCallBack,
                                   CommunicationMode communicationMode);

    public abstract int openDevice(String address,
                                   CommunicationCallBack communicationCallBack,
                                   CommunicationMode communicationMode, int timeout, int repeatTime);

    public abstract int openDeviceWithSetpin(String address, String pin,
                                             CommunicationCallBack communicationCallBack);

    public abstract int openDeviceWithSetpin(String address, String pin,
                                             CommunicationCallBack communicationCallBack, CommunicationMode communicationMode);

    public abstract int openDevice(String address, CommParameter communicationParameter);

    // 数据交换
    public abstract int exchangeData(List<Byte> writeData, long timeout);

    // 数据交换，结果通过回调返回
    public abstract int exchangeData(List<Byte> writeData, long timeout,
                                     CommunicationCallBack ccb);

    // 设备校准函数
    public abstract boolean calibrateCommParameter(String inputString,
                                                   CalibrateParamCallback calibrateCB);

    // 设备取消校准的函数
    public abstract void stopCalibrate();

    // 取消数据交换
    public abstract int cancelExchange();

    public abstract void closeDevice();

    public abstract void closeResource();

    public abstract ArrayList<DeviceInfo> getBondedDevices();

    /**
     * Hands out the shared Logger instance as an ICommDebug.
     */
    public static ICommDebug getLogCtrl() {
        return Logger.shareInstance();
    }

    /**
     * Returns 0 once an attempt succeeds and -2 if Bluetooth is off and enable() returns false.
     * Returns -1 for an address that fails the adapter's format check, or after three failed
     * attempts. Each attempt blocks the caller for about two seconds after connecting or failing.
     */
    public int printer(String deviceID, byte[] writeData) {
        if (!BluetoothAdapter.checkBluetoothAddress(deviceID)) {
            Log.e(DEBUG_TAG, "bluetooth device is not legal," + deviceID);
            return -1;
        }

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            boolean bluetoothOpenRet;
            // enable() only starts turning the adapter on; the code does not wait for it to finish
            // before connecting.
            bluetoothOpenRet = BluetoothAdapter.getDefaultAdapter().enable();
            if (!bluetoothOpenRet) {
                return -2;
            }
        }

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceID);

        boolean printResult;
        int printCounter = 0;

        // 最多尝试3次
        do {
            // Reset on each pass; only an IOException from connect, write, flush or close clears
            // it.
            printResult = true;
            BluetoothSocket socket = null;
            try {
                // Discovery is cancelled before each connect because an ongoing discovery slows a
                // Bluetooth connection.
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                socket = device.createRfcommSocketToServiceRecord(
                        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

                socket.connect();
                // Copies the data into a buffer one byte longer and ends it with '\n'; three bytes
                // become four, the last being 10.
                byte[] temp = new byte[writeData.length + 1];
                System.arraycopy(writeData, 0, temp, 0, writeData.length);
                temp[temp.length - 1] = '\n';
                socket.getOutputStream().write(temp);
                socket.getOutputStream().flush();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // An IOException from close also counts as a failed attempt, so the next pass
                // sends the data again.
                socket.close();
            } catch (IOException e1) {
                printResult = false;
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                Log.e(DEBUG_TAG, "Error" + e1.toString() + "\nREPEAT");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Counts only failed attempts; with the limit of 3 in the loop condition there are
                // at most three connects, each failure followed by a two-second pause.
                printCounter++;
            }

        } while (!printResult && printCounter < 3);

        // printResult is true only if the last attempt finished without an IOException.
        if (printResult) {
            return 0;
        } else {
            return -1;
        }
    }

}
