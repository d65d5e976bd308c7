/*
 * Fetches a record for a string parameter through a lazily built model and passes the outcome to
 * the view. Loading is shown when the request starts and closed on success or error. Success hands
 * the response to the view, and an error shows the exception text as a toast.
 */
package com.talnevel.dzgplus.ui.scan

import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.BusinessInformationModel
import com.talnevel.dzgplus.data.response.InformationReturnResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import io.reactivex.disposables.Disposable

class BusinessInformationPresenter(view: BusinessInformationContract.View, activity: UenBaseActivity)
    : BasePresenter<BusinessInformationContract.View, UenBaseActivity>(view, activity), BusinessInformationContract.Presenter {

    /**
     * 扫码支付商户上报Model
     */
    private val model : BusinessInformationModel by lazy {
        // Created on first access, using the activity given to the presenter.
        BusinessInformationModel(activity)
    }

    /**
     * 根据信息数据，回显信息
     */
    override fun getInfromationReturn(params: String) {


        model.getScanPayReportRecord(params,object : UenDataResponseListener<InformationReturnResponse> {
            override fun onStart(d: Disposable) {
                // Each view call is skipped while view is null.
                view?.showLoading()

            }

            override fun onSuccess(t: InformationReturnResponse) {
                view?.closeLoading()
                view?.getgetInfromationReturnSuccess(t)

            }

            override fun onError(throwable: ApiException) {
                view?.showToast(throwable.toString())
                view?.closeLoading()

            }

        })
    }


}
