/*
 * Reads and writes string values in one private SharedPreferences file. setSPString uses apply, so
 * the write reaches disk asynchronously while later reads in the process see it at once.
 */
package com.norlavex.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的SharedPreferences存取.
 */
public final class FileUtil {

	private static final String SP_NAME = "egls_support";

	private FileUtil() {

	}

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static void setSPString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	public static String getSPString(Context context, String key, String def) {
		return sp(context).getString(key, def);
	}
}
