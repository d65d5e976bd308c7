/*
 * Carries the result of one card read as a plain mutable bean. Every field starts null and changes
 * only through its setter, which stores the value with no checks or conversion.
 * PublicInterface.ReadCardListener passes instances to the app through requestInputPin,
 * readCardSuccess and the two EMV second-issuance callbacks. The byte-array getters return the
 * stored array itself, so a caller that changes the returned array also changes what the bean
 * holds.
 */
package com.fennevia.xms.mpos.reader;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;

public class MposCardInfo {
	private String cardHolderName;// 持卡人姓名
	private String tusn;// 终端唯一标识
	private String tusnEnc;// 终端唯一标识密文
	/**
	 * Typed with BasicReaderListeners.CardType, so a read reports one of that enum's three
	 * constants, or null while unset.
	 */
	private BasicReaderListeners.CardType cardType;// 卡类型
	private String account;// 卡号
	/**
	 * Kept as a String with no format enforced; its accessors sit at the end of the class rather
	 * than next to the account accessors.
	 */
	private String cardExpDate;// 卡有效期
	private String track1Data;// 1轨道数据
	private String track2Data;// 2 轨道数据
	private String track3Data;// 3 轨道数据
	private byte[] encrypPin;// 密文pin信息
	private byte[] icTag55Data;// IC卡数据域
	private String icCardSeqNumber;// ic卡序列号

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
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

	public BasicReaderListeners.CardType getCardType() {
		return cardType;
	}

	public void setCardType(BasicReaderListeners.CardType cardType) {
		this.cardType = cardType;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getTrack1Data() {
		return track1Data;
	}

	public void setTrack1Data(String track1Data) {
		this.track1Data = track1Data;
	}

	public String getTrack2Data() {
		return track2Data;
	}

	public void setTrack2Data(String track2Data) {
		this.track2Data = track2Data;
	}

	public String getTrack3Data() {
		return track3Data;
	}

	public void setTrack3Data(String track3Data) {
		this.track3Data = track3Data;
	}

	public byte[] getEncrypPin() {
		return encrypPin;
	}

	/**
	 * Keeps the caller's array reference without copying, so later writes to that array show
	 * through getEncrypPin.
	 */
	public void setEncrypPin(byte[] encrypPin) {
		this.encrypPin = encrypPin;
	}

	public byte[] getIcTag55Data() {
		return icTag55Data;
	}

	/**
	 * Same reference rule as setEncrypPin: the array is stored as given and getIcTag55Data returns
	 * that same array.
	 */
	public void setIcTag55Data(byte[] icTag55Data) {
		this.icTag55Data = icTag55Data;
	}

	public String getIcCardSeqNumber() {
		return icCardSeqNumber;
	}

	public void setIcCardSeqNumber(String icCardSeqNumber) {
		this.icCardSeqNumber = icCardSeqNumber;
	}

	public String getCardExpDate() {
		return cardExpDate;
	}

	public void setCardExpDate(String cardExpDate) {
		this.cardExpDate = cardExpDate;
	}

}
