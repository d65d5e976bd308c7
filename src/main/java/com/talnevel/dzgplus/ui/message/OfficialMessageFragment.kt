/*
 * Shows one type of shop message in a pull-to-refresh list that loads pages of 20. On creation the
 * fragment reads the type from its arguments, builds the list and adapter, requests page 1 and
 * registers its listeners. Refresh and load-more both go through fetchMessages. On success its
 * callback merges the page into the adapter and updates currentPage and totalPages; on failure it
 * only stops the spinner. Tapping an unread row, and returning OK from the detail screen, both end
 * in markMessageRead, which flips the row's readFlag and asks the host activity to reload unread
 * counts.
 */
package com.talnevel.dzgplus.ui.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.disposables.Disposable
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.base.BaseFragment
import com.talnevel.dzgplus.adapter.OfficialMessageAdapter
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.api.MessageApi
import com.talnevel.dzgplus.data.api.MessageModel
import com.talnevel.dzgplus.data.callback.ResponseCallback
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.response.MessageResponse
import com.talnevel.dzgplus.data.response.MessageResponse.MessageItem
import com.talnevel.dzgplus.ui.bodyCheck.FaceAuthActivity
import com.talnevel.klehb.R
import org.jetbrains.anko.internals.AnkoInternals

class OfficialMessageFragment : BaseFragment(), OnRefreshLoadMoreListener {

    companion object {
        private const val MessageType = "MessageType"
        /**
         * Puts the type in the arguments bundle under MessageType so Android keeps it when the
         * fragment is recreated; onFragmentCreated reads it back.
         */
        fun newInstance(msgType : String) : OfficialMessageFragment{
            val bundle = Bundle()
            bundle.putString(MessageType, msgType)
            val messageFragment = OfficialMessageFragment()
            messageFragment.arguments = bundle
            return messageFragment
        }
    }

    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Stays 0 until the first successful response; handleResponseFor then sets it to at least 1.
     */
    private var totalPages = 0
    private var adapter: OfficialMessageAdapter? = null
    private var recyclerView: RecyclerView? = null

    private var cachedViews: HashMap<Any?, Any?>? = null
    private val firstPage = 1
    /**
     * Last page number that loaded successfully; only handleResponseFor changes it.
     */
    private var currentPage = firstPage
    /**
     * Used only to compute totalPages; the fetch calls pass the literal 20.
     */
    private val pageSize = 20
    /**
     * The adapter is built on this list, and the click handler indexes into it, so a first-page
     * load replaces both.
     */
    private var messageList: ArrayList<MessageItem>? = arrayListOf()
    /**
     * Read once when the fragment is constructed; if it is null, no list request is ever sent.
     */
    private val shopId = ShopInfoStore.shopId
    private var messageType = "1"
    /**
     * Builds the MessageModel with this fragment the first time messageModel is read.
     */
    private val modelLazy = lazy { MessageModel(this) }

    override fun onFragmentCreated(savedInstanceState: Bundle?) {
        super.onFragmentCreated(savedInstanceState)
        contentView = LayoutInflater.from(activity).inflate(R.layout.home_fragment_message, null)
        arguments?.let {
            // Falls back to "1" when the key is missing from the arguments.
            messageType = it.getString(MessageType, "1")
        }
        // initView must run first, because setListeners and the fetch callbacks use the adapter
        // and refresh layout it creates.
        initView()
        initData()
        setListeners()
    }


    private fun initView() {
        refreshLayout = contentView?.findViewById(R.id.refreshLayout)
        recyclerView = contentView?.findViewById(R.id.rlOfficialMessageTab)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        adapter = OfficialMessageAdapter(messageList!!, messageType)
        // Inflating against the recycler's parent with attachToRoot false gives the empty view
        // layout params without adding it to that parent.
        adapter?.setEmptyView(
            LayoutInflater.from(this.activity).inflate(
                R.layout.common_empty_view,
                recyclerView?.parent as ViewGroup, false
            )
        )
        recyclerView?.adapter = adapter
    }

    private fun initData() {
        // With no shopId the list stays empty, so the adapter shows the empty view.
        shopId?.let {
           fetchMessages(messageType, it, firstPage, 20)
        }

    }


    private fun setListeners() {
        // 刷新
        refreshLayout?.setOnRefreshLoadMoreListener(this)
        adapter?.setOnItemClickListener { _, _, position ->
            val item = messageList!![position]
            val isOfficial: Boolean = item.readFlag == "1"
            // Only readFlag "0" sends a mark-read request; "1" or any other value skips it.
            if ("0" == item.readFlag) {
                markMessageRead(item.msgId!!, position)
            }

            // Type "0" opens the detail screen with request code 100. It passes position and msgid
            // so onActivityResult can find the message again.
            if (messageType == "0") {
                val params = arrayOf<Pair<String, Any?>>(
                    "content" to item.msgContent.toString(),
                    "time" to item.createTime.toString(),
                    "position" to position,
                    "msgid" to item.msgId!!
                )
                startActivityForResult(
                    AnkoInternals.createIntent(requireActivity(), MessageDetailsActivity::class.java, params),
                    100
                )
            }
            // Runs independently of the type check above, so one tap can open both the detail
            // screen and face authentication. dataStatus "1" or "3" shows a toast, "0" starts
            // FaceAuthActivity, and any other value does nothing.
            if (item.referInfo != null) {
                if (item.referInfo == ShopInfoStore.shopId) {
                    if (item.dataStatus != null) {
                        when (item.dataStatus) {
                            "1" -> Toast.makeText(requireActivity(), "您已经认证成功", Toast.LENGTH_SHORT).show()
                            "3" -> Toast.makeText(requireActivity(), "该条认证消息已取消", Toast.LENGTH_SHORT).show()
                            "0" -> AnkoInternals.internalStartActivity(
                                requireActivity(),
                                FaceAuthActivity::class.java,
                                arrayOf<Pair<String, Any?>>("origin_page" to "origin_page_main")
                            )

                        }
                    }
                }
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        //加载更多(只是消息列表)
        if (currentPage == totalPages) {
            refreshLayout?.finishLoadMoreWithNoMoreData()
        } else {
            if ((currentPage != totalPages) && currentPage > 0) {
                shopId?.let {
                    // The next page is requested without advancing currentPage; only a success
                    // sets it to the page returned.
                    fetchMessages(messageType, it, currentPage + 1, 20)
                }
            } else {
                refreshLayout?.finishLoadMoreWithNoMoreData()
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout?) {
        //刷新(只是消息列表)
        shopId?.let {
            // Always requests page 1, which handleResponseFor treats as a replacement rather than
            // an append.
            fetchMessages(messageType, it, firstPage, 20)
        }
    }
    /**
     * 获取消息列表
     * @param type  消息类型
     * @param shopId 门店ID
     * @param pageNo 页码
     * @param pageSize    每页显示个数
     */
    private fun fetchMessages(type: String?, shopId: String, pageNo: Int, pageSize: Int) {
        // Page number and size are sent as strings.
        val messageQueryMap = ParamServiceProvider.instance.getParamService()
            .queryMessages("klhb", shopId, type, pageNo.toString(), pageSize.toString())

        messageModel.getMessageList(messageQueryMap, object : ResponseCallback<MessageResponse> {


            override fun onSuccess(result: MessageResponse) {
                // pageNo is captured so the callback knows whether a refresh or a load-more is
                // finishing.
                handleResponseFor(result, pageNo)
            }

            override fun onError(errorInfo: ApiException) {
                finishRefreshOrLoad(pageNo)
            }

            override fun onSubscribe(d: Disposable) {
            }
        })
    }

    private fun handleResponseFor(result: MessageResponse?, pageNo: Int) {
        // The matching spinner is stopped before the null check, so it also stops when the result
        // is null.
        if (pageNo == firstPage) {
            refreshLayout?.finishRefresh()
        } else {
            refreshLayout?.finishLoadMore()
        }
        /**
         * 上拉加载更多 会添加数据
         * 下拉 刷新  会清空已添加的数据
         **/

        result?.let {
            currentPage = pageNo
            // Page count uses the field pageSize (20), the size sent with the request; e.g.
            // total 25 gives 2 pages, an exact multiple such as 20 gives 1, and never less than 1.
            totalPages = maxOf(1, (it.total + pageSize - 1) / pageSize)
            // Page 1 replaces the messageList reference that the click handler reads; later pages
            // are appended through the adapter only.
            if (pageNo == firstPage) {
                // 如果是加载的第一页数据，用 setNewData() 方法
                messageList = it.list as ArrayList<MessageItem>?
                adapter?.setNewData(messageList)
            } else {
                // 不是第一页，则用 add 方法
                adapter?.addData(it.list as ArrayList<MessageItem>)
            }
        }
    }

    private fun finishRefreshOrLoad(pageNo: Int) {
        if (pageNo == firstPage) {
            // Passing false marks the operation as failed. currentPage is left unchanged, so the
            // next load-more asks for the same page again.
            refreshLayout?.finishRefresh(false)
        } else {
            refreshLayout?.finishLoadMore(false)
        }

    }

    /**
     * 标记信息已读
     */
    private fun markMessageRead(msgId: String, position: Int) {
        // Requires a non-null shopId; !! throws otherwise.
        val queryMessageDetail = ParamServiceProvider.instance.getParamService()
            .queryMessageDetail(shopId!!, "klhb", msgId, messageType)
        messageModel.markMessageRead(
            queryMessageDetail,
            object : ResponseCallback<String> {


                override fun onSuccess(result: String) {
                    // The row is looked up again by msgId in the adapter's data, and the host
                    // must be a MessageActivity for the unread count refresh.
                    val index = adapter?.data?.indexOfFirst { (it as MessageItem).msgId == msgId } ?: -1
                    // Index is -1 when the message is no longer in the adapter data, for example
                    // after a refresh. In that case only the unread counts are reloaded.
                    if (index >= 0) {
                        val messageItem = adapter?.data!![index] as MessageItem
                        messageItem.readFlag = "1"
                        adapter?.notifyItemChanged(index)
                    }

                    (activity as MessageActivity).loadUnreadCounts()
                }

                override fun onSubscribe(d: Disposable) {
                }

                // Errors are ignored, so the row keeps its unread flag.
                override fun onError(errorInfo: ApiException) {
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the detail screen's request code 100 with RESULT_OK and returned data is handled.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            val position = data.getIntExtra("position", -1)
            // The detail screen must return the msgid extra, or !! throws. The position extra is
            // read but not used for the lookup.
            val msgId = data.getStringExtra("msgid")!!
            // A message that was unread when tapped gets a second mark-read request here, after
            // the one sent by the click handler.
            markMessageRead(msgId, position)
        }
    }

    /**
     * Delegates to modelLazy, so the model is created on first access and not when the fragment is
     * constructed.
     */
    private val messageModel : MessageApi by modelLazy

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the cached views once the fragment's view is destroyed.
        clearViewCache()
    }

    fun clearViewCache() {
        cachedViews?.clear()
    }


}
