/*
 * Declares the contract between the home screen and its presenter. MainView takes one response
 * object per section (flash pay, messages, insurance channel, advertising, network link, payment
 * types, membership, deal activity, deposit state), plus state toggles and prompts. MainPresenter
 * issues the matching requests keyed by shop number. The refresh entry points take a Kotlin
 * no-argument callback, and nothing in these interfaces fixes an order between the requests.
 */
package com.talnevel.dzgplus.ui.main;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse;
import com.talnevel.dzgplus.data.response.FlashPayResponse;
import com.talnevel.dzgplus.data.response.InnerMessageResponse;
import com.talnevel.dzgplus.data.response.InsuranceChannelResponse;
import com.talnevel.dzgplus.data.response.MainAdvertisingResponse;
import com.talnevel.dzgplus.data.response.NetworkLinkResponse;
import com.talnevel.dzgplus.data.response.PayMentTypeResponse;
import com.talnevel.dzgplus.data.response.ShopDepositStateResponse;
import com.talnevel.dzgplus.data.response.ShopMembersStateResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 *
 * 首页
 */
public interface MainContract {

    /** View层接口 */
    interface MainView extends BaseView {
        /**
         * Each show method receives the response for one home-screen section.
         */
        void showFlashPay(FlashPayResponse response);

        void showInnerMessage(InnerMessageResponse response);

        void showInsuranceChannel(InsuranceChannelResponse response);

        void showAdvertising(MainAdvertisingResponse response);

        void showNetworkLink(NetworkLinkResponse response);

        void showPayMentType(PayMentTypeResponse response);

        void showShopMembersState(ShopMembersStateResponse response);

        void showDealActivityInfo(DealActivityInfoResponse response);

        /**
         * These carry flags rather than data: whether withdrawing and switching are allowed.
         */
        void setCanWithdraw(boolean canWithdraw);

        void setCanSwitch(boolean canSwitch);

        void showShopDepositState(ShopDepositStateResponse response);

        /**
         * Whole-screen states for no data and for failure, apart from the per-section show
         * methods.
         */
        void showEmptyState();

        void showErrorState();

        /**
         * Prompts with no parameters: deposit tip, VIP banner, payment finished and activity
         * ended.
         */
        void showDepositTip();
        void showVipBanner();
        void showPayFinished();
        void showActivityEnd();

    }

     /**
      * Request methods take the shop number as a string, while fetchData, fetchByCode and
      * submitByCode take a Function0<Unit>, a Kotlin function with no arguments and no result.
      */
     interface MainPresenter {


        /**
         *  刷新
         */
        void fetchData(Function0<Unit> callback);
        /**
         *  刷新
         */
        void fetchByCode(String srlCode, Function0<Unit> callback);
        /**
         * Same shape as fetchByCode: a code string plus a completion callback.
         */
        void submitByCode(String srlCode, Function0<Unit> callback);

        /** 支付类型启用情况 */
        void requestPayType(String shopNo);
        /** 店铺账户是否被冻结 */
        void requestMembers(String shopNo);
        /** 是否需要缴纳保证金 */

        void requestDeposit(String shopNo);

        /** 活动开启 */

        void requestActivity(String shopNo);

        /** 网络联盟 */

        void requestNetworkLink(String shopNo);

        /** 保险渠道 */

        void requestInsurance(String shopNo);

        /** 广告图 */

        void requestAdvertising(String shopNo);

        /** 内部消息 */

        void requestMessages(String shopNo);

        /** 闪付 */

        void requestFlashPay(String shopNo);
        /** 处理活动结束 */

        void requestDealInfo(String shopNo);
        /** 保证金时请求是否让提现 */

        void requestDepositState(String shopNo);
        /**
         * 店铺缴纳升级情况
         */
        void requestShopState(String shopNo);
        /**
         * Like the other request methods, it takes only the shop number.
         */
        void requestBanner(String shopNo);
        /**
         * The only presenter method with no arguments at all.
         */
        void loadAll();
    }
}
