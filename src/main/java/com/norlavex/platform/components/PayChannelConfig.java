/*
 * Process-wide static holder for values taken from the profile (agreement and policy text, client
 * version status) and for SDK mode switches. The three mode flags are package-private, so only
 * classes in this package can change them, while public getters let any code read them.
 */
package com.norlavex.platform.components;

/**
 * SDK 配置與狀態 (profile 所得, 模式開關).
 */
public final class PayChannelConfig {

	public static String agreementUri;
	public static int agreementType;
	public static String agreementContent;
	public static String policyUri;
	public static String policyContent;
	public static String clientVersionStatus;

	// 支付寶 / 微信支付按鈕, 無配置時顯示
	public static boolean mobileAvailable = true;
	public static boolean sdkActive = true;

	static boolean autoFinishMode = false;
	static boolean signInAutoFinish = false;
	static boolean silentSignIn = false;

	private static boolean tokenInvalid = false;
	private static String clientVersion;

	private PayChannelConfig() {
	}

	public static boolean isAutoFinishMode() {
		return autoFinishMode;
	}

	public static boolean isSignInAutoFinish() {
		return signInAutoFinish;
	}

	public static boolean isSilentSignIn() {
		return silentSignIn;
	}

	public static void setTokenInvalid(boolean invalid) {
		tokenInvalid = invalid;
	}

	public static void setClientVersion(String version) {
		clientVersion = version;
	}
}
