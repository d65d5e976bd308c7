/*
 * Reads one terminal's TERMTYPE and BTSUPPORT from an EPOSPROTOCOL reply; both fields also have
 * setters.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Model of one terminal, by its serial number.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class TerminalTypeResponse extends ApiResult {

    @Element(name = "TERMTYPE", required = false)
    private String termType;
    /**
     * Uses the same BTSUPPORT tag as TerminalTypeInfo.Terminal, is kept as text here too, and is
     * null when absent.
     */
    @Element(name = "BTSUPPORT", required = false)
    private String btSupport;

    public String getTermType() {
        return termType;
    }

    public void setTermType(String termType) {
        this.termType = termType;
    }

    public String getBtSupport() {
        return btSupport;
    }

    public void setBtSupport(String btSupport) {
        this.btSupport = btSupport;
    }
}
