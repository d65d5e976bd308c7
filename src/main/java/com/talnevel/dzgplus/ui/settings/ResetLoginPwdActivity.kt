/*
 * Collects an SMS code and the old and new passwords for the phone stored in AppPrefs, and sends
 * them through the presenter, which answers on this screen's View callbacks. Tapping get code asks
 * the presenter to send a code; on success the countdown starts on that same button. Confirm
 * checks the fields and only then sends the change request. A successful change stores the new
 * password and closes the screen, and the countdown is cancelled in onDestroy.
 */
package com.talnevel.dzgplus.ui.settings

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.global.TransCode
import com.talnevel.dzgplus.global.VerifyCodeType
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.AppPrefs
import com.talnevel.klehb.R

/**
 * 修改登录密码, started from the settings screen for the logged-in phone: an SMS code, the old
 * password and the new one.
 */
class ResetLoginPwdActivity : UenBaseActivity(), ResetLoginPwdContract.View, View.OnClickListener {

    private val presenter: ResetLoginPwdContract.Presenter by lazy { ResetLoginPwdPresenter(this, this) }
    private val countDown by lazy { CodeCountDown(findViewById(R.id.tvGetCode)) }
    /**
     * Read once on first use, so a phone changed in AppPrefs while this screen is open is not seen
     * here.
     */
    private val phone by lazy { AppPrefs.phone }

    override fun getLayoutId(): Int = R.layout.settings_activity_reset_pwd

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "修改登录密码"
        findViewById<TextView>(R.id.tvPhone).text = phone
        findViewById<View>(R.id.tvGetCode).setOnClickListener(this)
        findViewById<View>(R.id.btnConfirm).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvGetCode -> presenter.sendVerificationCode(ParamServiceProvider.instance.paramService.sendVerifyCode(phone, VerifyCodeType.RESET_PWD))
            R.id.btnConfirm -> {
                val code = textOf(R.id.etCode)
                val oldPwd = textOf(R.id.etOldPwd)
                val newPwd = textOf(R.id.etNewPwd)
                // The checks run in order and only the first failing one shows its toast. An empty
                // code is reported before a short password. A new password of 5 or 17 characters
                // fails, 6 or 16 passes, and one equal to the old password is refused.
                when {
                    code.isEmpty() -> showToast("请输入验证码")
                    oldPwd.isEmpty() -> showToast("请输入原登录密码")
                    newPwd.length < 6 || newPwd.length > 16 -> showToast("密码长度为6-16位")
                    newPwd == oldPwd -> showToast("新密码不能与原密码相同")
                    else -> presenter.resetLoginPassword(ParamServiceProvider.instance.paramService.changePassword(TransCode.SEND_CHANGE_PWD, phone, oldPwd, newPwd, code), newPwd)
                }
            }
        }
    }

    /**
     * Trims the ends and removes every inner space, so " 12 34 " becomes "1234"; the length check
     * counts this text.
     */
    private fun textOf(id: Int) = findViewById<EditText>(id).text.toString().trim().replace(" ", "")

    override fun sendVerificationCodeSuccess() {
        showToast("短信验证码发送成功")
        countDown.start()
    }

    /** The stored password follows the change, as after a login. */
    override fun resetLoginPasswordSuccess(pwd: String) {
        AppPrefs.password = pwd
        showToast("登录密码修改成功")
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
        // The countdown is lazy, so if get code was never tapped this line is what first creates
        // it, finding the button again.
        countDown.cancel()
    }
}
