/*
 * Reads an image upload reply: SAVEPATH plus the values read from the picture, namely name,
 * account name, ID number, validity, bank card number and phone number. Each is an optional
 * string, so a reply that fills only some of them leaves the rest null. Every field has a setter,
 * so callers can overwrite any value.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An uploaded image: its saved path and what was read from it.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class UploadOcrImageResponse extends ApiResult {

    @Element(name = "SAVEPATH", required = false)
    private String savePath;
    /**
     * NAME and ACCTNAME are separate elements, and neither is filled from the other.
     */
    @Element(name = "NAME", required = false)
    private String name;
    @Element(name = "ACCTNAME", required = false)
    private String acctName;
    @Element(name = "IDNUMBER", required = false)
    private String idNumber;
    /**
     * Kept as the server's text; no date parsing or format check happens here.
     */
    @Element(name = "VALIDITY", required = false)
    private String validity;
    /**
     * Stored exactly as read; nothing here strips spaces or checks the digits.
     */
    @Element(name = "BANKCARDNO", required = false)
    private String bankCardNo;
    @Element(name = "PHONENUMBER", required = false)
    private String phoneNumber;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
