/*
 * The home tab's feature tiles, each pairing a Chinese title with a drawable. All seventeen
 * constants use ic_home_grid, so tiles are told apart only by their title.
 */
package com.talnevel.dzgplus.data.enums

import com.talnevel.klehb.R

/**
 * The home tab's feature tiles: title and icon of each.
 */
enum class GridItem(val title: String, val icon: Int) {
    /**
     * Declaration order sets ordinal() and the order of values(). Reordering constants changes
     * both.
     */
    CREDIT_CARD_PAYOUT("信用卡收款", R.drawable.ic_home_grid),
    FLASH_CARD_PAYOUT("闪付收款", R.drawable.ic_home_grid),
    SWEEP_CODE_PAYOUT("扫码收款", R.drawable.ic_home_grid),
    SWIPING_CARD("刷卡收款", R.drawable.ic_home_grid),
    CARD_AUTH("卡认证", R.drawable.ic_home_grid),
    CREDIT_CARD_APPLY("信用卡申请", R.drawable.ic_home_grid),
    SCAN_TYPE("扫码开通", R.drawable.ic_home_grid),
    CAPITAL_SECURITY("资金保障", R.drawable.ic_home_grid),
    FLASH_PAY("云闪付", R.drawable.ic_home_grid),
    HOME_RED_PACKET("红包", R.drawable.ic_home_grid),
    HOME_BUSINESS_FILLING("商户征集", R.drawable.ic_home_grid),
    HOME_APPRECIATE_SERVICE("增值服务", R.drawable.ic_home_grid),
    HOME_XINSHAN_RECEIPT("欣闪收款", R.drawable.ic_home_grid),
    HOME_MEMBER_INTERESTS("会员权益", R.drawable.ic_home_grid),
    HOME_CARD_VOUCHER("卡券", R.drawable.ic_home_grid),
    HOME_EVENT_REWARD("刷够返", R.drawable.ic_home_grid),
    DEDUCT_RED_ENVELOPE("抵扣红包", R.drawable.ic_home_grid)
}
