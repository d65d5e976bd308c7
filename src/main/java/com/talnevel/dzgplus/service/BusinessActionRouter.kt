/*
 * Routes business actions through a SingleCall chain: each entry point registers the caller's
 * Action, adds a fixed list of validator objects built from the activity, and then calls doCall().
 * The routes differ only in which validators they register and in what order. AuthValid comes
 * first in every route that includes it. The object holds no state of its own, and every call
 * starts again from SingleCall.getInstance().
 */
package com.talnevel.dzgplus.service

import android.support.v4.app.FragmentActivity
import com.talnevel.dzgplus.data.trade.UenTradeType
import com.talnevel.dzgplus.service.chain.Action
import com.talnevel.dzgplus.service.interceptor.SingleCall
import com.talnevel.dzgplus.service.interceptor.Valid
import com.talnevel.dzgplus.service.valid.AuthFaceOCRValid
import com.talnevel.dzgplus.service.valid.AuthValid
import com.talnevel.dzgplus.service.valid.BankInfoValid
import com.talnevel.dzgplus.service.valid.BindCardValid
import com.talnevel.dzgplus.service.valid.BindTerminalValid
import com.talnevel.dzgplus.service.valid.HandIdCardValid
import com.talnevel.dzgplus.service.valid.MerchantRateValid
import com.talnevel.dzgplus.ui.base.UenBaseActivity

/**
 * @describe  自动拦截器路由类(Auto Interceptor Router)
 *
 * <p>每个需要拦截操作的，比如刷卡前需要拦截，授权码拦截等，都可以在这里通过配置方式进行拦截，如需新增<p/>
 * <p>请参照interceptor下面的包中的类</p>
 */
object BusinessActionRouter {

    /**
     * 刷卡操作
     */
    fun swipingCardAction(action: Action, activity: FragmentActivity) {
        // Registers the full six-validator list, AuthValid through BankInfoValid. authCardAction
        // and openScanAction register the same list in the same order.
        SingleCall.getInstance()
                .addAction(action)
                .addValid(AuthValid(activity))
                .addValid(BindTerminalValid(activity))
                .addValid(BindCardValid(activity))
                .addValid(AuthFaceOCRValid(activity))
                .addValid(HandIdCardValid(activity))
                .addValid(BankInfoValid(activity))
                .doCall()
    }

    /**
     * 授卡操作
     */
    fun authCardAction(action: Action, activity: FragmentActivity) {
        // Same validator sequence as swipingCardAction; each route builds its own list, so
        // changing one does not change the others.
        SingleCall.getInstance()
                .addAction(action)
                .addValid(AuthValid(activity))
                .addValid(BindTerminalValid(activity))
                .addValid(BindCardValid(activity))
                .addValid(AuthFaceOCRValid(activity))
                .addValid(HandIdCardValid(activity))
                .addValid(BankInfoValid(activity))
                .doCall()
    }

    /**
     * 授钱包
     */
    fun authWalletAction(action: Action, activity: FragmentActivity) {
        // Only AuthValid and BindTerminalValid are added, the same pair checkBindTerminal uses, so
        // card, face, hand-held ID and bank checks are not registered here.
        SingleCall.getInstance()
                .addAction(action)
                .addValid(AuthValid(activity))
                .addValid(BindTerminalValid(activity))
                .doCall()
    }

    /**
     * 扫码操作
     */
    fun openScanAction(action: Action, activity: FragmentActivity) {
        // Registers the same six validators in the same order as swipingCardAction.
        SingleCall.getInstance()
                .addAction(action)
                .addValid(AuthValid(activity))
                .addValid(BindTerminalValid(activity))
                .addValid(BindCardValid(activity))
                .addValid(AuthFaceOCRValid(activity))
                .addValid(HandIdCardValid(activity))
                .addValid(BankInfoValid(activity))
                .doCall()
    }


    /**
     * 只检查是否认证
     */
    fun checkAuth(action: Action, activity: FragmentActivity) {
        // A single AuthValid is registered, making this the narrowest of the
        // FragmentActivity-based routes.
        SingleCall.getInstance()
                .addAction(action)
                .addValid(AuthValid(activity))
                .doCall()
    }

    /**
     * 检查是否绑定设备
     */
    fun checkBindTerminal(action: Action, activity: FragmentActivity) {
        // Same pair of validators as authWalletAction.
        SingleCall.getInstance()
                .addAction(action)
                .addValid(AuthValid(activity))
                .addValid(BindTerminalValid(activity))
                .doCall()
    }

    /**
     * 检查开户各步骤是否完成（不含人脸认证）
     */
    fun checkEveryStepComplete(action: Action, activity: FragmentActivity) {
        //开户完成 需要拦截的动作
        SingleCall.getInstance()
                .addAction(action)
                .addValid(AuthValid(activity))//1.1 拦截登录后的操作
                .addValid(BindTerminalValid(activity))//1.1.1 拦截绑定设备的操作
                .addValid(BindCardValid(activity))//1.1.2 拦截绑卡操作
                .addValid(HandIdCardValid(activity))//1.1.4 拦截手持操作
                .addValid(BankInfoValid(activity))//1.1.5 补齐银行信息
                .doCall()
    }

    /**
     * 检查商户费率
     */
    fun checkMerchantRateAction(action: Action, activity: UenBaseActivity, uenTradeType: UenTradeType) {
        // Unlike the other routes, no AuthValid is registered; MerchantRateValid alone receives
        // the trade type, and the activity must be a UenBaseActivity rather than any
        // FragmentActivity.
        SingleCall.getInstance()
                .addAction(action)
                .addValid(MerchantRateValid(activity, uenTradeType))
                .doCall()
    }

    /**
     * 首页刷卡操作（不检查设备绑定）
     */
    fun homeYard(action: Action, activity: FragmentActivity) {
        // The full list without BindTerminalValid, so device binding is not among the registered
        // checks.
        SingleCall.getInstance()
                .addAction(action)
                .addValid(AuthValid(activity))
                .addValid(BindCardValid(activity))
                .addValid(AuthFaceOCRValid(activity))
                .addValid(HandIdCardValid(activity))
                .addValid(BankInfoValid(activity))
                .doCall()
    }
}
