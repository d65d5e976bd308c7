package com.talnevel.dzgplus.ui.account.card

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 卡认证: opened from the home tab.
 */
class QuickPayCardAuthActivity : UenBaseActivity()
