/*
 * Maps the reply to binding a terminal, reading the terminal type, terminal number and the
 * BTSUPPORT flag from the EPOSPROTOCOL root as optional strings.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A bound terminal.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class BindTerminalResponse extends ApiResult {

    @Element(name = "TERMTYPE", required = false)
    private String termType;
    @Element(name = "TERMNO", required = false)
    private String termNo;
    /**
     * Held as text exactly as sent; no value set is enforced here, and a missing element leaves
     * null.
     */
    @Element(name = "BTSUPPORT", required = false)
    private String btSupport;

    public String getTermType() {
        return termType;
    }

    public void setTermType(String termType) {
        this.termType = termType;
    }

    public String getTermNo() {
        return termNo;
    }

    public void setTermNo(String termNo) {
        this.termNo = termNo;
    }

    public String getBtSupport() {
        return btSupport;
    }

    public void setBtSupport(String btSupport) {
        this.btSupport = btSupport;
    }
}
