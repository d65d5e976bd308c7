/*
 * Collects what a qPBOC trade start returned: a QpbocStartTrade outcome plus the card fields that
 * StartQpbocTrade decodes from the reader reply. Unlike MPosSelectApplicationResult, every field
 * has a non-null default, so a value whose tag was absent reads as an empty string, "000" or
 * FAILURE.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;

public class QpbocResultData {

    /**
     * If the outcome is never set, the instance reports FAILURE rather than null.
     */
    private BasicReaderListeners.QpbocStartTrade offlineTradeRlt = BasicReaderListeners.QpbocStartTrade.FAILURE;//ic卡读取结果
    private String qpbocDol = "";//卡片返回的参数(拆解后参数集)
    private String pan = "";
    private String track2 = "";
    /**
     * This is the only string with a non-empty default, and StartQpbocTrade replaces it only when
     * tag 5F34 is present.
     */
    private String panSer = "000";
    private String expDate = "";
    /**
     * StartQpbocTrade fills this from tag FF24, decoded with the platform default charset.
     */
    private String track2Enc = "";
    private String cardHolderName = "";

    public BasicReaderListeners.QpbocStartTrade getOfflineTradeRlt() {

        return offlineTradeRlt;
    }

    public void setOfflineTradeRlt(BasicReaderListeners.QpbocStartTrade offlineTradeRlt) {
        this.offlineTradeRlt = offlineTradeRlt;
    }

    public String getQpbocDol() {
        return qpbocDol;
    }

    public void setQpbocDol(String qpbocDol) {
        this.qpbocDol = qpbocDol;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getPanSer() {
        return panSer;
    }

    public void setPanSer(String panSer) {
        this.panSer = panSer;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getTrack2Enc() {
        return track2Enc;
    }

    public void setTrack2Enc(String track2Enc) {
        this.track2Enc = track2Enc;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

}
