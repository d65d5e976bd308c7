package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.pos.PosTradeType;
import com.talnevel.dzgplus.data.response.ShopRateResponse;

import java.util.Map;

import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

/**
 * 交易网络请求ApiImpl。
 */
public final class TradeRequestImpl implements TradeRequest {

    /**
     * Binds request lifetimes. Stored as given and may be null; getShopSettings picks the unbound
     * observable in that case.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    @Override
    public void submitRequest(PosTradeType posTradeType, Map<String, String> params, ResponseCallback<String> listener) {

        // Stays null for an unlisted trade type. No request is then sent and the listener is never
        // called.
        Observable observable = null;

        Intrinsics.checkParameterIsNotNull(posTradeType, "posTradeType");
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Params are signed once, before routing, so every endpoint below receives the same signed
        // string.
        String params2 = ParamServiceProvider.INSTANCE.getParamService().buildSignedParams(params);
        // Routing by type code: 100 and 200 to 202 post a trade, 300 and 302 to 304 query, 301
        // refunds, 400 to 402 post a score trade, 403 queries score.
        switch (posTradeType.getType()) {

            case 100:
            case 200:
            case 201:
            case 202:
                observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi2().postTrade(params2), this.lifecycleProvider);
                break;

            case 300:
            case 302:
            case 303:
            case 304:
                observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi2().postTradeQuery(params2), this.lifecycleProvider);
                break;

            // 301 falls inside the 300 range but goes to the refund endpoint, not the query one.
            case 301:
                observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi2().postTradeRefund(params2), this.lifecycleProvider);
                break;

            case 400:
            case 401:
            case 402:
                observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi2().postScoreTrade(params2), this.lifecycleProvider);
                break;

            case 403:
                observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi2().postScoreQuery(params2), this.lifecycleProvider);
                break;

            default:
                break;
        }

        if (observable != null) {
            // The "trade" tag is shared by every trade type, whichever endpoint was chosen.
            ResultObserver resultObserver = new ResultObserver("trade", listener);

            RetrofitRequest mRequestCallback = new RetrofitRequest<String>((HttpRxObserver) resultObserver, (Observable) observable);
            HttpConfigHolder.getInstance().execute(mRequestCallback);
        }
    }

    @Override
    public void updateShopInfo(String tranCode, String phoneNum,
                               String terminalSn, String PSAMCardNo,
                               String terminalSerialNO, ResponseCallback<String> listener) {
        Intrinsics.checkParameterIsNotNull(tranCode, "tranCode");
        Intrinsics.checkParameterIsNotNull(phoneNum, "phoneNum");
        Intrinsics.checkParameterIsNotNull(terminalSn, "terminalSn");
        Intrinsics.checkParameterIsNotNull(PSAMCardNo, "PSAMCardNo");
        Intrinsics.checkParameterIsNotNull(terminalSerialNO, "terminalSerialNO");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // buildSignRequest takes phoneNum before tranCode, the reverse of this method's parameter
        // order.
        String params = ParamServiceProvider.INSTANCE.getParamService().buildSignRequest(phoneNum, tranCode, terminalSn, PSAMCardNo, terminalSerialNO);
        Observable observable = ApiProvider.INSTANCE.getApi2().postSignRequest(params);
        observable = HttpRxObservable.getObservable(observable, this.lifecycleProvider);
        ResultObserver resultObserver = new ResultObserver("signRequest", listener);
        RetrofitRequest mRequestCallback = new RetrofitRequest<String>((HttpRxObserver) resultObserver, (Observable) observable);
        HttpConfigHolder.getInstance().execute(mRequestCallback);

    }

    @Override
    public void getShopRate(String tranCode, String shopId, ResponseCallback<ShopRateResponse> response) {
        Intrinsics.checkParameterIsNotNull(tranCode, "tranCode");
        Intrinsics.checkParameterIsNotNull(shopId, "shopId");
        Intrinsics.checkParameterIsNotNull(response, "response");
        String params = ParamServiceProvider.INSTANCE.getParamService().buildShopRateParams(tranCode, shopId);
        Observable observable = ApiProvider.INSTANCE.getApi2().getShopRate(params);
        observable = HttpRxObservable.getObservable(observable, this.lifecycleProvider);
        ResultObserver resultObserver = new ResultObserver("getShopRate", response);
        RetrofitRequest mRequestCallback =
                new RetrofitRequest<ShopRateResponse>((HttpRxObserver) resultObserver, (Observable) observable);
        HttpConfigHolder.getInstance().execute(mRequestCallback);

    }

    @Override
    public void getShopSettings(String shopId, ResponseCallback<String> listener) {
        Intrinsics.checkParameterIsNotNull(shopId, "shopId");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        String params = ParamServiceProvider.INSTANCE.getParamService().buildShopSettingsParams(shopId);
        // With no lifecycle provider, the overload without a provider is used, so the request is
        // not bound to a lifecycle.
        Observable observable = this.lifecycleProvider != null ? HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi2().getQuickPayParams(params), this.lifecycleProvider) : HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi2().getQuickPayParams(params));
        ResultObserver resultObserver = new ResultObserver("quickPayContactLessParams", listener);
        RetrofitRequest mRequestCallback = new RetrofitRequest<String>((HttpRxObserver) resultObserver, (Observable) observable);
        HttpConfigHolder.getInstance().execute(mRequestCallback);
    }

    /**
     * Accepts a null provider and stores it unchanged.
     */
    public TradeRequestImpl(LifecycleProvider<?> lifecycleProvider) {

        this.lifecycleProvider =  lifecycleProvider;
    }

}
