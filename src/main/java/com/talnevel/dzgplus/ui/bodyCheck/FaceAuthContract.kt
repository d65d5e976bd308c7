/*
 * Declares the screen and presenter contracts for face liveness authentication. The presenter
 * fetches a channel, a live token and a final result, and each is answered through a matching view
 * method. authFaceSuccess and authFaceFail report the overall outcome, while saveIdCard answers
 * through the block passed to it rather than through the view.
 */
package com.talnevel.dzgplus.ui.bodyCheck

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.AuthFaceLiveAuthResponse
import com.talnevel.dzgplus.data.response.AuthFaceLiveTokenResponse
import com.talnevel.dzgplus.data.response.CommonBaseResponse

class FaceAuthContract {
    interface View : IBaseView {
        /**
         * 展示获取到的Channel
         */
        fun setChannel(channel: String)

        /**
         * 展示获取的livetokey
         */
        fun showGetLiveTokenSuccess(response: AuthFaceLiveTokenResponse)

        /**
         * 展示获取的最终结果
         */
        fun showGetLiveAuthSuccess(response: AuthFaceLiveAuthResponse, livenessFilePath: String?)

        fun authFaceSuccess()

        fun authFaceFail()
    }

    interface Presenter {
        /**
         * 获取livetoken
         */
        fun getLiveToken(shopId: String)

        /**
         * 获取LiveChannel
         */
        fun getLiveChannel(shopId: String)

        /**
         * 获取最终结果
         */
        fun getLiveAuth(request: String, livenessFilePath: String?)

        /**
         * sendLiveAuthInfo
         */
        fun sendLiveAuthInfo(request: String)

        /**
         * 4要素或者营业执照验证
         */
        fun saveIdCard(params: String, block: (CommonBaseResponse) -> Unit)
        /**
         * Keyed by shop id like the channel and token requests; no view callback in this contract
         * is named for its result.
         */
        fun getSelectAuthInfo(shopId: String)
    }
}
