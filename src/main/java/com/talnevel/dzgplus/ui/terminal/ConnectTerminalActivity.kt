/*
 * Drives the card reader through init, then either a scan (bind) or a match against the stored
 * terminal number (any other type), and reacts to the reader's events posted on the EventBus. A
 * connected reader is asked for its id. In bind mode the id is looked up for its type and then
 * bound; in dealing mode the trade screen opens. presenter handles the reader and bindPresenter
 * the server calls, and both answer through this screen's View methods. The screen registers on
 * the bus in init, and in onDestroy it unregisters and releases the reader.
 */
package com.talnevel.dzgplus.ui.terminal

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.talnevel.dzgplus.data.account.Terminal
import com.talnevel.dzgplus.data.account.Shop
import com.talnevel.dzgplus.data.account.User
import com.talnevel.dzgplus.data.response.BindTerminalResponse
import com.talnevel.dzgplus.data.pos.PosTradeType
import com.talnevel.dzgplus.data.response.TerminalTypeResponse
import com.talnevel.dzgplus.global.CommonError
import com.talnevel.dzgplus.global.TerminalOperateType
import com.talnevel.dzgplus.global.TransCode
import com.talnevel.dzgplus.global.UenPosEvent
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.ui.collection.SwipingCardActivity
import com.talnevel.klehb.R
import com.talnevel.poslib.UenPosUtil
import com.talnevel.poslib.data.PosBtDevice
import de.greenrobot.event.EventBus
import org.jetbrains.anko.startActivity

/**
 * 连接终端: started for result by TerminalTypesActivity with the operate type, the terminal type and
 * its device-name prefix (bind: the readers of that model are listed, the one picked is connected, its
 * id is bound to the shop and the screen reports RESULT_OK), and by the home tab to connect the bound
 * reader (dealing: once it answers with its id, the card trade goes on on SwipingCardActivity). The reader's callbacks arrive on the EventBus as UenPosEvent.
 */
class ConnectTerminalActivity : UenBaseActivity(), ConnectTerminalContract.View, BindTerminalContract.View {

    private val presenter by lazy { ConnectTerminalPresenter(this, this) }

    private val bindPresenter by lazy { BindTerminalPresenter(this, this) }

    /**
     * Null when the extra is missing; the stored terminal is then matched, and neither bind nor
     * dealing follows the device id.
     */
    private var operateType: TerminalOperateType? = null

    /**
     * The id the reader reported; the bind that follows the type lookup sends this value.
     */
    private var deviceId = ""

    override fun getLayoutId() = R.layout.terminal_activity_connect

    override fun init() {
        operateType = intent.getSerializableExtra("operate_type") as TerminalOperateType?
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "连接机具"
        EventBus.getDefault().register(this)
        // In bind mode the reader model comes from the terminal type extra, with the prefix extra
        // set on it; otherwise the stored Terminal.posInfo is used. A null info stops here with a
        // toast and nothing is initialised.
        val info = if (operateType == TerminalOperateType.TYPE_BIND) {
            UenPosUtil.getPosInfoByTerminalNoAndType(null, intent.getStringExtra("terminal_type"))?.apply { prefix = intent.getStringExtra("terminal_prefix") }
        } else Terminal.posInfo
        if (info == null) showToast("不支持的机具型号") else presenter.posInit(info)
    }

    override fun posInitResult(result: Boolean) {
        if (!result) showToast("机具初始化失败")
        else if (operateType == TerminalOperateType.TYPE_BIND) presenter.posScanBtDevice()
        else presenter.posMatchBtDevice(Terminal.posNo ?: "")
    }

    fun onEventMainThread(event: UenPosEvent) {
        when (event.status) {
            // Status 1006 carries either a single device or a list, and each device becomes a
            // tappable row; a device reported twice appears twice.
            1006 -> (event.data as? PosBtDevice)?.let { showDevice(it) } ?: (event.data as? List<*>)?.forEach { (it as? PosBtDevice)?.let { d -> showDevice(d) } }
            // Status 1009 connects the device it carries at once, without a tap.
            1009 -> (event.data as? PosBtDevice)?.let { connect(it) }
            // Status 1014 compares msg with the text "true". Only then is the device id requested;
            // any other text, null included, shows the failure toast.
            1014 -> if (event.msg == "true") presenter.getDeviceId() else showToast("机具连接失败")
            1010 -> {
                deviceId = event.msg ?: ""
                findViewById<TextView>(R.id.tvDeviceId).text = deviceId
                // An empty id does nothing in either mode.
                if (operateType == TerminalOperateType.TYPE_BIND && deviceId.isNotEmpty()) bindPresenter.getTerminalType(ParamManager.INSTANCE.getTerminalType(deviceId))
                else if (operateType == TerminalOperateType.TYPE_DEALING && deviceId.isNotEmpty()) startDealing()
            }
            1004 -> showToast("未找到机具")
            1015 -> showToast((event.data as? CommonError)?.msg)
        }
    }

    /** 刷卡收款: the bound reader answers, so the card trade (300) goes on on the collection screen. */
    private fun startDealing() {
        startActivity<SwipingCardActivity>("pos_trade_type" to PosTradeType.fromCode(300))
        finish()
    }

    private fun showDevice(device: PosBtDevice) {
        val item = TextView(this)
        item.text = device.name
        item.setOnClickListener { connect(device) }
        findViewById<LinearLayout>(R.id.llDevices).addView(item)
    }

    /**
     * Stops the search before connecting, both for a tapped row and for status 1009.
     */
    private fun connect(device: PosBtDevice) {
        presenter.posStopSearch()
        presenter.connectBt(device.address)
    }

    override fun showTerminalType(resp: TerminalTypeResponse) {
        bindPresenter.bindTerminal(ParamManager.INSTANCE.bindTerminal(TransCode.BIND_TERMINAL, User.phoneNum ?: "", null, deviceId, Shop.shopId ?: "", ""), deviceId)
    }

    override fun bindTerminalResult(success: Boolean, resp: BindTerminalResponse?, msg: String?) {
        if (success) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun showLoading() {
        showLoading(null, false)
    }

    override fun closeLoading() {
        dismissLoading()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Runs after unregistering, so events posted while the reader is released no longer reach
        // this screen.
        presenter.posDestroy()
        super.onDestroy()
    }
}
