/*
 * Login runs in three steps. A successful fingerprint read asks the presenter for a token id for
 * the saved phone. showTokenId then logs in with the saved phone, password and that token, and
 * loginResult records the time and opens MainActivity. Frozen or invalid accounts, and a tap on
 * the password link, go to password login and close this screen. The current fingerprint session
 * is kept in signal and cancelled in onDestroy.
 */
package com.talnevel.dzgplus.ui.account.login.fingerprint

import android.os.CancellationSignal
import android.widget.TextView
import com.dzgplus.finderprint.FingerManager
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.global.TransCode
import com.talnevel.dzgplus.ui.account.login.LoginKlhbActivity
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.ui.main.MainActivity
import com.talnevel.dzgplus.ui.single.login.SingleLoginContract
import com.talnevel.dzgplus.ui.single.login.SingleLoginPresenter
import com.talnevel.dzgplus.utils.AppPrefs
import com.talnevel.klehb.R
import org.jetbrains.anko.startActivity

/**
 * 指纹登录, started at app start when fingerprint login is on and the last login is recent: a read
 * finger logs in again with the phone and password saved at the last password login.
 */
class FingerprintAuthenticateActivity : UenBaseActivity(), SingleLoginContract.View {

    private val presenter: SingleLoginContract.Presenter by lazy { SingleLoginPresenter(this, this) }
    /**
     * Holds the session from the most recent authenticate call, the one onDestroy cancels.
     */
    private var signal: CancellationSignal? = null

    override fun getLayoutId(): Int = R.layout.account_activity_fingerprint

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "指纹登录"
        findViewById<TextView>(R.id.tvPwdLogin).setOnClickListener { toPasswordLogin() }
        // Tapping the tip starts a new attempt, for example after a failure message has been shown
        // there.
        findViewById<TextView>(R.id.tvFingerprintTip).setOnClickListener { authenticate() }
        // Authentication starts as soon as the screen is set up, without a tap.
        authenticate()
    }

    private fun authenticate() {
        val tip = findViewById<TextView>(R.id.tvFingerprintTip)
        tip.text = "请验证指纹"
        signal = FingerManager.authenticate(this, object : FingerManager.Callback {
            override fun onSucceeded() {
                presenter.tokenId(ParamServiceProvider.instance.paramService.queryPhoneInfo(TransCode.TOKEN_ID, AppPrefs.phone))
            }

            override fun onFailed(message: String) {
                tip.text = message
            }
        })
    }

    private fun toPasswordLogin() {
        startActivity<LoginKlhbActivity>()
        finish()
    }

    override fun showTokenId(tokenId: String) {
        val pwd = AppPrefs.password
        // The password goes into the request and also separately to presenter.login; the last
        // argument is fixed text.
        presenter.login(ParamServiceProvider.instance.paramService.loginByPhone(TransCode.LOGIN, AppPrefs.phone, pwd, tokenId, "获取不到"), pwd)
    }

    override fun loginResult(valid: Boolean) {
        // A false result keeps the user on this screen with a toast, free to retry the finger or
        // switch to password login.
        if (!valid) {
            showToast("抱歉," + getString(R.string.app_name) + "不支持此账户所绑定的设备")
            return
        }
        // lastTime is stamped before MainActivity starts, so the next recent-login test measures
        // from this login.
        AppPrefs.lastTime = System.currentTimeMillis()
        startActivity<MainActivity>()
        finish()
    }

    override fun userLoginFreeze() {
        showToast("您的账号已被冻结，请联系客服")
        toPasswordLogin()
    }

    override fun userLoginInvalid() {
        showToast("您的账号暂时无法登陆，请联系客服帮您解决")
        toPasswordLogin()
    }

    override fun showLoading() {
        showLoading(null, false)
    }

    override fun closeLoading() {
        dismissLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        signal?.cancel()
    }
}
