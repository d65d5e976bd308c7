/*
 * Loads the child regions of a parent address code for an address picker. getAddress rejects a
 * missing code and builds a region query with ParamManager.getRegionInfo. It then calls
 * getScanProvince and sends the result to MyAddressCallback. MyAddressCallback turns each returned
 * region into an Address and passes the list to the picker's IAddressCallback. Request failures go
 * to the same callback, so the picker gets either a list or an error.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.RegionInfoResponse
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil
import com.talnevel.utilslib.widget.selAddress.model.Address
import com.talnevel.utilslib.widget.selAddress.model.IAddressCallback
import com.talnevel.utilslib.widget.selAddress.model.IAddressModel

import io.reactivex.disposables.Disposable

/**
 * lifecycleProvider may be null; both request branches choose the observable overload to match.
 */
class ScanAddressModel(private val lifecycleProvider: LifecycleProvider<*>?) : IAddressModel {

    override fun getAddress(type: Int, address: Address?, addressCallback: IAddressCallback) {
        // A null address, or one with a null or empty code, fails at once through onError and
        // sends no request.
        if (address?.code.isNullOrEmpty()) {
            addressCallback.onError(IllegalArgumentException("parentCode must be not null!"))
        } else {
            // Type 2 adds "00" to the parent code, so code "1101" is sent as "110100". Every other
            // type sends the code unchanged.
            when (type) {
                2 -> {
                    val asIllegalArgApiCall = MyAddressCallback(addressCallback)
                    // The non-null assertion holds because the check above has already ruled out a
                    // null address.
                    val req = ParamManager.INSTANCE.getRegionInfo("199031", address!!.code + "00")
                    // Both branches call the same getScanProvince endpoint; only the code argument
                    // differs.
                    val observable = if (lifecycleProvider != null) HttpRxObservable.getObservable(ApiUtil.api.getScanProvince(req), lifecycleProvider)
                            else HttpRxObservable.getObservable(ApiUtil.api.getScanProvince(req))
                    val request = RetrofitRequest(UenRxObserverListener("getAddress", asIllegalArgApiCall) as HttpRxObserver<RegionInfoResponse>, observable)
                    HttpManager.getInstance().doHttpDeal(request)
                }

                else -> {
                    val asIllegalArgApiCall = MyAddressCallback(addressCallback)
                    // The first argument is the same fixed value in both branches.
                    val req = ParamManager.INSTANCE.getRegionInfo("199031", address!!.code)
                    val observable = if (lifecycleProvider != null) HttpRxObservable.getObservable(ApiUtil.api.getScanProvince(req), lifecycleProvider)
                            else HttpRxObservable.getObservable(ApiUtil.api.getScanProvince(req))
                    val request = RetrofitRequest(UenRxObserverListener("getAddress", asIllegalArgApiCall) as HttpRxObserver<RegionInfoResponse>, observable)
                    HttpManager.getInstance().doHttpDeal(request)
                }
            }
        }
    }

    /**
     * Adapts the region response to IAddressCallback. Start events are dropped, and a failed
     * request is forwarded to addressCallback.
     */
    class MyAddressCallback(private val addressCallback: IAddressCallback?) : UenDataResponseListener<RegionInfoResponse> {
        /**
         * The disposable is not stored, so nothing here tracks or cancels the request.
         */
        override fun onStart(d: Disposable) {

        }

        override fun onSuccess(t: RegionInfoResponse) {
            // The list keeps the order of the regions in the response, with one Address for each
            // entry, built from its code and name.
            val list = mutableListOf<Address>()
            // A null data field gives an empty list, which is still passed to the callback as a
            // success.
            t.data?.forEach {
                list.add(Address(it.code, it.name))
            }
            // When addressCallback is null, the result is dropped without any error.
            addressCallback?.onAddressResp(list)
        }

        override fun onError(throwable: ApiException) {
            addressCallback?.onError(throwable)
        }
    }

}
