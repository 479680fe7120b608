// Stand-in for Pangle CN's TTAdNative (vendor SDK, not served): loads a rewarded video on the main looper (an error if the SDK was not initialised).
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
	private final TTAdConfig config;

	TTAdNative(TTAdConfig config) {
		this.config = config;
	}

	public interface RewardVideoAdListener {
		void onError(int code, String message);

		void onRewardVideoAdLoad(TTRewardVideoAd ad);

		void onRewardVideoCached();
	}

	public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (config == null) {
					listener.onError(-1, "sdk not initialised");
					return;
				}
				listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
				listener.onRewardVideoCached();
			}
		});
	}
}
