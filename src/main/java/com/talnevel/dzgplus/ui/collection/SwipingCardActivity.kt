package com.talnevel.dzgplus.ui.collection

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.account.Shop
import com.talnevel.dzgplus.data.account.Terminal
import com.talnevel.dzgplus.data.account.User
import com.talnevel.dzgplus.data.pos.PosTradeTypeBase
import com.talnevel.dzgplus.data.response.BuySecurityResponse
import com.talnevel.dzgplus.data.response.HighQualityMerchantListResponse
import com.talnevel.dzgplus.data.response.IndustryListResponse
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse
import com.talnevel.dzgplus.data.response.MerchantListResponse
import com.talnevel.dzgplus.data.response.PosOrder
import com.talnevel.dzgplus.data.response.ShopRateResponse
import com.talnevel.dzgplus.data.trade.PosTradeType
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R
import com.talnevel.poslib.data.PosBtDevice

/**
 * 刷卡收款: opened from the home tab with the trade type ("pos_trade_type"). The amount entered becomes an
 * order on the server (GenOrderPresenter); a contactless trade (304) first loads its limits. The order is
 * then taken on the bound reader (DetectDevicePresenter: find and connect it, sign in, load the keys, read
 * the card, PIN here when the reader has no keypad, MAC, field 59, trade). There is no signature pad: the
 * trade goes without one.
 */
class SwipingCardActivity : UenBaseActivity(), SwipingCardContract.View, GenOrderContract.View, DetectDeviceContract.View {

    private val presenter by lazy { SwipingCardPresenter(this, this) }

    private val orderPresenter by lazy { GenOrderPresenter(this, this) }

    private var tradeType: PosTradeType? = null

    private var order: PosOrder? = null

    private var detectPresenter: DetectDevicePresenter? = null

    override fun getLayoutId() = R.layout.collection_activity_swiping_card

    override fun init() {
        // The home tab sends data.pos's trade type; the order and the reader take data.trade's of the same type.
        tradeType = intent.getParcelableExtra<PosTradeTypeBase>("pos_trade_type")?.let { PosTradeType.get((it as com.talnevel.dzgplus.data.pos.PosTradeType).type) }
        findViewById<TextView>(R.id.tvTitleBarCenter).text = tradeType?.typeDesc ?: "刷卡收款"
        if (tradeType?.type == PosTradeType.QUICK_PAY_TYPE_CONTACT_LESS) presenter.quickPayContactLessParams(Shop.shopId ?: "")
        findViewById<TextView>(R.id.tvCollect).setOnClickListener {
            val amount = findViewById<EditText>(R.id.etAmount).text.toString().trim()
            val type = tradeType
            if (amount.isEmpty() || type == null) showToast("请输入收款金额")
            else orderPresenter.posOrderRequest(amount, User.phoneNum ?: "", type, Terminal.posNo ?: "", false)
        }
    }

    override fun showOrderInfo(order: PosOrder) {
        findViewById<TextView>(R.id.tvResult).text = order.tradeNo
        this.order = order
        detectPresenter?.posDestroy()
        detectPresenter = DetectDevicePresenter(this, this, false, order)
        detectPresenter?.posInit(order)
    }

    override fun posInitResult(result: Boolean) {
        if (result) detectPresenter?.posMatchBtDevice(order?.terminalSn ?: "") else showCommonError("机具初始化失败")
    }

    override fun posConnectResult(result: Boolean) {}

    override fun posUpdateWorkKey() {}

    override fun posGetDeviceIdResult(deviceId: String?) {}

    override fun onFoundBtDevice(btName: MutableList<String>) {
        val list = findViewById<LinearLayout>(R.id.llDevices)
        list.removeAllViews()
        btName.forEachIndexed { position, name ->
            val item = TextView(this)
            item.text = name
            item.setOnClickListener { detectPresenter?.posConnectBtDevice(position) }
            list.addView(item)
        }
    }

    override fun onFoundMatchDevice(device: PosBtDevice?) {}

    override fun activityInputPwd(cardNo: String) {
        findViewById<View>(R.id.llPin).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvPinConfirm).setOnClickListener {
            findViewById<View>(R.id.llPin).visibility = View.GONE
            detectPresenter?.posEncPin(findViewById<EditText>(R.id.etPin).text.toString(), null)
        }
    }

    override fun activitySignature() {
        order?.let { detectPresenter?.trade(it, null) }
    }

    override fun showSearchDeviceAnimation() {
        findViewById<TextView>(R.id.tvResult).text = "正在搜索机具"
    }

    override fun showSwipeAnimation() {
        findViewById<TextView>(R.id.tvResult).text = "请刷卡或插卡"
    }

    override fun showTradingAnimation() {
        findViewById<TextView>(R.id.tvResult).text = "交易中"
    }

    override fun showTradeResult(success: Boolean, code: String, msg: String?, balance: String?, cardNo: String?) {
        findViewById<TextView>(R.id.tvResult).text = "$code ${msg ?: ""}"
    }

    override fun showLimitQuickPayContactLess() {
        showCommonError("请使用云闪付挥卡支付")
    }

    override fun showCommonError(error: String) {
        findViewById<TextView>(R.id.tvResult).text = error
    }

    override fun showOrderInfoError() {}

    override fun showQuickPayContactLessParams(open: Boolean, singlePayLimit: String?, fee: String?) {
        findViewById<TextView>(R.id.tvResult).text = if (open) "单笔限额 ${singlePayLimit ?: ""}" else ""
    }

    override fun showQuickPayContactLessNotFee() {
        showToast("未开通云闪付")
    }

    override fun showAppBigShopSelectEnable(enable: Boolean) {}

    override fun selectMerchantEnable(enable: Boolean) {}

    override fun selectMerchantSuccess() {}

    override fun showHighQualityList(response: HighQualityMerchantListResponse?) {}

    override fun showMerchantList(merchants: List<MerchantListResponse.MerchantBean>?) {}

    override fun showIndustryList(list: List<IndustryListResponse.IndustryBean>?, firstRequest: Boolean) {}

    override fun showStandardPayRate(rate: ShopRateResponse?) {}

    override fun insuredSuccess() {}

    override fun insuredFailure() {}

    override fun insuranceSwitchState(response: InsuranceSwitchResponse?) {}

    override fun buySecurityServiceSuccess(data: BuySecurityResponse?) {}

    override fun buySecurityServiceError(data: ApiException?) {}

    override fun surrenderResult() {}

    override fun showLoading() {
        showLoading(null, false)
    }

    override fun closeLoading() {
        dismissLoading()
    }

    override fun onDestroy() {
        detectPresenter?.posDestroy()
        super.onDestroy()
    }
}
