package com.talnevel.dzgplus.ui.terminal

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 机具说明: opened for result 101 from My terminal (its title-bar "?" icon, shown when the terminal
 * may be unbound); an OK result closes My terminal too.
 */
class TerminalExplainActivity : UenBaseActivity()
