/*
 * Builds the request headers: XML content type, the sys-info string from
 * Constant.App.requestHeadCombine, and User's login id and access token. A missing id or token is
 * sent as an empty string.
 */
package com.talnevel.dzgplus.global

import com.talnevel.baselib.net.retrofit.listener.IHeaderCallback
import com.talnevel.dzgplus.data.account.User
import okhttp3.Headers

/**
 * Headers回调
 */
class HeaderCallback : IHeaderCallback {

    override fun getHeaders(): Headers.Builder {
        val headers = Headers.Builder()
                .add("CONTENT-TYPE","application/xml")
                .add("sys-info",  Constant.App.requestHeadCombine())
                .add("appFlag", User.loginId ?: "")
                .add("X-Mixin-Mode", "mixed")
                .add("Authorization", User.accessToken ?: "")
                .build()
        // Returns a fresh builder, so callers can add headers without changing the built copy.
        return headers.newBuilder()
    }

}
