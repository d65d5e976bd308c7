package com.syrevan.mpos.impl;

import com.syrevan.mpos.api.Terminal;
import com.syrevan.mpos.impl.bluetooth.BluetoothSppClient;
import com.syrevan.mpos.impl.utils.ByteUtils;
import com.syrevan.mpos.impl.utils.CommandUtils;
import com.syrevan.mpos.listener.OnGetSnListener;
import com.syrevan.mpos.listener.OnGetTerminalInfoListener;
import com.syrevan.mpos.listener.OnGetTerminalTimeLisener;
import com.syrevan.mpos.listener.OnOperateListener;
import com.syrevan.mpos.module.TerminalInfoEntity;
import com.syrevan.mpos.utils.Loger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Terminal module over the SPP client. Each request is one frame; the reply with the same command
 * code comes back through handlerResult (status 0 = success). Reset, shut down and Bluetooth off
 * get no reply.
 */
public class TerminalImpl implements Terminal {

    private static final int GET_SN = 0x9010;
    private static final int SET_SN = 0x9011;
    private static final int GET_TIME = 0x9012;
    private static final int SET_TIME = 0x9013;
    private static final int GET_BATTERY = 0x9014;
    private static final int GET_VERSION = 0x9015;
    private static final int RESET = 0x9016;
    private static final int GET_INFO = 0x9017;
    private static final int SHUT_DOWN = 0x9018;
    private static final int SHUT_BT = 0x9019;
    private static final int SET_APP_MAC = 0x9020;
    private static final int SET_SHELL_NO = 0x9021;

    BluetoothSppClient mBSC;
    OnGetSnListener mSnListener;
    OnGetTerminalInfoListener mInfoListener;
    OnGetTerminalTimeLisener mTimeListener;
    OnOperateListener mOperListener;

    public TerminalImpl(BluetoothSppClient bsc) {
        mBSC = bsc;
    }

    private void send(int cmd, byte[] data) {
        if (mBSC != null) {
            mBSC.sendHex(CommandUtils.getCmd(cmd, data));
        }
    }

    @Override
    public void getCustomerSn(OnGetSnListener listener) {
        mSnListener = listener;
        send(GET_SN, new byte[0]);
    }

    @Override
    public void getBatteryState(OnGetTerminalInfoListener listener) {
        mInfoListener = listener;
        send(GET_BATTERY, new byte[0]);
    }

    @Override
    public void getAppVerion(OnGetTerminalInfoListener listener) {
        mInfoListener = listener;
        send(GET_VERSION, new byte[0]);
    }

    @Override
    public void setCustomerSn(String sn, OnOperateListener listener) throws Exception {
        if (sn == null || sn.length() >= 32) {
            throw new IllegalArgumentException("sn length error");
        }
        mOperListener = listener;
        send(SET_SN, sn.getBytes());
    }

    @Override
    public void getTerminalTime(OnGetTerminalTimeLisener pTimeLisener) {
        mTimeListener = pTimeLisener;
        send(GET_TIME, new byte[0]);
    }

    /**
     * Takes the time as "yyyy-MM-dd HH:mm:ss" (the form the connect task passes) and sends it as 7
     * BCD bytes yyyyMMddHHmmss.
     */
    @Override
    public void setTerminalTime(String time) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
        send(SET_TIME, ByteUtils.hexStr2Byte(new SimpleDateFormat("yyyyMMddHHmmss").format(date)));
    }

    @Override
    public void setAppMac(String value, OnOperateListener listener) {
        mOperListener = listener;
        send(SET_APP_MAC, value == null ? new byte[0] : value.getBytes());
    }

    @Override
    public void getTerminalInfo(OnGetTerminalInfoListener pTermianlInfo) {
        mInfoListener = pTermianlInfo;
        send(GET_INFO, new byte[0]);
    }

    @Override
    public void reSet() throws Exception {
        send(RESET, new byte[0]);
    }

    @Override
    public void shutDown() throws Exception {
        send(SHUT_DOWN, new byte[0]);
    }

    @Override
    public void shutBT() throws Exception {
        send(SHUT_BT, new byte[0]);
    }

    @Override
    public void setShellNo(String shellno, OnOperateListener listener) {
        mOperListener = listener;
        send(SET_SHELL_NO, shellno == null ? new byte[0] : shellno.getBytes());
    }

    public void handlerResult(int cmd, int resCode, byte[] value) {
        Loger.d("TerminalImpl handlerResult " + Integer.toHexString(cmd) + " " + resCode);
        byte[] v = value == null ? new byte[0] : value;
        switch (cmd) {
            case GET_SN:
                // A failed read reports no serial number: the listener has no error callback.
                if (resCode == 0 && mSnListener != null) {
                    mSnListener.onGetSn(new String(v).trim());
                }
                break;
            case GET_TIME:
                if (resCode == 0 && mTimeListener != null) {
                    mTimeListener.OnGetTerminalTime(ByteUtils.bcd_2_Str(v));
                }
                break;
            case GET_BATTERY:
                if (resCode == 0 && mInfoListener != null && v.length > 0) {
                    mInfoListener.OnReceiveBattery(v[0] & 0xFF);
                }
                break;
            case GET_VERSION:
                if (resCode == 0 && mInfoListener != null) {
                    mInfoListener.OnGetAppVersion(new String(v).trim());
                }
                break;
            case GET_INFO:
                if (resCode == 0 && mInfoListener != null) {
                    mInfoListener.OnGetTerminalInfo(getTerminalInfo(v));
                }
                break;
            case SET_SN:
            case SET_APP_MAC:
            case SET_SHELL_NO:
                if (mOperListener != null) {
                    if (resCode == 0) {
                        mOperListener.OnOperateSuccess();
                    } else {
                        mOperListener.OnOperateFail();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Value: sn length, sn, version length, version, one byte of support flags (bit 0 Bluetooth,
     * 1 audio, 2 USB, 3 magnetic, 4 IC, 5 contactless, 6 printer, 7 display), terminal id length,
     * terminal id.
     */
    private TerminalInfoEntity getTerminalInfo(byte[] v) {
        try {
            int i = 0;
            int len = v[i++] & 0xFF;
            String sn = new String(Arrays.copyOfRange(v, i, i + len));
            i += len;
            len = v[i++] & 0xFF;
            String version = new String(Arrays.copyOfRange(v, i, i + len));
            i += len;
            int f = v[i++] & 0xFF;
            len = v[i++] & 0xFF;
            String terminalId = new String(Arrays.copyOfRange(v, i, i + len));
            return new TerminalInfoEntity(sn, version, (f & 1) != 0, (f & 2) != 0, (f & 4) != 0, (f & 8) != 0,
                    (f & 16) != 0, (f & 32) != 0, (f & 64) != 0, (f & 128) != 0, terminalId);
        } catch (RuntimeException e) {
            Loger.e("getTerminalInfo " + e);
            return null;
        }
    }
}
