/*
 * Forwards POS terminal commands from the connect screen to a PosCommunicationModel, using the
 * application context rather than the activity. Only posInit and isBtConnected report anything
 * back here; the other calls return nothing. The model receives the application's
 * posCommunicationListener at init.
 */
package com.talnevel.dzgplus.ui.terminal

import com.talnevel.baselib.base.BasePresenter
import com.talnevel.dzgplus.data.model.IPosCommunicationModel
import com.talnevel.dzgplus.data.model.PosCommunicationModel
import com.talnevel.dzgplus.global.DzgPlusApplication
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.poslib.data.PosInfo

class ConnectTerminalPresenter(view: ConnectTerminalContract.View, activity: UenBaseActivity) : BasePresenter<ConnectTerminalContract.View, UenBaseActivity>(view, activity), ConnectTerminalContract.Presenter {

    /**
     * Created on first use, so no model exists until one of the methods runs.
     */
    private val posCommunicationModel: IPosCommunicationModel by lazy { PosCommunicationModel() }

    private val context = DzgPlusApplication.application.applicationContext

    override fun posInit(info: PosInfo) {
        // Init runs only while the model reports not inited; otherwise the view is told true
        // without re-running it.
        if (!posCommunicationModel.isPosInited()) {
            posCommunicationModel.posInit(context, info, DzgPlusApplication.application.posCommunicationListener).also {
                // getView() may return null, and then the init result is dropped.
                getView()?.posInitResult(it)
            }
        } else {
            getView()?.posInitResult(true)
        }
    }

    override fun posScanBtDevice() {
        posCommunicationModel.posScanBtDevice(context)
    }

    override fun posStopSearch() {
        posCommunicationModel.posStopSearch()
    }

    override fun posMatchBtDevice(terminalSn: String) {
        posCommunicationModel.posMatchBtDevice(context, terminalSn)
    }

    override fun getDeviceId() {
        posCommunicationModel.posGetDeviceId()
    }

    override fun connectBt(address: String) {
        posCommunicationModel.posConnectBtDevice(address)
    }

    override fun isBtConnected(): Boolean {
        return posCommunicationModel.isBtConnected()
    }

    override fun posDestroy() {
        posCommunicationModel.posDestroy()
    }

}
