/*
 * Reads which identity and bank-card items are present in an EPOSPROTOCOL XML reply and derives
 * two yes/no flags from them. The parser fills the annotated string fields, and checkStatus then
 * sets needBank and needHand from whether the bank and hand-held card fields are empty. Those two
 * booleans have no XML annotation, so they start false and change only through checkStatus or
 * their setters. For that reason checkStatus must run after the reply is read.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL",strict = false)
public final class ImgStatusResponse extends ApiResult {
    @Element(name = "BANK",required = false)
    private String bank;
    @Element(name = "IDCARDFRONT",required = false)
    private String idCardFront;
    @Element(name = "IDCARDBACK",required = false)
    private String idCardBack;
    @Element(name = "NAME",required = false)
    private String name;
    @Element(name = "CARDNO",required = false)
    private String cardNo;
    @Element(name = "CERTSTART",required = false)
    private String certStart;
    @Element(name = "CERTEND",required = false)
    private String certEnd;
    @Element(name = "HOLDIDCARD",required = false)
    private String holdIdCard;
    /**
     * Both flags default to "N", so a reply without these elements reads as the string N rather
     * than null.
     */
    @Element(name = "HOLDIDCARDREQUIREDFLAG",required = false)
    private String holdIdCardRequiredFlag = "N";
    @Element(name = "STOCKSHOPHOLDIDCARDADDFLAG",required = false)
    private String stockShopHoldIdCardIdCardAddFlag = "N";
    /**
     * Setting these flags by hand is undone by the next checkStatus call, which overwrites both
     * from the current bank and holdIdCard values.
     */
    private boolean needBank;
    private boolean needHand;

    public final String getBank() {
        return this.bank;
    }

    public final void setBank(String bank) {
        this.bank = bank;
    }

    public final String getIdCardFront() {
        return this.idCardFront;
    }

    public final void setIdCardFront(String idCardFront) {
        this.idCardFront = idCardFront;
    }

    public final String getIdCardBack() {
        return this.idCardBack;
    }

    public final void setIdCardBack(String idCardBack) {
        this.idCardBack = idCardBack;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getCardNo() {
        return this.cardNo;
    }

    public final void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public final String getCertStart() {
        return this.certStart;
    }

    public final void setCertStart(String certStart) {
        this.certStart = certStart;
    }

    public final String getCertEnd() {
        return this.certEnd;
    }

    public final void setCertEnd(String certEnd) {
        this.certEnd = certEnd;
    }

    public final String getHoldIdCard() {
        return this.holdIdCard;
    }

    public final void setHoldIdCard(String holdIdCard) {
        this.holdIdCard = holdIdCard;
    }

    public final String getHoldIdCardRequiredFlag() {
        return this.holdIdCardRequiredFlag;
    }

    public final void setHoldIdCardRequiredFlag(String holdIdCardRequiredFlag) {
        this.holdIdCardRequiredFlag = holdIdCardRequiredFlag;
    }

    public final String getStockShopHoldIdCardIdCardAddFlag() {
        return this.stockShopHoldIdCardIdCardAddFlag;
    }

    public final void setStockShopHoldIdCardIdCardAddFlag(String stockShopHoldIdCardIdCardAddFlag) {
        this.stockShopHoldIdCardIdCardAddFlag = stockShopHoldIdCardIdCardAddFlag;
    }

    public final boolean getNeedBank() {
        return this.needBank;
    }

    public final void setNeedBank(boolean needBank) {
        this.needBank = needBank;
    }

    public final boolean getNeedHand() {
        return this.needHand;
    }

    public final void setNeedHand(boolean needHand) {
        this.needHand = needHand;
    }

    /** Marks the bank card and the hand-held ID photo as needed when they are missing. */
    public final void checkStatus() {
        // bank is viewed as a CharSequence only to test for null or zero length, so a value made
        // only of spaces counts as present.
        CharSequence bankText = this.bank;
        // This starts true and is cleared only when holdIdCard has text, which gives the same
        // null-or-empty test used for needBank.
        boolean missingHoldIdCard = true;
        this.needBank = bankText == null || bankText.length() == 0;
        CharSequence holdIdCardText = this.holdIdCard;
        if (!(holdIdCardText == null || holdIdCardText.length() == 0)) {
            missingHoldIdCard = false;
        }
        // For example, bank = "x" with holdIdCard = null gives needBank = false and needHand =
        // true. If both are empty strings, both flags are true.
        this.needHand = missingHoldIdCard;
    }
}
