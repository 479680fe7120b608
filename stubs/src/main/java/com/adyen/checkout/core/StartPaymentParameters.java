// Stand-in for Adyen classic Checkout 2.x (not served): the initialised payment session.
package com.adyen.checkout.core;

public class StartPaymentParameters {
	private final String paymentSession;

	public StartPaymentParameters(String paymentSession) {
		this.paymentSession = paymentSession;
	}

	public String getPaymentSession() {
		return paymentSession;
	}
}
