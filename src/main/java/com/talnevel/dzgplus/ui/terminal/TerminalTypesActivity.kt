/*
 * Lists terminal models fetched from the server and lets the user choose one to bind. init wires
 * up pull-to-refresh and the list, then loads once; each load ends the refresh, then replaces the
 * list on success or shows a toast on error. Tapping a model whose btSupport is "1" opens
 * ConnectTerminalActivity for a result with the operation type, model type and prefix; any other
 * model opens a dialog leading to BindTerminalActivity. A RESULT_OK from the connect screen, or
 * confirming the dialog, sets RESULT_OK here and closes this screen, so its caller sees the
 * binding as done.
 */
package com.talnevel.dzgplus.ui.terminal

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast
import io.reactivex.disposables.Disposable
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.adapter.TerminalTypesAdapter
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.callback.ResponseCallback
import com.talnevel.dzgplus.data.api.TerminalModel
import com.talnevel.dzgplus.data.api.TerminalApi
import com.talnevel.dzgplus.data.response.TerminalTypeInfo.Terminal
import com.talnevel.dzgplus.data.response.TerminalTypeInfo
import com.talnevel.dzgplus.global.TerminalOperateType as OperateType
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.widget.dialog.CommonDialog
import com.talnevel.klehb.R
import kotlinx.android.synthetic.main.terminal_activity_terminal_types.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class TerminalTypesActivity : UenBaseActivity() {

    /**
     * Starts empty and is swapped for the server list on each successful load; the click handler
     * indexes this field, so it must stay the same list the adapter shows.
     */
    private var terminals = ArrayList<Terminal>()

    private var adapter: TerminalTypesAdapter? = null

    override fun getLayoutId() = R.layout.terminal_activity_terminal_types

    override fun initData() {}

    private var dialog: CommonDialog? = null

    override fun init() {
        tvTitleBarCenter.text = "我的机具"
        refreshLayout?.run {
            setOnRefreshListener(OnRefreshListener { loadTerminalTypes() })
            setEnableLoadMore(false)
        }

        rcvTerminalTypes?.layoutManager = LinearLayoutManager(this@TerminalTypesActivity)
        // The adapter starts with the empty list; rows appear only after loadTerminalTypes
        // succeeds and calls setNewData.
        adapter = TerminalTypesAdapter(terminals)
        rcvTerminalTypes?.adapter = adapter

        refreshLayout?.run {
            setOnRefreshListener(OnRefreshListener {
                loadTerminalTypes()
            })
        }

        adapter?.setOnItemClickListener { _, _, position ->
            val terminal = terminals[position]
            if (terminal.btSupport == "1") {
                // Request code 101 must match the check in onActivityResult, or a successful
                // connect will not close this screen.
                startActivityForResult<ConnectTerminalActivity>(101, "operate_type" to OperateType.TYPE_BIND, "terminal_type" to terminal.type, "terminal_prefix" to terminal.preName)
            } else {
                showUnbindDialog()
            }
        }
        loadTerminalTypes()
    }

    // Models without Bluetooth binding have to be bound by entering the terminal number
    private fun showUnbindDialog() {
        // The dialog is created once and reused; each call sets its texts and listener again
        // before showing it.
        if (dialog == null) {
            dialog = CommonDialog.newInstance()
        }
        dialog?.run {
            setCancelText("取消")
            setConfirmText("前往录入")
            setMessage("该机具型号不支持蓝牙绑定，请录入机具号进行绑定")
            setListener(object : CommonDialog.ConfirmListener {
                override fun confirm() {
                    this@TerminalTypesActivity.startActivity<BindTerminalActivity>()
                    // RESULT_OK is set before finish so the caller sees success even though
                    // binding goes on in BindTerminalActivity.
                    this@TerminalTypesActivity.setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun cancel() {
                    this@TerminalTypesActivity.dialog?.dismiss()
                }
            })
            show(supportFragmentManager, this@TerminalTypesActivity.javaClass.simpleName)
        }

    }

    private val terminalModel: TerminalModel by lazy { TerminalApi(this) }

    private fun loadTerminalTypes() {
        // The query is built again on every load, including each pull-to-refresh.
        val request = ParamServiceProvider.instance.getParamService().queryAccountName("300143", "klhb")
        terminalModel.getTerminalTypeList(request, object : ResponseCallback<TerminalTypeInfo> {
            override fun onSubscribe(d: Disposable) {}

            override fun onSuccess(response: TerminalTypeInfo) {
                // Refresh is ended on both success and error so the pull indicator never stays
                // spinning.
                refreshLayout?.finishRefresh()
                // The field is reassigned and then handed to the adapter, keeping click positions
                // and shown rows in step.
                terminals = response.data as ArrayList<Terminal>
                adapter?.setNewData(terminals)
            }

            override fun onError(throwable: ApiException) {
                refreshLayout?.finishRefresh()
                Toast.makeText(this@TerminalTypesActivity, throwable.toString(), Toast.LENGTH_SHORT).show()
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the connect screen started with 101 closes this one;
        // cancel or other codes leave the list open.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object
}
