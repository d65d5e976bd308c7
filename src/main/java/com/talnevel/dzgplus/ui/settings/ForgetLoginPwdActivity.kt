/*
 * Resets a forgotten login password through two chains of server calls. The get-code tap validates
 * the phone and asks the presenter to check the account; phoneAvailable then requests the SMS
 * code, and sendVerificationCodeSuccess starts the 60-second countdown. The confirm tap validates
 * the code and password and asks the presenter to verify the code. checkVerificationCodeSuccess
 * then sends the reset with phone, password and code, and forgetPasswordSuccess closes the screen.
 * phone, code and password are kept in fields because these later steps run in callbacks.
 */
package com.talnevel.dzgplus.ui.settings

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.global.TransCode
import com.talnevel.dzgplus.global.VerifyCodeType
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.RegexValidator
import com.talnevel.klehb.R

/**
 * 忘记登录密码, started from the login screen. The phone must belong to an account (checkUser), the
 * SMS code is sent, the code is checked, then the password is reset with it.
 */
class ForgetLoginPwdActivity : UenBaseActivity(), ForgetLoginPwdContract.View, View.OnClickListener {

    private val presenter: ForgetLoginPwdContract.Presenter by lazy { ForgetLoginPwdPresenter(this, this) }
    /**
     * Created on first use, which may be the cancel call in onDestroy.
     */
    private val countDown by lazy { CodeCountDown(findViewById(R.id.tvGetCode)) }
    private var phone = ""
    private var password = ""
    private var code = ""

    override fun getLayoutId(): Int = R.layout.settings_activity_forget_pwd

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "忘记密码"
        findViewById<View>(R.id.tvGetCode).setOnClickListener(this)
        findViewById<View>(R.id.btnConfirm).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvGetCode -> {
                // Stored before validation, so even a refused number becomes the one that confirm
                // compares against.
                phone = textOf(R.id.etPhone)
                when {
                    phone.isEmpty() -> showToast("手机号不能为空")
                    !RegexValidator.isValidMobile(phone) -> showToast("请输入正确的手机号码")
                    else -> presenter.checkUser(ParamServiceProvider.instance.paramService.checkPhoneStatus(TransCode.CHECK_USER_EXIST, phone))
                }
            }
            R.id.btnConfirm -> {
                code = textOf(R.id.etCode)
                password = textOf(R.id.etPwd)
                when {
                    // Confirm needs the phone field to still hold the number used for the code
                    // request. For example, editing 13800138000 to 13800138001 after getting a
                    // code asks for a new code.
                    phone.isEmpty() || phone != textOf(R.id.etPhone) -> showToast("请先获取验证码")
                    code.isEmpty() -> showToast("请输入验证码")
                    // Length is checked after spaces are removed: 5 characters are refused, while
                    // 6 and 16 are accepted.
                    password.length < 6 || password.length > 16 -> showToast("密码长度为6-16位")
                    else -> presenter.checkVerificationCode(ParamServiceProvider.instance.paramService.resetPassword(VerifyCodeType.FORGET_PWD, "", phone, code))
                }
            }
        }
    }

    /**
     * Trims the text and drops every space, so "138 0013 8000" becomes "13800138000".
     */
    private fun textOf(id: Int) = findViewById<EditText>(id).text.toString().trim().replace(" ", "")

    /** The phone has an account: the reset code is sent. */
    override fun phoneAvailable() {
        presenter.sendVerificationCode(ParamServiceProvider.instance.paramService.sendVerifyCode(phone, VerifyCodeType.FORGET_PWD))
    }

    override fun sendVerificationCodeSuccess() {
        showToast("短信验证码发送成功")
        // Starts only after the send succeeded, so a failed send leaves the get-code button
        // usable.
        countDown.start()
    }

    /** The code is right: the password is reset with it. */
    override fun checkVerificationCodeSuccess() {
        // Uses the phone, password and code stored at the confirm tap, not the fields' current
        // text.
        presenter.forgetPassword(ParamManager.INSTANCE.resetPassword(TransCode.FORGOT_PWD, VerifyCodeType.FORGET_PWD, "", phone, password, "", "", code))
    }

    override fun forgetPasswordSuccess() {
        // Closes the loading before the toast and finish.
        closeLoading()
        showToast("密码重置成功，请登录")
        finish()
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
