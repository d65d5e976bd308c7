/*
 * Forwards each presenter request to one of several lazily built data models and relays the
 * asynchronous result back to the view. Requests that show a loading indicator before calling a
 * model close it in both the success and the error callback, so the indicator lasts for exactly
 * one round trip. Several success paths receive a raw XML string, parse it into a key map with
 * SaxParser and turn a flag value of "1" into true before calling the view. Errors usually become
 * a toast of the exception text, but the contactless path treats server code "01" specially and
 * the security-service path hands the exception to a dedicated view method. Every model shares the
 * activity as its lifecycle provider.
 */
package com.talnevel.dzgplus.ui.collection

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.baselib.utils.xml.SaxParser
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.IInsuranceModel
import com.talnevel.dzgplus.data.model.IMerchantModel
import com.talnevel.dzgplus.data.model.IOrderModel
import com.talnevel.dzgplus.data.model.IPosTransactionModel
import com.talnevel.dzgplus.data.model.InsuranceModel
import com.talnevel.dzgplus.data.model.MerchantModel
import com.talnevel.dzgplus.data.model.OrderModel
import com.talnevel.dzgplus.data.model.PosTransactionModel
import com.talnevel.dzgplus.data.response.BuySecurityResponse
import com.talnevel.dzgplus.data.response.HighQualityMerchantListResponse
import com.talnevel.dzgplus.data.response.IndustryListResponse
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse
import com.talnevel.dzgplus.data.response.MerchantInfo2Response
import com.talnevel.dzgplus.data.response.ShopRateResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity

import io.reactivex.disposables.Disposable

class SwipingCardPresenter(val view: SwipingCardContract.View, val activity: UenBaseActivity) :
        BasePresenter<SwipingCardContract.View, UenBaseActivity>(view, activity), SwipingCardContract.Presenter {

    /**
     * The activity is cast to LifecycleProvider only on first access, so an activity that is not a
     * provider fails with ClassCastException at the first merchant request, not when the presenter
     * is constructed.
     */
    private val merchantModel: IMerchantModel by lazy { MerchantModel(this.activity as LifecycleProvider<*>) }

    /**
     * Used only by getIndustryList. posTransactionModel below serves the contactless parameters
     * and the standard rate.
     */
    private val orderModel: IOrderModel by lazy { OrderModel(this.activity as LifecycleProvider<*>) }
    private val posTransactionModel: IPosTransactionModel by lazy { PosTransactionModel(this.activity as LifecycleProvider<*>) }
    private val insuranceModel : IInsuranceModel by lazy { InsuranceModel(this.activity as LifecycleProvider<*>) }

    override fun getHighQualitySwitchEnable(odName: String) {
        this.view.showLoading()
        merchantModel.getHighQualitySwitchEnable(odName, object : UenDataResponseListener<HighQualityMerchantListResponse?> {
            override fun onStart(d: Disposable) {

            }

            // closeLoading runs before the list is handed over, so the view never shows the result
            // under a still-open loader. A null response is passed on unchanged.
            override fun onSuccess(t: HighQualityMerchantListResponse?) {
                this@SwipingCardPresenter.getView().closeLoading()
                this@SwipingCardPresenter.getView().showHighQualityList(t)
            }

            override fun onError(throwable: ApiException) {
                this@SwipingCardPresenter.getView().closeLoading()
                this@SwipingCardPresenter.getView().showToast(throwable.toString())
            }
        })
    }

    override fun insuranceSwitch(odName: String, shopId: String) {
        this.view.showLoading()
        merchantModel.insuranceSwitch(odName, shopId, object : UenDataResponseListener<InsuranceSwitchResponse?> {
            override fun onStart(d: Disposable) {
            }

            // The switch response goes to the view as is, including null. Interpreting it is left
            // to insuranceSwitchState.
            override fun onSuccess(t: InsuranceSwitchResponse?) {
                this@SwipingCardPresenter.getView().closeLoading()
                this@SwipingCardPresenter.getView().insuranceSwitchState(t)
            }

            override fun onError(throwable: ApiException) {
                this@SwipingCardPresenter.getView().closeLoading()
                this@SwipingCardPresenter.getView().showToast(throwable.toString())
            }
        })
    }

    override fun getAppBigShopSelect(odName: String, shopId: String) {
        this.view.showLoading()
        merchantModel.getAppBigShopSelect(odName, shopId, object : UenDataResponseListener<String?> {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(response: String?) {
                this@SwipingCardPresenter.getView().closeLoading()
                // The reply is XML parsed into a key map. When APPBIGSHOPSELECT is absent, nothing
                // beyond closing the loader happens. Any value other than the exact string "1",
                // for example "0" or " 1", yields false.
                val map = SaxParser.parser(response)
                if (map.containsKey("APPBIGSHOPSELECT")) {
                    val status = map["APPBIGSHOPSELECT"]
                    this@SwipingCardPresenter.view.showAppBigShopSelectEnable(status == "1")
                }
            }

            override fun onError(throwable: ApiException) {
                this@SwipingCardPresenter.getView().closeLoading()
                this@SwipingCardPresenter.getView().showToast(throwable.toString())
            }
        })
    }

    override fun getSelectMerchantEnable(odName: String) {
        this.view.showLoading()
        merchantModel.getSelectMerchantEnable(odName, object : UenDataResponseListener<String?> {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(response: String?) {
                this@SwipingCardPresenter.getView().closeLoading()
                val map = SaxParser.parser(response)
                // The key SWITHCSTATUS is matched exactly as spelled. As above, only the string
                // "1" enables selection, and a missing key leaves the view's selection state
                // untouched.
                if (map.containsKey("SWITHCSTATUS")) {
                    val status = map["SWITHCSTATUS"]
                    this@SwipingCardPresenter.view.selectMerchantEnable(status == "1")
                }
            }

            override fun onError(throwable: ApiException) {
                this@SwipingCardPresenter.getView().closeLoading()
                this@SwipingCardPresenter.getView().showToast(throwable.toString())
            }
        })
    }

    override fun getMerchantList(code: String?, page: Int, tradeType: String?, isShowLoading: Boolean) {
        // The loader is optional so that callers can load later pages without a blocking
        // indicator.
        if (isShowLoading)
            view.showLoading()
    }

    override fun updateMerchantInfo(shopId: String, code: String, selectFlag: String, tradeType: String) {
        // Returns before showing the loader when no view is attached, so no request is sent and no
        // loader is left open.
        if (null == this.getView()) return
        this.getView().showLoading()
        // The first argument is a fixed code passed through unchanged. The MerchantInfo2Response
        // body is not read, and only the fact of success reaches the view.
        merchantModel.updateMerchants("201708081049", code, shopId, selectFlag, tradeType, object : UenDataResponseListener<MerchantInfo2Response?> {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(merchantInfoResponse: MerchantInfo2Response?) {
                this@SwipingCardPresenter.getView().closeLoading()
                this@SwipingCardPresenter.getView().selectMerchantSuccess()
            }

            override fun onError(throwable: ApiException) {
                this@SwipingCardPresenter.getView().closeLoading()
                this@SwipingCardPresenter.getView().showToast(throwable.toString())
            }
        })
    }

    override fun getIndustryList(firstRequest: Boolean, shopId: String) {
        // Safe calls here and in both callbacks let the request finish silently if the view is
        // gone. firstRequest is passed back unchanged to showIndustryList with the datas list,
        // which is null when the response itself is null.
        this.getView()?.showLoading()
        orderModel.getIndustryList(shopId, object : UenDataResponseListener<IndustryListResponse?> {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(industryListResponse: IndustryListResponse?) {
                this@SwipingCardPresenter.getView()?.closeLoading()
                this@SwipingCardPresenter.getView()?.showIndustryList(industryListResponse?.datas, firstRequest)
            }

            override fun onError(throwable: ApiException) {
                this@SwipingCardPresenter.getView()?.closeLoading()
                this@SwipingCardPresenter.getView()?.showToast(throwable.toString())
            }
        })
    }

    override fun quickPayContactLessParams(shopId: String) {
        // No loader is shown for this request, so the callbacks only check that a view is still
        // attached.
        posTransactionModel.quickPayContactLessParams(shopId, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(t: String) {
                // Guards against a view detached before the reply arrives. The same check opens
                // onError.
                if (null == this@SwipingCardPresenter.getView()) return
                val map = SaxParser.parser(t)
                if (null != map) {
                    // open becomes true only for "1". The limit and fee keys are passed through as
                    // raw strings and are null when missing, so the view must accept nulls for
                    // both.
                    val open = map["CLOUDQUICKPAYSWITCH"]
                    val singlePayLimit = map["CLOUDQUICKPAYPREAMOUNTLIMIT"]
                    val fee = map["CLOUDQUICKPAYFEE"]
                    this@SwipingCardPresenter.getView().showQuickPayContactLessParams("1" == open, singlePayLimit, fee)
                }
            }

            override fun onError(throwable: ApiException) {
                if (null == this@SwipingCardPresenter.getView()) return
                // Only a ServerException cause reaches the view. Code "01" switches to the no-fee
                // display, and any other code becomes a toast. An error with any other cause
                // produces no visible result.
                if (throwable.cause is ServerException) {
                    val serverException = throwable.cause as ServerException
                    if (serverException.getCode() == "01") {
                        this@SwipingCardPresenter.getView().showQuickPayContactLessNotFee()
                    } else {
                        this@SwipingCardPresenter.getView().showToast(throwable.toString())
                    }
                }
            }
        })
    }

    override fun getStandardPayRate(shopId: String) {
        // The first argument is a fixed code passed through unchanged. The rate response, null
        // included, goes straight to showStandardPayRate, and each callback first checks that a
        // view is attached.
        posTransactionModel.getShopRate("199038", shopId, object : UenDataResponseListener<ShopRateResponse?> {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(t: ShopRateResponse?) {
                if (this@SwipingCardPresenter.getView() == null) return
                this@SwipingCardPresenter.getView().showStandardPayRate(t)
            }

            override fun onError(throwable: ApiException) {
                if (this@SwipingCardPresenter.getView() == null) return
                this@SwipingCardPresenter.getView().showToast(throwable.toString())
            }
        })
    }

    override fun buySecurityService(tradeAmount: String, shopId: String, odName: String) {
        // No loader is shown here, and neither callback checks for a detached view. Success and
        // failure each go to their own view method.
        merchantModel.buySecurityService(tradeAmount, shopId, odName, object : UenDataResponseListener<BuySecurityResponse?> {
            override fun onStart(d: Disposable) {

            }

            override fun onSuccess(t: BuySecurityResponse?) {
                this@SwipingCardPresenter.getView().buySecurityServiceSuccess(t)
            }

            override fun onError(throwable: ApiException) {
                // The ApiException itself is handed to the view rather than its text, so
                // buySecurityServiceError decides how the failure is presented.
                this@SwipingCardPresenter.getView().buySecurityServiceError(throwable)
            }
        })
    }

    override fun insured(sumAmount: String, prmAmount: String, shopId: String, tradeAmount: String, tradeNo: String, compensateAmount: String, tradeType: String,odName: String) {
    }

    override fun surrender(tradeNo: String) {
    }
}
