package com.talnevel.baselib.net.common;

/**
 * Description: 交给 IHttpManager 执行的请求
 */
public abstract class BaseRequest {
}
