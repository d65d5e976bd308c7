/*
 * The hotline dialog is built on the first tap and kept in hotlineDialog, so later taps show the
 * same instance. Of its three rows, hours, phone and cancel, only the row with id PHONE acts,
 * handing the number to CallService's permission check and call. The QQ row passes the service_qq
 * string to CallService.openQQ.
 */
package com.talnevel.dzgplus.ui.account.customerService

import android.view.View
import com.talnevel.dzgplus.data.bean.ServiceItem
import com.talnevel.dzgplus.global.CallServiceType
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.CallService
import com.talnevel.dzgplus.widget.dialog.HotlineDialog
import com.talnevel.klehb.R

/**
 * 联系客服: opened from the user tab. The hotline row offers the number in a HotlineDialog and
 * dials it through CallService; the QQ row opens a QQ chat.
 */
class CustomerServiceActivity : UenBaseActivity() {

    private var hotlineDialog: HotlineDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_customer_service

    override fun initListener() {
        findViewById<View>(R.id.llServiceHotline).setOnClickListener { showHotlineDialog() }
        findViewById<View>(R.id.llServiceQQ).setOnClickListener {
            CallService.openQQ(this, getString(R.string.service_qq))
        }
    }

    private fun showHotlineDialog() {
        val phone = getString(R.string.service_phone)
        // The listener keeps the phone string read during this first build.
        if (hotlineDialog == null) {
            hotlineDialog = HotlineDialog(this).apply {
                setTitle(false, "")
                setCanceledOnTouchOutside(true)
                setItems(arrayListOf(
                        ServiceItem(text = getString(R.string.service_time)),
                        ServiceItem(id = CallServiceType.PHONE, text = "电话: $phone"),
                        ServiceItem(text = "取消", textColor = "#FF7231")))
                setOnOptionSelectedListener(object : HotlineDialog.OnOptionSelectedListener {
                    override fun onOptionSelected(item: ServiceItem, position: Int) {
                        // The hours and cancel rows get no id here, so choosing them does nothing
                        // in this listener.
                        if (item.id == CallServiceType.PHONE) {
                            CallService.checkPermissAndCall(this@CustomerServiceActivity, phone, CallServiceType.PHONE)
                        }
                    }
                })
            }
        }
        hotlineDialog?.show()
    }
}
