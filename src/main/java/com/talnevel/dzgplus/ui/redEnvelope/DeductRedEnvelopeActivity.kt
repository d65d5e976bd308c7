/*
 * Loads the shop's cashback-deduction state for the current terminal and shows it as an on/off
 * label and an amount. initData asks the order model using the cached shop id and terminal number.
 * The listener shows a loading dialog when the request starts and dismisses it on success and on
 * error, so both branches must keep that call.
 */
package com.talnevel.dzgplus.ui.redEnvelope

import android.widget.TextView
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.cache.AccountInfo
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.IOrderModel
import com.talnevel.dzgplus.data.model.OrderModel
import com.talnevel.dzgplus.data.response.CashbackDeductShopCouponResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R
import io.reactivex.disposables.Disposable

/**
 * 抵扣红包: opened from the home tab. Whether the shop's cashback may pay its trades' fees, and how
 * much (OrderModel.getCashbackDeductShopCouponStatus).
 */
class DeductRedEnvelopeActivity : UenBaseActivity() {

    private val orderModel: IOrderModel by lazy { OrderModel(this) }

    override fun getLayoutId(): Int = R.layout.activity_deduct_red_envelope

    override fun initData() {
        // Without a cached shop id no request is sent, and both labels keep their layout text.
        val shopId = ShopInfoStore.shopId ?: return
        // The tree names no TRANCODE for this call.
        orderModel.getCashbackDeductShopCouponStatus(shopId, "", AccountInfo.terminalNo ?: "",
                object : UenDataResponseListener<CashbackDeductShopCouponResponse?> {
                    override fun onStart(d: Disposable) {
                        showLoadingDialog()
                    }

                    override fun onSuccess(t: CashbackDeductShopCouponResponse?) {
                        dismissLoadingDialog()
                        // Only the exact string "1" counts as on; any other value, or a null
                        // response, picks the off text.
                        findViewById<TextView>(R.id.tvDeductStatus).setText(
                                if (t?.cashbackDeductStatus == "1") R.string.deduct_red_envelope_on else R.string.deduct_red_envelope_off)
                        // A null response or a null amount leaves the amount label empty.
                        findViewById<TextView>(R.id.tvDeductAmount).text = t?.deductAmount
                    }

                    override fun onError(throwable: ApiException) {
                        dismissLoadingDialog()
                        // The server's message is shown as sent, and both labels stay as they
                        // were.
                        showToast(throwable.msg)
                    }
                })
    }
}
