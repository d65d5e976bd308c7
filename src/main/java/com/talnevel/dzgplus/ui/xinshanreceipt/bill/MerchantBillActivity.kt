/*
 * Loads the first page of today's trades and the merchant's balance when the screen opens, and
 * offers to withdraw the whole balance. The trade list and total come back through the View
 * callbacks and refill items, which the adapter shows. The balance comes back through a lambda
 * that stores it for the draw button. After a successful draw the balance is queried again, so the
 * next tap sees the new amount.
 */
package com.talnevel.dzgplus.ui.xinshanreceipt.bill

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.talnevel.dzgplus.adapter.MerchantItemAdapter
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.response.MerchantBillItem
import com.talnevel.dzgplus.data.response.MerchantBillListResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 欣闪账单: opened from the receipt code. The day's QR trades of the merchant with the sum of the
 * paid ones, and its balance, which it draws to the merchant's card.
 */
class MerchantBillActivity : UenBaseActivity(), MerchantBillContract.View {

    private val presenter: MerchantBillContract.Presenter by lazy { MerchantBillPresenter(this, this) }

    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
     */
    private val items = ArrayList<MerchantBillItem>()

    private val adapter by lazy { MerchantItemAdapter(items) }

    private var availableBalance: String? = null

    override fun getLayoutId() = R.layout.merchant_bill

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "账单"
        val list = findViewById<RecyclerView>(R.id.rvMerchantBill)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<Button>(R.id.btnMerchantDraw).setOnClickListener { draw() }
        // Today in the device's time zone as eight digits: year, month, day.
        val day = SimpleDateFormat("yyyyMMdd").format(Date())
        // ShopInfoStore.shopNo must be set before this screen opens; the !! throws otherwise, here
        // and in the balance and draw calls.
        presenter.queryTradeRecordList(ParamServiceProvider.instance.getParamService().queryXinshanTrades(day, "", ShopInfoStore.shopNo!!, "", "1", "20"))
        queryBalance()
    }

    private fun queryBalance() {
        presenter.mercQueryBalance(ParamServiceProvider.instance.getParamService().queryMerchantCode(ShopInfoStore.appKey, ShopInfoStore.shopNo!!)) {
            // Kept as the server's text; draw reads it back and sends it unchanged.
            availableBalance = it.availableBalance
            findViewById<TextView>(R.id.tvMerchantBillBalance).text = "￥" + it.availableBalance
        }
    }

    private fun draw() {
        val amount = availableBalance
        // A missing balance, unreadable text, zero or a negative amount all block the draw. For
        // example, "abc" reads as 0.0, and "0.00" is not above 0.
        if (amount == null || (amount.toDoubleOrNull() ?: 0.0) <= 0) {
            showToast("暂无可提现余额")
            return
        }
        // The whole stored balance text is sent as the amount; on failure this screen changes
        // nothing.
        presenter.draw(ParamServiceProvider.instance.getParamService().withdrawAmount(ShopInfoStore.appKey, ShopInfoStore.shopNo!!, amount)) { success, _ ->
            if (success) {
                showToast("提现成功")
                queryBalance()
            }
        }
    }

    override fun getTradeRecordListSuccess(data: MerchantBillListResponse) {
        // A null total shows as ￥0.00; a null list leaves the page empty.
        findViewById<TextView>(R.id.tvMerchantBillTotal).text = "￥" + (data.tradeAmount ?: "0.00")
        items.clear()
        data.list?.let { items.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    /**
     * Empties the list so rows from an earlier load are not left showing.
     */
    override fun getTradeRecordListFail() {
        items.clear()
        adapter.notifyDataSetChanged()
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
