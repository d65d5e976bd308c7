/*
 * Binds an EPOSPROTOCOL reply that can carry two independent card lists. Bound cards come under
 * SHOPBINDCARDS, each read into ShopBindCard, and account cards come under TRANDETAILS, each read
 * into AccountCardInfo. Every list and field is optional, so a reply may fill one list, both or
 * neither, and anything absent stays null. The roots are non-strict, so elements without a mapped
 * field are skipped.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 查询卡信息
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public final class BankCardListResponse extends ApiResult {

    /**
     * One bound card, read from a SHOPBINDCARD element. Its card id comes from the ID element and
     * its number from CARDNO. The account-card class reads these from CARDID and BANKCARDNO
     * instead, so the two classes do not match field for field.
     */
    @Root(name = "SHOPBINDCARD" , strict = false)
    public static final class ShopBindCard {
        /**
         * ACCOUNTCARDFLAG is kept as the raw string. This class interprets none of its values.
         */
        @Element(name = "ACCOUNTCARDFLAG" , required = false)
        private String accountCardFlag;
        @Element(name = "CARDNO" , required = false) // 卡号
        private String cardNo;
        @Element(name = "ID" , required = false) // 银行卡ID
        private String cardId;
        @Element(name = "BANKNAME" , required = false) //银行名
        private String bankName;
        /**
         * The card type is stored as sent; no set of allowed values is checked here.
         */
        @Element(name = "CARDTYPE" , required = false) // 卡类型
        private String cardType;
        @Element(name = "PHONENO" , required = false) // 手机号
        private String phoneNo;
        /**
         * Icon location as sent. It is neither loaded nor validated here.
         */
        @Element(name = "BANKURL" , required = false) // 银行图标路径
        private String bankUrl;

        public final String getCardId() {
            return cardId;
        }

        public final void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public final String getCardNo() {
            return this.cardNo;
        }

        public final void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public final String getBankName() {
            return this.bankName;
        }

        public final void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public final String getCardType() {
            return this.cardType;
        }

        public final void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public final String getAccountCardFlag() {
            return this.accountCardFlag;
        }

        public final void setAccountCardFlag(String accountCardFlag) {
            this.accountCardFlag = accountCardFlag;
        }

        public final String getPhoneNo() {
            return this.phoneNo;
        }

        public final void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        public final String getBankUrl() {
            return this.bankUrl;
        }

        public final void setBankUrl(String bankUrl) {
            this.bankUrl = bankUrl;
        }
    }

    /**
     * Null when the reply has no SHOPBINDCARDS element, because required is false, so check for
     * null before iterating.
     */
    @ElementList(name = "SHOPBINDCARDS" , required = false)
    private List<ShopBindCard> shopBindCards;

    public final List<ShopBindCard> getShopBindCards() {
        return shopBindCards;
    }

    public final void setShopBindCards(List<ShopBindCard> shopBindCards) {
        this.shopBindCards = shopBindCards;
    }

    /**
     * Detailed account card read from a TRANDETAIL element. Beyond what ShopBindCard holds, it
     * adds the holder name, branch, address, bank list id, bank code and two status flags.
     */
    @Root(name = "TRANDETAIL" , strict = false)
    public static final class AccountCardInfo {
        @Element(name = "CARDTYPE" , required = false) // 卡类型
        private String cardType;
        @Element(name = "BANKCARDNO" , required = false) // 卡号
        private String bankCardNo;
        @Element(name = "ACCOUNTNAME" , required = false) // 用户姓名
        private String accountName;
        @Element(name = "BANKNAME" , required = false) //银行名
        private String bankName;
        @Element(name = "CARDID" , required = false) // 卡ID
        private String cardId;
        /**
         * Bound to the BANKPICTURE element but exposed as bankPicUrl, so the Java name and the XML
         * name differ.
         */
        @Element(name = "BANKPICTURE" , required = false) // 卡图片
        private String bankPicUrl;
        @Element(name = "BANKBRANCH" , required = false) // 支行
        private String bankBranch;
        @Element(name = "BANKADDRESS" , required = false) // 银行地址
        private String bankAddress;
        /**
         * BANKNO and BANKCODE are separate elements, and both are kept without any check against
         * each other.
         */
        @Element(name = "BANKNO" , required = false) // 银行列表ID
        private String bankNo;
        /**
         * CHANGEFLAG and ABNORMALSTATE stay raw strings, and callers decide what their values
         * mean.
         */
        @Element(name = "CHANGEFLAG" , required = false) // 可否修改状态
        private String changeFlag;
        @Element(name = "ABNORMALSTATE" , required = false) // 卡异常
        private String abnormalState;
        @Element(name = "BANKCODE" , required = false) // 银行编码
        private String bankCode;

        public final String getCardId() {
            return cardId;
        }

        public final void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public final String getBankPicUrl() {
            return bankPicUrl;
        }

        public final void setBankPicUrl(String bankPicUrl) {
            this.bankPicUrl = bankPicUrl;
        }

        public final String getBankBranch() {
            return bankBranch;
        }

        public final void setBankBranch(String bankBranch) {
            this.bankBranch = bankBranch;
        }

        public final String getBankAddress() {
            return bankAddress;
        }

        public final void setBankAddress(String bankAddress) {
            this.bankAddress = bankAddress;
        }

        public final String getBankNo() {
            return bankNo;
        }

        public final void setBankNo(String bankNo) {
            this.bankNo = bankNo;
        }

        public final String getCardType() {
            return cardType;
        }

        public final void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public final String getBankCardNo() {
            return bankCardNo;
        }

        public final void setBankCardNo(String bankCardNo) {
            this.bankCardNo = bankCardNo;
        }

        public final String getAccountName() {
            return accountName;
        }

        public final void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public final String getBankName() {
            return bankName;
        }

        public final void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public final String getChangeFlag() {
            return changeFlag;
        }

        public final void setChangeFlag(String changeFlag) {
            this.changeFlag = changeFlag;
        }

        public final String getAbnormalState() {
            return abnormalState;
        }

        public final void setAbnormalState(String abnormalState) {
            this.abnormalState = abnormalState;
        }

        public final String getBankCode() {
            return this.bankCode;
        }

        public final void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }
    }

    /**
     * Filled separately from shopBindCards; the field name accountCards differs from the
     * TRANDETAILS element it binds. It stays null when that element is absent.
     */
    @ElementList(name = "TRANDETAILS" , required = false)
    private List<AccountCardInfo> accountCards;

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this response.
     */
    public final List<AccountCardInfo> getAccountCards() {
        return accountCards;
    }

    public final void setAccountCards(List<AccountCardInfo> accountCards) {
        this.accountCards = accountCards;
    }

}
