package com.draromex.protol.android;

import com.draromex.android.ftf.Util;

/**
 * One EMV data element of the transaction (tag 9F41), its value as BCD digits.
 */
public class TransationNum {

	private String num;

	public void setNum(String num) {
		this.num = num;
	}

	/** Tag, length and value as hex, or "" while no value is set. */
	String toTlv() {
		if (num == null) {
			return "";
		}
		byte[] value = Util.StringToBcd(num);
		return "9F41" + Util.toHexString(value.length) + Util.BinToHex(value);
	}
}
