/*
 * Adds the one required hook, a typed onNext, to the optional lifecycle callbacks.
 */
package com.talnevel.baselib.net.retrofit.listener;

/**
 * Describe: 网络请求回调类
 *
 */

public abstract class HttpOnNextListener<T> extends HttpResultListener {

    public abstract void onNext(T t);

}
