package com.alnenor.sdk.game;

import android.os.Build;

import com.norlavex.support.base.Settings;

/**
 * Values sent to the game with LoginSuccess, taken from the SDK's settings.
 */
public class QileDeviceInfoHelper {
	private static QileDeviceInfoHelper instance;

	public static synchronized QileDeviceInfoHelper inst() {
		if (instance == null) {
			instance = new QileDeviceInfoHelper();
		}
		return instance;
	}

	/** 平台服务器编号 */
	public String getPlatID() {
		return Settings.eglsPlatformServer + "";
	}

	/** 渠道：支付渠道 (EGLS, GOOGLE, ...) */
	public String getChannelID() {
		return Settings.eglsPayChannel;
	}

	/** 设备唯一号 */
	public String getDriverId() {
		return Settings.deviceUniqueNumber;
	}

	public String getAppID() {
		return Settings.eglsAppId;
	}

	public String getMobileType() {
		return Build.MODEL;
	}
}
