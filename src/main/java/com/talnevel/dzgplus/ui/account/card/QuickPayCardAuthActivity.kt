/*
 * Two presenters serve this screen and report back through the view callbacks below. One handles
 * the bank lookup, both kinds of OCR and the authentication request; the other loads the record
 * list. bankInfo links lookup and submit: only a successful lookup sets it, and typing, card OCR
 * and a successful authentication clear it, so each new number needs a lookup before submit goes
 * ahead. Camera shots come back through onActivityResult and are sent for recognition, and the OCR
 * callbacks then fill the form.
 */
package com.talnevel.dzgplus.ui.account.card

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.talnevel.camera.AuthCameraActivity
import com.talnevel.camera.CameraResult
import com.talnevel.dzgplus.adapter.CardAuthRecordAdapter
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.response.AuthUploadPicResponse
import com.talnevel.dzgplus.data.response.BankCardRecordResponse
import com.talnevel.dzgplus.data.response.CardAuthOcrResponse
import com.talnevel.dzgplus.global.TransCode
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.RegexValidator
import com.talnevel.klehb.R

/**
 * 卡认证: opened from the home tab. The holder's name and ID number (typed, or read from an ID
 * photo), a card number (typed, or read from a card photo) whose bank is looked up, and the card's
 * phone authenticate the card for quick pay; the cards authenticated so far are listed below.
 */
class QuickPayCardAuthActivity : UenBaseActivity(), QuickPayCardAuthContract.View, QuickPayCardAuthRecordContract.View {

    private val presenter by lazy { QuickPayCardAuthPresenter(this, this) }
    private val recordPresenter by lazy { QuickPayCardAuthRecordPresenter(this, this) }
    /**
     * Starts empty; the record callbacks replace its data, with null when loading fails.
     */
    private val recordAdapter = CardAuthRecordAdapter(ArrayList<BankCardRecordResponse.CardInfo>())

    /** The bank looked up for the card number typed, cleared when the number changes. */
    private var bankInfo: CardAuthOcrResponse? = null

    override fun getLayoutId() = R.layout.account_activity_quick_pay_card_auth

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).setText(R.string.card_auth_title)
        // Request codes 102 (ID photo) and 101 (card photo) are what onActivityResult branches on.
        findViewById<TextView>(R.id.tvCardAuthIdPhoto).setOnClickListener { openCamera(102, "拍摄身份证人像面，尝试对齐边缘") }
        findViewById<TextView>(R.id.tvCardAuthScan).setOnClickListener { openCamera(101, "拍摄银行卡照片，尝试对齐边缘") }
        findViewById<TextView>(R.id.tvCardAuthBank).setOnClickListener { queryBank() }
        findViewById<EditText>(R.id.etCardAuthNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Acts only while a bank is held; the setText from card OCR also fires this
                // watcher, but bankInfo has already been nulled by then.
                if (bankInfo != null) {
                    bankInfo = null
                    findViewById<TextView>(R.id.tvCardAuthBank).text = ""
                }
            }
        })
        findViewById<TextView>(R.id.btnCardAuthSubmit).setOnClickListener { submit() }
        val records = findViewById<RecyclerView>(R.id.rvCardAuthRecord)
        records.layoutManager = LinearLayoutManager(this)
        records.adapter = recordAdapter
    }

    override fun initData() {
        // Records are fetched for the stored shop id; a successful authentication calls this again
        // to refresh them.
        recordPresenter.getCardAuthRecord(ParamManager.INSTANCE.cardAuthRecord(ShopInfoStore.shopId.toString()))
    }

    /**
     * Removes every space, so "1234 5678" is read as "12345678"; all four fields are read this
     * way.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().replace(" ", "")

    private fun openCamera(requestCode: Int, hint: String) {
        val intent = Intent(this, AuthCameraActivity::class.java)
        intent.putExtra("left_msg", "为提高识别率，仅支持横屏拍照")
        intent.putExtra("right_msg", hint)
        startActivityForResult(intent, requestCode)
    }

    private fun queryBank() {
        val cardNo = text(R.id.etCardAuthNumber)
        // The card number's format is checked only here; submit does not check it, but it needs a
        // bank, and only this lookup supplies one.
        if (!RegexValidator.isBankCard(cardNo)) {
            showToast("请输入正确的银行卡号")
            return
        }
        presenter.cardAuthGetBankName(ParamManager.INSTANCE.cardAuthGetBankName(cardNo, TransCode.TRANSE_GET_BANK))
    }

    private fun submit() {
        val name = text(R.id.etCardAuthName)
        val idNo = text(R.id.etCardAuthIdNo)
        val cardNo = text(R.id.etCardAuthNumber)
        val phone = text(R.id.etCardAuthPhone)
        val bank = bankInfo
        when {
            // Empty fields are reported before a missing bank, so a blank form never asks for a
            // lookup first.
            TextUtils.isEmpty(name) || TextUtils.isEmpty(idNo) || TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(phone) -> showToast("请将信息填写完整")
            // Reached with a complete form but no bank looked up; otherwise the request uses the
            // lookup's bankName and cardType, each sent empty when null.
            bank == null -> showToast("请先查询开户银行")
            else -> presenter.cardAuthQuickPay(ParamManager.INSTANCE.cardAuthQuickPay(cardNo, name, bank.bankName ?: "", idNo, phone,
                    ShopInfoStore.shopId.toString(), bank.cardType ?: ""))
        }
    }

    override fun cardAuthGetBankNameSuccess(data: CardAuthOcrResponse) {
        bankInfo = data
        findViewById<TextView>(R.id.tvCardAuthBank).text = data.bankName
    }

    /**
     * Name and ID number are kept, while card number, phone and bank are cleared and the record
     * list is reloaded.
     */
    override fun cardAuthQuickPaySuccess() {
        showToast("认证成功")
        bankInfo = null
        findViewById<EditText>(R.id.etCardAuthNumber).setText("")
        findViewById<EditText>(R.id.etCardAuthPhone).setText("")
        findViewById<TextView>(R.id.tvCardAuthBank).text = ""
        initData()
    }

    /**
     * The bank is dropped because the number is being replaced; a null number leaves the field
     * empty.
     */
    override fun bankCardOcrResult(type: String?, no: String?) {
        bankInfo = null
        findViewById<TextView>(R.id.tvCardAuthBank).text = ""
        findViewById<EditText>(R.id.etCardAuthNumber).setText(no)
    }

    override fun idCardOcrResult(info: AuthUploadPicResponse) {
        findViewById<EditText>(R.id.etCardAuthName).setText(info.name)
        findViewById<EditText>(R.id.etCardAuthIdNo).setText(info.idNumber)
    }

    override fun getCardAuthRecordSuccess(data: List<BankCardRecordResponse.CardInfo>?) {
        recordAdapter.setNewData(data)
    }

    override fun getCardAuthRecordFail() {
        recordAdapter.setNewData(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera screen hands back its image through CameraResult.
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(CameraResult.base64)) return
        // The image is taken from CameraResult.base64, not from data, and a cancelled shot or an
        // empty image has already returned. Code 101 sends it for card recognition, 102 uploads it
        // as IDPIC_AUTH for the shop, and any other code is ignored.
        when (requestCode) {
            101 -> presenter.bankCardOcr(ParamManager.INSTANCE.bankCardRecognition(TransCode.UPLOAD_PIC, CameraResult.base64))
            102 -> presenter.idCardOcr(ParamServiceProvider.instance.getParamService().uploadFile("IDPIC_AUTH", CameraResult.base64, ShopInfoStore.shopId.toString()))
        }
    }

    override fun showLoading() {
        showLoading(null, false)
    }

    override fun closeLoading() {
        dismissLoading()
    }
}
