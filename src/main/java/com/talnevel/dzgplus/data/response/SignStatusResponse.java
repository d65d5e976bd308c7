/*
 * Carries two optional strings from an XML reply: the CONTRACTSTATUS value and the
 * ELECTRONICCONTRACTINGURL text. Each is null when its element is absent.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;

public final class SignStatusResponse extends ApiResult {

    /**
     * The status is kept exactly as sent, and no parsing or range check happens here, so callers
     * compare the raw string.
     */
    @Element(name = "CONTRACTSTATUS",required = false)
    private String contractStatus;

    @Element(name = "ELECTRONICCONTRACTINGURL",required = false)
    private String electronicContractingUrl;

    public final String getContractStatus() {
        return contractStatus;
    }

    public final void setContractStatus(String contractStatus) {
        this.contractStatus = contractStatus;
    }

    public final String getElectronicContractingUrl() {
        return electronicContractingUrl;
    }

    public final void setElectronicContractingUrl(String electronicContractingUrl) {
        this.electronicContractingUrl = electronicContractingUrl;
    }
}
