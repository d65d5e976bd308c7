/*
 * Adds no fields to ApiResult, and its nested MerchantBean, bound to LIST elements, declares none
 * either.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class MerchantListResponse extends ApiResult {

    @Root(name = "LIST", strict = false)
    public static class MerchantBean {
    }
}
