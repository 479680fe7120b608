package com.norlavex.support.utils;

import java.util.regex.Pattern;

/**
 * 字串格式檢查與遮罩.
 */
public final class FormatUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern PHONE = Pattern.compile("^\\+?\\d{8,15}$");
	/** 與passport約定的訂單號格式 */
	private static final Pattern ORDER_ID = Pattern.compile("^[A-Za-z0-9_-]+$");

	private FormatUtil() {

	}

	/** null或""; "0"不算空 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** ab***@mail.com */
	public static String hideEmail(String s) {
		int at = s.indexOf('@');
		return s.substring(0, Math.min(2, at)) + "***" + s.substring(at);
	}

	public static boolean isPhoneNumber(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	/** 138****5678; 10位以下保留頭尾各2位 */
	public static String hidePhoneNumber(String s) {
		int head = s.length() >= 11 ? 3 : 2, tail = s.length() >= 11 ? 4 : 2;
		StringBuilder sb = new StringBuilder(s.substring(0, head));
		for (int i = head; i < s.length() - tail; i++) {
			sb.append('*');
		}
		return sb.append(s.substring(s.length() - tail)).toString();
	}

	public static boolean isEGLSOrderId(String s) {
		return s != null && ORDER_ID.matcher(s).matches();
	}
}
