package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The bank of a card number: its name and card type ("0" debit).
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class CardAuthOcrResponse extends ApiResult {
    @Element(name = "BANKNAME", required = false)
    private String bankName;
    @Element(name = "CARDTYPE", required = false)
    private String cardType;

    public String getBankName() {
        return bankName;
    }

    public String getCardType() {
        return cardType;
    }
}
