/*
 * Reads the bound terminal's number, type, bind time and unbind flag from an EPOSPROTOCOL reply.
 * Each field has a setter, so callers can also fill or change the object themselves.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The terminal bound to the shop.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class MyTerminalResponse extends ApiResult {

    @Element(name = "TERMNO", required = false)
    private String termNo;
    @Element(name = "TERMTYPE", required = false)
    private String termType;
    @Element(name = "BINDTIME", required = false)
    private String bindTime;
    /**
     * Kept as the raw flag text and not interpreted in this class; it is null when UNBINDFLAG is
     * absent.
     */
    @Element(name = "UNBINDFLAG", required = false)
    private String unbindFlag;

    public String getTermNo() {
        return termNo;
    }

    public void setTermNo(String termNo) {
        this.termNo = termNo;
    }

    public String getTermType() {
        return termType;
    }

    public void setTermType(String termType) {
        this.termType = termType;
    }

    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public String getUnbindFlag() {
        return unbindFlag;
    }

    public void setUnbindFlag(String unbindFlag) {
        this.unbindFlag = unbindFlag;
    }
}
