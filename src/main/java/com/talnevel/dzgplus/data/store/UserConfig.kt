package com.talnevel.dzgplus.data.store

import com.talnevel.dzgplus.data.account.User

/**
 * The receiving-card state the card screen records after a bind or change, and the number its
 * card check is keyed by (the check request's PHONENUMBER: the login phone).
 */
object UserConfig {
    private var cardChanged = false
    private var cardBindPending = false

    fun setCardChanged(changed: Boolean) {
        cardChanged = changed
    }

    fun setCardBindPending(pending: Boolean) {
        cardBindPending = pending
    }

    fun getCardCheckCode(): String? = User.phoneNum
}
