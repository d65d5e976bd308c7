/*
 * Forwards POS card-reader operations to the UenPosManager singleton, which holds all connection
 * and transaction state. posInit takes the terminal description from the shared Terminal.posInfo
 * rather than from an argument. It then converts the app's PosOrder into the SDK's PosOrder and
 * initializes the manager. The other methods pass their arguments straight through, and posDestroy
 * stops searching before tearing the manager down.
 */
package com.talnevel.dzgplus.data.model

import android.bluetooth.BluetoothDevice
import android.content.Context

import com.socks.library.KLog
import com.talnevel.dzgplus.data.account.Terminal
import com.talnevel.dzgplus.data.response.PosOrder
import com.talnevel.poslib.UenPosManager
import com.talnevel.poslib.common.IPosCommonListener

class PosCommunicationModelv2 : IPosCommunicationModelv2 {

    /**
     * 1、设置 PosInfo
     * 2、设置 PosOrder
     * 3、设置 PosListener
     * 4、初始化Pos
     */
    override fun posInit(context: Context, posOrder: PosOrder?, listener: IPosCommonListener): Boolean {
        // Stays false when Terminal.posInfo is null, and the manager is then left unchanged.
        var result = false
        if (Terminal.posInfo != null) {
            KLog.d("PosCommunicationModelv2", Terminal.posInfo?.posType?.name, Terminal.posInfo?.posType, Terminal.posInfo?.displayName)
            // For the M60_A type the prefix is overwritten on the shared Terminal.posInfo object
            // itself, so the change remains after this call returns.
            if (Terminal.posInfo?.posType?.name == "M60_A") {
                Terminal.posInfo?.setPrefix("")
            }
            var order: com.talnevel.poslib.data.PosOrder? = null
            if (posOrder != null)
                // Maps tradeType.tranCode, tradeAmount and tradeNo into the SDK order; with a null
                // posOrder the manager receives a null order.
                order = com.talnevel.poslib.data.PosOrder(posOrder.tradeType.tranCode, posOrder.tradeAmount, posOrder.tradeNo)
            UenPosManager.getInstance().resetPosStatus()
            // The setters chain on the manager, and the Boolean returned by init becomes this
            // method's result.
            result = UenPosManager.getInstance()
                    .setPosInfo(Terminal.posInfo)
                    .setPosOrder(order)
                    .setPosListener(listener)
                    .init(context)
        }
        return result
    }

    override fun posScanBtDevice(context: Context) {
        // The flag is set before searchBtDevice so it already applies when the search starts.
        UenPosManager.getInstance().isOnlyGetDeviceId = true
        UenPosManager.getInstance().searchBtDevice(context)
    }

    override fun posStopSearch() {
        UenPosManager.getInstance().stopSearchDevice()
    }

    override fun posMatchBtDevice(context: Context, terminalSn: String) {
        // posConnectMatchDevice makes this same call with its parameters in the opposite order.
        UenPosManager.getInstance().matchScanPosByName(context, terminalSn)
    }

    override fun posConnectBtDevice(address: String) {
        UenPosManager.getInstance().connectDevice(address)
    }

    override fun posConnectBtDevice(device: BluetoothDevice) {
        UenPosManager.getInstance().connectDevice(device)
    }

    override fun posGetDeviceId() {
        UenPosManager.getInstance().getDeviceId()
    }

    override fun posUpdateWorkingKey(desKey: String, pinKey: String, macKey: String) {
        UenPosManager.getInstance().updateWorkingKey(desKey, pinKey, macKey)
    }

    override fun posExtraInfo(map: Map<String, String>) {
        UenPosManager.getInstance().setExtraInfo(map)
    }

    override fun posSwipeCard(tradeAmount: String) {
        UenPosManager.getInstance().swipeCard(tradeAmount)
    }

    override fun posBlockedPin() {
        UenPosManager.getInstance().getBlockedPin()
    }

    override fun posCalMac(map: Map<String, Any>?) {
        UenPosManager.getInstance().calMac(map)
    }

    override fun posTag59() {
        UenPosManager.getInstance().tag59
    }

    override fun posDeviceConnected(connect: Boolean) {
        UenPosManager.getInstance().isDeviceConnected = connect
    }

    override fun posConnectMatchDevice(terminalSn: String, context: Context) {
        UenPosManager.getInstance().matchScanPosByName(context, terminalSn)
    }

    override fun posEncPin(pin: String, map: Map<String, String>?) {
        UenPosManager.getInstance().encPin(pin, map)
    }

    override fun doExtraAction(code: Int, map: Map<String, String>?) {
        UenPosManager.getInstance().doExtraAction(code, map)
    }

    override fun cancelTrans() {
        UenPosManager.getInstance().cancleTrans()
    }

    override fun posDestroy() {
        // Any running search is stopped after cleanData and before destorySDK, and status is reset
        // last.
        UenPosManager.getInstance().cleanData()
        UenPosManager.getInstance().stopSearchDevice()
        UenPosManager.getInstance().destorySDK()
        UenPosManager.getInstance().resetPosStatus()
    }


}
