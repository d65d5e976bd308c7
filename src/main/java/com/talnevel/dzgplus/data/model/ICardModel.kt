package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.BankBranchResponse
import com.talnevel.dzgplus.data.response.BankCardListResponse
import com.talnevel.dzgplus.data.response.BankIconResponse
import com.talnevel.dzgplus.data.response.BankInfoResponse
import com.talnevel.dzgplus.data.response.CommonBaseResponse
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse

/**
 * receiveCardChange, receiveCardAdd, getUserReceiveCard and uploadOcrImage declare nullable
 * results, so their callers must handle null. uploadOcrImage has the same signature as
 * IShopModel.uploadOcrImage, so one class implementing both interfaces satisfies both with a
 * single method.
 */
interface ICardModel {

    /**
     * 商户修改银行卡信息
     * 说明：审核中和审核失败的重新提交
     */
    fun receiveCardChange(params: String, response: UenDataResponseListener<String?>)

    /**
     * 商户添加银行卡
     * 说明：第一次提交
     */
    fun receiveCardAdd(params: String, response: UenDataResponseListener<String?>)

    /**
     * 获取商户信息
     */
    fun getUserReceiveCard(params: String, response: UenDataResponseListener<BankCardListResponse?>)

    /**
     * 上传商户OCR图片信息
     * params 上传的原始数据
     * listener 回调函数
     */
    fun uploadOcrImage(params: String, listener: UenDataResponseListener<UploadOcrImageResponse?>)

    /**
     * 修改绑卡状态
     */
    fun getBankInfo(params: String, response: UenDataResponseListener<BankInfoResponse>)

    /**
     * 检查是否是借记卡(结算卡是否绑定定制机)
     *
     * @param params  请求参数
     *
     * @param response 回调函数
     */
    fun checkBankCard(params: String, response: UenDataResponseListener<CommonBaseResponse>)

    /**
     * 获取银行网点
     *
     * @param params 名称
     *
     * @param response 回调函数
     *
     */
    fun getBankBranchList(params: String, response: UenDataResponseListener<BankBranchResponse>)

    /**
     * 上传精确定位
     *
     * @param params 位置信息
     *
     * @param response 回调数据
     */
    fun uploadLocation(params: String, response: UenDataResponseListener<String>)

    /**
     * 获取银行卡简称
     *
     * @param params 请求参数
     *
     * @param response 回调函数
     */
    fun getBankIcon(params: String, response: UenDataResponseListener<BankIconResponse>)

}
