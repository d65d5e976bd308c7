// Stand-in for the MF mpos SDK's ReadCardParam: what a card read asks of the reader.
package com.mf.mpos.pub.param;

import com.mf.mpos.pub.CommEnum;

public class ReadCardParam {
    private long amount;
    private CommEnum.TRANSTYPE transType = CommEnum.TRANSTYPE.FUNC_SALE;
    private boolean pinInput;
    private String orderid;
    private String lsh;
    private byte pinMaxLen = 6;

    public void setAmount(long amount) { this.amount = amount; }
    public long getAmount() { return amount; }
    public void setTransType(CommEnum.TRANSTYPE transType) { this.transType = transType; }
    public CommEnum.TRANSTYPE getTransType() { return transType; }
    public void setPinInput(boolean pinInput) { this.pinInput = pinInput; }
    public boolean isPinInput() { return pinInput; }
    public void setOrderid(String orderid) { this.orderid = orderid; }
    public String getOrderid() { return orderid; }
    public void setLsh(String lsh) { this.lsh = lsh; }
    public String getLsh() { return lsh; }
    public void setPinMaxLen(byte pinMaxLen) { this.pinMaxLen = pinMaxLen; }
    public byte getPinMaxLen() { return pinMaxLen; }
}
