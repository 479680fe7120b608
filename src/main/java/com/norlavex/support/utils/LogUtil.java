/*
 * Logs debug and error messages under one shared tag and shows short toasts on the main thread
 * from any caller thread.
 */
package com.norlavex.support.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * 日誌與Toast.
 */
public final class LogUtil {

	private static final String TAG = "EglsSDK";

	private LogUtil() {

	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/** 在UI線程顯示短Toast, 空訊息不顯示 */
	public static void toast(final Context context, final String msg) {
		if (context == null || FormatUtil.isEmpty(msg)) {
			return;
		}
		// A main-looper Handler lets background threads show the toast; it appears later, after
		// toast has returned.
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
	}
}
