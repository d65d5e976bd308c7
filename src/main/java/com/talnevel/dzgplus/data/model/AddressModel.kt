/*
 * Loads child regions for an address picker through IAddressModel. getAddress checks that the
 * parent Address has a code and builds region request parameters with ParamManager. It sends them
 * through the HttpRxObservable, RetrofitRequest and HttpManager pipeline. MyAddressCallback
 * converts each returned region into an Address of code and name and passes the list to the
 * picker's IAddressCallback, or forwards any ApiException to its onError.
 */
package com.talnevel.dzgplus.data.model

import android.text.TextUtils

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

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class AddressModel(private val lifecycleProvider:LifecycleProvider<*>?) : IAddressModel {

    /**
     * The type argument is not used; only address.code selects which regions are requested.
     */
    override fun getAddress(type: Int, address: Address?, addressCallback: IAddressCallback) {
        // A null address or an empty code reports an IllegalArgumentException to the callback and
        // returns before any request is made.
        if(address == null || TextUtils.isEmpty(address.code)) {
            addressCallback.onError(IllegalArgumentException("parentCode must be not null!"))
            return
        }
        val request = MyAddressCallback(addressCallback)
        // The constant "199031" and the parent code are passed to ParamManager as given to build
        // the request string.
        val req = ParamManager.INSTANCE.getRegionInfo("199031", address.code)
        // The lifecycle provider is passed only when non-null; otherwise the overload without it
        // is used.
        val observable:Observable<RegionInfoResponse> = if(lifecycleProvider != null) {
            HttpRxObservable.getObservable(ApiUtil.api.getRegionInfo(req),lifecycleProvider)
        } else {
            HttpRxObservable.getObservable(ApiUtil.api.getRegionInfo(req))
        }
        val subscribeWith: HttpRxObserver<RegionInfoResponse> =
            UenRxObserverListener("getAddress", request)
        val retrofitRequest: RetrofitRequest<RegionInfoResponse> =
            RetrofitRequest(subscribeWith, observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * Adapts the network listener interface to IAddressCallback; a null addressCallback makes
     * every result a no-op.
     */
    class MyAddressCallback(private val addressCallback: IAddressCallback?) : UenDataResponseListener<RegionInfoResponse> {
        /**
         * The Disposable is neither stored nor used.
         */
        override fun onStart(d: Disposable) {

        }

        /**
         * Example: data with two regions yields a list of two Address objects in the same order.
         * Null data yields an empty list, delivered as a success, not an error.
         */
        override fun onSuccess(t: RegionInfoResponse) {
            val list = arrayListOf<Address>()
            t.data?.forEach {
                list.add(Address(it.code,it.name))
            }
            addressCallback?.onAddressResp(list)
        }

        /**
         * The ApiException is passed on unchanged.
         */
        override fun onError(throwable: ApiException) {
            addressCallback?.onError(throwable)

        }
    }
}
