package com.talnevel.dzgplus.data.cache

/**
 * Feature switches of the shop.
 */
object SwitchStore {

    @JvmField
    val instance: SwitchStore = this

    private var targetSwitch: String? = null

    fun getTargetSwitch(): String? = targetSwitch
}
