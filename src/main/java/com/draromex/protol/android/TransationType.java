package com.draromex.protol.android;

import com.draromex.android.ftf.Util;

/**
 * One EMV data element of the transaction (tag 9C), its value as BCD digits.
 */
public class TransationType {

	private String type;

	public void setType(String type) {
		this.type = type;
	}

	/** Tag, length and value as hex, or "" while no value is set. */
	String toTlv() {
		if (type == null) {
			return "";
		}
		byte[] value = Util.StringToBcd(type);
		return "9C" + Util.toHexString(value.length) + Util.BinToHex(value);
	}
}
