package com.talnevel.dzgplus.data.cache

import com.talnevel.dzgplus.data.account.SystemParams

/**
 * Feature switches of the shop.
 */
object SwitchStore {

    @JvmField
    val instance: SwitchStore = this

    /** The login's target_entrance_switch system parameter, which SystemParams keeps. */
    fun getTargetSwitch(): String? = SystemParams.targetSwitch
}
