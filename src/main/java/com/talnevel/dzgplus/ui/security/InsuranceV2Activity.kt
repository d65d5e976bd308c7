package com.talnevel.dzgplus.ui.security

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 资金保障: opened from the user tab.
 */
class InsuranceV2Activity : UenBaseActivity()
