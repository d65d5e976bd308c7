package com.talnevel.dzgplus.ui.account

import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * 选择支行: started for result (request code 100) by the receiving-card screen with the province,
 * city and county names and the parent bank code; answers "branchname" and "branchcode".
 */
class ChooseBankBranchActivity : UenBaseActivity()
