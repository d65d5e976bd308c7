/*
 * Holds what EmvComplete reads from the reply: the AC taken from FF71 and, when FF56 is present,
 * its value with and without the leading byte.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

public class MPosEMVCompleteResult {
    /**
     * FF56 value minus its first byte; null when FF56 was absent.
     */
    private byte[] responDOL = null;
    private byte[] responDOLWithTag = null;
    private AC ac = null;

    public AC getAc() {
        return ac;
    }

    public void setAc(AC ac) {
        this.ac = ac;
    }

    public byte[] getResponDOL() {
        return responDOL;
    }

    public void setResponDOL(byte[] responDOL) {
        this.responDOL = responDOL;
    }

    public byte[] getResponDOLWithTag() {
        return responDOLWithTag;
    }

    public void setResponDOLWithTag(byte[] responDOLWithTag) {
        this.responDOLWithTag = responDOLWithTag;
    }

    /**
     * Set from FF71: 0 gives AC_APPROVE, 1 gives AC_DENIAL, and any other byte gives
     * IC_TRADE_FAILED.
     */
    public enum AC{
        AC_DENIAL,
        AC_APPROVE,
        IC_TRADE_FAILED;
    }
}
