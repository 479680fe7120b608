// Stand-in for Adyen classic Checkout 2.x (not served): the SDK token and return URL a payment session is asked with.
package com.adyen.checkout.ui;

public class CheckoutSetupParameters {
	private final String sdkToken;
	private final String returnUrl;

	CheckoutSetupParameters(String sdkToken, String returnUrl) {
		this.sdkToken = sdkToken;
		this.returnUrl = returnUrl;
	}

	public String getSdkToken() {
		return sdkToken;
	}

	public String getReturnUrl() {
		return returnUrl;
	}
}
