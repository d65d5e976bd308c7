/*
 * Keeps the account's real-name authentication and freeze state in one shared object, decodes
 * server codes into the two status enums, and derives the success, failure and freeze checks from
 * those fields. release resets the state; checkAuthState turns a freeze into a failure when
 * SystemParams reports that review is not automatic.
 */
package com.talnevel.dzgplus.data.account

import android.text.TextUtils

object AuthInfo {

    var authStatus: AuthStatus = AuthStatus.NO_AUTH
    var freezeStatus: AuthFreezeStatus = AuthFreezeStatus.NO

    /**
     * 1-未开户,2-开户中,3开户成功,4-开户失败,5-解冻中,6-封禁
     */
    var authSwitcher: Int = 0

    /**
     * 外扫开通状态
     */
    var ocrAuthStatus: String = "0"

    /**
     * 当审核失败，此字段有效。超过错误认证次数，传递图片编号，认证显示跳转H5页面地址
     */
    var errorImageNo: String? = null

    /**
     * 是否是认证冻状态
     */
    fun isAuthFreeze(): Boolean {
        return freezeStatus == AuthFreezeStatus.FREEZE || freezeStatus == AuthFreezeStatus.UNFREEZING
    }

    /**
     * 认证失败，需要重新认证
     */
    fun isAuthFailed(): Boolean {
        // A FREEZE counts as both failed and frozen, so isAuthSuccess rejects it twice;
        // UNFREEZE_COMPLETE counts as neither.
        return authStatus == AuthStatus.AUTH_FAIL || freezeStatus == AuthFreezeStatus.FREEZE
    }

    /**
     * 认证成功
     */
    fun isAuthSuccess(): Boolean {
        // Success only needs a status other than NO_AUTH, so AUTH_REVIEW also returns true when
        // nothing is frozen or failed.
        return if (!isAuthFailed() && !isAuthFreeze() && authStatus != AuthStatus.NO_AUTH
        ) {
            true
        } else {
            false
        }
    }

    fun getAuthStatusByCode(code: String?): AuthStatus {
        // Empty, null and "00" map to NO_AUTH, and so does any unknown code such as "05".
        return if (TextUtils.isEmpty(code) || code == "00") {
            AuthStatus.NO_AUTH;
        } else
            when (code) {
                "01" -> AuthStatus.AUTH_REVIEW
                "02" -> AuthStatus.AUTH_SUCCESS
                "03" -> AuthStatus.AUTH_FAIL
                else -> AuthStatus.NO_AUTH
            }

    }

    fun getFreezeStatusByCode(code: String?): AuthFreezeStatus {
        return if (TextUtils.isEmpty(code) || code == "01") {
            return AuthFreezeStatus.NO
        } else
            when (code) {
                "02" -> AuthFreezeStatus.FREEZE
                "03" -> AuthFreezeStatus.UNFREEZING
                "04" -> AuthFreezeStatus.UNFREEZE_COMPLETE
                else -> AuthFreezeStatus.NO
            }
    }

    /**
     * 清空认证/冻结状态
     */
    fun release() {
        authStatus = AuthStatus.NO_AUTH
        freezeStatus = AuthFreezeStatus.NO
        errorImageNo = null

    }

    /**
     * 非自动审核时，冻结状态转为认证失败
     */
    fun checkAuthState() {
        if (!SystemParams.isAutoReviewAuth) {
            // Only FREEZE is converted; UNFREEZING is left as it is.
            if (freezeStatus == AuthFreezeStatus.FREEZE) {
                freezeStatus = AuthFreezeStatus.NO
                authStatus = AuthStatus.AUTH_FAIL
                errorImageNo = null
            }
        }
    }

}
