/*
 * Drives a login screen that signs a user in with phone and password or with phone and SMS code,
 * once an agreement toggle is ticked. On init it points the shared HTTP config at a fixed host,
 * marks the window secure, wires click and text listeners and attaches a custom on-screen keyboard
 * to both input fields. Password login takes two steps: loginByPassword asks the presenter for a
 * token id, the presenter calls back showTokenId, which logs in with the cached phone and
 * password, and loginResult then saves them and opens the main screen. The SMS path sends a code
 * through AccountModel and passes the phone on to GetCodeActivity. Freeze callbacks lead to a
 * hotline dialog built from a lazily created item list.
 */
package com.talnevel.dzgplus.ui.account.login

import android.content.Intent
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.talnevel.baselib.net.config.HttpConfigHolder
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.bodychecklib.util.common.ClickThrottle
import com.talnevel.dzgplus.AppConstants
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.bean.ServiceItem
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.AccountModel
import com.talnevel.dzgplus.global.H5Launcher
import com.talnevel.dzgplus.ui.account.register.RegisterAccountActivity
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.ui.main.MainActivity
import com.talnevel.dzgplus.ui.settings.ForgetLoginPwdActivity
import com.talnevel.dzgplus.ui.single.login.SingleLoginContract
import com.talnevel.dzgplus.ui.single.login.SingleLoginPresenter
import com.talnevel.dzgplus.ui.webview.AppUrls
import com.talnevel.dzgplus.utils.AppPrefs
import com.talnevel.dzgplus.utils.CallService
import com.talnevel.dzgplus.utils.RegexValidator
import com.talnevel.dzgplus.utils.view.ImageLoader
import com.talnevel.dzgplus.utils.view.TextViewDrawables
import com.talnevel.dzgplus.utils.view.ViewUtils
import com.talnevel.dzgplus.widget.dialog.AccountFreezeDialog
import com.talnevel.dzgplus.widget.dialog.BottomDialog
import com.talnevel.dzgplus.widget.dialog.DialogHelper
import com.talnevel.dzgplus.widget.dialog.HotlineDialog
import com.talnevel.dzgplus.widget.keyboard.SecureKeyboard
import com.talnevel.dzgplus.widget.sortlistview.ClearEditText
import com.talnevel.klehb.R
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Implements the presenter's View contract, so SingleLoginPresenter calls showTokenId,
 * loginResult, userLoginInvalid, userLoginFreeze and the loading hooks back on this activity; it
 * also receives touches on the two input fields.
 */
class LoginKlhbActivity : UenBaseActivity(), View.OnClickListener, View.OnTouchListener, SingleLoginContract.View {

    /**
     * Flipped only by tvSelect; both updateLoginButton and the login click test it, so the click
     * still refuses to proceed if it is false.
     */
    private var agreementChecked = false
    /**
     * Counts selections in the mode dialog; its parity picks the mode. First selection gives 1
     * (odd) and switches to code login; the second gives 2 (even) and switches back.
     */
    private var clickCount = 0
    /**
     * Chooses both the enable rule in updateLoginButton and which request the login button sends.
     */
    private var codeLoginMode = false
    /**
     * Cached when a request starts, because showTokenId and saveLoginAndEnter run later in
     * callbacks and read these values rather than the fields.
     */
    private var phone = ""
    private var password = ""
    /**
     * Created on the first freeze confirmation and reused afterwards.
     */
    private var serviceDialog: HotlineDialog? = null
    private var keyboard: SecureKeyboard? = null
    private var inputMethodManager: InputMethodManager? = null

    private val presenter: SingleLoginContract.Presenter by lazy { SingleLoginPresenter(this, this) }
    private val accountModel: AccountModel by lazy { AccountModel(this) }
    /**
     * The time item and the cancel item are always present; the phone item is added only when the
     * phone string is non-empty.
     */
    private val serviceList: ArrayList<ServiceItem> by lazy {
        arrayListOf<ServiceItem>().apply {
            val phone = ImageLoader.getString(mContext, R.string.service_phone)
            val content = ImageLoader.getString(mContext, R.string.service_time)

            add(ServiceItem(text = content))

            if (phone.isNotEmpty()) {
                // The four-character prefix before the number is what showCallDialog strips with
                // subSequence(4); for "电话: 12345" it yields "12345".
                val string: CharSequence = "电话: $phone"
                val spannable = SpannableString(string)
                // The colour span starts at index 3, just after the colon, so it covers the
                // separating space and the number.
                spannable.setSpan(ForegroundColorSpan(
                    ImageLoader.getColor(mContext, R.color.colorAccent)
                ), 3, spannable.length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                add(ServiceItem(spannableText = spannable))
            }

            add(ServiceItem(text = "取消", textColor = "#FF7231"))
        }
    }

    override fun getLayoutId(): Int = R.layout.account_activity_klhb_login

    /**
     * Listeners are attached before the saved phone is filled in, so setText fires
     * LoginTextWatcher and the button state is computed at once.
     */
    override fun init() {
        // Set production host
        HttpConfigHolder.getConfig()?.apply {
            // Only setBaseUrl is guarded; if it throws, the exception is printed and host and
            // ports are still set.
            try {
                setBaseUrl("https://" + "prod.example")
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
            setHost("prod.example")
            setHttpPort(-1)
            setHttpsPort(-1)
        }.let { HttpConfigHolder.setConfig(this, it) }

        // FLAG_SECURE keeps the window contents out of screenshots and non-secure displays.
        window.setFlags(
            android.view.WindowManager.LayoutParams.FLAG_SECURE,
            android.view.WindowManager.LayoutParams.FLAG_SECURE
        )

        // Kept so click handlers can close the system IME before they navigate away or send a
        // request.
        inputMethodManager = getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Bind click listeners
        findViewById<TextView>(R.id.tvRegister).setOnClickListener(this)
        findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        findViewById<TextView>(R.id.tvForgetPwd).setOnClickListener(this)
        // Only this lookup uses a safe call, so init continues if the layout has no such view.
        findViewById<TextView>(R.id.tvCodeLogin)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_userInfo_to_privacy).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_userInfo_to_detail).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSelect).setOnClickListener(this)

        // Each field gets its own watcher; both only recompute the button state, and the password
        // one also throttles.
        findViewById<ClearEditText>(R.id.etPhone).addTextChangedListener(LoginTextWatcher())
        findViewById<ClearEditText>(R.id.etPwd).addTextChangedListener(LoginTextWatcher())

        setupKeyboard()

        // Pre-fill saved phone
        if (AppPrefs.phone.isNotEmpty()) {
            findViewById<ClearEditText>(R.id.etPhone).setText(AppPrefs.phone)
        }

        setupEnvironmentSwitch()
    }

    override fun onClick(v: View?) {
        // Matches v by equality against freshly looked-up views, so each branch depends on these
        // ids existing in the current layout.
        when (v) {
            findViewById<TextView>(R.id.tvRegister) -> {
                inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0)
                hideKeyboard()
                // Request code 100 is the one onActivityResult checks; a RESULT_OK return finishes
                // this screen.
                startActivityForResult<RegisterAccountActivity>(100)
            }

            findViewById<TextView>(R.id.tv_userInfo_to_privacy) -> {
                H5Launcher.INSTANCE.openWebPage(this, "隐私政策", AppUrls.INSTANCE.privacyUrl)
            }

            findViewById<TextView>(R.id.tv_userInfo_to_detail) -> {
                H5Launcher.INSTANCE.openWebPage(this, "注册协议", AppConstants.getAgreementUrl())
            }

            findViewById<TextView>(R.id.tvSelect) -> {
                // Flips the state and its icon, then re-runs updateLoginButton so the button
                // follows the new agreement value.
                agreementChecked = !agreementChecked
                if (agreementChecked) {
                    TextViewDrawables.setDrawableStart(
                        findViewById<TextView>(R.id.tvSelect),
                        TextViewDrawables.getDrawable(this, R.drawable.agreement_checked)
                    )
                } else {
                    TextViewDrawables.setDrawableStart(
                        findViewById<TextView>(R.id.tvSelect),
                        TextViewDrawables.getDrawable(this, R.drawable.agreement_nochecked)
                    )
                }
                updateLoginButton()
            }

            findViewById<Button>(R.id.btnLogin) -> {
                // Checked before either mode so that no request goes out without agreement.
                if (!agreementChecked) {
                    Toast.makeText(this, "请先阅读并勾选《用户隐私协议》和《用户协议》", Toast.LENGTH_SHORT).show()
                    return
                }
                if (codeLoginMode) {
                    // Inner spaces are stripped before validation, so "138 0000 0000" is tested as
                    // "13800000000".
                    val phoneStr = findViewById<ClearEditText>(R.id.etPhone).getText().toString().trim().replace(" ", "")
                    if (phoneStr.isBlank()) {
                        Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (!RegexValidator.isValidMobile(phoneStr)) {
                        Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show()
                        return
                    }
                    requestSmsCode()
                } else {
                    // Both the system IME and the secure keyboard are closed before the two-step
                    // password login starts.
                    inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0)
                    hideKeyboard()
                    loginByPassword()
                }
            }

            findViewById<TextView>(R.id.tvForgetPwd) -> {
                inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0)
                hideKeyboard()
                startActivity<ForgetLoginPwdActivity>()
            }

            findViewById<TextView>(R.id.tvCodeLogin) -> {
                // A new dialog is built on every tap; its label comes from clickCount, so it
                // always offers the mode that is not active.
                val selectDialog = BottomDialog(this, R.layout.dialog_login_select)
                selectDialog.setupView { dialog: BottomDialog, view: View ->
                    val tvCancel = view.findViewById<TextView>(R.id.tvDialogCancel)
                    val tvLoginByCode = view.findViewById<TextView>(R.id.tvLoginByCode)

                    tvLoginByCode.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Incremented before the parity test, so the test sees the new count.
                            clickCount++
                            if (clickCount % 2 != 0) {
                                // In code mode the password row and its divider are hidden, and
                                // updateLoginButton stops requiring a password.
                                ViewUtils.hide(findViewById<LinearLayout>(R.id.ll_pwd_area))
                                ViewUtils.hide(findViewById<View>(R.id.line_pwd_area))
                                dialog.dismiss()
                                codeLoginMode = true
                                updateLoginButton()
                            } else {
                                ViewUtils.show(findViewById<LinearLayout>(R.id.ll_pwd_area))
                                ViewUtils.show(findViewById<View>(R.id.line_pwd_area))
                                dialog.dismiss()
                                codeLoginMode = false
                                updateLoginButton()
                            }
                        }
                    })

                    tvLoginByCode.setText(if (clickCount % 2 != 0) "密码登录" else "验证码登录")

                    tvCancel.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dialog.dismiss()
                        }
                    })
                }.show()
            }
        }
    }

    private fun setupEnvironmentSwitch() {
        // With this value fixed to hostProduction, the first branch runs and the radio group is
        // hidden; the listener below is attached either way.
        val switchHttpManagerValue = "hostProduction"
        com.socks.library.KLog.d("switchHttpManager", switchHttpManagerValue)

        if (switchHttpManagerValue != "hostTest" && switchHttpManagerValue != "hostUat") {
            ViewUtils.hide(findViewById<RadioGroup>(R.id.enviromentRg))
        } else {
            ViewUtils.show(findViewById<RadioGroup>(R.id.enviromentRg))
            if (switchHttpManagerValue == "hostTest") {
                findViewById<RadioButton>(R.id.devRp).setChecked(true)
            } else if (switchHttpManagerValue == "hostUat") {
                findViewById<RadioButton>(R.id.preRp).setChecked(true)
            }
        }

        findViewById<RadioGroup>(R.id.enviromentRg).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when (checkedId) {
                    R.id.devRp -> setHost("test.example")
                    R.id.preRp -> setHost("uat.example")
                }
            }
        })
    }

    /**
     * Repeats the init config block for the given host, so requests made after a radio change use
     * that host.
     */
    private fun setHost(host: String) {
        HttpConfigHolder.getConfig()?.apply {
            try {
                setBaseUrl("https://" + host)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
            setHost(host)
            setHttpPort(-1)
            setHttpsPort(-1)
        }.let { HttpConfigHolder.setConfig(this, it) }
    }

    private fun requestSmsCode() {
        // Stored in the field so the success callback can pass it to GetCodeActivity under the
        // "phone" extra.
        phone = findViewById<ClearEditText>(R.id.etPhone).getText().toString().trim().replace(" ", "")
        val parameters = ParamServiceProvider.instance.paramService.sendVerifyCode(phone, "100005")
        accountModel.sendVerificationCode(parameters, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                showLoading()
            }

            override fun onSuccess(response: String) {
                hideLoading()
                this@LoginKlhbActivity.startActivity<GetCodeActivity>("phone" to phone)
                Toast.makeText(this@LoginKlhbActivity, "短信验证码发送成功", Toast.LENGTH_SHORT).show()
            }

            override fun onError(apiException: ApiException) {
                hideLoading()
                // The exception's toString() is used directly as the toast text.
                showToast(apiException.toString())
            }
        })
    }

    override fun showLoading() {
        // Delegates to the base overload with a null message and false.
        showLoading(null, false)
    }

    override fun closeLoading() {
        hideLoading()
    }

    /**
     * Presenter callback that follows tokenId(); uses phone and password cached by
     * loginByPassword, and passes the password to login separately as well.
     */
    override fun showTokenId(tokenId: String) {
        val parameters = ParamServiceProvider.instance.paramService.loginByPhone("199002", phone, password, tokenId, "获取不到")
        presenter.login(parameters, password)
    }

    override fun loginResult(isPass: Boolean) {
        // A false result shows a toast and leaves the user on this screen with nothing saved.
        if (!isPass) {
            ViewUtils.showToast("抱歉," + getString(R.string.app_name) + "不支持此账户所绑定的设备")
            return
        }
        saveLoginAndEnter()
    }

    override fun userLoginInvalid() {
        ViewUtils.showToast("您的账号暂时无法登陆，请联系客服帮您解决")
    }

    override fun userLoginFreeze() {
        // Confirming the freeze dialog opens the hotline list, whose phone item leads to the call
        // dialog.
        val freezeDialog = AccountFreezeDialog()
        freezeDialog.setListener(object : AccountFreezeDialog.AccountFreezeListener {
            override fun onConfirm() {
                showServiceListDialog()
            }
        })
        freezeDialog.show(supportFragmentManager, "AccountFreezeDialog")
    }

    /**
     * Code mode needs an 11-character phone and agreement; password mode also needs a password of
     * at least 6 characters. Length is measured after trimming and removing spaces, and digits are
     * not checked here.
     */
    fun updateLoginButton() {
        val phoneStr = findViewById<ClearEditText>(R.id.etPhone).getText().toString().trim().replace(" ", "")
        val pwdStr = findViewById<ClearEditText>(R.id.etPwd).getText().toString().trim().replace(" ", "")

        if (codeLoginMode) {
            findViewById<Button>(R.id.btnLogin).setEnabled(phoneStr.isNotEmpty() && phoneStr.length == 11 && agreementChecked)
        } else {
            findViewById<Button>(R.id.btnLogin).setEnabled(
                phoneStr.isNotEmpty() && phoneStr.length == 11 && pwdStr.isNotEmpty() && pwdStr.length >= 6 && agreementChecked
            )
        }
    }

    private fun loginByPassword() {
        // First step of password login: the fields are cached, then the phone is queried for a
        // token id, which arrives through showTokenId.
        phone = findViewById<ClearEditText>(R.id.etPhone).getText().toString().trim().replace(" ", "")
        password = findViewById<ClearEditText>(R.id.etPwd).getText().toString().trim().replace(" ", "")
        val parameters = ParamServiceProvider.instance.paramService.queryPhoneInfo("199006", phone)
        presenter.tokenId(parameters)
    }

    private fun saveLoginAndEnter() {
        // Persists the credentials used for this login, resets errorCount and clears the freeze
        // flag.
        AppPrefs.phone = phone
        AppPrefs.password = password
        AppPrefs.errorCount = 0

        if (AppPrefs.isFreeze) {
            AppPrefs.isFreeze = false
        }

        AppPrefs.lastTime = System.currentTimeMillis()
        startActivity<MainActivity>()
        // finish() removes the login screen, so back from MainActivity does not return here.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the registration request with RESULT_OK closes this screen; other results are
        // ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish()
        }
    }

    private fun showServiceListDialog() {
        // The first call creates, configures and shows the dialog; later calls only show the
        // existing instance.
        if (serviceDialog == null) {
            serviceDialog = HotlineDialog(this)
            serviceDialog?.show()
            serviceDialog?.setTitle(false, "")
            serviceDialog?.setCanceledOnTouchOutside(true)
            serviceDialog?.setItems(serviceList)
            serviceDialog?.setOnOptionSelectedListener(object : HotlineDialog.OnOptionSelectedListener {
                override fun onOptionSelected(item: ServiceItem, position: Int) {
                    showCallDialog(item)
                }
            })
        }
        serviceDialog?.show()
    }

    private fun showCallDialog(item: ServiceItem?) {
        // Items without spannableText, or a null item, give an empty number.
        val phone = item?.spannableText?.let { it.subSequence(4, it.length).toString() } ?: ""
        DialogHelper.show {
            activity = this@LoginKlhbActivity
            content = "\n客服热线\n拨打 $phone \n "
            negativeText = "取消"
            positiveText = "呼叫"
            onConfirm = { dialPhoneNumber(phone) }
        }
    }

    private fun dialPhoneNumber(phoneNumber: String) {
        CallService.checkPermissAndCall(this, phoneNumber, 122)
    }

    /**
     * Both fields route touches to onTouch, which binds them to the secure keyboard.
     */
    private fun setupKeyboard() {
        keyboard = SecureKeyboard(this, findViewById<LinearLayout>(R.id.input_keyboard))
        keyboard?.setTitle("安全键盘")
        keyboard?.setCancelable(false)
        findViewById<ClearEditText>(R.id.etPhone).setOnTouchListener(this)
        findViewById<ClearEditText>(R.id.etPwd).setOnTouchListener(this)
    }

    private fun hideKeyboard() {
        // Hides only when the keyboard reports it is showing.
        if (keyboard?.isShowing() == true) {
            keyboard?.hide()
        }
    }

    override fun onStop() {
        super.onStop()
        // The password field is cleared whenever the screen stops; the watcher then runs and
        // disables the button in password mode.
        findViewById<ClearEditText>(R.id.etPwd).setText("")
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Acts only on ACTION_UP and always returns false, so the field still gets its normal
        // touch handling.
        if (event?.action == MotionEvent.ACTION_UP) {
            when {
                v == findViewById<ClearEditText>(R.id.etPhone) -> {
                    keyboard?.showKeyboard(0)
                    // Switch the keyboard over when another field currently owns it
                    if (keyboard != null && keyboard?.currentEditText != null && v?.id != keyboard?.currentEditText?.id) {
                        keyboard?.showFor(v as EditText, 2, -1)
                        return false
                    }
                    if (keyboard != null && keyboard?.currentEditText == null) {
                        keyboard?.showFor(v as EditText, 2, -1)
                        return false
                    }
                    keyboard?.setEditText(v as EditText)
                }

                v == findViewById<ClearEditText>(R.id.etPwd) -> {
                    keyboard?.showKeyboard(1)
                    if (keyboard != null && keyboard?.currentEditText != null && v?.id != keyboard?.currentEditText?.id) {
                        keyboard?.showFor(v as EditText, 6, -1)
                        return false
                    }
                    if (keyboard != null && keyboard?.currentEditText == null) {
                        keyboard?.showFor(v as EditText, 6, -1)
                        return false
                    }
                    keyboard?.setEditText(v as EditText)
                }
            }
        }
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Back first closes a visible secure keyboard; otherwise it finishes the screen. Both
            // cases consume the event.
            KeyEvent.KEYCODE_BACK -> {
                if (keyboard?.isShowing() == true) {
                    keyboard?.hide()
                    return true
                }
                finish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initToolbar() {}

    override fun showToast(msg: String?) {
        // A null message shows nothing.
        msg?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    private inner class LoginTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        /**
         * The Editable is compared with the password field's own Editable, so only password edits
         * trigger the 50 ms throttle.
         */
        override fun afterTextChanged(s: Editable?) {
            updateLoginButton()
            if (s == findViewById<ClearEditText>(R.id.etPwd).getEditableText()) {
                ClickThrottle.throttle(this@LoginKlhbActivity, 50L)
            }
        }
    }

    companion object
}
