package com.draromex.protol.android;

import com.draromex.android.ftf.Util;

/**
 * The transaction's EMV data that the card command carries: date (9A), time (9F21), currency
 * (5F2A), type (9C) and sequence number (9F41), as TLV.
 */
public class TransactionInfo {

	private TransactionDateTime dateTime;
	private TransationTime time;
	private TransationCurrencyCode currencyCode;
	private TransationType type;
	private TransationNum num;

	public TransactionDateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(TransactionDateTime dateTime) {
		this.dateTime = dateTime;
	}

	public TransationTime getTime() {
		return time;
	}

	public void setTime(TransationTime time) {
		this.time = time;
	}

	public void setCurrencyCode(TransationCurrencyCode currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setType(TransationType type) {
		this.type = type;
	}

	public void setNum(TransationNum num) {
		this.num = num;
	}

	/** The set elements as TLV hex, in the order above. */
	public String getAllData() {
		StringBuilder sb = new StringBuilder();
		if (dateTime != null) sb.append(dateTime.toTlv());
		if (time != null) sb.append(time.toTlv());
		if (currencyCode != null) sb.append(currencyCode.toTlv());
		if (type != null) sb.append(type.toTlv());
		if (num != null) sb.append(num.toTlv());
		return sb.toString();
	}

	/** Byte length of getAllData(). */
	public int getLength() {
		return getAllData().length() / 2;
	}

}
