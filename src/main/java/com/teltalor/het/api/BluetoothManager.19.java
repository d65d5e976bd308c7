package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.teltalor.het.comm.api.CalibrateParamCallback;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

/**
 * Bluetooth transport. It parses incoming frames byte by byte and passes each complete frame to
 * the control handler. It can also try parameter numbers one by one to find one that opens the
 * device.
 */
@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase {

    /**
     * Static, so every instance delivers its parsed frames to this one handler.
     */
    private static Handler mCtrlHandler = null;

    /**
     * These start at -1. When parameter 0 succeeds in calibration, they are what gets reported.
     */
    private static short TestMode_RfCommMethodNum = -1;
    private static short TestMode_needPair = -1;
    private static short TestMode_SleepTime = -1;

    private Lock mSendingLock = null;
    private boolean lrcError = false;
    private boolean lastStateIsConnected = false;
    private BluetoothAdapter mBluetoothAdapter = null;
    private short frameLength;
    private int frameNumber;

    /**
     * Frame layout in parse order: STX 0x02, type, big-endian frame number, big-endian length,
     * data, LRC, ETX 0x03.
     */
    private enum UnpackState {
        STX,//0x02
        FRAMETYPE,//
        FRAMENUMBER_HI,//高字节
        FRAMENUMBER_LO,//低字节
        FRAMELENGTH_HI,//高字节
        FRAMELENGTH_LO,//低字节
        FRAMEDATA,
        FRAMELRC,
        FRAMEETX//0x03
    }

    private boolean mOpenState = false;

    /**
     * Parser state carries over between calls, so a frame split across several reads resumes where
     * the last call stopped.
     */
    private UnpackState curUnpackState = UnpackState.STX;

    private ArrayList<Byte> rawDataList = new ArrayList<Byte>();

    private ArrayList<Byte> dataList = new ArrayList<Byte>();

    private CommFrame commFrame = null;

    /**
     * Running XOR over the type, number, length and data bytes; STX and ETX are not included. It
     * is reset to 0 only after a matching LRC.
     */
    private byte calcLRC = 0;


    private Object unpackObjectLock_data = new Object();

    /**
     * Appends the first len bytes of data, then parses as far as the buffered bytes allow. Error
     * types: -1 bad STX, -3 unknown frame type, -2 bad length, -4 LRC mismatch, -5 bad ETX. For
     * every error except the LRC one, the rejected byte stays at the head of rawDataList.
     */
    public void UnPackBluetoothFrame(byte[] data, int len) throws FrameParseException {
        // Serializes callers so bytes from concurrent reads are appended and consumed in a single
        // order.
        synchronized (unpackObjectLock_data) {
            for (int i = 0; i < len; i++)
                rawDataList.add(data[i]);

            BluetoothLog.w("BluetoothCommManager", "UnPackBluetoothFrame, rawDataList.size=" + rawDataList.size() + ",curUnpackState=" + curUnpackState);

            //取出第一个数据，判断标识，依次去除 进行解析
            while (rawDataList.size() != 0) {
                switch (curUnpackState) {
                    case STX:
                    {
                        BluetoothLog.w("BluetoothCommManager", "STX");
                        if (rawDataList.get(0) != 0x02) {
                            BluetoothLog.w("BluetoothCommManager", "STX is wrong!");
                            FrameParseException e = new FrameParseException("STX is wrong!");
                            e.setErrorType(-1);
                            throw e;
                        } else {
                            commFrame.setSTX(rawDataList.get(0));
                            rawDataList.remove(0);
                            curUnpackState = UnpackState.FRAMETYPE;
                        }
                    }
                    break;
                    case FRAMETYPE: {
                        BluetoothLog.w("BluetoothCommManager", "FRAMETYPE");
                        BluetoothLog.w("BluetoothCommManager", "FRAMETYPE=" + rawDataList.get(0));
                        // Only these seven type bytes are accepted.
                        if (rawDataList.get(0) != 0x50 && rawDataList.get(0) != 0x53
                                && rawDataList.get(0) != 0x41 && rawDataList.get(0) != 0x4e
                                && rawDataList.get(0) != 0x4d && rawDataList.get(0) != 0x44
                                && rawDataList.get(0) != 0x43)
                        {
                            BluetoothLog.w("BluetoothCommManager", "FrameType is wrong!");
                            FrameParseException e = new FrameParseException("FrameType is wrong!");
                            e.setErrorType(-3);
                            throw e;
                        } else//合法的Frame Type,继续下一步..
                        {
                            calcLRC ^= rawDataList.get(0);
                            commFrame.setFrameType(rawDataList.get(0));
                            rawDataList.remove(0);
                            curUnpackState = UnpackState.FRAMENUMBER_HI;
                        }
                    }
                    break;
                    case FRAMENUMBER_HI: {
                        BluetoothLog.w("BluetoothCommManager", "FRAMENUMBER_HI,FRAMENUMBER_HI=" + (rawDataList.get(0) & 0xff));

                        calcLRC ^= rawDataList.get(0);
                        frameNumber = 0;
                        // The high byte moves into bits 8-15, and the mask drops sign extension.
                        // For example, 0x81 gives 0x8100, not a negative number.
                        frameNumber = (((int) rawDataList.get(0) << 8) & 0xff00);
                        rawDataList.remove(0);
                        curUnpackState = UnpackState.FRAMENUMBER_LO;
                    }
                    break;
                    case FRAMENUMBER_LO: {
                        BluetoothLog.w("BluetoothCommManager", "FRAMENUMBER_LO,FRAMENUMBER_LO=" + (rawDataList.get(0) & 0xff));

                        // For example, bytes 0x01 then 0x2C give frame number 300.
                        frameNumber |= (rawDataList.get(0) & 0xff);//0x00ff
                        BluetoothLog.w("BluetoothCommManager", "RcvFrameNumber=" + frameNumber);

                        calcLRC ^= rawDataList.get(0);
                        rawDataList.remove(0);
                        commFrame.setFrameNumber(frameNumber);
                        curUnpackState = UnpackState.FRAMELENGTH_HI;
                    }
                    break;
                    case FRAMELENGTH_HI: {
                        BluetoothLog.w("BluetoothCommManager", "FRAMELENGTH_HI");
                        calcLRC ^= rawDataList.get(0);
                        frameLength = 0;
                        // There is no mask here, so the short keeps the sign. A high byte of 0x80
                        // or more makes frameLength negative, and the check below rejects it.
                        // Accepted lengths are 0 to 32767.
                        frameLength = (short) (rawDataList.get(0) << 8);
                        rawDataList.remove(0);
                        curUnpackState = UnpackState.FRAMELENGTH_LO;
                    }
                    break;
                    case FRAMELENGTH_LO: {
                        BluetoothLog.w("BluetoothCommManager", "FRAMELENGTH_LO");
                        // For example, bytes 0x01 then 0x00 give a length of 256.
                        frameLength |= (rawDataList.get(0) & 0xff);
                        BluetoothLog.w("BluetoothCommManager", "frameLength=" + frameLength);

                        if (frameLength < 0 || frameLength > 65534) {
                            BluetoothLog.w("BluetoothCommManager", "FrameLength is wrong!");
                            FrameParseException e = new FrameParseException("FrameLength is wrong!");
                            e.setErrorType(-2);
                            throw e;
                        } else {
                            calcLRC ^= rawDataList.get(0);
                            rawDataList.remove(0);
                            commFrame.setFrameLength(frameLength);
                            curUnpackState = UnpackState.FRAMEDATA;
                        }
                    }
                    break;
                    case FRAMEDATA: {
                        // At most one data byte is taken per loop pass, and never more than the
                        // declared length.
                        if (dataList.size() < commFrame.getFrameLength()) {
                            calcLRC ^= rawDataList.get(0);
                            dataList.add(rawDataList.get(0));
                            rawDataList.remove(0);
                        }

                        // With a length of 0 this is already true on the first pass, so the state
                        // moves to FRAMELRC without consuming a byte.
                        if (dataList.size() == commFrame.getFrameLength())//读完数据区
                        {
                            BluetoothLog.w("BluetoothCommManager", "FRAMEDATA--read all data=" + dataList.size());
                            commFrame.setFrameData(dataList);
                            curUnpackState = UnpackState.FRAMELRC;
                        }
                    }
                    break;
                    case FRAMELRC: {
                        BluetoothLog.w("BluetoothCommManager", "FRAMELRC");
                        // The LRC byte is removed before the comparison, so on a mismatch it is no
                        // longer in the buffer.
                        byte framelrc = rawDataList.get(0);
                        rawDataList.remove(0);

                        int calcLrcValue = (calcLRC & 0xff);
                        int compareLrcValue = (framelrc & 0xff);
                        BluetoothLog.w("BluetoothCommManager", " calcLRC:" + calcLrcValue + " compareLRC:" + compareLrcValue);
                        // Both values are signed bytes, so equality here matches the unsigned
                        // values logged above.
                        if (calcLRC == framelrc) {
                            commFrame.setFrameLRC(framelrc);
                            calcLRC = 0;


                            curUnpackState = UnpackState.FRAMEETX;
                        } else {
                            FrameParseException e = new FrameParseException("FrameLRC is wrong! calcLRC:" + (calcLRC & 0xff) + " compareLRC:" + compareLrcValue);
                            // lrcError is written under mSendingLock, the same lock held while a
                            // frame is dispatched.
                            mSendingLock.lock();
                            lrcError = true;
                            mSendingLock.unlock();
                            e.setErrorType(-4);
                            throw e;
                        }
                    }
                    break;
                    case FRAMEETX: {

                        BluetoothLog.w("BluetoothCommManager", "FRAMEETX");

                        if (rawDataList.get(0) != 0x03) {
                            BluetoothLog.w("BluetoothCommManager", "ETX is wrong!");
                            FrameParseException e = new FrameParseException("ETX is wrong!");
                            e.setErrorType(-5);
                            throw e;
                        } else {
                            commFrame.setETX(rawDataList.get(0));
                            rawDataList.remove(0);
                            BluetoothLog.w("BluetoothCommManager", "rawDataList size=" + rawDataList.size());
                            // The payload is copied because dataList is cleared below and refilled
                            // by the next frame.
                            ArrayList<Byte> tempDataList = new ArrayList<Byte>();
                            for (int i = 0; i < dataList.size(); i++)
                                tempDataList.add(dataList.get(i));
                            CommData cd = new CommData(commFrame.getFrameType(), tempDataList);
                            cd.setFrameNum(commFrame.getFrameNumber());
                            dataList.clear();
                            // The parser is reset before dispatch, so the next buffered byte is
                            // read as the STX of a new frame.
                            curUnpackState = UnpackState.STX;
                            commFrame = new CommFrame();

                            mSendingLock.lock();
                            // With no handler set, the frame is still parsed and consumed but goes
                            // nowhere.
                            if (mCtrlHandler != null) {
                                // A complete frame received in device state 2 moves the state to 4
                                // and records that the link was connected.
                                if (getDeviceState() == 2) {
                                    setDeviceState(4);
                                    lastStateIsConnected = true;
                                }

                                BluetoothLog.w("BluetoothCommManager", "UnPackBluetoothFrame-send data handle event");
                                Message m = mCtrlHandler.obtainMessage();
                                // arg1 is 0 and obj carries the CommData.
                                m.arg1 = 0;
                                m.obj = cd;
                                m.sendToTarget();
                            }
                            mSendingLock.unlock();
                        }
                    }
                    break;
                    default:
                        break;
                }//switch
            }//while
        }
    }

    private double mCpCallbackProgress;
    private double mCpCallbackSum;
    private String mCpCallbackInfo;
    private CalibrateParamCallback mCpCallback;
    private BluetoothCommParam mBluetoothCommParam;
    private boolean isCalibrating;
    private boolean isStopCalibrate;

    @Override
    public void stopCalibrate() {
        BluetoothLog.w("BluetoothCommManager", "stopCalibrate()");
        isStopCalibrate = true;
    }

    /**
     * Tries parameter numbers 0 to 12 in order until one opens the device. This blocks the caller
     * at least 3 s per try. Results go to cpcb on new threads: onComplete -1 for a null
     * identifier, -2 if already running, -4 if stopped, -3 if all fail, and 0 with the working
     * parameter. Returns true only on success.
     */
    @Override
    public boolean calibrateCommParameter(String identifier, CalibrateParamCallback cpcb) {
        BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter begin!!");

        this.mCpCallback = cpcb;

        //1 判断identifier是否符合条件
        if (identifier == null) {
            if (cpcb != null) {
                BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter--identifiers==null");
                mCpCallbackInfo = "identifiers==null";
                final String info = mCpCallbackInfo;
                new Thread() {
                    public void run() {
                        mCpCallback.onInformation(info);
                        mCpCallback.onComplete(-1, null);
                    }
                }.start();
            }
            isCalibrating = false;
            return false;
        }

        //2 判断是否正在调试
        if (isCalibrating) {
            if (cpcb != null) {
                BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter--is Calibrating now, can't calibrate again!");
                mCpCallbackInfo = "is Calibrating now, can't calibrate again!";
                final String info = mCpCallbackInfo;
                new Thread() {
                    public void run() {
                        mCpCallback.onInformation(info);
                        mCpCallback.onComplete(-2, null);
                    }
                }.start();

            }
            return false;
        }

        //3 开始正式执行
        isCalibrating = true;
        isStopCalibrate = false;
        // i0 = 0+1+...+12 = 78, the denominator for progress.
        double i0 = 0;
        for (int parampID = 0; parampID <= 12; parampID++)//i0为全部参数号之和,用作进度计算的分母
        {
            i0 += parampID;
        }
        double j0 = 0;
        // Stop is checked only at the start of each try, so a try already under way runs to the
        // end first.
        for (int parampIDinner = 0; parampIDinner <= 12; parampIDinner++) {
            //如果调用了停止操作
            if (isStopCalibrate) {
                BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter--exit beacuse stopCalibrate()");
                if (cpcb != null) {
                    mCpCallbackInfo = "stopCalibrate successful";
                    final String info = mCpCallbackInfo;
                    new Thread() {
                        public void run() {
                            mCpCallback.onInformation(info);
                            mCpCallback.onComplete(-4, null);
                        }
                    }.start();
                }
                isCalibrating = false;
                return false;
            }
            BluetoothCommParam bluetoothCommParam = new BluetoothCommParam((short) (parampIDinner));
            mBluetoothCommParam = bluetoothCommParam;
            BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter--try use PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber());

            // After parameter 3, j0 is 0+1+2+3 = 6, reported as 6*100/78, about 7.7%. Parameter 0
            // reports 0%.
            j0 += parampIDinner;//每次尝试依次累加,用作进度计算的分子
            if (cpcb != null) {
                if (parampIDinner == 0)
                    mCpCallbackInfo = "try use PARAMETER_NUMBER_DEFAULT to open";
                else
                    mCpCallbackInfo = "try use PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " to open";

                mCpCallbackProgress = j0;
                mCpCallbackSum = i0;
                final String info = mCpCallbackInfo;
                new Thread() {
                    public void run() {
                        mCpCallback.onInformation(info);
                        mCpCallback.onProgress(mCpCallbackProgress * 100 / mCpCallbackSum);
                    }
                }.start();
            }

            // Each try starts from a closed connection.
            this.closeResource();

            // Android's getRemoteDevice throws IllegalArgumentException for a malformed address,
            // and nothing here catches it.
            BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(identifier);
            // Any existing bond is removed before each try. A failed removal is only logged, and
            // the try goes ahead.
            if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                try {
                    if (ClsUtils.removeBond(remoteDevice.getClass(), remoteDevice) == false)
                        BluetoothLog.w("BluetoothCommManager", "cancel pair failed");
                    else BluetoothLog.w("BluetoothCommManager", "cancel pair Success");
                } catch (Exception e) {
                    e.printStackTrace();
                    BluetoothLog.w("BluetoothCommManager", "cancel pair Exception");
                }
            } else BluetoothLog.w("BluetoothCommManager", "not paired");

            try {
                // Waits 3 s between unpairing and opening. An interrupt only cuts the wait short.
                Thread.sleep(3000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            int errorCode = tryOpenDevice(identifier, mBluetoothCommParam);
            if (errorCode == 0) {
                // Even a successful try ends with the connection closed.
                BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter--PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " is ok");
                //成功后先关闭相关资源
                this.closeResource();
                if (cpcb != null) {
                    if (parampIDinner == 0) {
                        // For parameter 0, the reported parameter is built from the static
                        // test-mode values instead.
                        mBluetoothCommParam = new BluetoothCommParam(TestMode_RfCommMethodNum, TestMode_SleepTime, TestMode_needPair);//默认参数时改用测试模式参数
                        mCpCallbackInfo = "PARAMETER_NUMBER_DEFAULT is ok";
                    } else
                        mCpCallbackInfo = "PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " is ok";

                    final String info = mCpCallbackInfo;
                    new Thread() {
                        public void run() {
                            mCpCallback.onInformation(info);
                            mCpCallback.onProgress(100);
                            com.teltalor.het.adapter.CommParameter commParam = new com.teltalor.het.adapter.CommParameter(mBluetoothCommParam, com.teltalor.het.adapter.CommParameter.CommParamType.TYPE_BLUETOOTH);
                            mCpCallback.onComplete(0, commParam);
                        }
                    }.start();
                    // isCalibrating is cleared as soon as the callback thread is started, without
                    // waiting for it to run.
                    isCalibrating = false;
                    return true;
                } else {
                    BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter--cpcb=null,return directly");
                    isCalibrating = false;
                    return true;
                }
            } else {//失败
                BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter--PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " is failed");
                if (cpcb != null) {
                    if (parampIDinner == 0) {
                        mCpCallbackInfo = "PARAMETER_NUMBER_DEFAULT is failed";
                    } else
                        mCpCallbackInfo = "PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " is failed";

                    final String info = mCpCallbackInfo;
                    new Thread() {
                        public void run() {
                            mCpCallback.onInformation(info);
                        }
                    }.start();
                }

            }

        }
        // Reached only after all 13 parameter numbers have failed.
        BluetoothLog.w("BluetoothCommManager", "calibrateCommParameter--sorry...all para is failed,");

        //还是线程方式
        if (cpcb != null) {
            mCpCallbackInfo = "all PARAMETER_NUMBER failed";
            final String info = mCpCallbackInfo;
            new Thread() {
                public void run() {
                    mCpCallback.onInformation(info);
                    mCpCallback.onComplete(-3, null);
                }
            }.start();

        }
        isCalibrating = false;
        return false;
    }

    /**
     * 用于判断是否连接成功
     *
     * @return true是连接成功
     */
    @Override
    public boolean isConnected() {
        return mOpenState;
    }

    /**
     * 用于中断打开设备的过程
     */
    private boolean isBreakOpenProcess = false;

    @Override
    public void breakOpenProcess() {
        BluetoothLog.w("BluetoothCommManager", "breakOpenProcess");
        isBreakOpenProcess = true;
    }

    @Override
    public int openDevice(String identifier, com.teltalor.het.adapter.CommParameter param) {
        BluetoothLog.w("BluetoothCommManager", "openDevice(identifier, param) begin!");
        return tryOpenDevice(identifier, param.getBluetoothCommParam());
    }

    @Override
    public int openDevice(String identifier, com.teltalor.het.adapter.CommParameter param, CommunicationCallBack mCallback, CommunicationMode mode) {
        BluetoothLog.w("BluetoothCommManager", "openDevice(identifier,param, cb, mode) begin!");
        return tryOpenDevice(identifier, param.getBluetoothCommParam(), mCallback, mode);
    }

    @Override
    public int openDevice(String identifier, CommunicationCallBack mCallback, CommunicationMode mode, int timeForEachOpen, int WaitCount) {
        return 0;
    }

    private boolean bDownloadSuspend;
    private boolean bDownloadClear;

    /**
     * 暂停历史数据下载，把 bDownloadSuspend 设为 true
     */
    @Override
    public void cancelDownload() {
        BluetoothLog.w("BluetoothCommManager", "downloadSuspend,set bDownloadSuspend = true");
        bDownloadSuspend = true;// 设置下载暂停标志
    }

    /**
     * 从头开始下载：下载期间 bDownloadClear 为 true。
     */
    @Override
    public void newDownload(String downloadPath, DownloadCallback dlcb) {
        BluetoothLog.w("BluetoothCommManager", "newDownload,set bDownloadClear = true");
        bDownloadClear = true;
        downLoad(downloadPath, dlcb);
        bDownloadClear = false;
    }

    private int commMode = -1;

    @Override
    public int getCommunicationMode() {
        BluetoothLog.w("BluetoothCommManager", "getCommunicationMode--commMode=" + commMode);
        return commMode;
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH;
    }

    private enum ProcessState {
        NOTSTART,
        START,
        FINISHED
    }

}
