package com.talnevel.dzgplus.service.valid

import com.talnevel.dzgplus.data.trade.UenTradeType
import com.talnevel.dzgplus.service.interceptor.Valid
import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 商户费率验证. Nothing in the app records a rate state for it to test, so it passes and the
 * action runs.
 */
class MerchantRateValid(private val activity: UenBaseActivity, private val uenTradeType: UenTradeType) : Valid {

    override fun check(): Boolean = true

    override fun doValid() {}
}
