/*
 * Creates a POS trade order. The amount is converted, the order model is called, and the XML reply
 * is parsed into a PosOrder that goes to the view. The trade number is also written to
 * VariableFile for use outside this presenter. Loading is shown before the call rather than in
 * onStart, and it is closed first in both outcomes.
 */
package com.talnevel.dzgplus.ui.collection


import com.socks.library.KLog
import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BaseFragment
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.utils.xml.SaxParser
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.IOrderModel
import com.talnevel.dzgplus.data.model.OrderModel
import com.talnevel.dzgplus.data.response.PosOrder
import com.talnevel.dzgplus.data.trade.PosTradeType
import com.talnevel.dzgplus.global.VariableFile
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.TradeAmountUtil

import io.reactivex.disposables.Disposable

class GenOrderPresenter(private val view: GenOrderContract.View, private val activity: UenBaseActivity? = null, val fragment: BaseFragment? = null) : BasePresenter<GenOrderContract.View, UenBaseActivity>(view, activity), GenOrderContract.Presenter {

    private val tag = "GenOrderPresenter"
    /**
     * Built lazily from the activity if one was given, otherwise from the fragment. At least one
     * of the two must be non-null before the first request, because the cast to LifecycleProvider
     * needs an object.
     */
    private val orderModel: IOrderModel by lazy {
        if (activity != null) {
            OrderModel(activity as LifecycleProvider<*>)
        } else {
            OrderModel(this.fragment as LifecycleProvider<*>)
        }
    }

    override fun posOrderRequest(tradeAmount: String, phoneNum: String, posTradeType: PosTradeType, terminalSn: String, insurance: Boolean) {
        // The model receives the amount converted by TradeAmountUtil, while PosOrder keeps the
        // caller's original tradeAmount string.
        val fenAmount = TradeAmountUtil.formatAmount2FenBeforeZero(tradeAmount)
        getView()?.showLoading()
        // Insurance is sent as the flag "1" when true and "0" when false.
        orderModel.tradeOrder(fenAmount, phoneNum, posTradeType.posTradeTypeCode, if (insurance) "1" else "0", object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {}

            override fun onSuccess(t: String) {
                getView()?.closeLoading()
                // If the XML response cannot be parsed, nothing more happens beyond the view
                // getting the error callback.
                val orderInfoMap = SaxParser.parser(t) ?: run { getView()?.showOrderInfoError(); return }
                val tradeNo = orderInfoMap["TRADENO"]
                val createTime = orderInfoMap["CREATETIME"]
                val expiredTime = orderInfoMap["EXPIREDTIME"]
                val bigShopSelect = orderInfoMap["APPBIGSHOPSELECT"]
                // Trade number, creation time and the big shop flag are required. If any one is
                // missing or empty, the request ends with a toast, the error callback and a log
                // line. Expiry time is not checked and can reach PosOrder as null.
                if ((tradeNo.isNullOrEmpty() || createTime.isNullOrEmpty() || bigShopSelect.isNullOrEmpty())) {
                    getView()?.showToast("订单信息生成有误，请重新操作")
                    getView()?.showOrderInfoError()
                    KLog.e(tag, "[ORDER ERROR] tradeNo = $tradeNo createTime=$createTime bigShopSelect=$bigShopSelect")
                    return
                }
                // The check above ensures the non-null assertions hold here. Only a flag value of
                // "1" maps to true: "0" or any other value gives false.
                val orderBean = PosOrder(tradeNo!!, createTime!!, expiredTime, tradeAmount, posTradeType, terminalSn, bigShopSelect == "1")
                VariableFile.tradeNo = tradeNo
                getView()?.showOrderInfo(orderBean)
            }

            override fun onError(throwable: ApiException) {
                getView()?.closeLoading()
                getView()?.showToast(throwable.toString())
                getView()?.showOrderInfoError()
            }
        })
    }
}
