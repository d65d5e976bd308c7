package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.VersionConfigResponse;
import com.talnevel.dzgplus.data.response.VersionInfoResponse;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;

/**
 * @Description: Api for获取版本信息
 */
public final class VersionApi {
    /**
     * This may be null. Each method then builds the request without lifecycle binding, so the
     * request is not tied to any screen's lifecycle.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    public VersionApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    public final void getVersionInfo(String params, ResponseCallback<VersionInfoResponse> listener) {
        io.reactivex.Observable observable;
        // The null check picks which getObservable overload to call, so null is never passed to
        // the lifecycle overload.
        if (this.lifecycleProvider != null) {
            observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().getVersionInfo(params), this.lifecycleProvider);
        } else {
            observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().getVersionInfo(params));
        }
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("getVersionInfo", listener), observable));
    }

    /**
     * This uses the same null handling as getVersionInfo, so keep both in step.
     */
    public final void getVersionConfig(String params, ResponseCallback<VersionConfigResponse> listener) {
        io.reactivex.Observable observable;
        if (this.lifecycleProvider != null) {
            observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().getVersionConfig(params), this.lifecycleProvider);
        } else {
            observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().getVersionConfig(params));
        }

        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("getVersionConfig", listener), observable));
    }
}
