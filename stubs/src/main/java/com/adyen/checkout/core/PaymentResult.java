// Stand-in for Adyen classic Checkout 2.x (not served): the payment result read from the checkout screen's result.
package com.adyen.checkout.core;

public class PaymentResult {
	public enum ResultCode { AUTHORISED }

	private final ResultCode resultCode;

	public PaymentResult(ResultCode resultCode) {
		this.resultCode = resultCode;
	}

	public ResultCode getResultCode() {
		return resultCode;
	}
}
