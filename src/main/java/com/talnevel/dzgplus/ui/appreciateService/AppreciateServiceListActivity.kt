package com.talnevel.dzgplus.ui.appreciateService

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.adapter.AppreciateServiceListAdapter
import com.talnevel.dzgplus.data.cache.AccountInfo
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.AppreciateServiceModel
import com.talnevel.dzgplus.data.model.IAppreciateServiceModel
import com.talnevel.dzgplus.data.response.AppreciateListEntity
import com.talnevel.dzgplus.data.response.LotteryTicketResponse
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R
import io.reactivex.disposables.Disposable

/**
 * 增值服务: opened from the home tab. Lists the value-added services (AppreciateServiceListAdapter)
 * and whether the terminal's lottery ticket service is open, with its ticket id (ticket/openStatus).
 */
class AppreciateServiceListActivity : UenBaseActivity() {

    private val appreciateServiceModel: IAppreciateServiceModel by lazy { AppreciateServiceModel(this) }

    override fun getLayoutId(): Int = R.layout.activity_appreciate_service

    override fun init() {
        val list = findViewById<RecyclerView>(R.id.rvAppreciateService)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = AppreciateServiceListAdapter(arrayListOf(
                AppreciateListEntity(1, getString(R.string.appreciate_lottery), R.drawable.ic_home_grid)))
    }

    override fun initData() {
        val params = ParamManager.INSTANCE.getLotteryTicketId(AccountInfo.terminalNo ?: "")
        appreciateServiceModel.getTicketId(params, object : UenDataResponseListener<LotteryTicketResponse> {
            override fun onStart(d: Disposable) {
                showLoadingDialog()
            }

            override fun onSuccess(t: LotteryTicketResponse) {
                dismissLoadingDialog()
                val status = getString(if (t.openStatus == "1") R.string.appreciate_lottery_open else R.string.appreciate_lottery_closed)
                findViewById<TextView>(R.id.tvTicketStatus).text =
                        getString(R.string.appreciate_lottery) + ": " + status + " " + t.devTicketId
            }

            override fun onError(throwable: ApiException) {
                dismissLoadingDialog()
                showToast(throwable.msg)
            }
        })
    }
}
