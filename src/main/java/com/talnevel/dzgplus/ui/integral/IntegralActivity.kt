package com.talnevel.dzgplus.ui.integral

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 我的积分: opened from the user tab.
 */
class IntegralActivity : UenBaseActivity()
