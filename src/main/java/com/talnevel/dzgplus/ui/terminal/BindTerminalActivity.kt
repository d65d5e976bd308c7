package com.talnevel.dzgplus.ui.terminal

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 扫码绑定终端: started for result (request code 100) by ChooseBindTypeActivity and TerminalTypesActivity.
 */
class BindTerminalActivity : UenBaseActivity()
