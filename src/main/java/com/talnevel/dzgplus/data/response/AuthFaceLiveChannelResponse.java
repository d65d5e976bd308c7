package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The face-check channel of the shop (KSKJ001 runs MegLive, any other the own face check).
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class AuthFaceLiveChannelResponse extends ApiResult {

    @Element(name = "CHANNLENO", required = false)
    private String channleNo;

    public String getChannleNo() {
        return channleNo;
    }
}
