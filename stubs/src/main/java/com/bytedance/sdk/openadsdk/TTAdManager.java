// Stand-in for Pangle CN's TTAdManager (vendor SDK, not served).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
	TTAdConfig config;

	public void requestPermissionIfNecessary(Context context) {
		System.out.println("Pangle -> requestPermissionIfNecessary(): nothing to ask");
	}

	public TTAdNative createAdNative(Context context) {
		return new TTAdNative(config);
	}
}
