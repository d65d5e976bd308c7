/*
 * Terminal binding contract: the presenter loads terminal types and binds a device, and the view
 * shows types and the bind result.
 */
package com.talnevel.dzgplus.ui.terminal

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.BindTerminalResponse
import com.talnevel.dzgplus.data.response.TerminalTypeResponse

interface BindTerminalContract {

    interface View : IBaseView {

        fun showTerminalType(resp: TerminalTypeResponse)

        /**
         * The presenter sets only msg on failure and only resp on success.
         */
        fun bindTerminalResult(success: Boolean, resp: BindTerminalResponse? = null, msg: String? = null)

    }

    interface Presenter {

        fun getTerminalType(params: String)

        fun bindTerminal(params: String, devId: String)

    }

}
