/*
 * Pairs a request to open scan pay from one string with separate success and failure callbacks,
 * neither of which carries data.
 */
package com.talnevel.dzgplus.ui.oldscan

import com.talnevel.baselib.base.IBaseView

interface OldScanShopBankAddContract {
    interface Presenter {
        fun openScanPay(data : String)
    }

    interface View : IBaseView {
        fun openScanPaySuccess()

        fun openScanPayFail()
    }
}
