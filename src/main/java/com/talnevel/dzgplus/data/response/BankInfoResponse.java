/*
 * Maps the card-bin lookup reply: the serializer reads the EPOSPROTOCOL root, ignores elements it
 * does not know, and fills one BankInfoItem per entry of BANKINFOS with the bank name, card type
 * and parent bank code.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Bank of a card number (by its BIN).
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class BankInfoResponse extends ApiResult {

    /**
     * Null, not empty, when BANKINFOS is missing from the reply.
     */
    @ElementList(name = "BANKINFOS", required = false)
    private List<BankInfoItem> list;

    public List<BankInfoItem> getList() {
        return list;
    }

    /**
     * The serializer fills the annotated fields directly; the setters only matter to code that
     * builds or adjusts an item by hand.
     */
    @Root(name = "BANKINFO", strict = false)
    public static class BankInfoItem {

        @Element(name = "BANKNAME", required = false)
        private String bankName;
        @Element(name = "CARDTYPE", required = false)
        private String cardType;
        /**
         * Kept as the raw string the server sends; nothing here checks its format.
         */
        @Element(name = "PARENTBANKCODE", required = false)
        private String parentBankCode;

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public String getParentBankCode() {
            return parentBankCode;
        }

        public void setParentBankCode(String parentBankCode) {
            this.parentBankCode = parentBankCode;
        }
    }
}
