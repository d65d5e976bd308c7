/*
 * Declares the merchant operations grouped under the XinShan name. These cover settlement changes,
 * merchant and balance queries, scan payment and trade lookup, contract and re-signing, file
 * upload, submission and bank lookup. Every method takes one prepared params string and returns
 * nothing. Callers get results only through the listener's typed response.
 */
package com.talnevel.dzgplus.data.model

import com.talnevel.baselib.net.common.BaseXmlResponse
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.AgainSignStatusResponse
import com.talnevel.dzgplus.data.response.DrawResponse
import com.talnevel.dzgplus.data.response.FileUploadResponse
import com.talnevel.dzgplus.data.response.MainBankInfoResponse
import com.talnevel.dzgplus.data.response.MerChantFunctionResponse
import com.talnevel.dzgplus.data.response.MerchantBalanceResponse
import com.talnevel.dzgplus.data.response.MerchantBillListResponse
import com.talnevel.dzgplus.data.response.MerchantInfoResponse
import com.talnevel.dzgplus.data.response.MerchantQrCodeResponse
import com.talnevel.dzgplus.data.response.OpenPayStatusResonse
import com.talnevel.dzgplus.data.response.SignStatusResponse
import com.talnevel.dzgplus.data.response.XinShanShopInfoResponse
import com.talnevel.dzgplus.data.response.XinShanSubmitResponse

interface IXinShanModel {
    fun modifySettle(params: String, listener: UenDataResponseListener<String>)
    fun merchantQuery(params: String, listener: UenDataResponseListener<MerchantInfoResponse>)
    /**
     * This method and queryTrade share MerchantQrCodeResponse, so a change to that type affects
     * both callbacks.
     */
    fun mercXinShanScanPay(params: String, listener: UenDataResponseListener<MerchantQrCodeResponse>)
    fun queryTradeRecordList(params: String, listener: UenDataResponseListener<MerchantBillListResponse>)
    fun queryFunctionStatus(params: String, listener: UenDataResponseListener<MerChantFunctionResponse>)
    fun getXinShanShopInfo(params: String, listener: UenDataResponseListener<XinShanShopInfoResponse>)
    fun mercQueryBalance(params: String, listener: UenDataResponseListener<MerchantBalanceResponse>)
    fun queryTrade(params: String, listener: UenDataResponseListener<MerchantQrCodeResponse>)
    fun queryContract(params: String, listener: UenDataResponseListener<SignStatusResponse>)
    fun electronicResign(params: String, listener: UenDataResponseListener<AgainSignStatusResponse>)
    fun fileUpload(params: String, listener: UenDataResponseListener<FileUploadResponse>)
    fun updateXinShanOpenPayStatus(params: String, listener: UenDataResponseListener<OpenPayStatusResonse>)
    fun submit(params: String, listener: UenDataResponseListener<XinShanSubmitResponse>)
    fun autoAdd(params: String, listener: UenDataResponseListener<String>)
    /**
     * This is the only member here typed to the base library's BaseXmlResponse rather than an app
     * response class.
     */
    fun modifyBase(params: String, listener: UenDataResponseListener<BaseXmlResponse>)
    /**
     * Its callback parameter is named response, not listener, so named-argument calls must use
     * that name.
     */
    fun fetchMainBank(params: String, response: UenDataResponseListener<MainBankInfoResponse>)
    fun draw(params: String, listener: UenDataResponseListener<DrawResponse>)
}
