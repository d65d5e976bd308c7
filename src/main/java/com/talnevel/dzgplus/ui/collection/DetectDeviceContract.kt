/*
 * Declares the card reader flow between a screen and its presenter. The presenter scans for,
 * matches and connects Bluetooth devices, reads cards, encrypts PINs and submits a trade for an
 * order. The view reports results back and switches between animations for searching, swiping and
 * trading.
 */
package com.talnevel.dzgplus.ui.collection

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.PosOrder
import com.talnevel.poslib.data.PosBtDevice

interface DetectDeviceContract {
    interface View : IBaseView {
        fun posConnectResult(result: Boolean)
        fun posInitResult(result: Boolean)
        fun posUpdateWorkKey()
        fun posGetDeviceIdResult(deviceId: String?)
        fun onFoundBtDevice(btName: MutableList<String>)
        fun onFoundMatchDevice(device: PosBtDevice?)
        fun activityInputPwd(cardNo: String)
        fun activitySignature()
        fun showSearchDeviceAnimation()
        fun showSwipeAnimation()
        fun showTradingAnimation()
        /**
         * Single outcome callback for a trade: only the success flag and the code are always
         * given, while the message, balance and card number are nullable.
         */
        fun showTradeResult(success: Boolean, code: String, msg: String?, balance: String?, cardNo: String?)
        fun showLimitQuickPayContactLess()
        fun showCommonError(error: String)
    }

    interface Presenter {
        fun posInit(posOrder: PosOrder?)
        fun posConnectBtDevice(position: Int)
        fun posSwipeCard(amount: String)
        fun posStopSearch()
        fun posEncPin(pin: String, map: MutableMap<String, String>?)
        fun trade(order: PosOrder, signBase64: String?)
        fun posScanBtDevice()
        fun posMatchBtDevice(terminalSn: String)
        fun posDestroy()
    }
}
