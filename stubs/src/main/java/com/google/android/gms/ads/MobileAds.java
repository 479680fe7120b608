// Stand-in for Google Mobile Ads rewarded video, legacy API (stood in with the other Play services, whose served play-services-base would clash with the Games stand-in): the ads entry point.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
	private static RewardedVideoAd rewardedVideoAd;

	/** Nothing to set up here: the stand-in serves its ads locally. */
	public static void initialize(Context context, String appId) {
	}

	public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (rewardedVideoAd == null) {
			rewardedVideoAd = new RewardedVideoAd();
		}
		return rewardedVideoAd;
	}
}
