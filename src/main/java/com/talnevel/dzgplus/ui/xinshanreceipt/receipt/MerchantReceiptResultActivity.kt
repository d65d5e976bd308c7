package com.talnevel.dzgplus.ui.xinshanreceipt.receipt

import android.widget.Button
import android.widget.TextView
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.AmountUtil
import com.talnevel.klehb.R

/**
 * 收款结果: opened by the receipt code once its order is paid ("receipt_result_success") or past
 * its lifetime ("receipt_result_fail"), with the amount ("receipt_result_amount").
 */
class MerchantReceiptResultActivity : UenBaseActivity() {

    override fun getLayoutId() = R.layout.merchant_receipt_result

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = getString(R.string.xinshan_receipt_result)
        val success = intent?.getStringExtra("receipt_result") == "receipt_result_success"
        findViewById<TextView>(R.id.tvReceiptResult).text = if (success) "收款成功" else "收款失败"
        findViewById<TextView>(R.id.tvReceiptResultAmount).text = "￥" + AmountUtil.formatAmountWithComma(intent?.getStringExtra("receipt_result_amount"))
        findViewById<Button>(R.id.btnReceiptResultDone).setOnClickListener { finish() }
    }
}
