/*
 * Declares two requests, each taking a params string and a typed listener: an OssTokenResponse
 * token fetch and a shop activity award fetch.
 */
package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.EventRewardResponse
import com.talnevel.dzgplus.data.response.OssTokenResponse

interface IAliYunOssModel {
    fun getAliYunOssToken(params: String, listener: UenDataResponseListener<OssTokenResponse>)
    fun getShopKlhbActivityAward(params: String, listener: UenDataResponseListener<EventRewardResponse>)
}
