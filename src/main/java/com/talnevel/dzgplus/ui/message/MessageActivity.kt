/*
 * Puts MessagePagerAdapter's two pages in a ViewPager under a TabLayout, then asks once at init
 * for the unread counts and writes them into the tab titles. loadUnreadCounts is public, so it can
 * be called again to refresh the titles. It does nothing without a stored shop id, and a failed
 * request leaves the titles as they are.
 */
package com.talnevel.dzgplus.ui.message

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.widget.TextView
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.adapter.MessagePagerAdapter
import com.talnevel.dzgplus.data.api.MessageModel
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.callback.ResponseCallback
import com.talnevel.dzgplus.data.response.MessageTotalResponse
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R
import io.reactivex.disposables.Disposable

/**
 * The message centre: instant messages and official notices, one OfficialMessageFragment each,
 * with the unread count of each type in its tab.
 */
class MessageActivity : UenBaseActivity() {

    private val messageModel by lazy { MessageModel(this) }

    private lateinit var pagerAdapter: MessagePagerAdapter
    private lateinit var tabLayout: TabLayout

    override fun getLayoutId(): Int = R.layout.activity_message

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter)!!.setText(R.string.message_title)
        val viewPager = findViewById<ViewPager>(R.id.vpMessage)!!
        tabLayout = findViewById(R.id.tlMessage)!!
        pagerAdapter = MessagePagerAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
        loadUnreadCounts()
    }

    /** Asks the server how many messages of each type are unread and shows it in the tabs. */
    fun loadUnreadCounts() {
        val shopId = ShopInfoStore.shopId ?: return
        val params = ParamManager.INSTANCE.messageTotalParam(shopId, "klhb")
        messageModel.getMessageTotal(params, object : ResponseCallback<MessageTotalResponse> {
            override fun onSubscribe(d: Disposable) {}

            override fun onSuccess(data: MessageTotalResponse) {
                // Position 0 takes the instant count and position 1 the notice count, so this must
                // follow the adapter's page order.
                showUnread(0, data.instantUnread)
                showUnread(1, data.noticeUnread)
            }

            override fun onError(throwable: ApiException) {}
        })
    }

    private fun showUnread(position: Int, count: Int) {
        val title = pagerAdapter.getPageTitle(position)
        // Three unread gives "title(3)". Zero or less restores the plain title and clears an
        // earlier count; a tab that isn't there is skipped.
        tabLayout.getTabAt(position)?.text = if (count > 0) "$title($count)" else title
    }
}
