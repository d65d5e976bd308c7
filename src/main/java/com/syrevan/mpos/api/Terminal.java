package com.syrevan.mpos.api;

import com.syrevan.mpos.listener.OnGetSnListener;
import com.syrevan.mpos.listener.OnGetTerminalInfoListener;
import com.syrevan.mpos.listener.OnGetTerminalTimeLisener;
import com.syrevan.mpos.listener.OnOperateListener;

import java.text.ParseException;

/**
 * terminal
 */
public interface Terminal {

    /**
     * get customer sn
     *
     * @param listener {@link OnGetSnListener}
     */
    void getCustomerSn(OnGetSnListener listener);

    /**
     *  get battery info
     * @param listener {@link OnGetTerminalInfoListener}
     */
    void getBatteryState(OnGetTerminalInfoListener listener);

    /**
     * get appversion info
     * @param listener {@link OnGetTerminalInfoListener}
     */
    void getAppVerion(OnGetTerminalInfoListener listener);

    /**
     * set customer sn ,ensure that the sn length is less than 32
     *
     * @param sn       support number,letters,episode
     * @param listener {@link OnOperateListener}
     */
    void setCustomerSn(String sn, OnOperateListener listener) throws Exception;

    /**
     * get terminal time
     *
     * @param pTimeLisener {@link OnGetTerminalTimeLisener}
     */
    void getTerminalTime(OnGetTerminalTimeLisener pTimeLisener);

    /**
     * set terminal time,notice: parse with yyyyMMddHHmmss
     *
     * @param time
     */
    void setTerminalTime(String time) throws ParseException;

    /**
     * set app mac
     *
     * @param value
     * @param listener {@link OnOperateListener}
     */
    void setAppMac(String value, OnOperateListener listener);

    /**
     * 获取终端信息
     * @param pTermianlInfo {@link OnGetTerminalInfoListener}
     */
    void getTerminalInfo(OnGetTerminalInfoListener pTermianlInfo);

    /**
     * reset
     */
    void reSet() throws Exception;

    /**
     * shutDown
     */
    void shutDown() throws Exception;

    /**
     * shut bt
     */
    void shutBT() throws Exception;

    /**
     * set shell no
     *
     * @param shellno
     * @param listener {@link OnOperateListener}
     */
    void setShellNo(String shellno, OnOperateListener listener);

}
