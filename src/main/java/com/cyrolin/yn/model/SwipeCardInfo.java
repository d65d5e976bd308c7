package com.cyrolin.yn.model;

/**
 * 交易返回的实体
 */
public class SwipeCardInfo {
    /**
     * Public mutable fields with no checks; any string may be null and the int fields stay 0 until
     * set.
     */
    public String cardNum;
    public int cardtype;
    public String track2;
    /**
     * track2len and track3len are stored apart from the track strings and are not derived from
     * them here.
     */
    public int track2len;
    public String track3;
    public int track3len;
    public String serials; //卡序列号
    public String pinBlock;
    public String expiryDate; //卡有效期
    public String field55Data; //芯片基础数据
    public String macData;
    public String random;
    public String field59Data;

    /**
     * Prints card number, tracks and pinBlock verbatim.
     */
    @Override
    public String toString() {
        return "SwipeCardInfo{" +
                "cardNum='" + cardNum + '\'' +
                "cardtype='" + cardtype + '\'' +
                ", track2='" + track2 + '\'' +
                ", track2len='" + track2len + '\'' +
                ", track3='" + track3 + '\'' +
                ", track3len='" + track3len + '\'' +
                ", serials='" + serials + '\'' +
                ", pinBlock='" + pinBlock + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                ", field55Data='" + field55Data + '\'' +
                ", macData='" + macData + '\'' +
                ", random='" + random + '\'' +
                ", field59Data='" + field59Data + '\'' +
                '}';
    }
}
