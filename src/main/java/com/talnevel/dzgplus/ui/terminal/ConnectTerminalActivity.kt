package com.talnevel.dzgplus.ui.terminal

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 连接终端: started for result by TerminalTypesActivity with the operate type, the terminal type and
 * its device-name prefix.
 */
class ConnectTerminalActivity : UenBaseActivity()
