/*
 * Shows a merchant's transaction list with a year, month or day date filter, a trade-type filter,
 * a total-amount summary and a deposit-activity status panel. The filters write `tradeType`,
 * `queryDate` and `filterDate`. `loadPage` and `fetchBillSum` turn those values into query strings
 * through the param service and hand them to the presenter. The presenter answers through
 * `showDealHistory` and `showBillSum`. Paging state (`pageNum`, `totalCount`) is shared by the
 * refresh and load-more listeners and by `showDealHistory`, so `pageNum` must be set before each
 * `loadPage`. EventBus registration happens in `initView` and is undone in `unregisterEventBus`.
 * While registered, the fragment posts code 401 and reacts to codes 110 and 402.
 */
package com.talnevel.dzgplus.ui.main.dealing

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talnevel.baselib.common.event.MessageEvent
import com.talnevel.dzgplus.AppConstants
import com.talnevel.dzgplus.adapter.DealHistoryAdapter
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.bean.ServiceItem
import com.talnevel.dzgplus.data.cache.AccountInfo
import com.talnevel.dzgplus.data.cache.AppConfig
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse
import com.talnevel.dzgplus.data.response.DealHistoryResponse
import com.talnevel.dzgplus.data.response.NewBillSumResponse
import com.talnevel.dzgplus.ui.account.DealingDetailActivity
import com.talnevel.dzgplus.ui.base.LoadingFragment
import com.talnevel.dzgplus.utils.AppPrefs
import com.talnevel.dzgplus.utils.MoneyFormatter
import com.talnevel.dzgplus.utils.view.ViewUtils
import com.talnevel.dzgplus.widget.dialog.HotlineDialog
import com.talnevel.dzgplus.widget.wheel.dialog.DateTimeWheelDialog
import com.talnevel.klehb.R

import de.greenrobot.event.EventBus

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Acts as the presenter's view; `DealingPresenter` is built with this fragment and reports back
 * through the `DealingView` overrides below.
 */
class DealingFragment : LoadingFragment(), DealingContract.DealingView {
    /**
     * Total record count from the last history response; load-more compares it with `pageNum * 10`
     * to decide whether another page exists.
     */
    private var totalCount = 0
    /**
     * One-based page index; `showDealHistory` reads it to choose between replacing and appending
     * rows, so every reload sets it before calling `loadPage`.
     */
    private var pageNum = 1

    /**
     * Trade-type code sent with the list query; "0" is the code used for the "全部" option.
     */
    private var tradeType = "0"
    /**
     * Backing list shared with the adapter; it is changed in place and then the adapter is
     * notified, so the instance must not be replaced.
     */
    private var dealHistoryItems = ArrayList<DealHistoryResponse.DealHistoryItem>()
    private var dealHistoryAdapter: DealHistoryAdapter? = null
    private var presenter: DealingPresenter? = null

    private var accountNameView: TextView? = null
    private var tradeTypeFilterView: TextView? = null
    private var activityStatusView: TextView? = null
    private var unreachAmountView: TextView? = null
    private var dateFilterView: TextView? = null
    private var activityExpireView: TextView? = null
    private var tradeAmountView: TextView? = null
    private var promptVoiceView: ImageView? = null
    private var dealHistoryList: RecyclerView? = null
    private var depositActivityLayout: FrameLayout? = null
    private var activityStatusLayout: LinearLayout? = null
    private var refreshLayout: SmartRefreshLayout? = null

    /**
     * Year or month key for both queries; it starts as the current month in yyyyMM and is emptied
     * when a single day is picked.
     */
    private var queryDate = SimpleDateFormat("yyyyMM").format(Date())
    /**
     * Day key in yyyyMMdd, set only when a single day is picked and emptied otherwise, so at most
     * one of this and `queryDate` is filled after a dialog pick.
     */
    private var filterDate = ""

    /**
     * Recreated on every click of the trade-type filter.
     */
    private var optionDialog: HotlineDialog? = null

    // 用来格式化输入查询参数的日期
    private var queryFormat: SimpleDateFormat? = null

    // 用来转换成时间显示的日期
    private var displayFormat: SimpleDateFormat? = null

    companion object {}

    /**
     * Inflates the layout, binds every view field, and only then runs `initView` and
     * `setupListeners`, because both dereference those fields.
     */
    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)

        setContentView(layoutInflater.inflate(R.layout.fragment_dealing, null))

        accountNameView = contentView.findViewById(R.id.tvAccountName)
        tradeTypeFilterView = contentView.findViewById(R.id.tvTradeBookTypeFilter)
        activityStatusView = contentView.findViewById(R.id.tvDealingAccountActivityStatus)
        unreachAmountView = contentView.findViewById(R.id.tvDealingAccountActivityUnReach)
        dateFilterView = contentView.findViewById(R.id.tvTradeBookDateFilter)
        activityExpireView = contentView.findViewById(R.id.tvActivityExpire)
        tradeAmountView = contentView.findViewById(R.id.tvDealingTradeAmount)
        promptVoiceView = contentView.findViewById(R.id.ivPromptVoiceStatus)
        dealHistoryList = contentView.findViewById(R.id.rvDealHistory)
        refreshLayout = contentView.findViewById(R.id.refreshLayout)
        depositActivityLayout = contentView.findViewById(R.id.flDepositActivity)
        activityStatusLayout = contentView.findViewById(R.id.llActivityStatus)

        initView()
        setupListeners()
    }

    private fun initView() {

        // Registration here lets `onEventMainThread` receive events until `unregisterEventBus`
        // runs.
        EventBus.getDefault().register(this)

        // Placeholder text, overwritten a few lines below by the shop or account name.
        accountNameView?.text = "商户名称"

        // 初始化查询日期
        dateFilterView?.text = SimpleDateFormat("yyyy-MM").format(Date())

        dealHistoryList?.layoutManager = LinearLayoutManager(context)
        dealHistoryAdapter = DealHistoryAdapter(dealHistoryItems)
        dealHistoryList?.adapter = dealHistoryAdapter
        // The empty view is attached to the list's parent; the nullable cast passes null if the
        // list has no parent yet.
        dealHistoryAdapter?.setEmptyView(R.layout.common_empty_view, dealHistoryList?.parent as ViewGroup?)

        // Must be created before `loadPage` and `fetchBillSum`, which call the presenter through a
        // safe call and would otherwise do nothing.
        presenter = DealingPresenter(this, this)
        // 先查询第一页
        loadPage(pageNum)
        // Throws a `NullPointerException` if `ShopInfoStore.shopId` is null, because
        // `fetchBillSum` uses `!!`.
        fetchBillSum()

        EventBus.getDefault().post(MessageEvent(401))

        // Prefers the cached shop name and falls back to the account name when it is null.
        ShopInfoStore.shopName?.let {
            accountNameView?.text = it
        } ?: run {
            accountNameView?.text = AppConfig.getAccountName()
        }

        // Null fields of the clicked row become empty strings, while `tradeStatus` is passed
        // through unchanged.
        dealHistoryAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            val item = adapter?.getItem(position) as DealHistoryResponse.DealHistoryItem

            val tradeNo: String = item.tradeNo ?: ""
            val type: String = item.tradeType ?: ""
            val date: String = item.tradeDate ?: ""
            val deductRemark: String = item.deductRemark ?: ""

            // Opens the detail screen with the extras "logNo", "type", "status" and "date".
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                requireActivity(),
                DealingDetailActivity::class.java,
                arrayOf<Pair<String, Any?>>(
                    "logNo" to tradeNo,
                    "type" to type,
                    "status" to item.tradeStatus,
                    "date" to date
                )
            )
        }
    }

    private fun setupListeners() {
        dateFilterView?.setOnClickListener {
            // The picker window runs from five months before today up to today (see `calcDate`).
            val minDate = calcDate(0)
            val currentDate = calcDate(1)

            // Throws if the fragment is no longer attached, since `context` is forced non-null.
            val dialog = DateTimeWheelDialog(context!!)

            dialog.apply {
                show()

                setCancelButton("取消", null)

                setOKButton("确定", object : DateTimeWheelDialog.OnOkOrCancelClickListener {
                    // `selectPart` sets the granularity: 0 is a year, 1 is a month and 2 is a day.
                    // For example, a month pick sends `queryDate` in yyyyMM with an empty
                    // `filterDate` and labels the filter yyyy-MM. A day pick empties `queryDate`,
                    // sends `filterDate` in yyyyMMdd and labels it yyyy-MM-dd.
                    override fun callBack(v: View, selectedDate: Date, selectPart: Int): Boolean {
                        when (selectPart) {
                            0 -> {
                                queryFormat = SimpleDateFormat("yyyy")
                                displayFormat = SimpleDateFormat("yyyy")

                                queryDate = queryFormat?.format(selectedDate)

                                filterDate = ""
                            }

                            1 -> {
                                queryFormat = SimpleDateFormat("yyyyMM")

                                displayFormat = SimpleDateFormat("yyyy-MM")

                                queryDate = queryFormat?.format(selectedDate)

                                filterDate = ""
                            }

                            2 -> {
                                queryFormat = SimpleDateFormat("yyyyMMdd")

                                displayFormat = SimpleDateFormat("yyyy-MM-dd")

                                queryDate = ""

                                // `queryFormat` was assigned on the previous lines, so the `!!`
                                // has a value to work on.
                                filterDate = queryFormat?.format(selectedDate)!!
                            }

                            else -> {
                                // Any other part only changes the formats; `queryDate` and
                                // `filterDate` keep their earlier values, but the label is still
                                // redrawn with the day format.
                                queryFormat = SimpleDateFormat("yyyyMMdd")
                                displayFormat = SimpleDateFormat("yyyy-MM-dd")
                            }
                        }

                        dateFilterView?.text = displayFormat?.format(selectedDate)

                        // Returning to page 1 makes `showDealHistory` replace the list instead of
                        // appending to it.
                        pageNum = 1
                        loadPage(pageNum)

                        // The sum query depends only on the dates, so it is refreshed here but not
                        // when the trade type changes.
                        fetchBillSum()

                        return false
                    }
                })

                // Limits the wheels to the window computed above and preselects today.
                setDateArea(minDate, currentDate, true)

                updateSelectedDate(currentDate)
                show()
            }
        }

        // The option list is rebuilt on every click; the last entry, "取消", is drawn in orange.
        tradeTypeFilterView?.setOnClickListener {
            val items = arrayListOf<ServiceItem>()

            items.add(ServiceItem(text = "全部"))
            items.add(ServiceItem(text = "优选付"))
            items.add(ServiceItem(text = "刷卡T0"))
            items.add(ServiceItem(text = "刷卡T1"))
            items.add(ServiceItem(text = "手机pay"))
            items.add(ServiceItem(text = "微信"))
            items.add(ServiceItem(text = "支付宝"))
            items.add(ServiceItem(text = "银联"))
            items.add(ServiceItem(text = "新闪付大额"))
            items.add(ServiceItem(text = "新闪付小额"))
            items.add(ServiceItem(text = "取消", textColor = "#FF7231"))

            optionDialog = HotlineDialog(context!!)
            optionDialog?.show()
            optionDialog?.setCanceledOnTouchOutside(true)
            optionDialog?.setTitle(false, "")
            optionDialog?.setItems(items)

            optionDialog?.setOnOptionSelectedListener(object : HotlineDialog.OnOptionSelectedListener {
                override fun onOptionSelected(item: ServiceItem, position: Int) {

                    // Maps the chosen label to the server trade-type code and shows a matching
                    // label; "取消" changes nothing.
                    when (item.text) {
                        "全部" -> {
                            tradeType = "0"
                            tradeTypeFilterView?.text = "全部类型"
                        }
                        "优选付" -> {
                            tradeType = "5"
                            tradeTypeFilterView?.text = "优选付"
                        }
                        "刷卡T0" -> {
                            tradeType = "3"
                            tradeTypeFilterView?.text = "刷卡T0"
                        }
                        "刷卡T1" -> {
                            tradeType = "1"
                            tradeTypeFilterView?.text = "刷卡T1"
                        }
                        "手机pay" -> {
                            tradeType = "8"
                            tradeTypeFilterView?.text = "手机pay"
                        }
                        "微信" -> {
                            tradeType = "9"
                            tradeTypeFilterView?.text = "微信"
                        }
                        "支付宝" -> {
                            tradeType = "6"
                            tradeTypeFilterView?.text = "支付宝"
                        }
                        "银联" -> {
                            tradeType = "90"
                            tradeTypeFilterView?.text = "银联"
                        }
                        "新闪付大额" -> {
                            tradeType = "60"
                            tradeTypeFilterView?.text = "新闪付大额"
                        }

                        "新闪付小额" -> {
                            tradeType = "61"
                            tradeTypeFilterView?.text = "新闪付小额"
                        }

                        "抵扣消费" -> {
                            tradeType = ""
                            tradeTypeFilterView?.text = "抵扣消费"
                        }

                        "取消" -> {
                        }
                    }

                    // Every option except "取消" reloads page 1 of the list; the total amount is
                    // left as it was.
                    if (item.text != "取消") {
                        pageNum = 1
                        loadPage(pageNum)
                    }
                }

            })

            optionDialog?.show()
        }

        // Pull-to-refresh reloads only the first page of the list, not the total amount.
        refreshLayout?.setOnRefreshListener {
            pageNum = 1
            loadPage(pageNum)
        }

        refreshLayout?.setOnLoadMoreListener {
            // The page size of 10 matches `buildHistoryQuery`. With `totalCount` 25, page 3 gives
            // 30 >= 25, so loading stops; with a count of 0 it stops at once. The load-more
            // spinner is closed here because no request is made.
            if (totalCount == 0 || pageNum * 10 >= totalCount) {
                refreshLayout?.finishLoadMore()
            } else {
                pageNum++
                loadPage(pageNum)
            }
        }

        // Sets the voice icon to match the stored preference before the toggle listener is
        // attached.
        if (AppPrefs.isVoice) {
            promptVoiceView?.setBackgroundResource(R.drawable.ic_dealing_prompt_voice_open)
        } else {
            promptVoiceView?.setBackgroundResource(R.drawable.ic_dealing_prompt_voice_close)
        }
        promptVoiceView?.setOnClickListener(promptVoiceClickListener)
    }

    /**
     * Posts event 401 again and reloads the first page of the list; the total amount is not
     * refetched here.
     */
    override fun onReload() {
        super.onReload()

        EventBus.getDefault().post(MessageEvent(401))

        pageNum = 1
        loadPage(pageNum)
    }

    /**
     * The parameter shadows the field of the same name, so callers pass the page they want.
     */
    private fun loadPage(pageNum: Int) {

        val queryString = buildHistoryQuery(pageNum.toString())

        presenter?.queryDealHistory(queryString)
    }

    private fun fetchBillSum() {

        val apiService = ParamServiceProvider.instance.getParamService()

        // Builds the statistics query from the shop id and the current date keys; throws if the
        // shop id is null.
        val queryString = apiService.queryDailyStatistics(
            ShopInfoStore.shopId!!,
            queryDate,
            filterDate
        )

        presenter?.queryBillSum(queryString)
    }

    /**
     * Balances the registration made in `initView`.
     */
    override fun unregisterEventBus() {
        super.unregisterEventBus()
        EventBus.getDefault().unregister(this)
    }

    private fun showDepositStatus(res: DealActivityInfoResponse) {

        com.socks.library.KLog.d("DealingFragment", "[showTerminalDepositStatus]")

        // The panel appears only when debug mode is on and `mark` is "1"; in every other case the
        // panel and both inner views are hidden.
        if (AppConstants.instance.isDebugMode && res.mark == "1") {

            depositActivityLayout?.let { ViewUtils.show(it) }

            val statusCode = res.targetStatus ?: ""

            // Status "0" and status "1" show the status row with the remaining amount, and "2"
            // shows only the expiry view. Any other code leaves the inner views as they were.
            when (statusCode) {
                "0" -> {
                    //未达标
                    activityExpireView?.let { ViewUtils.hide(it) }
                    activityStatusLayout?.let { ViewUtils.show(it) }

                    activityStatusView?.text = "未达标"
                    unreachAmountView?.text = MoneyFormatter.formatMoney(res.remainAmount)
                }

                "1" -> {
                    activityExpireView?.let { ViewUtils.hide(it) }
                    activityStatusLayout?.let { ViewUtils.show(it) }

                    activityStatusView?.text = getString(R.string.deposit_back)
                    unreachAmountView?.text = MoneyFormatter.formatMoney(res.remainAmount)
                }

                "2" -> {
                    //活动已过期
                    activityExpireView?.let { ViewUtils.show(it) }
                    activityStatusLayout?.let { ViewUtils.hide(it) }
                }
            }

        } else {
            // 重置隐藏界面
            depositActivityLayout?.let { ViewUtils.hide(it) }

            activityExpireView?.let { ViewUtils.hide(it) }
            activityStatusLayout?.let { ViewUtils.hide(it) }
        }

    }

    /**
     * A null response sets `totalCount` to 0. On page 1 a null list leaves the old rows in place.
     */
    override fun showDealHistory(res: DealHistoryResponse?) {

        totalCount = res?.total ?: 0

        if (pageNum == 1) {
            refreshLayout?.finishRefresh()

            res?.list?.let {
                dealHistoryItems.clear()
                dealHistoryItems.addAll(it)
            }
        } else {

            // Later pages close the load-more spinner and append the new rows to the existing
            // ones.
            refreshLayout?.finishLoadMore()

            res?.list?.let {
                dealHistoryItems.addAll(it)
            }
        }

        // The whole list is redrawn on every response.
        dealHistoryAdapter?.notifyDataSetChanged()
    }

    override fun showBillSum(res: NewBillSumResponse?) {
        // 总交易金额
        tradeAmountView?.text = MoneyFormatter.formatMoney(res?.tradeAmount)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun showLoadError() {
        showError()
    }

    /**
     * Mode 0 moves back five months, so the current month plus the five before it can be picked.
     * Mode 1, like any other value, returns the current time because adding 0 months changes
     * nothing.
     */
    private fun calcDate(mode: Int): Date {
        var calendar = Calendar.getInstance()
        val currentDate = Date()

        when (mode) {
            // 查询最小日期
            0 -> {
                calendar.time = currentDate
                // 当前月及前5个月
                calendar.add(Calendar.MONTH, -5)
            }

            // 查询最大日期
            1 -> {
                calendar = Calendar.getInstance()
                calendar.time = currentDate
                calendar.add(Calendar.MONTH, 0)
            }
        }

        return calendar.time
    }

    /**
     * Despite its name, `offset` carries the page number. The fourth argument is fixed at "0" and
     * the page size at "10", alongside the current trade type and date keys.
     */
    private fun buildHistoryQuery(offset: String): String {

        val apiService = ParamServiceProvider.instance.getParamService()

        return apiService.queryTransactionList(
            tradeType,
            ShopInfoStore.shopId!!,
            AccountInfo.accountId,
            "0",
            offset,
            10.toString(),
            queryDate,
            filterDate
        )
    }

    /**
     * Called on the main thread under the EventBus naming convention. Code 110 posts 401 and
     * reloads the first page. Code 402 renders the cached deposit-activity info when it is
     * present.
     */
    fun onEventMainThread(event: MessageEvent) {
        when (event.code) {
            110 -> {
                EventBus.getDefault().post(MessageEvent(401))

                // 请求交易列表
                pageNum = 1
                loadPage(pageNum)
            }

            402 -> {
                val res = AccountInfo.dealActivityInfo

                res?.let {
                    showDepositStatus(it)
                }
            }
        }
    }

    override fun showToast(msg: String?) {
        // Null messages are ignored.
        msg?.let {
            Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A singleton listener that holds no view state: it flips the stored voice flag and swaps the
     * icon on whichever view was clicked.
     */
    private object promptVoiceClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (AppPrefs.isVoice) {
                v.setBackgroundResource(R.drawable.ic_dealing_prompt_voice_close)
                AppPrefs.isVoice = false
            } else {
                v.setBackgroundResource(R.drawable.ic_dealing_prompt_voice_open)
                AppPrefs.isVoice = true
            }

        }
    }
}
