/*
 * Mutable bean for card data: card number, three track strings, expiry date and a composite flag.
 * Every field is filled through setters after construction, and unset strings stay null.
 */
package com.syrevan.mpos.module;

public class CardInfoEntity {
    private String cardNum;
    private String track1Info;
    private String track2Info;
    private String track3Info;
    private String expiryDate;
	/**
	 * Stays false unless setComposite(true) is called.
	 */
	private boolean isComposite=false;

	public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getTrack1Info() {
        return track1Info;
    }

    public void setTrack1Info(String track1Info) {
        this.track1Info = track1Info;
    }

    public String getTrack2Info() {
        return track2Info;
    }

    public void setTrack2Info(String track2Info) {
        this.track2Info = track2Info;
    }

    public String getTrack3Info() {
        return track3Info;
    }

    public void setTrack3Info(String track3Info) {
        this.track3Info = track3Info;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * Prints every field verbatim, so unset fields appear as the text null. isComposite is printed
     * inside quotes, like the string fields.
     */
    @Override
    public String toString() {
        return "CardInfoEntity{" +
                "cardNum='" + cardNum + '\'' +
                ", track1Info='" + track1Info + '\'' +
                ", track2Info='" + track2Info + '\'' +
                ", track3Info='" + track3Info + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
				", isComposite='" + isComposite + '\'' +
				'}';
    }

	/**
	 * The accessor pair isComposite and setComposite follows the bean naming for a boolean
	 * property called composite.
	 */
	public boolean isComposite() {
		return isComposite;
	}

	public void setComposite(boolean composite) {
		isComposite = composite;
	}
}
