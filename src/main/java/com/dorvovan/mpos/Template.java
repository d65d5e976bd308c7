/*
 * Shared constants: two string flags that tell a purchase trade from a query, and integer error
 * codes numbered consecutively from 10001 to 10008.
 */
package com.dorvovan.mpos;

/**
 * 交易类型标志与错误码
 */
public class Template {

    /**
     * The flag values are these literal strings, so any code matching on them needs exactly these
     * spellings.
     */
    public static final String FLAG_PAY_TRADE = "consume";
    public static final String FLAG_PAY_QUERY = "query";

    //获取KSN错误错误码
    public static final int FLAG_ERROR_GETKSN = 10001;
    //读卡错误错误码
    public static final int FLAG_ERROR_READCARD = 10002;
    //IC读卡错误错误码
    public static final int FLAG_ERROR_IC_READCARD = 10003;
    //读卡超时错误码
    public static final int FLAG_ERROR_READCARDTIMEOUT = 10004;
    //蓝牙其他错误码
    public static final int FLAG_ERROR_OTHER = 10005;
    //输入密码错误码
    public static final int FLAG_ERROR_INPUTPWD = 10006;
    //计算mac错误码
    public static final int FLAG_ERROR_MAC = 10007;
    //底层报错：设备未连接
    public static final int FLAG_ERROR_LOW_POWER = 10008;
}
