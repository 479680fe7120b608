// Stand-in for Google Play Billing 2.x (not served at a fitting version, see BillingClient): every asked sku exists; the stand-in knows no prices.
package com.android.billingclient.api;

public class SkuDetails {
	private final String sku;
	final String type;

	SkuDetails(String sku, String type) {
		this.sku = sku;
		this.type = type;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return "";
	}
}
