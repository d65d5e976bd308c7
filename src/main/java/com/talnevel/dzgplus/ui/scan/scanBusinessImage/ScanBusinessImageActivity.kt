package com.talnevel.dzgplus.ui.scan.scanBusinessImage

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 营业执照图片: opened by the bank-card step of the scan-pay application with the applicant's
 * name (extra "informationApplyName").
 */
class ScanBusinessImageActivity : UenBaseActivity()
