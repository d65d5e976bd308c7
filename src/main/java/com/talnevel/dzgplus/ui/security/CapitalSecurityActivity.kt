package com.talnevel.dzgplus.ui.security

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 资金保障: opened from the home tab.
 */
class CapitalSecurityActivity : UenBaseActivity()
