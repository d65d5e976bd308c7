/*
 * Declares the identity and bank-card requests the app can make: real-name submission and its
 * picture upload, the legal representative's face photo path, bank card checks with card photo
 * upload, and opening or looking up quick pay. Every method takes its whole request as one params
 * String and returns nothing, so each result reaches the caller only through the
 * UenDataResponseListener typed for that call.
 */
package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.AuthFaceStatusResponse
import com.talnevel.dzgplus.data.response.AuthUploadPicResponse
import com.talnevel.dzgplus.data.response.BankCardRecordResponse
import com.talnevel.dzgplus.data.response.CardAuthOcrResponse

/**
 * Of these results only uploadAuthPic's is typed nullable, so only that callback has to expect a
 * null response.
 */
interface IAuthModel {
    /**
     * 实名认证 or 更新实名认证
     */
    fun realNameAuth(params: String, response: UenDataResponseListener<String>)

    /**
     * 实名认证上传图片
     */
    fun uploadAuthPic(params: String, response: UenDataResponseListener<AuthUploadPicResponse?>)

    /**
     * 实名认证添加 or 更新法人面部照片路径
     */
    fun faceAuthedOpen(params: String, response: UenDataResponseListener<AuthFaceStatusResponse>)

    /**
     * 银行卡鉴权
     *
     * @param params 请求参数
     * @param response 回调函数
     */
    fun cardAuthGetBankName(params: String, response: UenDataResponseListener<CardAuthOcrResponse>)

    /**
     * 银行卡鉴权上传银行卡照片
     */
    fun uploadBankCardImage(params: String, response: UenDataResponseListener<String>)

    /**
     * 开通快捷支付 or 更新快捷支付信息
     */
    fun cardAuthQuickPay(params: String, response: UenDataResponseListener<String>)

    /**
     * 查询快捷支付信息
     */
    fun cardAuthQuickPayRecord(params: String, response: UenDataResponseListener<BankCardRecordResponse>)

}
