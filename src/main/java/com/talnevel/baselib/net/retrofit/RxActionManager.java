/*
 * Keys RxJava Disposables by a tag so a caller can cancel or drop them.
 */
package com.talnevel.baselib.net.retrofit;

import io.reactivex.disposables.Disposable;

/**
 * Description: RxJava操作管理器
 */
public interface RxActionManager<T> {

    void add(T tag, Disposable disposable);

    void cancel(T tag);

    void remove(T tag);
}
