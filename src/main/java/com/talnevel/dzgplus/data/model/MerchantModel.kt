/*
 * Sends merchant-related requests (insurance switch, coupon info, security service purchase,
 * collect list, sub-merchant list and update, and several switch or parent checks), all through
 * one flow. A method builds its parameters with ParamManager.INSTANCE, gets an Observable for the
 * matching ApiUtil.api endpoint from HttpRxObservable, wraps the caller's listener in a
 * UenRxObserverListener tagged with the method name, and hands both to HttpManager inside a
 * RetrofitRequest. The only state is the optional lifecycle provider given at construction, which
 * every call reads. Results reach the caller through the listener, since no method returns a
 * value.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.BuySecurityResponse
import com.talnevel.dzgplus.data.response.CouponListResponse
import com.talnevel.dzgplus.data.response.HighQualityMerchantListResponse
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse
import com.talnevel.dzgplus.data.response.MerchantInfo2Response
import com.talnevel.dzgplus.data.response.MerchantListResponse
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil
import io.reactivex.Observable

/**
 * The provider is nullable so the model can be built without a lifecycle; the methods that check
 * it then use the getObservable overload that takes no provider.
 */
class MerchantModel(private val lifecycleProvider: LifecycleProvider<*>?): IMerchantModel {

    /**
     * 保证金交易开关
     */
    override fun insuranceSwitch(odName:String, shopId:String, listener:UenDataResponseListener<InsuranceSwitchResponse?>) {
        // Arguments go to ParamManager in the order odName, shopId, and the result is passed
        // straight to the insOdSwithc endpoint.
        val req = ParamManager.INSTANCE.insuranceSwitch(odName,shopId)
        // Declared without an initializer; each branch below assigns it exactly once, which is
        // what lets it stay a val.
        val request: Observable<InsuranceSwitchResponse>
        if (lifecycleProvider != null){
            // With a provider present, it is handed to getObservable together with the endpoint
            // call.
            request = HttpRxObservable.getObservable(ApiUtil.api.insOdSwithc(req),lifecycleProvider)
        } else {
            request = HttpRxObservable.getObservable(ApiUtil.api.insOdSwithc(req))
        }
        // The tag is the method's own name, here "insuranceSwitch", and is the only thing that
        // tells the observers of different calls apart.
        val observer = UenRxObserverListener("insuranceSwitch",listener)
        val retrofitRequest = RetrofitRequest(observer, request)
        // The request is submitted to the shared HttpManager instance and the method returns at
        // once; the outcome comes back only through the listener held by the observer.
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * 领取优惠券 & 查询优惠券
     */
    override fun getSharShopCouponInfo( shopId:String,  isValid :Boolean,
                                       listener:UenDataResponseListener<CouponListResponse?>) {
        // The first argument is a fixed code that the caller cannot change; isValid is turned into
        // text, so true becomes "true", and ParamManager receives three strings.
        val req = ParamManager.INSTANCE.getSharShopCouponInfo("2017001",shopId,""+isValid.toString())
        val request: Observable<CouponListResponse>
        if (lifecycleProvider != null){
            request = HttpRxObservable.getObservable(ApiUtil.api.getSharShopCouponInfo(req),lifecycleProvider)
        } else {
            request = HttpRxObservable.getObservable(ApiUtil.api.getSharShopCouponInfo(req))
        }
        val observer = UenRxObserverListener("getSharShopCouponInfo",listener)
        val retrofitRequest = RetrofitRequest(observer, request)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * 购买服务
     */
    override fun buySecurityService(tradamount: String, shopId: String, odName: String,
                                    listener: UenDataResponseListener<BuySecurityResponse?>) {
        // The amount is taken as a String and passed on unchanged, in the order tradamount,
        // shopId, odName.
        val params = ParamManager.INSTANCE.buySecurityService(tradamount,shopId,odName)
        // This method has no null check; lifecycleProvider is passed as it is to the two-argument
        // getObservable.
        val request = HttpRxObservable.getObservable(ApiUtil.api.buySecurityService(params),lifecycleProvider)
        val observer = UenRxObserverListener("buySecurityService",listener)
        val retrofitRequest = RetrofitRequest(observer, request)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * Returns its result as a MerchantListResponse, the same type getMerchantsList uses, so one
     * listener type can serve both list calls.
     */
    override fun getCollectList(shopId: String, province: String, city: String, tradeType: String,
                                listener: UenDataResponseListener<MerchantListResponse?>) {
        val params = ParamManager.INSTANCE.getCollectList(shopId,province,city,tradeType)
        // Written as an if-expression; the Observable type is inferred from the two branches,
        // which both wrap the same endpoint call.
        val request = if (lifecycleProvider != null){
            HttpRxObservable.getObservable(ApiUtil.api.getCollectList(params),lifecycleProvider)
        } else {
            HttpRxObservable.getObservable(ApiUtil.api.getCollectList(params))
        }
        val observer = UenRxObserverListener("getCollectList",listener)
        val retrofitRequest = RetrofitRequest(observer, request)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * 查询大商户拉取子商户接口
     */
    override fun getMerchantsList(tranCode: String, code: String, shopId: String,
                                  queryName: String, page: String, typeFlag: String,
                                  listener: UenDataResponseListener<MerchantListResponse?>) {
        // All six values, including page, are strings, so the caller must format the page position
        // as text before calling.
        val params = ParamManager.INSTANCE.getMerchantsList(tranCode, code, shopId , queryName, page,typeFlag)
        val request = if (lifecycleProvider != null){
            HttpRxObservable.getObservable(ApiUtil.api.getMerchantsList(params) ,lifecycleProvider)
        } else {
            HttpRxObservable.getObservable(ApiUtil.api.getMerchantsList(params))
        }
        val observer = UenRxObserverListener("getMerchantsList",listener)
        val retrofitRequest = RetrofitRequest(observer, request)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * 选择商户更新接口
     */
    override fun updateMerchants(tranCode: String, code: String, shopId: String, selectFlag: String,
                                 tradeType: String, listener: UenDataResponseListener<MerchantInfo2Response?>) {
        // The parameters go in the order tranCode, code, shopId, selectFlag, tradeType, and the
        // response is a MerchantInfo2Response rather than a list.
        val params = ParamManager.INSTANCE.updateMerchants(tranCode, code, shopId, selectFlag, tradeType)
        val request: Observable<MerchantInfo2Response>?
        if (lifecycleProvider != null){
            request = HttpRxObservable.getObservable(ApiUtil.api.updateMerchants(params) ,lifecycleProvider)
        } else {
            request = HttpRxObservable.getObservable(ApiUtil.api.updateMerchants(params))
        }
        val observer = UenRxObserverListener("updateMerchants",listener)
        val retrofitRequest = RetrofitRequest(observer, request)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * 切换商户开关
     */
    override fun getSelectMerchantEnable(odName: String,
                                         listener: UenDataResponseListener<String?>) {
        // Only odName is sent; the listener gets a String?, so any parsing of the answer is left
        // to the caller.
        val params = ParamManager.INSTANCE.getSelectMerchantEnable(odName)
        val request = if (lifecycleProvider != null){
            HttpRxObservable.getObservable(ApiUtil.api.getSelectMerchantEnable(params) ,lifecycleProvider)
        } else {
            HttpRxObservable.getObservable(ApiUtil.api.getSelectMerchantEnable(params))
        }
        val observer = UenRxObserverListener("getSelectMerchantEnable",listener)
        val retrofitRequest = RetrofitRequest(observer, request)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * 高质量商户购买开关
     */
    override fun getHighQualitySwitchEnable(odName: String, listener: UenDataResponseListener<HighQualityMerchantListResponse?>) {
        // Only odName is sent, as with getSelectMerchantEnable, but the reply is typed as a
        // HighQualityMerchantListResponse instead of a plain string.
        val params = ParamManager.INSTANCE.getHighQualitySwitchEnable(odName)
        val request = if (lifecycleProvider != null){
            HttpRxObservable.getObservable(ApiUtil.api.getHighQualitySwitchEnable(params) ,lifecycleProvider)
        } else {
            HttpRxObservable.getObservable(ApiUtil.api.getHighQualitySwitchEnable(params))
        }
        val observer = UenRxObserverListener("getHighQualitySwitchEnable",listener)
        val retrofitRequest = RetrofitRequest(observer, request)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * 查询是否有父商户
     */
    override fun getAppBigShopSelect(odName: String, shopId: String, listener: UenDataResponseListener<String?>) {
        // Sends odName and shopId; the answer reaches the listener as a raw String?.
        val params = ParamManager.INSTANCE.getAppBigShopSelect(odName,shopId)
        val request = if (lifecycleProvider != null){
            HttpRxObservable.getObservable(ApiUtil.api.getAppBigShopSelect(params) ,lifecycleProvider)
        } else {
            HttpRxObservable.getObservable(ApiUtil.api.getAppBigShopSelect(params))
        }
        val observer = UenRxObserverListener("getAppBigShopSelect",listener)
        val retrofitRequest = RetrofitRequest(observer, request)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }
}
