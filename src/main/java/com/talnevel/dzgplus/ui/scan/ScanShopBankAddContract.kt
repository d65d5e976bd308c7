/*
 * Declares the presenter requests for enabling scan payment and saving report info, and the view's
 * success and failure callbacks.
 */
package com.talnevel.dzgplus.ui.scan

import com.talnevel.baselib.base.IBaseView

interface ScanShopBankAddContract{

    interface View: IBaseView{
        fun  openScanPaySuccess()
        fun  openScanPayFail()
    }

    interface Presenter{
        fun  openScanPay(data:String)
        fun  openScanPayNew(data:String)
        fun  saveReportInfo(data:String, block:()->Unit)
    }

}
