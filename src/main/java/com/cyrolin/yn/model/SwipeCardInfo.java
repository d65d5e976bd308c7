/*
 * Mutable holder for one card-read result, written and read directly through public fields with no
 * validation; the two helpers below produce the masked forms that toString prints.
 */
package com.cyrolin.yn.model;

/**
 * 交易返回的实体
 */
public class SwipeCardInfo {
    public String cardNum;
    public int cardtype;
    public String track2;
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
     * Prints only the last four digits of the card number and hides tracks and pinBlock.
     */
    @Override
    public String toString() {
        return "SwipeCardInfo{" +
                "cardNum='" + maskTail(cardNum) + '\'' +
                "cardtype='" + cardtype + '\'' +
                ", track2='" + hide(track2) + '\'' +
                ", track2len='" + track2len + '\'' +
                ", track3='" + hide(track3) + '\'' +
                ", track3len='" + track3len + '\'' +
                ", serials='" + serials + '\'' +
                ", pinBlock='" + hide(pinBlock) + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                ", field55Data='" + field55Data + '\'' +
                ", macData='" + macData + '\'' +
                ", random='" + random + '\'' +
                ", field59Data='" + field59Data + '\'' +
                '}';
    }

    /**
     * Keeps only the last four characters: "6222020012345678" prints as "****5678". A value of
     * four or fewer characters becomes just "****", and null stays null.
     */
    private static String maskTail(String s) {
        if (s == null) {
            return null;
        }
        int n = s.length();
        return n <= 4 ? "****" : "****" + s.substring(n - 4);
    }

    /**
     * Any non-null value prints as "****" whatever its length; null prints as null.
     */
    private static String hide(String s) {
        return s == null ? null : "****";
    }
}
