/*
 * Carries two optional text values from an XML reply through Simple XML field annotations. Both
 * default to an empty string, so a missing element reads back as "" rather than null.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;

public final class LotteryTicketResponse extends ApiResult {
    @Element(name = "OPENSTATUS",required = false)
    private String openStatus = "";
    @Element(name = "DEVTICKETID",required = false)
    private String devTicketId = "";

    public final String getOpenStatus() {
        return openStatus;
    }

    public final void setOpenStatus(String openStatus) {
        this.openStatus = openStatus;
    }

    public final String getDevTicketId() {
        return devTicketId;
    }

    public final void setDevTicketId(String devTicketId) {
        this.devTicketId = devTicketId;
    }
}
