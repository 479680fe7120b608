/*
 * Performs a blocking HTTP GET and reports status code, body and error text to the callback on the
 * same thread before returning.
 */
package com.norlavex.support.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步HTTP請求, 在呼叫者的線程執行.
 */
public final class NetUtil {

	public interface OnResponseCallback {
		void onResponse(int requestCode, int resultCode, String result, String errorMessage);
	}

	private NetUtil() {

	}

	/** resultCode 為HTTP狀態碼, 連線失敗為 -1 */
	public static void doGet(int requestCode, String url, OnResponseCallback callback) {
		int code = -1;
		String body = null, error = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			code = conn.getResponseCode();
			// Status 400 or above reads the error stream so error bodies still reach the caller.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			// getErrorStream can be null when there is no body; that yields an empty string.
			body = in == null ? "" : read(in);
		} catch (Exception e) {
			error = String.valueOf(e);
			LogUtil.error("NetUtil -> doGet(" + url + "):" + error);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Runs after cleanup in every case; on an exception body stays null, and code stays -1
		// unless the status was already read.
		callback.onResponse(requestCode, code, body, error);
	}

	private static String read(InputStream in) throws java.io.IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream; the loop also stops on 0.
			for (int n; (n = is.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
