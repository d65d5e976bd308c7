package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The head office of a bank card: its name and code (the parent bank code branches are looked up by).
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class MainBankInfoResponse extends ApiResult {
    @Element(name = "BANKNAME", required = false)
    private String bankName;
    @Element(name = "BANKCODE", required = false)
    private String parentBankNo;

    public String getBankName() {
        return bankName;
    }

    public String getParentBankNo() {
        return parentBankNo;
    }
}
