/*
 * Lazily creates the shared TalneVelApi Retrofit proxy once, on first access.
 */
package com.talnevel.dzgplus.net.retrofit.api

import com.talnevel.baselib.net.retrofit.HttpManager

object ApiUtil {

    val api: TalneVelApi by lazy {
        HttpManager.getInstance().retrofit().create(TalneVelApi::class.java)
    }
}
