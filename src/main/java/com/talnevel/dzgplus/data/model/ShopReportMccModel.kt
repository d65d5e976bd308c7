/*
 * Turns the multi-level picker's request for items into a network lookup of MCC entries and
 * converts the result into MccPickItem objects for the picker. getItemList builds request
 * parameters from the given item's id, sends them through a lazily created
 * BusinessInformationModel and answers the picker callback from the response listener. Success, an
 * empty response and a failure all end in onAddressResp, so the picker gets an item list in each
 * of these cases. The type argument is not read.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.MccResponse
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.widget.multiPicker.model.IMultiPickModel
import com.talnevel.dzgplus.widget.multiPicker.model.IPickerCallback
import com.talnevel.dzgplus.widget.multiPicker.model.MccPickItem
import io.reactivex.disposables.Disposable

/**
 * Description : 商户报备MCC 数据实现类
 */
class ShopReportMccModel(lifecycleProvider: LifecycleProvider<*>?) : IMultiPickModel<MccPickItem> {

    /**
     * Built on the first getItemList call and reused after that; it receives the same lifecycle
     * provider this model was constructed with.
     */
    private val merchantModel: IBusinessInformationModel by lazy { BusinessInformationModel(lifecycleProvider) }

    override fun getItemList(type: Int, mcc: MccPickItem?, callback: IPickerCallback<MccPickItem>?) {
        // mcc?.id passes null when no item is given, so the parameters are built from a null id.
        val reqParams = ParamManager.INSTANCE.getShopReportMcc(mcc?.id)
        merchantModel.getShopReportMcc(reqParams, object : UenDataResponseListener<MccResponse> {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(t: MccResponse) {
                val list = t.list
                // A null or empty list still answers the callback with a new empty list instead of
                // skipping it.
                if (list.isNullOrEmpty()) {
                    callback?.onAddressResp(ArrayList())
                    return
                }
                val resp = ArrayList<MccPickItem>()
                list.forEach {
                    // Fields are copied one to one, so a response with three entries yields three
                    // MccPickItem objects in the same order.
                    val item = MccPickItem(it.id, it.name, it.lvl, it.parentId, it.code)
                    resp.add(item)
                }
                callback?.onAddressResp(resp)
            }

            // A failure is reported the same way as empty data, so the caller cannot tell the two
            // apart from the list alone.
            override fun onError(throwable: ApiException) {
                callback?.onAddressResp(ArrayList())
            }
        })
    }

}
