/*
 * Holds the POS terminal bound to the shop as global state. setPosInfo stores the type and number
 * and resolves a PosInfo through UenPosUtil. isBind and isValidTerminal then decide from btSupport
 * and from whether that lookup succeeded.
 */
package com.talnevel.dzgplus.data.account

import android.text.TextUtils
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse
import com.talnevel.poslib.UenPosUtil
import com.talnevel.poslib.data.PosInfo

object Terminal {
    var posInfo: PosInfo? = null
    var posNo: String? = null
    var terminalNo: String? = null
    var posType: String? = null
    var videoSwitch: String? = null
    var faceAuthFlag: String? = null//人脸识别开关
    var kuangshi: String? = null
    var btSupport: String? = null
    var allowBuyCoupon: Boolean = false
    var depositStatus: String? = null//保证金状态
    var depositMark: String? = null
    var depositAmount: String? = null//保证金金额
    var terminalDepositStatus: DealActivityInfoResponse? = null
    /**
     * posInfo stays null when the lookup finds no match, and isBind then reports unbound.
     */
    fun setPosInfo(posType: String?, posNo: String?) {
        this.posNo = posNo
        this.posType = posType
        this.posInfo = UenPosUtil.getPosInfoByTerminalNoAndType(posNo, posType)
    }

    /**
     * Uses the passed type and number but the stored posInfo. For example, type "A", empty number,
     * no posInfo and btSupport "1" returns false.
     */
    fun isValidTerminal(posType: String?, posNo: String?, btSupport: String?): Boolean {
        if ((TextUtils.isEmpty(posType) && TextUtils.isEmpty(posNo)) || posInfo != null || btSupport == "0") {
            return true
        }
        return false
    }

    /**
     * With btSupport "0", stored strings are enough. Otherwise the lookup must have succeeded.
     */
    fun isBind(): Boolean {
        if (btSupport == "0") {
            return !TextUtils.isEmpty(posNo) && !TextUtils.isEmpty(posType)
        }
        return posInfo != null
    }

    /**
     * terminalNo, btSupport and the deposit fields survive release.
     */
    fun release() {
        posInfo = null
        posNo = null
        posType = null
        terminalDepositStatus = null
        allowBuyCoupon = false
    }
}
