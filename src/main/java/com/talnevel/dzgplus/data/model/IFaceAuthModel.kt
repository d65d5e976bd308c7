package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.AuthFaceLiveAuthResponse
import com.talnevel.dzgplus.data.response.AuthFaceLiveChannelResponse
import com.talnevel.dzgplus.data.response.AuthFaceLiveTokenResponse
import com.talnevel.dzgplus.data.response.AuthFaceResponse

/**
 * 声音认证
 */
interface IFaceAuthModel {
    /**
     * 发送声音认证接口
     *
     * @param authRequest 认证参数
     *
     * @param response 回调信息
     *
     */
    fun sendFaceAuthInfo(authRequest: String, response: UenDataResponseListener<String>)

    /**
     * getToken超时样式可修改
     *
     * @param shopId 商户id
     *
     * @param response 回调函数
     */
    fun getAuthFaceLiveToken(shopId: String, response: UenDataResponseListener<AuthFaceLiveTokenResponse>)

    /**
     * ocr或真人方式认证切换
     *
     * @param shopId 商户id
     *
     * @param response 回调函数
     */
    fun getAuthFaceLiveChannel(shopId: String, response: UenDataResponseListener<AuthFaceLiveChannelResponse>)


    /**
     * 发起真人认证
     *
     * @param liveAuthRequest 请求参数
     *
     * @param response 回调函数
     */
    fun getAuthFaceLiveAuth(liveAuthRequest: String, response: UenDataResponseListener<AuthFaceLiveAuthResponse>)


    /**
     * 获取本次真人认证失败原因
     * @param shopId 商户id
     *
     * @param response 回调函数
     */
    fun getSelectAuthInfo(shopId: String, response: UenDataResponseListener<AuthFaceResponse>)
}
