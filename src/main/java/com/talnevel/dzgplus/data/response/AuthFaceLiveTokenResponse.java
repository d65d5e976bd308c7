/*
 * Parses the BIZTOKEN element of an EPOSPROTOCOL reply. The field is null when the element is
 * absent.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The MegLive token for one face check.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class AuthFaceLiveTokenResponse extends ApiResult {

    @Element(name = "BIZTOKEN", required = false)
    private String bizToken;

    public String getBizToken() {
        return bizToken;
    }
}
