package com.talnevel.dzgplus.data.cache

import android.text.TextUtils
import com.talnevel.dzgplus.data.account.Terminal
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse

/**
 * The merchant account's terminal and deposit state for the session: the terminal from the login,
 * the deposit and face-check flags the deposit-state queries give, and the last deal-activity info.
 */
object AccountInfo {

    /** The same object, under the names part of the code reaches it by. */
    @JvmField
    val current: AccountInfo = this

    @JvmField
    val instance: AccountInfo = this

    var token: String? = null
    var accountId: String? = null
    /** The deposit queries' DEVNO: the shop's terminal, which the login keeps in Terminal. */
    var merchantNo: String?
        get() = Terminal.posNo
        set(value) {
            Terminal.posNo = value
        }
    /** The shop's terminal is the one the login and the bind keep in Terminal. */
    var terminalNo: String?
        get() = Terminal.posNo
        set(value) {
            Terminal.posNo = value
        }
    var termType: String?
        get() = Terminal.posType
        set(value) {
            Terminal.posType = value
        }
    var btSupport: String?
        get() = Terminal.btSupport
        set(value) {
            Terminal.btSupport = value
        }
    var depositAmount: String? = null
    var depositMark: String? = null
    var depositStatus: String? = null
    var faceAuthFlag: String? = null
    var kuangshi: String? = null
    var videoSwitch: String? = null
    var accountType: Int = 0
    var dealActivityInfo: DealActivityInfoResponse? = null

    /**
     * Keeps the terminal the login names and tells whether the app supports it: no terminal yet, or a
     * Bluetooth-less account ("0"), or a terminal with both a number and a type.
     */
    fun isTermSupported(termType: String?, termNo: String?, btSupport: String?): Boolean {
        Terminal.setPosInfo(termType, termNo)
        this.btSupport = btSupport
        return (TextUtils.isEmpty(termType) && TextUtils.isEmpty(termNo)) || btSupport == "0" || hasTerminal()
    }

    /** The deposit application's number: the terminal the deposit is for (DEVNO). */
    fun getApplyNo(): String? = merchantNo

    fun hasTerminal(): Boolean = !TextUtils.isEmpty(terminalNo) && !TextUtils.isEmpty(termType)

    /** The merchant has passed the deposit check (no deposit asked, or it is paid). */
    fun hasPassed(): Boolean = depositMark != "1" || depositStatus == "1"

    fun release() {
        token = null
        accountId = null
        merchantNo = null
        terminalNo = null
        termType = null
        btSupport = null
        depositAmount = null
        depositMark = null
        depositStatus = null
        faceAuthFlag = null
        kuangshi = null
        videoSwitch = null
        dealActivityInfo = null
    }
}
