/*
 * Declares the view and presenter sides of quick-pay card binding. The presenter can look up a
 * bank name by card number, bind the card, and run OCR on a bank card or an ID card. Each request
 * comes back through the matching View callback.
 */
package com.talnevel.dzgplus.ui.account.card

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.AuthUploadPicResponse
import com.talnevel.dzgplus.data.response.CardAuthOcrResponse

interface QuickPayCardAuthContract {
    interface View : IBaseView {
        /**
         * 根据卡号获取卡信息
         */
        fun cardAuthGetBankNameSuccess(data: CardAuthOcrResponse)

        /**
         * 获取绑卡结果
         */
        fun cardAuthQuickPaySuccess()

        /**
         * 获取扫描银行卡信息
         */
        fun bankCardOcrResult(type: String?, no: String?)

        /**
         * 获取身份证扫描信息
         */
        fun idCardOcrResult(info: AuthUploadPicResponse)

    }

    /**
     * Every request arrives as one pre-built String, and this contract does not fix what format
     * that string takes.
     */
    interface Presenter {
        /**
         * 根据卡号获取卡信息
         */
        fun cardAuthGetBankName(params:String)

        /**
         * 获取绑卡结果
         */
        fun cardAuthQuickPay(params:String)

        /**
         * 获取扫描银行卡信息
         */
        fun bankCardOcr(params:String)

        /**
         *图片扫描鉴定
         */
        fun idCardOcr(params:String)


    }

}
