/*
 * Builds, once on first access, the web page addresses the app opens. Most are an https base from
 * the HTTP config's valid host plus a path, and a few are fixed absolute addresses. Properties
 * with a private setter can be reassigned only inside this object.
 */
package com.talnevel.dzgplus.ui.webview

import com.talnevel.baselib.net.retrofit.HttpManager

object H5UrlRouter {
    val URL_RATE: String
    val URL_LIMIT: String
    var URL_CREDIT_CARD_APPLY: String = "https://card-apply.example/AX.html"
        private set
    val URL_MEMBERS_INFO: String

    //票券订单
    val URL_ORDER_E_TICKET: String


    //资金安全
    val URL_CAPITAL_SERCURITY: String
    //保险须知
    val URL_INSURANCE_INFORMATION: String
    //客户须知
    val URL_CUSTOMER_NOTIFICATION: String
    //个人账户
    val URL_PERSONAL_ACCOUNT: String
    //个人账户-付款码
    val URL_PERSONAL_ACCOUNT_ADDITIONAL: String
    //隐私政策
    val URL_PRIVACY_POLICY: String
    //保险服务协议
    val INSURANCEPROTOCOLS: String
    /**
     * Reassigning URL later does not rebuild the val addresses, which copied its value during
     * init.
     */
    var URL: String
    var BANK_ICON_URL: String

    //注册用户授权
    val userAuthorization: String

    var AGREEMENTURL = "https://pay.example/agreement/portal/xsPay/register.html" //注册协议
        private set

    var URL_WITHDRAW_AGREEMENT = "https://assets.example/sxzs/common/agreement.html"//提现通道活动声明链接
        private set

    //提现帮助
    val URL_WITHDRAW_HELP: String
    //新闪支付下载链接
    var URL_XINSHAN_PAY_DOWNLOAD: String = "https://pay.example/epay-h5/portal/#/wfb_org/download_micro_alipay"
        private set
    val awardRules: String

    /**
     * The init block runs on first access of H5UrlRouter, so HttpManager's config must be ready by
     * then, and every derived address keeps the host read at that moment.
     */
    init {

        val httpConfig = HttpManager.getHttpConfig()
        URL = "https://" + httpConfig.validHost
        BANK_ICON_URL = "https://assets.example/image"

        //当前渠道
        URL_RATE = when ("klhb") {
            "sxzfmn", "sxzf", "sxzfm", "sxzfp", "sxzfhpos" -> URL + "/sxzs/dist/#/rate"
            else -> URL + "/dgjs/dist/#/rate"
        }
        // The same fixed literal sends the limit page to the else branch as well: URL +
        // "/dgjs/dist/#/limit".
        URL_LIMIT = when ("klhb") {
            "sxzfmn", "sxzf", "sxzfm", "sxzfp", "sxzfhpos" -> URL + "/sxzs/dist/#/limit"
            else -> URL + "/dgjs/dist/#/limit"
        }
        // Assigns the same value as the declaration, so the address is unchanged after init.
        URL_CREDIT_CARD_APPLY = "https://card-apply.example/AX.html"
        URL_MEMBERS_INFO = URL + "/dgjs/dist/#/memberActivity"
        URL_ORDER_E_TICKET = URL + "/rms/appPort/myTicket/"


        URL_CAPITAL_SERCURITY = URL + "/dgjs/agreement/1.html"
        URL_INSURANCE_INFORMATION = URL + "/dgjs/agreement/2.html"
        URL_CUSTOMER_NOTIFICATION = URL + "/dgjs/agreement/3.html"
        URL_PERSONAL_ACCOUNT = URL + "/dgjs/agreement/4.html"
        URL_PERSONAL_ACCOUNT_ADDITIONAL = URL + "/dgjs/agreement/5.html"
        URL_PRIVACY_POLICY = URL + "/dgjs/privacy.html"
        INSURANCEPROTOCOLS = URL + "/ams/appPort/H5/insuProtocols"
        userAuthorization = URL + "/sxzs/userAuthorization.html"
        AGREEMENTURL = "https://pay.example/agreement/portal/xsPay/register.html"//注册协议
        URL_WITHDRAW_AGREEMENT = "https://assets.example/sxzs/common/agreement.html" //提现通道活动声明链接
        URL_WITHDRAW_HELP = URL + "/sxzs/dist/#/shopWithdrawHelp"
        URL_XINSHAN_PAY_DOWNLOAD =
                "https://pay.example/epay-h5/portal/#/wfb_org/download_micro_alipay"
        awardRules = URL + "/sxzs/dist/#/klsj/rules"
    }
}
