/*
 * Runs the login screen, where a phone number is combined with either a password or an SMS code; a
 * bottom dialog switches between the two modes. Both fields are typed through a SecureKeyboard
 * that onTouch binds, and InputWatcher re-evaluates the login button after every edit. Password
 * login takes two steps: requestPasswordLogin captures phone and password and asks the presenter
 * for a token id, then showTokenId builds the login request. loginResult then either rejects the
 * account or saves the login to AppPrefs and opens MainActivity. SMS mode sends a verification
 * code and opens GetCodeActivity, and init and applyHost rewrite the shared HTTP config.
 */
package com.talnevel.dzgplus.ui.account.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import io.reactivex.disposables.Disposable
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.net.config.HttpConfigHolder
import com.talnevel.bodychecklib.util.common.ClickThrottle
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.model.AccountModel
import com.talnevel.dzgplus.data.bean.ServiceItem
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.ui.single.login.SingleLoginContract
import com.talnevel.dzgplus.ui.single.login.SingleLoginPresenter
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.ui.main.MainActivity
import com.talnevel.dzgplus.ui.settings.ForgetLoginPwdActivity
import com.talnevel.dzgplus.ui.account.register.RegisterAccountActivity
import com.talnevel.dzgplus.utils.AppPrefs
import com.talnevel.dzgplus.utils.PhoneDialer
import com.talnevel.dzgplus.utils.RegexValidator
import com.talnevel.dzgplus.utils.view.ImageLoader
import com.talnevel.dzgplus.utils.view.ViewUtils
import com.talnevel.dzgplus.widget.dialog.AccountFreezeDialog
import com.talnevel.dzgplus.widget.dialog.BottomDialog
import com.talnevel.dzgplus.widget.dialog.DialogHelper
import com.talnevel.dzgplus.widget.dialog.HotlineDialog
import com.talnevel.dzgplus.widget.keyboard.SecureKeyboard
import com.talnevel.klehb.R
import kotlinx.android.synthetic.main.account_activity_login.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class LoginActivity : UenBaseActivity(), View.OnClickListener, View.OnTouchListener, SingleLoginContract.View {

    /**
     * Counts taps on the login-type option in the bottom dialog. An odd count means SMS-code mode,
     * so taps 1 and 3 enter it and taps 2 and 4 leave it.
     */
    private var clickCount: Int = 0
    /**
     * When true, btnLogin requests an SMS code instead of logging in, and updateLoginButton checks
     * only the phone number.
     */
    private var codeLoginMode = false

    /**
     * Created on first use with this activity as both context and view, so the presenter's results
     * come back through the SingleLoginContract.View overrides below.
     */
    private val loginPresenter: SingleLoginContract.Presenter by lazy { SingleLoginPresenter(this, this) }
    private val accountModel by lazy { AccountModel(this) }

    /**
     * Captured from the fields when a request starts and read again by later callbacks:
     * showTokenId, saveLoginAndEnterMain and the GetCodeActivity extra.
     */
    private var phone: String = ""
    private var password: String = ""
    /**
     * Built on the first showServiceDialog call and reused afterwards.
     */
    private var serviceDialog: HotlineDialog? = null

    /**
     * Built once on first access from resources. It holds the service time line, then a coloured
     * phone line only when the phone resource is non-empty, then a cancel entry.
     */
    private val serviceList: ArrayList<ServiceItem> by lazy {
        val items = ArrayList<ServiceItem>()
        val phone: String = ImageLoader.getString(mContext, R.string.service_phone)
        val timeRange: String = ImageLoader.getString(mContext, R.string.service_time)
        items.add(ServiceItem(text = timeRange))
        if (phone.isNotEmpty()) {
            val str = "电话: $phone"
            val spannableString = SpannableString(str)
            val color = ImageLoader.getColor(mContext, R.color.colorAccent)
            val colorSpan = ForegroundColorSpan(color)
            // The span runs from index 3 to the end. With "电话: 123", index 3 is the space, so the
            // space and the number are coloured and the label keeps the default colour.
            spannableString.setSpan(colorSpan, 3, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            items.add(ServiceItem(spannableText = spannableString))
        }
        items.add(ServiceItem(text = "取消", textColor = "#FF7231"))
        items
    }

    private var inputMethodManager: InputMethodManager? = null

    private var keyboard: SecureKeyboard? = null

    override fun getLayoutId(): Int = R.layout.account_activity_login

    override fun init() {
        // setBaseUrl can throw IllegalAccessException. The exception is only printed, so the host
        // and timeouts below are still applied.
        val config = HttpConfigHolder.getConfig()
        if (config != null) {
            try {
                config.setBaseUrl("https://hk.host.example")
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
            config.setHost("hk.host.example")
            config.setConnectTimeout(-1)
            config.setReadTimeout(-1)
        }
        // Registers the adjusted config with this context; applyHost repeats the same sequence for
        // other hosts.
        HttpConfigHolder.setConfig(this, config)
        // FLAG_SECURE: keep the login screen out of screenshots and recents
        window.setFlags(8192, 8192)
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        tvRegister.setOnClickListener(this)
        btnClearPhone.setOnClickListener(this)
        btnPwdVisible.setOnClickListener(this)
        btnClearPwd.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        tvForgetPwd.setOnClickListener(this)
        tvCodeLogin?.setOnClickListener(this)
        // Each field gets its own watcher instance. afterTextChanged tells them apart by comparing
        // the edited text with etPwd's editable.
        etPhone.addTextChangedListener(InputWatcher())
        etPwd.addTextChangedListener(InputWatcher())
        initKeyboard()
        // The saved phone is restored after the watchers are attached, so this setText also runs
        // updateLoginButton with the restored number.
        if (AppPrefs.phone.isNotEmpty()) {
            etPhone.setText(AppPrefs.phone)
        }
        initEnvironmentSwitch()
    }

    override fun initViews() { /* handled in init() */ }

    override fun onClick(v: View?) {
        when (v) {
            tvRegister -> {
                // Both the system input method and the secure keyboard are hidden before leaving.
                // Request code 100 is the one matched in onActivityResult.
                inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0)
                hideKeyboard()
                startActivityForResult<RegisterAccountActivity>(100)
            }
            btnClearPhone -> {
                etPhone.setText("")
                hideKeyboard()
            }
            btnPwdVisible -> {
                // isActivated marks the password as currently shown. When set, the field returns
                // to a hidden password type; when clear, it becomes a visible password. Either way
                // the caret is moved after the last character.
                val selected = btnPwdVisible.isActivated
                if (btnPwdVisible.isActivated) {
                    etPwd.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    etPwd.setSelection(etPwd.length())
                } else {
                    etPwd.inputType =
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    etPwd.setSelection(etPwd.length())
                }
                // Flipped last, using the value read before the branch.
                btnPwdVisible.isActivated = !selected
            }
            btnClearPwd -> {
                etPwd.setText("")
                hideKeyboard()
            }
            btnLogin -> {
                if (codeLoginMode) {
                    // SMS mode validates here rather than in requestSmsCode. Spaces are stripped,
                    // and an empty number or one that fails RegexValidator.isValidMobile shows a
                    // toast and returns without a request.
                    val rawPhone = etPhone.text.toString().trim().replace(" ", "")
                    if (rawPhone.isBlank()) { Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show(); return }
                    if (!RegexValidator.isValidMobile(rawPhone)) { Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show(); return }
                    requestSmsCode()
                } else {
                    // No local check happens here; updateLoginButton enables the button only for
                    // an 11-character phone and a password of at least 6 characters.
                    inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0)
                    hideKeyboard()
                    requestPasswordLogin()
                }
            }
            tvForgetPwd -> {
                inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0)
                hideKeyboard()
                startActivity<ForgetLoginPwdActivity>()
            }
            tvCodeLogin -> {
                BottomDialog(this, R.layout.dialog_login_select)
                    .setupView { dialog, view ->
                        val cancel = view.findViewById<TextView>(R.id.tvDialogCancel)
                        val loginType = view.findViewById<TextView>(R.id.tvLoginByCode)
                        loginType.setOnClickListener {
                            // The count is raised before it is tested, so the new parity selects
                            // the new mode. For example, 0 -> 1 hides etPwd and enters SMS mode,
                            // and 1 -> 2 shows it again and returns to password mode.
                            clickCount++
                            if (clickCount % 2 != 0) {
                                ViewUtils.hide(etPwd)
                                dialog.dismiss()
                                codeLoginMode = true
                                updateLoginButton()
                            } else {
                                ViewUtils.show(etPwd)
                                dialog.dismiss()
                                codeLoginMode = false
                                updateLoginButton()
                            }
                        }
                        // The label offers the mode a tap would switch to, using the parity at the
                        // moment the dialog opens.
                        loginType.text = if (clickCount % 2 != 0) "密码登录" else "验证码登录"
                        cancel.setOnClickListener(HideDialogClickListener(dialog))
                    }.show()
            }
            else -> {}
        }
    }

    private fun initEnvironmentSwitch() {
        // build-time host flavour; the environment switch is shown only on test and uat builds
        val buildHost = "hostProduction"
        if (buildHost != "hostTest" && buildHost != "hostUat") {
            ViewUtils.hide(enviromentRg)
        } else {
            ViewUtils.show(enviromentRg)
            if (buildHost == "hostTest") {
                devRp.isChecked = true
            } else if (buildHost == "hostUat") {
                preRp.isChecked = true
            }
        }
        // Choosing a radio button points the HTTP config at the matching host through applyHost.
        enviromentRg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.devRp -> { applyHost("test.host.example") }
                R.id.preRp -> { applyHost("bjhk-uat.host.example") }
                else -> {}
            }
        }
    }

    private fun applyHost(host: String) {
        val config = HttpConfigHolder.getConfig()
        if (config != null) {
            try {
                config.setBaseUrl("https://$host")
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
            config.setHost(host)
            config.setConnectTimeout(-1)
            config.setReadTimeout(-1)
        }
        HttpConfigHolder.setConfig(this, config)
    }

    /**
     * Relies on onClick having already validated the phone. Progress is shown on start and
     * dismissed on both success and error.
     */
    private fun requestSmsCode() {
        phone = etPhone.text.toString().trim().replace(" ", "")
        val params = ParamServiceProvider.instance.getParamService()
            .sendVerifyCode(phone, "100005")
        accountModel.sendVerificationCode(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                showProgress()
            }
            override fun onSuccess(t: String) {
                dismissLoading()
                // The cleaned phone is passed to GetCodeActivity under the key "phone".
                this@LoginActivity.startActivity<GetCodeActivity>("phone" to phone)
                Toast.makeText(this@LoginActivity, "短信验证码发送成功", Toast.LENGTH_SHORT).show()
            }
            override fun onError(throwable: ApiException) {
                dismissLoading()
                showToast(throwable.toString())
            }
        })
    }

    override fun showLoading() { showProgress() }

    // region SingleLoginContract.View
    override fun closeLoading() { dismissLoading() }

    /**
     * Second step of password login. The received token id is combined with the phone and password
     * captured in requestPasswordLogin, and the password is also passed to the presenter beside
     * the built params.
     */
    override fun showTokenId(tokenId: String) {
        val params = ParamServiceProvider.instance.getParamService()
            .loginByPhone("199002", phone, password, tokenId, "获取不到")
        loginPresenter.login(params, password)
    }

    /**
     * A false flag shows a toast naming the app and saves nothing. Only a true flag stores the
     * login and moves on.
     */
    override fun loginResult(isRollZero: Boolean) {
        if (!isRollZero) {
            val appName = getString(R.string.app_name)
            ViewUtils.showToast("抱歉,${appName}不支持此账户所绑定的设备")
            return
        }
        saveLoginAndEnterMain()
    }

    override fun userLoginInvalid() {
        ViewUtils.showToast("您的账号暂时无法登陆，请联系客服帮您解决")
    }

    /**
     * Confirming the freeze dialog opens the customer service list.
     */
    override fun userLoginFreeze() {
        val dialog = AccountFreezeDialog().apply {
            setListener(object : AccountFreezeDialog.AccountFreezeListener {
                override fun onConfirm() { showServiceDialog() }
            })
        }
        dialog.show(supportFragmentManager, "AccountFreezeDialog")
    }

    /**
     * A null message shows nothing.
     */
    override fun showToast(msg: String?) {
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }
    // endregion

    private inner class InputWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* no-op */ }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { /* no-op */ }
        /**
         * Runs after every edit of either field, so the button state follows the current text.
         * Only password edits also call ClickThrottle with 50 ms.
         */
        override fun afterTextChanged(s: Editable) {
            updateLoginButton()
            if (s == etPwd.editableText) {
                ClickThrottle.throttle(this@LoginActivity, 50L)
            }
        }
    }

    /**
     * Spaces are removed before measuring, so "138 0000 0000" counts as 11 characters. With that
     * phone, SMS mode enables the button, while password mode also needs a password of 6 or more
     * characters, such as "abc123".
     */
    fun updateLoginButton() {
        val pwd = etPwd.text.toString().trim().replace(" ", "")
        val curPhone = etPhone.text.toString().trim().replace(" ", "")
        if (codeLoginMode) {
            btnLogin.isEnabled = curPhone.isNotEmpty() && curPhone.length == 11
        } else {
            btnLogin.isEnabled = curPhone.isNotEmpty() && curPhone.length == 11 &&
                pwd.isNotEmpty() && pwd.length >= 6
        }
    }

    /**
     * First step of password login. It stores phone and password in the fields that showTokenId
     * reads later, then asks the presenter for a token id.
     */
    private fun requestPasswordLogin() {
        phone = etPhone.text.toString().trim().replace(" ", "")
        password = etPwd.text.toString().trim().replace(" ", "")
        val params = ParamServiceProvider.instance.getParamService()
            .queryPhoneInfo("199006", phone)
        loginPresenter.tokenId(params)
    }

    /**
     * Stores the login in AppPrefs, resets the error count, clears the freeze flag if set and
     * records the time. It then finishes, so back from MainActivity does not return here.
     */
    private fun saveLoginAndEnterMain() {
        AppPrefs.phone = phone
        AppPrefs.password = password
        AppPrefs.errorCount = 0
        if (AppPrefs.isFreeze) AppPrefs.isFreeze = false
        AppPrefs.lastTime = System.currentTimeMillis()
        startActivity<MainActivity>()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 is the one used to open RegisterAccountActivity, so a successful
        // registration also closes the login screen.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) finish()
    }

    private fun showServiceDialog() {
        // Created and configured once; later calls only show the existing dialog.
        if (serviceDialog == null) {
            serviceDialog = HotlineDialog(this).apply {
                show()
                setTitle(false, "")
                setCanceledOnTouchOutside(true)
                setItems(serviceList)
                setOnOptionSelectedListener(object : HotlineDialog.OnOptionSelectedListener {
                    override fun onOptionSelected(item: ServiceItem, position: Int) {
                        showHotlineDialog(item)
                    }
                })
            }
        }
        serviceDialog?.show()
    }

    private fun showHotlineDialog(item: ServiceItem?) {
        // drop the "电话" prefix of the styled line to get the bare number
        val phone: String = item?.spannableText?.let { it.subSequence(2, it.length).toString() } ?: ""
        DialogHelper.show {
            activity = this@LoginActivity
            content = "\n客服热线\n拨打 $phone \n "
            negativeText = "取消"
            positiveText = "呼叫"
            // The text taken from the styled line is handed to PhoneDialer unchanged, together
            // with request code 122.
            onConfirm = { callServicePhone(phone) }
        }
    }

    private fun callServicePhone(phone: String) {
        PhoneDialer.dialWithPermission(this, phone, 122)
    }

    /**
     * Ties the keyboard to the input_keyboard view. Both fields send their touches to onTouch,
     * which binds the keyboard to the touched field.
     */
    private fun initKeyboard() {
        keyboard = SecureKeyboard(this, input_keyboard)
        keyboard?.setTitle("安全键盘")
        keyboard?.setCancelable(false)
        etPhone.setOnTouchListener(this)
        etPwd.setOnTouchListener(this)
    }

    private fun hideKeyboard() {
        if (keyboard?.isShowing() == true) {
            keyboard?.hide()
        }
    }

    override fun onStop() {
        super.onStop()
        // Clears the visible password whenever the activity stops. The password member keeps the
        // last submitted value.
        etPwd.setText("")
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Acts only on ACTION_UP. If the keyboard has no current field, or a different one,
        // showFor binds it to the touched field with that field's arguments; otherwise setEditText
        // reattaches the same field.
        if (event != null && event.action == MotionEvent.ACTION_UP) {
            val kb = keyboard
            when (v) {
                etPhone -> {
                    kb?.showKeyboard(0)
                    if (kb?.currentEditText == null || kb.currentEditText?.id != v?.id) {
                        kb?.showFor(v as EditText, 2, -1)
                    } else {
                        kb.setEditText(v as EditText)
                    }
                }
                etPwd -> {
                    kb?.showKeyboard(1)
                    if (kb?.currentEditText == null || kb.currentEditText?.id != v?.id) {
                        kb?.showFor(v as EditText, 6, -1)
                    } else {
                        kb.setEditText(v as EditText)
                    }
                }
                else -> {}
            }
        }
        // Returning false lets the EditText still handle the touch itself.
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first closes a visible secure keyboard and consumes the event. Otherwise it
        // finishes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val kb = keyboard
            if (kb != null && kb.isShowing()) { kb.hide(); return true }
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
