/*
 * Shows the shop's red packets in a list and leaves opening a packet's details to
 * RedPacketAdapter. init builds the list over redPackets with an empty view and then calls
 * loadRedPackets. loadRedPackets sends parameters from ParamManager and the cached shop id through
 * PointsRequestImpl and puts the reply into the adapter. The loading dialog opened on subscribe is
 * closed on both outcomes, and an error only shows its message.
 */
package com.talnevel.dzgplus.ui.redpacket

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.TextView
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.adapter.RedPacketAdapter
import com.talnevel.dzgplus.data.api.PointsRequestImpl
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.callback.ResponseCallback
import com.talnevel.dzgplus.data.response.RedPacketListResponse
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R
import io.reactivex.disposables.Disposable

/**
 * The shop's red packets, each with how far it has got; a reached one opens its deduction details.
 */
class RedPacketActivity : UenBaseActivity() {

    private val pointsRequest by lazy { PointsRequestImpl(this) }

    private val redPackets = arrayListOf<RedPacketListResponse.ShopCouponInfo>()

    private lateinit var adapter: RedPacketAdapter

    override fun getLayoutId(): Int = R.layout.activity_red_packet

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter)!!.setText(R.string.red_packet_title)
        val list = findViewById<RecyclerView>(R.id.rvRedPacket)!!
        list.layoutManager = LinearLayoutManager(this)
        adapter = RedPacketAdapter(redPackets)
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.common_empty_view, list, false))
        list.adapter = adapter
        // Must come after the adapter assignment, since onSuccess uses the lateinit adapter.
        loadRedPackets()
    }

    private fun loadRedPackets() {
        // Nothing is requested without a cached shop id, so the empty view stays.
        val shopId = ShopInfoStore.shopId ?: return
        // The "klhb", "1" and "50" arguments are fixed, so there is one request per opening and no
        // further loading.
        val params = ParamManager.INSTANCE.redPacketList(shopId, "klhb", "1", "50")
        pointsRequest.getRedPacketList(params, object : ResponseCallback<RedPacketListResponse> {
            override fun onSubscribe(d: Disposable) {
                showLoadingDialog()
            }

            override fun onSuccess(t: RedPacketListResponse) {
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
