// Stand-in for Adyen classic Checkout 2.x (not served): PaymentMethodHandler and its Util, which read the result intent.
package com.adyen.checkout.core;

import android.app.Activity;
import android.content.Intent;

public interface PaymentMethodHandler {
	String RESULT_CODE = "adyen_result_code", ERROR_MESSAGE = "adyen_error_message";

	void handlePaymentMethodDetails(Activity activity, int requestCode);

	final class Util {
		public static PaymentResult getPaymentResult(Intent data) {
			return new PaymentResult(PaymentResult.ResultCode.valueOf(data.getStringExtra(RESULT_CODE)));
		}

		public static CheckoutException getCheckoutException(Intent data) {
			return data == null ? null : new CheckoutException(data.getStringExtra(ERROR_MESSAGE));
		}
	}
}
