package com.teltalor.het.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.teltalor.het.comm.api.CalibrateParamCallback;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.tms_for_noack.L_BluetoothLog;
import com.teltalor.het.tms_for_noack.L_hetDownload;
import java.util.TimerTask;

/**
 * Bluetooth communication manager for the no-ack protocol channel. Opening, calibration and
 * downloads run synchronously on the caller's thread, while results reach the callbacks on
 * short-lived new threads.
 */
public class BluetoothManager_noAck extends CommunicationManagerBase {

    /**
     * These test-mode values start at -1. They are used only to build the parameter reported when
     * calibration succeeds with the default number 0.
     */
    private static short TestMode_RfCommMethodNum = -1;
    private static short TestMode_needPair = -1;
    private static short TestMode_SleepTime = -1;

    private BluetoothSocket mBluetoothSocket;
    private BluetoothCommParam mBluetoothCommParam;
    private BluetoothAdapter mBluetoothAdapter;

    /************************************************************************************************/
    /**
     * 定时器---超时自动停止搜索
     */
    private class ScanTimeoutTask extends TimerTask {
        @Override
        public void run() {
            BluetoothLog.e("BluetoothCommManager_noAck", "ScanTimeoutTask--run()");
            stopDiscovery();
        }
    }
    /************************************************************************************************/

    private boolean mOpenState = false;

    @Override
    public boolean isConnected() {
        return mOpenState;
    }

    private boolean isBreakOpenProcess;

    @Override
    public void breakOpenProcess() {
        BluetoothLog.w("BluetoothCommManager_noAck", "breakOpenProcess");
        isBreakOpenProcess = true;
    }

    @Override
    public int openDevice(String identifier, com.teltalor.het.adapter.CommParameter param) {
        BluetoothLog.w("BluetoothCommManager_noAck", "openDevice(identifier, param) begin!");
        return tryOpenDevice(identifier, param.getBluetoothCommParam());
    }

    @Override
    public int openDevice(String identifier, com.teltalor.het.adapter.CommParameter param, CommunicationCallBack cb,
            CommunicationMode mode) {
        BluetoothLog.w("BluetoothCommManager_noAck", "openDevice(identifier,param, cb, mode) begin!");
        return tryOpenDevice(identifier, param.getBluetoothCommParam(), cb, mode);
    }

    private boolean isCalibrating;
    private boolean isStopCalibrate;

    @Override
    public void stopCalibrate() {
        BluetoothLog.w("BluetoothCommManager_noAck", "stopCalibrate()");
        isStopCalibrate = true;
    }

    private CalibrateParamCallback mCpCallback;

    private String mCpCallbackInfo;
    private double mCpCallbackProgress;
    private double mCpCallbackSum;

    @Override
    public boolean calibrateCommParameter(String identifier, CalibrateParamCallback cpcb) {
        BluetoothLog.w("BluetoothCommManager_noAck", "calibrateCommParameter begin!!");
        // This is stored before the guards, and the worker threads read this field rather than
        // cpcb. They report to whichever callback was stored last.
        mCpCallback = cpcb;

        if (identifier == null) {
            if (cpcb != null) {
                BluetoothLog.w("BluetoothCommManager_noAck", "calibrateCommParameter--identifiers==null");
                mCpCallbackInfo = "identifiers==null";
                // Copied into a local so the thread sends the message as it was when queued; later
                // iterations overwrite mCpCallbackInfo.
                String in = mCpCallbackInfo;
                new Thread() {
                    public void run() {
                        mCpCallback.onInformation(in);
                        mCpCallback.onComplete(-1, null);
                    }
                }.start();
            }
            isCalibrating = false;
            return false;
        }

        // Rejects a second run while isCalibrating is set. The running calibration keeps going.
        if (isCalibrating) {
            if (cpcb != null) {
                BluetoothLog.w("BluetoothCommManager_noAck", "calibrateCommParameter--is Calibrating now, can't calibrate again!");
                mCpCallbackInfo = "is Calibrating now, can't calibrate again!";
                String in = mCpCallbackInfo;
                new Thread() {
                    public void run() {
                        mCpCallback.onInformation(in);
                        mCpCallback.onComplete(-2, null);
                    }
                }.start();
            }
            return false;
        }

        isCalibrating = true;
        isStopCalibrate = false;

        // sum1: total weight of all parameter numbers, used to compute progress
        double sum1 = 0;
        // Sum of the numbers tried so far. Progress is sum2 × 100 / 78, so after trying 0 to 3 it
        // is 6 × 100 / 78 ≈ 7.7, and only number 12 reaches 100. Later numbers weigh more.
        double sum2 = 0;
        for (int n = 0; n <= 12; n++) {
            sum1 += n;
        }

        for (int i = 0; i <= 12; i++) {
            // The stop flag is checked only here, so a stop request takes effect after the current
            // attempt, including its sleep and open, has finished.
            if (isStopCalibrate) {
                BluetoothLog.w("BluetoothCommManager_noAck", "calibrateCommParameter--exit beacuse stopCalibrate()");
                if (cpcb != null) {
                    mCpCallbackInfo = "stopCalibrate successful";
                    String in = mCpCallbackInfo;
                    new Thread() {
                        public void run() {
                            mCpCallback.onInformation(in);
                            mCpCallback.onComplete(-4, null);
                        }
                    }.start();
                }
                isCalibrating = false;

                return false;
            }
            mBluetoothCommParam = new BluetoothCommParam((short) i);
            BluetoothLog.w("BluetoothCommManager_noAck", "calibrateCommParameter--try use PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber());
            sum2 += i;
            if (cpcb != null) {
                if (i == 0) {
                    mCpCallbackInfo = "try use PARAMETER_NUMBER_DEFAULT to open";
                } else {
                    mCpCallbackInfo = "try use PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " to open";
                }
                // These fields are read when the thread runs, not copied like the message. A
                // thread that starts late can report a later iteration's progress.
                mCpCallbackProgress = sum2;
                mCpCallbackSum = sum1;

                String in = mCpCallbackInfo;
                new Thread() {
                    public void run() {
                        mCpCallback.onInformation(in);
                        mCpCallback.onProgress((mCpCallbackProgress * 100) / mCpCallbackSum);
                    }
                }.start();
            }
            // Closes whatever the previous attempt opened before trying the next parameter.
            closeResource();
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(identifier);

            // remove an existing bond before trying this parameter
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                // A failed or throwing removeBond is only logged; the attempt still goes ahead.
                try {
                    if (!ClsUtils.removeBond(device.getClass(), device)) {
                        BluetoothLog.w("BluetoothCommManager_noAck", "cancel pair failed");
                    } else {
                        BluetoothLog.w("BluetoothCommManager_noAck", "cancel pair Success");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BluetoothLog.w("BluetoothCommManager_noAck", "cancel pair Exception");
                }
            } else {
                BluetoothLog.w("BluetoothCommManager_noAck", "not paired");
            }
            try {
                // A 3 s pause before every open attempt, whether or not a bond was removed.
                Thread.sleep(3000l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Returns 0 on success.
            if (tryOpenDevice(identifier, mBluetoothCommParam) == 0) {
                BluetoothLog.w("BluetoothCommManager_noAck",
                        "calibrateCommParameter--PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " is ok");

                // Calibration only finds a working parameter; the device is left closed even on
                // success.
                closeResource();

                if (cpcb != null) {
                    if (i == 0) {
                        // When the default number 0 succeeds, the reported parameter is rebuilt
                        // from the test-mode statics instead of number 0. This happens only when a
                        // callback was given.
                        mBluetoothCommParam = new BluetoothCommParam(TestMode_RfCommMethodNum, TestMode_SleepTime, TestMode_needPair);
                        mCpCallbackInfo = "PARAMETER_NUMBER_DEFAULT is ok";
                    } else {
                        mCpCallbackInfo = "PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " is ok";
                    }
                    String in = mCpCallbackInfo;
                    new Thread() {
                        public void run() {
                            mCpCallback.onInformation(in);
                            mCpCallback.onProgress(100);
                            com.teltalor.het.adapter.CommParameter new_cp = new com.teltalor.het.adapter.CommParameter(mBluetoothCommParam,
                                    com.teltalor.het.adapter.CommParameter.CommParamType.TYPE_BLUETOOTH);
                            mCpCallback.onComplete(0, new_cp);
                        }
                    }.start();
                    isCalibrating = false;
                    return true;
                } else {
                    BluetoothLog.w("BluetoothCommManager_noAck", "calibrateCommParameter--cpcb=null,return directly");
                    isCalibrating = false;
                    return true;
                }
            } else {
                BluetoothLog.w("BluetoothCommManager_noAck",
                        "calibrateCommParameter--PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " is failed");
                if (cpcb != null) {
                    if (i == 0) {
                        mCpCallbackInfo = "PARAMETER_NUMBER_DEFAULT is failed";
                    } else {
                        mCpCallbackInfo = "PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " is failed";
                    }

                    String in = mCpCallbackInfo;
                    new Thread() {
                        public void run() {
                            mCpCallback.onInformation(in);
                        }
                    }.start();
                    // A failed number sends only an information message; there is no progress or
                    // completion until a later number succeeds or all fail.
                    continue;
                }
                continue;
            }
        }
        // Reached only after all 13 numbers have failed.
        BluetoothLog.w("BluetoothCommManager_noAck", "calibrateCommParameter--sorry...all para is failed,");
        if (cpcb != null) {
            mCpCallbackInfo = "all PARAMETER_NUMBER failed";
            String in = mCpCallbackInfo;
            new Thread() {
                public void run() {
                    mCpCallback.onInformation(in);
                    mCpCallback.onComplete(-3, null);
                }
            }.start();
        }
        isCalibrating = false;
        return false;
    }

    private DownloadCallback dlCallback_temp;
    private L_hetDownload het_download;
    private boolean downloadFlag;

    @Override
    public void newDownload(String type, DownloadCallback dl) {
    }

    /**
     * Blocks the caller for the whole transfer. Not-open (-6) and already-downloading (-7) go to
     * dl on a new thread. A non-zero result from het_download is only logged here.
     */
    @Override
    public void downLoad(String filePath, DownloadCallback dl, String type) {
        dlCallback_temp = dl;
        if (!mOpenState) {
            BluetoothLog.e("BluetoothCommManager_noAck", "downLoad-1-: Device is not open");
            new Thread() {
                public void run() {
                    if (dlCallback_temp != null) {
                        dlCallback_temp.onDownloadError(-6);
                    }
                }
            }.start();
            return;
        }
        if (downloadFlag) {
            BluetoothLog.e("BluetoothCommManager_noAck", "downLoad-2-: is downloading state,you cann't download again");
            new Thread() {
                public void run() {
                    if (dlCallback_temp != null) {
                        dlCallback_temp.onDownloadError(-7);
                    }
                }
            }.start();
            return;
        }
        // Set before the transfer starts and cleared at the end, so a second call in between gets
        // -7.
        downloadFlag = true;
        // Uses the socket from the last successful open.
        het_download = new L_hetDownload(mBluetoothSocket, filePath);
        int ret = het_download.downLoad(filePath, dl, type);
        if (ret != 0) {
            L_BluetoothLog.e("BluetoothCommManager_noAck", "het_download.downLoad failed,ret=" + ret);
            switch (ret) {
                // -8 and any unlisted code log the same message.
                case -8:
                    BluetoothLog.w("BluetoothCommManager_noAck", "unknown error");
                    break;
                case -7:
                    BluetoothLog.w("BluetoothCommManager_noAck", "it is downloading currently, it can not download now.");
                    break;
                case -5:
                    BluetoothLog.w("BluetoothCommManager_noAck", "file transmit error");
                    break;
                case -4:
                    BluetoothLog.w("BluetoothCommManager_noAck", "Failed to operate the file");
                    break;
                case -3:
                    BluetoothLog.w("BluetoothCommManager_noAck", "file path error");
                    break;
                case -2:
                    BluetoothLog.w("BluetoothCommManager_noAck", "handshark error");
                    break;
                case -1:
                    BluetoothLog.w("BluetoothCommManager_noAck", "unsurpported file error");
                    break;

                default:
                    BluetoothLog.w("BluetoothCommManager_noAck", "unknown error");
                    break;
            }
        } else {
            BluetoothLog.w("BluetoothCommManager_noAck", "tmsSend successful");
        }
        {
            // Set before closeResource so this close runs in that mode. The connection is closed
            // after every download, successful or not, so the device must be reopened before it is
            // used again.
            setCloseNoWaitAclDisconnectBroadcast(true);
            closeResource();
        }
        // Called after the socket has already been closed.
        het_download.downloadEnd();
        downloadFlag = false;
        het_download = null;
    }

    /**
     * Same flow as the overload above, without the type argument.
     */
    @Override
    public void downLoad(String filePath, DownloadCallback dl) {
        dlCallback_temp = dl;
        if (!mOpenState) {
            BluetoothLog.e("BluetoothCommManager_noAck", "downLoad-1-: Device is not open");
            new Thread() {
                public void run() {
                    if (dlCallback_temp != null) {
                        dlCallback_temp.onDownloadError(-6);
                    }
                }
            }.start();
            return;
        }
        if (downloadFlag) {
            BluetoothLog.e("BluetoothCommManager_noAck", "downLoad-2-: is downloading state,you cann't download again");
            new Thread() {
                public void run() {
                    if (dlCallback_temp != null) {
                        dlCallback_temp.onDownloadError(-7);
                    }
                }
            }.start();
            return;
        }
        downloadFlag = true;
        het_download = new L_hetDownload(mBluetoothSocket, filePath);
        int ret = het_download.downLoad(filePath, dl);
        if (ret != 0) {
            L_BluetoothLog.e("BluetoothCommManager_noAck", "het_download.downLoad failed,ret=" + ret);
            switch (ret) {
                case -8:
                    BluetoothLog.w("BluetoothCommManager_noAck", "unknown error");
                    break;
                case -7:
                    BluetoothLog.w("BluetoothCommManager_noAck", "it is downloading currently, it can not download now.");
                    break;
                case -5:
                    BluetoothLog.w("BluetoothCommManager_noAck", "file transmit error");
                    break;
                case -4:
                    BluetoothLog.w("BluetoothCommManager_noAck", "Failed to operate the file");
                    break;
                case -3:
                    BluetoothLog.w("BluetoothCommManager_noAck", "file path error");
                    break;
                case -2:
                    BluetoothLog.w("BluetoothCommManager_noAck", "handshark error");
                    break;
                case -1:
                    BluetoothLog.w("BluetoothCommManager_noAck", "unsurpported file error");
                    break;

                default:
                    BluetoothLog.w("BluetoothCommManager_noAck", "unknown error");
                    break;
            }
        } else {
            BluetoothLog.w("BluetoothCommManager_noAck", "tmsSend successful");
        }
        {
            setCloseNoWaitAclDisconnectBroadcast(true);
            closeResource();
        }
        het_download.downloadEnd();
        downloadFlag = false;
        het_download = null;
    }

    @Override
    public void cancelDownload() {
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH_WITH_PROTOCOL_NO_ACK;
    }

    @Override
    public int getCommunicationMode() {
        // Always returns 0 for this channel.
        return 0;
    }

	@Override
	public int openDevice(String identifier, CommunicationCallBack cb, CommunicationMode mode, int baudRate, int send_timeout) {
		return 0;
	}

    private enum ProcessState {
        NOTSTART,
        START,
        FINISHED
    }

}
