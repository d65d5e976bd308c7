package com.draromex.android.lib;

import android.content.Context;

/**
 * Named settings of the driver (audio mode and volume, reader version) in SharedPreferences.
 */
public class SharedPreferencesUtils {

	private final Context context;

	public SharedPreferencesUtils(Context context) {
		this.context = context;
	}

	public String getConfigString(String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public void setConfigString(String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
