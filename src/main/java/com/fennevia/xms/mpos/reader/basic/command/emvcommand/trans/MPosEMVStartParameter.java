/*
 * Carries the inputs EmvStart sends when a transaction begins. The boxed fields start null, and
 * null means EmvStart leaves out that TLV. The setters take primitives, so once a field is set it
 * cannot be cleared to null again.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

public class MPosEMVStartParameter {
    /**
     * Boolean rather than boolean, so an unset value is null and FF49 is omitted.
     */
    private Boolean forceOnline;//强制联机
    /**
     * Byte, so null means 9C is not sent.
     */
    private Byte transactionType;//交易类型
    /**
     * Sent verbatim as the value of 9F02; any formatting is up to the caller.
     */
    private String authorizedAmount;//授权金额
    private String otherAmount;//其他金额
    private String date;//交易日期
    private String time;//交易时间
    /**
     * A primitive, so it reads 0 until set; EmvStart does not add it to the request.
     */
    private byte pinkeyIndex;//PIN密钥索引

    public Boolean getForceOnline() {
        return forceOnline;
    }

    /**
     * Autoboxed into the Boolean field; after this call getForceOnline never returns null.
     */
    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }

    public Byte getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(byte transactionType) {
        this.transactionType = transactionType;
    }

    public String getAuthorizedAmount() {
        return authorizedAmount;
    }

    public void setAuthorizedAmount(String authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
    }

    public String getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public byte getPinkeyIndex() {
        return pinkeyIndex;
    }

    public void setPinkeyIndex(byte pinkeyIndex) {
        this.pinkeyIndex = pinkeyIndex;
    }
}
