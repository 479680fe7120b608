// Stand-in for Google Play Billing 2.x (not served at a fitting version, see BillingClient).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
	String token;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

		public Builder setPurchaseToken(String token) {
			params.token = token;
			return this;
		}

		public AcknowledgePurchaseParams build() {
			return params;
		}
	}
}
