package com.talnevel.dzgplus.data.cache

import com.talnevel.dzgplus.data.account.AuthFreezeStatus
import com.talnevel.dzgplus.data.account.AuthInfo
import com.talnevel.dzgplus.data.account.AuthStatus

/**
 * The merchant's auth state as the checks and screens read it: the auth and freeze status and the
 * real-name (OCR) status the login stores in AuthInfo, and the face-auth switch status.
 */
object AppConfigStore {

    @JvmField
    val instance: AppConfigStore = this

    private var switchStatus: String? = null

    fun getAuthStatus(): AuthStatus = AuthInfo.authStatus

    fun getFreezeStatus(): AuthFreezeStatus = AuthInfo.freezeStatus

    fun getRealNameStatus(): String = AuthInfo.ocrAuthStatus

    fun saveSwitchStatus(status: String) {
        switchStatus = status
    }
}
