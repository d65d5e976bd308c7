/*
 * Runs the two network steps of logging in through AccountModel and turns each outcome into view
 * calls and stored preferences. tokenId parses an XML reply with SaxParser and hands the TOKENID
 * value to the view, leaving the loading indicator up. login never shows loading but closes it on
 * both outcomes, so the indicator spans both steps when they are called in that order. A
 * successful login stores phone, password and time in UenSPHelper and fills User, then asks
 * Terminal whether the saved terminal is still valid.
 */
package com.talnevel.dzgplus.ui.single.login

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.baselib.utils.xml.SaxParser
import com.talnevel.dzgplus.data.account.Terminal
import com.talnevel.dzgplus.data.account.User
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.AccountModel
import com.talnevel.dzgplus.data.response.LoginResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.UenSPHelper
import io.reactivex.disposables.Disposable

class SingleLoginPresenter(private val view: SingleLoginContract.View, private val activity: UenBaseActivity) : BasePresenter<SingleLoginContract.View, UenBaseActivity>(view, activity), SingleLoginContract.Presenter {

    /**
     * The activity is handed to AccountModel as a LifecycleProvider, so it must implement that
     * interface or the cast throws on first use.
     */
    private val accountModel: AccountModel by lazy { AccountModel(activity as LifecycleProvider<*>) }

    /**
     * 获取TokenId
     */
    override fun tokenId(params: String) {
        accountModel.getTokenId(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view.showLoading()
            }

            override fun onSuccess(t: String) {
                // A null map, or one without a TOKENID key, counts as failure: its RSPMSG text is
                // shown if present, otherwise a fixed fallback message.
                val map = SaxParser.parser(t)
                if (map != null && map.containsKey("TOKENID")) {
                    val value = map["TOKENID"]
                    // A TOKENID key mapped to null still counts as success and passes an empty
                    // string.
                    view.showTokenId(value ?: "")
                } else {
                    val value = map?.get("RSPMSG") ?: "获取TOKEN失败"
                    view.closeLoading()
                    view.showToast(value)
                }
            }

            override fun onError(throwable: ApiException) {
                view.closeLoading()
                view.showToast(throwable.toString())
            }
        })
    }

    /**
     * 登录请求
     */
    override fun login(params: String, pwd: String) {
        accountModel.login(params, object : UenDataResponseListener<LoginResponse> {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(t: LoginResponse) {
                view.closeLoading()
                // phoneNumber must be non-null here; the !! throws otherwise.
                UenSPHelper.userPhone = t.phoneNumber!!
                UenSPHelper.loginPwdStr = pwd
                UenSPHelper.lastLoginTime = System.currentTimeMillis() //更新上次登录时间
                //初始化用户数据
                User.init(t)
                //判断历史终端是否有效
                view.loginResult(Terminal.isValidTerminal(t.termType, t.termNo, t.btSupport))
            }

            override fun onError(throwable: ApiException) {
                // This runs on every failure before any code is checked, so fingerprint login is
                // turned off even for the two account-state codes.
                view.closeLoading()
                //置空指纹登陆
                UenSPHelper.loginWithFingerPrint = false
                // Only a ServerException cause is checked for a code: 4045 goes to
                // userLoginInvalid, 4048 to userLoginFreeze, and any other code or cause ends in a
                // toast of the exception text.
                val cause = throwable.cause
                if (cause is ServerException) {
                    when (cause.code) {
                        "4045" -> view.userLoginInvalid()
                        "4048" -> view.userLoginFreeze()
                        else -> view.showToast(throwable.toString())
                    }
                } else {
                    view.showToast(throwable.toString())
                }
            }
        })
    }

    companion object {
        const val TAG = "SingleLoginPresenter"
    }

}
