/*
 * Defines the contract between the main screen and its presenter. The presenter side holds the
 * request methods, most taking a single String of parameters. The view side holds callbacks for
 * results, and many of their names pair with a request, such as getMainAd with getMainAdSuccess or
 * flashPaySubmit with flashPaySubmitSuccess and flashPaySubmitError. A few requests take a block
 * parameter instead, so the caller passes its follow-up step directly rather than through a view
 * callback.
 */
package com.talnevel.dzgplus.ui.main

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse
import com.talnevel.dzgplus.data.response.FlashPayResponse
import com.talnevel.dzgplus.data.response.InnerMessageResponse
import com.talnevel.dzgplus.data.response.InsuranceChannelResponse
import com.talnevel.dzgplus.data.response.MainAdvertisingResponse
import com.talnevel.dzgplus.data.response.PayMentTypeResponse
import com.talnevel.dzgplus.data.response.ShopDepositStateResponse
import com.talnevel.dzgplus.data.response.ShopMembersStateResponse

interface MainContract {

    /**
     * Extends IBaseView, so implementers also supply whatever that base declares. Most response
     * parameters are nullable and may arrive as null; shopMembersStateSuccess and
     * terminalActivityStatusSuccess take non-null data.
     */
    interface View : IBaseView {

        /**
         * One method covers both states through the show flag.
         */
        fun showOrHideFaceDialog(show: Boolean)

        /**
         * 开启商城
         */
        fun showOrHideMall(show: Boolean)

        /**
         * 开启商城失败弹框
         */
        fun showOrHideMallError()

        /**
         * 获取微信状态
         */
        fun getShopScanOpenPayStatusSuccess(response: PayMentTypeResponse?)

        /**
         * 防诈骗弹框
         */
        fun getInnerMessageSuccess(response: InnerMessageResponse?)

        /**
         * 保险通道登录成功回调
         */
        fun showUpdateInsuranceChannel()

        /**
         * 获取保险通道成功回调
         */
        fun getInsuranceChannelList(response: InsuranceChannelResponse?)

        /**
         * 获取保险通道失败回调
         */
        fun getInsuranceChannelListError()

        /**
         * 主页广告
         */
        fun getMainAdSuccess(response: MainAdvertisingResponse?)

        /**
         * Takes no arguments, unlike showOrHideFaceDialog, which carries a flag.
         */
        fun showFaceDetectAuth()

        /*** 商户开通换个状态成功 * @param data 开通状态 */
        fun shopMembersStateSuccess(data: ShopMembersStateResponse)

        /*** 闪惠收款成功 * @param data 信息 */
        fun flashPayResquestSuccess(data: FlashPayResponse?)

        /*** 闪惠收款提交 */
        fun flashPaySubmitSuccess()

        /*** 闪惠收款提交出错 */
        fun flashPaySubmitError()

        /**
         * Pairs by name with baiDuVoiceRequest below; its result is typed ShopDepositStateResponse
         * and may be null.
         */
        fun baiDuVoiceRequestSuccess(response: ShopDepositStateResponse?)


        /**
         * 活动状态码返回
         */
        fun terminalActivityStatusSuccess(data: DealActivityInfoResponse)

        /**
         * Takes no arguments, so it carries no shop data with it.
         */
        fun shopInfoUpdated()

    }

    /**
     * Every method returns Unit, so results come back only through View callbacks or through the
     * blocks that callers pass in.
     */
    interface Presenter {

        /**
         * 获取微信状态
         */
        fun getShopScanOpenPayStatus(params: String)

        /**
         * 更新保险通道
         */
        fun updateInsuranceChannel(parame: String)

        /**
         * 防诈骗请求
         */
        fun getInnerMessage(params: String)

        /**
         * 请求保险通道登录
         */
        fun getInsuranceChannelListReturn(params: String)

        /**
         * 对接有赞
         */
        fun getShopInfo(params: String)

        /**
         * 上报commoninfo与shopshipinfo
         */
        fun reportMerchant(params: String, block: () -> Unit)

        /**
         * 是否有未完成的订单
         */
        fun imgStatus(params: String, block: () -> Unit)

        /**
         * 获取广告信息
         */
        fun getMainAd(params: String)

        /**
         * 人脸检测
         */
        fun faceAuthRequest(params: String)

        /**
         * Its result type, ShopMembersStateResponse, matches shopMembersStateSuccess on the View.
         */
        fun shopMembersState(params: String)

        /**
         * 闪惠收款请求
         */
        fun flashPayRequest(params: String)

        /**
         * 闪惠收款提交
         */
        fun flashPaySubmit(params: String)

        /**
         * 百度语音合成
         */
        fun baiDuVoiceRequest(params: String)

        /**
         * 检测人脸是否认证
         */
        fun checkFaceAuth(block: () -> Unit)

        /**
         * 检查人脸认证
         */
        fun checkTokenID()

        /**
         * 请求商户活动状态码返回
         */
        fun terminalActivityStatus(params: String)

    }
}
