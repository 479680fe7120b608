// Stand-in for Pangle CN's AdSlot (vendor SDK, not served): the ad request.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
	String codeId;
	String rewardName;
	int rewardAmount;
	String userId;

	public static class Builder {
		private final AdSlot slot = new AdSlot();

		public Builder setCodeId(String codeId) {
			slot.codeId = codeId;
			return this;
		}

		/**
		 * Deep-link, ad count, image size, orientation and media-extra settings are dropped in
		 * this stub; Pangle's builder keeps them.
		 */
		public Builder setSupportDeepLink(boolean support) {
			return this;
		}

		public Builder setAdCount(int count) {
			return this;
		}

		public Builder setImageAcceptedSize(int width, int height) {
			return this;
		}

		public Builder setRewardName(String rewardName) {
			slot.rewardName = rewardName;
			return this;
		}

		public Builder setRewardAmount(int rewardAmount) {
			slot.rewardAmount = rewardAmount;
			return this;
		}

		public Builder setUserID(String userId) {
			slot.userId = userId;
			return this;
		}

		public Builder setOrientation(int orientation) {
			return this;
		}

		public Builder setMediaExtra(String mediaExtra) {
			return this;
		}

		public AdSlot build() {
			return slot;
		}
	}
}
