package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.InnerMessageResponse;
import com.talnevel.dzgplus.data.response.MessageResponse;
import com.talnevel.dzgplus.data.response.MessageTotalResponse;

/**
 * Message endpoints. The params string is sent as given by the caller; nothing here builds or
 * checks it.
 */
public final class MessageModel implements MessageApi {
    private final String TAG;

    @Override
    public void getMessageList(String params, ResponseCallback<MessageResponse> listener) {
        io.reactivex.Observable request = ApiProvider.Companion.getApi().messageList(params);
        // With a null provider the request is unbound and outlives any screen; otherwise it
        // follows the provider's lifecycle.
        io.reactivex.Observable observable = lifecycleProvider != null ?
                HttpRxObservable.getObservable(request, this.lifecycleProvider) : HttpRxObservable.getObservable(request);
        // The label has no separator, e.g. "MessageModelmessageList".
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver(TAG + "messageList", listener), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    @Override
    public void getMessageTotal(String params, ResponseCallback<MessageTotalResponse> listener) {
        io.reactivex.Observable request = ApiProvider.Companion.getApi().messageTotal(params);
        io.reactivex.Observable observable = lifecycleProvider != null ?
                HttpRxObservable.getObservable(request, this.lifecycleProvider) : HttpRxObservable.getObservable(request);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver(TAG + "messageTotal", listener), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    @Override
    public void markMessageRead(String params, ResponseCallback<String> listener) {
        io.reactivex.Observable request = ApiProvider.Companion.getApi().messageRead(params);
        io.reactivex.Observable observable = lifecycleProvider != null ?
                HttpRxObservable.getObservable(request, this.lifecycleProvider) : HttpRxObservable.getObservable(request);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver(TAG + "messageRead", listener), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    /**
     * Declared only on this class, not on MessageApi, so callers need a MessageModel reference.
     */
    public void fetchInnerMessage(String params, ResponseCallback<InnerMessageResponse> listener) {
        io.reactivex.Observable request = ApiProvider.Companion.getApi().innerMessage(params);
        io.reactivex.Observable observable = lifecycleProvider != null ?
                HttpRxObservable.getObservable(request, this.lifecycleProvider) : HttpRxObservable.getObservable(request);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver(TAG + "innerMessage", listener), observable);
        HttpConfigHolder.getInstance().execute(subscriber);

    }

    public MessageModel(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
        // TAG is the prefix for every label this class passes to ResultObserver.
        TAG = "MessageModel";
    }

    /**
     * Final and set in the constructor. Null is allowed; each call then uses the unbound
     * observable.
     */
    private final LifecycleProvider<?> lifecycleProvider;
}
