/*
 * Sends the main screen's network requests and passes each result to MainContract.MainView. The
 * models are built lazily and bound to the hosting activity as an RxLifecycle LifecycleProvider.
 * Each public method issues one model call with its own ResponseCallback, and all but fetchData
 * show and hide the loading indicator around it. Some success handlers also write to
 * ShopInfoStore, AppConfig, AppConfigStore or InsuranceManager, or post a MessageEvent on the
 * default EventBus, before or instead of updating the view. Methods that take a block use it as a
 * continuation, so callers can chain a step after the request settles.
 */
package com.talnevel.dzgplus.ui.main

import com.util.log.Logger
import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.common.event.MessageEvent
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.api.DealRequests
import com.talnevel.dzgplus.data.api.HomeRepository
import com.talnevel.dzgplus.data.api.MessageModel
import com.talnevel.dzgplus.data.api.PointsRequest
import com.talnevel.dzgplus.data.api.PointsRequestImpl
import com.talnevel.dzgplus.data.api.ShopModel
import com.talnevel.dzgplus.data.api.ShopServiceImpl
import com.talnevel.dzgplus.data.model.ScanPayModel
import com.talnevel.dzgplus.data.cache.AppConfig
import com.talnevel.dzgplus.data.cache.AppConfigStore
import com.talnevel.dzgplus.data.account.AuthStatus
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.callback.ResponseCallback
import com.talnevel.dzgplus.data.response.AuthFaceStatusResponse
import com.talnevel.dzgplus.data.response.CommonBaseResponse
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse
import com.talnevel.dzgplus.data.response.FlashPayResponse
import com.talnevel.dzgplus.data.response.ImgStatusResponse
import com.talnevel.dzgplus.data.response.InnerMessageResponse
import com.talnevel.dzgplus.data.response.InsuranceChannelResponse
import com.talnevel.dzgplus.data.response.IntegralResponse
import com.talnevel.dzgplus.data.response.MainAdvertisingResponse
import com.talnevel.dzgplus.data.response.NetworkLinkResponse
import com.talnevel.dzgplus.data.response.PayMentTypeResponse
import com.talnevel.dzgplus.data.response.ShopDepositStateResponse
import com.talnevel.dzgplus.data.response.ShopInfoResponse
import com.talnevel.dzgplus.data.response.ShopMembersStateResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.ui.security.CapitalSecurityModel
import com.talnevel.dzgplus.ui.security.InsuranceManager
import io.reactivex.disposables.Disposable
import de.greenrobot.event.EventBus

/**
 * Each request follows the same pattern: showLoading() in onSubscribe, then hideLoading() in
 * onSuccess and in onError. Any new callback must hide the loading indicator on both paths, or it
 * stays on screen.
 */
class MainPresenter constructor(view: MainContract.MainView, activity: UenBaseActivity)
    : BasePresenter<MainContract.MainView, UenBaseActivity>(view, activity), MainContract.MainPresenter {


    /**
     * Each model is created on first use, not when the presenter is built. The hosting activity
     * must implement LifecycleProvider, and the unchecked cast fails only at that first access if
     * it doesn't.
     */
    private val shopModel: ShopModel by lazy { ShopServiceImpl(activity as LifecycleProvider<Any>) }

    private val redPacketModel: PointsRequest by lazy { PointsRequestImpl(activity as LifecycleProvider<Any>) }

    private val dealModel by lazy { DealRequests(activity as LifecycleProvider<Any>) }

    private val messageModel by lazy { MessageModel(activity as LifecycleProvider<Any>) }

    private val adModel by lazy { HomeRepository(activity as LifecycleProvider<Any>) }

    private val model by lazy { CapitalSecurityModel(activity as LifecycleProvider<Any>) }

    private val scanPayModel by lazy { ScanPayModel(activity as LifecycleProvider<Any>) }

    override fun requestPayType(params: String) {
        // This local shadows the params argument, so the query is always built from
        // ShopInfoStore.shopId through the shared param service, whatever the caller passes.
        val params = ParamServiceProvider.instance.getParamService().queryShopById(ShopInfoStore.shopId.toString())
        shopModel.queryShopInfo(params, object : ResponseCallback<ShopInfoResponse> {
            override fun onSubscribe(d: Disposable) {
                view.showLoading()
            }

            override fun onSuccess(t: ShopInfoResponse) {
                handleShopInfo(t)
            }

            fun handleShopInfo(response: ShopInfoResponse) {
                view.hideLoading()
                // The store is updated before showEmptyState, so anything the view reads from
                // ShopInfoStore at that point already holds the new shop info.
                ShopInfoStore.updateFromResponse(response)
                view.showEmptyState()
            }

            override fun onError(throwable: ApiException) {
                // On failure the store keeps its old values and no message is shown to the user.
                view.hideLoading()
            }
        })
    }

    override fun requestMembers(params: String) {
        dealModel.getTerminalActivityStatus(params, object : ResponseCallback<DealActivityInfoResponse> {
            override fun onSubscribe(d: Disposable) {
                view.showLoading()
            }

            override fun onSuccess(t: DealActivityInfoResponse) {
                handleDealActivity(t)
            }

            fun handleDealActivity(response: DealActivityInfoResponse) {
                view.hideLoading()
                view?.showDealActivityInfo(response)
            }

            override fun onError(throwable: ApiException) {
                view.hideLoading()
                // This path toasts throwable.msg, while most other error paths here toast
                // throwable.toString().
                view?.showToast(throwable.msg)
            }

        })
    }

    override fun requestDeposit(params: String) {
        shopModel.queryShopMembersState(params, object : ResponseCallback<ShopMembersStateResponse> {
            override fun onSubscribe(d: Disposable) {
                view.showLoading()
            }

            override fun onSuccess(t: ShopMembersStateResponse) {
                handleShopMembersState(t)
            }

            fun handleShopMembersState(response: ShopMembersStateResponse) {
                view.hideLoading()
                view?.showShopMembersState(response)
            }

            override fun onError(throwable: ApiException) {
                view.hideLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    override fun requestActivity(params: String) {
        shopModel.queryInsuranceChannels(params, object : ResponseCallback<InsuranceChannelResponse> {
            override fun onError(throwable: ApiException) {
                view?.hideLoading()
                // The error path also calls showPayFinished, so the view moves on even when the
                // channel list could not be loaded.
                view?.showToast(throwable.toString())
                view?.showPayFinished()
            }

            override fun onSubscribe(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: InsuranceChannelResponse) {
                handleInsuranceChannel(t)
            }

            fun handleInsuranceChannel(response: InsuranceChannelResponse) {
                view?.hideLoading()
                // The channels are saved before event 1021 is posted, so a subscriber that reacts
                // to the event can already read them from InsuranceManager.
                InsuranceManager.getInstance().saveChannels(response)
                EventBus.getDefault().post(MessageEvent(1021))
                view?.showInsuranceChannel(response)
            }
        })

    }

    override fun requestNetworkLink(params: String) {
        adModel.getMainAdvertisement(params, object : ResponseCallback<MainAdvertisingResponse> {
            override fun onSubscribe(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: MainAdvertisingResponse) {
                handleMainAdvertising(t)
            }

            fun handleMainAdvertising(response: MainAdvertisingResponse) {
                view?.hideLoading()
                view?.showAdvertising(response)
            }

            override fun onError(throwable: ApiException) {
                view?.hideLoading()
                // Failure is reported as showAdvertising(null), so the view's handler must accept
                // null as "no advertising" rather than expect a response.
                view?.showAdvertising(null)
            }
        })
    }

    override fun requestInsurance(params: String) {
        messageModel.fetchInnerMessage(params, object : ResponseCallback<InnerMessageResponse> {
            override fun onSubscribe(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: InnerMessageResponse) {
                handleInnerMessage(t)
            }

            fun handleInnerMessage(response: InnerMessageResponse) {
                view?.hideLoading()
                view?.showInnerMessage(response)
            }

            override fun onError(throwable: ApiException) {
                view?.showToast(throwable.toString())
                view?.hideLoading()
                // As with advertising, failure is passed on as null after the toast, so
                // showInnerMessage must handle a missing response.
                view?.showInnerMessage(null)
            }
        })
    }

    override fun requestAdvertising(params: String) {
        model.updateShopSwithc(params, object : ResponseCallback<String> {
            override fun onSubscribe(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: String) {
                handleSecurityResult(t)
            }

            fun handleSecurityResult(response: String) {
                view?.hideLoading()
                // The returned string is not inspected. Any success posts event 1020 and then
                // calls showErrorState, and the error path calls showErrorState too, so the view
                // reaches the same state on both paths.
                EventBus.getDefault().post(MessageEvent(1020))
                view?.showErrorState()
            }

            override fun onError(throwable: ApiException) {
                view?.hideLoading()
                view?.showToast(throwable.toString())
                view?.showErrorState()
            }
        })
    }

    override fun requestMessages(params: String) {
        shopModel.queryYsfConfig(params, object : ResponseCallback<FlashPayResponse> {
            override fun onSubscribe(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: FlashPayResponse) {
                handleFlashPay(t)
            }

            fun handleFlashPay(response: FlashPayResponse) {
                view?.hideLoading()
                view?.showFlashPay(response)
            }

            override fun onError(throwable: ApiException) {
                view?.hideLoading()
                view?.showToast(throwable.toString())
            }
        })
    }

    override fun requestFlashPay(params: String) {
        shopModel.queryFaceAuthStatus(params, object : ResponseCallback<AuthFaceStatusResponse> {
            override fun onSubscribe(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: AuthFaceStatusResponse) {
                handleAuthFaceStatus(t)
            }

            fun handleAuthFaceStatus(response: AuthFaceStatusResponse) {
                view?.hideLoading()
                // Only the exact value "1" enables switching. A null field, or any other value
                // such as "0" or "01", disables it, and so does a failed request in onError.
                if (response?.switchStatus == "1") {
                    view?.setCanSwitch(true)
                } else {
                    view?.setCanSwitch(false)
                }
            }

            override fun onError(throwable: ApiException) {
                view?.hideLoading()
                view?.setCanSwitch(false)
            }
        })
    }

    override fun requestDealInfo(params: String) {
        scanPayModel.isOpenScan(params, object : ResponseCallback<PayMentTypeResponse> {
            override fun onSubscribe(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: PayMentTypeResponse) {
                handlePayMentType(t)
            }

            fun handlePayMentType(response: PayMentTypeResponse) {
                view?.hideLoading()
                view?.showPayMentType(response)
            }

            override fun onError(throwable: ApiException) {
                view?.showToast(throwable.toString())
                view?.hideLoading()

            }
        })
    }

    override fun fetchData(block: () -> Unit) {
        Logger.d("checkFaceAuthssss", "start-ddd")
        val params = ParamServiceProvider.instance.getParamService().queryShopById(ShopInfoStore.shopId.toString())
        // No loading indicator is shown for this request. FaceAuthCallback runs block on success
        // and on error, so the caller's continuation runs exactly once whenever the request
        // settles.
        shopModel.checkFaceAuthed(params, FaceAuthCallback(block))
    }

    override fun fetchByCode(params: String, block: () -> Unit) {
        scanPayModel.reportMerchant(params, object : ResponseCallback<CommonBaseResponse> {
            override fun onSubscribe(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: CommonBaseResponse) {
                handleCommonBase(t)
            }

            fun handleCommonBase(response: CommonBaseResponse) {
                view?.hideLoading()
                // block runs only on success. On error the user sees a toast and the continuation
                // is dropped, so callers must not rely on it to finish a flow.
                block()
            }

            override fun onError(throwable: ApiException) {
                view?.showToast(throwable.toString())
                view?.hideLoading()
            }
        })
    }

    override fun requestDepositState(params: String) {
        shopModel.queryShopDepositState(params, object : ResponseCallback<ShopDepositStateResponse> {
            override fun onSubscribe(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: ShopDepositStateResponse) {
                handleShopDepositState(t)
            }

            fun handleShopDepositState(response: ShopDepositStateResponse) {
                view?.hideLoading()
                view?.showShopDepositState(response)
            }

            override fun onError(throwable: ApiException) {
                view?.showToast(throwable.toString())
                view?.hideLoading()

            }
        })
    }


    override fun requestShopState(params: String) {
        shopModel.bindOneClickCard(params, object : ResponseCallback<String> {
            override fun onError(throwable: ApiException) {
                view?.hideLoading()
                // The error path shows the VIP banner, while success shows the deposit tip, so the
                // view ends in one of the two depending on the outcome.
                view?.showVipBanner()
                view?.showToast(throwable.msg)
            }

            override fun onSubscribe(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: String) {
                handleBindResult(t)
            }

            fun handleBindResult(response: String) {
                view?.hideLoading()
                view?.showDepositTip()
            }

        })
    }

    override fun requestBanner(params: String) {
        adModel.getNetworkLink(params, object : ResponseCallback<NetworkLinkResponse> {
            override fun onSubscribe(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: NetworkLinkResponse) {
                handleNetworkLink(t)
            }

            fun handleNetworkLink(response: NetworkLinkResponse) {
                view?.hideLoading()
                view?.showNetworkLink(response)
            }

            override fun onError(throwable: ApiException) {
                view?.showToast(throwable.toString())
                view?.hideLoading()
            }
        })
    }

    override fun submitByCode(params: String, block: () -> Unit) {
        dealModel.getImgStatus(params, object : ResponseCallback<ImgStatusResponse> {
            override fun onSubscribe(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: ImgStatusResponse) {
                handleImgStatus(t)
            }

            fun handleImgStatus(response: ImgStatusResponse) {
                view?.hideLoading()
                if (AppConfigStore.instance.getAuthStatus() == AuthStatus.AUTH_SUCCESS) {
                    // needBank and needHand are copied into AppConfig only when the stored auth
                    // status is AUTH_SUCCESS, and checkStatus runs before they are read. Otherwise
                    // AppConfig keeps whatever it held before.
                    response.checkStatus()
                    AppConfig.instance.setNeedBank(response.needBank)
                    AppConfig.instance.setNeedHand(response.needHand)
                }
                // These two flags are updated whatever the auth status. The comparison ignores
                // case, so "y" or "Y" gives true, while "N" or "yes" (which uppercases to "YES")
                // gives false.
                AppConfig.instance.setHoldIdCardRequired(response.holdIdCardRequiredFlag.uppercase() == "Y")
                AppConfig.instance.setStockShopHoldIdCardIdCardAdd(response.stockShopHoldIdCardIdCardAddFlag.uppercase() == "Y")
                // block runs only after every AppConfig write above, and only on success. A failed
                // request runs neither block nor a toast.
                block()
            }

            override fun onError(throwable: ApiException) {
                view?.hideLoading()
            }
        })

    }

    override fun loadAll() {

        // As in requestPayType, the query comes from the stored ShopInfoStore.shopId, and this
        // method takes no caller parameters.
        val params = ParamServiceProvider.instance.getParamService().queryShopById(ShopInfoStore.shopId.toString())

        redPacketModel.getIntegral(params, object : ResponseCallback<IntegralResponse> {
            override fun onSubscribe(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: IntegralResponse) {
                handleIntegral(t)
            }

            fun handleIntegral(response: IntegralResponse) {
                // Only the exact status "00" enables withdrawal. Any other value ends the activity
                // on screen. This presenter never calls setCanWithdraw(false), so an earlier true
                // is not reset here.
                if (response.scoreStatus == "00") {
                    view?.setCanWithdraw(true)
                } else {
                    view?.showActivityEnd()
                }
                // Unlike most handlers here, loading is hidden after the view update, not before.
                view?.hideLoading()
            }

            override fun onError(throwable: ApiException) {
                // A failed request is shown the same way as a non-"00" status, with the
                // activity-end state, plus a toast with throwable.msg.
                view?.showActivityEnd()
                view?.hideLoading()
                view?.showToast(throwable.msg)
            }

        })

    }

    /**
     * This is a nested class, not an inner one, so it has no access to the presenter's view. That
     * is why it touches neither the loading indicator nor any view method, and it only stores the
     * switch status and runs the caller's block.
     */
    private class FaceAuthCallback(val block: () -> Unit) : ResponseCallback<AuthFaceStatusResponse> {
        override fun onSubscribe(d: Disposable) {

        }

        override fun onSuccess(t: AuthFaceStatusResponse) {
            handleFaceAuthStatus(t)
        }

        fun handleFaceAuthStatus(t: AuthFaceStatusResponse) {
            // The status is saved only when it is non-null. A null switchStatus keeps the value
            // AppConfigStore already held, and block still runs.
            t.switchStatus?.let { AppConfigStore.instance.saveSwitchStatus(it) }
            block()
            Logger.d("checkFaceAuthssss", t.switchStatus.toString())
        }

        override fun onError(throwable: ApiException) {
            // On error nothing is saved, so block runs against the previously stored switch
            // status.
            block()
            Logger.d("checkFaceAuthssss", "onError")
        }

    }

}
