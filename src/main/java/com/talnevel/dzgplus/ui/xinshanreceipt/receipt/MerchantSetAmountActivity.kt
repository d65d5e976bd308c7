package com.talnevel.dzgplus.ui.xinshanreceipt.receipt

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 欣闪收款: opened from the home tab.
 */
class MerchantSetAmountActivity : UenBaseActivity()
