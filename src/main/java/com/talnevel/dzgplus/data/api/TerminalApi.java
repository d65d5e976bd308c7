package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.ActivityInfoResponse;
import com.talnevel.dzgplus.data.response.BindTerminalResponse;
import com.talnevel.dzgplus.data.response.MyTerminalResponse;
import com.talnevel.dzgplus.data.response.TerminalBindingActivityResponse;
import com.talnevel.dzgplus.data.response.TerminalTypeInfo;
import com.talnevel.dzgplus.data.response.TerminalTypeResponse;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;

/**
 * Each method wraps one Api2 call the same way. It builds the request stream bound to the
 * lifecycle provider, then hands it to the shared HttpConfigHolder with a ResultObserver that
 * routes the result to the caller's callback.
 */
public final class TerminalApi implements TerminalModel {
    /**
     * This provider is passed to every request unchanged. Unlike VersionApi, this class makes no
     * null check, so it expects a provider.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    public TerminalApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public void bindTerminal(String params, ResponseCallback<BindTerminalResponse> listener) {
        // Binding to the provider lets RxLifecycle dispose of the request when the owner's
        // lifecycle ends.
        io.reactivex.Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().bindTerminal(params), this.lifecycleProvider);
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("bindTerminal", listener), observable));
    }

    @Override
    public void getTerminalType(String deviceNo, ResponseCallback<TerminalTypeResponse> listener) {
        io.reactivex.Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().getTerminalType(deviceNo), this.lifecycleProvider);
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("getTerminalType", listener), observable));
    }

    @Override
    public void getTerminalTypeList(String params, ResponseCallback<TerminalTypeInfo> listener) {
        io.reactivex.Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().getTerminalTypeList(params), this.lifecycleProvider);
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("getTerminalTypeList", listener), observable));
    }

    @Override
    public void unbindTerminal(String params, ResponseCallback<String> response) {
        io.reactivex.Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().unbindTerminal(params), this.lifecycleProvider);
        // The ResultObserver label here differs from the method name. Labels are free strings, not
        // derived from the method, so keep them as they are.
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("terminalUnBinding", response), observable));
    }

    @Override
    public void getMyTerminal(String params, ResponseCallback<MyTerminalResponse> response) {
        io.reactivex.Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().getMyTerminal(params), this.lifecycleProvider);
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("myTerminal", response), observable));
    }

    @Override
    public void preBindTerminal(String params, ResponseCallback<TerminalBindingActivityResponse> response) {
        io.reactivex.Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().terminalPreBinding(params), this.lifecycleProvider);
        // The Api2 method is terminalPreBinding while this method is preBindTerminal, and the
        // label follows the Api2 name.
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("terminalPreBinding", response), observable));
    }

    @Override
    public void preChangeActivity(String params, ResponseCallback<ActivityInfoResponse> response) {
        io.reactivex.Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().terminalPreChangeActivity(params), this.lifecycleProvider);
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("terminalPreChangeActivity", response), observable));
    }

    @Override
    public void changeActivity(String params, ResponseCallback<String> response) {
        io.reactivex.Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getApi2().terminalChangeActivity(params), this.lifecycleProvider);
        HttpConfigHolder.getInstance().execute(new RetrofitRequest(new ResultObserver("terminalChangeActivity", response), observable));
    }
}
