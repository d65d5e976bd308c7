/*
 * Runs the SMS-code step of phone login: it shows the masked number from the launching intent,
 * holds off new code requests during a countdown, and logs in once six digits are typed. A full
 * code triggers requestToken, whose parsed TOKENID is stored in token and passed to login. A
 * successful login saves session prefs, fills User and opens MainActivity if the bound terminal is
 * supported. Some login failures open a freeze dialog that leads to a hotline list and then a call
 * prompt. The timer, the phone number, the lazily built account model and the hotline list are
 * shared across these steps.
 */
package com.talnevel.dzgplus.ui.account.login

import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.Toast
import com.socks.library.KLog
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.baselib.utils.xml.SaxParser
import com.talnevel.bodychecklib.util.view.KeyboardUtils
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.bean.ServiceItem
import com.talnevel.dzgplus.data.cache.AccountInfo
import com.talnevel.dzgplus.data.account.User
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.AccountModel
import com.talnevel.dzgplus.data.response.LoginResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.ui.main.MainActivity
import com.talnevel.dzgplus.utils.AppPrefs
import com.talnevel.dzgplus.utils.CallService
import com.talnevel.dzgplus.utils.RegexValidator
import com.talnevel.dzgplus.utils.view.ActivityColorUtils
import com.talnevel.dzgplus.utils.view.ImageLoader
import com.talnevel.dzgplus.utils.view.ViewUtils
import com.talnevel.dzgplus.widget.dialog.AccountFreezeDialog
import com.talnevel.dzgplus.widget.dialog.DialogHelper
import com.talnevel.dzgplus.widget.dialog.HotlineDialog
import com.talnevel.klehb.R
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.account_activity_get_code.*
import org.jetbrains.anko.startActivity

class GetCodeActivity : UenBaseActivity() {

    /**
     * Counts down 60 seconds in one-second ticks. It is started in init and again after each
     * successful resend, and cancelled in onDestroy.
     */
    private val timer by lazy { TimeCount(60000, 1000) }

    override fun getLayoutId() = R.layout.account_activity_get_code


    companion object {
        /**
         * Request code handed to CallService when dialing a hotline number.
         */
        private const val CODE_CALL_PHONE = 122
    }

    override fun initData() {
        // This is null when the intent has no "phone" extra, and every later request uses this
        // value.
        phoneNumber = intent.getStringExtra("phone")
        tv_phone_info.text = " " + ViewUtils.maskPhone(phoneNumber)
    }

    override fun init() {
        // Started at once because arriving here means a code was just sent, so resending is locked
        // for the first minute.
        timer.start()
        verificationCodeViewEx.setListener { result ->
            if (result) {
                val inputContent = verificationCodeViewEx.text
                // Only a full six-character code moves on to the token request, and the keyboard
                // is hidden before it is sent.
                if (inputContent.length == 6) {
                    KLog.d("验证码输入完成：", inputContent)
                    KeyboardUtils.hideKeyboard(verificationCodeViewEx.et)
                    requestToken(inputContent)
                }
            }
        }

        tv_count_time_info.setOnClickListener {
            // Resend is guarded by a mobile-number check on the stored number. While the countdown
            // runs, each tick turns clicks on this label off.
            if (!RegexValidator.isValidMobile(phoneNumber)) {
                Toast.makeText(this@GetCodeActivity, "请返回输入正确手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            requestSmsCode()
        }
    }

    /**
     * Fetches a token id for the stored phone, then chains to login with the typed code; the code
     * itself is not part of this first request.
     */
    private fun requestToken(verifyCode: String) { //得到tokenID
        val exchangeBean = ParamServiceProvider.instance.getParamService().queryPhoneInfo("199006", phoneNumber.toString())
        accountModel.getTokenId(exchangeBean, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                showLoading()
            }

            override fun onSuccess(data: String) {
                dismissLoading()

                // The reply is parsed as XML. When parsing yields nothing or has no TOKENID key,
                // the RSPMSG text or a fixed fallback is shown and login is not attempted.
                val result = SaxParser.parser(data)
                if (result == null || !result.containsKey("TOKENID")) {
                    val msg = result?.get("RSPMSG") ?: "获取TOKEN失败"
                    Toast.makeText(this@GetCodeActivity, msg, Toast.LENGTH_SHORT).show()
                    return
                }

                // A TOKENID key mapped to null becomes an empty string, and login still proceeds
                // with it.
                token = result["TOKENID"] ?: ""
                login(token, verifyCode)
            }

            override fun onError(throwable: ApiException) {
                dismissLoading()

                Toast.makeText(this@GetCodeActivity, throwable.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun login(token: String?, verifyCode: String) {
        // Sends the phone, the token from requestToken and the typed code together in one
        // verification request.
        val exchangeBean = ParamServiceProvider.instance.getParamService().verifyLoginCode("199002", phoneNumber.toString(), token.toString(), "获取不到", verifyCode)

        accountModel.login(exchangeBean, object : UenDataResponseListener<LoginResponse> {
            override fun onStart(d: Disposable) {
                showLoading()
            }

            override fun onSuccess(response: LoginResponse) {
                dismissLoading()
                // These prefs and User are written before the terminal check below. An unsupported
                // device therefore still leaves the saved phone, cleared password, zero error
                // count and login time in place.
                AppPrefs.phone = phoneNumber.toString()
                AppPrefs.password = ""
                AppPrefs.errorCount = 0
                if (AppPrefs.isFreeze) {
                    AppPrefs.isFreeze = false
                }
                User.init(response)
                AppPrefs.lastTime = System.currentTimeMillis()

                val authencationPass = AccountInfo.isTermSupported(response.termType, response.termNo, response.btSupport)
                // For an unsupported terminal only a toast is shown; the screen stays open and
                // MainActivity is not started.
                if (!authencationPass) {
                    ViewUtils.showToast("抱歉," + this@GetCodeActivity.getString(R.string.app_name) + "不支持此账户所绑定的设备")
                    return
                }
                this@GetCodeActivity.startActivity<MainActivity>()
                finish()
            }

            override fun onError(throwable: ApiException) {
                dismissLoading()

                Toast.makeText(this@GetCodeActivity, throwable.toString(), Toast.LENGTH_SHORT).show()
                // Every failure clears the typed digits, so the next full entry starts a fresh
                // token request. It also turns off gesture or fingerprint login.
                verificationCodeViewEx.clear()
                AppPrefs.isGestureFingerprintLogin = false
                val cause = throwable.cause
                // Only server errors get per-code handling: "4048" opens the freeze dialog, "4045"
                // shows a contact-support message, and other codes repeat the error text. Any
                // other cause gets just the first toast.
                if (cause is ServerException) {
                    when (cause.code) {
                        "4048" -> {
                            showAccountFreezeDialog()
                        }

                        "4045" -> {
                            Toast.makeText(this@GetCodeActivity, "您的账号暂时无法登陆，请联系客服帮您解决", Toast.LENGTH_SHORT).show()
                        }

                        else -> Toast.makeText(this@GetCodeActivity, throwable.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }


    /**
     * Confirming the freeze dialog opens the hotline list.
     */
    private fun showAccountFreezeDialog() {
        val dialog = AccountFreezeDialog()
        dialog.setListener(object : AccountFreezeDialog.AccountFreezeListener {
            override fun onConfirm() {
                showServiceDialog()
            }
        })
        dialog.show(supportFragmentManager, "AccountFreezeDialog")
    }

    private var loadingDialog: HotlineDialog? = null

    private fun showServiceDialog() {
        // The hotline dialog is built and filled from serviceList only on first use; later calls
        // show the same instance.
        if (loadingDialog == null) {
            loadingDialog = HotlineDialog(this)
            loadingDialog?.show()
            loadingDialog?.setTitle(false, "")
            loadingDialog?.setCanceledOnTouchOutside(true)
            loadingDialog?.setItems(serviceList)
            loadingDialog?.setOnOptionSelectedListener(object : HotlineDialog.OnOptionSelectedListener {
                // Any selected row leads to the call prompt, including the hours and cancel rows;
                // the index is not used.
                override fun onOptionSelected(item: ServiceItem, index: Int) {
                    showCallDialog(item)
                }
            })
        }
        loadingDialog?.show()
    }

    private fun showCallDialog(item: ServiceItem?) {
        // Drops the "电话: " prefix of the row's spannable text. A null item or a title-only
        // row gives an empty phone.
        val phone = item?.spannableText?.let { it.subSequence(4, it.length).toString() } ?: ""

        DialogHelper.show {
            activity = this@GetCodeActivity
            // The confirm action dials the same phone string that is shown in this content.
            content = "\n客服热线\n拨打 $phone \n "
            negativeText = "取消"
            positiveText = "呼叫"
            onConfirm = {
                dialPhone(phone)
            }
        }
    }

    private fun dialPhone(phone: String) {
        // The permission check and the dialing are both left to CallService, which receives this
        // activity and CODE_CALL_PHONE.
        CallService.checkPermissAndCall(this, phone, GetCodeActivity.CODE_CALL_PHONE)
    }


    private fun requestSmsCode() {
        // The resend request carries only the stored phone. The countdown restarts only after the
        // server reports success.
        val exchangeBean = ParamServiceProvider.instance.getParamService().sendVerifyCode(phoneNumber.toString(), "100005")
        accountModel.sendVerificationCode(exchangeBean, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                showLoading()
            }

            override fun onSuccess(data: String) {
                dismissLoading()
                timer.start()
                Toast.makeText(this@GetCodeActivity, "短信验证码发送成功", Toast.LENGTH_SHORT).show()
            }

            override fun onError(throwable: ApiException) {
                dismissLoading()

                Toast.makeText(this@GetCodeActivity, throwable.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            tv_count_time_info.text = "重新获取"
            // When the countdown ends, the label switches to the accent colour and becomes
            // tappable again for a resend.
            tv_count_time_info.setTextColor(ActivityColorUtils.getColor(this@GetCodeActivity, R.color.colorAccent))
            tv_count_time_info.isClickable = true

        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors the remaining time: 59999 ms shows "59S…", and 1500 ms shows
            // "1S…".
            tv_count_time_info.text = "${millisUntilFinished / 1000}S后重新获取验证码"
            tv_count_time_info.setTextColor(ActivityColorUtils.getColor(this@GetCodeActivity, R.color.text_enable))
            tv_count_time_info.isClickable = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the ticks, which would otherwise keep updating the label after the
        // activity is destroyed.
        timer.cancel()
    }

    private val serviceList by lazy {
        // This list is built on the first hotline dialog. It has a service-hours row, a phone row
        // only when service_phone is non-empty, and an orange cancel row.
        val tellPhone: String = ImageLoader.getString(mContext, R.string.service_phone)
        val called: String = ImageLoader.getString(mContext, R.string.service_time)
        val items = ArrayList<ServiceItem>()
        items.add(ServiceItem(text = called))
        if (tellPhone.isNotEmpty()) {
            val ssb = SpannableString("电话: $tellPhone")
            val color = ImageLoader.getColor(mContext, R.color.colorAccent)
            val redColorSpan = ForegroundColorSpan(color)
            // The span starts at index 3, so it colours the space after the colon plus the number.
            // With a 5-digit number the text is 9 characters long and indices 3 to 8 are coloured.
            ssb.setSpan(redColorSpan, 3, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            items.add(ServiceItem(spannableText = ssb))
        }
        items.add(ServiceItem(text = "取消", textColor = "#FF7231"))

        items
    }

    /**
     * Set only in initData; other classes can read it but not write it.
     */
    var phoneNumber: String? = null
        private set
    /**
     * Created on the first request and bound to this activity.
     */
    private val accountModel by lazy { AccountModel(this) }
    /**
     * Holds the last token id from requestToken; login gets it as a parameter rather than reading
     * this field.
     */
    var token: String? = null

}
