// Stand-in for Adyen classic Checkout 2.x's checkout screen (not served): cancelled unless CheckoutController.setPaid(true).
package com.adyen.checkout.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.adyen.checkout.core.PaymentMethodHandler;

public class CheckoutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (CheckoutController.paid) {
			setResult(RESULT_OK, new Intent().putExtra(PaymentMethodHandler.RESULT_CODE, "AUTHORISED"));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
