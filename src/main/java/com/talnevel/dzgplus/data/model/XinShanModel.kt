/*
 * Sends merchant-related server requests for the IXinShanModel contract, one method per API call,
 * and hands each outcome to the caller's listener instead of returning it. Every method passes its
 * params string to the matching ApiUtil.api call and wraps the result with
 * HttpRxObservable.getObservable, bound to the shared lifecycleProvider. It then pairs that
 * observable in a RetrofitRequest with a UenRxObserverListener tagged by a name string, and
 * submits the request to the HttpManager singleton. The only state is the lifecycle provider given
 * at construction, which every request reuses. Callers build params themselves, and nothing here
 * checks or changes it.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.common.BaseXmlResponse
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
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
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

/**
 * lifecycleProvider may be null and is passed unchanged to getObservable on every call, so all
 * requests made through one instance share the same lifecycle binding.
 */
class XinShanModel(private val lifecycleProvider: LifecycleProvider<*>?) : IXinShanModel {
    override fun fetchMainBank(params: String, response: UenDataResponseListener<MainBankInfoResponse>) {
        // The observable is built first because RetrofitRequest needs it at construction, and the
        // request must exist before doHttpDeal can take it, so these three steps keep this order
        // in every method.
        val observable = HttpRxObservable.getObservable(ApiUtil.api.fetchMainBank(params), lifecycleProvider)
        // The string "fetchMainBank" is handed to UenRxObserverListener next to the caller's
        // listener; each method passes its own tag here.
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("fetchMainBank", response), observable)
        // Nothing is returned to the caller, so the reply can be read only through the listener
        // wrapped on the line above.
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * From here on the callback parameter is named listener, while fetchMainBank names it
     * response; both play the same role.
     */
    override fun getXinShanShopInfo(params: String, listener: UenDataResponseListener<XinShanShopInfoResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getXinShanShopInfo(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("getXinShanShopInfo", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun fileUpload(params: String, listener: UenDataResponseListener<FileUploadResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.fileUpload(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("fileUpload", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * submit follows the same path; its listener receives XinShanSubmitResponse.
     */
    override fun submit(params: String, listener: UenDataResponseListener<XinShanSubmitResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.submit(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("submit", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * The listener here is typed to BaseXmlResponse from the base library instead of a response
     * class from this module.
     */
    override fun modifyBase(params: String, listener: UenDataResponseListener<BaseXmlResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.modifyBase(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("modifyBase", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * The listener is typed as String, as in autoAdd, so the caller receives the reply as a String
     * rather than a dedicated response class.
     */
    override fun modifySettle(params: String, listener: UenDataResponseListener<String>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.modifySettle(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("modifySettle", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun merchantQuery(params: String, listener: UenDataResponseListener<MerchantInfoResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.merchantQuery(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("merchantQuery", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun mercQueryBalance(params: String, listener: UenDataResponseListener<MerchantBalanceResponse>) {
        // The interface method mercQueryBalance calls the API method mercQueryXinShanBalance but
        // keeps "mercQueryBalance" as its tag, so the tag and the API method name differ here.
        val observable = HttpRxObservable.getObservable(ApiUtil.api.mercQueryXinShanBalance(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("mercQueryBalance", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun mercXinShanScanPay(params: String, listener: UenDataResponseListener<MerchantQrCodeResponse>) {
        // Likewise mercXinShanScanPay calls scanPayXinShan, and its listener uses
        // MerchantQrCodeResponse, the same type that queryTrade uses.
        val observable = HttpRxObservable.getObservable(ApiUtil.api.scanPayXinShan(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("mercXinShanScanPay", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun queryTradeRecordList(params: String, listener: UenDataResponseListener<MerchantBillListResponse>) {
        // Paging or filter values for the trade record list can only travel inside params, since
        // this method passes nothing else to the API.
        val observable = HttpRxObservable.getObservable(ApiUtil.api.queryTradeRecordList(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("queryTradeRecordList", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun updateXinShanOpenPayStatus(params: String, listener: UenDataResponseListener<OpenPayStatusResonse>) {
        // The reply type for this status update is OpenPayStatusResonse, used as declared.
        val observable = HttpRxObservable.getObservable(ApiUtil.api.updateXinShanOpenPayStatus(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("updateXinShanOpenPayStatus", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun queryFunctionStatus(params: String, listener: UenDataResponseListener<MerChantFunctionResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.queryFunctionStatus(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("queryFunctionStatus", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun queryTrade(params: String, listener: UenDataResponseListener<MerchantQrCodeResponse>) {
        // queryTrade shares MerchantQrCodeResponse with mercXinShanScanPay, so a change to that
        // class affects both callers.
        val observable = HttpRxObservable.getObservable(ApiUtil.api.queryTrade(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("queryTrade", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun draw(params: String, listener: UenDataResponseListener<DrawResponse>) {
        // draw reports its outcome through a DrawResponse listener; as everywhere here, params is
        // passed on without any check.
        val observable = HttpRxObservable.getObservable(ApiUtil.api.draw(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("draw", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun queryContract(params: String, listener: UenDataResponseListener<SignStatusResponse>) {
        // queryContract receives SignStatusResponse, while electronicResign below receives the
        // separate AgainSignStatusResponse type.
        val observable = HttpRxObservable.getObservable(ApiUtil.api.queryContract(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("queryContract", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun electronicResign(params: String, listener: UenDataResponseListener<AgainSignStatusResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.electronicResign(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("electronicResign", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * To add another endpoint, copy this block and change only the API call, the tag string and
     * the response type, keeping the same three steps in the same order.
     */
    override fun autoAdd(params: String, listener: UenDataResponseListener<String>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.autoAdd(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("autoAdd", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }
}
