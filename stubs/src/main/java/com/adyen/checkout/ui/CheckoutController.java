// Stand-in for Adyen classic Checkout 2.x's CheckoutController (not served): generated SDK token, session check, a checkout screen cancelled unless setPaid(true).
package com.adyen.checkout.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.adyen.checkout.core.CheckoutException;
import com.adyen.checkout.core.PaymentMethodHandler;
import com.adyen.checkout.core.StartPaymentParameters;
import com.adyen.checkout.core.handler.StartPaymentParametersHandler;

import java.util.UUID;

public class CheckoutController {
	static boolean paid = false;

	/** Test code only: the checkout screen pays. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void startPayment(Activity activity, CheckoutSetupParametersHandler handler) {
		String sdkToken = Base64.encodeToString(("{\"sdkVersion\":\"2\",\"deviceId\":\"" + UUID.randomUUID() + "\"}").getBytes(), Base64.NO_WRAP);
		handler.onRequestPaymentSession(new CheckoutSetupParameters(sdkToken, "adyencheckout://" + activity.getPackageName()));
	}

	public static void handlePaymentSessionResponse(Activity activity, String encodedPaymentSession, StartPaymentParametersHandler handler) {
		// Any non-empty string passes here, while Adyen's controller decodes the session and
		// reports an error for one it cannot read.
		if (TextUtils.isEmpty(encodedPaymentSession)) {
			handler.onError(new CheckoutException("Empty payment session."));
		} else {
			handler.onPaymentInitialized(new StartPaymentParameters(encodedPaymentSession));
		}
	}

	public static PaymentMethodHandler getCheckoutHandler(final StartPaymentParameters parameters) {
		return new PaymentMethodHandler() {
			@Override
			public void handlePaymentMethodDetails(Activity activity, int requestCode) {
				activity.startActivityForResult(new Intent(activity, CheckoutActivity.class).putExtra("paymentSession", parameters.getPaymentSession()), requestCode);
			}
		};
	}
}
