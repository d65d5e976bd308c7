/*
 * Defines the presenter and view for entering merchant details: login, completing shop info,
 * real-name authentication, OCR recognition of ID and bank cards, image uploads and
 * face-comparison switch queries. Most presenter methods take a parameter string, and several also
 * take a callback block that receives the result directly instead of going through the view. The
 * view side receives login outcomes, including frozen and invalid accounts, along with upload and
 * OCR results and the authentication switch status.
 */
package com.talnevel.dzgplus.ui.account.register

import android.graphics.Bitmap

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.AuthFaceStatusResponse
import com.talnevel.dzgplus.data.response.AuthUploadPicResponse
import com.talnevel.dzgplus.data.response.CommonBaseResponse
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse

/**
 * @Description    商户信息上传 契约接口
 */
interface UpLoadShopInfoContract {
    /**
     * Methods with a block parameter hand their outcome to the caller's lambda: tokenId passes a
     * String, saveIdCard passes the whole CommonBaseResponse, ocrOpenAndFaceCloseSwitch passes the
     * AuthFaceStatusResponse, and realNameAuthTwo and saveShopOCRInfo pass nothing.
     */
    interface Presenter {
        /**
         * 登录
         */
        fun login(params: String, pwd: String)

        /**
         * 完善商户信息接口
         */
        fun perfectShopInfo(params: String)

        /**
         * 实名认证
         */
        fun realNameAuth(params: String)

        /**
         * ORC识别
         */
        fun realNameAuthTwo(params: String, block: () -> Unit)

        /**
         * 保存ORC
         */
        fun saveShopOCRInfo(params: String, block: () -> Unit)

        /**
         *  第三步， 查询信息（得到订单号）
         *
         */
        fun tokenId(params: String, block: (String) -> Unit)

        /**
         * 查询信息结果
         */
        fun saveIdCard(params: String, block: (CommonBaseResponse) -> Unit)

        /**
         * 是否完成人脸识别
         */
        fun checkFaceAuthed(params: String)

        /**
         * 上传影印件-上传身份证
         */
        fun uploadIdCardImage(params: String, bitmap: Bitmap)

        /**
         * 上传银行卡
         */
        fun uploadBankCardImage(params: String)

        /**
         * 上传身份证图片
         */
        fun uploadAuthImage(params: String)

        /**
         * OCR&人像比对
         */
        fun ocrOpenAndFaceCloseSwitch(block: (authSwitch: AuthFaceStatusResponse) -> Unit)

        /**
         * 查询ocr开关
         */
        fun switchOCRStatus()

    }

    /**
     * bankCardOcrResult takes a nullable type and number, so implementers must handle a missing
     * value, and showBitmap delivers the image together with its UploadOcrImageResponse.
     */
    interface View : IBaseView {
        /**
         * 进行用户登录
         */
        fun loginResult(valid: Boolean)

        /**
         * 账户被冻结
         */
        fun userLoginFreeze()

        /**
         * 账户失效
         */
        fun userLoginInvalid()

        /**
         * 实名认证成功
         */
        fun realNameAuthSuc()

        /**
         * 影印件
         */
        fun showAuthUploadPicResult(info: AuthUploadPicResponse)

        /**
         * OCR 识别回调
         */
        fun bankCardOcrResult(type: String?, no: String?)

        /**
         * 完善商户信息接口
         */
        fun perfectShopInfoSuccess()

        /**
         * OCR
         */
        fun showAuthName(t: AuthFaceStatusResponse)

        /**
         * 是否完成人脸识别
         */
        fun showUploadIdCard(t: AuthFaceStatusResponse)

        /**
         * 显示图片
         */
        fun showBitmap(bitmap: Bitmap, t: UploadOcrImageResponse)
    }
}
