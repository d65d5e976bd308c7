/*
 * Declares one request for share background info, answered only through a listener that may
 * deliver null.
 */
package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.ShareResponse

interface IShareModel {

    /**
     * 获取分享背景信息
     * params 请求参数
     * listener 回调函数
     */
    fun getShareUrl(params: String, listener: UenDataResponseListener<ShareResponse?>)
}
