/*
 * initData queries the shop's receive card through CardModel with the stored shop id and shows the
 * first card of the answer, or the no-card state. showCard stores what it shows in card, and the
 * button reads card at click time to pick openType, so the mode passed matches the screen. When
 * the add screen returns RESULT_OK for request 100, initData runs again; any other result leaves
 * the screen as it was.
 */
package com.talnevel.dzgplus.ui.account.card

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.CardModel
import com.talnevel.dzgplus.data.response.BankCardListResponse
import com.talnevel.dzgplus.global.TransCode
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.BankCardUtils
import com.talnevel.klehb.R
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.startActivityForResult

/**
 * 入账卡: the screen the settlement-card check and the "mine" tab open, with no extras. Shows the
 * shop's settlement card (myBankInfo's TRANDETAIL) and opens ReceiveCardAddActivity to bind one
 * (openType 0) or change it (openType 1); a card bound or changed there is read again.
 */
class ReceiveCardActivity : UenBaseActivity() {

    private val cardModel by lazy { CardModel(this) }

    /**
     * Null means no card is shown; only showCard sets it.
     */
    private var card: BankCardListResponse.AccountCardInfo? = null

    override fun getLayoutId() = R.layout.account_activity_receive_card

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).setText(R.string.receive_card_title)
        findViewById<Button>(R.id.btnReceiveCard).setOnClickListener {
            // card is read at click time, so a card loaded after init decides the mode.
            startActivityForResult<ReceiveCardAddActivity>(100, "openType" to if (card == null) 0 else 1)
        }
    }

    override fun initData() {
        val params = ParamServiceProvider.instance.getParamService().queryShop(TransCode.RECEIVE_CARD, ShopInfoStore.shopId.toString())
        // The loader opens on start and is dismissed on both success and error, so each path
        // closes it.
        cardModel.getUserReceiveCard(params, object : UenDataResponseListener<BankCardListResponse?> {
            override fun onStart(d: Disposable) {
                showLoading()
            }

            override fun onSuccess(t: BankCardListResponse?) {
                dismissLoading()
                // A null response, a null list and an empty list all give null, which shows the
                // none text and the bind label.
                showCard(t?.accountCards?.firstOrNull())
            }

            override fun onError(throwable: ApiException) {
                dismissLoading()
                // On error, showCard is not called, so any card already shown stays on screen and
                // in card.
                showToast(throwable.msg)
            }
        })
    }

    private fun showCard(info: BankCardListResponse.AccountCardInfo?) {
        card = info
        findViewById<TextView>(R.id.tvReceiveCardBank).text = info?.bankName ?: getString(R.string.receive_card_none)
        // With no card, maskCardNumber receives null.
        findViewById<TextView>(R.id.tvReceiveCardNo).text = BankCardUtils.maskCardNumber(info?.bankCardNo)
        findViewById<TextView>(R.id.tvReceiveCardName).text = info?.accountName ?: ""
        findViewById<TextView>(R.id.tvReceiveCardBranch).text = info?.bankBranch ?: ""
        // The background is chosen from the bank name; without a bank name bg_card_defult is used.
        findViewById<ImageView>(R.id.ivReceiveCardBg).setBackgroundResource(info?.bankName?.let { BankCardUtils.getBankCardBackground(it) } ?: R.drawable.bg_card_defult)
        findViewById<Button>(R.id.btnReceiveCard).setText(if (info == null) R.string.receive_card_bind else R.string.receive_card_change)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK on request 100 reloads; a plain back press from the add screen keeps the
        // card shown.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) initData()
    }
}
