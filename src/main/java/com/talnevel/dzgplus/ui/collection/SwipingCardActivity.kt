/*
 * Takes a card payment on a paired Bluetooth reader for the amount typed in, with this activity
 * acting as the view of three presenters. SwipingCardPresenter fills the rate, industry, merchant
 * and insurance widgets at start. GenOrderPresenter turns a tap on collect into an order. A
 * DetectDevicePresenter built for each order then drives the reader and reports back through
 * posInitResult, onFoundBtDevice, activityInputPwd, activitySignature and showTradeResult. Most
 * status text goes into tvResult, so each callback overwrites the previous message.
 */
package com.talnevel.dzgplus.ui.collection

import android.graphics.Bitmap
import android.util.Base64
import android.view.View
import android.widget.CheckBox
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
import com.talnevel.dzgplus.global.Constant
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.widget.SignatureView
import com.talnevel.klehb.R
import com.talnevel.poslib.data.PosBtDevice
import java.io.File
import java.io.FileOutputStream

/**
 * 刷卡收款: opened from the home tab with the trade type ("pos_trade_type"). The amount entered becomes an
 * order on the server (GenOrderPresenter); a contactless trade (304) first loads its limits. The order is
 * then taken on the bound reader (DetectDevicePresenter: find and connect it, sign in, load the keys, read
 * the card, PIN here when the reader has no keypad, MAC, field 59, the card holder's signature on the pad
 * here, trade). On opening, the shop's rate, industries, merchant selection and insurance switch are shown.
 */
class SwipingCardActivity : UenBaseActivity(), SwipingCardContract.View, GenOrderContract.View, DetectDeviceContract.View {

    /**
     * Lazy, so it is built at its first call in init.
     */
    private val presenter by lazy { SwipingCardPresenter(this, this) }

    private val orderPresenter by lazy { GenOrderPresenter(this, this) }

    private var tradeType: PosTradeType? = null

    /**
     * Kept from showOrderInfo because the signature step needs it later to call trade.
     */
    private var order: PosOrder? = null

    /**
     * Null until the first order, so every ?. call made on it before then does nothing. It is
     * replaced for each new order.
     */
    private var detectPresenter: DetectDevicePresenter? = null

    override fun getLayoutId() = R.layout.collection_activity_swiping_card

    override fun init() {
        // The home tab sends data.pos's trade type; the order and the reader take data.trade's of the same type.
        tradeType = intent.getParcelableExtra<PosTradeTypeBase>("pos_trade_type")?.let { PosTradeType.get((it as com.talnevel.dzgplus.data.pos.PosTradeType).type) }
        findViewById<TextView>(R.id.tvTitleBarCenter).text = tradeType?.typeDesc ?: "刷卡收款"
        // Only a contactless trade type loads its limits. A null Shop.shopId is sent as "" here
        // and in the calls below.
        if (tradeType?.type == PosTradeType.QUICK_PAY_TYPE_CONTACT_LESS) presenter.quickPayContactLessParams(Shop.shopId ?: "")
        presenter.getStandardPayRate(Shop.shopId ?: "")
        presenter.getIndustryList(true, Shop.shopId ?: "")
        presenter.getAppBigShopSelect(Constant.App.ODAN_NAME, Shop.shopId ?: "")
        presenter.insuranceSwitch(Constant.App.ODAN_NAME, Shop.shopId ?: "")
        findViewById<TextView>(R.id.tvCollect).setOnClickListener {
            val amount = findViewById<EditText>(R.id.etAmount).text.toString().trim()
            val type = tradeType
            // Only a blank amount (after trim) or a null trade type stops here, and both show the
            // same toast. Any other text goes to posOrderRequest as typed, together with whether
            // the insurance box is checked.
            if (amount.isEmpty() || type == null) showToast("请输入收款金额")
            else orderPresenter.posOrderRequest(amount, User.phoneNum ?: "", type, Terminal.posNo ?: "", findViewById<CheckBox>(R.id.cbInsurance).isChecked)
        }
    }

    override fun showOrderInfo(order: PosOrder) {
        findViewById<TextView>(R.id.tvResult).text = order.tradeNo
        this.order = order
        // The previous reader session is destroyed before a new one is made, so a second order
        // within the same screen doesn't leave two presenters talking to the reader.
        detectPresenter?.posDestroy()
        detectPresenter = DetectDevicePresenter(this, this, false, order)
        // The outcome returns through posInitResult, which starts the device search.
        detectPresenter?.posInit(order)
    }

    override fun posInitResult(result: Boolean) {
        // Matches the reader by the order's terminalSn, or "" when it is null. A failed init
        // leaves the message in tvResult and goes no further.
        if (result) detectPresenter?.posMatchBtDevice(order?.terminalSn ?: "") else showCommonError("机具初始化失败")
    }

    override fun posConnectResult(result: Boolean) {}

    override fun posUpdateWorkKey() {}

    override fun posGetDeviceIdResult(deviceId: String?) {}

    override fun onFoundBtDevice(btName: MutableList<String>) {
        val list = findViewById<LinearLayout>(R.id.llDevices)
        // The list is rebuilt from scratch on each report, so rows never pile up across searches.
        list.removeAllViews()
        btName.forEachIndexed { position, name ->
            val item = TextView(this)
            item.text = name
            // Connects by the row's index in btName, so this list must keep the presenter's order.
            item.setOnClickListener { detectPresenter?.posConnectBtDevice(position) }
            list.addView(item)
        }
    }

    override fun onFoundMatchDevice(device: PosBtDevice?) {}

    override fun activityInputPwd(cardNo: String) {
        findViewById<View>(R.id.llPin).visibility = View.VISIBLE
        // Each request sets a fresh listener, so only the latest PIN prompt is acted on.
        findViewById<TextView>(R.id.tvPinConfirm).setOnClickListener {
            findViewById<View>(R.id.llPin).visibility = View.GONE
            // The PIN goes to posEncPin exactly as typed, with null as the second argument.
            detectPresenter?.posEncPin(findViewById<EditText>(R.id.etPin).text.toString(), null)
        }
    }

    /** 签名: the card holder signs on the pad; confirm saves it as Constant.Collection.signatureImgName and trades with its Base64. */
    override fun activitySignature() {
        val pad = findViewById<SignatureView>(R.id.signView)
        // Cleared before showing, so strokes from an earlier trade aren't sent again.
        pad.clear()
        findViewById<View>(R.id.llSign).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvSignClear).setOnClickListener { pad.clear() }
        findViewById<TextView>(R.id.tvSignConfirm).setOnClickListener {
            findViewById<View>(R.id.llSign).visibility = View.GONE
            val image = File(filesDir, Constant.Collection.signatureImgName)
            // Overwrites the file on each confirm. PNG is lossless, so the quality value of 100
            // has no effect.
            FileOutputStream(image).use { pad.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // Base64 of the PNG file just written, without line breaks. With no order, nothing is
            // traded.
            order?.let { detectPresenter?.trade(it, Base64.encodeToString(image.readBytes(), Base64.NO_WRAP)) }
        }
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
        // Shows only the code and message. For example, code "00" with a null msg shows "00 ".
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
        // A closed contactless service clears the text rather than leaving a stale limit.
        findViewById<TextView>(R.id.tvResult).text = if (open) "单笔限额 ${singlePayLimit ?: ""}" else ""
    }

    override fun showQuickPayContactLessNotFee() {
        showToast("未开通云闪付")
    }

    override fun showAppBigShopSelectEnable(enable: Boolean) {
        // Only the merchant entry's visibility is set here; selectMerchantEnable decides whether
        // it can be tapped.
        findViewById<View>(R.id.tvMerchant).visibility = if (enable) View.VISIBLE else View.GONE
    }

    override fun selectMerchantEnable(enable: Boolean) {
        findViewById<View>(R.id.tvMerchant).isEnabled = enable
    }

    override fun selectMerchantSuccess() {
        showToast("商户选择成功")
    }

    override fun showHighQualityList(response: HighQualityMerchantListResponse?) {
        response?.let { findViewById<View>(R.id.tvMerchant).visibility = View.VISIBLE }
    }

    override fun showMerchantList(merchants: List<MerchantListResponse.MerchantBean>?) {
        // A null or empty merchant list hides the entry.
        findViewById<View>(R.id.tvMerchant).visibility = if (merchants.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun showIndustryList(list: List<IndustryListResponse.IndustryBean>?, firstRequest: Boolean) {
        // Each industry is shown as name and fee with a percent sign, joined by two spaces. For
        // example, name "Food" and fee "0.38" gives "Food 0.38%". A null list gives an empty text.
        findViewById<TextView>(R.id.tvIndustry).text = list?.joinToString("  ") { "${it.name ?: ""} ${it.fee ?: ""}%" } ?: ""
    }

    override fun showStandardPayRate(rate: ShopRateResponse?) {
        // The fee rate is put into the collection_rate string. A null response or a null rate
        // clears the text.
        findViewById<TextView>(R.id.tvRate).text = rate?.feeRate?.let { getString(R.string.collection_rate, it) } ?: ""
    }

    override fun insuredSuccess() {
        showToast("投保成功")
    }

    override fun insuredFailure() {
        showToast("投保失败")
    }

    override fun insuranceSwitchState(response: InsuranceSwitchResponse?) {
        // Only isSwithcStatus == true shows the insurance box. A null response hides it.
        findViewById<View>(R.id.cbInsurance).visibility = if (response?.isSwithcStatus == true) View.VISIBLE else View.GONE
    }

    override fun buySecurityServiceSuccess(data: BuySecurityResponse?) {
        showToast(data?.msg ?: "购买成功")
    }

    override fun buySecurityServiceError(data: ApiException?) {
        showToast(data?.toString())
    }

    override fun surrenderResult() {
        showToast("退保成功")
    }

    override fun showLoading() {
        // Shows the loading dialog with no text.
        showLoading(null, false)
    }

    override fun closeLoading() {
        dismissLoading()
    }

    override fun onDestroy() {
        // The reader session is released before the activity goes, which also covers a trade still
        // in progress.
        detectPresenter?.posDestroy()
        super.onDestroy()
    }
}
