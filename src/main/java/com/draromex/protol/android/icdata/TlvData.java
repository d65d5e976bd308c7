/*
 * Holds one TLV item as three hex strings, as built by Field55Test.parseFiled55Data, and turns it
 * back into text or bytes. toByteArray decodes tag, length and value separately and lays them end
 * to end, and toString joins the same three strings in that order.
 */
package com.draromex.protol.android.icdata;

import com.draromex.android.ftf.Util;

public class TlvData {
	private String tag;
	private String len;
	private String value;

	public TlvData(String tag, String len, String value) {
		this.tag = tag;
		this.len = len;
		this.value = value;
	}

	/**
	 * @return the len
	 */
	public String getLen() {
		return len;
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param len
	 *            the len to set
	 */
	public void setLen(String len) {
		this.len = len;
	}

	/**
	 * @param tag
	 *            the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Separates tag and value with a fixed seven spaces, so columns line up only while tags have
	 * equal length.
	 */
	public String tagAndValueString() {
		return tag + "       " + value;
	}

	public String testToString() {
		return "tag: " + tag + ", len: " + len + ", value: " + value;
	}

	public byte[] toByteArray() {
		byte[] tagBytes = Util.hexStringToByteArray(tag);
		byte[] lenBytes = Util.hexStringToByteArray(len);
		byte[] valueBytes = Util.hexStringToByteArray(value);
		// Each setter changes one part alone, so nothing keeps len matching the byte count of
		// value. The output just concatenates whatever is stored.
		byte[] results = new byte[tagBytes.length + lenBytes.length
				+ valueBytes.length];
		System.arraycopy(tagBytes, 0, results, 0, tagBytes.length);
		System.arraycopy(lenBytes, 0, results, tagBytes.length, lenBytes.length);
		System.arraycopy(valueBytes, 0, results, tagBytes.length
				+ lenBytes.length, valueBytes.length);
		return results;
	}

	@Override
	public final String toString() {
		return tag + len + value;
	}

	public byte[] valueToByteArray() {
		byte[] valueBytes = Util.hexStringToByteArray(value);
		return valueBytes;
	}

}
