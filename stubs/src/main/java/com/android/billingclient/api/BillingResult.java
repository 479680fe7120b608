// Stand-in for Google Play Billing 2.x (not served at a fitting version: 4.0+ lacks Purchase.getSku and ConsumeParams.setDeveloperPayload).
package com.android.billingclient.api;

public class BillingResult {
	private final int responseCode;

	BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
