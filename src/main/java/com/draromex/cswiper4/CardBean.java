/*
 * Plain holder for one decoded card read, with string fields for decoded track results and
 * byte-array fields for raw card data, each reached through a getter and setter that only return
 * or assign the field. Setters keep the caller's array reference, and anything never set reads
 * back as null, or as 0 for the track lengths.
 */
package com.draromex.cswiper4;

public class CardBean {
	/*************解码轨道数据*******/
	// 格式号
	public String formatID;
	// 加密轨道
	public String encTracks;
	// 随机数
	public String randomNumber;
	public String ksn;
	// 掩码PAN
	public String maskedPAN;
	// 有效日期(YYMM)
	public String expiryDate;
	// 持卡人姓名
	public String cardHolderName;
	// 轨道1长度
	public int track1Length;
	// 轨道2长度
	public int track2Length;
	// 轨道3长度
	public int track3Length;

	/**
	 * Byte-array twins of the string fields are separate: setEncTrack fills Card_encTrack while
	 * setEncTracks fills encTracks, and setRandom fills Card_random while setRandomNumber fills
	 * randomNumber, so setting one never updates the other.
	 */
	public byte[] Card_encTrack = null;
	public byte[] Card_random = null;
	public byte[] Card_version = null;
	// 读卡器序列号
	public byte[] Card_terserilNo = null;
	public byte[] Card_MAC = null;

	public byte[] GetRandom() {
		return this.Card_random;
	}

	/**
	 * Reads Card_terserilNo, which only setCardterNo writes.
	 */
	public byte[] GetterNo() {
		return this.Card_terserilNo;
	}

	/**
	 * Card_version is written only through SetterVersion; no other member touches it.
	 */
	public byte[] GetterVersion() {
		return this.Card_version;
	}

	public void SetterVersion(byte[] paramArrayOfByte) {
		this.Card_version = paramArrayOfByte;
	}

	public String getCardHolderName() {
		return this.cardHolderName;
	}

	public byte[] getCardMAC() {
		return this.Card_MAC;
	}

	public byte[] getEncTrack() {
		return this.Card_encTrack;
	}

	public String getEncTracks() {
		return this.encTracks;
	}

	public String getExpiryDate() {
		return this.expiryDate;
	}

	public String getFormatID() {
		return this.formatID;
	}

	public String getKsn() {
		return this.ksn;
	}

	public String getMaskedPAN() {
		return this.maskedPAN;
	}

	public String getRandomNumber() {
		return this.randomNumber;
	}

	/**
	 * Lengths are kept exactly as given; nothing checks them against encTracks.
	 */
	public int getTrack1Length() {
		return this.track1Length;
	}

	public int getTrack2Length() {
		return this.track2Length;
	}

	public int getTrack3Length() {
		return this.track3Length;
	}

	public void setCardHolderName(String paramString) {
		this.cardHolderName = paramString;
	}

	public void setCardMAC(byte[] paramArrayOfByte) {
		this.Card_MAC = paramArrayOfByte;
	}

	public void setCardterNo(byte[] paramArrayOfByte) {
		this.Card_terserilNo = paramArrayOfByte;
	}

	public void setEncTrack(byte[] paramArrayOfByte) {
		this.Card_encTrack = paramArrayOfByte;
	}

	public void setEncTracks(String paramString) {
		this.encTracks = paramString;
	}

	public void setExpiryDate(String paramString) {
		this.expiryDate = paramString;
	}

	public void setFormatID(String paramString) {
		this.formatID = paramString;
	}

	public void setKsn(String paramString) {
		this.ksn = paramString;
	}

	public void setMaskedPAN(String paramString) {
		this.maskedPAN = paramString;
	}

	public void setRandom(byte[] paramArrayOfByte) {
		this.Card_random = paramArrayOfByte;
	}

	public void setRandomNumber(String paramString) {
		this.randomNumber = paramString;
	}

	public void setTrack1Length(int paramInt) {
		this.track1Length = paramInt;
	}

	public void setTrack2Length(int paramInt) {
		this.track2Length = paramInt;
	}

	public void setTrack3Length(int paramInt) {
		this.track3Length = paramInt;
	}
}
