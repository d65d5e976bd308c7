/*
 * Holds server-supplied limits and switches for withdrawal, transfer, quick and normal pay, scan
 * pay, credit-card repayment and upgrades in one shared object whose fields start at built-in
 * defaults. setSystemParams walks a list of SysParamBean entries, matches each entry's type string
 * and overwrites the matching fields, so readers see the defaults until it runs. Entries with an
 * unknown type, or with a type whose branch is empty, change nothing. release writes each field
 * back to the value it was declared with, so the next setSystemParams call starts from the same
 * baseline.
 */
package com.talnevel.dzgplus.data.account

import com.talnevel.dzgplus.data.response.SysParamBean

/**
 * Being an object, every caller reads and writes a single shared copy of these fields.
 */
object SystemParams {

    /**
     * Filled from the account_change_switch entry and true only when that entry's value is exactly
     * "1".
     */
    var allowAccountCardChange = false // 是否允许账户变动与银行卡

    var isAutoReviewAuth = true // 是否自动审核认证

    //快捷提现 - 单笔最高
    var quickTakeCashSingleMaxAmount: Double? = 50000.0
    /**
     * Each ...Msg field takes the explain text of the same entry that set the amount above it, and
     * stays null until such an entry arrives or after release.
     */
    var quickTakeCashSingleMaxMsg: String? = null

    //快捷提现 - 单笔最低
    var quickTakeCashSingleMinAmount: Double? = 0.0
    var quickTakeCashSingleMinMsg: String? = null

    //普通提现 - 单笔最低
    var normalTakeCashSingleMinAmount: Double? = 0.0
    var normalTakeCashSingleMinMsg: String? = null

    //快快转账 - 单笔最高
    var transferSingleMaxAmount: Double? = 30000.0
    var transferSingleMaxMsg: String? = null

    //快快转账 - 单笔最低
    var transferSingleMinAmount: Double? = 0.0
    var transferSingleMinMsg: String? = null

    //快捷支付 - 单笔最高
    var quickPaySingleMaxAmount: Double? = 30000.0
    var quickPaySingleMaxMsg: String? = null

    //快捷支付 - 单笔最低
    var quickPaySingleMinAmount: Double? = 0.0
    var quickPaySingleMinMsg: String? = null

    //快捷支付 - 当日总限额
    var quickPayDayMaxAmount: Double? = 100000.0
    var quickPayDayMaxMsg: String? = null

    //普通支付 - 单笔最低
    var normalPaySingleMinAmount: Double? = 10.0
    var normalPaySingleMinMsg: String? = null

    //普通支付 - 单笔最高
    var normalPaySingleMaxAmount: Double? = 100000.0
    var normalPaySingleMaxMsg: String? = null

    //扫码支付记录开关
    var isOpenScanPayRecord = false

    //扫码支付 - 微信 - 关闭，True 开启
    var isOpenWxScanPay = false

    //扫码支付 - 支付宝 - 关闭，True 开启
    var isOpenAliPayScanPay = false

    //扫码支付 - 默认商品Id
    var scanPayDefaultProductId: String? = null
    //扫码支付 - 默认商品名
    var scanPayDefaultProductName: String? = null

    //扫码支付 - 最低扫码
    var scanPayMinAmount: Double? = 0.0
    //扫码支付 - 最大微信
    var scanPayWxMaxAmount: Double? = 0.0
    //扫码支付 - 最大支付宝
    var scanPayAliPayMaxAmount: Double? = 0.0

    //信用卡还款 - 开/关
    var isOpenCreditCardPayment = false

    //信用卡还款 - 单笔最高
    var creditCardPaymentSingleMaxAmount: Double? = 30000.0
    var creditCardPaymentSingleMaxMsg: String? = null

    //信用卡还款 - 单笔最低
    var creditCardPaymentSingleMinAmount: Double? = 100.0
    var creditCardPaymentSingleMinMsg: String? = null

    //高级代理认证金额
    var shareUserUpgradeAmount: Double? = 0.0

    //保险模块限制
    var insuranceCashLimit: Double? = 0.0

    //隐私密码
    var shopPayPwd: String? = null

    var adPageUrl: String? = null
    var adPageLinkUrl: String? = null //广告连接地址

    var isPaymentUpgrade = false//是否允许显示 会员升级

    /**
     * Kept as the raw string from its entry and never parsed as a number here.
     */
    var paymentUpgradeAmount :String ?= null

    var isVipMember = false//是否允许显示 VIP会员升级

    var vipMemberAmount :String ?= null

    /**
     * Holds the raw value of the target_entrance_switch entry; nothing in this object reads or
     * checks it.
     */
    var targetSwitch :String ?= null

    /**
     * Entries are applied in list order, so if a type appears twice the later entry wins. An empty
     * list leaves every field as it was.
     */
    fun setSystemParams(datas: List<SysParamBean>) {
        datas.forEach {
            // Matching is exact and case-sensitive. This when has no else branch, so a type
            // without a branch is passed over without effect.
            when (it.type) {
                "per_quick_pay_amount_limit" -> {
                    quickPaySingleMaxAmount = it.value?.toDouble()
                    // explain is copied even when it is null, which clears any message set by an
                    // earlier entry.
                    quickPaySingleMaxMsg = it.explain
                }
                "quick_pay_lowest_amount" -> {
                    quickPaySingleMinAmount = it.value?.toDouble()
                    quickPaySingleMinMsg = it.explain
                }
                "day_quick_pay_amount_limit" -> {
                    quickPayDayMaxAmount = it.value?.toDouble()
                    quickPayDayMaxMsg = it.explain
                }
                "app_qpDebitCardRateFee" -> {
                }
                "app_qpDebitCardTop" -> {
                }
                "app_qpDebitCardLowestFee" -> {
                }
                "app_qpCreditCardRateFee" -> {
                }
                "app_qpCreditCardLowestFee" -> {
                }
                "app_b_qpDebitCardRateFee" -> {
                }
                "app_b_qpDebitCardTop" -> {
                }
                "app_b_qpDebitCardLowestFee" -> {
                }
                "app_b_qpCreditCardRateFee" -> {
                }
                "app_b_qpCreditCardLowestFee" -> {
                }
                "app_c_qpDebitCardRateFee" -> {
                }
                "app_c_qpDebitCardTop" -> {
                }
                "app_c_qpDebitCardLowestFee" -> {
                }
                "app_c_qpCreditCardRateFee" -> {
                }
                "app_c_qpCreditCardLowestFee" -> {
                }
                "app_kkzz_singleMaxAmount" -> {
                    // Example: value "20000" with an explain text gives transferSingleMaxAmount
                    // 20000.0 and that text in transferSingleMaxMsg.
                    transferSingleMaxAmount = it.value?.toDouble()
                    transferSingleMaxMsg = it.explain
                }
                "app_kkzz_singleMinAmount" -> {
                    transferSingleMinAmount = it.value?.toDouble()
                    transferSingleMinMsg = it.explain
                }
                "app_cardholder_singleAmount" -> {
                    // The app_cardholder_singleAmount key feeds the normal-pay single maximum.
                    normalPaySingleMaxAmount = it.value?.toDouble()
                    normalPaySingleMaxMsg = it.explain
                }
                "app_pay_singleMinAmount" -> {
                    normalPaySingleMinAmount = it.value?.toDouble()
                    normalPaySingleMinMsg = it.explain
                }
                "app_creditCard_singleMaxAmount" -> {
                    creditCardPaymentSingleMaxAmount = it.value?.toDouble()
                    creditCardPaymentSingleMaxMsg = it.explain
                }
                "app_creditCard_singleMinAmount" -> {
                    creditCardPaymentSingleMinAmount = it.value?.toDouble()
                    creditCardPaymentSingleMinMsg = it.explain
                }
                "app_creditCard_singlePoundage" -> {
                }
                "app_shop_dayMaxAmount" -> {
                }
                "share_user_upgrade_amount" -> {
                    // Only the amount is taken from this entry; its explain text is not stored.
                    shareUserUpgradeAmount = it.value?.toDouble()
                }
                "app_tx0_singleMaxAmount" -> {
                    quickTakeCashSingleMaxAmount = it.value?.toDouble()
                    quickTakeCashSingleMaxMsg = it.explain
                }
                "app_tx1_singleMinAmount" -> {
                    normalTakeCashSingleMinAmount = it.value?.toDouble()
                    normalTakeCashSingleMinMsg = it.explain
                }
                "withdraw_minAmount" -> {
                    // withdraw_minAmount, not an app_tx0 key, supplies the quick-withdrawal
                    // minimum, while app_tx0_singleMaxAmount above supplies its maximum.
                    quickTakeCashSingleMinAmount = it.value?.toDouble()
                    quickTakeCashSingleMinMsg = it.explain
                }
                "app_advertisement_page" -> {
                    // One entry fills both ad fields: value becomes the page address and
                    // parameterurl becomes the link target.
                    adPageUrl = it.value
                    adPageLinkUrl = it.parameterurl
                }
                "scanpay_default_productId" -> scanPayDefaultProductId = it.value
                "scanpay_record_switch" -> isOpenScanPayRecord = "1" == it.value
                "alipayOff" -> isOpenAliPayScanPay = "1" == it.value
                "wxoff" -> isOpenWxScanPay = "1" == it.value
                "per_yl_qr_pay_amount_limit" -> {
                }
                "scanpay_alipay_max_limit" -> scanPayAliPayMaxAmount = it.value?.toDouble()
                "scanpay_min_amount" -> scanPayMinAmount = it.value?.toDouble()
                "scanpay_weixin_max_limit" -> scanPayWxMaxAmount = it.value?.toDouble()
                "scanpay_default_productName" -> scanPayDefaultProductName = it.value
                "credit_card_repayment" -> isOpenCreditCardPayment = "1" == it.value
                "insurance_cash_limit" -> insuranceCashLimit = it.value?.toDouble()
                "auth_switcher" -> isAutoReviewAuth = "1" == it.value
                "app_shop_pay_pwd" -> shopPayPwd = it.value
                "app_plan_upgrade_amount" -> {
                    // Flag entries turn true only for the exact string "1"; "0", "true", any other
                    // text or null all give false. This _amount key is read as such a flag, while
                    // the _status key below is stored as the raw amount string.
                    isPaymentUpgrade = "1"==it.value
                }
                "app_plan_upgrade_status" -> {
                    paymentUpgradeAmount = it.value
                }
                "target_entrance_switch" -> {
                    targetSwitch = it.value
                }
                "app_shop_upgrade_amount" -> {
                    // Same pattern as the plan upgrade pair: the _amount key becomes the VIP flag
                    // and the _status key fills vipMemberAmount.
                    isVipMember = "1"==it.value
                }
                "app_shop_upgrade_status" -> {
                    vipMemberAmount = it.value
                }
                "account_change_switch" -> {
                    // As with the other switches, anything but "1" turns account and card changes
                    // off.
                    allowAccountCardChange = "1"==it.value
                }
            }
        }
    }

    /**
     * Unlike setSystemParams, this assigns every field, including those whose type never arrived.
     * Each assignment repeats the field's declared initializer, so a field added above needs a
     * matching line here to be reset too.
     */
    fun release() {
        allowAccountCardChange = false
        // The reset restores true here because auto review is the only boolean that starts
        // switched on.
        isAutoReviewAuth = true
        quickTakeCashSingleMaxAmount = 50000.0
        quickTakeCashSingleMaxMsg = null
        quickTakeCashSingleMinAmount = 0.0
        quickTakeCashSingleMinMsg = null
        normalTakeCashSingleMinAmount = 0.0
        normalTakeCashSingleMinMsg = null
        transferSingleMaxAmount = 30000.0
        transferSingleMaxMsg = null
        transferSingleMinAmount = 0.0
        transferSingleMinMsg = null
        scanPayDefaultProductId = null
        scanPayDefaultProductName = null
        quickPaySingleMaxAmount = 30000.0
        quickPaySingleMaxMsg = null
        quickPaySingleMinAmount = 0.0
        quickPaySingleMinMsg = null
        quickPayDayMaxAmount = 100000.0
        quickPayDayMaxMsg = null
        // Defaults differ between features: normal pay resets to a 10.0 minimum and credit-card
        // repayment to 100.0, while the other minimums reset to 0.0.
        normalPaySingleMinAmount = 10.0
        normalPaySingleMinMsg = null
        normalPaySingleMaxAmount = 100000.0
        normalPaySingleMaxMsg = null
        scanPayMinAmount = 0.0
        scanPayWxMaxAmount = 0.0
        scanPayAliPayMaxAmount = 0.0
        isOpenScanPayRecord = false
        isOpenWxScanPay = false
        isOpenAliPayScanPay = false
        isOpenCreditCardPayment = false
        creditCardPaymentSingleMaxAmount = 30000.0
        creditCardPaymentSingleMaxMsg = null
        creditCardPaymentSingleMinAmount = 100.0
        creditCardPaymentSingleMinMsg = null
        shareUserUpgradeAmount = 0.0
        insuranceCashLimit = 0.0
        shopPayPwd = null
        adPageUrl = null
        adPageLinkUrl = null
        isPaymentUpgrade = false
        paymentUpgradeAmount = null
        isVipMember = false
        vipMemberAmount = null
        targetSwitch = null
    }

}
