/*
 * Base for request callbacks: every hook is a no-op, so a subclass overrides only the events it
 * handles.
 */
package com.talnevel.baselib.net.retrofit.listener;

/**
 * Describe: 网络请求回调类
 *
 * 这里声明你需要的网络回调
 *
 */

public abstract class HttpResultListener {

    public void onStart() {

    }

    public void onError(Throwable e) {

    }

    public void onCancel() {

    }

    public void onComplete() {}
}
