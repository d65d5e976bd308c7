/*
 * Supplies the MCC picker from the scan-MCC service without any caching. Every call builds a
 * getScanMcc request for the next level under the given parent and delegates it to a
 * BusinessInformationModel. The response is converted to MccPickItem entries for the picker
 * callback.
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

class MccPickModel(lifecycleProvider: LifecycleProvider<*>?, private val channelType: String) : IMultiPickModel<MccPickItem> {
    /**
     * The delegate is created lazily on the first getItemList call and reuses the constructor's
     * lifecycle provider.
     */
    private val merchantModel: IBusinessInformationModel by lazy { BusinessInformationModel(lifecycleProvider) }

    override fun getItemList(type: Int, mcc: MccPickItem?, callback: IPickerCallback<MccPickItem>?) {
        val lvl = if (mcc == null) 1 else 1 + mcc.lvl.toInt()
        // Unlike MccMerchantModel, this request identifies the parent by its id rather than its
        // mcc code. It also includes the channelType fixed at construction and an empty final
        // argument.
        val data = ParamManager.INSTANCE.getScanMcc(channelType, "$lvl", mcc?.id, "")
        merchantModel.getScanMcc(data, object : UenDataResponseListener<MccResponse> {
            override fun onStart(d: Disposable) {

            }

            override fun onError(throwable: ApiException) {
                // Errors, a null list and an empty list all deliver an empty list, so the picker
                // gets a reply in every case.
                callback?.onAddressResp(arrayListOf())
            }

            override fun onSuccess(mccResponse: MccResponse) {
                // This checks that the list is present and non-empty. The map below is used only
                // for its side effect of filling resp.
                if (mccResponse.list != null && mccResponse.list!!.isNotEmpty()) {
                    val resp = arrayListOf<MccPickItem>()
                    mccResponse.list?.map {
                        resp.add(MccPickItem(it.id,
                                it.name,
                                it.lvl,
                                it.parentId,
                                it.mcc
                        ))
                    }
                    callback?.onAddressResp(resp)
                } else {
                    callback?.onAddressResp(arrayListOf())
                }
            }
        })
    }

}
