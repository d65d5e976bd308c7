/*
 * Holds the caller's cardholder verification outcome for EmvContinue: the step, the method used
 * and an offline password string.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

public class MPosCardHolderValidResult {
    /**
     * The only field EmvContinue.toBytes reads; null means FF6F is not sent.
     */
    private CardHolderValidationStep step;
    private MPosEMVProcessResult.CardHolderAuthentication way;
    private String offlinePassword;

    public CardHolderValidationStep getStep() {
        return step;
    }

    public void setStep(CardHolderValidationStep step) {
        this.step = step;
    }

    public MPosEMVProcessResult.CardHolderAuthentication getWay() {
        return way;
    }

    public void setWay(MPosEMVProcessResult.CardHolderAuthentication way) {
        this.way = way;
    }

    public String getOfflinePassword() {
        return offlinePassword;
    }

    public void setOfflinePassword(String offlinePassword) {
        this.offlinePassword = offlinePassword;
    }
}
