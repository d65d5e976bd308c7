/*
 * Exposes one no-argument cancel hook for implementers to stop a pending request.
 */
package com.talnevel.baselib.net.retrofit;

/**
 * Description: 取消请求接口
 */

public interface HttpRequestListener {
    void cancel();
}
