/*
 * Holds what EmvContinue reads from the reply: the next-step option from FF71 and, when FF56 is
 * non-empty, its value with and without the leading byte.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

public class MPosEMVContinueTradeResult {

    public EMVContinueTradeOption getOption() {
        return option;
    }

    public void setOption(EMVContinueTradeOption option) {
        this.option = option;
    }

    public byte[] getDol() {
        return dol;
    }

    public void setDol(byte[] dol) {
        this.dol = dol;
    }

    public byte[] getDolWithTag() {
        return dolWithTag;
    }

    public void setDolWithTag(byte[] dolWithTag) {
        this.dolWithTag = dolWithTag;
    }

    /**
     * dol is dolWithTag minus its first byte; both stay null when FF56 is absent or empty.
     */
    private EMVContinueTradeOption option = null;
    private byte[] dol = null;
    private byte[] dolWithTag = null;

    public enum EMVContinueTradeOption{
        APPROVE,
        DENIAL,
        ONLINE_REQUEST
    }
}
