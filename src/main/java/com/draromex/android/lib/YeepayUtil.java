package com.draromex.android.lib;

import android.content.Context;

/**
 * The prompts that the Yeepay variant of the card command shows on the reader's screen; a shop
 * may set its own in the driver's settings ("Config": ReadCardMsg, InputPinMsg).
 */
public class YeepayUtil {

	public static String getReadCardMsg(Context context) {
		String msg = new SharedPreferencesUtils(context).getConfigString("Config", "ReadCardMsg");
		return msg.isEmpty() ? "请刷卡或插卡" : msg;
	}

	public static String getInputPinMsg(Context context) {
		String msg = new SharedPreferencesUtils(context).getConfigString("Config", "InputPinMsg");
		return msg.isEmpty() ? "请输入密码" : msg;
	}
}
