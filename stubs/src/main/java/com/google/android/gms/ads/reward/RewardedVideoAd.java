// Stand-in for Google Mobile Ads rewarded video, legacy API (see MobileAds): loads a local ad (a malformed ad unit id fails as an invalid request) and plays it through to its reward and close.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	private static final int ERROR_CODE_INVALID_REQUEST = 1;

	private RewardedVideoAdListener listener;
	private boolean loaded = false;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		boolean valid = adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
		post(() -> {
			if (listener == null) {
				return;
			}
			loaded = valid;
			if (valid) {
				listener.onRewardedVideoAdLoaded();
			} else {
				listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Plays the loaded ad to its end: opened, started, completed, rewarded, closed. */
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		post(() -> {
			if (listener == null) {
				return;
			}
			listener.onRewardedVideoAdOpened();
			listener.onRewardedVideoStarted();
			listener.onRewardedVideoCompleted();
			listener.onRewarded(new RewardItem("reward", 1));
			listener.onRewardedVideoAdClosed();
		});
	}

	/** Playback takes no time here, so pause and resume have nothing to hold. */
	public void resume(Context context) {
	}

	public void pause(Context context) {
	}

	public void destroy(Context context) {
		listener = null;
		loaded = false;
	}
}
