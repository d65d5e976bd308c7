package com.talnevel.dzgplus.data.entities

import com.talnevel.dzgplus.R

/**
 * 商家APP可用功能列表
 */
enum class Feature(val title: String, val icon: Int) {
    /** 刷卡收款 */
    CREDIT_CARD_PAYOUT("刷卡收款", R.drawable.ic_home_credit_card),
    /** 闪付收款 */
    FLASH_CARD_PAYOUT("闪付收款", R.drawable.ic_home_flash_pay),
    /** 扫码收款 */
    SWEEP_CODE_PAYOUT("扫码收款", R.drawable.ic_home_scan_code),
    /** 收款 */
    SWIPING_CARD("收款", R.drawable.ic_home_swiping_card),
    /** 卡认证 */
    CARD_AUTH("卡认证", R.drawable.ic_home_card_auth),
    /** 信用卡申请 */
    CREDIT_CARD_APPLY("信用卡申请", R.drawable.ic_home_credit_apply),
    /** 开通扫码 */
    SCAN_TYPE("开通扫码", R.drawable.ic_home_feature_scan),
    /** 资金保障服务 */
    CAPITAL_SECURITY("资金保障服务", R.drawable.ic_home_insurance),
    /** 抵扣红包 */
    DEDUCT_RED_ENVELOPE("抵扣红包", R.drawable.ic_home_red_envelope),
    /** 开通云闪付 */
    FLASH_PAY("开通云闪付",R.drawable.icon_flash_pay),
    /** 抵扣红包 */
    HOME_RED_PACKET("抵扣红包",R.drawable.icon_red_packet),
    /** 商户报备 */
    HOME_BUSINESS_FILLING("商户报备",R.drawable.ic_home_buiness_filling),
    /** 增值业务 */
    HOME_APPRECIATE_SERVICE("增值业务",R.drawable.ic_home_appreciate_service),
    /** 新闪付 */
    HOME_XINSHAN_RECEIPT("新闪付",R.drawable.ic_home_xinshan_receipt),
    /** 会员权益 */
    HOME_MEMBER_INTERESTS("会员权益",R.drawable.ic_insterests),
    /** 卡券中心 */
    HOME_CARD_VOUCHER("卡券中心",R.drawable.ic_card_voucher),
    /** 活动奖励 */
    HOME_EVENT_REWARD("活动奖励",R.drawable.icon_reward);
}
