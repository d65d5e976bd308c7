/*
 * Base observer for requests. It sends the RxJava callbacks on to onStart, onSuccess and
 * onError(ApiException), and keeps the Disposable from onSubscribe so that cancel can stop the
 * request. onComplete does nothing, so a stream that ends without items calls neither onSuccess
 * nor onError.
 */
package com.talnevel.baselib.net.retrofit.observer;

import com.socks.library.KLog;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.baselib.net.retrofit.HttpRequestListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Description: 请求的观察者，把结果分成 onStart / onSuccess / onError(ApiException)
 */
public abstract class HttpRxObserver<T> implements Observer<T>, HttpRequestListener {

    private final String mTag;
    private Disposable mDisposable;

    public HttpRxObserver(String tag) {
        this.mTag = tag;
    }

    @Override
    public void onSubscribe(Disposable d) {
        mDisposable = d;
        onStart(d);
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        KLog.e(mTag, e.getMessage());
        // The abstract onError(ApiException) overload is chosen because handleException returns
        // that type, and an ApiException already made upstream passes through unchanged.
        onError(ApiException.handleException(e));
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void cancel() {
        // Before onSubscribe, or after disposal, cancel does nothing.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    public String getTag() {
        return mTag;
    }

    public abstract void onStart(Disposable d);

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T response);
}
