/*
 * Getting a code is a chain. The code tap stores and checks the phone, then checkUserExist goes to
 * the presenter. phoneAvailable then sends the register code, and sendCodeSuccess starts the
 * countdown on the code button. register compares the stored phone with the field, so a number
 * edited after the code was asked for must ask again. A true registerAccountResult closes this
 * screen; false leaves it open.
 */
package com.talnevel.dzgplus.ui.account.register

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.global.TransCode
import com.talnevel.dzgplus.global.VerifyCodeType
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.ui.settings.CodeCountDown
import com.talnevel.dzgplus.utils.RegexValidator
import com.talnevel.klehb.R

/**
 * 注册账户. The phone must not be registered yet (checkUserExist), then the SMS code is sent and the
 * account is created with the code and the password typed twice. The login screen starts this for
 * result 100; after a successful registration the user is back on the login screen.
 */
class RegisterAccountActivity : UenBaseActivity(), RegisterAccountContract.View, View.OnClickListener {

    private val presenter: RegisterAccountContract.Presenter by lazy { RegisterAccountPresenter(this, this) }
    /**
     * Lazy and bound to the code button; the cancel in onDestroy also creates it if no code was
     * ever sent.
     */
    private val countDown by lazy { CodeCountDown(findViewById(R.id.tvGetCode)) }
    /**
     * Overwritten on each code tap, even one that fails validation; empty means no code has been
     * asked for yet.
     */
    private var phone = ""

    override fun getLayoutId(): Int = R.layout.account_activity_register

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "注册"
        findViewById<View>(R.id.tvGetCode).setOnClickListener(this)
        findViewById<View>(R.id.btnRegister).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvGetCode -> {
                // Stored before validation, so register compares the field against the number from
                // the last tap.
                phone = textOf(R.id.etPhone)
                when {
                    phone.isEmpty() -> showToast("手机号不能为空")
                    !RegexValidator.isValidMobile(phone) -> showToast("请输入正确的手机号码")
                    else -> presenter.checkUserExist(ParamServiceProvider.instance.paramService.checkPhoneStatus(TransCode.CHECK_USER_EXIST, phone))
                }
            }
            R.id.btnRegister -> register()
        }
    }

    private fun register() {
        val code = textOf(R.id.etCode)
        val pwd = textOf(R.id.etPwd)
        when {
            // If the code was asked for one number and the field now holds another, the user must
            // get a code again.
            phone.isEmpty() || phone != textOf(R.id.etPhone) -> showToast("请先获取验证码")
            code.isEmpty() -> showToast("请输入验证码")
            // Lengths 6 to 16 pass; for example, 5 and 17 characters are refused.
            pwd.length < 6 || pwd.length > 16 -> showToast("密码长度为6-16位")
            // The confirmation is checked only here, so the request below sends the same pwd twice
            // and two empty trailing arguments.
            pwd != textOf(R.id.etPwdConfirm) -> showToast("两次输入的密码不一致")
            else -> presenter.registerAccount(ParamServiceProvider.instance.paramService.registerUser(phone, code, pwd, pwd, "", ""))
        }
    }

    /**
     * Trims and then removes all inner spaces, so " 138 0000 " reads as "1380000".
     */
    private fun textOf(id: Int) = findViewById<EditText>(id).text.toString().trim().replace(" ", "")

    /** Not registered yet: the code for registering is sent to the phone. */
    override fun phoneAvailable() {
        presenter.sendVerificationCode(ParamServiceProvider.instance.paramService.sendVerifyCode(phone, VerifyCodeType.REGISTER))
    }

    override fun sendCodeSuccess() {
        showToast("短信验证码发送成功")
        countDown.start()
    }

    override fun registerAccountResult(result: Boolean) {
        if (result) {
            showToast("注册成功，请登录")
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
        super.onDestroy()
        countDown.cancel()
    }
}
