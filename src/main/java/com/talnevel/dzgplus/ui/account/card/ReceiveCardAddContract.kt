/*
 * Declares the view and presenter for adding or changing a receiving debit card. The presenter
 * takes string requests for bank info, card add or change, location upload, card checks, OCR, and
 * a voice-service lookup. Most results come back through View callbacks. The voice lookup uses its
 * own lambdas instead.
 */
package com.talnevel.dzgplus.ui.account.card

import android.graphics.Bitmap

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.BankInfoResponse
import com.talnevel.dzgplus.data.response.ShopDepositStateResponse
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse

interface ReceiveCardAddContract {
    interface View : IBaseView {
        /***
         * 获取银行信息
         */
        fun getBankInfoSuccess(data: BankInfoResponse)

        /**
         * 添加储蓄卡成功
         */
        fun receiveCardAddOrChangeSuccess()

        /**
         * 提交上传定位信息
         */
        fun uploadLocationSuccess(commitWhenSuccess: Boolean)

        /**
         * Carries no data; only the fact that the check succeeded is reported.
         */
        fun checkBankCardSuccess()

        /***
         *显示图片
         */
        fun showBitmap(bitmap: Bitmap, t: UploadOcrImageResponse)

        /**
         * 获取扫描银行卡信息
         */
        fun bankCardOcrResult(type: String?, no: String?)
    }

    interface Presenter {
        /***
         * 获取银行信息
         */
        fun getBankInfo(params: String)

        /**
         * 添加储蓄卡
         */
        fun receiveCardAdd(params: String)

        /**
         * 变更储蓄卡
         */
        fun receiveCardChange(params: String)

        /**
         * 提交上传定位信息
         */
        fun uploadLocation(params: String, commitWhenSuccess: Boolean, cilckCommit: Boolean = false)

        /**
         * 根据卡号获取卡信息
         */
        fun checkBankCard(params: String)


        fun ocrBankCard(params: String)

        /**
         * 其他方提供参数给语音服务请求数据
         */
        fun baiDuVoiceRequest(
            params: String,
            errorBlock: () -> Unit,
            block: (ShopDepositStateResponse) -> Unit
        )

        /**
         *身份证扫描
         */
        fun uploadIdCardImage(params: String, bitmap: Bitmap)
    }
}
