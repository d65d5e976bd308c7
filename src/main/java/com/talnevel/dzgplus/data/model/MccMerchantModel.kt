/*
 * Supplies the MCC picker one level at a time and caches every fetched level in memory. The first
 * call passes no parent and gets the top level. Each later call passes the chosen item and gets
 * its children. Cached lists are served immediately. Otherwise getXinShanMcc is requested through
 * HttpManager, and the result is mapped to MccPickItem, cached and returned through the picker
 * callback.
 */
package com.talnevel.dzgplus.data.model

import android.util.Log
import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.MccResponse
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil
import com.talnevel.dzgplus.widget.multiPicker.model.IMultiPickModel
import com.talnevel.dzgplus.widget.multiPicker.model.IPickerCallback
import com.talnevel.dzgplus.widget.multiPicker.model.MccPickItem
import io.reactivex.disposables.Disposable

class MccMerchantModel(val lifecycleProvider: LifecycleProvider<*>?) : IMultiPickModel<MccPickItem> {
    /**
     * Each entry pairs a parent mcc code with its child list, and a null key means the top level.
     * The cache lives as long as this model instance.
     */
    private var cacheDatas: MutableList<Pair<String?, List<MccPickItem>>> = mutableListOf()

    override fun getItemList(type: Int, mcc: MccPickItem?, callback: IPickerCallback<MccPickItem>?) {
        // The level requested is one below the parent. For example, a parent with lvl "2" requests
        // level 3, and no parent requests level 1.
        val lvl = if (mcc == null) 1 else mcc.lvl.toInt() + 1
        if (cacheDatas.isNotEmpty()) {
            if (mcc == null) {
                callback?.onAddressResp(cacheDatas.first { it.first == null }.second)
                return
            } else {
                // forEach is inline, so this return exits getItemList. A cache hit therefore never
                // reaches the network request.
                cacheDatas.forEach {
                    if (it.first == mcc.mcc) {
                        callback?.onAddressResp(it.second)
                        return
                    }
                }
            }
        }
        // resp starts empty, so on error the callback still receives an empty list.
        var resp: List<MccPickItem> = mutableListOf()
        val data = ParamManager.INSTANCE.getXinShanMcc("$lvl", mcc?.mcc)
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getXinShanMcc(data),
                lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("getXinShanMcc",
                object : UenDataResponseListener<MccResponse> {
                    override fun onStart(d: Disposable) {

                    }

                    override fun onError(throwable: ApiException) {
                        callback?.onAddressResp(resp)
                        Log.e("onError!!", throwable.getMsg())
                    }

                    override fun onSuccess(t: MccResponse) {
                        // When the server sends no list, nothing is cached, so the same parent
                        // will be requested again next time.
                        t.list?.let { list ->
                            resp = list.map {
                                MccPickItem(it.id,
                                        it.name,
                                        it.lvl,
                                        it.parentId,
                                        it.mcc
                                )
                            }.toMutableList()
                            // The cache is keyed by the parent's mcc code, matching the lookup in
                            // the cache check above.
                            if (mcc != null) {
                                cacheDatas.add(Pair(mcc.mcc, resp))
                            } else {
                                cacheDatas.add(Pair(null, resp))
                            }
                        }
                        callback?.onAddressResp(resp)
                    }

                }), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

}
