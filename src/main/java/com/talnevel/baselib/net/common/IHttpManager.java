/*
 * Generic contract for running a request; HttpManager implements it for RetrofitRequest.
 */
package com.talnevel.baselib.net.common;

public interface IHttpManager<T extends BaseRequest> {

    void doHttpDeal(T request);

}
