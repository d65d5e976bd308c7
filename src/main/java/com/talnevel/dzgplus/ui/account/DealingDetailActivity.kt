/*
 * Shows the detail screen for one payment record. The launching intent supplies a record number, a
 * type code, a numeric status and a raw date, and init uses them to set the status icon and order
 * number before requesting the detail. The request is built from the type, record number, shop id
 * and token. A successful response carries a JSON string that is parsed into a BillDetail to fill
 * the amount, fee, card and deposit rows. That parse also stores the receipt text and insurance
 * fee read later by the click handlers, and decides from status and type whether the receipt
 * button appears.
 */
package com.talnevel.dzgplus.ui.account

import android.graphics.Paint
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.api.DealApi
import com.talnevel.dzgplus.data.api.DealRequests
import com.talnevel.dzgplus.data.callback.ResponseCallback
import com.talnevel.dzgplus.data.cache.AccountInfo
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.response.BillDetail
import com.talnevel.dzgplus.data.response.DealDetailResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.ui.security.InsuranceDetailsActivity
import com.talnevel.dzgplus.utils.view.ViewUtils
import com.talnevel.klehb.R
import com.talnevel.utilslib.util.UDateUtils
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.account_activity_dealing_detail.*
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Locale

class DealingDetailActivity : UenBaseActivity() {
    private val dealModel: DealApi by lazy { DealRequests(this)  }
    private var logNo: String? = null
    private var type: String? = null
    private var status: Int = 0
    private  var date: String? = null
    private  var ticketMsg: String = ""  // 小票内容
    private  var insFee: String = ""  // 保险费

    override fun getLayoutId()= R.layout.account_activity_dealing_detail

    /**
     * init reads these fields, so they must be set before it runs. Missing extras leave null
     * strings and status 0, which gets the failure icon and an empty status label.
     */
    override fun getIntents() {
        val intent = intent
        if (null != intent) {
            logNo = intent.getStringExtra("logNo")
            type = intent.getStringExtra("type")
            status = intent.getIntExtra("status", 0)
            date = intent.getStringExtra("date")
        }
    }

    override fun init() {
        tvTitleBarCenter.text = "收款详情"

        // Pending codes 3 to 7 show no icon; every other status except 1 shows the failure icon.
        if (status == 1) {
            ivDealingStatus.setImageResource(R.drawable.ic_trade_success)
        } else if (status in 3..7) {
            ViewUtils.hide(ivDealingStatus)
        } else {
            ivDealingStatus.setImageResource(R.drawable.ic_trade_fail)
        }

        tvDealingOrderCode.text = logNo

        // ORs the strike-through bit onto the existing paint flags, so flags already set stay on.
        tvDeductedOrderFee.paint.flags = tvDeductedOrderFee.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG //中划线

        loadDealDetail()

        // ticketMsg is read when the click happens, so the receipt screen gets the text from the
        // latest parsed response, or an empty string if none has arrived.
        tvTitleBarRight?.setOnClickListener {
            startActivity<OrderTicketActivity>(
                    "trade_no" to logNo,
                    "msg" to ticketMsg)
        }

        tvCheckInsurance.setOnClickListener {
            startActivity<InsuranceDetailsActivity>(
                    "trade_no" to logNo)
        }
    }

    private fun loadDealDetail() {
        // shopId is force-unwrapped, so opening this screen with no stored shop id throws here.
        val s = ParamServiceProvider.instance.getParamService().queryTradeReceipt(type,logNo, ShopInfoStore.shopId!!,AccountInfo.token )
        dealModel.getDealDetail(s, object : ResponseCallback<DealDetailResponse>{
            override fun onSuccess(t: DealDetailResponse) {
                // A response with null data changes nothing, so every row keeps its layout
                // default.
                t.data?.let {
                    applyBillDetail(it)
                }
            }

            override fun onError(e: ApiException) {
                // On failure only a toast with the exception text appears; the rows and the
                // title-bar button stay as laid out.
                Toast.makeText(this@DealingDetailActivity, e.toString(), Toast.LENGTH_SHORT).show()
            }
            override fun onSubscribe(d: Disposable) {
            }
        })
    }

    private fun applyBillDetail(s: String) {
        // Gson can return null here, for example for an empty string, so the let block is skipped,
        // but the receipt-button logic below still runs.
        val result = Gson().fromJson(s, BillDetail::class.java)
        result?.let {
            // The template turns a null insFee into the text "null", which is not "0", so the
            // insurance link is then shown.
            insFee = "${it.insFee}"
            if (it.fundArrivalType == "1") {
                tvDaoStyle.text = "合并到账"
            } else {
                tvDaoStyle.text = "普通到账"
            }
            tvDealingAmount.text = it.tradeAmount
            tvDealingRealAmount.text = it.payAmount
            tvDealingOrderBankName.text = it.bankName
            tvDealingOrderDate.text = formatDate(date ?:"")
            tvDealingOrderType.text = it.tradeType ?: ""

            // The comparison is on text only: "0" keeps the deposit row hidden, while "0.00" shows
            // it.
            if (it.depositAmount?.isNotEmpty() == true && !it.depositAmount.equals("0")) {
                ViewUtils.show(rlDepositWallet)
                tvDepositWalletFee.text = it.depositAmount
            }

            tvDealingOrderStatus.text = statusText(status)  //交易状态

            if (it.deductRemark == "1") {
                ViewUtils.show(imgDeduction)
            }

            tvDealingOrderFee.text = it.tradeFee
            if (it.fee?.isNotEmpty() == true && !it.fee.equals("0")) {
                ViewUtils.show(rlFee)

                // When equityTime is "1", the fee row shows the fixed label instead of the amount.
                if (ShopInfoStore.equityTime == "1") {
                    tvDealingTakeCashFee.text = "已减免"
                } else {
                    tvDealingTakeCashFee.text = it.fee
                }
            }

            if (it.haveServiceFee == "Y") {
                ViewUtils.show(rlDataServiceFee)
                tvDataServiceFee.text = it.serviceFee
            }

            // Types 0501 and 0503 leave both bank rows as laid out, and every other type reveals
            // them.
            if (type == "0501" || type == "0503") { //不显示银行相关信息
            } else {
                ViewUtils.show(rlDealingOrderBankName)
                ViewUtils.show(rlDealingOrderBankNumber)
            }

            // This check runs after the type check, so the card number alone decides whether the
            // bank-number row ends up visible.
            if (it.tradeCard?.isNotEmpty() == true && it.tradeCard != null) { // 存在卡号
                ViewUtils.show(rlDealingOrderBankNumber)
                tvDealingOrderBankNumber.text = "尾号" + (it.tradeCard ?: "")
            } else {
                ViewUtils.hide(rlDealingOrderBankNumber)
            }
            ticketMsg = it.msg ?: ""

            if (insFee == "0") {
                tvCheckInsurance.visibility = View.GONE
            } else {
                tvCheckInsurance.visibility = View.VISIBLE
            }
        }

        if (status == 1 && !type.isNullOrBlank()) { // 交易成功
            // For example, type "0501" gives "05" and hides the button, while "0101" gives "01"
            // and shows it.
            val tradeTypePrefix = type?.substring(0, 2)
            when {
                tradeTypePrefix.equals("05") || // 05交易不显示小票
                        tradeTypePrefix.equals("02") ||
                        tradeTypePrefix.equals("90") ||
                        tradeTypePrefix.equals("60") ||
                        tradeTypePrefix.equals("61") -> {
                    ViewUtils.hide(tvTitleBarRight)
                }
                else -> {
                    tvTitleBarRight.text = "电签小票"
                    ViewUtils.show(tvTitleBarRight)
                }
            }
        } else {
            ViewUtils.hide(tvTitleBarRight)
        }
    }

    private fun formatDate(s: String): String {
        // Reads a 14-digit yyyyMMddHHmmss string and rewrites it with dashes, a space and colons.
        // Empty input skips parsing and returns an empty string.
        return if (s.isEmpty()) "" else {
            UDateUtils.date2String(
                    UDateUtils.parse(s, SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())),
                    "yyyy-MM-dd HH:mm:ss")
        }
    }

    /**
     * Codes outside 1 to 7, including the default 0, give an empty label.
     */
    private fun statusText(status: Int): String {
        var result = ""
        when (status) {
            1 -> result = "交易成功"
            2 -> result = "交易失败"
            3, 4, 5, 6 -> result = "待出款"
            7 -> result = "待支付"
        }
        return result
    }

    companion object
}
