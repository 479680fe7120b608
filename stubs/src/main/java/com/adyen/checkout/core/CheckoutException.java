// Stand-in for Adyen classic Checkout 2.x (com.adyen.checkout:core, not served): CheckoutException.
package com.adyen.checkout.core;

public class CheckoutException extends Exception {
	public CheckoutException(String message) {
		super(message);
	}
}
