/*
 * Drives the terminal-binding screen through ITerminalModel, showing loading when each request
 * starts and closing it on each outcome. getTerminalType simply forwards the reply to the view.
 * bindTerminal, on success, records Bluetooth support and the terminal type with the caller's
 * devId in the shared Terminal object before telling the view, so the view sees updated state when
 * it reacts.
 */
package com.talnevel.dzgplus.ui.terminal

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.account.Terminal
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.ITerminalModel
import com.talnevel.dzgplus.data.model.TerminalModel
import com.talnevel.dzgplus.data.response.BindTerminalResponse
import com.talnevel.dzgplus.data.response.TerminalTypeResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import io.reactivex.disposables.Disposable

class BindTerminalPresenter(view: BindTerminalContract.View, activity: UenBaseActivity) : BasePresenter<BindTerminalContract.View, UenBaseActivity>(view, activity), BindTerminalContract.Presenter {

    private val terminalModel: ITerminalModel by lazy { TerminalModel(activity as LifecycleProvider<*>) }

    override fun getTerminalType(params: String) {
        terminalModel.getTerminalType(params, object : UenDataResponseListener<TerminalTypeResponse>{
            override fun onStart(d: Disposable) {
                view.showLoading()
            }

            override fun onSuccess(t: TerminalTypeResponse) {
                view.closeLoading()
                view.showTerminalType(t)
            }

            override fun onError(throwable: ApiException) {
                view.closeLoading()
                view.showToast(throwable.toString())
            }
        })
    }

    /**
     * devId is not sent with the request; it is only stored locally once the server accepts the
     * binding.
     */
    override fun bindTerminal(params: String, devId: String) {
        terminalModel.bindTerminal(params, object : UenDataResponseListener<BindTerminalResponse>{
            override fun onStart(d: Disposable) {
                view.showLoading()
            }

            override fun onSuccess(t: BindTerminalResponse) {
                view.closeLoading()
                // Terminal is updated before bindTerminalResult so the view already reads the new
                // terminal type and device id.
                Terminal.btSupport = t.btSupport
                Terminal.setPosInfo(t.termType, devId)
                view.bindTerminalResult(true, t)
            }

            override fun onError(throwable: ApiException) {
                view.closeLoading()
                // A failure reaches the user twice: as the msg argument to the view and as a toast
                // with the same text.
                view.bindTerminalResult(false, msg = throwable.toString())
                view.showToast(throwable.toString())
            }
        })
    }

}
