/*
 * Result of an EMV process, as delivered to OnEmvProcessListener. It holds eight strings set once
 * by the constructor: card number, track 2, track 3, serials, PIN block, expiry date, and field 55
 * and field 59 data.
 */
package com.syrevan.mpos.module;

public class EmvCardInfoEntity {
    private String cardNum;
    private String track2;
    private String track3;
    private String serials;
    private String pinBlock;
    private String expiryDate;
    private String field55Data;
	private String field59Data;

	/**
	 * All eight parameters are Strings, so a swapped argument compiles silently. The order is
	 * cardNum, track2, track3, serials, pinBlock, expiryDate, field55Data, field59Data.
	 */
	public EmvCardInfoEntity(String cardNum, String track2, String track3, String serials, String pinBlock, String expiryDate, String field55Data, String field59Data) {
        this.cardNum = cardNum;
        this.track2 = track2;
        this.track3 = track3;
        this.serials = serials;
        this.pinBlock = pinBlock;
        this.expiryDate = expiryDate;
        this.field55Data = field55Data;
		this.field59Data = field59Data;
	}

    public String getCardNum() {
        return cardNum;
    }

    public String getTrack2() {
        return track2;
    }

    public String getSerials() {
        return serials;
    }

    public String getPinBlock() {
        return pinBlock;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getField55Data() {
        return field55Data;
    }

    public String getTrack3() {
        return track3;
    }


    /**
     * Prints all eight fields verbatim, and null values appear as the text null.
     */
    @Override
    public String toString() {
        return "EmvCardInfoEntity{" +
                "cardNum='" + cardNum + '\'' +
                ", track2='" + track2 + '\'' +
                ", track3='" + track3 + '\'' +
                ", serials='" + serials + '\'' +
                ", pinBlock='" + pinBlock + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                ", field55Data='" + field55Data + '\'' +
				", field59Data='" + field59Data + '\'' +
                '}';
    }

	public String getField59Data() {
		return field59Data;
	}
}
