// Stand-in for Pangle CN's TTRewardVideoAd (vendor SDK, not served): show plays, downloads/installs the advertised app, rewards and closes, on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
	private final AdSlot slot;
	private RewardAdInteractionListener listener;
	private TTAppDownloadListener downloadListener;

	TTRewardVideoAd(AdSlot slot) {
		this.slot = slot;
	}

	public interface RewardAdInteractionListener {
		void onAdShow();

		void onAdVideoBarClick();

		void onAdClose();

		void onVideoComplete();

		void onVideoError();

		void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

		void onSkippedVideo();
	}

	public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
		this.listener = listener;
	}

	public void setDownloadListener(TTAppDownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	public void showRewardVideoAd(Activity activity) {
		System.out.println("Pangle -> showRewardVideoAd(): slot " + slot.codeId + " for user " + slot.userId);
		// Unlike Pangle, nothing plays or downloads here: every callback fires in one main-looper
		// post, and the download reports half of 1 MiB, then done.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdShow();
				}
				if (downloadListener != null) {
					String file = "ad_app_" + slot.codeId + ".apk", app = "Ad App " + slot.codeId;
					long total = 1024 * 1024;
					downloadListener.onIdle();
					downloadListener.onDownloadActive(total, total / 2, file, app);
					downloadListener.onDownloadFinished(total, file, app);
					downloadListener.onInstalled(file, app);
				}
				if (listener != null) {
					listener.onVideoComplete();
					listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
					listener.onAdClose();
				}
			}
		});
	}
}
