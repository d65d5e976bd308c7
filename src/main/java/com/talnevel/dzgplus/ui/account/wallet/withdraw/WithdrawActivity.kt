package com.talnevel.dzgplus.ui.account.wallet.withdraw

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.response.AccountInfoPreResponse
import com.talnevel.dzgplus.data.response.AccountInfoResponse
import com.talnevel.dzgplus.data.response.CheckPayStatusResponse
import com.talnevel.dzgplus.ui.account.wallet.withdraw.pwd.WithdrawalPwdActivity
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.AmountUtil
import com.talnevel.dzgplus.utils.BankCardUtils
import com.talnevel.klehb.R
import org.jetbrains.anko.startActivity

/**
 * 提现, the wallet's withdraw entry (started with no extras): the balance and the settlement card,
 * the fee of the typed amount, and the withdrawal with the pay password. A shop without a pay
 * password is first led to set one.
 */
class WithdrawActivity : UenBaseActivity(), WithdrawContract.View, View.OnClickListener {

    private val presenter: WithdrawContract.Presenter by lazy { WithdrawPresenter(this, this) }
    private val params get() = ParamServiceProvider.instance.paramService
    private val shopId get() = ShopInfoStore.shopId ?: ""

    override fun getLayoutId(): Int = R.layout.user_activity_withdraw

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "提现"
        val card = ShopInfoStore.AccountCardStore
        if (card.cardNo != null) findViewById<TextView>(R.id.tvBankCard).text = "${card.bankName ?: ""}(${BankCardUtils.maskCardNumber(card.cardNo)})"
        findViewById<View>(R.id.btnWithdraw).setOnClickListener(this)
        findViewById<EditText>(R.id.etWithdrawAmount).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                withdrawCashPreStart()
                val amount = s.toString().trim()
                if (amount.toDoubleOrNull() ?: 0.0 > 0) presenter.withdrawalInfoPre(params.calculateFee(shopId, amount))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        presenter.withdrawalInfo(params.queryShopFee(shopId))
        presenter.checkPayPwd(params.queryShopFee(shopId))
    }

    override fun onClick(v: View?) {
        val amount = findViewById<EditText>(R.id.etWithdrawAmount).text.toString().trim()
        val pwd = findViewById<EditText>(R.id.etPayPwd).text.toString().trim()
        when {
            amount.isEmpty() -> showToast("请输入提现金额")
            pwd.isEmpty() -> showToast("请输入提现密码")
            else -> presenter.withdrawalPwd(params.submitPayment(shopId, pwd, "", amount))
        }
    }

    override fun withdrawalInfoSuccess(data: AccountInfoResponse?) {
        findViewById<TextView>(R.id.tvAvailableAmount).text = AmountUtil.formatAmountWithComma(data?.availableAmount)
    }

    /** Without a pay password the shop sets its first one (no extras: not the reset). */
    override fun checkPaySuccess(data: CheckPayStatusResponse?) {
        if (data?.shoppaypwdflag != "1") {
            showToast("请先设置提现密码")
            startActivity<WithdrawalPwdActivity>()
        }
    }

    override fun withdrawCashPreStart() {
        findViewById<TextView>(R.id.tvFee).text = ""
        findViewById<TextView>(R.id.tvArrivalAmount).text = ""
    }

    override fun withdrawCashPreSuccess(data: AccountInfoPreResponse?) {
        findViewById<TextView>(R.id.tvFee).text = data?.fee
        findViewById<TextView>(R.id.tvArrivalAmount).text = data?.arrivalAmount
    }

    override fun withdrawalPwdSuccess() {
        showToast("提现成功")
        findViewById<EditText>(R.id.etWithdrawAmount).setText("")
        findViewById<EditText>(R.id.etPayPwd).setText("")
        findViewById<TextView>(R.id.tvWithdrawTip).text = ""
        presenter.withdrawalInfo(params.queryShopFee(shopId))
    }

    override fun withdrawalPwdfail(msg: String?) {
        findViewById<EditText>(R.id.etPayPwd).setText("")
        findViewById<TextView>(R.id.tvWithdrawTip).text = msg
    }

    override fun showLoading() {
        showLoading(null, false)
    }

    override fun closeLoading() {
        dismissLoading()
    }
}
