/*
 * Reads the single optional MERGESTATUS text of an EPOSPROTOCOL reply as a raw string. It is null
 * when the element is missing, and other elements are skipped because strict is false.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL",strict = false)
public final class ShopMergeStatusResponse extends ApiResult {

    @Element(name = "MERGESTATUS",required = false)
    private String mergeStatus;

    public final String getMergeStatus() {
        return mergeStatus;
    }

    public final void setMergeStatus(String mergeStatus) {
        this.mergeStatus = mergeStatus;
    }
}
