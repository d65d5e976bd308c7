package com.talnevel.dzgplus.ui.main.cardvoucher

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.widget.TextView
import com.talnevel.baselib.common.event.MessageEvent
import com.talnevel.dzgplus.global.EventConstant
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R
import de.greenrobot.event.EventBus

/**
 * The voucher centre: usable and used vouchers, one CardVoucherFragment per tab, each tab titled
 * with its count. A voucher id passed as "selectedId" (the H5 page's redirect) starts checked.
 */
class CardVoucherActivity : UenBaseActivity() {

    private lateinit var tabLayout: TabLayout

    override fun getLayoutId(): Int = R.layout.activity_card_voucher

    override fun readIntentExtras() {
        selectedId = intent?.getStringExtra(EXTRA_SELECTED_ID) ?: ""
    }

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter)!!.setText(R.string.voucher_title)
        val viewPager = findViewById<ViewPager>(R.id.vpCardVoucher)!!
        tabLayout = findViewById(R.id.tlCardVoucher)!!
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = CardVoucherFragment.Companion(null).newInstance(position)

            override fun getCount(): Int = TITLES.size

            override fun getPageTitle(position: Int): CharSequence = TITLES[position]
        }
        tabLayout.setupWithViewPager(viewPager)
        EventBus.getDefault().register(this)
    }

    /** A tab reports how many vouchers it holds (event 1037 with the pair tab index, count). */
    fun onEventMainThread(event: MessageEvent) {
        if (event.code != EventConstant.MsgEvent.MSG_QUERY_REDPACKETNUMBER) return
        val (index, count) = event.data as? Pair<*, *> ?: return
        val position = index as? Int ?: return
        tabLayout.getTabAt(position)?.text = "${TITLES[position]}($count)"
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        selectedId = ""
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_SELECTED_ID = "selectedId"
        private val TITLES = arrayOf("可使用", "已使用")

        /** The voucher checked in the list, kept across both tabs and the adapter. */
        var selectedId: String = ""
    }
}
