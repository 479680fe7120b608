/*
 * Fetches URL text on a new thread through NetUtil and formats the current time as yyyy-MM-dd
 * HH:mm:ss.
 */
package com.norlavex.support.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文字工具.
 */
public final class StringUtil {

	public interface OnLoadStringCallback {
		void onLoaded(String result);
	}

	private StringUtil() {

	}

	/** 在工作線程取得網址文字, 失敗時回傳null */
	public static void uriToString(final String url, final OnLoadStringCallback callback) {
		new Thread(() -> NetUtil.doGet(0, url, (requestCode, resultCode, result, errorMessage) ->
				callback.onLoaded(resultCode == 200 ? result : null))).start();
	}

	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
