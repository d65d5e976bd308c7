package com.talnevel.dzgplus.ui.xinshanreceipt.receipt

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.AgainSignStatusResponse
import com.talnevel.dzgplus.data.response.MerchantBalanceResponse
import com.talnevel.dzgplus.data.response.MerchantQrCodeResponse
import com.talnevel.dzgplus.data.response.SignStatusResponse

interface MerchantSetAmountContract {
    interface Presenter {
        fun mercXinShanScanPay(params: String, block: (data: MerchantQrCodeResponse) -> Unit)

        /**
         * block runs only for a paid trade and fail only for one that is no longer valid. Any
         * other state calls neither.
         */
        fun mercXinShanQueryTrade(params: String, block: () -> Unit, fail: () -> Unit)

        fun mercQueryBalance(params: String, block: (data: MerchantBalanceResponse) -> Unit)

        fun queryContract(params: String, block: (data: SignStatusResponse) -> Unit)

        fun electronicResign(params: String, block: (data: AgainSignStatusResponse) -> Unit)

        /** The QR order of an amount (MerchantReceiptCodeActivity). */
        fun requestMerchantQrCode(params: String, block: (data: MerchantQrCodeResponse) -> Unit)

        /** The order's state, whatever it is (MerchantReceiptCodeActivity's polling). */
        fun requestMerchantQrCodeAgain(params: String, block: (data: MerchantQrCodeResponse) -> Unit)
    }

    /**
     * Adds nothing to IBaseView. Results go back through the presenter callbacks.
     */
    interface View : IBaseView

    /** The receipt-code screen's view: the same presenter, its QR order calls. */
    interface View2 : View
}
