/*
 * Loads the insurance record of one trade and fills the labels with its number, amount, date,
 * cover, premium and state. init builds the request from the trade_no extra and sends it through
 * CapitalSecurityModel. The loading shown on start is dismissed on both outcomes, and only success
 * calls show.
 */
package com.talnevel.dzgplus.ui.security

import android.widget.TextView
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.InsuranceDetailsResponse
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R
import io.reactivex.disposables.Disposable

/**
 * 保险详情: opened from the trade detail with extra trade_no; the cover of that trade.
 */
class InsuranceDetailsActivity : UenBaseActivity() {

    private val model: ICapitalSecurityModel by lazy { CapitalSecurityModel(this) }

    override fun getLayoutId(): Int = R.layout.activity_insurance_details

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "保险详情"
        // A missing trade_no extra is sent as an empty string rather than closing the screen.
        model.insuranceDetails(ParamManager.INSTANCE.insuranceDetails(intent.getStringExtra("trade_no") ?: ""),
                object : UenDataResponseListener<InsuranceDetailsResponse> {
                    override fun onStart(d: Disposable) {
                        showLoading(null, false)
                    }

                    override fun onSuccess(t: InsuranceDetailsResponse) {
                        dismissLoading()
                        show(t)
                    }

                    override fun onError(throwable: ApiException) {
                        dismissLoading()
                        // On error the labels keep their layout text.
                        showToast(throwable.msg)
                    }
                })
    }

    private fun show(details: InsuranceDetailsResponse) {
        // Values are shown exactly as the server sent them, with no formatting.
        findViewById<TextView>(R.id.tvInsuranceTradeNo).text = details.tradeNo
        findViewById<TextView>(R.id.tvInsuranceTradeAmount).text = details.tradAmount
        findViewById<TextView>(R.id.tvInsuranceTradeDate).text = details.tradeDate
        findViewById<TextView>(R.id.tvInsuranceSumAmount).text = details.sumAmount
        findViewById<TextView>(R.id.tvInsurancePrmAmount).text = details.prmAmount
        // Only status "1" reads 已保障; any other value, including null, reads 未保障.
        findViewById<TextView>(R.id.tvInsuranceStatus).text = if (details.status == "1") "已保障" else "未保障"
    }
}
