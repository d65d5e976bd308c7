/*
 * Fetches a scan-pay report record through the business information model and relays each stage to
 * the view. Loading is shown on start. On success, loading is hidden and the response is passed
 * on. On failure, an error toast appears and then loading is hidden. Each view call uses a safe
 * call, so it is skipped while the view is null.
 */
package com.talnevel.dzgplus.ui.oldscan

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.BusinessInformationModel
import com.talnevel.dzgplus.data.response.InformationReturnResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import io.reactivex.disposables.Disposable

class OldBusinessInformationPresenter(view: OldBusinessInformationContract.View, activity: UenBaseActivity) : BasePresenter<OldBusinessInformationContract.View, UenBaseActivity>(view, activity), OldBusinessInformationContract.Presenter {

    /**
     * Built lazily on the first request. The activity is cast to a LifecycleProvider, which throws
     * ClassCastException if the activity is not one.
     */
    private val model by lazy { BusinessInformationModel(activity as LifecycleProvider<*>) }

    /**
     * The params string is handed to the model unchanged, with no validation or encoding here.
     */
    override fun getInfromationReturn(params: String) {
        model.getScanPayReportRecord(params, object : UenDataResponseListener<InformationReturnResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: InformationReturnResponse) {
                view?.closeLoading()
                view?.getgetInfromationReturnSuccess(t)
            }

            override fun onError(throwable: ApiException) {
                // The toast shows the exception's toString text, not a separately mapped message.
                view?.showToast(throwable.toString())
                view?.closeLoading()
            }
        })
    }



}
