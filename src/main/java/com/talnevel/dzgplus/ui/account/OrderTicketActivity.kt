package com.talnevel.dzgplus.ui.account

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 电签小票: opened from the trade detail with extras trade_no and msg.
 */
class OrderTicketActivity : UenBaseActivity()
