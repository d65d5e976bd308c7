/*
 * Shows whether the shop's capital protection is on, with its ceiling, and lets the checkbox
 * switch it. init wires the switch and loads the details through the presenter.
 * getinsuranceDetails fills the labels and sets the switch from the reply. After a successful
 * switch, getupdateInsuranceChannel toasts and reloads, so the box follows the server's state
 * again.
 */
package com.talnevel.dzgplus.ui.security

import android.widget.CheckBox
import android.widget.TextView
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.response.InsuranceDetailsResponse
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R

/**
 * 资金保障服务, the home grid's capital-security tile (started with no extras): the shop's cover
 * (its state and one trade's ceiling) and its switch.
 */
class CapitalSecurityActivity : UenBaseActivity(), CapitalSecurityContract.View {

    private val presenter: CapitalSecurityContract.Presenter by lazy { CapitalSecurityPresenter(this, this) }
    private val switch by lazy { findViewById<CheckBox>(R.id.cbSecuritySwitch) }

    override fun getLayoutId(): Int = R.layout.activity_capital_security

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "资金保障服务"
        // By the time the click listener runs the CheckBox has already toggled, so isChecked is
        // the requested state: "1" turns it on and "0" turns it off.
        switch.setOnClickListener {
            presenter.updateInsuranceChannel(ParamManager.INSTANCE.updateInsuranceChannel("klhb", ShopInfoStore.shopId ?: "", "klhb",
                    if (switch.isChecked) "1" else "0"))
        }
        loadDetails()
    }

    private fun loadDetails() {
        presenter.getinsuranceDetailsReturn(ParamManager.INSTANCE.insuranceDetails(""))
    }

    override fun getinsuranceDetails(response: InsuranceDetailsResponse?) {
        // Only status "1" counts as on. A null response shows 未开通, an unchecked switch and an
        // empty cover.
        val on = response?.status == "1"
        findViewById<TextView>(R.id.tvSecurityStatus).text = if (on) "已开通" else "未开通"
        findViewById<TextView>(R.id.tvSecurityCover).text = response?.sumAmount
        switch.isChecked = on
    }

    override fun getupdateInsuranceChannel() {
        // The message follows the box's current state, which is the one just sent.
        showToast(if (switch.isChecked) "资金保障已开启" else "资金保障已关闭")
        loadDetails()
    }

    override fun showLoading() {
        showLoading(null, false)
    }

    override fun closeLoading() {
        dismissLoading()
    }
}
