/*
 * Maps the reply that lists the shop's quick-pay cards. Simple XML reads the EPOSPROTOCOL root
 * loosely and turns each entry of SHOPBINDCARDS into a CardInfo with bank name, card type, card
 * number and bank icon path. All four are plain strings that stay null when their element is
 * missing.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 一卡通快捷记录: the cards the shop has authenticated for quick pay.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class BankCardRecordResponse extends ApiResult {

    /**
     * Every field is optional, so a card entry missing an element keeps null for it rather than
     * failing the whole parse.
     */
    @Root(name = "SHOPBINDCARD", strict = false)
    public static class CardInfo {
        @Element(name = "BANKNAME", required = false) // 银行名
        private String bankName;
        @Element(name = "CARDTYPE", required = false) // 卡类型
        private String cardType;
        /**
         * The card number is kept exactly as sent; nothing here masks or reformats it.
         */
        @Element(name = "CARDNO", required = false) // 卡号
        private String cardNo;
        @Element(name = "BANKURL", required = false) // 银行图标路径
        private String bankPicUrl;

        public String getBankName() {
            return bankName;
        }

        public String getCardType() {
            return cardType;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getBankPicUrl() {
            return bankPicUrl;
        }
    }

    /** Null when SHOPBINDCARDS is absent. */
    @ElementList(name = "SHOPBINDCARDS", required = false)
    private List<CardInfo> cards;

    public List<CardInfo> getCards() {
        return cards;
    }
}
