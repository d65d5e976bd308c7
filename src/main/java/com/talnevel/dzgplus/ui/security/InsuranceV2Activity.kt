/*
 * Lists the shop's insurance channels, each with a checkbox, and sends a channel's new state when
 * its box is tapped. loadChannels fetches the list through ShopModel, stores the reply in
 * InsuranceManager and rebuilds the rows. updateChannel sends the change through InsuranceModel
 * and resets the box on error. The list is not reloaded after a switch, so each box keeps the
 * state chosen unless the call failed.
 */
package com.talnevel.dzgplus.ui.security

import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.IInsuranceModel
import com.talnevel.dzgplus.data.model.IShopModel
import com.talnevel.dzgplus.data.model.InsuranceModel
import com.talnevel.dzgplus.data.model.ShopModel
import com.talnevel.dzgplus.data.response.InsuranceChannelResponse
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R
import io.reactivex.disposables.Disposable

/**
 * 资金保障: opened from the user tab. The shop's insurance channels (Insurance/shopSwithc), each
 * with its switch; a switch sends updateShopSwithc for its channel.
 */
class InsuranceV2Activity : UenBaseActivity() {

    private val shopModel: IShopModel by lazy { ShopModel(this) }
    private val insuranceModel: IInsuranceModel by lazy { InsuranceModel(this) }
    /**
     * Read anew from ShopInfoStore on each use; a missing shop id becomes an empty string.
     */
    private val shopId get() = ShopInfoStore.shopId ?: ""

    override fun getLayoutId(): Int = R.layout.activity_insurance_v2

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "资金保障"
        loadChannels()
    }

    private fun loadChannels() {
        shopModel.insuranceChannelList(ParamManager.INSTANCE.insuranceChannelList("klhb", shopId),
                object : UenDataResponseListener<InsuranceChannelResponse?> {
                    override fun onStart(d: Disposable) {
                        showLoading(null, false)
                    }

                    override fun onSuccess(t: InsuranceChannelResponse?) {
                        dismissLoading()
                        // Saved before the rows are drawn, even when the reply is null.
                        InsuranceManager.getInstance().saveChannels(t)
                        // A null reply or a null channel list yields no rows.
                        showChannels(t?.channels.orEmpty())
                    }

                    override fun onError(throwable: ApiException) {
                        dismissLoading()
                        showToast(throwable.msg)
                    }
                })
    }

    private fun showChannels(channels: List<InsuranceChannelResponse.Channel>) {
        val container = findViewById<LinearLayout>(R.id.llChannels)
        // Old rows are cleared first, so a second load does not stack them.
        container.removeAllViews()
        for (channel in channels) {
            val row = LayoutInflater.from(this).inflate(R.layout.item_insurance_channel, container, false)
            // The route string is shown as the channel's name.
            row.findViewById<TextView>(R.id.tvChannelName).text = channel.route
            val box = row.findViewById<CheckBox>(R.id.cbChannel)
            // Only "1" starts checked.
            box.isChecked = channel.swithcStatus == "1"
            val listener = object : OnChannelCheckListener {
                override fun check(check: Boolean) {
                    // A null route is sent as an empty string.
                    updateChannel(channel.route ?: "", check, box)
                }
            }
            // The click comes after the CheckBox toggled, so isChecked is the requested state. For
            // example, tapping an unchecked box sends "1".
            box.setOnClickListener { listener.check(box.isChecked) }
            container.addView(row)
        }
    }

    /** On failure the switch goes back to where it was. */
    private fun updateChannel(route: String, on: Boolean, box: CheckBox) {
        insuranceModel.updateInsuranceChannel("klhb", shopId, route, if (on) "1" else "0", object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                showLoading(null, false)
            }

            override fun onSuccess(t: String) {
                dismissLoading()
                showToast(if (on) "资金保障已开启" else "资金保障已关闭")
            }

            override fun onError(throwable: ApiException) {
                dismissLoading()
                // on is the state after the tap, so its negation is the state shown before it.
                // Setting isChecked here does not fire the click listener, so no new request
                // follows.
                box.isChecked = !on
                showToast(throwable.msg)
            }
        })
    }
}
