/*
 * Connects the capital security view to CapitalSecurityModel and passes the activity as the
 * model's lifecycle provider. Both methods show loading when the request starts and close it when
 * it completes. Success calls the matching view callback. Failure shows a toast instead of calling
 * a dedicated view callback.
 */
package com.talnevel.dzgplus.ui.security

import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.InsuranceDetailsResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity

import io.reactivex.disposables.Disposable

class CapitalSecurityPresenter(view: CapitalSecurityContract.View, activity: UenBaseActivity) : BasePresenter<CapitalSecurityContract.View, UenBaseActivity>(view, activity), CapitalSecurityContract.Presenter {
    private val model by lazy {
        CapitalSecurityModel(activity)
    }

    override fun getinsuranceDetailsReturn(parame: String) {
        model.insuranceDetails(parame, object : UenDataResponseListener<InsuranceDetailsResponse> {

            override fun onStart(d: Disposable) {
                getView()?.showLoading()
            }

            override fun onSuccess(t: InsuranceDetailsResponse) {
                getView()?.closeLoading()
                getView()?.getinsuranceDetails(t)
            }
            override fun onError(throwable: ApiException) {
                // This path shows the exception's full string form in the toast, while
                // updateInsuranceChannel shows only its msg field.
                getView()?.showToast(throwable.toString())
                getView()?.closeLoading()
            }
        })
    }

    override fun updateInsuranceChannel(parame: String) {
        // The channel update goes through the model's updateShopSwithc request. Its String result
        // is not passed to the view, which is only told that the update finished.
        model.updateShopSwithc(parame, object : UenDataResponseListener<String> {

            override fun onStart(d: Disposable) {
                getView()?.showLoading()
            }

            override fun onSuccess(t: String) {
                getView()?.closeLoading()
                getView()?.getupdateInsuranceChannel()

            }
            override fun onError(throwable: ApiException) {
                getView()?.closeLoading()
                getView()?.showToast(throwable.msg)
            }
        })
    }

}
