/*
 * Presenter that sends the screen's server requests and routes the results to the view. Each
 * request method calls one of four lazily created models with an anonymous ResponseCallback. The
 * callbacks pass the parsed response or the error text to view methods. Only the merchant-info and
 * industry-list requests show a loading dialog, and their callbacks dismiss it on both outcomes.
 * Null checks on view differ per method: some return early, some use ?. calls, and one has no
 * check.
 */
package com.talnevel.dzgplus.ui.collection

import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.baselib.utils.json.JsonUtils
import com.talnevel.dzgplus.data.callback.ResponseCallback
import com.talnevel.dzgplus.data.model.IInsuranceModel
import com.talnevel.dzgplus.data.model.IMerchantModel
import com.talnevel.dzgplus.data.model.IOrderModel
import com.talnevel.dzgplus.data.model.IPosTransactionModel
import com.talnevel.dzgplus.data.api.InsuranceModel
import com.talnevel.dzgplus.data.api.MerchantModel
import com.talnevel.dzgplus.data.api.OrderModel
import com.talnevel.dzgplus.data.api.TradeRequestImpl
import com.talnevel.dzgplus.data.response.BuySecurityResponse
import com.talnevel.dzgplus.data.response.IndustryListResponse
import com.talnevel.dzgplus.data.response.MerchantInfo2Response
import com.talnevel.dzgplus.data.response.ShopRateResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import io.reactivex.disposables.Disposable

class CollectionPresenterImpl(orderView: OrderContract.OrderView,
                              val activity: UenBaseActivity): BasePresenter<OrderContract.OrderView, UenBaseActivity>(orderView, activity),
        OrderContract.OrderPresenter {

    /**
     * Each model is built with the activity on first use, so a request method that never runs
     * never creates its model.
     */
    private val merchantModel: IMerchantModel by lazy { MerchantModel(activity) }

    private val orderModel: IOrderModel by lazy { OrderModel(activity) }

    private val posTransactionModel: IPosTransactionModel by lazy { TradeRequestImpl(activity) }

    private val insuranceModel: IInsuranceModel by lazy { InsuranceModel(activity) }

    /**
     * 获取商户信息
     * @params shopId[String]商户号
     */
    override fun requestOrder(shopId: String, code: String, selectFlag: String, tradeType: String) {
        // With no view attached, nothing is requested; the callbacks below do not recheck the
        // view.
        view ?: return
        view.showLoadingDialog()
        // A fixed literal is passed first, with code, shopId, selectFlag and tradeType. On success
        // the response body is not read; only the dialog and loading state are cleared.
        merchantModel.queryMerchantInfo2("201708081049", code, shopId, selectFlag, tradeType, object : ResponseCallback<MerchantInfo2Response> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onError(throwable: ApiException) {
                view.dismissLoadingDialog()
                view.showToast(throwable.toString())
            }

            override fun onSuccess(merchantInfoResponse: MerchantInfo2Response) {
                view.dismissLoadingDialog()
                view.hideLoading()
            }
        })
    }

    /**
     * 获取业务类型列表
     * @params shopId[String]商户号
     */
    override fun requestOrderStatus(flag: Boolean, shopId: String) {
        // The ?. calls here and in both callbacks skip view work when the view is null, but the
        // industry-list request is still sent.
        view?.showLoadingDialog()
        orderModel.getIndustryList(shopId, object : ResponseCallback<IndustryListResponse> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onError(throwable: ApiException) {
                view?.dismissLoadingDialog()
                view?.showToast(throwable.toString())
            }

            override fun onSuccess(industryListResponse: IndustryListResponse) {
                view?.dismissLoadingDialog()
                // flag is handed back unchanged alongside the response's datas.
                view?.showIndustryList(industryListResponse.datas, flag)
            }
        })
    }

    /**
     * 获取商户配置
     * @params shopId[String]商户号
     */
    override fun requestIndustryList(shopId: String) {
        // No loading dialog is shown for this shop-settings request, so neither callback dismisses
        // one.
        posTransactionModel.getShopSettings(shopId, object : ResponseCallback<String> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onError(throwable: ApiException) {
                //接口请求异常需要单独处理
                view ?: return
                // Only a ServerException cause is handled. Code "01" calls showLoading instead of
                // showing a toast, any other code toasts the error text, and any other cause leads
                // to no view call.
                if (throwable.cause is ServerException) {
                    val cause = throwable.cause as ServerException
                    if (cause.code == "01") {
                        view.showLoading()
                    } else {
                        view.showToast(throwable.toString())
                    }
                }
            }

            override fun onSuccess(t: String) {
                // 页面已销毁时不处理结果
                view ?: return
                // jsonToMap may yield null, and in that case showOrderResult is not called at all.
                val map = JsonUtils.jsonToMap(t)
                if (null != map) {
                    val cloudQuickPaySwitch = map["CLOUDQUICKPAYSWITCH"]
                    val cloudQuickPayPreAmountLimit = map["CLOUDQUICKPAYPREAMOUNTLIMIT"]
                    val cloudQuickPayFee = map["CLOUDQUICKPAYFEE"]
                    // The switch counts as on only when its value equals "1". For example, "0" or
                    // a missing key gives false, while the limit and fee are passed as read,
                    // possibly null.
                    view.showOrderResult("1" == cloudQuickPaySwitch, cloudQuickPayPreAmountLimit, cloudQuickPayFee)
                }

            }
        })
    }

    /**
     * 获取商户费率
     * @param shopId[String] 商户号
     */
    override fun requestShopRate(shopId: String) {
        // A fixed literal goes with shopId to the rate query; errors are toasted and the whole
        // response goes to showShopRate.
        posTransactionModel.getShopRate("199038", shopId, object : ResponseCallback<ShopRateResponse> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onError(throwable: ApiException) {
                view ?: return
                view.showToast(throwable.toString())
            }

            override fun onSuccess(t: ShopRateResponse) {
                view ?: return
                view.showShopRate(t)
            }
        })
    }

    /**
     * Forwards amount, shopId and odName to buySecurity. Neither callback checks view for null,
     * and errors go to showError instead of a toast.
     */
    override fun requestBuySecurity(tradeAmount: String, shopId: String, odName: String) {
        merchantModel.buySecurity(tradeAmount, shopId, odName, object : ResponseCallback<BuySecurityResponse> {
            override fun onSubscribe(d: Disposable) { }

            override fun onError(throwable: ApiException) {
                view.showError(throwable)
            }

            override fun onSuccess(t: BuySecurityResponse) {
                view.showBuySecurity(t)
            }
        })
    }

}
