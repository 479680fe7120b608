// Stand-in for Adyen classic Checkout 2.x (not served): callback of CheckoutController.handlePaymentSessionResponse.
package com.adyen.checkout.core.handler;

import com.adyen.checkout.core.CheckoutException;
import com.adyen.checkout.core.StartPaymentParameters;

public interface StartPaymentParametersHandler {
	void onPaymentInitialized(StartPaymentParameters startPaymentParameters);

	void onError(CheckoutException checkoutException);
}
