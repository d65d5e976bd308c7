/*
 * Declares the view and presenter sides of the merchant image list screen. The presenter fetches a
 * list and reports back through one of the two view callbacks.
 */
package com.talnevel.dzgplus.ui.scan.scanBusinessImage

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.ScanUploadImageListResponse

interface ScanBusinessImageContract {
    interface View : IBaseView {
        /**
         * 显示图片列表
         * */
        fun showImageList(response: ScanUploadImageListResponse?)
        /**
         * 获取图片列表失败
         * */
        fun getImageListFail()
    }

    interface Presenter {
        /**
         * 获取商户图片列表
         * */
        fun getMerchantImageList(param: String)
        /**
         * 获取商户图片列表（Wl）
         * */
        fun getWlMerchantImageList(param: String)
    }
}
