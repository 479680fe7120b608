// Stand-in for Pangle CN's TTAdSdk (vendor SDK, not served).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
	private static final TTAdManager manager = new TTAdManager();

	public static TTAdManager init(Context context, TTAdConfig config) {
		// Only stores the config; no real initialisation happens.
		manager.config = config;
		System.out.println("Pangle -> init(): appId = " + config.appId + ", appName = " + config.appName);
		return manager;
	}

	public static TTAdManager getAdManager() {
		return manager;
	}
}
