package com.draromex.protol.android;

import com.draromex.android.ftf.Util;

/**
 * One EMV data element of the transaction (tag 9A), its value as BCD digits.
 */
public class TransactionDateTime {

	private String dateTime;

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	/** Tag, length and value as hex, or "" while no value is set. */
	String toTlv() {
		if (dateTime == null) {
			return "";
		}
		byte[] value = Util.StringToBcd(dateTime);
		return "9A" + Util.toHexString(value.length) + Util.BinToHex(value);
	}
}
