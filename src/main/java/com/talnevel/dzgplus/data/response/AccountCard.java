/*
 * Bank-card details read by Simple XML from an ACCOUNTID element. Unknown child elements are
 * ignored and missing ones leave their field null. Only getters exist, so values are fixed once
 * parsing is done.
 */
package com.talnevel.dzgplus.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root is named ACCOUNTID rather than EPOSPROTOCOL, so this class is read as a nested element,
 * not as a whole reply.
 */
@Root(name = "ACCOUNTID", strict = false)
public class AccountCard {

    @Element(name = "ACCOUNTNAME", required = false)
    private String accountName;

    @Element(name = "BANKNAME", required = false)
    private String bankName;

    /**
     * Kept as a string, so leading zeros and the card number's full length survive parsing.
     */
    @Element(name = "CARDNO", required = false)
    private String cardNo;

    @Element(name = "CARDTYPE", required = false)
    private String cardType;

    @Element(name = "BANKNO", required = false)
    private String bankNo;

    @Element(name = "BANKADDRESS", required = false)
    private String bankAddress;

    @Element(name = "BANKBRANCH", required = false)
    private String bankBranch;

    public String getAccountName() {
        return accountName;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public String getBankNo() {
        return bankNo;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public String getBankBranch() {
        return bankBranch;
    }
}
