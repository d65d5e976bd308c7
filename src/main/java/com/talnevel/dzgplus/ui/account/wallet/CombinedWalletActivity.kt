/*
 * Shows a merged wallet's balance and a paged transaction history that can be filtered by trade
 * type and by date. init sets up the presenter, a list adapter over historyItems and the
 * listeners, then requests page 1 and the withdrawable amount; onResume repeats both requests. The
 * filter state lives in mutable fields (tradeType, queryDate, filterDate, page), and buildQuery
 * reads them each time queryHistory runs. Results come back through showHistory and
 * showWithdrawAmount, and showHistory uses the page field to decide whether to replace or append
 * list items.
 */
package com.talnevel.dzgplus.ui.account.wallet

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.talnevel.dzgplus.adapter.CombineHistoryAdapter
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.cache.AccountInfo
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.response.BankCardListResponse
import com.talnevel.dzgplus.data.response.CombineHistoryResponse
import com.talnevel.dzgplus.data.response.WithdrawAmountResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.view.ActivityColorUtils
import com.talnevel.dzgplus.utils.view.ViewUtils
import com.talnevel.dzgplus.widget.wheel.dialog.DateTimeWheelDialog
import com.talnevel.klehb.R
import com.talnevel.utilslib.util.UDateUtils
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CombinedWalletActivity : UenBaseActivity(), View.OnClickListener, CombineContract.CombineContractView {

    companion object

    /**
     * Set only in showWithdrawAmount and passed to CombineWithdrawActivity; both stay null until
     * the first amount response arrives.
     */
    private var amount: String? = null
    private var maxAmount: String? = null
    /**
     * Depends on the picker's selection type and formats the filter label text.
     */
    private var displayFormat: SimpleDateFormat? = null
    override fun init() {
        // Must be created before queryHistory runs: queryHistory calls presenter?., so a null
        // presenter would silently drop the request.
        presenter = WalletPresenter(this,this)

        val title: TextView = findViewById(R.id.tvTitleBarCenter)
        title.text = "合并钱包"

        val date: TextView? = findViewById(R.id.tvTradeBookDateFilter)
        // The initial label shows the current month, which matches the default yyyyMM value of
        // queryDate.
        date?.text = SimpleDateFormat("yyyy-MM").format(Date())

        findViewById<RecyclerView>(R.id.rvBill)?.layoutManager = LinearLayoutManager(this)
        // The adapter holds the historyItems list itself, so showHistory changes that list in
        // place and then notifies the adapter.
        adapter = CombineHistoryAdapter(historyItems)
        findViewById<RecyclerView>(R.id.rvBill)?.adapter = adapter
        adapter?.setEmptyView(R.layout.common_empty_view,findViewById<RecyclerView>(R.id.rvBill)?.parent as ViewGroup?)

        initListener()
        queryHistory(page)
        // shopId!! throws if no shop id is cached.
        presenter?.loadWithdrawAmount(ParamServiceProvider.instance.getParamService().queryShopPayment(ShopInfoStore.shopId!!))
    }
    /**
     * Record count from the last history response, read by the load-more guard.
     */
    private var total: Int = 0
    override fun initListener() {
        findViewById<TextView>(R.id.tvAll).setOnClickListener(this)
        findViewById<TextView>(R.id.tvWalletTi).setOnClickListener(this)
        findViewById<TextView>(R.id.tvWalletRu).setOnClickListener(this)
        findViewById<TextView>(R.id.tvWithdraw).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // Setting page to 1 before querying makes showHistory replace the list instead of
                // appending to it.
                page = 1
                queryHistory(page)
            }
        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // The page size is 10, the same size buildQuery sends. With total 25, page 2 gives
                // 20 < 25, so page 3 is loaded; on page 3, 30 >= 25 stops loading. A total of 0
                // also stops.
                if (total==0||page * 10 >= total) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }else{
                    page++
                    queryHistory(page)
                }
            }
        })


        // Opens the detail screen with the row's fields. createDate is reformatted by
        // convertDateTime, and a null date is passed in as an empty string.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val item = adapter?.getItem(position) as CombineHistoryResponse.DealHistoryItem

            startActivity<CombineDetailsActivity>("amount" to item.amount,
                    "createDate" to convertDateTime(item.createDate?:""),
                    "withdrawNo" to item.withdrawNo,
                    "cardNo" to item.cardNo,
                    "payStatus" to item.payStatus,
                    "type" to item.type)
        }
        findViewById<TextView>(R.id.tvTradeBookDateFilter)?.setOnClickListener {
            //当前时间
            val (startDate, curDate) = computeRangeDate(0) to computeRangeDate(1)
            val mSelector = DateTimeWheelDialog(this)
            mSelector.show()
            mSelector.setCancelButton("取消", null)
            mSelector.setOKButton("确定", object : DateTimeWheelDialog.OnOkOrCancelClickListener {
                override fun callBack(v: View, selectedDate: Date, selectType: Int): Boolean {
                    // Type 1 is a month query: queryDate is set and filterDate cleared. Type 2 is
                    // a day query: filterDate is set and queryDate cleared. Type 0 and any other
                    // type change only the formats, so queryDate and filterDate keep their earlier
                    // values.
                    when (selectType) {
                        0 -> {
                            queryFormat = SimpleDateFormat("yyyy")
                            displayFormat = SimpleDateFormat("yyyy")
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
                            // The !! cannot fail here, because queryFormat was assigned on the
                            // line before.
                            filterDate = queryFormat?.format(selectedDate)!!
                        }
                        else -> {
                            queryFormat = SimpleDateFormat("yyyyMMdd")
                            displayFormat = SimpleDateFormat("yyyy-MM-dd")
                        }
                    }
                    // Any new filter starts again from page 1.
                    page = 1
                    queryHistory(page)

                    findViewById<TextView>(R.id.tvTradeBookDateFilter)?.text = displayFormat?.format(selectedDate)

                    return false
                }
            })
            // Limits the wheel to the computed range and preselects the current time.
            mSelector.setDateArea(startDate, curDate, true)
            mSelector.updateSelectedDate(curDate)
            mSelector.show()

        }

    }

    // 0: five months before now, 1: now
    private fun computeRangeDate(type: Int): Date {
        // Type 0 moves the calendar back five months. Type 1 and any other value return the
        // current time. Calendar.add clamps the day of month, so from the 31st the result is the
        // last valid day of the target month.
        var calendar = Calendar.getInstance()
        val currentTime = Date()
        when (type) {
            0 -> {
                calendar.time = currentTime
                calendar.add(Calendar.MONTH, -5)
            }
             1-> {
                 calendar = Calendar.getInstance()
                 calendar.time = currentTime

                 calendar.add(Calendar.MONTH, 0)
            }
        }
        return calendar.time
    }

    private var queryFormat: SimpleDateFormat? = null
    /**
     * Defaults to the current month, so the first history load covers this month.
     */
    private var queryDate = SimpleDateFormat("yyyyMM").format(Date())
    /**
     * "0" is set by tvAll, "1" by tvWalletTi and "2" by tvWalletRu, all in onClick.
     */
    private var tradeType = "0"

    override fun onClick(v: View?) {
        // Views are compared against freshly found instances. Each tab sets tradeType, resets
        // page, shows or hides the tvRu/tvTi totals, highlights itself with cFF9A14 and sets the
        // other tabs to color_333333 before reloading.
        if (v == findViewById<TextView>(R.id.tvAll) as View) {
            tradeType = "0"
            page = 1
            ViewUtils.show(findViewById<TextView>(R.id.tvRu))
            ViewUtils.show(findViewById<TextView>(R.id.tvTi))
            findViewById<TextView>(R.id.tvAll).setTextColor(ActivityColorUtils.getColor(this,R.color.cFF9A14))
            findViewById<TextView>(R.id.tvWalletTi).setTextColor(ActivityColorUtils.getColor(this,R.color.color_333333))
            findViewById<TextView>(R.id.tvWalletRu).setTextColor(ActivityColorUtils.getColor(this,R.color.color_333333))
            queryHistory(page)
        } else if (v == findViewById<TextView>(R.id.tvWalletTi) as View) {
            tradeType = "1"
            page = 1
            ViewUtils.hide(findViewById<TextView>(R.id.tvRu))
            ViewUtils.show(findViewById<TextView>(R.id.tvTi))
            findViewById<TextView>(R.id.tvAll).setTextColor(ActivityColorUtils.getColor(this,R.color.color_333333))
            findViewById<TextView>(R.id.tvWalletTi).setTextColor(ActivityColorUtils.getColor(this,R.color.cFF9A14))
            findViewById<TextView>(R.id.tvWalletRu).setTextColor(ActivityColorUtils.getColor(this,R.color.color_333333))
            queryHistory(page)
        } else if (v == findViewById<TextView>(R.id.tvWalletRu) as View) {
            tradeType = "2"
            page = 1
            ViewUtils.show(findViewById<TextView>(R.id.tvRu))
            ViewUtils.hide(findViewById<TextView>(R.id.tvTi))
            findViewById<TextView>(R.id.tvAll).setTextColor(ActivityColorUtils.getColor(this,R.color.color_333333))
            findViewById<TextView>(R.id.tvWalletTi).setTextColor(ActivityColorUtils.getColor(this,R.color.color_333333))
            findViewById<TextView>(R.id.tvWalletRu).setTextColor(ActivityColorUtils.getColor(this,R.color.cFF9A14))
            queryHistory(page)
        } else if (v == findViewById<TextView>(R.id.tvWithdraw) as View) {
            // The balance is parsed from the displayed text, and empty or non-numeric text counts
            // as 0.0, so only a positive value opens the withdraw screen.
            if((ViewUtils.textOf(findViewById(R.id.tvAmount))?.toDoubleOrNull() ?: 0.0) > 0){
                 startActivity<CombineWithdrawActivity>("amount" to amount,"maxAmount" to maxAmount)
            }else{
                Toast.makeText(this, "余额不足，不能提现", Toast.LENGTH_SHORT).show()
            }

        }

    }

    private fun queryHistory(page: Int) {
        // The page argument goes into the query, but showHistory reads the page field to choose
        // between replace and append. For that reason every caller sets the field first and then
        // passes it.
        presenter?.loadCombineHistory(buildQuery(page.toString()))
    }

    private var page = 1
    private var adapter: CombineHistoryAdapter?  = null
    private var presenter: WalletPresenter? = null


    private var filterDate = ""
    private fun buildQuery(page: String): String {
        // The page size is fixed at 10, and queryDate and filterDate carry whichever date filter
        // the picker last set.
        return ParamServiceProvider.instance.getParamService().queryMonthlyTransactions(tradeType,ShopInfoStore.shopId!!, AccountInfo.instance.accountId,"0",page,10.toString(),queryDate,filterDate)
    }
    private val historyItems = ArrayList<CombineHistoryResponse.DealHistoryItem>()

    override fun showHistory(response: CombineHistoryResponse?) {
        // A null response sets total to 0, which also makes the next load-more attempt stop.
        total = response?.total?:0
        findViewById<TextView>(R.id.tvRu).text = "入账 ¥"+response?.inAccount
        findViewById<TextView>(R.id.tvTi).text = "提现 ¥"+response?.outAccount
        // On page 1 the refresh indicator is finished and the list replaced. A null list leaves
        // the old items in place. Later pages finish load-more and append.
        if (page == 1) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            response?.list?.let {
                historyItems.clear()
                historyItems.addAll(it)
            }
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            response?.list?.let { historyItems.addAll(it) }
        }
        adapter?.notifyDataSetChanged()
    }

    override fun showWithdrawAmount(response: WithdrawAmountResponse?) {
        findViewById<TextView>(R.id.tvAmount).text = response?.amount
        amount = response?.amount
        maxAmount = response?.maxAmount
        val lines = mutableListOf<String>()
        // Entries with null content are skipped, and every kept entry gets a "· " prefix.
        response?.contents?.forEach {
            val content = it.content
            if (content != null) {
                lines.add("· $content")
            }
        }
        findViewById<TextView>(R.id.tvCopyWriting).text = joinLines(lines, "\n")
    }


    override fun showBankCard(response: BankCardListResponse?) {

    }

    override fun onWithdrawSuccess(status: String?) {

    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_combine_wallet
    }

    override fun initData() {
    }

    /**
     * Runs each time the screen returns to the foreground, for example back from the withdraw
     * screen. It reloads page 1 with the current tradeType and date filters and refreshes the
     * balance.
     */
    override fun onResume() {
        super.onResume()
        page = 1
        queryHistory(page)
        presenter?.loadWithdrawAmount(ParamServiceProvider.instance.getParamService().queryShopPayment(ShopInfoStore.shopId!!))

    }


    /**
     * Converts a compact yyyyMMddHHmmss timestamp into yyyy-MM-dd HH:mm:ss for the detail screen.
     */
    private fun convertDateTime(dateString: String): String {
        val sourceFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val destinationFormat = "yyyy-MM-dd HH:mm:ss"
        val sourceDate = UDateUtils.string2Date(dateString, sourceFormat)
        return UDateUtils.date2String(sourceDate, destinationFormat)
    }

    /**
     * Null or empty input gives "". Otherwise the separator goes only between items: ["a","b","c"]
     * has size 3, so separators follow indexes 0 and 1, giving "a\nb\nc".
     */
    private fun joinLines(lines: MutableList<String>?, separator: String): String {
        if (lines == null || lines.isEmpty()) {
            return ""
        }

        val builder = StringBuilder()
        val size = lines.size

        for (i in lines.indices) {
            builder.append(lines[i])

            if (i < (size - 1)) {
                builder.append(separator)
            }
        }

        return builder.toString()
    }

    override fun showToast(msg: String?) {
        // Null messages are ignored and no toast is shown.
        if (msg != null) {
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
        }
    }


}
