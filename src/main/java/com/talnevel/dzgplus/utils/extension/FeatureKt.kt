package com.talnevel.dzgplus.utils.extension

import android.content.Context
import android.support.v4.app.Fragment

/**
 *
 *<p> desc： 是否隐藏flux服务，true 隐藏，false 不隐藏
 *<p>
 */
fun Context.hideFluxService() = true
/**
 * Returns the same constant as the Context form; change both together.
 */
fun Fragment.hideFluxService() = true

/**
 * 是否隐藏账号被冻结项，true 隐藏，false不隐藏
 * */
fun hasFreezeAccount() = true

/**
 * 是否拥有在线客服功能，true 拥有，false不拥有
 * */
fun hasCustomerservice() = false

fun hasTraffic() = true
