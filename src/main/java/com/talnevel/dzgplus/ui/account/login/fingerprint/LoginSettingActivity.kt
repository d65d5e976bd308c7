/*
 * The checkbox starts from AppPrefs.isGestureFingerprintLogin. A click that unchecks it saves
 * false at once. A click that checks it is undone and a fingerprint read begins; only a successful
 * read saves true and ticks the box again. Messages from the read appear in the tip, and the
 * session is cancelled when the screen is destroyed.
 */
package com.talnevel.dzgplus.ui.account.login.fingerprint

import android.os.CancellationSignal
import android.widget.CheckBox
import android.widget.TextView
import com.dzgplus.finderprint.FingerManager
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.AppPrefs
import com.talnevel.klehb.R

/**
 * 登录设置 (from settings, on devices with a fingerprint sensor): fingerprint login is turned on
 * only after a finger has been read; turning it off needs none.
 */
class LoginSettingActivity : UenBaseActivity() {

    private var signal: CancellationSignal? = null

    override fun getLayoutId(): Int = R.layout.account_activity_login_setting

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "登录设置"
        val box = findViewById<CheckBox>(R.id.cbFingerprintLogin)
        val tip = findViewById<TextView>(R.id.tvFingerprintTip)
        box.isChecked = AppPrefs.isGestureFingerprintLogin
        box.setOnClickListener {
            if (!box.isChecked) {
                AppPrefs.isGestureFingerprintLogin = false
                return@setOnClickListener
            }
            // The tick is withdrawn until the finger is read, so a failed or abandoned read leaves
            // the setting off.
            box.isChecked = false
            tip.text = "请验证指纹"
            signal = FingerManager.authenticate(this, object : FingerManager.Callback {
                override fun onSucceeded() {
                    AppPrefs.isGestureFingerprintLogin = true
                    box.isChecked = true
                    tip.text = "指纹登录已开启"
                }

                override fun onFailed(message: String) {
                    tip.text = message
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        signal?.cancel()
    }
}
