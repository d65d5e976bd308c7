/*
 * Wraps a Retrofit Observable in the common pipeline. Each item passes through
 * ServerResultFunction, any error is replaced by an ApiException, the work runs on the io
 * scheduler, and results arrive on the Android main thread. The two-argument form also ties the
 * stream to a LifecycleProvider, so it ends with the screen.
 */
package com.talnevel.baselib.net.retrofit.observer;

import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.baselib.net.retrofit.function.ServerResultFunction;
import com.trello.rxlifecycle2.LifecycleProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Description: 给接口的 Observable 加上结果检查、异常转换和线程切换
 */
public final class HttpRxObservable {

    private HttpRxObservable() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Observable<T> getObservable(Observable<T> apiObservable) {
        // The untyped map call leaves the item type as Object, hence the unchecked cast back to T.
        return (Observable<T>) apiObservable
                .map(new ServerResultFunction())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(Throwable throwable) {
                        // Errors from the request and from ServerResultFunction alike reach
                        // subscribers already converted, so HttpRxObserver.onError receives an
                        // ApiException.
                        return Observable.error(ApiException.handleException(throwable));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 绑定生命周期，页面销毁时取消请求
     */
    @SuppressWarnings("unchecked")
    public static <T> Observable<T> getObservable(Observable<T> apiObservable, LifecycleProvider lifecycleProvider) {
        Observable<T> observable = getObservable(apiObservable);
        // Without a provider the request is not cancelled along with the screen.
        if (lifecycleProvider == null) return observable;
        // With a LifecycleBinder-backed provider, a request started after ON_RESUME is disposed at
        // ON_PAUSE.
        return observable.compose(lifecycleProvider.<T>bindToLifecycle());
    }

    public static <T> Observable<T> bindLifecycle(Observable<T> apiObservable, LifecycleProvider lifecycleProvider) {
        // Same as the two-argument getObservable.
        return getObservable(apiObservable, lifecycleProvider);
    }
}
