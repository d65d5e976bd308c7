package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.AuthFaceStatusResponse
import com.talnevel.dzgplus.data.response.BusinessFillingReportResponse
import com.talnevel.dzgplus.data.response.BusinessFillingStatusResponse
import com.talnevel.dzgplus.data.response.BusinesssFillingUploadPicResponse
import com.talnevel.dzgplus.data.response.CommonBaseResponse
import com.talnevel.dzgplus.data.response.FlashPayResponse
import com.talnevel.dzgplus.data.response.InsuranceChannelResponse
import com.talnevel.dzgplus.data.response.RedPacketStatusResponse
import com.talnevel.dzgplus.data.response.RegionInfoResponse
import com.talnevel.dzgplus.data.response.ShopDepositStateResponse
import com.talnevel.dzgplus.data.response.ShopInfoResponse
import com.talnevel.dzgplus.data.response.ShopMembersStateResponse
import com.talnevel.dzgplus.data.response.ShopRegisterAddressResponse
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse

/**
 * 店铺业务
 */
interface IShopModel {

    /**
     * 上传用户信息接口
     *
     * @param params 传参参数
     *
     * @param listener 回调信息
     */
    fun businessFillingImageUpload(params: String, listener: UenDataResponseListener<BusinesssFillingUploadPicResponse?>)

    /**
     * 商户信息填报图片上传接口
     *
     * @param params 上传参数
     *
     * @param listener  回调函数
     */
    fun businessFillingImageUploadAll(params: String, listener: UenDataResponseListener<BusinesssFillingUploadPicResponse?>)
    /**
     * 提交商户信息
     *
     * @param params 请求参数
     *
     * @param listener 回调函数
     */
    fun businessFillingTextSubmit(params: String, listener: UenDataResponseListener<BusinessFillingReportResponse?>)

    /**
     * 获取商户进件状态
     *
     * @param params 请求参数
     *
     * @param listener 回调参数
     */
    fun businessFillingStatus(params: String, listener: UenDataResponseListener<BusinessFillingStatusResponse?>)

    /**
     * 上传地址信息
     *
     * @param params 请求参数
     *
     * @param response 回调函数
     */
    fun updateShopLocationAddress(params: String, response: UenDataResponseListener<String?>)

    /**
     * 获取商户地址信息
     *
     * @param params 请求参数
     *
     * @param response 回调函数
     */
    fun getShopAddress(params: String, response: UenDataResponseListener<ShopRegisterAddressResponse?>)

    /**
     * 获取商户信息
     *
     * @param params 请求参数
     *
     * @param response 回调函数
     */
    fun getShopInfo(params: String, response: UenDataResponseListener<ShopInfoResponse?>)

    /**
     * 获取商户省市县信息
     */
    fun getRegionInfo(params: String, response: UenDataResponseListener<RegionInfoResponse?>)

    /**
     * 商户新增获取附近市网点信息接口
     */
    fun getScanRegionInfo(params: String, response: UenDataResponseListener<RegionInfoResponse>)

    /**
     * 上传商户OCR图片信息
     *
     * @param params 上传的原始数据
     *
     *
     * @param listener 回调函数
     */
    fun uploadOcrImage(params: String, listener: UenDataResponseListener<UploadOcrImageResponse?>)

    /**
     * ocr或真人方式认证切换
     *
     * @param params 请求参数
     *
     * @param listener 回调函数
     */
    fun ocrOpenAndFaceCloseSwitch(params: String, listener: UenDataResponseListener<AuthFaceStatusResponse?>)

    /**
     * 小额闪入接口
     *
     * @param params 请求参数
     *
     * @param listener 回调函数
     */
    fun flashPaySubmit(params: String, listener: UenDataResponseListener<String>)

    /**
     * 是否可展示小额打款提交按钮接口
     *
     * @param params 传参参数
     *
     * @param listener 回调信息
     */
    fun flashPayShow(params: String, listener: UenDataResponseListener<FlashPayResponse>)

    /**
     * 商户考核接口
     *
     * @param params 请求参数
     *
     * @param listener 回调函数
     */
    fun redPacketStatus(params: String, listener: UenDataResponseListener<RedPacketStatusResponse?>)

    /**
     * ocr或者实名是否勾选展示  关闭
     */
    fun getFaceAuthStatus(params: String, listener: UenDataResponseListener<AuthFaceStatusResponse>)

    /**
     * 保证有tokenid
     *
     * @param params 请求参数
     *
     * @param listener 回调函数
     */
    fun checkTokenID(params: String, listener: UenDataResponseListener<String>)

    /**
     * 保存ocr实名的ID号
     *
     * @param params 请求参数
     *
     * @param listener 回调函数
     */
    fun saveShopOCRInfo(params: String, listener: UenDataResponseListener<AuthFaceStatusResponse?>)

    /**
     * 证通宝 商户完善信息接口
     *
     * @param params 请求参数
     *
     * @param response 回调函数
     */
    fun zgbPerfectShopInfo(params: String, response: UenDataResponseListener<String?>)

    /**
     * 保存身份证信息
     */
    fun saveIdCard(params: String, listener: UenDataResponseListener<CommonBaseResponse?>)

    /**
     * 检查法人是否人脸识别 是否启动openwhenFaceIsClose
     *
     * @param params 请求参数
     *
     * @param listener 回调函数
     */
    fun checkFaceAuthed(params: String, listener: UenDataResponseListener<AuthFaceStatusResponse?>)

    /**
     * 获取员工信息
     *
     * @param params 请求参数
     *
     * @param response 回调函数
     */
    fun getShopMembersState(params: String, response: UenDataResponseListener<ShopMembersStateResponse>)

    /**
     * 调整百度语音接口
     *
     * @param params 参数
     *
     * @param listener 回调信息
     */
    fun baiDuVoice(params: String, listener: UenDataResponseListener<ShopDepositStateResponse?>)

    /**
     * 获取通道信息
     *
     * @param params 参数
     *
     * @param listener 回调信息
     */
    fun insuranceChannelList(params: String, listener: UenDataResponseListener<InsuranceChannelResponse?>)

    /**
     * 上传声音
     */
    fun uploadFaceVideo(params: String, listener: UenDataResponseListener<String?>)
}
