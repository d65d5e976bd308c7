package com.draromex.protol.android;

import com.draromex.android.ftf.Util;

/**
 * One EMV data element of the transaction (tag 9F21), its value as BCD digits.
 */
public class TransationTime {

	private String time;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/** Tag, length and value as hex, or "" while no value is set. */
	String toTlv() {
		if (time == null) {
			return "";
		}
		byte[] value = Util.StringToBcd(time);
		return "9F21" + Util.toHexString(value.length) + Util.BinToHex(value);
	}
}
