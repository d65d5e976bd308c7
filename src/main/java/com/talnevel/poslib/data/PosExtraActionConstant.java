package com.talnevel.poslib.data;

/**
 * Codes are grouped by hundreds: 101–104 for transaction steps, 201–202 for 201 and 202, 301 for
 * P27 and 401 for BBPOS. Values 101–104 also appear as error codes in PosCommonEventConstant, so
 * the two sets cannot be mixed in one field.
 */
public interface PosExtraActionConstant {

    //设置交易金额
    int EXTRA_ACTION_SET_AMOUNT = 101;

    //MG 此命令仅仅用于VISA，相当于reSendPIN()命令
    //UPOS 命令相当于reSendPin(String sn),请再获取PIN后调用此函数
    int EXTRA_ACTION_SEND_PIN_ENTITY = 102;

    //发送最终确认信息
    int EXTRA_ACTION_SEND_FINAL_COMFIRM = 103;

    //发送后台返回的数据
    int EXTRA_ACTION_SEND_ONLINE_PROCESS = 104;

    //UPOS 专用, 二次load key
    int EXTRA_ACTION_SECOND_ISSUANCE = 202;

    //停止刷卡
    int EXTRA_ACTION_STOP_SWIPER = 201;

    //UPOS P27专用,背景传递的transbuffer
    int EXTRA_ACTION_P27_DEAL_PBOC = 301;

    //BBPOS ,设置交易金额,立刻开始刷卡
    int EXTRA_ACTION_BBPOS_START_PIN = 401;

}
