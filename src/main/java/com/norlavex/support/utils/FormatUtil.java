/*
 * Null-safe format checks for email, phone number and order id, plus masking helpers that hide the
 * middle of an email or phone number for display.
 */
package com.norlavex.support.utils;

import java.util.regex.Pattern;

/**
 * 字串格式檢查與遮罩.
 */
public final class FormatUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * Optional leading plus, then 8 to 15 digits; spaces or dashes fail.
	 */
	private static final Pattern PHONE = Pattern.compile("^\\+?\\d{8,15}$");
	/** 與passport約定的訂單號格式 */
	private static final Pattern ORDER_ID = Pattern.compile("^[A-Za-z0-9_-]+$");

	private FormatUtil() {

	}

	/** null或""; "0"不算空 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** ab***@mail.com */
	public static String hideEmail(String email) {
		int at = email.indexOf('@');
		return email.substring(0, Math.min(2, at)) + "***" + email.substring(at);
	}

	public static boolean isPhoneNumber(String phoneNumber) {
		return phoneNumber != null && PHONE.matcher(phoneNumber).matches();
	}

	/** 138****5678; 10位以下保留頭尾各2位 */
	public static String hidePhoneNumber(String phoneNumber) {
		// Example: "13812345678" (11 chars) keeps 3 and 4, giving "138****5678"; "12345678" keeps
		// 2 and 2, and the loop adds 4 stars, giving "12****78".
		int head = phoneNumber.length() >= 11 ? 3 : 2, tail = phoneNumber.length() >= 11 ? 4 : 2;
		StringBuilder sb = new StringBuilder(phoneNumber.substring(0, head));
		for (int i = head; i < phoneNumber.length() - tail; i++) {
			sb.append('*');
		}
		return sb.append(phoneNumber.substring(phoneNumber.length() - tail)).toString();
	}

	public static boolean isEGLSOrderId(String s) {
		return s != null && ORDER_ID.matcher(s).matches();
	}
}
