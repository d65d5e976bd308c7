/*
 * Logs each callback from the POS library with KLog and turns it into a UenPosEvent posted on the
 * default EventBus, so subscribers receive POS results as integer-coded events. The codes used are
 * 1001–1012, 1014 and 1015. Some codes cover more than one callback: 1006 carries discovered
 * devices in three forms, told apart by the string field, and 1004 is posted both when no device
 * is found and when a search fails. Boolean results travel as the strings "true" or "false", and
 * onTransData only logs.
 */
package com.talnevel.dzgplus.data.listener

import android.bluetooth.BluetoothDevice

import com.socks.library.KLog
import com.talnevel.dzgplus.global.CommonError
import com.talnevel.dzgplus.global.UenPosEvent
import com.talnevel.poslib.common.IPosCommonListener
import com.talnevel.poslib.data.PosBtDevice
import com.talnevel.poslib.data.SwipeCardInfo

import de.greenrobot.event.EventBus

/**
 * POS 通信 自定义接口
 */
class PosCommunicationListener : IPosCommonListener {

    /**
     * Log tag passed to every KLog call in this class.
     */
    val tag = "PosCommunicationListener"


    override fun onReturnBlockedPin(pin: String?) {
        KLog.d(tag, "==== [onReturnBlockedPin] ====")
        // The PIN is sent in the string field of the event.
        EventBus.getDefault().post(UenPosEvent(1001, pin))
    }

    /**
     * The card info is passed as the event's data via a named argument, so the string field keeps
     * its default; a null cardInfo is still posted.
     */
    override fun onSwipeCardData(cardInfo: SwipeCardInfo?) {
        KLog.d(tag, "[onSwipeCardData] ${cardInfo.toString()}")
        EventBus.getDefault().post(UenPosEvent(1002, data = cardInfo))
    }

    override fun onReturnTag59(tag59: String?) {
        KLog.d(tag, "[onReturnTag59] tag59 = $tag59")
        EventBus.getDefault().post(UenPosEvent(1003, tag59))
    }

    override fun onNotFoundDevice() {
        KLog.d(tag, "==== [onNotFoundDevice] ====")
        EventBus.getDefault().post(UenPosEvent(1004))
    }

    override fun onStartScanningDevice() {
        KLog.d(tag, "==== [onStartScanningDevice] ====")
        EventBus.getDefault().post(UenPosEvent(1005))
    }

    /**
     * A null device posts nothing. A non-null device goes out as code 1006 with data only, unlike
     * the list overloads, which also set "0" or "1".
     */
    override fun onFoundBtDevice(device: PosBtDevice?) {
        KLog.d(tag, "[onReturnBlockedPin] device = ${device?.address}")
        device?.let {
            EventBus.getDefault().post(UenPosEvent(1006, data = it))
        }
    }

    /**
     * A POS library device list is posted as 1006 with string "0". A null list posts nothing, but
     * an empty list is still posted.
     */
    override fun onFoundBtDevice(devices: MutableList<PosBtDevice>?) {
        KLog.d(tag, "[onFoundBtDevice] devices size = ${devices?.size}")
        devices?.let {
            EventBus.getDefault().post(UenPosEvent(1006, "0", it))
        }
    }

    override fun onWaitingCard() {
        KLog.d(tag, "==== [onWaitingCard] ====")
        EventBus.getDefault().post(UenPosEvent(1007))
    }

    /**
     * Only the code is logged; msg and obj are dropped and no event is posted.
     */
    override fun onTransData(code: Int, msg: String?, obj: Any?) {
        KLog.d(tag, "[onTransData] code = $code")
    }

    /**
     * The connect flag is not forwarded, so subscribers get a bare 1008 whatever its value.
     */
    override fun onDisconnectedDevice(connect: Boolean) {
        KLog.d(tag, "==== [onDisconnectedDevice] ====")
        EventBus.getDefault().post(UenPosEvent(1008))
    }

    /**
     * System Bluetooth devices share code 1006 with the POS library lists but carry string "1", so
     * subscribers must check the string before casting data.
     */
    override fun onFoundSystemBtDevice(devices: MutableList<BluetoothDevice>?) {
        KLog.d(tag, "[onFoundSystemBtDevice] devices = ${devices?.size}")
        devices?.let {
            EventBus.getDefault().post(UenPosEvent(1006, "1", it))
        }
    }

    /**
     * A failed search posts 1004, the same event as onNotFoundDevice. A successful one posts 1009
     * with the device, which may be null.
     */
    override fun onSearchResult(isSuc: Boolean, device: PosBtDevice?) {
        KLog.d(tag, "[onSearchResult] isSuc = $isSuc")
        if (isSuc) {
            EventBus.getDefault().post(UenPosEvent(1009, data = device))
        } else {
            EventBus.getDefault().post(UenPosEvent(1004))
        }
    }

    override fun getDeviceId(deviceId: String?) {
        KLog.d(tag, "[getDeviceId] deviceId = $deviceId ")
        EventBus.getDefault().post(UenPosEvent(1010, deviceId))
    }

    override fun onReturnCalMac(macData: String?) {
        KLog.d(tag, "[onReturnCalMac] macData = $macData")
        EventBus.getDefault().post(UenPosEvent(1011, macData))
    }

    /**
     * Example: a result of false arrives as UenPosEvent(1012, "false").
     */
    override fun updateWorkingKeyResult(result: Boolean) {
        KLog.d(tag, "[updateWorkingKeyResult] result = $result")
        EventBus.getDefault().post(UenPosEvent(1012, result.toString()))
    }

    override fun onConnectedDevice(result: Boolean) {
        KLog.d(tag, "[onConnectedDevice] result = $result")
        EventBus.getDefault().post(UenPosEvent(1014, result.toString()))
    }

    /**
     * Code and message are wrapped in a CommonError and sent as data on event 1015.
     */
    override fun onPosCommonError(code: Int, msg: String?) {
        KLog.d(tag, "[onPosCommonError] code = $code msg = $msg")
        EventBus.getDefault().post(UenPosEvent(1015, data = CommonError(code, msg)))
    }

}
