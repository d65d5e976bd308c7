/*
 * Lists the fee deductions made by the red packet whose id sits in GlobalStore. init wires the
 * RecyclerView to an adapter over the details list, with a shared empty view. loadDetails then
 * builds the query from the cached shop id and that red packet id, sends it once through
 * PointsRequestImpl and hands the returned list to the adapter. The loading dialog opened on
 * subscribe is closed on both success and error.
 */
package com.talnevel.dzgplus.ui.redpacket

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.TextView
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.adapter.DeductionDetailAdapter
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.api.PointsRequestImpl
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.callback.ResponseCallback
import com.talnevel.dzgplus.data.response.DeductionDetailListResponse
import com.talnevel.dzgplus.global.GlobalStore
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R
import io.reactivex.disposables.Disposable

/**
 * The fees that one red packet paid, trade by trade. RedPacketAdapter opens it after putting the
 * red packet's id in GlobalStore.
 */
class DeductionDetailActivity : UenBaseActivity() {

    private val pointsRequest by lazy { PointsRequestImpl(this) }

    /**
     * The adapter is built over this list, but results reach it through setNewData in onSuccess,
     * not by adding here.
     */
    private val details = arrayListOf<DeductionDetailListResponse.ShopCouponDetail>()

    private lateinit var adapter: DeductionDetailAdapter

    override fun getLayoutId(): Int = R.layout.activity_deduction_detail

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter)!!.setText(R.string.deduction_detail_title)
        val list = findViewById<RecyclerView>(R.id.rvDeductionDetail)!!
        list.layoutManager = LinearLayoutManager(this)
        adapter = DeductionDetailAdapter(details)
        // Shown in place of rows while the adapter has no data, e.g. before the reply arrives or
        // when the list comes back empty.
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.common_empty_view, list, false))
        list.adapter = adapter
        // Runs after the adapter is assigned, so the lateinit adapter is ready when onSuccess uses
        // it.
        loadDetails()
    }

    private fun loadDetails() {
        // Without a cached shop id nothing is requested, and the list stays on its empty view.
        val shopId = ShopInfoStore.shopId ?: return
        // The "klhb", "1" and "50" arguments are fixed, so each opening makes exactly one request
        // and nothing more is fetched on scrolling.
        val params = ParamServiceProvider.instance.getParamService()
            .queryCouponList(shopId, "klhb", GlobalStore.INSTANCE.shopcoupId, "1", "50")
        pointsRequest.getDeductionDetailList(params, object : ResponseCallback<DeductionDetailListResponse> {
            override fun onSubscribe(d: Disposable) {
                showLoadingDialog()
            }

            override fun onSuccess(t: DeductionDetailListResponse) {
                dismissLoadingDialog()
                // Replaces the rows shown with the reply's list.
                adapter.setNewData(t.list)
            }

            override fun onError(throwable: ApiException) {
                dismissLoadingDialog()
                showToast(throwable.msg)
            }
        })
    }
}
