/*
 * Opens the merchant's receipt flow. On open, unless the stored contractStatus is already "1", it
 * asks the server for the contract; when that is not signed it signs again, and either way it
 * stores "1" once the status is known. The balance is queried on every resume, so it is fresh
 * after returning from the receipt code. The typed amount is checked and passed on as text to
 * MerchantReceiptCodeActivity.
 */
package com.talnevel.dzgplus.ui.xinshanreceipt.receipt

import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R
import org.jetbrains.anko.startActivity

/**
 * 欣闪收款: opened from the home tab (and the audit screen) once the merchant's receipt is open.
 * Signs the merchant's electronic contract when the contract status that the home tab stored is
 * not signed, shows the balance, and opens the receipt code of the amount typed in.
 */
class MerchantSetAmountActivity : UenBaseActivity(), MerchantSetAmountContract.View {

    private val presenter: MerchantSetAmountContract.Presenter by lazy { MerchantSetAmountPresenter(this, this) }

    override fun getLayoutId() = R.layout.merchant_set_amount

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "欣闪收款"
        findViewById<Button>(R.id.btnCreateReceiptCode).setOnClickListener { createReceiptCode() }
        val params = ParamServiceProvider.instance.getParamService().queryMerchantCode(ShopInfoStore.appKey, ShopInfoStore.shopNo!!)
        // Only a stored "1" skips the check; null or any other value queries the server.
        if (ShopInfoStore.contractStatus != "1") {
            presenter.queryContract(params) { sign ->
                if (sign.contractStatus == "1") {
                    ShopInfoStore.contractStatus = "1"
                } else {
                    // Once this callback runs the stored status is "1", so later opens skip both
                    // calls.
                    presenter.electronicResign(params) { ShopInfoStore.contractStatus = "1" }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Built anew on each resume; like init it needs shopNo set, or the !! throws.
        val params = ParamServiceProvider.instance.getParamService().queryMerchantCode(ShopInfoStore.appKey, ShopInfoStore.shopNo!!)
        presenter.mercQueryBalance(params) { findViewById<TextView>(R.id.tvMerchantBalance).text = "￥" + it.availableBalance }
    }

    private fun createReceiptCode() {
        val amount = findViewById<EditText>(R.id.etReceiptAmount).text.toString().trim()
        // Refuses empty, non-numeric, zero and negative input. "0" and "-5" fail, "0.01" passes,
        // and the trimmed text is sent as typed, not reformatted.
        if (TextUtils.isEmpty(amount) || amount.toDoubleOrNull() == null || amount.toDouble() <= 0) {
            showToast("请输入收款金额")
            return
        }
        startActivity<MerchantReceiptCodeActivity>("receiptcodemount" to amount)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun closeLoading() {
        dismissLoadingDialog()
    }

    /**
     * Null messages are dropped instead of shown.
     */
    override fun showToast(message: String?) {
        message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }
}
