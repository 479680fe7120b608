// Stand-in for Google Play Billing 2.x (not served at a fitting version, see BillingClient).
package com.android.billingclient.api;

public class ConsumeParams {
	String token;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final ConsumeParams params = new ConsumeParams();

		public Builder setPurchaseToken(String token) {
			params.token = token;
			return this;
		}

		public Builder setDeveloperPayload(String developerPayload) {
			return this;
		}

		public ConsumeParams build() {
			return params;
		}
	}
}
