package com.fennevia.xms.mpos.reader.basic.command.pinpadcommand;

/**
 * The reader's TUSN (terminal unique serial number) and its cipher over the host's random.
 */
public class MPosTusnInfo {
    private boolean supportTusn;
    private String tusn;
    private String tusnEnc;

    public boolean isSupportTusn() {
        return supportTusn;
    }

    public void setSupportTusn(boolean supportTusn) {
        this.supportTusn = supportTusn;
    }

    public String getTusn() {
        return tusn;
    }

    public void setTusn(String tusn) {
        this.tusn = tusn;
    }

    public String getTusnEnc() {
        return tusnEnc;
    }

    public void setTusnEnc(String tusnEnc) {
        this.tusnEnc = tusnEnc;
    }
}
