package com.talnevel.poslib.common;

/**
 * Error codes take 100–104, request codes 501–505 and data codes 601–603. A new value should stay
 * inside its group and must not reuse an existing number.
 */
public interface PosCommonEventConstant {

    //返回错误信息
    int ERROR_RETURN_MSG = 100;

    //刷卡时候发生错误
    int ERROR_SWIPE_CARD = 101;

    //UPos P27 发生降级交易
    int ERROR_DOWNGRADE_TRANS = 102;

    //获取deviceID 失败
    int ERROR_GET_DEVICE_ID_FAIL = 103;

    //连接失败
    int ERROR_CONNECT_ERROR = 104;

    //获取 UposDeviceId 返回的结果
    int TRANS_DATA_UPOS_GET_DEVICE_ID = 501;

    //设置金额
    int TRANS_REQUEST_SET_AMOUNT = 502;

    //发送pin密文到后台,返回二次下发参数
    int TRANS_REQUEST_SEND_PIN_ENTITY = 503;

    //发送最终确认信息到后台,返回53域
    int TRANS_REQUEST_SEND_FINAL_COMFIRM = 504;

    //发送联机处理信息到后台,返回签名状态和响应码
    int TRANS_REQUEST_SEND_ONLINE_PROCESS = 505;

    //第一次下发交易的固定参数
    int TRANS_DATA_KSN_RANDOM = 601;
    //UPOS P27 专用 返回pboc处理结果
    int TRANS_DATA_P27_DEAL_PBOC = 602;
    //文本信息
    int TRANS_DATA_MSG = 603;

}
