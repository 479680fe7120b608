/*
 * Static helpers for app metadata, version name, device IPv4, launch intents, screen width, Base64
 * text encoding and a first-run flag. The first-run flag is computed once per process by recordRun
 * from a SharedPreferences marker kept through FileUtil, and isFirstRun reads that cached value.
 */
package com.norlavex.support.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * 應用資訊工具.
 */
public final class AppUtil {

	/**
	 * Null until recordRun runs; then true only if the stored marker was empty at that moment.
	 */
	private static Boolean firstRun;

	private AppUtil() {

	}

	/** 帳號資料入庫前的編碼(Base64), 與deCode互逆 */
	public static String enCode(String s) {
		// NO_WRAP keeps the output on one line without newlines; null passes through as null.
		return s == null ? null : Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String deCode(String s) {
		// Malformed Base64 input makes Base64.decode throw IllegalArgumentException.
		return s == null ? null : new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	/** manifest的meta-data, 不會為null */
	public static Bundle getAppMeta(Context context) {
		Bundle meta = getAppInfo(context).metaData;
		return meta == null ? new Bundle() : meta;
	}

	public static ApplicationInfo getAppInfo(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to the context's own ApplicationInfo, whose metaData may be null;
			// getAppMeta turns that into an empty Bundle.
			return context.getApplicationInfo();
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string rather than null when the package is not found.
			return "";
		}
	}

	/** 非回環的IPv4位址, 沒有則為"" */
	public static String getDeviceIPv4() {
		try {
			// getNetworkInterfaces can return null, which Collections.list fails on; the catch
			// turns that into "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// Returns the first match in interface enumeration order, so with several
					// networks the pick depends on that order.
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.error("AppUtil -> getDeviceIPv4():" + e);
		}
		return "";
	}

	/** 啟動Intent, 不會為null */
	public static Intent getLaunchIntent(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// The fallback is a bare ACTION_MAIN intent limited to the package, with no category or
		// component.
		return intent != null ? intent : new Intent(Intent.ACTION_MAIN).setPackage(packageName);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 由EglsBase在初始化時記錄一次 */
	public static void recordRun(Context context) {
		if (firstRun == null) {
			// Reads the marker before writing it, so only a process that found it absent records
			// true; later recordRun calls in the same process do nothing.
			firstRun = FormatUtil.isEmpty(FileUtil.getSPString(context, "egls_launched", null));
			FileUtil.setSPString(context, "egls_launched", "1");
		}
	}

	public static boolean isFirstRun() {
		// Reports true before recordRun has run.
		return firstRun == null || firstRun;
	}
}
