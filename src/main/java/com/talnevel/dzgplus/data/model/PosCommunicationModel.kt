/*
 * Adapts the POS card-reader SDK to IPosCommunicationModel by forwarding each call to the
 * UenPosManager singleton. All connection, order and key state therefore lives in that singleton
 * and is shared with anything else that uses it. posInit is the only method here that sets the
 * manager's info, order and listener and calls init; posDestroy cleans, destroys and resets it.
 */
package com.talnevel.dzgplus.data.model

import android.bluetooth.BluetoothDevice
import android.content.Context

import com.talnevel.poslib.UenPosManager
import com.talnevel.poslib.common.IPosCommonListener
import com.talnevel.poslib.data.PosInfo
import com.talnevel.poslib.data.PosOrder

class PosCommunicationModel : IPosCommunicationModel {

    override fun isPosInited(): Boolean {
        return UenPosManager.getInstance().isPosInited
    }

    /**
     * 1、设置 PosInfo
     * 2、设置 PosOrder
     * 3、设置 PosListener
     * 4、初始化Pos
     */
    override fun posInit(context: Context, info: PosInfo?, listener: IPosCommonListener): Boolean {
        // Stays false when info is null, in which case the manager is not touched at all.
        var result = false
        // order is never assigned, so the manager is always configured without a PosOrder.
        var order: PosOrder? = null
        if (info != null) {
            UenPosManager.getInstance().resetPosStatus()
            // The setters chain on the manager, and the Boolean returned by init becomes this
            // method's result.
            result = UenPosManager.getInstance()
                    .setPosInfo(info)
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
        // Data is cleaned first, then the SDK is destroyed, and status is reset last.
        UenPosManager.getInstance().cleanData()
        UenPosManager.getInstance().destorySDK()
        UenPosManager.getInstance().resetPosStatus()
    }

    override fun isBtConnected(): Boolean {
        // Reads the manager's isConnected, which is a separate property from the isDeviceConnected
        // flag that posDeviceConnected writes.
        return UenPosManager.getInstance().isConnected
    }

}
