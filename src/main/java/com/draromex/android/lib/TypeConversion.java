package com.draromex.android.lib;

import com.draromex.android.ftf.Util;

/**
 * Byte and string conversions of the audio link and command tables.
 */
public class TypeConversion {

	public static byte[] hexStringToByte(String hex) {
		return Util.HexToBin(hex);
	}

	public static String byte2hex(byte[] data) {
		return data == null ? "" : Util.BinToHex(data, 0, data.length);
	}

	public static String byte2hex(byte[] data, int offset, int length) {
		return Util.BinToHex(data, offset, length);
	}

	/** Big-endian short at offset. */
	public static short bytesToShortEx(byte[] data, int offset) {
		return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
	}

	public static String asciiToString(byte[] data, int offset, int length)
			throws java.io.UnsupportedEncodingException {
		return new String(data, offset, length, "US-ASCII");
	}

	/**
	 * Copies length bytes of src from srcPos into dest at destPos, first growing dest by step
	 * bytes at a time until they fit; returns dest or its grown copy.
	 */
	public static byte[] insertEnoughLengthBuffer(byte[] dest, int destPos, byte[] src, int srcPos,
			int length, int step) {
		int size = dest.length;
		while (size < destPos + length) {
			size += step;
		}
		if (size != dest.length) {
			dest = java.util.Arrays.copyOf(dest, size);
		}
		System.arraycopy(src, srcPos, dest, destPos, length);
		return dest;
	}
}
