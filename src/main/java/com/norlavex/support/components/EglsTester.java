/*
 * Writes debug and error messages to Android Log under one fixed tag; String.valueOf turns a null
 * message into "null".
 */
package com.norlavex.support.components;

import android.util.Log;

/**
 * 測試日誌, 初始化前亦可使用.
 */
public final class EglsTester {

	private static final String TAG = "EglsTester";

	private EglsTester() {

	}

	public static void printDebug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void printError(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
