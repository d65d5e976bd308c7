/*
 * Sends business filling submissions and status queries through a shop model and turns each
 * listener callback into view calls. For each request, loading is shown when the model reports its
 * start and is closed on success or error, so the view sees show before close. The view is always
 * reached through getView()?., so a callback that arrives while no view is attached does nothing.
 */
package com.talnevel.dzgplus.ui.business_filling

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.IShopModel
import com.talnevel.dzgplus.data.model.ShopModel
import com.talnevel.dzgplus.data.response.BusinessFillingReportResponse
import com.talnevel.dzgplus.data.response.BusinessFillingStatusResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity

import io.reactivex.disposables.Disposable

class BusinessFillingPresenter(view: BusinessFillingContract.View, activity: BusinessFillingActivity) : BasePresenter<BusinessFillingContract.View, UenBaseActivity>(view, activity), BusinessFillingContract.Presenter {
    /**
     * Built on first use from the activity, cast to a lifecycle provider and handed to ShopModel;
     * both requests share this one instance.
     */
    private val shopModel: IShopModel by lazy {
        ShopModel(activity as LifecycleProvider<*>)
    }
    override fun postBusinessInfo(params: String) {
        shopModel.businessFillingTextSubmit(params, object : UenDataResponseListener<BusinessFillingReportResponse> {
            override fun onStart(d: Disposable) {
                getView()?.showLoading()
            }

            override fun onSuccess(t: BusinessFillingReportResponse) {
                getView()?.closeLoading()
                // Only the response code "00" leads to the success path, where the server message
                // is shown as a toast. Any other code passes that message to the fail callback
                // instead, with no toast and no success call.
                if (t.ylrspcode == "00") {
                    getView()?.showToast(t.ylrspmsg)
                    getView()?.businessFillingTextSubmitSuccess()
                } else {
                    getView()?.businessFillingTextSubmitFail(t.ylrspmsg)
                }
            }

            override fun onError(throwable: ApiException) {
                getView()?.closeLoading()
                getView()?.showToast(throwable.msg)
            }
        })
    }

    override fun businessFillingStatusRequest(params: String) {
        shopModel.businessFillingStatus(params, object : UenDataResponseListener<BusinessFillingStatusResponse> {
            override fun onStart(d: Disposable) {
                getView()?.showLoading()
            }

            override fun onSuccess(t: BusinessFillingStatusResponse) {
                getView()?.closeLoading()
                getView()?.businessStatusRequestSuccess(t)
            }

            override fun onError(throwable: ApiException) {
                getView()?.closeLoading()
                getView()?.showToast(throwable.message.toString())
            }
        })
    }

}
