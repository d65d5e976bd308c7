/*
 * Lets a caller hand over an OkHttp Headers.Builder filled with custom header entries.
 */
package com.talnevel.baselib.net.retrofit.listener;

import okhttp3.Headers;

/**
 * Describe: 可以传递自定义的头部信息
 *
 */

public interface IHeaderCallback {

   Headers.Builder getHeaders();

}
