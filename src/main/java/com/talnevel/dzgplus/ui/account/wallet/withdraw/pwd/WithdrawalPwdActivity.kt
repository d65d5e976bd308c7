package com.talnevel.dzgplus.ui.account.wallet.withdraw.pwd

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.global.VerifyCodeType
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.ui.settings.CodeCountDown
import com.talnevel.dzgplus.utils.AppPrefs
import com.talnevel.klehb.R

/**
 * 提现密码. With extra forget_password_type "1" (from settings, the shop already has one) the
 * password is reset with an SMS code; without it a first password is set.
 */
class WithdrawalPwdActivity : UenBaseActivity(), WithdrawalPwdContract.View, View.OnClickListener {

    private val presenter: WithdrawalPwdContract.Presenter by lazy { WithdrawalPwdPresenter(this, this) }
    private val countDown by lazy { CodeCountDown(findViewById(R.id.tvGetCode)) }
    private val resetMode by lazy { intent.getStringExtra("forget_password_type") == "1" }

    override fun getLayoutId(): Int = R.layout.user_activity_withdrawal_pwd

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = if (resetMode) "修改提现密码" else "设置提现密码"
        findViewById<View>(R.id.tvGetCode).setOnClickListener(this)
        findViewById<View>(R.id.btnConfirm).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val params = ParamServiceProvider.instance.paramService
        when (v?.id) {
            R.id.tvGetCode -> presenter.sendMsgValidator(params.sendVerifyCode(AppPrefs.phone, VerifyCodeType.RET_PAY_PWD))
            R.id.btnConfirm -> {
                val code = textOf(R.id.etCode)
                val pwd = textOf(R.id.etPayPwd)
                val confirm = textOf(R.id.etPayPwdConfirm)
                when {
                    code.isEmpty() -> showToast("请输入验证码")
                    pwd.length != 6 -> showToast("请输入6位数字提现密码")
                    pwd != confirm -> showToast("两次输入的提现密码不一致")
                    else -> {
                        val data = params.setPayPassword(ShopInfoStore.shopId ?: "", if (resetMode) "1" else "0", code, pwd, confirm, AppPrefs.password, AppPrefs.phone)
                        if (resetMode) presenter.forgetWithdrawPwd(data) else presenter.setNewWithdrawPwd(data)
                    }
                }
            }
        }
    }

    private fun textOf(id: Int) = findViewById<EditText>(id).text.toString().trim()

    override fun sendMsgValidatorSucceed() {
        showToast("短信验证码发送成功")
        countDown.start()
    }

    override fun newWithdrawPwdSucceed() {
        showToast("提现密码设置成功")
        finish()
    }

    override fun updateWithdrawPwdSucceed() {
        forgetWithdrawPwdSucceed()
    }

    override fun forgetWithdrawPwdSucceed() {
        showToast("提现密码修改成功")
        finish()
    }

    override fun forgetWithdrawPwdfail(msg: String?) {
        showToast(msg ?: "提现密码修改失败")
    }

    override fun showLoading() {
        showLoading(null, false)
    }

    override fun closeLoading() {
        dismissLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        countDown.cancel()
    }
}
