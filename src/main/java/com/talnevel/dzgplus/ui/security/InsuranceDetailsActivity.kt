package com.talnevel.dzgplus.ui.security

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 保险详情: opened from the trade detail with extra trade_no.
 */
class InsuranceDetailsActivity : UenBaseActivity()
