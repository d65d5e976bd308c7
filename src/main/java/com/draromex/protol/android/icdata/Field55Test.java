/*
 * Splits a hex string of concatenated TLV items into TlvData objects in one pass. getTag reads one
 * or two tag bytes, getLen reads the length field, and getValue copies that many value bytes
 * before the cursor moves on. Each part goes back to hex text and is added to the list in input
 * order.
 */
package com.draromex.protol.android.icdata;

import com.draromex.android.ftf.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Field55Test {
	private static final String LINE_SP = System.getProperty("line.separator");
	// 共 236 字节, 末尾补零部分为发卡行脚本模板1的值 (0xC8 字节)
	public static final byte[] BYTES = Arrays.copyOf(new byte[] {
			(byte) 0x9F,
			(byte) 0x10, // 发卡行应用数据
			(byte) 0x08, // 长度
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x9A, // 交易日期
			(byte) 0x03, // 长度
			(byte) 0x11,
			(byte) 0x12,
			(byte) 0x08,
			(byte) 0x9C, // 交易类型
			(byte) 0x01, // 长度
			(byte) 0x00,
			(byte) 0x9F, // 授权金额
			(byte) 0x02,
			(byte) 0x06, // 长度
			(byte) 0x00, // 单位分
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x10,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x5F, // 交易货币代码
			(byte) 0x2A,
			(byte) 0x02, // 长度
			(byte) 0x01,
			(byte) 0x11,
			(byte) 0x71, // 发卡行脚本模板1
			(byte) 0x81, // 长度
			(byte) 0xC8,
	}, 236);

	/**
	 * 获得tag域,(由1或2个字节组成)是二进制数.
	 *
	 * @param start
	 *            tag开始的位置
	 * @param bytes
	 * @return
	 */
	public static byte[] getTag(int start, byte[] bytes) {
		byte tagFlag = bytes[start];
		// A first byte whose low five bits are all set starts a two-byte tag: 0x9F & 0x1F = 0x1F,
		// while 0x9A gives 0x1A and stays one byte.
		if ((tagFlag & 0x1F) == 0x1F) {
			return new byte[] { bytes[start], bytes[start + 1] };
		} else {
			return new byte[] { bytes[start] };
		}
	}

	/**
	 * 获得len域,(由1或者2个字节组成)是二进制数.
	 *
	 * @param start
	 * @param bytes
	 * @return
	 */
	public static byte[] getLen(int start, byte[] bytes) {
		byte temp = bytes[start];
		// If the high bit is clear, the byte itself is the length (0x08 means 8). Otherwise its
		// low seven bits count the bytes that follow, and the returned array includes this first
		// byte, so 0x81 0xC8 yields both bytes.
		if ((temp & 0x80) == 0x00) {
			return new byte[] { bytes[start] };
		} else {
			byte lenA;
			temp = (byte) (temp & 0x7F);
			lenA = (byte) (temp + 1);
			byte[] len = new byte[lenA];
			System.arraycopy(bytes, start, len, 0, lenA);
			return len;
		}

	}

	/**
	 * 获得value域, 由len域规定的字节数组成, 二进制数.
	 *
	 * @param start
	 * @param bytes
	 * @param len
	 * @return
	 */
	public static byte[] getValue(int start, byte[] bytes, int len) {
		byte[] value = new byte[len];
		System.arraycopy(bytes, start, value, 0, len);
		return value;
	}

	public static List parseFiled55Data(String hexdata) {
		byte[] data = Util.hexStringToByteArray(hexdata);
		int i = 0;
		List mlist = new ArrayList<>();
		while (i < data.length) {
			byte[] tag = getTag(i, data);
			i = i + tag.length;
			byte[] len = getLen(i, data);
			i = i + len.length;
			// A short-form length is read directly. For long form only the second byte is used,
			// made unsigned, so 0x81 0xC8 gives 0xC8 = 200 value bytes.
			int vLen = len[0];
			if (len.length > 1) {
				vLen = len[1] < 0 ? len[1] + 256 : len[1];

			}
			byte[] value = getValue(i, data, vLen);
			i = i + value.length;

			byte[] tagtt = tag;
			byte[] lenTTA = len;
			byte[] valueTTA = value;

			String tagString = Util.BinToHex(tagtt, 0, tagtt.length);
			String lenTTAString = Util.BinToHex(lenTTA, 0, lenTTA.length);
			String valueTTAString = Util.BinToHex(valueTTA, 0, valueTTA.length);

			TlvData ttd = new TlvData(tagString, lenTTAString, valueTTAString);
			mlist.add(ttd);
		}
		return mlist;

	}

	/**
	 * Formats each byte as two lowercase hex digits plus a space, adding LINE_SP after every 16th
	 * byte. Negative bytes get 256 added, so -1 becomes ff.
	 */
	private static void printHex(byte[] bytes) {
		String str = "";
		for (int i = 0; i < bytes.length; i++) {
			int temp = bytes[i];
			if (temp < 0) {
				temp += 256;
			}
			String hex = Integer.toHexString(temp);
			if (hex.length() == 1) {
				hex = "0" + hex;
			}
			str += hex;
			str += " ";
			if ((i + 1) % 16 == 0) {
				str += LINE_SP;
			}
		}
	}
}
