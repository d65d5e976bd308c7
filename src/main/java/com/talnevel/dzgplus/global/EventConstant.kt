/*
 * Holds Int event codes in three groups, for HTTP request errors, in-app messages and POS device
 * callbacks. There is no logic. A sender and a receiver agree only through these numbers. The same
 * Int can appear in more than one group, for example 1001 in MsgEvent and PosEvent, and 401 in
 * HttpReqEvent and MsgEvent. A handler must therefore know which group it is reading.
 */
package com.talnevel.dzgplus.global

class EventConstant {

    /**
     * Only two codes, both Ints. They are matched by number, not by name.
     */
    object HttpReqEvent {
        const val ERROR_LONG_TIME_NO_OPERATION = 401 //重新登陆
        const val ERROR_INVALID_DATE = 400

    }

    object MsgEvent {
        /**
         * MsgEvent numbers are not ordered or contiguous, so a new code must be checked against
         * every existing value before use.
         */
        const val MSG_SHOW_QUICK_PAY_CONTACT_LESS_STOP_SERVICE = 1001
        const val MSG_REFRESH_ACCOUNT_BALANCE = 301  //刷新余额
        const val MSG_QUERY_SHOP_INFO = 301  //查询商品信息
        const val MSG_REFRESH_DEPOSIT_TERMINAL_STATUS = 300 //刷新押金终端状态
        const val MSG_BUY_VOUCHER_SUCCESS = 901
        const val PUSH_MESSAGE = 110// 通知消息推送
        const val MSG_QUERY_TERMINAL_DEPOSIT_STATUS = 401 //查询押金终端状态
        const val MSG_REFRESH_TERMINAL_DEPOSIT_STATUS = 402 //刷新押金终端状态
        const val MSG_BACK_TO_MAIN = 10012 // 返回mainA
        const val MSG_REFRESH_CHECK_FACE = 403
        const val MESSAGE_ALL_READ = 706 //全部已读
        const val MSG_QUERY_REDPACKETSELECTED = 1036//红包选取结果
        const val MSG_QUERY_REDPACKETNUMBER = 1037
        const val MSG_FLASH_CARDVOUCHER=1038// 来刷新卡券界面
        const val MSG_VOICE = 1040
        const val MSG_FLASH_PAY=100 // 刷新mainC界面
        const val MSG_LOCATION=2000 // 获取经纬度
        const val MSG_QUERY_INSURANCE_CHANNEL_LIST = 1020
        const val MSG_REFRESH_INSURANCE_CHANNEL_LIST = 1021
    }

    object PosEvent {


        /**
         * POS callback codes start at 1001 and are distinct within PosEvent. They share their
         * range with MsgEvent.
         */
        const val POS_RETURN_BLOCK_PIN = 1001//获取块),Pik),mak)
        const val POS_RETURN_SWIPE_CARD_INFO = 1002
        const val POS_RETURN_TAG59 = 1003
        const val POS_NOT_FOUND_DEVICE = 1004 //未找到设备
        const val POS_START_SCAN_DEVICE = 1005//开始扫描蓝牙设备
        const val POS_FOUND_DEVICES = 1006//发现设备
        const val POS_WAITING_CARD = 1007//等待刷卡
        const val POS_BLUETOOTH_DISCONNECTED = 1008//蓝牙断开
        const val POS_FOUND_MATCH_DEVICE = 1009//发现匹配的蓝牙设备
        const val POS_GET_DEVICE_ID = 1010//获取终端ksn
        const val POS_CAL_MAC = 1011//计算mac值
        const val POS_UPDATE_WORKING_KEY = 1012//更新工作密钥
        const val POS_DEVICE_CONNECT = 1014//设备链接
        const val POS_COMMON_ERROR = 1015//通用错误
        const val POS_TRANS_DATA=1016//交易数据
    }


}
