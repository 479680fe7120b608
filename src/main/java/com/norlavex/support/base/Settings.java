/*
 * Static, process-wide settings store. EglsBase.readSettings fills the app, channel and
 * third-party ids from manifest meta-data, and EglsBase.initActivity fills the device, locale,
 * icon and display fields. String fields start as empty strings, so readers can test them for
 * emptiness before they are loaded.
 */
package com.norlavex.support.base;

import android.graphics.drawable.Drawable;

/**
 * SDK設定, 由 EglsBase 從 manifest meta-data 與設備資訊填入.
 */
public final class Settings {

	private Settings() {

	}

	public static String eglsAppId = "";
	public static String eglsPublishmentArea = "";
	public static String eglsPayChannel = "";
	/**
	 * Stays USD when the manifest gives no currency, because readSettings substitutes USD for an
	 * empty value.
	 */
	public static String eglsPayCurrency = "USD";
	/** <0: 無通知服務器 */
	public static int eglsPlatformServer = -1;

	/** passport主機(host:port), 空表示profile尚未取得 */
	public static String passportHost = "";
	public static String portalURL = "";
	public static String permissionContent = "";
	public static String clientVersion = "";
	public static String adFrom = "";

	public static String wxAppId = "";
	public static String wxSecret = "";
	public static String qqAppId = "";
	public static String facebookAppId = "";
	public static boolean facebookUserFriendsEnable = false;
	public static String googlePublicKey = "";
	public static String oneStoreAppId = "";
	public static String alipayAppId = "";

	public static String packageName = "";
	public static Drawable appIconDrawable;
	public static String country = "";
	public static String locale = "";
	public static int devicePhysicalWidth;
	public static int devicePhysicalHeight;
	public static String deviceSerialNumber = "";
	public static String deviceUniqueNumber = "";
}
