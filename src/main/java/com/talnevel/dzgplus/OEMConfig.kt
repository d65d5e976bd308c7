package com.talnevel.dzgplus

import com.talnevel.dzgplus.data.account.Terminal
import com.talnevel.dzgplus.ui.webview.H5UrlRouter

object OEMConfig {
    const val TRAFFIC = true  //Tab 会员礼库
    const val CUSTOMER_SERVICE = false //Tab 智能客服
    const val PHONE_PAY = true //首页 手机充值
    const val COLLECTION = false //首页 生意工具
    const val BUY_INSURANCE_WAY = true //采购保险的方式 true  跳入h5  false 跳入原生web
    const val BIND_TERMINAL_ACTIVITY = true //我的 手机绑定商户 绑定标签
    const val OPEN_FINDER_PRINT = true//是否打开指纹
    const val MEMBER_CARD = true//会员开卡功能
    const val OPEN_WECHAT_SCAN = true//是否扫一扫二维码
    const val FREEZE_ACCOUNT = true//是否冻结账号说明
    const val SHOW_BUSINESS_FILLING = true//活动商户征集(商户征集)
    const val ISSHOW_SPEECH = true //首页 语音播报
    const val SWIPING_CARD_SHOW_STANDARD_PAY = true //首页 刷卡支付标准支付
    const val SHOW_H5_MALL = true    //首页 入口展示H5 新版商城
    const val IS_MALL = false    //首页 商城
    const val SHOW_APPRECIATE_SERVICE =false  //显示升值服务
    const val IS_SHOW_VIP_ACTIVITY = false  //首页 vip等级活动
    const val IS_REBATE = false  //首页 活动返现
    const val SHOW_WALLET = true  //首页 乐收钱
    const val IS_SERVICE_FEE = false  //首页 活动服务费功能
    const val XINSHAN_RECEIPT = true  //欣闪付电子小票
    const val SHOW_FACE_AUTH = true  //人脸认证

    const val SHOW_UNIONPAY = true  //银联入口

    val SHOW_ACTIVITY_DEPOSIT_STATUS = false

    /**
     * Entry i pairs with shareResId[i], so both arrays must keep the same length, three entries
     * here.
     */
    val shareHeight =
        floatArrayOf(
            0.65f,
            0.6f,
            0.65f
        )

    val shareResId =
        intArrayOf(
            R.drawable.img_share_qrcode_1,
            R.drawable.img_share_qrcode_2,
            R.drawable.img_share_qrcode_3
        )

    val URL_REGISTER_PROTOCOL = "${H5UrlRouter.URL}/dgjs/jsdpagree.html"

    /**
     * 是否添加视频方式
     */
    fun showBDVideo(): Boolean {
        // A null field counts as empty and fails its check. All four must match: videoSwitch "1",
        // depositMark "1", depositStatus "0", faceAuthFlag "0".
        return "1".equals(Terminal.videoSwitch ?: "")
                && "1".equals(Terminal.depositMark ?: "")
                && "0".equals(Terminal.depositStatus ?: "")
                && "0".equals(Terminal.faceAuthFlag ?: "")
    }
}
