/*
 * Maps a flash-pay status reply into two optional strings, STATUS and OPENSTATUS.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class FlashPayResponse extends ApiResult {
    /**
     * Two separate flags; either may be null when its element is missing.
     */
    @Element(name = "STATUS", required = false)
    private String status;
    @Element(name = "OPENSTATUS", required = false)
    private String openStatus;

    public String getStatus() {
        return status;
    }

    public String getOpenStatus() {
        return openStatus;
    }

}
