// Stand-in for Adyen classic Checkout 2.x (not served): callback of CheckoutController.startPayment.
package com.adyen.checkout.ui;

import com.adyen.checkout.core.CheckoutException;

public interface CheckoutSetupParametersHandler {
	void onRequestPaymentSession(CheckoutSetupParameters checkoutSetupParameters);

	void onError(CheckoutException checkoutException);
}
