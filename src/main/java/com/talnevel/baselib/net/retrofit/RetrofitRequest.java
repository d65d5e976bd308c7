/*
 * Pairs an RxJava Observable with the HttpRxObserver that receives its results.
 * HttpManager.doHttpDeal subscribes the observer to the observable, which starts the call. Both
 * setters allow either side to be swapped before that subscription.
 */
package com.talnevel.baselib.net.retrofit;

import com.talnevel.baselib.net.common.BaseRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver;

import io.reactivex.Observable;

public class RetrofitRequest<T> extends BaseRequest {

    private HttpRxObserver mHttpRxObserver;

    private Observable<T> observable;

    public RetrofitRequest(HttpRxObserver httpRxObserver, Observable<T> observable) {
        setHttpRxObserver(httpRxObserver);
        this.observable = observable;
    }

    public HttpRxObserver getHttpRxObserver() {
        return mHttpRxObserver;
    }

    public void setHttpRxObserver(HttpRxObserver httpRxObserver) {
        mHttpRxObserver = httpRxObserver;
    }

    public Observable<T> getObservable() {
        return observable;
    }

    public void setObservable(Observable<T> observable) {
        this.observable = observable;
    }
}
