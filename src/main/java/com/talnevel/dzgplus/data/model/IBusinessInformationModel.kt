package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.BusinesssFillingUploadPicResponse
import com.talnevel.dzgplus.data.response.InformationReturnResponse
import com.talnevel.dzgplus.data.response.MccResponse
import com.talnevel.dzgplus.data.response.ScanUploadImageListResponse

/**
 * 扫码app商户信息相关接口
 */
interface IBusinessInformationModel{
    //上传图片
    fun uploadMerchantImage(params: String, response: UenDataResponseListener<BusinesssFillingUploadPicResponse?>)
    //上传文件
    fun uploadMerchantImageFile(params: String, response: UenDataResponseListener<BusinesssFillingUploadPicResponse?>)
    //扫码app新增商户后上报信息
    fun getScanPayReportRecord(params: String, response: UenDataResponseListener<InformationReturnResponse>)
    //扫码app获取mcc类型
    fun getScanMcc(params: String, response: UenDataResponseListener<MccResponse>)
    //扫码app获取图片列表
    fun getMerchantImageList(params: String, response: UenDataResponseListener<ScanUploadImageListResponse>)
    //扫码app四要素实名认证
    fun fourElementAuth(params: String, response: UenDataResponseListener<BusinesssFillingUploadPicResponse>)
    //获取文旅mcc类型
    fun getShopReportMcc(params: String, response: UenDataResponseListener<MccResponse>)

    //上传结算图片
    fun uploadSettleMerchantImage(params: String, response: UenDataResponseListener<BusinesssFillingUploadPicResponse?>)

    //获取文旅商户图片列表
    fun getWlMerchantImageList(params: String, response: UenDataResponseListener<ScanUploadImageListResponse?>)
}
