package com.draromex.protol.android;

import com.draromex.android.ftf.Util;

/**
 * One EMV data element of the transaction (tag 5F2A), its value as BCD digits.
 */
public class TransationCurrencyCode {

	private String code;

	public void setCode(String code) {
		this.code = code;
	}

	/** Tag, length and value as hex, or "" while no value is set. */
	String toTlv() {
		if (code == null) {
			return "";
		}
		byte[] value = Util.StringToBcd(code);
		return "5F2A" + Util.toHexString(value.length) + Util.BinToHex(value);
	}
}
