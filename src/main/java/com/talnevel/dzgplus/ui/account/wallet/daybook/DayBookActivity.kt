package com.talnevel.dzgplus.ui.account.wallet.daybook

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talnevel.dzgplus.adapter.DayBookAdapter
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.response.DayBookResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R

/**
 * 账单, the wallet's bill entry (started with no extras): the shop's wallet lines, newest first,
 * ten a page; pulling down reloads the first page, pulling up loads the next while TOTAL has more.
 */
class DayBookActivity : UenBaseActivity(), DayBookContract.View {

    private val presenter: DayBookContract.Presenter by lazy { DayBookPresenter(this, this) }
    private val items = ArrayList<DayBookResponse.ShopWalletItem>()
    private val adapter by lazy { DayBookAdapter(items) }
    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }
    private var page = 1
    private var total = 0

    override fun getLayoutId(): Int = R.layout.user_activity_day_book

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "账单"
        val list = findViewById<RecyclerView>(R.id.rvDayBook)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        refreshLayout.setOnRefreshListener {
            page = 1
            load()
        }
        refreshLayout.setOnLoadMoreListener {
            if (page * PAGE_SIZE >= total) {
                refreshLayout.finishLoadMore()
            } else {
                page++
                load()
            }
        }
        load()
    }

    private fun load() {
        presenter.getDayBookList(ParamServiceProvider.instance.paramService.queryBillList(ShopInfoStore.shopId ?: "",
                ShopInfoStore.shopNo ?: "", "", "", "", page.toString(), PAGE_SIZE.toString()))
    }

    override fun getDaybookSuccess(data: DayBookResponse?) {
        total = data?.total?.toIntOrNull() ?: 0
        if (page == 1) {
            refreshLayout.finishRefresh()
            items.clear()
        } else {
            refreshLayout.finishLoadMore()
        }
        data?.list?.let { items.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    override fun getDaybookFail() {
        if (page > 1) page--
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun showLoading() {
        showLoading(null, false)
    }

    override fun closeLoading() {
        dismissLoading()
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
