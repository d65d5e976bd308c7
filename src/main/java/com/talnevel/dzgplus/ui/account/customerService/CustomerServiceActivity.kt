package com.talnevel.dzgplus.ui.account.customerService

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 在线客服: opened from the user tab.
 */
class CustomerServiceActivity : UenBaseActivity()
