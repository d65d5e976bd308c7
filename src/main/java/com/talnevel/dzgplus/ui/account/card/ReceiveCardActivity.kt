package com.talnevel.dzgplus.ui.account.card

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 入账卡: the screen the settlement-card check and the "mine" tab open, with no extras.
 */
class ReceiveCardActivity : UenBaseActivity()
