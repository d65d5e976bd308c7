/*
 * Maps one RECHARGE entry of a data fee list; it does not extend ApiResult because it sits inside
 * another reply rather than being a whole reply.
 */
package com.talnevel.dzgplus.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One data-service fee record.
 */
@Root(name = "RECHARGE", strict = false)
public class DataRechargeDetail {

    /**
     * Amount, period bounds, time and status are all raw strings, so any parsing or formatting is
     * left to the caller.
     */
    @Element(name = "AMOUNT", required = false)
    private String amount;
    @Element(name = "START", required = false)
    private String start;
    @Element(name = "END", required = false)
    private String end;
    @Element(name = "TIME", required = false)
    private String time;
    @Element(name = "STATUS", required = false)
    private String status;

    public String getAmount() {
        return amount;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }
}
