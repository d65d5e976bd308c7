/*
 * Face-auth reply parsed by Simple XML from EPOSPROTOCOL: the switch status plus account name and
 * ID number. ShopModel delivers it from four different requests. Missing elements leave fields
 * null.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Face-auth switch and the real-name data it checks against.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class AuthFaceStatusResponse extends ApiResult {

    /**
     * The switch status stays a raw string, so callers compare it against the service's codes. A
     * null means the element was absent.
     */
    @Element(name = "SWITCHSTATUS", required = false)
    private String switchStatus;
    @Element(name = "ACCTNAME", required = false)
    private String acctName;
    /**
     * Kept as a string, so an ID number's leading zeros and any letter survive parsing.
     */
    @Element(name = "IDNUMBER", required = false)
    private String idNumber;

    public String getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(String switchStatus) {
        this.switchStatus = switchStatus;
    }

    public String getAcctName() {
        return acctName;
    }

    public void setAcctName(String acctName) {
        this.acctName = acctName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }
}
