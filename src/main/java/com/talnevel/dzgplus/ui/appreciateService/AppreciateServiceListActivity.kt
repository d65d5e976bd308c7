package com.talnevel.dzgplus.ui.appreciateService

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 增值服务: opened from the home tab.
 */
class AppreciateServiceListActivity : UenBaseActivity()
