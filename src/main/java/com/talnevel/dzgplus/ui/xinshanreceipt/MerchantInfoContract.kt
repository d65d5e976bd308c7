/*
 * Declares the presenter and view contract for the merchant info screen. Each presenter call takes
 * a params string. modifyBase, modifySettle, merchantQuery and submit answer through a block.
 * fetchMainBank and fileUpload have no block, and they line up with the View's fetchMainBank and
 * showBitmap.
 */
package com.talnevel.dzgplus.ui.xinshanreceipt

import android.graphics.Bitmap
import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.FileUploadResponse
import com.talnevel.dzgplus.data.response.MainBankInfoResponse
import com.talnevel.dzgplus.data.response.MerchantInfoResponse
import com.talnevel.dzgplus.data.response.XinShanSubmitResponse

interface MerchantInfoContract {
    interface Presenter {
        fun modifyBase(params: String, block: () -> Unit)

        fun modifySettle(params: String, block: () -> Unit)

        fun fetchMainBank(params: String)

        fun merchantQuery(params: String, block: (data: MerchantInfoResponse) -> Unit)

        /**
         * The bitmap travels with the upload params, and showBitmap takes a Bitmap together with
         * the FileUploadResponse.
         */
        fun fileUpload(params: String, bitmap: Bitmap)

        fun submit(params: String, block: (data: XinShanSubmitResponse) -> Unit)
    }

    interface View : IBaseView {
        fun showBitmap(bitmap: Bitmap, t: FileUploadResponse)
        fun fetchMainBank(data: MainBankInfoResponse)
    }
}
