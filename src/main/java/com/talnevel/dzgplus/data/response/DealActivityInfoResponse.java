/*
 * Maps a trade activity reply into four optional strings, MARK, TARGETSTATUS, REMAINAMOUNT and
 * STATUS, ignoring any other element.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class DealActivityInfoResponse extends ApiResult {

    @Element(name = "MARK", required = false)
    private String mark;
    /**
     * TARGETSTATUS and STATUS are separate elements kept apart; neither is checked against a value
     * set here.
     */
    @Element(name = "TARGETSTATUS", required = false)
    private String targetStatus;
    @Element(name = "REMAINAMOUNT", required = false)
    private String remainAmount;
    @Element(name = "STATUS", required = false)
    private String status;

    public String getMark() {
        return mark;
    }

    public String getTargetStatus() {
        return targetStatus;
    }

    public String getRemainAmount() {
        return remainAmount;
    }

    public String getStatus() {
        return status;
    }
}
