package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.AccountInfoPreResponse;
import com.talnevel.dzgplus.data.response.AccountInfoResponse;
import com.talnevel.dzgplus.data.response.CheckPayStatusResponse;
import com.talnevel.dzgplus.data.response.ShopMergeStatusResponse;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;

/**
 * @Description: 账户模块接口
 */
public final class AccountApi implements AccountService {
    /**
     * This provider is passed straight to every request, with no null fallback as in VersionApi.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    public AccountApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public void getWithdrawalInfo(String params, ResponseCallback<AccountInfoResponse> response) {
        io.reactivex.Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().getWithdrawalInfo(params), this.lifecycleProvider);
        // ResultObserver labels in this class end in "Model", except for the two shop-merge calls,
        // which use the Api2 method name.
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("withdrawalInfoModel", response), observable));
    }

    @Override
    public void getWithdrawCashPre(String params, ResponseCallback<AccountInfoPreResponse> response) {
        io.reactivex.Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().getWithdrawCashPre(params), this.lifecycleProvider);
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("withdrawCashPreModel", response), observable));
    }

    @Override
    public void initPayPassword(String params, ResponseCallback<String> response) {
        // initPayPassword maps to Api2's initialPayPwd. The callback is typed String, so the
        // result reaches the caller only as a String.
        io.reactivex.Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().initialPayPwd(params), this.lifecycleProvider);
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("initialPayPwdModel", response), observable));
    }

    @Override
    public void checkPayPassword(String params, ResponseCallback<CheckPayStatusResponse> response) {
        // Unlike the other password calls, this result is parsed into CheckPayStatusResponse.
        io.reactivex.Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().checkPayPwd(params), this.lifecycleProvider);
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("checkPayPwdModel", response), observable));
    }

    @Override
    public void withdrawCash(String params, ResponseCallback<String> response) {
        // The withdrawal flow spans getWithdrawalInfo, getWithdrawCashPre and this call. Each is
        // an independent request, and nothing here enforces their order.
        io.reactivex.Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().withdrawCash(params), this.lifecycleProvider);
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("withdrawCashModel", response), observable));
    }

    @Override
    public void resetPayPassword(String params, ResponseCallback<String> response) {
        io.reactivex.Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().resetPayPwd(params), this.lifecycleProvider);
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("resetPayPwdModel", response), observable));
    }

    @Override
    public void saveShopMergeAccount(String params, ResponseCallback<String> response) {
        // saveShopMergeAccount and getShopMergeStatus share no state in this class, and each call
        // sends its own params.
        io.reactivex.Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().saveShopMergeAccount(params), this.lifecycleProvider);
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("saveShopMergeAccount", response), observable));
    }

    @Override
    public void getShopMergeStatus(String params, ResponseCallback<ShopMergeStatusResponse> response) {
        io.reactivex.Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().getShopMergeStatus(params), this.lifecycleProvider);
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("getShopMergeStatus", response), observable));
    }
}
