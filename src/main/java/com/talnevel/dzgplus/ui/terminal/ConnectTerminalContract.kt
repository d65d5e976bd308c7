/*
 * POS connection contract: the presenter handles init, Bluetooth scanning and matching, device id,
 * connect and teardown, and the view only hears init results.
 */
package com.talnevel.dzgplus.ui.terminal

import com.talnevel.baselib.base.IBaseView
import com.talnevel.poslib.data.PosInfo

interface ConnectTerminalContract {

    interface View : IBaseView {

        fun posInitResult(result: Boolean)

    }

    interface Presenter {

        fun posInit(info: PosInfo)

        fun posScanBtDevice()

        fun posStopSearch()

        fun posMatchBtDevice(terminalSn: String)

        fun getDeviceId()

        fun connectBt(address: String)

        fun isBtConnected(): Boolean

        fun posDestroy()

    }

}
