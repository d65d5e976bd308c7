package com.talnevel.dzgplus.ui.redEnvelope

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 抵扣红包: opened from the home tab.
 */
class DeductRedEnvelopeActivity : UenBaseActivity()
