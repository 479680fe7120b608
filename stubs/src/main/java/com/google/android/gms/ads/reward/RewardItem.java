// Stand-in for Google Mobile Ads rewarded video, legacy API (see MobileAds): the reward the stand-in's ad unit gives.
package com.google.android.gms.ads.reward;

public class RewardItem {
	private final String type;
	private final int amount;

	RewardItem(String type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public String getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}
}
