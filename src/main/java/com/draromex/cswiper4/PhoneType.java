/*
 * Reports whether a device name contains any TypeList entry as a substring.
 */
package com.draromex.cswiper4;

public class PhoneType {
	public static String[] TypeList = { "HTC ONE X 4", "XIAOMI" };

	public static boolean mathes(String phoneType) {
		for (String type : TypeList) {
			if (phoneType.contains(type))
				return true;
		}
		return false;
	}

}
