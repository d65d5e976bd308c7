package com.talnevel.dzgplus.ui.collection

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 刷卡收款: opened from the home tab.
 */
class SwipingCardActivity : UenBaseActivity()
