/*
 * Fetches a merchant's uploaded image list through a lazily built BusinessInformationModel and
 * passes the outcome to the view. Both methods follow the same path. The model starts a request,
 * and onStart shows the loading indicator. Then either onSuccess hands the response to
 * showImageList, or onError calls getImageListFail. Loading is closed in both branches.
 */
package com.talnevel.dzgplus.ui.scan.scanBusinessImage

import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.BusinessInformationModel
import com.talnevel.dzgplus.data.response.ScanUploadImageListResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity

import io.reactivex.disposables.Disposable

class ScanBusinessImagePresenter(view: ScanBusinessImageContract.View, activity: UenBaseActivity) : BasePresenter<ScanBusinessImageContract.View, UenBaseActivity>(view, activity), ScanBusinessImageContract.Presenter {

    /**
     * Built on the first request, so constructing the presenter does not create the model.
     */
    private val model by lazy {
        BusinessInformationModel(activity)
    }

    override fun getMerchantImageList(params: String) {
        model.getMerchantImageList(params, object : UenDataResponseListener<ScanUploadImageListResponse> {

            override fun onStart(d: Disposable) {
                getView()?.showLoading()
            }

            override fun onSuccess(t: ScanUploadImageListResponse) {
                getView()?.closeLoading()
                getView()?.showImageList(t)
            }

            override fun onError(throwable: ApiException) {
                getView()?.getImageListFail()
                getView()?.closeLoading()
            }
        })
    }


    /**
     * Unlike getMerchantImageList, the listener here is typed as nullable, so showImageList may
     * receive null.
     */
    override fun getWlMerchantImageList(param: String) {
        model.getWlMerchantImageList(param, object : UenDataResponseListener<ScanUploadImageListResponse?> {

            override fun onStart(d: Disposable) {
                getView()?.showLoading()
            }

            override fun onSuccess(t: ScanUploadImageListResponse?) {
                getView()?.closeLoading()
                getView()?.showImageList(t)
            }

            // The failure callback runs before the loading indicator closes, the same order as in
            // getMerchantImageList.
            override fun onError(throwable: ApiException) {
                getView()?.getImageListFail()
                getView()?.closeLoading()
            }
        })
    }
}
