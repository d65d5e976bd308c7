/*
 * Holds a server reply listing bank branches: the Simple XML serializer reads the EPOSPROTOCOL
 * root loosely, skipping unknown elements, and turns each entry under BRANCHS into a BranchInfo
 * carrying a bank name and number.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Branches of a bank in a city.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class BankBranchResponse extends ApiResult {

    /**
     * Left null when the reply has no BRANCHS element, so a caller must check for null before
     * iterating.
     */
    @ElementList(name = "BRANCHS", required = false)
    private List<BranchInfo> list;

    public List<BranchInfo> getList() {
        return list;
    }

    /**
     * Both fields are optional, so an entry lacking BANKNAME or BANKNO keeps null for it instead
     * of failing the parse.
     */
    @Root(name = "BRANCH", strict = false)
    public static class BranchInfo {

        @Element(name = "BANKNAME", required = false)
        private String bankName;
        @Element(name = "BANKNO", required = false)
        private String bankNo;

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBankNo() {
            return bankNo;
        }

        public void setBankNo(String bankNo) {
            this.bankNo = bankNo;
        }
    }
}
