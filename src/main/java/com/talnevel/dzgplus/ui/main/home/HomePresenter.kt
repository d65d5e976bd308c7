/*
 * Acts as the presenter for the home screen. Each public method takes a request string, passes it
 * to one of four lazily created models and gives the model an anonymous UenDataResponseListener.
 * Every listener shows the loading indicator in onStart and closes it in onSuccess and onError
 * before doing anything else. Results go to the view, or to a callback that the caller supplies
 * when the result drives follow-up work.
 */
package com.talnevel.dzgplus.ui.main.home

import android.arch.lifecycle.Lifecycle
import com.socks.library.KLog
import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.AdShowModel
import com.talnevel.dzgplus.data.model.IAdShowModel
import com.talnevel.dzgplus.data.model.IShopModel
import com.talnevel.dzgplus.data.model.ShopModel
import com.talnevel.dzgplus.data.model.VersionModel
import com.talnevel.dzgplus.data.model.XinShanModel
import com.talnevel.dzgplus.data.response.BannerAdsResponse
import com.talnevel.dzgplus.data.response.BusinessFillingStatusResponse
import com.talnevel.dzgplus.data.response.FlashPayResponse
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse
import com.talnevel.dzgplus.data.response.MarqueeTextResponse
import com.talnevel.dzgplus.data.response.MerChantFunctionResponse
import com.talnevel.dzgplus.data.response.RedPacketStatusResponse
import com.talnevel.dzgplus.data.response.ShopRegisterAddressResponse
import com.talnevel.dzgplus.data.response.VersionConfigResponse
import com.talnevel.dzgplus.data.response.XinShanShopInfoResponse
import com.talnevel.dzgplus.global.AppConfig
import io.reactivex.disposables.Disposable

class HomePresenter(view: HomeContract.View, activity: HomeFragment) : BasePresenter<HomeContract.View, HomeFragment>(view, activity), HomeContract.Presenter {

    /**
     * Each model is built on first use and then reused for later calls. Building it casts the
     * fragment to LifecycleProvider<Lifecycle.Event>, so the fragment must implement that
     * interface or the first call that touches a model throws ClassCastException.
     */
    private val adShowModel: IAdShowModel by lazy { AdShowModel(activity as LifecycleProvider<Lifecycle.Event>) }
    private val shopModel: IShopModel by lazy { ShopModel(activity as LifecycleProvider<Lifecycle.Event>) }
    private val versionModel: VersionModel by lazy { VersionModel(activity as LifecycleProvider<Lifecycle.Event>) }
    private val xinShanModel: XinShanModel by lazy { XinShanModel(activity as LifecycleProvider<Lifecycle.Event>) }

    /**
     * On failure this only closes the loading indicator. The view is neither notified nor shown a
     * message, so the banner simply stays as it was.
     */
    override fun getBanner(params: String) {
        adShowModel.getAdsBanner(params, object : UenDataResponseListener<BannerAdsResponse>() {
            override fun onStart(d: Disposable) { view?.showLoading() }

            override fun onSuccess(t: BannerAdsResponse) {
                view?.closeLoading()
                view.getBannerSuccess(t)
            }

            override fun onError(throwable: ApiException) { view?.closeLoading() }
        })

    }

    /**
     * Failures are silent here as well: only the loading indicator is closed.
     */
    override fun getMarqueeText(params: String) {
        adShowModel.getMarqueeText(params, object :UenDataResponseListener<MarqueeTextResponse>() {
            override fun onStart(d: Disposable) { view.showLoading() }

            override fun onSuccess(t: MarqueeTextResponse) {
                view.closeLoading()
                view?.getMarqueeTextSuccess(t)
            }

            override fun onError(throwable: ApiException) { view.closeLoading() }
        })

    }

    /**
     * On error the view gets no callback and no toast, so an address request that fails leaves the
     * screen unchanged.
     */
    override fun getShopAddress(params: String) {
        shopModel.getShopAddress(params, object : UenDataResponseListener<ShopRegisterAddressResponse>() {
            override fun onStart(d: Disposable) { view.showLoading() }
            override fun onSuccess(t: ShopRegisterAddressResponse) {
                view.closeLoading()
                view?.getShopAddressSuccess(t)
            }
            override fun onError(throwable: ApiException) {
                view.closeLoading()
            }
        })
    }

    /**
     * The response body string is ignored on success; the view only learns that the update
     * finished. On failure the server's msg is toasted.
     */
    override fun updateShopLocationAddress(params: String) {
        shopModel.updateShopLocationAddress(params,object : UenDataResponseListener<String>() {
            override fun onStart(d: Disposable) { view.showLoading() }
            override fun onSuccess(t: String) {
                view.closeLoading()
                view?.updateShopLocationAddressSuccess()
            }
            override fun onError(throwable: ApiException) {
                view.closeLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * Follows the same pattern as getBanner. The response goes to insOdSwithcSuccess, and errors
     * only close the loading indicator.
     */
    override fun insOdSwithc(params: String) {
        adShowModel.insOdSwithc(params,object : UenDataResponseListener<InsuranceSwitchResponse>() {
            override fun onStart(d: Disposable) { view?.showLoading() }

            override fun onSuccess(t: InsuranceSwitchResponse) {
                view?.closeLoading()
                view.insOdSwithcSuccess(t)
            }

            override fun onError(throwable: ApiException) { view?.closeLoading() }

        })
    }

    /**
     * finish runs after both success and error, so the caller's next step always happens once the
     * request completes. On error AppConfig.reviewing keeps whatever value it had before.
     */
    override fun getVersionConfig(params: String, finish: () -> Unit) {
        versionModel.getVersionConfig(params,object :UenDataResponseListener<VersionConfigResponse>() {
            override fun onStart(d: Disposable) {view?.showLoading()}

            override fun onSuccess(t: VersionConfigResponse) {
                view?.closeLoading()
                // The comparison is strict. A flag of "0" sets reviewing to true, and any other
                // value, such as "1", sets it to false.
                AppConfig.reviewing = (t.flag == "0") //审核中
                finish.invoke()
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                finish.invoke()
            }

        })
    }

    /**
     * On error the toast shows throwable.toString() rather than msg, as the other handlers use.
     */
    override fun flashPayResquest(params: String) {
        shopModel.flashPayShow(params,object : UenDataResponseListener<FlashPayResponse>() {

            override fun onStart(d: Disposable) { view?.showLoading() }
            override fun onSuccess(t: FlashPayResponse) {
                view?.closeLoading()
                view?.flashPayResquestSuccess(t)
            }
            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.toString())
            }
        })
    }

    override fun businessFillingStatusRequest(params: String) {
        shopModel.businessFillingStatus(params,object : UenDataResponseListener<BusinessFillingStatusResponse>() {

            // onStart tells the view two things: it shows the loading indicator and calls
            // businessStatusRequestStart before any result arrives.
            override fun onStart(d: Disposable) { view?.showLoading()
                view?.businessStatusRequestStart()
            }
            override fun onSuccess(t: BusinessFillingStatusResponse) {
                view?.closeLoading()
                view?.businessStatusRequestSuccess(t)
            }
            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                // Before the error is toasted, it is logged under the tag
                // businessFillingStatusResquest.
                KLog.d("businessFillingStatusResquest","onError")

                view?.showToast(throwable.message.toString())
            }
        })

    }

    /**
     * On success the returned string is discarded and only flashPaySubmitSuccess is called. On
     * failure the server's msg is toasted.
     */
    override fun flashPaySubmit(params: String) {
        shopModel.flashPaySubmit(params,object : UenDataResponseListener<String>() {

            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: String) {
                view?.closeLoading()
                view?.flashPaySubmitSuccess()
            }
            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * Failure is reported to the view through redPacketStatusFail instead of a toast, so the view
     * can react to both outcomes.
     */
    override fun redPacketStatus(params: String) {
        shopModel.redPacketStatus(params,object : UenDataResponseListener<RedPacketStatusResponse>() {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: RedPacketStatusResponse) {
                view?.closeLoading()
                view?.redPacketStatusSuccess(t)
            }
            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.redPacketStatusFail()
            }
        })
    }

    /**
     * The result goes to the caller's block instead of a view method. On error the block is never
     * called, and only a toast with msg appears.
     */
    override fun getXinShanShopInfo(params: String, block: (XinShanShopInfoResponse) -> Unit) {
        xinShanModel.getXinShanShopInfo(params, object : UenDataResponseListener<XinShanShopInfoResponse>() {

            override fun onStart(d: Disposable) { view?.showLoading() }

            override fun onSuccess(d: XinShanShopInfoResponse) {
                view?.closeLoading()
                block.invoke(d)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }

        })
    }


    /**
     * Works like getXinShanShopInfo. The raw response string is passed to block on success, and on
     * error the block is skipped and msg is toasted.
     */
    override fun autoAdd(params: String, block: (String) -> Unit) {
        xinShanModel.autoAdd(params,object :UenDataResponseListener<String>(){
            override fun onStart(d: Disposable) { view?.showLoading() }

            override fun onSuccess(d: String) {
                view?.closeLoading()
                block.invoke(d)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }

        })
    }

    /**
     * Exactly one of showBlock and hideBlock runs for each completed request. This lets the caller
     * toggle a UI element without handling errors itself.
     */
    override fun xinShanShopStatus(params: String, showBlock: () -> Unit, hideBlock: () -> Unit) {
        xinShanModel.queryFunctionStatus(params, object :UenDataResponseListener<MerChantFunctionResponse>(){
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(d: MerChantFunctionResponse) {
                view?.closeLoading()
                // Only a functionstatus of exactly "1" calls showBlock. Any other value, for
                // example "2", calls hideBlock.
                if(d.functionstatus == "1"){
                    showBlock.invoke()
                }else{
                    hideBlock.invoke()
                }
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
                // A failed query is treated like a disabled status: the toast is shown first and
                // then hideBlock runs.
                hideBlock.invoke()
            }

        })
    }
}
